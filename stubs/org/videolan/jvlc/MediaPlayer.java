// Stand-in for the JVLC binding (org.videolan.jvlc, not served by any registry): hands on to vlcj and libvlc.
package org.videolan.jvlc;

import org.videolan.jvlc.event.MediaPlayerListener;

import uk.co.caprica.vlcj.player.base.MediaPlayerEventAdapter;

/**
 * A libvlc media player for one media.
 */
public class MediaPlayer {

	private final uk.co.caprica.vlcj.player.base.MediaPlayer player;

	MediaPlayer(JVLC jvlc, String mrl) {
		player = jvlc.factory.mediaPlayers().newMediaPlayer();
		// JVLC took "file://" and a plain path; libvlc 3 reads it as a URI, where '#' and '%' would
		// change the name, so the path goes on as a path.
		player.media().prepare(mrl.startsWith("file://") ? mrl.substring(7) : mrl);
	}

	/**
	 * Starts playing, or resumes when paused.
	 */
	public void play() {
		player.controls().play();
	}

	public void pause() {
		player.controls().pause();
	}

	public void stop() {
		player.controls().stop();
	}

	/**
	 * True while the media is open and has not reached its end.
	 */
	public boolean willPlay() {
		return player.status().isPlayable();
	}

	/**
	 * @param position fraction of the length, 0 to 1.
	 */
	public void setPosition(float position) {
		player.controls().setPosition(position);
	}

	/**
	 * Events are handed on from the player's own task thread: libvlc must not be called back from
	 * its event thread, and a listener may stop this player or start another.
	 */
	public void addListener(final MediaPlayerListener listener) {
		final MediaPlayer mp = this;
		player.events().addMediaPlayerEventListener(new MediaPlayerEventAdapter() {

			public void playing(uk.co.caprica.vlcj.player.base.MediaPlayer p) {
				player.submit(() -> listener.playing(mp));
			}

			public void paused(uk.co.caprica.vlcj.player.base.MediaPlayer p) {
				player.submit(() -> listener.paused(mp));
			}

			public void stopped(uk.co.caprica.vlcj.player.base.MediaPlayer p) {
				player.submit(() -> listener.stopped(mp));
			}

			public void finished(uk.co.caprica.vlcj.player.base.MediaPlayer p) {
				player.submit(() -> listener.endReached(mp));
			}

			public void positionChanged(uk.co.caprica.vlcj.player.base.MediaPlayer p, float position) {
				player.submit(() -> listener.positionChanged(mp));
			}

			// libvlc gives milliseconds; JVLC listeners get microseconds.
			public void timeChanged(uk.co.caprica.vlcj.player.base.MediaPlayer p, long newTime) {
				player.submit(() -> listener.timeChanged(mp, newTime * 1000));
			}

			public void error(uk.co.caprica.vlcj.player.base.MediaPlayer p) {
				player.submit(() -> listener.errorOccurred(mp));
			}
		});
	}
}
