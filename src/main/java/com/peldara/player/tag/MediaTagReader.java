/*
 * Finds tag data for audio files by trying TagInfo readers one after another until one loads. The
 * first reader that loads is stored in one result map, keyed by the file's absolute path. Scans
 * add to the same map, and getResult hands back that live map. The result's lookup methods turn a
 * missing entry, a missing value or a thrown exception into a default value.
 */
package com.peldara.player.tag;

import com.peldara.player.BuildOptions;
import com.peldara.player.Log;
import com.peldara.player.Trap;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.sound.sampled.UnsupportedAudioFileException;

public class MediaTagReader
{
	private static final String TAG = "MediaTagReader";
	
	/**
	 * Keys are File.getAbsolutePath strings, so lookups must use the same absolute form of the
	 * path.
	 */
	public class MediaTagReaderResult extends HashMap<String,TagInfo> 
	{
		private static final long serialVersionUID = -3914321177054864235L;

		public String getArtistName(String path)
		{
			String result = null;
			
			TagInfo tagInfo = get(path);
			
			try
			{
				if(tagInfo != null)
				{
					// With no entry the result is null. When the entry exists but getArtist
					// returns null, trim throws and the result is "". The album and title lookups
					// below follow the same rule.
					result = tagInfo.getArtist().trim();
				}
			}
			catch(Exception e)
			{
				result = "";
			}
			
			return result;
		}
		
		public String getAlbumTitle(String path)
		{
			String result = null;
			
			TagInfo tagInfo = get(path);
			
			try
			{
				if(tagInfo != null)
				{
					result = tagInfo.getAlbum().trim();
				}
			}
			catch(Exception e)
			{
				result = "";
			}
			
			return result;
		}
		
		public String getSongTitle(String path)
		{
			String result = null;
			
			TagInfo tagInfo = get(path);
			
			try
			{
				if(tagInfo != null)
				{
					result = tagInfo.getTitle().trim();
				}
			}
			catch(Exception e)
			{
				result = "";
			}
			
			return result;
		}
		
		public int getTrackNumber(String path)
		{
			int result = 0;
			
			TagInfo tagInfo = get(path);
			
			try
			{
				// With no entry, tagInfo is null and the call throws, which yields 0.
				result = tagInfo.getTrack();
				
				// Values above 999 are read as disc * 1000 + track, so 2005 gives track 5 here and
				// disc 2 below.
				result = result % 1000;
			}
			catch(Exception e)
			{
				result = 0;
			}
			
			return result;
		}
		
		public int getDiscNumber(String path)
		{
			int result = 0;
			
			TagInfo tagInfo = get(path);
			
			try
			{
				int track = tagInfo.getTrack();
				
				result = track / 1000;
			}
			catch(Exception e)
			{
				result = 0;
			}
			
			return result;
		}
		
		public int getDuration(String path)
		{
			int result = 0;
			
			TagInfo tagInfo = get(path);
			
			try
			{
				// The play time in ms is cast to int, so values above Integer.MAX_VALUE wrap.
				result = (int)tagInfo.getPlayTime();
			}
			catch(Exception e)
			{
				result = 0;
			}
			
			return result;
		}
		
		public boolean hasResultsForPath(String path)
		{
			boolean result = false;
			
			if(get(path) != null)
			{
				result = true;
			}
			
			return result;
		}
	}
	
	private MediaTagReaderResult mResult = null;
	
	public MediaTagReader()
	{
		mResult = new MediaTagReaderResult();
	}
	
	/**
	 * scanFile catches its own exceptions, so one bad file does not stop the loop. The result is
	 * false only if the loop itself throws, for example on a null list, and true even when no file
	 * was recognised.
	 */
	public boolean scanFiles(List<File> files)
	{
		boolean result = false;
		
		try
		{
			if(BuildOptions.isDebugBuild())
			{
				Log.d(TAG,"scanFiles: " + Thread.currentThread().toString());
			}
			
			for (File file : files)
			{
				scanFile(file);
			}
			
			result = true;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
		
		return result;
	}
	
	public boolean scanFiles(File[] files)
	{
		boolean result = false;
		
		try
		{
			if(BuildOptions.isDebugBuild())
			{
				Log.d(TAG,"scanFiles: " + Thread.currentThread().toString());
			}
			
			for (File file : files)
			{
				scanFile(file);
			}
			
			result = true;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
		
		return result;
	}
	
	public boolean scanFile(File file)
	{
		boolean result = false;
		
		try
		{
			TagInfo taginfo = null;
			
			// Order decides which reader wins. MP4 and WMA are tried only for their extensions.
			// The other readers are tried on every remaining file, each one only if every reader
			// before it failed.
			if(taginfo == null && MP4Info.isMP4(file)) taginfo = loadTagInfo(new MP4Info(), file);
			
			if(taginfo == null && WMAInfo.isWMA(file)) taginfo = loadTagInfo(new WMAInfo(), file);
			
			if(taginfo == null) taginfo = loadTagInfo(new MpegInfo(), file);
			
			if(taginfo == null) taginfo = loadTagInfo(new OggVorbisInfo(), file);
			
			if(taginfo == null) taginfo = loadTagInfo(new WaveInfo(), file);
			
			if(taginfo == null) taginfo = loadTagInfo(new FlacInfo(), file);
			
			if(taginfo == null) taginfo = loadTagInfo(new APEInfo(), file);
			
			if(taginfo == null) taginfo = loadTagInfo(new AuInfo(), file);
			
			if(taginfo == null) taginfo = loadTagInfo(new AiffInfo(), file);
			
			if(taginfo != null)
			{
				result = true;
			}
		}
		catch(Exception e)
		{
			// A runtime exception from any reader lands here and skips the readers after it.
			result = false;
		}
		
		return result;
	}
	
	public MediaTagReaderResult getResult()
	{
		return mResult;
	}
	
	/**
	 * Returns the loaded reader, or null when load throws UnsupportedAudioFileException or
	 * IOException. Other exceptions pass up to scanFile.
	 */
	private TagInfo loadTagInfo(TagInfo taginfo, File file)
	{	
		try
		{
			taginfo.load(file);
			// The entry is stored only after load succeeds. Scanning the same path again replaces
			// the earlier entry.
			mResult.put(file.getAbsolutePath(),taginfo);
		}
		catch (UnsupportedAudioFileException ex1)
		{
			taginfo = null;
		}
		catch (IOException ex1)
		{
			Log.d(TAG,ex1.getMessage());
			taginfo = null;
		}

		return taginfo;
	}
}
