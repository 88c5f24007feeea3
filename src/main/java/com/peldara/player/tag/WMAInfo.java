/*
 * Reads header and tag data from ASF (wma) files through jaudiotagger's AsfFileReader, and only
 * from a File. The stream and URL loads always throw. The getters read the stored header and tag.
 * The tag getters return null or 0 when there is no tag, while the header getters dereference
 * header and need a successful load first.
 */
package com.peldara.player.tag;

import com.peldara.player.util.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.asf.AsfFileReader;
import org.jaudiotagger.tag.Tag;

public class WMAInfo implements TagInfo
{
	public static boolean isWMA(File file)
	{
		String extension = Utility.getFileExtension(file.getName());
		if ("wma".equalsIgnoreCase(extension))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Both stay null until load(File) succeeds.
	 */
	private AudioHeader header = null;
	private Tag tag = null;

	public void load(InputStream input) throws IOException, UnsupportedAudioFileException
	{
		throw new RuntimeException("Loading ASF tag info from InputStream is not supported.");
	}

	public void load(URL input) throws IOException, UnsupportedAudioFileException
	{
		throw new RuntimeException("Loading ASF tag info from URL is not supported.");
	}

	public void load(File input) throws IOException, UnsupportedAudioFileException
	{
		AudioFile af;
		try
		{
			AsfFileReader reader = new AsfFileReader();
			af = reader.read(input);
			loadInfo(af);
		}
		catch(Exception e)
		{
			// Every read failure becomes UnsupportedAudioFileException, so MediaTagReader moves on
			// to its next reader.
			throw new UnsupportedAudioFileException();
		}
	} 
	
	public int getSamplingRate()
	{
		// The header holds these values as strings; one that is not a plain integer throws
		// NumberFormatException.
		return Integer.parseInt(header.getSampleRate());
	}

	public int getBitRate()
	{
		return Integer.parseInt(header.getBitRate());
	}

	public int getChannels()
	{
		return Integer.parseInt(header.getChannels());
	}

	public long getPlayTime()
	{
		// Track length is in seconds, so 215 becomes 215000 ms.
		return header.getTrackLength() * 1000;
	}

	public String getTitle()
	{
		if (tag == null)
			return null;
		else
			return tag.getFirst("TITLE");
	}

	public String getArtist()
	{
		if (tag == null)
			return null;
		else
			return tag.getFirst("AUTHOR");
	}

	public String getAlbum()
	{
		if (tag == null)
			return null;
		else
			return tag.getFirst("WM/AlbumTitle");
	}

	public int getTrack()
	{
		if (tag == null)
		{
			return 0;
		}
		else
		{
			// A missing or non-numeric track field throws NumberFormatException; MediaTagReader's
			// track and disc lookups turn that into 0.
			return Integer.parseInt(tag.getFirst("WM/TrackNumber"));
		}
	}

	public String getGenre()
	{
		if (tag == null)
		{
			return null;
		}
		else
		{
			return tag.getFirst("WM/Genre");
		}
	}

	public String getYear()
	{
		if (tag == null)
		{
			return null;
		}
		else
		{
			return tag.getFirst("WM/Year");
		}
	}

	public Vector getComment()
	{
		return null;
	}

	protected void loadInfo(AudioFile af) throws UnsupportedAudioFileException
	{
		header = af.getAudioHeader();
		tag = af.getTag();
	}

}
