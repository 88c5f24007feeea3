/*
 * Builds a Book from an audiobook XML description as a SAX content handler. startElement opens the
 * audiobook, audio_file and chapter objects, characters collects text, and endElement stores each
 * finished leaf value on the open object and attaches completed audio files and chapters to the
 * book. The audiobook end tag runs checkIfBookInformationIsValid, which totals durations and sizes
 * and marks the book complete; endDocument discards any book that never got that far, so getBook
 * then returns null. The constructor flag chooses between a remote description, where URLs, uuid
 * and codes are taken, and a local one, where file names are taken and sizes and durations are
 * re-read from disk.
 */
package com.peldara.player;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BookHandler extends DefaultHandler
{
	/**
	 * Becomes true only when validation passes; after that, any further start or end tag makes the
	 * parse fail.
	 */
	private boolean mBookInformationIsComplete=false;
	private boolean mIsLocalBookDescriptionFile=false;
	private Book mBook=null;
	/**
	 * The audio file or chapter currently open; each is null between its end tag and the next
	 * start, and at most one of the two is open at a time.
	 */
	private AudioFile mAudio=null;
	private Chapter mChapter=null;
	/**
	 * Sequence numbers assigned in document order, starting at 1.
	 */
	private int mNextAudioFileSequence=1;
	private int mNextChapterSequence=1;
	/**
	 * Text of the current element; it is cleared at every start and end tag, so it only ever holds
	 * text seen since the last tag.
	 */
	private StringBuffer mStringBuffer = new StringBuffer();
	
	public BookHandler(boolean aIsLocalBookDescriptionFile)
	{
		mIsLocalBookDescriptionFile=aIsLocalBookDescriptionFile;
	}
	
	/**
	 * Passing false drops the handler's references but leaves the Book usable by a caller that
	 * already fetched it with getBook; the handler must not parse again, because its buffer is set
	 * to null.
	 */
	public void release(boolean aReleaseBook)
	{
		try
		{
			if (mBook != null)
			{
				if (aReleaseBook == true)
					mBook.release();
				
				mBook=null;
			}
			
			if (mAudio != null)
			{
				mAudio.release();
				mAudio=null;
			}
			
			if (mChapter != null)
			{
				mChapter.release();
				mChapter=null;
			}
			
			mStringBuffer=null;
		}
		catch(Exception e)
		{
			Trap.display(e);
		}
	}
	
	public Book getBook()
	{
		return mBook;
	}
	
    public void characters(char [] aCharacterArray, int aStartIndex, int aLength)
    {
    	try
    	{
    		// SAX may deliver one element's text in several calls, so the pieces are appended
    		// rather than assigned.
    		mStringBuffer.append(aCharacterArray,aStartIndex,aLength);
    	}
    	catch(Exception e)
    	{
       		Trap.display(e);
    	}
    }
    
    public void startDocument()
    {
    	mBookInformationIsComplete=false;
    }
    
    public void endDocument()
    {
    	try
    	{
    		// A document that ended without a valid closing audiobook releases the partly built
    		// book, so callers see null from getBook.
    		if (mBookInformationIsComplete == false)
    			release(true);
    	}
    	catch(Exception e)
    	{
    		Trap.display(e);
    	}
    }
    
    public void startElement(String aUri, String aLocalName, String aQualifiedName, Attributes aAttributesList) throws SAXException
    {
    	// Every time a new element is encountered, this method is called
    	
    	if ((aLocalName==null) || ("".equals(aLocalName)))
    	{
    		// Without namespace processing the local name can be empty, so the qualified name is
    		// used instead.
    		aLocalName=aQualifiedName;
    	}
    	
    	if (mBookInformationIsComplete == true)
    		throw new SAXException("Found element " + aLocalName + " after end of audiobook");
    	
    	if (aLocalName.equalsIgnoreCase("audiobook") == true)
    	{
    		// A new audiobook element replaces any book in progress.
    		mBook=new Book();
    	}
    	else
    	{
     		if (mBook == null)
    			throw new SAXException("Element " + aLocalName + " is not part of an audiobook");

    		if (aLocalName.equalsIgnoreCase("audio_file"))
    		{
       			// Audio files and chapters are siblings and never nested, so a new start is
       			// rejected while either one is open.
       			if (mAudio != null)
    				throw new SAXException("Found an audio_file start inside an audio_file");
       			
       			if (mChapter != null)
    				throw new SAXException("Found an audio_file start inside a chapter");
   				
       			mAudio=new AudioFile();
       			
       			mAudio.setSequence(mNextAudioFileSequence);
       			
       			mNextAudioFileSequence++;
    		}
    		else
    		if (aLocalName.equalsIgnoreCase("chapter"))
    		{
       			if (mChapter != null)
    				throw new SAXException("Found a chapter start inside a chapter");
    			
       			if (mAudio != null)
       				throw new SAXException("Found a chapter start inside an audio_file");
    			
    			mChapter=new Chapter();
       			
       			mChapter.setSequence(mNextChapterSequence);
       			
       			mNextChapterSequence++;
    		}
    	}
    	
    	// Clear the string buffer
    	
    	clearStringBuffer();
    }
 
	public void endElement(String aUri, String aLocalName, String aQualifiedName) throws SAXException
	{
  		// Every time the end of an element is encountered, this method is called. Parse the
  		// completed element.

		if ((aLocalName==null) || ("".equals(aLocalName)))
    	{
    		aLocalName=aQualifiedName;
    	}

   		if (mBook == null)
			throw new SAXException("End element " + aLocalName + " is not part of an audiobook");
		
 		if (mBookInformationIsComplete == true)
			throw new SAXException("Found end element " + aLocalName + " after end of audiobook");

 		// Trimming makes whitespace-only content count as empty, which routes the tag to the
 		// structural branch below.
 		String stringValue=mStringBuffer.toString().trim();
   		
       		// Leaf elements carry text. The audio_file, chapter and audiobook end tags are only
       		// recognised in the else branch; this works because the end of their last child
       		// cleared the buffer, leaving only whitespace.
       		if (!stringValue.equals(""))
    		{
    			if (aLocalName.equalsIgnoreCase("file_url"))
    			{
    				if (mAudio == null)
    					throw new SAXException("End " + aLocalName + "is not inside an audiobook");
    		
    				// Remote descriptions keep the download URL; local ones ignore file_url and
    				// rely on file_name.
    				if (mIsLocalBookDescriptionFile == false)
    					mAudio.setInternetUrl(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("heading"))
    			{
       				if (mChapter == null)
    					throw new SAXException("End " + aLocalName + "is not inside a chapter");
    		
    				mChapter.setHeading(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("title"))
    			{
    				if (mChapter == null)
    					throw new SAXException("End " + aLocalName + "is not inside a chapter");
    		
    				mChapter.setTitle(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("file_name") == true)
    			{
    				if (mAudio == null)
    					throw new SAXException("End " + aLocalName + "is not inside an audiobook");
    		
    				if (mIsLocalBookDescriptionFile == true)
    					mAudio.setLocalFileName(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("duration"))
    			{
       				try
    				{
    					int duration=Integer.parseInt(stringValue);
    					
    					// The duration belongs to the open chapter if there is one, otherwise to
    					// the open audio file.
    					if (mChapter != null)
    						mChapter.setDuration(duration);
    					else
       					if (mAudio != null)
	    					mAudio.setDuration(duration);
       					else
        					throw new SAXException("End " + aLocalName + "is not inside an audiobook or chapter");
    				}
    				catch(Exception e)
    				{
    					throw new SAXException("Found invalid duration value " + stringValue);
    				}
    			}
       			else
         		if (aLocalName.equalsIgnoreCase("file_size"))
    			{
       				if (mAudio == null)
    					throw new SAXException("End " + aLocalName + "is not inside an audiobook");
       				
       				try
    				{
    					// Values beyond the int range, such as 3000000000, fail to parse and abort
    					// with an invalid file_size error.
    					int fileSize=Integer.parseInt(stringValue);
   						mAudio.setFileSize(fileSize);
       				}
    				catch(Exception e)
    				{
    					throw new SAXException("Found invalid file_size " + stringValue);
    				}
       		
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("book_name") == true)
    			{
    				mBook.setBookName(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("author_name") == true)
    			{
    				mBook.setAuthorName(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("narrator_name") == true)
    			{
    				mBook.setNarratorName(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("publisher") == true)
    			{
    				mBook.setPublisher(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("copyright") == true)
    			{
    				mBook.setCopyright(stringValue);
    			}
    			else
    			if ((aLocalName.equalsIgnoreCase("image_url") == true)
    			|| (aLocalName.equalsIgnoreCase("album_cover") == true))
    			{
                   // image_url and album_cover set the same field, so whichever ends last wins;
                   // local descriptions ignore both.
                   if (mIsLocalBookDescriptionFile == false)
                    mBook.setImageUrl(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("image_file_name") == true)
    			{
                   if (mIsLocalBookDescriptionFile == true)
    				   mBook.setImageFileName(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("uuid") == true)
    			{
                   if (mIsLocalBookDescriptionFile == false)
    				   mBook.setUuid(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("last_modified") == true)
    			{
                   if (mIsLocalBookDescriptionFile == false)
    				   mBook.setLastModifiedTime(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("book_code") == true)
    			{
                   if (mIsLocalBookDescriptionFile == false)
    				   mBook.setBookCode(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("series_sequence"))
    			{
    				try
    				{
    					int seriesSequence=Integer.parseInt(stringValue);
    					mBook.setSeriesSequence(seriesSequence);
    				}
    				catch(Exception e)
    				{
    					throw new SAXException("Invalid series sequence value " + stringValue);
    				}
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("full_book_name") == true)
    			{
    				mBook.setFullBookName(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("series_name") == true)
    			{
    				mBook.setSeriesName(stringValue);
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("slug") == true)
    			{
    				// A slug tag also holds the book code
    				
    				mBook.setBookCode(stringValue);
    			}
    			else
    			{
        			// Unknown leaf elements are fatal only in debug builds; release builds skip
        			// them.
        			if(BuildOptions.isDebugBuild() == true)
        				throw new SAXException("Unexpected end element " + aLocalName + " with value " + stringValue);
    			}
    		}
    		else
    		{
    			if (aLocalName.equalsIgnoreCase("audio_file") == true)
    			{
    				if (mAudio != null)
    				{
    					// An audio file is accepted only with the locator its mode uses: a local
    					// file name or a remote URL.
    					if (mIsLocalBookDescriptionFile == true)
    					{
    						if (mAudio.getFileName() == null)
    							throw new SAXException("Found audio_file end without a file_name");
    					}
    					else
    					{
    						if (mAudio.getInternetUrl()  == null)
    							throw new SAXException("Found audio_file end without a file_url");
    					}
    				
    					mBook.addAudioFile(mAudio);
    					mAudio=null;
    				}
    				else
    					throw new SAXException("Found audio_file end without a previous audio_file start");
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("chapter") == true)
    			{
    				if (mChapter != null)
    				{
    					// A chapter without a heading is rejected, whatever else it holds.
    					if (mChapter.getHeading()  == null)
    						throw new SAXException("Found chapter end without a heading");
    					
    					mBook.addChapter(mChapter);
    					mChapter=null;
    				}
    				else
    					throw new SAXException("Found chapter end without a previous chapter start");
    			}
    			else
    			if (aLocalName.equalsIgnoreCase("audiobook") == true)
    			{
    				// Throws on invalid content; on success it sets the completion flag that
    				// endDocument checks.
    				checkIfBookInformationIsValid();
    			}
     	    	else
    	    	{
    				if (BuildOptions.isDebugBuild() == true)
    				{
    					// An empty title or file_size is tolerated even in debug builds; any other
    					// unrecognised empty element fails there.
    					if  ((aLocalName.equalsIgnoreCase("title") == false)
    					&& (aLocalName.equalsIgnoreCase("file_size") == false)
    					)
    					{
    						throw new SAXException("Unexpected end element " + aLocalName + " with no value");
    					}
    				}
    			}
    		}
    	
       		// Clear the string buffer
    	
    		clearStringBuffer();
	}
 
	public void checkIfBookInformationIsValid() throws SAXException
	{
		// Basic checks to make sure that book information is okay for ambling books.
		
		// The book name must be supplied.
		
  		if (mBook.getBookName() == null)
			throw new SAXException("Book name was not specified");
   		
		// At least one audio file must be specified.
		
   		int numberOfAudioFiles=mBook.getNumberOfAudioFiles();
   		
   		// Each of these checks throws SAXException, so the book never gets marked complete and
   		// endDocument discards it.
   		if (numberOfAudioFiles == 0)
			throw new SAXException("No audio files were specified");
   		
    	// At least one chapter must be specified

  		int numberOfChapters=mBook.getNumberOfChapters();
   		
  		if (numberOfChapters == 0)
			throw new SAXException("No chapters were specified");
   		
    	// Make sure that the total audio file duration matches the total chapter duration.
    	
    	// Note that we do allow a chapter duration of zero. In this case you can't rely
    	// on the mapping of chapters to audio files.

    	// Be very careful with data types in the code below.
    	
    	int audioFileTimePosition=0;
    	long bookSize=0;
    	int chapterTimePosition=0;
    	boolean zeroChapterDuration=false;
    	boolean zeroAudioFileDuration=false;

    	// For local descriptions each file's size and duration are re-read first, and chapter
    	// durations adjusted to match, so the chapter totals are summed only after every audio
    	// file has been processed; the position passed in is the sum of the earlier files'
    	// durations.
    	for (int x=0; x < numberOfAudioFiles; x++)
    	{
    		AudioFile audioFile=mBook.getAudioFile(x);
    		
    		if (mIsLocalBookDescriptionFile == true)
    			readLocalFileSettings(audioFile,audioFileTimePosition);
    		
    		int currentDuration=audioFile.getDuration();
    		
    		if (currentDuration == 0)
    			zeroAudioFileDuration=true;
    		
    		audioFileTimePosition+=currentDuration;
    		bookSize+=audioFile.getFileSize();
    	}
    	
    	for (int x=0; x < numberOfChapters; x++)
    	{
    		Chapter chapter=mBook.getChapter(x);
    		
    		if (chapter.getDuration() == 0)
    			zeroChapterDuration=true;
    		
    		chapterTimePosition+=chapter.getDuration();
    	}
    	
    	// With audio durations 100 and 200 and chapters 120 and 180, both totals are 300 and the
    	// check passes; chapters of 120 and 200 total 320 and fail.
    	if (audioFileTimePosition != chapterTimePosition)
    	{
    		throw new SAXException("Audio file durations " + audioFileTimePosition + " and chapter durations " + chapterTimePosition + " do not match");
    	}
    	else
    	if (numberOfAudioFiles != numberOfChapters)
    	{
    		// When the counts differ, chapters cannot be paired with files one to one, so zero
    		// durations are rejected. Three files of 100 and two chapters of 150 both total 300,
    		// contain no zeros, and are accepted.
    		if (zeroAudioFileDuration == true)
    		{
     			throw new SAXException("Some audio files have zero duration and the number of audio files " + numberOfAudioFiles + " does not match the number of chapters " + numberOfChapters);
    		}
    		
    		if (zeroChapterDuration == true)
    		{
    			throw new SAXException("Some chapters have zero duration and the number of audio files " + numberOfAudioFiles + " does not match the number of chapters " + numberOfChapters);
    		}
    		
    		if (audioFileTimePosition == 0)
    		{
    			// Durations are not available for either audio files or chapters
    			
     			throw new SAXException("No audio file durations were specified and the number of audio files " + numberOfAudioFiles + " does not match the number of chapters " + numberOfChapters);
   		}
    	}

    	try
    	{
    		// At this point the audio total equals the chapter total, so either could serve as the
    		// book's duration.
    		mBook.setBookDuration(audioFileTimePosition);
    		mBook.setBookSize(bookSize);
    	
    		mBookInformationIsComplete=true;
    	}
    	catch(Exception e)
    	{
    		Trap.display(e);
    	}
	}

	private void clearStringBuffer()
	{
		try
		{
			// delete returns the same buffer, so the assignment keeps the same object.
			int stringBufferLength=mStringBuffer.length();
		
			if (stringBufferLength > 0)
				mStringBuffer=mStringBuffer.delete(0, stringBufferLength);
		}
		catch(Exception e)
    	{
    		Trap.display(e);
    	}
	}
	
	private void readLocalFileSettings(AudioFile aAudioFile,int aStartTimePosition)
	{
		// If the local file exists, read the audio file size and duration.
		
		// Throw an exception if the local audio file does not exist or is not an audio file.
		
		String filename=aAudioFile.getFileName();
		
    	File file=new File(filename);
    	
    	if (file.exists())
    	{
    		try
    		{
    			// The size on disk replaces any file_size value from the description.
    			long fileSize=file.length();
    			
    			aAudioFile.setFileSize(fileSize);
    			
    			MediaPlayer mediaPlayer=new MediaPlayer();
			
    			// If the next line fails the file is not an audio file
    			
    			mediaPlayer.setDataSource(filename);
    			
    			int duration=mediaPlayer.getDuration();
    			
    			int existingDuration=aAudioFile.getDuration();
    			
    			// Example: files of 100 and 200 with chapters of 100 and 200. If the second file
    			// measures 210, the start is 100, the end 300 and the delta 10, so the chapter
    			// ending at 300 grows to 210 and the totals stay equal.
    			if (duration != existingDuration)
    			{
    				// Update the audio file duration and update the chapter durations accordingly
    				
    	    		int durationDelta=duration - existingDuration;
        			int audioFileEndTimePosition=aStartTimePosition + existingDuration;
    				
        			adjustChapterDuration(audioFileEndTimePosition,durationDelta);
    				
    				aAudioFile.setDuration(duration);
    			}
    		}
    		catch(Exception e)
    		{
    			// Any failure, including setDataSource rejecting the file, becomes an unchecked
    			// RuntimeException naming the file, unlike the SAXException used for the parser's
    			// other errors.
    			throw new RuntimeException ("Local file is not an audio file " + filename);
    		}
       	}
       	else
       	{
			throw new RuntimeException ("Local file not found " + filename);
    	}
	}
	
	private void adjustChapterDuration(int aAudioFileEndTimePosition,int aDurationDelta)
	{
		// Find a chapter that extends to the audio file end position, and update
		// its duration with the delta.
		
		// Throw an exception if no such chapter is found.

		int numberOfChapters=mBook.getNumberOfChapters();
		int chapterTimePosition=0;
		
    	for (int x=0; x < numberOfChapters; x++)
    	{
    		Chapter chapter=mBook.getChapter(x);
    		
    		chapterTimePosition+=chapter.getDuration();
    		
    		// The first chapter whose running end reaches the file's end absorbs the delta. One
    		// chapter of 300 covering files that end at 100 and 300 takes the changes from both
    		// files.
    		if (chapterTimePosition >= aAudioFileEndTimePosition)
    		{
    			long existingDuration=chapter.getDuration();
    			chapter.setDuration(existingDuration + aDurationDelta);
    			
    			return;
    		}
    	}
  	
    	// Reached when the chapter durations add up to less than the file's end position, so there
    	// is no chapter to adjust.
    	throw new RuntimeException("Chapter end position is before audio file end position");
	}
}
