/*
 * Static helpers for the audio_files table, reached through the sDb handle inherited from Db. Rows
 * belong to a book through book_id and are ordered within it by sequence, which the swap, shift
 * and sorted query methods maintain. Each method builds its WHERE clause by appending numeric ids
 * to column names, passes any exception to Trap.display, and then returns -1, false or null.
 * Returned cursors are already moved to their first row and are left for the caller to close.
 */
package com.peldara.player;

public class AudioFileDb extends Db {
  public static final String TABLE_NAME = "audio_files";
  
  // Column names
  public static final String AUDIO_FILE_ID     = "_id";
  public static final String BOOK_ID                = "book_id";

  // Internet URL of the audio file to be played
  public static final String INTERNET_URL = "internet_url";
  
  // Local file name
  public static final String FILE_NAME = "local_name";
  
  // Audio file sequence within the book
  public static final String SEQUENCE = "sequence";

  // Audio file duration
  public static final String DURATION = "duration";

  // File length in bytes
  public static final String FILE_SIZE = "file_size";


  private static final String TAG = "AudioFileDb";

  
  /**
   * Stores one audio row and returns the row id given by sDb.insert, or -1 if an exception was
   * raised.
   */
  public static long createAudio(long bookId, String internetUrl, String localFileName, long fileSize, long sequence, long duration) {	 
    try {
      if(BuildOptions.isDebugBuild()) 
    	  Log.v(TAG, "createAudio");
      
      ContentValues values = new ContentValues();
      values.put(BOOK_ID, bookId);
      values.put(INTERNET_URL, internetUrl);
      values.put(FILE_NAME, localFileName);
      values.put(FILE_SIZE, fileSize);
      values.put(SEQUENCE, sequence);
      values.put(DURATION, duration);

      long rowId = sDb.insert(TABLE_NAME, null, values);
      
      return rowId;
    }
    catch(Exception ex)
	  {
		  Trap.display(ex);
	  }  
    
    return -1;
  }


  /**
   * True only when at least one row with that _id changed; an id with no row gives false.
   */
  public static boolean updateLocalFileNameAndSize(long audioFileId, String localFileName, long fileSize)	{
    try {
      if(BuildOptions.isDebugBuild()) 
    	  Log.v(TAG, "updateLocalFileSettings");

      ContentValues values = new ContentValues();
      values.put(FILE_NAME, localFileName);
      values.put(FILE_SIZE, fileSize);
      
      if(sDb.update(TABLE_NAME, values, AUDIO_FILE_ID + "=" + audioFileId, null) > 0)
        return true;
    }	
    catch(Exception ex)
	  {
		  Trap.display(ex);
	  }  

    return false;
  }

  
  /**
   * Same result rule as updateLocalFileNameAndSize, changing only the duration.
   */
  public static boolean updateLocalFileDuration(long audioFileId, int duration) {
	    try {
	      if(BuildOptions.isDebugBuild()) 
	    	  Log.v(TAG, "updateLocalFileSettings");

	      ContentValues values = new ContentValues();
	      values.put(DURATION, duration);	      
	      if(sDb.update(TABLE_NAME, values, AUDIO_FILE_ID +"=" + audioFileId,null) > 0)
	        return true;
	    }	    
	    catch(Exception ex)	  {
		   Trap.display(ex);
		}  
	    
	    return false;
	  }

  
  /**
   * Passing true asks for distinct rows; sorting by sequence lets callers walk a book's files in
   * play order.
   */
  public static Cursor getAudioFiles(long bookId) {
    try {
      Cursor c = sDb.query(true, TABLE_NAME, new String[] { AUDIO_FILE_ID, INTERNET_URL, FILE_NAME, SEQUENCE, DURATION, FILE_SIZE},
    		BOOK_ID + "=" + bookId, 
            null, 
            null, 
            null, 
            SEQUENCE+" ASC", 
            null);
      
      if(c!=null) {
        c.moveToFirst();
      }
      
      return c;
    }
    catch(Exception ex) {
      Trap.display(ex);
    }
    
    return null;
  }
  

