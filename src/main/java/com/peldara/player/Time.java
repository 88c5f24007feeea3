/*
 * Keeps one instant in a Calendar, starting at the epoch, that can be set to now, copied, parsed
 * from or formatted as yyyy-MM-dd'T'HH:mm:ss text, and compared by milliseconds. A failed parse is
 * reported through Trap.display and leaves the instant unchanged.
 */
package com.peldara.player;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Time {               
    /**
     * The pattern has no zone offset, so text is read and written in the default time zone.
     */
    SimpleDateFormat format3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private Calendar cal = null;
    
    public Time()
    {
        cal = Calendar.getInstance(); 
        cal.setTimeInMillis(0);
    }
    
    public Time(Time t)
    {
        cal = Calendar.getInstance();
        cal.setTimeInMillis(t.toMillis());
    }
    
    public void setToNow()
    {
        cal = Calendar.getInstance();
        cal.setTime(new Date());
    }
    
    public String format3339()
    {
        return format3339.format(cal.getTime());
    }
       
    public void parse3339(String s)
    {
        try {
            cal.setTime(format3339.parse(s));
        } catch (ParseException e) {
            Trap.display(s +
                               " is not a valid RFC 3339 " +
                               "string representation of a date and time.");
        }
    }

    public long toMillis()
    {
        return cal.getTimeInMillis();
    }
    
    public static int compare (Time time1, Time time2)
    {
        // The millisecond difference is reduced to its sign, e.g. 1500 against 1000 gives diff 500
        // and returns 1.
        long diff = time1.toMillis() - time2.toMillis();
        
        if(diff > 0)
           return 1;
        else if(diff < 0)
            return -1;
        else
            return 0;
    }

	public int year() {
		return cal.get(Calendar.YEAR);
	}

	public int yearDay() {
		return cal.get(Calendar.DAY_OF_YEAR);
	}

        public void set(int day, int month, int year)
        {
          // Arguments are reordered for Calendar.set, whose month is zero-based, so set(5, 0,
          // 2020) means 5 January 2020, and the time of day is kept.
          cal.set(year, month, day);
        }

	public String format(String f) {
       // A new formatter is built from the caller's pattern on every call.
       return new SimpleDateFormat(f).format(cal.getTime());
	}
}
