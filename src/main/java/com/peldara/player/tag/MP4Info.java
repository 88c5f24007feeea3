/*
 * Reads the play time of AAC audio held in an MP4 container, using the JAAD library; the artist,
 * title, rate and other tag getters return -1 or null. Each public load records what it can about
 * the source and hands it to the matching loadInfo. That loadInfo gets an AudioFileFormat from
 * AACAudioFileReader, opens an MP4Container over the data, and passes both to
 * loadInfo(AudioFileFormat, MP4Container). There the type is checked and the duration is stored in
 * totalms, which getPlayTime returns.
 */
package com.peldara.player.tag;

import com.peldara.player.util.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.sourceforge.jaad.mp4.MP4Container;
import net.sourceforge.jaad.spi.javasound.AACAudioFileReader;

public class MP4Info implements TagInfo
{
	public static boolean isMP4(File file)
	{
		String extension = Utility.getFileExtension(file.getName());
		// Matches m4a, mp4 and m4b in any letter case, and nothing else.
		if (!(("m4a".equalsIgnoreCase(extension)) || ("mp4".equalsIgnoreCase(extension)) || ("m4b".equalsIgnoreCase(extension))))
		{
			return false;
		}
		return true;
	}	
	
	public static boolean isAAC(File file)
	{
		String extension = Utility.getFileExtension(file.getName());
		if ("aac".equalsIgnoreCase(extension))
		{
			return true;
		}
		return false;
	}	
	
	/**
	 * Stays 0 until a load passes the AAC type check.
	 */
	protected long totalms = 0;
	protected long size = 0;
	protected String location = null;

	public void load(File input) throws IOException, UnsupportedAudioFileException
	{
		size = input.length();
		location = input.getPath();
		loadInfo(input);
	}

	public void load(URL input) throws IOException, UnsupportedAudioFileException
	{
		location = input.toString();
		loadInfo(input);
	}

	/**
	 * A stream carries no length or path, so size stays 0 and location stays null.
	 */
	public void load(InputStream input) throws IOException, UnsupportedAudioFileException
	{
		loadInfo(input);
	}

	public long getSize()
	{
		return size;
	}

	public String getLocation()
	{
		return location;
	}

	/**
	 * -1 marks a value this class never reads; MediaTagReader turns a -1 track into track -1 %
	 * 1000 = -1 and disc -1 / 1000 = 0.
	 */
	public int getChannels()
	{
		return -1;
	}

	public int getSamplingRate()
	{
		return -1;
	}

	public int getBitsPerSample()
	{
		return -1;
	}

	public Vector getComment()
	{
		return null;
	}

	public String getYear()
	{
		return null;
	}

	public String getGenre()
	{
		return null;
	}

	public int getTrack()
	{
		return -1;
	}

	public String getAlbum()
	{
		return null;
	}

	public String getArtist()
	{
		return null;
	}

	public String getTitle()
	{
		return null;
	}

	public long getPlayTime()
	{
		return totalms;
	}

	public int getBitRate()
	{
		return -1;
	}

	protected void loadInfo(InputStream input) throws IOException, UnsupportedAudioFileException
	{
		AACAudioFileReader aac = new AACAudioFileReader();
		AudioFileFormat aff = aac.getAudioFileFormat(input);
		loadInfo(aff, new MP4Container(input));
	}

	protected void loadInfo(File file) throws IOException, UnsupportedAudioFileException
	{
		AACAudioFileReader aac = new AACAudioFileReader();
		AudioFileFormat aff = aac.getAudioFileFormat(file);
		// The RandomAccessFile is closed in the finally block, even when building the container
		// throws.
		RandomAccessFile input = new RandomAccessFile(file, "r");
		try
		{
			loadInfo(aff, new MP4Container(input));
		}
		finally
		{
			input.close();
		}
	}

	protected void loadInfo(AudioFileFormat aff, MP4Container container) throws UnsupportedAudioFileException
	{
		String type = aff.getType().toString();
		// Any type other than aac is rejected here, before the duration is read.
		if (!type.equalsIgnoreCase("aac"))
			throw new UnsupportedAudioFileException("Not AAC audio format");
		// The movie duration is in seconds, so a duration of 3.2505 becomes 3250.5 and rounds to
		// 3251 ms.
		totalms = Math.round(container.getMovie().getDuration() * 1000);
	}

	protected void loadInfo(URL input) throws IOException, UnsupportedAudioFileException
	{
		AACAudioFileReader aac = new AACAudioFileReader();
		AudioFileFormat aff = aac.getAudioFileFormat(input);
		// The URL is read as a stream, as the AAC reader reads it, so a file URL and a web URL both
		// load.
		InputStream stream = input.openStream();
		try
		{
			loadInfo(aff, new MP4Container(stream));
		}
		finally
		{
			stream.close();
		}
	}
}
