package com.peldara.player.tag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The WaveInfo class is used to read metadata from Wave audio files.
 * 
 */
public class WaveInfo implements TagInfo
{
	/**
	 * Stays 0 until a load succeeds, which getPlayTime reports as unavailable.
	 */
	protected long totalms = 0;
	protected String location = null;
	protected long size = 0;
	protected int channels = 0;

	/**
	 * Loads song information from a File
	 * 
	 * @param    File from which you want to read info.
	 * @exception If the file does not exist or the file type cannot be recognized.
	 */
	public void load(File input) throws IOException, UnsupportedAudioFileException
	{
		// Size and location are set only for File input. The URL load sets location only, and the
		// stream load sets neither.
		size = input.length();
		location = input.getPath();

		loadInfo(input);
	}

	/**
	 * Loads song information from a URL
	 * 
	 * @param    URL from which you want to read info.
	 * @exception If the URL does not get opened or the file type cannot be recognized.
	 */
	public void load(URL input) throws IOException, UnsupportedAudioFileException
	{
		location = input.toString();

		loadInfo(input);
	}

	/**
	 * Loads song information from an InputStream
	 * 
	 * @param    InputStream from which you want to read info.
	 * @exception If the stream does not have enough data to parse or the file type cannot be recognized.
	 */
	public void load(InputStream input) throws IOException, UnsupportedAudioFileException
	{
		loadInfo(input);
	}

	/**
	 * Get the number of channels (1 for mono, 2 for stereo) in this
	 * audio file.
	 * 
	 * @return Number of channels.
	 */
	public int getChannels()
	{
		return channels;
	}

	/**
	 * Get the length of the song in bytes.
	 * @return	size in bytes.
	 */
	public long getSize()
	{
		return size;
	}

	/**
	 * Get the path or URL where this song information came from.
	 * @return String path
	 */
	public String getLocation()
	{
		return location;
	}

	/**
	 * Get the total play time of a song in milliseconds.
	 * @return Number for audio file, or 0 if this information is not
	 * 			available.
	 */
	public long getPlayTime()
	{
		return totalms;
	}

	/**
	 * Get the Album title of this song.
	 * @return always null, Wave files carry no album tag here.
	 */
	public String getAlbum()
	{
		return null;
	}

	/**
	 * Get the artist name of this song.
	 * @return always null, Wave files carry no artist tag here.
	 */
	public String getArtist()
	{
		return null;
	}

	/**
	 * Get the bit rate in average bits per second.
	 * @return always 0, this information is not available.
	 */
	public int getBitRate()
	{
		return 0;
	}

	/**
	 * Get the comments on the song.
	 * @return always null.
	 */
	public Vector getComment()
	{
		return null;
	}

	/**
	 * Get the song genre.
	 * @return always null.
	 */
	public String getGenre()
	{
		return null;
	}

	/**
	 * Get the sampling rate in hz.
	 * @return always 0, this information is not available.
	 */
	public int getSamplingRate()
	{
		return 0;
	}

	/**
	 * Get the title of this song.
	 * @return always null.
	 */
	public String getTitle()
	{
		return null;
	}

	/**
	 * Get the track number of the song.
	 * @return always 0, this information is not available.
	 */
	public int getTrack()
	{
		return 0;
	}

	/**
	 * Get the song year.
	 * @return always null.
	 */
	public String getYear()
	{
		return null;
	}

	protected void loadInfo(InputStream input) throws IOException, UnsupportedAudioFileException
	{
		AudioFileFormat aff = AudioSystem.getAudioFileFormat(input);
		loadInfo(aff);
	}

	protected void loadInfo(File file) throws IOException, UnsupportedAudioFileException
	{
		AudioFileFormat aff = AudioSystem.getAudioFileFormat(file);
		loadInfo(aff);
		
	}

	protected void loadInfo(URL input) throws IOException, UnsupportedAudioFileException
	{
		AudioFileFormat aff = AudioSystem.getAudioFileFormat(input);
		loadInfo(aff);
		// Only the URL path also runs loadExtendedInfo, which repeats the type check.
		loadExtendedInfo(aff);
	}

	protected void loadInfo(AudioFileFormat aff) throws UnsupportedAudioFileException
	{
		String type = aff.getType().toString();
		// Non-wave input is rejected with UnsupportedAudioFileException, so MediaTagReader moves
		// on to the next reader.
		if (!type.equalsIgnoreCase("wave"))
			throw new UnsupportedAudioFileException("Not Wave audio format");
		channels = aff.getFormat().getChannels();
		double byteLength = aff.getByteLength();
		if (aff.getFormat() != null)
		{
			// play time = bytes / (frames per second * bytes per frame)
			double frameRate = aff.getFormat().getFrameRate();
			double frameSize = aff.getFormat().getFrameSize();
			// Example: 1,764,000 bytes at 44100 frames per second with 4-byte frames (16-bit
			// stereo) is 176,400 bytes per second. That gives 10 s, or 10000 ms. The long cast
			// drops any fractional millisecond.
			totalms = (long) ((byteLength / (frameRate * frameSize)) * 1000);
		}
	}

	/**
	 * Reads no extra fields; it only confirms the wave type.
	 */
	protected void loadExtendedInfo(AudioFileFormat aff) throws IOException, UnsupportedAudioFileException
	{
		String type = aff.getType().toString();
		if (!type.equalsIgnoreCase("wave"))
			throw new UnsupportedAudioFileException("Not Wave audio format");
	}
}
