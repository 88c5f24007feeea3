/*
 * Holds one audiobook's metadata and its ordered lists of audio files and chapters; a parser fills
 * it through the setters and the player reads it back. Each string setter trims its input and
 * ignores blank values, so a field keeps its previous value unless a non-blank one arrives.
 * getBookCode yields the key that downloadImage uses as the book's directory, so the uuid and book
 * name, or an explicit code, should be set before the cover is downloaded. After release both
 * lists are null, so the list accessors must not be called again.
 */
package com.peldara.player;

import com.peldara.player.util.Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

public class Book 
{
	/**
	 * Audio files in the order they were added; getAudioFile indexes into this order.
	 */
	private List<AudioFile> mAudioFileList;
	/**
	 * Chapters in the order they were added; getChapter indexes into this order.
	 */
	private List<Chapter> mChapterList;
	private String mBookName=null;
	private String mFullBookName=null;
	private String mAuthorName=null;
	private String mNarratorName=null;
	private String mPublisherName=null;
	private String mCopyright=null;
	private String mImageUrl=null;
	private String mImageFileName=null;
	private String mLastModifiedTime=null;
	private String mUuid=null;
	private String mBookCode=null;
	private String mBookDescriptionXmlUrl=null;
	/**
	 * Set by the parser to the sum of all audio file durations once validation passes.
	 */
	private int mBookDuration=0;
	/**
	 * Set by the parser to the sum of all audio file sizes; a long, because the total can exceed
	 * the int range.
	 */
	private long mBookSize=0;
	private String mSeriesName=null;
	private int mSeriesSequence=0;
	
	private static final String TAG="Book";
	
