/*
 * Helpers shared by the UI tests: they start DesktopPlayer once per JVM, find showing components
 * by class and visible text across all windows, and act on them on the Swing event thread. Nearly
 * every lookup goes through waitFor, so find, click and choose block until the UI reaches the
 * state they need, or fail after 30 seconds. Test files are copied under target/test-books, and
 * results are read straight from BookDb cursors.
 */
package com.peldara.player;

import static org.junit.Assert.assertTrue;

import com.peldara.player.skin.Button;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Starts the player as main does and drives it through its own components. */
class PlayerDriver {

    /**
     * Only the first call in a JVM starts the player; later calls reuse it, so tests in one run
     * share its windows and database.
     */
    static DesktopPlayer start() throws Exception {
        if (DesktopPlayer.getInstance() == null) {
            // A fresh data folder: a run that ends without saving its settings leaves a database
            // the next start would upgrade again.
            com.peldara.player.util.Utility.deleteDirectory(com.peldara.player.util.Utility.getUsersDataPath(null));
            DesktopPlayer.main(new String[0]);
        }
        // Even when the player is reused, the call waits until its window is showing.
        waitFor(() -> DesktopPlayer.getInstance() != null && DesktopPlayer.getInstance().isShowing());
        return DesktopPlayer.getInstance();
    }

    /**
     * Polls every 100 ms; a null result counts as false, and an exception from the condition ends
     * the wait at once.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!Boolean.TRUE.equals(condition.call())) {
            // The timeout is checked only between polls, so a failure comes at most about 100 ms
            // after the 30 seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
    }

    /**
     * invokeAndWait blocks until the runnable has run, and it throws if called from the event
     * thread itself.
     */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Showing components of a class, in tree order, over every window. */
    static <T extends Component> List<T> all(Class<T> type) {
        // Only showing windows are searched, so disposed and hidden dialogs are skipped.
        List<T> found = new ArrayList<T>();
        for (Window w : Window.getWindows())
            if (w.isShowing())
                collect(w, type, found);
        return found;
    }

    static <T extends Component> List<T> within(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        collect(root, type, found);
        return found;
    }

    /**
     * Depth-first in pre-order, so a parent comes before its children.
     */
    private static <T extends Component> void collect(Component c, Class<T> type, List<T> found) {
        // A hidden component prunes its whole subtree, even children that report themselves
        // visible.
        if (!c.isShowing())
            return;
        if (type.isInstance(c))
            found.add(type.cast(c));
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, type, found);
    }

    /**
     * Other component kinds yield null, so they match only a find with null text and are never
     * found by showing.
     */
    static String text(Component c) {
        if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
        if (c instanceof JLabel) return ((JLabel) c).getText();
        if (c instanceof JTextComponent) return ((JTextComponent) c).getText();
        return null;
    }

    /**
     * Text must match exactly; with null text, the first showing component of the type is
     * returned.
     */
    static <T extends Component> T find(Class<T> type, String text) throws Exception {
        final List<T> hit = new ArrayList<T>();
        waitFor(() -> {
            for (T c : all(type)) {
                String t = text(c);
                // The condition returns on the first match, so hit never holds more than one
                // component.
                if (text == null || text.equals(t)) {
                    hit.add(c);
                    return true;
                }
            }
            return false;
        });
        return hit.get(0);
    }

    static boolean showing(String text) {
        for (Component c : all(Component.class)) {
            // The match is on a substring, so a label that contains the text among other words
            // also counts.
            String t = text(c);
            if (t != null && t.contains(text))
                return true;
        }
        return false;
    }

    static void waitShowing(String text) throws Exception {
        waitFor(() -> showing(text));
    }

    /** Presses and releases the program's Button as a user's click does. */
    static void click(String text) throws Exception {
        Button b = find(Button.class, text);
        // The button must also be enabled before it is clicked, not only showing.
        waitFor(b::isEnabled);
        onEdt(b::click);
    }

    /** A mouse press, release and click at x, y of a list, queued as a user's click is (the handler may open a modal dialog). */
    static void press(JList<?> list, int x, int y) {
        // Each event is queued separately with invokeLater, so the three events arrive in order
        // but after this method returns; callers wait for the effect. Only the press carries
        // BUTTON1_DOWN_MASK.
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
            SwingUtilities.invokeLater(() -> list.dispatchEvent(
                    new MouseEvent(list, id, 0, id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    static void pressRow(JList<?> list, int row) throws Exception {
        Rectangle r = list.getCellBounds(row, row);
        // The press lands 20 px in from the row's left edge, at its vertical middle.
        press(list, r.x + 20, r.y + r.height / 2);
    }

    /** Answers the open file chooser with the given files. */
    static void choose(File... files) throws Exception {
        JFileChooser chooser = find(JFileChooser.class, null);
        onEdt(() -> {
            // A single-selection chooser receives only the first file.
            if (chooser.isMultiSelectionEnabled())
                chooser.setSelectedFiles(files);
            else
                chooser.setSelectedFile(files[0]);
            // approveSelection closes the chooser as the OK button would.
            chooser.approveSelection();
        });
    }

    /** Copies test audio from src/test/resources/local into a fresh folder. */
    static File copyBook(String dir, String... names) throws Exception {
        // The same folder is reused across runs; REPLACE_EXISTING overwrites the named files, and
        // other files already there stay.
        File to = new File("target/test-books/" + dir).getAbsoluteFile();
        to.mkdirs();
        for (String n : names)
            Files.copy(new File("src/test/resources/local/" + n).toPath(), new File(to, n).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    /** Writes forty copies of the 12096 ms test MP3 (483840 ms, frames only) to the file, which
     *  plays unpaced for about a second. */
    static File longMp3(File mp3) throws Exception {
        byte[] part = Files.readAllBytes(new File("src/test/resources/audio/book-part1-12s.mp3").toPath());
        // The first write creates or truncates the file, and 39 appends follow, 40 copies in all:
        // 40 × 12096 = 483840 ms.
        Files.write(mp3.toPath(), part);
        for (int copy = 1; copy < 40; copy++)
            Files.write(mp3.toPath(), part, StandardOpenOption.APPEND);
        return mp3;
    }

    static long bookId(String name) {
        Cursor c = BookDb.getBookByName(name);
        // Gives -1 when no book has the name, and always closes the cursor.
        long id = c.getCount() == 0 ? -1 : c.getLong(BookDb.BOOK_ID);
        c.close();
        return id;
    }

    /** The fields of the AddNewLocalBook panel, once it shows. */
    static List<JTextComponent> newBookFields() throws Exception {
        // Finds the Add Book button, climbs to its AddNewLocalBook ancestor and returns that
        // panel's text components in tree order.
        return within(SwingUtilities.getAncestorOfClass(AddNewLocalBook.class, find(Button.class, "Add Book")), JTextComponent.class);
    }

    /** Adds the files as a local book the way a user does: Add Books, AddAudioFiles, AddNewLocalBook. */
    static long addLocalBook(String name, File... files) throws Exception {
        DesktopPlayer player = start();
        onEdt(player::activateDownloads);
        click("Add Book From Local Computer");
        click("OK");
        click("Add Audio Files");
        choose(files);
        // Waits only until at least one item is listed, not for all of the files.
        waitFor(() -> AddAudioFiles.getItems().size() > 0);
        click("Done");
        JTextComponent bookName = newBookFields().get(0);
        onEdt(() -> bookName.setText(name));
        click("Add Book");
        // The editor's button shows only after the save, so bookId below finds the new row.
        find(Button.class, "Edit Chapters and Audio Files");
        click("Done");
        return bookId(name);
    }
}
