package com.peldara.player;

import com.peldara.player.skin.ActiveJLabel;
import com.peldara.player.skin.ActiveJPanel;
import com.peldara.player.skin.BookCoverImagePanel;
import com.peldara.player.skin.ChapterPlayingPanel;
import com.peldara.player.skin.MainPlayingPanel;
import com.peldara.player.skin.PlayingButtonsPanel;
import com.peldara.player.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import javazoom.jlgui.basicplayer.BasicPlayerEvent;

/**
 * A single panel holding the cover image, the book and chapter position panels and the playing
 * buttons. The constructor records itself in sPlayControl, so the static helpers act on the most
 * recently constructed instance. Button actions run on worker threads and serialize with each
 * other on this object's monitor; the display task does not take that lock.
 */
public class PlayControl extends ActiveJPanel implements ActionListener, ChangeListener
{
   private static final String TAG = "PlayControl";
   private static final int POSITION_UPDATE_INTERVAL = 200;  // milliseconds
   private static final int HORIZONTAL_SPACE = 10;
   private static final int MINIMUM_UNDO_JUMP_DISTANCE_IN_MILLISECONDS = 10000;  // milliseconds
   // Current status (as in the basic-player's event-types)
   public static int basicPlayerEvent;
   private DesktopPlayer player = null;
   private BookPlayer mBookPlayer = null;
   private int mCurrentChapterIndex = -1;
   // The individual panels that make up the display
   private BookCoverImagePanel bookCoverImagePanel = null;
   private MainPlayingPanel mainPlayingPanel = null;
   private ChapterPlayingPanel chapterPlayingPanel = null;
   private PlayingButtonsPanel playingButtonsPanel = null;
   private boolean mChapterSeekBarIsBeingDragged = false;
   private boolean mBookSeekBarIsBeingDragged = false;
   private boolean mNeedToUpdateUndoDisplay = false;
   // True during the time when we are doing an undo/redo
   private boolean mDoingUndoRedo = false;
   private int mNumberOfSavedBookmarks = 0;
   // Only one instance
   private static PlayControl sPlayControl = null;

   /**
    * If PlayControl has already been initialized, then it is refreshed for the
    * current book and activated; otherwise, we don't do anything.
    */
   public static void activatePlayControl()
   {
      // Called before any instance exists, this does nothing.
      if (sPlayControl == null)
      {
         return;
      }
      // Refresh the bookmark count for the current book
      sPlayControl.updateNumberOfSavedBookmarks();
      sPlayControl.activate();
   }

   /**
    * Creates the play control and sets up the playing book from the database.
    */
   public PlayControl()
   {
      // Remember the one and only instance
      sPlayControl = this;
      setDoubleBuffered(true);
      // sPlayControl is assigned before this, so static calls made while onCreate runs already see
      // this instance.
      onCreate();
   }

   public void activate()
   {
      // Until loadUI supplies the player, activation is skipped.
      if (player == null)
      {
         return;
      }
      updateDisplayForCurrentBook();
      player.activatePlayControl();
   }

   /**
    * Load the user interface for the main playing window.
    *
    * @param player Reference to the desktop app for utility functions
    */
   public void loadUI(DesktopPlayer player)
   {
      this.player = player;

      setLayout(new BorderLayout());

      bookCoverImagePanel = new BookCoverImagePanel(this);

      mainPlayingPanel = new MainPlayingPanel(this);

      chapterPlayingPanel = new ChapterPlayingPanel(this);

      playingButtonsPanel = new PlayingButtonsPanel(this);

      ActiveJLabel hSpace = new ActiveJLabel();
      hSpace.setPreferredSize(new Dimension(0, HORIZONTAL_SPACE));

      this.setBackground(Skin.color.background);
      Box playingPanelsContainer = Box.createVerticalBox();
      playingPanelsContainer.add(mainPlayingPanel);
      playingPanelsContainer.add(chapterPlayingPanel);

      ActiveJPanel lp = new ActiveJPanel();
      lp.setLayout(new BorderLayout());
      lp.add(playingPanelsContainer, BorderLayout.SOUTH); // The "Main" and

      // "Chapter"
      // panels, stacked
      // vertically at
      // the bottom
      lp.add(bookCoverImagePanel, BorderLayout.CENTER);

      this.add(lp, BorderLayout.CENTER);

      this.add(playingButtonsPanel, BorderLayout.EAST);

      // Let all the buttons etc. draw themselves out
      validate();

      // Called only after the layout has been validated.
      player.loaded();
   }

