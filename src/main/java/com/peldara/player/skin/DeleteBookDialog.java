/*
 * Shows a modal confirmation panel for deleting one audiobook and carries out the deletion the
 * user picks. showDialog fills the single shared instance with a book's name and id and ticks both
 * options. The Delete button then cancels that book's running download, unloads it from the
 * player, removes its audio files and directory from disk, and deletes its library record, with
 * the disk and library steps gated by their checkboxes. initialize must run before any other
 * static call, since every static method works on the instance it creates.
 */
package com.peldara.player.skin;

import com.peldara.player.AudioFileDb;
import com.peldara.player.BookDb;
import com.peldara.player.BookPlayer;
import com.peldara.player.BuildOptions;
import com.peldara.player.Cursor;
import com.peldara.player.DownloadService;
import com.peldara.player.Library;
import com.peldara.player.Log;
import com.peldara.player.Skin;
import com.peldara.player.Trap;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLayeredPane;

public class DeleteBookDialog extends TransparentPanel implements
        ActionListener
{
    private static final String TAG = "DeleteBookDialog";
    public static final String ACTION_EVENT_CANCEL = "CancelDeleteBookAction";
    public static final String ACTION_EVENT_DELETE = "DeleteBookAction";
    /**
     * Single instance shared by the static methods; null until initialize runs, so showDialog or
     * hideDialog before then throws NullPointerException.
     */
    private static DeleteBookDialog dialog = null;
    private  RoundedWindow window = null;
    private JCheckBox deleteFromLibrary = null;
    private JCheckBox deleteFromFS = null;
    private ActiveJLabel bookName = null;
    /**
     * Id of the book the dialog acts on; -1 until showDialog sets it, and each later showDialog
     * overwrites it.
     */
    private long bookId = -1;
    
    public static void initialize(RoundedWindow window)
    {
        dialog = new DeleteBookDialog(window);
    }

    /**
     * Both boxes are ticked again on every show, so a box the user unticked for one book is ticked
     * again for the next.
     */
    public static void showDialog(String bookName, long bookId)
    {
        dialog.setAllChecked();
        dialog.setBookId(bookId);
        dialog.setBookName(bookName);
        dialog.setVisible(true);
    }

    public static void hideDialog()
    {
        dialog.setVisible(false);
    }

    /**
     * Showing puts the panel on the window's modal layer and hiding takes it off again, so
     * visibility and layer membership change together.
     */
    @Override
    public void setVisible(boolean isVisible)
    {
        super.setVisible(isVisible);
        if (isVisible)
        {
            window.addLayer(DeleteBookDialog.this, JLayeredPane.MODAL_LAYER);
        }
        else
        {
            window.removeLayer(DeleteBookDialog.this);
        }
    }

    public void setBookName(String text)
    {
        bookName.setText(text);
    }

    public void setBookId(long bookId)
    {
        this.bookId = bookId;
    }

    public void setAllChecked()
    {
        deleteFromFS.setSelected(true);
        deleteFromLibrary.setSelected(true);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();

        if (cmd.equals(ACTION_EVENT_CANCEL))
        {
            hideDialog();
        }
        // The two commands are different constants, so at most one of these blocks runs for an
        // event.
        if (cmd.equals(ACTION_EVENT_DELETE))
        {
            // The dialog hides before any deletion starts; an exception thrown by any step skips
            // the remaining steps and is passed to Trap.display.
            try
            {
                // check & delete
                hideDialog();

                if (deleteFromLibrary.isSelected() || deleteFromFS.isSelected())
                {
                    Toast.showMsg("Deleting...");

                    // stop downloading this book if it's downloading
                    DownloadService downloadService = DownloadService
                            .getBookDownloadService();
                    // The download is cancelled only when the service is active for this same book
                    // id; a download of another book keeps going.
                    if (downloadService != null
                            && downloadService.isActive()
                            && downloadService.getBookId() == this.bookId)
                    {
                        downloadService.cancelDownloads();
                    }

                    // 暂停 book 的播放，如果正在播放这本书
                    // goto stop
                    BookPlayer bookPlayer = BookPlayer
                            .getBookPlayer();
                    // The book is unloaded from the player before its files are removed. Files are
                    // deleted before the library record because deleteFilesFromFS looks up paths
                    // and the book code in AudioFileDb and BookDb, which deleteBookFromLibrary
                    // changes.
                    if (bookPlayer != null)
                    {
                        bookPlayer.unloadThisBook(bookId, true);
                    }

                    // delete file from file system
                    if (deleteFromFS.isSelected())
                        deleteFilesFromFS();

                    // delete book content
                    if (deleteFromLibrary.isSelected())
                        deleteBookFromLibrary();

                    Toast.hideMsg();
                } // do nothing if neither is checked
            }
            catch (Exception ex)
            {
                Trap.display(ex);
            }
        }
    } // of actionPerformed

    /**
     * Stacks the title, book name, both checkboxes and the Delete and Cancel buttons top to bottom
     * below an 80-pixel gap; both buttons send their commands back to actionPerformed.
     */
    private DeleteBookDialog(RoundedWindow roundedWindow)
    {
        window = roundedWindow;
        setOpaque(false);
        setBackground(Skin.color.background);

        ActiveJLabel title = new ActiveJLabel();
        title.setText("Delete Book");
        title.setFont(Skin.deleteBookDialog.font);
        title.setForeground(Skin.color.foreground);
        title.setBorder(BorderFactory.createEmptyBorder(0, 0, 20, 0));

        bookName = new ActiveJLabel();
        bookName.setFont(Skin.deleteBookDialog.font);
        bookName.setForeground(Skin.deleteBookDialog.bookNameColor);
        bookName.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        deleteFromLibrary = new ActiveJCheckBox("From Library");
        deleteFromFS = new ActiveJCheckBox("From File System");
        deleteFromFS.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));

        Button deleteButton = new Button();
        deleteButton.setActionCommand(ACTION_EVENT_DELETE);
        deleteButton.addActionListener(this);
        deleteButton.setText("Delete");

        Button cancelButton = new Button();
        cancelButton.setActionCommand(ACTION_EVENT_CANCEL);
        cancelButton.addActionListener(this);
        cancelButton.setText("Cancel");

        ActiveJPanel buttonsPanel = new ActiveJPanel();
        buttonsPanel.add(deleteButton);
        buttonsPanel.add(cancelButton);
        ActiveJPanel container = new ActiveJPanel();
        container.setBorder(BorderFactory.createEmptyBorder(80, 0, 0, 0));
        Box box = Box.createVerticalBox();
        box.add(title);
        box.add(bookName);
        box.add(deleteFromLibrary);
        box.add(deleteFromFS);
        box.add(buttonsPanel);

        container.add(box, BorderLayout.CENTER);

        add(container, BorderLayout.CENTER);
    }

    /**
     * Removes the book's record by id, then refreshes the library list so the book no longer
     * shows; failures go to Trap and are not thrown to the caller.
     */
    private void deleteBookFromLibrary()
    {
        try
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "deleteBookFromLibrary");

            BookDb.deleteBook(bookId);
            
            Library.updateList();
        }
        catch (Exception e)
        {
            Trap.display(e);
        }
    }

    /**
     * Deletes each audio file listed for the book, then empties and removes the book's download
     * directory. Errors are shown through Trap and not rethrown, so actionPerformed goes on to the
     * library step afterwards.
     */
    private void deleteFilesFromFS()
    {
        try
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "deleteFilesFromFS");

            Cursor audioFileCursor = AudioFileDb.getAudioFiles(bookId);
            // Walks the cursor until it passes its last row; rows with no local_name, or whose
            // file no longer exists, are skipped, and a failed delete only shows a message while
            // the loop continues.
            while (!audioFileCursor.isAfterLast())
            {
                String audioFilePath = audioFileCursor
                        .getString("local_name");
                if (audioFilePath != null)
                {
                    File file = new File(audioFilePath);
                    if (file.exists())
                    {
                        if (!file.delete())
                            Toast.showMsg("Delete file" + audioFilePath
                                    + " failed.", 3);
                    }
                }
                audioFileCursor.moveToNext();
            }
            audioFileCursor.close();

            // delete book dir also
            Cursor bookCursor = BookDb.getBook(bookId);
            String bookCode = bookCursor
                    .getString("book_code");
            if (bookCode != null)
            {
                // The directory comes from book_code, so files in it that the database does not
                // list are removed too. File.delete removes a directory only when it is empty, so
                // its direct entries are deleted first; their results are not checked.
                String audioFileDir = DownloadService.getAudiobookDirectory(bookCode);
                File fileDir = new File(audioFileDir);
                File[] files = fileDir.listFiles();
                // listFiles returns null when the path is not a readable directory, in which case
                // only the final directory delete is tried.
                if (files != null)
                {
                    for (int i = 0, count = files.length; i < count; ++i)
                    {
                        files[i].delete();
                    }
                }
                fileDir.delete();
            }
            bookCursor.close();
            bookCursor = null;
        }

        catch (Exception e)
        {
            Trap.display(e);
        }
    }
}
