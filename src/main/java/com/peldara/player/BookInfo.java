/*
 * Keeps one audiobook's summary in memory, read from the database: book details plus parallel
 * per-audio-file and per-chapter arrays. Each file and chapter gets a start and end position on a
 * single book timeline, built as running sums of durations. loadNewBook clears the previous book
 * through unloadBook and then fills everything from three cursors. updateLocalFileNameAndDuration
 * changes one file's data later and shifts the positions that follow it. The lookup methods turn
 * book positions into audio-file or chapter positions and back using those sums. Many methods
 * report exceptions through Trap.display and then return a fallback such as false or 0.
 */
package com.peldara.player;

import java.util.ArrayList;
import java.util.List;

public class BookInfo {
	
	private static final String TAG = "BookInfo";
	
	/**
	 * Set only by the one-argument constructor; updateLocalFileNameAndDuration calls it at its
	 * end.
	 */
	private BookPlayer mBookPlayer;
	
	// book information
	private long mBookId = BookDb.NO_BOOK_ID;
	private String mBookImageFileName = null;
	private String mBookTitle = null;
	private String mAuthor = null;
	private String mNarrator = null;
	/**
	 * Read from the book row, but recomputed as the last audio file's end position when a file's
	 * duration changes.
	 */
	private int mBookDuration;
	private boolean mIsLocal = false;
	
	// audio file information
	private int mNumberOfAudioFiles;
	/**
	 * These arrays are indexed by audio file, sized mNumberOfAudioFiles, and are null until
	 * loadNewBook allocates them.
	 */
	private String[] mAudioFileNames = null;
	private long[] mAudioFileSizes = null;
	private int[] mAudioFileDurations = null;
	/**
	 * File 0 starts at 0 and each later file starts where the one before it ends; durations 100
	 * and 250 give starts 0, 100 and ends 100, 350.
	 */
	private int[] mAudioFileStartBookPositions = null;
	private int[] mAudioFileEndBookPositions = null;
	
	// chapter information
	private int mNumberOfChapters;
	/**
	 * Chapter arrays use the same layout, sized mNumberOfChapters, with positions built the same
	 * way from chapter durations.
	 */
	private String[] mChapterNames = null;
	private String[] mChapterHeadings = null;
	private String[] mChapterTitles = null;
	private int[] mChapterDurations = null;
	private int[] mChapterStartBookPositions = null;
	private int[] mChapterEndBookPositions = null;
	
	
	public BookInfo(BookPlayer bookPlayer)
	{
		// Opens the database through the no-argument constructor before the player reference is
		// stored.
		this();
		
		mBookPlayer = bookPlayer;
	}

	
	public BookInfo()
	{
		try
		{
			Db.openDatabase();
		}
		catch (Exception ex)
		{
			// A failed open is only reported; the object is still built.
			Trap.display(ex);
		}
	}


