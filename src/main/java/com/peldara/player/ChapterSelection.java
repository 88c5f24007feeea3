/*
 * Swing list of the current book's chapter names. A single click or the Enter key seeks playback
 * to the start of the chosen chapter and shows the play controls. The constructor stores the
 * latest instance in a static field that updateList uses, so a panel must exist before updateList
 * is called.
 */
package com.peldara.player;

import com.peldara.player.skin.ChapterSelectionPanel;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;

public class ChapterSelection extends ChapterSelectionPanel {
	
	private static ChapterSelection sChapterSelection = null;
	
	public static void updateList() {
		sChapterSelection.updateChaptersList();
	}
	
	public ChapterSelection() {
		
		sChapterSelection = this;
		
		list.addMouseListener(new MouseAdapter() {
		    public void mouseClicked(MouseEvent e) {
		    	// A double click reaches this handler as a second event with count 2 and is
		    	// ignored; its first click has already selected the chapter.
		    	if(e.getClickCount() > 1)
		    		return;
		    	try {
		    		selectChapter(list.locationToIndex(e.getPoint()));
		    	} catch(Exception ex) {
					Trap.display(ex);
		    	}
		    }
		});
		//Listen for Enter key
		list.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER ) {
                	selectChapter(list.getSelectedIndex());
                }
            }
            public void keyReleased(KeyEvent e) { }
            public void keyTyped(KeyEvent e) { }
    	  });
	}
	
	public void requestFocus() {
		 list.requestFocus();
	}
	
	/**
	 * Rebuilds the whole model from the player's chapter names. While no player exists, the list
	 * stays as it was.
	 */
	private void updateChaptersList() {
		try {
			
			BookPlayer player = BookPlayer.getBookPlayer();
			if(player == null) {
				return;
			}

			String[] names = player.getBookInfo().getChapterNamesList();
			DefaultListModel model = new DefaultListModel();
			for(String name : names) {
				model.addElement(name);
			}
			list.setModel(model);

		} catch(Exception e) {
			Trap.display(e);
		}
    }
	
	/**
	 * index is -1 when nothing is selected or when the click fell on an empty list. The seek
	 * targets offset 0 within that chapter.
	 */
	private void selectChapter(int index) {
		if(index == -1)
			return;
		BookPlayer player = BookPlayer.getBookPlayer();
		if(player != null) {
			player.seekToBookPosition(player.getBookInfo().getBookPositionFromChapterPosition(index, 0), false, false);
			PlayControl.activatePlayControl();
		}
	}
}
