package com.peldara.player;


// The History class saves and retrieves information about playing history so
// that with a single button click it is possible to back up to any of the
// last several play resume positions. This can be useful in several cases:
//
// 1. If you played some text that didn't make sense, then backed up to
//    to find out what you missed, you can get back to the resume position
//    when you started the unintelligible part without having to remember
//    when you started it.
//
// 2. After you dozed off while playing some text, you could back up to
//    when you dozed off so you didn't have to remember when that was.
//
// 3. If you have rewound or played a a chapter, then backed up to when
//    you started rewinding or playing, then can play the chapter again.
//
// 4. If you backed up further to listen to something you missed, then you
//    decide to skip over to another chapter, you can get back to where you
//    were before you backed up - because the skip to another chapter plays
//    will be recorded in history.

public class History
{
	/**
	 * Returned in place of a position, so callers must test for it before seeking.
	 */
	public static final int NO_MORE_EVENTS = -1;
   public static final int ACTION_NONE = 0;
	public static final int ACTION_START = 1;
	public static final int ACTION_STOP = 2;

	/**
	 * This is 2000, logged as 2 seconds, so positions and every threshold here are in
	 * milliseconds.
	 */
	private static final int JUMP_BACK_PRIOR_TO_STOP_AMOUNT = 2000;
	private static final int UNDO_IS_TOO_CLOSE_TO_PLAY_THRESHOLD = 5000;
	/**
	 * Undo play must move forward by more than this before its start is kept in history.
	 */
	private static final int SAVE_UNDO_PLAY_THRESHOLD = 20000;

	// if a stop is within 10 second before or after the last start/stop then
   // the time can be updated instead of creating a new history event
	private static final int COMBINE_PREVIOUS_POSITIONS_THRESHOLD = 10000;
	/**
	 * For example, a last event at 30000 absorbs an action at 38000 or 21000, but an action at
	 * 40000 is exactly 10000 away and creates a new event.
	 */
	private static final int COMBINE_LATER_POSITIONS_THRESHOLD = 10000;

	private static final String TAG = "History";

	private BookPlayer mBookPlayer = null;
	private Cursor mHistoryCursor = null;
	private boolean mUndoInProgress = false;

	/**
	 * -1 means there is no last event, and combining is skipped.
	 */
	private long mLastSavedHistoryId = -1;
	private long mLastSavedSequence = 0;
	private int mLastSavedPosition = 0;
	private int mLastUndoPosition = 0;
	private boolean mLastUndoPositionIsSet = false;

	public History(final BookPlayer bookPlayer)
	{
		try
		{
			if (BuildOptions.isDebugBuild()) Log.v(TAG, "openDataBase");

			mBookPlayer = bookPlayer;
			// The database must be open before the first query.
			Db.openDatabase();
			mHistoryCursor = getHistoryCursor();
		}
		catch (final Exception e) { Trap.display(e); }
	}

	public void release()
	{
		try
		{
			if (BuildOptions.isDebugBuild()) Log.v(TAG, "closeDataBase");

			// The cursor is closed while the database is still open.
			unloadBook();
			Db.closeDatabase();
			mBookPlayer = null;
		}
		catch (final Exception e) { Trap.display(e); }
	}

	public void loadNewBook()
	{
		try
		{
			if (BuildOptions.isDebugBuild()) Log.v(TAG, "loadNewBook");

			if (mHistoryCursor != null) mHistoryCursor.close();

			mHistoryCursor = getHistoryCursor();

			if (mHistoryCursor.getCount() > 0)
			{
				mHistoryCursor.moveToFirst();

				// The first row is the newest event, so new events continue its sequence and can
				// combine with its position.
				mLastSavedHistoryId = getHistoryId();
				mLastSavedSequence = getSequence();
				mLastSavedPosition = getPosition();

				// Limit history size since it could be set smaller than
				// the current size.
				refreshHistoryCursor();
			}
			else
			{
				mLastSavedHistoryId = -1;
				mLastSavedSequence = 0;
				mLastSavedPosition = 0;
			}

			// A new book never continues an undo from the previous book.
			mUndoInProgress = false;
		}
		catch (final Exception e) { Trap.display(e); }
	}