   /**
    * Called when a button/menu is selected.
    *
    * @param e Event arguments to help identify which button was pushed
    */
   public void actionPerformed(ActionEvent e)
   {
      final ActionEvent evt = e; // Has to be final, so create a local one
      // Each action gets its own thread so a slow seek or book switch does not block the event
      // dispatch thread. The event is captured in a final local so the anonymous class can use it.
      Thread t = new Thread("PlayControlActionEvent")
      {
         @Override
         public void run()
         {
            processActionEvent(evt); // Our own private copy of event
         }
      };
      t.start();
   }

   /**
    * Perform an action. This routine will be run in a separate thread.
    *
    * @param e Event arguments to help identify which action was requested
    */
   public void processActionEvent(ActionEvent e)
   {
      String cmd = e.getActionCommand();
      Log.d(TAG, "Action=" + cmd + " (EDT=" + SwingUtilities.isEventDispatchThread() + ")");

      // Commands are matched by exact action-command text, and unmatched commands are ignored.
      // Exit and Minimize run without taking the lock.
      if (cmd.equals("Exit"))
      {
         // Close the window (and exit)
         closePlayer();
      }
      else if (cmd.equals("Minimize"))
      {
         // Minimize the entire window
         player.minimize();
      }
      else if (cmd.equals("PlayPause"))
      {
         try
         {
            synchronized (this)
            {
               // In most cases, it's ready to play...
               if ((!playingButtonsPanel.isPlayButtonEnabled())
                     // ...except for when the player is reporting it is in the
                     // middle of a seek (the SEEKING and SEEKED events)
                     && ((basicPlayerEvent == BasicPlayerEvent.SEEKING) || (basicPlayerEvent == BasicPlayerEvent.SEEKED)))
               {
                  // We're not in a valid state for PlayPause -- ignore this
                  return;
               }

               // Disable the PlayPause button for now; the sub-routines
               // underneath will take care of its enable state
               ((JButton) e.getSource()).setEnabled(false);

               // An active player means this press pauses; otherwise it starts playing.
               if (mBookPlayer.isActive())
               {
                  changeToPausedStatus();
               }
               else
               {
                  changeToPlayStatus();
               }

               // Re-enable the button, in case it was "permanently disabled"
               ((JButton) e.getSource()).setEnabled(true);
            }
         }
         catch (Exception exc)
         {
            Trap.display(exc);
         }
      }
      else if (cmd.equals("NextChapter"))
      {
         try
         {
            synchronized (this)
            {
               // Do NOT ignore this action: NextChapter can ALWAYS be done!
               // Disable the NextChapter button until the seek is complete
               ((JButton) e.getSource()).setEnabled(false);
               jumpToNextChapter();
               // Re-enable the button, in case it was "permanently disabled"
               ((JButton) e.getSource()).setEnabled(true);
            }
         }
         catch (Exception exc)
         {
            Trap.display(exc);
         }
      }
      else if (cmd.equals("PrevChapter"))
      {
         try
         {
            synchronized (this)
            {
               // Do NOT ignore this action: PrevChapter can ALWAYS be done!
               // Disable the PrevChapter button until the seek is complete
               ((JButton) e.getSource()).setEnabled(false);
               jumpToPreviousChapter();
               // Re-enable the button, in case it was "permanently disabled"
               ((JButton) e.getSource()).setEnabled(true);
            }
         }
         catch (Exception exc)
         {
            Trap.display(exc);
         }
      }
      else if (cmd.equals("JumpForwardLong"))
      {
         try
         {
            synchronized (this)
            {
               // Disable the JumpForward button until the seek is complete
               ((JButton) e.getSource()).setEnabled(false);
               jumpForward(Preferences.getForwardLongJumpTime());
               // Re-enable the button, in case it was "permanently disabled"
               ((JButton) e.getSource()).setEnabled(true);
            }
         }
         catch (Exception exc)
         {
            Trap.display(exc);
         }
      }
      else if (cmd.equals("JumpBackwardLong"))
      {
         try
         {
            synchronized (this)
            {
               // Disable the JumpBackward button until the seek is complete
               ((JButton) e.getSource()).setEnabled(false);
               jumpBackward(Preferences.getBackwardLongJumpTime());
               // Re-enable the button, in case it was "permanently disabled"
               ((JButton) e.getSource()).setEnabled(true);
            }
         }
         catch (Exception exc)
         {
            Trap.display(exc);
         }
      }
      else if (cmd.equals("JumpForwardShort"))
      {
         try
         {
            synchronized (this)
            {
               // Disable the JumpForward button until the seek is complete
               ((JButton) e.getSource()).setEnabled(false);
               jumpForward(Preferences.getForwardShortJumpTime());
               // Re-enable the button, in case it was "permanently disabled"
               ((JButton) e.getSource()).setEnabled(true);
            }
         }
         catch (Exception exc)
         {
            Trap.display(exc);
         }
      }
      else if (cmd.equals("JumpBackwardShort"))
      {
         try
         {
            synchronized (this)
            {
               // Disable the JumpBackward button until the seek is complete
               ((JButton) e.getSource()).setEnabled(false);
               jumpBackward(Preferences.getBackwardShortJumpTime());
               // Re-enable the button, in case it was "permanently disabled"
               ((JButton) e.getSource()).setEnabled(true);
            }
         }
         catch (Exception exc)
         {
            Trap.display(exc);
         }
      }
      else if (cmd.equals("Undo"))
      {
         try
         {

            synchronized (this)
            {
               // While this is true the display task leaves the undo, redo and history buttons
               // alone.
               mDoingUndoRedo = true;
               // Disable the Undo button until the seek is complete
               ((JButton) e.getSource()).setEnabled(false);
               int position = -1;
               int lastPosition = -1;

               // Positions within 10,000 ms of the current one are skipped. A -1 from the history
               // ends the loop, because the closeness test returns false for -1. If the history
               // runs out, the last skipped position is used instead. Example: current position
               // 60,000, the history yields 55,000 (5,000 away, skipped) then -1, so the seek goes
               // to 55,000.
               position = mBookPlayer.getHistory().getNextUndoPosition();
               while (undoPositionIsTooCloseToCurrentPosition(position))
               {
                  lastPosition = position;
                  position = mBookPlayer.getHistory().getNextUndoPosition();
               }

               if (position != -1)
               {
                  seekToBookPosition(position, true);
               }
               else
               {
                  if (lastPosition != -1)
                  {
                     seekToBookPosition(lastPosition, true);
                  }
               }
               // The Undo button disabled above is re-enabled only by the display task, which this
               // flag prompts.
               mNeedToUpdateUndoDisplay = true;
               mDoingUndoRedo = false;

            }
         }
         catch (Exception exc)
         {
            Trap.display(exc);
         }
      }
      else if (cmd.equals("Redo"))
      {
         try
         {

            synchronized (this)
            {
               mDoingUndoRedo = true;
               // Disable the Redo button until the seek is complete
               ((JButton) e.getSource()).setEnabled(false);
               int position = -1;
               int lastPosition = -1;

               // Same selection as Undo, drawing from the redo history with the same minimum
               // distance.
               position = mBookPlayer.getHistory().getNextRedoPosition();
               while (undoPositionIsTooCloseToCurrentPosition(position))
               {
                  lastPosition = position;
                  position = mBookPlayer.getHistory().getNextRedoPosition();
               }

               if (position != -1)
               {
                  seekToBookPosition(position, true);
               }
               else
               {
                  if (lastPosition != -1)
                  {
                     seekToBookPosition(lastPosition, true);
                  }
               }
               mNeedToUpdateUndoDisplay = true;
               mDoingUndoRedo = false;
            }
         }
         catch (Exception exc)
         {
            Trap.display(exc);
         }

      }
   }




