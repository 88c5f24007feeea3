/*
 * Lists a book's audio files from AudioFileDb, one row per file with its name, sequence and
 * duration, and lets the user remove a file or insert a new one from a popup menu. The menu opens
 * when a press and release start in a row's menu area. Removing first sums durations to find the
 * file's span on the book's timeline; on confirmation it deletes the row, shifts later sequences
 * down, updates the book's file count, reloads the list and trims or deletes the chapters in that
 * span. Inserting opens a reused AddNewAudioFile panel, whose Done handler refreshes the chapter
 * list and this list. Every database call reads mBookId, so setBookId must run before either
 * action.
 */
package com.peldara.player;

import com.peldara.player.skin.ActiveJCheckBox;
import com.peldara.player.skin.ActiveJDialog;
import com.peldara.player.skin.ActiveJLabel;
import com.peldara.player.skin.ActiveJList;
import com.peldara.player.skin.ActiveJPanel;
import com.peldara.player.skin.ActiveJScrollPane;
import com.peldara.player.skin.Button;
import com.peldara.player.skin.DeleteAudioFileDialog;
import com.peldara.player.skin.EditAudioFilesListUI;
import com.peldara.player.skin.Toast;
import com.peldara.player.skin.TransparentMenuItem;
import com.peldara.player.skin.TransparentPanel;
import com.peldara.player.skin.TransparentPopupMenu;
import com.peldara.player.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLayeredPane;
import javax.swing.JList;

/**
 * Opaque panel on the skin background with a header row above a scrolling list; while visible it
 * sits in the player's palette layer.
 */
public class EditAudioFiles extends TransparentPanel
{
    /**
     * Used to shift the popup left by its own width, so its right edge lands on the pressed point.
     */
    protected static final int MENU_ITEM_WIDTH = 200;
    /**
     * Height of one menu item; showContextMenu sizes the popup for two items, which is 100.
     */
    protected static final int MENU_ITEM_HEIGHT = 50;

    /**
     * Its model is a DefaultListModel of FileItem rows, emptied and refilled by each
     * updateAudioFileData call.
     */
    protected JList list = null;

    private ActiveJDialog mDialog = null;

    private Toast mToast = null;

    private TransparentPopupMenu menu = null;
    private TransparentMenuItem deleteMenuItem = null;
    private TransparentMenuItem addNewFileMenuItem = null;

    private long mBookId;
    /**
     * Count from the last reload; the delete handler writes this minus one as the book's new file
     * count, so it must match the database when Confirm is pressed.
     */
    private int mNumberOfAudioFiles;

    private EditChapters mEditChapters = null;
    private DeleteAudioFileDialog mDeleteDialog = null;

    /**
     * Created once, and its Done and Cancel listeners are added once below, so each insert reuses
     * the same panel.
     */
    private AddNewAudioFile mAddNewAudioFile = null;

