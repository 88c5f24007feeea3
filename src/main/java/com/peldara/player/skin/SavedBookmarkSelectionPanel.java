/*
 * Builds a double-buffered list drawn by SavedBookmarkSelectionListUI and places it, inside a
 * scroll pane, in the centre of a BorderLayout panel.
 */
package com.peldara.player.skin;

import java.awt.BorderLayout;

import javax.swing.JList;

public class SavedBookmarkSelectionPanel extends ActiveJPanel {
	protected JList list = null;

	public SavedBookmarkSelectionPanel() {
		setLayout(new BorderLayout());
		
		list = new ActiveJList();
		list.setDoubleBuffered(true);
		// The UI casts each element to BookmarkItem, so this list's model must hold only
		// BookmarkItem values.
		list.setUI(new com.peldara.player.skin.SavedBookmarkSelectionListUI());
		add(new ActiveJScrollPane(list), BorderLayout.CENTER);
	}
}