   /**
    * Every call starts a further display thread that loops for the life of the program.
    */
   public void setupPlayControl()
   {
      updateDisplayForCurrentBook();

      // Update the display-state and button-states in a separate thread
      // (it doesn't have to be thread-safe with anything)
      new Thread(mUpdateDisplayTask).start();
   }

   /**
    * Called when an action is done on a slider control. Used to monitor when
    * the slider has been finally dragged to a seek position.
    *
    * @param e Event arguments to help identify which slider moved
    */
   public void stateChanged(ChangeEvent e)
   {
      int sliderValue = 0;
      Object src = e.getSource();

      // A slider seek happens once, on release. An adjusting event marks a drag, and the first
      // non-adjusting event after it seeks to the slider value. Non-adjusting events from the
      // display task's setValue calls are ignored because no drag is flagged.
      if (mainPlayingPanel != null) // Check it here, in case it's not a book
      // load
      {
         if (src == mainPlayingPanel.getPosBar())
         {
            if (!mainPlayingPanel.getPosBar().getValueIsAdjusting())
            {
               if (mBookSeekBarIsBeingDragged)
               {
                  sliderValue = mainPlayingPanel.getPosBar().getValue();
                  seekToBookPosition(sliderValue, false);

                  mBookSeekBarIsBeingDragged = false;
               }
            }
            else
            {
               mBookSeekBarIsBeingDragged = true;
            }
         }
      }
      if (chapterPlayingPanel != null) // Check it here, in case it's not a book
      // load
      {
         if (src == chapterPlayingPanel.getPosBar())
         {
            if (!chapterPlayingPanel.getPosBar().getValueIsAdjusting())
            {
               if (mChapterSeekBarIsBeingDragged)
               {
                  sliderValue = chapterPlayingPanel.getPosBar().getValue();
                  // The chapter slider holds a position within the current chapter. It is
                  // converted to a book position using the chapter index recorded by the display
                  // task.
                  int bookPosition = mBookPlayer.getBookInfo().getBookPositionFromChapterPosition(mCurrentChapterIndex,
                        sliderValue);
                  seekToBookPosition(bookPosition, false);

                  mChapterSeekBarIsBeingDragged = false;
               }
            }
            else
            {
               mChapterSeekBarIsBeingDragged = true;
            }
         }
      }
   }

