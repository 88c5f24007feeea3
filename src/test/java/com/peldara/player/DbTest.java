/*
 * Puts a folder where the database file belongs so that opening fails, dismisses the dialogs this
 * raises from a background thread, and requires closeDatabase to return without an exception.
 */
package com.peldara.player;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import com.peldara.player.util.Utility;

import org.junit.Test;

/** Db's shared connection, in a JVM of its own: the database file's place is taken by a folder. */
public class DbTest {

	@Test
	public void closeAfterAFailedConnectionDoesNotThrow() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		// A folder at the database file's path makes the connection fail.
		new File(Utility.getUsersDataPath(DatabaseHelper.DATABASE_NAME)).mkdir();
		Thread closer = new Thread(() -> {   // answers the "Can not connect" message
			while (true) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						SwingUtilities.invokeLater(w::dispose);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// A daemon thread, so its endless loop does not keep the JVM alive once the test ends.
		closer.setDaemon(true);
		closer.start();
		Db.openDatabase();
		Db.closeDatabase();
	}
}
