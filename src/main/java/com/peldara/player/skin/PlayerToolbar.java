/*
 * Lays out a 40-pixel-high, non-floating, borderless row of toggle buttons, one per
 * PlayerToolbarButton passed to add, each sending its action command to the DesktopPlayer
 * instance. Every button is named after its enum constant, and setSelected and setEnabled find
 * buttons by that name.
 */
package com.peldara.player.skin;

import com.peldara.player.DesktopPlayer;
import com.peldara.player.Skin;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class PlayerToolbar extends JToolBar {
	public enum PlayerToolbarButton {
		PLAYER, LIBRARY, DOWNLOADS, SETTINGS
	}

	private List<JToggleButton> buttons = null;

	public PlayerToolbar(int numberOfButtons) {
		buttons = new ArrayList<JToggleButton>();
		setBorderPainted(false);
		setFloatable(false);
		setBackground(Skin.color.background);
		setFocusable(false);
		setBorder(null);
		setDoubleBuffered(true);
		setPreferredSize(new Dimension(0, 40));
		// Because rows is nonzero, GridLayout derives the column count from the number of buttons
		// actually added and splits the width evenly among them.
		setLayout(new GridLayout(1, numberOfButtons));
    setUI(new PlayerToolBarUI());
	}

	/*
	 * Add button to Toolbar
	 */
	public void add(PlayerToolbarButton type, boolean isSelected) {
		String actionEvent = null;
		String title = null;

		if (type.equals(PlayerToolbarButton.PLAYER)) {
			actionEvent = "ShowPlayer";
			title = "Player";
		}
		else if (type.equals(PlayerToolbarButton.LIBRARY)) {
			actionEvent = "ShowLibrary";
			title = "Library";
		}
		else if (type.equals(PlayerToolbarButton.DOWNLOADS)) {
			actionEvent = "ShowDownloads";
			title = "Add Books";
		}
		else if (type.equals(PlayerToolbarButton.SETTINGS)) {
			actionEvent = "ShowSettings";
			title = "Settings";
		}

		ToolBarButton button = new ToolBarButton(title, isSelected);
		button.setFont(Skin.toolbar.titleFont);
		button.setName(type.name());
		button.setActionCommand(actionEvent);
		// Removing before adding ensures the player is registered only once as a listener on this
		// button.
		button.removeActionListener(DesktopPlayer.getInstance());
		button.addActionListener(DesktopPlayer.getInstance());
		buttons.add(button);
		super.add(button);
	}

	/*
	 * Selects the button of the given type and deselects all others
	 */
	public void setSelected(PlayerToolbarButton type) {

		for (JToggleButton button : buttons) {
			// Every button is set to whether its name matches, so all other buttons are
			// deselected.
			button.setSelected(type.name().equals(button.getName()));
		}
	}

	public void setEnabled(PlayerToolbarButton type, boolean isEnabled) {
		for (JToggleButton button : buttons) {
			if (type.name().equals(button.getName())) {
				button.setEnabled(isEnabled);
				// Stops at the first match, so if one type was added twice only the earlier button
				// changes.
				break;
			}
		}
	}
}
