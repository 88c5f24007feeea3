package com.peldara.player;

/**
 * Definition of a common, minimal set of abstract methods for playing back audio.
 */
public interface Player
{
   /**
    * Pause playback. Attempt to play later (from current position) if
    * {@link #start} is later called. Invoking this method after it has been
    * stopped (see {@link #stop}) has no effect.
    * <p>
    * If paused, this will typically generate a
    * {@link PlayerListener#onPaused} event.
    * </p>
    */
   void pause();

   /**
    * Stop playback. Attempt to play later (from beginning) if {@link #start} is
    * later called.
    * <p>
    * If stopped, this will typically generate a
    * {@link PlayerListener#onPaused} event.
    * </p>
    */
   void stop();

   /**
    * Reset the player to its uninitialized state. This causes the player to
    * release any resources it may be holding. You must call
    * {@link #setDataSource} again before playing.
    */
   void reset();

   /**
    * Sets the data source (file-path or http URL) to use.
    *
    * @param path the path of the file, or the http URL
    */
   void setDataSource(String path);

   /**
    * Returns true if the player has been started but not yet paused or stopped.
    *
    * @return true if the player is playing, false if idle or paused
    */
   boolean isPlaying();

   /**
    * Returns true if the player currently supports seek operation.
    *
    * @return true if the player is seekable, false otherwise.
    */
   public boolean isSeekable();

   /**
    * Starts or resumes playback on the current audio stream.
    */
   void start();

   /**
    * Get the current position of the stream's playback (in milliseconds) since
    * the beginning of the stream.
    *
    * @return the current stream position, in milliseconds
    */
   int getCurrentPosition();

   /**
    * Get the duration (in milliseconds) of the current stream.
    *
    * @return the duration of the stream, in milliseconds
    */
   int getDuration();

   /**
    * Seek to a new position (in milliseconds since the beginning of the stream).
    *
    * @param pos The position to seek to, in milliseconds.
    */
   void seekTo(long pos);

   /**
    * Registers the callback that receives this player's events, such as the onPaused notice that
    * pause and stop typically generate. Positions and durations in this interface are in
    * milliseconds, while PlayerListener.progress reports microseconds.
    */
   public void setPlayerListener(PlayerListener l);
}