   /**
    * Close the main player window.
    */
   public void closePlayer()
   {
      player.close();
   }

   public static boolean isActive()
   {
      // Always returns false.
      return (false);
   }

   public static void shutDownPlayControl()
   {
      // Requires a constructed instance whose player was set by loadUI.
      sPlayControl.player.disablePlayControl();
   }

   public DesktopPlayer getPlayer()
   {
      return (player);
   }

   /*************************************************************************************************************************************/
   /*************************************************************************************************************************************/
   /*************************************************************************************************************************************/

   // This is a refresh-screens-task. It checks the player's status and
   // re-displays
   // values and button-states accordingly.
   private Runnable mUpdateDisplayTask = new Runnable()
   {
      public void run()
      {
         // Runs for the life of the program. The book player is fetched again on each pass so a
         // book change is picked up, and an exception is reported without ending the loop. A 200
         // ms sleep gives about five updates per second, each made on the event thread.
         while (true)
         {
            try
            {
               // Update the display several times each second (this only does
               // a quick update of the text-labels and slider-position)
               mBookPlayer = BookPlayer.getBookPlayer();
               if (mBookPlayer != null)
               {
                  SwingUtilities.invokeLater(new Runnable()
                  {
                     public void run()
                     {
                        updateDisplayFromBookPosition();
                     }
                  });
               }
               // Sleep for a bit; this prevents this thread from hogging too
               // much CPU time
               Thread.sleep(POSITION_UPDATE_INTERVAL);
            }
            catch (Exception e)
            {
               Trap.display(e);
            }
         }
      }
   };

