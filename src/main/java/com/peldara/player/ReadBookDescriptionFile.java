package com.peldara.player;

import com.peldara.player.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads one XML book description, builds a Book from it and stores the book with its series, audio
 * file and chapter rows, unless a matching book already exists. The constructor opens the database
 * and each parseBookDescriptionXml overload closes it again before returning.
 */
public class ReadBookDescriptionFile
{
	/**
	 * Class: ReadBookDescriptionFile<br>
	 * <br>
	 * This class reads the XML book description file and adds the book to the library.
	 * It provides multiple methods for reading book description files (from a local SdCard file,
	 * from a static file saved on the external SdCard or from an Internet link).<br>
	 * <br>
	 * When a new book is read from the book description file a new book entry is saved to the sqlite
	 * database together with its series, audio file and chapter entries.<br>
	 * <br>
	 */

	private static final String TAG = "ReadBookDescriptionFile";

	/**
	 * Counts retries after the first attempt, so an Internet read is tried at most 5 times.
	 */
	private static final int READ_BOOK_ERROR_RETRY_COUNT = 4;
	/**
	 * This prefix is both thrown by readBookDescriptionFromInternet and matched with startsWith in
	 * the retry loop, so one change here keeps the two in step.
	 */
	private static final String UNEXPECTED_RESPONSE_MESSAGE = "Server returned unexpected response ";
	/**
	 * Holds the parsed book only between the read and the database store; both parse methods
	 * release it and set it back to null.
	 */
	private Book mBook = null;
	/**
	 * Keeps only the latest error; a later failure overwrites an earlier one until
	 * getLastErrorMessage reads and clears it.
	 */
	private String mLastErrorMessage = null;

	public ReadBookDescriptionFile()
	{
		/**
		 * Method: ReadBookDescriptionFile<br>
		 * <br>
		 * This method creates a new ReadBookDescriptionFile variable and opens the database.<br>
		 */
		// ****************************************************************************************
		try
		{
			Db.openDatabase();
		} catch(Exception e)
		{
			Trap.display(e);
		}
		// ****************************************************************************************
	}	// End ReadBookDescriptionFile

	/**
	 * Returns -1 when the file cannot be read or the book cannot be stored, with the reason in
	 * mLastErrorMessage. A book that already matches returns its existing ID and no rows are
	 * added.
	 */
	public long parseBookDescriptionXml(File bookDescription)
	{
		/**
		 * Method: parseBookDescriptionXml<br>
		 * <br>
		 * This method reads an XML document from an internal file (file stored on the external
		 * SdCard) and returns the ID of the book described in that XML file.  If the book does not
		 * exist in the database yet a new entry in the book table is created.<br>
		 * <br>
		 * @param bookDescription (File) - the File for the book description file to read<br>
		 * @return (long) - the database ID of the book<br>
		 *
		 */
		// ****************************************************************************************
		long bookId = -1;

		// readBookDescriptionFromFile turns every failure into a RuntimeException, which the outer
		// catch turns into a -1 result.
		try
		{
			// Read the book description file.  This will fill in all book attributes
			// including all audio files and chapters in the book.
			readBookDescriptionFromFile(bookDescription);

			if (mBook != null)
			{
				bookId = getExistingBookId();

				if (bookId == -1)
				{
					try
					{
						// Add the book to the database
						bookId = addBookToDatabase();
					} catch(Exception e)
					{
						// If the failure came after the book row was created, addBookToDatabase
						// has already deleted that row.
						mLastErrorMessage = "Error saving book information to the database\n  " + e.getMessage();
						if (BuildOptions.isDebugBuild())
							Log.e(TAG, mLastErrorMessage);
					}
				}

				// Runs even when storing failed, so the next parse starts without the previous
				// book.
				mBook.release();		// Clear book audio and chapter data
				mBook = null;
			}
		} catch(Exception e)
		{
			mLastErrorMessage = e.getMessage();
			if (BuildOptions.isDebugBuild())
				Log.e(TAG, mLastErrorMessage);
		}

		try
		{
			// Reached on success and on every caught failure.
			Db.closeDatabase();
		} catch(Exception e)
		{
			Trap.display(e);
		}

		return bookId;
		// ****************************************************************************************
	} // End parseBookDescriptionXml

