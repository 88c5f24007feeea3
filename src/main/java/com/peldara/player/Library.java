package com.peldara.player;

import com.peldara.player.skin.DeleteBookDialog;
import com.peldara.player.skin.LibraryAdapter;
import com.peldara.player.skin.LibraryListUI;
import com.peldara.player.skin.LibraryPanel;
import com.peldara.player.skin.Toast;
import com.peldara.player.skin.TransparentMenuItem;
import com.peldara.player.skin.TransparentPopupMenu;
import com.peldara.player.util.Utility;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * 
 * The Library table as a <code>JList</code>
 *
 */
public class Library extends LibraryPanel {
final private static String TAG = "Library";	
	
	/**
	 * mSeriesId uses -1 for the top level of the series tree, so the "nothing pending" marker must
	 * be a different value.
	 */
	final private static long NO_SERIES = -2;	// No series are available (not set)
												//  Must be different from -1 because that
												//  has special meaning for the library series ID	
	protected final static int FINISH_RELOADING_BOOK = 1;
	protected final static int MENU_ITEM_WIDTH = 200;
	protected final static int MENU_ITEM_HEIGHT = 50;
	
	
	private static long sLastDownloadSeriesId = NO_SERIES; 	// Series of book that was last downloaded,
                                                     		//  (or series shown when a selection was
                                                     		//  made that triggered the download)
	
	private static Library sLibrary = null;	// Instance used by the static helpers
	
	/**
	 * Set the ID of the series containing the book that was last downloaded
	 * @param seriesId
	 */
	public static void setCurrentSeriesId(long seriesId) {
		// Picked up by the next updateLibraryList, which then moves the view to this series.
		sLastDownloadSeriesId = seriesId;
	}
	
	/**
	 * Signal to the library that the book list needs to be updated
	 */
	public static void updateList() {
    	// Needs a Library to have been constructed, since the constructor sets sLibrary.
    	sLibrary.updateLibraryList();
	}
	
	/**
	 * Determine whether the list has any valid items in it
	 * @return	true if the regenerated list has one or more items, false otherwise
	 */
	public static boolean listHasItems() {
		// Rebuilds and shows the list as a side effect. It does not just check it.
		return sLibrary.generateNewLibraryList();
	}
    
	private long	mSeriesId = -1;
	private long	mStartingSeriesId = -1;
	
	
	public Library() {
	    sLibrary = this;
		onCreate();	
	}
	public void requestFocus() {
		list.requestFocus();
	}

	public void updateLibraryList() {
    	try {
    	    if (sLastDownloadSeriesId != NO_SERIES) {
    	        mSeriesId = sLastDownloadSeriesId;
    	        
    	        // If user had selected series containing the downloaded book before downloads were
    	        //  activated, reset the starting series ID, so that the library list will then
    	        //  display at this level
    	        if (sLastDownloadSeriesId != mStartingSeriesId) {
    	            mStartingSeriesId = -1;
    	        }
    	        // The stored series is used once: only the first update after a download moves the
    	        // view to that series. Later updates keep the current series.
    	        sLastDownloadSeriesId = NO_SERIES;	// Reset so the request isn't repeated
                                                    //  (only valid for the first library update request
                                                    //  after a download completes)

    	    }
    	    
            boolean listHasItems = generateNewLibraryList();
            
            // If displaying my library by series, and we're not at the top level of series then 
            //	if we're going to display an empty list at this level, go up one level because
            //  the user may have moved books from one series to another.
            if (BuildOptions.isProEdition() && Preferences.displayLibraryBySeries() && !listHasItems) {
                changeToParentSeries();
            }
            mSortByPlayTime.setSelected(Preferences.sortByLastPlayed());
            mSortByAddedTime.setSelected(Preferences.sortByNewestBooks());
            mSortByTitle.setSelected(Preferences.sortByTitle());
            
            if (BuildOptions.isProEdition()) {
                mGroupBySeries.setSelected(Preferences.displayLibraryBySeries());
            }
    	} catch (Exception e) {
    		Trap.display(e);
    	}
	}
	
	
	protected void onCreate() {
		try {
    		Db.openDatabase();
    		
            // Add Mouse listener to handle mouse selections
    	    list.addMouseListener(new MouseHandler(list));
    	
    	    list.addKeyListener(new KeyListener() {
    	        public void keyPressed(KeyEvent event) {
    	            // Enter acts like a click on the selected row, but never opens the context
    	            // menu.
    	            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
    	                int index = list.getSelectedIndex();
    	                
    	                if (index == -1){	// No row selected
    	                    return;
    	                }
    	                
    	                ListModel dlm = list.getModel();
                        LibraryItem item = (LibraryItem) dlm.getElementAt(index);

                        if (item.isHeader()) {
                            navigateToParentSeries();
                        } else if (item.isAudiobook()){
                            bookHasBeenSelected(item.getSeriesOrBookId());
                        } else if (item.isSeries()) {
                            changeSeriesList(item.getSeriesOrBookId());
                        } 
    	            }

    	            // Backspace goes up one series level, the same as the header row.
    	            if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
                        navigateToParentSeries();
    	            }
    	        }
    	        public void keyReleased(KeyEvent event) {
    	        }
    	        public void keyTyped(KeyEvent event) {
    	        }
    	    });    		
    		