   /**
    * Initialize the Db-driven data structures
    */
   private void onCreate()
   {
      Db.openDatabase();

      mBookPlayer = BookPlayer.getBookPlayer();

      // The book comes from the active book player if there is one, else from the stored
      // preference; -1 means no book.
      long id = -1;
      if (mBookPlayer == null)
      {
         // No active book, so get the last active book if any
         id = Preferences.getPlayingBookId();
      }
      else
      {
         id = mBookPlayer.getBookId();
      }
      if (id == -1)
      {
         // No book to play
         return;
      }
      Cursor cursor = BookDb.getBook(id);
      if (cursor.getCount() == 0)
      {
         // The stored book is no longer in the database, so the preference is cleared.
         Preferences.setPlayingBookId(-1);
         return;
      }
      cursor.close();
      // id came from mBookPlayer whenever it is non-null, so this returns whenever a book player
      // exists. setPlayingBook runs only for the book stored in preferences.
      if ((mBookPlayer != null) && (id == mBookPlayer.getBookId()))
      {
         // This book is already playing
         return;
      }
      BookPlayer.setPlayingBook(id, false);
   }

   /**
    * Updates the various labels, slider positions and button states. Called
    * frequently.
    */

   private void updateDisplayFromBookPosition()
   {
      try
      {
         // If the player-window hasn't been fully initialized yet, don't
         // do anything
         if (mainPlayingPanel == null || chapterPlayingPanel == null)
         {
            return;
         }

         if (mBookPlayer.isLoadingANewBook())
         {
            // Don't try to update the display while a new book is loading
            return;
         }

         if (isVisible() == false)
         {
            // Don't update the position if the player is not visible to the
            // user
            return;
         }

         final String REMAINING_STRING_PREFIX = "-";

         // Update the status label (on the chapter panel)
         chapterPlayingPanel.setStatusText(mBookPlayer.getCurrentStatusText());
         chapterPlayingPanel.setStatusColor(mBookPlayer.getCurrentStatusColor());

         int bookPosition = mBookPlayer.getCurrentBookPosition();

         BookInfo bookInfo = mBookPlayer.getBookInfo();
         int chapter = bookInfo.getChapterIndexFromBookPosition(bookPosition);
         int chapterDuration = bookInfo.getChapterDuration(chapter);
         // The chapter name is set only when the chapter changes. mCurrentChapterIndex is reset to
         // -1 on a book change, which forces a refresh.
         if (chapter != mCurrentChapterIndex)
         {
            chapterPlayingPanel.setButtonText((bookInfo.getChapterName(chapter)));
         }
         // Set the chapter seek bar duration
         chapterPlayingPanel.setMaxPos(chapterDuration);
         mCurrentChapterIndex = chapter;

         int chapterPosition = bookInfo.getChapterPositionFromBookPosition(bookPosition, chapter);

         // Populate the chapter timers
         if (BuildOptions.isDebugBuild())
         {
         }
         if (!mChapterSeekBarIsBeingDragged) // Don't move the slider
                                             // around while being moved
         // (it causes a big mess!)
         {
            chapterPlayingPanel.getPosBar().setValue(chapterPosition);
         }
         chapterPlayingPanel.setElapsedTimeText(Utility.convertToTimeString(chapterPosition));
         // Remaining time is shown with a leading "-". Example: a 300,000 ms chapter at position
         // 30,000 shows "-" followed by the time string for 270,000.
         chapterPlayingPanel.setRemainingTimeText(REMAINING_STRING_PREFIX
               + Utility.convertToTimeString(chapterDuration - chapterPosition));

         // Set the main seek bar duration
         int duration = mBookPlayer.getBookDuration();
         mainPlayingPanel.setMaxPos(duration);
         mainPlayingPanel.setStatusText(Utility.convertToTimeString(duration));
         // Populate the main timers
         if (!mBookSeekBarIsBeingDragged) // Don't move the slider around while
                                          // being moved (it causes a big mess!)
         {
            mainPlayingPanel.getPosBar().setValue(bookPosition);
         }
         mainPlayingPanel.setElapsedTimeText(Utility.convertToTimeString(bookPosition));
         mainPlayingPanel.setRemainingTimeText(REMAINING_STRING_PREFIX
               + (Utility.convertToTimeString(duration - bookPosition)));

         boolean haveRedoEvents;

         // Get the undo button status
         History history = mBookPlayer.getHistory();

         haveRedoEvents = history.redoIsEnabled();

         // These updates are done automatically because undo is not necessarily
         // initiated by clicking on the ("Undo") button.

         if (!mDoingUndoRedo)
         {
            // Buttons are recomputed only while redo events exist or a refresh is flagged. The
            // flag stays set while redo events exist or the history is empty, so those states are
            // rechecked on each pass. The undo-only state clears the flag until an undo, redo or
            // book change sets it again.
            if (haveRedoEvents || mNeedToUpdateUndoDisplay)
            {
               if (history.hasHistoryEvents())
               {
                  if (haveRedoEvents)
                  {
                     // With redo events present, Undo stays enabled only while earlier undo events
                     // remain.
                     playingButtonsPanel.getUndoButton().setEnabled(history.areThereMoreUndoEvents());
                     playingButtonsPanel.getRedoButton().setEnabled(true);
                     mNeedToUpdateUndoDisplay = true;
                  }
                  else
                  {
                     playingButtonsPanel.getUndoButton().setEnabled(true);
                     playingButtonsPanel.getRedoButton().setEnabled(false);
                     mNeedToUpdateUndoDisplay = false;
                  }
                  playingButtonsPanel.getHistoryButton().setEnabled(true);
               }
               else
               {
                  playingButtonsPanel.getUndoButton().setEnabled(false);
                  playingButtonsPanel.getRedoButton().setEnabled(false);
                  playingButtonsPanel.getHistoryButton().setEnabled(false);
                  mNeedToUpdateUndoDisplay = true;
               }
            }
         }

         // Enable or disable the Bookmarks button, depending on whether the
         // book has saved bookmarks

         // getBookmarkListButton() may return null
         if (playingButtonsPanel.getBookmarkListButton() != null)
         {
            // mNumberOfSavedBookmarks is refreshed only by activatePlayControl, not on each pass.
            playingButtonsPanel.getBookmarkListButton().setEnabled(mNumberOfSavedBookmarks > 0);
         }

         // Enable or disable the Play button
         if (!mBookPlayer.isActive())
         {
            // When playing, the Play button is switched to Pause. When not playing, Play is
            // restored only once the book player reports it is ready.
            if (!playingButtonsPanel.isPlayButtonEnabled() && (mBookPlayer.isReadyToPlay() == true))
            {
               playingButtonsPanel.enablePlayButton();
            }
         }
         else
         {
            if (playingButtonsPanel.isPlayButtonEnabled())
            {
               playingButtonsPanel.enablePauseButton();
            }
         }
      }
      catch (Exception e)
      {
         Trap.display(e);
      }
   }

