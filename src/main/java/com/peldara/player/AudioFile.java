/*
 * Holds data about one audio file: its internet URL, local file name, size, sequence and duration.
 */
package com.peldara.player;

public class AudioFile {

	private String mInternetUrl = null;
	private String mLocalFileName = null;
	private long mFileSize = 0;
	private int mSequence = 0;
	private int mDuration = 0;

	/**
	 * Only the two strings are cleared; size, sequence and duration keep their values.
	 */
	public void release() {
		mInternetUrl = null;
		mLocalFileName = null;
	}

	public String getInternetUrl() {
		return mInternetUrl;
	}

	public void setInternetUrl(String internet_url) {
		// An empty string is ignored and the earlier URL stays; a null argument throws
		// NullPointerException.
		if (!internet_url.equals("")) {
			mInternetUrl = internet_url;
		}
	}

	public String getFileName() {
		return mLocalFileName;
	}

	public void setLocalFileName(String local_file_name) {
		// As with the URL, an empty name leaves the current one unchanged.
		if (!local_file_name.equals("")) {
			mLocalFileName = local_file_name;
		}
	}

	public long getFileSize() {
		return mFileSize;
	}

	public void setFileSize(long file_size) {
		mFileSize = file_size;
	}

	public int getSequence() {
		return mSequence;
	}

	public void setSequence(int sequence) {
		mSequence = sequence;
	}

	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

}
