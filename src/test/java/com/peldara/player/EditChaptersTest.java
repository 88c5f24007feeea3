/*
 * Drives the chapter editor through its Swing screens and checks the results in ChapterDb,
 * AudioFileDb and BookDb. Each test calls open, which copies three audio files into a new
 * directory, adds them as one local book, shows EditLocalBook for it and clicks through to
 * EditChapters. It ends with close, which clicks the editor's Done and then EditLocalBook's Done.
 * Gestures on list rows go through pressAt, which measures the painted cell bounds. The chapters
 * and files helpers flatten database rows into strings that the tests match with regular
 * expressions. Widgets are changed through onEdt, and outcomes are polled with waitFor rather than
 * read right after a click.
 */
package com.peldara.player;

import static com.peldara.player.PlayerDriver.*;
import static org.junit.Assert.*;

import com.peldara.player.skin.ActiveJButton;
import com.peldara.player.skin.Button;
import com.peldara.player.skin.SplitChapterDialog;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** EditLocalBook, "Edit Chapters and Audio Files": EditChapters, EditAudioFiles, EditChapterName, AddNewAudioFile and the PlayBack preview. */
public class EditChaptersTest {

    /**
     * Set by every open call to the copied book's directory; later steps pick files from it in the
     * file chooser, so it is only meaningful after open has run in the same test.
     */
    private static File dir;

    /** Adds a book of the three test files and opens the chapter editor on it. */
    private static EditChapters open(String name) throws Exception {
        // The directory is kept in dir so the insert and add steps can choose these same files
        // again.
        dir = copyBook("chapters", "01.mp3", "02.mp3", "03.mp3");
        long id = addLocalBook(name, new File(dir, "01.mp3"), new File(dir, "02.mp3"), new File(dir, "03.mp3"));
        // Both calls run in one event-thread task, the book id first and then setVisible, so the
        // window is shown for this book.
        onEdt(() -> {
            EditLocalBook.getInstance().setBookId(id);
            EditLocalBook.getInstance().setVisible(true);
        });
        click("Edit Chapters and Audio Files");
        EditChapters ec = EditChapters.getInstance();
        // The tests count on starting with one chapter per added file, three rows in all.
        waitFor(() -> ec.isShowing() && ec.list.getModel().getSize() == 3);
        return ec;
    }

    /**
     * The first Done is looked up only inside the editor; the second click then goes to
     * EditLocalBook's own Done.
     */
    private static void close(EditChapters ec) throws Exception {
        clickIn(ec, "Done");
        click("Done");   // EditLocalBook
        waitFor(() -> !ec.isShowing());
    }

    /**
     * Only skin Buttons below root are searched, and the first whose text is exactly equal is
     * clicked on the event thread; if none matches, the test fails with the text as its message.
     */
    private static void clickIn(Component root, String text) throws Exception {
        for (Button b : within(root, Button.class))
            if (text.equals(b.getText())) {
                onEdt(b::click);
                return;
            }
        fail(text);
    }

    /** Presses a list row at x from its right edge (x < 0) or its left edge, y into the row. */
    private static void pressAt(JList<?> list, int row, int x, int y) throws Exception {
        // paintImmediately paints synchronously on the event thread, so the width is in place
        // before the bounds below are read.
        onEdt(() -> list.paintImmediately(list.getVisibleRect()));   // the list UI learns its width when painting
        Rectangle r = list.getCellBounds(row, row);
        // A negative x counts from the right edge: with x = -26 on a 400-pixel-wide list the press
        // lands at 374, and y is added to the row's top edge.
        press(list, x < 0 ? list.getWidth() + x : x, r.y + y);
    }

    /**
     * The press at 26 pixels from the row's right edge opens the row's menu, and the named item is
     * then clicked on the event thread.
     */
    private static void menu(JList<?> list, int row, int y, String item) throws Exception {
        pressAt(list, row, -26, y);
        AbstractButton b = find(AbstractButton.class, item);
        onEdt(b::doClick);
    }

