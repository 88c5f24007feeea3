package com.peldara.player;

import com.peldara.player.util.Utility;

import java.io.File;

/**
 * Reference-counted holder for the shared database: only the first open fetches it and only the
 * last close closes it.
 */
public class Db { 
	private static final String TAG = "Db";
	private static int sOpenCount = 0;
	protected static SQLiteDatabase sDb = null;

	public static void openDatabase() {
		try {
			sOpenCount++;
			if (BuildOptions.isDebugBuild()) {
				Log.d(TAG,"Open count increased to " + sOpenCount);
			}
			// Later opens only bump the count and reuse the handle already held in sDb.
			if (sOpenCount > 1) {
				return;
			}
			if (BuildOptions.isDebugBuild()) {
				Log.d(TAG,"Database files opened");
			}
			sDb = DatabaseHelper.getDatabase();
			createDbIfNotExists(sDb);
		} catch (Exception e) {
			Trap.display(e);
		}
	}
	
	public static void closeDatabase() {
		sOpenCount--;
		if (BuildOptions.isDebugBuild()) {
			Log.d(TAG,"Open count decreased to " + sOpenCount);
		}
		// The database stays open while any opener has not yet closed it.
		if (sOpenCount > 0) {
			return;
		}
		if (BuildOptions.isDebugBuild()) {
			Log.d(TAG,"Database files closed");
		}
		sDb.close();
		sDb = null;
	}
	
	private static void createDbIfNotExists(SQLiteDatabase db) {
		try {
			File myDbFile = new File(Utility.getUsersDataPath("peldara.db"));
			// tablesAreCreated queries sDb, so sDb must be assigned before this runs.
			if (myDbFile.exists() && tablesAreCreated()) {
				return;
			}
			DatabaseHelper.createDatabase(db);
		} catch (Exception e) {
			if (BuildOptions.isDebugBuild()) {
				Log.i(TAG,"Could not create the database " + e.getMessage());
			}
		}
	}
	
	private static boolean tablesAreCreated() {
        // Any row in sqlite_master counts as created, whichever tables it names.
        Cursor cursor = sDb.rawQuery("SELECT name FROM sqlite_master",null);
        if (cursor.getCount() > 0) {
        	return true;
        }
		return false;
	}
}
