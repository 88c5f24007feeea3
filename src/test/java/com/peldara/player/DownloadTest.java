/*
 * One player is started for the whole class with a fresh user.home, and each test starts its own
 * site through SiteTest.site and stops it at the end. The download tests remove any earlier Test
 * Book through description, hand its description to StartDownload, wait for the new row, and
 * compare the files byte for byte with the copies under BOOK. The last two tests instead record
 * whether the update answer and the downloads panel refresh happen on the event thread.
 */
package com.peldara.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.peldara.player.util.Utility;

import com.peldara.player.skin.MessageDialog;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ContainerEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import site.SiteStandIn;

/**
 * Books handed to the running player as description files (StartDownload), downloaded from the
 * site stand-in, and reloaded.
 */
public class DownloadTest {

	/**
	 * The local copies that downloaded files must equal byte for byte.
	 */
	private static final File BOOK = new File("src/test/resources/site/books/TestBook");

	@BeforeClass
	public static void startPlayer() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		SiteTest.site("1.04", 0);
		DesktopPlayer.main(new String[0]);
		// after loadUI, which main queued on the event thread
		SwingUtilities.invokeAndWait(Db::openDatabase);
		// Polls at most 300 times, 100 ms apart; the tests start after that whether or not
		// continueDownloading turned true.
		for (int i = 0; i < 300 && !Preferences.continueDownloading(); i++) {
			Thread.sleep(100);
		}
	}

	@AfterClass
	public static void saveSettings() {
		// as the player does when it exits; the next start then finds the database version
		Preferences.saveSettings();
	}

	/** Removes the test book and fetches its description from the stand-in. */
	private static File description() throws Exception {
		// Every row named Test Book is deleted, so copies left by earlier tests cannot push
		// getCount above 1 in waitForDownloadedBook.
		Cursor old = BookDb.getBookByName("Test Book");
		for (; old != null && !old.isAfterLast(); old.moveToNext()) {
			BookDb.deleteBook(old.getLong("_id"));
		}
		// The audio folder goes too, so the files compared afterwards come only from the new
		// download.
		Utility.deleteDirectory(new File(DownloadService.getAudiobookDirectory("TestBook")));

		File xml = File.createTempFile("TestBook", ".xml");
		// REPLACE_EXISTING is needed because createTempFile has already created the empty file.
		try (InputStream in = new URL("http://mainsite.example/books/view/TestBook.xml").openStream()) {
			Files.copy(in, xml.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return xml;
	}

	/** Hands the test book's description to StartDownload; returns the new book once downloaded. */
	private static long download() throws Exception {
		StartDownload.main(new String[] {description().getPath()});
		// Passing -1 as oldId accepts any id.
		return waitForDownloadedBook(-1);
	}

	private static long waitForDownloadedBook(long oldId) throws Exception {
		for (int i = 0; i < 600; i++) {
			Cursor book = BookDb.getBookByName("Test Book");
			// Accepts the book only when exactly one row has that name, its id differs from oldId,
			// and all its files are marked downloaded; 600 polls of 100 ms allow about 60 s.
			if (book != null && book.getCount() == 1 && book.getLong("_id") != oldId && BookDb.getAllFilesDownloaded(book.getLong("_id"))) {
				return book.getLong("_id");
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the book was not downloaded");
	}

	private static void assertFilesDownloaded() throws Exception {
		String dir = DownloadService.getAudiobookDirectory("TestBook");
		for (String name : new String[] {"001.mp3", "002.mp3"}) {
			// The file name is the assertion message, so a mismatch names the file that differs.
			assertArrayEquals(name, Files.readAllBytes(new File(BOOK, name).toPath()), Files.readAllBytes(new File(dir, name).toPath()));
		}
	}

	@Test
	public void descriptionFileBecomesADownloadedBook() throws Exception {
		SiteStandIn site = SiteTest.site("1.04", 0);
		long id = download();
		assertFilesDownloaded();
		assertTrue(new File(DownloadService.getAudiobookDirectory("TestBook"), "image.png").length() > 0);
		Cursor book = BookDb.getBook(id);
		assertEquals("http://mainsite.example/books/view/TestBook.xml", book.getString("xml_url"));
		assertEquals(2, AudioFileDb.getAudioFiles(id).getCount());
		site.stop();
	}

	@Test
	public void downloadCutOffPartWayResumesWithARange() throws Exception {
		SiteStandIn site = SiteTest.site("1.04", 2000);
		download();
		assertFilesDownloaded();
		// Each file must appear a second time as a ranged GET, showing the download went on from
		// partial data; the full request log is the failure message.
		assertTrue(site.requests.toString(), site.requests.contains("GET /audio/TestBook/001.mp3 bytes=1999-"));
		assertTrue(site.requests.toString(), site.requests.contains("GET /audio/TestBook/002.mp3 bytes=1999-"));
		// Two resumes, one for each file.
		assertEquals(2, DownloadService.getBookDownloadService().getFileDownloadResumedCount());
		site.stop();
		// The next book's count starts again.
		site = SiteTest.site("1.04", 0);
		download();
		assertEquals(0, DownloadService.getBookDownloadService().getFileDownloadResumedCount());
		site.stop();
	}

	@Test
	public void downloadWaitsWhileTheSiteIsUnreachableAndResumes() throws Exception {
		SiteStandIn site = SiteTest.site("1.04", 0);
		File xml = description();
		// without the proxy the site's host name does not resolve
		System.clearProperty("http.proxyHost");
		// The description was fetched before the proxy setting was cleared, so only the download
		// itself meets the unreachable host.
		StartDownload.main(new String[] {xml.getPath()});
		// Waits up to about 60 s for the service to exist and report itself paused; it may still
		// be null when the loop first runs.
		for (int i = 0; i < 600 && (DownloadService.getBookDownloadService() == null || !DownloadService.getBookDownloadService().isPaused()); i++) {
			Thread.sleep(100);
		}
		assertTrue(DownloadService.getBookDownloadService().isPaused());
		// With the proxy restored the host is reachable again, and the paused download must finish
		// without another StartDownload call.
		System.setProperty("http.proxyHost", "127.0.0.1");
		waitForDownloadedBook(-1);
		assertFilesDownloaded();
		site.stop();
	}

	@Test
	public void reloadReadsTheDescriptionAgainAndKeepsThePosition() throws Exception {
		SiteStandIn site = SiteTest.site("1.04", 0);
		long id = download();
		// A position set before the reload, to check that it is carried over to the new book id.
		BookDb.updateLastPlayPosition(id, 1234);
		site.requests.clear();

		LibraryItem item = new LibraryItem();
		item.setIsAudiobookItem();
		item.setSeriesOrBookId(id);
		// Both members are private, so reflection reads the static library instance and invokes
		// reloadBook on it with an item naming the book.
		Field library = Library.class.getDeclaredField("sLibrary");
		library.setAccessible(true);
		Method reload = Library.class.getDeclaredMethod("reloadBook", LibraryItem.class);
		reload.setAccessible(true);
		reload.invoke(library.get(null), item);

		// The new book must be the only one of its name and carry a different id.
		long newId = waitForDownloadedBook(id);
		assertNotEquals(id, newId);
		assertEquals(1234, BookDb.getLastPlayPosition(newId, new Time()));
		// requests was cleared after the first download, so this entry can only come from the
		// reload.
		assertTrue(site.requests.toString(), site.requests.contains("GET /books/view/TestBook.xml"));
		assertFilesDownloaded();
		site.stop();
	}

	@Test
	public void updateCheckFromTheTitleMenuAnswersOnTheEventThread() throws Exception {
		SiteStandIn site = SiteTest.site(BuildOptions.getVersionString(), 0);
		DesktopPlayer player = DesktopPlayer.getInstance();
		List<Boolean> shownOnEventThread = new CopyOnWriteArrayList<Boolean>();
		// Records, for each MessageDialog added to a container, whether the addition ran on the
		// event thread.
		AWTEventListener listener = e -> {
			if (e.getID() == ContainerEvent.COMPONENT_ADDED && ((ContainerEvent) e).getChild() instanceof MessageDialog)
				shownOnEventThread.add(EventQueue.isDispatchThread());
		};
		// Registered before the menu is opened, so the answer dialog's addition cannot be missed.
		Toolkit.getDefaultToolkit().addAWTEventListener(listener, AWTEvent.CONTAINER_EVENT_MASK);
		// A click on the title icon opens its menu.
		for (JLabel icon : PlayerDriver.within(player, JLabel.class))
			for (MouseListener l : icon.getMouseListeners())
				if (l.getClass().getSimpleName().equals("TitleIconMouseHandler"))
					PlayerDriver.onEdt(() -> icon.dispatchEvent(new MouseEvent(icon, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		AbstractButton check = PlayerDriver.find(AbstractButton.class, "Check for update");
		PlayerDriver.onEdt(check::doClick);
		PlayerDriver.waitFor(() -> PlayerDriver.showing("is the latest"));
		Toolkit.getDefaultToolkit().removeAWTEventListener(listener);
		// Exactly one dialog, added on the event thread.
		assertEquals(List.of(true), shownOnEventThread);
		PlayerDriver.click("OK");
		site.stop();
	}

	@Test
	public void downloadsPanelIsRefreshedOnTheEventThread() throws Exception {
		// Both fields are private, so reflection fetches the window's download panel and its add
		// button.
		Field panel = DesktopPlayer.class.getDeclaredField("downloadManager");
		panel.setAccessible(true);
		Field button = DownloadManager.class.getDeclaredField("mInternetButton");
		button.setAccessible(true);
		Component add = (Component) button.get(panel.get(DesktopPlayer.getInstance()));
		// Each refresh with no download running takes the add button out and puts it back.
		List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
		HierarchyListener listener = e -> {
			if (e.getChanged() == add && (e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0) {
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			}
		};
		add.addHierarchyListener(listener);
		// Collects up to four parent changes, or stops after about 10 s; at least one must have
		// arrived.
		for (int i = 0; i < 100 && onEventThread.size() < 4; i++) {
			Thread.sleep(100);
		}
		add.removeHierarchyListener(listener);
		assertFalse(onEventThread.isEmpty());
		// The list is the failure message, showing which changes ran off the event thread.
		assertFalse(onEventThread.toString(), onEventThread.contains(false));
	}
}
