/*
 * Builds the login panel as a single shared instance that DesktopPlayer shows as a palette layer
 * over its window. initialize() must run before showDialog(), which uses the stored instance. The
 * constructor lays out the fields, buttons and info labels, then prefills the saved username.
 * Login checks both fields, stores the username and passes the credentials to AsyncGetAccessToken.
 * Its callback either shows an error toast or opens the site and hides the panel. Skip opens the
 * site on a worker thread and hides the panel without logging in.
 */
package com.peldara.player;

import com.peldara.player.skin.ActiveJLabel;
import com.peldara.player.skin.ActiveJPanel;
import com.peldara.player.skin.ActiveJPasswordField;
import com.peldara.player.skin.ActiveJTextField;
import com.peldara.player.skin.Button;
import com.peldara.player.skin.Toast;
import com.peldara.player.skin.TransparentPanel;
import com.peldara.player.util.Utility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

public class Login extends TransparentPanel implements ActionListener {
	private static final String TAG = "Login";
	/**
	 * Set once by initialize() and null until then.
	 */
	private static Login login = null;

	private Button mLoginButton = null;
	private Button mSkipButton = null;
	private ActiveJTextField mUserNameEditText = null;
	private ActiveJPasswordField mPasswordEditText = null;

	private AsyncGetAccessToken mAsyncGetAccessToken = null;
	/**
	 * Held only while a request is pending; the callback clears it when the result arrives.
	 */
	private AsyncGetAccessToken.AccessTokenReadCallback mAccessTokenReadCallback = null;

	public static void initialize() {
		login = new Login();
	}

	public static void showDialog() {
		login.setVisible(true);
	}

