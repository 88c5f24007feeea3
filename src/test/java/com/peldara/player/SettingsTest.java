/*
 * Drives the Settings page of the running player. Each list row is a SettingsItem with a Type,
 * located by scanning the JList model and toggled by a queued press on its row. Checks compare the
 * item's state with its Preferences getter and its persistence through saveSettings and
 * initializeSettings. Further tests move downloaded files to a new downloads folder, press below
 * the last row, measure a painted header and watch which thread swaps views.
 */
package com.peldara.player;

import static com.peldara.player.PlayerDriver.*;
import static org.junit.Assert.*;

import com.peldara.player.SettingsItem.Type;
import com.peldara.player.skin.DeleteBookDialog;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.Test;

/** The Settings page: its toggles, and the audiobooks downloads path. */
public class SettingsTest {

    private static JList<?> list() throws Exception {
        DesktopPlayer player = start();
        onEdt(player::activateSettings);
        // The list is the first JList inside the showing Settings panel, which is looked up after
        // settings are activated on the event thread.
        return within(find(Settings.class, null), JList.class).get(0);
    }

    /**
     * Gives -1 when no row has the type, which the edition checks below rely on.
     */
    private static int row(JList<?> list, Type type) {
        for (int i = 0; i < list.getModel().getSize(); i++)
            if (((SettingsItem) list.getModel().getElementAt(i)).getType() == type)
                return i;
        return -1;
    }

    @Test
    public void togglesChangeTheirRowsAndPersist() throws Exception {
        JList<?> list = list();
        // types and prefs are parallel arrays: prefs[i] reads the setting behind types[i], and
        // before[i] keeps its value from before the toggle.
        Type[] types = {Type.DOWNLOAD_AUTO_START, Type.RESUME_FILE_DOWNLOADS, Type.ADD_AB_EXTENSION,
                Type.JUMP_BACK_AFTER_PAUSE, Type.DISPLAY_FULL_BOOK_NAME, Type.SHUT_OFF_SLEEP_TIMER_AUTOMATICALLY};
        @SuppressWarnings("unchecked")
        Callable<Boolean>[] prefs = new Callable[] {Preferences::startNewBookDownload, Preferences::resumeFileDownloads,
                Preferences::renameAudioFilesToHaveAudiobookExtension, Preferences::backupOnPlayResume,
                Preferences::displayFullBookName, Preferences::shutOffSleepTimerAutomatically};
        boolean[] before = new boolean[types.length];
        for (int k = 0; k < types.length; k++) {
            final int i = k;
            SettingsItem item = (SettingsItem) list.getModel().getElementAt(row(list, types[i]));
            before[i] = prefs[i].call();
            assertEquals(before[i], item.isChecked());
            // The row is looked up again before the press rather than reused from above.
            pressRow(list, row(list, types[i]));
            // The press is queued, so the wait lets it take effect before the preference is read.
            waitFor(() -> item.isChecked() != before[i]);
            assertEquals(!before[i], prefs[i].call());
        }
        // Pro-only rows are not built in the Lite edition.
        assertEquals(-1, row(list, Type.CHAPTER_NAME_ENTRY));
        assertEquals(-1, row(list, Type.MAXIMUM_BOOKMARKS));

        // Saved and read back as a restart does; Download Auto Start is not stored.
        Preferences.saveSettings();
        // The old values are put back in memory before the reload, so the flipped values read
        // afterwards can come only from the saved file.
        Preferences.setRenameAudioFilesToHaveAudiobookExtension(before[2]);
        Preferences.setBackupOnPlayResume(before[3]);
        Preferences.setDisplayFullBookName(before[4]);
        Preferences.setShutOffSleepTimerAutomatically(before[5]);
        Preferences.setResumeFileDownloads(before[1]);
        Preferences.initializeSettings();
        // The loop starts at 1 and skips types[0].
        for (int i = 1; i < types.length; i++)
            assertEquals(types[i].name(), !before[i], prefs[i].call());
    }

