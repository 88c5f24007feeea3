/*
 * Static helpers over the chapters table that read, insert, reorder and relabel a book's chapters
 * through the shared sDb handle inherited from Db. Every method catches any exception, passes it
 * to Trap.display and returns a neutral value (null, -1, false or 0), so callers learn of failure
 * only through that value. Read methods return a Cursor already moved to its first row. An empty
 * result leaves that cursor at index 0 with isAfterLast true. Within a book, chapters are ordered
 * by SEQUENCE. The insert, split and remove helpers first shift those numbers and can then
 * renumber headings of the form "title N".
 */
package com.peldara.player;

import java.sql.SQLException;

/**
 * a database helper class
 */
public class ChapterDb extends Db {
	public static final String TABLE_NAME = "chapters";
	public static final String CHAPTER_ID = "_id";
	public static final String BOOK_ID = "book_id";
	public static final String CHAPTER_HEADING = "chapter_heading";
	public static final String CHAPTER_TITLE = "chapter_title";
	public static final String SEQUENCE = "sequence";
	public static final String DURATION = "duration";

	private static final String TAG = "ChapterDb";

	/**
	 * Looks up one chapter by its _id, so the cursor holds zero or one row and is positioned on
	 * it.
	 */
	public static Cursor getSingleChapter(long chapterId) {
		try {
			Cursor chapterCursor = sDb.query(true, TABLE_NAME, new String[]{ CHAPTER_ID, CHAPTER_HEADING, CHAPTER_TITLE, SEQUENCE, DURATION },
					CHAPTER_ID + "=" + chapterId, null, null, null, null, null);
			if (chapterCursor != null)
				chapterCursor.moveToFirst();
			return chapterCursor;
		} catch (Exception e) {
			Trap.display(e);
			return null;
		}
	}

	/**
	 * Returns all chapters of the book in ascending SEQUENCE order, positioned on the first. The
	 * declared SQLException never escapes, because the try catches every Exception.
	 */
	public static Cursor getChapters(long bookId) throws SQLException {
		try {
			Cursor c = sDb.query(true, TABLE_NAME, new String[]{ CHAPTER_ID, CHAPTER_HEADING, CHAPTER_TITLE, SEQUENCE, DURATION },
					BOOK_ID + "=" + bookId, null, null, null, SEQUENCE +" ASC", null);
			if (c != null) {
				c.moveToFirst();
			}
			return c;
		} catch (Exception e) {
			Trap.display(e);
			return null;
		}
	}

	/**
	 * Returns the row id from sDb.insert, or -1 when an exception is caught. The null-heading
	 * check only logs, and only in debug builds; the row is still inserted.
	 */
	public static long createChapter(long book_id, String heading, String title,
			long sequence, long duration) {
		try {
			if (BuildOptions.isDebugBuild()) {
				Log.v(TAG, "createChapter " + heading);
				if (heading == null) {
					Log.e(TAG, "Creating a chapter with a null heading");
				}
			}
			ContentValues initialValues = new ContentValues();
			initialValues.put(BOOK_ID, book_id);
			initialValues.put(CHAPTER_HEADING, heading);
			initialValues.put(CHAPTER_TITLE, title);
			initialValues.put(SEQUENCE, sequence);
			initialValues.put(DURATION, duration);

			return sDb.insert(TABLE_NAME, null, initialValues);
		} catch (Exception e) {
			Trap.display(e);
			return -1;
		}
	}

	/**
	 * Returns true when at least one chapter of the book was removed.
	 */
	public static boolean deleteChapters(long bookId) {
		try {
			return (sDb.delete(TABLE_NAME, BOOK_ID + "=" + bookId, null) > 0);
		} catch (Exception e) {
			Trap.display(e);
			return false;
		}
	}

	/**
	 * Rewrites heading, title, sequence and duration of the row with this _id and leaves BOOK_ID
	 * unchanged. Returns true when a row matched.
	 */
	public static boolean updateChapter(long rowId, String heading, String title,
			long sequence, long duration) {
		try {
			if (BuildOptions.isDebugBuild()) {
				Log.v(TAG, "updateChapter");
			}
			ContentValues args = new ContentValues();
			args.put(CHAPTER_HEADING, heading);
			args.put(CHAPTER_TITLE, title);
			args.put(SEQUENCE, sequence);
			args.put(DURATION, duration);
			return (sDb.update(TABLE_NAME, args, CHAPTER_ID + "=" + rowId, null) > 0);
		} catch (Exception e) {
			Trap.display(e);
			return false;
		}
	}

