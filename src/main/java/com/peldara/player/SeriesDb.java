/*
 * Stores series rows that can nest under a parent series through a parent id and a sequence
 * number, and walks that tree to find books. Creating a series reuses any row that already has the
 * same name. Changing a parent or deleting a series recounts the affected parents, and a parent
 * whose child-series count plus book count falls below one is deleted, which can cascade upward
 * through deleteSeries. The navigation methods climb to the parent to find the neighbouring series
 * by sequence, then descend through first or last children until they reach a series with no
 * children, where BookDb picks the book. Each method catches exceptions, reports them through
 * Trap.display and returns a fallback value.
 */
package com.peldara.player;


import com.peldara.player.util.DatabaseUtils;

/**
 * The series database only stores series information.  It has a relationship
 * with the book database.
 */
public class SeriesDb extends Db {

	public static final String TABLE_NAME = "series";
	public static final String SERIES_ID = "_id";
	public static final String SERIES_NAME = "series_name";
	public static final String AUTHOR_NAME = "author_name";
	public static final String NUMBER_OF_BOOKS = "number_of_books";
	public static final String PARENT_SERIES_ID = "parent_series_id";
	public static final String PARENT_SERIES_SEQUENCE = "parent_series_sequence";

	/**
	 * Marks a top-level series in PARENT_SERIES_ID, and is also what the lookups return for a
	 * missing row or a failure.
	 */
	public static final long NO_SERIES_ID = -1;

	private static final String TAG = "SeriesDb";

	/**
	 * @return A series id value to be used by the caller for other database
	 *         operations.
	 */
	public static long createSeries(String seriesName, String authorName) {
		// The lookup matches on the name alone, not the author, so two authors with the same
		// series name share one row. The name is escaped with sqlEscapeString so quotes in it
		// cannot break the where clause.
		try {
			if (BuildOptions.isDebugBuild())
				Log.v(TAG, "createSeries");
			Cursor c = sDb.query(TABLE_NAME,
					new String[] { SERIES_ID, NUMBER_OF_BOOKS },
					SERIES_NAME + "="
							+ DatabaseUtils.sqlEscapeString(seriesName),
					null, null, null, null);
			int seriesCount = c.getCount();
			if (seriesCount > 0) {
				// A series with the same name already exists, just return
				// its id
				c.moveToFirst();
				long rowId = c.getLong(0);
				c.close();
				return rowId;
			} else {
				c.close();
			}

			ContentValues contentValues = new ContentValues();
			contentValues.put(SERIES_NAME, seriesName);
			contentValues.put(AUTHOR_NAME, authorName);
			// A new series starts with a count of one, at top level, with sequence 0; the
			// navigation methods treat sequence 0 as having no position among siblings.
			contentValues.put(NUMBER_OF_BOOKS, 1);
			contentValues.put(PARENT_SERIES_ID, NO_SERIES_ID);
			contentValues.put(PARENT_SERIES_SEQUENCE, 0);
			// SQLiteDatabase.insert returns -1 on failure, which is the same value as
			// NO_SERIES_ID.
			return sDb.insert(TABLE_NAME, null, contentValues);
		} catch (Exception ex) {
			Trap.display(ex);
			return NO_SERIES_ID;
		}
	}
	
	public static boolean updateParentSeries(long seriesId, long parentSeriesId, int parentSeriesSequence) {
		try {
			if (BuildOptions.isDebugBuild())
				Log.v(TAG, "updateParentSeries");
			// The old parent must be read before the update overwrites it, otherwise its count
			// could not be refreshed afterwards.
			long oldParentSeriesId = getParentSeriesId(seriesId);
			ContentValues contentValues = new ContentValues();
			contentValues.put(PARENT_SERIES_ID, parentSeriesId);
			contentValues.put(PARENT_SERIES_SEQUENCE, parentSeriesSequence);
			boolean result = sDb.update(TABLE_NAME, contentValues, SERIES_ID
					+ "=" + seriesId, null) > 0;
			// The new parent and a former one are recounted; the count can delete a parent that
			// comes out empty.
			updateSeriesBookCount(parentSeriesId);
			// Skipping the old parent when it equals the new one avoids recounting the same series
			// twice.
			if (oldParentSeriesId != NO_SERIES_ID && oldParentSeriesId != parentSeriesId)
				updateSeriesBookCount(oldParentSeriesId);
			return result;
		} catch (Exception ex) {
			Trap.display(ex);
			return false;
		}
	}
	
