/*
 * Represents a span from a start date and time to an end date and time, kept as four separate
 * parts, and measures its length or tests it against another span. The constructors that take
 * values call clone on each part they receive, while the no-argument constructor leaves all four
 * null, which only toString checks for. Duration and ordering compare dates first and look at
 * times only when the dates are equal.
 */
package esa.neliota.utilities;

public class TimeInterval {
	public FullDate startDate;
	public FullTime startTime;
	public FullDate endDate;
	public FullTime endTime;

	public TimeInterval(TimeInterval timeInterval) {
		startDate = timeInterval.startDate.clone();
		startTime = timeInterval.startTime.clone();
		endDate = timeInterval.endDate.clone();
		endTime = timeInterval.endTime.clone();
	}

	public TimeInterval(FullDate startDate, FullTime startTime,
			FullDate endDate, FullTime endTime) {
		this.startDate = startDate.clone();
		this.startTime = startTime.clone();
		this.endDate = endDate.clone();
		this.endTime = endTime.clone();
	}

	public TimeInterval(TimePoint start, TimePoint end) {
		this.startDate = start.date.clone();
		this.startTime = start.time.clone();
		this.endDate = end.date.clone();
		this.endTime = end.time.clone();
	}

	public TimeInterval() {
		this.startDate = null;
		this.startTime = null;
		this.endDate = null;
		this.endTime = null;
	}
	
	public TimePoint getStartPoint() {
		return new TimePoint(this.startDate, this.startTime);
	}
	
	public TimePoint getEndPoint() {
		return new TimePoint(this.endDate, this.endTime);
	}

	public double getDurationMinutes() {
		if (endDate.CompareDates(startDate) == 0) {
			double secs = endTime.ConvertToSeconds()
					- startTime.ConvertToSeconds();
			return secs / 60.0;
		} else {
			// Across days, the whole-day count is scaled to seconds and the start-to-end time
			// offset is removed: if the interval runs from 23:00 (82800 s) to 01:00 and
			// getDateDifference gives 1, then secs is 79200 and the result is (86400 − 79200) / 60
			// = 120 minutes.
			double secs = startTime.ConvertToSeconds()
					- endTime.ConvertToSeconds();
			return (86400.0 * FullDate.getDateDifference(endDate, startDate) - secs) / 60.0;
		}
	}

	public double getDurationSeconds() {
		double secs = 0;
		if (endDate.CompareDates(startDate) == 0) {
			secs = endTime.ConvertToSeconds() - startTime.ConvertToSeconds();
		} else {
			secs = startTime.ConvertToSeconds() - endTime.ConvertToSeconds();
			secs = 86400 * FullDate.getDateDifference(endDate, startDate) - secs;
		}
		return secs;
	}

	public String toString() {
		if (startDate == null || startTime == null || endDate == null
				|| endTime == null)
			return "Null components";
		String str = "";
		str += "Start: " + startDate.toString() + " "
				+ startTime.toStringCompact();
		str += " - End: " + endDate.toString() + " "
				+ endTime.toStringCompact();
		return str;
	}

	public static int compareDateTime(FullDate dateA, FullTime timeA,
			FullDate dateB, FullTime timeB) {
		// The dates decide the order, and the times are compared only when the dates are equal.
		int dates = dateA.CompareDates(dateB);
		if (dates == 0)
			return timeA.CompareTimes(timeB);
		return dates;
	}

	public static boolean overlap(TimeInterval timeIntervalA,
			TimeInterval timeIntervalB) {
		// Whichever interval starts first overlaps the other only if its end lies strictly after
		// the other's start, so intervals that merely touch return false.
		if (TimePoint.compareTimePoints(
				timeIntervalA.getStartPoint(),
				timeIntervalB.getStartPoint()) <= 0) {
			if (TimePoint.compareTimePoints(
					timeIntervalA.getEndPoint(),
					timeIntervalB.getStartPoint()) > 0)
				return true;
			else
				return false;
		} else {
			if (TimePoint.compareTimePoints(
					timeIntervalB.getEndPoint(),
					timeIntervalA.getStartPoint()) > 0)
				return true;
			else
				return false;
		}
	}
}
