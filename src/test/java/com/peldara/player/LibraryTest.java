/*
 * Exercises the Library list: sort options, playing a book by click, Enter or the row menu,
 * deleting a book, and the lock file that hides Delete Book. list starts the player, switches to
 * the Library and returns its first JList; it is called again after every load. Rows are read as
 * LibraryItem names, and row menus are opened by a press 26 pixels from the right edge and 24 into
 * the row. A last test sorts a LibraryAdapter of header rows directly, with no UI.
 */
package com.peldara.player;

import static com.peldara.player.PlayerDriver.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import com.peldara.player.skin.LibraryAdapter;
import com.peldara.player.util.Utility;

import org.junit.Test;

/** The Library: sorting, playing a book from a row, and the row menu's Delete Book. */
public class LibraryTest {

    private static JList<?> list() throws Exception {
        DesktopPlayer player = start();
        onEdt(player::activateLibrary);
        return within(find(Library.class, null), JList.class).get(0);
    }

    /**
     * The index of each name in this list is what the sort checks compare.
     */
    private static List<String> names(JList<?> list) {
        List<String> n = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++)
            n.add(((LibraryItem) list.getModel().getElementAt(i)).getName());
        return n;
    }

    /** A load ends by showing the player, which hides the Library. */
    private static void awaitLoaded(long bookId) throws Exception {
        waitFor(() -> BookPlayer.getBookPlayer() != null && BookPlayer.getBookPlayer().getBookId() == bookId
                && find(PlayControl.class, null).isShowing());
    }

    private static void sortBy(String radio) throws Exception {
        AbstractButton b = find(AbstractButton.class, radio);
        onEdt(b::doClick);
    }

    @Test
    public void sortsAndPlaysByClickAndEnter() throws Exception {
        File dir = copyBook("library", "01.mp3", "02.mp3");
        long older = addLocalBook("A Older", new File(dir, "01.mp3"));
        Thread.sleep(1100);   // created_datetime has whole seconds
        long newer = addLocalBook("B Newer", new File(dir, "02.mp3"));
        JList<?> list = list();

        sortBy("Newest books");
        // Newest first puts B, added later, above A.
        waitFor(() -> names(list).indexOf("B Newer") < names(list).indexOf("A Older"));
        sortBy("Title");
        waitFor(() -> names(list).indexOf("A Older") < names(list).indexOf("B Newer"));

        pressRow(list, names(list).indexOf("B Newer"));   // a click plays the book
        awaitLoaded(newer);
        // The Library is fetched again because the load has switched to the player.
        JList<?> again = list();
        onEdt(() -> {
            again.setSelectedIndex(names(again).indexOf("A Older"));
            // Enter on the selected row plays it, the keyboard counterpart of the click.
            again.dispatchEvent(new KeyEvent(again, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        awaitLoaded(older);
        JList<?> third = list();
        sortBy("Recently played");
        // A was played last, so the recently played sort lists it first.
        waitFor(() -> names(third).indexOf("A Older") < names(third).indexOf("B Newer"));
        sortBy("Title");
    }

    @Test
    public void playBookOfTheLoadedBookResumesWhereItIsAndThePlayerUpdatesOnTheEventThread() throws Exception {
        // A long file gives the seek to 400000 room inside the book.
        File mp3 = longMp3(new File(copyBook("resume"), "long.mp3"));
        long id = addLocalBook("Long Book", mp3);
        JList<?> list = list();
        pressRow(list, names(list).indexOf("Long Book"));
        awaitLoaded(id);
        BookPlayer book = BookPlayer.getBookPlayer();
        waitFor(book::isReadyToPlay);
        onEdt(() -> book.seekToBookPosition(400000, false, false));
        waitFor(() -> book.isReadyToPlay() && book.getCurrentBookPosition() == 400000);

        AbstractButton play = openMenu(list(), "Long Book");
        onEdt(play::doClick);
        int start = book.getCurrentBookPosition();
        // Play Book on the book already loaded resumes near 400000 rather than restarting at 0.
        assertTrue("started at " + start, start > 300000);
        waitFor(() -> !book.isActive());

        AtomicBoolean offEventThread = new AtomicBoolean();
        // Each PlayControl slider records whether any change reached it off the event thread.
        for (JSlider bar : within(find(PlayControl.class, null), JSlider.class))
            bar.addChangeListener(e -> offEventThread.compareAndSet(false, !SwingUtilities.isEventDispatchThread()));
        onEdt(() -> book.seekToBookPosition(200000, false, false));
        waitFor(() -> within(find(PlayControl.class, null), JSlider.class).stream().anyMatch(bar -> bar.getValue() == 200000));
        assertFalse(offEventThread.get());
    }

    @Test
    public void deleteBookRemovesRowsHistoryAndFiles() throws Exception {
        File dir = copyBook("delete", "01.mp3", "02.mp3");
        long id = addLocalBook("Doomed Book", new File(dir, "01.mp3"), new File(dir, "02.mp3"));
        // A history row is added so the test can check that deleting the book removes it too.
        HistoryBookmarkDb.createHistoryPosition(id, 1, 1000, 1);
        JList<?> list = list();
        int row = names(list).indexOf("Doomed Book");
        press(list, list.getWidth() - 26, list.getCellBounds(row, row).y + 24);   // the row's menu button
        AbstractButton delete = find(AbstractButton.class, "Delete Book");
        onEdt(delete::doClick);
        click("Delete");
        // bookId returns -1 once no book has that name.
        waitFor(() -> bookId("Doomed Book") == -1);
        assertEquals(0, AudioFileDb.getAudioFiles(id).getCount());
        assertEquals(0, ChapterDb.getChapters(id).getCount());
        assertEquals(0, HistoryBookmarkDb.getHistory(id).getCount());
        assertFalse(new File(dir, "01.mp3").exists());   // "From File System" was checked
        waitFor(() -> !names(list).contains("Doomed Book"));
    }

    /** Opens the row's menu and waits for it to show. */
    private static AbstractButton openMenu(JList<?> list, String name) throws Exception {
        int row = names(list).indexOf(name);
        press(list, list.getWidth() - 26, list.getCellBounds(row, row).y + 24);
        return find(AbstractButton.class, "Play Book");
    }

    @Test
    public void deleteBookIsOfferedAgainOnceTheLibraryIsUnlocked() throws Exception {
        File dir = copyBook("unlock", "03.mp3");
        addLocalBook("Kept Book", new File(dir, "03.mp3"));
        JList<?> list = list();
        // While this file exists in the user data path, the row menu leaves out Delete Book.
        File locked = new File(Utility.getUsersDataPath("locked"));
        try {
            assertTrue(locked.createNewFile());
            AbstractButton play = openMenu(list, "Kept Book");
            assertFalse(showing("Delete Book"));
            // The popup is closed before the lock file is removed.
            onEdt(() -> SwingUtilities.getAncestorOfClass(JPopupMenu.class, play).setVisible(false));
        } finally {
            locked.delete();
        }
        // With the file gone, the same menu offers Delete Book again.
        openMenu(list, "Kept Book");
        AbstractButton delete = find(AbstractButton.class, "Delete Book");
        onEdt(() -> SwingUtilities.getAncestorOfClass(JPopupMenu.class, delete).setVisible(false));
    }

    @Test
    public void headerRowsKeepTheirOrderWhenSorted() {
        // Two header items are added, A then B, and A must still be first after the sort.
        LibraryAdapter adapter = new LibraryAdapter();
        for (String name : new String[] {"Library <- A", "Library <- B"}) {
            LibraryItem header = new LibraryItem();
            header.setIsHeader(true);
            header.setName(name);
            adapter.add(header);
        }
        adapter.sort(new LibraryItemComparator());
        assertEquals("Library <- A", ((LibraryItem) adapter.get(0)).getName());
    }
}