	public static long getParentSeriesId(long seriesId) {
		try {
			Cursor c = sDb.query(TABLE_NAME, new String[] { PARENT_SERIES_ID },
					SERIES_ID + "=" + seriesId, null, null, null, null);
			// On an empty cursor, moveToFirst leaves it after the last row, so a missing series
			// reads as top-level.
			c.moveToFirst();
			long result;
			if (!c.isAfterLast()) {
				result = c.getLong(0);
			}
			else {
				result = NO_SERIES_ID;
			}
			c.close();
			return result;
		} catch (Exception ex) {
			Trap.display(ex);
			return NO_SERIES_ID;
		}
	}
	
	public static int getParentSeriesSequence(long seriesId) {
		try {
			Cursor c = sDb.query(TABLE_NAME, new String[] { PARENT_SERIES_SEQUENCE },
					SERIES_ID + "=" + seriesId, null, null, null, null);
			c.moveToFirst();
			int result;
			if (!c.isAfterLast()) {
				result = c.getInt(0);
			}
			else {
				// A missing series gets sequence 0, the same as a series that has no position.
				result = 0;
			}
			c.close();
			return result;
		} catch (Exception ex) {
			Trap.display(ex);
			return 0;
		}
	}

	/**
	 * Example: series 7 sits under parent 3 at sequence 2, and its siblings 6 and 9 sit at
	 * sequences 1 and 4. The query returns 9, and the result is the first book of 9. If 7 were at
	 * sequence 4, no row would match and the search would move up to find the series that follows
	 * 3.
	 */
	public static long getNextSeriesFirstBookId(long seriesId) {
		try {
			if (BuildOptions.isDebugBuild())
				Log.i(TAG, "getNextSeriesFirstBookId called for seriesId " + seriesId);
			
			long parentSeriesId = getParentSeriesId(seriesId);
			if (parentSeriesId == NO_SERIES_ID)
				return BookDb.NO_BOOK_ID;

			if (BuildOptions.isDebugBuild())
				Log.i(TAG, "getNextSeriesFirstBookId parentSeriesId " + parentSeriesId);
				
			int parentSeriesSequence = getParentSeriesSequence(seriesId);
			// A sequence of 0 has no defined successor, so the search stops here rather than
			// treating every sibling as following.
			if (parentSeriesSequence == 0)
				return BookDb.NO_BOOK_ID;

			if (BuildOptions.isDebugBuild())
				Log.i(TAG, "getNextSeriesFirstBookId parentSeriesSequence " + parentSeriesSequence);
				
			// Ascending order makes the first row the nearest following sibling.
			Cursor cSeries = sDb.query(TABLE_NAME, new String[] { SERIES_ID },
					PARENT_SERIES_ID + "=" + parentSeriesId
							+ " and " + PARENT_SERIES_SEQUENCE + " > "
							+ parentSeriesSequence, null, null, null,
					PARENT_SERIES_SEQUENCE + " ASC");

			if (BuildOptions.isDebugBuild())
				Log.i(TAG, "getNextSeriesFirstBookId cursor count " + cSeries.getCount());
			
			long nextSeriesId = NO_SERIES_ID;

			cSeries.moveToFirst();
			// Take the first following series by series sequence
			if (!cSeries.isAfterLast()) {
				nextSeriesId = cSeries.getLong(0);
				if (BuildOptions.isDebugBuild())
					Log.i(TAG, "getNextSeriesFirstBookId nextSeriesId " + nextSeriesId);
			}
			cSeries.close();
			if (nextSeriesId == NO_SERIES_ID) {
				// The recursion ends at a top-level series, whose parent is NO_SERIES_ID.
				return getNextSeriesFirstBookId(parentSeriesId);
			}
			else {
				return getFirstBookInSeries(nextSeriesId);
			}
		} catch (Exception ex) {
			Trap.display(ex);
			return BookDb.NO_BOOK_ID;
		}
	}

