package com.peldara.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.peldara.player.util.Utility;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import site.SiteStandIn;

/** Sign-in and the update check against the site stand-in, reached as the HTTP proxy. */
public class SiteTest {

	private static final File BOOKS = new File("src/test/resources/site/books");

	@BeforeClass
	public static void settings() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		// as DesktopPlayer and its panels do before anything signs in
		Preferences.initializeSettings();
		Db.openDatabase();
	}

	static SiteStandIn site(String version, int cut) throws Exception {
		SiteStandIn site = new SiteStandIn(BOOKS, version, Map.of("alice", "secret"), cut, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(site.start(0)));
		return site;
	}

	@Test
	public void signInStoresTheTokenAndAWrongPasswordIsRefused() throws Exception {
		SiteStandIn site = site("1.04", 0);
		File ini = new File(Utility.getUsersDataPath("dplayer.ini"));
		Preferences.setOAuthTokenAndSecret(null, null);
		try {
			OAuthSupport.retrieveAccessToken("alice", "wrong");
			fail("a wrong password signed in");
		} catch (Exception e) {
			assertEquals("Invalid username or password", e.getMessage());
		}
		assertFalse(Preferences.isAuthenticated());

		OAuthSupport.retrieveAccessToken("alice", "secret");
		String token = Preferences.getOAuthToken();
		assertEquals(Map.of(token, Preferences.getOAuthTokenSecret()), site.tokens);
		assertTrue(Files.readString(ini.toPath()).contains("oauth_token=" + token));
		assertTrue(site.requests.contains("POST /oauth/access_token"));
		site.stop();
	}

	@Test
	public void updateCheckFindsANewerVersionButNotTheSame() throws Exception {
		SiteStandIn site = site("1.05", 0);
		assertTrue(Utility.newVersionAvailable());
		site.stop();
		site = site(BuildOptions.getVersionString(), 0);
		assertFalse(Utility.newVersionAvailable());
		site.stop();
	}
}
