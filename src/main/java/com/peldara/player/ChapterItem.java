/*
 * Holds one chapter row for the editor. The id, sequence and display strings are fixed at
 * construction; the last and expanded flags and the file list are changed by callers. getFiles
 * returns the live list, so adding to it changes the chapter's files.
 */
package com.peldara.player;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the chapter editor list: the chapter and the audio files it spans. The title may
 * be null; the row starts collapsed.
 */
public class ChapterItem {

	private long id;
	private int sequence;
	private String heading;
	private String title;
	private String duration;
	private String bookPosition;
	/**
	 * Set by the caller on the final chapter; nothing here derives it.
	 */
	private boolean last = false;
	private boolean expanded = false;
	/**
	 * Starts empty and is never replaced, so the list from getFiles stays the item's list for its
	 * whole life.
	 */
	private List<FileItem> files = new ArrayList<FileItem>();

	public ChapterItem(long id, int sequence, String heading, String title, String duration, String bookPosition) {
		this.id = id;
		this.sequence = sequence;
		this.heading = heading;
		this.title = title;
		this.duration = duration;
		this.bookPosition = bookPosition;
	}

	public long getId() {
		return id;
	}

	public int getSequence() {
		return sequence;
	}

	public String getHeading() {
		return heading;
	}

	public String getTitle() {
		return title;
	}

	public String getDuration() {
		return duration;
	}

	public String getBookPosition() {
		return bookPosition;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public List<FileItem> getFiles() {
		return files;
	}
}