   /**
    * Update any components that need to change when a new book is selected
    */
   private void updateDisplayForCurrentBook()
   {
      try
      {
         mBookPlayer = BookPlayer.getBookPlayer();
         if (mBookPlayer == null)
         {
            return;
         }

         String imageFileName = mBookPlayer.getBookInfo().getBookImageFileName();
         if (bookCoverImagePanel != null)
         {
            bookCoverImagePanel.setCoverImageFileName(imageFileName);
         }

         String name = mBookPlayer.getBookInfo().getBookTitle();
         // The full name from the database replaces the title only when the preference is set and
         // a name is found.
         if (Preferences.displayFullBookName())
         {
            String fullName = BookDb.getFullBookName(mBookPlayer.getBookId());
            if (fullName != null)
            {
               name = fullName;
            }
         }
         if (mainPlayingPanel != null)
         {
            mainPlayingPanel.setButtonText(name);
         }
         // -1 matches no chapter, so the next display pass sets the chapter name.
         mCurrentChapterIndex = -1;
         // We need to update the undo display whenever we change books
         mNeedToUpdateUndoDisplay = true;
      }
      catch (Exception e)
      {
         Trap.display(e);
      }
   }

   /**
    * Seeks the audio stream to a particular location.
    *
    * @param bookPosition Time position in milliseconds from the start of the
    *           book
    * @param undoable True when the seek performs an undo or redo
    */
   private void seekToBookPosition(int bookPosition, boolean undoable)
   {
      try
      {
         mBookPlayer.seekToBookPosition(bookPosition, undoable, false);
         updateDisplayFromBookPosition();
      }
      catch (Exception e)
      {
         Trap.display(e);
      }
   }

