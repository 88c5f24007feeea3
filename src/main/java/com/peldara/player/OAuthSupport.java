/*
 * Signs the player's web requests with OAuth and gets the access token by xAuth.
 * retrieveAccessToken posts the signed user name and password to the site's access token path and
 * reads the form-encoded answer. It stores the token and secret through Preferences, and
 * getOAuthConsumer then builds a consumer from them on each call. Every failure surfaces as an
 * Exception whose message can be shown as it is.
 */
package com.peldara.player;

import com.peldara.player.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.http.HttpParameters;

/**
 * OAuth access to the web site: the consumer that signs requests once the user is signed in,
 * and the exchange of user name and password for an access token.
 */
public class OAuthSupport {

	// Placeholders: the web site issues the player's consumer credentials, and the code holds none.
	private static final String CONSUMER_KEY = "consumer-key";
	private static final String CONSUMER_SECRET = "consumer-secret";

	private static final String ACCESS_TOKEN_PATH = "/oauth/access_token";
	/**
	 * In milliseconds: 10 s to connect and 25 s to read the answer.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 25000;

	/**
	 * @return the consumer holding the stored access token, or null while not signed in
	 */
	public static OAuthConsumer getOAuthConsumer() {
		if (!Preferences.isAuthenticated()) {
			return null;
		}
		// A new consumer is built on every call from the stored token, so a token saved by
		// retrieveAccessToken is used at once.
		OAuthConsumer consumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		consumer.setTokenWithSecret(Preferences.getOAuthToken(), Preferences.getOAuthTokenSecret());
		return consumer;
	}

	/**
	 * Exchanges user name and password for an access token (xAuth) and saves it with the
	 * settings. The message of a thrown exception is shown to the user, so it is never null: the
	 * site's answer when it gives one.
	 */
	public static void retrieveAccessToken(String userName, String password) throws Exception {
		// The xAuth parameters travel in the query string, where the OAuth signature covers them.
		String url = OAuth.addQueryParameters("http://" + BuildOptions.getNewWebSiteName() + ACCESS_TOKEN_PATH,
				"x_auth_mode", "client_auth", "x_auth_username", userName, "x_auth_password", password);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		Utility.addUserAgentHeader(connection);
		// Signed with the consumer credentials alone, since no token exists yet; signing has to
		// come before getOutputStream connects.
		new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET).sign(connection);

		int code;
		String answer = "";
		try {
			// Closing the empty body sends the POST.
			connection.getOutputStream().close();
			code = connection.getResponseCode();
			// A status below 400 has its body on the input stream; 400 and above use the error
			// stream, which can be null, leaving answer empty.
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				answer = new String(in.readAllBytes(), OAuth.ENCODING).trim();
				in.close();
			}
		} catch (IOException e) {
			// Only network failures get this message; an HTTP error status is handled below with
			// the site's own text.
			throw new Exception("Cannot connect to " + BuildOptions.getNewWebSiteName(), e);
		} finally {
			connection.disconnect();
		}

		HttpParameters parameters = OAuth.decodeForm(answer);
		String token = parameters.getFirst(OAuth.OAUTH_TOKEN);
		String tokenSecret = parameters.getFirst(OAuth.OAUTH_TOKEN_SECRET);
		if (code != HttpURLConnection.HTTP_OK || OAuth.isEmpty(token) || OAuth.isEmpty(tokenSecret)) {
			// Example: a 401 with an empty body throws "Login failed (401)", while a 200 without a
			// token secret throws the site's answer.
			throw new Exception(answer.length() > 0 ? answer : "Login failed (" + code + ")");
		}

		// Saved at once, so the sign-in survives a restart.
		Preferences.setOAuthTokenAndSecret(token, tokenSecret);
		Preferences.saveSettings();
	}
}
