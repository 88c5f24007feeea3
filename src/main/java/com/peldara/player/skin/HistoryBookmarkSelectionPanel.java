/*
 * Builds a panel with a scrollable list drawn by HistoryBookmarkSelectionListUI and, outside the
 * pro edition, a notice about the free edition's limits on saved play positions, placed below the
 * list.
 */
package com.peldara.player.skin;

import com.peldara.player.BuildOptions;
import com.peldara.player.Skin;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JList;

public class HistoryBookmarkSelectionPanel extends ActiveJPanel {

	protected JList list = null;

	public HistoryBookmarkSelectionPanel() {
		setLayout(new BorderLayout());
		list = new ActiveJList();
		list.setDoubleBuffered(true);
		// The custom UI wraps each entry's text to the list width to size its row, and it casts
		// every model element to HistoryItem.
		list.setUI(new HistoryBookmarkSelectionListUI());
		add(new ActiveJScrollPane(list), BorderLayout.CENTER);

		/* Only show message when free edition */
		if (!BuildOptions.isProEdition()) {
			ActiveJLabel message = new ActiveJLabel();
			message.setBorder(BorderFactory.createEmptyBorder(15, 10, 10, 10));
			message.setFont(Skin.historyBookmarkSelection.messageFont);
			message.setForeground(Skin.historyBookmarkSelection.messageColor);
			message
					.setText("<html>You are using the free version of the Ambling BookPlayer.<br>The free version is limited to saving only the last 5 play positions in each book.</html>");
			// Placing the notice at SOUTH keeps it fixed under the scroll pane, while the list
			// takes the remaining space.
			add(message, BorderLayout.SOUTH);
		}
	}
}
