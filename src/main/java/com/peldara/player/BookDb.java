package com.peldara.player;


/**
 * Database access methods for the books table
 */

public class BookDb extends Db
{
    //  Public constants
    
    public static final String TABLE_NAME = "books";
    
    /**
     * "_id" is the key column name Android's CursorAdapter classes require, which is why the list
     * queries select it. Renaming it would break any adapter fed by these cursors.
     */
    public static final String BOOK_ID = "_id"; 
    public static final String BOOK_NAME = "book_name";
    public static final String AUTHOR_NAME = "author_name";
    public static final String NARRATOR_NAME = "narrator_name";
    public static final String PUBLISHER = "publisher";
    public static final String COPYRIGHT = "copyright";
    public static final String IMAGE_INTERNET_URL = "image_internet_url";
    public static final String IMAGE_FILE_NAME = "image_local_file_name";
    public static final String BOOK_RATING = "book_rating";
    public static final String BOOK_RATING_MODIFIED_TIME = "book_rating_modified_time";
    public static final String AUTHOR_RATING = "author_rating";
    public static final String AUTHOR_RATING_MODIFIED_TIME = "author_rating_modified_time";
    public static final String NARRATOR_RATING = "narrator_rating";
    public static final String NARRATOR_RATING_MODIFIED_TIME = "narrator_rating_modified_time";
    public static final String REVIEW_BODY = "review_body";
    public static final String REVIEW_BODY_MODIFIED_TIME = "review_body_modified_time";
    /**
     * The column behind this constant is "xml_url", and updateBookDescriptionFileName writes a
     * file name into the same column. Readers may find either a URL or a local file name here.
     */
    public static final String BOOK_DESCRIPTION_URL = "xml_url";
    public static final String NUMBER_OF_AUDIO_FILES = "number_of_audio_files";
    public static final String NUMBER_OF_CHAPTERS = "number_of_chapters";
    public static final String NUMBER_OF_POSITIONS = "number_of_positions";
    public static final String DURATION = "duration";
    public static final String SIZE = "size";
    /**
     * This is written as RFC 3339 text and read back with parse3339. getSeriesMostRecentPlayTime
     * also compares these strings directly, so the stored form has to stay uniform.
     */
    public static final String LAST_PLAY_DATETIME = "last_play_datetime";
    public static final String LAST_PLAY_POSITION = "last_play_position";
    public static final String BOOK_CODE = "book_code";
    /**
     * Stored as the integer 1 or 0. getAllFilesDownloaded treats any nonzero value as true.
     */
    public static final String ALL_FILES_DOWNLOADED = "all_files_downloaded";
    /**
     * createBook writes -1 here and 0 into SERIES_SEQUENCE. That pair marks a book outside any
     * series, and the navigation methods test for exactly those values.
     */
    public static final String SERIES_ID = "series_id";
    public static final String SERIES_SEQUENCE = "series_sequence";
    public static final String FULL_BOOK_NAME = "full_book_name";
    public static final String UUID = "uuid";
    public static final String LAST_MODIFIED_TIME = "last_modified_time";
    public static final String CREATED_DATETIME = "created_datetime";

    //  Indicates that there is no book
    public static final long NO_BOOK_ID = -1;
    
    /**
     * This must stay equal to the -1 that createBook stores in SERIES_ID. Otherwise books outside
     * a series would be treated as members of a series by deleteBook and the navigation methods.
     */
    public static final long NO_SERIES_ID = -1;
    
    //  Private constants
    private static final String TAG = "BookDb";
    /**
     * Every ordered query here sorts ascending, including the series queries. getLastBookInSeries
     * and getPreviousBookIdInSeries reach the highest sequence by moving to the last row of an
     * ascending result, so switching this to descending would turn "last" into "first" and
     * "previous" into the lowest earlier book.
     */
    private static final String DEFAULT_ORDER = "ASC";
    
