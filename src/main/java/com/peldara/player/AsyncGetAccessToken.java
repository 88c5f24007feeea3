/*
 * Runs OAuthSupport.retrieveAccessToken on a new background thread and then calls the callback
 * with null on success or the exception's message on failure.
 */
package com.peldara.player;

public class AsyncGetAccessToken {
	
	public interface AccessTokenReadCallback {
		void accessTokenLoaded(String errorMessage);
	}

	public void getAccessToken(final String userName, final String password, final AccessTokenReadCallback accessTokenCallback) {
		
		Thread t = new Thread() {
			public void run() {
				
				String errorMessageText = null;

				try {
					OAuthSupport.retrieveAccessToken(userName,password);
				} catch (Exception e) {
					errorMessageText = e.getMessage();
				}

				// The callback runs on the worker thread, not the caller's.
				accessTokenCallback.accessTokenLoaded(errorMessageText);
			}
		};
		
		t.start();
	}

}
