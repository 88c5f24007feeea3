/*
 * Holds one chapter's heading, title, sequence and duration; the text setters skip empty strings
 * and pass any exception to Trap.display instead of throwing.
 */
package com.peldara.player;

public class Chapter {
  
  // private variables
  private String    mHeading = null;
  private String    mTitle = null;
  private long      mSequence = 0;
  private long      mDuration = 0;
  
  /**
   * Clears only the two strings, so sequence and duration keep their values.
   */
  public void release()
  {
    mHeading = null;
    mTitle = null;
  }

  public String getHeading()
  {
    return mHeading;
  }
  public void setHeading(String heading)
  {
    try
	{
      // An empty heading keeps the earlier value, and a null heading throws here and is caught
      // below, leaving mHeading unchanged.
      if (!heading.equals(""))
      {
        mHeading = heading;
      }
	}
    catch (Exception e)
    {
	  Trap.display(e);
    }
  }
  
  public String getTitle()
  {
    return mTitle;
  }
  public void setTitle(String title)
  {
    try
	{
      // Same rule as setHeading: an empty or null title leaves mTitle as it was.
      if (!title.equals(""))
      {
        mTitle = title;
      }
	}
    catch (Exception e)
    {
	  Trap.display(e);
    }
  }
  
  public long getSequence()
  {
    return mSequence;
  }
  public void setSequence(long sequence)
  {
    mSequence = sequence;
  }

  public long getDuration()
  {
    return mDuration;
  }
  public void setDuration(long duration)
  {
    mDuration = duration;
  }
}