	// Get a full list of history for the book.
	public Cursor getHistoryCursor()
	{
		try
		{
			return HistoryBookmarkDb.getHistory(mBookPlayer.getBookId());
		}
		catch (final Exception e)
		{
			Trap.display(e);
			return null;
		}
	}

	// Removes history positions beyond the maximum and requeries the
	// history, keeping the cursor on the same sequence if it still exists,
	// otherwise on the first history position.
	public void refreshHistoryCursor()
	{
		try
		{
			// Cursor is not open
			if (mHistoryCursor == null) return;

			// Remember the sequence of the bookmark the cursor points to now.
			long currentSequence = -1;

			// If the cursor has rows and it is pointing at a bookmark
			if (mHistoryCursor.getCount() > 0 &&
				 !mHistoryCursor.isBeforeFirst() && !mHistoryCursor.isAfterLast())
			{
				// The row is remembered by sequence, not index, because the cursor is replaced and
				// deletions shift indexes.
				currentSequence = getSequence();
			}

			// This replaces mHistoryCursor with a fresh query, so the old row position is lost and
			// must be found again below.
			removeExtraHistoryPositions();

			// Move to the beginning with and records in case there were none
			// which were deleted
			mHistoryCursor.moveToFirst();

			// If the cursor had a current bookmark before we refreshed the list in the database
			// find that bookmark again
			if (currentSequence != -1 && mHistoryCursor.getCount() > 0)
			{
				while (mHistoryCursor.isAfterLast() == false)
				{
					// If this sequence matches the sequence of the current bookmark, then
					// we have moved to the new index of the current bookmark
					if (getSequence() == currentSequence) break;

					mHistoryCursor.moveToNext();
				}

				// If there is no longer a bookmark with the current bookmark sequence
				// move to the first book point
				if (mHistoryCursor.isAfterLast() == true)
				{
					// The remembered event was deleted, so fall back to the newest.
					mHistoryCursor.moveToFirst();
				}
			}

			if (BuildOptions.isDebugBuild() &&
				 mHistoryCursor.getCount() > 0 && currentSequence != getSequence())
			{
				Log.w(TAG, "Refreshing cursor changed sequence from " + currentSequence +
						" to sequence " + getSequence());
			}
		}
		catch (final Exception e) { Trap.display(e); }
	}

	// Delete all bookmarks for the current book
	public void deleteAllBookmarks()
	{
		try
		{
			int count = mHistoryCursor.getCount();

			// Delete all the bookmarks in the current cursor
			mHistoryCursor.moveToLast();
			// The loop is bounded by the starting count and walks from oldest to newest, deleting
			// by row id.
			while (count > 0)
			{
				final long bookmarkId = getHistoryId();
				HistoryBookmarkDb.deleteHistoryPosition(bookmarkId);
				count--;
				mHistoryCursor.moveToPrevious();
			}

			// Refresh the cursor to see that all bookmarks have been deleted
			mHistoryCursor = getHistoryCursor();
			mHistoryCursor.moveToFirst();
			// The id is reset so the next event cannot combine with a deleted row. The sequence is
			// kept, so new rows still sort newest.
			mLastSavedHistoryId = -1;
		}
		catch (final Exception e) { Trap.display(e); }
	}

	public void unloadBook()
	{
		try
		{
			if (BuildOptions.isDebugBuild()) Log.v(TAG, "unloadBook");

			if (mHistoryCursor != null)
			{
				mHistoryCursor.close();
				mHistoryCursor = null;
			}
		}
		catch (final Exception e) { Trap.display(e); }
	}

	// Returns the next play position to undo to, or -1 if there are no more
	// available positions to undo to.
	public int getNextUndoPosition()
	{
		try
		{
			// The cursor row is the undo state: each call moves to an older row and returns it, or
			// reports that the oldest has been passed.
			if (mUndoInProgress)
			{
				mHistoryCursor.moveToNext();
				if (mHistoryCursor.isAfterLast())
				{
					if (BuildOptions.isDebugBuild())
					{
						Log.d(TAG, "getNextUndoPosition - no more history positions");
					}

					return NO_MORE_EVENTS;
				}

				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "getNextUndoPosition - returning " +
							getHistoryPositionDescription());
				}

				return getPositionAdjustedForStopJumpBack();
			}