  public static boolean updateAudioFileSequence(long audioFileId, long newSequence) {
    try {
      if(BuildOptions.isDebugBuild()) 
    	Log.i(TAG, "updateAudioFileSequence");
      
      ContentValues values = new ContentValues();
      values.put(SEQUENCE, newSequence);
      
      if(sDb.update(TABLE_NAME, values, AUDIO_FILE_ID + "=" + audioFileId, null) > 0)
        return true;
    }
    catch(Exception ex)	{
      Trap.display(ex);
    }
    
    return false;
  }
  

  /**
   * Same columns and cursor handling as getAudioFiles, filtered to a single _id.
   */
  public static Cursor getAudioFile(long audioId) {
    try {
      Cursor c = sDb.query(true, TABLE_NAME, new String[] { AUDIO_FILE_ID, INTERNET_URL, FILE_NAME, SEQUENCE, DURATION, FILE_SIZE},
    		AUDIO_FILE_ID + "=" + audioId, 
            null, 
            null, 
            null, 
            SEQUENCE+" ASC", 
            null);
      
      if(c!=null) {
        c.moveToFirst();
      }
      
      return c;
    }
    catch(Exception ex) {
      Trap.display(ex);
    }
    
    return null;
  }

  
  /**
   * Moves a file one place earlier by swapping sequence numbers with its predecessor in the same
   * book. Example: frontAudioSequence 3 turns the row at 2 into 3 and audioID into 2. The
   * neighbour is found before anything changes, so the query matches only it; the two updates are
   * separate statements. The result reports only whether the second update changed a row.
   */
  public static boolean updateFrontSequence(long bookId, long audioID, int frontAudioSequence) {
    try {
      if(BuildOptions.isDebugBuild()) 
    	Log.v(TAG, "updateFrontSequence");
      
      // Let's get the id of the audio file that goes before current
      // to later switch their sequence numbers
      String    query = SEQUENCE + "=" + (frontAudioSequence -1) +" AND "+ BOOK_ID + "=" + bookId;
      String    [] fromVal = new String[] {AUDIO_FILE_ID};
      
      Cursor c = sDb.query(TABLE_NAME, fromVal, query, null, null, null, null);     
      c.moveToFirst();
      
      long frontId = c.getLong(0);
    	  
      c.close();
      
      ContentValues valuesFront = new ContentValues();
      valuesFront.put(SEQUENCE, frontAudioSequence);
      
      sDb.update(TABLE_NAME, valuesFront, AUDIO_FILE_ID + "=" + frontId,null);

      // Now let's update the audio file we are supposed to be updating in the first place
      ContentValues valuesCurrent = new ContentValues();
      valuesCurrent.put(SEQUENCE, frontAudioSequence - 1);
      
      if(sDb.update(TABLE_NAME, valuesCurrent, AUDIO_FILE_ID + "=" + audioID,null) > 0) {
    	return true;
      }
    }
    
    catch(Exception ex) {
      Trap.display(ex);      
    }
    
    return false;
  }

  
  /**
   * Mirror of updateFrontSequence toward the end: with backAudioSequence 3, the row at 4 becomes 3
   * and audio_id becomes 4, again found before either update.
   */
  public static boolean updateBackSequence (long book_id, long audio_id, int backAudioSequence) {
    try {
      if(BuildOptions.isDebugBuild()) 
    	Log.v(TAG, "updateBackSequence");
      
      // Let's get the id of the audio file that goes after current
      // to later switch their sequence numbers
      String    query = SEQUENCE + "=" + (backAudioSequence + 1) + " AND " + BOOK_ID + "=" + book_id;
      String    [] fromVal = new String[] {AUDIO_FILE_ID};
      
      Cursor c = sDb.query(TABLE_NAME, fromVal, query, null, null, null, null);      
      c.moveToFirst();
      
      long backId = c.getLong(0);
    	  
      c.close();

      ContentValues valuesBack = new ContentValues();
      valuesBack.put(SEQUENCE, backAudioSequence);
      sDb.update(TABLE_NAME, valuesBack, AUDIO_FILE_ID + "=" + backId,null);

      // Now let's update the audio file we are supposed to be updating in the first place
      ContentValues valuesCurrent = new ContentValues();
      valuesCurrent.put(SEQUENCE, backAudioSequence + 1);
      
      if(sDb.update(TABLE_NAME, valuesCurrent, AUDIO_FILE_ID + "=" + audio_id,null) > 0)
        return true;
    }
    
    catch(Exception ex) {
      Trap.display(ex);
    }
    
    return false;
  }

  
  /**
   * Removes every file row of the book; false when it had none or the delete raised an exception.
   */
  public static boolean deleteAudioFiles(long bookId) {
    try {
      if(sDb.delete(TABLE_NAME, AudioFileDb.BOOK_ID + "=" + bookId, null) > 0)
    	  return true;
    }
    
    catch(Exception ex) {
      Trap.display(ex);
    }	  

    return false;
  }

  
  public static boolean deleteAudioFile(long audioFileId) {
	try {
	  if(sDb.delete(TABLE_NAME, AudioFileDb.AUDIO_FILE_ID + "=" + audioFileId, null) > 0)
	    return true;
	}
	catch(Exception ex)	{
	    Trap.display(ex);
	}	  

	return false;
  }


