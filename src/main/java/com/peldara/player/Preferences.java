/*
 * Holds the player's settings as static fields with in-memory getters and setters, loaded from and
 * saved to an ini file in the user's data folder. initializeSettings loads the file into the
 * fields and, on its first run, starts a background thread. saveSettings writes the fields back
 * and does nothing until initializeSettings has created the Configuration. The background thread
 * probes the web site every UPDATE_CONNECTIVITY_INTERVAL milliseconds while no connection is
 * known, and resumes a paused book download once one is. Some values, such as the jump times and
 * the start-new-download flag, are never read from or written to the file.
 */
package com.peldara.player;

import com.peldara.player.util.Utility;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class Preferences 
{
	private static final String TAG = "Preferences";
	
	/**
	 * Both enums are written to the file with name() and read back with valueOf, so renaming a
	 * constant makes older files throw when they are loaded.
	 */
	private enum ChapterNameEntryType {LEAVE_TITLES_BLANK, FILL_TITLES_FROM_ID3_TAGS, FILL_TITLES_WITH_FILE_NAME};
	private enum SortType {SORT_BY_PLAY_TIME, SORT_BY_ADD_TIME, SORT_BY_TITLE};
	
	private static final String LOCKED_FILE_NAME = "locked";

	private static final int UPDATE_CONNECTIVITY_INTERVAL = 3000;  // in milliseconds
	
	/**
	 * Resolved through Utility.getUsersDataPath, so the file lives in the user's data folder
	 * rather than the working directory.
	 */
	private static String CONFIG_FILE_NAME = "dplayer.ini";
	/**
	 * Created lazily by the first initializeSettings call and reused by later reloads;
	 * saveSettings treats null as nothing to save.
	 */
	private static Configuration config = null;
	
	private static final String PLAYING_BOOK_ID_PREFERENCE = "playing_book_id";
	private static final String USER_NAME = "user_name";
	private static final String OAUTH_TOKEN = "oauth_token";
	private static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";
	private static final String LEFT_X = "left_x";
	private static final String TOP_Y = "top_y";
	private static final String SORT_MANUAL_BOOKMARKS_BY_POSITION = "sort_manual_bookmarks_by_position";
	private static final String MAXIMUM_PLAY_HISTORY_BOOKMARKS = "maximum_play_history_bookmarks";
	private static final int MAXIMUM_PLAY_HISTORY_BOOKMARKS_PRO_DEFAULT_VALUE = 100;
	private static final int MAXIMUM_PLAY_HISTORY_BOOKMARKS_LITE_DEFAULT_VALUE = 100;
	private static final String BACKUP_ON_PLAY_RESUME = "backup_on_play_resume";
	private static final String PLAY_NEXT_IN_SERIES = "play_next_in_series";
	private static final String EXIT_ON_PAUSE = "exit_on_pause";
	private static final String DISPLAY_FULL_BOOK_NAME = "display_full_book_name";
	private static final String SHUT_OFF_SLEEP_TIMER_AUTOMATICALLY = "shut_off_sleep_timer_automatically";
	private static final String SORT_LIBRARY_BY = "sort_library_by";
	private static final String DISPLAY_LIBRARY_BY_SERIES = "display_library_by_series";
	private static final String RESUME_FILE_DOWNLOADS = "resume_file_downloads";
	private static final String ADD_AB_EXTENSION = "add_ab_extension";
	private static final String CHAPTER_NAME_ENTRY = "chapter_name_entry";
	private static final String DATABASE_VERSION = "database_version";
	private static final String EDITION = "edition";
	private static final String AUDIOBOOKS_DOWNLOADS_PATH = "audiobooks_downloads_path";
	private static final String LAST_BROWSE_PATH = "last_browse_path";
	
	public static final int DEFAULT_WEB_SITE = 1;
	public static final int CAKE_STAGING_SITE = 2;
	public static final int CUSTOM_WEB_SITE = 3;

	public static final String DOWNLOADS_DIRECTORY = "downloads/";
	public static final String CACHE_DIRECTORY = "cache/";

	// tracks whether there is an active connection.
	// initialized to false; updated by connectivity queries.
	private static volatile boolean sHasActiveNetworkConnection = false;
	// set when the polling thread is started, so a reload of the settings does not start another
	private static boolean sConnectivityPollingStarted = false;

	private static boolean sStartNewBookDownload = true;
	private static boolean sResumeFileDownloads = true;
	/**
	 * These four jump values are only fixed initial values here; nothing in this class loads,
	 * stores or changes them.
	 */
	private static int sForwardShortJumpTime = 15000;
	private static int sBackwardShortJumpTime = 15000;
	private static int sForwardLongJumpTime = 60000;
	private static int sBackwardLongJumpTime = 60000;

	public static final int CACHE_SIZE = 10;

	private static boolean sBackupOnPlayResume = true;
	private static boolean sExitOnPause = false;
	private static boolean sPlayNextInSeries = true;
	private static boolean sDisplayFullBookName = true;
	private static boolean sShutOffSleepTimerAutomatically = true;
	
	private static long sPlayingBookId = -1;
	private static String sUserName = null;
	private static String sOAuthToken = null;
	private static String sOAuthTokenSecret = null;
	private static int sWidth = -1;
	private static int sHeight = -1;
	private static int sLeftX = -1;
	private static int sTopY = -1;
	private static int sStartingMenuMode = 1;
	private static boolean sDisableLocalCache = false;

	/**
	 * A lite build keeps this value, because initializeSettings only reads the stored maximum for
	 * pro builds; both defaults are currently 100.
	 */
	private static int sMaximumPlayHistoryBookmarks = BuildOptions.isProEdition() ? 
		MAXIMUM_PLAY_HISTORY_BOOKMARKS_PRO_DEFAULT_VALUE : MAXIMUM_PLAY_HISTORY_BOOKMARKS_LITE_DEFAULT_VALUE;
	private static boolean sSortManualBookmarksByPosition = true;
	private static SortType sSortLibraryBy = SortType.SORT_BY_TITLE;
	private static boolean sDisplayLibraryBySeries = BuildOptions.isProEdition() ? true : false;
	private static ChapterNameEntryType sChapterNameEntry = ChapterNameEntryType.FILL_TITLES_FROM_ID3_TAGS;
	private static boolean sAddAbExtension = false;
	private static int sDatabaseVersion = -1;
	private static String sEdition = null;
	private static String sAudiobooksDownloadsPath = null;
	private static String sLastBrowsePath = null;
		
	/**
	 * Each call reloads the file and overwrites the fields, so unsaved in-memory changes are lost.
	 * Any exception, from the file, a Skin lookup or an enum parse, stops the assignments after
	 * that point and goes to Trap.display.
	 */
	public static void initializeSettings()
	{
		try
		{
			if (config == null)
			{
				config = new Configuration(Utility.getUsersDataPath(CONFIG_FILE_NAME));
			}
			
			config.load();
			
			sPlayingBookId = config.getLong(PLAYING_BOOK_ID_PREFERENCE, -1L);
			sExitOnPause = config.getBoolean(EXIT_ON_PAUSE, false);
			sBackupOnPlayResume = config.getBoolean(BACKUP_ON_PLAY_RESUME, true);
			if (BuildOptions.isProEdition())
			{
				// Only pro builds read this key, so the ternary default always picks the pro value
				// here.
				sMaximumPlayHistoryBookmarks = config.getInt(MAXIMUM_PLAY_HISTORY_BOOKMARKS, BuildOptions.isProEdition() ? 
					MAXIMUM_PLAY_HISTORY_BOOKMARKS_PRO_DEFAULT_VALUE : MAXIMUM_PLAY_HISTORY_BOOKMARKS_LITE_DEFAULT_VALUE);
			}
			sSortManualBookmarksByPosition = config.getBoolean(SORT_MANUAL_BOOKMARKS_BY_POSITION, true);
			sPlayNextInSeries = config.getBoolean(PLAY_NEXT_IN_SERIES, true);
			sDisplayLibraryBySeries = config.getBoolean(DISPLAY_LIBRARY_BY_SERIES, BuildOptions.isProEdition() ? true : false);
			// A null result leaves the field at its current value. An unknown name makes valueOf
			// throw IllegalArgumentException, which skips every later assignment, including the
			// polling start.
			String sortLibraryBy = config.getString(SORT_LIBRARY_BY);
			if (null != sortLibraryBy)
			{
				sSortLibraryBy = SortType.valueOf(sortLibraryBy);
			}
			sAddAbExtension = config.getBoolean(ADD_AB_EXTENSION, false);
			sResumeFileDownloads = config.getBoolean(RESUME_FILE_DOWNLOADS, true);
			sUserName = config.getString(USER_NAME);
			sOAuthToken = config.getString(OAUTH_TOKEN);
			sOAuthTokenSecret = config.getString(OAUTH_TOKEN_SECRET);
			sDisplayFullBookName = config.getBoolean(DISPLAY_FULL_BOOK_NAME, true);
			sShutOffSleepTimerAutomatically = config.getBoolean(SHUT_OFF_SLEEP_TIMER_AUTOMATICALLY, true);
			sDatabaseVersion = config.getInt(DATABASE_VERSION, -1);
			sEdition = config.getString(EDITION);
			sAudiobooksDownloadsPath = config.getString(AUDIOBOOKS_DOWNLOADS_PATH);
			sLastBrowsePath = config.getString(LAST_BROWSE_PATH);
			String chapterNameEntry = config.getString(CHAPTER_NAME_ENTRY);
			if (null != chapterNameEntry)
			{
				sChapterNameEntry = ChapterNameEntryType.valueOf(chapterNameEntry);
			}
			// A stored width above Skin.window.maxWidth is replaced by the skin's default width,
			// not by the maximum. For example, a width saved on a larger display falls back to
			// Skin.window.width. Height below follows the same rule.
			sWidth = config.getInt(WIDTH);
			if (sWidth > Skin.window.maxWidth)
			{
				sWidth = Skin.window.width;
			}
			sHeight = config.getInt(HEIGHT);
			if (sHeight > Skin.window.maxHeight)
			{
				sHeight = Skin.window.height;
			}
			sLeftX = config.getInt(LEFT_X);
			sTopY = config.getInt(TOP_Y);

			// Starts the connectivity polling thread on the first call only.
			if (!sConnectivityPollingStarted)
			{
				sConnectivityPollingStarted = true;
				updateNetworkConnectionState();
			}
			
			// A null edition means the file was written before an edition was saved. saveSettings
			// stores BuildOptions.getEditionString(), so this reset applies until the first save
			// made by a pro build.
			if (BuildOptions.isProEdition() && (null == sEdition || "Lite".equals(sEdition)))
			{
				// we are probably upgrading from the lite version
				sAddAbExtension = false;
			}
		}
		catch (Exception e)
		{
			Trap.display(e);
		}
	}
    
	/**
	 * The inner try lets config.save() still run when adding a value fails, keeping the values
	 * added before the failure. The outer try catches failures of save itself.
	 */
	public static void saveSettings()
	{
		try
		{
			if (null == config)
			{
				return;
			}
			
			try
			{
				// The id is narrowed to int when written, while initializeSettings reads it back
				// with getLong.
				config.add(PLAYING_BOOK_ID_PREFERENCE, (int)sPlayingBookId);
				config.add(EXIT_ON_PAUSE, sExitOnPause);
				config.add(BACKUP_ON_PLAY_RESUME, sBackupOnPlayResume);
				config.add(MAXIMUM_PLAY_HISTORY_BOOKMARKS, sMaximumPlayHistoryBookmarks);
				config.add(SORT_MANUAL_BOOKMARKS_BY_POSITION, sSortManualBookmarksByPosition);
				config.add(PLAY_NEXT_IN_SERIES, sPlayNextInSeries);
				config.add(DISPLAY_LIBRARY_BY_SERIES, sDisplayLibraryBySeries);
				config.add(SORT_LIBRARY_BY, sSortLibraryBy.name());
				config.add(ADD_AB_EXTENSION, sAddAbExtension);
				config.add(RESUME_FILE_DOWNLOADS, sResumeFileDownloads);
				config.add(USER_NAME, sUserName);
				config.add(OAUTH_TOKEN, sOAuthToken);
				config.add(OAUTH_TOKEN_SECRET, sOAuthTokenSecret);
				config.add(DISPLAY_FULL_BOOK_NAME, sDisplayFullBookName);
				config.add(SHUT_OFF_SLEEP_TIMER_AUTOMATICALLY, sShutOffSleepTimerAutomatically);
				config.add(DATABASE_VERSION, sDatabaseVersion);
				// The current build's edition is written, not sEdition, which is what lets
				// initializeSettings spot a switch from lite to pro.
				config.add(EDITION, BuildOptions.getEditionString());
				config.add(AUDIOBOOKS_DOWNLOADS_PATH, sAudiobooksDownloadsPath);
				config.add(LAST_BROWSE_PATH, sLastBrowsePath);
				config.add(CHAPTER_NAME_ENTRY, sChapterNameEntry.name());
				config.add(WIDTH, sWidth);
				config.add(HEIGHT, sHeight);
				config.add(LEFT_X, sLeftX);
				config.add(TOP_Y, sTopY);
			}
			catch (Exception e)
			{
				Trap.display(e);
			}
			config.save();
		}
		catch (Exception e)
		{
			Trap.display(e);
		}
	}

	public static long getPlayingBookId()
	{
		return sPlayingBookId;
	}
		
	public static void setPlayingBookId(long bookId)
	{
		sPlayingBookId = bookId;
	}
	
	public static boolean exitOnPause()
	{
		return sExitOnPause;
	}

	/**
	 * Depends only on the build edition and ignores the stored play-next-in-series setting.
	 */
	public static boolean moveBetweenBooksInSeries()
	{
		return BuildOptions.isProEdition();
	}
	
	public static boolean backupOnPlayResume()
	{
		return sBackupOnPlayResume;
	}

	public static void setBackupOnPlayResume(boolean backupOnPlayResume)
	{
		sBackupOnPlayResume = backupOnPlayResume;
	}

	public static int getMaximumPlayHistoryBookmarks()
	{
		return sMaximumPlayHistoryBookmarks;
	}

	public static void setMaximumPlayHistoryBookmarks(int value)
	{
		sMaximumPlayHistoryBookmarks = value;
	}

	public static boolean sortManualBookmarksByPosition()
	{
		return sSortManualBookmarksByPosition;
	}

	public static boolean playNextInSeries()
	{
		return sPlayNextInSeries;
	}

	public static boolean startNewBookDownload()
	{
		return sStartNewBookDownload;
	}
	
	public static void setStartNewBookDownload(boolean startNewBookDownload)
	{
		sStartNewBookDownload = startNewBookDownload;
	}

	public static boolean displayLibraryBySeries() 
	{
		return sDisplayLibraryBySeries;
	}

	public static void setDisplayLibraryBySeries(boolean displayLibraryBySeries) 
	{
		sDisplayLibraryBySeries = displayLibraryBySeries;
	}

	/**
	 * The three sort queries are mutually exclusive, and exactly one is true because
	 * sSortLibraryBy is never set to null here.
	 */
	public static boolean sortByTitle()
	{
		return SortType.SORT_BY_TITLE.equals(sSortLibraryBy);
	}

	public static boolean sortByNewestBooks()
	{
		return SortType.SORT_BY_ADD_TIME.equals(sSortLibraryBy);
	}

	public static boolean sortByLastPlayed()
	{
		return SortType.SORT_BY_PLAY_TIME.equals(sSortLibraryBy);
	}

	/**
	 * Passing false selects sort by title, not sort by add time.
	 */
	public static void setSortByLastPlayed(boolean sortByLastPlayed)
	{
		sSortLibraryBy = sortByLastPlayed ? SortType.SORT_BY_PLAY_TIME : SortType.SORT_BY_TITLE;
	}

	public static void setSortByTitle()
	{
		sSortLibraryBy = SortType.SORT_BY_TITLE;
	}

	public static void setSortByNewestBooks()
	{
		sSortLibraryBy = SortType.SORT_BY_ADD_TIME;
	}

	public static boolean leaveChapterTitlesBlank()
	{
		return ChapterNameEntryType.LEAVE_TITLES_BLANK.equals(sChapterNameEntry);
	}

	public static boolean fillChapterTitlesWithID3Tags()
	{
		return ChapterNameEntryType.FILL_TITLES_FROM_ID3_TAGS.equals(sChapterNameEntry);
	}

	public static boolean fillChapterTitlesWithFileName()
	{
		return ChapterNameEntryType.FILL_TITLES_WITH_FILE_NAME.equals(sChapterNameEntry);
	}

	public static void setLeaveChapterTitlesBlank()
	{
		sChapterNameEntry = ChapterNameEntryType.LEAVE_TITLES_BLANK;
	}

	public static void setFillChapterTitlesWithID3Tags()
	{
		sChapterNameEntry = ChapterNameEntryType.FILL_TITLES_FROM_ID3_TAGS;
	}

	public static void setFillChapterTitlesWithFileName()
	{
		sChapterNameEntry = ChapterNameEntryType.FILL_TITLES_WITH_FILE_NAME;
	}

	public static boolean renameAudioFilesToHaveAudiobookExtension()
	{
		return sAddAbExtension;
	}

	public static void setRenameAudioFilesToHaveAudiobookExtension(boolean addAbExtension)
	{
		sAddAbExtension = addAbExtension;
	}

	public static void setResumeFileDownloads(boolean resumeFileDownloads)
	{
		sResumeFileDownloads = resumeFileDownloads;
	}
	
	public static boolean resumeFileDownloads()
	{
		return sResumeFileDownloads;
	}	
	
	public static boolean displayFullBookName()
	{
		return sDisplayFullBookName;
	}

	public static void setDisplayFullBookName(boolean displayFullBookName)
	{
		sDisplayFullBookName = displayFullBookName;
	}

	public static boolean shutOffSleepTimerAutomatically()
	{
		return sShutOffSleepTimerAutomatically;
	}

	public static void setShutOffSleepTimerAutomatically(boolean shutOffSleepTimerAutomatically)
	{
		sShutOffSleepTimerAutomatically = shutOffSleepTimerAutomatically;
	}

	public static int getBackwardLongJumpTime()
	{
		return sBackwardLongJumpTime;
	}

	public static int getBackwardShortJumpTime()
	{
		return sBackwardShortJumpTime;
	}

	public static int getForwardLongJumpTime()
	{
		return sForwardLongJumpTime;
	}

	public static int getForwardShortJumpTime()
	{
		return sForwardShortJumpTime;
	}

	/**
	 * Returns the connectivity flag kept by the polling thread, so downloads continue only while
	 * the last known state is connected.
	 */
	public static boolean continueDownloading()
	{
		return sHasActiveNetworkConnection;
	}

	public static void setNetworkConnectionState(boolean hasActiveNetworkConnection)
	{
		try
		{
			sHasActiveNetworkConnection = hasActiveNetworkConnection;
		}
		catch (Exception e)
		{
			Trap.display(e);
		}
	}

	/**
	 * Checks the disk on every call with no caching, so creating or deleting the locked file takes
	 * effect immediately.
	 */
	public static boolean isLockedForEditing()
	{
		File lockedFile = new File(Utility.getUsersDataPath(LOCKED_FILE_NAME));
		return lockedFile.exists();
	}

	/**
	 * True only when both token and secret are non-null. setOAuthTokenAndSecret keeps them both
	 * set or both null, but initializeSettings loads them separately.
	 */
	public static boolean isAuthenticated()
	{
		if (null != sOAuthToken && null != sOAuthTokenSecret)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public static String getOAuthTokenSecret()
	{
		return sOAuthTokenSecret;
	}

	public static String getOAuthToken()
	{
		return sOAuthToken;
	}

	/**
	 * Non-debug builds always get 1, whatever sStartingMenuMode holds.
	 */
	public static int startingMenuMode()
	{
		if (BuildOptions.isDebugBuild())
		{
			return sStartingMenuMode;
		}
		else
		{
			return 1;
		}
	}
	
	/**
	 * A null or empty value in either argument clears both, so a token is never kept without its
	 * secret.
	 */
	public static void setOAuthTokenAndSecret(String token, String tokenSecret)
	{
		try
		{
			if (null == token || token.equals("") || null == tokenSecret || tokenSecret.equals(""))
			{
				sOAuthToken = null;
				sOAuthTokenSecret = null;
			}
			else
			{
				sOAuthToken = token;
				sOAuthTokenSecret = tokenSecret;
			}
		}
		catch (Exception e)
		{
			Trap.display(e);
		}
	}
	
	/**
	 * Only debug builds can turn the local cache off; other builds always return false.
	 */
	public static boolean disableLocalCache()
	{
		if (BuildOptions.isDebugBuild())
		{
			return sDisableLocalCache;
		}
		else
		{
			return false;
		}
	}

	public static String getUserName()
	{
		return sUserName;
	}
	
	public static void setUserName(String userName)
	{
		sUserName = userName;
	}
	
	/**
	 * Always true; there is no field or stored key behind it.
	 */
	public static boolean continueLoadingFilesAfterAnError()
	{
		return true;
	}

	public static int getDatabaseVersion()
	{
		return sDatabaseVersion;
	}

	public static void setDatabaseVersion(int databaseVersion)
	{
		sDatabaseVersion = databaseVersion;
	}

	public static String getAudiobooksDownloadsPath()
	{
		return sAudiobooksDownloadsPath;
	}

	public static void setAudiobooksDownloadsPath(String audiobooksDownloadsPath)
	{
		sAudiobooksDownloadsPath = audiobooksDownloadsPath;
	}

	/**
	 * Walks up until it finds an existing directory and stores that ancestor, so the next
	 * saveSettings persists it. For example, if /a/b/c was deleted but /a/b exists, the field
	 * becomes /a/b and /a/b is returned. A path with no remaining parent, such as a relative
	 * single name, gives null.
	 */
	public static String getLastBrowsePath()
	{
		// check to see whether path still exists
		if (null == sLastBrowsePath)
		{
			return null;
		}
		
		File f = new File(sLastBrowsePath);
		// A path that exists but is a file also falls through to its parent directory.
		if (f.exists() && f.isDirectory())
		{
			return sLastBrowsePath;
		}
		
		// fall back to the nearest existing parent directory
		if (null != f.getParentFile())
		{
			sLastBrowsePath = f.getParent();
			return getLastBrowsePath();
		}
		// not much left
		return null;
	}

	public static void setLastBrowsePath(String lastBrowsePath)
	{
		sLastBrowsePath = lastBrowsePath;
	}

	/**
	 * Boxed in both directions; passing null to setHeight throws NullPointerException when it is
	 * unboxed into the int field.
	 */
	public static Integer getHeight()
	{
		return sHeight;
	}

	public static void setHeight(Integer height)
	{
		sHeight = height;
	}

	public static int getWidth()
	{
		return sWidth;
	}

	public static void setWidth(int width)
	{
		sWidth = width;
	}

	public static int getLeftX()
	{
		return sLeftX;
	}

	public static void setLeftX(int leftX)
	{
		sLeftX = leftX;
	}

	public static int getTopY()
	{
		return sTopY;
	}

	public static void setTopY(int topY)
	{
		sTopY = topY;
	}

	/*
	 * Thread to check connectivity
	 */
	private static void updateNetworkConnectionState()
	{
		// Runs forever once started. An exception, including an interrupted sleep, ends the thread
		// and clears the connection flag, and the started flag keeps initializeSettings from
		// starting it again.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						// only check network state while no active connection is known

						if (!Preferences.continueDownloading())
						{
							setNetworkConnectionState(isInternetReachable());
						}
						// Called every cycle but returns early unless the connection flag is true,
						// so resuming waits for a successful probe.
						checkResumeDownloadService();  //resume downloads if there are paused downloads
						Thread.sleep(UPDATE_CONNECTIVITY_INTERVAL);
					}
				}
				catch (Exception e)
				{
					Trap.display(e);
					setNetworkConnectionState(false);
				}
			}
		}).start();
	}

	// fetch the web site to determine whether there is an active network connection.
	
	private static boolean isInternetReachable()
	{
		try
		{
			// just pull down the site's page for validation	
			URL url = new URL("http://" + BuildOptions.getNewWebSiteName());	
			HttpURLConnection urlConnect = (HttpURLConnection) url.openConnection();
			urlConnect.getContent();
			return true;
		}
		catch (UnknownHostException e) 
		{
			Log.e(TAG, "No Internet connection.");
			return false;
		}
		catch (IOException e) 
		{
			Log.e(TAG, "No Internet connection.");
			return false;
		}	    
	}
	
	/*
	 * Check whether there are paused downloads; if so, resume them
	 */
	private static void checkResumeDownloadService()
	{
		try
		{
			// Checked again here because the flag may have changed since the caller's probe.
			if (!continueDownloading())
			{
				return;
			}
			
			// Check if there's a download service with an active download or a pending download
			DownloadService downloadService = DownloadService.getBookDownloadService();
			// A null service means no book download exists, and a download that is not paused is
			// already running, so only a paused one is restarted.
			if (null == downloadService)
			{
				return;
			}
			if (!downloadService.isPaused())
			{
				// not paused; don't bother trying
				return;
			}
		
			if (BuildOptions.isDebugBuild())
			{
				Log.i(TAG, "Resuming pending downloads");
				Log.i("DownloadService", "preferences is calling startService to resume downloads");
			}

			// start it
			long bookId = downloadService.getBookId();
			// The book id is narrowed to int for startDownload. The false argument is passed as is
			// and its meaning is defined by DownloadService.
			DownloadService.startDownload((int)bookId, false);
		}
		catch (Exception e)
		{
			Trap.display(e);
		}
	}
}
