/*
 * Builds and runs the panel that turns the files gathered by AddAudioFiles into a new local book.
 * setInitialData must run first: it scans the files' ID3 tags into mMediaTagReaderResult, which
 * the support, image and duration checks all read, and it pre-fills the form from the first
 * playable file. Pressing Add Book validates the fields on a worker thread and rejects a name that
 * getExistingBookId matches. It then writes the book, one audio file row and one chapter per
 * playable file, and the cover path through BookDb, AudioFileDb and ChapterDb. Finally it hides
 * itself and opens EditLocalBook on the new book id via the event thread.
 */
package com.peldara.player;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import com.peldara.player.skin.ActiveJLabel;
import com.peldara.player.skin.ActiveJPanel;
import com.peldara.player.skin.ActiveJTextField;
import com.peldara.player.skin.Button;
import com.peldara.player.skin.Toast;
import com.peldara.player.skin.TransparentPanel;
import com.peldara.player.tag.MediaTagReader;
import com.peldara.player.util.Utility;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * One shared instance is kept in sAddNewLocalBook; besides the form controls, its fields hold the
 * tag-scan result and first-file data captured by setInitialData and reused when the book is
 * saved.
 */
public class AddNewLocalBook extends TransparentPanel {
	private static final String TAG = "AddNewLocalBook";
    
	/**
	 * Column count passed to each ActiveJTextField, not a pixel width.
	 */
	private static final int TEXT_FIELD_WIDTH = 23;
	private static final int LABEL_WIDTH = 130;
	/**
	 * Vertical step of the absolute layout: form rows sit at y 0, 45, 90, 135 and 180, the buttons
	 * row at 225, and the mode labels at 315 and 340; each field label is also this tall.
	 */
	private static final int LINE_HEIGHT = 45;
	
    private static AddNewLocalBook sAddNewLocalBook = null;
  
    private Button mDoneButton = null;
    private Button mCancelButton = null;
    
    private ActiveJTextField mBookNameEditText = null;    
    private ActiveJTextField mAuthorNameEditText = null;    
    private ActiveJTextField mNarratorNameEditText = null;
    private ActiveJTextField mPublisherNameEditText = null;    
    private ActiveJTextField mCopyrightEditText = null;    
    
    private ActiveJLabel mChapterNameEntryMode = null;
    private ActiveJLabel mChapterNameEntryModeHint = null;
    
    /**
     * Filled by setInitialData; isAudioFileSupported, isImage and addAudioFileAndChapter all read
     * it, so they rely on that call having run first.
     */
    private MediaTagReader.MediaTagReaderResult    mMediaTagReaderResult = null;
    /**
     * Duration and byte length of the first playable file, stored on the book row when it is
     * created; both stay 0 until setInitialData succeeds.
     */
    private int mAudioFileDuration = 0;
    private long mFileSize = 0;
    
    /**
     * Created lazily on the first call with no locking; the constructor is public, so other
     * instances can still be made directly.
     */
    public  static AddNewLocalBook getInstance(){
        if (sAddNewLocalBook == null)
            sAddNewLocalBook = new AddNewLocalBook();
        
        return sAddNewLocalBook;
    }

