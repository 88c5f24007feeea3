package com.peldara.player;

/**
 * One queued download request. The book identifier is fixed at construction, while the reload flag
 * can be changed later through setReloadBook.
 */
public class DownloadQueueEntry
{
	// Private members.
	private long mBookId;
	private boolean mReloadBook;
	
	/**
	 * Class constructor.
	 * <p>
	 *   Create a download queue entry.
	 *   <p>
	 * @param	 bookId	  The book identifier.
	 * @param	 reloadBook	 If false, then only missing files will be downloaded for an existing book.
	 *                      Specify true to force a reload of all files.
	 */
	public DownloadQueueEntry(long bookId, boolean reloadBook)
	{
		mBookId = bookId;
		mReloadBook = reloadBook;
	} // DownloadQueueEntry()
	
	/**
	 * The book identifier of the queue entry.
	 *
	 * @return	The book identifier.
	 */
	public long getBookId()
	{
		return mBookId;
	} // getBookId()
	
	/**
	 * Get the value of the 'Reload Book' action flag.  If false, then only missing files will be downloaded
	 * for an existing book since all other files should already be on the local device.  Specify true to
	 * force a reload of all files.
	 *
	 * @return  The reload book value.
	 */
	public boolean getReloadBook()
	{
		return mReloadBook;
	} // getReloadBook()
	
	/**
	 * Set the value of the 'Reload Book' action flag.  If false, then only missing files will be downloaded
	 * for an existing book since all other files should already be on the local device.  Specify true to
	 * force a reload of all files.
	 *
	 */
	public void setReloadBook(boolean reloadBook)
	{
		// Only the flag changes here; the book identifier of the entry stays the same, and later
		// calls to getReloadBook return the new value.
		mReloadBook = reloadBook;
	} // setReloadBook()
	
} // class DownloadQueueEntry
