package com.peldara.player;

import com.peldara.player.util.Utility;

import java.io.File;
import java.sql.SQLException;

/**
 * This class is used to encapsulate the Sqlite database for storing information about bookmarks.
 */
public class SavedBookmarkDb extends Db
{
	// Constants
	public static final String TABLE_NAME = "bookmarks";
	public static final String BOOKMARK_ID = "_id";
	public static final String BOOK_ID = "book_id";
	public static final String POSITION = "position";
	public static final String DATETIME = "datetime";
	public static final String LABEL = "label";
	public static final String NOTES = "notes";
	public static final String AUDIO_FILE_NAME = "audio_file";
	/**
	 * Audio bookmarks for a book live in a subdirectory named by the book id under this root;
	 * deleteAllBookmarks empties and removes it.
	 */
	public static final String AUDIO_BOOKMARK_ROOT = Utility.getUsersDataPath("audiobookmarks/");

	// Debugging
	private static final String TAG = "BookmarkDb";

	//
	// Public Static Methods
	//

	/**
	 * Returns a bookmark table cursor for a book
	 *
	 * @param bookId
	 * @return Cursor
	 * @throws SQLException 
	 */
	public static Cursor getBookmarks(long bookId) throws SQLException
	{
		// Row order follows the user preference: by position ascending, or newest first.
		// SavedBookmarkSelection maps list rows to cursor rows by index, so both come from this
		// one query.
		try	{			
			String sortString = null;
			if (Preferences.sortManualBookmarksByPosition())
				{ sortString = POSITION + " ASC"; }
			else
				{sortString = DATETIME + " DESC"; }
			
			Cursor cursor = 
				sDb.query(
						true, // (true => return distinct values)
						TABLE_NAME,
						new String[] {
								BOOKMARK_ID, POSITION, DATETIME, LABEL, NOTES, AUDIO_FILE_NAME
						},
						BOOK_ID + "=" + bookId,
						null, null, null,
						sortString,
						null);
			// The cursor is returned on its first row; on any exception null is returned instead.
			if (cursor != null) {
				cursor.moveToFirst();
			}
			return cursor;
		}
		catch (Exception e) { Trap.display(e); return null; }
	}

