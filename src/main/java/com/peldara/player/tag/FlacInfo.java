/*
 * Delegates to loadTags with "flac", so any jaudiotagger failure reaches the caller as
 * UnsupportedAudioFileException.
 */
package com.peldara.player.tag;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads FLAC Vorbis comments and play time through jaudiotagger.
 */
public class FlacInfo extends FileTagInfo
{
	public void load(File input) throws IOException, UnsupportedAudioFileException
	{
		loadTags(input, "flac");
	}
}
