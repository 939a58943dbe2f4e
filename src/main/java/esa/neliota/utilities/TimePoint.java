package esa.neliota.utilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Points at a certain moment in time. Describes both date and time.
 */
public class TimePoint {
    /**
     * date information for the time point
     */
    public FullDate date;
    
    /**
     * time information for the time point
     */
    public FullTime time;
    
    /**
     * Constructor.
     * @param date date value of the time point
     * @param time time value of the time point
     */
    public TimePoint(FullDate date, FullTime time) {
        // The fields hold clone() results, not the arguments themselves, because the add, subtract
        // and round methods change date and time through these fields.
        this.date = date.clone();
        this.time = time.clone();
    }
    
    /**
     * Copy-constructor.
     * @param timePoint original time point
     */
    public TimePoint(TimePoint timePoint) {
        this.date = timePoint.date.clone();
        this.time = timePoint.time.clone();
    }
    
    /**
     * Reads time point form string representation. Date and time is assumed
     * to be separated by space (' ') while date components are
     * separated by '-' and time components by ':'. Example: '2001-08-01 21:11:59.52'
     * @param str original string
     * @return new time point
     */
    static public TimePoint parseTimePoint(String str) {
        return parseTimePoint(str, " ", "-", ":");
    }
    
    /**
     * Reads time point form string representation. Date and time is assumed
     * to be separated with the specified character, while date components are
     * separated with the given separator and time components are separated
     * by a possibly different separator.
     * @param str original string
     * @param dateTimeDelimiter delimiter between date and time
     * @param dateDelimiter delimiter between date components
     * @param timeDelimiter delimiter between time components
     * @return new time point
     */
    static public TimePoint parseTimePoint(String str, String dateTimeDelimiter, String dateDelimiter, String timeDelimiter) {
        TimePoint tp = null;
        
        if (str == null || str.length() == 0) {
            return null;
        }
        
        // split() takes a regular expression, and trailing empty fields are dropped. Anything
        // other than exactly one date part and one time part, such as "2001-08-01 " with nothing
        // after the space, gives null.
        String[] fields = str.split(dateTimeDelimiter);
        if (fields.length != 2) {
            return null;
        }
        String dateStr = fields[0];
        String timeStr = fields[1];
        
        FullDate date = null;
        FullTime time = null;
        
        // Only a FullTime failure is caught and turned into a null result. Anything thrown while
        // building the date reaches the caller.
        date = new FullDate(dateStr, dateDelimiter);
        try {
            time = new FullTime(timeStr, timeDelimiter);
        } catch (Exception e) {
            e.printStackTrace();
            time = null;
        }
        
        if (date == null || time == null) {
            return null;
        }
        
        return new TimePoint(date, time);
    }
    
    /**
     * Reads time point form string representation as defined by FITS-format.
     * Date and time is assumed
     * to be separated by 'T' while date components are
     * separated by '-' and time components by ':'. Example time point would be
     * '2001-08-01T21:11:59.52'.
     * @param fitsDateTime original string
     * @return new time point
     */
    static public TimePoint parseFitsDateTime(String fitsDateTime) {
        TimePoint tp = null;
        
        if (fitsDateTime == null || fitsDateTime.length() == 0) {
            return null;
        }
        
        String str = new String(fitsDateTime);
        
        // Only an upper-case 'T' separates the parts, so a lower-case 't' gives null.
        String[] fields = str.split("T");
        if (fields.length != 2) {
            return null;
        }
        String dateStr = fields[0];
        String timeStr = fields[1];
        
        FullDate date = null;
        FullTime time = null;
        
        // Any failure in either constructor is printed and gives a null result instead of
        // propagating.
        try {
            date = new FullDate(dateStr, "-");
            time = new FullTime(timeStr, ":");
        } catch (Exception e) {
            e.printStackTrace();
            date = null;
            time = null;
        }
        
        if (date == null || time == null) {
            return null;
        }
        
        return new TimePoint(date, time);
    }
    
    /**
     * Compares two time points chronologically and decides which one
     * happens first. Returns a positive number if time point A happened
     * after B, a negative number if
     * A was previous to B and zero if both points are identical.
     * @param a first time point
     * @param b second time point
     * @return the comparison result
     */
    static public int compareTimePoints(TimePoint a, TimePoint b) {
        return TimeInterval.compareDateTime(a.date, a.time, b.date, b.time);
    }
    
    /**
     * Returns distance between two time points in seconds.
     * @param a first time point
     * @param b second time point
     * @return distance between two time points in seconds
     */
    static public double getTimeDifference(TimePoint a, TimePoint b) {
        // The interval always runs from the earlier point to the later one. Math.abs makes the
        // result non-negative either way.
        if (compareTimePoints(a, b) > 0) {
            return Math.abs(new TimeInterval(b, a).getDurationSeconds());
        }
        return Math.abs(new TimeInterval(a, b).getDurationSeconds());
    }
    
