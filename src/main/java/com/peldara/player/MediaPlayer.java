/*
 * Wraps a replaceable Player backend that setDataSource picks by file extension. Every control
 * call does nothing, or returns -1, false or true, until setDataSource has created a backend. The
 * stored listener is copied only onto a backend created after it is set. So setPlayerListener must
 * come before the setDataSource call that creates the backend.
 */
package com.peldara.player;

import com.peldara.player.util.Utility;

public class MediaPlayer {
	private static final String TAG = "MediaPlayer";
	
	private Player player = null;
	private PlayerListener playerListener = null;

	public MediaPlayer() {
		if (BuildOptions.isDebugBuild()) {
			Log.i(TAG, "Created");
		}
	}

	public void pause() {
		if (player == null) {
			return;
		}

		if (BuildOptions.isDebugBuild()) {
			Log.i(TAG, "Paused");
		}
		player.pause();
	}

	public void stop() {
		if (player == null) {
			return;
		}

		if (BuildOptions.isDebugBuild()) {
			Log.i(TAG, "Stopped");
		}
		player.stop();
	}

	public void start() {
		if (player == null) {
			return;
		}

		if (BuildOptions.isDebugBuild()) {
			Log.i(TAG, "Started");
		}
		player.start();
	}

	public void reset() {
		if (player == null) {
			return;
		}

		player.reset();
	}

	public int getCurrentPosition() {
		if (player == null) {
			// -1 means no backend exists yet, distinct from a real position of 0.
			return -1;
		}

		return player.getCurrentPosition();
	}

	public int getDuration() {
		if (player == null) {
			return -1;
		}

		return player.getDuration();
	}

	/**
	 * A null name is ignored and keeps the current backend and its source. "song.WMA" matches
	 * case-insensitively and gets a VLCAudioPlayer. Then "a.mp3" stops it and creates a
	 * BasicAudioPlayer.
	 */
	public void setDataSource(String fileName) {
		if (fileName == null) {
			return;
		}

		String extension = Utility.getFileExtension(fileName);

		// WMA files need the VLC backend; everything else uses the basic player.
		if ("wma".equalsIgnoreCase(extension)) {
			// An existing player of the matching kind is reused. A change of file type stops it,
			// replaces it and copies the stored listener onto the new one.
			if (player == null || !(player instanceof VLCAudioPlayer)) {
				// stop() still acts on the outgoing backend here, so it is told to stop before the
				// field is overwritten and it is dropped.
				stop();
				player = new VLCAudioPlayer();

				if (playerListener != null) {
					player.setPlayerListener(playerListener);
				}
			}
		} else {
			if (player == null || !(player instanceof BasicAudioPlayer)) {
				stop();
				player = new BasicAudioPlayer();

				if (playerListener != null) {
					player.setPlayerListener(playerListener);
				}
			}
		}

		player.setDataSource(fileName);
	}

	public boolean isPlaying() {
		if (player == null) {
			return false;
		}

		return player.isPlaying();
	}

	public boolean isSeekable() {
		if (player == null) {
			// Reports true when no backend exists, unlike isPlaying, which reports false.
			return true;
		}

		return player.isSeekable();
	}

	public void seekTo(long pos) {
		if (player == null) {
			return;
		}

		player.seekTo(pos);
	}

	public void setPlayerListener(PlayerListener playerListener) {
		this.playerListener = playerListener;
	}
}
