/*
 * Holds one row of the settings list: its Type, a fixed header and title, and a checked flag with
 * on and off summaries that the caller sets. Nothing here picks which summary to show from the
 * checked flag.
 */
package com.peldara.player;

/**
 * One row of the settings list. Only the first row of a group has a header; the off summary may
 * be null for rows that are always checked.
 */
public class SettingsItem {

	/**
	 * Each value names one setting that a row can stand for.
	 */
	public enum Type {
		DOWNLOAD_AUTO_START,
		RESUME_FILE_DOWNLOADS,
		AUDIOBOOKS_DOWNLOADS_PATH,
		ADD_AB_EXTENSION,
		CHAPTER_NAME_ENTRY,
		JUMP_BACK_AFTER_PAUSE,
		DISPLAY_FULL_BOOK_NAME,
		SHUT_OFF_SLEEP_TIMER_AUTOMATICALLY,
		MAXIMUM_BOOKMARKS,
		SORT_BY_LAST_PLAYED,
		DISPLAY_LIBRARY_BY_SERIES
	}

	private Type type;
	private String header = null;
	private String title = null;
	private String summaryOn = null;
	private String summaryOff = null;
	private boolean checked = false;

	public SettingsItem(Type type, String header, String title) {
		this.type = type;
		this.header = header;
		this.title = title;
	}

	public Type getType() {
		return type;
	}

	public String getHeader() {
		return header;
	}

	public String getTitle() {
		return title;
	}

	public String getSummaryOn() {
		return summaryOn;
	}

	public void setSummaryOn(String summaryOn) {
		this.summaryOn = summaryOn;
	}

	public String getSummaryOff() {
		return summaryOff;
	}

	public void setSummaryOff(String summaryOff) {
		this.summaryOff = summaryOff;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