   /**
    * Tells the book to play, and updates the display accordingly
    */
   private void changeToPlayStatus()
   {
      try
      {
         int bookPosition = mBookPlayer.getCurrentBookPosition();
         // Playback restarts from the current position.
         mBookPlayer.startPlaying(bookPosition, true);
         updateDisplayFromBookPosition();
         playingButtonsPanel.enablePauseButton();
      }
      catch (Exception e)
      {
         Trap.display(e);
      }
   }

   /**
    * Tells the book to be paused, and updates the display accordingly
    */
   private void changeToPausedStatus()
   {
      try
      {
         if (BuildOptions.isDebugBuild())
         {
            if (mBookPlayer.isActive() == false)
            {
               Log.e(TAG, "changeToPausedStatus called when not active");
            }
         }
         // Pausing also cancels any running sleep timer.
         mBookPlayer.stopSleepTimer();
         mBookPlayer.pausePlay("Paused", false);
         updateDisplayFromBookPosition();
         playingButtonsPanel.enablePlayButton();
      }
      catch (Exception e)
      {
         Trap.display(e);
      }
   }

   /**
    * Move to the end of the current chapter. If there is no next chapter and
    * moving between books in a series is enabled, will go to the next book.
    */
   private void jumpToNextChapter()
   {
      try
      {
         int bookPosition = mBookPlayer.getCurrentBookPosition();
         BookInfo bookInfo = mBookPlayer.getBookInfo();
         // At the last chapter, with moving between books enabled and a next book in the series,
         // the next book is loaded from its start and keeps the current play state. Otherwise the
         // seek goes to the end of this chapter.
         int chapter = bookInfo.getChapterIndexFromBookPosition(bookPosition);

         // If there is no next chapter, advance to next book (if enabled)
         if (((chapter + 1) == bookInfo.getNumberOfChapters()) &&
             (Preferences.moveBetweenBooksInSeries() == true))
         {
            long nextId = BookDb.getNextBookIdInSeries(bookInfo.getBookId());
            if (nextId != -1)
            {
               mBookPlayer.setPlayingBookId(nextId, false, mBookPlayer.isActive(), 0);
               // Refreshes the display and bookmark count for the newly loaded book.
               activatePlayControl();
               return;
            }
         }
         bookPosition = bookInfo.getChapterEndBookPosition(chapter);
         seekToBookPosition(bookPosition, false);

      }
      catch (Exception e)
      {
         Trap.display(e);
      }
   }