	public static long getPreviousSeriesLastBookId(long seriesId) {
		try {
			if (BuildOptions.isDebugBuild())
				Log.i(TAG, "getPreviousSeriesLastBookId called for seriesId " + seriesId);
			
			long parentSeriesId = getParentSeriesId(seriesId);
			if (parentSeriesId == NO_SERIES_ID)
				return BookDb.NO_BOOK_ID;

			if (BuildOptions.isDebugBuild())
				Log.i(TAG, "getPreviousSeriesLastBookId parentSeriesId " + parentSeriesId);
				
			int parentSeriesSequence = getParentSeriesSequence(seriesId);
			if (parentSeriesSequence == 0)
				return BookDb.NO_BOOK_ID;

			if (BuildOptions.isDebugBuild())
				Log.i(TAG, "getPreviousSeriesLastBookId parentSeriesSequence " + parentSeriesSequence);
				
			// The rows are still sorted ascending, so the last row is the nearest preceding
			// sibling. For siblings at sequences 1 and 3 before sequence 4, the one at 3 is taken.
			Cursor cSeries = sDb.query(TABLE_NAME, new String[] { SERIES_ID },
					PARENT_SERIES_ID + "=" + parentSeriesId
							+ " and " + PARENT_SERIES_SEQUENCE + " < "
							+ parentSeriesSequence, null, null, null,
					PARENT_SERIES_SEQUENCE + " ASC");

			if (BuildOptions.isDebugBuild())
				Log.i(TAG, "getPreviousSeriesLastBookId cursor count " + cSeries.getCount());
			
			long previousSeriesId = NO_SERIES_ID;

			// Take the last preceding series by series sequence
			cSeries.moveToLast();
			// An empty cursor reports isAfterLast as true even after moveToLast, so
			// previousSeriesId stays NO_SERIES_ID.
			if (!cSeries.isAfterLast()) {
				previousSeriesId = cSeries.getLong(0);
				if (BuildOptions.isDebugBuild())
					Log.i(TAG, "getPreviousSeriesLastBookId previous series Id " + previousSeriesId);
			}
			cSeries.close();
			if (previousSeriesId == NO_SERIES_ID) {
				return getPreviousSeriesLastBookId(parentSeriesId);
			}
			else {
				return getLastBookInSeries(previousSeriesId);
			}
		} catch (Exception ex) {
			Trap.display(ex);
			return BookDb.NO_BOOK_ID;
		}
	}

	/**
	 * Descends through the lowest-sequence child at each level until it reaches a series with no
	 * child series, then asks BookDb for that series' first book.
	 */
	public static long getFirstBookInSeries(long seriesId) {
		try {
			if (BuildOptions.isDebugBuild())
				Log.v(TAG, "getFirstBookInSeries called for seriesId " + seriesId);
			
			Cursor cSeries = sDb.query(true, TABLE_NAME, new String[] { SERIES_ID },
					PARENT_SERIES_ID + "=" + seriesId, null,
					null, null, PARENT_SERIES_SEQUENCE + " ASC", null);
			if (BuildOptions.isDebugBuild())
				Log.v(TAG, "getFirstBookInSeries cursor count " + cSeries.getCount());

			cSeries.moveToFirst();
			long childSeriesId = NO_SERIES_ID;
			
			// Take the first child series by series sequence
			if (!cSeries.isAfterLast()) {
				childSeriesId = cSeries.getLong(0);
				if (BuildOptions.isDebugBuild())
					Log.v(TAG, "getFirstBookInSeries first child seriesId " + childSeriesId);
			}
			cSeries.close();
			
			if (childSeriesId == NO_SERIES_ID) {
				return BookDb.getFirstBookInSeries(seriesId);
			}
			else {
				return getFirstBookInSeries(childSeriesId);
			}
		} catch (Exception ex) {
			Trap.display(ex);
			return BookDb.NO_BOOK_ID;
		}
	}

