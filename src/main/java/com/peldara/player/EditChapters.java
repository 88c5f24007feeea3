/*
 * Builds one shared editing panel, hosted in its own dialog, for a book's chapters and audio
 * files: a button row, a playback strip, a chapter list and an audio-file editor. setBookId loads
 * the book into BookInfo and PlayBack, and updateChapterList then rebuilds the list model from
 * ChapterDb rows, taking positions and file rows from BookInfo. Mouse handlers on the list and the
 * buttons pick a chapter id and copy its row into the mChapter* fields through
 * readChapterInformation. They then open the edit-name, split, combine or undo-combine dialogs,
 * whose confirm handlers write ChapterDb and BookDb and rebuild the list. Those fields are shared
 * working state, so each confirm handler relies on the opener having filled them. A split, or an
 * edit that moves on to the next chapter, retargets them to another chapter.
 */
package com.peldara.player;

import com.peldara.player.skin.ActiveJCheckBox;
import com.peldara.player.skin.ActiveJDialog;
import com.peldara.player.skin.ActiveJLabel;
import com.peldara.player.skin.ActiveJList;
import com.peldara.player.skin.ActiveJPanel;
import com.peldara.player.skin.ActiveJScrollPane;
import com.peldara.player.skin.Button;
import com.peldara.player.skin.CombineChapterDialog;
import com.peldara.player.skin.ConfirmDeleteAllChaptersDialog;
import com.peldara.player.skin.EditChaptersListUI;
import com.peldara.player.skin.SplitChapterDialog;
import com.peldara.player.skin.Toast;
import com.peldara.player.skin.TransparentMenuItem;
import com.peldara.player.skin.TransparentPanel;
import com.peldara.player.skin.TransparentPopupMenu;
import com.peldara.player.skin.UndoCombineChapterDialog;
import com.peldara.player.tag.MediaTagReader;
import com.peldara.player.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel fills the centre of mDialog, which onCreate creates, and every sub-dialog is built
 * with mDialog as its owner. Showing or hiding the panel shows or hides the whole window.
 */
public class EditChapters extends TransparentPanel {
    private static final String TAG = "EditChapters";

    /**
     * Width of the popup menu and the height of one menu entry, in pixels. The popup's height is
     * this height times the number of visible entries: two entries give 100 px and one gives 50
     * px.
     */
    protected static final int MENU_ITEM_WIDTH = 220;
    protected static final int MENU_ITEM_HEIGHT = 50;
    /**
     * Set only by getInstance. mDoneListener hides the panel through this reference rather than
     * through this.
     */
    private static EditChapters sEditChapters = null;
    private TransparentPopupMenu menu = null;
    private TransparentMenuItem combineWithNextChapterMenuItem = null;
    private TransparentMenuItem undoCombineMenuItem = null;
    /**
     * The context-menu entries currently shown. showContextMenu adds and removes the two entries
     * so that the set's size matches what is visible, and the popup is sized from that count.
     */
    private Set<TransparentMenuItem> visibleItems = null;
    /**
     * Backed by a DefaultListModel of ChapterItem rows. Row i matches chapter index i in BookInfo
     * and PlayBack, which is why the row index is passed straight to PlayBack.loadChapter and
     * BookInfo lookups.
     */
    protected JList list = null;
    private ActiveJDialog mDialog = null;
    private Toast mToast = null;
    private Button mDoneButton = null;
    private Button mSplitButton = null;
    private Button mAddAudioFileButton = null;
    private Button mDeleteAllChaptersAndAudioFilesButton = null;
    private Button mAutofillRemainingHeadingsButton = null;
    private PlayBack mPlayBack = null;
    private EditAudioFiles mEditAudioFiles = null;
    private AddNewAudioFile mAddNewAudioFile = null;
    private EditChapterName mEditChapterName = null;
    private CombineChapterDialog mCombineDialog = null;
    private UndoCombineChapterDialog mUndoCombineDialog = null;
    private SplitChapterDialog mSplitDialog = null;
    private ConfirmDeleteAllChaptersDialog mConfirmDeleteAllChaptersDialog = null;
    private BookInfo mBookInfo = null;
    /**
     * mChapterId through mChapterDuration are a working copy of one chapter row, filled by
     * readChapterInformation. mChapterSequence is 1-based, so the code turns it into a BookInfo
     * chapter index with mChapterSequence - 1.
     */
    private long mChapterId;
    private String mChapterHeading = null;
    private String mChapterTitle = null;
    private int mChapterSequence;
    private int mChapterDuration;
    /**
     * The chapter count from the last updateChapterList. It decides whether the selected row is
     * the last one, and it is the base for the new count written to BookDb after a split or a
     * combine.
     */
    private int mNumberOfChapters;
    
    /**
     * Creates the panel on the first call and returns that same panel on every later call.
     */
    public static EditChapters getInstance() 
    {
        if(sEditChapters == null) {
            sEditChapters = new EditChapters();
        }
        
        return sEditChapters;
    }
    
    /**
     * mBookInfo must exist before onCreate, because the listeners built there read it. The context
     * menu is built after onCreate, and its entries act on the list that onCreate creates.
     */
    public EditChapters() {
        mBookInfo = new BookInfo();
        onCreate();
        createContextMenu();
    }
    
    /**
     * Order matters here: BookInfo and PlayBack are loaded first, because updateChapterList reads
     * both of them to build the rows and to restore the selection.
     */
    public void setBookId(long bookId) {
        mBookInfo.loadNewBook(bookId);
        mPlayBack.loadBook(bookId);
        updateChapterList();
        mEditAudioFiles.setBookId(bookId);
    }
    