	/**
	 * Showing and hiding must go through this override so the panel's layer on the player is added
	 * and removed in step with its visibility.
	 */
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);

		DesktopPlayer player = DesktopPlayer.getInstance();

		if (visible) {
			player.addLayer(this, JLayeredPane.PALETTE_LAYER);
		} else {
			player.removeLayer(this);
		}
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		final String cmd = actionEvent.getActionCommand();

		// These strings match the action commands set on the two buttons in onCreate; any other
		// command is ignored.
		if (cmd.equals("Login")) {
			onLoginButtonClicked();
		} else if (cmd.equals("SkipLogin")) {
			onSkipButtonClicked();
		}
	}

	/**
	 * Runs from the constructor before setInitialData, which needs the two text fields created
	 * here; any failure while building is sent to Trap.display.
	 */
	protected void onCreate() {
		try {
			if (BuildOptions.isDebugBuild()) {
				Log.d(TAG, "onCreate");
			}

			// One AsyncGetAccessToken serves every login attempt from this panel.
			mAsyncGetAccessToken = new AsyncGetAccessToken();

			ActiveJPanel titlePanel = new ActiveJPanel();
			titlePanel.setBorder(BorderFactory.createEmptyBorder(45, 0, 0, 0));
			Box box = Box.createVerticalBox();

			ActiveJPanel userNamePanel = new ActiveJPanel();
			userNamePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
			ActiveJLabel userNameLabel = new ActiveJLabel();
			userNameLabel.setText("Username  ");
			userNameLabel.setFont(Skin.login.font);
			userNameLabel.setForeground(Skin.login.color);			
			mUserNameEditText = new ActiveJTextField();
			userNamePanel.add(userNameLabel);
			userNamePanel.add(mUserNameEditText);
			box.add(userNamePanel);

			ActiveJPanel pwdPanel = new ActiveJPanel();
			pwdPanel.setBorder(BorderFactory.createEmptyBorder(0, 2, 10, 0));
			ActiveJLabel pwdLabel = new ActiveJLabel();
			pwdLabel.setText("Password  ");
			pwdLabel.setFont(Skin.login.font);
			pwdLabel.setForeground(Skin.login.color);			
			mPasswordEditText = new ActiveJPasswordField();
			pwdPanel.add(pwdLabel);
			pwdPanel.add(mPasswordEditText);
			box.add(pwdPanel);

			ActiveJPanel buttonPanel = new ActiveJPanel();
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
			mLoginButton = new Button();
			mLoginButton.setText("Login");
			mLoginButton.setActionCommand("Login");
			mLoginButton.addActionListener(this);
			mSkipButton = new Button();
			mSkipButton.setText("Skip");
			mSkipButton.setActionCommand("SkipLogin");
			mSkipButton.addActionListener(this);
			buttonPanel.add(mLoginButton);
			buttonPanel.add(mSkipButton);
			box.add(buttonPanel);

			ActiveJLabel topInfo = new ActiveJLabel();
			topInfo.setFont(Skin.login.font);
			topInfo.setForeground(Skin.login.color);
			topInfo.setPreferredSize(new Dimension(450, 65));
			topInfo.setText(
					"<html>"
					+ "Enter the user name and password for your " +
					"audioshelf.example account. If you don't have an " +
					"account yet, please visit audioshelf.example to create " +
					"your account."
					+ "<html>");
			box.add(topInfo);
			
			ActiveJLabel bottomInfo = new ActiveJLabel();
			bottomInfo.setFont(Skin.login.font);
			bottomInfo.setForeground(Skin.login.color);
			bottomInfo.setPreferredSize(new Dimension(450, 65));
			bottomInfo.setText(
					"<html>"
					+ "You can skip the login and still browse and download " +
					"free audiobooks but the bookshelf functionality will not work."
					+ "<html>");
			box.add(bottomInfo);

			titlePanel.add(box, BorderLayout.CENTER);
			add(titlePanel, BorderLayout.CENTER);
		} catch (Exception e) {
			Trap.display(e);
		}
	}

	/**
	 * Private so instances come only from initialize(); setTransparent(false) and the skin
	 * background make the panel opaque over the layer beneath.
	 */
	private Login() {
		onCreate();

		setTransparent(false);
		setBackground(Skin.color.background);
		setInitialData();
	}

	private void setInitialData() {
		try {
			String userName;
			String password;

			userName = Preferences.getUserName();

			// A missing stored username becomes an empty field rather than null.
			if (userName == null) {
				userName = "";
			}

			// The password is never prefilled.
			password = "";

			mUserNameEditText.setText(userName);
			mPasswordEditText.setText(password);
		} catch (Exception e) {
			Trap.display(e);
		}
	}

	private void onLoginButtonClicked() {
		try {
			// Both fields are trimmed and blank values become null, so "   " counts as blank. The
			// username check runs first, so with both blank only the username message shows.
			String userName = mUserNameEditText.getText().trim();
			if (userName.equals("")) {
				userName = null;
			}

			String password = new String(mPasswordEditText.getPassword()).trim();
			if (password.equals("")) {
				password = null;
			}

			if (userName == null) {
				Toast.showMsg("Username can not be blank", 3);
				return;
			}

			if (password == null) {
				Toast.showMsg("Password can not be blank", 3);
				return;
			}

			// The username is saved before the request, so it is kept even if the login then
			// fails.
			Preferences.setUserName(userName);
			// With an error message, the "Logging in..." toast is replaced by the error. With
			// null, the site opens, the panel hides and the toast is cleared.
			mAccessTokenReadCallback = new AsyncGetAccessToken.AccessTokenReadCallback() {
				@Override
				public void accessTokenLoaded(String errorMsg) {
					mAccessTokenReadCallback = null;

					if (errorMsg != null) {
						Toast.hideMsg();
						Toast.showMsg(errorMsg, 3);
					} else {
						Utility.openURL("http://" + BuildOptions.getNewWebSiteName());
						setVisible(false);
						Toast.hideMsg();
					}
				}
			};
			// Shown before the request starts and stays until the callback hides or replaces it.
			Toast.showMsg("Logging in...");
			mAsyncGetAccessToken.getAccessToken(
					userName, password, mAccessTokenReadCallback);
		} catch (Exception e) {
			Trap.display(e);
		}
	}

	private void onSkipButtonClicked() {
		// Runs on its own thread so opening the browser does not hold up the Swing event thread
		// that called actionPerformed. The toast and the panel are changed on the event thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							Toast.showMsg("Loading...");
						}
					});
					if (BuildOptions.isDebugBuild()) {
						Log.d(TAG, "mSkipButtonListener");
					}

					Utility.openURL("http://" + BuildOptions.getNewWebSiteName());
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							setVisible(false);
							Toast.hideMsg();
						}
					});
				} catch (Exception e) {
					Trap.display(e);
				}
			}
		});
		thread.start();
	}
}
