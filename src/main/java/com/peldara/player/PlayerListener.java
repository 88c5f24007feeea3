package com.peldara.player;

import java.util.Map;

/**
 * PlayerListener: callback methods.
 */
public interface PlayerListener
{
   /**
    * Called when the source has been opened.
    *
    * @param stream the stream that has been opened.
    * @param properties set of audio properties.
    */
   public void opened(Object stream, Map properties);

   /**
    * Called to notify progress (if defined).
    *
    * @param bytesread the number of bytes read from the stream.
    * @param microseconds the microseconds played so far.
    * @param pcmdata the current pcm samples.
    * @param properties set of audio properties.
    */
   public void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties);

   /**
    * Called when the player is in the <i>Playing</i> state.
    */
   public void onPlaying();

   /**
    * Called when the player is in the <i>Paused</i> state.
    */
   public void onPaused();

   /**
    * Called when the player is in the <i>EndOfMedia</i> state.
    */
   public void onEOM();

   /**
    * Called when any <i>seek</i> operation is complete.
    */
   public void onSeekComplete();
}