	/**
	 * Mirrors getFirstBookInSeries, but it descends through the highest-sequence child at each
	 * level.
	 */
	public static long getLastBookInSeries(long seriesId) {
		try {
			if (BuildOptions.isDebugBuild())
				Log.v(TAG, "getLastBookInSeries called for seriesId " + seriesId);

			Cursor cSeries = sDb.query(true, TABLE_NAME, new String[] { SERIES_ID },
					PARENT_SERIES_ID + "=" + seriesId, null,
					null, null, PARENT_SERIES_SEQUENCE + " ASC", null);
			if (BuildOptions.isDebugBuild())
				Log.v(TAG, "getLastBookInSeries cursor count " + cSeries.getCount());

			long childSeriesId = NO_SERIES_ID;
			
			// Take the last child series by series sequence
			cSeries.moveToLast();
			if (!cSeries.isAfterLast()) {
				childSeriesId = cSeries.getLong(0);
				if (BuildOptions.isDebugBuild())
					Log.v(TAG, "getLastBookInSeries last child seriesId " + childSeriesId);
			}
			cSeries.close();
			
			if (childSeriesId == NO_SERIES_ID) {
				return BookDb.getLastBookInSeries(seriesId);
			}
			else {
				return getLastBookInSeries(childSeriesId);
			}
		} catch (Exception ex) {
			Trap.display(ex);
			return BookDb.NO_BOOK_ID;
		}
	}
	
	/**
	 * @param seriesId Series ID to find the most recent play time for.
	 * @return the most recent last play date of books in the series or a
	 *         sub-series.  Returns null if no books with play dates are found. 
	 */
	public static String getSeriesMostRecentPlayTime(long seriesId) {
		return getSeriesMostRecentDateTime(seriesId, BookDb.LAST_PLAY_DATETIME);
	}

	/**
	 * @param seriesId Series ID to find the most recent created time for.
	 * @return the most recent created date of books in the series or a
	 *         sub-series.  Returns null if no books with created dates are found. 
	 */
	public static String getSeriesMostRecentCreatedDateTime(long seriesId) {
		return getSeriesMostRecentDateTime(seriesId, BookDb.CREATED_DATETIME);
	}

	/**
	 * Starts with the value BookDb gives for books directly in this series, then recurses into
	 * every child series and keeps the greatest string. The result is null only if nothing in the
	 * subtree has a value.
	 */
	private static String getSeriesMostRecentDateTime(long seriesId, String column) {
		try {
			if (BuildOptions.isDebugBuild())
				Log.v(TAG, "getSeriesMostRecentDateTime " + column);
			String mostRecentDateTime = BookDb.getSeriesMostRecentDateTime(seriesId, column);
			Cursor cSeries = sDb.query(true, TABLE_NAME, new String[] { SERIES_ID },
					PARENT_SERIES_ID + "=" + seriesId, null,
					null, null, null, null);
			cSeries.moveToFirst();
			// Check child series
			while (!cSeries.isAfterLast()) {
				long childSeriesId = cSeries.getLong(0);
				String childSeriesMostRecentDateTime = getSeriesMostRecentDateTime(childSeriesId, column);
				// When this level has no value yet, the child's value is taken even if it is also
				// null.
				if (mostRecentDateTime == null) {
					mostRecentDateTime = childSeriesMostRecentDateTime;
				}
				else if (childSeriesMostRecentDateTime != null) {
					// Date-times are compared as text without case, so a later time must sort
					// after an earlier one as a string.
					if (mostRecentDateTime.compareToIgnoreCase(
							childSeriesMostRecentDateTime) < 0)
						mostRecentDateTime = childSeriesMostRecentDateTime;
				}
				cSeries.moveToNext();
			}
			cSeries.close();
			return mostRecentDateTime;
		} catch (Exception ex) {
			Trap.display(ex);
			return null;
		}
	}