			// The first undo starts from the newest event; later calls step one event older each
			// time.
			mHistoryCursor.moveToFirst();
			if (mHistoryCursor.isAfterLast())
			{
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "getNextUndoPosition - history is empty");
				}

				return NO_MORE_EVENTS;
			}

			// This call also sets the player's resume range, so a row that is skipped below has
			// set it too; the later call for the next row replaces it.
			int position = getPositionAdjustedForStopJumpBack();

			// For example, with current play at 100000, a newest event at 97000 is only 3000 away,
			// which is under 5000, so the next older event is offered instead.
			if (positionIsTooCloseToCurrentPlayPosition(position))
			{
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "getNextUndoPosition - history sequence " +
							getSequence() + " position " + position +
							" is too close to current play position " +
							BookPlayer.getBookPlayer().getCurrentBookPosition());
				}

				mHistoryCursor.moveToNext();

				if (mHistoryCursor.isAfterLast())
				{
					if (BuildOptions.isDebugBuild())
					{
						Log.d(TAG, "getNextUndoPosition - no other history positions");
					}

					return NO_MORE_EVENTS;
				}

				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "getNextUndoPosition - returning " +
							getHistoryPositionDescription());
				}

				// Undo mode starts only once a position is actually returned; an empty or single
				// close event leaves it off.
				mUndoInProgress = true;
				position = getPositionAdjustedForStopJumpBack();
			}
			else
			{
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "getNextUndoPosition - returning first undo " +
							getHistoryPositionDescription());
				}

				mUndoInProgress = true;
			}

			return position;
		}
		catch (final Exception e)
		{
			Trap.display(e);
			return NO_MORE_EVENTS;
		}
	}

	public int getNextRedoPosition()
	{
		try
		{
			int position;

			if (mUndoInProgress)
			{
				// Move forward to a later event in the history to get to a
				// later play position
				mHistoryCursor.moveToPrevious();
				if (mHistoryCursor.isBeforeFirst())
				{
					if (BuildOptions.isDebugBuild())
					{
						Log.w(TAG, "getNextRedoPosition found nothing to redo");
					}

					// no more redo events exist
					mUndoInProgress = false;
					// Stepping past the newest event ends undo mode, so the next redo call logs a
					// warning and returns -1 without moving.
					return NO_MORE_EVENTS;
				}
				else
				{
					if (BuildOptions.isDebugBuild())
					{
						Log.d(TAG, "getNextRedoPosition - returning " +
								getHistoryPositionDescription());
					}

					position = getPositionAdjustedForStopJumpBack();
				}
			}
			else
			{
				// getNextRedoPosition was called when an undo was
				// not in progress, so makes no sense
				if (BuildOptions.isDebugBuild())
				{
					Log.w(TAG, "getNextRedoPosition called when no undo is in progress");
				}

				position = NO_MORE_EVENTS;
			}

			return position;
		}
		catch (final Exception e)
		{
			Trap.display(e);
			return NO_MORE_EVENTS;
		}
	}

	public boolean redoIsEnabled()
	{
		boolean redoEnabled = false;

		try
		{
			if (mUndoInProgress)
			{
				// Not being on the first row means a newer event exists to redo to.
				if (!mHistoryCursor.isFirst())
				{
					redoEnabled = true;
				}
			}
		}
		catch (final Exception e) { Trap.display(e); }

		return redoEnabled;
	}

	public boolean areThereMoreUndoEvents()
	{
		try
		{
			// if the cursor is at the last, then there are no more history events
			if (mHistoryCursor.isLast() || mHistoryCursor.isAfterLast())
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch (final Exception e) { Trap.display(e); }

		return false;
	}

	public void recordStartPosition(final int position, final boolean isBeingUndone)
	{
		try
		{
			// Both branches store the position clamped by the player's resume range.
			int positionAdjustedForResumeRange = mBookPlayer.adjustForResumeRange(position);

			if (isBeingUndone)
			{
				mUndoInProgress = true;

				// If play is being started at a previous play position, that
				// will sometimes be due to an undo operation. But not always,
				// since it could also be caused by a user choosing skip chapter
				// while undo is in progress. To be robust if then the user does an
				// undo that goes more than 20 seconds then stop, store the
				// position where that playback started.
				// If the playback started from an undo never goes more than 20
				// seconds, then the undo did not change the chapter or do a
				// big skip, so that there is no reason to save that undo event.
				// So all of that is accounted for, save the "undo" position
				// here then check it upon stop.
				mLastUndoPosition = positionAdjustedForResumeRange;
				// The start is held back and written only at stop time, after it is known whether
				// the undo play went far enough.
				mLastUndoPositionIsSet = true;
				if (BuildOptions.isDebugBuild())
				{
					Log.v(TAG, "Save undo start at " + position +
							" to log later if it plays more than 20 seconds");
				}
			}
			else //  play was started not as part of an undo" or redo" operation.
			{
				// Play was started not as part of an
				// undo, so add this as a new even in the history and turn
				// off any undo that was in progress.
				addEventToHistory(ACTION_START, positionAdjustedForResumeRange);
			}
		}
		catch (final Exception e) { Trap.display(e); }
	}

	public void recordStopPosition(final int position, final boolean playedFromUndo)
	{
		try
		{
			if (mUndoInProgress)
			{
				if (playedFromUndo)
				{
					// Without a held start, for example on a second stop from the same undo play,
					// only the stop is recorded.
					if (mLastUndoPositionIsSet)
					{
						mLastUndoPositionIsSet = false;
						// For example, an undo start at 60000 stopped at 85000 played 25000, so
						// the start is saved; stopped at 75000 it played 15000, and both start and
						// stop are dropped.
						if (shouldSaveUndoPlay(position))
						{
							if (BuildOptions.isDebugBuild())
							{
								Log.v(TAG, "Adding saved start at " + mLastUndoPosition +
										" because undo play time was more than 20 seconds");
							}
							addEventToHistory(ACTION_START, mLastUndoPosition);
						}
						else
						{
							if (BuildOptions.isDebugBuild())
							{
								Log.v(TAG, "Ignoring stop at " + position +
										" because undo play time is less than 20 seconds");
							}
							// don't record the stop position when the undo play
							// started and stopped within 20 seconds
							return;
						}
					}
				}
				else
				{
					// a new play event caused the undo to be turned off
					mUndoInProgress = false;

					// There was not a new resume position followed by 20 seconds
					// of play
					if (mLastUndoPositionIsSet)
					{
						if (BuildOptions.isDebugBuild())
						{
							Log.v(TAG,
									"Adding saved start at " + mLastUndoPosition +
									" because of non-undo play transition");
						}

						// The held start is written before the stop so that it gets the lower
						// sequence.
						addEventToHistory(ACTION_START, mLastUndoPosition);
						mLastUndoPositionIsSet = false;
					}
				}
			}

			// Reached for normal stops, saved undo plays and plays ending an undo.
			addEventToHistory(ACTION_STOP, position);
		}
		catch (final Exception e) { Trap.display(e); }
	}

	public boolean hasHistoryEvents()
	{
		try
		{
			if (mHistoryCursor.getCount() > 0) return true;
		}
		catch (final Exception e) { Trap.display(e); }

		return false;
	}

	public long getHistoryId(final Cursor cursor)
	{
		try
		{
			return cursor.getLong(cursor.getColumnIndexOrThrow(HistoryBookmarkDb.HISTORY_ID));
		}
		catch (final Exception e) { Trap.display(e); }

		return 0;
	}

	public long getSequence(final Cursor cursor)
	{
		try
		{
			return cursor.getLong(cursor.getColumnIndexOrThrow(HistoryBookmarkDb.SEQUENCE));
		}
		catch (final Exception e) { Trap.display(e); }

		return 0;
	}

	public int getPosition(final Cursor cursor)
	{
		try
		{
			return cursor.getInt(cursor.getColumnIndexOrThrow(HistoryBookmarkDb.POSITION));
		}
		catch (final Exception e) { Trap.display(e); }

		return 0;
	}

	public int getFirstAction(final Cursor cursor)
	{
		try
		{
			return cursor.getInt(cursor.getColumnIndexOrThrow(HistoryBookmarkDb.FIRST_ACTION));
		}
		catch (final Exception e) { Trap.display(e); }

		// Returning START on failure turns the stop jump-back off rather than moving the resume
		// point.
		return History.ACTION_START;
	}

	public int getSecondAction(final Cursor cursor)
	{
		try
		{
			return cursor.getInt(cursor.getColumnIndexOrThrow(HistoryBookmarkDb.SECOND_ACTION));
		}
		catch (final Exception e) { Trap.display(e); }

		return History.ACTION_START;
	}

	// Position of the history event, moved back a little before positions
	// where play stopped when that preference is turned on.
	public int getPositionAdjustedForStopJumpBack(final Cursor cursor)
	{
		int positionAdjustedForStopJumpBack = 0;

		try
		{
			final int actualPosition = getPosition(cursor);

			boolean jumpBackPriorToStop = Preferences.backupOnPlayResume();

			// If it is turned on, jumping back prior to the stop is only done when
			// neither action of the history event is a start. Positions where play
			// started are played from that point forward without a jump back.
			if (jumpBackPriorToStop == true)
			{
				final int firstAction = getFirstAction(cursor);
				final int secondAction = getSecondAction(cursor);

				// A row that was combined keeps a start as either action, so it never jumps back
				// even if its other action was a stop.
				if (firstAction == ACTION_START || secondAction == ACTION_START)
				{
					jumpBackPriorToStop = false;
				}
			}

			if (jumpBackPriorToStop == true)
			{
				// For example, a stop at 65000 resumes at 63000, and the resume range 63000..65000
				// is handed to the player so play stops correctly at the original spot.
				if (actualPosition > JUMP_BACK_PRIOR_TO_STOP_AMOUNT)
				{
					positionAdjustedForStopJumpBack = (actualPosition - JUMP_BACK_PRIOR_TO_STOP_AMOUNT);

					if (BuildOptions.isDebugBuild())
					{
						Log.v(TAG, "Backing up 2 seconds changes resume at " + actualPosition + " to " +
								positionAdjustedForStopJumpBack);
					}

					// Must make sure future stop at correct place before start:
					mBookPlayer.setResumePositionRange(positionAdjustedForStopJumpBack, actualPosition);
				}
				else
				{
					// At or below 2000 the adjusted position stays 0, so play resumes from the
					// start, with range 0..actualPosition.
					Log.v(TAG, "Backing up 2 seconds changes resume at " + actualPosition + " to start");

					// Must make sure future stop at correct place before start:
					mBookPlayer.setResumePositionRange(positionAdjustedForStopJumpBack, actualPosition);
				}
			}
			else
			{
				// No adjustment needed
				positionAdjustedForStopJumpBack = actualPosition;
			}
		}
		catch (final Exception e)
		{
			Trap.display(e);
			positionAdjustedForStopJumpBack = 0;
		}

		return positionAdjustedForStopJumpBack;
	}

	public Time getFirstDateTime(final Cursor cursor)
	{
		try
		{
			final String firstDateTime =
				cursor.getString(cursor.getColumnIndexOrThrow(HistoryBookmarkDb.FIRST_DATETIME));

			final Time firstParsedDateTime = new Time();

			// A null column, such as an unset second time, gives an unparsed Time, not null; null
			// is returned only on an exception.
			if (firstDateTime != null)
			{
				firstParsedDateTime.parse3339(firstDateTime);
			}

			return firstParsedDateTime;
		}
		catch (final Exception e) { Trap.display(e); }

		return null;
	}

	public Time getSecondDateTime(final Cursor cursor)
	{
		try
		{
			final String secondDateTime =
				cursor.getString(cursor.getColumnIndexOrThrow(HistoryBookmarkDb.SECOND_DATETIME));

			final Time secondParsedDateTime = new Time();

			if (secondDateTime != null)
			{
				secondParsedDateTime.parse3339(secondDateTime);
			}

			return secondParsedDateTime;
		}
		catch (final Exception e) { Trap.display(e); }

		return null;
	}

	private long getHistoryId()
	{
		try
		{
			return getHistoryId(mHistoryCursor);
		}
		catch (final Exception e) { Trap.display(e); }

		return -1;
	}

	private long getSequence()
	{
		try
		{
			if (mHistoryCursor == null)
			{
				Trap.display("getSequence called with no history loaded");
				return 0;
			}
			else
			{
				return getSequence(mHistoryCursor);
			}
		}
		catch (final Exception e) { Trap.display(e); }

		return 0;
	}

	private int getPosition()
	{
		try
		{
			return getPosition(mHistoryCursor);
		}
		catch (final Exception e) { Trap.display(e); }

		return 0;
	}

	private int getFirstAction()
	{
		try
		{
			return getFirstAction(mHistoryCursor);
		}
		catch (final Exception e) { Trap.display(e); }

		return 0;
	}

	private int getSecondAction()
	{
		try
		{
			return getSecondAction(mHistoryCursor);
		}
		catch (final Exception e) { Trap.display(e); }

		return 0;
	}

	// Adjusted position of the history event the cursor points to
	private int getPositionAdjustedForStopJumpBack()
	{
		try
		{
			return getPositionAdjustedForStopJumpBack(mHistoryCursor);
		}
		catch (final Exception e) { Trap.display(e); }

		return 0;
	}

	private String getHistoryPositionDescription()
	{
		String description = "";

		try
		{
			description = "sequence " + getSequence() +
				", position " + getPosition() +
				", first action " + getActionName(getFirstAction()) +
				", second action " + getActionName(getSecondAction());
		}
		catch (final Exception e) { Trap.display(e); }

		return description;
	}

	private boolean shouldSaveUndoPlay(final int undoStopPosition)
	{
		try
		{
			// Both conditions are required, so a stop behind the undo start, after rewinding,
			// never saves it.
			int playTime = undoStopPosition - mLastUndoPosition;

			// If the undo stop position is greater than the undo start
			// position, and the amount of time played in between is greater
			// than the 20 second threshold
			if (undoStopPosition > mLastUndoPosition && playTime > History.SAVE_UNDO_PLAY_THRESHOLD)
			{
				return true;
			}
		}
		catch (final Exception e) { Trap.display(e); }

		return false;
	}

	// If this event would have been added to the same resume position
	// as the last history event, then just record that the action that
	// changed the history went this far. Returns true if this history
	// event did combine with the last one, false if it didn't or the last
	// one doesn't exist.
	private boolean combinedWithLastHistoryPosition(final int action,
																	final int positionAdjustedForResumeRange)
	{
		try
		{
			// If we have a history event to compare against
			if (mLastSavedHistoryId != -1)
			{
				// if this play event time is after the last history event
				if (mLastSavedPosition <= positionAdjustedForResumeRange)
				{
					// A combined event keeps its original position; only the second action and its
					// time are overwritten. A third nearby action therefore replaces the second.
					final int distanceAfterLastTime =
						positionAdjustedForResumeRange - mLastSavedPosition;

					// Yes, if the resume time changed only minutely them
					// change the resume time for the last history event
					// instead of creating a whole new history event.

					if (distanceAfterLastTime < COMBINE_LATER_POSITIONS_THRESHOLD)
					{
						if (BuildOptions.isDebugBuild())
						{
							Log.v(TAG, "Can combine with position " + mLastSavedPosition +
									" because is only " + distanceAfterLastTime + " after last");

							Log.v(TAG, "Added to sequence " + mLastSavedSequence +
									" second action " + getActionName(action) +
									" at " + positionAdjustedForResumeRange);
						}

						// last save position does not change, just update the
						// first and second action

						HistoryBookmarkDb.updateHistoryPosition(mLastSavedHistoryId, action);

						return true;
					}

					// else record as a new history event
				}
				else // this event is before the last history event
				{
					// the distance between the two is always positive
					final int distanceBeforeLastTime =
						mLastSavedPosition - positionAdjustedForResumeRange;

					// The difference is strictly below 10000 to combine, the same rule as for
					// later positions.
					if (distanceBeforeLastTime < COMBINE_PREVIOUS_POSITIONS_THRESHOLD)
					{
						if (BuildOptions.isDebugBuild())
						{
							Log.v(TAG, "Can combine with position " + mLastSavedPosition +
									" because is only " + distanceBeforeLastTime + " before last");

							Log.v(TAG, "Added to sequence " + mLastSavedSequence +
									" second action " + getActionName(action) +
									" at " + positionAdjustedForResumeRange);
						}

						// last save position does not change, just update the
						// first and second action

						HistoryBookmarkDb.updateHistoryPosition(mLastSavedHistoryId, action);

						return true;
					}

					// else record as a new history event
				}
			}
		}
		catch (final Exception e) { Trap.display(e); }

		return false;
	}

	private static String getActionName(final int action)
	{
		try
		{
			switch(action)
			{
				case ACTION_START: return "START";
				case ACTION_STOP:  return "STOP";
			}
		}
		catch (final Exception e) { Trap.display(e); }

		return "UNKNOWN";
	}

	// if there are more history entries then allowed (usually there is only
	// one more), remove the ones in excess of the maximum
	private void removeExtraHistoryPositions()
	{
		try
		{
			int count = mHistoryCursor.getCount();

			do
			{
				// Delete all but the maximum number of bookmarks by
				// starting at the end

				mHistoryCursor.moveToLast();

				// Rows are deleted from the end, which is the oldest. The maximum is read again on
				// each pass, so a smaller preference trims several rows.
				while ( count > Preferences.getMaximumPlayHistoryBookmarks() )
				{
					// Delete the last bookmark
					final long bookmarkId = getHistoryId();
					// The cursor is moved before the delete, so it is read while the row still
					// exists.
					mHistoryCursor.moveToPrevious();
					HistoryBookmarkDb.deleteHistoryPosition(bookmarkId);
					count--;
				}

				// Leave the cursor pointing at a record requerying the database
				mHistoryCursor = getHistoryCursor();
				// The count comes from the requery, so the loop repeats if rows remain above the
				// maximum.
				count = mHistoryCursor.getCount();
			}
			// If the count is not limited to the maximum we should delete
			// another, so repeat this loop again.
			while ( count > Preferences.getMaximumPlayHistoryBookmarks());
		}
		catch (final Exception e) { Trap.display(e); }
	}

	// Records the action at the position, either by combining it with the
	// last history event or by creating a new history event.
	private void addEventToHistory(final int action, final int position)
	{
		try
		{
			// Even a combined event refreshes the cursor, so the updated second action is seen on
			// the next read.
			if (combinedWithLastHistoryPosition(action, position))
			{
				// nothing new was recorded, just updated an existing
				// history event. So refresh the cursor then return.
				refreshHistoryCursor();
				return;
			}

			// play has started from a new position which is not the same as
			// any resume postion history, so create a new history event with
			// this position as the first action resume position
			mLastSavedSequence++;

			if (BuildOptions.isDebugBuild())
			{
				Log.v(TAG, "addEventToHistory seqeuence " + mLastSavedSequence +
						" " + getActionName(action) + " at " + position);
			}

			// The sequence is incremented before insert, so the new row is the highest and becomes
			// the first row. A failed insert gives -1, which keeps the next event from combining.
			mLastSavedHistoryId =
				HistoryBookmarkDb.createHistoryPosition(mBookPlayer.getBookId(),
																	 mLastSavedSequence,
																	 position,
																	 action);
			// Later combining compares against this position, not against the row the undo cursor
			// is on.
			mLastSavedPosition = position;

			// since new history position is created, ensure the history cursor
			// refreshes and the oldest history position is removed if needed
			refreshHistoryCursor();
		}
		catch (final Exception e) { Trap.display(e); }
	}

	// if the distance between the current play position and the undo
	// start/stop position are too close to one another, then there is
	// no point in undoing to the previous position. So the undo will
	// not succeed.
	private boolean positionIsTooCloseToCurrentPlayPosition(final int positionAdjustedForResumeRange)
	{
		try
		{
			final int currentPlayPosition =
				BookPlayer.getBookPlayer().getCurrentBookPosition();

			int distanceFromCurrentPosition;

			// This is the absolute distance, so positions ahead of play count as close too.
			if (positionAdjustedForResumeRange < currentPlayPosition)
			{
				distanceFromCurrentPosition =
					(currentPlayPosition - positionAdjustedForResumeRange);
			}
			else
			{
				distanceFromCurrentPosition =
					(positionAdjustedForResumeRange - currentPlayPosition);
			}

			if (distanceFromCurrentPosition < UNDO_IS_TOO_CLOSE_TO_PLAY_THRESHOLD)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (final Exception e) { Trap.display(e); }

		return false;
	}
}
