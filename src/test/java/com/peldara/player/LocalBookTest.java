/*
 * Drives the running desktop player through PlayerDriver to add a book from files on disk, then
 * reads back the database rows the add writes. Each test copies its files into its own folder and
 * starts or reuses the single DesktopPlayer. It then opens the downloads view and goes, in that
 * order, through the notice, the file chooser, the AddAudioFiles list and the AddNewLocalBook
 * form, with every click waiting for its button to show and be enabled. Results are read through
 * AudioFileDb, ChapterDb and BookDb cursors, and the audio and chapter cursors are advanced
 * together, one row per file.
 */
package com.peldara.player;

import static com.peldara.player.PlayerDriver.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import com.peldara.player.skin.Button;

/** Add Books, "Add Book From Local Computer": AddAudioFiles, then AddNewLocalBook. */
public class LocalBookTest {

    /**
     * Polls the display names of the items the AddAudioFiles list holds at the moment of the call,
     * in list order, so waits can watch sorts and removals take effect.
     */
    private static List<String> names() {
        List<String> n = new ArrayList<String>();
        for (FileItem i : AddAudioFiles.getItems())
            n.add(i.getDisplayName());
        return n;
    }

    @Test
    public void addBookFromLocalComputer() throws Exception {
        // The files are named out of order and include a text file and an image, so the add has a
        // file to reject and the sorts have something to reorder.
        File dir = copyBook("local", "03.mp3", "01.mp3", "notes.txt", "02.mp3", "cover.png");
        DesktopPlayer player = start();
        onEdt(player::activateDownloads);
        click("Add Book From Local Computer");
        waitShowing("playback time will be limited to 5 minutes");
        click("OK");

        click("Add Audio Files");
        choose(new File(dir, "03.mp3"), new File(dir, "01.mp3"), new File(dir, "notes.txt"),
                new File(dir, "02.mp3"), new File(dir, "cover.png"));
        waitShowing("notes.txt");   // FailedAddFilesDialog lists the file that is not audio
        click("OK");
        // Five files chosen minus the rejected notes.txt leaves 4: the three mp3 files and
        // cover.png.
        assertEquals(4, AddAudioFiles.getItems().size());

        click("Sort by Track");
        // The wait polls the first name until the sort shows; the full list is asserted only after
        // that.
        waitFor(() -> names().get(0).startsWith("001"));
        assertEquals("[001 01.mp3, 002 02.mp3, 003 03.mp3, cover.png]", names().toString());
        // The numerical sort drops the track prefixes again, and cover.png stays last in both
        // orders.
        click("Numerical sort");
        assertEquals("[01.mp3, 02.mp3, 03.mp3, cover.png]", names().toString());
        JList<?> list = within(find(com.peldara.player.skin.AddAudioFilesList.class, null), JList.class).get(0);
        // After the numerical sort, row 3 is cover.png, so pressing its remove mark leaves the
        // three mp3 files.
        press(list, list.getWidth() - 26, list.getCellBounds(3, 3).y + 24);   // the row's red X
        waitFor(() -> names().size() == 3);
        click("Delete All");
        waitFor(() -> names().isEmpty());
        click("Add Audio Files");
        // The files are re-added in track order with the image, so the book gets three audio files
        // and a cover.
        choose(new File(dir, "01.mp3"), new File(dir, "02.mp3"), new File(dir, "03.mp3"), new File(dir, "cover.png"));
        waitFor(() -> names().size() == 4);

        click("Done");
        // The form's text fields come back in tree order; the first three already hold values
        // before anything is typed, and only the first, the book name, is changed.
        List<JTextComponent> fields = newBookFields();
        assertEquals("Tiny Book", fields.get(0).getText());
        assertEquals("Test Author", fields.get(1).getText());
        assertEquals("Test Author", fields.get(2).getText());
        onEdt(() -> fields.get(0).setText("Local Test Book"));
        click("Add Book");
        // Waiting for the editor's button confirms the book was saved before the database is
        // queried.
        find(Button.class, "Edit Chapters and Audio Files");

        // bookId gives -1 when no book has that name, which would make the cursors below empty.
        long id = bookId("Local Test Book");
        Cursor audio = AudioFileDb.getAudioFiles(id);
        Cursor chapters = ChapterDb.getChapters(id);
        // cover.png yields neither an audio row nor a chapter, so both counts are 3.
        assertEquals(3, audio.getCount());
        assertEquals(3, chapters.getCount());
        long duration = 0, size = 0;
        // Row n of each cursor belongs to file 0n.mp3, with chapter heading Part n and title
        // Chapter n.
        for (int n = 1; n <= 3; n++) {
            assertEquals(new File(dir, "0" + n + ".mp3").getPath(), audio.getString(AudioFileDb.FILE_NAME));
            assertTrue(audio.getInt(AudioFileDb.DURATION) > 1500);
            assertEquals("Part " + n, chapters.getString(ChapterDb.CHAPTER_HEADING));
            assertEquals("Chapter " + n, chapters.getString(ChapterDb.CHAPTER_TITLE));
            duration += audio.getLong(AudioFileDb.DURATION);
            size += audio.getLong(AudioFileDb.FILE_SIZE);
            audio.moveToNext();
            chapters.moveToNext();
        }
        Cursor book = BookDb.getBook(id);
        // The book's totals must equal the sums over its audio rows; for example, three files of
        // 2000 ms give a book duration of 6000 ms.
        assertEquals(duration, book.getLong(BookDb.DURATION));
        assertEquals(size, book.getLong(BookDb.SIZE));
        // The image added with the audio becomes the book's cover image file.
        assertEquals(new File(dir, "cover.png").getPath(), book.getString(BookDb.IMAGE_FILE_NAME));
        click("Done");
    }