    public EditAudioFiles(EditChapters editChapters, ActiveJDialog dialog)
    {
        setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
        setLayout(new BorderLayout());
        setTransparent(false);
        setBackground(Skin.color.background);

        mEditChapters = editChapters;
        mDialog = dialog;

        mToast = Toast.getNewInstance();

        mDeleteDialog = new DeleteAudioFileDialog(mDialog);

        list = new ActiveJList();
        list.setDoubleBuffered(true);
        list.setUI(new EditAudioFilesListUI());
        list.addMouseListener(new MouseAdapter()
        {
            // Row and point of the last press, kept so that the release acts on where the press
            // happened and not on where the mouse was released.
            protected int index = -1;
            protected int x, y;

            public void mousePressed(MouseEvent event)
            {
                try
                {
                    // JList.locationToIndex gives -1 only for an empty list; otherwise it gives
                    // the nearest row, so a press below the last row still yields an index.
                    index = list.locationToIndex(event.getPoint());

                    x = event.getPoint().x;
                    y = event.getPoint().y;
                }
                catch(Exception e)
                {
                    Trap.display(e);
                }
            }

            public void mouseReleased(MouseEvent event)
            {
                try
                {
                    if (index == -1)
                    {
                        return;
                    }

                    EditAudioFilesListUI ui = (EditAudioFilesListUI)list.getUI();
                    // The popup opens only if the pressed point is in the UI's menu area and this
                    // panel is visible.
                    if (!ui.isInMenuArea(x, y) || !isVisible())
                    {
                        return;
                    }

                    showContextMenu(x, y);
                }
                catch(Exception e)
                {
                    Trap.display(e);
                }
            }
        });

        // The menu must exist before any release can reach showContextMenu.
        createContextMenu();

        DefaultListModel model = new DefaultListModel();
        list.setModel(model);

        add(createHeaders(), BorderLayout.NORTH);
        add(new ActiveJScrollPane(list), BorderLayout.CENTER);

        mAddNewAudioFile = new AddNewAudioFile(mDialog);

        Button doneButton = mAddNewAudioFile.getDoneButton();
        doneButton.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent evt)
            {
                // A release outside the button's bounds is ignored, so dragging off the button
                // cancels the click.
                if (!evt.getComponent().contains(evt.getPoint()))
                {
                    return;
                }

                try
                {
                    int selectedIndex = list.getSelectedIndex();
                    // The new file goes in at the selected row; only when insertAudioFile returns
                    // true is the panel hidden and both lists refreshed, and on false it stays
                    // open with its entries.
                    if (mAddNewAudioFile.insertAudioFile(selectedIndex))
                    {
                        hideAddNewAudioFile();
                        mEditChapters.updateChapterList();
                        updateAudioFileData();
                    }
                }
                catch(Exception e)
                {
                    Trap.display(e);
                }
            }
        });

        Button cancelButton = mAddNewAudioFile.getCancelButton();
        cancelButton.addMouseListener(new MouseAdapter()
        {
            public void mouseReleased(MouseEvent evt)
            {
                if (!evt.getComponent().contains(evt.getPoint()))
                {
                    return;
                }

                try
                {
                    hideAddNewAudioFile();
                }
                catch(Exception e)
                {
                    Trap.display(e);
                }
            }
        });
    }

    /**
     * The visibility flag is set first, then the panel is added to or removed from the player's
     * palette layer to match.
     */
    public void setVisible(boolean isVisible)
    {
        super.setVisible(isVisible);

        DesktopPlayer player = DesktopPlayer.getInstance();
        if (isVisible)
        {
            player.addLayer(this, JLayeredPane.PALETTE_LAYER);
        }
        else
        {
            player.removeLayer(this);
        }
    }

    /**
     * Reloads the list at once, so callers get rows for the new book without a separate call.
     */
    public void setBookId(long bookId)
    {
        mBookId = bookId;

        updateAudioFileData();
    }

    /**
     * Rebuilds the list from scratch; if a read throws, the rows added so far stay in the list and
     * the error goes to Trap.display.
     */
    public void updateAudioFileData()
    {
        try
        {
            DefaultListModel model = (DefaultListModel)list.getModel();
            model.removeAllElements();

            // The cursor is moved to the first row and read exactly getCount times, one moveToNext
            // per row.
            Cursor cursor = AudioFileDb.getAudioFiles(mBookId);
            cursor.moveToFirst();

            mNumberOfAudioFiles = cursor.getCount();
            for (int i = 0; i < mNumberOfAudioFiles; ++i)
            {
                // Only the file name part of local_name is shown; the row's id and sequence are
                // kept in the item for the delete action.
                File file = new File(cursor.getString("local_name"));
                FileItem item = new FileItem(  file.getName()
                                             , cursor.getLong("_id")
                                             , cursor.getInt("sequence")
                                             , Utility.convertToTimeString(cursor.getInt("duration")) );

                model.addElement(item);

                cursor.moveToNext();
            }
            cursor.close();
        }
        catch(Exception e)
        {
            Trap.display(e);
        }
    }

    private void hideAddNewAudioFile()
    {
        mAddNewAudioFile.setVisible(false);
    }

    private void createContextMenu()
    {
        menu = new TransparentPopupMenu();
        menu.setPreferredSize(new Dimension(MENU_ITEM_WIDTH, MENU_ITEM_HEIGHT));

        deleteMenuItem = new TransparentMenuItem("Remove Audio File");
        deleteMenuItem.setPreferredSize(new Dimension(50, MENU_ITEM_HEIGHT));
        deleteMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                // Acts on the list's selected row, then reads that row's id and sequence to start
                // the delete flow.
                int selectedIndex = list.getSelectedIndex();
                DefaultListModel model = (DefaultListModel)list.getModel();
                FileItem item = (FileItem)model.getElementAt(selectedIndex);

                deleteAudioFile(item.getId(), item.getSequence());
            }
        });
        menu.add(deleteMenuItem);

        addNewFileMenuItem = new TransparentMenuItem("Insert New Audio File");
        addNewFileMenuItem.setPreferredSize(new Dimension(50, MENU_ITEM_HEIGHT));
        addNewFileMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                try
                {
                    // The selected row is mapped to a chapter index by a freshly loaded BookInfo
                    // for this book.
                    int index = list.getSelectedIndex();

                    BookInfo bookInfo = new BookInfo();
                    bookInfo.loadNewBook(mBookId);
                    int chapterIndex = bookInfo.getChapterIndexFromAudioFileIndex(index);

                    String heading = null;
                    // With chapter index 0 the heading stays null; otherwise the preceding
                    // chapter's heading, at chapterIndex - 1, is passed for autofill.
                    if (chapterIndex > 0)
                    {
                        heading = bookInfo.getChapterHeading(chapterIndex - 1);
                    }

                    mAddNewAudioFile.setBookId(mBookId);
                    mAddNewAudioFile.setChapterSequence(chapterIndex);
                    // The renumber box is shown and checked each time the panel opens, so a choice
                    // from an earlier insert does not carry over.
                    mAddNewAudioFile.getRenumberCheckBox().setVisible(true);
                    mAddNewAudioFile.getRenumberCheckBox().setSelected(true);
                    mAddNewAudioFile.autofillChapterHeading(heading);
                    mAddNewAudioFile.setVisible(true);
                }
                catch(Exception e)
                {
                    Trap.display(e);
                }
            }
        });
        menu.add(addNewFileMenuItem);
    }

    /**
     * Positions the two-item popup so its right edge sits at the pressed point. Example: a press
     * at x = 350 places it at x = 150; y and the 100-pixel menu height go to the UI's getInsideY,
     * which returns the vertical position used.
     */
    private void showContextMenu(int x, int y)
    {
        EditAudioFilesListUI ui = (EditAudioFilesListUI)list.getUI();

        menu.setPreferredSize(new Dimension(MENU_ITEM_WIDTH, MENU_ITEM_HEIGHT * 2));
        x -= MENU_ITEM_WIDTH;
        y = ui.getInsideY(y, MENU_ITEM_HEIGHT * 2);
        menu.show(list, x, y);
    }

    /**
     * Finds the file's span on the book timeline by summing the durations of the files before it.
     * Example: with durations 300, 200 and 400 and the second file chosen, start is 300 and end is
     * 500. If the file is the last one, the renumber box is hidden and unchecked.
     */
    private void deleteAudioFile(long audioFileId, int audioFileSequence)
    {
        try
        {
            Cursor cursor = AudioFileDb.getAudioFiles(mBookId);

            int startPosition = 0;
            int endPosition = 0;
            boolean isLastAudioFile = false;
            while (!cursor.isAfterLast())
            {
                int duration = cursor.getInt("duration");
                int sequence = cursor.getInt("sequence");
                if (sequence == audioFileSequence)
                {
                    endPosition = startPosition + duration;
                    if (cursor.isLast())
                    {
                        isLastAudioFile = true;
                    }
                    break;
                }

                startPosition += duration;
                cursor.moveToNext();
            }
            cursor.close();

            // endPosition stays 0 when no row has the given sequence, and also when the match is
            // the first file with a duration of 0; both cases show an error and stop.
            if (endPosition == 0)
            {
                mToast.showMsg(mDialog, "Error reading audio file info", 3);
                return;
            }

            ActiveJCheckBox renumberCheckBox = mDeleteDialog.getRenumberCheckBox();
            renumberCheckBox.setVisible(!isLastAudioFile);
            renumberCheckBox.setSelected(!isLastAudioFile);

            // Final copies let the confirm handler below use the span computed here.
            final int audioFileStartPosition = startPosition;
            final int audioFileEndPosition = endPosition;

            Button confirmButton = mDeleteDialog.getConfirmButton();
            // Every mouse listener is removed from the shared confirm button first, so that each
            // delete attaches one handler bound to this file's id, sequence and span; otherwise
            // handlers from earlier openings would also run.
            for (MouseListener ml: confirmButton.getMouseListeners())
            {
                confirmButton.removeMouseListener(ml);
            }
            confirmButton.addMouseListener(new MouseAdapter()
            {
                public void mouseReleased(MouseEvent evt)
                {
                    if (!evt.getComponent().contains(evt.getPoint()))
                    {
                        return;
                    }

                    try
                    {
                        // Re-reads the file by id; if it is already gone, nothing is changed and
                        // the dialog stays open.
                        Cursor c = AudioFileDb.getAudioFile(audioFileId);
                        int count = c.getCount();
                        c.close();
                        if (count == 0)
                        {
                            return;
                        }

                        // Order matters: the row is deleted, later sequences close the gap, the
                        // book count is written from the cached count minus one, and the reload
                        // then refreshes that cached count.
                        AudioFileDb.deleteAudioFile(audioFileId);
                        AudioFileDb.decrementLaterAudioFileSequences(mBookId, audioFileSequence);
                        BookDb.updateNumberOfAudioFiles(mBookId, mNumberOfAudioFiles - 1);
                        updateAudioFileData();

                        // The renumber choice is read when Confirm is pressed, so the user's last
                        // setting of the box applies.
                        removeChaptersForThisAudioFile( audioFileStartPosition
                                                      , audioFileEndPosition
                                                      , renumberCheckBox.isSelected() );
                        mEditChapters.updateChapterList();
                        mDeleteDialog.setVisible(false);
                    }
                    catch(Exception e)
                    {
                        Trap.display(e);
                    }
                }
            });

            mDeleteDialog.setVisible(true);
        }
        catch(Exception e)
        {
            Trap.display(e);
        }
    }

    /**
     * Fits the chapters to a removed span from start to end of the timeline. Chapters wholly
     * inside are deleted, one reaching in from before is cut to end at start, and one running past
     * end keeps only the part after it; one spanning the whole file loses the file's length.
     * Example with the file at 300-500: chapter 0-350 becomes 300 long, 350-450 is deleted,
     * 450-700 becomes 200 long and the walk stops; a chapter 0-700 would become 500 long.
     */
    private void removeChaptersForThisAudioFile( int audioFileStartPosition
                                               , int audioFileEndPosition
                                               , boolean renumberChapterHeadings )
    {
        try
        {
            Cursor cursor = ChapterDb.getChapters(mBookId);

            // Starts at the book's chapter count; it drops by one per deleted chapter and the new
            // value is written to the book each time.
            int numberOfChapters = cursor.getCount();

            // Chapter positions build on the durations of every chapter walked, deleted ones
            // included, so they stay on the same timeline as the file span, which was measured
            // before the file was removed.
            int chapterStartPosition = 0;
            int chapterEndPosition = 0;
            while (!cursor.isAfterLast())
            {
                int duration = cursor.getInt("duration");
                chapterEndPosition = chapterStartPosition + duration;

                // Chapters starting at or after the file's start are either deleted or are the one
                // that crosses the file's end.
                if (chapterStartPosition >= audioFileStartPosition)
                {
                    if (chapterEndPosition > audioFileEndPosition)
                    {
                        if (chapterStartPosition < audioFileEndPosition)
                        {
                            int newDuration = chapterEndPosition - audioFileEndPosition;

                            // Each chapter deleted above moved this one down a sequence and may
                            // have renumbered its heading, so only its duration is written, at
                            // its sequence now.
                            int chapterSequence = cursor.getInt("sequence")
                                                - (cursor.getCount() - numberOfChapters);

                            ChapterDb.updateChapterDuration(mBookId, chapterSequence, newDuration);
                        }
                        // A chapter ending past the file's end ends the walk; every later chapter
                        // starts after the span and is left as is.
                        break;
                    }

                    long chapterId = cursor.getLong("_id");
                    int chapterSequence = cursor.getInt("sequence");
                    String chapterHeading = cursor.getString("chapter_heading");

                    ChapterDb.deleteChapter(chapterId);
                    ChapterDb.decrementSequenceAfterRemove( mBookId
                                                          , chapterSequence
                                                          , renumberChapterHeadings
                                                          , chapterHeading );
                    --numberOfChapters;
                    BookDb.updateNumberOfChapters(mBookId, numberOfChapters);
                }
                else
                {
                    // A chapter that ends before the file's start is outside the span and is not
                    // changed.
                    if (chapterEndPosition > audioFileStartPosition)
                    {
                        // A chapter that also runs past the file's end keeps that part too.
                        int newDuration = audioFileStartPosition - chapterStartPosition
                                        + Math.max(0, chapterEndPosition - audioFileEndPosition);

                        long chapterId = cursor.getLong("_id");
                        String chapterHeading = cursor.getString("chapter_heading");
                        String chapterTitle = cursor.getString("chapter_title");
                        int chapterSequence = cursor.getInt("sequence");

                        // Rewrites the row with its own heading, title and sequence, so only the
                        // duration changes.
                        ChapterDb.updateChapter( chapterId
                                               , chapterHeading
                                               , chapterTitle
                                               , chapterSequence
                                               , newDuration );
                    }
                }

                chapterStartPosition = chapterEndPosition;
                cursor.moveToNext();
            }
            cursor.close();
        }
        catch(Exception e)
        {
            Trap.display(e);
        }
    }

    /**
     * Header bar 35 pixels high: a fixed 75-pixel "#" column on the left, the file name column
     * filling the middle, and a 170-pixel duration column on the right.
     */
    private ActiveJPanel createHeaders()
    {
        ActiveJPanel headers = new ActiveJPanel();

        headers.setLayout(new BorderLayout());
        headers.setOpaque(true);
        headers.setBackground(Skin.editAudioFiles.headerBackgroundColor);
        headers.setPreferredSize(new Dimension(0, 35));

        headers.add(createHeader("  #",                  75), BorderLayout.WEST);
        headers.add(createHeader("Audio File Name",       0), BorderLayout.CENTER);
        headers.add(createHeader("Duration",            170), BorderLayout.EAST);

        return headers;
    }

    /**
     * A width of 0 suits the centre column, which BorderLayout stretches; the height of 0 is
     * replaced by the bar's height in every region.
     */
    private ActiveJLabel createHeader(String text, int width)
    {
        ActiveJLabel label = new ActiveJLabel();
        label.setForeground(Skin.editAudioFiles.headerColor);
        label.setFont(Skin.editAudioFiles.headerFont);
        label.setText(text);
        label.setPreferredSize(new Dimension(width, 0));

        return label;
    }
}