	/**
	 * Returns a bookmark table cursor for a single bookmark
	 *
	 * @param bookId
	 * @param position
	 * @return Cursor
	 * @throws SQLException 
	 */
	public static Cursor getBookmark(long bookId, int position) throws SQLException
	{
		try	{			
			Cursor cursor = 
				sDb.query(
						true, // (true => return distinct values)
						TABLE_NAME,
						new String[] {
								BOOKMARK_ID, POSITION, DATETIME, LABEL, NOTES, AUDIO_FILE_NAME
						},
						BOOK_ID + "=" + bookId + " and " + POSITION + "=" + position,
						null, null, null,
						POSITION + " ASC",
						null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
			return cursor;
		}
		catch (Exception e) { Trap.display(e); return null; }
	}

	/**
	 * Creates a new bookmark table entry.
	 *
	 * @param bookId
	 * @param position
	 * @param label
	 * @param notes
	 * @param audioFile
	 * @return row id of the new entry, or -1 on error
	 */
	public static long createBookmark(long bookId, int position, String label, String notes, String audioFile)
	{
		try	{
			if (BuildOptions.isDebugBuild()) {
				Log.v(TAG, "createBookmark");
			}
			
			// Set initial field values
			ContentValues initialValues = new ContentValues();

			initialValues.put(BOOK_ID, bookId);
			initialValues.put(POSITION, position);
			
			Time now = new Time();
			now.setToNow();
			// Saved as RFC 3339 text; SavedBookmarkSelection parses it back with parse3339.
			initialValues.put(DATETIME, now.format3339());
			initialValues.put(LABEL, label);
			initialValues.put(NOTES, notes);
			initialValues.put(AUDIO_FILE_NAME, audioFile);

			// Create bookmark entry
			return sDb.insert(TABLE_NAME, null, initialValues);
		}
		catch (Exception e) { Trap.display(e); }
		return -1;
	}

	/**
	 * Deletes the bookmark in the table with the given id.
	 * 
	 * @param bookmarkId
	 * @return true if the bookmark was successfully deleted.
	 */
	public static boolean deleteBookmark(long bookmarkId)
	{
		try	{
			if (BuildOptions.isDebugBuild()) {
				Log.v(TAG, "deleteBookmarkPosition");
			}
			
			// Get audio file name, if any
			Cursor cursor = sDb.query(true,	TABLE_NAME,
					new String[] {AUDIO_FILE_NAME},
					BOOKMARK_ID + "=" + bookmarkId,
					null, null, null, null,	null);
			// The audio file goes before the row, because its name is read from the row. No row
			// for this id means no file and a false result below.
			cursor.moveToFirst();
			if (! cursor.isAfterLast())
			{
				deleteBookmarkAudioFile(cursor);
			}
			
			cursor.close();
			
			// Delete bookmark entry
			if (sDb.delete(TABLE_NAME, BOOKMARK_ID + "=" + bookmarkId, null) > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e) { Trap.display(e); }
		return false;
	}

	/*
	 * Deletes all the bookmark in the table with the given book id.
	 * 
	 * @param bookId
	 * @return true if all bookmarks were successfully deleted.
	 */
	public static boolean deleteAllBookmarks(long bookId)
	{
		try	{
			// Get all audio bookmark files to delete
			Cursor cursor = getBookmarks(bookId);
			cursor.moveToFirst();
			while (! cursor.isAfterLast())
			{
				deleteBookmarkAudioFile(cursor);
				cursor.moveToNext();
			}
			
			cursor.close();
			
			// Delete audio bookmark directory
			String audioBookmarkDirectory = AUDIO_BOOKMARK_ROOT + bookId + "/";
			File audioDirectory = new File(audioBookmarkDirectory);
			// File.delete removes a directory only when it is empty, so its files go first.
			// listFiles gives null when the directory does not exist.
			File[] audioFiles = audioDirectory.listFiles();
			if (audioFiles != null) {
				int count = audioFiles.length;
				for (int i = 0; i < count; i++) {
					audioFiles[i].delete();
				}
			}
			audioDirectory.delete();
			
			// Delete entries from database
			if (sDb.delete(TABLE_NAME, BOOK_ID + "=" + bookId, null) > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e) { Trap.display(e); }
		return false;
	}

	/**
	 * Update the bookmark with given Id
	 * 
	 * @param bookmarkId 
	 * @param label
	 * @param notes
	 * @param audioFileName
	 * @return true if updated
	 */
	public static boolean updateBookmark(long bookmarkId, String label, String notes, String audioFileName)
	{
		try	{
			if (BuildOptions.isDebugBuild()) {
				Log.v(TAG, "updateBookmark");
			}
		
			// Position and datetime are left unchanged; only these three columns are rewritten.
			ContentValues args = new ContentValues();
			args.put(LABEL, label);
			args.put(NOTES, notes);
			args.put(AUDIO_FILE_NAME, audioFileName);
			if (sDb.update(TABLE_NAME, args, BOOKMARK_ID + "=" + bookmarkId, null) > 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e) { Trap.display(e); }
		return false;
	}

	//
	// Private Methods
	//

	/**
	 * Delete the audio bookmark associated with the current cursor.
	 * (Assumes the given cursor points to a bookmark entry.)
	 * 
	 * @param cursor
	 */
	private static void deleteBookmarkAudioFile(Cursor cursor)
	{
		try {
			// The stored name is used as the path itself, not joined to AUDIO_BOOKMARK_ROOT.
			// Exceptions are caught here so a failed file delete never stops the row delete.
			String audioFileName = cursor.getString(AUDIO_FILE_NAME);
			if (audioFileName != null)
			{
				File f = new File(audioFileName);
				if (f.exists())
				{
					f.delete();
				}
			}
		}
		catch (Exception e) { Trap.display(e); }
	}
}