    /**
     * Finds time point in the array list which is the closest to the
     * specified time point.
     * @param target original time point
     * @param list list of time points in which to search
     * @return position in the list
     */
    static public int getClosestTimePoint(TimePoint target, ArrayList<TimePoint> list) {
        // An empty list gives -1, so callers must check before indexing.
        if (list.size() == 0) return (-1);
        
        int N = list.size();
        int minPos = 0;
        double min = getTimeDifference(target, list.get(0));
        
        for (int i=1; i<N; i++) {
            double diff = getTimeDifference(target, list.get(i));
            // A strict comparison keeps the lowest index when several points are equally close.
            if (diff < min) {
                minPos = i;
                min = diff;
            }
        }
        
        return minPos;
    }
    
    /**
     * Converts time point to string with default delimiter for date-time
     * (space) and default
     * date and time delimiters ('-' and ':').
     */
    @Override
    public String toString() {
        return date.toString("-") + " " + time.toString();
    }
    
    /**
     * Converts time point to string which is compliant with FITS.
     * Delimiter symbols will be default ones.
     */
    public String toStringFITS() {
        return date.toString("-") + "T" + time.toString();
    }
    
    /**
     * Converts time point to a compact text representation. Date
     * components are delimited by dash (-) and time components by double
     * point (:).
     * e.g. 2010-01-01 10:51:00
     */
    public String toStringCompact() {
        return date.toString() + " " + time.toStringCompact();
    }
    
    /**
     * Converts time point to text usable in database operations. Date
     * components are delimited by dash (-) and date and time by space.
     * e.g. 2012-02-22 9:15:00
     */
    public String toStringDatabase() {
        return date.toStringReverse() + " " + time.toString12();
    }
    
    
    /**
     * Adds time to time point.
     * @param sec seconds to add
     */
    public void addSeconds(double sec) {
        // A positive result moves the date forward by a single day, whatever its value.
        int advance = time.addSeconds(sec);
        if (advance > 0) {
            date.advance();
        }
    }
    
    /**
     * Adds time to time point.
     * @param min minutes to add
     */
    public void addMinutes(int min) {
        // The minute count is multiplied as an int before widening to double, e.g. addHours(2)
        // becomes addMinutes(120) and then addSeconds(7200).
        this.addSeconds(min*60);
    }
    
    /**
     * Adds time to time point.
     * @param h hours to add
     */
    public void addHours(int h) {
        this.addMinutes(h * 60);
    }
    
    /**
     * Subtracts time from time point.
     * @param sec seconds to subtract
     */
    public void subtractSeconds(double sec) {
        // A positive result moves the date back by a single day, whatever its value.
        int recede = time.subtractSeconds(sec);
        if (recede > 0) {
            date.recede();
        }
    }
    
    /**
     * Subtracts time from time point.
     * @param min minutes to subtract
     */
    public void subtractMinutes(int min) {
        this.subtractSeconds(min * 60);
    }
    
    /**
     * Subtracts time from time point.
     * @param h hours to subtract
     */
    public void subtractHours(int h) {
        this.subtractMinutes(h * 60);
    }
    
    /**
     * Converts time point to Java Date object.
     * @return date object corresponding to the time point
     */
    public Date toDate() {
        // Calendar.getInstance() uses the default time zone, so the Date is built by reading these
        // fields as local wall-clock time in that zone.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, time.hour);
        cal.set(Calendar.MINUTE, time.minute);
        cal.set(Calendar.SECOND, (int)time.second);
        // The fractional second is truncated to milliseconds, e.g. 59.52 gives SECOND 59 and about
        // 520 ms. Floating-point error may leave it one lower.
        cal.set(Calendar.MILLISECOND, (int)((time.second - (int)time.second) * 1000.0));
        
        cal.set(Calendar.YEAR, this.date.getYear());
        // Calendar months run from 0, so August (8) is stored as 7.
        cal.set(Calendar.MONTH, this.date.getMonth()-1);
        cal.set(Calendar.DAY_OF_MONTH, this.date.getDay());
        
        Date date = cal.getTime();
        
        return date;
    }
    
    /**
     * Rounds the time to nearest exact minute.
     * Rounds the seconds -> if seconds are or higher than 30
     * then minutes are increased by one, otherwise minutes
     * remain the same.
     */
    public void roundToMinutes() {
        // A nonzero result means rounding carried past midnight, so the date moves to the next
        // day.
        int advance = this.time.roundToMinutes();
        if (advance != 0) {
            this.date.advance();
        }
    }
    
    /**
     * Returns difference (in seconds) between two time point.
     * Note that time points must reside in the same time system.
     * @param a first time point
     * @param b second time point
     * @return difference between time points in seconds
     */
    static public double getDifference(TimePoint a, TimePoint b) {
        double secs = FullTime.getTimeDifference(a.time, b.time);
        int days = FullDate.getDateDifference(a.date, b.date);
        // Whole days are converted with 86400 seconds per day, e.g. days = 1 and secs = -3600 give
        // 82800. The days term uses int arithmetic before it is added to the double.
        return secs + days * 24 * 60 * 60;
    }
}
