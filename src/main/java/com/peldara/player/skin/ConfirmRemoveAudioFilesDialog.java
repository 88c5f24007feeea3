/*
 * A modal overlay shown when the audiobook download folder changes; it asks whether audio already
 * downloaded should move to the new folder. setNewAudioFilesPath must be called before either
 * button is used, because both buttons save that path as the downloads path. Yes starts a
 * background thread that works through the book list one book at a time. For each book it stops
 * playback if that book is loaded, copies the book's folder to the new root, repoints the cover
 * and audio paths in the database, then deletes the old folder. No saves the new path and moves
 * nothing. Both buttons hide the overlay at once, so it closes while a move may still be running.
 */
package com.peldara.player.skin;

import com.peldara.player.AudioFileDb;
import com.peldara.player.BookDb;
import com.peldara.player.BookPlayer;
import com.peldara.player.Cursor;
import com.peldara.player.DesktopPlayer;
import com.peldara.player.DownloadService;
import com.peldara.player.PlayControl;
import com.peldara.player.Preferences;
import com.peldara.player.Skin;
import com.peldara.player.Trap;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import com.peldara.player.util.Utility;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

/**
 * Confirm to remove audio files dialog box.
 */
public class ConfirmRemoveAudioFilesDialog extends TransparentPanel {

    private PopupPanel popup = null;
    private Button mConfirmButton = null;
    private Button mCancelButton = null;

    /**
     * New root folder for downloads; null until setNewAudioFilesPath is called.
     */
    private String mNewAudioFilesPath = null;

    /**
     * Class constructor
     */
    public ConfirmRemoveAudioFilesDialog() {

        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(70, 50, 50, 50));

        // Set background transparent color
        setBackground(Skin.color.background);

        Dimension d = new Dimension(320, 200);

        popup = new PopupPanel();
        popup.setBackground(Skin.confirmRemoveAudioFilesDialog.backgroundColor);
        popup.setPreferredSize(d);
        popup.setMaximumSize(d);
        popup.setMinimumSize(d);
        popup.setLayout(new AbsoluteLayout());
        add(popup);

        ActiveJLabel titleText = new ActiveJLabel();
        titleText.setConstraints(new AbsoluteConstraints(25, 10));
        titleText.setFont(Skin.confirmRemoveAudioFilesDialog.font);
        titleText.setForeground(Skin.confirmRemoveAudioFilesDialog.titleColor);
        titleText.setText("Move existing audio files");
        popup.add(titleText, titleText.getConstraints());

        ActiveJLabel msgText = new ActiveJLabel();
        msgText.setConstraints(new AbsoluteConstraints(25, 50));
        msgText.setFont(Skin.confirmRemoveAudioFilesDialog.font);
        msgText.setForeground(Skin.confirmRemoveAudioFilesDialog.textColor);
        msgText.setText(
            "<html>Do you want to move previously<br>" +
            "downloaded audio files to new<br>" +
            "location?</html>"
        );
        popup.add(msgText, msgText.getConstraints());

        mConfirmButton = new Button();
        mConfirmButton.setConstraints(new AbsoluteConstraints(35, 145));
        mConfirmButton.setText("Yes");
        mConfirmButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                // Make the button action happend only when mouse released over
                // the component
                if (!evt.getComponent().contains(evt.getPoint())) {
                    return;
                }

                // Moving runs off the event thread so copying large folders does not freeze the
                // UI; the toast tells the user that work is in progress.
                new Thread(new Runnable() {
                    public void run() {
                        Toast.showMsg("Moving audio files...");
                        moveAudioFiles();
                        // Still runs if a book fails, because moveAudioFiles catches its own
                        // exceptions; the new path is saved after the loop either way.
                        Preferences.setAudiobooksDownloadsPath(
                            mNewAudioFilesPath);
                        Toast.hideMsg();
                    }
                }).start();