   /**
    * Move to the beginning of the previous chapter. If we are already more than
    * a few seconds into the chapter, will go to the beginning of the chapter.
    * If we are too close to the beginning of the chapter, will go to the
    * previous chapter. If we are at the beginning of the first chapter, and
    * moving between books in a series is enabled, will go to the previous book.
    */
   private void jumpToPreviousChapter()
   {
      try
      {
         int bookPosition = mBookPlayer.getCurrentBookPosition();
         BookInfo bookInfo = mBookPlayer.getBookInfo();
         int chapter = bookInfo.getChapterIndexFromBookPosition(bookPosition);
         // Example: 3,000 ms into chapter 4 while playing goes to the start of chapter 3, and the
         // same position while paused goes to the start of chapter 4. At exactly 0 the previous
         // chapter is chosen whether playing or not.
         int chapterPosition = bookInfo.getChapterPositionFromBookPosition(bookPosition, chapter);
         // If we are at the start of a chapter, go to previous chapter
         if ((chapterPosition == 0)
               // or, we are less than five seconds into the chapter and book is
               // playing, then, go to previous chapter
               || (((chapterPosition < 5000)) && (mBookPlayer.isActive())))
         {
            if (chapter > 0)
            {
               int prevChapterPosition = 0;
               bookPosition = bookInfo.getBookPositionFromChapterPosition(chapter - 1, prevChapterPosition);
               seekToBookPosition(bookPosition, false);
               return;
            }
            else
            {
               if (Preferences.moveBetweenBooksInSeries())
               {
                  long prevId = BookDb.getPreviousBookIdInSeries(bookInfo.getBookId());
                  if (prevId != -1)
                  {
                     // Jump to the beginning of the last chapter of the
                     // previous book, keeping the current play state
                     int lastDuration = ChapterDb.getLastChapterDuration(prevId);
                     mBookPlayer.setPlayingBookId(prevId, false, mBookPlayer.isActive(), -lastDuration);
                     activatePlayControl();
                     return;
                  }
               }
            }
         }
         // Go to beginning of this chapter
         int newChapterPosition = 0;
         bookPosition = bookInfo.getBookPositionFromChapterPosition(chapter, newChapterPosition);
         seekToBookPosition(bookPosition, false);
      }
      catch (Exception e)
      {
         Trap.display(e);
      }
   }

   /**
    * Do a jump-forward operation for the jumpTime. Update the display
    * accordingly.
    */

   private void jumpForward(int jumpTime)
   {
      try
      {
         mBookPlayer.jumpForward(jumpTime);
         updateDisplayFromBookPosition();
      }
      catch (Exception e)
      {
         Trap.display(e);
      }
   }

   /**
    * Do a jump-backward operation for the jumpTime. Update the display
    * accordingly.
    */
   private void jumpBackward(int jumpTime)
   {
      try
      {
         mBookPlayer.jumpBackward(jumpTime);
         updateDisplayFromBookPosition();
      }
      catch (Exception e)
      {
         Trap.display(e);
      }
   }

   /**
    * Determine if a specified undo-position is "too close" to the current book
    * position. An undo within MINIMUM_UNDO_JUMP_DISTANCE_IN_MILLISECONDS is
    * considered too close.
    *
    * @param undoPosition Book-position (in milliseconds) to compare the current
    *           position to
    */
   private boolean undoPositionIsTooCloseToCurrentPosition(int undoPosition)
   {
      try
      {
         if (undoPosition == -1)
         {
            // Not a valid position, so it is not considered "too close"
            return (false);
         }
         int bookPosition = mBookPlayer.getCurrentBookPosition();
         // Absolute distance between the two positions. Example: current 60,000 and undo 52,000
         // give 8,000, which is below 10,000, so too close. An exception returns false, which ends
         // the undo or redo loop.
         int delta = undoPosition < bookPosition ? bookPosition - undoPosition : undoPosition - bookPosition;
         if (delta < MINIMUM_UNDO_JUMP_DISTANCE_IN_MILLISECONDS)
         {
            return (true);
         }
         return (false);
      }
      catch (Exception e)
      {
         Trap.display(e);
         return (false);
      }
   }

   /**
    * Get the number of bookmarks associated with the current book being played.
    */

   private void updateNumberOfSavedBookmarks()
   {
      try
      {
         // Editions other than Pro always report no bookmarks, which keeps the Bookmarks button
         // disabled.
         if (BuildOptions.isProEdition() == false)
         {
            mNumberOfSavedBookmarks = 0;
            return;
         }
         mBookPlayer = BookPlayer.getBookPlayer();
         if (mBookPlayer != null)
         {
            Cursor cursor = SavedBookmarkDb.getBookmarks(mBookPlayer.getBookId());
            mNumberOfSavedBookmarks = cursor.getCount();
            cursor.close();
         }
      }
      catch (Exception e)
      {
         Trap.display(e);
      }
   }
}
