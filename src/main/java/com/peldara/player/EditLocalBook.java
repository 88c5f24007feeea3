package com.peldara.player;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import com.peldara.player.skin.ActiveJLabel;
import com.peldara.player.skin.ActiveJPanel;
import com.peldara.player.skin.ActiveJScrollPane;
import com.peldara.player.skin.BookCoverImagePanel;
import com.peldara.player.skin.Button;
import com.peldara.player.skin.Toast;
import com.peldara.player.skin.TransparentPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLayeredPane;

public class EditLocalBook extends TransparentPanel {

    private static final String TAG = "EditLocalBook";
    /**
     * Pixel sizes: captions are LABEL_WIDTH by LINE_HEIGHT, and info rows are placed LINE_HEIGHT
     * apart, so row index i sits at y = 33 * i (Series Name, row 6, lands at y 198).
     */
    private static final int LABEL_WIDTH = 115;
    private static final int LINE_HEIGHT = 33;
    private static final int BUTTON_WIDTH = 150;
    private static final int BOOK_COVER_IMAGE_SIZE = 200;

    /**
     * Holds the shared panel; the constructor also writes itself here, so a panel built directly
     * with new replaces whatever getInstance returned before.
     */
    private static EditLocalBook sEditLocalBook = null;
    /**
     * Builds the panel on the first call and returns the same object on every later call.
     */
    public static EditLocalBook getInstance(){
        if (sEditLocalBook == null){
            sEditLocalBook = new EditLocalBook();
        }
        return sEditLocalBook;
    }
    
    // File chooser.
    private JFileChooser mFileChooser = null;
    
    // Book values.
    private BookCoverImagePanel mBookCoverImagePanel = null;
    private ActiveJLabel mBookNameTextView = null;
    private ActiveJLabel mAuthorNameTextView = null;
    private ActiveJLabel mNarratorNameTextView = null;
    private ActiveJLabel mPublisherTextView = null;
    private ActiveJLabel mCopyrightTextView = null;
    private ActiveJLabel mSeriesSequenceTextView = null;
    private ActiveJLabel mSeriesNameTextView = null;

    // Buttons
    private Button mDoneButton = null;
    private Button mEditBookInfoButton = null;
    private Button mEditSeriesInfoButton = null;
    private Button mEditChapterInfoButton = null;
    private Button mEditImageButton = null;
    
    /**
     * Id of the book on screen; set only through setBookId and passed to BookDb and to the other
     * editor screens by the listeners.
     */
    private long mBookId;
    
    /**
     * Registering the instance before onCreate means getInstance already returns this panel while
     * its widgets are being built.
     */
    public EditLocalBook(){
        sEditLocalBook = this;
        onCreate();
    }
    
    @Override
    public void setVisible(boolean isVisible){
        super.setVisible(isVisible);
        DesktopPlayer player = DesktopPlayer.getInstance();
        if(isVisible){
            player.addLayer(this, JLayeredPane.PALETTE_LAYER);
        }else{
            player.removeLayer(this);
        }
    }
    
    /**
     * Reloads the display at once, so the labels match the new id before the panel is shown; the
     * widgets must already exist, which the constructor guarantees.
     */
    public void setBookId(long bookId){
        mBookId = bookId;
        updateDisplay();
    }
    
    /**
     * Builds a fixed 115 by 33 caption in the skin's caption font and color, so all captions line
     * up in one column whatever their text length.
     */
    private ActiveJLabel createLabel(String text){
        ActiveJLabel label = new ActiveJLabel();
        label.setPreferredSize(new Dimension(LABEL_WIDTH, LINE_HEIGHT));
        label.setText(text);
        label.setFont(Skin.editLocalBook.font);
        label.setForeground(Skin.editLocalBook.color);
        return label;
    }
    
