/*
 * Background thread that polls the downloads directory every CHECK_INTERVAL milliseconds. Each
 * non-empty file there is parsed as a book description and then deleted, after which the thread
 * tries to remove the directory. A loaded book may start downloading at once, depending on
 * Preferences, and the library list is refreshed.
 */
package com.peldara.player;

import com.peldara.player.skin.Toast;

import java.io.File;

public class CheckPendingDownloadService extends Thread {

	private static final String TAG = "CheckPendingDownloadService";
	private static final int CHECK_INTERVAL = 2000; // check interval, in milliseconds

	@Override
	public void run() {
		// The loop has no exit: an interrupt during sleep is only logged, and polling resumes.
		while (true) {
			File dir = new File(Preferences.DOWNLOADS_DIRECTORY);
			try {
				if(dir.exists()) {
					File[] files = dir.listFiles();
					// listFiles returns null when the path is not a readable directory
					if(files != null && files.length > 0) {
						Toast.showMsg("Loading book...");
						
						for (File f : files) {
							// A file is deleted after the parse attempt whether the parse
							// succeeded or not. Empty files stay in place, and their presence
							// makes the directory delete below fail.
							if (f != null && f.length()>0) {
								readBookDescriptionFromFile(f);
								f.delete();
			                }
						}
						Toast.hideMsg();
					}
					dir.delete(); //try to delete the (hopefully) finished directory
				}
				sleep(CHECK_INTERVAL);
			} catch (InterruptedException e) {
				Log.w(TAG, "interrupted");
			}
		}
	}
	
	private void readBookDescriptionFromFile(File bookDescriptionFile) {
		try {
			if (BuildOptions.isDebugBuild())
				Log.i(TAG, "Reading book " + bookDescriptionFile.getName());

			ReadBookDescriptionFile bookXmlParser = new ReadBookDescriptionFile();

			long bookId = bookXmlParser.parseBookDescriptionXml(bookDescriptionFile);

			// parseBookDescriptionXml signals failure with -1. Any other value is taken as the new
			// book's id and narrowed to int for startDownload.
			if (bookId == -1) {
				Log.e(TAG, "Failed loading description for book " + bookDescriptionFile.getName());
			} else {
				// check whether the download should start automatically
				if(Preferences.startNewBookDownload()) {
					DownloadService.startDownload((int) bookId, false);
					DesktopPlayer.getInstance().activateDownloads();
				}
				Library.updateList();
				Log.i(TAG, "Book description is successfully loaded, book ID: " + bookId);
			}
		} catch (Exception e) {
			Trap.display(e);
		}
	}

	
}