    /**
     * Each row becomes heading/title/duration with the duration divided by 100 in integer math, so
     * 2345 shows as 23; entries are space-separated, and a book with no chapters gives an empty
     * string.
     */
    private static String chapters(long id) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Cursor c = ChapterDb.getChapters(id); !c.isAfterLast(); c.moveToNext())
            s.append(c.getString(ChapterDb.CHAPTER_HEADING)).append('/').append(c.getString(ChapterDb.CHAPTER_TITLE))
                    .append('/').append(c.getInt(ChapterDb.DURATION) / 100).append(' ');
        return s.toString().trim();
    }

    /**
     * Only the last path element of each stored file name is kept, in cursor order, so the same
     * file added twice shows up twice.
     */
    private static String files(long id) throws Exception {
        StringBuilder s = new StringBuilder();
        for (Cursor c = AudioFileDb.getAudioFiles(id); !c.isAfterLast(); c.moveToNext())
            s.append(new File(c.getString(AudioFileDb.FILE_NAME)).getName()).append(' ');
        return s.toString().trim();
    }

    /**
     * Toggling isAdjusting around the value makes listeners see a change that is still adjusting
     * and then a final one with adjusting off.
     */
    private static void seek(JSlider bar, int position) throws Exception {
        onEdt(() -> {
            bar.setValueIsAdjusting(true);
            bar.setValue(position);
            bar.setValueIsAdjusting(false);
        });
    }

    @Test
    public void previewSplitAndEditNames() throws Exception {
        EditChapters ec = open("Split Book");
        long id = bookId("Split Book");
        PlayBack preview = within(ec, PlayBack.class).get(0);
        JSlider bar = within(preview, JSlider.class).get(0);
        ActiveJButton play = within(preview, ActiveJButton.class).get(0);
        onEdt(() -> ec.list.setSelectedIndex(0));
        // Selecting the first row loads it into the preview; a maximum above 1500 makes sure the
        // later seeks to 500 and 1000 fall inside the chapter.
        waitFor(() -> preview.getCurrentChapterIndex() == 0 && bar.getMaximum() > 1500);
        // Playback must stop exactly at this maximum, which is the chapter's end on the slider.
        int end = bar.getMaximum();

        // play to the chapter end, where the preview pauses; then seek back and play again
        MouseEvent release = new MouseEvent(play, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1);
        // A single left-button release at (5,5) is the gesture the test uses to toggle playback;
        // the same event object is dispatched again below.
        onEdt(() -> play.dispatchEvent(release));
        // The small play icon coming back shows that the preview has paused at the end rather than
        // running on.
        waitFor(() -> bar.getValue() == end && play.getIcon() == Skin.playSmallImage);
        seek(bar, 500);
        waitFor(() -> preview.getCurrentPosition() == 500);
        onEdt(() -> play.dispatchEvent(release));
        waitFor(() -> bar.getValue() == end && play.getIcon() == Skin.playSmallImage);

        // Split offers the preview position, the new chapter takes the rest and later headings move up
        seek(bar, 1000);
        waitFor(() -> preview.getCurrentPosition() == 1000);
        clickIn(ec, "Split");
        SplitChapterDialog split = find(SplitChapterDialog.class, null);
        // The dialog proposes the preview position 1000 as text.
        assertEquals("1000", split.getSplitPositionEditText().getText());
        click("Confirm");
        // The split adds one chapter, so the count goes from 3 to 4.
        waitFor(() -> ChapterDb.getChapters(id).getCount() == 4);
        EditChapterName edit = find(EditChapterName.class, null);
        assertEquals("Part 2", edit.getChapterHeadingEditText().getText());
        // The new second chapter still lies within the first file, so 01.mp3 is its only audio
        // file.
        assertEquals("Chapter Audio Files   01.mp3", edit.getChapterAudioFilesTextView().getText());
        assertEquals(4, ec.list.getModel().getSize());
        // The book's stored chapter count follows the split as well.
        assertEquals(4, BookDb.getBook(id).getInt(BookDb.NUMBER_OF_CHAPTERS));

        // Save with "edit next" goes on to the following chapter; Auto fill heading counts on from the one before
        onEdt(() -> edit.getChapterTitleEditText().setText("Rest"));
        click("Save");
        // With edit next on, Save moves the name editor on to Part 3.
        waitFor(() -> "Part 3".equals(edit.getChapterHeadingEditText().getText()));
        onEdt(() -> edit.getChapterHeadingEditText().setText("x"));
        click("Auto fill heading");
        // The heading typed as x is replaced by Part 3, one more than the chapter before it, Part
        // 2.
        assertEquals("Part 3", edit.getChapterHeadingEditText().getText());
        click("Cancel");
        // Cancel keeps the earlier saved title Rest; the first chapter is the 1000 split position,
        // reported as 10, and Part 2 holds the rest of the first file.
        assertTrue(chapters(id), chapters(id).matches("Part 1/Chapter 1/10 Part 2/Rest/1\\d Part 3/Chapter 2/2\\d Part 4/Chapter 3/2\\d"));

        // the edit button, and Auto fill remaining headings from the selected chapter on
        pressAt(ec.list, 0, -66, 19);
        waitFor(edit::isShowing);
        onEdt(() -> {
            edit.getChapterHeadingEditText().setText("Chapter 7");
            // With edit next off, Save closes the editor instead of moving to the next chapter.
            edit.getEditNextChapterCheckBox().setSelected(false);
        });
        click("Save");
        waitFor(() -> !edit.isShowing());
        // With the second row selected, headings from it on count on from the first row's Chapter
        // 7, giving 8, 9 and 10.
        onEdt(() -> ec.list.setSelectedIndex(1));
        clickIn(ec, "Auto fill remaining headings");
        waitFor(() -> chapters(id).matches("Chapter 7/.* Chapter 8/.* Chapter 9/.* Chapter 10/.*"));
        close(ec);
    }

    @Test
    public void previewUpdatesOnTheEventThreadAndEndsWithTheEditor() throws Exception {
        EditChapters ec = open("Preview Book");
        // The preview's first slider is the one the test watches.
        JSlider bar = within(within(ec, PlayBack.class).get(0), JSlider.class).get(0);
        AtomicBoolean offEventThread = new AtomicBoolean();
        // compareAndSet from false keeps the first true for good, so any single change delivered
        // off the event thread fails the test.
        bar.addChangeListener(e -> offEventThread.compareAndSet(false, !SwingUtilities.isEventDispatchThread()));
        click("Edit Chapters and Audio Files");   // again, while the editor shows
        onEdt(() -> ec.list.setSelectedIndex(0));
        // The preview counts as loaded once the slider's range exceeds 1500.
        waitFor(() -> bar.getMaximum() > 1500);
        close(ec);
        // The wait ends when no live thread's stack has a frame in a nested or anonymous class of
        // PlayBack, whose names start with PlayBack$.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack ->
                Arrays.stream(stack).anyMatch(frame -> frame.getClassName().startsWith(PlayBack.class.getName() + "$"))));
        onEdt(() -> ec.setVisible(false));   // hidden once more
        // No slider change arrived off the event thread during the whole test.
        assertFalse(offEventThread.get());
    }

    @Test
    public void combineExpandAndUndoCombine() throws Exception {
        EditChapters ec = open("Combine Book");
        long id = bookId("Combine Book");
        // Chapter rows take the menu press 19 pixels into the row.
        menu(ec.list, 0, 19, "Combine With Next Chapter");
        click("Confirm");
        waitFor(() -> ec.list.getModel().getSize() == 2);
        // The merged chapter spans the first two files, about twice a single file's length, and
        // the third chapter moves up to Part 2.
        assertTrue(chapters(id), chapters(id).matches("Part 1/Chapter 1/4\\d Part 2/Chapter 3/2\\d"));
        ChapterItem item = (ChapterItem) ec.list.getModel().getElementAt(0);
        // The combined row keeps both files, which lets the triangle expand it.
        assertEquals(2, item.getFiles().size());
        pressAt(ec.list, 0, 10, 10);   // the triangle
        waitFor(item::isExpanded);

        // Undo Combine restores the three chapters with their headings and the book's stored
        // count.
        menu(ec.list, 0, 19, "Undo Combine");
        click("Confirm");
        waitFor(() -> ec.list.getModel().getSize() == 3);
        assertTrue(chapters(id), chapters(id).matches("Part 1/Chapter 1/2\\d Part 2/Chapter 2/2\\d Part 3/Chapter 3/2\\d"));
        assertEquals(3, BookDb.getBook(id).getInt(BookDb.NUMBER_OF_CHAPTERS));
        close(ec);
    }

    @Test
    public void removeInsertAddAndDeleteAllAudioFiles() throws Exception {
        EditChapters ec = open("Files Book");
        long id = bookId("Files Book");
        // The audio-file list has one row per file, in book order.
        JList<?> files = within(ec, EditAudioFiles.class).get(0).list;

        // Audio-file rows take the menu press 24 pixels into the row.
        menu(files, 1, 24, "Remove Audio File");
        click("Confirm");
        waitFor(() -> files.getModel().getSize() == 2);
        assertEquals("01.mp3 03.mp3", files(id));
        // The removed file's chapter goes with it, and Chapter 3 moves up to Part 2.
        assertTrue(chapters(id), chapters(id).matches("Part 1/Chapter 1/2\\d Part 2/Chapter 3/2\\d"));

        // the preview shows chapter 2 at 1 s; an inserted file reloads it from its start
        PlayBack preview = within(ec, PlayBack.class).get(0);
        JSlider bar = within(preview, JSlider.class).get(0);
        onEdt(() -> ec.list.setSelectedIndex(1));
        waitFor(() -> preview.getCurrentChapterIndex() == 1 && bar.getMaximum() > 1500);
        seek(bar, 1000);
        waitFor(() -> preview.getCurrentPosition() == 1000);
        menu(files, 1, 24, "Insert New Audio File");   // before the selected file
        // invokeLater keeps this thread free while the modal chooser blocks, so choose can answer
        // it.
        SwingUtilities.invokeLater(find(Button.class, "Browse")::click);   // the file chooser is modal
        choose(new File(dir, "02.mp3"));
        // The chosen file must show in the dialog before Save is pressed.
        waitShowing("02.mp3");
        click("Save");
        waitFor(() -> files.getModel().getSize() == 3);
        assertEquals("01.mp3 02.mp3 03.mp3", files(id));
        // The inserted file gets its chapter back in the middle, and the headings after it are
        // renumbered.
        assertTrue(chapters(id), chapters(id).matches("Part 1/Chapter 1/2\\d Part 2/Chapter 2/2\\d Part 3/Chapter 3/2\\d"));
        waitFor(() -> preview.getCurrentPosition() == 0);

        // Add Audio File appends at the end, so the same 01.mp3 becomes the fourth file with a
        // chapter of its own.
        clickIn(ec, "Add Audio File");
        SwingUtilities.invokeLater(find(Button.class, "Browse")::click);
        choose(new File(dir, "01.mp3"));
        waitShowing("01.mp3");
        click("Save");
        waitFor(() -> ec.list.getModel().getSize() == 4);
        assertEquals("01.mp3 02.mp3 03.mp3 01.mp3", files(id));
        assertTrue(chapters(id), chapters(id).matches(".* Part 4/Chapter 1/2\\d"));
        assertEquals(4, BookDb.getBook(id).getInt(BookDb.NUMBER_OF_AUDIO_FILES));

        // Yes confirms the deletion, which empties both lists and both tables.
        clickIn(ec, "Delete all chapters and audios");
        click("Yes");
        waitFor(() -> ec.list.getModel().getSize() == 0 && files.getModel().getSize() == 0);
        assertEquals(0, ChapterDb.getChapters(id).getCount() + AudioFileDb.getAudioFiles(id).getCount());
        close(ec);
    }

    @Test
    public void removeAudioFileFitsTheChaptersAroundIt() throws Exception {
        EditChapters ec = open("Spanning Book");
        long id = bookId("Spanning Book");
        JList<?> files = within(ec, EditAudioFiles.class).get(0).list;
        PlayBack preview = within(ec, PlayBack.class).get(0);

        // a chapter over all three files loses only the middle file's time
        menu(ec.list, 0, 19, "Combine With Next Chapter");
        click("Confirm");
        waitFor(() -> ec.list.getModel().getSize() == 2);
        menu(ec.list, 0, 19, "Combine With Next Chapter");
        click("Confirm");
        waitFor(() -> ec.list.getModel().getSize() == 1);
        menu(files, 1, 24, "Remove Audio File");
        click("Confirm");
        waitFor(() -> files.getModel().getSize() == 2);
        // Dropping the middle file takes away only its share, leaving a chapter about twice one
        // file's length.
        assertTrue(chapters(id), chapters(id).matches("Part 1/Chapter 1/4\\d"));

        // split 1 s in; removing the first file deletes the first part and trims the second,
        // which keeps the sequence and heading it moved up to
        onEdt(() -> ec.list.setSelectedIndex(0));
        waitFor(() -> preview.getCurrentChapterIndex() == 0);
        clickIn(ec, "Split");
        SplitChapterDialog split = find(SplitChapterDialog.class, null);
        // The position is typed here rather than taken from the preview.
        onEdt(() -> split.getSplitPositionEditText().setText("1000"));
        click("Confirm");
        EditChapterName edit = find(EditChapterName.class, null);
        // The name editor that the split opens is cancelled, so both parts keep their generated
        // names.
        click("Cancel");
        waitFor(() -> !edit.isShowing() && ec.list.getModel().getSize() == 2);
        // Removing the first file deletes the chapter wholly inside it and cuts the second one
        // down to the remaining file.
        menu(files, 0, 24, "Remove Audio File");
        click("Confirm");
        waitFor(() -> files.getModel().getSize() == 1);
        assertEquals("Part 1/Chapter 1/20", chapters(id));
        // The surviving chapter is now first in sequence.
        assertEquals(1, ChapterDb.getChapters(id).getInt(ChapterDb.SEQUENCE));
        close(ec);
    }

    @Test
    public void autofillRemainingHeadingsRebuildsTheListOnTheEventThread() throws Exception {
        EditChapters ec = open("Autofill Book");
        List<Thread> offEdt = new CopyOnWriteArrayList<Thread>();   // threads that repainted the chapter list
        RepaintManager manager = RepaintManager.currentManager(ec);
        // The replacement manager records any thread that asks to repaint the chapter list or
        // anything inside it from off the event thread, then repaints as usual.
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                if (!SwingUtilities.isEventDispatchThread() && SwingUtilities.isDescendingFrom(c, ec.list))
                    offEdt.add(Thread.currentThread());
                super.addDirtyRegion(c, x, y, w, h);
            }
        });
        try {
            onEdt(() -> ec.list.setSelectedIndex(1));
            Object first = ec.list.getModel().getElementAt(0);
            clickIn(ec, "Auto fill remaining headings");
            // A different object at row 0 shows that the list was rebuilt, not edited in place.
            waitFor(() -> ec.list.getModel().getSize() == 3 && ec.list.getModel().getElementAt(0) != first);
        } finally {
            // The default manager is restored even if the wait fails, so other tests are not
            // affected.
            RepaintManager.setCurrentManager(manager);
        }
        // Comparing the list's text makes a failure name the offending threads.
        assertEquals("[]", offEdt.toString());
        close(ec);
    }

    @Test
    public void addAudioFilesCancelAddsNothing() throws Exception {
        File d = copyBook("cancel", "01.mp3");
        DesktopPlayer player = start();
        // The downloads screen holds the Add Book From Local Computer button.
        onEdt(player::activateDownloads);
        click("Add Book From Local Computer");
        click("OK");
        click("Add Audio Files");
        choose(new File(d, "01.mp3"));
        waitFor(() -> AddAudioFiles.getItems().size() == 1);
        // The book count is taken after a file is chosen but before Cancel.
        int books = BookDb.getBookList().getCount();
        click("Cancel");
        find(Button.class, "Add Book From Local Computer");
        // After Cancel no AddAudioFiles component remains, and no book has been added.
        assertTrue(all(AddAudioFiles.class).isEmpty());
        assertEquals(books, BookDb.getBookList().getCount());
    }
}