	/**
	 * Sets the duration of the chapter at a given sequence in a book by looking up its _id first
	 * and then updating that row.
	 */
	public static boolean updateChapterDuration(long bookId, int sequence, int duration) {
		try {
			if (BuildOptions.isDebugBuild()) {
				Log.v(TAG, "updateChapterDuration");
			}

			Cursor cChapter = sDb.query(true, TABLE_NAME, new String[]{CHAPTER_ID},
					BOOK_ID + "=" + bookId + " AND " + SEQUENCE +"="+sequence, null, null, null, SEQUENCE + " ASC",
					null);
			if (cChapter == null) {
				return false;
			}
			// If the lookup does not find exactly one row, because the sequence is absent or
			// duplicated, the table is left untouched and false is returned.
			if (cChapter.getCount() != 1) {
				cChapter.close();
				return false;
			}
			cChapter.moveToFirst();
			long chapterId = cChapter.getLong(0);
			cChapter.close();

			ContentValues args = new ContentValues();
			args.put(DURATION, duration);
			return (sDb.update(TABLE_NAME, args, CHAPTER_ID + "=" + chapterId, null) > 0);
		} catch (Exception e) {
			Trap.display(e);
			return false;
		}
	}

	/**
	 * Returns the duration of the book's highest-sequence chapter, or 0 when the book has none.
	 */
	public static int getLastChapterDuration(long bookId) {
		try {
			Cursor c = sDb.query(true, TABLE_NAME, new String[]{ DURATION },
					BOOK_ID + "=" + bookId, null, null, null, SEQUENCE +" ASC", null);
			int lastChapterDuration = 0;
			// With no rows, moveToLast sets the index to 0, which equals the row count.
			// isAfterLast is then true and the default 0 is kept.
			c.moveToLast();
			if (!c.isAfterLast()) {
				lastChapterDuration = c.getInt(0);
			}
			c.close();
			return lastChapterDuration;
		} catch (Exception e) {
			Trap.display(e);
			return 0;
		}
	}

	/**
	 * Swaps a chapter one place toward the front: idAhead, now at sequence, takes sequence-1, and
	 * the chapter that held sequence-1 takes sequence. Example with sequence 3: the chapter at 2
	 * becomes 3, then idAhead becomes 2. The result reflects only the second update.
	 */
	public static boolean updateFrontSequence(long bookId, long idAhead, int sequence) {
		try {
			if (BuildOptions.isDebugBuild()) {
				Log.v(TAG, "updateFrontSequence");
			}
			// first move the second one up
			Cursor c = sDb.query(TABLE_NAME, new String[]{ CHAPTER_ID }, SEQUENCE + "="
					+ (sequence - 1 ) + " and BOOK_ID=" + bookId, null, null,
					null, null);
			// The neighbour has to be found before idAhead is moved; afterwards two rows would
			// hold sequence-1. If no chapter holds sequence-1, reading row 0 of the empty cursor
			// throws, and false is returned before any row changes.
			c.moveToFirst();
			long id = c.getLong(0);
			c.close();
			ContentValues valuesFront = new ContentValues();
			valuesFront.put(SEQUENCE, sequence);
			sDb.update(TABLE_NAME, valuesFront, CHAPTER_ID + "=" + id, null);

			// then move it ahead
			ContentValues valuesCurrent = new ContentValues();
			valuesCurrent.put(SEQUENCE, sequence - 1);
			return (sDb.update(TABLE_NAME, valuesCurrent, CHAPTER_ID + "=" + idAhead, null) > 0);
		} catch (Exception e) {
			Trap.display(e);
			return false;
		}
	}

