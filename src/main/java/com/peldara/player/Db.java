package com.peldara.player;

import com.peldara.player.util.Utility;

import java.io.File;

/**
 * Shares one database connection across the player, with a reference count.
 */
public class Db
{
    private static final String TAG = "Db";
    private static final int DATABASE_VERSION = 13;

    protected static SQLiteDatabase sDb = null;
    private static int sOpenCount = 0;
    
    public static void openDatabase()
    {
        try
        {
            // Only the first open connects; later opens just raise the count. Every openDatabase
            // must be matched by one closeDatabase.
            sOpenCount++;
            if (BuildOptions.isDebugBuild())
                Log.d(TAG, "Open count increased to " + sOpenCount);
            
            if (sOpenCount > 1)
                return;

            if (BuildOptions.isDebugBuild())
                Log.d(TAG, "Database files opened");            
    
            sDb =  DatabaseHelper.getDatabase();
            
            createDbIfNotExists(sDb);
        }
        catch (Exception e)
        {
            Trap.display(e);
        }
    }
    
    public static void closeDatabase()
    {
        // The connection is closed only when the count drops to zero. For example, after two opens
        // and one close, sDb stays open.
        sOpenCount--;
        if (BuildOptions.isDebugBuild())
            Log.d(TAG, "Open count decreased to " + sOpenCount);
        
        if (sOpenCount > 0)
            return;
        
        if (BuildOptions.isDebugBuild())
            Log.d(TAG, "Database files closed");  
        
        if (sDb != null)
            sDb.close();        
        sDb = null;
    }
    
    /**
     * Check if the database exists and tables are created. Create database and/or tables if required.
     */
    
    private static void createDbIfNotExists(SQLiteDatabase db)
    {
        try
        {            
            /*
             * Make sure the database 'peldara.db' exists and has tables, or create one.
             */
            File myDbFile = new File(Utility.getUsersDataPath(DatabaseHelper.DATABASE_NAME));
            // If the file exists but has no schema objects, the tables are created rather than
            // upgraded.
            if (myDbFile.exists() && tablesAreCreated())
            {
                // Upgrade the existing database if required
                DatabaseHelper.upgradeDbIfRequired(db, Preferences.getDatabaseVersion(), DATABASE_VERSION);
            }
            else
            {
                DatabaseHelper.createDatabase(db);
            }
            
            // Always update the preferences with the database version
            Preferences.setDatabaseVersion(DATABASE_VERSION);           
        }
        catch (Exception e)
        {
            if (BuildOptions.isDebugBuild())
                Log.i(TAG, "Could not create the database " + e.getMessage());
        }        
    }
    
 
    /**
     * Check for table creation. If any table has been created then the DB is created.
     * 
     * @return true if the table is created
     */
    private static boolean tablesAreCreated()
    {
        // sqlite_master lists every schema object, so a single table is enough to count as
        // created. This reads sDb rather than a parameter, so sDb must be assigned before it is
        // called.
        String sql = "SELECT name FROM sqlite_master";
        Cursor cursor = sDb.rawQuery(sql, null);
        if (cursor.getCount() > 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
}