    /**
     * Showing the panel also shows and centres its dialog. Hiding it hides the dialog and unloads
     * the book from PlayBack, so the next setBookId starts with nothing loaded.
     */
    @Override
    public void setVisible(boolean isVisible)
    {
        super.setVisible(isVisible);
        
        if(isVisible)
        {
            mDialog.setVisible(true);
            mDialog.center();
            // The lists were rebuilt while the dialog was hidden, when no repaint reaches it, and
            // showing it again puts back its last picture, another book's lists.
            mDialog.repaint();
        }
        else {
            mDialog.setVisible(false);
            mPlayBack.unloadBook();                
        }
    }

    @Override
    public void requestFocus()
    {
        list.requestFocus();
    }
    
    public void toFront() {
        mDialog.toFront();
    }
    
    /**
     * Rebuilds every row from scratch. It clears the model, then reloads BookInfo and PlayBack so
     * that their positions and file indexes match the database, then walks the chapter cursor. The
     * duration and names come from the cursor, while the book position and the files come from
     * BookInfo at the same index i. An exception goes to Trap.display and can leave the list only
     * partly filled.
     */
    public void updateChapterList() {
        try {
            DefaultListModel model = (DefaultListModel) list.getModel();
            model.removeAllElements();
            mBookInfo.reloadBook();
            mPlayBack.reload();
            Cursor cursor = ChapterDb.getChapters(mBookInfo.getBookId());
            // Kept in a field so that showContextMenu and the combine, split and undo handlers see
            // the count from this build.
            mNumberOfChapters = cursor.getCount();
            cursor.moveToFirst();
            int numberOfChapters = cursor.getCount();
            // The loop runs for the cursor's row count, so a book with no chapters leaves an empty
            // list. In that case the selection is not restored, because no index passes the range
            // check below.
            for(int i=0; i<numberOfChapters; i++)
            {
                int position = mBookInfo.getChapterStartBookPosition(i);
                int duration = cursor.getInt("duration");

                String positionText = Utility.convertToTimeString(position);
                String durationText = Utility.convertToTimeString(duration);
                
                ChapterItem item = new ChapterItem(cursor.getLong("_id"),
                        cursor.getInt("sequence"),
                        cursor.getString("chapter_heading"),
                        cursor.getString("chapter_title"),
                        durationText,
                        positionText);
                
                // mark the last chapter in the list
                if(i == numberOfChapters - 1) {
                    // isLast is read by the list's mouseReleased handler: on the last chapter the
                    // menu opens only when the chapter holds more than one file.
                    item.setLast(true);
                }
                
                // Each file becomes a child row that shows only the file's name without its
                // directory, its duration, and its start position within the book, all turned into
                // time strings.
                List<Integer> audioFileIndexes = mBookInfo.getChapterAudioFileIndexes(i);
                for(Integer fIndex : audioFileIndexes) {
                    String fName = mBookInfo.getAudioFileName(fIndex);
                    FileItem fItem = new FileItem(
                            new File(fName).getName(),
                            Utility.convertToTimeString(mBookInfo.getAudioFileDuration(fIndex)),
                            Utility.convertToTimeString(mBookInfo.getAudioFileStartBookPosition(fIndex)));
                    
                    item.getFiles().add(fItem);
                }
                
                model.addElement(item);
                cursor.moveToNext();
            }
            cursor.close();
            
            // Selecting the chapter PlayBack is on fires the list's selection listener, which
            // loads that chapter back into PlayBack. An index of -1, or one past the new row
            // count, leaves the list with no selection.
            int currentChapterIndex = mPlayBack.getCurrentChapterIndex();
            
            if(currentChapterIndex >= 0 && currentChapterIndex < numberOfChapters) {
                list.setSelectedIndex(currentChapterIndex);
            }
        } catch(Exception e) {
            Trap.display(e);
        }        
    }

    /**
     * Expects a row to be selected. "Combine" is offered unless the selected row is the last one:
     * with 5 chapters, index 4 gives 4 + 1 == 5 and hides it. "Undo Combine" is offered only when
     * the chapter has more than one file. With both shown the popup is 220 x 100, and x is moved
     * left by the menu width so that the popup opens to the left of the press point.
     */
    private void showContextMenu(int x, int y)
    {
        EditChaptersListUI ui = (EditChaptersListUI)list.getUI();
        int selectedIndex = list.getSelectedIndex();
        ChapterItem item = getSelectedItem();
        if(selectedIndex + 1 != mNumberOfChapters) {
            combineWithNextChapterMenuItem.setVisible(true);
            visibleItems.add(combineWithNextChapterMenuItem);
        }
        else {
            combineWithNextChapterMenuItem.setVisible(false);
            visibleItems.remove(combineWithNextChapterMenuItem);
        }
        if(item.getFiles().size() > 1) {
            undoCombineMenuItem.setVisible(true);
            visibleItems.add(undoCombineMenuItem);
        }
        else {
            undoCombineMenuItem.setVisible(false);
            visibleItems.remove(undoCombineMenuItem);
        }
        menu.setPreferredSize(new Dimension(MENU_ITEM_WIDTH, MENU_ITEM_HEIGHT * visibleItems.size()));
        x -= MENU_ITEM_WIDTH;
        // The total menu height is passed to the list UI, which returns the y at which to show the
        // popup.
        y = ui.getInsideY(y, MENU_ITEM_HEIGHT * visibleItems.size());
        menu.show(list, x, y);
    }

