package com.peldara.player.tag;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

/**
 * Reads MPEG audio (MP3) through mp3spi. The format is recognised by content, so a file renamed
 * to .ab still reads; mp3spi rejects Wave, AU, AIFF, APE, FLAC and Ogg streams.
 */
public class MpegInfo extends FileTagInfo
{
	public void load(File input) throws IOException, UnsupportedAudioFileException
	{
		Map<String,Object> properties = new MpegAudioFileReader().getAudioFileFormat(input).properties();
		title = (String) properties.get("title");
		artist = (String) properties.get("author");
		album = (String) properties.get("album");
		track = (String) properties.get("mp3.id3tag.track");
		disc = (String) properties.get("mp3.id3tag.disc");
		// mp3spi gives the duration in microseconds.
		totalms = (Long) properties.get("duration") / 1000;
	}
}