	public Book()
	{
		try				
		{
			// Initial capacity 0; the Vector grows on the first add.
			mAudioFileList = new Vector<AudioFile>(0);
			mChapterList = new Vector<Chapter>(0);
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public void release()
	{
		try				
		{
			mBookName=null;
			mFullBookName=null;
			mAuthorName=null;
			mNarratorName=null;
			mPublisherName=null;
			mCopyright=null;
			mImageUrl=null;
			mImageFileName=null;
			mLastModifiedTime=null;
			mUuid=null;
			mBookCode=null;
			mBookDescriptionXmlUrl=null;
			mSeriesName=null;
			
			// Entries are taken from the front and each is released, so every audio file and
			// chapter is released in list order before the list is dropped.
			while (mAudioFileList.size() > 0)
			{
				AudioFile audioFile = mAudioFileList.remove(0);
				audioFile.release();
			}
			
			mAudioFileList = null;
			
			while (mChapterList.size() > 0)
			{
				Chapter chapter = mChapterList.remove(0);
				chapter.release();
			}
			
			mChapterList = null;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public String getBookName()
	{
		return mBookName;
	}
	
	public void setBookName(String aBookName)
	{
		try
		{
			// A null argument throws NullPointerException at trim, which is caught and reported,
			// leaving the name unchanged; a blank argument is ignored silently.
			aBookName=aBookName.trim();
			
			if (!aBookName.equals(""))
				mBookName=aBookName;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public String getFullBookName()
	{
		return mFullBookName;
	}
	
	public void setFullBookName(String aFullBookName)
	{
		try
		{
			aFullBookName=aFullBookName.trim();
			
			if (!aFullBookName.equals(""))
				mFullBookName=aFullBookName;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public String getAuthorName()
	{
		return mAuthorName;
	}
	
	public void setAuthorName(String aAuthorName)
	{
		try
		{
			aAuthorName=aAuthorName.trim();
			
			if (!aAuthorName.equals(""))
				mAuthorName=aAuthorName;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public String getNarratorName()
	{
		return mNarratorName;
	}
	
	public void setNarratorName(String aNarratorName)
	{
		try
		{
			aNarratorName=aNarratorName.trim();
			
			if (!aNarratorName.equals(""))
				mNarratorName=aNarratorName;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public String getPublisher()
	{
		return mPublisherName;
	}
	
	public void setPublisher(String aPublisherName)
	{
		try
		{
			aPublisherName=aPublisherName.trim();
			
			if (!aPublisherName.equals(""))
				mPublisherName=aPublisherName;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public String getCopyright()
	{
		return mCopyright;
	}
	
	public void setCopyright(String aCopyright)
	{
		try
		{
			aCopyright=aCopyright.trim();
			
			if (!aCopyright.equals(""))
				mCopyright=aCopyright;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public String getImageUrl()
	{
		return mImageUrl;
	}
	
	public void setImageUrl(String aImageUrl)
	{
		try
		{
			aImageUrl=aImageUrl.trim();
			
			if (!aImageUrl.equals(""))
				mImageUrl=aImageUrl;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public void setImageFileName(String aImageFileName)
	{
		try
		{
			// downloadImage also writes this field directly, with the path of the PNG it saved.
			aImageFileName=aImageFileName.trim();
			
			if (!aImageFileName.equals(""))
				mImageFileName=aImageFileName;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public String getImageFileName()
	{
		return mImageFileName;
	}
	
	public void downloadImage()
	{
		// Download the image to the ambling books directory structure

		try
		{
			// With no URL there is nothing to fetch; the method returns silently, as it also does
			// when the download yields no image.
			if (mImageUrl == null)
				return;

			BufferedImage bufferedImage=Utility.downloadImage(mImageUrl);
			
			if (bufferedImage == null)
				return;
			
			// The directory is keyed by getBookCode, so a code or name changed after this call
			// would point to a different directory.
			String directory=DownloadService.getAudiobookDirectory(getBookCode());
			
			if (Utility.createDirectory(directory))
			{
				String filename=directory + "/image.png";
				
				File file=new File(filename);

				// An existing image is removed first so the new download replaces it.
				if (file.exists())
					file.delete();
			
				FileOutputStream fileOutputStream=new FileOutputStream(file);
			
				try
				{
					// The path is recorded only when ImageIO reports that a PNG writer wrote the
					// image; otherwise mImageFileName keeps its earlier value.
					if (ImageIO.write(bufferedImage,"png",file))
						mImageFileName=filename;
				}
				finally
				{
					fileOutputStream.close();
				}
			}
			else
			{
				if (BuildOptions.isDebugBuild())
					Log.e(TAG,"Unable to create directory " + directory);
			}
		}
		catch(Exception e)
		{
			// Any failure is only logged, and only in debug builds; the caller's one sign of it is
			// mImageFileName staying unchanged.
			if (BuildOptions.isDebugBuild())
				Log.e(TAG,"Image could not be downloaded " + e.getMessage());
		}
	}
	
	public String getLastModifiedTime()
	{
		return mLastModifiedTime;
	}
	
	public void setLastModifiedTime(String aLastModifiedTime)
	{
		try
		{
			aLastModifiedTime=aLastModifiedTime.trim();
			
			if (!aLastModifiedTime.equals(""))
				mLastModifiedTime=aLastModifiedTime;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public String getUuid()
	{
		return mUuid;
	}
	
	public void setUuid(String aUuid)
	{
		try
		{
			aUuid=aUuid.trim();
			
			if (!aUuid.equals(""))
				mUuid=aUuid;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public String getBookCode()
	{
		// Get the book code, which is a synthetic key which identifies the audiobook. 
		// This is not the uuid. If no book code was set, it is built from the first
		// eight characters of the uuid and the book name.
		
		if (mBookCode == null)
		{
			// With uuid "0123456789ab" the result is "AB01234567" followed by the cleaned book
			// name; a uuid that is absent or shorter than eight characters is left out entirely.
			if ((mUuid == null) || (mUuid.length() < 8))
				return "AB" + Utility.removeSpacesAndSymbols(mBookName);
			else
				return "AB" + mUuid.substring(0,8) + Utility.removeSpacesAndSymbols(mBookName);
		}
		else
			return mBookCode;
	}
	
	/**
	 * Always derives the code from the first eight uuid characters and the book name, ignoring any
	 * code set through setBookCode.
	 */
	public String getOldBookCode1()
	{
		if ((mUuid == null) || (mUuid.length() < 8))
			return "AB" + Utility.removeSpacesAndSymbols(mBookName);
		else
			return "AB" + mUuid.substring(0,8) + Utility.removeSpacesAndSymbols(mBookName);
	}
	
	public String getOldBookCode2()
	{
		// Same as getOldBookCode1 except that it takes the last eight uuid characters: for
		// "0123456789ab" that gives "AB456789ab" plus the cleaned name.
		if ((mUuid == null) || (mUuid.length() < 8))
			return "AB" + Utility.removeSpacesAndSymbols(mBookName);
		else
			return "AB" + mUuid.substring(mUuid.length() - 8) + Utility.removeSpacesAndSymbols(mBookName);
	}
	
	public void setBookCode(String aBookCode)
	{
		try
		{
			aBookCode=aBookCode.trim();
			
			// A non-blank code overrides the derived one that getBookCode would otherwise build.
			if (!aBookCode.equals(""))
				mBookCode=aBookCode;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public String getBookDescriptionUrl()
	{
		return mBookDescriptionXmlUrl;
	}
	
	public void setBookDescriptionXmlUrl(String aBookDescriptionXmlUrl)
	{
		try
		{
			aBookDescriptionXmlUrl=aBookDescriptionXmlUrl.trim();
			
			if (!aBookDescriptionXmlUrl.equals(""))
				mBookDescriptionXmlUrl=aBookDescriptionXmlUrl;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public int getBookDuration()
	{
		return mBookDuration;
	}

	public void setBookDuration(int aBookDuration)
	{
		// Stored as given, with no range check; the same holds for size and series sequence.
		mBookDuration=aBookDuration;
	}
	
	public long getBookSize()
	{
		return mBookSize;
	}

	public void setBookSize(long aBookSize)
	{
		mBookSize=aBookSize;
	}
	
	public String getSeriesName()
	{
		return mSeriesName;
	}
	
	public void setSeriesName(String aSeriesName)
	{
		try
		{
			aSeriesName=aSeriesName.trim();
			
			if (!aSeriesName.equals(""))
				mSeriesName=aSeriesName;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public int getSeriesSequence()
	{
		return mSeriesSequence;
	}

	public void setSeriesSequence(int aSeriesSequence)
	{
		mSeriesSequence=aSeriesSequence;
	}
	
	public void addAudioFile(AudioFile aAudioFile)
	{
		mAudioFileList.add(aAudioFile);
	}
	
	public AudioFile getAudioFile(int aIndex)
	{
		// Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to
		// getNumberOfAudioFiles() - 1; getChapter behaves the same way.
		return mAudioFileList.get(aIndex);
	}
	
	public int getNumberOfAudioFiles()
	{
		return mAudioFileList.size();
	}
	
	public void addChapter(Chapter aChapter)
	{
		mChapterList.add(aChapter);
	}
	
	public Chapter getChapter(int aIndex)
	{
		return mChapterList.get(aIndex);
	}
	
	public int getNumberOfChapters()
	{
		return mChapterList.size();
	}
}