    /**
     * Both entries start as visible, and the popup starts one entry tall. showContextMenu resets
     * the visibility and the size before every show.
     */
    private void createContextMenu() 
    {
        menu = new TransparentPopupMenu();
        menu.setPreferredSize(new Dimension(MENU_ITEM_WIDTH, MENU_ITEM_HEIGHT));
        
        visibleItems = new HashSet<TransparentMenuItem>();
 
        // combine with next chapter menu item
        combineWithNextChapterMenuItem = new TransparentMenuItem("Combine With Next Chapter");
        combineWithNextChapterMenuItem.setPreferredSize(new Dimension(50, MENU_ITEM_HEIGHT));
        combineWithNextChapterMenuItem.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Repeats the last-row test from showContextMenu, so a click while the last
                // chapter is selected does nothing.
                int selectedIndex = list.getSelectedIndex();
                if(selectedIndex + 1 == mNumberOfChapters) {
                    // can't combine with next since there is no next
                    return;
                }
                ChapterItem item = getSelectedItem();
                if(item == null) return;
                // mChapterId has to be set before the dialog opener calls readChapterInformation,
                // which looks the row up by this id.
                mChapterId = item.getId();
                displayCombineChaptersDialog();
            }               
        });        
        visibleItems.add(combineWithNextChapterMenuItem);
        menu.add(combineWithNextChapterMenuItem);

        // Undo Combine menu item
        undoCombineMenuItem = new TransparentMenuItem("Undo Combine");
        undoCombineMenuItem.setPreferredSize(new Dimension(50, MENU_ITEM_HEIGHT));
        undoCombineMenuItem.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent event) {
                ChapterItem item = getSelectedItem();
                if(item == null) return;
                mChapterId = item.getId();
                displayUndoCombineChaptersDialog();
            }               
        });        
        visibleItems.add(undoCombineMenuItem);
        menu.add(undoCombineMenuItem);
    }
    
    /**
     * If the row for mChapterId cannot be read, readChapterInformation has already shown an error
     * toast, and the editor is not opened.
     */
    private void editChapterName()
    {
        try {
            if(!readChapterInformation()) return;
            displayEditChapterName();
        } catch(Exception e) {
            Trap.display(e);
        }
    }

    /**
     * Prepares and shows the split dialog for the chapter in mChapterId. Playback is paused first,
     * so the position offered as the suggested split point stays put while the user decides.
     */
    private void displaySplitDialog()
    {
        try {
            if(!readChapterInformation()) return;
            mPlayBack.pause();
            
            // set suggested split position
            int chapterIndex = mPlayBack.getCurrentChapterIndex();
            int selectedIndex = list.getSelectedIndex();
            int pos = mPlayBack.getCurrentPosition();
            // The current playback position is suggested only when PlayBack is on the selected
            // chapter and past its start. Otherwise the field is left empty, which the confirm
            // handler rejects as 0.
            if(chapterIndex == selectedIndex && pos > 0) {
                mSplitDialog.getSplitPositionEditText().setText(String.valueOf(mPlayBack.getCurrentPosition()));      
            }
            else {
                mSplitDialog.getSplitPositionEditText().setText("");
            }
            
            //  set dialog label warning to user about chapter length limits
            mSplitDialog.getSplitPositionLabel().setText("<html>Split Position<br>(1 - " + (mChapterDuration-1) + ")</html>");
            
            // set renumber checkbox
            ActiveJCheckBox renumberCheckBox = mSplitDialog.getRenumberCheckBox();
            renumberCheckBox.setSelected(true);
            
            // setup confirm button listener
            Button confirmButton = mSplitDialog.getConfirmButton();
            // Every mouse listener is taken off the confirm button before the new one is added, so
            // that only one handler runs per click even though this method adds one handler each
            // time the dialog opens.
            for(MouseListener ml : confirmButton.getMouseListeners()) {
                confirmButton.removeMouseListener(ml);
            }
            confirmButton.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent evt) {
                    if(!evt.getComponent().contains(evt.getPoint())) return;                
                    
                    try {
                        String splitPositionText = mSplitDialog.getSplitPositionEditText().getText();
                        
                        // Empty or non-numeric text becomes 0, which the range check below then
                        // rejects along with the other values it does not allow.
                        int splitPosition = 0;
                        try {
                            splitPosition = Integer.parseInt(splitPositionText);
                        }
                        catch(Exception e) {
                            splitPosition = 0;
                        }
                        
                        // Example: with a duration of 60000, entering 0 or 60000 is rejected,
                        // while 20000 keeps 20000 for this chapter and leaves 40000 for the new
                        // one.
                        if(splitPosition >= mChapterDuration || splitPosition <= 0) {
                            mToast.showMsg(mDialog, "Invalid split position!", 3);
                            return;
                        }
                        
                        // update this chapter duration
                        ChapterDb.updateChapter(mChapterId,
                                mChapterHeading,
                                mChapterTitle,
                                mChapterSequence,
                                splitPosition);
                        
                        // From here on the mChapter* fields describe the new second half: its
                        // duration is the remainder, and then its id, heading and sequence follow.
                        mChapterDuration -= splitPosition;
                        // One-element out parameter: insertNewSplitChapter writes into it the
                        // heading it used for the new chapter, which the line after the insert
                        // copies into mChapterHeading.
                        String chapterHeading[] = new String[1];
                        
                        // create new chapter
                        mChapterId = ChapterDb.insertNewSplitChapter(mBookInfo.getBookId(),
                                mChapterHeading,
                                mChapterTitle,
                                mChapterSequence,
                                mChapterDuration,
                                renumberCheckBox.isSelected(),
                                chapterHeading);
                        
                        mChapterHeading = chapterHeading[0];
                        chapterHeading[0] = null;
                        // The sequence moves on by one to match the new chapter, which
                        // displayEditChapterName then shows and uses as its BookInfo index.
                        mChapterSequence++;
                        // The new count is one more than the count from the last list build,
                        // because updateChapterList has not yet run since the insert.
                        BookDb.updateNumberOfChapters(mBookInfo.getBookId(), mNumberOfChapters + 1);
                        mSplitDialog.setVisible(false);
                        // The list and book info take in the new chapter before its files are listed.
                        updateChapterList();
                        
                        // bring up edit dialog for user to fill in new chapter header.                        
                        displayEditChapterName();
                    } catch(Exception e) {
                        Trap.display(e);
                    }
                }
            });            
            mSplitDialog.setVisible(true);
        } catch(Exception e) {
            Trap.display(e);
        }
    }

  /**
   * Loads the row for mChapterId into the four working fields and leaves mChapterId as it is. It
   * returns false after an error toast when no row matches, and false after Trap.display when
   * reading fails; the fields are filled only on a true result.
   */
  private boolean readChapterInformation()
    {
        try {
            Cursor cursor = ChapterDb.getSingleChapter(mChapterId);
            
            if(cursor.getCount() == 0) {
                cursor.close();
                mToast.showMsg(mDialog, "Error reading chapter info", 3);
                return false;
            }

            // get text from database for edit
            mChapterHeading = cursor.getString("chapter_heading");
            mChapterTitle = cursor.getString("chapter_title");
            mChapterSequence = cursor.getInt("sequence");
            mChapterDuration = cursor.getInt("duration");
            
            cursor.close();
            return true;
        } catch(Exception e) {
            Trap.display(e);
        }
        return false;
    }

    /**
     * Fills the name editor from the working fields, not from the database. The files line joins
     * BookInfo's file names for index mChapterSequence - 1, so sequence 3 with two files shows
     * "a.mp3, b.mp3". The "edit next chapter" box is checked again on every open.
     */
    private void displayEditChapterName()
    {
        mEditChapterName.getChapterTitleEditText().setText(mChapterTitle);
        mEditChapterName.getChapterHeadingEditText().setText(mChapterHeading);
        mEditChapterName.getChapterSequenceTextView().setText("Chapter Sequence    " + mChapterSequence);
        mEditChapterName.getChapterLengthTextView().setText("Chapter Length         " +
                Utility.convertToTimeString(mChapterDuration) +
                    "  (" + Utility.convertToTimeMsString(mChapterDuration) +
                    " ms)");
        List<Integer> audioFileIndexes = mBookInfo.getChapterAudioFileIndexes(mChapterSequence - 1);
        String audioFilesString = "";
        int count = 0;
        for(Integer index: audioFileIndexes) 
        {
            if(count > 0) {
                audioFilesString += ", ";
            }
            String fName = mBookInfo.getAudioFileName(index);
            File f = new File(fName);
            if(f != null) {
                audioFilesString += f.getName();
            }
            count++;
        }
        mEditChapterName.getChapterAudioFilesTextView().setText("Chapter Audio Files   " + audioFilesString);
        mEditChapterName.getEditNextChapterCheckBox().setSelected(true);
        mEditChapterName.setVisible(true);
    }

    /**
     * Returns null when nothing is selected, which JList reports as index -1. Otherwise it returns
     * the model's ChapterItem at the selected index.
     */
    private ChapterItem getSelectedItem() 
    {
        int selectedIndex = list.getSelectedIndex();
        if(selectedIndex == -1) return null;
        
        DefaultListModel model = (DefaultListModel)list.getModel();
        return (ChapterItem)model.getElementAt(selectedIndex);
    }

    /**
     * Only fills the working fields and resets the renumber box to checked. The confirm handler
     * attached once in onCreate does the combine using those fields.
     */
    private void displayCombineChaptersDialog()
    {
        try {
            if(!readChapterInformation()) return;
            
            // set renumber checkbox
            ActiveJCheckBox renumberCheckBox = mCombineDialog.getRenumberCheckBox();
            renumberCheckBox.setSelected(true);
            
            mCombineDialog.setVisible(true);            
        } catch(Exception e) {
            Trap.display(e);
        }
    }
    
    /**
     * Both boxes start checked, so by default only the last file is split off and the chapters
     * after it are renumbered.
     */
    private void displayUndoCombineChaptersDialog()
    {
        try {
            if(!readChapterInformation()) return;
            
            // set uncombine and renumber checkboxes
            ActiveJCheckBox uncombineTheLastFileOnlyCheckBox = mUndoCombineDialog.getUncombineTheLastFileOnlyCheckBox();
            ActiveJCheckBox renumberCheckBox = mUndoCombineDialog.getRenumberCheckBox();
            uncombineTheLastFileOnlyCheckBox.setSelected(true);
            renumberCheckBox.setSelected(true);
            
            mUndoCombineDialog.setVisible(true);            
        } catch(Exception e) {
            Trap.display(e);
        }
    }

    /**
     * Builds the whole window: the button row and PlayBack at the top, the header and scrolling
     * chapter list in the middle, and EditAudioFiles at the bottom. It also creates each
     * sub-dialog and attaches its confirm handlers once. Any exception stops the build part way
     * and goes to Trap.display.
     */
    private void onCreate() 
    {
        try
        {
            if(BuildOptions.isDebugBuild()) {
                Log.d(TAG, "onCreate");
            }
            
            setBorder(BorderFactory.createEmptyBorder(0, 2, 5, 2));
            setLayout(new BorderLayout());
            setTransparent(false);
            setBackground(Skin.color.background); 
          
            // The dialog opens at 700 x 800 and cannot be shrunk below 400 x 500.
            mDialog = new ActiveJDialog(700, 800);
            mDialog.setMinimumSize(new Dimension(400, 500));
           
            mDialog.add(this, BorderLayout.CENTER);
            mDialog.setTitle("Edit Chapters and Audio Files");
            // The window's close control and the Done button share one listener, so closing the
            // window also hides every sub-dialog and unloads playback. The listener fields are
            // already set here, because instance field initializers run before the constructor
            // body that calls onCreate.
            mDialog.getCloseComponent().addMouseListener(mDoneListener);
            
            mToast = Toast.getNewInstance();

            // create container panel for North components                
            ActiveJPanel northPanel = new ActiveJPanel();
            northPanel.setLayout(new BorderLayout());
            add(northPanel, BorderLayout.NORTH);
            
            // create container panel for North button components
            ActiveJPanel cPanel = new ActiveJPanel();
            cPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
            northPanel.add(cPanel, BorderLayout.NORTH);
            
            // create Done button
            mDoneButton = new Button();
            mDoneButton.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            mDoneButton.setPreferredSize(new Dimension(70, 40));
            mDoneButton.setText("Done");
            mDoneButton.addMouseListener(mDoneListener);
            cPanel.add(mDoneButton);
            
            // create Add Audio File button
            mAddAudioFileButton = new Button();
            mAddAudioFileButton.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            mAddAudioFileButton.setPreferredSize(new Dimension(130, 40));
            mAddAudioFileButton.setText("Add Audio File");
            mAddAudioFileButton.addMouseListener(mAddAudioFileListener);
            cPanel.add(mAddAudioFileButton);
            
            // create delete all button
            mDeleteAllChaptersAndAudioFilesButton = new Button();
            mDeleteAllChaptersAndAudioFilesButton.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            mDeleteAllChaptersAndAudioFilesButton.setPreferredSize(new Dimension(220, 40));
            mDeleteAllChaptersAndAudioFilesButton.setText("Delete all chapters and audios");
            mDeleteAllChaptersAndAudioFilesButton.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent evt) {
                    // A release outside the button is ignored, so pressing and then dragging off
                    // cancels the action. Every button handler in this file starts with this same
                    // check.
                    if(!evt.getComponent().contains(evt.getPoint())) return;                

                    mConfirmDeleteAllChaptersDialog.setVisible(true);
                }
            });
            cPanel.add(mDeleteAllChaptersAndAudioFilesButton);
            
            // create autofill remaining headings button
            mAutofillRemainingHeadingsButton = new Button();
            mAutofillRemainingHeadingsButton.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            mAutofillRemainingHeadingsButton.setPreferredSize(new Dimension(210, 40));
            mAutofillRemainingHeadingsButton.setText("Auto fill remaining headings");
            mAutofillRemainingHeadingsButton.addMouseListener(mAutofillRemainingHeadingsListener);
            cPanel.add(mAutofillRemainingHeadingsButton);
            
            // create PlayBack component and add to North
            mPlayBack = new PlayBack();
            northPanel.add(mPlayBack, BorderLayout.CENTER);

            // create container panel for Split button so we can add a bottom border to button
            ActiveJPanel splitButtonPanel = new ActiveJPanel();
            splitButtonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 5));
            
            // create Split button
            mSplitButton = new Button();
            mSplitButton.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
            mSplitButton.setPreferredSize(new Dimension(70, 30));
            mSplitButton.setText("Split");
            mSplitButton.addMouseListener(mSplitListener);
            splitButtonPanel.add(mSplitButton);

            // add Split button container to east
            northPanel.add(splitButtonPanel, BorderLayout.EAST);
           
            // create chapter list
            list = new ActiveJList();
            list.setDoubleBuffered(true);
            list.setUI(new EditChaptersListUI());
            DefaultListModel model = new DefaultListModel();
            list.setModel(model);
            
            // Loads the newly selected chapter into PlayBack. This also runs when
            // updateChapterList restores the selection, and it is skipped when the selection
            // becomes empty (-1).
            list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent event) 
                {
                    int selectedIndex = list.getSelectedIndex();
                    if(selectedIndex >= 0) {
                        mPlayBack.loadChapter(selectedIndex);
                    }
                }
            });
            
            // The press records the row and the point. The release then acts on the press point,
            // not the release point, so the zones tested are where the press landed.
            // locationToIndex gives -1 on an empty list, so a release after such a press does
            // nothing.
            list.addMouseListener(new MouseAdapter() {
                protected int index = -1;
                protected int x, y;
                
                @Override
                public void mousePressed(MouseEvent event) 
                {
                    try {
                        index = list.locationToIndex(event.getPoint());
                        x = event.getPoint().x;
                        y = event.getPoint().y;
                    } catch(Exception e) {
                        Trap.display(e);
                    }
                }
                
                @Override
                public void mouseReleased(MouseEvent event) 
                {
                    try {
                        if(index == -1) return;
                        ChapterItem item = getSelectedItem();
                        EditChaptersListUI ui = (EditChaptersListUI)list.getUI();
                        // The menu zone opens the popup unless the row is the last chapter with a
                        // single file, which would leave both entries hidden.
                        if(ui.isInMenuButtonArea(x, y) && isVisible() && 
                                (!item.isLast() || item.getFiles().size() > 1)) {
                            showContextMenu(x, y);
                        }
                        else if(ui.isInEditButtonArea(x, y) && isVisible()) {
                            if(item != null) {
                                mChapterId = item.getId();
                                editChapterName();
                            }
                        }
                        else if(ui.isInExpandCollapseArea(x, y) && isVisible()) {
                            // After the row is expanded or collapsed, the list is revalidated and
                            // the UI lays out again, so that the row's new height takes effect
                            // before the repaint.
                            item.setExpanded(!item.isExpanded());
                            list.revalidate();
                            ui.updateLayout();
                            list.repaint();                            
                        }
                    } catch(Exception e) {
                        Trap.display(e);
                    }
                }
            });
                        
            ActiveJPanel listPanel = new ActiveJPanel();
            listPanel.setLayout(new BorderLayout());
            listPanel.add(createHeaders(), BorderLayout.NORTH);
            listPanel.add(new ActiveJScrollPane(list), BorderLayout.CENTER);
            add(listPanel, BorderLayout.CENTER);
            
            // create edit audio files panel for bottom of class
            mEditAudioFiles = new EditAudioFiles(this, mDialog);
            mEditAudioFiles.setPreferredSize(new Dimension(0, 260));
            add(mEditAudioFiles, BorderLayout.SOUTH);
            
            // create edit chapter name panel
            mEditChapterName = new EditChapterName(mDialog);
            Button doneButton = mEditChapterName.getDoneButton();
            // Saves the edited heading and title, keeping the stored sequence and duration, then
            // rebuilds the list. With "edit next" checked it looks up the row after
            // mChapterSequence and reopens the editor on it through editChapterName, which reloads
            // the working fields. Repeated clicks therefore walk the chapters in order until no
            // next row is found.
            doneButton.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent evt) {
                    if(!evt.getComponent().contains(evt.getPoint())) return;                
                    
                    try {             
                        String chapterHeading = mEditChapterName.getChapterHeadingEditText().getText();
                        String chapterTitle = mEditChapterName.getChapterTitleEditText().getText();
                        ChapterDb.updateChapter(mChapterId,
                                chapterHeading,
                                chapterTitle,
                                mChapterSequence,
                                mChapterDuration);
                        updateChapterList();
                        ActiveJCheckBox editNextChapterCheckBox = mEditChapterName.getEditNextChapterCheckBox();
                        if(editNextChapterCheckBox.isSelected()) {
                            Cursor c = ChapterDb.getNextSequence(mBookInfo.getBookId(), mChapterSequence);
                            // No next row, meaning the last chapter was just saved, simply closes
                            // the editor.
                            if(c == null || c.getCount() == 0) {
                                mEditChapterName.setVisible(false);                            
                            }
                            else {
                                mChapterId = c.getLong("_id");
                                editChapterName();
                            }
                        }
                        else {
                            mEditChapterName.setVisible(false);                            
                        }
                    } catch(Exception e) {
                        Trap.display(e);
                    }
                }
            });
            Button cancelButton = mEditChapterName.getCancelButton();
            cancelButton.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent evt) {
                    if(!evt.getComponent().contains(evt.getPoint())) return;                
                    try {
                        mEditChapterName.setVisible(false);
                    } catch(Exception e) {
                        Trap.display(e);
                    }
                }
            });
            Button autofillHeadingButton = mEditChapterName.getAutofillHeadingButton();
            autofillHeadingButton.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent evt) {
                    if(!evt.getComponent().contains(evt.getPoint())) return;                
                    try {
                        // Passes the previous chapter's heading to the editor's autofill. When
                        // there is no previous row, as for the first chapter, "Part 0" is passed
                        // instead.
                        Cursor c = ChapterDb.getPrevSequence(mBookInfo.getBookId(), mChapterSequence);
                        String heading = "Part 0";
                        if(c != null && c.getCount() > 0) {
                            heading = c.getString("chapter_heading");
                        }
                        mEditChapterName.autofillChapterHeading(heading);
                    } catch(Exception e) {
                        Trap.display(e);
                    }
                }
            });
 
            // create combine chapter dialog for panel
            mCombineDialog = new CombineChapterDialog(mDialog);
            // Combine confirm: reads the row after mChapterSequence and adds its duration to this
            // chapter's duration, so 30000 + 45000 gives 75000. It then saves this chapter,
            // deletes the next one, and shifts the later sequences down, passing the renumber
            // choice and the removed heading. Finally it stores the count minus one and rebuilds
            // the list.
            doneButton = mCombineDialog.getConfirmButton();
            doneButton.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent evt) {
                    if(!evt.getComponent().contains(evt.getPoint())) return;                
                    
                    Cursor cursor = ChapterDb.getNextSequence(mBookInfo.getBookId(), mChapterSequence);
                    if(cursor.getCount() == 0) {
                        cursor.close();
                        mToast.showMsg(mDialog, "Error reading chapter info", 3);
                        return;
                    }

                    long nextChapterId = cursor.getLong("_id");
                    String removedChapterHeading = cursor.getString("chapter_heading");
                    mChapterDuration += cursor.getInt("duration");
                    cursor.close();
                    
                    ActiveJCheckBox renumberCheckBox = mCombineDialog.getRenumberCheckBox();

                    // update chapter duration to combined duration
                    ChapterDb.updateChapter(mChapterId,
                            mChapterHeading,
                            mChapterTitle,
                            mChapterSequence,
                            mChapterDuration);

                    // delete next chapter in combine
                    ChapterDb.deleteChapter(nextChapterId);

                    // update subsequence chapter sequences -1
                    ChapterDb.decrementSequenceAfterRemove(mBookInfo.getBookId(),
                            mChapterSequence,
                            renumberCheckBox.isSelected(),
                            removedChapterHeading);
                    
                    BookDb.updateNumberOfChapters(mBookInfo.getBookId(), mNumberOfChapters - 1);
                    
                    updateChapterList();
                    
                    mCombineDialog.setVisible(false);
                }
            });
           
            // create undo combine chapter dialog for panel
            mUndoCombineDialog = new UndoCombineChapterDialog(mDialog);            
            // Undo-combine confirm: repeatedly splits the chapter's last file off into a new
            // chapter. Example: a chapter of 100000 whose files start at chapter offsets 0, 40000
            // and 70000. The first pass cuts it to 70000 and inserts a chapter of 30000, and the
            // second pass cuts it to 40000 and inserts another of 30000. The loop stops once one
            // file is left, or after the first pass when "last file only" is checked.
            doneButton = mUndoCombineDialog.getConfirmButton();
            doneButton.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent evt) {
                    if(!evt.getComponent().contains(evt.getPoint())) return;                

                    Integer chapterIndex = mChapterSequence - 1;
                    List<Integer> indexes = mBookInfo.getChapterAudioFileIndexes(chapterIndex);
                    while(indexes.size() > 1) {
                        Integer lastIndex = indexes.get(indexes.size() - 1);
                        File file = new File(mBookInfo.getAudioFileName(lastIndex));
                        Integer bookPosition = mBookInfo.getAudioFileStartBookPosition(lastIndex);
                        // The file's start position in the book is turned into an offset inside
                        // this chapter, and that offset becomes the chapter's new length.
                        Integer chapterPosition = mBookInfo.getChapterPositionFromBookPosition(bookPosition, chapterIndex);

                        // update the old chapter to reflect the position of the split
                        ChapterDb.updateChapter(mChapterId,
                                mChapterHeading,
                                mChapterTitle,
                                mChapterSequence,
                                chapterPosition);

                        // read media information for new chapter 
                        MediaTagReader mediaTagReader = new MediaTagReader();
                        mediaTagReader.scanFile(file);
                        MediaTagReader.MediaTagReaderResult result = mediaTagReader.getResult();
                        // The new chapter's title comes from the file's media tags. When no title
                        // is found, an empty string is stored instead of null.
                        String chapterTitle = result.getSongTitle(file.getAbsolutePath());
    
                        // create new chapter
                        ActiveJCheckBox renumberCheckBox = mUndoCombineDialog.getRenumberCheckBox();
                        ChapterDb.insertNewSplitChapter(mBookInfo.getBookId(),
                                mChapterHeading,
                                chapterTitle == null ? "" : chapterTitle,
                                mChapterSequence,
                                mChapterDuration - chapterPosition,
                                renumberCheckBox.isSelected(),
                                new String[1]);
                        // The remainder becomes the working duration, so the next pass measures
                        // from the shortened chapter. The count is kept in the field here, so each
                        // pass stores one more.
                        mChapterDuration = chapterPosition;
                        mNumberOfChapters++;
                        BookDb.updateNumberOfChapters(mBookInfo.getBookId(), mNumberOfChapters);
                        
                        ActiveJCheckBox uncombineTheLastFileOnlyCheckBox = mUndoCombineDialog.getUncombineTheLastFileOnlyCheckBox();
                        if(uncombineTheLastFileOnlyCheckBox.isSelected()) {
                            break;
                        }
                        // BookInfo is reloaded so that the next pass sees the shortened chapter's
                        // remaining files. Without the reload, indexes would keep its old size.
                        mBookInfo.reloadBook();
                        indexes = mBookInfo.getChapterAudioFileIndexes(chapterIndex);
                    }
                    
                    updateChapterList();
                    mUndoCombineDialog.setVisible(false);
                }
            });
           
            // create split chapter dialog for panel
            mSplitDialog = new SplitChapterDialog(mDialog);
            
            // add new audio file dialog
            mAddNewAudioFile = new AddNewAudioFile(mDialog);
            // Adding a file closes the dialog and refreshes both the chapter list and the
            // audio-file panel. When addFile returns false, the dialog stays open.
            doneButton = mAddNewAudioFile.getDoneButton();
            doneButton.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent evt) {
                    if(!evt.getComponent().contains(evt.getPoint())) return;                
                    
                    try {
                        if(mAddNewAudioFile.addFile()) {
                            mAddNewAudioFile.setVisible(false);                            
                            updateChapterList();
                            mEditAudioFiles.updateAudioFileData();
                        }
                    } catch(Exception e) {
                        Trap.display(e);
                    }
                }
            });
            cancelButton = mAddNewAudioFile.getCancelButton();
            cancelButton.addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent evt) {
                    if(!evt.getComponent().contains(evt.getPoint())) return;                
                    
                    try {
                        mAddNewAudioFile.setVisible(false);                            
                    } catch(Exception e) {
                        Trap.display(e);
                    }
                }
            });
            
            // conirm delete all chapters and audio files dialog
            mConfirmDeleteAllChaptersDialog = new ConfirmDeleteAllChaptersDialog(mDialog);
            mConfirmDeleteAllChaptersDialog.getConfirmButton().addMouseListener(
                    mConfirmDeleteAllChaptersAndAudiosListener);
            mConfirmDeleteAllChaptersDialog.getCancelButton().addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent evt) {
                    if(!evt.getComponent().contains(evt.getPoint())) return;                
                    
                    try {
                        mConfirmDeleteAllChaptersDialog.setVisible(false);
                    } catch(Exception e) {
                        Trap.display(e);
                    }
                }   
            });
        } catch(Exception e) {
            Trap.display(e);
        }
    }
    
    /**
     * Column headers in a 35 px bar: "#" is 75 px wide on the left, "Book Time" and "Duration" are
     * 100 and 170 px on the right, and the heading column takes the remaining width.
     */
    private ActiveJPanel createHeaders() 
    {
        ActiveJPanel headers = new ActiveJPanel();
        headers.setLayout(new BorderLayout());
        headers.setOpaque(true);
        headers.setBackground(Skin.editChapters.headerBackgroundColor);
        headers.setPreferredSize(new Dimension(0, 35));
        headers.add(createHeader("  #", 75), BorderLayout.WEST);
        headers.add(createHeader("Chapter Heading and Title", 0), BorderLayout.CENTER);
        ActiveJPanel p = new ActiveJPanel();
        p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        p.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        p.add(createHeader("Book Time", 100));
        p.add(createHeader("Duration", 170));
        headers.add(p, BorderLayout.EAST);
        return headers;
    }
    
    private ActiveJLabel createHeader(String text, int width)
    {
        ActiveJLabel label = new ActiveJLabel();
        label.setForeground(Skin.editChapters.headerColor);
        label.setFont(Skin.editChapters.headerFont);
        label.setText(text);
        label.setPreferredSize(new Dimension(width, 35));
        return label;
    }
    
    /**
     * Hides the panel, which also hides the dialog and unloads playback, and then hides each of
     * the six sub-dialogs, so nothing is left open over a closed window.
     */
    private MouseAdapter mDoneListener = new MouseAdapter() {
        public void mouseReleased(MouseEvent evt) {
            if(!evt.getComponent().contains(evt.getPoint())) return;                

            try {
               sEditChapters.setVisible(false);
               mAddNewAudioFile.setVisible(false);
               mEditChapterName.setVisible(false);
               mCombineDialog.setVisible(false);
               mUndoCombineDialog.setVisible(false);
               mSplitDialog.setVisible(false);
               mConfirmDeleteAllChaptersDialog.setVisible(false);
            } catch(Exception e) {
                Trap.display(e);
            }
        }
    };   
    
    /**
     * Split acts on the chapter PlayBack is in, not necessarily the selected row. It selects that
     * row, which fires the selection listener, sets mChapterId and opens the split dialog. When
     * PlayBack has no current chapter (-1), nothing happens.
     */
    private MouseAdapter mSplitListener = new MouseAdapter() {
        public void mouseReleased(MouseEvent evt) {
            if(!evt.getComponent().contains(evt.getPoint())) return;
            
            try {
                int chapterIndex = mPlayBack.getCurrentChapterIndex();
                if(chapterIndex == -1) return;
                DefaultListModel model = (DefaultListModel)list.getModel();
                ChapterItem item = (ChapterItem)model.getElementAt(chapterIndex);
                list.setSelectedIndex(chapterIndex);
                mChapterId = item.getId();
                displaySplitDialog();
            } catch(Exception e) {
                Trap.display(e);
            }
        }
    };
    
    private MouseAdapter mAddAudioFileListener = new MouseAdapter() {
        public void mouseReleased(MouseEvent evt) {
            if(!evt.getComponent().contains(evt.getPoint())) return;
            
            try {
                // The chapter count is read fresh from the database rather than from
                // mNumberOfChapters, and that count is passed as the chapter sequence. The last
                // chapter's heading, at index count - 1, seeds the autofill, and null is passed
                // when the book has no chapters.
                Cursor cursor = ChapterDb.getChapters(mBookInfo.getBookId());
                int numberOfChapters = cursor.getCount();
                cursor.close();

                mAddNewAudioFile.setBookId(mBookInfo.getBookId());
                mAddNewAudioFile.setChapterSequence(numberOfChapters);
                mAddNewAudioFile.getRenumberCheckBox().setVisible(false);
                
                String heading = null;
                if(numberOfChapters > 0) {
                    heading = mBookInfo.getChapterHeading(numberOfChapters - 1);
                }
                mAddNewAudioFile.autofillChapterHeading(heading);
 
                mAddNewAudioFile.setVisible(true);
            } catch(Exception e) {
                Trap.display(e);
            }
        }
    };
    
    /**
     * Deletes each chapter row and then each audio-file row for the book, writing 0 for both
     * counts and 0 for the last play position. If this book is the one playing, the player is
     * cleared, play control is shut down and the playing book id becomes -1. Both panels are
     * refreshed last, so they show the emptied book.
     */
    private MouseAdapter mConfirmDeleteAllChaptersAndAudiosListener = new MouseAdapter() {
        public void mouseReleased(MouseEvent evt) {
            if(!evt.getComponent().contains(evt.getPoint())) return;
            
            try {
                // delete all chapters
                Cursor cursor = ChapterDb.getChapters(mBookInfo.getBookId());
                while(!cursor.isAfterLast()) {
                    long chapterId = cursor.getLong("_id");
                    ChapterDb.deleteChapter(chapterId);
                    cursor.moveToNext();
                }
                BookDb.updateNumberOfChapters(mBookInfo.getBookId(), 0);
                cursor.close();

                // delete all audio files
                cursor = AudioFileDb.getAudioFiles(mBookInfo.getBookId());
                while(!cursor.isAfterLast()) {
                    int audioFileId = cursor.getInt("_id");
                    AudioFileDb.deleteAudioFile(audioFileId);
                    cursor.moveToNext();
                }
                BookDb.updateNumberOfAudioFiles(mBookInfo.getBookId(), 0);
                cursor.close();
                
                // remove last played info
                BookDb.updateLastPlayPosition(mBookInfo.getBookId(), 0);
                if(Preferences.getPlayingBookId() == mBookInfo.getBookId()) {
                    BookPlayer.getBookPlayer().clearPlayingBookId();
                    PlayControl.shutDownPlayControl();
                    Preferences.setPlayingBookId(-1L);
                }
                
                // update user intefaces
                mEditAudioFiles.updateAudioFileData();
                updateChapterList();
                mConfirmDeleteAllChaptersDialog.setVisible(false);
            } catch(Exception e) {
                Trap.display(e);
            }
        }
    };

    
    private MouseAdapter mAutofillRemainingHeadingsListener = new MouseAdapter() {
        public void mouseReleased(MouseEvent evt) {
            if(!evt.getComponent().contains(evt.getPoint())) return;
            
            // fill in headings from the selected chapter onwards on a worker thread; the selection
            // is read here and the list rebuilt on the event thread
            final ChapterItem item = getSelectedItem();
            // The heading fill runs off the event thread while a "Renaming..." toast is shown.
            // invokeAndWait keeps the worker waiting until the list has been rebuilt on the event
            // thread, and only then is the toast hidden.
            new Thread(new Runnable() 
            {
                public void run() 
                {
                    try {
                        if(item == null) return;
                        
                        mToast.showMsg(mDialog, "Renaming...");
                        int sequence = item.getSequence();
                        // Headings are filled from the selected chapter's sequence onwards: with
                        // sequence 5 selected, chapter 5 and every chapter after it are renamed.
                        ChapterDb.autofillRemainingHeadings(mBookInfo.getBookId(), sequence);
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                updateChapterList();
                            }
                        });
                        mToast.hideMsg(mDialog);
                    } catch(Exception e) {
                        Trap.display(e);
                    }
                }
            }).start();
        }
    };    
}