	/**
	 * Returns a cursor already at its first row; the caller owns it and must close it. Child
	 * series come back in no particular order, and the result is null on failure.
	 */
	public static Cursor getSeriesListByParentSeries(long parentSeriesId) {
		try {
			if (BuildOptions.isDebugBuild())
				Log.v(TAG, "getSeriesListBySeries");
			Cursor c = sDb.query(true, TABLE_NAME, new String[] { SERIES_ID,
					SERIES_NAME, AUTHOR_NAME, NUMBER_OF_BOOKS, PARENT_SERIES_SEQUENCE },
					SeriesDb.PARENT_SERIES_ID + "=" + parentSeriesId, null, null,
					null, null, null);
			c.moveToFirst();
			return c;
		} catch (Exception ex) {
			Trap.display(ex);
			return null;
		}
	}

	/**
	 * The distinct query lists a name shared by several rows only once, sorted ascending.
	 */
	public static Cursor getAllSeriesNames() {
		try {
			if (BuildOptions.isDebugBuild())
				Log.v(TAG, "getAllSeriesNames");
			Cursor c = sDb.query(true, TABLE_NAME,
					new String[] { SERIES_NAME }, null, null, null, null,
					SERIES_NAME + " ASC", null);
			c.moveToFirst();
			return c;
		} catch (Exception ex) {
			Trap.display(ex);
			return null;
		}
	}
	
	/**
	 * Returns null for a missing series but an empty string on an exception, so callers must
	 * handle both.
	 */
	public static String getSeriesName(long seriesId) {
		try {
			Cursor c = sDb.query(TABLE_NAME,
					new String[] { SERIES_NAME }, SERIES_ID + "=" + seriesId, null, null, null,
					null);
			String result = null;
			c.moveToFirst();
			if (!c.isAfterLast()) {
				result = c.getString(0);
			}
			c.close();
			return result;
		} catch (Exception ex) {
			Trap.display(ex);
			return "";
		}
	}

	/**
	 * The columns come back in this order: name, author, count, parent id, parent sequence. The
	 * cursor is at its first row, and the caller must close it.
	 */
	public static Cursor getSeries(long seriesId) {
		try {
			Cursor c = sDb.query(TABLE_NAME, new String[] { SERIES_NAME,
					AUTHOR_NAME, NUMBER_OF_BOOKS, PARENT_SERIES_ID, PARENT_SERIES_SEQUENCE }, SERIES_ID
					+ "=" + seriesId, null, null, null, null);
			c.moveToFirst();
			return c;
		} catch (Exception ex) {
			Trap.display(ex);
			return null;
		}
	}
	
	/**
	 * @return The series name with parent series name(s) if any.
	 */
	public static String getSeriesHierarchyName(long seriesId) {
		// The recursion builds the root name first. A top-level series "A" containing "B" gives "A
		// <- B", and one more level down gives "A <- B <- C".
		try {
			Cursor c = sDb.query(TABLE_NAME, new String[] { SERIES_NAME, PARENT_SERIES_ID}, 
					SERIES_ID + "=" + seriesId, null, null, null, null);
			String result = null;
			c.moveToFirst();
			if (!c.isAfterLast()) {
				long parentSeriesId = c.getLong(1);
				if (parentSeriesId != NO_SERIES_ID) {
					result = getSeriesHierarchyName(parentSeriesId) + " <- " +
								c.getString(0);
				}
				else {
					// A missing series yields null here, which the recursion above would join as
					// the text "null".
					result = c.getString(0);
				}
			}
			c.close();
			return result;
		} catch (Exception ex) {
			Trap.display(ex);
			return "";
		}
	}
	
