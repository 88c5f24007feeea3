/*
 * Shows and controls playback of one chapter of a book whose audio is split across several files:
 * a position slider, elapsed and total time, a chapter title and a play/pause button. BookInfo
 * converts between book positions, chapter positions and offsets within a file, and
 * seekToBookPosition uses those conversions to pause at the chapter end, seek inside the open
 * file, or open another file through startAudioFileTransition. A background thread started by
 * loadBook posts updateDisplayFromBookPosition to the Swing event thread every
 * POSITION_UPDATE_INTERVAL ms, and that refresh moves the slider and keeps the button icon in step
 * with the active flag. Player callbacks set the prepared flag when a file opens and drive the
 * move to the next file when one ends. Callers load a book with loadBook and then pick a chapter
 * with loadChapter, after which the button plays or pauses from the current position.
 */
package com.peldara.player;

import com.peldara.player.skin.ActiveJButton;
import com.peldara.player.skin.ActiveJLabel;
import com.peldara.player.skin.ActiveJPanel;
import com.peldara.player.skin.ActiveJSlider;
import com.peldara.player.skin.ActiveSliderUI;
import com.peldara.player.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PlayBack extends ActiveJPanel implements ChangeListener  
{
	//-------------------------------------------------------------------------------------
	// CONSTANTS
	
	private static final String TAG = "PlayBack"; 
	/**
	 * Sleep length of the display loop started in loadBook, so the slider and time text refresh
	 * about five times a second.
	 */
	private static final int POSITION_UPDATE_INTERVAL = 200; //millisecond pause between updates of position bar
	
	/**
	 * Empty border insets around the whole panel, passed to createEmptyBorder in top, left,
	 * bottom, right order.
	 */
	private static final int BORDER_LEFT = 10;
	private static final int BORDER_RIGHT = 10;
	private static final int BORDER_TOP = 5;
	private static final int BORDER_BOTTOM = 2;

	//-------------------------------------------------------------------------------------
	// STATE
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Converts between book, chapter and file positions; throughout this class a getBookId of -1
	 * is treated as no book loaded.
	 */
	private BookInfo mBookInfo = null;
	/**
	 * Display refresh thread, replaced on every loadBook call and interrupted by loadBook and
	 * unloadBook.
	 */
	private Thread mUpdateDisplayTask = null;

	// index of the currently loaded audio file
	private int mCurrentAudioFileIndex = -1;
	
	// index of the currently loaded chapter
	private int mCurrentChapterIndex = -1;
	
	// position within the file to seek to in next transition (start of file, end of file mark or some position within the file)
	private int mTransitionSeekToPosition = 0;
	
	/**
	 * Whether playback should run, changed only by transitionToActive and transitionToNotActive;
	 * startAudioFileTransition and seekToBookPosition start the player only while it is true.
	 */
	private boolean mPlayerIsActive = false;

	/**
	 * Set by audioFileIsPlayable when the current file fails a check; while set, onEndOfMedia
	 * ignores completion and seekToBookPosition retries the file transition.
	 */
	private boolean mCurrentAudioFileIsNotPlayable = false;
	/**
	 * Set true only by the player listener's opened callback and cleared on every stop or reset;
	 * pausing, seeking within a file and reading the player position all depend on it.
	 */
	private boolean mAudioFileIsPreparedToPlay = false;
	/**
	 * Set by the first adjusting event of a slider drag and cleared when the drag ends, so the
	 * display loop does not overwrite the value under the user's mouse.
	 */
	private boolean mSeekBarIsBeingDragged = false;
	
	/**
	 * Set at the start of seekToBookPosition and cleared at its normal end; while set,
	 * getCurrentBookPosition does not move the stored seek target forward.
	 */
	private boolean mTransitionIsInProgress = false;
	
	/**
	 * Tracks which icon the button shows: true after enablePlayButton, false after
	 * enablePauseButton.
	 */
	private boolean mPlayButtonIsVisable = false;

	//-------------------------------------------------------------------------------------
	// UI
	private JPanel mStatusPanel = null;
	private ActiveJLabel mTimeText = null;
	private ActiveJLabel mTitle = null;
	/**
	 * Slider value is the position within the current chapter and its maximum is the chapter
	 * duration, both in BookInfo's units.
	 */
	private ActiveJSlider mPosBar = null;
	private ActiveJButton mPlayPauseButton = null;
	
	//-------------------------------------------------------------------------------------
	// CONSTRUCTORS
	
	public PlayBack() 
	{
		// Creates the player and book data before building the UI; the listener fields are already
		// set because field initializers run before the constructor body.
		onCreate();
	}
	
	//-------------------------------------------------------------------------------------
	public void stateChanged(ChangeEvent e)
	{
		// Programmatic setValue calls from the display loop also reach this listener with
		// getValueIsAdjusting false, but mSeekBarIsBeingDragged is false then, so only the end of
		// a user drag triggers a seek. A drag seeks once, on release, and never on each
		// intermediate value.
		final Object src = e.getSource();
		
		if (src == mPosBar)
		{
			if (!mPosBar.getValueIsAdjusting())
			{
				if (mSeekBarIsBeingDragged)
				{
					mSeekBarIsBeingDragged = false;
					
					// The slider value is a chapter position, so it is turned into a book position
					// for the current chapter before seeking.
					seekToBookPosition(mBookInfo.getBookPositionFromChapterPosition(mCurrentChapterIndex, mPosBar.getValue()));
				}
			}
			else
			{
				mSeekBarIsBeingDragged = true;
			}
		}
	}
	
	//-------------------------------------------------------------------------------------
	public void loadBook(final long bookId)
	{
		try
		{
			// When the requested book is already loaded, nothing is reloaded and only the display
			// loop is restarted.
			final long playingBookId = mBookInfo.getBookId();
			
			if (playingBookId != bookId)
			{
				// -1 means no book is loaded yet, so there is no playback to stop.
				if (playingBookId != -1)
				{
					if (mPlayerIsActive)
					{
						mMediaPlayer.pause();
						
						transitionToNotActive();
						
						mBookInfo.unloadBook();
					}
					// The chapter index goes back to -1 as well, so loadChapter's same-chapter
					// check cannot match a chapter of the previous book.
					mMediaPlayer.stop();
					mMediaPlayer.reset();
					
					mAudioFileIsPreparedToPlay = false;
					mCurrentAudioFileIndex = -1;
					mCurrentChapterIndex = -1;
				}

				mBookInfo.loadNewBook(bookId);
				
				// Success is judged by whether the loaded id now matches; on failure the method
				// returns before a display loop is started.
				if (mBookInfo.getBookId() != bookId)
				{
					Log.w(TAG, "It failed to load the book " +bookId);
					return;
				}
			}
			
			// The display loop polls every POSITION_UPDATE_INTERVAL ms, updating on the event
			// thread. It ends only when interrupted, which surfaces as InterruptedException from
			// sleep; a loop started by an earlier load is ended here.
			if (mUpdateDisplayTask != null)
			{
				mUpdateDisplayTask.interrupt();
			}
			// Each call builds a fresh thread, since a thread that has been interrupted and ended
			// cannot be started again.
			mUpdateDisplayTask = new Thread(new Runnable()
			{
				//-------------------------------------------------------------------------------------
				public void run()
				{
					try 
					{
						while (true)
						{
							// Swing components must be touched on the event thread, so the refresh
							// is queued there instead of running on this thread.
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									updateDisplayFromBookPosition();
								}
							});

							// An interrupt that arrives while a refresh is being queued leaves the
							// flag set, so this sleep throws at once and the loop still ends.
							Thread.sleep(POSITION_UPDATE_INTERVAL);
						}
					}
					catch (java.lang.InterruptedException e)
					{
						if (BuildOptions.isDebugBuild())
						{
							Log.d(TAG, "mUpdateDisplayTask is interrupted");
						}
					}
				}
			});
			
			mUpdateDisplayTask.start();
		}
		catch (final Exception e)
		{
			Trap.display(e);
		}
	}
	
	//-------------------------------------------------------------------------------------
	public void unloadBook()
	{
		// Only a live loop is interrupted and dropped; a finished thread stays referenced until
		// loadBook replaces it.
		if (mUpdateDisplayTask != null && mUpdateDisplayTask.isAlive())
		{
			mUpdateDisplayTask.interrupt();
			mUpdateDisplayTask = null;
		}

		// Playback is stopped and marked inactive before the book data is released.
		if (mPlayerIsActive)
		{
			mMediaPlayer.stop();
			transitionToNotActive();
		}
		mBookInfo.unloadBook();
		mMediaPlayer.reset();
		
		// Every state field goes back to its declared starting value, so the panel is in the same
		// state as after construction.
		mAudioFileIsPreparedToPlay = false;

		mCurrentAudioFileIndex = -1;
		mCurrentChapterIndex = -1;
		mTransitionSeekToPosition = 0;
		
		mCurrentAudioFileIsNotPlayable = false;
		mAudioFileIsPreparedToPlay = false;
		mSeekBarIsBeingDragged = false;
		
		mTransitionIsInProgress = false;
		
		mPlayButtonIsVisable = false;
	}
	
	//-------------------------------------------------------------------------------------
	public void reload()
	{
		// The book data is read again before the chapter is reopened, so the new file names and
		// positions are used.
		mBookInfo.reloadBook();
		
		// The loaded chapter is loaded again from its start, since an edit may have moved its files.
		final int chapterIndex = mCurrentChapterIndex;
		// Clearing the index first gets past loadChapter's same-chapter check; with chapter 3
		// loaded, the index becomes -1 and loadChapter(3) reopens it, while an index past the new
		// chapter count stays -1 and the display shows its empty state.
		mCurrentChapterIndex = -1;
		if (chapterIndex >= 0 && chapterIndex < mBookInfo.getNumberOfChapters())
		{
			loadChapter(chapterIndex);
		}
	}
	
	//-------------------------------------------------------------------------------------
	public void loadChapter(final int chapterIndex)
	{
		// Asking for the loaded chapter again does nothing, so position and play state are kept.
		if (mCurrentChapterIndex == chapterIndex)
		{
			return;
		}
		
		// A chapter change always leaves the player inactive, so the user must press play again.
		if (mPlayerIsActive)
		{
			mMediaPlayer.stop();
			transitionToNotActive();
		}

		mMediaPlayer.reset();
		mAudioFileIsPreparedToPlay = false;
		mCurrentAudioFileIsNotPlayable = false;
		mCurrentAudioFileIndex = -1;
			
		mCurrentChapterIndex = chapterIndex;
		mSeekBarIsBeingDragged = false;
		
		mTransitionIsInProgress = false;
		
		mPlayButtonIsVisable = false;
		
		// With the player reset and the file index at -1, seekToBookPosition calls
		// startAudioFileTransition, which opens the chapter's first file at the start offset
		// without starting playback.
		seekToBookPosition(mBookInfo.getChapterStartBookPosition(chapterIndex));
	}

	//-------------------------------------------------------------------------------------
	public int getCurrentChapterIndex()
	{
		return mCurrentChapterIndex;
	}
	
	//-------------------------------------------------------------------------------------
	public int getCurrentPosition()
	{
		// Returns what the slider shows: the last refreshed chapter position, or the drag value
		// while the user is dragging.
		return mPosBar.getValue();
	}
	
	//-------------------------------------------------------------------------------------
	public void pause()
	{
		changeToPausedStatus();
	}
	
	//-------------------------------------------------------------------------------------
	// PRIVATE METHODS
	
	//-------------------------------------------------------------------------------------
	private void onCreate()
	{
		if (BuildOptions.isDebugBuild())
		{
			Log.d(TAG, "onCreate");
		}
		
		mMediaPlayer = new MediaPlayer(); 
		// Registers the callbacks before any file is opened, so the opened and end-of-media events
		// for the first file reach this panel.
		mMediaPlayer.setPlayerListener(mPlayerListener);
		
		mBookInfo = new BookInfo();

		loadUI();
	}
	
	//-------------------------------------------------------------------------------------
	private void loadUI()
	{
		setLayout(new BorderLayout());

		// Width 0 leaves the width to the parent layout; the height comes from the skin.
		setPreferredSize(new Dimension(0, Skin.playBack.height));
		
		setBorder(BorderFactory.createEmptyBorder(BORDER_TOP, BORDER_LEFT, BORDER_BOTTOM, BORDER_RIGHT));
		
		mStatusPanel = new ActiveJPanel();
		mStatusPanel.setLayout(new BorderLayout());
		
		final ActiveJPanel posBarPanel = new ActiveJPanel();
		posBarPanel.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
		posBarPanel.setLayout(new BorderLayout());
		
		mPosBar = new ActiveJSlider();
		// Slider changes go to stateChanged, which seeks only when a user drag ends.
		mPosBar.addChangeListener(this);
		
		mPosBar.setMinimum(0);
		// The maximum stays 0 until the display loop sets it to the chapter duration.
		mPosBar.setMaximum(0);
		mPosBar.setValue(0);
		mPosBar.setOrientation(JSlider.HORIZONTAL);
		posBarPanel.add(mPosBar, BorderLayout.CENTER);
		
		mStatusPanel.add(posBarPanel, BorderLayout.CENTER);
        
		// Paints the slider with skin images, and the thumb uses the same image whether pressed or
		// not.
		final ActiveSliderUI sUI = new ActiveSliderUI(mPosBar);
		sUI.setBackgroundImage(Skin.progressInsetImage);
		sUI.setCurrentBackgroundImage(Skin.progressBarBlueImage);
    	sUI.setThumbImage(Skin.thumbImage);
    	sUI.setThumbPressedImage(Skin.thumbImage);
    	
        mPosBar.setUI(sUI);

		mTitle = new ActiveJLabel();
		mTitle.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mTitle.setPreferredSize(new Dimension(0, 20));
		mTitle.setForeground(Skin.color.foreground);
		mTitle.setFont(Skin.font.main);
		mTitle.setHorizontalAlignment(SwingConstants.CENTER);
		mTitle.setVerticalAlignment(SwingConstants.TOP);
		mStatusPanel.add(mTitle, BorderLayout.SOUTH);
		
		mTimeText = new ActiveJLabel();
		mTimeText.setBorder(BorderFactory.createEmptyBorder(6, 10, 0, 0));
		mTimeText.setForeground(Skin.color.foreground);
		mTimeText.setFont(Skin.font.main);
		
		// Only the width is fixed; the label sits east of the slider, with the button panel to the
		// west and the title below.
		mTimeText.setPreferredSize(new Dimension(Skin.playBack.timeTextWidth, 0));
		mTimeText.setHorizontalAlignment(SwingConstants.LEFT);
		mTimeText.setVerticalAlignment(SwingConstants.TOP);
		
		mStatusPanel.add(mTimeText, BorderLayout.EAST);
		
		final ActiveJPanel buttonsPanel = new ActiveJPanel();
		buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		mStatusPanel.add(buttonsPanel, BorderLayout.WEST);
		
		mPlayPauseButton = new ActiveJButton();
		mPlayPauseButton.setIcon(Skin.playSmallImage);
		mPlayPauseButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mPlayPauseButton.setBorderPainted(false);
		mPlayPauseButton.setPressedIcon(Skin.playPressedImage);
		mPlayPauseButton.setPreferredSize(new Dimension(20, 20));
		// A mouse listener rather than an action listener: mouseReleased does its own bounds check
		// before toggling.
		mPlayPauseButton.addMouseListener(mPlayPauseListener);
		buttonsPanel.add(mPlayPauseButton);
		
		add(mStatusPanel, BorderLayout.CENTER);
	}
	
	//-------------------------------------------------------------------------------------
	private boolean audioFileIsPlayable(final boolean mediaPlayerError)
	{
		try
		{
			// Checks run in order and the first failure decides: no file name, missing file, empty
			// file, size different from the stored size, then the player error flag; a stored size
			// of 5000 with 3000 bytes on disk fails as a partial download.
			boolean isPlayable = false;
			
			final String fileName = mBookInfo.getAudioFileName(mCurrentAudioFileIndex);

			if (fileName == null)
			{
				if (BuildOptions.isDebugBuild())
				{
					Log.w(TAG, "audio file has not been downloaded");
				}
			}
			else
			{
				final File file = new File(fileName);
				final long audioFileSize = mBookInfo.getAudioFileSize(mCurrentAudioFileIndex);
				
				if (!file.exists())
				{
					if (BuildOptions.isDebugBuild())
					{
						Log.w(TAG, "audio file " +fileName+ " does not exist");
					}
				}
				else if (file.length() == 0)
				{
					if (BuildOptions.isDebugBuild())
					{
						Log.w(TAG, "audio file " +fileName+ " exists with length 0");
					}
				}
				else if (file.length() != audioFileSize)
				{
					if (BuildOptions.isDebugBuild())
					{
						Log.w(TAG, "audio file " +fileName+ " only has partial download of " +file.length()+ " of "+audioFileSize+ " bytes");
					}
				}
				else if (mediaPlayerError)
				{
					if (BuildOptions.isDebugBuild())
					{
						Log.w(TAG, "audio file " +fileName+ " is not playable");
					}
				}
				else
				{
					isPlayable = true;
				}
			}
			
			// On failure the file is marked not playable, and when playback is inactive the player
			// is also stopped and reset.
			if (!isPlayable)
			{
				mCurrentAudioFileIsNotPlayable = true;
				mAudioFileIsPreparedToPlay = false;
					
				if (!isActive())
				{
					//try to kill the playing
					if (BuildOptions.isDebugBuild())
					{
						Log.w(TAG, "Shutdown initiated by audioFileIsPlayable");
					}
					stopAndShutdown();
				}
			}
			
			return isPlayable;
		}
		catch (final Exception e)
		{
			Trap.display(e);
		}
		
		// Reached only after an exception, which reports the file as not playable but leaves the
		// flags unchanged.
		return false;
	}
	
	//-------------------------------------------------------------------------------------
	private void stopAndShutdown()
	{
		try
		{
			// Exceptions are reported through Trap.display and not rethrown, so callers carry on.
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		}
		catch (Exception e)
		{
			Trap.display(e);
		}
	}

	//-------------------------------------------------------------------------------------
	private boolean isActive()
	{
		return mPlayerIsActive;
	}
	
	//-------------------------------------------------------------------------------------
	private void startAudioFileTransition(final int nextAudioFileIndex)
	{
		try
		{
			// The index moves first so audioFileIsPlayable and getAudioFileName look at the new
			// file; when the checks fail the index stays on it, and the not-playable flag makes
			// seekToBookPosition try it again.
			mCurrentAudioFileIndex = nextAudioFileIndex;
			
			// The old file is stopped only if it finished opening; the reset below runs only once
			// the new file passes the checks.
			if (mAudioFileIsPreparedToPlay)
			{
				mMediaPlayer.stop();
				
				mAudioFileIsPreparedToPlay = false;
			}
			
			if (!audioFileIsPlayable(false))
			{
				return;
			}
			else
			{
				mCurrentAudioFileIsNotPlayable = false;
			}
			
			mMediaPlayer.reset();
			
			final String fileName = mBookInfo.getAudioFileName(mCurrentAudioFileIndex);
			mMediaPlayer.setDataSource(fileName);
			
			// Zero is the start of the file, so no seek is needed; any other value is the offset
			// stored by seekToBookPosition.
			if (mTransitionSeekToPosition != 0)
			{
				if (BuildOptions.isDebugBuild())
				{
					Log.i(TAG, "seek in this file to position " + mTransitionSeekToPosition + " book position " + mBookInfo.getBookPositionFromAudioFilePosition(mCurrentAudioFileIndex, mTransitionSeekToPosition));
				}
				
				mMediaPlayer.seekTo(mTransitionSeekToPosition);
			}
			
			// When inactive, the file is opened and positioned but waits for the play button.
			if (mPlayerIsActive)
			{
				if (BuildOptions.isDebugBuild())
				{
					Log.i(TAG, "is active so start playing");
				}
				mMediaPlayer.start();
			}
		}
		catch (final Exception e)
		{
			Trap.display(e);
		}
	}
	
	//-------------------------------------------------------------------------------------
	// performs the next step in a file transition
	private void seekToBookPosition(final int bookPosition)
	{
		try
		{
			mTransitionIsInProgress = true;

			// A request at or past the chapter end pauses playback and parks the offset at the
			// current file's duration; with a chapter end of 60000, a request for 60000 takes this
			// branch.
			final int chapterEndBookPosition = mBookInfo.getChapterEndBookPosition(mCurrentChapterIndex);
			
			if (chapterEndBookPosition <= bookPosition)
			{
				pausePlay();
				
				mTransitionSeekToPosition = mBookInfo.getAudioFileDuration(mCurrentAudioFileIndex);
				
				return;
			}
			
			// Maps the book position to a file index and an offset inside that file, and stores
			// the offset as the seek target that getCurrentBookPosition reports.
			final int nextAudioFileIndex = mBookInfo.getAudioFileIndexFromBookPosition(bookPosition);
			
			mTransitionSeekToPosition = mBookInfo.getAudioFilePositionFromBookPosition(bookPosition, nextAudioFileIndex);
			
			// With a prepared file, a different index opens that file; the same index seeks in
			// place and restarts the player if playback is active but stopped.
			if (mAudioFileIsPreparedToPlay)
			{
				if (nextAudioFileIndex != mCurrentAudioFileIndex)
				{
					startAudioFileTransition(nextAudioFileIndex);
				}
				else
				{
					if (BuildOptions.isDebugBuild())
					{
						Log.d(TAG, "seekToBookPosition seek in this file to " + mTransitionSeekToPosition);
					}
					mMediaPlayer.seekTo(mTransitionSeekToPosition);
					
					if (isActive() && !mMediaPlayer.isPlaying())
					{
						if (BuildOptions.isDebugBuild())
						{
							Log.d(TAG, "seekToBookPosition isActive so start media player");
						}
						
						mMediaPlayer.start();
					}
				}
			}
			else
			{
				// Without a prepared file, a transition starts only when no file was chosen yet or
				// the last one was not playable; otherwise storing the new offset is the only
				// effect.
				if (mCurrentAudioFileIndex == -1 || mCurrentAudioFileIsNotPlayable)
				{
					startAudioFileTransition(nextAudioFileIndex);
				}
			}

			mTransitionIsInProgress = false;
		}
		catch (final Exception e)
		{
			Trap.display(e);
		}
	}
	
	//-------------------------------------------------------------------------------------
	private void transitionToActive()
	{
		try
		{
			if (BuildOptions.isDebugBuild())
			{
				Log.d(TAG, "transitionToActive");
			}

			// Only the flag changes; callers start the player themselves.
			mPlayerIsActive = true;
		}
		catch (Exception e)
		{
			Trap.display(e);
		}
	}
	
	//-------------------------------------------------------------------------------------
	private void transitionToNotActive()
	{
		try
		{
			if (BuildOptions.isDebugBuild())
			{
				Log.d(TAG, "transitionToNotActive");
			}

			mPlayerIsActive = false;
		}
		catch (final Exception e)
		{
			Trap.display(e);
		}
	}
	
	//-------------------------------------------------------------------------------------
	private int getCurrentBookPosition()
	{
		try
		{
			// Without a loaded book the position is 0.
			if (mBookInfo == null || mBookInfo.getBookId() == -1)
			{
				return 0;
			}
			
			if (mAudioFileIsPreparedToPlay)
			{
				// The player's position is capped at the stored file duration, so 30500 against a
				// 30000 duration counts as 30000.
				int currentPosition = mMediaPlayer.getCurrentPosition();
				final int fileDuration = mBookInfo.getAudioFileDuration(mCurrentAudioFileIndex);

				if (currentPosition > fileDuration)
				{
					currentPosition = fileDuration;
				}
			
				// when current position has just seeked to the next file or is about to it
				// it can take time before it asynch updates to the new position
				// so we set the transitionSeekToPosition after the seek, but originally it 
				// returns a huge number. so just take that into account
				if (!mTransitionIsInProgress)
				{
					// The stored target only moves forward here: a target of 12000 stays 12000 if
					// the player reports 11800 and becomes 12200 if it reports 12200. Backward
					// seeks still work because seekToBookPosition assigns the target directly.
					if (currentPosition > mTransitionSeekToPosition)
					{
						mTransitionSeekToPosition = currentPosition;
					}
				}
				
				return mBookInfo.getBookPositionFromAudioFilePosition(mCurrentAudioFileIndex, mTransitionSeekToPosition);
			}
			else
			{
				// Before the file opens, the stored target is reported, so a position chosen early
				// still shows on the slider.
				return mBookInfo.getBookPositionFromAudioFilePosition(mCurrentAudioFileIndex, mTransitionSeekToPosition);
			}
		}
		catch (final Exception e)
		{
			Trap.display(e);
		}
		
		return 0;
	}

	//-------------------------------------------------------------------------------------
	private void updateDisplayFromBookPosition()
	{
		try
		{
			final String remainingTimeStringPrefix = " / ";
			
			final int numberOfChapters = mBookInfo.getNumberOfChapters();
			
			// A chapter index past the end, for example after the book got shorter, is cleared.
			if (mCurrentChapterIndex >= numberOfChapters)
			{
				mCurrentChapterIndex = -1;
			}
			
			// With no chapter the controls are disabled and the text shows zero over zero with an
			// empty title.
			if (mCurrentChapterIndex == -1)
			{
		    	mPosBar.setEnabled(false);
		    	
		    	mPosBar.setValue(0);
				mPlayPauseButton.setIcon(Skin.playSmallImage);
				mPlayPauseButton.setPressedIcon(Skin.playSmallImage);
				mPlayPauseButton.setEnabled(false);
				
				final String t0 = Utility.convertToTimeString(0);
				
				mTimeText.setText(t0 +remainingTimeStringPrefix+ t0);
				mTitle.setText("");
		
				return;
			}
		
			if (!mPosBar.isEnabled())
			{
				mPosBar.setEnabled(true);
			}
			
			int chapterDuration = mBookInfo.getChapterDuration(mCurrentChapterIndex);
			mPosBar.setMaximum(chapterDuration);
			
			mTitle.setText(mBookInfo.getChapterHeading(mCurrentChapterIndex));

			// Reaching the chapter end pauses and pins the display to the duration; with a 60000
			// duration, a position of 60040 pauses and shows 60000.
			int chapterPosition = mBookInfo.getChapterPositionFromBookPosition(getCurrentBookPosition(), mCurrentChapterIndex);
			if (chapterPosition >= chapterDuration)
			{
				pausePlay();
				
				chapterPosition = chapterDuration;
			}
			
			if (!mSeekBarIsBeingDragged)
			{
				mPosBar.setValue(chapterPosition);
			}
			
			String timeText = Utility.convertToTimeString(chapterPosition);
			timeText += remainingTimeStringPrefix + Utility.convertToTimeString(chapterDuration);
			mTimeText.setText(timeText);

			// Swaps the icon only when it disagrees with the active flag; loadChapter clears
			// mPlayButtonIsVisable, so the first refresh after it calls enablePlayButton, which
			// also re-enables the button disabled by the empty state.
			if (!isActive())
			{
				if (!isPlayButtonEnabled())
				{
					enablePlayButton();
				}
			}
			else
			{
				if (isPlayButtonEnabled())
				{
					enablePauseButton();
				}
			}
		}
		catch (final Exception e)
		{
			Trap.display(e);
		}
	}

	//-------------------------------------------------------------------------------------
	private void changeToPausedStatus()
	{
		try
		{
			// The display refreshes at once instead of waiting up to one loop interval.
			enablePlayButton();
			
			pausePlay();
			
			updateDisplayFromBookPosition();
		}
		catch (final Exception e)
		{
			Trap.display(e);
		}
	}
	
	//-------------------------------------------------------------------------------------
	private void changeToPlayStatus()
	{
		try
		{
			enablePauseButton();
			
			// Restarts from the position currently shown, so play continues where pause left off.
			startPlaying(getCurrentBookPosition());
			
			updateDisplayFromBookPosition();
		}
		catch (final Exception e)
		{
			Trap.display(e);
		}
	}
	
	//-------------------------------------------------------------------------------------
	private void pausePlay()
	{
		try
		{
			// Without a loaded book nothing changes, not even the active flag.
			if (mBookInfo == null)
			{
				return;
			}
			
			if (mBookInfo.getBookId() == -1)
			{
				return;
			}
			
			// The player is paused only if a file has opened; the active flag is cleared either
			// way.
			if (mAudioFileIsPreparedToPlay)
			{
				mMediaPlayer.pause();
			}

			transitionToNotActive();
		}
		catch (final Exception e)
		{
			Trap.display(e);
		}
	
	}
	
	//-------------------------------------------------------------------------------------
	private void startPlaying(final int playPosition)
	{
		try
		{
			if (mBookInfo.getBookId() == -1)
			{
				return;
			}
			
			// The flag must be set before seeking, because seekToBookPosition and
			// startAudioFileTransition start the player only while it is active.
			transitionToActive();
			
			seekToBookPosition(playPosition);
			
			if (BuildOptions.isDebugBuild())
			{
				Log.d(TAG, "Starting play at " + playPosition + " (prepared " +mAudioFileIsPreparedToPlay+ ")");
			}
		}
		catch (final Exception e)
		{
			Trap.display(e);
		}
	}
	
	//-------------------------------------------------------------------------------------
	private void enablePauseButton()
	{
		// Used when playing: enables the button and shows the pause icon.
		if (!mPlayPauseButton.isEnabled())
		{
			mPlayPauseButton.setEnabled(true);
		}
		
		mPlayPauseButton.setIcon(Skin.pauseSmallImage);
		mPlayPauseButton.setPressedIcon(Skin.pauseSmallImage);
		
		mPlayButtonIsVisable = false;
	}
	
	//-------------------------------------------------------------------------------------
	private void enablePlayButton()
	{
		// Used when paused: enables the button and shows the play icon.
		if (!mPlayPauseButton.isEnabled())
		{
			mPlayPauseButton.setEnabled(true);
		}
		
		mPlayPauseButton.setIcon(Skin.playSmallImage);
		mPlayPauseButton.setPressedIcon(Skin.playSmallImage);

		mPlayButtonIsVisable = true;
	}
	
	//-------------------------------------------------------------------------------------
	private boolean isPlayButtonEnabled()
	{
		return mPlayButtonIsVisable;
	}
	
	//-------------------------------------------------------------------------------------
	//-------------------------------------------------------------------------------------
	// LISTENERS
	
	//-------------------------------------------------------------------------------------
	private MouseAdapter mPlayPauseListener = new MouseAdapter()  
    {
		//-------------------------------------------------------------------------------------
		public void mouseReleased (MouseEvent evt) 
	    {
			// A release outside the button, as when the press is dragged off it, does not toggle
			// playback.
			if (!evt.getComponent().contains(evt.getPoint()))
			{
				return;
			}

			try
			{
				if (!mPlayPauseButton.isEnabled())
				{
					return;
				}
				
				// The active flag, not the icon, decides whether a click pauses or plays.
				if (isActive())
				{
					changeToPausedStatus();
				}
				else
				{
					changeToPlayStatus();
				}
			}
			catch (final Exception e)
			{
				Trap.display(e);
			}
	    }
    };
    
    //-------------------------------------------------------------------------------------
    //-------------------------------------------------------------------------------------
    // PLAYER LISTENER
    
	private PlayerListener mPlayerListener = new PlayerListener()  
    {
		//-------------------------------------------------------------------------------------
		public void opened(Object stream, Map properties)
	    {
			try
			{
				// The only place that marks a file as opened, which lets seeks, pauses and
				// position reads go to the player.
				mAudioFileIsPreparedToPlay = true;
			}
			catch (Exception e)
			{
				Trap.display(e);
			}
	    }
		//-------------------------------------------------------------------------------------
		public void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties)
	    {
	    }
		//-------------------------------------------------------------------------------------
		public void onPlaying()
	    {
	    }
		//-------------------------------------------------------------------------------------
		public void onEOM()
	    {
			// Completion of a file is handled by onEndOfMedia; the other callbacks in this
			// listener do nothing.
			onEndOfMedia();
	    }
		//-------------------------------------------------------------------------------------
		public void onPaused()
	    {
	    }
		//-------------------------------------------------------------------------------------
		public void onSeekComplete()
	    {
	    }
    };
    
    //-------------------------------------------------------------------------------------
    private void onEndOfMedia()
    {
    	// Seeks to the book position at the end of the finished file: at the chapter end this
    	// pauses, otherwise seekToBookPosition maps that position to a file and opens it when it
    	// differs from the current one.
    	try
    	{
    		if (BuildOptions.isDebugBuild())
	    	{
            	Log.v(TAG, "OnCompletionListener file index " + mCurrentAudioFileIndex);
	    	}

        	// ignore this callback when the current audio file is not playable
        	if (mCurrentAudioFileIsNotPlayable)
        	{
        		if (BuildOptions.isDebugBuild())
    	    	{
            		Log.v(TAG, "Ignoring complete callback on non-playable audio file " + mCurrentAudioFileIndex);
    	    	}
        		
        		return;
        	}
        	
        	// Both values feed only the debug diagnostics below.
        	final int fileDuration = mBookInfo.getAudioFileDuration(mCurrentAudioFileIndex);
        	final int currentPosition = mMediaPlayer.getCurrentPosition();
        	
        	// Compares the player's position and reported duration with the stored duration for
        	// logging only; no state changes here.
        	if (BuildOptions.isDebugBuild())
        	{
	        	if (mMediaPlayer.isPlaying())
	        	{
	        		Log.e(TAG, "Media player reports it is still playing in the completed callback");
	        	}
	        	
	        	String positionDelta = null;
	        	if (currentPosition < fileDuration)
	        	{
	        		positionDelta = " " +(fileDuration - currentPosition)+ " BEFORE";
	        	}
	        	else if (currentPosition > fileDuration)
	        	{
	        		positionDelta = " "+(currentPosition - fileDuration)+ " AFTER";
	        	}
	        	else
	        	{
	        		positionDelta = " EXACTLY AT";
	        	}
	        	
	        	Log.i(TAG, "Audio file " +mCurrentAudioFileIndex+ " completed at " +currentPosition+ positionDelta + " file end " + fileDuration);
	        	
	        	final int reportedDuration = mMediaPlayer.getDuration();
	        	
	        	if (reportedDuration != fileDuration)
	        	{
	        		Log.e(TAG, "Reported duration of " +reportedDuration+ " does not match stored duration " +fileDuration);
	        	}
	        	
	        	if (currentPosition > reportedDuration)
	        	{
	        		Log.e(TAG, "Current position " +currentPosition+ " is beyond reported duration " + reportedDuration + " by " +(currentPosition - reportedDuration));
	        	}
        	}
        	
        	//start transition by seeking to the end of the file
    		seekToBookPosition(mBookInfo.getAudioFileEndBookPosition(mCurrentAudioFileIndex));
    	}
    	catch (Exception e)
    	{
    		Trap.display(e);
    	}
    }

}
