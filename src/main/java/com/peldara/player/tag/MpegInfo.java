/*
 * Tags come from mp3spi's property map and the play time from jaudiotagger's MP3AudioHeader, so
 * the file is parsed twice. If mp3spi rejects the file, load ends before any field is set.
 */
package com.peldara.player.tag;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;

/**
 * Reads MPEG audio (MP3) through mp3spi. The format is recognised by content, so a file renamed
 * to .ab still reads; mp3spi rejects Wave, AU, AIFF, APE, FLAC and Ogg streams.
 */
public class MpegInfo extends FileTagInfo
{
	public void load(File input) throws IOException, UnsupportedAudioFileException
	{
		Map<String,Object> properties = new MpegAudioFileReader().getAudioFileFormat(input).properties();
		// The casts expect String values; a key missing from the map leaves its field null.
		title = (String) properties.get("title");
		artist = (String) properties.get("author");
		album = (String) properties.get("album");
		track = (String) properties.get("mp3.id3tag.track");
		disc = (String) properties.get("mp3.id3tag.disc");
		// mp3spi's duration counts every frame at the first frame's bit rate, which a Xing/Info
		// frame need not share; jaudiotagger's header reads the frame count that it holds.
		try
		{
			totalms = Math.round(new MP3AudioHeader(input).getPreciseTrackLength() * 1000);
		}
		catch (InvalidAudioFrameException e)
		{
			// Converted so that a caller trying one reader after another moves on instead of
			// stopping on a jaudiotagger exception.
			throw new UnsupportedAudioFileException(e.getMessage());
		}
	}
}