	/**
	 * Pairs with the constructor's database open; the book id and counts are left as they were.
	 */
	public void release()
	{
		try
		{
			Db.closeDatabase();
			mBookImageFileName = null;
			mBookTitle = null;
			mAuthor = null;
			mNarrator = null;
			mAudioFileNames = null;
			mAudioFileSizes = null;
			mAudioFileDurations = null;
			mAudioFileStartBookPositions = null;
			mAudioFileEndBookPositions = null;
			mChapterNames = null;
			mChapterHeadings = null;
			mChapterTitles = null;
			mChapterDurations = null;
			mChapterStartBookPositions = null;
			mChapterEndBookPositions = null;
		}
		catch (Exception ex)
		{
			Trap.display(ex);
		}
	}
	
	
	/**
	 * Re-reads the current book from the database, replacing any in-memory changes made by
	 * updateLocalFileNameAndDuration.
	 */
	public void reloadBook()
	{
		if (mBookId == BookDb.NO_BOOK_ID)
		{
			return;
		}
		
		loadNewBook(mBookId);
	}
	
	
	public boolean loadNewBook(long bookId)
	{
		try
		{
			// Clearing first means a false return caused by a missing row leaves no book loaded,
			// with mBookId at NO_BOOK_ID.
			unloadBook();
			
			// load new book information
			Cursor bookCursor = BookDb.getBookInfoForPlayer(bookId);
			// Exactly one book row is required; zero or several rows make the load fail.
			if (bookCursor.getCount() != 1)
			{
				return false;
			}
		
			// get the values from the cursor
			mBookId = bookId;
			mBookImageFileName = bookCursor.getString("image_local_file_name");
			mBookTitle = bookCursor.getString("book_name");
			if (BuildOptions.isDebugBuild())
			{
				Log.d(TAG, "Title: " + mBookTitle);
			}
			mAuthor = bookCursor.getString("author_name");
			if (BuildOptions.isDebugBuild())
			{
				Log.d(TAG, "Author: " + mAuthor);
			}
			mNarrator = bookCursor.getString("narrator_name");
			if (BuildOptions.isDebugBuild())
			{
				Log.d(TAG, "Narrator: " + mNarrator);
			}
			mBookDuration = bookCursor.getInt("duration");
			if (BuildOptions.isDebugBuild())
			{
				Log.d(TAG, "Duration: " + mBookDuration);
			}
			mNumberOfAudioFiles = bookCursor.getInt("number_of_audio_files");
			if (BuildOptions.isDebugBuild())
			{
				Log.d(TAG, "Number of audio files: " + mNumberOfAudioFiles);
			}
			mNumberOfChapters = bookCursor.getInt("number_of_chapters");
			if (BuildOptions.isDebugBuild())
			{
				Log.d(TAG, "Number of chapters: " + mNumberOfChapters);
			}
			String bookDescriptionUrl = bookCursor.getString("xml_url");
			if (BuildOptions.isDebugBuild())
			{
				Log.d(TAG, "Book Description URL: " + bookDescriptionUrl);
			}
			
			// check if the book is local
			mIsLocal = true;
			if (bookDescriptionUrl != null && !bookDescriptionUrl.equals("") && bookDescriptionUrl.startsWith("http://"))
			{
				mIsLocal = false;
			}
			
			// close the book cursor
			bookCursor.close();
			
			// allocate file summary info
			mAudioFileNames = new String[mNumberOfAudioFiles];
			mAudioFileSizes = new long[mNumberOfAudioFiles];
			mAudioFileDurations = new int[mNumberOfAudioFiles];
			mAudioFileStartBookPositions = new int[mNumberOfAudioFiles];
			mAudioFileEndBookPositions = new int[mNumberOfAudioFiles];
			
			// for each audio file, get file summary info and calculate start and end book positions
			Cursor audioFilesCursor = AudioFileDb.getAudioFiles(bookId);
			// A count mismatch is only logged, and only in debug builds; the loop still runs
			// mNumberOfAudioFiles times.
			if (BuildOptions.isDebugBuild() && audioFilesCursor.getCount() != mNumberOfAudioFiles)
			{
				Log.e(TAG, "loadNewBook found book audio file count " + mNumberOfAudioFiles +
						" does not match actual audio file count " + audioFilesCursor.getCount());
			}
			// Running total of the durations so far, which becomes each file's start position.
			int audioFileStartPosition = 0;
			for (int i = 0; i < mNumberOfAudioFiles; i++)
			{
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "Audio File[" + i + "]");
				}
				
				mAudioFileNames[i] = audioFilesCursor.getString("local_name");
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "  File name: " + mAudioFileNames[i]);
				}
				// The size is read as an int and widened into the long array.
				mAudioFileSizes[i] = audioFilesCursor.getInt("file_size");
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "  File size: " + mAudioFileSizes[i]);
				}
				mAudioFileDurations[i] = audioFilesCursor.getInt("duration");
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "  Duration: " + mAudioFileDurations[i]);
				}
				mAudioFileStartBookPositions[i] = audioFileStartPosition;
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "  Start position: " + mAudioFileStartBookPositions[i]);
				}
				// Adding this file's duration gives its end, which is also the next file's start.
				audioFileStartPosition += mAudioFileDurations[i];
				mAudioFileEndBookPositions[i] = audioFileStartPosition;
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "  End position: " + mAudioFileEndBookPositions[i]);
				}
				
				audioFilesCursor.moveToNext();
			}
			// close the audio file cursor
			audioFilesCursor.close();
			
			// allocate chapter summary info
			mChapterNames = new String[mNumberOfChapters];
			mChapterHeadings = new String[mNumberOfChapters];
			mChapterTitles = new String[mNumberOfChapters];
			mChapterDurations = new int[mNumberOfChapters];
			mChapterStartBookPositions = new int[mNumberOfChapters];
			mChapterEndBookPositions = new int[mNumberOfChapters];
			
			// for each chapter, get chapter summary info
			Cursor chaptersCursor = ChapterDb.getChapters(bookId);
			if (BuildOptions.isDebugBuild() && chaptersCursor.getCount() != mNumberOfChapters)
			{
				Log.e(TAG, "loadNewBook found chapter count " + mNumberOfChapters +
						" does not match actual chapter count " + chaptersCursor.getCount());
			}
			// Chapter positions are summed the same way as file positions, starting again from 0.
			int chapterStartPosition = 0;
			for (int i = 0; i < mNumberOfChapters; i++)
			{
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "Chapter[" + i + "]");
				}
				
				// get chapter information from cursor
				mChapterHeadings[i] = chaptersCursor.getString("chapter_heading");
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "  Heading: " + mChapterHeadings[i]);
				}
				mChapterTitles[i] = chaptersCursor.getString("chapter_title");
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "  Title: " + mChapterTitles[i]);
				}
				// With no title the name is the heading alone; otherwise heading "Chapter 1" and
				// title "The Start" give "Chapter 1\nThe Start".
				if (mChapterTitles[i] == null)
				{
					mChapterNames[i] = mChapterHeadings[i];
				}
				else
				{
					mChapterNames[i] = mChapterHeadings[i] + "\n" + mChapterTitles[i];
				}
				mChapterDurations[i] = chaptersCursor.getInt("duration");
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "  Duration: " + mChapterDurations[i]);
				}
				
				// calculate chapter start and end positions
				mChapterStartBookPositions[i] = chapterStartPosition;
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "  Start position: " + mChapterStartBookPositions[i]);
				}
				chapterStartPosition += mChapterDurations[i];
				mChapterEndBookPositions[i] = chapterStartPosition;
				if (BuildOptions.isDebugBuild())
				{
					Log.d(TAG, "  End position: " + mChapterEndBookPositions[i]);
				}
				
				chaptersCursor.moveToNext();
			}
			// close the chapter cursor
			chaptersCursor.close();
		}
		catch (Exception ex)
		{
			// Any exception makes the load return false, and fields may be only partly filled.
			Trap.display(ex);
			return false;
		}
		
		// indicate successful return
		return true;
	}
	
	
	public void unloadBook()
	{
		try
		{
			// With no book loaded there is nothing to clear, and the arrays may be null.
			if (mBookId == BookDb.NO_BOOK_ID)
			{
				return;
			}
			
			// unload chapter summary info
			for (int i = 0; i < mNumberOfChapters; i++)
			{
				mChapterHeadings[i] = null;
				mChapterTitles[i] = null;
				mChapterNames[i] = null;
			}
			mChapterHeadings = null;
			mChapterTitles = null;
			mChapterNames = null;
			mChapterDurations = null;
			mChapterStartBookPositions = null;
			mChapterEndBookPositions = null;
			
			// unload audio file summary info
			for (int i = 0; i < mNumberOfAudioFiles; i++)
			{
				mAudioFileNames[i] = null;
			}
			mAudioFileNames = null;
			mAudioFileSizes = null;
			mAudioFileDurations = null;
			mAudioFileStartBookPositions = null;
			mAudioFileEndBookPositions = null;
			
			// unload book information
			mBookTitle = null;
			mAuthor = null;
			mNarrator = null;
			mBookDuration = 0;
			mNumberOfAudioFiles = 0;
			mNumberOfChapters = 0;
			mBookId = BookDb.NO_BOOK_ID;
		}
		catch (Exception ex)
		{
			Trap.display(ex);
		}
	}
	
	
	/**
	 * Ignores calls for a different book or for an index past the last file. Otherwise it stores
	 * the new name and size. If the duration changed, it moves the positions of this file and
	 * every later file.
	 */
	public void updateLocalFileNameAndDuration(long bookId, int audioFileIndex, String localFileName, long audioFileSize, int audioFileDuration)
	{	
		try
		{
			if (bookId != mBookId)
			{
				return;
			}
			if (audioFileIndex >= mNumberOfAudioFiles)
			{
				return;
			}
			
			// update the local file names
			if (BuildOptions.isDebugBuild())
			{
				Log.i(TAG, "Updating local file name " + audioFileIndex + " from " + mAudioFileNames[audioFileIndex] + " to " + localFileName);
			}
			mAudioFileNames[audioFileIndex] = localFileName;
			
			// update the file sizes
			if (mAudioFileSizes[audioFileIndex] != audioFileSize)
			{
				mAudioFileSizes[audioFileIndex] = audioFileSize;
			}
			
			// update the durations, start positions and end positions if the duration has changed
			if (mAudioFileDurations[audioFileIndex] != audioFileDuration)
			{
				boolean updateChapterDurations = false;
				// Chapters are changed only when there is one chapter per audio file and both the
				// old file duration and the matching chapter duration were 0.
				if (mNumberOfChapters == mNumberOfAudioFiles &&
					mAudioFileDurations[audioFileIndex] == 0 && mChapterDurations[audioFileIndex] == 0)
				{
					updateChapterDurations = true;
				}
				mAudioFileDurations[audioFileIndex] = audioFileDuration;
				// Example: durations 100, 0, 200 give ends 100, 100, 300. Setting file 1 to 50
				// gives end1 150, start2 150, end2 350, and a book duration of 350.
				for (int i = audioFileIndex; i < mNumberOfAudioFiles; i++)
				{
					mAudioFileEndBookPositions[i] = mAudioFileStartBookPositions[i] + mAudioFileDurations[i];
					if (i < mNumberOfAudioFiles - 1)
					{
						mAudioFileStartBookPositions[i+1] = mAudioFileEndBookPositions[i];
					}
					else
					{
						mBookDuration = mAudioFileEndBookPositions[i];
					}
				}
				
				// update chapter durations and start and end positions if the chapter and audio file counts match
				if (updateChapterDurations)
				{
					mChapterDurations[audioFileIndex] = audioFileDuration;
					for (int i = audioFileIndex; i < mNumberOfChapters; i++)
					{
						mChapterEndBookPositions[i] = mChapterStartBookPositions[i] + mChapterDurations[i];
						if (i < mNumberOfChapters - 1)
						{
							// The next chapter's start is taken from the audio file end, which
							// relies on chapters and files matching one to one.
							mChapterStartBookPositions[i+1] = mAudioFileEndBookPositions[i];
						}
					}
				}
			}
			
			// tell the player that this audio file is playable
			mBookPlayer.audioFileIsPlayable(audioFileIndex);
		}
		catch (Exception ex)
		{
			Trap.display(ex);
		}
	}
	
	
	public int getLastPlayPosition()
	{
		try
		{
			// The Time object is filled by the database call, but only the returned position is
			// used here.
			Time lastPlayTime = new Time();
			return BookDb.getLastPlayPosition(mBookId, lastPlayTime);
		}
		catch (Exception ex)
		{
			Trap.display(ex);
		}
		
		// Reached only after an exception.
		return 0;
	}
	
	
	// book information
	
	public long getBookId()
	{
		return mBookId;
	}
	
	
	public String getBookImageFileName()
	{
		return mBookImageFileName;
	}
	
	
	public String getBookTitle()
	{
		return mBookTitle;
	}
	
	
	public String getAuthor()
	{
		return mAuthor;
	}
	
	
	public String getNarrator()
	{
		return mNarrator;
	}
	
	
	public int getBookDuration()
	{
		return mBookDuration;
	}
	
	
	// audio file methods
	
	public int getNumberOfAudioFiles()
	{
		return mNumberOfAudioFiles;
	}
	
	
	public String getAudioFileName(int audioFileIndex)
	{
		return mAudioFileNames[audioFileIndex];
	}
	
	
	public long getAudioFileSize(int audioFileIndex)
	{
		return mAudioFileSizes[audioFileIndex];
	}
	
	
	public int getAudioFileDuration(int audioFileIndex)
	{
		return mAudioFileDurations[audioFileIndex];
	}
	
	
	public int getAudioFileStartBookPosition(int audioFileIndex)
	{
		return mAudioFileStartBookPositions[audioFileIndex];
	}
	
	
	public int getAudioFileEndBookPosition(int audioFileIndex)
	{
		return mAudioFileEndBookPositions[audioFileIndex];
	}
	
	
	public int getBookPositionFromAudioFilePosition(int audioFileIndex, int audioFilePosition)
	{
		try
		{
			// An index of -1 means the end of the book, which is the last file's end position;
			// with no files that lookup throws and 0 is returned.
			if (audioFileIndex == -1)
			{
				return mAudioFileEndBookPositions[mNumberOfAudioFiles - 1];
			}
			else
			{
				// Example: a file starting at book position 100, at offset 30, gives 130.
				return (mAudioFileStartBookPositions[audioFileIndex] + audioFilePosition);
			}
		}
		
		// catch an unexpected exception
		catch (Exception ex)
		{
			Trap.display(ex);
			return 0;
		}
	}
	
	
	public int getAudioFileIndexFromBookPosition(int bookPosition)
	{
		try
		{
			// Returns the first file whose end is past the position; with ends 100 and 350,
			// position 100 maps to file 1.
			for (int i = 0; i < mNumberOfAudioFiles; i++)
			{
				if (bookPosition < mAudioFileEndBookPositions[i])
				{
					return i;
				}
				// At the book's full length a file that is not last maps to the next file, so
				// zero-length trailing files are reached. With ends 100 and 350, position 350 maps
				// to file 1, the last file.
				if (mAudioFileEndBookPositions[i] == mBookDuration)
				{
					// the book duration has been reached
					if (i < mNumberOfAudioFiles - 1)
					{
						// not the last audio file
						return i + 1;
					}
					else
					{
						// the last audio file
						return i;
					}
				}
			}
			
			// did not find an audio file at that book position
			// return the last audio file
			return mNumberOfAudioFiles - 1;
		}
		
		// catch an unexpected exception
		catch (Exception ex)
		{
			Trap.display(ex);
			return 0;
		}
	}
	
	
	public int getAudioFilePositionFromBookPosition(int bookPosition, int audioFileIndex)
	{
		try
		{
			// The range checks only log, in debug builds; the offset is returned anyway and may be
			// negative or past the file's duration.
			if (BuildOptions.isDebugBuild())
			{
				if (bookPosition < mAudioFileStartBookPositions[audioFileIndex])
				{
					Log.e(TAG, "getAudioFilePositionFromBookPosition audio file index is too high");
				}
				if (bookPosition > mAudioFileEndBookPositions[audioFileIndex])
				{
					Log.e(TAG, "getAudioFilePositionFromBookPosition audio file index is too low");
				}
			}
			return (bookPosition - mAudioFileStartBookPositions[audioFileIndex]);
		}
		
		// catch an unexpected exception
		catch (Exception ex)
		{
			Trap.display(ex);
			return 0;
		}
	}
	


	// book type methods
	
	public boolean isLocalBook()
	{
		return mIsLocal;
	}
	
	
	// chapter methods
	
	public int getNumberOfChapters()
	{
		return mNumberOfChapters;
	}
	
	
	public String[] getChapterNamesList()
	{
		return mChapterNames;
	}
	
	
	public String getChapterName(int chapterIndex)
	{
		return mChapterNames[chapterIndex];
	}
	
	
	public String getChapterHeading(int chapterIndex)
	{
		return mChapterHeadings[chapterIndex];
	}
	
	
	public String getChapterTitle(int chapterIndex)
	{
		return mChapterTitles[chapterIndex];
	}
	
	
	public int getChapterDuration(int chapterIndex)
	{
		return mChapterDurations[chapterIndex];
	}
	
	
	public int getChapterStartBookPosition(int chapterIndex)
	{
		return mChapterStartBookPositions[chapterIndex];
	}
	
	
	public int getChapterEndBookPosition(int chapterIndex)
	{
		return mChapterEndBookPositions[chapterIndex];
	}
	
	
	/**
	 * Collects every audio file that the chapter's span overlaps. Example: chapter 90 to 200 with
	 * files 0 to 100 and 100 to 350. File 0 matches because the chapter starts inside it. File 1
	 * matches because the chapter starts before it and ends after its start. The result is [0, 1].
	 */
	public List<Integer> getChapterAudioFileIndexes(int chapterIndex)
	{
		int chapterStartPosition = getChapterStartBookPosition(chapterIndex);
		int chapterEndPosition = getChapterEndBookPosition(chapterIndex);
		int numberOfAudioFiles = getNumberOfAudioFiles();
		List<Integer> audioFileIndexes = new ArrayList<Integer>();
		for (int i = 0; i < numberOfAudioFiles; i++)
		{
			int audioFileStartPosition = getAudioFileStartBookPosition(i);
			int audioFileEndPosition = getAudioFileEndBookPosition(i);
			boolean addToList = false;
			// A chapter starting exactly at a file's end does not count for that file, because of
			// the strict comparisons.
			if (chapterStartPosition < audioFileStartPosition)
			{
				if (chapterEndPosition > audioFileStartPosition)
				{
					// chapter started before the audio file and ended after the start of the audio file
					addToList = true;
				}
			}
			else if (chapterStartPosition < audioFileEndPosition)
			{
				// chapter started during the audio file
				addToList = true;
			}
			
			if (addToList)
			{
				audioFileIndexes.add(i);
			}
		}
		
		return audioFileIndexes;
	}
	
	
	public int getBookPositionFromChapterPosition(int chapterIndex, int chapterPosition)
	{
		// Plain offset from the chapter start, with no range check.
		return (mChapterStartBookPositions[chapterIndex] + chapterPosition);
	}
	
	
	/**
	 * Uses the same search as getAudioFileIndexFromBookPosition, applied to chapter end positions.
	 */
	public int getChapterIndexFromBookPosition(int bookPosition)
	{
		try
		{
			for (int i = 0; i < mNumberOfChapters; i++)
			{
				if (bookPosition < mChapterEndBookPositions[i])
				{
					return i;
				}
				if (mChapterEndBookPositions[i] == mBookDuration)
				{
					// the book duration has been reached
					if (i < mNumberOfChapters - 1)
					{
						// not the last chapter
						return i + 1;
					}
					else
					{
						// the last chapter
						return i;
					}
				}
			}
			
			// did not find a chapter at that book position
			// return the last chapter
			return mNumberOfChapters - 1;
		}
		
		// catch an unexpected exception
		catch (Exception ex)
		{
			Trap.display(ex);
			return 0;
		}
	}
	
	
	public int getChapterPositionFromBookPosition(int bookPosition, int chapterIndex)
	{
		// May be negative or exceed the chapter's duration if the index does not contain the
		// position.
		return (bookPosition - mChapterStartBookPositions[chapterIndex]);
	}

	
	/**
	 * Returns the chapter that contains the first instant of the given audio file.
	 */
	public int getChapterIndexFromAudioFileIndex(int audioFileIndex)		
	{
		// get book position at start of audio file
		int bookPosition = getAudioFileStartBookPosition(audioFileIndex);
		
		// return chapter at that position
		return getChapterIndexFromBookPosition(bookPosition);
	}
}
