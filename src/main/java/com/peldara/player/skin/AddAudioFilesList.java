/*
 * A panel that lists FileItem entries in a scroll pane under a fixed header, drawn by a custom
 * list UI. addFiles reads tag data for a batch of files, skips files already listed, keeps audio
 * and image files, reports the rest, and then swaps in the extended model. getItems, setItems and
 * deleteAll read, replace or clear the list. A press whose point falls in the UI's menu area
 * removes the selected row on release. Every method here casts the list model to DefaultListModel,
 * so any model set on the list must be one.
 */
package com.peldara.player.skin;

import com.peldara.player.FileItem;
import com.peldara.player.Skin;
import com.peldara.player.Trap;
import com.peldara.player.tag.MediaTagReader;
import com.peldara.player.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingConstants;

public class AddAudioFilesList extends ActiveJPanel {

    private static final int TOP_BOTTOM_PADDING = 10;
    protected JList list = null;

    public AddAudioFilesList() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(TOP_BOTTOM_PADDING, 0, TOP_BOTTOM_PADDING, 0));

        // JList
        list = new ActiveJList();
        list.setDoubleBuffered(true);
        list.setUI(new AddAudioFilesListUI());
        list.addMouseListener(new MouseAdapter() {

            // Row under the last press (-1 when the press hit no row) and the press coordinates;
            // the release handler works from these, not from where the button is let go.
            protected int index = -1;
            protected int x, y;

            @Override
            public void mousePressed(MouseEvent event) {
                // Errors go to Trap.display and are not thrown out of the Swing event handler.
                try {
                    index = list.locationToIndex(event.getPoint());
                    x = event.getPoint().x;
                    y = event.getPoint().y;
                } catch (Exception e) {
                    Trap.display(e);
                }
            }

            @Override
            public void mouseReleased(MouseEvent event) {
                try {
                    // Nothing is removed when the press missed every row.
                    if (index == -1) {
                        return;
                    }
                    AddAudioFilesListUI ui = (AddAudioFilesListUI) list.getUI();
                    // isVisible here is the enclosing panel's, and the row removed is the one the
                    // list reports as selected.
                    if (ui.isInMenuArea(x, y) && isVisible()) {
                        int selectedIndex = list.getSelectedIndex();
                        DefaultListModel model = (DefaultListModel) list.getModel();
                        model.removeElementAt(selectedIndex);
                    }
                } catch (Exception e) {
                    Trap.display(e);
                }
            }
        });
        DefaultListModel model = new DefaultListModel();
        list.setModel(model);

        ActiveJPanel listPanel = new ActiveJPanel();
        listPanel.setLayout(new BorderLayout());
        listPanel.add(createHeaders(), BorderLayout.NORTH);
        listPanel.add(new ActiveJScrollPane(list), BorderLayout.CENTER);

        add(listPanel, BorderLayout.CENTER);
    }

    /**
     * Fills a copy of the current model and installs it with one setModel call. It returns true
     * only if at least one file with a nonzero duration was added. For example, with a.mp3
     * (duration 300), cover.jpg (0, accepted by Utility.isImage) and notes.txt (0, not an image),
     * the first two are added, notes.txt goes into errorList, and the result is true. A batch of
     * only images returns false even though they are added.
     */
    public boolean addFiles(File[] files, List<File> errorList) {

        // All files are scanned in one call up front, and durations are then looked up by absolute
        // path.
        MediaTagReader.MediaTagReaderResult result = Utility.scanForID3Tags(files);

        DefaultListModel model = cloneListModel(list.getModel());

        boolean added = false;
        for (File file : files) {
            // do not allow duplicates
            if (!exists(file)) {
                String filePath = file.getAbsolutePath();
                int duration = result.getDuration(filePath);

                // a zero duration means no audio was found; only images are accepted then
                if (duration == 0) {
                    if (Utility.isImage(file)) {
                        model.addElement(new FileItem(file));
                    } else {
                        errorList.add(file);
                    }
                } else {
                    model.addElement(new FileItem(file));
                    added = true;
                }
            }
        }
        list.setModel(model);
        return added;
    }

    /**
     * Returns a new list of the model's items in display order; changing that list does not change
     * the panel.
     */
    public List<FileItem> getItems() {
        DefaultListModel model = (DefaultListModel) list.getModel();
        List<FileItem> result = new ArrayList<FileItem>();
        for (int i = 0; i < model.getSize(); i++) {
            result.add((FileItem) model.getElementAt(i));
        }
        return result;
    }

    /**
     * Replaces the whole model, so items already shown are dropped; no duplicate or duration check
     * is made here.
     */
    public void setItems(java.util.List<FileItem> items) {
        DefaultListModel model = new DefaultListModel();
        for (FileItem item : items) {
            model.addElement(item);
        }
        list.setModel(model);
    }

    /**
     * Clears the installed model in place instead of swapping in a new one.
     */
    public void deleteAll() {
        DefaultListModel model = (DefaultListModel) list.getModel();
        model.removeAllElements();
    }

    @SuppressWarnings("unchecked")
    private DefaultListModel cloneListModel(ListModel model) {
        DefaultListModel m = new DefaultListModel();
        for (int i = 0; i < model.getSize(); i++) {
            m.addElement(model.getElementAt(i));
        }
        return m;
    }

    /**
     * Matches by File.equals, which compares abstract pathnames, so the same file reached by two
     * different paths counts as two files.
     */
    private boolean exists(File f) {
        DefaultListModel model = (DefaultListModel) list.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            FileItem item = (FileItem) model.getElementAt(i);
            if (f.equals(item.getFile())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Header bar 35 px tall; the zero width does not matter because BorderLayout NORTH stretches
     * it across the panel. Opaque is set because ActiveJPanel starts transparent and the header
     * color would not show otherwise.
     */
    private ActiveJPanel createHeaders() {
        ActiveJPanel headers = new ActiveJPanel();
        headers.setLayout(new BorderLayout());
        headers.setOpaque(true);
        headers.setBackground(Skin.addAudioFilesPanel.headerBackgroundColor);
        headers.setPreferredSize(new Dimension(0, 35));

        headers.add(createHeader("Audio Book Files"), BorderLayout.CENTER);
        return headers;
    }

    /**
     * Centered label in the skin header font and color.
     */
    private ActiveJLabel createHeader(String text) {
        ActiveJLabel label = new ActiveJLabel();
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setHorizontalTextPosition(SwingConstants.CENTER);
        label.setForeground(Skin.addAudioFilesPanel.headerColor);
        label.setFont(Skin.addAudioFilesPanel.headerFont);
        label.setText(text);
        return label;
    }
}
