/*
 * Supplies missing-value sentinels and checks for event fields, fixed-locale number formatting,
 * and constant answers for archive, processing, validation and visibility queries that describe an
 * unarchived, unprocessed, suspected and hidden event.
 */
package esa.neliota.dataModels;

import java.util.Locale;

public class EventDataModel {
	
	public static final double NO_VALUE_DOUBLE = -99.99;
	public static final int NO_VALUE_INT = -99;
	
	// Values close to NO_VALUE_DOUBLE or to -1 count as missing
	public static boolean hasValue(double d) {
		// A value such as -99.0 counts as missing, since it lies 0.99 from NO_VALUE_DOUBLE, inside
		// the 1.1 tolerance.
		if (Math.abs(d - NO_VALUE_DOUBLE) < 1.1) return false;
		if (Math.abs(d - -1.0) < 1.0E-3) return false;
		return true;
	}
	public static boolean hasValue(int i) {
		if (i == NO_VALUE_INT) return false;
		return true;
	}
	
	public static String conversionMessage;
	public static String getDoubleStr(double d) {
		// Locale.ENGLISH keeps the dot as decimal separator whatever the default locale.
		return String.format(Locale.ENGLISH, "%.1f", d);
	}
	
	public static String getDoubleStr(double d, int decimalDigits) {
		// Zero digits rounds half up to a whole number, so 2.5 gives "3".
		if (decimalDigits == 0) return Integer.toString((int) Math.round(d));
		String formatStr = "%." + decimalDigits + "f";
		return String.format(Locale.ENGLISH, formatStr, d);
	}

	// Archive information; EventDbRecord keeps it, an event record has none yet
	public int getArchiveId() {
		return -1;
	}
	
	public String getEventRecordArchiveDirectory() {
		return "";
	}
	
	public boolean isProcessed() {
		return false;
	}
	
	public int getValidationFlag() {
		return EventDbRecord.validation_SUSPECTED;
	}
	
	public EventDbRecord.ValidationFlag getValidation() {
		return EventDbRecord.ValidationFlag.SUSPECTED;
	}
	
	public boolean isVisible() {
		return false;
	}
}
