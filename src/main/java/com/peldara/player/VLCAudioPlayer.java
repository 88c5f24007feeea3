/*
 * Implements Player on top of JVLC. setDataSource reads the duration from the file's ASF header,
 * creates a libvlc media player and, if a PlayerListener is already set, attaches the callbacks
 * below; start plays and restores the saved position. The playing flag is changed only by those
 * callbacks, never by start or pause, and isPlaying, stop and reset all read it. setPlayerListener
 * has to be called before setDataSource, or the callbacks are never attached to that media player.
 */
package com.peldara.player;

import java.io.File;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.asf.AsfFileReader;
import org.videolan.jvlc.JVLC;
import org.videolan.jvlc.MediaDescriptor;
import org.videolan.jvlc.event.MediaPlayerListener;

/**
 * Uses vlc
 */
public class VLCAudioPlayer implements Player {

	private static final String TAG = "VLCAudioPlayer";
	private PlayerListener playerListener = null;
	private JVLC jvlc = null;
	private org.videolan.jvlc.MediaPlayer mediaPlayer = null;
	private long currentPosition = 0;
	private long duration = 0;
	private boolean playing = false;
	/**
	 * Set only while stop() runs, so the endReached event that the stop itself causes is not
	 * forwarded as onEOM.
	 */
	private boolean disableListeners = false;

	public VLCAudioPlayer() {
		if(BuildOptions.isDebugBuild()){ Log.d(TAG,"Created");  }
		jvlc = new JVLC(new String[] {"--intf=dummy",
		"--ignore-config",
		"--no-plugins-cache",
		"--plugin-path=plugins"
		});
	}

	public void pause() {
		if(mediaPlayer ==null) { return; }
		mediaPlayer.pause();
	}

	public void stop() {
		if(mediaPlayer ==null || !playing) { return; }
		disableListeners = true;
		mediaPlayer.stop();
		disableListeners = false;
	}

	public void reset() {
		// While playing, reset is ignored and the position and duration are kept.
		if(playing) { return; }
		currentPosition = 0;
		duration = 0;
	}

	public void setDataSource(String audioFileName) {
		if(audioFileName==null) { return; }
		if(BuildOptions.isDebugBuild()){ Log.d(TAG,"Setting datasource: "+audioFileName);  }

		try {
			AudioFile curAudioFile= new AsfFileReader().read(new File(audioFileName));
			// The header gives seconds, so 120 seconds becomes 120000 milliseconds. If parsing
			// fails, duration keeps its previous value, for example 0 after reset.
			duration = curAudioFile.getAudioHeader().getTrackLength() *1000;
		} catch (Exception e) {
			Log.e(TAG,"Failed to parse ASF header for file: "+audioFileName);
		}
    	currentPosition = 0;
		// A new media player is made on each call; a listener set later is never attached to it.
		mediaPlayer = new MediaDescriptor(jvlc,"file://"+audioFileName).getMediaPlayer();
		if (playerListener!=null) {
			mediaPlayer.addListener(mediaPlayerListener);
			// Opened is reported at once, with no stream or properties.
			playerListener.opened(null, null);
		}
	}
	public boolean isPlaying() {
		return this.playing;
	}

	public boolean isSeekable() {
		return true;
	}

	public void start() {
		if(mediaPlayer ==null) { return; }
        if (playing) {
            return;
        }
		if(mediaPlayer.willPlay()) { stop(); }
		mediaPlayer.play();
        // Seeks after play() to restore the saved position, unless the duration is unknown (0).
        if (duration > 0) { mediaPlayer.setPosition((float)currentPosition/(float)duration); }
	}

	public int getCurrentPosition() {
		// The long position is narrowed to int.
		return (int)currentPosition;
	}

	public int getDuration() {

		return (int)duration;
	}

	public void seekTo(long pos) {
		currentPosition = pos;
		// The position is sent as a fraction of duration, e.g. 30000/120000 → 0.25. With duration
		// 0 (unknown) no position is sent.
		if (duration > 0) { mediaPlayer.setPosition((float)pos/(float)duration); }
		// libvlc reports no seek, so completion is reported here, on a new thread as BasicPlayer
		// reports SEEKED.
		if(playerListener!=null) {
			// The callback runs on its own thread, so it cannot run before seekTo returns.
			new Thread(new Runnable() {
				public void run() { playerListener.onSeekComplete(); }
			}).start();
		}
	}

	public void setPlayerListener(PlayerListener listener) {
		this.playerListener = listener;

	}

	private MediaPlayerListener mediaPlayerListener = new MediaPlayerListener() {

		public void timeChanged(org.videolan.jvlc.MediaPlayer mp, long newTime) {
			if(playerListener!=null) {
				// The listener gets the raw time, while the stored position is that time divided
				// by 1000, for example 45000 becomes 45.
				playerListener.progress(0, newTime, null, null);
			}
			currentPosition = (newTime / 1000);
		}

		public void stopped(org.videolan.jvlc.MediaPlayer mp) {
			playing = false;
		}

		public void positionChanged(org.videolan.jvlc.MediaPlayer mp) {
		}

		public void playing(org.videolan.jvlc.MediaPlayer mp) {
			playing = true;
			if(playerListener!=null) { playerListener.onPlaying(); }
		}

		public void paused(org.videolan.jvlc.MediaPlayer mp) {
			playing = false;
			if(playerListener!=null) { playerListener.onPaused(); }
		}

		public void errorOccurred(org.videolan.jvlc.MediaPlayer mp) {
			// An error is reported to the listener as a pause.
			playing = false;
			if(playerListener!=null) { playerListener.onPaused(); }

		}

		public void endReached(org.videolan.jvlc.MediaPlayer mp) {
			// Playing is cleared even when the end-of-media report is suppressed.
			playing = false;
			if(disableListeners) { return; }
			if (playerListener!=null) {
				playerListener.onEOM();
			}
		}
	};

}
