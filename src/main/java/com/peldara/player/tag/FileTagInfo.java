/*
 * Subclasses implement load(File) by calling loadTags for jaudiotagger formats, loadFormat for
 * JavaSound formats, or their own parser. Each path fills the protected fields, which the getters
 * return as they are; only getTrack combines two of them. The stream and URL loads throw
 * RuntimeException instead of reading.
 */
package com.peldara.player.tag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * Base of the readers that load only from a File and keep title, artist, album, track, disc and
 * play time. The other getters return 0 or null.
 */
abstract class FileTagInfo implements TagInfo
{
	protected String title = null;
	protected String artist = null;
	protected String album = null;
	/**
	 * Track and disc as stored in the tag, e.g. "5/12" or "2".
	 */
	protected String track = null;
	protected String disc = null;
	/**
	 * Stays 0 until a load sets it, which getPlayTime reports as not available.
	 */
	protected long totalms = 0;

	public void load(InputStream input) throws IOException, UnsupportedAudioFileException
	{
		// A RuntimeException, not UnsupportedAudioFileException, so a caller that moves on to the
		// next reader on that exception does not catch this one.
		throw new RuntimeException("Loading tag info from InputStream is not supported.");
	}

	public void load(URL input) throws IOException, UnsupportedAudioFileException
	{
		throw new RuntimeException("Loading tag info from URL is not supported.");
	}

	public int getSamplingRate()
	{
		return 0;
	}

	public int getBitRate()
	{
		return 0;
	}

	public int getChannels()
	{
		return 0;
	}

	public long getPlayTime()
	{
		return totalms;
	}

	public String getTitle()
	{
		return title;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public int getTrack()
	{
		// Track "5/12" on disc "2/3" gives 2005. parseInt throws on a non-numeric field, which
		// MediaTagReader reports as track and disc 0.
		return number(disc) * 1000 + number(track);
	}

	public String getGenre()
	{
		return null;
	}

	public Vector getComment()
	{
		return null;
	}

	public String getYear()
	{
		return null;
	}

	/**
	 * The number before any "/", or 0 for a missing or empty field.
	 */
	private static int number(String field)
	{
		if (field == null || field.trim().isEmpty())
			return 0;
		// Both sides of the slash are trimmed, so " 7 / 9" gives 7.
		return Integer.parseInt(field.split("/")[0].trim());
	}

	/**
	 * Reads tags and play time through jaudiotagger as the given format ("ogg", "flac"), whatever
	 * the file extension.
	 */
	protected void loadTags(File input, String format) throws UnsupportedAudioFileException
	{
		try
		{
			AudioFile af = AudioFileIO.readAs(input, format);
			// The precise track length is in seconds, so 3.5 s becomes 3500 ms after rounding.
			totalms = Math.round(af.getAudioHeader().getPreciseTrackLength() * 1000);
			Tag tag = af.getTag();
			// A file with no tag still sets totalms but leaves the text fields at null.
			if (tag != null)
			{
				title = tag.getFirst(FieldKey.TITLE);
				artist = tag.getFirst(FieldKey.ARTIST);
				album = tag.getFirst(FieldKey.ALBUM);
				track = tag.getFirst(FieldKey.TRACK);
				disc = tag.getFirst(FieldKey.DISC_NO);
			}
		}
		catch (Exception e)
		{
			// Any read failure becomes UnsupportedAudioFileException, so MediaTagReader tries the
			// next reader.
			throw new UnsupportedAudioFileException("Not " + format + " audio format");
		}
	}

	/**
	 * Reads the play time through JavaSound, accepting only the given file types ("AU", "AIFF").
	 */
	protected void loadFormat(File input, String... types) throws IOException, UnsupportedAudioFileException
	{
		// JavaSound throws UnsupportedAudioFileException itself for a file it recognises as no
		// type, before the accepted list is checked.
		AudioFileFormat aff = AudioSystem.getAudioFileFormat(input);
		String type = aff.getType().toString();
		for (String accepted : types)
		{
			if (type.equalsIgnoreCase(accepted))
			{
				// Example: 154350 frames at 44100 frames per second gives 3500 ms.
				totalms = (long) (aff.getFrameLength() * 1000.0 / aff.getFormat().getFrameRate());
				return;
			}
		}
		// A recognised file of a type not in the list is rejected the same way, with only the
		// first accepted type named in the message.
		throw new UnsupportedAudioFileException("Not " + types[0] + " audio format");
	}
}
