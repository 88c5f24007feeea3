/*
 * Plays one audiobook at a time through a single shared BookPlayer. Book positions are
 * milliseconds across the whole book, and BookInfo maps them to an audio file index and a position
 * inside that file. Public calls such as startPlaying, the jump methods and setPlayingBookId all
 * go through seekToBookPosition. It either opens another file, seeks inside the current one, or
 * queues the work for the media player callbacks, which finish the move and start playback when
 * the player is active. A background thread wakes once per second to save the last play position,
 * run the sleep timer and count lite-edition playback. Network files are copied into a local cache
 * folder that holds up to ten copies.
 */
package com.peldara.player;

import com.peldara.player.skin.Toast;
import com.peldara.player.util.Utility;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;

/**
 * Only one instance is meant to exist: the constructor stores itself in sBookPlayer, and
 * setPlayingBook creates it when it is missing.
 */
public class BookPlayer {

	private static final String TAG = "BookPlayer";
	
	private static final int ONE_SECOND_IN_MILLISECONDS			    =	1000;
	
	private static final int PLAY_TIMER_RUN_INTERVAL                =   1000;
	private static final int ONE_MINUTE_IN_MILLISECONDS				=   60000;
	private static final int ONE_HOUR_IN_MILLISECONDS				=   3600000;
	private static final int ONE_DAY_IN_MILLISECONDS				=	86400000;
	/**
	 * Backup amounts in ms that calculateSmartBackupAmount applies on resume. The amount is picked
	 * by how long ago the book was last played.
	 */
	private static final int RESUME_BACKUP_ON_SLEEP_TIMER_PAUSE		=	2000;
	private static final int RESUME_BACKUP_AFTER_ONE_MINUTE			=	3000;
	private static final int RESUME_BACKUP_AFTER_ONE_HOUR			=	10000;
	private static final int RESUME_BACKUP_AFTER_ONE_DAY			=	30000;
	private static final int MINIMUM_FOCUS_LOSS_BACKUP_AMOUNT		=	2500;
	
	/**
	 * Added per whole minute or per whole hour on top of the one-minute and one-hour bases. For
	 * example, 5 minutes gives 3000 + 5*116 = 3580 ms.
	 */
	private static final int RESUME_BACKUP_MINUTE_MULTIPLIER	=	116;
	private static final int RESUME_BACKUP_HOUR_MULTIPLIER		=	833;
	
	/**
	 * How long, in ms, the shake listener stays on after a sleep-timer pause when the automatic
	 * shut-off preference is set.
	 */
	private static final int ACCELERATOR_STOP_DELAY_TIME			=	300000;
	/**
	 * With shake-to-extend on, the sleep timer first beeps once less than 15000 ms remain, then
	 * again each time the remaining time drops another 5000 ms.
	 */
	private static final int SLEEP_NOTIFICATION_START_REMAINING_TIME    =   15000;
	private static final int SLEEP_NOTIFICATION_REPEAT_INTERVAL         =   5000;

	/**
	 * Compared with a counter that goes up once per one-second timer tick, so it allows about 300
	 * seconds of local playback.
	 */
	private static final int LITE_EDITION_LOCAL_PLAYBACK_TIME_LIMIT    =   300;
	
	/**
	 * Shared instance, set in the constructor and returned by getBookPlayer.
	 */
	private static BookPlayer			sBookPlayer							= null;

	private BookInfo					mBookInfo							= null;
	private History						mHistory							= null;
	
	
	private MediaPlayer                 mMediaPlayer                        = null;
	/**
	 * Set when the player listener reports the file opened and cleared by setNotReadyToPlay. While
	 * it is set, seekToBookPosition can switch files or seek directly.
	 */
	private boolean                     mAudioFileOnPreparedComplete        = false;
	/**
	 * True while a seek in the current file waits for onSeekComplete. A second seek requested
	 * meanwhile is queued through mDelayedSeekToPosition.
	 */
	private boolean                     mAudioFileSeekInProgress            = false;
	/**
	 * Returned by isReadyToPlay. Position reads and media player stop calls are only made while it
	 * is set.
	 */
	private boolean                     mAudioFileSeekToComplete            = false;
	
	/**
	 * Absolute paths of cached audio copies, oldest first. It is filled from disk at construction
	 * and trimmed to ten entries in cacheAudioFile.
	 */
	private LinkedList<String>			mAudioFilesCache					= null;
	public static BookPlayer getBookPlayer() { return sBookPlayer; };
	
	/**
	 * True while playback is wanted. Callbacks check it to decide whether to start the media
	 * player after a transition.
	 */
	private boolean						mPlayerIsActive						= false;
	/**
	 * One-shot request set by startPlaying. The next seekToBookPosition consumes it and makes the
	 * player active.
	 */
	private boolean						mChangeToActive						= false;
	/**
	 * Set when the current file failed the playable check. End-of-media callbacks are then
	 * ignored, and audioFileIsPlayable(int) can retry the file.
	 */
	private boolean                     mCurrentAudioFileIsNotPlayable      = false;
	/**
	 * -1 means no audio file has been chosen for the loaded book.
	 */
	private int							mCurrentAudioFileIndex				= -1;
	
	/**
	 * Shown in place of mCurrentStatusText while the sleep timer or the shake listener is active.
	 */
	private String                      mSleepTimerStatusText;
	private String                      mCurrentStatusText;
	private int                         mCurrentStatusColor;
	
	
	/**
	 * Lets one onPaused callback pass without overwriting a status the caller set, as the
	 * lite-edition limit pause does.
	 */
	private boolean						mSkipNextPausedEvent				= false;
	/**
	 * Book position where a seek-bar drag began, or -1. recordStopPosition uses it once instead of
	 * the live position.
	 */
	private int							mSeekBarDragStartBookPosition		= -1;
	
	private boolean						mTransitionIsUndo					= false;
	private boolean						mTransitionShouldRecordStartPosition = false;
	private boolean						mTransitionIsInProgress				= false;
	/**
	 * Target position inside the target audio file, in ms. Outside transitions,
	 * getCurrentBookPosition also advances it to the media player's position.
	 */
	private int							mTransitionSeekToPosition			= 0;
	/**
	 * File index to open once the seek in progress completes, or -1 when none is queued.
	 */
	private int							mDelayedTransitionAudioFileIndex	= -1;
	private boolean						mDelayedSeekToPosition				= false;
	
	/**
	 * Last book position written to BookDb, and whether the player was active when it was written.
	 * backupIfAtLastPlayPosition uses both to decide whether to back up.
	 */
	private int							mLastSavedBookPosition				= -1;
	private boolean						mLastSavedPlayBookWasActive			= false;
	/**
	 * True while a book is being swapped or positioned, which stops audioFileIsPlayable from
	 * shutting the player down.
	 */
	private boolean						mLoadingANewBook					= false;
	
	private int							mLiteEditionLocalPlaybackTime		= 0;
	
	/**
	 * Range between a resume backup position and the position it backed up from. Positions inside
	 * it are reported as its end, so saved and recorded positions do not move back because of the
	 * backup.
	 */
	private boolean						mResumeJumpBackInProgress				= false;
	private int							mResumeJumpBackStartPosition			= 0;
	private int							mResumeJumpBackEndPosition				= 0;
	
	private int							mSleepTimerDurationInMinutes		= 0;
	private boolean						mSleepTimerActive					= false;
	private boolean						mShakeToExtendTime					= false;
	/**
	 * Wall-clock time in ms at which the sleep timer pauses playback.
	 */
	private long						mSleepTimerStopTime					= 0;
	
	private boolean						mShakeListenerActive				= false;
	/**
	 * Wall-clock time in ms at which the shake listener is switched off after a sleep pause.
	 */
	private long						mShakeListenerStopTime				= 0;
	
	/**
	 * Remaining sleep time below which the next beep sounds. It steps down after each beep.
	 */
	private int							mNextSoundNotificationRemainingTime	= 0;
	
