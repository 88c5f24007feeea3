/*
 * Accepts a file only when JavaSound reports its type as AIFF or AIFF-C, and takes its play time
 * from the frame count.
 */
package com.peldara.player.tag;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Reads the play time of AIFF and AIFF-C files. Tags are not read.
 */
public class AiffInfo extends FileTagInfo
{
	public void load(File input) throws IOException, UnsupportedAudioFileException
	{
		loadFormat(input, "AIFF", "AIFF-C");
	}
}
