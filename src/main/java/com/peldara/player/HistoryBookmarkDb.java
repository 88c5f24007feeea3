/*
 * Keeps one row per history event of a book in the position_history table, through sDb. getHistory
 * returns a book's rows with the newest sequence first and already moved to the first row.
 * createHistoryPosition inserts a row with the first action and its time, and
 * updateHistoryPosition later sets the second action and its time on that same row. Each method
 * catches any exception, reports it through Trap, and returns null, -1 or false.
 */
package com.peldara.player;


public class HistoryBookmarkDb extends Db
{
	public static final String TABLE_NAME = "position_history";

	public static final String HISTORY_ID      = "_id";
	public static final String BOOK_ID         = "book_id";
	public static final String SEQUENCE        = "sequence";
	public static final String POSITION        = "position";
	public static final String FIRST_ACTION    = "first_action";
	public static final String FIRST_DATETIME  = "first_datetime";
	public static final String SECOND_ACTION   = "second_action";
	public static final String SECOND_DATETIME = "second_datetime";

	private static final String TAG = "HistoryDb";

	// Return a Cursor over the history of the given book in the
	// database, newest sequence first
	public static Cursor getHistory(final long bookId) {
		try
		{
			// Descending sequence order puts the latest event at row 0, so moving the cursor
			// forward steps back in time, which is how undo walks the history.
			final Cursor cursor =
					sDb.query(true, TABLE_NAME, new String[] {
                  HISTORY_ID,
                  SEQUENCE,
                  POSITION,
						FIRST_ACTION,
						FIRST_DATETIME,
                  SECOND_ACTION,
                  SECOND_DATETIME
                  }, BOOK_ID + "=" + bookId, null,
						null, null, SEQUENCE + " DESC", null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
			return cursor;
		}
		catch (final Exception e) { Trap.display(e); }
		return null;
	}

	public static long createHistoryPosition(final long bookId,
													 final long sequence,
													 final int position,
													 final int firstAction)
	{
		try
		{
			if (BuildOptions.isDebugBuild()) Log.v(TAG, "createHistoryPosition");

			final ContentValues initialValues = new ContentValues();
			initialValues.put(BOOK_ID, bookId);
			initialValues.put(SEQUENCE, sequence);
			initialValues.put(POSITION, position);
			initialValues.put(FIRST_ACTION, firstAction);

			final Time now = new Time();
			now.setToNow();
			// Times are stored as RFC 3339 strings, which History reads back with parse3339.
			initialValues.put(FIRST_DATETIME, now.format3339());

			// A new row starts with ACTION_NONE as its second action until a nearby event is
			// combined into it.
			initialValues.put(SECOND_ACTION, History.ACTION_NONE);

			// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails; History
			// keeps this id as its last saved event.
			return sDb.insert(TABLE_NAME, null, initialValues);
		}
		catch (final Exception e) { Trap.display(e); }

		return -1;
	}

	public static boolean deleteHistoryPosition(final long historyId) {
		try
		{
			if (BuildOptions.isDebugBuild()) Log.v(TAG, "deleteHistoryPosition");

			return (sDb.delete(TABLE_NAME, HISTORY_ID + "=" + historyId,
										 null) > 0);
		}
		catch (final Exception e) { Trap.display(e); }

		return false;
	}

	public static boolean deleteHistory(final long bookId)
	{
		try
		{
			return (sDb.delete(TABLE_NAME, BOOK_ID + "=" + bookId, null) > 0);
		}
		catch (final Exception e) { Trap.display(e); }

		return false;
	}

	public static boolean
			updateHistoryPosition(final long historyRowId,
										 final int secondAction)
	{
		try
		{
			if (BuildOptions.isDebugBuild()) Log.v(TAG, "updateHistoryPosition"); 

			final ContentValues args = new ContentValues();
			args.put(SECOND_ACTION, secondAction);

			final Time now = new Time();
			now.setToNow();
			args.put(SECOND_DATETIME, now.format3339());

			// Position and first action are left unchanged, so a combined event keeps its original
			// position.
			return sDb.update(TABLE_NAME, args, HISTORY_ID + "=" + historyRowId,
									 null) > 0;
		}
		catch (final Exception e) { Trap.display(e); }

		return false;
	}
}
