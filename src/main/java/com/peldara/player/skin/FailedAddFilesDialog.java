/*
 * Shows a modal popup that lists the names of files that could not be added. setFailedAddFiles
 * turns a list of files into HTML, one name per line, in a scrollable label. OK hides the dialog.
 * Showing it clears any visible toast, then adds the panel to the player's modal layer; hiding it
 * removes the panel.
 */
package com.peldara.player.skin;

import com.peldara.player.DesktopPlayer;
import com.peldara.player.Skin;
import com.peldara.player.Trap;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

public class FailedAddFilesDialog extends TransparentPanel {
    private PopupPanel mPopup = null;
    private ActiveJLabel mText = null;

    public FailedAddFilesDialog() {
        super();

        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(40, 50, 50, 50));
        setBackground(Skin.color.background);

        // The 350×300 popup holds a 320×270 panel placed at (15, 15), which leaves a 15px margin
        // on every side (15 + 320 + 15 = 350).
        Dimension d = new Dimension(350, 300);

        mPopup = new PopupPanel();
        mPopup.setBackground(Skin.failedAddFilesDialog.backgroundColor);
        mPopup.setPreferredSize(d);
        mPopup.setMaximumSize(d);
        mPopup.setMinimumSize(d);
        mPopup.setLayout(new AbsoluteLayout());
        add(mPopup);

        d = new Dimension(320, 270);

        ActiveJPanel mainPanel = new ActiveJPanel();
        mainPanel.setConstraints(new AbsoluteConstraints(15, 15));
        // The title goes at the top and the OK button at the bottom, and the scrolling file list
        // takes all the height between them.
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setPreferredSize(d);
        mainPanel.setMaximumSize(d);
        mainPanel.setMinimumSize(d);
        mPopup.add(mainPanel, mainPanel.getConstraints());

        ActiveJLabel titleText = new ActiveJLabel();
        titleText.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));
        titleText.setFont(Skin.failedAddFilesDialog.font);
        titleText.setForeground(Skin.failedAddFilesDialog.titleColor);
        titleText.setText("<html>The following files are damaged<br>" +
                          "or not supported</html>");
        mainPanel.add(titleText, BorderLayout.NORTH);

        mText = new ActiveJLabel();
        // Top alignment keeps a short list at the top of the scroll area instead of centred.
        mText.setVerticalAlignment(JLabel.TOP);
        mText.setOpaque(true);
        mText.setBackground(Skin.failedAddFilesDialog.backgroundColor);
        mText.setFont(Skin.deleteAudioFileDialog.textFont);
        mText.setForeground(Skin.deleteAudioFileDialog.textColor);
        mainPanel.add(new ActiveJScrollPane(mText), BorderLayout.CENTER);

        ActiveJPanel buttonsPanel = new ActiveJPanel();
        buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

        Button okButton = new Button();
        okButton.setText("OK");
        okButton.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent evt) {
                // The button reacts only when released over itself.
                if (!evt.getComponent().contains(evt.getPoint())) { return; }

                try {
                    setVisible(false);
                } catch (Exception e) { Trap.display(e); }
            }
        });
        buttonsPanel.add(okButton);
    }

    public void setVisible(final boolean isVisible) {
        super.setVisible(isVisible);

        DesktopPlayer player = DesktopPlayer.getInstance();

        if (isVisible) {
            // The toast is hidden before the dialog is shown, so no message stays on screen
            // alongside it.
            Toast.hideMsg();
            player.addLayer(this, JLayeredPane.MODAL_LAYER);
        } else {
            player.removeLayer(this);
        }
    }

    /**
     * Only the last path element of each file is shown, and each one ends with a line break. An
     * empty list yields an empty HTML label.
     */
    public void setFailedAddFiles(final List<File> failedFiles) {
        String text = "<html>";

        // "&" must be replaced first; otherwise the "&" inside the "&lt;" and "&gt;" produced
        // afterwards would be escaped again. Example: "a<b>&c" becomes "a&lt;b&gt;&amp;c".
        for (File file : failedFiles) {
            // The label reads HTML, so &, < and > in a name are written as entities.
            text += file.getName().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "<br>";
        }

        text += "</html>";

        mText.setText(text);
    }
}
