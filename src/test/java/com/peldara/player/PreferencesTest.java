/*
 * Round-trips settings through dplayer.ini in a new home folder: defaults when no file exists,
 * values written by saveSettings and reread by initializeSettings, and a key removed when its
 * value is set to null.
 */
package com.peldara.player;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Path;

import com.peldara.player.util.Utility;

import org.junit.Test;

public class PreferencesTest {

	@Test
	public void settingsAreSavedToDplayerIniAndLoadedBack() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		// No dplayer.ini yet: the missing keys read as "no saved size and position".
		Preferences.initializeSettings();
		assertEquals(-1, Preferences.getWidth());
		assertEquals(-1, Preferences.getLeftX());
		assertFalse(Preferences.isAuthenticated());

		Preferences.setWidth(720);
		Preferences.setLeftX(33);
		Preferences.setRenameAudioFilesToHaveAudiobookExtension(true);
		Preferences.setSortByNewestBooks();
		Preferences.setOAuthTokenAndSecret("token", "secret");
		// The ini is read as raw text from the users data path to confirm the token was written to
		// disk.
		Preferences.saveSettings();
		Path ini = Path.of(Utility.getUsersDataPath("dplayer.ini"));
		assertTrue(Files.readString(ini).contains("oauth_token=token"));

		// These changes after the save are not saved, so initializeSettings must replace them with
		// the stored 720 and the stored token.
		Preferences.setWidth(1);
		Preferences.setOAuthTokenAndSecret(null, null);
		Preferences.initializeSettings();
		assertEquals(720, Preferences.getWidth());
		assertEquals(33, Preferences.getLeftX());
		assertTrue(Preferences.renameAudioFilesToHaveAudiobookExtension());
		assertTrue(Preferences.sortByNewestBooks());
		assertTrue(Preferences.isAuthenticated());

		// A null value removes its key, so a logout survives a restart.
		Preferences.setOAuthTokenAndSecret(null, null);
		Preferences.saveSettings();
		// The key is gone from the file itself, not only blank.
		assertFalse(Files.readString(ini).contains("oauth_token"));
		Preferences.initializeSettings();
		assertFalse(Preferences.isAuthenticated());
	}
}