                // Runs right after the thread starts, without waiting for the move.
                ConfirmRemoveAudioFilesDialog.this.setVisible(false);
            }
        });
        popup.add(mConfirmButton, mConfirmButton.getConstraints());

        mCancelButton = new Button();
        mCancelButton.setConstraints(new AbsoluteConstraints(175, 145));
        mCancelButton.setText("No");
        mCancelButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent evt) {
                // Make the button action happend only when mouse released over
                // the component
                if (!evt.getComponent().contains(evt.getPoint())) {
                    return;
                }
                // Saves only the preference; the files and their stored database paths stay in the
                // old folder.
                Preferences.setAudiobooksDownloadsPath(mNewAudioFilesPath);
                ConfirmRemoveAudioFilesDialog.this.setVisible(false);
            }
        });
        popup.add(mCancelButton, mCancelButton.getConstraints());
    }

    @Override
    public void setVisible(boolean isVisible) {

        super.setVisible(isVisible);

        DesktopPlayer player = DesktopPlayer.getInstance();
        if (isVisible) {
            player.addLayer(this, JLayeredPane.MODAL_LAYER);
        } else {
            player.removeLayer(this);
        }
    }

    public Button getCancelButton() { return mCancelButton; }

    public void setCancelButton(Button cancelButton) { mCancelButton = cancelButton; }

    public Button getConfirmButton() { return mConfirmButton; }

    public void setConfirmButton(Button confirmButton) { mConfirmButton = confirmButton; }

    public void setNewAudioFilesPath(String newAudioFilesPath) { mNewAudioFilesPath = newAudioFilesPath; }

    /**
     * Walks the book cursor by count and calls moveToNext on every path through the loop body;
     * skipping it would make the next pass read the same row again.
     */
    private void moveAudioFiles() {
        try {
            BookPlayer bookPlayer = BookPlayer.getBookPlayer();
            // With no book player, no book is loaded.
            long loadedBookId = bookPlayer == null ? -1 : bookPlayer.getBookId();
            Cursor c = BookDb.getBookList();

            for (int i = 0; i < c.getCount(); i++) {
                String bookCode = c.getString("book_code");
                long bookId = c.getLong("_id");

                // If book is already loaded then unload it
                if (loadedBookId == bookId) {
                    bookPlayer.clearPlayingBookId();
                    PlayControl.shutDownPlayControl();
                }

                // Rows with no book code have no folder to move and are skipped.
                if (bookCode == null) {
                    c.moveToNext();
                    continue;
                }
                // The order matters: the database update checks the old local files for existence
                // and reads their sizes, so it has to run before deleteAudioFiles removes them.
                moveBook(bookCode);
                updateAudioFilesDatabasePath(bookId, bookCode);
                deleteAudioFiles(bookCode);

                c.moveToNext();
            }
        } catch (Exception e) {
            Trap.display(e);
        }
    }

    private void moveBook(String bookCode) throws Exception {
        File sourceLocation =
            new File(DownloadService.getAudiobookDirectory(bookCode));
        File targetLocation = new File(
            Utility.getFullPath(mNewAudioFilesPath, bookCode));

        // Copies only when the old folder exists as a directory; otherwise nothing is copied, but
        // the database rows are still rewritten.
        if (sourceLocation.exists() && sourceLocation.isDirectory()) {
            Utility.copyDirectory(sourceLocation, targetLocation);
        }
    }

    /**
     * Each stored path keeps only its file name and is moved under the book-code folder of the new
     * root; for example, a cover stored as old/B1/cover.jpg becomes cover.jpg in folder B1 under
     * the new path.
     */
    private void updateAudioFilesDatabasePath(long bookId, String bookCode) {
        String bookCoverImageFileName = BookDb.getBookCoverImageFileName(
            bookId);
        // Cover paths are rewritten without checking that the file exists, unlike the audio
        // entries below.
        if (bookCoverImageFileName != null
            && !"".equals(bookCoverImageFileName)) {
            File bookCoverImage = new File(bookCoverImageFileName);
            String name = bookCoverImage.getName();
            String newFileName = Utility.getFullPath(
                Utility.getFullPath(mNewAudioFilesPath, bookCode), name);

            BookDb.updateBookCoverImageFileName(bookId, newFileName);
        }

        Cursor c = AudioFileDb.getAudioFiles(bookId);
        for (int i = 0; i < c.getCount(); i++) {
            long id = c.getLong("_id");
            String fileName = c.getString("local_name");

            // Entries with no local name have no file on disk and are skipped.
            if (fileName == null || "".equals(fileName)) {
                c.moveToNext();
                continue;
            }

            File f = new File(c.getString("local_name"));
            // Only files still present are repointed, and the size saved is read from the old
            // copy; missing files keep their old path.
            if (f.exists()) {
                long fileSize = f.length();
                String name = f.getName();
                String newFileName = Utility.getFullPath(
                    Utility.getFullPath(mNewAudioFilesPath, bookCode), name);

                AudioFileDb.updateLocalFileNameAndSize(
                    id, newFileName, fileSize);
            }
            c.moveToNext();
        }
    }

    /**
     * The old book folder is deleted after the copy and the database update.
     */
    private void deleteAudioFiles(String bookCode) {
        File d = new File(DownloadService.getAudiobookDirectory(bookCode));
        Utility.deleteDirectory(d);
    }
}
