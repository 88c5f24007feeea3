package com.peldara.player;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import com.peldara.player.skin.ActiveJLabel;
import com.peldara.player.skin.ActiveJPanel;
import com.peldara.player.skin.ActiveJTextField;
import com.peldara.player.skin.Button;
import com.peldara.player.skin.Toast;
import com.peldara.player.skin.TransparentPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

public class EditBookDetails extends TransparentPanel
{
    /**
     * Tag for the debug-build log line in onCreate.
     */
    private static final String TAG = "EditBookDetails";

    /**
     * Text field width in columns, passed to each ActiveJTextField.
     */
    private static final int TEXT_FIELD_WIDTH = 23;
    private static final int LABEL_WIDTH = 100;
    private static final int LINE_HEIGHT = 45;

    /**
     * Shared instance; both getInstance and the constructor assign it, so calling new replaces
     * what getInstance returns afterwards.
     */
    private static EditBookDetails sEditBookDetails = null;

    private ActiveJTextField mBookNameEditText = null;
    private ActiveJTextField mAuthorNameEditText = null;
    private ActiveJTextField mNarratorNameEditText = null;
    private ActiveJTextField mPublisherEditText = null;
    private ActiveJTextField mCopyrightEditText = null;

    private Button mSaveBookInfoButton = null;
    private Button mCancelButton = null;

    private long mBookId;

    /**
     * Creates the panel on the first call and returns that same panel on later calls.
     */
    public static EditBookDetails getInstance()
    {
        if (sEditBookDetails == null)
        {
            sEditBookDetails = new EditBookDetails();
        }

        return sEditBookDetails;
    }

