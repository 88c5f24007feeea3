/*
 * Builds and opens the player's SQLite store through JDBC and defines its schema. Db.openDatabase
 * gets a connection from getDatabase. It then calls createDatabase when the file is missing or has
 * no tables, or otherwise calls upgradeDbIfRequired with the stored and current schema versions.
 * Each table creator runs one CREATE TABLE statement and logs it only in debug builds. Each
 * creator catches its own exceptions, so one failed table does not stop the later ones.
 */
package com.peldara.player;

import com.peldara.player.util.Utility;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

class DatabaseHelper
{    
    /**
     * The file is resolved under the user's data path, and Db checks that same file to decide
     * between creating and upgrading.
     */
    public static final String DATABASE_NAME = "peldara.db";
    private static final String TAG = "DatabaseHelper";
    
    /**
     * Runs on a fresh database only; a creator whose statement fails reports it and the remaining
     * tables are still attempted.
     */
    public static void createDatabase(SQLiteDatabase db)
    {
        createBookTable(db);
        createAudioFileTable(db);
        createChapterTable(db);
        createSeriesTable(db);
        createHistoryTable(db);
        // Passing false reports a failure here like the other tables instead of dropping it.
        createBookmarkTable(db, false);  
    }

    /**
     * On a missing driver or a connection error this reports the problem and returns null, so
     * callers must allow for a null database.
     */
    public static SQLiteDatabase getDatabase()
    {
        try
        {
            Class.forName("org.sqlite.JDBC");
            Connection conn = DriverManager.getConnection("jdbc:sqlite:" + Utility.getUsersDataPath(DATABASE_NAME));
            return new SQLiteDatabase(conn);
        }
        catch (ClassNotFoundException e)
        {
            Trap.display("SQLLite database driver is not found.");
        }
        catch (SQLException e)
        {
            Trap.display("Can not connect to " + DATABASE_NAME);
        }
        return null;
    }
  
    /**
     * Runs each upgrade step whose threshold lies between the two versions; for example old 12 and
     * new 13 runs the step to 13, while old 13, or a new version below 13, runs nothing.
     */
    public static void upgradeDbIfRequired(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        try
        {        
            if (oldVersion < 13 && newVersion >= 13)
                upgradeToVersion13(db);                

        } 
        catch (Exception e)
        {
            Trap.display(e);
        }
    }