    /**
     * Places a caption and a value label side by side with 10-pixel gaps and a 10-pixel left
     * inset. The caller keeps its own reference to the value label, which is restyled here with
     * the text font and color, so it can update the text later.
     */
    private ActiveJPanel createLabeledText(String label, ActiveJLabel text){
        ActiveJPanel panel = new ActiveJPanel();
        panel.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(0,10,0,0));
        // Label.
        panel.add(createLabel(label));
        // Value.
        text.setFont(Skin.editLocalBook.textFont);
        text.setForeground(Skin.editLocalBook.textColor);
        panel.add(text);
        return panel;
    }
    
    /**
     * Reads the book row through a cursor and copies its columns into the cover panel and labels;
     * any exception is passed to Trap.display instead of being thrown to the caller.
     */
    private void updateDisplay(){
        try{
            Cursor cursor = BookDb.getBook(mBookId);
            // A row exists only when the cursor is not past its end; with no row, every label
            // keeps the values of the book shown before.
            if(cursor.isAfterLast() == false){
                String bookName = cursor.getString("book_name");
                String authorName = cursor.getString("author_name");
                String narratorName = cursor.getString("narrator_name");
                String publisher = cursor.getString("publisher");
                String copyright = cursor.getString("copyright");
                String imageLocalFileName = cursor.getString(
                    "image_local_file_name");
                long seriesId = cursor.getLong("series_id");
                int seriesSequence = cursor.getInt("series_sequence");
                // Image.
                mBookCoverImagePanel.setCoverImageFileName(imageLocalFileName);
                // Book.
                mBookNameTextView.setText(bookName);
                mAuthorNameTextView.setText(authorName);
                mNarratorNameTextView.setText(narratorName);
                mPublisherTextView.setText(publisher);
                mCopyrightTextView.setText(copyright);
                // Series.
                if(seriesId == -1L){
                    mSeriesSequenceTextView.setVisible(false);
                    mSeriesNameTextView.setVisible(false);
                }else{
                    String seriesName = SeriesDb.getSeriesName(seriesId);
                    // Appending an empty string turns the int into its text, so a sequence of 3
                    // shows as "3".
                    mSeriesSequenceTextView.setText(seriesSequence + "");
                    mSeriesSequenceTextView.setVisible(true);
                    mSeriesNameTextView.setText(seriesName);
                    mSeriesNameTextView.setVisible(true);
                }
            }
            cursor.close();
        }catch (Exception ex){
            Trap.display(ex);
        }
    }

    /**
     * Builds the whole widget tree once; Db.openDatabase runs before any widget is made.
     */
    private void onCreate(){
        try{
            if(BuildOptions.isDebugBuild()){
                Log.d(TAG, "onCreate");
            }
            // Open database.
            Db.openDatabase();
            
            setLayout(new java.awt.BorderLayout());
            setTransparent(false);
            setBackground(Skin.color.background);
            
            // ==================================== All Content
            // Container.
            ActiveJPanel contentWrapper = new ActiveJPanel();
            contentWrapper.setOpaque(true);
            contentWrapper.setBackground(Skin.color.background);
            contentWrapper.setLayout(new AbsoluteLayout());
            // Wrap content in scroller to resize to match parent.
            ActiveJScrollPane scrollPane = new ActiveJScrollPane(contentWrapper);
            scrollPane.setHorizontalScrollBarPolicy(
                javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            add(scrollPane, BorderLayout.CENTER);
            
            // File chooser.
            mFileChooser = new JFileChooser();
            mFileChooser.setMultiSelectionEnabled(false);
            
            // Panel to hold book information.
            ActiveJPanel bookInfo = new ActiveJPanel();
            bookInfo.setLayout(new AbsoluteLayout());
            
            // Panel to hold book image.
            ActiveJPanel bookImageWrapper = new ActiveJPanel();
            bookImageWrapper.setBorder(
                BorderFactory.createEmptyBorder(20,0,0,0));
            // Image (placed in bookImageWrapper).
            mBookCoverImagePanel = new BookCoverImagePanel();
            mBookCoverImagePanel.setPreferredSize(new Dimension(
                BOOK_COVER_IMAGE_SIZE, BOOK_COVER_IMAGE_SIZE));
            bookImageWrapper.add(mBookCoverImagePanel);
            
            // Container for book info and book image.
            ActiveJPanel bookHeaderPanel = new ActiveJPanel();
            bookHeaderPanel.setOpaque(true);
            bookHeaderPanel.setBackground(Skin.color.background);
            bookHeaderPanel.setConstraints(new AbsoluteConstraints(0, 0));
            bookHeaderPanel.add(bookInfo);
            bookHeaderPanel.add(bookImageWrapper);
            contentWrapper.add(bookHeaderPanel, bookHeaderPanel.getConstraints());
            
            // Book Name.
            mBookNameTextView = new ActiveJLabel();
            ActiveJPanel bookNamePanel = createLabeledText("Book", mBookNameTextView);
            bookNamePanel.setConstraints(new AbsoluteConstraints(0, LINE_HEIGHT * 0));
            bookInfo.add(bookNamePanel, bookNamePanel.getConstraints());
            // Author.
            mAuthorNameTextView = new ActiveJLabel();
            ActiveJPanel authorPanel = createLabeledText("Author", mAuthorNameTextView);
            authorPanel.setConstraints(new AbsoluteConstraints(0, LINE_HEIGHT * 1));
            bookInfo.add(authorPanel, authorPanel.getConstraints());
            // Narrator.
            mNarratorNameTextView = new ActiveJLabel();
            ActiveJPanel narratorPanel = createLabeledText(
                "Narrator", mNarratorNameTextView);
            narratorPanel.setConstraints(new AbsoluteConstraints(0, LINE_HEIGHT * 2));
            bookInfo.add(narratorPanel, narratorPanel.getConstraints());
            // Publisher.
            mPublisherTextView = new ActiveJLabel();
            ActiveJPanel publisherPanel = createLabeledText(
                "Publisher", mPublisherTextView);
            publisherPanel.setConstraints(new AbsoluteConstraints(0, LINE_HEIGHT * 3));
            bookInfo.add(publisherPanel, publisherPanel.getConstraints());
            // Copyright.
            mCopyrightTextView = new ActiveJLabel();
            ActiveJPanel copyrightPanel = createLabeledText(
                "Copyright", mCopyrightTextView);
            copyrightPanel.setConstraints(new AbsoluteConstraints(0, LINE_HEIGHT * 4));
            bookInfo.add(copyrightPanel, copyrightPanel.getConstraints());
            // Series Sequence.
            mSeriesSequenceTextView = new ActiveJLabel();
            ActiveJPanel seriesSequencePanel = createLabeledText(
                "Series Sequence", mSeriesSequenceTextView);
            seriesSequencePanel.setConstraints(new AbsoluteConstraints(0, LINE_HEIGHT * 5));
            bookInfo.add(seriesSequencePanel, seriesSequencePanel.getConstraints());
            // Series Name.
            mSeriesNameTextView = new ActiveJLabel();
            ActiveJPanel seriesNamePanel = createLabeledText(
                "Series Name", mSeriesNameTextView);
            seriesNamePanel.setConstraints(new AbsoluteConstraints(0, LINE_HEIGHT * 6));
            bookInfo.add(seriesNamePanel, seriesNamePanel.getConstraints());
            
            // Button panel row 1.
            ActiveJPanel buttonPanel1 = new ActiveJPanel();
            buttonPanel1.setOpaque(true);
            buttonPanel1.setBackground(Skin.color.background);
            buttonPanel1.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
            // Row 1 sits at y 266, below the header; row 2 sits at y 317, which is 51 pixels lower
            // and leaves 11 pixels between the 40-pixel buttons.
            buttonPanel1.setConstraints(new AbsoluteConstraints(20, 266));
            
            // Done button.
            mDoneButton = new Button();
            mDoneButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 40));
            mDoneButton.setText("Done");
            mDoneButton.addMouseListener(mDoneListener);
            buttonPanel1.add(mDoneButton);
            
            // Edit Book Info button.
            mEditBookInfoButton = new Button();
            mEditBookInfoButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 40));
            mEditBookInfoButton.setText("Edit Book Info");
            mEditBookInfoButton.addMouseListener(mEditBookDetailsListener);
            buttonPanel1.add(mEditBookInfoButton);

            // Edit Series Info button.
            mEditSeriesInfoButton = new Button();
            mEditSeriesInfoButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 40));
            mEditSeriesInfoButton.setText("Edit Series Info");
            mEditSeriesInfoButton.addMouseListener(mSeriesInfoListener);
            buttonPanel1.add(mEditSeriesInfoButton);

            contentWrapper.add(buttonPanel1, buttonPanel1.getConstraints());

            // Button panel row 2.
            ActiveJPanel buttonPanel2 = new ActiveJPanel();
            buttonPanel2.setOpaque(true);
            buttonPanel2.setBackground(Skin.color.background);
            buttonPanel2.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 0));
            buttonPanel2.setConstraints(new AbsoluteConstraints(20, 317));
            
            // Edit Chapter Info button.
            mEditChapterInfoButton = new Button();
            // A width of 310 equals two 150-pixel buttons plus the 10-pixel gap, so this button
            // spans the first two buttons of row 1 and Edit Image lines up under Edit Series Info.
            mEditChapterInfoButton.setPreferredSize(new Dimension(310, 40));
            mEditChapterInfoButton.setText("Edit Chapters and Audio Files");
            mEditChapterInfoButton.addMouseListener(mChapterListener);
            buttonPanel2.add(mEditChapterInfoButton);

            // Edit book image button.
            mEditImageButton = new Button();
            mEditImageButton.setPreferredSize(new Dimension(BUTTON_WIDTH, 40));
            mEditImageButton.setText("Edit Image");
            mEditImageButton.addMouseListener(mImageListener);
            buttonPanel2.add(mEditImageButton);
            
            contentWrapper.add(buttonPanel2, buttonPanel2.getConstraints());
            
        }catch(Exception ex){
            Trap.display(ex);
        }
    }

    /**
     * Refreshes the library list before hiding this screen and switching the player back to the
     * library, so changes made here already show when the library appears.
     */
    private MouseAdapter mDoneListener = new MouseAdapter() {
        @Override
        public void mouseReleased(final MouseEvent evt){
            // Releasing the mouse outside the button cancels the click; the same check starts
            // every listener here.
            if(evt.getComponent().contains(evt.getPoint()) == false){
                return;
            }
            try{
                Library.updateList();
                setVisible(false);
                DesktopPlayer.getInstance().activateLibrary();
            }catch(Exception ex){
                Trap.display(ex);
            }
        }
    };
    
    /**
     * Hides this screen, then hands the current book id to the shared book-details editor and
     * shows it.
     */
    private MouseAdapter mEditBookDetailsListener = new MouseAdapter() {
        @Override
        public void mouseReleased(final MouseEvent evt){
            if(evt.getComponent().contains(evt.getPoint()) == false){
                return;
            }
            try{
                setVisible(false);
                EditBookDetails editBookDetails = EditBookDetails.getInstance();
                editBookDetails.setBookId(mBookId);
                editBookDetails.setVisible(true);
            }catch(Exception ex){
                Trap.display(ex);
            }
        }
    };
    
    /**
     * Hides this screen and opens the series editor, giving it this class as its context and then
     * the book id before showing it.
     */
    private MouseAdapter mSeriesInfoListener = new MouseAdapter() {
        @Override
        public void mouseReleased(final MouseEvent evt){
            if(evt.getComponent().contains(evt.getPoint()) == false){
                return;
            }
            try{
                setVisible(false);
                EditBookSeriesInfo bookSeriesInfo = EditBookSeriesInfo.getInstance();
                bookSeriesInfo.setContext(EditLocalBook.class);
                bookSeriesInfo.setBookId(mBookId);
                bookSeriesInfo.setVisible(true);
            }catch(Exception ex){
                Trap.display(ex);
            }
        }
    };

    
    /**
     * Unlike the other editor buttons, this one leaves this screen visible; it passes the book id
     * to the chapter editor, shows it and requests focus for it.
     */
    private MouseAdapter mChapterListener = new MouseAdapter() {
        @Override
        public void mouseReleased(final MouseEvent evt){
            if(evt.getComponent().contains(evt.getPoint()) == false){
                return;
            }
            try{
                // Show "Edit Chapters".
                EditChapters editChapters = EditChapters.getInstance();
                editChapters.setBookId(mBookId);
                editChapters.setVisible(true);
                editChapters.requestFocus();
            }catch(Exception ex){
                Trap.display(ex);
            }
        }
    };
    
    // Select an image from the file system and save in the database.
    private MouseAdapter mImageListener = new MouseAdapter() {
        @Override
        public void mouseReleased(final MouseEvent evt){
            if(evt.getComponent().contains(evt.getPoint()) == false){
                return;
            }
            try{
                // Choose file.
                int status = mFileChooser.showOpenDialog(
                    DesktopPlayer.getInstance());
                
                // Cancel all work if user canceled the operation.
                if(status != JFileChooser.APPROVE_OPTION){
                    return;
                }

                // Cancel if no file was selected.
                File file = mFileChooser.getSelectedFile();
                if(file == null){
                    return;
                }
                
                // Cancel if file is directory.
                if(file.isDirectory()){
                    return;
                }
                
                if(file.exists() == false){
                    return;
                }
                
                // Try to read file as image.
                BufferedImage tempImage = ImageIO.read(file);
                
                // Save file path.
                String imageFileName = file.getAbsolutePath();
                
                // Show error message if file was not read as image.
                if(tempImage == null){
                    Toast.showMsg("Cannot read file!", 3);
                    return;
                }
                
                // Save image file name.
                if(BookDb.updateBookCoverImageFileName(mBookId,
                    imageFileName) == false){
                    Toast.showMsg("Not an image file!", 3);
                    return;
                }
                
                // Update image on screen.
                updateDisplay();
            }catch(Exception ex){
                Trap.display(ex);
            }
        }
    };
}
