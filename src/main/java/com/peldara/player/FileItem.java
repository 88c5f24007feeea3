/*
 * A mutable holder for one list entry: a display name plus, depending on the constructor, a
 * database id and sequence with a duration, a duration with a book time, or a File whose name
 * becomes the display name. Fields that a constructor does not set stay null, or 0 for the id and
 * sequence.
 */
package com.peldara.player;

import java.io.File;

public class FileItem
{
    private long mId;
    private int mSequence;
    private String mDisplayName = null;
    private String mDuration = null;
    private String mBookTime = null;
    private File mFile = null;

    public FileItem(String displayName, long id, int sequence, String duration)
    {
        mId = id;
        mSequence = sequence;
        mDisplayName = displayName;
        mDuration = duration;
    }

    public FileItem(String displayName, String duration, String bookTime)
    {
    	mDisplayName = displayName;
    	mDuration = duration;
    	mBookTime = bookTime;
    }

    /**
     * The display name is file.getName(), the last element of the path.
     */
    public FileItem(File file)
    {
    	mFile = file;
    	mDisplayName = file.getName();
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        mFile = file;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public int getSequence() {
        return mSequence;
    }

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        mDuration = duration;
    }

    public String getBookTime() {
        return mBookTime;
    }

    public void setBookTime(String bookTime) {
        mBookTime = bookTime;
    }

}
