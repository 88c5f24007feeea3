/*
 * Keeps settings in a java.util.Properties that is loaded from, and stored to, one file path. load
 * clears the settings and rereads the file. The typed getters parse the stored strings on every
 * call, and add stores or removes values in memory until save writes all of them back.
 */
package com.peldara.player;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Settings file of key=value lines. A missing key reads as the given default, as -1 from
 * getInt(key) and as null from getString.
 */
public class Configuration {

	private String path;
	private Properties properties = new Properties();

	public Configuration(String path) {
		this.path = path;
	}

	/**
	 * A missing file leaves the settings empty.
	 */
	public void load() throws IOException {
		// Clearing first means keys deleted from the file do not survive a reload.
		properties.clear();
		if (!new File(path).exists()) {
			return;
		}
		InputStream in = new FileInputStream(path);
		try {
			properties.load(in);
		} finally {
			in.close();
		}
	}

	public void save() throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			// Properties.store writes its own timestamp comment line; the null only leaves out an
			// extra header comment.
			properties.store(out, null);
		} finally {
			out.close();
		}
	}

	public String getString(String key) {
		return properties.getProperty(key);
	}

	public long getLong(String key, long defaultValue) {
		String value = getString(key);
		// A value that is not a number throws NumberFormatException instead of returning the
		// default.
		return value == null ? defaultValue : Long.parseLong(value);
	}

	public int getInt(String key, int defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	public int getInt(String key) {
		return getInt(key, -1);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		// Any text other than true, in any case, reads as false rather than as the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	/**
	 * A null value removes the key.
	 */
	public void add(String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.setProperty(key, value);
		}
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	public void add(String key, boolean value) {
		add(key, String.valueOf(value));
	}
}
