/*
 * Swing panel that lists the current book's history entries and seeks playback to the entry the
 * user picks. The constructor stores itself in a static field, so the static updateList always
 * rebuilds the most recently constructed panel, and one must exist before updateList is called.
 * Picking an entry goes from a single click or Enter, through selectHistoryPosition, to a cursor
 * move, a seek in the book player and activation of the play controls. Failures are passed to
 * Trap.display rather than thrown.
 */
package com.peldara.player;

import com.peldara.player.skin.HistoryBookmarkSelectionPanel;
import com.peldara.player.util.Utility;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;

public class HistoryBookmarkSelection extends HistoryBookmarkSelectionPanel {

	private static HistoryBookmarkSelection sHistoryBookmarkSelection = null; 
	
	public static void updateList() {
		sHistoryBookmarkSelection.updateHistoryBookmarkList();
	}
	
	public HistoryBookmarkSelection() {		
		Utility.initializeTimeFormatting();
		sHistoryBookmarkSelection = this;
		
		list.addMouseListener( new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The second click of a double click arrives with a count of 2 and is ignored, so
				// only the first click selects.
				if (e.getClickCount() > 1) {
					return;
				}
				try {
					// locationToIndex returns -1 for an empty list; that index then goes to the
					// cursor move.
					int index = list.locationToIndex(e.getPoint());
					selectHistoryPosition( index );
				} catch (Exception ex) {
					Trap.display(ex);
				}
		    }	
		});

		list.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				// Not used
			}

			public void keyPressed(KeyEvent e) {
				if ( e.getKeyCode() == KeyEvent.VK_ENTER ) {
					// getSelectedIndex is -1 when nothing is selected.
					selectHistoryPosition( list.getSelectedIndex() );
				}				
			}

			public void keyTyped(KeyEvent e) {
				// Not used
			}			
		});		
	}

	@Override
	public void requestFocus() {
		list.requestFocus();
	}
	
	private void selectHistoryPosition( int index ) {
		try {			
		    
			BookPlayer bookPlayer = BookPlayer.getBookPlayer();
			if (bookPlayer == null) {
				return;
			}

		    History history = bookPlayer.getHistory();
		    Cursor cursor = history.getHistoryCursor();
		    // The seek happens only when the cursor can move to the row index, so rows and cursor
		    // entries must stay in the same order.
		    if ( cursor.moveToPosition( index ) == true ) {
		    	int position = history.getPositionAdjustedForStopJumpBack( cursor );
		    	
				bookPlayer = BookPlayer.getBookPlayer();
				if (bookPlayer != null) {
					bookPlayer.seekToBookPosition( position, false, false );
					// Control passes to the play controls only after the seek has been issued.
					PlayControl.activatePlayControl();
				}
		    }
		} catch (Exception ex) {
			Trap.display(ex);
		}
	}
	
	private void updateHistoryBookmarkList() {
		try {
			BookPlayer bookPlayer = BookPlayer.getBookPlayer();
			if ( bookPlayer == null ) {
				return;
			}
			
			History history = bookPlayer.getHistory();
			Cursor 		cursor = history.getHistoryCursor();
			int			position;
			int			firstAction;
			int			secondAction;
			String		firstActionName;
			String		secondActionName;
			Time		time;
			// A fresh model is built on every call and swapped in at the end, so the old rows stay
			// visible until the rebuild completes.
			DefaultListModel<HistoryItem> listModel = new DefaultListModel<HistoryItem>();
			HistoryItem		historyItem;
			
			cursor.moveToFirst();
			
			for (int index = 0; index < cursor.getCount(); ++index ) {
				position = history.getPosition( cursor );
				firstAction = history.getFirstAction( cursor );
				secondAction = history.getSecondAction( cursor );			
				
				// Action codes as stored in the history: 0 = none, 1 = resume, 2 = stop
				if (firstAction == History.ACTION_STOP ) {
					if ( secondAction == History.ACTION_START ) {
						firstActionName = "Pause";
						secondActionName = "Resume";
					} else if ( secondAction == History.ACTION_STOP ) {
						firstActionName = "Pause";
						secondActionName = "Stop";
					} else {
						firstActionName = "Stop";
						secondActionName = "None";
					}
				} else {
					if ( secondAction == History.ACTION_START ) {
						firstActionName = "Start";
						secondActionName = "Resume";
					} else if ( secondAction == History.ACTION_STOP ) {
						firstActionName = "Start";
						secondActionName = "Stop";
					} else {
						firstActionName = "Start";
						secondActionName = "None";
					}
				}
				
				time = history.getFirstDateTime( cursor );
				
				historyItem = new HistoryItem();
				
				historyItem.setFirstActionName( firstActionName + " " + formatDateAndTimeString( time ) );
				// A null second name marks an entry with no second action, and the second
				// timestamp is read only when one exists.
				if ( secondAction == History.ACTION_NONE) {
					historyItem.setSecondActionName(null);
				} else {
					time = history.getSecondDateTime( cursor );
					historyItem.setSecondActionName( secondActionName + " " + formatDateAndTimeString( time ) );
				}
				historyItem.setHistoryPosition( formatBookPositionString(position) );

				listModel.addElement( historyItem );
				
				// The cursor is advanced by hand because the loop counts rows and does not move
				// the cursor itself.
				cursor.moveToNext();
			}
			
			list.setModel( listModel );
		} catch (Exception e) {
			Trap.display(e);
		}
	}
	
	private String formatBookPositionString( int bookPosition ) {
		try {
			BookPlayer bookPlayer = BookPlayer.getBookPlayer();
			BookInfo bookInfo = bookPlayer.getBookInfo();
			int chapterIndex = bookInfo.getChapterIndexFromBookPosition(bookPosition);

			// Produces "<book time> - <chapter heading>  <time within that chapter>", with the
			// chapter found from the book position.
			return Utility.convertToTimeString(bookPosition) + " - " +
					bookInfo.getChapterHeading(chapterIndex) + "  " +
					Utility.convertToTimeString(bookInfo.getChapterPositionFromBookPosition(bookPosition, chapterIndex));
		
		} catch (Exception e) {
			Trap.display(e);
			// An empty string leaves the row without a position label instead of aborting the
			// whole list.
			return "";
		}
	}
	
	private String formatDateAndTimeString( Time targetTime) {
		try {
			return Utility.formatDateAndTimeString(targetTime);
		} catch (Exception e) {
			Trap.display(e);
			return "";
		}
	}
	
}