    public AddNewLocalBook() {        
        onCreate();
    }
    
    
    /**
     * Showing adds the panel to the player's palette layer and hiding removes it, so visibility
     * also decides whether the panel is in the layered pane.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        
        DesktopPlayer player = DesktopPlayer.getInstance();
        
        if(visible)
            player.addLayer(this, JLayeredPane.PALETTE_LAYER);
        else
            player.removeLayer(this);
    }

    
    /**
     * Pre-fills the form and returns true, or returns false when the list is empty, no file has a
     * nonzero duration, or an exception is shown.
     */
    public boolean setInitialData() {
        try {
            List<FileItem>  bookItems = AddAudioFiles.getItems();
            List<File>      files = AddAudioFiles.getFiles();
            
            if(bookItems == null || bookItems.size() == 0)
                return false;
            
            // Must precede findTheFirstChapter, whose isAudioFileSupported check reads this
            // result.
            mMediaTagReaderResult = Utility.scanForID3Tags(files);

            FileItem firstItem = findTheFirstChapter(bookItems);
            
            if(firstItem == null)
                return false;
            
            File file = firstItem.getFile();

            String filePath = file.getAbsolutePath();
            // Durations and tags are looked up by absolute path, the key used for every lookup
            // into the scan result.
            mAudioFileDuration = mMediaTagReaderResult.getDuration(filePath);           
            mFileSize = file.length();
            
            // The artist tag fills both Author and Narrator below; no separate author tag is read.
            String narratorName = mMediaTagReaderResult.getArtistName(filePath);            
            String bookTitle = mMediaTagReaderResult.getAlbumTitle(filePath);            
            
            // If there no book title in the
            // ID3 tags let's use the parent's folder name 
            if(bookTitle==null || "".equals(bookTitle)) {
                File parentFolder = file.getParentFile();
                
                // Example: /books/Dune/01.mp3 with no album tag gives "Dune"; a file whose parent
                // has no name falls back to its own name, extension included.
                if(parentFolder == null || "".equals(parentFolder.getName()))
                    bookTitle = file.getName();
                else
                    bookTitle = parentFolder.getName();                    
            }
            
            mBookNameEditText.setText(bookTitle);
            mAuthorNameEditText.setText(narratorName);
            mNarratorNameEditText.setText(narratorName);
            mPublisherNameEditText.setText("");
            mCopyrightEditText.setText("");
            
            // The label only reports which chapter-title rule addAudioFileAndChapter will apply;
            // the same Preferences checks run again there, in the same priority order.
            if(Preferences.fillChapterTitlesWithID3Tags()) {
                mChapterNameEntryMode.setText("Mode: Auto number chapters and use ID3 tag names");
            } else if(Preferences.fillChapterTitlesWithFileName()) {
                mChapterNameEntryMode.setText("Mode: Auto number chapters and use file name");
            } else {
                mChapterNameEntryMode.setText("Mode: Auto number chapters and leave the titles blank");
            }

            return true; 
        }
        catch(Exception ex) {
            Trap.display(ex);
        }
        
        return false;
    }
    
    
    private void onCreate() {
        try {
            if(BuildOptions.isDebugBuild())
                Log.d(TAG, "onCreate");
  
            // Opened before any controls are built, so the Db helpers used on save have a database
            // to work on.
            Db.openDatabase();
            
            setLayout(new AbsoluteLayout());
            setTransparent(false);
            
            setBackground(Skin.color.background);
            setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));

            mBookNameEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
            ActiveJPanel bookNamePanel = createLabeledEditText("Book Name", mBookNameEditText);
            bookNamePanel.setConstraints(new AbsoluteConstraints(0,0));
            add(bookNamePanel, bookNamePanel.getConstraints());

            mAuthorNameEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
            ActiveJPanel authorPanel = createLabeledEditText("Author Name", mAuthorNameEditText);
            authorPanel.setConstraints(new AbsoluteConstraints(0,LINE_HEIGHT));
            add(authorPanel, authorPanel.getConstraints());
            
            mNarratorNameEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
            ActiveJPanel narratorPanel = createLabeledEditText("Narrator Name", mNarratorNameEditText);
            narratorPanel.setConstraints(new AbsoluteConstraints(0,LINE_HEIGHT*2));
            add(narratorPanel, narratorPanel.getConstraints());

            mPublisherNameEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
            ActiveJPanel publisherPanel = createLabeledEditText("Publisher Name", mPublisherNameEditText);
            publisherPanel.setConstraints(new AbsoluteConstraints(0,LINE_HEIGHT*3));
            add(publisherPanel, publisherPanel.getConstraints());

            mCopyrightEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
            ActiveJPanel copyrightPanel = createLabeledEditText("Copyright", mCopyrightEditText);
            copyrightPanel.setConstraints(new AbsoluteConstraints(0,LINE_HEIGHT*4));
            add(copyrightPanel, copyrightPanel.getConstraints());

            mChapterNameEntryMode = new ActiveJLabel();
            mChapterNameEntryMode.setFont(Skin.addNewLocalBook.font);
            mChapterNameEntryMode.setForeground(Skin.addNewLocalBook.modeColor);            
            // x is LINE_HEIGHT-25, that is 20; y is 315, leaving room below the buttons row at
            // 225.
            mChapterNameEntryMode.setConstraints(new AbsoluteConstraints(LINE_HEIGHT-25,LINE_HEIGHT*7));
            add(mChapterNameEntryMode, mChapterNameEntryMode.getConstraints());
            
            mChapterNameEntryModeHint = new ActiveJLabel();
            mChapterNameEntryModeHint.setText("To change the \"Chapter Name Entry\" mode, please, go to Preferences");
            mChapterNameEntryModeHint.setFont(Skin.addNewLocalBook.font);
            mChapterNameEntryModeHint.setForeground(Skin.addNewLocalBook.color);            
            mChapterNameEntryModeHint.setConstraints(new AbsoluteConstraints(LINE_HEIGHT-25,LINE_HEIGHT*7+25));
            add(mChapterNameEntryModeHint, mChapterNameEntryModeHint.getConstraints());
            
