package com.peldara.player;

import com.peldara.player.skin.ConfirmDeleteBookmarkDialog;
import com.peldara.player.skin.SavedBookmarkSelectionListUI;
import com.peldara.player.skin.SavedBookmarkSelectionPanel;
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

import javax.swing.DefaultListModel;
import javax.swing.ListModel;

/**
 * Panel listing the saved bookmarks of the loaded book, with Goto, View/Edit and Delete in a row
 * menu.
 */
public class SavedBookmarkSelection
extends SavedBookmarkSelectionPanel
{
	/**
	 * Last constructed instance, used by updateList; an instance must exist before updateList is
	 * called.
	 */
	private static SavedBookmarkSelection sSavedBookmarkSelection = null;

	protected final static int MENU_ITEM_WIDTH = 200;
	protected final static int MENU_ITEM_HEIGHT = 50;

	//
	// Class Variables
	//
	private long mBookId = -1;
	/**
	 * Row i of this cursor backs item i of the list model, so selectBookmark moves to a list index
	 * directly. It is closed and replaced on every refresh.
	 */
	private Cursor mBookmarkCursor = null;

	private DesktopPlayer mPlayer = null;

	/** Popup menu */
	private TransparentPopupMenu menu = null;
	private TransparentMenuItem gotoBookmarkMenuItem = null;
	private TransparentMenuItem viewEditBookmarkMenuItem = null;
	private TransparentMenuItem deleteBookmarkMenuItem = null;
	private ConfirmDeleteBookmarkDialog confirmDeleteBookmarkDialog = null;
	
	/**
	 * Update the bookmark list
	 */
	public static void updateList()
	{
		sSavedBookmarkSelection.updateBookmarksList();
	}

	/**
	 * Constructor
	 */
	public SavedBookmarkSelection(DesktopPlayer player)
	{
		sSavedBookmarkSelection = this;
				
		mPlayer = player;
		
		// Open database
		BookPlayer theBookPlayer = BookPlayer.getBookPlayer();
		// Without a book player the panel gets no listeners, context menu or delete dialog.
		if (theBookPlayer == null) { return; }
		Db.openDatabase();
		
		// Get the book id of the bookmarks to display
		mBookId = theBookPlayer.getBookId();
		
		// Set the action on a mouse-click
		list.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent evt)
			{
				// The second click of a double-click is ignored; the first one already acted.
				if (evt.getClickCount() > 1) { return; }
				try
				{
					int index = list.locationToIndex(evt.getPoint());
					// JList gives -1 only for an empty list; a click below the last row maps to
					// the nearest row.
					if (index == -1)
					{
						return;
					}
					final int x = evt.getPoint().x;
					final int y = evt.getPoint().y;
					ListModel model = list.getModel();
					BookmarkItem bookmarkItem = (BookmarkItem) model.getElementAt(index);

					// See if this is context menu hit
					SavedBookmarkSelectionListUI savedBookmarkSelectionListUI = 
						(SavedBookmarkSelectionListUI)list.getUI();
					// The menu opens only while the panel is visible; any other click plays the
					// bookmark.
					if (savedBookmarkSelectionListUI.isInMenuArea(x, y) && isVisible())
					{
						// Show context menu
						showContextMenu(bookmarkItem, x, y);
					}
					else
					{
						// Play bookmark selected
						selectBookmark(list.locationToIndex(evt.getPoint()));
					}

				}
				catch (Exception e) { Trap.display(e); }

			}
		});
		
		// Set a key listener for selection
		list.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent event) {}
			
			public void keyReleased(KeyEvent event) {}

			public void keyPressed(KeyEvent event) 
			{
				if (event.getKeyCode() == KeyEvent.VK_ENTER)
				{
					// With nothing selected the index is -1, which selectBookmark ignores.
					selectBookmark(list.getSelectedIndex());
				}
			}
		});

		// Set up popup context menu
		createContextMenu();

		// Set up delete confirmation dialog
		confirmDeleteBookmarkDialog = new ConfirmDeleteBookmarkDialog(this);
	}


	/**
	 * Passes the focus request on to the bookmark list.
	 */ 
	@Override
	public void requestFocus()
	{
		list.requestFocus();
	}
	
	/**
	 * Delete the bookmark identified by the given id.
	 * 
	 * @param bookmarkId
	 */
	public void deleteBookmark(long bookmarkId)
	{
		try
		{
			// Delete the bookmark.
			SavedBookmarkDb.deleteBookmark(bookmarkId);
			
			// Refresh the bookmark list if some remain, otherwise
			// go back to Play Control.
			Cursor cursor = SavedBookmarkDb.getBookmarks(mBookId);
			int count = cursor.getCount();
			cursor.close();
			if (count > 0)
				{ updateBookmarksList(); }
			else
				{ PlayControl.activatePlayControl(); }
		}
		catch (Exception e) { Trap.display(e); }
	}
	
	/**
	 * Update bookmarks list
	 */
	private void updateBookmarksList()
	{
		try
		{
			// Close any previous data cursor
			if (mBookmarkCursor != null)
				{ mBookmarkCursor.close(); }
			
			BookPlayer theBookPlayer = BookPlayer.getBookPlayer();
			if (theBookPlayer == null) { return; }
			
			// Get all the saved bookmarks associated with the current book
			mBookId = theBookPlayer.getBookId();
			mBookmarkCursor = SavedBookmarkDb.getBookmarks(mBookId);
			
			// Populate list with book information
			DefaultListModel model = new DefaultListModel();
			for (int i = 0; i < mBookmarkCursor.getCount(); i++)
			{
				mBookmarkCursor.moveToPosition(i);
				BookmarkItem bookmarkItem = new BookmarkItem();
				bookmarkItem.setId(mBookmarkCursor.getInt(SavedBookmarkDb.BOOKMARK_ID));
				String label = mBookmarkCursor.getString(SavedBookmarkDb.LABEL);
				// A bookmark with no label but an audio file shows a placeholder; with neither,
				// the label stays null.
				if (label == null)
				{
					String audioFileName = mBookmarkCursor.getString(SavedBookmarkDb.AUDIO_FILE_NAME);
					if (audioFileName != null)
					{
						label = ">>>Audio Bookmark<<<";
					}
				}
				bookmarkItem.setLabel(label);
				int position = mBookmarkCursor.getInt(SavedBookmarkDb.POSITION);
				String dateTime = mBookmarkCursor.getString(SavedBookmarkDb.DATETIME);
				Time time = new Time();
				if (dateTime != null) { time.parse3339(dateTime); }
				bookmarkItem.setPosition(position);
				bookmarkItem.setPositionString(formatBookPositionString(position));
				bookmarkItem.setDateTime("Saved " + formatDateAndTimeString(time));
				model.addElement(bookmarkItem);
			}

			list.setModel(model);
		}
		catch (Exception e) { Trap.display(e); }
	}

	/**
	 * Start playing at the bookmarked position
	 * 
	 * @param bIndex
	 */
	private void selectBookmark(int bIndex)
	{
		try
		{
			if (bIndex == -1)
			{
				return;
			}
			
			// Start playing at the bookmark saved position
			if (mBookmarkCursor.moveToPosition(bIndex))
			{
				int playPosition = mBookmarkCursor.getInt(SavedBookmarkDb.POSITION);
				// A position of -1 skips the seek, but play control is still shown.
				if (playPosition != -1)
				{
					// Seek to bookmark position
					BookPlayer theBookPlayer = BookPlayer.getBookPlayer();
			    if (theBookPlayer == null) { return; }                  
					theBookPlayer.seekToBookPosition(playPosition, false, false);
				}
				PlayControl.activatePlayControl();
			}
		}
		catch (Exception e) { Trap.display(e); }
   }

	/**
	 * Formats a bookmarked position string.
	 * 
	 * @param bookPosition
	 * @return time based formatted bookmarked position string.
	 */
	private String formatBookPositionString(int bookPosition)
	{
		try
		{
			// Format and return information about the bookmark's position
			BookPlayer theBookPlayer = BookPlayer.getBookPlayer();
			BookInfo bookInfo = theBookPlayer.getBookInfo();
			Utility.initializeTimeFormatting();
			int chapterIndex = bookInfo.getChapterIndexFromBookPosition(bookPosition);
			// Reads as book time, " - ", chapter heading, two spaces, then time within that
			// chapter. Any failure, including no book player, yields an empty string.
			return (Utility.convertToTimeString(bookPosition) +
				" - " + bookInfo.getChapterHeading(chapterIndex)
				+ "  " +
				Utility.convertToTimeString(bookInfo.getChapterPositionFromBookPosition(bookPosition, chapterIndex)));
		}
		catch (Exception e) { Trap.display(e); }
		return "";
	}

	/**
	 * Formats a time into a date and time string.
	 * 
	 * @param targetTime
	 * @return date and time string
	 */
	private String formatDateAndTimeString(Time targetTime)
	{
		try
		{
			return Utility.formatDateAndTimeString(targetTime);
		}
		catch (Exception e) { Trap.display(e); }
		return "";
	}

	/**
	 * Create a context menu
	 */
	private void createContextMenu()
	{
		menu = new TransparentPopupMenu();
		menu.setPreferredSize(new Dimension(MENU_ITEM_WIDTH, MENU_ITEM_HEIGHT));
		gotoBookmarkMenuItem = new TransparentMenuItem("Goto Bookmark");
		gotoBookmarkMenuItem.setPreferredSize(new Dimension(50, MENU_ITEM_HEIGHT));
		gotoBookmarkMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Acts on the list's selection, not on the item passed to showContextMenu.
				int index = list.getSelectedIndex();
				selectBookmark(index);
	    	}
		});
		menu.add(gotoBookmarkMenuItem);
		viewEditBookmarkMenuItem = new TransparentMenuItem("View/Edit Bookmark");
		viewEditBookmarkMenuItem.setPreferredSize(new Dimension(50, MENU_ITEM_HEIGHT));
		viewEditBookmarkMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BookmarkItem bookmarkItem = getSelectedItem();
				EditSavedBookmark.viewEditBookmark(bookmarkItem.getPosition());
	    	}
		});		
		menu.add(viewEditBookmarkMenuItem);
		deleteBookmarkMenuItem = new TransparentMenuItem("Delete Bookmark");
		deleteBookmarkMenuItem.setPreferredSize(new Dimension(50, MENU_ITEM_HEIGHT));
		deleteBookmarkMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BookmarkItem bookmarkItem = getSelectedItem();
				// The id is handed to the dialog before it is shown, so the confirmation is tied
				// to this row.
				confirmDeleteBookmarkDialog.setBookmarkId(bookmarkItem.getId());
				confirmDeleteBookmarkDialog.setVisible(true);
	    	}
		});
		menu.add(deleteBookmarkMenuItem);
	}

	/**
	 * Show the context menu
	 * 
	 * @param bookmarkItem bookmark the menu is shown for
	 * @param x horizontal position of menu trigger (in pixel units)
	 * @param y vertical position of menu trigger (in pixel units)
	 */
	private void showContextMenu(final BookmarkItem bookmarkItem, final int x, int y)
	{
		SavedBookmarkSelectionListUI savedBookmarkSelectionListUI = 
			(SavedBookmarkSelectionListUI)list.getUI();
		// Sized for three 50-pixel items, so 150 pixels tall. Its right edge sits at the click: a
		// click at x=320 gives a menu from 120 to 320.
		menu.setPreferredSize(new Dimension(MENU_ITEM_WIDTH, MENU_ITEM_HEIGHT*3));
		int menuX = x - MENU_ITEM_WIDTH;
		int menuY = savedBookmarkSelectionListUI.getInsideY(y, MENU_ITEM_HEIGHT*3);
		menu.show(list, menuX, menuY);
	}

	/**
	 * Gets the item that is currently selected in the JList.
	 * @return selected item
	 */
	private BookmarkItem getSelectedItem()
	{
		ListModel model = list.getModel();
		int index = list.getSelectedIndex();
		return (BookmarkItem)model.getElementAt(index);
	}
}
