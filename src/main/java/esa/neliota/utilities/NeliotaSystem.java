/*
 * Holds the current operator and observer as static fields. It also reads the UTC clock and splits
 * the reading into FullDate, FullTime and TimePoint objects. Every clock helper returns null
 * instead of throwing when the reading cannot be parsed.
 */
package esa.neliota.utilities;

import esa.neliota.external.NeliotaGUI;
import esa.neliota.external.NeliotaOperator;

import java.time.LocalDateTime;
import java.time.ZoneId;

public abstract class NeliotaSystem {
	public static NeliotaOperator operator;
	public static NeliotaOperator observer;

	public static TimePoint getCurrentDateTime() {
		// LocalDateTime.toString gives the date, a 'T', then the time, and it drops the seconds
		// field when seconds and nanos are zero. Replacing the T with a space and splitting yields
		// the dash-separated date part and the colon-separated time part.
		String dateAndTimeStr = LocalDateTime.now(ZoneId.of("UTC"))
				.toString();
		dateAndTimeStr = dateAndTimeStr.replace("T", " ");
		String fields[] = dateAndTimeStr.split(" ");
		if (fields.length != 2)
			return null;

		TimePoint now = null;
		try {
			FullDate date = new FullDate(fields[0], "-");
			FullTime time = new FullTime(fields[1], ":");
			now = new TimePoint(date, time);
		} catch (Exception e) {
			now = null;
		}
		return now;
	}

	public static FullTime getCurrentTime() {
		TimePoint now = getCurrentDateTime();
		if (now == null)
			return null;
		else
			return now.time;
	}

	public static FullDate getCurrentDate() {
		TimePoint now = getCurrentDateTime();
		if (now == null)
			return null;
		else
			return now.date;
	}

	public static NeliotaOperator[] operatorLogin() {
		return NeliotaGUI.operatorLogin();
	}
}