    		// Any series set before the panel was built is discarded.
    		sLastDownloadSeriesId = NO_SERIES;
    		
    		createContextMenu();
		} catch (Exception e) {
			Trap.display(e);
		}
	}

    private class MouseHandler extends MouseAdapter {
        protected JList    list;
        protected int        index = -1;
        protected int x;
        protected int y;
        
        public MouseHandler(JList targetList) {
            list = targetList;
        }
        
        /**
         * Only records where the press happened. The action is chosen on release, using the row
         * and point from the press, not from the release.
         */
        public void mousePressed(MouseEvent event) {
            try {
                index = list.locationToIndex(event.getPoint());
                x = event.getPoint().x;
                y = event.getPoint().y;
            } catch (Exception e) {
            	Trap.display(e);
            }
                        
        }
        
        public void mouseReleased(MouseEvent event) {
            try {
                if (index == -1){    // No row selected
                    return;
                }
                
                ListModel dlm = list.getModel();
                LibraryItem item = (LibraryItem) dlm.getElementAt(index);

                if (item.isHeader()) {              
                    navigateToParentSeries();
                    return;                 
                }
                
                LibraryListUI ui = (LibraryListUI) list.getUI();
                
                // A press in the row's menu area opens the context menu instead of playing the
                // book. Series rows never get a menu, and the menu needs this panel to be visible.
                // Headers were already handled above, so a header click always navigates up.
                if (ui.isInMenuArea(x, y) && !item.isSeries() && isVisible()) {
                    showContextMenu(item, x, y);
                    return;
                }

                if (item.isAudiobook()){
                    bookHasBeenSelected(item.getSeriesOrBookId());
                } else if (item.isSeries()) {
                    changeSeriesList(item.getSeriesOrBookId());
                } 
            } catch (Exception e) {
            	Trap.display(e);
            }
        }
    }
    
    /**
     * A book (relative to the current library grouping) has been selected.
     * @param bookId Identifies the book that's been selected
     */
    private void bookHasBeenSelected(final long bookId) {
        try {
            // Loading runs on its own thread so the event thread stays free while the "Loading..."
            // message is shown.
            new Thread(new Runnable() {
                public void run() {
                    Toast.showMsg("Loading...");				    
                    BookPlayer.setPlayingBook(bookId, false);
                    Toast.hideMsg();
                }
            }).start();              	                            
        } catch (Exception e) {
        	Trap.display(e);
        }
    }
    
    /**
     * Use as callback that sets the current series to the passed series
     * @param seriesId ID of the series to make current
     */
    private void changeSeriesList(long seriesId) {
        // The series list is rebuilt for the chosen series whatever grouping mode is set.
        try {
            mSeriesId = seriesId;
        
            generateNewLibraryList();
            setListAdapter(mSeriesAdapter);
        } catch (Exception e) {
        	Trap.display(e);
        }
    }
    
    /**
     * Generate a new library list based on the type selected by the user
     * @return	true if the list has one or more items in it, false otherwise
     */
	private boolean generateNewLibraryList() {
	    // Series grouping needs both the pro edition and the user's preference. Otherwise the flat
	    // book list is built. Errors are shown and count as an empty list.
	    try {
    		// If user wants the library by series, generate a series based list
    		if (BuildOptions.isProEdition() && Preferences.displayLibraryBySeries()) {
    		    return generateNewSeriesList();
    		}
    		return generateNewBookList();
		} catch (Exception e) {
			Trap.display(e);
			return false;
		}
	}
    
    /**
     * Return the image file name to use for display of a book
     */
    private String getImageFileName(String imageFileName) {
        return imageFileName;
    }
    
    /**
     * Return a new book list based on the parent series ID.
     * 
     * Note that a book list does not have a header.
     * 
     * @return	true if a non-empty list was generated, false otherwise
     */
    private boolean generateNewBookList() {
        try {
            // Paired with releaseTimeFormatting after the list is built. The rows' time strings
            // are formatted between the two calls.
            Utility.initializeTimeFormatting();           
            mSeriesAdapter = new LibraryAdapter();
            Cursor bookList = BookDb.getBookList();
            
            int bookListCount = bookList.getCount();
            // Each row is read before moveToNext, so the cursor must already be on its first row
            // when BookDb returns it. The loop runs getCount() times and never tests for the end.
            for (int listIndex=0; listIndex<bookListCount; listIndex++){
                LibraryItem seriesItem = new LibraryItem();
                seriesItem.setIsAudiobookItem();
                seriesItem.setSeriesOrBookId(bookList.getLong("_id"));    
                seriesItem.setName(bookList.getString("book_name"));
                seriesItem.setAuthor(bookList.getString("author_name"));
                seriesItem.setAllFilesDownloaded(bookList.getBoolean("all_files_downloaded"));
                seriesItem.setDescriptionUrl(bookList.getString("xml_url"));
                // Plain book lists have no series order, so every sequence is 0.
                seriesItem.setSequence(0);	// Not used
                seriesItem.setImageFileName(getImageFileName(bookList.getString("image_local_file_name"))); 
                
                String lastPlayDateTimeString = bookList.getString("last_play_datetime");
                String createdDateTimeString = bookList.getString("created_datetime");
             
                // A missing creation time leaves an unparsed Time instead of null.
                Time createdDateTime = new Time();
                if (createdDateTimeString != null) {
                    createdDateTime.parse3339(createdDateTimeString);
                }
                seriesItem.setCreatedDateTime(createdDateTime);

                // A book never played keeps a fresh, unparsed Time, so it still has a value to
                // sort by.
                Time time = new Time();
                if (lastPlayDateTimeString == null) {
                    seriesItem.setLastPlayTime(time);
                    seriesItem.setLastPlayTimeString("Never played");
                } else {
                    time.parse3339(lastPlayDateTimeString);
                    seriesItem.setLastPlayTime(time);
                    seriesItem.setLastPlayTimeString("Last played " + Utility.formatDateAndTimeString(time) );
                }
                
                mSeriesAdapter.add(seriesItem);	// Add this match to the list

                bookList.moveToNext();
            }
            bookList.close();
            
            // Rows are ordered by the comparator after loading, not in cursor order.
            mSeriesAdapter.sort(new LibraryItemComparator());
            
            setListAdapter(mSeriesAdapter);
            
            Utility.releaseTimeFormatting();
            
            // If there are any books in this table, a list was generated
            if (bookListCount > 0){
                return true;
            }
            return false;
		} catch (Exception e) {
			Trap.display(e);
			return false;
		}
    }
    
	/**
	 * Return a new series list based on the parent series ID.
	 * 
	 * A series list has a header at the top.
	 * 
	 * @return	true if a non-empty list was generated, false otherwise.
	 */
	private boolean generateNewSeriesList() {
	    try {
    		Utility.initializeTimeFormatting();
    		
    		LibraryItem seriesItem;
    		
    		mSeriesAdapter = new LibraryAdapter();
    		
    		// If the series ID isn't the top level, add the header for the list
    		if (mSeriesId != -1) {
    		    String hName = SeriesDb.getSeriesHierarchyName(mSeriesId);
    		    if (hName != null) {
    		        seriesItem = new LibraryItem();
    		        seriesItem.setIsHeader(true);
    		        // The header row is the way back up: clicking it or pressing Enter on it calls
    		        // navigateToParentSeries.
    		        seriesItem.setName("Library <- " + hName);
    		        mSeriesAdapter.add(seriesItem);
    		    }
    		}
    		
    		// First add all the books in the series
            Cursor bookList = BookDb.getBookListBySeries(mSeriesId);
            int bookItemCount = bookList.getCount();
            // Only books and subseries are counted, not the header. A level whose only row is the
            // header counts as empty, which makes callers climb to the parent series.
            int itemCount = bookItemCount;
            for (int listIndex=0; listIndex<bookItemCount; listIndex++){
                seriesItem = new LibraryItem();
                seriesItem.setIsAudiobookItem();
                seriesItem.setSeriesOrBookId(bookList.getLong("_id"));    
                seriesItem.setName(bookList.getString("book_name"));
                seriesItem.setAuthor(bookList.getString("author_name"));
                seriesItem.setSequence(bookList.getInt("series_sequence"));
                seriesItem.setDescriptionUrl(bookList.getString("xml_url"));
                seriesItem.setAllFilesDownloaded(bookList.getBoolean("all_files_downloaded"));
                seriesItem.setImageFileName(getImageFileName(bookList.getString("image_local_file_name")));
                
                String lastPlayDateTimeString = bookList.getString("last_play_datetime");
                String createdDateTimeString = bookList.getString("created_datetime");
	           
                Time createdDateTime = new Time();
                if (createdDateTimeString != null) {
                	createdDateTime.parse3339(createdDateTimeString);
                }
                seriesItem.setCreatedDateTime(createdDateTime);

		    	Time time = new Time();
		        if (lastPlayDateTimeString == null) {
		        	seriesItem.setLastPlayTime(time);
		        	seriesItem.setLastPlayTimeString("Never played");
		        } else {
        	    	time.parse3339(lastPlayDateTimeString);
        	    	seriesItem.setLastPlayTime(time);
        	        seriesItem.setLastPlayTimeString("Last played " + Utility.formatDateAndTimeString(time) );
		        }
                
		        mSeriesAdapter.add(seriesItem);	// Add this match to the list

	            bookList.moveToNext();
            }
            bookList.close();
            
            // Then add all the series within this series
            Cursor seriesList = SeriesDb.getSeriesListByParentSeries(mSeriesId);
            int seriesItemCount = seriesList.getCount(); 
            itemCount += seriesItemCount;
            for (int listIndex = 0; listIndex < seriesItemCount; listIndex++) {
                seriesItem = new LibraryItem();                
                seriesItem.setIsSeriesItem();                
                long seriesId = seriesList.getLong("_id");
                seriesItem.setSeriesOrBookId(seriesId);
                int numberOfBooks = seriesList.getInt("number_of_books");
                // The name shows the book count, e.g. "Mysteries (3)".
                seriesItem.setName(seriesList.getString("series_name") + " (" + 
                    numberOfBooks + ")");
                seriesItem.setAuthor(seriesList.getString("author_name"));

                // Get the parent series sequence
                seriesItem.setSequence(seriesList.getInt("parent_series_sequence"));

                // A series row shows the latest play and creation times of its books, taken from
                // SeriesDb rather than from this cursor.
                String lastPlayDateTimeString = SeriesDb.getSeriesMostRecentPlayTime(seriesId);
                String createdDateTimeString = SeriesDb.getSeriesMostRecentCreatedDateTime(seriesId);
                          
            	Time createdDateTime = new Time();
            	if (createdDateTimeString != null) {
            	    createdDateTime.parse3339(createdDateTimeString);	// time is in RFC3339 format
            	}
            	seriesItem.setCreatedDateTime(createdDateTime);
            	
            	Time time = new Time();
            	if (lastPlayDateTimeString == null) {
            	    seriesItem.setLastPlayTime(time);
            	    seriesItem.setLastPlayTimeString("Never played");
            	} else {
            	    time.parse3339(lastPlayDateTimeString);	// time is in RFC3339 format
            	    seriesItem.setLastPlayTime(time);
            	    seriesItem.setLastPlayTimeString("Last played " + Utility.formatDateAndTimeString(time) );
            	}

            	mSeriesAdapter.add(seriesItem);	// Add this match to the list

            	seriesList.moveToNext();
            }
            seriesList.close();
            
            mSeriesAdapter.sort(new LibraryItemComparator());
            
            setListAdapter(mSeriesAdapter);
            
            Utility.releaseTimeFormatting();
            
            // If there are any books or series in this series, a list was generated
            if (itemCount > 0){
                return true;
            }
            return false;
	    } catch (Exception e) {
	    	Trap.display(e);
	    	return false;
	    }
	}
	
	/**
	 * Change the series list back to the parent series.
	 */
    private void navigateToParentSeries() {
        // Leaving the series the view started in clears that marker, so later updates no longer
        // treat it as the starting level.
        if (mSeriesId == mStartingSeriesId) {	// i.e. if at the original series
            mStartingSeriesId = -1;
        }                   
        changeToParentSeries();
    }
	
    /**
     * Change the library to the parent series (if any) that the current
     * series resides in.
     */
    private void changeToParentSeries() {
    	try {
    		// Climbs one level per pass until a level yields a non-empty list or the top level
    		// (-1) is reached. At -1 the loop breaks without regenerating, so if the list at the
    		// top level is empty it stays as last built. Ending the loop depends on
    		// getParentSeriesId eventually returning -1. Example: series 7 has parent 3 and 3 has
    		// parent -1; if 3 is also empty, the list is rebuilt at -1 and the next pass stops.
    		do {
    			if (mSeriesId == -1) {
    				break;	//	If reached the top series, that's it
    			}
        
    		    mSeriesAdapter = null;	// Clear the list
    		    
                mSeriesId = SeriesDb.getParentSeriesId(mSeriesId);
    		} while (!generateNewLibraryList());
        } catch (Exception e) {
        	Trap.display(e);
        }
    }
    
    /**
     * Re-read a book's information from its specified description URL.
     * 
     * If the book has no URL for the source of its description the reload
     * fails.
     *  
     * @param item		LibraryItem to reload
     */
    private void reloadBook(LibraryItem item) {
    	try {
    	    final long bookId = item.getSeriesOrBookId();
    	    
    	    String xmlUrl = null;
    	    Cursor book = BookDb.getBook(bookId);
    	    if (book.getCount() > 0) {
                xmlUrl = book.getString("xml_url");
                // An empty URL is treated the same as no URL.
                if (xmlUrl != null && xmlUrl.equals("")) {
                	xmlUrl = null;
                }
    	    }
    	    book.close();
    	    
    	    if (xmlUrl == null) {
    	    	Toast.showMsg("No Book Description URL for reload", 3);
    	    	return;
    	    }
    	    
    	    // If the description comes from the web, stop any downloads of this book in process
    	    if (xmlUrl.startsWith("http://")) {
    	    	DownloadService downloadService = DownloadService.getBookDownloadService();
    	    	if (downloadService != null && downloadService.isActive() &&
                        downloadService.getBookId() == bookId) {    	    	
    	    		downloadService.cancelDownloads();
    	    	}
    	    }
    	    
            // If the book to reload is the book currently loaded, unload it so the reloaded data
            //  doesn't conflict with the existing playlist
            BookPlayer bookPlayer = BookPlayer.getBookPlayer();
            if (bookPlayer != null) {
                bookPlayer.unloadThisBook(bookId, false);
            }
            
            // The last play position is read before deleteBook removes the book's row, then
            // written onto the new book ID after the reparse. Reordering these steps loses the
            // position.
            Time lastPlayTime = new Time();        	    
            final int lastPlayPosition = BookDb.getLastPlayPosition(bookId, lastPlayTime);
            
            // Delete the existing book before reading its description again
            BookDb.deleteBook(bookId);

            Toast.showMsg("Book description<br>" + "Loading...");                    	
            final String bookDescriptionUrl = xmlUrl;
            // The reparse runs off the event thread, and the "Loading..." message stays up until
            // it finishes or fails.
            new Thread(new Runnable() {
                public void run() {
                    ReadBookDescriptionFile bookXmlParser = new ReadBookDescriptionFile();
                    long newBookId = bookXmlParser.parseBookDescriptionXml(bookDescriptionUrl);
                    
                    // If the book info was re-read successfully, update its last play position from
                    //	the previous book info
                    if (newBookId != -1L) {                    
                	    if (BuildOptions.isDebugBuild()) {
                	        Log.d(TAG, "Restoring the last play position " + lastPlayPosition + "after reload");
                    	}                    
                	    
                	    BookDb.updateLastPlayPosition(newBookId, lastPlayPosition);
                    }
                    
                    // This runs even when the reparse fails, so the item then holds -1 as its ID.
                    item.setSeriesOrBookId(newBookId);	// Reset to the newly created book
                    
                    if (newBookId == -1L) {
                        Toast.showMsg("Failed to download book information!", 3);
                    } else {
                    	// If updating the last played book, reset the last played book ID too
                    	if (bookId == Preferences.getPlayingBookId()) {
                    		Preferences.setPlayingBookId(newBookId);
                    	}
                    	// A reloaded book whose files aren't all present starts downloading at
                    	// once. The ID is narrowed to int for the download service.
                    	if (!BookDb.getAllFilesDownloaded(newBookId)) {
                    		DownloadService.startDownload((int)newBookId, true);
                    	}                        
                    }
                    Toast.hideMsg();
                }
            }).start();                                                     
    	} catch (Exception e) {
    		Trap.display(e);
    	}
    	
    }
    
    /**
     * List of dynamic context menu items
     */
    private TransparentPopupMenu menu = null;
    
    /**
     * View Book Summary context menu item
     */
    private TransparentMenuItem viewBookSummaryMenuItem = null;

    /**
     * Download book from web site
     */
    private TransparentMenuItem downloadMenuItem = null;
    
    /**
     * Play a book context menu item
     */
    private TransparentMenuItem playMenuItem = null;

    /**
     * Reload book information context menu item
     */
    private TransparentMenuItem reloadMenuItem = null;   
    
    /** 
     * Delete book context menu item
     */
    private TransparentMenuItem deleteMenuItem = null;
    
    /**
     * Edit book description menu item
     */
    private TransparentMenuItem editBookMenuItem = null;

    /**
     * Edit series information menu item
     */
    private TransparentMenuItem editSeriesInfoMenuItem = null;

    /**
     * Save book description context menu item
     */
    private TransparentMenuItem saveBookDescriptionMenuItem = null;
    
    /**
     * List of menu items that are visible for given context.  Used for
     * positioning the menu properly.
     */
    private Set<TransparentMenuItem> visibleItems = null;
    
	/**
	 * Build the library context menu using menu item objects for easy
	 * updating when the context menu "opens".
	 */
	private void createContextMenu() {
	    menu = new TransparentPopupMenu();
	    menu.setPreferredSize(new Dimension(MENU_ITEM_WIDTH, MENU_ITEM_HEIGHT));
	    visibleItems = new HashSet<TransparentMenuItem>();
		
	    viewBookSummaryMenuItem = new TransparentMenuItem("View Book Summary");
	    // Each item's preferred width is MENU_ITEM_WIDTH / 4 = 50. The popup's own width is set
	    // separately.
	    viewBookSummaryMenuItem.setPreferredSize(new Dimension(MENU_ITEM_WIDTH / 4, MENU_ITEM_HEIGHT));
	    viewBookSummaryMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				LibraryItem item = getSelectedItem();
		        Utility.openURL(Utility.truncateExtension(item.getDescriptionUrl()));
	        }
	    });
	    visibleItems.add(viewBookSummaryMenuItem);
	    menu.add(viewBookSummaryMenuItem);
	    
	    downloadMenuItem = new TransparentMenuItem("Download Book");
	    downloadMenuItem.setPreferredSize(new Dimension(MENU_ITEM_WIDTH / 4, MENU_ITEM_HEIGHT));
	    downloadMenuItem.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event) {
	            LibraryItem item = getSelectedItem();
	            DownloadService.startDownload((int) item.getSeriesOrBookId(), false);
	            DesktopPlayer.getInstance().activateDownloads();
	            
	        }
	    });
	    visibleItems.add(downloadMenuItem);
	    menu.add(downloadMenuItem);
	    
	    playMenuItem = new TransparentMenuItem("Play Book");
	    playMenuItem.setPreferredSize(new Dimension(MENU_ITEM_WIDTH / 4, MENU_ITEM_HEIGHT));
	    playMenuItem.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event) {
	            LibraryItem item = getSelectedItem();
	            BookPlayer.setPlayingBook(item.getSeriesOrBookId(), true);
	        }
	    });
	    visibleItems.add(playMenuItem);
	    menu.add(playMenuItem);
	    
	    reloadMenuItem = new TransparentMenuItem("Reload Book");
	    reloadMenuItem.setPreferredSize(new Dimension(MENU_ITEM_WIDTH / 4, MENU_ITEM_HEIGHT));
	    reloadMenuItem.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event) {
	        	reloadBook(getSelectedItem());
	        }
	    });
	    visibleItems.add(reloadMenuItem);
	    menu.add(reloadMenuItem);
	    
	    editSeriesInfoMenuItem = new TransparentMenuItem("Edit Series Information");
	    editSeriesInfoMenuItem.setPreferredSize(new Dimension(MENU_ITEM_WIDTH / 4, MENU_ITEM_HEIGHT));
	    editSeriesInfoMenuItem.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event) {
	            LibraryItem item = getSelectedItem();
	            
	            EditBookSeriesInfo editBookSeriesInfo = EditBookSeriesInfo.getInstance();
	            editBookSeriesInfo.setContext(Library.class);
	            editBookSeriesInfo.setBookId(item.getSeriesOrBookId());
	            editBookSeriesInfo.setVisible(true);
	        }
	    });
	    visibleItems.add(editSeriesInfoMenuItem);
	    menu.add(editSeriesInfoMenuItem);

	    editBookMenuItem = new TransparentMenuItem("Edit Book");
	    editBookMenuItem.setPreferredSize(new Dimension(MENU_ITEM_WIDTH / 4, MENU_ITEM_HEIGHT));
	    editBookMenuItem.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event) {
	            	final BookPlayer bookPlayer = BookPlayer.getBookPlayer();
        	    	long loadedBookId = bookPlayer == null ? -1 : bookPlayer.getBookId();

	            	final LibraryItem item = getSelectedItem();
	            	long bookId = item.getSeriesOrBookId();
	            	
	            	// If bringing up editor on book currently loaded, unload it first
    	            if (loadedBookId == bookId) {
    	            	// The editor opens at once, while the loaded book is cleared and play
    	            	// control shut down on another thread.
    	            	new Thread(new Runnable() {
                            public void run() {
                            	bookPlayer.clearPlayingBookId();
                            	PlayControl.shutDownPlayControl();
                            }
    	            	}).start();
    	            }
    	            
    	            EditLocalBook editLocalBook = EditLocalBook.getInstance();
    	            editLocalBook.setBookId(bookId);
    	                    	            	            
        	        editLocalBook.setVisible(true);
	        }
	    });
	    visibleItems.add(editBookMenuItem);
	    menu.add(editBookMenuItem);
	    
	    saveBookDescriptionMenuItem = new TransparentMenuItem("Save Book Description");
	    saveBookDescriptionMenuItem.setPreferredSize(new Dimension(MENU_ITEM_WIDTH / 4, MENU_ITEM_HEIGHT));
	    saveBookDescriptionMenuItem.addActionListener(new ActionListener() {
	        public void actionPerformed(ActionEvent event) {
	            LibraryItem item = getSelectedItem();
	            WriteLocalBookDescriptionFile writeLocalBookDescriptionFile = 
	            			new WriteLocalBookDescriptionFile();
	            writeLocalBookDescriptionFile.writeBookDescriptionFile(item.getSeriesOrBookId());
	        }
	    });
	    visibleItems.add(saveBookDescriptionMenuItem);
	    menu.add(saveBookDescriptionMenuItem);


	    deleteMenuItem = new TransparentMenuItem("Delete Book");
        deleteMenuItem.setPreferredSize(new Dimension(MENU_ITEM_WIDTH / 4, MENU_ITEM_HEIGHT));
        deleteMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                LibraryItem item = getSelectedItem();
                DeleteBookDialog.showDialog(item.getName(), item.getSeriesOrBookId());
            }
        });
        visibleItems.add(deleteMenuItem);
        menu.add(deleteMenuItem);      
	}
	
	/**
	 * Show our own context menu
	 * 
	 * @param item	LibraryItem that was clicked on
	 * @param x		X value where the list was clicked on
	 * @param y		Y value where the list was clicked on
	 */
	private void showContextMenu(LibraryItem item, int x, int y) {
		long bookId = item.getSeriesOrBookId();
		boolean locked = Preferences.isLockedForEditing();
        LibraryListUI ui = (LibraryListUI) list.getUI();

		// Each item's visibility is set again on every popup, and visibleItems is kept in step
		// with it, because the menu height below is taken from the set's size.
		if (item.getDescriptionUrl() != null && !locked) {
	        viewBookSummaryMenuItem.setVisible(true);
			visibleItems.add(viewBookSummaryMenuItem);
		} else {
	        viewBookSummaryMenuItem.setVisible(false);
	        visibleItems.remove(viewBookSummaryMenuItem);
		}
		
		// Check to see if library item is downloadable
		boolean canReloadBookDescription = false;
        boolean isLocalBookDescription = false;
		Cursor book = BookDb.getBook(bookId);
		if (book.getCount() > 0) {
    		String bookDescriptionUrl = book.getString("xml_url");
    		if (bookDescriptionUrl == null || bookDescriptionUrl.equals("")) {
                canReloadBookDescription = false;
                isLocalBookDescription = true;
    		} else {
    		    canReloadBookDescription = true;
    		    if (bookDescriptionUrl.startsWith("http://")) {
    		        isLocalBookDescription = false;
    		    } else {
    		        isLocalBookDescription = true;
    		    }
    		}
		}
		book.close();
		// Download is offered only for an unlocked web book whose files are not all downloaded.
		if (!item.isAllFilesDownloaded() && !isLocalBookDescription && !locked) {	// Web book with files still to download
			downloadMenuItem.setVisible(true);
			visibleItems.add(downloadMenuItem);
		} else {
			downloadMenuItem.setVisible(false);
			visibleItems.remove(downloadMenuItem);
		}

		if (canReloadBookDescription && !locked) {
			reloadMenuItem.setVisible(true);
			visibleItems.add(reloadMenuItem);
		} else {
			reloadMenuItem.setVisible(false);
			visibleItems.remove(reloadMenuItem);
		}
		
		// Deleting is hidden whenever the library is locked for editing.
		if (locked) {
	        deleteMenuItem.setVisible(false);
	        visibleItems.remove(deleteMenuItem);
		} else {
	        deleteMenuItem.setVisible(true);
	        visibleItems.add(deleteMenuItem);
		}
		
		editBookMenuItem.setVisible(false);
		editSeriesInfoMenuItem.setVisible(false);
		saveBookDescriptionMenuItem.setVisible(false);
		visibleItems.remove(editBookMenuItem);
		visibleItems.remove(editSeriesInfoMenuItem);
		visibleItems.remove(saveBookDescriptionMenuItem);

		// Editing series info needs the pro edition and an unlocked library. Editing or saving the
		// description also needs a local description.
		if (BuildOptions.isProEdition() && !locked) {
		    editSeriesInfoMenuItem.setVisible(true);
            visibleItems.add(editSeriesInfoMenuItem);
            if (isLocalBookDescription) {
                editBookMenuItem.setVisible(true);
                saveBookDescriptionMenuItem.setVisible(true);
                visibleItems.add(editBookMenuItem);
                visibleItems.add(saveBookDescriptionMenuItem);
            }
		}		
		
		// The height grows with the number of visible items. Example: 4 visible items give a 200 x
		// 200 popup.
		menu.setPreferredSize(new Dimension(MENU_ITEM_WIDTH, 
		        MENU_ITEM_HEIGHT * visibleItems.size()));
		
		// Shifting x by the full menu width puts the popup's right edge at the click point.
		x = x - MENU_ITEM_WIDTH;	// Pop up menu to the LEFT

		// The vertical position is adjusted using the popup's total height, MENU_ITEM_HEIGHT per
		// visible item.
		y = ui.getInsideY(y, MENU_ITEM_HEIGHT * visibleItems.size());
		menu.show(list, x, y);
	}	
	
    /**
     * Menu actions act on the list's selected row, not on the index recorded by the mouse handler.
     */
    private LibraryItem getSelectedItem() {
        ListModel dm = list.getModel();
        int selectedIndex = list.getSelectedIndex();
        LibraryItem item = (LibraryItem) dm.getElementAt(selectedIndex);
        return item;

	}

    
}
