package com.peldara.player;

import com.peldara.player.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class DownloadService {
	
	private static final String TAG = "DownloadService";
	
	/**
	 * Number of times a failed audio file download is retried before giving up.
	 */
	private static final int DOWNLOAD_RETRY_ATTEMPTS = 15;

	/** The timeout in milliseconds used when requesting a connection. */
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	/** The timeout in milliseconds used when reading from an input stream. */
	private static final int READ_TIMEOUT = 45 * 1000;
	
	// Each book queued has a download queue entry
	public static ArrayList<DownloadQueueEntry> sDownloadQueue = new ArrayList<DownloadQueueEntry>();

	// The only instance of this service
	private static DownloadService sBookDownloadService = null;
	
	public static void startDownload(int bookId, boolean reload) {
		// The constructor's onCreate stores the new instance in sBookDownloadService.
		if (sBookDownloadService == null) new DownloadService();		
		sBookDownloadService.start(bookId, reload);
	}
	
	public static DownloadService getBookDownloadService() {
		return sBookDownloadService;
	}
	
	public static String getAudiobookDirectory(String bookCode) {
		String path = Preferences.getAudiobooksDownloadsPath();
		return path == null ? Utility.getUsersDataPath(bookCode) : Utility.getFullPath(path, bookCode);
	}
	


	private static boolean createAudiobookDirectory() {
		try {
            // Only one directory is created. mkdir does not create missing parent directories.
            File dir = new File(getAudiobookDirectory(null));
            if (dir.exists()) return true;
            return dir.mkdir();
		}
		catch (Exception ex) {
			Trap.display(ex);
		}
        return false;
	}
	
	/*-------------------------------------------------------------*/

	// Instance data
	
	/** 
	 * The network indicated that no connectivity exists.
	 * Downloads are paused until we get notified that network
	 * connectivity has reappeared.
	 */
	private boolean mIsPausedWaitingForNetwork = false;
	
	// Number format used to generate first part of audio file names
	private NumberFormat mThreeDigitNumberFormat = null;

	// Last book processed
	private long mBookId = -1;
	private long mLastBookId = -1;
	private boolean mReloadBook = false;
	private boolean mReloadShouldDeleteExistingFile = false;
	
	// Accumulates the number of audio files for the book
	// That still need to be processed
	private int mNumberOfAudioFilesToProcess = 0;
	
	// Accumulates the number of audio files for the book
	// That have been processed
	private int mNumberOfAudioFilesProcessed = 0;
	
	// Accumulates the number of audio files for the book
	// That were successfully downloaded
	private int mFileDownloadSuccessCount = 0;
	private int mLastBookFileDownloadSuccessCount = 0;
	
	// Accumulates the number of audio files for the book
	// that already existed so did not need to be downloaded
	private int mFileDownloadAlreadyPresentCount = 0;
	
	// Accumulates the number of audio files for the book
	// where the download has been continued
	private int mFileDownloadResumedCount = 0;
	
	// Accumulates the number of audio files for the book
	// That could not be downloaded
	private int mFileDownloadFailureCount = 0;
	
	// Accumulates the number of bytes downloaded to the local device
	private int mTotalBytesDownloaded = 0;
	
	// Accumulates the number of bytes previously downloaded to the local device
	private int mTotalBytesPreviouslyDownloaded = 0;
	
	// Flag that can be set to true to indicate a background thread is actively
	// downloading the audiobook files
	private boolean mIsActive = false;

	// Message if something went wrong and either mFileDownloadFailureCount
	// or mTotalBytesDownloaded indicates something was not fully downloaded.
	private String mErrorMessage = null;

	// Accumulated duration for the book.  Starts at zero and has
	// the duration of each processed audio file added to it.
	private int mBookDuration = 0;
	
	// Accumulated size for the book.  Starts at zero and has
	// the size of each processed audio file added to it.
	// We use a long because of the possible size of an audio book.
	private long mBookSize = 0;
	
	// Holds the original values read back from the database
	private int mOriginalBookDuration = 0;
	private long mOriginalBookSize = 0;
	
	// Name of the book for error messages and logging
	private String mBookName = null;
	
	// Unique code identifying the book
	private String mBookCode = null;
	
	// Cursor used to process book audio files
	private Cursor mAudioCursor = null;

	// Values from the book audio file table record
	private String mInternetUrl = null;
	private String mLocalDirectoryName = null;
	private String mLocalFileName = null;
	private boolean mNeedToSaveLocalFileName = false;
	private int mSequence = 0;
	
	// Duration is in milliseconds and the size in bytes
	private int mOriginalAudioFileDuration = 0;
	private int mAudioFileDuration = 0;
	private long mOriginalAudioFileSize = 0;
	private long mAudioFileSize = 0;
	private long mLocalFileSize = 0;
	
	// True if we are to stop downloading because the user cancelled.
	// Having this as an instance variable lets us cancel from another thread.
	private boolean mCancelDownloads = false;
	
	// Support for keeping track of download statistics - download
	// start and stop times
	
	// Time when download service started
	private Time mDownloadStartTime = null;
	
	// Time when download service stopped
	private Time mDownloadStopTime = null;
	
	// How many times this download has retried
	private int mRetryCount = 0;
	
	
	public DownloadService() {
		onCreate();
	}
	
	public void onCreate() {
		try {
			
			if (BuildOptions.isDebugBuild()) Log.v(TAG, "onCreate");	
			
			// Open the database
			Db.openDatabase();	
			
			// Create the number format used to hold the unique numeric part of the local file name
			// The numeric part is the sequence number of the audio file
			mThreeDigitNumberFormat = NumberFormat.getIntegerInstance();
			// Pads the sequence to at least three digits. For example, 7 gives "007" and 42 gives
			// "042".
			mThreeDigitNumberFormat.setMinimumIntegerDigits(3);
			
			// Ensure that the singleton instance of ourselves points to us.
			sBookDownloadService = this;			
		}
		catch (Exception ex) {
			Trap.display(ex);
		}
	}

	public boolean isBookQueuedForDownload(long bookId) {
		try {
			Iterator<DownloadQueueEntry> it = sDownloadQueue.iterator();  
			while (it.hasNext()) {
				if (it.next().getBookId() == bookId) return true;				
		    }
			return false;
		}
		catch (Exception ex) {
			Trap.display(ex);
		}
        return false;
	}
	
	public void markQueuedBookForReload(long bookId) {
		try {
			Iterator<DownloadQueueEntry> it = sDownloadQueue.iterator();
			DownloadQueueEntry entry;
			while (it.hasNext()) {
				entry = it.next();
				if (entry.getBookId() == bookId) {
					entry.setReloadBook(true);
					return;				
				}
		    }
		}
		catch (Exception ex) {
			Trap.display(ex);
		}
	}
	
	public synchronized void start(int bookId, boolean reload) {
		try {
			// A bookId of -1 only restarts the thread, without clearing a pending cancel. The
			// thread can then work through the queue in cancelled mode.
			boolean cancelReset = true; // by default want to clear cancelled downloads
			if (bookId == -1) {
				if (BuildOptions.isDebugBuild()) Log.d(TAG, "Unpause to process the cancel request");
				cancelReset = false;
			} else if (bookId == mBookId) {
				if (BuildOptions.isDebugBuild()) Log.d(TAG, "Already downloading bookId " + bookId);
				if (reload) {
					mReloadBook = true;
				}
			} else if (isBookQueuedForDownload(bookId)) {				
				// If it is already queued and not reloading then ignore it
				if (BuildOptions.isDebugBuild()) Log.d(TAG, "Already queued to download bookId " + bookId);
				if (reload) {
					markQueuedBookForReload(bookId);
				}
			} else {
				// Add book to the download queue and start downloading if not already active
				if (BuildOptions.isDebugBuild()) Log.d(TAG, "Adding bookId " + bookId + " to the download queue, reload " + reload);
				sDownloadQueue.add(new DownloadQueueEntry(bookId, reload));
			}

			// If queue is not empty then start downloading now if not
			// already busy downloading
			if (sDownloadQueue.size() > 0 && !mIsActive) {				
				// If we are not cancelling an existing cancel request...
				if (cancelReset) {
					mCancelDownloads = false;	
				}
				// Ensure the audiobook directory exists
				if (!createAudiobookDirectory()) {
					mErrorMessage = "Cannot access file system";
					// A failure count of 1 makes the directory error show in the counts reported
					// to callers.
					mFileDownloadFailureCount = 1;
					updateDownloadNotification("Audiobook download error", mErrorMessage, true, false);					
				}
				else if (!mCancelDownloads && !continueDownloading()) {
					if (BuildOptions.isDebugBuild()) Log.i(TAG, "Download is paused waiting for network connectivity");
					setIsPaused();
				}
				else {
					if (BuildOptions.isDebugBuild()) Log.d(TAG, "Starting to download books");
					// Create the book download thread and start it
					mIsActive = true;
					clearIsPaused();
					Thread t = new Thread(mDownloadRunnable);
					t.setPriority(Thread.NORM_PRIORITY - 1);
				    t.start();
				}
			}
			
		}
		catch (Exception ex) {
			Trap.display(ex);
		}
	}
	
	public void cancelDownloads() {
		mCancelDownloads = true;
		clearIsPaused();
	}
	
	public boolean wasCancelled() {
		return mCancelDownloads;
	}
	
	public boolean isActive() {
		return mIsActive;
	}

	public boolean isPaused() {
		return mIsPausedWaitingForNetwork;
	}

	public String getErrorMessage() {
		if (mErrorMessage != null) return mErrorMessage;
		// With no error recorded, a pause is still reported as a message.
		return (isPaused() ? "No network connectivity" : null);
	}
	
	public long getBookId() {
		return mBookId;
	}
	
	public long getLastBookId() {
		return mLastBookId;
	}
	
	public int getNumberOfAudioFilesToProcess() {
		return mNumberOfAudioFilesToProcess;
	}

	public int getNumberOfAudioFilesProcessed() {
		return mNumberOfAudioFilesProcessed;
	}

	public int getFileDownloadSuccessCount() {
		return mFileDownloadSuccessCount;
	}

	public int getLastBookFileDownloadSuccessCount() {
		return mLastBookFileDownloadSuccessCount;
	}

	public int getFileDownloadAlreadyExistsCount() {
		return mFileDownloadAlreadyPresentCount;
	}
	
	public int getFileDownloadResumedCount() {
		return mFileDownloadResumedCount;
	}
	
	public int getFileDownloadFailureCount() {
		return mFileDownloadFailureCount;
	}

	public int getTotalBytesDownloaded() {
		return mTotalBytesDownloaded;
	}

	public int getTotalBytesPreviouslyDownloaded() {
		return mTotalBytesPreviouslyDownloaded;
	}

	public int getBookDuration() {
		return mBookDuration;
	}
	
	public String getBookName() {
		return mBookName;
	}

	public String getInternetUrl() {
		return mInternetUrl;
	}
	
	public String getLocalFileName() {
		return mLocalFileName;
	}

	public long getAudioFileSize() {
		return mAudioFileSize;
	}

	public long getLocalFileSize() {
		return mLocalFileSize;
	}
	
	public Time getDownloadStartTime() {
		return mDownloadStartTime;
	}
	
	public Time getDownloadStopTime() {
		return mDownloadStopTime;
	}

	
	
	/**
	 * Download the audio files of each queued book.
	 * The last error, if any, is kept in mErrorMessage.
	 */
	Runnable mDownloadRunnable = new Runnable() {
	    public void run() {
		    try {  
				if (BuildOptions.isDebugBuild()) Log.i(TAG, "Download queue has " + sDownloadQueue.size() + " books");
				
				if (mDownloadStartTime == null) {
					mDownloadStartTime = new Time();
				}
				mDownloadStartTime.setToNow();
				mDownloadStopTime = null;
				
				// Clear any error message from before
				mErrorMessage = null;
				
				// Keep processing the queue until we are out of books to download
				while (sDownloadQueue.size() > 0) {

					// Obtain the next bookId to download
					DownloadQueueEntry entry;
					synchronized (DownloadService.this) {
						entry = sDownloadQueue.remove(0);
					}
					mBookId = entry.getBookId();
					mReloadBook = entry.getReloadBook();
					
					// Download the book when cancelling or when downloads may continue
					if (mCancelDownloads || !needToStopDownloads()) {
						if (BuildOptions.isDebugBuild()) {
							Log.d(TAG, "starting next book, cancel is " + mCancelDownloads);
						}

						// Accumulate last book information to pass back after we are done
						mLastBookId = mBookId;
						mLastBookFileDownloadSuccessCount = 0;
						
						// Download the next book
						downloadBook();
						
						// Accumulate stats from the last book processed
						mLastBookFileDownloadSuccessCount = mFileDownloadSuccessCount;
					}
					mLastBookFileDownloadSuccessCount = mFileDownloadSuccessCount;
					
					// Pause and wait for network connectivity unless downloads were cancelled.
					// (mCancelDownloads is an instance variable and can be set while we are downloading
					// the next book).
					if (!mCancelDownloads && !continueDownloading()) {
						if (BuildOptions.isDebugBuild()) Log.i(TAG, "Download will pause and waiting for network connectivity");
						setIsPaused();
						// start() may have set mReloadBook while this book was downloading.
						// Copying it to the entry keeps the reload request when the book is queued
						// again.
						if (mReloadBook) {
							entry.setReloadBook(true);
						}
						// Download not continuing, so put the book entry back at the end of download queue
						synchronized (DownloadService.this) {
							sDownloadQueue.add(entry);
						}
						break;
					}				
					
				}
				
				// No outcome notification while paused, because setIsPaused has already posted one
				// for waiting.
				if (!isPaused()) {
					// Report the outcome of the downloads
					if (mErrorMessage != null) {
						updateDownloadNotification("Audiobook download stopped!", 
								mErrorMessage, sDownloadQueue.isEmpty(), false);					
					}
					else {
						updateDownloadNotification("Audiobook download completed!", 
								mBookName, sDownloadQueue.isEmpty(), false);					
					}
				}
						
				mDownloadStopTime = new Time();
				mDownloadStopTime.setToNow();
				
				synchronized (DownloadService.this) {
					mIsActive = false;
					if (BuildOptions.isDebugBuild()) Log.d(TAG, "download is no longer active, queue size " + sDownloadQueue.size());
					
					// No book is being downloaded now
					mBookId = -1;
				}
				// A book queued after the loop ended found this thread still active, so start
				// again for it.
				start(-1, false);
				
		    }
	    	catch (Exception ex) {
				Trap.display(ex);
			}
	    }
	};
		
	
	private boolean continueDownloading() {
		try {
			if (BuildOptions.isDebugBuild()) {
				Log.d(TAG, "continue downloading check is " + Preferences.continueDownloading());
			}
			return Preferences.continueDownloading();
		}
		catch (Exception ex) {
			Trap.display(ex);
			// If the preference cannot be read, downloading continues. needToStopDownloads takes
			// the opposite default and stops.
			return true;
		}
	}
		
	private boolean needToStopDownloads() {
		try {
			if (BuildOptions.isDebugBuild()) {
				if (mCancelDownloads) {
					Log.d(TAG, "stop downloads because of cancel");
				}
				else if (!Preferences.continueDownloading()) {
					Log.d(TAG, "stop downloads because of no network connectivity");
				}
			}
			// Download activities check if we just want to cancel or pause/wait for network connectivity					
			return (mCancelDownloads || !Preferences.continueDownloading());
		}
		catch (Exception ex) {
			Trap.display(ex);
			// If the check fails, downloads stop rather than continue.
			return true;
		}
	}
		
		
		
	/**
	 * Only logs in debug builds. No notification is posted here.
	 */
	private void updateDownloadNotification(String title, String description, boolean clear, boolean active) {
		try {
			
			if (BuildOptions.isDebugBuild()) Log.d(TAG, "updateDownloadNotification" + 
					" clear=" + clear +
					" active=" + active +
					" title=\"" + title + "\"");
			
		}
		catch (Exception ex) {
			Trap.display(ex);
		}
	}
	
	private void downloadBook() {
		try {	
			
			// Look up book information
			Cursor cursor = BookDb.getBook(mBookId);
			// For a missing book this returns before the counters are reset. Counts from the
			// previous book stay as they were.
			if (cursor.getCount() < 1) {
				cursor.close();
				return; // the book doesn't exist
			}
			cursor.moveToFirst();
			mBookName = cursor.getString("book_name");
			mBookCode = cursor.getString("book_code");
			mOriginalBookDuration = cursor.getInt("duration");			
			mOriginalBookSize = cursor.getLong("size");
			
			cursor.close();
			
			// Reset the download counts
			mFileDownloadSuccessCount = 0;
			mFileDownloadAlreadyPresentCount = 0;
			mFileDownloadFailureCount = 0;
			mFileDownloadResumedCount = 0;
			mTotalBytesDownloaded = 0;
			mTotalBytesPreviouslyDownloaded = 0;
			
			// Initialize accumulated book duration and size to zero
			mBookDuration = 0;
			mBookSize = 0;

			// Checked after the book row is read, so the cancel message and notifications can use
			// this book's name.
			if (mCancelDownloads) {				
				if (BuildOptions.isDebugBuild()) Log.w(TAG, "Download canceled for " + mBookName);
				mErrorMessage = "Downloads cancelled";
				mBookCode = null;
				return;
			}
			
			// Local audiobook directory name for the book
			mLocalDirectoryName = getAudiobookDirectory(mBookCode);
			
			// Retrieve set of audio files for the book
			mAudioCursor = AudioFileDb.getAudioFiles(mBookId);
			
			mNumberOfAudioFilesToProcess = mAudioCursor.getCount();
			if (BuildOptions.isDebugBuild()) Log.i(TAG, "Book Name =" + mBookName + " has " + mNumberOfAudioFilesToProcess + " audio files");
			
			if (Utility.createDirectory(mLocalDirectoryName)) {
				
				// Notify that we are starting to process the book being downloaded
				updateDownloadNotification("Audiobook download in progress",
									 "Downloading " + mBookName, false, true);
			
				// Process each audio file in the book
				mNumberOfAudioFilesProcessed = 0;
				while (mNumberOfAudioFilesProcessed < mNumberOfAudioFilesToProcess) {

					// Download this audio file
					processAudioFile();
					// Breaks before the sizes are added, so a stopped file's partial size is not
					// added to the book totals.
					if (needToStopDownloads()) break;
					
					// Accumulate the duration and size
					mBookDuration += mAudioFileDuration;
					mBookSize += mAudioFileSize;
					
					// If the new duration or size is bigger
					if ((mBookDuration > mOriginalBookDuration) || (mBookSize > mOriginalBookSize)) {						
						
						// Update the book record with the new duration and size. 
						// Updated values written directly to the book record and also stored in our instance
						// variables so can accumulate any new duration and size after we read the next audio file.
						if (!BookDb.updateBookDurationAndSize(mBookId, mBookDuration, mBookSize)) {
							if (BuildOptions.isDebugBuild()) Log.e(TAG, "Error updating book " + mBookName +
									" duration to " + mBookDuration + " and size to " + mBookSize);
							mErrorMessage = "Error updating database";
						}
						else {
							mOriginalBookDuration = mBookDuration;
							mOriginalBookSize = mBookSize;
						}
					}

					// The cursor moves on even when a file failed. A failed file counts as
					// processed and the loop goes on to the next one.
					mAudioCursor.moveToNext();
					mNumberOfAudioFilesProcessed += 1;
					
				}
				
				if (needToStopDownloads()) {
					if (mCancelDownloads) {											
						if (BuildOptions.isDebugBuild()) Log.w(TAG, "Download canceled for " + mBookName);
						mErrorMessage = "Downloads cancelled";
					}
					else if (BuildOptions.isDebugBuild()) {
						Log.w(TAG, "Download stopped because network has disconnected");
					}
				}
				else if (mFileDownloadFailureCount > 0) {
					// Error message already set because at least one of the audio files failed
				}
				else if (mErrorMessage != null) { 
					// Error message already set because of a database error
				}
				else if (!needToStopDownloads()) {
					// No failures or errors!
					// Success status flags for ALL audio files of the book
					boolean success = true;
					// Set flag in the database to indicate success or not
					BookDb.updateAllFilesDownloaded(mBookId, success);
				}
			
			}
			else {
				// Every file of the book counts as failed when its directory cannot be created.
				mFileDownloadFailureCount = mNumberOfAudioFilesToProcess;
				mErrorMessage = "Failed to create audiobook directory on file system";				
			}
			
			// Finished processing audio files
			mAudioCursor.close();
			mAudioCursor = null;
			
			// Clear out the book code for reuse
			mBookCode = null;
	    }
    	catch (Exception ex) {
			Trap.display(ex);
		}
	}
	
	private void processAudioFile() {
		try {	

			// Obtain the input variables for this audio file
			mInternetUrl = mAudioCursor.getString("internet_url");
			mLocalFileName = mAudioCursor.getString("local_name");
			mSequence = mAudioCursor.getInt("sequence");
			mOriginalAudioFileSize = mAudioCursor.getLong("file_size");
			mAudioFileSize = mOriginalAudioFileSize;
			mOriginalAudioFileDuration = mAudioCursor.getInt("duration");
			mAudioFileDuration = mOriginalAudioFileDuration;
			
			// If no local file name is stored yet then construct one
			// from the local directory name, the sequence number and the file extension
			if (mLocalFileName == null) {
	    		// Get file extension from URL path name
				String localFileNameExt = Utility.getFileExtension(mInternetUrl);
				
				if (Preferences.renameAudioFilesToHaveAudiobookExtension() &&
				 	Utility.audioFilePlaysWithRenamedExtension(localFileNameExt)) {
			    	if (!localFileNameExt.equals("")) {
			    		mLocalFileName = mLocalDirectoryName + "/" + mThreeDigitNumberFormat.format(mSequence) + "." + localFileNameExt + "." + "ab"; // Audiobook extension
			    	}
			    	else {			    			    			
			    		mLocalFileName = mLocalDirectoryName + "/" + mThreeDigitNumberFormat.format(mSequence) + "." + "ab";
			    	}
				}
				else {
			    	if (!localFileNameExt.equals("")) {
			    		mLocalFileName = mLocalDirectoryName + "/" + mThreeDigitNumberFormat.format(mSequence) + "." + localFileNameExt;
			    	}
			    	else {			    			    			
			    		mLocalFileName = mLocalDirectoryName + "/" + mThreeDigitNumberFormat.format(mSequence);
			    	}
				}
				// This makes the first write after any data is downloaded store the new name in
				// the database.
				mNeedToSaveLocalFileName = true;
			}
			else {
				mNeedToSaveLocalFileName = false;
			}

			if (BuildOptions.isDebugBuild()) Log.i(TAG, "Downloading audio file " + mSequence +
					"\n" +
					"  URL = " + mInternetUrl +
					"\n" +
					"  Local file name = " + mLocalFileName +
					"\n"
					);
			
			// Download the current audio file
			try {
				downloadAudioFileManager();
				if (BuildOptions.isDebugBuild()) Log.v(TAG, "Downloaded " + mLocalFileSize + " of " + mAudioFileSize + " without an exception");
				
				// Check that the entire file downloaded successfully
				if (mLocalFileSize == mAudioFileSize) {
					// Check if existing local audio file duration is known 
					// If so then assume previously checked duration is correct
					if (mOriginalAudioFileDuration == 0 || mAudioFileSize != mOriginalAudioFileSize) {
						getAudioFileDuration();
					}
					updateDatabaseAudioFileDuration();
					mFileDownloadSuccessCount += 1;
				}
			}
			catch (Exception ex) {									
				if (BuildOptions.isDebugBuild()) Log.e(TAG, "Audio file " + mSequence + " download failed!" + 
						"\n  " + "downloaded " + mLocalFileSize + " of " + mAudioFileSize +
						"\n  " + ex.getMessage());
				// Keep the error message from the last audio file that failed
				mErrorMessage = ex.getMessage();
				// Zeroed so that the failed file adds no bytes to the book size. Its stored
				// duration is still added by downloadBook.
				mAudioFileSize = 0;
				mLocalFileSize = 0;
				mFileDownloadFailureCount += 1;
			}
		    
			// Cleared so that stale values are not exposed through the getters between files.
			mInternetUrl = null;
			mLocalFileName = null;
		}
		catch (Exception ex) {
			Trap.display(ex);
		}
	}

	
	/**
	 * Calls downloadAudioFile() repeatedly until the whole file is downloaded.
	 * Throws with the last error message when downloads need to stop or
	 * the retry attempts are used up.
	 */
	private void downloadAudioFileManager() throws Exception {
		mRetryCount = 0;
		// The reload request applies once per file. Each discard of the local file clears it, so
		// retries do not delete again.
		if (mReloadBook) {
			mReloadShouldDeleteExistingFile = true;
		}
		else {
			mReloadShouldDeleteExistingFile = false;
		}
		String msg = null;
		boolean retryDownload;
		do {
			
			// Only set to true when the download is to be tried again
			retryDownload = false;
			
			try {
				
				downloadAudioFile();
				
	            // Update the local file name and size in the database
				if (mLocalFileSize > 0) {
					updateDatabaseLocalFileNameAndSize();
				    mNeedToSaveLocalFileName = false;
				}
			    
			    // If we have downloaded all of the data then we are ok
				if (mLocalFileSize == mAudioFileSize) return;
					
				// Read completed without an exception but we did not have enough data	
				if (BuildOptions.isDebugBuild()) Log.e(TAG, "Download with no exception only downloaded " +
						mLocalFileSize + " of " + mAudioFileSize);
                msg = "Timeout reading audio file data";
			}
			catch (Exception ex) {
				msg = ex.getMessage();
				if (BuildOptions.isDebugBuild()) Log.e(TAG, "Download exception " + msg);
				
				// This text must match the message thrown when connect() meets an
				// UnknownHostException in downloadAudioFile.
				if ("Network unreachable".equals(msg)) {
					// Record that the network is no longer available
					if (BuildOptions.isDebugBuild()) Log.d(TAG, "Update network state to indicate it is unreachable");
					Preferences.setNetworkConnectionState(false);
				}
			}
			
			// Check if we are to stop the download currently in progress
			if (needToStopDownloads()) {
				// Stopping for a cancel or a lost network reports the last message, which may be
				// null, to processAudioFile as a failure of this file.
				throw new RuntimeException(msg);
			}
			
			// Check if we will retry the download or give up
			if (mRetryCount >= DOWNLOAD_RETRY_ATTEMPTS) {
				throw new RuntimeException(msg);
			}
			
			mRetryCount += 1;
			if (BuildOptions.isDebugBuild()) Log.i(TAG, "Will retry download - retry count " + mRetryCount);
			retryDownload = true;
			
		} while (retryDownload);
	}
		
	/**
	 * Download the current audio file.
	 * Update a count of the number of bytes downloaded so we can compare it
	 * with the total bytes in the stream as reported by the web server.
	 * Supports resuming an interrupted download when the preference allows it.
	 */
	private void downloadAudioFile() throws Exception {

		// First, if we have an existing local file we check on it before requesting the file via the HTTP Get
		File file = new File(mLocalFileName);
		if (file.exists()) {
			mLocalFileSize = file.length();
		}
		else {
			mLocalFileSize = 0;
			// A new empty file has nothing to discard on reload.
			mReloadShouldDeleteExistingFile = false;
			if (!file.createNewFile()) {
				throw new RuntimeException("Unable to create file " + mLocalFileName);
			}
		}
		
		// A size of 0 means the size is unknown. That never counts as complete, so the server is
		// always asked.
		if (mAudioFileSize > 0 && mLocalFileSize == mAudioFileSize) {
			// The local file size is correct so assume the file is fully downloaded
			mFileDownloadAlreadyPresentCount += 1;
			mTotalBytesPreviouslyDownloaded += mLocalFileSize;
			return;
		}
		
	    URL url = new URL(mInternetUrl);
	    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	    
	    // If the local file is partially downloaded then try to resume unless the user
	    // set a preference to not resume.
	    if (mLocalFileSize > 0) {
			if (BuildOptions.isDebugBuild()) Log.d(TAG, "Already had local file of size " + mLocalFileSize);
			// With an unknown size the partial file is kept and a range is requested even when
			// resume is off. The partial-response branch then decides whether to discard it.
			if (mAudioFileSize != 0 && !Preferences.resumeFileDownloads()) {
				if (BuildOptions.isDebugBuild()) Log.d(TAG, "Discarding exisitng file because resume is disabled");
				file.delete();
				mLocalFileSize = 0;
				mReloadShouldDeleteExistingFile = false;
				if (!file.createNewFile()) {
					throw new RuntimeException("Unable to create file " + mLocalFileName);
				}
			}
			else {
				if (BuildOptions.isDebugBuild()) Log.d(TAG, "Attempting to resume download of existing file");
			    // Asks for one byte before the local end, so the server sends again the last byte
			    // already on disk. For example, with 1000 bytes held (offsets 0 to 999) the header
			    // is "bytes=999-". The overlap is read and dropped below.
			    String range = "bytes=" + (mLocalFileSize - 1) + "-";
			    if (BuildOptions.isDebugBuild()) Log.d(TAG, "Adding header Range: " + range);
			    conn.addRequestProperty("Range", range);
			}
	    }			
	    
	    // Authentication headers are added only for the host named by
	    // BuildOptions.getNewWebSiteName(). Other hosts get only the user agent.
	    if (url.getHost().equals(BuildOptions.getNewWebSiteName())) {
	    	Utility.addUserAgentAndAuthenticationHeaders(conn);
	    }
	    else {
	    	Utility.addUserAgentHeader(conn);
	    }

	    // Set the connect and read timeouts
	    conn.setConnectTimeout(CONNECT_TIMEOUT);
	    conn.setReadTimeout(READ_TIMEOUT);

	    try {
		    conn.connect();
	    }
	    catch(UnknownHostException ex) {
	    	// Network unavailable - handle in caller
	    	throw new RuntimeException("Network unreachable");
	    }
	    
	    int respCode = conn.getResponseCode();
	    if (BuildOptions.isDebugBuild()) Log.d(TAG, "Http response code " + respCode);
	    
	    switch (respCode) {
	        case HttpURLConnection.HTTP_OK:
		        // Download the entire file from scratch and take the file size
	        	// from the response.
	        	mAudioFileSize = conn.getContentLength();
	        	// The server answered a range request with the full body, so the partial file is
	        	// replaced. mLocalFileSize goes to 0 so that the stream below does not skip a
	        	// first byte.
	        	if (mLocalFileSize > 0) {
	        		// A full response to a request for a range of bytes means
	        		// the web server does not support resume.  
	        		if (BuildOptions.isDebugBuild()) Log.d(TAG, "Web server does not support resuming a download");
					file.delete();
					mLocalFileSize = 0;
					mReloadShouldDeleteExistingFile = false;
					if (!file.createNewFile()) {
						conn.disconnect();
						throw new RuntimeException("Unable to create file " + mLocalFileName);
					}
	        	}
	        	break;
	        case HttpURLConnection.HTTP_PARTIAL:
		        // Get the number of bytes that remain to be downloaded
	        	int remainingBytesToDownload = conn.getContentLength() - 1;
	        	mAudioFileSize = remainingBytesToDownload + mLocalFileSize;
	        	// If nothing remains then the file is already downloaded
				if (remainingBytesToDownload == 0) {		        	
					if (BuildOptions.isDebugBuild()) Log.d(TAG, "Resume found that file is already fully downloaded");
					mFileDownloadAlreadyPresentCount += 1;
					mTotalBytesPreviouslyDownloaded += mLocalFileSize;
					conn.disconnect();
					return;
				}
	        	// Check that we need to reload the book and can resume based
	        	// on the local file size.
				else if (mReloadShouldDeleteExistingFile || !Preferences.resumeFileDownloads() || mLocalFileSize >= mAudioFileSize) {
					
					if (BuildOptions.isDebugBuild()) Log.e(TAG, "Cannot use existing local file of size " + mLocalFileSize +
							", will re-download entire internet file of size " + mAudioFileSize);
					file.delete();
					mLocalFileSize = 0;
					conn.disconnect();
					mReloadShouldDeleteExistingFile = false;
					throw new RuntimeException("Cannot use existing local file");
				}
				if (BuildOptions.isDebugBuild()) Log.d(TAG, "Can resume the download");
				mFileDownloadResumedCount += 1;
				mTotalBytesPreviouslyDownloaded += mLocalFileSize;
				if (BuildOptions.isDebugBuild()) Log.i(TAG, "Resuming download at offset " + mLocalFileSize + " of " + mAudioFileSize);	
	        	break;
	        default:
				conn.disconnect();
        		throw new RuntimeException("Unexpected HTTP response code " + respCode);
	    }
	    
	    String contentTypeStr = conn.getContentType();
	    if (contentTypeStr != null) {
		    // A text content type, such as an error page, is rejected before anything is written
		    // to the file.
		    if (contentTypeStr.startsWith("text")) {
				conn.disconnect();
		        throw new RuntimeException("Not an audio file");
		    }
	    }
	    
	    InputStream is = conn.getInputStream();
	    // Opens in append mode only while resuming. Every path that discards the local file sets
	    // mLocalFileSize to 0 first, so those paths overwrite.
	    FileOutputStream fos = new FileOutputStream(file, mLocalFileSize > 0);
	    byte[] buffer;

	    if (mLocalFileSize > 0) {
	    	// Must consume first byte to avoid off by one error in byte count,
	    	// since the range request starts at the last byte already downloaded.
	    	buffer = new byte[1];
    		int b = is.read(buffer);
			buffer = null;
			if (b != 1) {
		        is.close();
		        fos.close();
		        conn.disconnect();
		        throw new RuntimeException("Unable to read first byte on resume");
    		}    		
	    }
		
		// Allocate the buffer to use for downloading
		buffer = new byte[2048];
	    
		if (BuildOptions.isDebugBuild()) Log.v(TAG, "Starting to read at " + mLocalFileSize + " of " + mAudioFileSize);
		while (true) {
			int i = is.read(buffer);
			if (i <= 0) break;
			fos.write(buffer, 0, i);
			mLocalFileSize += i;
			mTotalBytesDownloaded += i;

			// We read data so reset the retry count back to zero
			mRetryCount = 0;
			
			// Download activities check if we just want to cancel or pause/wait for network connectivity					
			if (needToStopDownloads()) break;
			
		}   
		if (BuildOptions.isDebugBuild()) Log.v(TAG, "Finished reading at " + mLocalFileSize + " of " + mAudioFileSize);

		is.close();
		fos.close();
		conn.disconnect();
	}
	
	
	/**
	 * Has MediaPlayer determine how many milliseconds the audio file is long.
	 */
	private void getAudioFileDuration() throws Exception {
		
		mAudioFileDuration = 0;
    
		File file = new File(mLocalFileName);
		if (file.exists()) {
		        
			// The duration is measured only for a file whose length matches the expected size.
			if (file.length() != mAudioFileSize) {
				throw new RuntimeException("Incorrect file size " + file.length() + " does not match " + mAudioFileSize);
			}
			
			MediaPlayer audioPlayer = new MediaPlayer();
        
			try {
				// This may throw an IOException
				audioPlayer.setDataSource(mLocalFileName);
				mAudioFileDuration = audioPlayer.getDuration();
			}
			catch (Exception ex) {
				if (BuildOptions.isDebugBuild()) Log.e(TAG, "Deleting bad audio file " + mLocalFileName);
				// Reset the MediaPlayer instance after the failure
				audioPlayer.reset();
				deleteIncompleteAudioFile();
				// The audio file is bad						
				throw new RuntimeException("File is not an audio file");
			}
			audioPlayer.reset();					
		}
		else {
			// File not found!
			throw new RuntimeException("File not found");
		}
	}
	
	/**
	 * Update database record with local file name and size
	 * if necessary, initializing the global error message
	 * if we get an error.
	 */
	private void updateDatabaseLocalFileNameAndSize() {
		try {
            // Written only when the name was just made up or the size differs from the value read
            // from the database.
            if (mNeedToSaveLocalFileName || mAudioFileSize != mOriginalAudioFileSize) {
            	
            	if (BuildOptions.isDebugBuild() && mOriginalAudioFileSize != 0 && mAudioFileSize != mOriginalAudioFileSize) {
            		Log.w(TAG, "Updating database audio file size from " + mOriginalAudioFileSize + " to " + mAudioFileSize);
            	}

	            // Update the database record in the audio file list table with the local file size
			    // and local file name (if the latter one was constructed)
            	long id = mAudioCursor.getLong("_id");
            	if (!AudioFileDb.updateLocalFileNameAndSize(id, mLocalFileName, mAudioFileSize)) {
            		if (BuildOptions.isDebugBuild()) Log.e(TAG, "Error updating audio file settings!");
            		mErrorMessage = "Error updating database";
            	}
            }
	    }
	    catch (Exception ex) {
	    	Trap.display(ex);
	    }
	}
	
	/**
	 * Update audio file duration if necessary and also the chapter
	 * duration when the original audio file duration was unknown.
	 */
	private void updateDatabaseAudioFileDuration() {
		try {
            if (mAudioFileDuration != mOriginalAudioFileDuration) {
            	
            	if (BuildOptions.isDebugBuild() && mOriginalAudioFileDuration != 0 && mAudioFileDuration != mOriginalAudioFileDuration) {
            		Log.w(TAG, "Updating database audio file duration from " + mOriginalAudioFileDuration + " to " + mAudioFileDuration);
            	}

	            // Update the database record in the audio file list table with the audio file duration
            	long id = mAudioCursor.getLong("_id");
            	if (!AudioFileDb.updateLocalFileDuration(id, mAudioFileDuration)) {
            		if (BuildOptions.isDebugBuild()) Log.e(TAG, "Error updating audio file settings!");
            		mErrorMessage = "Error updating database";
            	}
            	
            	// If the original audio file duration was zero then also update
            	// the chapter record with the duration reported by MediaPlayer.
            	if (mOriginalAudioFileDuration == 0) {
                	// The chapter is found by book and sequence, and is set only when the file's
                	// duration had been unknown.
                	if (!ChapterDb.updateChapterDuration(mBookId, mSequence, mAudioFileDuration)) {
                		if (BuildOptions.isDebugBuild()) Log.e(TAG, "Error updating chapter duration!");
                	}
            	}
            }
            
            // If the BookPlayer instance is running then update its local file name
            // and the size and duration of its audio file information.
			BookPlayer bookPlayer = BookPlayer.getBookPlayer();
			if (bookPlayer != null) {
				// Passes the sequence less one. For example, sequence 5 is passed as 4.
				bookPlayer.updateLocalFileNameAndDuration(mBookId, mSequence - 1, mLocalFileName, mAudioFileSize, mAudioFileDuration);
			}
	    }
	    catch (Exception ex) {
	    	Trap.display(ex);
	    }
	}
	
	
	/**
	 * Delete a partially written audio file.
	 */
	private void deleteIncompleteAudioFile() {
		try {
			File file = new File(mLocalFileName);
			if (file.exists()) {
		                  	
		    	if (file.delete() == false) {
		    		if (BuildOptions.isDebugBuild()) Log.e(TAG, "Failed to delete incomplete " + mLocalFileName);
		    	}
		        
		    }
		}
	    catch (Exception ex) {
	    	Trap.display(ex);
	    }
	}						

	/**
	 * Marks the pause and posts the waiting notification. cancelDownloads and a new thread start
	 * clear it.
	 */
	private void setIsPaused() {
		mIsPausedWaitingForNetwork = true;
		updateDownloadNotification("Audiobook download pending", "Waiting for network connectivity", true, false);
	}
	
	private void clearIsPaused() {
		mIsPausedWaitingForNetwork = false;
	}
	

	
}
