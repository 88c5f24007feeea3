/*
 * Delegates to loadTags with "ogg", which reads the file as Ogg whatever its extension.
 */
package com.peldara.player.tag;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads Ogg Vorbis comments and play time through jaudiotagger.
 */
public class OggVorbisInfo extends FileTagInfo
{
	public void load(File input) throws IOException, UnsupportedAudioFileException
	{
		loadTags(input, "ogg");
	}
}