	public long parseBookDescriptionXml(String bookDescriptionUrl)
	{
		/**
		 * Method: parseBookDescriptionXml<br>
		 * <br>
		 * This method reads an XML document from the Internet or from a local file and returns the
		 * ID of the book described in that XML file.  If the book does not exist in the database yet
		 * a new entry in the book table is created.<br>
		 * <br>
		 * @param bookDescriptionUrl (String) - the URL link or local path of the book description file<br>
		 * @return (long) - the database ID of the book<br>
		 *
		 */
		// ****************************************************************************************
		boolean localBookDescriptionFile = false;
		long bookId = -1;

		try
		{
			if (bookDescriptionUrl.startsWith("http://"))
			{
				// This is an Internet URL
				readBookDescriptionFromInternetAndRetryIfNeeded(bookDescriptionUrl);
			} else
			{
				if (bookDescriptionUrl.startsWith("/"))
				{
					// This is a local file name.  Most likely this is the external SdCard.
					readBookDescriptionFromLocalFile(bookDescriptionUrl);
					localBookDescriptionFile = true;
				}
			}

			if (mBook != null)
			{
				bookId = getExistingBookId();

				if (bookId == -1)
				{
					try
					{
						// Add the book to the data base
						bookId = addBookToDatabase();

						// Only newly created books are marked; an existing book found by
						// getExistingBookId keeps its download state.
						if (localBookDescriptionFile)
						{
							// Mark this book as already downloaded since we have read it
							// from a book description file on the external SdCard.
							BookDb.updateAllFilesDownloaded(bookId, true);
						}
					} catch(Exception e)
					{
						mLastErrorMessage = "Error saving book information to the database\n  " + e.getMessage();
						if (BuildOptions.isDebugBuild())
							Log.e(TAG, mLastErrorMessage);
					}
				}

				mBook.release();		// Clear book audio and chapter data
				mBook = null;
			}
		} catch(Exception e)
		{
			mLastErrorMessage = e.getMessage();
			if (BuildOptions.isDebugBuild())
				Log.e(TAG, mLastErrorMessage);
		}

		try
		{
			Db.closeDatabase();
		} catch(Exception e)
		{
			Trap.display(e);
		}

		return bookId;
		// ****************************************************************************************
	} // End parseBookDescriptionXml

	public String getLastErrorMessage()
	{
		/**
		 * Method: getLastErrorMessage<br>
		 * <br>
		 * This method returns any error messages that occurred during the above processing
		 * and clears the saved message.<br>
		 * <br>
		 * @return (String) - An error message or null if no errors occurred.<br>
		 *
		 */
		// ****************************************************************************************
		String errorMessage = mLastErrorMessage;
		mLastErrorMessage = null;

		return errorMessage;
		// ****************************************************************************************
	} // End getLastErrorMessage