    /**
     * Fresh databases already get created_datetime from createBookTable and never reach this step.
     * Errors are only logged, so if the column exists SQLite rejects the ALTER and nothing else
     * happens; Db still records the new version afterwards.
     */
    private static void upgradeToVersion13(SQLiteDatabase db)
    {
        try
        {
            String sqlStatement = "ALTER TABLE books ADD created_datetime text;";
            if (BuildOptions.isDebugBuild())
                Log.i(TAG, sqlStatement);
            
            db.execSQL(sqlStatement);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.getMessage());
        }
    }
        
    /**
     * SQLite accepts any declared type name: "float" gets REAL affinity, while "short" and "long"
     * get NUMERIC affinity, which still stores whole numbers as integers.
     */
    private static void createBookTable(SQLiteDatabase db)
    {
        try
        {
            // created_datetime here must match the column upgradeToVersion13 adds, or fresh and
            // upgraded databases would differ.
            String sqlStatement = 
                    "CREATE TABLE books (_id INTEGER primary key autoincrement, "
                    + "book_name text not null, "
                    + "author_name text, "
                    + "narrator_name text, "
                    + "publisher text, "
                    + "copyright text, "
                    + "image_internet_url text, "
                    + "image_local_file_name text, "
                    + "book_rating float, "
                    + "author_rating float, "
                    + "narrator_rating float, "
                    + "xml_url text, "
                    + "number_of_audio_files short, "
                    + "number_of_chapters short, "
                    + "number_of_positions short, "
                    + "duration long, "
                    + "size long, "
                    + "last_play_datetime text, "
                    + "last_play_position long, "
                    + "book_code text, "
                    + "all_files_downloaded long, "
                    + "series_id INTEGER, "
                    + "series_sequence short, "
                    + "full_book_name text, "
                    + "uuid text, " 
                    + "last_modified_time text, "
                    + "book_rating_modified_time text, "
                    + "author_rating_modified_time text, "
                    + "narrator_rating_modified_time text, "
                    + "review_body text, "
                    + "review_body_modified_time text, "
                    + "created_datetime text);";

            if (BuildOptions.isDebugBuild())
                Log.d(TAG, sqlStatement);

            db.execSQL(sqlStatement);

        }
        catch (Exception e)
        {
            Trap.display(e);
        }
    }    
    
    /**
     * book_id is not null but no foreign key is declared, so nothing in the schema removes these
     * rows when a book row is deleted.
     */
    private static void createAudioFileTable(SQLiteDatabase db)
    {
        try
        {
            String sqlStatement = 
                    "CREATE TABLE audio_files (_id INTEGER primary key autoincrement, "
                    + "book_id INTEGER not null, "
                    + "internet_url text, "
                    + "local_name text, "
                    + "file_size long, "
                    + "sequence long, "
                    + "duration long);";

            if (BuildOptions.isDebugBuild())
                Log.d(TAG, sqlStatement);

            db.execSQL(sqlStatement);

        }
        catch (Exception e)
        {
            Trap.display(e);
        }
    }    

    /**
     * Follows the same book_id and sequence layout as audio_files.
     */
    private static void createChapterTable(SQLiteDatabase db)
    {
        try
        {
            String sqlStatement = 
                    "CREATE TABLE chapters (_id INTEGER primary key autoincrement, "
                    + "book_id INTEGER not null, "
                    + "chapter_heading text, "
                    + "chapter_title text, "
                    + "sequence long, "
                    + "duration long);";

            if (BuildOptions.isDebugBuild())
                Log.d(TAG, sqlStatement);

            db.execSQL(sqlStatement);

        }
        catch (Exception e)
        {
            Trap.display(e);
        }
    }    

    /**
     * parent_series_id lets one series sit inside another, tied only by convention since no
     * constraint is declared.
     */
    private static void createSeriesTable(SQLiteDatabase db)
    {
        try
        {
            String sqlStatement = 
                    "CREATE TABLE series (_id INTEGER primary key autoincrement, "
                    + "series_name text, "
                    + "author_name text, "
                    + "number_of_books short, "
                    + "parent_series_id INTEGER, "
                    + "parent_series_sequence short);";

            if (BuildOptions.isDebugBuild())
                Log.d(TAG, sqlStatement);

            db.execSQL(sqlStatement);

        }
        catch (Exception e)
        {
            Trap.display(e);
        }
    }    

    private static void createHistoryTable(SQLiteDatabase db)
    {
        try
        {
            String sqlStatement = 
                    "CREATE TABLE position_history (_id INTEGER primary key autoincrement, "
                    + "book_id INTEGER not null, "
                    + "sequence long, "
                    + "position long, "
                    + "first_action short, "
                    + "first_datetime text, "
                    + "second_action short, "
                    + "second_datetime text);";

            if (BuildOptions.isDebugBuild())
                Log.d(TAG, sqlStatement);

            db.execSQL(sqlStatement);

        }
        catch (Exception e)
        {
            Trap.display(e);
        }
    }    

    /**
     * With ignoreError true a failed CREATE, such as one for a table that already exists, is
     * swallowed silently.
     */
    private static void createBookmarkTable(SQLiteDatabase db, boolean ignoreError)
    {
        try
        {
            String sqlStatement = 
                    "CREATE TABLE bookmarks (_id INTEGER primary key autoincrement, "
                    + "book_id INTEGER not null, "
                    + "position long, "
                    + "datetime text, "
                    + "label text, "
                    + "notes notes, "
                    + "audio_file text);";

            if (BuildOptions.isDebugBuild())
                Log.d(TAG, sqlStatement);

            db.execSQL(sqlStatement);

        }
        catch (Exception e)
        {
            if (!ignoreError)
                Trap.display(e);
        }
    }    
}