	/**
	 * Mirror of updateFrontSequence: idBehind, at sequence, moves to sequence+1, and the chapter
	 * that held sequence+1 moves to sequence. Example with sequence 3: the chapter at 4 becomes 3,
	 * then idBehind becomes 4.
	 */
	public static boolean updateBackSequence(long bookId, long idBehind, int sequence) {
		try {
			if (BuildOptions.isDebugBuild()) {
				Log.v(TAG, "updateBackSequence");
			}
			// first move the second one back
			Cursor c = sDb.query(TABLE_NAME, new String[]{ CHAPTER_ID }, SEQUENCE + "="
					+ (sequence + 1) + " and BOOK_ID=" + bookId, null, null,
					null, null);
			// As in the forward swap, a missing neighbour at sequence+1 makes this read throw, so
			// false is returned before anything changes.
			c.moveToFirst();
			long id = c.getLong(0);
			c.close();
			ContentValues valuesBack = new ContentValues();
			valuesBack.put(SEQUENCE, sequence);
			sDb.update(TABLE_NAME, valuesBack, CHAPTER_ID + "=" + id, null);

			// then move it back
			ContentValues valuesCurrent = new ContentValues();
			valuesCurrent.put(SEQUENCE, sequence + 1);
			return (sDb.update(TABLE_NAME, valuesCurrent, CHAPTER_ID + "=" + idBehind, null) > 0);
		} catch (Exception e) {
			Trap.display(e);
			return false;
		}
	}

	/**
	 * Deletes one chapter by _id without touching SEQUENCE; decrementSequenceAfterRemove closes
	 * the resulting gap.
	 */
	public static boolean deleteChapter(long chapterId) {
		try {
			return (sDb.delete(TABLE_NAME, CHAPTER_ID + "=" + chapterId, null) > 0);
		} catch (Exception e) {
			Trap.display(e);
			return false;
		}
	}

	/**
	 * Closes the gap left by a removed chapter at fromSequence. When renumberChapterHeadings is
	 * set, it first relabels the numbered headings that follow.
	 */
	public static void decrementSequenceAfterRemove(long bookId, int fromSequence,
			boolean renumberChapterHeadings, String curHeading) {
		try {
			if (renumberChapterHeadings) {
				/*
				 * relabel the headings of the subsequent chapters: check which
				 * parts of the heading can be numbers which increase at the
				 * subsequent chapters ie: // "Part 1" // ... If none of them
				 * are, leave the numbering alone
				 */

				// try to find last space in heading
				int index = curHeading.lastIndexOf(" ");
				// If the heading has no space, or its last word is not an integer, parseInt throws
				// and the inner catch skips renumbering. The sequence shift at the end still runs.
				if (index != -1) {
					String lastString = curHeading.substring(index).trim();
					String mainTitle = curHeading.substring(0, index) + " ";
					int chNo;
					try {
						chNo = Integer.parseInt(lastString);

						Cursor cChp = ChapterDb.getChaptersAfterThisSequence(bookId,
								fromSequence);
						// Headings are rewritten while sequences still hold their old values, so
						// the cursor covers the chapters after fromSequence. Example: removing
						// "Part 3" turns "Part 4" and "Part 5" into "Part 3" and "Part 4". The run
						// stops at the first heading that does not read mainTitle plus the next
						// number.
						while (!cChp.isAfterLast()) {
							String nextHeading = cChp.getString(CHAPTER_HEADING);
							if (nextHeading.equals(mainTitle + (chNo + 1))) {
								updateHeading(cChp.getLong(CHAPTER_ID), mainTitle + chNo);
								chNo++;
								cChp.moveToNext();
							} else {
								break;
							}
						}
						cChp.close();
					}// good - do the renumber!
					catch (Exception e) {
						// headings do NOT have number in the end! Do nothing
					}
				}
			}
			// get the remaining sequences right
			sDb.execSQL("update " + TABLE_NAME + " set " + SEQUENCE + "=" + SEQUENCE
					+ "-1 where " + SEQUENCE + " > " + fromSequence + " and BOOK_ID="
					+ bookId);
		} catch (Exception e) {
			Trap.display(e);
		}

	}

