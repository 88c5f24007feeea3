/*
 * Starts the player and checks that the Add Books, library, settings and player views replace one
 * another. Its static helpers, which find a button by action command, click it on the event
 * thread, and poll a condition, are also used by BookPlayerTest.
 */
package com.peldara.player;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DesktopPlayerTest {

	@Test
	public void mainWindowSwitchesBetweenItsFourViews() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		DesktopPlayer.main(new String[0]);
		DesktopPlayer player = DesktopPlayer.getInstance();
		waitFor(() -> player.isShowing());

		// An empty library opens on Add Books, and the Player button stays disabled.
		waitFor(() -> showing(player, DownloadManager.class));
		AbstractButton playerButton = button(player, "ShowPlayer");
		assertFalse(playerButton.isEnabled());

		click(player, "ShowLibrary");
		waitFor(() -> showing(player, Library.class) && !showing(player, DownloadManager.class));
		click(player, "ShowSettings");
		waitFor(() -> showing(player, Settings.class) && !showing(player, Library.class) && player.getTitle().endsWith("Settings"));
		click(player, "ShowDownloads");
		waitFor(() -> showing(player, DownloadManager.class) && !showing(player, Settings.class));
		// A disabled button ignores doClick, so the action event goes straight to the window
		// instead.
		player.processActionEvent(new java.awt.event.ActionEvent(playerButton, 0, "ShowPlayer"));
		waitFor(() -> showing(player, PlayControl.class) && !showing(player, DownloadManager.class));
		assertTrue(playerButton.isEnabled());
	}

	static void click(Container root, String command) throws Exception {
		AbstractButton button = button(root, command);
		// invokeAndWait runs the click on the event thread and returns only after its listeners
		// have finished.
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	/**
	 * Depth-first search of the container tree; the first match wins, and null means no button has
	 * that command.
	 */
	static AbstractButton button(Container root, String command) {
		for (Component c : root.getComponents()) {
			if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand()))
				return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton b = button((Container) c, command);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static boolean showing(Container root, Class<?> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && c.isShowing())
				return true;
			if (c instanceof Container && showing((Container) c, type))
				return true;
		}
		return false;
	}

	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Up to 200 polls at 100 ms, about 20 s; the final assert checks the condition once more,
		// so a timeout fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(condition.getAsBoolean());
	}
}
