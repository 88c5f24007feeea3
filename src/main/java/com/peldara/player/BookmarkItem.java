/*
 * Holds one saved bookmark as plain fields with getters and setters. Nothing here checks or
 * derives a value, and a new item has a null label, position text and date until they are set.
 */
package com.peldara.player;

/**
 * One row of the saved bookmark list; the label is null for a bookmark with neither label nor
 * audio note.
 */
public class BookmarkItem {

	private int id;
	private String label = null;
	private int position;
	/**
	 * Display text for the position; it is set on its own and is not derived from position.
	 */
	private String positionString = null;
	private String dateTime = null;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getPositionString() {
		return positionString;
	}

	public void setPositionString(String positionString) {
		this.positionString = positionString;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
