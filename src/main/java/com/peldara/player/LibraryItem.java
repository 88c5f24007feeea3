/*
 * Holds one row of the library list, which is a series, an audiobook or a header row. Each row
 * carries the name, author, cover image, sort sequence, play and creation times, and download and
 * description fields that the list and LibraryItemComparator read. The type setters also install
 * the skin's default cover. So setImageFileName must run after them, or the default would
 * overwrite the loaded image.
 */
package com.peldara.player;

import java.awt.Image;

import javax.swing.ImageIcon;

public class LibraryItem {
	/**
	 * mType starts at 0, which matches neither constant, so isSeries and isAudiobook both report
	 * false until one of the type setters runs.
	 */
	private static final int TYPE_SERIES = 1;
	private static final int TYPE_AUDIOBOOK = 2;

	public static final String NAME = "mName";
	public static final String MAUTHOR = "mAuthor";
	public static final String MIMAGEURL = "mImageUrl";

	private String mName;
	private String mAuthor;
	private Image mImageDrawable = null;
	private long mSeriesOrBookId;
	private int mType;
	private int mSequence;
	private String mLastPlayTimeString;
	private Time mLastPlayTime;
	private Time mCreatedDateTime;

	private boolean mAllFilesDownloaded;
	private boolean mIsHeader;
	private String mDescriptionUrl;

	/**
	 * Clears only the name, author, play-time text and image; the id, times, flags and sequence
	 * keep their values.
	 */
	public void release() {
		mName = null;
		mAuthor = null;
		mLastPlayTimeString = null;
		mImageDrawable = null;
	}

	public void setIsSeriesItem() {
		mType = TYPE_SERIES;
		mImageDrawable = Skin.defaultSeriesImage;
	}

	public void setIsAudiobookItem() {
		mType = TYPE_AUDIOBOOK;
		mImageDrawable = Skin.defaultBookImage;
	}

	public boolean isSeries() {
		if (mType == TYPE_SERIES) {
			return true;
		}

		return false;
	}

	public boolean isAudiobook() {
		if (mType == TYPE_AUDIOBOOK) {
			return true;
		}

		return false;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Strips exactly one leading "The " with a capital T and a trailing space. "The Hobbit" gives
	 * "Hobbit", while "Theory" and "the Hobbit" come back unchanged. A null name throws inside the
	 * try, goes to Trap.display, and null is returned.
	 */
	public String getNameWithoutLeadingThe() {
		try {
			if (mName.startsWith("The ")) {
				return mName.substring(4);
			}

			return mName;
		} catch (Exception e) {
			Trap.display(e);
		}

		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public void setAuthor(String author) {
		mAuthor = author;
	}

	public int getSequence() {
		return mSequence;
	}

	public void setSequence(int sequence) {
		mSequence = sequence;
	}

	public Image getImage() {
		return mImageDrawable;
	}

	/**
	 * A null or empty name leaves the current image, such as the type default, in place.
	 */
	public void setImageFileName(String imageFileName) {
		if (imageFileName != null && !"".equals(imageFileName)) {
			mImageDrawable = new ImageIcon(imageFileName).getImage();
		}
	}

	public long getSeriesOrBookId() {
		return mSeriesOrBookId;
	}

	public void setSeriesOrBookId(long seriesOrBookId) {
		mSeriesOrBookId = seriesOrBookId;
	}

	public String getLastPlayTimeString() {
		return mLastPlayTimeString;
	}

	public void setLastPlayTimeString(String lastPlayTimeString) {
		mLastPlayTimeString = lastPlayTimeString;
	}

	public Time getLastPlayTime() {
		return mLastPlayTime;
	}

	public void setLastPlayTime(Time lastPlayTime) {
		mLastPlayTime = lastPlayTime;
	}

	public Time getCreatedDateTime() {
		return mCreatedDateTime;
	}

	public void setCreatedDateTime(Time createdDateTime) {
		mCreatedDateTime = createdDateTime;
	}

	public boolean isAllFilesDownloaded() {
		return mAllFilesDownloaded;
	}

	public void setAllFilesDownloaded(boolean allFilesDownloaded) {
		mAllFilesDownloaded = allFilesDownloaded;
	}

	public boolean isHeader() {
		return mIsHeader;
	}

	public void setIsHeader(boolean isHeader) {
		mIsHeader = isHeader;
	}

	public String getDescriptionUrl() {
		return mDescriptionUrl;
	}

	public void setDescriptionUrl(String descriptionUrl) {
		mDescriptionUrl = descriptionUrl;
	}
}
