/*
 * Extends the player's sleep timer whenever system-wide keyboard or mouse activity is seen, using
 * jnativehook's global hooks. A single instance is created lazily and kept in a static field.
 * start registers the native hook and adds that instance as key, mouse and mouse-motion listener,
 * and stop removes them again. Every press, release or move event calls BookPlayer's
 * extendSleepTimerDuration. If registration fails, start returns false; on macOS it also shows a
 * toast and hides the last sleep timer dialog.
 */
package com.peldara.player;

import com.peldara.player.skin.SleepTimerDialog;
import com.peldara.player.skin.Toast;
import com.peldara.player.util.Utility;

import com.github.kwhat.jnativehook.GlobalScreen;
import com.github.kwhat.jnativehook.NativeHookException;
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent;
import com.github.kwhat.jnativehook.keyboard.NativeKeyListener;
import com.github.kwhat.jnativehook.mouse.NativeMouseEvent;
import com.github.kwhat.jnativehook.mouse.NativeMouseInputListener;

public class AccelerometerListener implements NativeKeyListener, NativeMouseInputListener {

	/**
	 * Reused across start/stop cycles, so the same object that was added as listener is the one
	 * removed.
	 */
	private static AccelerometerListener sAccelerometerListener = null;

	/*---------------------
	 * Creates the listener on first use and registers the global hooks.
	 --------------------*/
	public static boolean start() {
		if (sAccelerometerListener == null) {
			sAccelerometerListener = new AccelerometerListener();
		}
		// The hook is registered on every call, even when the instance already existed.
		return sAccelerometerListener.setHook();
	}

	/*---------------------
	 * Removes the global hooks if the listener exists.
	 --------------------*/
	public static void stop() {
		if(sAccelerometerListener != null) {
			sAccelerometerListener.unsetHook();
		}
	}

	@Override
	public void nativeMousePressed(NativeMouseEvent event) {
		BookPlayer.getBookPlayer().extendSleepTimerDuration();
	}

	@Override
	public void nativeMouseReleased(NativeMouseEvent e) {
		BookPlayer.getBookPlayer().extendSleepTimerDuration();
	}

	@Override
	public void nativeMouseMoved(NativeMouseEvent e) {
		BookPlayer.getBookPlayer().extendSleepTimerDuration();
	}

	@Override
	public void nativeKeyPressed(NativeKeyEvent e) {
		BookPlayer.getBookPlayer().extendSleepTimerDuration();
	}

	@Override
	public void nativeKeyReleased(NativeKeyEvent e) {
		BookPlayer.getBookPlayer().extendSleepTimerDuration();
	}

	private AccelerometerListener() {		
	}

	private boolean setHook() {
		try {
			GlobalScreen.registerNativeHook();
			GlobalScreen.addNativeKeyListener(this);
			GlobalScreen.addNativeMouseListener(this);
			GlobalScreen.addNativeMouseMotionListener(this);
			return true;
		} catch (NativeHookException | Error e) {
			if (Utility.isMac()) {
				// On Mac the hook fails when access for assistive devices is not enabled.
				String dialogText = "Please, enable access for assistive devices<br>in the Universal Access section<br>of the System Preferences.";
				Toast.showMsg(dialogText, 5);
				SleepTimerDialog.getLastInstance().setVisible(false);
			}
			return false;
		}
	}

	private void unsetHook() {
		GlobalScreen.removeNativeKeyListener(this);
		GlobalScreen.removeNativeMouseListener(this);
		GlobalScreen.removeNativeMouseMotionListener(this);
		try {
			// An exception from unregistering is ignored, so stop does not throw for it; the
			// listeners were already removed above.
			GlobalScreen.unregisterNativeHook();
		} catch (NativeHookException e) {
		}
	}
}
