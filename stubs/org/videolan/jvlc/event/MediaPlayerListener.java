// Stand-in for the JVLC binding (org.videolan.jvlc, not served by any registry): hands on to vlcj and libvlc.
package org.videolan.jvlc.event;

import org.videolan.jvlc.MediaPlayer;

/**
 * Receives the events of a JVLC media player.
 */
public interface MediaPlayerListener {

	void playing(MediaPlayer mediaPlayer);

	void paused(MediaPlayer mediaPlayer);

	void stopped(MediaPlayer mediaPlayer);

	void endReached(MediaPlayer mediaPlayer);

	/**
	 * @param newTime time played, in microseconds.
	 */
	void timeChanged(MediaPlayer mediaPlayer, long newTime);

	void positionChanged(MediaPlayer mediaPlayer);

	void errorOccurred(MediaPlayer mediaPlayer);
}