	/**
	 * Overwrites the headings of every chapter after the one preceding thisSequence with a
	 * continued numbered series. What those headings held before is not checked.
	 */
	public static void autofillRemainingHeadings(long bookId, int thisSequence) {
		try {
			Cursor cCh = ChapterDb.getPrevSequence(bookId, thisSequence);
			String curHeading = "Part 0";
			int curSeq = 0;
			// Example: a previous chapter "Part 2" at sequence 4 renames sequences 5 and 6 to
			// "Part 3" and "Part 4". If no chapter holds thisSequence-1, the defaults "Part 0" and
			// 0 apply, so every chapter above sequence 0 becomes "Part 1", "Part 2" and so on.
			if (cCh != null && cCh.getCount() > 0) {
				curHeading = cCh.getString(CHAPTER_HEADING);
				curSeq = cCh.getInt(SEQUENCE);
			}

			// try to find last space in heading
			int index = curHeading.lastIndexOf(" ");
			if (index != -1) {
				String lastString = curHeading.substring(index).trim();
				String mainTitle = curHeading.substring(0, index) + " ";
				int chNo;
				try {
					chNo = Integer.parseInt(lastString);
					cCh = ChapterDb.getChaptersAfterThisSequence(bookId, curSeq);
					while (!cCh.isAfterLast()) {
						chNo++;
						updateHeading(cCh.getLong(CHAPTER_ID), mainTitle + chNo);
						cCh.moveToNext();
					}
					cCh.close();
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			Trap.display(e);
		}
	}

	/**
	 * Inserts a chapter split off from the one at sequence into sequence+1 and returns the new row
	 * id, or -1. newHeadingPtr is an output slot: element 0 receives the heading actually given to
	 * the new chapter, so the array needs at least one element.
	 */
	public static long insertNewSplitChapter(long bookId, String heading, String title,
			long sequence, long duration, boolean renumberChapterHeadings,
			String[] newHeadingPtr) {
		try {
			// Every later chapter is shifted up by one first, which frees sequence+1 for the new
			// row.
			sDb.execSQL("update " + ChapterDb.TABLE_NAME + " set "
					+ ChapterDb.SEQUENCE + "=" + ChapterDb.SEQUENCE + "+1 where "
					+ ChapterDb.SEQUENCE + " > " + sequence + " and BOOK_ID="
					+ bookId);

			/*
			 * relabel the headings of the split chapter and all the chapters
			 * after it: with increasing numbers in the heading // ... If none
			 * of them are, leave the numbering alone
			 */
			String newHeading = heading;
			newHeadingPtr[0] = newHeading;
			if (renumberChapterHeadings) {
				// try to find last space in heading
				int index = heading.lastIndexOf(" ");
				if (index != -1) {
					String lastString = heading.substring(index).trim();
					String mainTitle = heading.substring(0, index) + " ";
					int chNo;
					try {
						// Example: splitting "Part 2" at sequence 2 moves the old "Part 3" from 3
						// to 4, and the new chapter gets "Part 3". The loop then finds "Part 3" at
						// sequence 4 and makes it "Part 4"; "Part 4" becomes "Part 5", and so on
						// until a heading breaks the run.
						chNo = Integer.parseInt(lastString);
						chNo++; // increase it
						newHeading = mainTitle + chNo; // include it in the new
													   // chapter
						newHeadingPtr[0] = newHeading;

						// The new row is inserted only after this loop. The cursor after sequence
						// therefore holds just the shifted chapters and not the new one.
						Cursor cChp = ChapterDb.getChaptersAfterThisSequence(bookId,
								sequence);
						while (!cChp.isAfterLast()) {
							String nextHeading = cChp.getString(CHAPTER_HEADING);
							if (nextHeading.equals(mainTitle + chNo)) {
								chNo++;
								updateHeading(cChp.getLong(CHAPTER_ID), mainTitle + chNo);
								cChp.moveToNext();
							} else {
								break;
							}
						}
						cChp.close();
					}// good - do the renumber!
					catch (Exception e) {
						// headings do NOT have number in the end! Do nothing
					}
				}
			}

			return ChapterDb.createChapter(bookId, newHeading, title, sequence + 1,
					duration);
		} catch (Exception e) {
			Trap.display(e);
			return -1;
		}
	}

	/**
	 * Inserts a chapter at sequence itself, pushing the chapter that held it and all later ones up
	 * by one. Returns the new row id, or -1.
	 */
	public static long insertNewChapter(long bookId, String heading, String title,
			long sequence, long duration, boolean renumberChapterHeadings) {
		try {
			// The condition "> sequence-1" includes the chapter at sequence, unlike the split,
			// which starts after it.
			sDb.execSQL("update " + ChapterDb.TABLE_NAME + " set "
					+ ChapterDb.SEQUENCE + "=" + ChapterDb.SEQUENCE + "+1 where "
					+ ChapterDb.SEQUENCE + " > " + (sequence - 1) + " and BOOK_ID="
					+ bookId);

			/*
			 * relabel the headings of the split chapter and all the chapters
			 * after it: with increasing numbers in the heading // ... If none
			 * of them are, leave the numbering alone
			 */
			String newHeading = heading;
			if (renumberChapterHeadings) {
				// try to find last space in heading
				int index = heading.lastIndexOf(" ");
				if (index != -1) {
					String lastString = heading.substring(index).trim();
					String mainTitle = heading.substring(0, index) + " ";
					int chNo;
					try {
						// The new chapter keeps the heading's number. Example: inserting "Part 2"
						// at sequence 2 moves the old "Part 2" to 3. The loop finds it and makes
						// it "Part 3", then the old "Part 3" becomes "Part 4", until a heading
						// breaks the run.
						chNo = Integer.parseInt(lastString);
						newHeading = mainTitle + chNo; // include it in the new
													   // chapter

						Cursor cChp = ChapterDb.getChaptersAfterThisSequence(bookId,
								sequence);
						while (!cChp.isAfterLast()) {
							String nextHeading = cChp.getString(CHAPTER_HEADING);
							if (nextHeading.equals(mainTitle + chNo)) {
								chNo++;
								updateHeading(cChp.getLong(CHAPTER_ID), mainTitle + chNo);
								cChp.moveToNext();
							} else {
								break;
							}
						}
						cChp.close();
					}// good - do the renumber!
					catch (Exception e) {
						// headings do NOT have number in the end! Do nothing
					}
				}
			}

			return ChapterDb.createChapter(bookId, newHeading, title, sequence, duration);
		} catch (Exception e) {
			Trap.display(e);
			return -1;
		}
	}

	/**
	 * Returns the chapters with SEQUENCE strictly greater than the given value, ascending and
	 * positioned on the first. The renumbering loops walk this cursor until isAfterLast.
	 */
	public static Cursor getChaptersAfterThisSequence(long bookId, long sequence) {
		try {
			Cursor cChp = sDb.query(true, ChapterDb.TABLE_NAME, new String[]{
					ChapterDb.CHAPTER_ID, ChapterDb.CHAPTER_HEADING,
					ChapterDb.CHAPTER_TITLE, ChapterDb.SEQUENCE, ChapterDb.DURATION },
					ChapterDb.BOOK_ID + "=" + bookId + " and SEQUENCE >"
							+ sequence, null, null, null, ChapterDb.SEQUENCE + " ASC",
					null);
			if (cChp != null) {
				cChp.moveToFirst();
			}
			return cChp;
		} catch (Exception e) {
			Trap.display(e);
			return null;
		}
	}

	/**
	 * Changes only the heading of one row and returns true when a row matched.
	 */
	public static boolean updateHeading(long rowId, String heading) {
		try {
			if (BuildOptions.isDebugBuild()) {
				Log.i(TAG, "update heading...");
			}
			ContentValues args = new ContentValues();
			args.put(CHAPTER_HEADING, heading);
			return (sDb.update(TABLE_NAME, args, CHAPTER_ID + "=" + rowId, null) > 0);
		} catch (Exception e) {
			Trap.display(e);
			return false;
		}
	}

	/**
	 * Returns the chapter at exactly currentSequence+1 in the book, or an empty cursor when there
	 * is none.
	 */
	public static Cursor getNextSequence(long bookId, int currentSequence) {
		try {
			if (BuildOptions.isDebugBuild()) {
				Log.i(TAG, "get the chapter information of the sequence+1...");
			}
			Cursor cChp = sDb.query(true, TABLE_NAME, new String[]{ CHAPTER_ID,
					CHAPTER_HEADING, CHAPTER_TITLE, SEQUENCE, DURATION },
					BOOK_ID + "=" + bookId + " and SEQUENCE ="
							+ (currentSequence + 1), null, null, null, null, null);
			if (cChp != null) {
				cChp.moveToFirst();
			}
			return cChp;
		} catch (Exception e) {
			Trap.display(e);
			return null;
		}
	}

	/**
	 * Returns the chapter at exactly currentSequence-1. autofillRemainingHeadings uses it to find
	 * the heading to continue from.
	 */
	public static Cursor getPrevSequence(long bookId, int currentSequence) {
		try {
			if (BuildOptions.isDebugBuild()) {
				Log.i(TAG, "get the chapter information of the sequence-1...");
			}
			Cursor cChp = sDb.query(true, TABLE_NAME, new String[]{ CHAPTER_ID,
					CHAPTER_HEADING, CHAPTER_TITLE, SEQUENCE, DURATION },
					BOOK_ID + "=" + bookId + " and SEQUENCE ="
							+ (currentSequence - 1), null, null, null, null, null);
			if (cChp != null) {
				cChp.moveToFirst();
			}
			return cChp;
		} catch (Exception e) {
			Trap.display(e);
			return null;
		}
	}
}