	/**
	 * Checks if the series id we are checking for is a parent of this series id.
	 */
	public static boolean seriesIsMyParent(long seriesId, long checkForParentSeriesId) {
		// Walks up the parent chain, so this returns true when checkForParentSeriesId is any
		// ancestor, not just the direct parent. It returns false once a top-level series is
		// reached, and true if an exception occurs.
		try {
			long myParentSeriesId = getParentSeriesId(seriesId);
			if (myParentSeriesId == NO_SERIES_ID)
				return false;
			else if (myParentSeriesId == checkForParentSeriesId)
				return true;
			else {
				return seriesIsMyParent(myParentSeriesId, checkForParentSeriesId);
			}
		}
		catch (Exception ex) {
			Trap.display(ex);
			return true;
		}
	}

	/**
	 * Counts only the direct child series rows under this id, not books and not deeper
	 * descendants; it returns 0 on error.
	 */
	public static int getSeriesCount(long seriesId) {
		try {
			// Manually count the child series entries of this series
			Cursor cSeries = sDb.rawQuery("SELECT * FROM " + TABLE_NAME
					+ " WHERE " + PARENT_SERIES_ID + "=" + seriesId, null);
			int seriesCount = cSeries.getCount();
			cSeries.close();
			return seriesCount;
		} catch (Exception ex) {
			Trap.display(ex);
			return 0;
		}
	}

	public static boolean setNumberOfBooks(long seriesId, int numberOfBooks) {
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(NUMBER_OF_BOOKS, numberOfBooks);
			// Returns true only if a row with this id existed and was updated.
			if (sDb.update(TABLE_NAME, contentValues, SERIES_ID + "="
					+ seriesId, null) > 0) {
				return true;
			}
			return false;
		} catch (Exception ex) {
			Trap.display(ex);
			return false;
		}
	}

	/**
	 * @return True if the series was successfully deleted, or no such series
	 *         exists in the database.
	 */
	public static boolean deleteSeries(long seriesId) {
		try {
			// The parent id is read before the delete so the parent can be recounted once this row
			// is gone.
			Cursor c = sDb.query(TABLE_NAME, new String[] { PARENT_SERIES_ID },
					SERIES_ID + "=" + seriesId, null, null, null, null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				int parentSeriesId = c.getInt(0);
				c.close();
				boolean result = sDb.delete(TABLE_NAME, SERIES_ID + "=" + seriesId, null) > 0;
				// A top-level series has no parent to recount.
				if (parentSeriesId != NO_SERIES_ID) {
					// The recount can delete the parent if this was its last member, and that
					// delete recounts the grandparent in turn.
					updateSeriesBookCount(parentSeriesId);	
				}
				return result;
			} else {
				c.close();
				// Series does not exist, consider this function successful.
				return true;
			}
		} catch (Exception ex) {
			Trap.display(ex);
			return false;
		}
	}
	
	/**
	 * The stored count is the number of direct child series plus the count BookDb.getSeriesCount
	 * gives for this id. For example, one child series and two books store 3.
	 */
	private static boolean updateSeriesBookCount(long seriesId) {
		try {
			int seriesCount = getSeriesCount(seriesId);
			int booksInSeriesCount = BookDb.getSeriesCount(seriesId);
			
			int seriesBooksCount = seriesCount + booksInSeriesCount;
			// A series left with no child series and no books is removed, rather than stored with
			// a count of 0.
			if (seriesBooksCount < 1) {
				return deleteSeries(seriesId);
			}
			else {
				return setNumberOfBooks(seriesId, seriesBooksCount);	
			}
		}
		catch (Exception ex) {
			Trap.display(ex);
			return false;
		}
	}

}
