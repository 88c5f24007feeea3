package com.peldara.player;

import com.peldara.player.util.Utility;

/**
 *	Plays sound files (MP3)
 *
 */

public class SoundPlayer
{
	// Built-in sound files
	public static final String SOUND_BEEP = "beep.mp3"; // beep sound
	public static final String SOUND_BELL = "bell.mp3"; // bell sound
	// Sound files directory
	private static String DIR_SOUNDS = "sounds";
	// Media payer object
	private MediaPlayer mMediaPlayer = null;

	// Static constructor
	static {
		// Sound files path depends on the operating system and edition
		// It is "sounds" or "<Mac application name>/sounds" for the Pro edition on Mac
		if (Utility.isMac() && BuildOptions.isProEdition()) {
			// A relative path. It is joined to the full path below, together with the sound file
			// name.
			DIR_SOUNDS = "Ambling BookPlayer Pro.app/sounds";
		}
	}

	// Constructor
	public SoundPlayer(String strSoundFileName)
	{
		try
		{
			// Initialize the Media player
			mMediaPlayer = new MediaPlayer();
			// Attempt to set the file data source
			mMediaPlayer.setDataSource(Utility.getFullPath(Utility.getFullPath(DIR_SOUNDS), strSoundFileName));
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}

	// Start playing the sound
	public void startPlaying()
	{
		try
		{
			if(mMediaPlayer != null)
			{
				// Stopping first means a repeated call restarts the sound from its start instead
				// of leaving it where it was.
				mMediaPlayer.stop();
			}

			// Seek to the beginning of the sound file
			mMediaPlayer.seekTo(0L);
			// Start playing
			mMediaPlayer.start();
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}

	// Stop playing the sound
	public void stopPlaying()
	{
		try
		{
			// Make sure the media player is valid and playing the file
			if(mMediaPlayer != null && mMediaPlayer.isPlaying())
			{
				// Stop playing the file
				mMediaPlayer.stop();
			}
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}

} // SoundPlayer