    /**
     * The instance is recorded before onCreate builds the widgets.
     */
    public EditBookDetails()
    {
        sEditBookDetails = this;
        onCreate();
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
     * Stores the id first, because setInitialData reads it.
     */
    public void setBookId(long bookId)
    {
        mBookId = bookId;

        setInitialData();
    }

    /**
     * Builds the form; an exception part-way through goes to Trap.display and leaves a partly
     * built panel.
     */
    private void onCreate()
    {
        try
        {
            if (BuildOptions.isDebugBuild())
            {
                Log.d(TAG, "onCreate");
            }

            Db.openDatabase();

            setLayout(new AbsoluteLayout());
            setTransparent(false);
            setBackground(Skin.color.background);
            setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));

            mBookNameEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
            ActiveJPanel bookNamePanel = createLabeledEditText("Book Name", mBookNameEditText);
            // Each row panel carries its own AbsoluteConstraints, at x 0 and a multiple of
            // LINE_HEIGHT for y, and passes them to add.
            bookNamePanel.setConstraints(new AbsoluteConstraints(0, 0));
            add(bookNamePanel, bookNamePanel.getConstraints());

            mAuthorNameEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
            ActiveJPanel authorPanel = createLabeledEditText("Author Name", mAuthorNameEditText);
            authorPanel.setConstraints(new AbsoluteConstraints(0, LINE_HEIGHT));
            add(authorPanel, authorPanel.getConstraints());

            mNarratorNameEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
            ActiveJPanel narratorPanel = createLabeledEditText("Narrator Name", mNarratorNameEditText);
            narratorPanel.setConstraints(new AbsoluteConstraints(0, LINE_HEIGHT * 2));
            add(narratorPanel, narratorPanel.getConstraints());

            mPublisherEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
            ActiveJPanel publisherPanel = createLabeledEditText("Publisher Name", mPublisherEditText);
            publisherPanel.setConstraints(new AbsoluteConstraints(0, LINE_HEIGHT * 3));
            add(publisherPanel, publisherPanel.getConstraints());

            mCopyrightEditText = new ActiveJTextField(TEXT_FIELD_WIDTH);
            ActiveJPanel copyrightPanel = createLabeledEditText("Copyright", mCopyrightEditText);
            copyrightPanel.setConstraints(new AbsoluteConstraints(0, LINE_HEIGHT * 4));
            add(copyrightPanel, copyrightPanel.getConstraints());

            mSaveBookInfoButton = new Button();
            mSaveBookInfoButton.setText("Save");
            mSaveBookInfoButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            mSaveBookInfoButton.addMouseListener(mSaveBookInfoListener);

            mCancelButton = new Button();
            mCancelButton.setText("Cancel");
            mCancelButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            // Any edits are dropped without saving; the EditLocalBook panel is reopened on the
            // same book id.
            mCancelButton.addMouseListener(new MouseAdapter()
            {
                public void mouseReleased(MouseEvent evt)
                {
                    if (!evt.getComponent().contains(evt.getPoint()))
                    {
                        return;
                    }

                    try
                    {
                        setVisible(false);

                        EditLocalBook editLocalBook = EditLocalBook.getInstance();
                        editLocalBook.setBookId(mBookId);
                        editLocalBook.setVisible(true);
                    }
                    catch(Exception e)
                    {
                        Trap.display(e);
                    }
                }
            });

            ActiveJPanel buttonsPanel = new ActiveJPanel();
            buttonsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
            buttonsPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 0, 0));
            // Cancel is added before Save, so it sits to the left in the flow.
            buttonsPanel.add(mCancelButton);
            buttonsPanel.add(mSaveBookInfoButton);
            buttonsPanel.setConstraints(new AbsoluteConstraints(0, LINE_HEIGHT * 5));
            add(buttonsPanel, buttonsPanel.getConstraints());
        }
        catch(Exception e)
        {
            Trap.display(e);
        }
    }

    /**
     * Reads only the first row of the cursor; if there is none, the fields keep whatever text they
     * already held.
     */
    private void setInitialData()
    {
        try
        {
            Cursor cursor = BookDb.getBook(mBookId);
            if (!cursor.isAfterLast())
            {
                String bookName = cursor.getString("book_name");
                String authorName = cursor.getString("author_name");
                String narratorName = cursor.getString("narrator_name");
                String publisher = cursor.getString("publisher");
                String copyright = cursor.getString("copyright");

                mBookNameEditText.setText(bookName);
                mAuthorNameEditText.setText(authorName);
                mNarratorNameEditText.setText(narratorName);
                mPublisherEditText.setText(publisher);
                mCopyrightEditText.setText(copyright);
            }
            cursor.close();
        }
        catch(Exception e)
        {
            Trap.display(e);
        }
    }

    /**
     * Fixed 100 × 45 label styled with the add-new-local-book skin font and colour.
     */
    private ActiveJLabel createLabel(String text)
    {
        ActiveJLabel label = new ActiveJLabel();
        label.setPreferredSize(new Dimension(LABEL_WIDTH, LINE_HEIGHT));
        label.setText(text);
        label.setFont(Skin.addNewLocalBook.font);
        label.setForeground(Skin.addNewLocalBook.color);

        return label;
    }

    /**
     * Puts the label and its field side by side in a left-aligned flow with 10-pixel gaps and a
     * 10-pixel left inset.
     */
    private ActiveJPanel createLabeledEditText(String text, ActiveJTextField textField)
    {
        ActiveJPanel panel = new ActiveJPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        panel.add(createLabel(text));
        panel.add(textField);

        return panel;
    }

    /**
     * Returns true only when BookDb.updateBook reports success; a blank name, a failed update or
     * an exception returns false. Blank fields are stored as null, so "  " becomes "" after
     * trimming and then null.
     */
    private boolean saveBookInfo()
    {
        try
        {
            String bookName = mBookNameEditText.getText().trim();
            if (bookName.equals(""))
            {
                bookName = null;
            }

            String authorName = mAuthorNameEditText.getText().trim();
            if (authorName.equals(""))
            {
                authorName = null;
            }

            String narratorName = mNarratorNameEditText.getText().trim();
            if (narratorName.equals(""))
            {
                narratorName = null;
            }

            String publisher = mPublisherEditText.getText().trim();
            if (publisher.equals(""))
            {
                publisher = null;
            }

            String copyrightString = mCopyrightEditText.getText().trim();
            if (copyrightString.equals(""))
            {
                copyrightString = null;
            }

            // Checked after every field is trimmed, so a name of only spaces is also refused.
            if (bookName == null)
            {
                Toast.showMsg("Book name cannot be blank", 3);
                return false;
            }

            boolean success;
            success = BookDb.updateBook( mBookId
                                       , bookName
                                       , authorName
                                       , narratorName
                                       , publisher
                                       , copyrightString);
            if (!success)
            {
                Toast.showMsg("Updating the book information failed", 3);
                return false;
            }
        }
        catch(Exception e)
        {
            Trap.display(e);
            return false;
        }

        return true;
    }

    /**
     * The form is left for EditLocalBook only when saveBookInfo returns true; otherwise it stays
     * open with the user's text and a toast explains the failure.
     */
    private MouseAdapter mSaveBookInfoListener = new MouseAdapter()
    {
        public void mouseReleased(MouseEvent evt)
        {
            // A release outside the button's bounds is ignored, so dragging off the button cancels
            // the click.
            if (!evt.getComponent().contains(evt.getPoint()))
            {
                return;
            }

            try
            {
                if (!saveBookInfo())
                {
                    return;
                }

                setVisible(false);

                EditLocalBook editLocalBook = EditLocalBook.getInstance();
                editLocalBook.setBookId(mBookId);
                editLocalBook.setVisible(true);
            }
            catch(Exception e)
            {
                Trap.display(e);
            }
        }
    };
}
