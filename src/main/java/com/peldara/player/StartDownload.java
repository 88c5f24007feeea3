/*
 * Copies a file given on the command line, or opened through a Mac open-document event, into a
 * downloads directory under the working directory, then starts the player. The static block
 * registers the Mac listener when the class loads, so it is in place before main runs. On Windows
 * and Unix the player is started as a separate process, while on Mac its main method runs in this
 * JVM by reflection.
 */
package com.peldara.player;

import com.peldara.player.util.Utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Method;

import net.roydesign.event.ApplicationEvent;
import net.roydesign.mac.MRJAdapter;

public class StartDownload {

	private static final String TAG = "StartDownload";

	public static void main(String[] args) {
		try {
			if (args.length == 1) {
				File file = new File(args[0]);
				startDownload(file);
			}

			// If the lock cannot be taken, no player is started; the file copy above has already
			// happened.
			if(!Utility.createLock()) { return; }
			Utility.releaseLock();
			if (Utility.isWindows()) {
				Log.i(TAG, "Windows OS is detected");
				Runtime.getRuntime().exec("dplayer.exe");
			} else if (Utility.isUnix()) {
				Log.i(TAG, "Unix/Linux OS is detected");
				Runtime.getRuntime().exec("./dplayer.sh");
			} else if (Utility.isMac()) {
				Log.i(TAG, "Mac OS is detected");
				// On Mac the same arguments are passed to the player's main method.
				invokeMain("com.peldara.player.DesktopPlayer", args);
			} else {
				Log.i(TAG, "Couldn't detect OS");
				throw new RuntimeException("Can not determine the operating system, it is probably not supported");
			}
		} catch (Exception e) {
			Trap.display(e);
		}
	}

	static {
		// Each document the Mac system asks this application to open goes through the same copy as
		// a command-line argument.
		MRJAdapter.addOpenDocumentListener (new ActionListener () {
			public void actionPerformed (ActionEvent evt) {
				ApplicationEvent appEvt = (ApplicationEvent) evt;
				startDownload(appEvt.getFile());
			}
		});
	}

	private static void invokeMain(String clazzName, String[] args) {
		try {
			Class<?> clazz = Class.forName(clazzName);
			Method method = clazz.getMethod("main", String[].class);
			method.invoke(null, new Object[] {args});
		} catch (Exception e) {
			// Any lookup or invocation failure is rethrown as an InternalError that keeps the
			// cause.
			InternalError ie = new InternalError("Failed to invoke main method");
			ie.initCause(e);
			throw ie;
		}
	}
	
	private static void startDownload(File file) {
		// Start file download
		if (file != null && file.exists()) {
		Log.i(TAG, "Start downloading file: " + file.getName());
		String downloadsPath = Utility.appendFilePath(new File(".").getAbsolutePath(), Preferences.DOWNLOADS_DIRECTORY);
		// Create downloads directory
		Log.i(TAG, "Copying the file to: " + downloadsPath);
		File downloadsDir = new File(downloadsPath); 
		// mkdir creates only the last path level; copyFile then runs whether or not it succeeded.
		if (!downloadsDir.exists()) {
			downloadsDir.mkdir();
		}
		Utility.copyFile(file, downloadsPath);
		}
	}

} // class StartDownload