  /**
   * Closes the gap left by a removal, shifting each later file of the book down one: removing
   * sequence 3 from 1..5 turns 4 and 5 into 3 and 4. Rows at or below audioSequence are untouched.
   */
  public static void decrementLaterAudioFileSequences(long book_id, int audioSequence) 
  {
	try {
	  String sql1 = "UPDATE " + TABLE_NAME  + " SET " + SEQUENCE + "=" + SEQUENCE + "-1"
        + " WHERE " + SEQUENCE + " > " + audioSequence + " AND " + BOOK_ID + "=" + book_id;
      
      sDb.execSQL(sql1);				
	}
	catch(Exception ex)	{
	    Trap.display(ex);
	}	
  }


  /**
   * Opens a gap by shifting each later file up one: with audioFileSequence 2, rows 3 and 4 become
   * 4 and 5, freeing 3 for an insert.
   */
  public static void incrementLaterAudioFileSequences(long book_id, int audioFileSequence)
  {
    try {
      String sql1 = "UPDATE " + TABLE_NAME  + " SET " + SEQUENCE + "=" + SEQUENCE + "+1" 
        + " WHERE " + SEQUENCE + " > " + audioFileSequence + " AND " + BOOK_ID + "=" + book_id;

      sDb.execSQL(sql1);
    }
    catch(Exception ex) {
      Trap.display(ex);
    }
  }

  
  /**
   * The total sits in the cursor's only column; for a book with no file rows, SQL sum yields NULL
   * rather than 0.
   */
  public static Cursor getAudioFilesDuration (long book_id) {
	try {	  
	  String query = "select sum ( " + DURATION + " ) FROM " + TABLE_NAME + " WHERE BOOK_ID=" + book_id;
      
	  Cursor c = sDb.rawQuery(query, null);
      
      if(c!=null)
        c.moveToFirst();
      
      return c;
	}
	catch(Exception ex) {
	  Trap.display(ex);
	}	
	
	return null;
  }


  /**
   * Same pattern as getAudioFilesDuration, totalling file_size in bytes over the book's rows.
   */
  public static Cursor getAudioFilesSize (long book_id) {
	try {	  
	  String query = "select sum ( " + FILE_SIZE + " ) FROM " + TABLE_NAME + " WHERE BOOK_ID=" + book_id;
      
	  Cursor c = sDb.rawQuery(query, null);
      
      if(c!=null)
        c.moveToFirst();
      
      return c;
	}
	catch(Exception ex) {
	  Trap.display(ex);
	}	
	
	return null;
  }
}
