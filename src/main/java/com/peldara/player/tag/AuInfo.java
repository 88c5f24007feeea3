/*
 * Accepts a file only when JavaSound reports its type as AU, and takes its play time from the
 * frame count and frame rate.
 */
package com.peldara.player.tag;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads the play time of Sun AU files, such as recorded voice notes. AU files carry no tags.
 */
public class AuInfo extends FileTagInfo
{
	public void load(File input) throws IOException, UnsupportedAudioFileException
	{
		loadFormat(input, "AU");
	}
}
