/*
 * Sets up a BorderLayout panel whose centre is a scrolling ActiveJList drawn by
 * ChapterSelectionListUI. The list is protected so that subclasses can fill it and watch its
 * selection.
 */
package com.peldara.player.skin;

import java.awt.BorderLayout;

import javax.swing.JList;

/**
 * Shows the chapter names of the current book; the subclass fills the list and handles the
 * selection.
 */
public class ChapterSelectionPanel extends ActiveJPanel {
	protected JList list = null;

	public ChapterSelectionPanel() {
		setLayout(new BorderLayout());

		list = new ActiveJList();
		list.setDoubleBuffered(true);
		// Custom UI draws the chapter names and sizes rows by their wrapped text.
		list.setUI(new ChapterSelectionListUI());
		add(new ActiveJScrollPane(list), BorderLayout.CENTER);
	}
}