            mDoneButton = new Button();
            mDoneButton.setText("Add Book");
            mDoneButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0)); // For the equal size of the buttons
            mDoneButton.addMouseListener(mDoneButtonListener);
   
            mCancelButton = new Button();
            mCancelButton.setText("Cancel");
            mCancelButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0)); // For the equal size of the buttons
            mCancelButton.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent evt) {
                    // A release outside the button, after the press was dragged off it, does not
                    // count as a click.
                    if(!evt.getComponent().contains(evt.getPoint()))
                        return;

                    try {
                        setVisible(false);
                    }
                    catch(Exception ex) {
                        Trap.display(ex);
                    }
                }
            });
            
            // Cancel is added before Add Book, so with left alignment Cancel shows first.
            ActiveJPanel buttonsPanel = new ActiveJPanel();
            buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
            buttonsPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 0, 0));
            buttonsPanel.add(mCancelButton);                
            buttonsPanel.add(mDoneButton);
            buttonsPanel.setConstraints(new AbsoluteConstraints(0,LINE_HEIGHT*5));
            add(buttonsPanel, buttonsPanel.getConstraints());           
             
        }
        catch(Exception ex) {
            Trap.display(ex);
        }
    }
    
    
    private ActiveJLabel createLabel(String text) {
        ActiveJLabel label = new ActiveJLabel();
        label.setPreferredSize(new Dimension(LABEL_WIDTH, LINE_HEIGHT));
        label.setText(text);                 
        label.setFont(Skin.addNewLocalBook.font);
        label.setForeground(Skin.addNewLocalBook.color);
        return label;
    }
    
    
    private ActiveJPanel createLabeledEditText(String labelString, ActiveJTextField editText) {
        ActiveJPanel p = new ActiveJPanel();
        p.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
        p.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        
        ActiveJLabel label = createLabel(labelString);                                            
        p.add(label);
        p.add(editText);
                
        return p;
    }

    
    /**
     * Handles Add Book: the same released-inside test as Cancel, then all saving happens on a new
     * thread.
     */
    private MouseAdapter mDoneButtonListener = new MouseAdapter() {
        public void mouseReleased(MouseEvent evt) {
            if(!evt.getComponent().contains(evt.getPoint()))
                return;
            
            // Database writes and file renaming run off the event thread; only the final hide and
            // navigation are posted back to it.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Toast.showMsg("Adding the book...");

                        // Each field is trimmed and an empty result becomes null, so blank
                        // optional fields are stored as null rather than empty strings.
                        String bookName = mBookNameEditText.getText().trim();
                        if(bookName.equals(""))
                            bookName = null;
                        
                        String author = mAuthorNameEditText.getText().trim();
                        if(author.equals(""))
                            author = null;
                        
                        String narrator = mNarratorNameEditText.getText().trim();
                        if(narrator.equals(""))
                            narrator = null;
                        
                        String publisher = mPublisherNameEditText.getText().trim();
                        if(publisher.equals(""))
                            publisher = null;
   
                        String copyright = mCopyrightEditText.getText().trim();
                        if(copyright.equals(""))
                            copyright = null;
                        
                        // Only the book name is required; on this early return the panel stays
                        // open for correction.
                        if(bookName == null) {
                            Toast.showMsg("Book name cannot be blank", 3);
                            return;
                        }
                        
                        // If bookName entered is not new,
                        // fail
                        long bookId = getExistingBookId(bookName, author, narrator);                    
                        if(bookId!=-1) {
                            Toast.showMsg("Book already exists", 3);                    
                            return;
                        }
                        
                        if(BuildOptions.isDebugBuild())
                            Log.d(TAG, "mDoneButtonListener done");

                        // add new book to db
                        bookId = BookDb.createBook(bookName, author, narrator, publisher, copyright, 
                            null, null, null, 0, 0, mAudioFileDuration, mFileSize, null, null, null);
                        
                        // Book is downloaded
                        BookDb.updateAllFilesDownloaded(bookId, true);
                        
                        List<File> items = AddAudioFiles.getFiles();
                        
                        // Files are handled in list order, which sets chapter numbering; each
                        // image found overwrites the cover path, so the last image in the list
                        // wins, and files that are neither are skipped.
                        for (File file : items) {
                            if(isImage(file)) {
                                BookDb.updateBookCoverImageFileName(bookId, file.getAbsolutePath());
                            } else if(isAudioFileSupported(file)) {               
                                addAudioFileAndChapter(bookId, file);
                            }
                        }
                                                
                        Toast.hideMsg();

                        // The panel is hidden only after every file is processed, then
                        // EditLocalBook opens on the new book id, both on the event thread.
                        final long newBookId = bookId;
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                setVisible(false);
                                
                                EditLocalBook bookEdit = EditLocalBook.getInstance();     
                                bookEdit.setBookId(newBookId);
                                bookEdit.setVisible(true);
                            }
                        });
                    }
                    catch(Exception ex) {
                        Trap.display(ex);
                    }
                }
            }).start();
        }
    };
    
    
    /**
     * Stores one audio file row and a matching chapter for the book, then updates the book's file
     * and chapter counts; any failure is shown and this file is left out.
     */
    private void addAudioFileAndChapter(long bookId, File file) {
        try {
            String internetName = "";
            String originalName = file.getAbsolutePath();
            String localName = originalName;
            
            // When renaming is on, the renamed path is the one stored; the tag reader's results
            // are keyed by the original path, so the lookups below use that one.
            if(Preferences.renameAudioFilesToHaveAudiobookExtension()) {
                file = Utility.addAudioBookFileNameExtension(file);
                localName = file.getAbsolutePath();
            }
            
            // Size is read after any rename, from the file as it now sits on disk.
            long fileSize = file.length();
                        
            int duration = mMediaTagReaderResult.getDuration(originalName);                   
            
            // 1. Add each audio file to the db 
            Cursor c = ChapterDb.getChapters(bookId);
            // The next number is one past the chapters already stored; each call adds one audio
            // row and one chapter, so both keep the same count. Example: with 2 chapters stored,
            // this file gets sequence 3, heading "Part 3", and both book counts become 3.
            int sequence = c.getCount() + 1;       
            c.close();
            
            AudioFileDb.createAudio(bookId, internetName, localName, fileSize, sequence, duration);
            
            BookDb.updateNumberOfAudioFiles(bookId, sequence);

            // 2. Add corresponding chapter
            String chapterHeading = "Part " + sequence;
            String chapterTitle  = null;
            if(Preferences.fillChapterTitlesWithID3Tags()) {
                chapterTitle  = mMediaTagReaderResult.getSongTitle(originalName);
            }
            else if(Preferences.fillChapterTitlesWithFileName()) {
                // Uses the possibly renamed file's name, since file was reassigned above.
                chapterTitle  = Utility.getFileNameWithoutExtension(file.getName());
            }
            
            // An empty tag or name becomes null, matching how blank form fields are stored.
            if(chapterTitle!=null && chapterTitle.equals(""))
                chapterTitle = null;
            
            ChapterDb.createChapter(bookId, chapterHeading, chapterTitle , sequence, duration);

            BookDb.updateNumberOfChapters(bookId, sequence);                    
        } 
        catch (Exception ex) {
            Trap.display(ex);
        }        
    }
    
    
    // Find the first supported audio file
    private FileItem findTheFirstChapter(List<FileItem> items) {
        // Returns the first item in list order whose scan gave a nonzero duration, or null when
        // none does.
        for (FileItem fileItem : items) {
            if(isAudioFileSupported(fileItem.getFile())) {
                return fileItem;
            }
        }
        
        return null;
    }
    
    
    // MediaTagReader should be set at this point
    private boolean isAudioFileSupported(File file) {
        try {
            String localName = file.getAbsolutePath();       
            int duration = mMediaTagReaderResult.getDuration(localName);
            
            // if duration is not zero, we found a supported audio file extension
            return (duration == 0) ? false : true;
        }
        catch(Exception ex) {
            Trap.display(ex);
        }
        
        return false;
    }

  
    // MediaTagReader should be set at this point.
    // Checks for both duration=0 and image extension
    private boolean isImage(File file) {
        try {
            String localName = file.getAbsolutePath();       
            int duration = mMediaTagReaderResult.getDuration(localName);
            
            // A file needs both zero duration and Utility's image check, so a file with a scanned
            // duration is never taken as the cover.
            return (duration==0) && Utility.isImage(file);
        }
        catch(Exception ex) {
            Trap.display(ex);
        }
        
        return false;
    }

    
    /**
     * Looks up a stored book with the same name and decides whether the entered book is the same
     * one; returns its _id for a match, otherwise -1, including after any exception.
     */
    private long getExistingBookId(String newBookName, String newAuthor, String newNarrator) {
        try {
            long oldId = -1;
            
            Cursor c = BookDb.getBookByName(newBookName);
            
            if(c.getCount() > 0) {
                oldId = c.getLong("_id");
                String oldCode = c.getString("book_code");
                String oldAuthor = c.getString("author_name");
                String oldNarrator = c.getString("narrator_name");
                
                c.close();                
                
                if(oldCode!=null) {
                    // A book with the same name that has a code
                    // is not treated as a match
                    return -1;
                }
                
                // A narrator set on only one side means a different book;
                // a matching narrator means the same book
                if(newNarrator==null && oldNarrator!=null) {
                    return -1;
                }
                else if(newNarrator!=null && oldNarrator==null) {
                    return -1;
                }
                else if(newNarrator!=null && newNarrator.equals(oldNarrator)) {
                    return oldId;
                }
                
                // Same rules for the author name
                if(newAuthor==null && oldAuthor!=null) {
                    return -1;
                }
                else if(newAuthor!=null && oldAuthor==null) {
                    return -1;
                }
                else if(newAuthor!=null && newAuthor.equals(oldAuthor)) {
                    return oldId;
                }
                
                // Any case reaching here, such as both narrators and both authors null, or
                // non-null authors that differ, returns the existing id.
                return oldId;
            }
            
            // No book has that name, so the cursor is closed and -1 is returned.
            c.close();
        }
        catch(Exception ex) {
            Trap.display(ex);
        }
        
        return -1;
    }
}