    @Test
    public void blankAndExistingBookNames() throws Exception {
        File dir = copyBook("names", "01.mp3");
        // The first book is added through the full UI flow, so the second attempt below meets a
        // name that already exists.
        addLocalBook("Existing Book", new File(dir, "01.mp3"));
        DesktopPlayer player = start();
        onEdt(player::activateDownloads);
        click("Add Book From Local Computer");
        click("OK");
        click("Add Audio Files");
        choose(new File(dir, "01.mp3"));
        waitFor(() -> names().size() == 1);
        click("Done");
        JTextComponent name = newBookFields().get(0);
        // A name of spaces only must be refused as blank.
        onEdt(() -> name.setText("  "));
        click("Add Book");
        waitShowing("Book name cannot be blank");
        onEdt(() -> name.setText("Existing Book"));
        click("Add Book");
        waitShowing("Book already exists");
        click("Cancel");
        // Cancel closes the form without adding, so exactly one book by that name remains.
        waitFor(() -> !name.isShowing());
        Cursor c = BookDb.getBookByName("Existing Book");
        assertEquals(1, c.getCount());
    }

    @Test
    public void abExtensionKeepsDurationsAndTitles() throws Exception {
        // The player is started before the preference is set, and the preference is reset right
        // after the add, so other tests that share the player keep the default.
        File dir = copyBook("renamed", "01.mp3", "02.mp3");
        start();
        Preferences.setRenameAudioFilesToHaveAudiobookExtension(true);
        long id = addLocalBook("Renamed Book", new File(dir, "01.mp3"), new File(dir, "02.mp3"));
        Preferences.setRenameAudioFilesToHaveAudiobookExtension(false);
        Cursor audio = AudioFileDb.getAudioFiles(id);
        Cursor chapters = ChapterDb.getChapters(id);
        for (int n = 1; n <= 2; n++) {
            String local = audio.getString(AudioFileDb.FILE_NAME);
            // The stored path names the renamed copy ending in .mp3.ab, and that copy must exist
            // on disk.
            assertTrue(local, local.endsWith("0" + n + ".mp3.ab") && new File(local).exists());
            // Durations and chapter titles must still be read from the files after they gain the
            // .ab extension.
            assertTrue(audio.getInt(AudioFileDb.DURATION) > 1500);
            assertTrue(chapters.getInt(ChapterDb.DURATION) > 1500);
            assertEquals("Chapter " + n, chapters.getString(ChapterDb.CHAPTER_TITLE));
            audio.moveToNext();
            chapters.moveToNext();
        }
    }
}
