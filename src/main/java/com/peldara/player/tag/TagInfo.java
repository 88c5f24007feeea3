/*
 * Format readers are filled by one load call and then queried through the getters; a reader that
 * has no value for a getter returns 0 or null.
 */
package com.peldara.player.tag;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Vector;

import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Metadata of one audio file, read by one of the format readers that MediaTagReader tries in
 * turn. A load throws UnsupportedAudioFileException when the input is of another format, so the
 * next reader can be tried.
 */
public interface TagInfo
{
	public void load(InputStream input) throws IOException, UnsupportedAudioFileException;

	public void load(URL input) throws IOException, UnsupportedAudioFileException;

	/**
	 * The one load that the FileTagInfo readers support; their stream and URL forms throw
	 * RuntimeException.
	 */
	public void load(File input) throws IOException, UnsupportedAudioFileException;

	/**
	 * FileTagInfo readers return 0 here, as they do for the bit rate and channel count.
	 */
	public int getSamplingRate();

	public int getBitRate();

	public int getChannels();

	/**
	 * Get the total play time in milliseconds, or 0 if it is not available.
	 */
	public long getPlayTime();

	public String getTitle();

	public String getArtist();

	public String getAlbum();

	/**
	 * Get the track number with the disc number in the thousands: track 5 of disc 2 gives 2005.
	 */
	public int getTrack();

	public String getGenre();

	public Vector getComment();

	public String getYear();
}