	private SoundPlayer                 mBeepSoundPlayer					= null;
	private SoundPlayer                 mChimeSoundPlayer					= null;
	
	/**
	 * Entry point for choosing a book. A book without chapters is refused with a toast; otherwise
	 * the shared player is created if needed and the book is loaded, resuming at its saved
	 * position.
	 */
	public static void setPlayingBook(long bookId, boolean startPlaying) {
		try {
			Cursor cursor = ChapterDb.getChapters(bookId);
			if ( cursor.getCount() == 0 ) {
				Toast.showMsg("There are no chapters in the book", 3);
				return;
			}
			
			// The constructor registers the new instance as sBookPlayer
			if ( sBookPlayer == null ) new BookPlayer();
			
			// true resumes at the saved last play position, so the position adjust of 0 is not
			// used.
			sBookPlayer.setPlayingBookId(bookId, true, startPlaying, 0);
			PlayControl.activatePlayControl();
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}
	
	/**
	 * Opens the database, builds the book and history helpers and the media player, connects the
	 * listener and starts the timer thread, then publishes itself as sBookPlayer.
	 */
	public BookPlayer() {
		try {
			if ( BuildOptions.isDebugBuild() ) Log.d(TAG, "onCreate");
		
			Db.openDatabase();
			
			mCurrentStatusText = "Stopped";
			mCurrentStatusColor = Skin.playingControlStatusColor.red;
			mBookInfo = new BookInfo(this);
			mHistory = new History(this);
			mMediaPlayer = new MediaPlayer();
			registerListeners();
			schedulePlayTimerTask();
			
			sBookPlayer = this;
			
			// The list must exist before reloadAudioFilesCache fills it from the cache folder.
			mAudioFilesCache = new LinkedList<String>();
			
			reloadAudioFilesCache();
			
			mBeepSoundPlayer = new SoundPlayer("beep.mp3");
			mChimeSoundPlayer = new SoundPlayer("bell.mp3");
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}
	
	/**
	 * Unloads the current book. When playback is active, it is paused and its stop position
	 * recorded through transitionToNotActive before the player is reset.
	 */
	public void clearPlayingBookId() {
		try {
			long playingBookId = mBookInfo.getBookId();
	
			if (playingBookId != -1) {
				if (mPlayerIsActive) {
					mMediaPlayer.pause();
					transitionToNotActive(true, false, false);
					mCurrentStatusText = "Stopped";
					mCurrentStatusColor = Skin.playingControlStatusColor.red;
				}
				if (mMediaPlayer != null) {
					// stop is only called once a file is ready, while reset runs in either case.
					if (isReadyToPlay()) mMediaPlayer.stop();
					mMediaPlayer.reset();
				}
				mBookInfo.unloadBook();
				mHistory.unloadBook();
			}
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}
	
	public boolean isActive() {
		return ( mPlayerIsActive );
	}
	
	/**
	 * Needs both the ready flag and the media player's own state, so it reports false while a file
	 * loads or seeks.
	 */
	public boolean isPlaying() {

		try {
			if ( isReadyToPlay() && mMediaPlayer.isPlaying() ) return true;
		}
		catch (Exception e) {
			Trap.display(e);
		}
		
		return ( false );
	}
	
	public boolean isReadyToPlay() {
		return(mAudioFileSeekToComplete);
	}
	
	/**
	 * Sleep timer text takes priority over the normal status while the timer or the shake listener
	 * runs.
	 */
	public String getCurrentStatusText() {
		if (( mSleepTimerActive ) || ( mShakeListenerActive )) return ( mSleepTimerStatusText );
		return ( mCurrentStatusText );
	}
	
	public int getCurrentStatusColor() {
		return ( mCurrentStatusColor );
	}
	
	/**
	 * Converts the media player's position in the current file into a book position. While a
	 * transition is queued but not ready, it reports the queued file's target instead. With no
	 * book loaded or on error it returns 0.
	 */
	public int getCurrentBookPosition() {
		try {
			if ( mBookInfo == null || mBookInfo.getBookId() == -1) return 0;

			if ( isReadyToPlay() ) {
				int fileDuration;
				int audioFilePosition = -1;
		
				audioFilePosition = mMediaPlayer.getCurrentPosition();
				
				fileDuration = mBookInfo.getAudioFileDuration(mCurrentAudioFileIndex);
				// Clamped to the stored file duration. For example, a report of 61200 for a file
				// stored as 61000 long counts as 61000.
				if ( audioFilePosition > fileDuration ) audioFilePosition = fileDuration;
		
				if ( mTransitionIsInProgress == false ) {
					// Outside a transition the target only moves forward, so a lower report from
					// the media player never moves the reported position back.
					if ( audioFilePosition > mTransitionSeekToPosition ) mTransitionSeekToPosition = audioFilePosition;
				}
			
				return ( mBookInfo.getBookPositionFromAudioFilePosition(mCurrentAudioFileIndex, mTransitionSeekToPosition) );
			}
			else if ( mDelayedTransitionAudioFileIndex != -1) {
				return ( mBookInfo.getBookPositionFromAudioFilePosition(mDelayedTransitionAudioFileIndex, mTransitionSeekToPosition) );
			}
			
			return (mBookInfo.getBookPositionFromAudioFilePosition(mCurrentAudioFileIndex, mTransitionSeekToPosition));
		}
		catch (Exception e) {
			Trap.display(e);
		}

		return 0;
	}

	/**
	 * Called when a seek-bar drag starts, so the history stop entry marks where the drag began
	 * rather than where it ended.
	 */
	public void setSeekBarDragStartBookPosition(int bookPosition) {
		mSeekBarDragStartBookPosition = bookPosition;
	}
	
	/**
	 * Marks the player as wanting playback and routes the start through seekToBookPosition, which
	 * makes it active and opens or seeks the file. The position first passes the smart-backup
	 * check.
	 */
	public void startPlaying(int playPosition, boolean cancelSleepTimer) {
		try {
			if ( sBookPlayer == null ) return;
			if( mBookInfo.getBookId() == -1) return;
	
			if ( cancelSleepTimer ) stopSleepTimer();
	
			playPosition = backupIfAtLastPlayPosition(playPosition);
	
			mCurrentStatusText = "Loading";
			mCurrentStatusColor = Skin.playingControlStatusColor.yellow;
	
			mChangeToActive = true;
			
			// A non-seekable source is stopped here, and seekToBookPosition then moves the target
			// to the start of its file.
			if ( mMediaPlayer.isSeekable() == false ) mMediaPlayer.stop();
			
			seekToBookPosition(playPosition, false, false);

			if ( BuildOptions.isDebugBuild() ) Log.d(TAG, "Starting play at " + playPosition + " (prepare complete " + mAudioFileOnPreparedComplete + ", seek complete " + mAudioFileSeekToComplete + ")" );
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}
	
	/**
	 * Pauses, shows the given status and records the stop position. When canExit is set, the
	 * exit-on-pause preference is on and the play control is not shown, it shuts the player down.
	 */
	public void pausePlay(String pauseDescription, boolean canExit) {
		try {
			if (mBookInfo == null || mBookInfo.getBookId() == -1) return;
	
			if ( isReadyToPlay() ) {
				mMediaPlayer.pause();
			}

			mCurrentStatusText = pauseDescription;
			mCurrentStatusColor = Skin.playingControlStatusColor.yellow;
			
			transitionToNotActive(true, false, canExit);
			
			
			if ( canExit && Preferences.exitOnPause() && PlayControl.isActive() == false ) {
				if ( BuildOptions.isDebugBuild() ) Log.w(TAG, "Shutdown initiated by pausePlay");
				stopAndShutdown();
			}
			else updatePlayingNotificationIcon(mBookInfo.getBookTitle() + " - Paused", "Audiobook playback is paused", true);
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}
	
	/**
	 * Handles every position change. It records a stop entry for the old spot when playing,
	 * consumes the pending change to active, finds the target file and in-file position, and saves
	 * the last play position. Then it either opens the file, seeks in place, or queues a file
	 * switch.
	 */
	public void seekToBookPosition(int bookPosition, boolean isUndo, boolean reachedEndOfAudioFile) {
		try {
			// Non-seekable media can only start at a file boundary, so the target moves to the
			// start of the file that contains it.
			if ( mMediaPlayer.isSeekable() == false ) {
				int audioFileIndex = mBookInfo.getAudioFileIndexFromBookPosition(bookPosition);
				bookPosition = mBookInfo.getAudioFileStartBookPosition(audioFileIndex);
			}
			
			mTransitionIsInProgress = true;
			
			// At the natural end of a file, no stop entry is written and no start entry will be
			// recorded later.
			if ( reachedEndOfAudioFile ) {
				mTransitionShouldRecordStartPosition = false;
			}
			else {
				if ( isReadyToPlay() ) {
					if ( mPlayerIsActive ) {
						recordStopPosition(isUndo);
						mTransitionShouldRecordStartPosition = true;
					} else mTransitionShouldRecordStartPosition = false;
				}
			}
			
			// When playback starts, a start entry is always recorded, whatever was decided above.
			if ( mChangeToActive ) {
				mChangeToActive = false;
				mTransitionShouldRecordStartPosition = true;
				transitionToActive();
				updatePlayingNotificationIcon(mBookInfo.getBookTitle() + " - Playing", "Audiobook is playing", false);
			} else {
				if ( mPlayerIsActive == false ) {
					mCurrentStatusText = "Paused";
					mCurrentStatusColor = Skin.playingControlStatusColor.yellow;
				} else updatePlayingNotificationIcon(mBookInfo.getBookTitle() + " - Playing", "Audiobook is playing", false);
			}
			
			int nextAudioFileIndex = mBookInfo.getAudioFileIndexFromBookPosition(bookPosition);
			mTransitionSeekToPosition = mBookInfo.getAudioFilePositionFromBookPosition(bookPosition, nextAudioFileIndex);
			mTransitionIsUndo = isUndo;

			// Saved with the active flag as it is now, so a paused reposition is stored as
			// inactive.
			updateLastPlayPosition(bookPosition, isActive());

			// With a file open, the target is either a switch to another file or a seek inside
			// this one.
			if (mAudioFileOnPreparedComplete)
			{
				if (nextAudioFileIndex != mCurrentAudioFileIndex) startAudioFileTransition(nextAudioFileIndex);
				else startSeekToTransition();
			}
			else if (mCurrentAudioFileIndex != -1 && mCurrentAudioFileIsNotPlayable == false)
			{
				// A file is chosen but not yet opened. A switch to another file is queued for
				// onSeekComplete, while a same-file target only updates mTransitionSeekToPosition.
				if (nextAudioFileIndex != mCurrentAudioFileIndex)
				{
					mDelayedTransitionAudioFileIndex = nextAudioFileIndex;
				}
			}
			else
			{
				// No usable current file, so the target file is opened directly.
				startAudioFileTransition(nextAudioFileIndex);
			}
			
			// Cleared before returning, so getCurrentBookPosition again advances
			// mTransitionSeekToPosition from the media player.
			mTransitionIsInProgress = false;			
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}
	
	/**
	 * Called when a file becomes available. It reopens the file only if it is the current one and
	 * earlier failed the playable check.
	 */
	public void audioFileIsPlayable(int audioFileIndex) {
	    try {
	        if ( mCurrentAudioFileIsNotPlayable && mCurrentAudioFileIndex == audioFileIndex ) startAudioFileTransition(mCurrentAudioFileIndex);
	    }
	    catch (Exception e) {
	        Trap.display(e);
	    }
	}	

	/**
	 * Moves back by the given ms. If that would pass the book start and series navigation is on,
	 * the previous book is opened with a negative adjust. For example, at 3000 with a jump of
	 * 10000 the adjust is -7000, which lands 7002 ms before the previous book's end.
	 */
	public void jumpBackward(int timeInMilliseconds) {
		try {
			int newBookPosition = getCurrentBookPosition();
			
			if (newBookPosition >= timeInMilliseconds) newBookPosition = newBookPosition - timeInMilliseconds;
			else {
				if (Preferences.moveBetweenBooksInSeries()) {
					long previousBookId = BookDb.getPreviousBookIdInSeries(mBookInfo.getBookId());
					if (previousBookId != -1) {
						setPlayingBookId(previousBookId, false, mPlayerIsActive, (newBookPosition - timeInMilliseconds));
						PlayControl.activatePlayControl();
						return;
					}
				}
				// Without a previous book, the position stops at the start of this book.
				newBookPosition = 0;
			}
			
			seekToBookPosition(newBookPosition, false, false);
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}

	/**
	 * Moves forward by the given ms and can spill into the next book in the series. For example,
	 * with a 100000 ms book at 95000, a jump of 30000 opens the next book at 25000.
	 */
	public void jumpForward(int timeInMilliseconds) {
		try {
			int newBookPosition = getCurrentBookPosition();
			int maximumBookPosition = mBookInfo.getBookDuration();
			
			newBookPosition = newBookPosition + timeInMilliseconds;
			boolean reachedEndOfAudioFile = false;
			
			if (newBookPosition >= maximumBookPosition) {
				if (Preferences.moveBetweenBooksInSeries()) {
					long nextBookId = BookDb.getNextBookIdInSeries(mBookInfo.getBookId());
					if (nextBookId != -1) {
						setPlayingBookId(nextBookId, false, mPlayerIsActive, (newBookPosition - maximumBookPosition));
						PlayControl.activatePlayControl();
						return;
					}
				}
				newBookPosition = maximumBookPosition;
				// Clamped to the book end. Passing reachedEndOfAudioFile as true skips recording
				// history for this move.
				reachedEndOfAudioFile = true;
			}
			
			seekToBookPosition(newBookPosition, false, reachedEndOfAudioFile);
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}
	
	/**
	 * Switches to another book when the id differs, then positions it and optionally starts it. A
	 * book that fails to load clears the saved playing book id and returns. Without resuming, the
	 * start comes from startPositionAdjust: zero or more is an absolute position, and a negative
	 * value counts back from the end.
	 */
	public void setPlayingBookId(long bookId, boolean resumeAtLastPlayPosition, boolean startPlaying, int startPositionAdjust) {

	    try {
	    	// Read before any unload, so a call for the same book keeps its current position.
	    	int startBookPosition = getCurrentBookPosition();
	        long currentBookId = mBookInfo.getBookId();

	        if (currentBookId != bookId) {
	            mLoadingANewBook = true;
	            if (currentBookId != -1) {
	                if (mPlayerIsActive) {
	                    mMediaPlayer.pause();
	                    transitionToNotActive(true, false, false);
	                    mBookInfo.unloadBook();
	                    mHistory.unloadBook();
	                }

	                mCurrentStatusText = "Stopped";
	                mCurrentStatusColor = Skin.playingControlStatusColor.red;
	                
	                mMediaPlayer.stop();
                    mMediaPlayer.reset();
	                setNotReadyToPlay();
	            }

	            // Cached copies are deleted when the new book differs from the saved playing book.
	            if (Preferences.getPlayingBookId() != bookId) clearAudioFilesCache();
	            
	            mBookInfo.loadNewBook(bookId);
	            mHistory.loadNewBook();
	            // An id other than the requested one after loadNewBook means the load failed.
	            if (mBookInfo.getBookId() != bookId) {
	                Preferences.setPlayingBookId(-1);
	                mLoadingANewBook = false;
	                return;
	            } else {
	                Preferences.setPlayingBookId(bookId);
	                // Forces the next seek to open a file rather than seek within an index from
	                // the old book.
	                mCurrentAudioFileIndex = -1;
	                if (resumeAtLastPlayPosition) {
	                	// Positions the new book at its saved spot and marks that spot active, so
	                	// starting there will back up.
	                	seekToLastPlayPositionInThisBook();
	                    startBookPosition = getCurrentBookPosition();
	                }
	            }
	            mLoadingANewBook = false;
	        }

            int newBookPosition = startBookPosition;

	        if (resumeAtLastPlayPosition == false) {
	            if (startPositionAdjust < 0) {
	            	// A negative adjustment counts back from the end of the book
                    newBookPosition = mBookInfo.getBookDuration() + startPositionAdjust - 2;
                    if (newBookPosition < 0) newBookPosition = 0;
	            } else {
                    newBookPosition = startPositionAdjust;
	            }
	        }

            // startPlaying performs the seek itself.
            if (startPlaying) startPlaying(newBookPosition, false);
            else {
                // A resumed book was already positioned by seekToLastPlayPositionInThisBook.
                if (resumeAtLastPlayPosition == false) {
                    // Raising mLoadingANewBook around this seek stops a missing file from shutting
                    // the player down.
                    mLoadingANewBook = true;
                    seekToBookPosition(newBookPosition, false, false);
                    mLoadingANewBook = false;
                }
                
                updatePlayingNotificationIcon(mBookInfo.getBookTitle() + " - Paused", "Audiobook playback is paused", true);
            	PlayControl.activatePlayControl();
            }
	    }
	    catch (Exception exp) {
	        Trap.display(exp);
	    }
	}
	
	/**
	 * Stores the duration and makes sure playback is running. The countdown is armed by
	 * extendSleepTimerDuration, which only runs when startShakeListener reports that this call
	 * started the listener.
	 */
	public void startSleepTimer(int timeInMinutes, boolean shakeToExtendTime) {
		try {
			mSleepTimerDurationInMinutes = timeInMinutes;
			
			if ( mPlayerIsActive == false ) startPlaying(getCurrentBookPosition(), false);

			mShakeToExtendTime = shakeToExtendTime;
			if ( startShakeListener() ) extendSleepTimerDuration();
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}
		
	public boolean isSleepTimerActive() {
		return mSleepTimerActive;
	}
	
	/**
	 * Ends the countdown and switches the shake listener off if it is running.
	 */
	public void stopSleepTimer() {
		try {
			if (mSleepTimerActive) {
				mSleepTimerActive = false;
			}
			stopShakeListener();
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}

	/**
	 * Restarts the countdown from now for the full stored duration and resets the beep threshold
	 * to 15000 ms. For example, 20 minutes puts the stop time 1200000 ms ahead.
	 */
	public void extendSleepTimerDuration() {
		try {
			if ( mShakeToExtendTime ) playSleepTimerRestartedSound();
			stopSleepTimerWaitingSound();
	
			int timerDurationInMilliseconds = mSleepTimerDurationInMinutes * ONE_MINUTE_IN_MILLISECONDS;
			mSleepTimerStopTime = System.currentTimeMillis() + timerDurationInMilliseconds;
			
			mNextSoundNotificationRemainingTime = SLEEP_NOTIFICATION_START_REMAINING_TIME;
			
			updateSleepTimerCountDownDisplay(System.currentTimeMillis());
			
			if ( mPlayerIsActive == false ) startPlaying(getCurrentBookPosition(), false);

			// Set after the stop time is written, so the timer thread reads the new stop time once
			// the flag is on.
			mSleepTimerActive = true;
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}

	public void playBookmarkChimeSound() {
		try
		{
			mChimeSoundPlayer.startPlaying();
		}
		catch (Exception e) {
			Trap.display(e);
		}		
	}

	
	/**
	 * Only acts when the given id is the loaded book. A deleted book is also cleared from the
	 * saved playing book id before shutdown.
	 */
	public void unloadThisBook(long bookId, boolean isBeingDeleted) {
		try {
			if (bookId == mBookInfo.getBookId()) {
				if ( BuildOptions.isDebugBuild() ) {
					Log.w(TAG, "Unload the currently playing book");
					Log.w(TAG, "Shutdown initiated by unloadThisBook");
				}
				if ( isBeingDeleted ) Preferences.setPlayingBookId(-1);
				stopAndShutdown();
			}
		} 
		catch (Exception e) {
			Trap.display(e);
		}
		
	}
	
	public History getHistory() {
		return mHistory;
	}

	
	public BookInfo getBookInfo() {
		return mBookInfo;
	}
	
	public long getBookId() { return ( mBookInfo.getBookId() ); }
	
	public int getBookDuration() { return ( mBookInfo.getBookDuration() ); }
	
	/**
	 * Positions inside the active resume range map to its end, and the first position outside ends
	 * the range. For example, after a backup from 50000 to 45000, 47000 reports as 50000, while
	 * 52000 clears the range and is returned as is.
	 */
	public int adjustForResumeRange(int position) {
	
		try {
			if (mResumeJumpBackInProgress == false) return position;
			
			if (position < mResumeJumpBackStartPosition || position > mResumeJumpBackEndPosition) {
				mResumeJumpBackInProgress = false;
				return position;
			}
			
			if ( BuildOptions.isDebugBuild() ) Log.v(TAG, "Position " + position + " adjusted to resume range end " + mResumeJumpBackEndPosition);
	
			return mResumeJumpBackEndPosition;
		}
		catch (Exception e) {
			Trap.display(e);
		}
		
		return position;
	}
	
	/**
	 * Equal positions mean no backup took place, so the range is left as it was. Debug builds
	 * throw on a reversed range.
	 */
	public void setResumePositionRange(int resumePosition, int originalPosition) {
		try {
			if ( BuildOptions.isDebugBuild() ) { if (resumePosition > originalPosition) throw new RuntimeException("resumePosition is after originalPosition"); }
			
			if (resumePosition < originalPosition) {
				if ( BuildOptions.isDebugBuild() ) Log.v(TAG, "Resume jump back to " + resumePosition + " from " + originalPosition + " range size " + (originalPosition - resumePosition));
				mResumeJumpBackInProgress = true;
				mResumeJumpBackStartPosition = resumePosition;
				mResumeJumpBackEndPosition = originalPosition;
			};
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}
	
	public void updateLocalFileNameAndDuration(long bookId, int audioFileIndex, String localFileName, long audioFileSize, int audioFileDuration) {
		try
		{
			mBookInfo.updateLocalFileNameAndDuration(bookId, audioFileIndex, localFileName, audioFileSize, audioFileDuration);
		}
		catch (Exception exp) {
			Trap.display(exp);
		}
	}
	
	/**
	 * Returns a constant false. calculateSmartBackupAmount checks it before raising the backup to
	 * the focus-loss minimum.
	 */
	public boolean playerIsWaitingForAudioFocus() {
		return false;
	}
	
	/**
	 * Resets the media player and then closes the play control.
	 */
	public void stopAndShutdown() {
		try
		{

			mMediaPlayer.stop();
			mMediaPlayer.reset();
			PlayControl.shutDownPlayControl();
		}
		catch (Exception exp) {
			Trap.display(exp);
		}
	}
	
	public boolean isLoadingANewBook() 
	{
		return mLoadingANewBook;
	}
	
	/**
	 * Handles the end of an audio file, but ignores a file that failed the playable check. For the
	 * last file, it records the stop position and then either opens the next book in the series or
	 * stops with End of book and an optional shutdown. For any other file, it seeks to that file's
	 * end position with reachedEnd set, so no history entries are written.
	 */
	private void onEndOfMedia()
	{
		try
		{
	    	int fileDuration;
	    	int currentPosition;
	    		    	
			if ( BuildOptions.isDebugBuild() ) Log.v(TAG, "OnCompletionListener file index " + mCurrentAudioFileIndex);
	    	
	    	if ( mCurrentAudioFileIsNotPlayable ) {
				if ( BuildOptions.isDebugBuild() ) Log.v(TAG, "Ignoring complete callback on non-playable audio file " + mCurrentAudioFileIndex);
	    		return;
	    	}
    			    	
	    	fileDuration = mBookInfo.getAudioFileDuration(mCurrentAudioFileIndex);

	    	currentPosition= mMediaPlayer.getCurrentPosition();
	
	    	if ( BuildOptions.isDebugBuild() ) {
	    		if ( mMediaPlayer.isPlaying() ) Log.e(TAG, "Media player reports it is still playing in the completed callback" );
		
	           	String differenceText = null;
		    	
		    	if ( currentPosition < fileDuration ) differenceText = " " + (fileDuration - currentPosition) + " BEFORE";
		    	else if ( currentPosition > fileDuration ) differenceText = " " + (currentPosition - fileDuration) + " AFTER";
		    	else differenceText = " EXACTLY AT";
				Log.i(TAG, "Audio file " + mCurrentAudioFileIndex + " completed at " + currentPosition + differenceText + " file end " + fileDuration);
		    	
				int durationReportedByMediaPlayer = mMediaPlayer.getDuration();
	    		if ( durationReportedByMediaPlayer != fileDuration ) Log.e(TAG, "Reported duration of " + durationReportedByMediaPlayer + " does not match stored duration " + fileDuration);		    	
	    		if ( currentPosition > durationReportedByMediaPlayer ) Log.e(TAG, "Current position " + currentPosition + " is beyond reported duration " + durationReportedByMediaPlayer + " by " + (currentPosition - durationReportedByMediaPlayer) );
	    	}
	    		    		
			if ( mCurrentAudioFileIndex == mBookInfo.getNumberOfAudioFiles() - 1 )
			{
				if ( currentPosition >= fileDuration )
				{
					if ( BuildOptions.isDebugBuild() ) Log.d(TAG, "Last file so seek back to " + (fileDuration-1) );
					// Puts the player 1 ms before the stored end, for example at 59999 for a 60000
					// ms file.
					mMediaPlayer.seekTo(fileDuration-1);					
				}			

				recordStopPosition(false);
								
				long nextBookId = -1;
				if ( Preferences.playNextInSeries() ) {
					nextBookId = BookDb.getNextBookIdInSeries(mBookInfo.getBookId());
				}
				
				if (nextBookId == -1) {
					setNotActiveStatus("End of book");
					
					if ( Preferences.exitOnPause() && PlayControl.isActive() == false ) {
			    		if ( BuildOptions.isDebugBuild() ) Log.w(TAG, "Shutdown initiated by end of book");
						stopAndShutdown();
					}
				}
				else {
					// Both series preferences must be on to move on. With only playNextInSeries
					// set, nothing further happens here.
					if ( Preferences.moveBetweenBooksInSeries() ) {
						setPlayingBookId(nextBookId, false, true, 0);
						PlayControl.activatePlayControl();
					}
				}
			}		    		    	
			else {
				int endBookPosition = mBookInfo.getAudioFileEndBookPosition(mCurrentAudioFileIndex);

				// seekToBookPosition turns this position into a file index and opens or seeks it
				// like any other target.
				seekToBookPosition(endBookPosition, false, true);
			}
		}
		catch (Exception exp) {
			Trap.display(exp);
		}
	}
	
	/**
	 * Media player callbacks that finish the work started by startAudioFileTransition and
	 * startSeekToTransition, and keep the status text in step with the player.
	 */
	private PlayerListener mPlayerListener = new PlayerListener()
	{       
	    // Marks the file as opened. When active and a start entry is due, it records that entry at
	    // the transition target.
	    public void opened(Object stream, Map properties) {
	    	try {
	    		mAudioFileOnPreparedComplete = true;
	    		
	    		if ( mPlayerIsActive ) {
	    			if ( mTransitionShouldRecordStartPosition ) {
	    				recordStartPosition(mBookInfo.getBookPositionFromAudioFilePosition(mCurrentAudioFileIndex, mTransitionSeekToPosition), mTransitionIsUndo);
	    			}
	    		} else {
	    			if ( BuildOptions.isDebugBuild() ) Log.i(TAG, "is NOT active so set status paused");
	    			mCurrentStatusText = "Paused";
	    			mCurrentStatusColor = Skin.playingControlStatusColor.yellow;
	    		}
	    	}
	    	catch (Exception exp) { Trap.display(exp); }
	    }
	    @Override
	    public void progress(int bytesread, long microseconds, byte[] pcmdata,
	        Map properties) {
	      
	    }
	    @Override
	    public void onEOM() {
        	mCurrentStatusText = "Stopped";
        	mCurrentStatusColor = Skin.playingControlStatusColor.red;
        	onEndOfMedia();
	    }
	    @Override
	    public void onPaused() {
        	// Consumes the skip flag without changing the status the caller set.
        	if ( mSkipNextPausedEvent ) mSkipNextPausedEvent = false;
        	else {
            	mCurrentStatusText = "Paused";
            	mCurrentStatusColor = Skin.playingControlStatusColor.yellow;
        	}
	    }
	    @Override
	    public void onPlaying() {
    		mCurrentStatusText = "Playing";
	    	mCurrentStatusColor = Skin.playingControlStatusColor.green;
	    }
	    @Override
		public void onSeekComplete() {
	    	try {
	    		if ( BuildOptions.isDebugBuild() ) Log.i(TAG, "Trong onSeekComplete.");
	    		
	    		mAudioFileSeekInProgress = false;
	    		
	    		if ( mDelayedTransitionAudioFileIndex != -1 ) {
	    			if ( BuildOptions.isDebugBuild() ) Log.i(TAG, "start next pending audio file transition to " + mDelayedTransitionAudioFileIndex);
	    			int audioFileTransitionIndex = mDelayedTransitionAudioFileIndex;
	    			// Cleared before the switch starts, so a seek that the switch triggers can
	    			// queue again.
	    			mDelayedTransitionAudioFileIndex = -1;
	    			startAudioFileTransition(audioFileTransitionIndex);
	    		} else if ( mDelayedSeekToPosition ) {
					mDelayedSeekToPosition = false;
					startSeekToTransition();    			
	    		} else {
	    			mAudioFileSeekToComplete = true;
	    			if ( mPlayerIsActive ) {
	    				if ( BuildOptions.isDebugBuild() ) Log.i(TAG, "is active so start playing");
	    				mMediaPlayer.start();
	    				mCurrentStatusText = "Playing";
	            		mCurrentStatusColor = Skin.playingControlStatusColor.green;
	            		
	    				int bookPosition;
	    	    		if ( mTransitionShouldRecordStartPosition ) {
	    	    			bookPosition = mBookInfo.getBookPositionFromAudioFilePosition(mCurrentAudioFileIndex, mTransitionSeekToPosition);
	    	    			recordStartPosition(bookPosition, mTransitionIsUndo);
	    	    		}
	    			} else {
	    				if ( BuildOptions.isDebugBuild() ) Log.i(TAG, "is NOT active so set status paused");
	    				mCurrentStatusText = "Paused";
	    				mCurrentStatusColor = Skin.playingControlStatusColor.yellow;
	    			}
	    		}
	    	}
	    	catch (Exception exp) { Trap.display(exp); }
	    }
	};
	
	/**
	 * Loops on its own thread, sleeping one second per pass, until an exception escapes. While
	 * active it saves the position, drives the sleep countdown and counts lite-edition seconds.
	 * While inactive it cancels a running sleep timer, or otherwise counts down the shake listener
	 * left on after a sleep pause.
	 */
	private Runnable mPlayTimerTask = new Runnable()
	{
		public void run()
		{
			try
			{
				while ( true )
				{
					long nowTime;
					nowTime = System.currentTimeMillis();
								
					if ( isActive() )
					{
						int currentPosition = getCurrentBookPosition();
						// updateLastPlayPosition only writes to BookDb when the position changed.
						updateLastPlayPosition(currentPosition, true);
						
						if ( mSleepTimerActive )
						{
							if ( nowTime > mSleepTimerStopTime ) startSleepTimerPause(nowTime);
							else updateSleepTimerCountDownDisplay(nowTime);
						}
						
						if ( BuildOptions.isLiteEdition() && mBookInfo.isLocalBook() )
						{
							// One increment per pass, which is about one per second of active
							// local playback.
							mLiteEditionLocalPlaybackTime++;
							if ( mLiteEditionLocalPlaybackTime > LITE_EDITION_LOCAL_PLAYBACK_TIME_LIMIT )
							{
								playSleepTimerBeepSound();
								// Set before pausePlay, so the onPaused callback keeps the limit
								// message.
								mSkipNextPausedEvent = true;
								pausePlay("Free Trial Limit Reached", false);
							}
						}
					}
					else if ( mSleepTimerActive )
					{
						stopSleepTimer();
					}
					else if (mShakeListenerActive)
					{
						updateSleepTimerPauseCountDownDisplay(nowTime);					
					}
					
					Thread.sleep(PLAY_TIMER_RUN_INTERVAL);
				}
			}
			catch (Exception e) { Trap.display(e); }
		}
	};

	/**
	 * A seek requested while another is in flight only sets mDelayedSeekToPosition. onSeekComplete
	 * then seeks again to the latest mTransitionSeekToPosition.
	 */
	private void startSeekToTransition() {
		try {

			if ( BuildOptions.isDebugBuild() ) Log.i(TAG, "startSeekToTransition in current file to " + mTransitionSeekToPosition);

    		if ( mAudioFileSeekInProgress )	mDelayedSeekToPosition = true;
    		else {
    			mAudioFileSeekInProgress = true;
    			mAudioFileSeekToComplete = false;
    			// Set first: onSeekComplete may run on another thread before seekTo returns.
    			mCurrentStatusText = "Seeking";
	    		mCurrentStatusColor = Skin.playingControlStatusColor.yellow;
    			mMediaPlayer.seekTo(mTransitionSeekToPosition);
    		}
		} catch (Exception exp) { Trap.display(exp); }
	}
	
	/**
	 * Both flags are cleared together, so isReadyToPlay stays false until a new file is opened.
	 */
	private void setNotReadyToPlay() {
    	mAudioFileOnPreparedComplete = false;
    	mAudioFileSeekToComplete = false;		    		    				
	}
	
	private void schedulePlayTimerTask() {
		try {
			new Thread(mPlayTimerTask).start();
		} catch (Exception e) { Trap.display(e); }
	}
	
	/**
	 * Called by the timer thread once the stop time has passed. It pauses and ends the countdown.
	 * With shake-to-extend, it beeps and starts the shake listener, and with auto shut-off the
	 * listener then gets a deadline 300000 ms ahead.
	 */
	private void startSleepTimerPause(long nowTime) {
		try
		{
			mSleepTimerStatusText = "Sleep Timer Pause";
			pausePlay("Paused", false);
			
			mSleepTimerActive = false;
			
			if ( mShakeToExtendTime && mShakeListenerActive == false )
			{
				playSleepTimerBeepSound();
				startShakeListener();
			}
			
			// Without a running shake listener there is nothing left to count down.
			if ( mShakeListenerActive == false ) return;
			
			if ( Preferences.shutOffSleepTimerAutomatically() )
			{
				
				mShakeListenerStopTime = nowTime + ACCELERATOR_STOP_DELAY_TIME;
				updateSleepTimerPauseCountDownDisplay(nowTime);
				startSleepTimerWaitingSound();
			}
		}
		catch (Exception e) { Trap.display(e); }
	}

	/**
	 * Counts down the shake-listener window, and does nothing while auto shut-off is off. For
	 * example, 120000 ms after a pause the text shows 180000 ms remaining. At zero the listener
	 * stops, and the player may shut down.
	 */
	private void updateSleepTimerPauseCountDownDisplay(long nowTime) {
		try
		{
			if ( Preferences.shutOffSleepTimerAutomatically() == false ) return;
						
			int timerRemainingDuration = (int) (mShakeListenerStopTime - nowTime);
			if ( timerRemainingDuration <= 0 )
			{
				stopShakeListener();
				mSleepTimerStatusText = "Sleep Timer Pause";
				if ( Preferences.exitOnPause() && PlayControl.isActive() == false )
				{
		    		if ( BuildOptions.isDebugBuild() ) Log.w(TAG, "Shutdown initiated by updateSleepTimerPauseCountDownDisplay");
                    stopAndShutdown();
				}
			}
			else mSleepTimerStatusText = "Sleep Timer Pause " + Utility.convertToTimeString(timerRemainingDuration);
		}
		catch (Exception e) { Trap.display(e); }
	}
	
	/**
	 * With shake-to-extend on, it beeps when the remaining time falls below the threshold, which
	 * then drops by 5000. With one-second ticks, that gives beeps just under 15, 10 and 5 seconds
	 * remaining.
	 */
	private void updateSleepTimerCountDownDisplay(long nowTime) {
		try
		{
			int remainingTime = (int) (mSleepTimerStopTime - nowTime);
			if ( mShakeToExtendTime && remainingTime < mNextSoundNotificationRemainingTime )
			{
				playSleepTimerBeepSound();
				mNextSoundNotificationRemainingTime = mNextSoundNotificationRemainingTime - SLEEP_NOTIFICATION_REPEAT_INTERVAL;
			}

			mSleepTimerStatusText = "Sleep Timer " + Utility.convertToTimeString(remainingTime);
		}
		catch (Exception e) { Trap.display(e); }
	}
	
	private void playSleepTimerRestartedSound()
	{
	}
	
	private void playSleepTimerBeepSound() {
		try
		{
			mBeepSoundPlayer.startPlaying();
			
		}
		catch (Exception e) { Trap.display(e); }
	}
	
	private void startSleepTimerWaitingSound()
	{
	}
	
	private void stopSleepTimerWaitingSound()
	{
	}
	
	/**
	 * Returns true only when this call started the listener. It returns false when the listener
	 * was already running or AccelerometerListener.start failed.
	 */
	private boolean startShakeListener() {
		try
		{
			if ( mShakeListenerActive ) return false;
			
			boolean rc = AccelerometerListener.start();
			if ( rc == false ) return false;
			
			mShakeListenerActive = true;
			return true;
		}
		catch (Exception e) { Trap.display(e); }	
		return false;
	}
	
	/**
	 * Only stops the accelerometer when this player started it, so repeated calls are harmless.
	 */
	private void stopShakeListener() {
		try
		{
			if ( mShakeListenerActive )
			{
				AccelerometerListener.stop();
				mShakeListenerActive = false;
			}
		}
		catch (Exception e) { Trap.display(e); }
	}	
	

	private void updatePlayingNotificationIcon(String title, String subtitle, boolean uiIsActive)
	{
	}
	
	
	/**
	 * Marks the saved position as active, so a later startPlaying at this spot is allowed to back
	 * up.
	 */
	private void seekToLastPlayPositionInThisBook() {
		try {
			int bookPosition = mBookInfo.getLastPlayPosition();
			mLastSavedBookPosition = bookPosition;
			mLastSavedPlayBookWasActive = true;
			seekToBookPosition(bookPosition, false, false);
		}
		catch (Exception e) { Trap.display(e); }
	}

	private void recordStartPosition(int bookPosition, boolean isUndo) {
		try
		{
			mHistory.recordStartPosition(bookPosition, isUndo);			
		}
		catch (Exception e) { Trap.display(e); }						
	}

	/**
	 * Uses the seek-bar drag start once if it is set, else the live position. It saves that
	 * position as the last play position, then records the resume-adjusted value as a history
	 * stop.
	 */
	private void recordStopPosition(boolean isUndo) {
		try {
			int bookPosition = -1;
			if ( mSeekBarDragStartBookPosition != -1 ) {
				bookPosition = mSeekBarDragStartBookPosition;
				mSeekBarDragStartBookPosition = -1;
			}
			else bookPosition = getCurrentBookPosition();

			updateLastPlayPosition(bookPosition, true);
			
			bookPosition = adjustForResumeRange(bookPosition);
			mHistory.recordStopPosition(bookPosition, isUndo);
		}
		catch (Exception e) { Trap.display(e); }			
	}
	
	
	/**
	 * Backs up only when a start resumes at the saved last play position. It keeps the requested
	 * position when the saved one was written while inactive, when the start is after it, or when
	 * the start is more than one second before it. Otherwise it uses the smart backup, or the
	 * saved position when backup is off, but never goes before the start of the requested
	 * position's chapter.
	 */
	private int backupIfAtLastPlayPosition(int newBookPosition) {
		try {
			int chapterStartBookPosition = 0, chapterIndex;
			int smartBackupBookPosition = 0;
			Time lastPlayTime = new Time();
			
			int lastPlayBookPosition = BookDb.getLastPlayPosition(mBookInfo.getBookId(), lastPlayTime);
			
			if ( (lastPlayBookPosition == mLastSavedBookPosition) && (mLastSavedPlayBookWasActive == false ) ) {
				if ( BuildOptions.isDebugBuild() ) Log.v(TAG, "Last saved book position was not active, so do not backup");
				return newBookPosition;
			}
			
			if ( BuildOptions.isDebugBuild() ) Log.v(TAG, "Backup if play start position " + newBookPosition + " is the last play postion " + lastPlayBookPosition);
			
			if (newBookPosition > lastPlayBookPosition) return newBookPosition;
			
			// For example, with a saved position of 50000, a start at 48500 is kept as chosen,
			// while 49500 counts as a resume.
			if ((lastPlayBookPosition > ONE_SECOND_IN_MILLISECONDS) && 
				(newBookPosition < lastPlayBookPosition - ONE_SECOND_IN_MILLISECONDS)) return newBookPosition;
			
			if ( Preferences.backupOnPlayResume() ) {
				if ( BuildOptions.isDebugBuild() ) Log.v(TAG, "Resume requested at previous last play position");
				smartBackupBookPosition = backupPlayPosition(newBookPosition, lastPlayTime);
			}
			else smartBackupBookPosition = lastPlayBookPosition;

			// Do not back up past the start of the chapter being resumed
			chapterIndex = mBookInfo.getChapterIndexFromBookPosition(newBookPosition);
			chapterStartBookPosition = mBookInfo.getChapterStartBookPosition(chapterIndex);
					
			// A backup that would cross into the previous chapter is replaced by the chapter
			// start.
			if (chapterStartBookPosition <= smartBackupBookPosition) return(smartBackupBookPosition);
			
			return(chapterStartBookPosition);
		} catch (Exception e) { Trap.display(e); }
		
		return(newBookPosition);
	}
	
	/**
	 * The raw position is compared with the last saved value, but the resume-adjusted value is
	 * what BookDb receives.
	 */
	private void updateLastPlayPosition(int bookPosition, boolean isActive) {
		try
		{
			int position = adjustForResumeRange(bookPosition);
			if (bookPosition != mLastSavedBookPosition) {
				BookDb.updateLastPlayPosition(mBookInfo.getBookId(), position);
				mLastSavedBookPosition = position;
				mLastSavedPlayBookWasActive = isActive;
				if ( BuildOptions.isDebugBuild() ) {
					if ( isActive == false ) Log.e(TAG, "updateLastPlayPosition saved inactive position " + bookPosition );
				}
			}
		}
		catch (Exception e) { Trap.display(e); }
	}
	
	
	/**
	 * Backs up from the requested position by an amount based on time since last play. For
	 * example, 2 hours gives 10000 + 2*833 = 11666, so 60000 resumes at 48334 with a resume range
	 * of 48334 to 60000. Positions at or below the amount resume at 0.
	 */
	private int backupPlayPosition(int bookPosition, Time lastPlayTime) {
		try
		{
			int backupAmount;
			Time currentTime = new Time();

			currentTime.setToNow();
			long timeDeltaInMilliseconds = currentTime.toMillis() - lastPlayTime.toMillis();
			
			backupAmount = calculateSmartBackupAmount(timeDeltaInMilliseconds);
			if ( BuildOptions.isDebugBuild() ) Log.d(TAG, "backupPlayPosition from " + bookPosition + " by " + backupAmount + " to " + (bookPosition - backupAmount));

			if (bookPosition <= backupAmount) {
				setResumePositionRange(0, bookPosition);
				return 0;
			}

			setResumePositionRange(bookPosition - backupAmount, bookPosition);
			return bookPosition - backupAmount;
		}
		catch (Exception e) { Trap.display(e); }
		
		return bookPosition;
	}
	
	/**
	 * Under a minute it is 2000 ms. Up to an hour it is 3000 plus 116 per whole minute, so 10
	 * minutes gives 4160. Up to a day it is 10000 plus 833 per whole hour, and beyond a day it is
	 * 30000. A negative delta falls into the first case.
	 */
	private int calculateSmartBackupAmount(long timeDeltaInMilliseconds) {
		int backupAmount;
		
		try {
			if (timeDeltaInMilliseconds > ONE_MINUTE_IN_MILLISECONDS) {
				if (timeDeltaInMilliseconds > ONE_HOUR_IN_MILLISECONDS) {
					if (timeDeltaInMilliseconds > ONE_DAY_IN_MILLISECONDS) backupAmount = RESUME_BACKUP_AFTER_ONE_DAY;
					else {
						int numberOfHours = (int) timeDeltaInMilliseconds / ONE_HOUR_IN_MILLISECONDS;						
						backupAmount = RESUME_BACKUP_AFTER_ONE_HOUR + (numberOfHours * RESUME_BACKUP_HOUR_MULTIPLIER);
					}
				} else {
					int numberOfMinutes = (int) timeDeltaInMilliseconds / ONE_MINUTE_IN_MILLISECONDS;
					backupAmount = RESUME_BACKUP_AFTER_ONE_MINUTE + (numberOfMinutes * RESUME_BACKUP_MINUTE_MULTIPLIER);
				}
			} else backupAmount = RESUME_BACKUP_ON_SLEEP_TIMER_PAUSE;
			
			if ( playerIsWaitingForAudioFocus() ) {
				if (backupAmount < MINIMUM_FOCUS_LOSS_BACKUP_AMOUNT) backupAmount = MINIMUM_FOCUS_LOSS_BACKUP_AMOUNT;
			}
			
			if ( BuildOptions.isDebugBuild() ) Log.d(TAG, "smart backup amount is " + backupAmount + ", waiting for focus " + playerIsWaitingForAudioFocus());
		}
		catch (Exception e) { Trap.display(e); return 0; }

		return backupAmount;
	}
	
	/**
	 * Shows a red status and clears the active flag. Unlike pausePlay, it neither pauses the media
	 * player nor records a stop position.
	 */
	private void setNotActiveStatus(String statusText) {
		try {
			mCurrentStatusText = statusText;
			mCurrentStatusColor = Skin.playingControlStatusColor.red;
			transitionToNotActive(false, false, true);
			updatePlayingNotificationIcon(mBookInfo.getBookTitle() + " - Stopped", statusText, true);
		}
		catch (Exception e) { Trap.display(e); }
	}
	
	/**
	 * Opens the audio file at nextAudioFileIndex. It stops a ready player and returns early if the
	 * file fails the playable check. Otherwise it uses a cached local copy for network paths, sets
	 * the data source, seeks when the target is non-zero and starts when active.
	 */
	private void startAudioFileTransition(int nextAudioFileIndex)
	{
		try
		{		
			if ( BuildOptions.isDebugBuild() ) Log.i(TAG, "BookPlayer -> startAudioFileTransition");
			
			mCurrentAudioFileIndex = nextAudioFileIndex;
			
			if ( isReadyToPlay() ) mMediaPlayer.stop();
			
			if ( audioFileIsPlayable(false) == false ) return;
			// Set here, so isReadyToPlay is true for the new file without waiting for
			// onSeekComplete.
			mAudioFileSeekToComplete = true;

			mCurrentAudioFileIsNotPlayable = false;
			
			mCurrentStatusText = "Loading";
			mCurrentStatusColor = Skin.playingControlStatusColor.yellow;
			
			mMediaPlayer.reset();
			String filePath = mBookInfo.getAudioFileName(mCurrentAudioFileIndex);
			
			if(Utility.isNetworkPath(filePath)) {
				// The media player reads the path that cacheAudioFile returns.
				filePath = cacheAudioFile(filePath);
			}
			
			mMediaPlayer.setDataSource(filePath);
			
			if (mTransitionSeekToPosition != 0) 
			{			
				if ( BuildOptions.isDebugBuild() ) Log.i(TAG, "seek in this file to position " + mTransitionSeekToPosition + " book position " + mBookInfo.getBookPositionFromAudioFilePosition(mCurrentAudioFileIndex, mTransitionSeekToPosition));
				
				mMediaPlayer.seekTo(mTransitionSeekToPosition);				
			}
			
			if (mPlayerIsActive)
			{							
				if ( BuildOptions.isDebugBuild() ) Log.i(TAG, "is active so start playing");
				mMediaPlayer.start();
			}						
		}
		catch (Exception exp) 
		{
			Trap.display(exp);
		}
	}
	
	/**
	 * Fills the list from whatever the cache folder holds at startup. The listFiles order decides
	 * which entry counts as oldest.
	 */
	private void reloadAudioFilesCache() {
		File path = new File(Utility.getFullPath("cache/"));
		
		if(path == null || ! path.exists() || ! path.isDirectory()) return;
		
		File[] files = path.listFiles();
		for(File file : files) {
			mAudioFilesCache.add(file.getAbsolutePath());
		}
	}
	
	/**
	 * Deletes on a background thread, polling only as many entries as the list held when the
	 * thread started.
	 */
	private void clearAudioFilesCache() {
		new Thread(new Runnable() {
			public void run() {
				int count = mAudioFilesCache.size();
				for(int i = 0; i < count; i++) {
					String path = mAudioFilesCache.poll();
					File file = new File(path);
					if(file.exists()) file.delete();
				}				
			}
		}).start();
	}
	
	/**
	 * Reuses a cached copy with the same file name. Otherwise it records the new path, deletes the
	 * oldest entry once there are more than ten, and copies the source into the cache folder. A
	 * missing source returns the original path.
	 */
	private String cacheAudioFile(String path) {
		File source = new File(path);
		if(source != null && source.exists()) {
		    Log.i(TAG, "Caching the file: " + source.getName());
			String cachePath = Utility.getFullPath("cache/");

			String newPath = Utility.appendFilePath(cachePath, source.getName());
			if(new File(newPath).exists()) return newPath;

			File cacheFolder = new File(cachePath);
			if(!cacheFolder.exists()) cacheFolder.mkdir();
			
			// Keep at most ten cached files, dropping the oldest
			mAudioFilesCache.add(newPath);
			if(mAudioFilesCache.size() > 10) {
				File fileToDelete = new File(mAudioFilesCache.poll());
				if(fileToDelete.exists()) {
					fileToDelete.delete();
				}
			}
			return Utility.copyFile(source, cachePath);
		}
		return path;
	}
	
	/**
	 * Checks the current file in this order: no name, missing, empty, size different from the
	 * stored size, then a reported play error. The first match sets the status text. On failure
	 * the file is flagged not playable and the player not ready, and an inactive player may shut
	 * down unless a book is loading.
	 */
	private boolean audioFileIsPlayable(boolean audioFilePlayError) {

        try {
	        boolean playable = false;
	        boolean refreshAudioFilesData = false;
	        
	        String fileName = mBookInfo.getAudioFileName(mCurrentAudioFileIndex);	        
	        if(fileName == null) {
	        	mCurrentStatusText = "File Not Downloaded Yet";
	        	if ( BuildOptions.isDebugBuild() ) Log.w(TAG, "audio file has not been downloaded");
	        }
	        else {
		        File audioFile = new File(fileName);
		        long expectedAudioFileSize = mBookInfo.getAudioFileSize(mCurrentAudioFileIndex);
		        
		        if (audioFile.exists() == false) {
		        	mCurrentStatusText = "File not present";
		            refreshAudioFilesData = true;
		            if ( BuildOptions.isDebugBuild() ) Log.w(TAG, "audio file " + fileName + " does not exist");
		        } else if (audioFile.length() == 0) {
		        	mCurrentStatusText = "File Not Downloaded Yet";
		        	refreshAudioFilesData = true;
		            if ( BuildOptions.isDebugBuild() ) Log.w(TAG, "audio file " + fileName + " exists with length 0");
		        } else if (audioFile.length() != expectedAudioFileSize) {
		        	mCurrentStatusText = "File Not Downloaded Yet";
		            refreshAudioFilesData = true;
		            if ( BuildOptions.isDebugBuild() ) Log.w(TAG, "audio file " + fileName + " only has partial download of " + audioFile.length() + " of " + expectedAudioFileSize + " bytes");
		        } else if (audioFilePlayError) {
		        	mCurrentStatusText = "Not Playable";
		            if ( BuildOptions.isDebugBuild() ) Log.w(TAG, "audio file " + fileName + " is not playable");
		        } else playable = true;
	        }
	        	
	        
	        // Missing or incomplete files mark the book as not fully downloaded in BookDb.
	        if (refreshAudioFilesData) {
				boolean notDownloaded = false;
				BookDb.updateAllFilesDownloaded(mBookInfo.getBookId(), notDownloaded);
	        	
	        }
	        
	        if (playable == false) {
                mCurrentAudioFileIsNotPlayable = true;
                
                setNotReadyToPlay();
                
                mCurrentStatusColor = Skin.playingControlStatusColor.red;
                                
                if (isActive()) updatePlayingNotificationIcon(mBookInfo.getBookTitle() + " - Stopped", mCurrentStatusText, true);
                else if (Preferences.exitOnPause() && PlayControl.isActive() == false && mLoadingANewBook == false) {
		    		if ( BuildOptions.isDebugBuild() ) Log.w(TAG, "Shutdown initiated by audioFileIsPlayable");
                    stopAndShutdown();
                }
	        }
	        
	        return playable;
        }
		catch (Exception exp) { Trap.display(exp); }
		
		return false;
    }

	private void transitionToActive() {
		try {
			if (BuildOptions.isDebugBuild()) Log.d(TAG, "transitionToActive");
			mPlayerIsActive = true;
		}
		catch (Exception e) { Trap.display(e); }
	}
	
	/**
	 * Clears the active flag and, when asked, records a stop entry through recordStopPosition.
	 */
	private void transitionToNotActive(boolean recordStopPosition, boolean isUndo, boolean doNotResumeOnAudioFocusGain) {
		try
		{
			if ( BuildOptions.isDebugBuild() ) Log.d(TAG, "transitionToNotActive");
			
			mPlayerIsActive = false;
		
			if ( recordStopPosition ) recordStopPosition(isUndo);
		}
		catch (Exception e) { Trap.display(e); }
	}
	
	/**
	 * Routes every media player event to mPlayerListener, which drives the transition state above.
	 */
	private void registerListeners() {
		try {
			mMediaPlayer.setPlayerListener(mPlayerListener);
		}
		catch (Exception e) {
			Trap.display(e);
		}
	}
}
