/*
 * Sets up a JList with the skin's background colour, no border and single selection, leaving the
 * drawing of rows to the UI a caller installs.
 */
package com.peldara.player.skin;

import com.peldara.player.Skin;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Borderless single-selection list on the skin background. The rows are painted by the list UI
 * each user sets.
 */
public class ActiveJList extends JList {

	public ActiveJList() {
		super();
		setBackground(Skin.color.background);
		setBorder(null);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