	/**
	 * Requires mBook to be non-null. Only the row the cursor is on is compared. Book code, then
	 * narrator, then author are checked in turn. If exactly one side of a pair is null, the books
	 * differ. If both are non-null and equal, they match. If both are null or they differ, the
	 * next attribute decides. When all three fall through, the name match stands. For example,
	 * codes "A" and "B" with null narrators and null authors still return the existing ID.
	 */
	private long getExistingBookId()
	{
		long bookId;

		/**
		 * Method: getExistingBookId<br>
		 * <br>
		 * This method looks for an existing book having the same name as the book just
		 * read from a book description file.  If it exists, then checks book codes, narrators and
		 * authors to verify that it is the same book.  If the book is found in the database then
		 * the book ID is returned to the caller and no database entries are created.  If the book
		 * is not found in the database, -1 is returned to the caller.<br>
		 * <br>
		 * This processing is needed to avoid duplicate book entries in the database.<br>
		 * <br>
		 * @return (long) - the ID of the existing book if found in the database otherwise -1<br>
		 *
		 */
		// ****************************************************************************************
		Cursor c = BookDb.getBookByName(mBook.getBookName());

		// The cursor is closed in both branches before returning.
		if (c.getCount() > 0)
		{
			// The book itself exists but now check the book code, narrator and author if they are available.
			bookId = c.getLong("_id");

			String bookCode = mBook.getBookCode();
			String dbBookCode = c.getString("book_code");

			String authorName = mBook.getAuthorName();
			String dbAuthorName = c.getString("author_name");

			String narratorName = mBook.getNarratorName();
			String dbNarratorName = c.getString("narrator_name");

			c.close();

			if (bookCode == null && dbBookCode != null)
			{
				// Book codes are inconsistent
				bookId = -1;
			} else
			{
				if (bookCode != null && dbBookCode == null)
				{
					// Book codes are inconsistent
					bookId = -1;
				} else
				{
					// Two different non-null codes do not reject the match; the narrator is
					// checked next.
					if (bookCode != null && bookCode.equals(dbBookCode))
					{
						// The book name and the book code are the same.
						// Return the book ID.
					} else
					{
						if (narratorName == null && dbNarratorName != null)
						{
							bookId = -1;
						} else
						{
							if (narratorName != null && dbNarratorName == null)
							{
								bookId = -1;
							} else
							{
								if (narratorName != null && narratorName.equals(dbNarratorName))
								{
									// The book name and the narrator name are the same.
									// Return the book ID.
								} else
								{
									if (authorName == null && dbAuthorName != null)
									{
										bookId = -1;
									} else
									{
										if (authorName != null && dbAuthorName == null)
										{
											bookId = -1;
										} else
										{
											if (authorName != null && authorName.equals(dbAuthorName))
											{
												// The book name and the author name are the same.
												// Return the book ID.
											} else
											{
												// No attribute was inconsistent, so the book with the
												// same name is still taken as the existing book.
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} else
		{
			// The book does not exist in the database
			c.close();
			bookId = -1;
		}

		return bookId;
		// ****************************************************************************************
	} // End getExistingBookId

	/**
	 * Order matters: old directories are renamed and the image downloaded before the book row
	 * exists. Everything after createBook runs inside a try block so a failure removes the new
	 * book row.
	 */
	private long addBookToDatabase() throws RuntimeException
	{
		long bookId;

		/**
		 * Method: addBookToDatabase<br>
		 * <br>
		 * This method adds a new book to the database.  Processing includes adding:
		 * <ul>
		 * <li> book data
		 * <li> book series data
		 * <li> audio files
		 * <li> chapters
		 * </ul><br>
		 * If any of the later steps fails the new book entry is deleted again.<br>
		 * <br>
		 * @return (long) - ID of the new book in the database.<br>
		 * @throws: (RuntimeException) - if an exception status is returned from any sub-method.<br>
		 *
		 */
		// ****************************************************************************************
		String bookCode = mBook.getBookCode();

		// ****************************************************************************************
		// Special processing for books that were previously stored in different folders.
		// We try to assign the existing folder to the book so that the user does not
		// have to re-download it.
		// ****************************************************************************************
		renameOldDirectory(bookCode, mBook.getOldBookCode2());
		// Old code 2 is tried first. If that rename moved a directory into place, this call finds
		// the new directory already there and leaves old code 1's directory alone. Each old code
		// must be non-null, because renameOldDirectory calls equals on it.
		renameOldDirectory(bookCode, mBook.getOldBookCode1());

		// Download the book image file.
		mBook.downloadImage();

		// Add the book entry
		bookId = BookDb.createBook(
				mBook.getBookName(),
				mBook.getAuthorName(),
				mBook.getNarratorName(),
				mBook.getPublisher(),
				mBook.getCopyright(),
				mBook.getImageUrl(),
				mBook.getImageFileName(),
				mBook.getBookDescriptionUrl(),
				mBook.getNumberOfAudioFiles(),
				mBook.getNumberOfChapters(),
				mBook.getBookDuration(),
				mBook.getBookSize(),
				bookCode,
				mBook.getUuid(),
				mBook.getLastModifiedTime());

		// A negative ID means no row was created, so there is nothing to delete.
		if (bookId < 0)
		{
			throw new RuntimeException("Error creating book entry");
		}

		try
		{
			if (mBook.getFullBookName() != null)
				BookDb.setFullBookName(bookId, mBook.getFullBookName());

			addSeriesToDatabase(bookId);
			addAudioFilesToDatabase(bookId);
			addChaptersToDatabase(bookId);
		} catch(Exception e)
		{
			// Only the message is carried on; the original exception's type and stack trace are
			// dropped.
			BookDb.deleteBook(bookId);
			throw new RuntimeException(e.getMessage());
		}

		return bookId;
		// ****************************************************************************************
	} // End addBookToDatabase

	/**
	 * Also sets Library's current series ID on every call, to the new series or to -1 for a
	 * stand-alone book. The series is created from the series name together with the author name.
	 */
	private void addSeriesToDatabase(long bookId) throws RuntimeException
	{
		/**
		 * Method: addSeriesToDatabase<br>
		 * <br>
		 * This method adds the book series data to the database.  A series entry will be added
		 * only if the series name is not null.  A series name of null indicates a stand alone
		 * book.<br>
		 * <br>
		 * @param bookId (long) - the ID of the book in the database this series is associated with.<br>
		 * @throws: (RuntimeException) - if the series entry cannot be created or the book cannot be updated.<br>
		 * @return: nothing (void)<br>
		 *
		 */
		// ****************************************************************************************
		if (mBook.getSeriesName() != null)
		{
			long seriesId = SeriesDb.createSeries(mBook.getSeriesName(), mBook.getAuthorName());
			if (seriesId < 0)
			{
				throw new RuntimeException("Error creating series entry");
			}

			if (!BookDb.updateSeriesInformation(bookId, seriesId, mBook.getSeriesSequence()))
				throw new RuntimeException("Error updating book series information");

			Library.setCurrentSeriesId(seriesId);
		} else
		{
			// This book is not in a series
			Library.setCurrentSeriesId(-1);
		}
		// ****************************************************************************************
	} // End addSeriesToDatabase

	/**
	 * Rows are created in list order and the first failure stops the loop. Rows already created
	 * are left for the caller's deleteBook. A count of zero creates no rows.
	 */
	private void addAudioFilesToDatabase(long bookId) throws RuntimeException
	{
		/**
		 * Method: addAudioFilesToDatabase<br>
		 * <br>
		 * This method adds the audio files for the book to the database.<br>
		 * <br>
		 * This method does not download the audio files but only creates the audio file entries.<br>
		 * <br>
		 * @param bookId (long) - the ID of the book in the database the audio files belong to.
		 * @return (void) - no value returned<br>
		 * @throws: (RuntimeException) - a Runtime exception is thrown if an error occurs during the
		 * creation of the audio file entries in the sqlite database.<br>
		 *
		 */
		// ****************************************************************************************
		int audioFileCount = mBook.getNumberOfAudioFiles();
		for (int i = 0; i < audioFileCount; i++)
		{
			AudioFile audio = mBook.getAudioFile(i);
			long audioFileId = AudioFileDb.createAudio(bookId,
					audio.getInternetUrl(),
					audio.getFileName(),
					audio.getFileSize(),
					audio.getSequence(),
					audio.getDuration());
			if (audioFileId < 0)
			{
				throw new RuntimeException("Error creating audio file entry");
			}
		}
		// ****************************************************************************************
	} // End addAudioFilesToDatabase

	/**
	 * Rows are created in list order and the first failure stops the loop. Rows already created
	 * are left for the caller's deleteBook.
	 */
	private void addChaptersToDatabase(long bookId) throws RuntimeException
	{
		/**
		 * Method: addChaptersToDatabase<br>
		 * <br>
		 * This method adds the chapter entries for a book to the database.<br>
		 * <br>
		 * @param bookId (long) - the ID of the book in the database the chapters belong to.
		 * @return (void) - no value returned<br>
		 * @throws: (RuntimeException) - a Runtime exception is thrown if an error occurs during
		 * chapter creation in the sqlite database.<br>
		 *
		 */
		// ****************************************************************************************
		int chapterCount = mBook.getNumberOfChapters();
		for (int i = 0; i < chapterCount; i++)
		{
			Chapter chapter = mBook.getChapter(i);
			long chapterId = ChapterDb.createChapter(bookId,
					chapter.getHeading(),
					chapter.getTitle(),
					chapter.getSequence(),
					chapter.getDuration());
			if (chapterId < 0)
			{
				throw new RuntimeException("Error creating chapter entry");
			}
		}
		// ****************************************************************************************
	} // End addChaptersToDatabase

	/**
	 * Does nothing when the old name is empty or equal to the new one, when either name is not a
	 * plain single name, when no old directory exists, or when the new directory already exists.
	 * The result of renameTo is not checked.
	 */
	private void renameOldDirectory(String newDirectoryName, String oldDirectoryName)
	{
		/**
		 * Method: renameOldDirectory<br>
		 * <br>
		 * This method checks to see if a directory having the name of the old directory exists.
		 * If it does exist it will be renamed using the new directory name.  Thus the user does
		 * not have to re-download a book if it is already available on the SdCard under a different
		 * directory name.<br>
		 * <br>
		 * @param newDirectoryName (String) - the directory name associated with the current entry in the book description file.<br>
		 * @param oldDirectoryName (String) - the old name previously used for the directory.<br>
		 * @return (void): nothing returned<br>
		 *
		 */
		// ****************************************************************************************
		if (oldDirectoryName.equals("") || oldDirectoryName.equals(newDirectoryName))
		{
			// No need to rename anything.
			return;
		}

		// Names containing separators, "." or ".." would resolve outside the single entry under
		// the audiobook directory.
		if (!isSingleDirectoryName(oldDirectoryName) || !isSingleDirectoryName(newDirectoryName))
		{
			// Only plain directory names inside the audiobook folder are renamed.
			return;
		}

		String oldPath = DownloadService.getAudiobookDirectory(oldDirectoryName);
		File oldDir = new File(oldPath);
		if (oldDir.exists() && oldDir.isDirectory())
		{
			String newPath = DownloadService.getAudiobookDirectory(newDirectoryName);
			File newDir = new File(newPath);
			if (newDir.exists())
			{
				// Do not replace a directory that already exists.
				return;
			}
			oldDir.renameTo(newDir);
		}
		// ****************************************************************************************
	} // End renameOldDirectory

	/**
	 * Accepts only names that File sees as having no parent part, e.g. "abc" but not "a/b", "a\b"
	 * or "..".
	 */
	private static boolean isSingleDirectoryName(String name)
	{
		return name != null
				&& !name.equals(".")
				&& !name.equals("..")
				&& name.indexOf('/') < 0
				&& name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}

	/**
	 * These strings are standard SAX feature identifiers, not addresses that are fetched. A parser
	 * that does not support them throws a SAXException here, which fails the whole read.
	 */
	private static void disableExternalEntities(XMLReader reader) throws SAXException
	{
		// Book description files are parsed without resolving external entities.
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}

	/**
	 * Passes false to BookHandler. Any failure is rethrown as a RuntimeException carrying only the
	 * message, after the handler is released with true; on success it is released with false.
	 */
	private void readBookDescriptionFromFile(File file)
	{
		/**
		 * Method: readBookDescriptionFromFile<br>
		 * <br>
		 * This method reads the book attributes from an XML file stored on the external SdCard.
		 * For the list of book attributes please refer to class Book.<br>
		 * <br>
		 * @param file (File): the file containing the XML book description<br>
		 * @return (void) - nothing is returned<br>
		 *
		 */
		// ****************************************************************************************
		BookHandler handler = null;
		try (FileInputStream fstream = new FileInputStream(file))
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);
			handler = new BookHandler(false);
			xr.setContentHandler(handler);
			InputSource is = new InputSource(fstream);
			// Forces UTF-8 whatever encoding the XML declaration names.
			is.setEncoding("utf-8");
			xr.parse(is);
			mBook = handler.getBook();
			mBook.setBookDescriptionXmlUrl("http://"
					+ BuildOptions.getNewWebSiteName()
					+ "/books/view/"
					+ mBook.getBookCode()
					+ ".xml");
			handler.release(false);
			// ****************************************************************************************
		} catch(Exception e)
		{
			if (handler != null)
			{
				handler.release(true);
			}
			throw new RuntimeException(e.getMessage());
		}
	} // End readBookDescriptionFromFile

	/**
	 * Unlike the File overload, this passes true to BookHandler and leaves the book description
	 * URL as the parsed book has it.
	 */
	private void readBookDescriptionFromLocalFile(String fileName)
	{
		/**
		 * Method: readBookDescriptionFromLocalFile<br>
		 * <br>
		 * This method reads the book attributes from an XML file stored on the external SdCard.
		 * For the list of book attributes please refer to class Book.<br>
		 * <br>
		 * This method is almost identical to the above method except the file name is not passed
		 * in as a File but as a String.<br>
		 * <br>
		 * @param fileName (String): the name of the file containing the XML book description<br>
		 * @return (void) - nothing is returned<br>
		 *
		 */
		// ****************************************************************************************
		BookHandler handler = null;
		try (FileInputStream fstream = new FileInputStream(fileName))
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);
			handler = new BookHandler(true);
			xr.setContentHandler(handler);
			InputSource is = new InputSource(fstream);
			is.setEncoding("utf-8");
			xr.parse(is);
			mBook = handler.getBook();
			handler.release(false);
			// ****************************************************************************************
		} catch(Exception e)
		{
			if (handler != null)
			{
				handler.release(true);
			}
			throw new RuntimeException(e.getMessage());
		}
	} // End readBookDescriptionFromLocalFile

	/**
	 * Only the two messages below cause a retry, and attempts follow each other with no delay
	 * here. Any other failure, or running out of retries, returns without throwing and leaves
	 * mBook null.
	 */
	private void readBookDescriptionFromInternetAndRetryIfNeeded(String fileName)
	{
		/**
		 * Method: readBookDescriptionFromInternetAndRetryIfNeeded<br>
		 * <br>
		 * This method reads the book description from the Internet and retries the read when the
		 * website does not return an XML book description.  This shows up as one of two exceptions:
		 * "At line 1, column 0: no element found" or "Server returned unexpected response".<br>
		 * <br>
		 * @param fileName (String) - the Internet URL of the XML book description<br>
		 * @return: nothing returned (void)<br>
		 *
		 */
		// ****************************************************************************************
		String message;
		try
		{
			if (BuildOptions.isDebugBuild())
			{
				Log.i(TAG, "Reading book URL " + fileName);
			}

			int retryCount = 0;
			boolean retry;

			do
			{
				retry = false;

				try
				{
					readBookDescriptionFromInternet(fileName);
				} catch(Exception e)
				{
					// The first message must match exactly. A failure with a null message throws a
					// NullPointerException here, which the outer catch passes to Trap.display.
					if (e.getMessage().equals("At line 1, column 0: no element found") || e.getMessage().startsWith(UNEXPECTED_RESPONSE_MESSAGE))
					{
						// *********************************************************************************
						// The book website returned no valid document, so try reading it again.
						// *********************************************************************************
						if (retryCount < READ_BOOK_ERROR_RETRY_COUNT)
						{
							if (BuildOptions.isDebugBuild())
							{
								message = "Retry reading book because no data was returned";
								Log.e(TAG, message);
							}
							retryCount++;
							retry = true;
						}
					}

					// ****************************************************************************************
					// Process exception if we are not going to retry the book download
					// ****************************************************************************************
					if (retry == false)
					{
						message = "Error reading audiobook description file " + e.getMessage();
						if (BuildOptions.isDebugBuild())
						{
							Log.e(TAG, message);
						}
						// Returning instead of throwing makes the caller see a null mBook and
						// return -1.
						return;
					}
				}
			} while (retry == true);

		} catch(Exception e)
		{
			Trap.display(e);
		}
		// ****************************************************************************************
	} // End readBookDescriptionFromInternetAndRetryIfNeeded

	/**
	 * Any response code other than 200 fails with UNEXPECTED_RESPONSE_MESSAGE. The catch block
	 * rethrows with the original message, which is what lets the caller's retry test recognise it.
	 */
	private void readBookDescriptionFromInternet(String fileName) throws IOException
	{
		/**
		 * Method: readBookDescriptionFromInternet<br>
		 * <br>
		 * This method reads the book attributes from the XML file accessible using the book
		 * description Internet URL.  For the list of book attributes please refer to class Book.<br>
		 * <br>
		 * @param fileName (String): the Internet URL for the book description file.<br>
		 * @return (void) - nothing is returned<br>
		 * @throws IOException
		 *
		 */
		// ****************************************************************************************
		BookHandler handler = null;
		// Created outside the try block, so a malformed URL propagates as its own IOException and
		// does not match either retry message.
		URL url = new URL(fileName);
		HttpURLConnection urlConnection = null;

		try
		{
			urlConnection = Utility.connectWithRetry(url, true);

			int responseCode = urlConnection.getResponseCode();

			if (responseCode != HttpURLConnection.HTTP_OK)
			{
				if (BuildOptions.isDebugBuild())
				{
					Log.e(TAG, UNEXPECTED_RESPONSE_MESSAGE + responseCode);
				}
				urlConnection.disconnect();
				throw new RuntimeException(UNEXPECTED_RESPONSE_MESSAGE + responseCode);
			}

			InputStream rawInputStream = null;
			InputStream urlInputStream = urlConnection.getInputStream();

			// Check if gzip encoded
			String contentEncoding = urlConnection.getHeaderField("Content-Encoding");
			// The header is trimmed and compared case-insensitively. rawInputStream keeps the
			// raw connection stream so both streams can be closed.
			if (contentEncoding != null && contentEncoding.trim().toLowerCase().equals("gzip"))
			{
				rawInputStream = urlInputStream;
				urlInputStream = new GZIPInputStream(urlInputStream);
			}

			if (BuildOptions.isDebugBuild())
			{
				// A value above 0 logs the response body instead of parsing it and returns with
				// mBook unchanged.
				int logResponse = 0;
				if (logResponse > 0)
				{
					Utility.logResponseBody(urlInputStream);
					urlInputStream.close();
					if (rawInputStream != null)
						rawInputStream.close();
					urlConnection.disconnect();
					return;
				}
			}
			// ****************************************************************************************

			InputSource is = new InputSource(urlInputStream);
			is.setEncoding("utf-8");

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);
			handler = new BookHandler(false);
			xr.setContentHandler(handler);
			xr.parse(is);

			urlInputStream.close();
			if (rawInputStream != null)
				rawInputStream.close();
			urlConnection.disconnect();

			mBook = handler.getBook();
			handler.release(false);

			// Save the book description URL for use in refreshing the book information
			mBook.setBookDescriptionXmlUrl(fileName);
		} catch(Exception e)
		{
			if (handler != null)
			{
				handler.release(true);
			}
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			String message = e.getMessage();
			if (BuildOptions.isDebugBuild())
			{
				Log.e(TAG, "Unable to read book description file " + message);
			}
			throw new RuntimeException(message);
		}
		// ****************************************************************************************
	} // End readBookDescriptionFromInternet
}	// End ReadBookDescriptionFile