    /**
     * Get the book list for the default book order, i.e. ascending order based on book name
     * @return  A cursor containing the book list 
     */
    public static Cursor getBookList()
    {
        // The returned cursor sits on its first row, or past the end when the table is empty, and
        // the caller owns it and must close it. On any exception the error is shown through Trap
        // and null is returned.
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getBookList");
            
            //  Query for all books in the ascending book name order
            Cursor cursor = sDb.query(
                    true,
                    TABLE_NAME,
                    new String[] {
                            BOOK_ID, BOOK_NAME, AUTHOR_NAME, LAST_PLAY_DATETIME, DURATION,
                            IMAGE_FILE_NAME, ALL_FILES_DOWNLOADED, BOOK_DESCRIPTION_URL,
                            CREATED_DATETIME, BOOK_CODE
                    },
                    null,
                    null,
                    null,
                    null,
                    BOOK_NAME + " " + DEFAULT_ORDER,
                    null);
    
            //  Move to the first record in the cursor
            cursor.moveToFirst();
    
            return cursor;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return null;
        }
    }

    /**
     * Get the book list in a specific series
     * @param   seriesId    The series that the required books belong to
     * @return  A cursor containing the book list
     */
    public static Cursor getBookListBySeries(long seriesId)
    {
        // No order-by is given, so SQLite returns the series' books in no guaranteed order;
        // callers needing series order must sort on SERIES_SEQUENCE. The caller closes the cursor,
        // and null is returned on error.
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getBookListBySeries");
    
            //  Query for all books in the series
            Cursor cursor = sDb.query(true,
                                      TABLE_NAME,
                                      new String[] {BookDb.BOOK_ID, 
                                                    BookDb.BOOK_NAME, 
                                                    BookDb.AUTHOR_NAME, 
                                                    BookDb.SERIES_SEQUENCE,
                                                    BookDb.LAST_PLAY_DATETIME, 
                                                    BookDb.IMAGE_FILE_NAME,
                                                    BookDb.BOOK_DESCRIPTION_URL,
                                                    BookDb.ALL_FILES_DOWNLOADED,
                                                    BookDb.CREATED_DATETIME},
                                                    BookDb.SERIES_ID + "=" + seriesId,
                                                    null,
                                                    null,
                                                    null, 
                                                    null,
                                                    null);
            //  Move to the first record in the cursor
            cursor.moveToFirst();
    
            return cursor;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return null;
        }
    }
    
    /**
     * Get the book in a series which has the lowest series sequence
     * @param seriesId The id of the series of interest
     * @return The book id, or NO_BOOK_ID if none was found
     */
    public static long getFirstBookInSeries(long seriesId)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getFirstBookInSeries called for seriesId " + seriesId);
            
            // This stays NO_BOOK_ID for an empty series. If two books share the lowest sequence,
            // the query does not fix which one comes first.
            long bookId = NO_BOOK_ID;
 
            //  Query for all books in the series
            Cursor cursor = sDb.query(true,         //  distinct
                                      TABLE_NAME,   //  table
                                      new String[] {BookDb.BOOK_ID},    //  what columns
                                      BookDb.SERIES_ID + "=" + seriesId,   // where
                                      null,         //  where args
                                      null,         //  group by
                                      null,         //  having
                                      BookDb.SERIES_SEQUENCE + " " + DEFAULT_ORDER,          //  order by 
                                      null);        //  limit
            
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getFirstBookInSeries cursor count " + cursor.getCount());

            //  Move to the first record in the cursor
            cursor.moveToFirst();
            
            if (!(cursor.isAfterLast()))
            {
                bookId = cursor.getLong(0);
                
                if (BuildOptions.isDebugBuild())
                    Log.v(TAG, "getFirstBookInSeries first bookId " + bookId);
            }
            
            cursor.close();
            
            return bookId;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return NO_BOOK_ID;
        }
    }
    
    /**
     * Get the book in a series which has the highest series sequence
     * @param seriesId The id of the series of interest
     * @return The book id, or NO_BOOK_ID if none was found
     */
    public static long getLastBookInSeries(long seriesId)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getLastBookInSeries called for seriesId " + seriesId);
            
            // The query is ascending, and the highest sequence is reached by moving to the last
            // row rather than by sorting descending.
            long bookId = NO_BOOK_ID;

            //  Query for all books in the series
            Cursor cursor = sDb.query(true,         //  distinct
                                      TABLE_NAME,   //  table
                                      new String[] {BookDb.BOOK_ID},    //  what columns
                                      BookDb.SERIES_ID + "=" + seriesId,//  where
                                      null,         //  where args
                                      null,         //  group by
                                      null,         //  having
                                      BookDb.SERIES_SEQUENCE + " " + DEFAULT_ORDER,          //  order by 
                                      null);        //  limit
            
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getLastBookInSeries cursor count " + cursor.getCount());
            
            //  Move to the last record in the cursor
            cursor.moveToLast();
            
            // On an empty cursor moveToLast fails, but isAfterLast still reports true because the
            // count is zero. A series with no books therefore returns NO_BOOK_ID instead of
            // reading a missing row.
            if (!(cursor.isAfterLast()))
            {
                bookId = cursor.getLong(0);
                
                if (BuildOptions.isDebugBuild())
                    Log.v(TAG, "getLastBookInSeries last bookId " + bookId);
            }
            
            cursor.close();
            
            return bookId;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return NO_BOOK_ID;
        }
    }

    /**
     * Get the id of the next book in the series, i.e. the book which has the lowest
     * series sequence which is greater than the current book.
     * @param currentBookId The bookId of the current book.
     * @return The next book id, or NO_BOOK_ID if none was found
     */
    public static long getNextBookIdInSeries(long currentBookId)
    {
        try
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getNextBookIdInSeries called for bookId " + currentBookId);
            
            long nextBookId = NO_BOOK_ID;
            
            // getSeriesId returns NO_SERIES_ID both for an unknown book and for a book never put
            // in a series, so both cases end the search here.
            long seriesId = getSeriesId(currentBookId);
            if (seriesId == NO_SERIES_ID)
                return NO_BOOK_ID;
            else
                if (BuildOptions.isDebugBuild())
                    Log.v(TAG, "getNextBookIdInSeries seriesId " + seriesId);
                
            // A sequence of 0 is what createBook stores for a book outside any series, and what
            // getSeriesSequence returns for an unknown id. Such a book has no position to step
            // from, so no next book is sought.
            int currentBookSeriesSequence = getSeriesSequence(currentBookId);
            if (currentBookSeriesSequence == 0)
                return NO_BOOK_ID;
            else
                if (BuildOptions.isDebugBuild())
                    Log.v(TAG, "getNextBookIdInSeries currentBookSeriesSequence " + currentBookSeriesSequence);
            
            //  Query for all later books in the series
            Cursor cursor = sDb.query(true,         //  distinct
                                      TABLE_NAME,   //  table
                                      new String[] {BookDb.BOOK_ID},    //  what columns
                                      BookDb.SERIES_ID + "=" + seriesId +
                                        " and " + BookDb.SERIES_SEQUENCE + " > " +  currentBookSeriesSequence,
                                                    //  where
                                      null,         //  where args
                                      null,         //  group by
                                      null,         //  having
                                      BookDb.SERIES_SEQUENCE + " " + DEFAULT_ORDER, //  order by
                                      null);        //  limit
            
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getNextBookIdInSeries cursor count " + cursor.getCount());

            //  Move to the first record in the cursor
            cursor.moveToFirst();
            
            // Ascending order plus moveToFirst picks the smallest sequence above the current one.
            // The comparison is strict, so another book sharing the current sequence is skipped.
            // For example, from a book at 2 among sequences 1, 2, 2, 3, 5 the result is the book
            // at 3.
            if (!(cursor.isAfterLast()))
            {
                nextBookId = cursor.getLong(0);
                if (BuildOptions.isDebugBuild())
                    Log.v(TAG, "getNextBookIdInSeries next bookId " + nextBookId);
            }
            
            cursor.close();
                        
            //  If a next book wasn't found in the series, end of series reached
            //  Get the first book in the next series
            if (nextBookId == NO_BOOK_ID)
            {
                // Navigation crosses into the next series only when no later book exists in this
                // one. Whatever SeriesDb returns, including NO_BOOK_ID, is passed straight to the
                // caller.
                nextBookId = SeriesDb.getNextSeriesFirstBookId(seriesId);
                
                if (BuildOptions.isDebugBuild())
                    Log.i(TAG, "getNextBookIdInSeries next series first bookId " + nextBookId);
            }

            return nextBookId;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return NO_BOOK_ID;
        }
    }
    
    /**
     * Get the id of the previous book in the series, i.e. the book which has the highest
     * series sequence which is less than the current book.
     * @param currentBookId The bookId of the current book.
     * @return The previous book id, or NO_BOOK_ID if none was found
     */
    public static long getPreviousBookIdInSeries(long currentBookId)
    {
        try
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getPreviousBookIdInSeries called for bookId " + currentBookId);
            
            long previousBookId = NO_BOOK_ID;
            
            long seriesId = getSeriesId(currentBookId);
            if (seriesId == NO_SERIES_ID)
                return NO_BOOK_ID;
            else
                if(BuildOptions.isDebugBuild())
                    Log.v(TAG, "getPreviousBookIdInSeries seriesId " + seriesId);
                
            // A sequence of 0 marks a book outside any series or an unknown id, so there is
            // nothing earlier to look for.
            int currentBookSeriesSequence = getSeriesSequence(currentBookId);
            if (currentBookSeriesSequence == 0)
                return NO_BOOK_ID;
            else
                if (BuildOptions.isDebugBuild())
                    Log.v(TAG, "getPreviousBookIdInSeries seriesSequence " + currentBookSeriesSequence);
            
            //  Query for all earlier books in the series
            Cursor cursor = sDb.query(true,         //  distinct
                                      TABLE_NAME,   //  table
                                      new String[] {BookDb.BOOK_ID},    //  what columns
                                      BookDb.SERIES_ID + "=" + seriesId +
                                        " and " + BookDb.SERIES_SEQUENCE + " < " +  currentBookSeriesSequence,
                                                    //  where
                                      null,         //  where args
                                      null,         //  group by
                                      null,         //  having
                                      BookDb.SERIES_SEQUENCE + " " + DEFAULT_ORDER, //  order by
                                      null);        //  limit
            
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getPreviousBookIdInSeries cursor count " + cursor.getCount());

            //  Move to the last record in the cursor
            cursor.moveToLast();
            // Ascending order plus moveToLast picks the highest sequence below the current one.
            // For example, from a book at 4 among sequences 1, 3, 4, 6 the result is the book at
            // 3. With no earlier book the cursor is empty and isAfterLast is true.
            if (!(cursor.isAfterLast()))
            {
                previousBookId = cursor.getLong(0);
                
                if (BuildOptions.isDebugBuild())
                    Log.v(TAG, "getPreviousBookIdInSeries previous bookId " + previousBookId);
            }
            
            cursor.close();
            
            //  If a previous book wasn't found in the series, beginning of series reached
            //  Get the last book in the previous series
            if (previousBookId == NO_BOOK_ID)
            {
                // Navigation crosses into the previous series only at the start of this one. Its
                // result is passed straight to the caller.
                previousBookId = SeriesDb.getPreviousSeriesLastBookId(seriesId);
                
                if (BuildOptions.isDebugBuild())
                    Log.v(TAG, "getPreviousBookIdInSeries previous series last bookId " + previousBookId);
            }
            
            return previousBookId;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return NO_BOOK_ID;
        }
    }

    /**
     * Get the book data for a specific book
     * @param bookId Specifies the book
     * @return  A cursor containing the book data
     */
    public static Cursor getBook(long bookId)
    {
        // The cursor sits on the first row, is empty for an unknown id, and must be closed by the
        // caller; null comes back on error. Any caller reading by column index depends on the
        // order of this array.
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getBook");
            
            //  Query for fields in the book with the specified bookId
            Cursor cursor = sDb.query(
                    true,
                    TABLE_NAME,
                    new String[] {
                            BOOK_ID, BOOK_NAME, BOOK_RATING, AUTHOR_NAME, 
                            AUTHOR_RATING, NARRATOR_NAME, NARRATOR_RATING, IMAGE_INTERNET_URL, 
                            IMAGE_FILE_NAME, PUBLISHER, COPYRIGHT, BOOK_DESCRIPTION_URL,
                            NUMBER_OF_AUDIO_FILES, NUMBER_OF_CHAPTERS, DURATION, SIZE, 
                            SERIES_ID, SERIES_SEQUENCE, ALL_FILES_DOWNLOADED, BOOK_CODE,
                            UUID, LAST_MODIFIED_TIME, REVIEW_BODY
                    },
                    BOOK_ID + "=" + bookId,
                    null,
                    null,
                    null,
                    null,
                    null);
    
            //  Move to the first record in the cursor
            cursor.moveToFirst();

            return cursor;
        }
        catch (Exception e)
        {
            Trap.display(e);

            return null;
        }
    }
    
    /**
     *  Get book data filtered by book name.
     *  @param bookName The name of the book to find
     *  @return A cursor containing the book data
     */
    public static Cursor getBookByName(String bookName)
    {
        // The name goes into the where clause as an SQL string literal, so each single quote is
        // doubled to keep the literal closed in the right place. For example, A Pilgrim's Tale
        // becomes 'A Pilgrim''s Tale'. A null name throws on replace, which the catch turns into a
        // null cursor. Matching is exact equality, so repeated names return several rows.
        try
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getBook");
            
            //  Replace all single quotes with two quotes so that the quote isn't treated
            //  as the quoted string terminator 
            bookName = bookName.replace("'", "''");

            //  Query for fields in the book with the specified book name
            Cursor cursor = sDb.query(
                    true,
                    TABLE_NAME,
                    new String[] {BOOK_ID, BOOK_NAME, AUTHOR_NAME, NARRATOR_NAME, BOOK_CODE},
                    BOOK_NAME + "=" + "\'" + bookName + "\'",
                    null,
                    null,
                    null,
                    null,
                    null);
    
            //  Move to the first record in the cursor
            cursor.moveToFirst();

            return cursor;
        }
        catch (Exception e)
        {
            Trap.display(e);

            return null;
        }
    }
    
    /**
     * Get the book name
     * @param bookId Specifies the book
     * @return  The book name
     */
    public static String getBookName(long bookId)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getBookName");
            
            String bookName = null;
            
            Cursor cursor = sDb.query(
                    true,
                    TABLE_NAME,
                    new String[] {BOOK_NAME},
                    BOOK_ID + "=" + bookId,
                    null,
                    null,
                    null,
                    null,
                    null);
    
            //  Move to the first record in the cursor
            cursor.moveToFirst();

            // When no book has this id the result is null, but if the query throws the result is
            // "". Callers cannot treat one value as covering both cases.
            if (!(cursor.isAfterLast()))
            {
                bookName = cursor.getString(0);
            }
            
            cursor.close();

            return bookName;
        }
        catch (Exception e)
        {
            Trap.display(e);

            return "";
        }
    }

    /**
     * Get the book data required by the player
     * @param bookId Specifies the book
     * @return  A cursor containing the book data
     */
    public static Cursor getBookInfoForPlayer(long bookId)
    {
        try 
        {
            Cursor cursor = sDb.query(
                    true,
                    TABLE_NAME,
                    new String[] {
                            BOOK_ID, BOOK_NAME, AUTHOR_NAME, NARRATOR_NAME,
                            NUMBER_OF_AUDIO_FILES, NUMBER_OF_CHAPTERS, DURATION, IMAGE_FILE_NAME,
                            BOOK_DESCRIPTION_URL
                    },
                    BOOK_ID + "=" + bookId,
                    null,
                    null,
                    null,
                    null,
                    null);
    
            //  Move to the first record in the cursor
            cursor.moveToFirst();

            return cursor;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            // Unlike the other cursor getters, a failure here is shown through Trap and then
            // rethrown as a RuntimeException, so callers get an exception, never null.
            throw new RuntimeException("Trap exception " + e.getMessage());
        }
    }

    /**
     * Create a new book
     * @param name  The book name
     * @param author    The author name
     * @param narrator  The narrator name
     * @param publisher The publisher name
     * @param copyright The copyright notice
     * @return  The new book id
     */
    public static long createBook(
            String name, String author, String narrator, String publisher, String copyright, 
            String imageInternetUrl, String imageFileName, 
            String bookDescriptionUrl, int numberOfAudioFiles, int numberOfChapters,
            int duration, long size, String bookCode, String uuid, String lastModifiedTime)
    {
        long bookId = 0;
        
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "createBook");
            
            ContentValues contentValues = new ContentValues();
    
            //  Put name/value pairs into the record
            contentValues.put(BOOK_NAME, name);
            contentValues.put(AUTHOR_NAME, author);
            contentValues.put(NARRATOR_NAME, narrator);
            contentValues.put(PUBLISHER, publisher);
            contentValues.put(COPYRIGHT, copyright);
            contentValues.put(BOOK_CODE, bookCode);
            contentValues.put(IMAGE_INTERNET_URL, imageInternetUrl);
            contentValues.put(IMAGE_FILE_NAME, imageFileName);
            // A new book starts with zero ratings, no positions, play position 0, SERIES_ID -1
            // with sequence 0 (outside any series), and not fully downloaded. The play datetime
            // and modified-time columns are left out of this insert.
            contentValues.put(BOOK_RATING, 0);
            contentValues.put(AUTHOR_RATING, 0);
            contentValues.put(NARRATOR_RATING, 0);
            contentValues.put(BOOK_DESCRIPTION_URL, bookDescriptionUrl);
            contentValues.put(NUMBER_OF_AUDIO_FILES, numberOfAudioFiles);
            contentValues.put(NUMBER_OF_CHAPTERS, numberOfChapters);
            contentValues.put(DURATION, duration);
            contentValues.put(SIZE, size);
            contentValues.put(NUMBER_OF_POSITIONS, 0); 
            contentValues.put(LAST_PLAY_POSITION, 0);
            contentValues.put(SERIES_ID, NO_SERIES_ID);
            contentValues.put(SERIES_SEQUENCE, 0);
            contentValues.put(ALL_FILES_DOWNLOADED, 0);
            contentValues.put(UUID, uuid);
            contentValues.put(LAST_MODIFIED_TIME, lastModifiedTime);
            Time now = new Time();
            now.setToNow();
            contentValues.put(CREATED_DATETIME, now.format3339());
            
            //  Insert the book data into the table
            bookId = sDb.insert(TABLE_NAME, null, contentValues);
            
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails without
            // throwing. That is the same value as NO_BOOK_ID, so callers can test both failure
            // paths against it.
            return bookId;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return NO_BOOK_ID;
        }   
    }
    
    /**
     * Delete a book and all its audio files, chapters and history
     * @param bookId    Specifies the book
     * @return  true if delete succeed, false otherwise
     */
    public static boolean deleteBook(long bookId)
    {
        // The order matters. Child records go first, the series id is read before the book row is
        // removed, and the series count is recomputed only after the delete so that it no longer
        // includes this book.
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "deleteBook");
            
            boolean deleted = false;
            
            //  Delete all audio files belonging to the book
            AudioFileDb.deleteAudioFiles(bookId);

            //  Delete all chapters in the book
            ChapterDb.deleteChapters(bookId);
            
            //  Delete all history and bookmarks for the book
            HistoryBookmarkDb.deleteHistory(bookId);
            
            //  Get the series id from the book
            Cursor bookCursor = sDb.query(
                                            TABLE_NAME, 
                                            new String[] {BookDb.SERIES_ID},
                                            BookDb.BOOK_ID + "=" + bookId,
                                            null,
                                            null,     //  Group by
                                            null,     //  Having
                                            null);    //  Order by
            // The series id has to be read while the book row still exists, because the delete
            // below removes it. If no book has this id, reading the empty cursor throws and the
            // method returns false, while the audio files, chapters and history deleted above stay
            // deleted.
            bookCursor.moveToFirst();
            // The id is read as an int and compared with the long NO_SERIES_ID; -1 still compares
            // equal after widening. It is widened back to long for updateSeriesBookCount.
            int seriesId = bookCursor.getInt(0);
            bookCursor.close();
            
            //  Delete the book itself
            deleted = sDb.delete(TABLE_NAME, BOOK_ID + "=" + bookId, null) > 0;
            
            //  If the book was in a series, update the series book count 
            if (seriesId != NO_SERIES_ID)
                updateSeriesBookCount(seriesId);
            
            return deleted;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }
    }
    
    /**
     * Set the full book name
     * @param bookId    Specifies the book
     * @param fullBookName  The full book name
     * @return  true if set succeeds, false otherwise
     */
    public static boolean setFullBookName(long bookId, String fullBookName)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "setFullBookName");
            
            ContentValues contentValues = new ContentValues();

            //  Put name/value pairs into the record
            contentValues.put(FULL_BOOK_NAME, fullBookName);
            
            // update returns the number of rows changed, so false means no book had this id or the
            // update threw.
            if (sDb.update(TABLE_NAME, contentValues, BookDb.BOOK_ID + "=" + bookId, null) > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }

    /**
     * Get the full book name
     * @param bookId    Specifies the book
     * @return The full book name
     */
    public static String getFullBookName(long bookId)
    {
        try 
        {
            String fullBookName = null;
            
            //  Query for indicated book
            Cursor cursor = sDb.query(
                    true,
                    TABLE_NAME,
                    new String[] {FULL_BOOK_NAME},
                    BOOK_ID + "=" + bookId,
                    null,
                    null,
                    null,
                    null,
                    null);

            //  Move to the first record in the cursor
            cursor.moveToFirst();

            // Both an unknown id and an error give null.
            if (!(cursor.isAfterLast()))
            {
                fullBookName = cursor.getString(0);
            }
            
            cursor.close();
            
            return fullBookName;
        }
        catch (Exception e)
        {
            Trap.display(e);

            return null;
        }
    }

    /**
     * Update book data associated with the given bookId
     * @param bookId    Specifies the book
     * @param name  The book name
     * @param author    The author name
     * @param narrator  The narrator name
     * @return  Returns true for success, false for failure
     */
    public static boolean updateBook(long bookId, String name, String author, String narrator, String publisher,
            String copyright)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "updateBook");
            
            //  Initialize content values for the book data 
            ContentValues contentValues = new ContentValues();
            
            contentValues.put(BOOK_NAME, name);
            contentValues.put(AUTHOR_NAME, author);
            contentValues.put(NARRATOR_NAME, narrator);
            contentValues.put(PUBLISHER, publisher);
            contentValues.put(COPYRIGHT, copyright);
            
            //  Update the book data
            if (sDb.update(TABLE_NAME, contentValues, BookDb.BOOK_ID + "=" + bookId, null) > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }
    }

    /**
     * Update book cover image data associated with the given bookId
     * @param bookId    Specifies the book
     * @param bookCoverImageFileName The new book cover image file name to associate
     * with the book.
     * @return  Returns true for success, false for failure
     */
    public static boolean updateBookCoverImageFileName(long bookId, String bookCoverImageFileName)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "updateBookCoverImageFileName");
            
            //  Initialize content values for the book cover image file name 
            ContentValues contentValues = new ContentValues();
            
            contentValues.put(IMAGE_FILE_NAME, bookCoverImageFileName);
            
            //  Update the book cover image file name
            if (sDb.update(TABLE_NAME, contentValues, BookDb.BOOK_ID + "=" + bookId, null) > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }
    }
    
    /**
     * Get the book cover image file name associated with the given bookId
     * @param bookId    Specifies the book
     * @return  The book cover image file name
     */
    public static String getBookCoverImageFileName(long bookId)
    {
        try 
        {
            String bookCoverImageFileName = null;
            
            //  Query for the cover image file name of the book
            Cursor cursor = sDb.query(
                    true,
                    TABLE_NAME,
                    new String[] {IMAGE_FILE_NAME},
                    BOOK_ID + "=" + bookId,
                    null,
                    null,
                    null,
                    null,
                    null);
            
            //  Move to the first record in the cursor
            cursor.moveToFirst();

            if (!(cursor.isAfterLast()))
            {
                bookCoverImageFileName = cursor.getString(0);
            }
            
            cursor.close();

            return bookCoverImageFileName;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return null;
        }   
    }

    /**
     * Update the last play position associated with the given bookId
     * @param bookId    Specifies the book
     * @param lastPlayPosition The last play position value to associate with the book.
     * @return  true for success, false otherwise
     */
    public static boolean updateLastPlayPosition(long bookId, int lastPlayPosition)
    {
        try 
        {            
            ContentValues contentValues = new ContentValues();
            
            // Update last play position and time to now
            Time time = new Time();
            // The current time is stored in the same update as the position, in RFC 3339 form, so
            // getLastPlayPosition can parse it back and getSeriesMostRecentPlayTime can compare it
            // as text.
            time.setToNow();
            contentValues.put(LAST_PLAY_DATETIME, time.format3339());
            contentValues.put(LAST_PLAY_POSITION, lastPlayPosition);
            
            if (sDb.update(TABLE_NAME, contentValues, BOOK_ID + "=" + bookId, null) > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }

    /**
     * Update the book duration and size
     * @param bookId    Specifies the book
     * @param bookDuration  The book duration
     * @param bookSize  The book size
     * @return  true for success, false otherwise
     */
    public static boolean updateBookDurationAndSize(long bookId, int bookDuration, long bookSize)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "updateBookDuration");

            //  Initialize content values for the book duration and size 
            ContentValues contentValues = new ContentValues();
            
            contentValues.put(DURATION, bookDuration);
            contentValues.put(SIZE, bookSize);
            
            //  Update the book duration and size
            if (sDb.update(TABLE_NAME, contentValues, BookDb.BOOK_ID + "=" + bookId, null) > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }

    /**
     * Get last play position and datetime associated with the given book
     * @param bookId    Specifies the book
     * @param time  The Time object to update with the last play time
     * @return  The last play position
     */
    public static int getLastPlayPosition(long bookId, Time time)
    {
        try 
        {            
            //  Query for all the last play position and date time on book with the specified bookId
            Cursor cursor = sDb.query(
                    true,
                    TABLE_NAME,
                    new String[] {LAST_PLAY_POSITION, LAST_PLAY_DATETIME},
                    BOOK_ID + "=" + bookId,
                    null,
                    null,
                    null,
                    null,
                    null);
    
            // When no book matches, the result is 0 and the caller's Time is left untouched.
            int lastPlayPosition = 0;
            
            if (cursor.getCount() > 0)
            {
                //  Move to the first record in the cursor
                cursor.moveToFirst();
                
                //  Get the last play position value stored 
                lastPlayPosition = cursor.getInt(0);
                
                //  Parse the last play datetime in RFC3339 format and update the given
                //  Time object with the value in format3339
                String playDateTime = cursor.getString(1);
                // A book that was never played has a null datetime. The caller's Time then keeps
                // its previous value, while the stored position is still returned.
                if (playDateTime != null)
                    time.parse3339(playDateTime);
            }
            
            cursor.close();
            
            return lastPlayPosition;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            // An error also yields 0, which cannot be told apart from a book at its starting
            // position.
            return 0;
        }   
    }

    /**
     * Get most recent play time for a series by getting the most recent play time for
     * any of the books in a series
     * @param seriesId Specifies the series
     * @return The most recent play time
     */
    public static String getSeriesMostRecentPlayTime(long seriesId)
    {
        return getSeriesMostRecentDateTime(seriesId, BookDb.LAST_PLAY_DATETIME);
    }

    /**
     * Get the most recent value of a date-time column (LAST_PLAY_DATETIME or CREATED_DATETIME)
     * among the books in a series
     * @param seriesId Specifies the series
     * @param column The RFC 3339 date-time column
     * @return The most recent value
     */
    static String getSeriesMostRecentDateTime(long seriesId, String column)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getSeriesMostRecentDateTime " + column);
            
            String seriesMostRecentDateTime = null;
            
            Cursor cursor = sDb.query(
                    true,                   //  distinct
                    TABLE_NAME,   //  table
                    new String[] {column},    //  what columns
                    BookDb.SERIES_ID + "=" + seriesId,   // where
                    null,         //  where args
                    null,         //  group by
                    null,         //  having
                    null,         //  order by 
                    null);        //  limit
            
            cursor.moveToFirst();
            
            while (!(cursor.isAfterLast()))
            {
                String dateTime = cursor.getString(0);
                if (seriesMostRecentDateTime == null)
                    seriesMostRecentDateTime = dateTime;
                else
                {
                    // The RFC 3339 strings are compared as plain text. That orders them by time
                    // only while every value has the same layout and offset; for example
                    // "...T09:00:00" sorts after "...T08:59:59". A null value never replaces a
                    // value already found, and a null from the first row is replaced by the next
                    // row's value, so books without one are skipped. The result is null when the
                    // series has no books or none has a value.
                    if ((dateTime != null) && (seriesMostRecentDateTime.compareToIgnoreCase(dateTime) < 0))
                        seriesMostRecentDateTime = dateTime;
                }
                cursor.moveToNext();
            }
            
            cursor.close();
            
            return seriesMostRecentDateTime;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return null;
        }   
    }
    
    /**
     * Get rating, review and the data identifying when the rating and review 
     * were last updated.
     * @param bookId    Specifies the book
     * @return  Rating, review and update date info
     */
    public static Cursor getBookRatingsAndReview(long bookId)
    {
        // Ratings and their modified times alternate in this array, so index-based readers depend
        // on the order. The cursor is empty for an unknown id and null on error.
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "getBook");
            
            //  Query for fields in the book with the specified bookId
            Cursor cursor = sDb.query(
                    true,
                    TABLE_NAME,
                    new String[] {BOOK_RATING, BOOK_RATING_MODIFIED_TIME, 
                            AUTHOR_RATING, AUTHOR_RATING_MODIFIED_TIME, 
                            NARRATOR_RATING, NARRATOR_RATING_MODIFIED_TIME, 
                            REVIEW_BODY, REVIEW_BODY_MODIFIED_TIME
                    },
                    BOOK_ID + "=" + bookId,
                    null,
                    null,
                    null,
                    null,
                    null);
    
            //  Move to the first record in the cursor
            cursor.moveToFirst();

            return cursor;
        }
        catch (Exception e)
        {
            Trap.display(e);

            return null;
        }
    }
    
    /**
     * Update the book rating associated with the given bookId
     * @param bookId    Specifies the book
     * @param rating    The new book rating value to associate with the book.
     * @param ratingModifiedTime    The time that the rating was modified
     * @return  Returns true for success, false for failure
     */
    public static boolean updateBookRating(long bookId, float rating, Time ratingModifiedTime)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "updateBookRating");
            
            //  Initialize content values for the book rating 
            ContentValues contentValues = new ContentValues();
            
            //  Update rating and rating modifed time
            contentValues.put(BOOK_RATING, rating);
            // A null ratingModifiedTime throws inside the try, so the method returns false and
            // nothing is written. The rating and its time are written together or not at all.
            contentValues.put(BOOK_RATING_MODIFIED_TIME, ratingModifiedTime.format3339());
            
            if (sDb.update(TABLE_NAME, contentValues, BOOK_ID + "=" + bookId, null) > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }
    
    /**
     * Update the author rating associated with the given bookId
     * @param bookId    Specifies the book
     * @param rating    The new author rating value to associate with the book.
     * @param ratingModifiedTime    The time that the rating was modified
     * @return  Returns true for success, false for failure
     */
    public static boolean updateAuthorRating(long bookId, float rating, Time ratingModifiedTime)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "updateAuthorRating");
            
            //  Initialize content values for the author rating 
            ContentValues contentValues = new ContentValues();
            
            //  Update rating and rating modifed time
            contentValues.put(AUTHOR_RATING, rating);
            // As with the book rating, the author rating and its modified time go into one update,
            // and a null time leaves both unchanged.
            contentValues.put(AUTHOR_RATING_MODIFIED_TIME, ratingModifiedTime.format3339());
            
            if (sDb.update(TABLE_NAME, contentValues, BOOK_ID + "=" + bookId, null) > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }

    /**
     * Update the narrator rating associated with the given bookId
     * @param bookId    Specifies the book
     * @param rating    The new narrator rating value to associate with the book.
     * @param ratingModifiedTime    The time that the rating was modified
     * @return  Returns true for success, false for failure
     */
    public static boolean updateNarratorRating(long bookId, float rating, Time ratingModifiedTime)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "updateNarratorRating");
            
            //  Initialize content values for the narrator rating 
            ContentValues contentValues = new ContentValues();
            
            //  Update rating and rating modifed time
            contentValues.put(NARRATOR_RATING, rating);
            // The narrator rating and its modified time are written together in one update; a null
            // time means false and no change.
            contentValues.put(NARRATOR_RATING_MODIFIED_TIME, ratingModifiedTime.format3339());
            
            if (sDb.update(TABLE_NAME, contentValues, BOOK_ID + "=" + bookId, null) > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }

    /**
     * Update the review body associated with the given bookId
     * @param bookId    Specifies the book
     * @param reviewBody    The new review body to associate with the book.
     * @param reviewModifiedTime    The time that the review was modified
     * @return  Returns true for success, false for failure
     */
    public static boolean updateReview(long bookId, String reviewBody, Time reviewModifiedTime)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "updateReview");
            
            //  Initialize content values for the review 
            ContentValues contentValues = new ContentValues();
            
            //  Update review and review modified time
            contentValues.put(REVIEW_BODY, reviewBody);
            // A null reviewModifiedTime throws before the update, so the review body is not
            // written either.
            contentValues.put(REVIEW_BODY_MODIFIED_TIME, reviewModifiedTime.format3339());
            
            if (sDb.update(TABLE_NAME, contentValues, BOOK_ID + "=" + bookId, null) > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }
    
    /**
     * Update the book description file name associated with the given bookId
     * @param bookId    Specifies the book
     * @param bookDescriptionFileName The new book description file name to associate
     * with the book.
     * @return  Returns true for success, false for failure
     */
    public static boolean updateBookDescriptionFileName(long bookId, String bookDescriptionFileName)
    {
        // This writes the file name into the same column that createBook fills with the
        // description URL.
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "updateBookDescriptionFileName");
            
            //  Initialize content values for the book description 
            ContentValues contentValues = new ContentValues();
            
            //  Update book description file name
            contentValues.put(BOOK_DESCRIPTION_URL, bookDescriptionFileName);
                                    
            //  Run update
            if (sDb.update(TABLE_NAME, contentValues, BOOK_ID + "=" + bookId, null) > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }
    
    /**
     * Update the all files downloaded field associated with the given bookId
     * @param bookId    Specifies the book
     * @param allFilesDownloaded    The new all files downloaded status
     * @return  Returns true for success, false for failure
     */
    public static boolean updateAllFilesDownloaded(long bookId, boolean allFilesDownloaded)
    {
        // The boolean is stored as 1 or 0 because the column holds an integer.
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "updateDownloadStatus");
         
            //  Initialize content values for the download status 
            ContentValues contentValues = new ContentValues();
            
            //  Update the download status
            if (allFilesDownloaded)
                contentValues.put(ALL_FILES_DOWNLOADED, 1);
            else
                contentValues.put(ALL_FILES_DOWNLOADED, 0);
          
            //  Run update
            if (sDb.update(TABLE_NAME, contentValues, BOOK_ID + "=" + bookId, null) > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }
    
    /**
     * Get all files downloaded data for a book 
     * @param  bookId The id of the book of interest
     * @return true if all files downloaded, false otherwise
     */
    public static boolean getAllFilesDownloaded(long bookId)
    {
        try 
        {
            boolean allFilesDownloaded = false;
            
            //  Query for the indicated book
            Cursor cursor = sDb.query(true,     //  distinct
                                      TABLE_NAME,   //  table
                                      new String[] {BookDb.ALL_FILES_DOWNLOADED},    //  what columns
                                      BookDb.BOOK_ID + "=" + bookId,  // where
                                      null,     //  where args
                                      null,     //  group by
                                      null,     //  having
                                      null,     //  order by
                                      null);    //  limit
            
            //  Move to the first record in the cursor
            cursor.moveToFirst();
            
            if (!(cursor.isAfterLast()))
            {
                // An unknown id reads as false, the same as a book not fully downloaded.
                allFilesDownloaded = (cursor.getInt(0) != 0);
            }
            
            cursor.close();
            
            return allFilesDownloaded;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }
    
    /**
     * Update the number of audio files, the book duration and the book size in the specified
     * book record.  The number of audio files is provided by the caller, but the book size
     * and book duration are fetched from the database.
     * @param bookId    Specifies the book
     * @param numberOfAudioFiles The new number of audio files
     * @return  Returns true for success, false for failure
     */
    public static boolean updateNumberOfAudioFiles(long bookId, int numberOfAudioFiles)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "updateNumberOfAudioFiles");
            
            //  Get the book duration
            Cursor cursor = AudioFileDb.getAudioFilesDuration(bookId);
            // Column 0 is read with no moveToFirst here, so this relies on the cursors from
            // AudioFileDb already being positioned on a row. Duration and size are taken from the
            // audio file records, not from the caller.
            long bookDuration = cursor.getLong(0);
            cursor.close();
            
            //  Get the book size
            cursor = AudioFileDb.getAudioFilesSize(bookId);
            long bookSize = cursor.getLong(0);
            cursor.close();

            //  Initialize content values for the number of audio files, book size and book duration 
            ContentValues contentValues = new ContentValues();
            
            contentValues.put(NUMBER_OF_AUDIO_FILES, numberOfAudioFiles);
            contentValues.put(DURATION, bookDuration);
            contentValues.put(SIZE, bookSize);
                                    
            //  Run update
            if (sDb.update(TABLE_NAME, contentValues, BOOK_ID + "=" + bookId, null) > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }

    /**
     * Update the number of chapters in the specified book record
     * @param bookId    Specifies the book
     * @param numberOfChapters The new number of chapters
     * @return  Returns true for success, false for failure
     */
    public static boolean updateNumberOfChapters(long bookId, int numberOfChapters)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "updateNumberOfChapters");
            
            //  Initialize content values
            ContentValues contentValues = new ContentValues();
            
            contentValues.put(NUMBER_OF_CHAPTERS, numberOfChapters);
                                    
            //  Run update
            if (sDb.update(TABLE_NAME, contentValues, BOOK_ID + "=" + bookId, null) > 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }
    
    /**
     * Update the specified book record with the specified series id and series sequence number
     * @param   bookId  Identifies the book to add series information to
     * @param   seriesId    Identifies the series that the book is a member
     * @param   seriesSequence  Identifies the order of the book within the series
     * @return  true for success, false for failure
     */
    public static boolean updateSeriesInformation(long bookId, long seriesId, int seriesSequence)
    {
        try 
        {
            if (BuildOptions.isDebugBuild())
                Log.v(TAG, "updateSeriesInformation");
            
            //  Initialize content values
            ContentValues contentValues = new ContentValues();
            
            contentValues.put(SERIES_ID, seriesId);
            contentValues.put(SERIES_SEQUENCE, seriesSequence);
                                    
            //  Run update
            boolean success;
            // The update result is captured first, and the series book count is refreshed whether
            // or not any book row changed.
            if (sDb.update(TABLE_NAME, contentValues, BOOK_ID + "=" + bookId, null) > 0)
                success = true;
            else
                success = false;
            
            //  Update the number of books in the series
            updateSeriesBookCount(seriesId);
            
            return success;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }

    /**
     * Get series id for specified book
     * @param   bookId  Identifies the book
     * @return  The series id, or NO_SERIES_ID if not found
     */
    public static long getSeriesId(long bookId)
    {
        try 
        {
            // NO_SERIES_ID is returned for an unknown book and on error, the same value as for a
            // book outside any series.
            long seriesId = NO_SERIES_ID;
            
            //  Query for the indicated book
            Cursor cursor = sDb.query(true,     //  distinct
                                      TABLE_NAME,   //  table
                                      new String[] {BookDb.SERIES_ID},    //  what columns
                                      BookDb.BOOK_ID + "=" + bookId,  // where
                                      null,     //  where args
                                      null,     //  group by
                                      null,     //  having
                                      null,     //  order by
                                      null);    //  limit
            
            //  Move to the first record in the cursor
            cursor.moveToFirst();
            
            if (!(cursor.isAfterLast()))
            {
                seriesId = cursor.getLong(0);
            }
            
            cursor.close();
            
            return seriesId;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return NO_SERIES_ID;
        }
    }
    
    /**
     * Get series sequence for specified book
     * @param   bookId  Identifies the book
     * @return  The series sequence, 0 if not found, -1 on error
     */
    public static int getSeriesSequence(long bookId)
    {
        try 
        {
            // This is 0 when the book is missing, the same as a book outside any series, and -1
            // only when the query throws.
            int seriesSequence = 0;
            
            //  Query for the indicated book
            Cursor cursor = sDb.query(true,     //  distinct
                                      TABLE_NAME,   //  table
                                      new String[] {BookDb.SERIES_SEQUENCE},    //  what columns
                                      BookDb.BOOK_ID + "=" + bookId,  // where
                                      null,     //  where args
                                      null,     //  group by
                                      null,     //  having
                                      null,     //  order by
                                      null);    //  limit
            
            //  Move to the first record in the cursor
            cursor.moveToFirst();
            
            if (!(cursor.isAfterLast()))
            {
                seriesSequence = cursor.getInt(0);
            }
            
            cursor.close();
            
            return seriesSequence;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return -1;
        }   
    }
    
    /**
     * Get number of books in a series
     * @param   seriesId  The series to count the number of books in
     * @return  number of books in series
     */
    public static int getSeriesCount(long seriesId)
    {
        try 
        {
            // The count is taken by fetching every matching row and calling getCount. The id is a
            // long, so concatenating it into the clause needs no quoting. An error gives 0, the
            // same as an empty series.
            String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + SERIES_ID + "=" + seriesId;
            
            Cursor cursor = sDb.rawQuery(query, null);         //  selection args
            
            int count = cursor.getCount();
            
            cursor.close();
            
            return count;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return 0;
        }   
    }

    /**
     * Update series book count.  If zero books in series delete the series.
     * @param seriesId  The series of interest.
     * @return  true for success, false for failure
     */
    public static boolean updateSeriesBookCount(long seriesId)
    {
        try 
        {
            // The total adds this table's count for the series to the figure
            // SeriesDb.getSeriesCount reports for it. Only a total below 1 deletes the series; any
            // other total is stored as its number of books. For example, 2 books here and 0 from
            // SeriesDb give setNumberOfBooks(seriesId, 2).
            boolean success;
            
            // Get count of books by series
            int bookCount = getSeriesCount(seriesId);
            
            //  Add in the count that the series table holds for the series
            bookCount += SeriesDb.getSeriesCount(seriesId);
            
            //  If the book count is zero, delete the series
            if (bookCount < 1)
                success = SeriesDb.deleteSeries(seriesId);
            else //  Update the book count of the series
                success = SeriesDb.setNumberOfBooks(seriesId, bookCount);
                
            // This returns the result of whichever SeriesDb call ran, either the delete or the new
            // count.
            return success;
        }
        catch (Exception e)
        {
            Trap.display(e);
            
            return false;
        }   
    }
}