    @Test
    public void downloadsPathMovesDownloadedBooksAndLaterDownloadsFollow() throws Exception {
        start();
        // The book's folder lies under the current downloads path, so its parent is where the
        // chooser should open.
        File old = new File(DownloadService.getAudiobookDirectory("DLBOOK"));
        old.mkdirs();
        File audio = new File(old, "001.mp3"), cover = new File(old, "image.png");
        Files.copy(new File("src/test/resources/local/01.mp3").toPath(), audio.toPath());
        Files.copy(new File("src/test/resources/local/cover.png").toPath(), cover.toPath());
        // The rows reference the files in the old folder, so a successful move has to rewrite
        // them.
        long id = BookDb.createBook("Downloaded Book", "Author", null, null, null, null, cover.getPath(),
                "http://mainsite.example/books/view/DLBOOK.xml", 1, 1, 2000, audio.length(), "DLBOOK", "uuid", null);
        AudioFileDb.createAudio(id, "http://mainsite.example/audio/DLBOOK/001.mp3", audio.getPath(), audio.length(), 1, 2000);
        ChapterDb.createChapter(id, "Part 1", null, 1, 2000);
        // Moved right after a start: no book has been loaded in this run.
        assertNull(BookPlayer.getBookPlayer());
        File to = new File("target/test-books/downloads").getAbsoluteFile();
        to.mkdirs();

        JList<?> list = list();
        pressRow(list, row(list, Type.AUDIOBOOKS_DOWNLOADS_PATH));
        JFileChooser chooser = find(JFileChooser.class, null);
        // The chooser opens at the current downloads folder.
        assertEquals(old.getParentFile(), chooser.getCurrentDirectory());
        choose(to);
        click("Yes");   // ConfirmRemoveAudioFilesDialog: move the existing files
        // The path preference is updated once the move is done.
        waitFor(() -> to.getPath().equals(Preferences.getAudiobooksDownloadsPath()));
        File moved = new File(to, "DLBOOK");
        // The book folder now lives under the new path, and the old one is gone.
        assertTrue(new File(moved, "001.mp3").exists() && !old.exists());
        Cursor c = AudioFileDb.getAudioFiles(id);
        // Both the audio row and the cover path in the database point into the moved folder.
        assertEquals(new File(moved, "001.mp3").getPath(), c.getString(AudioFileDb.FILE_NAME));
        assertEquals(new File(moved, "image.png").getPath(), BookDb.getBookCoverImageFileName(id));

        // Later downloads, covers, deletes and the chooser use the new folder.
        assertEquals(new File(to, "NEXT").getPath(), DownloadService.getAudiobookDirectory("NEXT"));
        pressRow(list, row(list, Type.AUDIOBOOKS_DOWNLOADS_PATH));
        JFileChooser again = find(JFileChooser.class, null);
        assertEquals(to, again.getCurrentDirectory());
        // The chooser is cancelled, leaving the path unchanged.
        onEdt(again::cancelSelection);
        onEdt(() -> DeleteBookDialog.showDialog("Downloaded Book", id));
        click("Delete");
        // Deleting the book removes its folder from the new location and its database row.
        waitFor(() -> !moved.exists());
        assertEquals(-1, bookId("Downloaded Book"));
    }

    /** Drags the window's bottom bar by dy, as a user resizes the window. */
    private static void dragBottomBar(int dy) throws Exception {
        // Every showing label with a south-resize cursor receives a press at 0,0 and then a drag
        // to dy.
        for (JLabel bar : within(start(), JLabel.class))
            if (bar.getCursor().getType() == java.awt.Cursor.S_RESIZE_CURSOR)
                onEdt(() -> {
                    bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 0, 0, 1, false, MouseEvent.BUTTON1));
                    bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, 0, dy, 1, false, MouseEvent.BUTTON1));
                });
    }

    @Test
    public void aPressBelowTheLastRowChangesNoSetting() throws Exception {
        JList<?> list = list();
        // Growing the window by 600 px leaves empty list space below the last row.
        dragBottomBar(600);
        int last = list.getModel().getSize() - 1;
        Rectangle r = list.getCellBounds(last, last);
        // The wait requires at least 20 px of space beneath the last row before pressing into it.
        waitFor(() -> list.getHeight() > r.y + r.height + 20);
        SettingsItem item = (SettingsItem) list.getModel().getElementAt(last);
        boolean before = item.isChecked();
        // The press lands 10 px below the last row.
        press(list, 20, r.y + r.height + 10);
        // An empty runnable sent with invokeAndWait runs only after the events queued before it,
        // so the press has been handled by now.
        onEdt(() -> {});   // after the queued press and release
        // The window is shrunk back so later tests see their usual size.
        dragBottomBar(-600);
        assertEquals(before, item.isChecked());
    }

    @Test
    public void aHeaderBandIsAsTallAsItsRowLeavesForIt() throws Exception {
        JList<?> list = list();
        // The list is painted into an offscreen image on the event thread so its pixels can be
        // read.
        BufferedImage image = new BufferedImage(list.getWidth(), list.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> {
            Graphics g = image.createGraphics();
            list.paint(g);
            g.dispose();
        });
        // Row 0 starts the download settings under a one-line header.
        Rectangle r = list.getCellBounds(0, 0);
        int band = 0;
        // Counts pixel rows from the top of row 0 while they match the header color, at one pixel
        // in from the left edge.
        while (image.getRGB(r.x + 1, r.y + band) == Skin.settings.headerBackgroundColor.getRGB())
            band++;
        // The band must equal the header font's line height plus 12; for example, a 17 px line
        // needs a 29 px band.
        assertEquals(list.getFontMetrics(Skin.settings.headerFont).getHeight() + 12, band);
    }

    @Test
    public void theToolbarShowsSettingsFromTheEventThread() throws Exception {
        DesktopPlayer player = start();
        onEdt(player::activateLibrary);
        List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
        // Records, for each container event whose child is Settings or Library, whether it ran on
        // the event thread.
        AWTEventListener listener = e -> {
            if (((ContainerEvent) e).getChild() instanceof Settings || ((ContainerEvent) e).getChild() instanceof Library)
                onEventThread.add(EventQueue.isDispatchThread());
        };
        Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.CONTAINER_EVENT_MASK);
        DesktopPlayerTest.click(player, "ShowSettings");
        waitFor(() -> player.getTitle().endsWith("Settings") && find(Settings.class, null).isShowing());
        // The listener is removed before the assertion, so later tests do not feed it.
        Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
        assertEquals(List.of(true, true), onEventThread);   // the library removed, the settings added
    }
}
