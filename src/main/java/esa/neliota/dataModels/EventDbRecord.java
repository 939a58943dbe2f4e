/*
 * Holds one event row of the events table as typed fields and converts it to and from
 * column-name/value string pairs. createRecord goes from parallel column and value arrays to a
 * record, parsing each value according to its column name, and reports any failure through the
 * static conversionMessage field before returning null. getFieldsAndValues goes the other way: it
 * emits the required columns and skips optional ones that are null, empty or rejected by hasValue.
 * Static helpers give every column name a fixed index, a FieldType and a key flag, and
 * getColumnNames and getColumnIndexByName must agree on the same 28 positions. Each value field
 * has a double-underscore presence flag that is set when a value arrives through the minimal
 * constructor or createRecord.
 */
package esa.neliota.dataModels;

import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.TimePoint;

import java.util.ArrayList;

/**
 * Overrides the archive id, directory, processed, validation and visibility getters of
 * EventDataModel, so code that holds the base type reads these private fields through them.
 */
public class EventDbRecord extends EventDataModel
{
	// Columns names

	public final static String _EventName = "Event_Name";
	/**
	 * These strings are the exact keys that createRecord, getColumnIndexByName and getType switch
	 * on, so changing one changes the name both read and written; those switches match
	 * case-sensitively, while isKey compares ignoring case.
	 */
	public final static String _ArchiveID = "ArchiveID";
	public final static String _DateTime = "Date_Time";
	public final static String _LunarLatitude = "Lunar_Latitude";
	public final static String _LunarLatitude_error = "Lunar_Latitude_error";
	public final static String _LunarLongitude = "Lunar_Longitude";
	public final static String _LunarLongitude_error = "Lunar_Longitude_error";
	public final static String _EventDirectory = "Event_Directory";
	public final static String _Processed = "Processed_Status";
	public final static String _Validated = "Validation_Status";
	public final static String _MagnitudeR = "Rmag";
	public final static String _MagnitudeR_error = "Rmag_error";
	public final static String _MagnitudeI = "Imag";
	public final static String _MagnitudeI_error = "Imag_error";
	public final static String _NFramesR = "NFrames_R";
	public final static String _NFramesI = "NFrames_I";
	public final static String _Duration = "Duration";
	public final static String _Airmass = "Airmass";
	public final static String _ExpertClass = "Expert_Class";
	public final static String _SwClass = "Software_Class";
	public final static String _Comment = "Comment";
	public final static String _WebsiteID = "WebsiteID";
	public final static String _VisibleInWebsite = "Visible";
	public final static String _Filter = "Filter";
	public final static String _DateInserted = "Date_Inserted";
	public final static String _InsertedBy = "Inserted_By";
	public final static String _DateUpdated = "Date_Updated";
	public final static String _UpdatedBy = "Updated_By";

	// Field types

	public enum FieldType
	{
		/**
		 * UNKNOWN is what getType returns for a name that matches no column constant.
		 */
		INTEGER, FLOAT, STRING, BOOLEAN, DATETIME, DATE, TIME, UNKNOWN
	}

	// Validation flag

	public enum ValidationFlag
	{
		/**
		 * flag2int turns the ordinal into the stored integer by subtracting one, so this
		 * declaration order must stay FALSE, SUSPECTED, VALIDATED; for example SUSPECTED has
		 * ordinal 1 and is stored as 0.
		 */
		FALSE, SUSPECTED, VALIDATED
	}

	// Column types

	public final static FieldType _EventName_TYPE = FieldType.STRING;
	/**
	 * The latitude and longitude error columns have no type constants of their own; getType reuses
	 * the value types for them, and the validation column is stored as a plain integer rather than
	 * as the enum.
	 */
	public final static FieldType _ArchiveID_TYPE = FieldType.INTEGER;
	public final static FieldType _DateTime_TYPE = FieldType.DATETIME;
	public final static FieldType _LunarLatitude_TYPE = FieldType.FLOAT;
	public final static FieldType _LunarLongitude_TYPE = FieldType.FLOAT;
	public final static FieldType _EventDirectory_TYPE = FieldType.STRING;
	public final static FieldType _Processed_TYPE = FieldType.BOOLEAN;
	public final static FieldType _Validated_TYPE = FieldType.INTEGER;
	public final static FieldType _Magnitude_TYPE = FieldType.FLOAT;
	public final static FieldType _Magnitude_Error_TYPE = FieldType.FLOAT;
	public final static FieldType _NFrames_TYPE = FieldType.INTEGER;
	public final static FieldType _Duration_TYPE = FieldType.FLOAT;
	public final static FieldType _Airmass_TYPE = FieldType.FLOAT;
	public final static FieldType _ExpertClass_TYPE = FieldType.STRING;
	public final static FieldType _SwClass_TYPE = FieldType.STRING;
	public final static FieldType _Comment_TYPE = FieldType.STRING;
	public final static FieldType _WebsiteID_TYPE = FieldType.INTEGER;
	public final static FieldType _VisibleInWebsite_TYPE = FieldType.BOOLEAN;
	public final static FieldType _Filter_TYPE = FieldType.STRING;
	public final static FieldType _DateInserted_TYPE = FieldType.DATETIME;
	public final static FieldType _InsertedBy_TYPE = FieldType.STRING;
	public final static FieldType _DateUpdate_TYPE = FieldType.DATETIME;
	public final static FieldType _UpdatedBy_TYPE = FieldType.STRING;

	// Validation flag values

	public final static int validation_FALSE = -1;
	/**
	 * createRecord accepts any integer from -1 to 1 inclusive for the validation column, and
	 * getValidation maps -1 and 0 to their enum values and every other value to VALIDATED.
	 */
	public final static int validation_SUSPECTED = 0;
	public final static int validation_VALIDATED = 1;

	// Boolean values

	public final static String boolean_TRUE_str = "1";
	/**
	 * getBooleanStr writes these two strings, and createRecord rejects any other text in the
	 * processed and visible columns, so "true" or "yes" makes the whole record fail.
	 */
	public final static String boolean_FALSE_str = "0";

	// Special values

	public final static double NO_VALUE_DOUBLE = -99.99;
	/**
	 * fillEmptyValues stores NO_VALUE_DOUBLE in every measured double so that an unset value can
	 * be told apart from 0.0; the int fields are not filled here and start at Java's default of 0.
	 */
	public final static int NO_VALUE_INT = -99;

	// Data fields

	/**
	 * Event name
	 */
	private String eventName;
	/**
	 * Archive ID
	 */
	private int archiveID;
	/**
	 * ID in website (-1 means not inserted)
	 */
	private int websiteID;
	/**
	 * Event directory in archive
	 */
	private String eventDir;
	/**
	 * True when the record has been fully processed
	 */
	private boolean processed;
	/**
	 * Record validation flag
	 */
	private int validated;
	/**
	 * Record visibility flag (if false it is not published in the website)
	 */
	public boolean visible;
	/**
	 * Event date and time
	 */
	public TimePoint dateTime;
	/**
	 * Latitude
	 */
	public double latitude;
	/**
	 * Latitude error
	 */
	public double lat_error;
	/**
	 * Longitude
	 */
	public double longitude;
	/**
	 * Longitude error
	 */
	public double long_error;
	/**
	 * R magnitude
	 */
	public double magR;
	/**
	 * R mag error
	 */
	public double magR_error;
	/**
	 * I mag
	 */
	public double magI;
	/**
	 * I mag error
	 */
	public double magI_error;
	/**
	 * NFrames R
	 */
	public int nframesR;
	/**
	 * NFrames I
	 */
	public int nframesI;
	/**
	 * Event duration
	 */
	public double duration;
	/**
	 * R channel filter used
	 */
	public boolean filterR;
	/**
	 * I channel filter used
	 */
	public boolean filterI;
	/**
	 * Airmass
	 */
	public double airmass;
	/**
	 * Comments
	 */
	public String comment;
	/**
	 * Expert classification
	 */
	public String expertClass;
	/**
	 * Automatic classification
	 */
	public String swClass;
	/**
	 * Date and time when the record entered the website database
	 */
	public TimePoint dateInserted;
	/**
	 * Who inserted this record
	 */
	public String insertedBy;
	/**
	 * Date and time when the record was most recently updated
	 */
	public TimePoint dateUpdated;
	/**
	 * Who updated this record most recently
	 */
	public String updatedBy;

	// Flags to discriminate null fields and changes

	private boolean __EventName;
	/**
	 * Each presence flag turns true when its field gets a value from the minimal constructor or
	 * from a non-null column in createRecord, and the copy constructor carries the flags over;
	 * setters such as setVisible, markAsProcessed or setValidationFlag leave them unchanged.
	 */
	private boolean __archiveID;
	private boolean __websiteID;
	private boolean __eventDir;
	private boolean __processed;
	private boolean __validated;
	private boolean __visible;
	private boolean __dateTime;
	private boolean __latitude;
	private boolean __lat_error;
	private boolean __longitude;
	private boolean __long_error;
	private boolean __magR;
	private boolean __magR_error;
	private boolean __magI;
	private boolean __magI_error;
	private boolean __nframesR;
	private boolean __nframesI;
	private boolean __duration;
	private boolean __airmass;
	private boolean __filterR;
	private boolean __filterI;
	private boolean __comment;
	private boolean __expertClass;
	private boolean __swClass;
	private boolean __dateInserted;
	private boolean __insertedBy;
	private boolean __dateUpdated;
	private boolean __updatedBy;

	// Private constructor

	private EventDbRecord()
	{
		// createRecord starts from this state, so any column it is not given keeps the -99.99
		// placeholder, the empty name or the placeholder date.
		fillEmptyValues();
	}

	// Constructor with minimal parameter set

	public EventDbRecord(String name, int archiveID, int informID, TimePoint eventDateTime)
	{
		// fillEmptyValues must run first because the assignments below replace only the name and
		// date placeholders; every measured double keeps its placeholder until set.
		fillEmptyValues();
		// A null name throws NullPointerException here, which keeps eventName non-null.
		eventName = new String(name);
		this.archiveID = archiveID;
		// The given id is stored without a check; passing a negative value leaves the record open
		// to assignWebsiteId later, while only a positive value makes isUploaded true.
		websiteID = informID;
		dateTime = new TimePoint(eventDateTime);
		__EventName = true;
		__archiveID = true;
		__websiteID = true;
		__dateTime = true;
	}

	// Copy constructor.

	public EventDbRecord(EventDbRecord rec)
	{
		// fillEmptyValues is not called because every value field is assigned from rec below; a
		// null rec throws NullPointerException on this first access.
		eventName = rec.getRecordName();
		archiveID = rec.getArchiveId();
		websiteID = rec.getWebsiteId();
		eventDir = rec.getEventRecordArchiveDirectory();
		processed = rec.isProcessed();
		validated = rec.getValidationFlag();
		visible = rec.isVisible();
		// The event date is copied without a null check, while the optional text and timestamp
		// fields below are copied only when the source holds a value and otherwise stay null.
		dateTime = new TimePoint(rec.dateTime);
		latitude = rec.latitude;
		lat_error = rec.lat_error;
		longitude = rec.longitude;
		long_error = rec.long_error;
		magR = rec.magR;
		magR_error = rec.magR_error;
		magI = rec.magI;
		magI_error = rec.magI_error;
		filterR = rec.filterR;
		filterI = rec.filterI;
		nframesR = rec.nframesR;
		nframesI = rec.nframesI;
		duration = rec.duration;
		airmass = rec.airmass;
		if (rec.comment != null)
		{
			comment = new String(rec.comment);
		}
		if (rec.expertClass != null)
		{
			expertClass = new String(rec.expertClass);
		}
		if (rec.swClass != null)
		{
			swClass = new String(rec.swClass);
		}
		if (rec.dateInserted != null)
		{
			dateInserted = new TimePoint(rec.dateInserted);
		}
		if (rec.insertedBy != null)
		{
			insertedBy = new String(rec.insertedBy);
		}
		if (rec.dateUpdated != null)
		{
			dateUpdated = new TimePoint(rec.dateUpdated);
		}
		if (rec.updatedBy != null)
		{
			updatedBy = new String(rec.updatedBy);
		}
		// The presence flags are copied as well, so the copy reports exactly the same set of
		// supplied columns as rec.
		__dateInserted = rec.__dateInserted;
		__dateTime = rec.__dateTime;
		__dateUpdated = rec.__dateUpdated;
		__visible = rec.__visible;
		__comment = rec.__comment;
		__nframesR = rec.__nframesR;
		__nframesI = rec.__nframesI;
		__duration = rec.__duration;
		__eventDir = rec.__eventDir;
		__EventName = rec.__EventName;
		__filterI = rec.__filterI;
		__filterR = rec.__filterR;
		__archiveID = rec.__archiveID;
		__websiteID = rec.__websiteID;
		__insertedBy = rec.__insertedBy;
		__latitude = rec.__latitude;
		__lat_error = rec.__lat_error;
		__longitude = rec.__longitude;
		__long_error = rec.__long_error;
		__magI = rec.__magI;
		__magI_error = rec.__magI_error;
		__magR = rec.__magR;
		__magR_error = rec.__magR_error;
		__airmass = rec.__airmass;
		__processed = rec.__processed;
		__expertClass = rec.__expertClass;
		__swClass = rec.__swClass;
		__updatedBy = rec.__updatedBy;
		__validated = rec.__validated;
	}

	/**
	 * Sets the placeholders shared by both non-copy constructors; strings other than the name stay
	 * null, ints stay 0 and booleans stay false.
	 */
	private void fillEmptyValues()
	{
		duration = NO_VALUE_DOUBLE;
		airmass = NO_VALUE_DOUBLE;
		magR = NO_VALUE_DOUBLE;
		magR_error = NO_VALUE_DOUBLE;
		magI = NO_VALUE_DOUBLE;
		magI_error = NO_VALUE_DOUBLE;
		latitude = NO_VALUE_DOUBLE;
		lat_error = NO_VALUE_DOUBLE;
		longitude = NO_VALUE_DOUBLE;
		long_error = NO_VALUE_DOUBLE;
		eventName = "";
		// The placeholder event time is midnight on 2000-01-01, with seconds given as a double.
		dateTime = new TimePoint(new FullDate(2000, 1, 1), new FullTime(0, 0, 0.0));
	}

	/**
	 * Creates a new record from the lists of field names and values
	 * 
	 * @param columns
	 * @param values
	 * @return
	 */

	public static EventDbRecord createRecord(String[] columns, String[] values)
	{
		// The record is built before the size checks; if a check fails it is discarded and null is
		// returned with conversionMessage set. Null arrays are not guarded and throw at the length
		// checks, before the try block begins.
		EventDbRecord rec = new EventDbRecord();
		// These are declared outside the try so each catch block can name the column and value
		// that failed.
		String column = "";
		String val = "";
		if (columns.length == 0)
		{
			conversionMessage = "Empty array of columns.";
			return null;
		}
		if (values.length == 0)
		{
			conversionMessage = "Empty array of values.";
			return null;
		}
		// Columns and values are paired by index, so both arrays must have the same length; for
		// example two columns with three values are rejected.
		if (columns.length != values.length)
		{
			conversionMessage = "Uneven number of columns and values.";
			return null;
		}
		int n = columns.length;
		try
		{
			for (int i = 0; i < n; i++)
			{
				column = columns[i];
				val = values[i];
				// A Java null or the text "null" in any letter case, such as "NULL", skips the
				// column, so the field keeps its placeholder and its presence flag stays false.
				if (val == null || val.compareToIgnoreCase("null") == 0)
				{
					continue;
				}
				// The String switch is exact and case-sensitive, and an unknown name reaches the
				// default branch and rejects the whole record. If a column appears twice, the
				// later value overwrites the earlier one.
				switch (column)
				{
				case (_EventName):
					rec.__EventName = true;
					rec.eventName = new String(val);
					break;
				case (_ArchiveID):
					rec.__archiveID = true;
					// A non-numeric or out-of-range integer throws NumberFormatException, which
					// the first catch block below turns into a "Could not parse" message.
					rec.archiveID = Integer.parseInt(val);
					break;
				case (_WebsiteID):
					rec.__websiteID = true;
					rec.websiteID = Integer.parseInt(val);
					break;
				case (_EventDirectory):
					rec.__eventDir = true;
					rec.eventDir = new String(val);
					break;
				case (_Processed):
					rec.__processed = true;
					// Only "1" and "0" are accepted; the comparison ignores case, but these
					// strings have no letters.
					if (val.compareToIgnoreCase(boolean_TRUE_str) == 0)
					{
						rec.processed = true;
					} else if (val.compareToIgnoreCase(boolean_FALSE_str) == 0)
					{
						rec.processed = false;
					} else
					{
						throw new IllegalArgumentException("Converting boolean");
					}
					break;
				case (_Validated):
					rec.__validated = true;
					// The parsed value must lie from -1 to 1; for example "2" is rejected as an
					// illegal argument, while "abc" fails earlier as a number format error.
					int valid = Integer.parseInt(val);
					if (valid >= validation_FALSE && valid <= validation_VALIDATED)
					{
						rec.validated = valid;
					} else
					{
						throw new IllegalArgumentException("Converting validation flag");
					}
					break;
				case (_DateTime):
					rec.__dateTime = true;
					// parseTimePoint signals failure by returning null, which is converted into an
					// exception here so that the record is rejected instead of holding a null
					// event time.
					rec.dateTime = TimePoint.parseTimePoint(val);
					if (rec.dateTime == null)
					{
						throw new IllegalArgumentException("Converting timepoint");
					}
					break;
				case (_LunarLatitude):
					rec.__latitude = true;
					rec.latitude = Double.parseDouble(val);
					break;
				case (_LunarLatitude_error):
					rec.__lat_error = true;
					rec.lat_error = Double.parseDouble(val);
					break;
				case (_LunarLongitude):
					rec.__longitude = true;
					rec.longitude = Double.parseDouble(val);
					break;
				case (_LunarLongitude_error):
					rec.__long_error = true;
					rec.long_error = Double.parseDouble(val);
					break;
				case (_MagnitudeR):
					rec.__magR = true;
					rec.magR = Double.parseDouble(val);
					break;
				case (_MagnitudeR_error):
					rec.__magR_error = true;
					rec.magR_error = Double.parseDouble(val);
					break;
				case (_MagnitudeI):
					rec.__magI = true;
					rec.magI = Double.parseDouble(val);
					break;
				case (_MagnitudeI_error):
					rec.__magI_error = true;
					rec.magI_error = Double.parseDouble(val);
					break;
				case (_NFramesR):
					rec.__nframesR = true;
					rec.nframesR = Integer.parseInt(val);
					break;
				case (_NFramesI):
					rec.__nframesI = true;
					rec.nframesI = Integer.parseInt(val);
					break;
				case (_Duration):
					rec.__duration = true;
					rec.duration = Double.parseDouble(val);
					break;
				case (_Airmass):
					rec.__airmass = true;
					rec.airmass = Double.parseDouble(val);
					break;
				case (_Comment):
					rec.__comment = true;
					rec.comment = new String(val);
					break;
				case (_Filter):
					// Both filter flags are marked present whatever the text is, and each flag is
					// set only if the text contains that capital letter: "RI" sets both, "R" sets
					// only filterR, and "" or "ri" set neither.
					rec.__filterR = true;
					rec.__filterI = true;
					if (val.contains("R"))
					{
						rec.filterR = true;
					}
					if (val.contains("I"))
					{
						rec.filterI = true;
					}
					break;
				case (_VisibleInWebsite):
					rec.__visible = true;
					if (val.compareToIgnoreCase(boolean_TRUE_str) == 0)
					{
						rec.visible = true;
					} else if (val.compareToIgnoreCase(boolean_FALSE_str) == 0)
					{
						rec.visible = false;
					} else
					{
						throw new IllegalArgumentException("Converting boolean");
					}
					break;
				case (_ExpertClass):
					rec.__expertClass = true;
					rec.expertClass = new String(val);
					break;
				case (_SwClass):
					rec.__swClass = true;
					rec.swClass = new String(val);
					break;
				case (_DateInserted):
					rec.__dateInserted = true;
					rec.dateInserted = TimePoint.parseTimePoint(val);
					if (rec.dateInserted == null)
					{
						throw new IllegalArgumentException("Converting timepoint");
					}
					break;
				case (_InsertedBy):
					rec.__insertedBy = true;
					rec.insertedBy = new String(val);
					break;
				case (_DateUpdated):
					rec.__dateUpdated = true;
					rec.dateUpdated = TimePoint.parseTimePoint(val);
					if (rec.dateUpdated == null)
					{
						throw new IllegalArgumentException("Converting timepoint");
					}
					break;
				case (_UpdatedBy):
					rec.__updatedBy = true;
					rec.updatedBy = new String(val);
					break;
				default:
					throw new IllegalArgumentException("Unrecognised column name");
				}
			}
		} catch (NumberFormatException e)
		{
			// NumberFormatException extends IllegalArgumentException, so this catch must come
			// before the IllegalArgumentException one, otherwise it could never be reached and the
			// code would not compile.
			conversionMessage = "Could not parse value " + val + " in column " + column;
			return null;
		} catch (NullPointerException e)
		{
			conversionMessage = "Null pointer exception while parsing value " + val + " in column " + column;
			return null;
		} catch (IllegalArgumentException e)
		{
			conversionMessage = "Illegal argument exception while parsing value " + val + " in column " + column;
			return null;
		} catch (Exception e)
		{
			// Any other exception gets a message that ends with the stack trace text built by
			// ExceptionPrintWriter.
			conversionMessage = "Exception while parsing value " + val + " in column " + column + " Stack trace :\n"
					+ ExceptionPrintWriter.printExceptionStackTrace(e);
			return null;
		}
		// Reached only after every pair is either parsed or skipped; one bad pair anywhere
		// discards the whole record.
		return rec;
	}

	/**
	 * getRecordName : Returns a copy of the event name.
	 * 
	 * @return
	 */

	public String getRecordName()
	{
		// eventName is never null here, since every path that sets it stores either "" or a string
		// built from a non-null value.
		return new String(eventName);
	}

	/**
	 * Get archive id associated
	 * 
	 * @return
	 */

	@Override
	public int getArchiveId()
	{
		return archiveID;
	}

	/**
	 * Assigns archive id if previously unassigned
	 * 
	 * @param id
	 */

	public void assignArchiveId(int id)
	{
		// The id is taken only if the current one is negative; a record whose archive id column
		// was absent holds 0 and ignores the call, while one holding -1 would take, say, 5.
		if (archiveID < 0)
		{
			archiveID = id;
		}
	}

	/**
	 * Assigns website id if previously unassigned
	 * 
	 * @param id
	 */

	public void assignWebsiteId(int id)
	{
		// Same rule as assignArchiveId: an id is taken only while the current one is negative, for
		// example the -1 passed to the minimal constructor, and a record still at the default 0
		// ignores the call.
		if (websiteID < 0)
		{
			websiteID = id;
		}
	}

	/**
	 * Get archive directory for this event
	 * 
	 * @return
	 */

	@Override
	public String getEventRecordArchiveDirectory()
	{
		// The directory stays null unless it was set, and new String(null) would throw, so null is
		// returned directly.
		if (eventDir == null)
		{
			return null;
		}
		return new String(eventDir);
	}

	/**
	 * Sets archive directory
	 * 
	 * @param dir
	 */

	public void setEventRecordArchiveDirectory(String dir)
	{
		// A null dir throws NullPointerException here.
		eventDir = new String(dir);
	}

	/**
	 * Returns true if the record has already been processed
	 * 
	 * @return
	 */

	@Override
	public boolean isProcessed()
	{
		return processed;
	}

	/**
	 * Marks the record as processed
	 */

	public void markAsProcessed()
	{
		processed = true;
	}

	/**
	 * Returns the validation flag
	 * 
	 * @return
	 */

	@Override
	public int getValidationFlag()
	{
		return validated;
	}

	/**
	 * Returns the validation flag as enumeration type
	 * 
	 * @return
	 */

	@Override
	public ValidationFlag getValidation()
	{
		// Values outside -1 to 1 fall through to VALIDATED; neither createRecord nor
		// setValidationFlag can produce such a value, but the field can be set in no other way.
		if (validated == validation_FALSE)
		{
			return ValidationFlag.FALSE;
		}
		if (validated == validation_SUSPECTED)
		{
			return ValidationFlag.SUSPECTED;
		}
		return ValidationFlag.VALIDATED;
	}

	/**
	 * Sets the validation flag. Also marks the event as processed.
	 * 
	 * @param f
	 */

	public void setValidationFlag(ValidationFlag f)
	{
		// A null flag throws inside flag2int before processed is changed; otherwise setting any
		// flag, FALSE included, also marks the record as processed.
		validated = flag2int(f);
		markAsProcessed();
	}

	/**
	 * Returns true if the record is visible in the website
	 * 
	 * @return
	 */

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Sets the visibility flag. If true the event is visible in the website.
	 * 
	 * @param visible
	 */

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * Sets the R and I filter flags
	 * 
	 * @param r
	 * @param i
	 */

	public void checkFilters(boolean r, boolean i)
	{
		filterR = r;
		filterI = i;
	}

	public void setMagnitudeR(double[] mag)
	{
		// The array must be exactly [magnitude, error]; any other length is ignored without a
		// message, and a null array throws NullPointerException.
		if (mag.length == 2)
		{
			magR = mag[0];
			magR_error = mag[1];
		}
	}

	public void setMagnitudeI(double[] mag)
	{
		if (mag.length == 2)
		{
			magI = mag[0];
			magI_error = mag[1];
		}
	}

	public String getMagnitudeRStr()
	{
		// Uses precision 2, the same precision getFieldsAndValues uses for magnitude columns; the
		// result is the value and the error formatted by getDoubleStr and joined by " +- ".
		return getMagnitudeStr(magR, magR_error);
	}

	public String getMagnitudeIStr()
	{
		return getMagnitudeStr(magI, magI_error);
	}

	public String getMagnitudeRStr(int precision)
	{
		return getMagnitudeStr(magR, magR_error, precision);
	}

	public String getMagnitudeIStr(int precision)
	{
		return getMagnitudeStr(magI, magI_error, precision);
	}

	public static int flag2int(ValidationFlag f)
	{
		// Maps ordinals 0, 1 and 2 to -1, 0 and 1, the stored validation values; for example
		// VALIDATED has ordinal 2 and is stored as 1.
		return f.ordinal() - 1;
	}

	public static String getMagnitudeStr(double mag, double error)
	{
		return getDoubleStr(mag, 2) + " +- " + getDoubleStr(error, 2);
	}

	public static String getMagnitudeStr(double mag, double error, int precision)
	{
		return getDoubleStr(mag, precision) + " +- " + getDoubleStr(error, precision);
	}

	/**
	 * Returns a list of column-value pairs for this record
	 * 
	 * @return
	 */

	public ArrayList<String[]> getFieldsAndValues()
	{
		// Returns [column, value] pairs in an order that differs from getColumnNames, so consumers
		// should match on the name in element 0. Name, archive id, website id, event time,
		// processed, validation, visibility and filter are always present, and the others only
		// when set.
		ArrayList<String[]> fields = new ArrayList<String[]>();
		String[] name = new String[2];
		name[0] = new String(_EventName);
		name[1] = getRecordName();
		fields.add(name);
		String[] archId = new String[2];
		archId[0] = new String(_ArchiveID);
		archId[1] = Integer.toString(archiveID);
		fields.add(archId);
		String[] infId = new String[2];
		infId[0] = new String(_WebsiteID);
		infId[1] = Integer.toString(websiteID);
		fields.add(infId);
		String[] dateTimeStr = new String[2];
		dateTimeStr[0] = new String(_DateTime);
		dateTimeStr[1] = dateTime.toString();
		fields.add(dateTimeStr);
		// An empty or null directory is omitted rather than written as an empty value.
		if (eventDir != null && eventDir.length() > 0)
		{
			String[] eventDirStr = new String[2];
			eventDirStr[0] = new String(_EventDirectory);
			eventDirStr[1] = new String(eventDir);
			fields.add(eventDirStr);
		}
		String[] processedStr = new String[2];
		processedStr[0] = new String(_Processed);
		processedStr[1] = getBooleanStr(processed);
		fields.add(processedStr);
		String[] validatedStr = new String[2];
		validatedStr[0] = new String(_Validated);
		validatedStr[1] = Integer.toString(getValidationFlag());
		fields.add(validatedStr);
		String[] deletedStr = new String[2];
		deletedStr[0] = new String(_VisibleInWebsite);
		deletedStr[1] = getBooleanStr(visible);
		fields.add(deletedStr);
		String[] filterStr = new String[2];
		filterStr[0] = new String(_Filter);
		// The filter pair is always written, even as "" when neither flag is set; createRecord
		// reads "" back as both flags false, so the round trip holds.
		filterStr[1] = getFilterStr();
		fields.add(filterStr);
		// Each measured double is written only when the inherited hasValue accepts it; otherwise
		// its column is left out of the list.
		if (hasValue(longitude))
		{
			String[] longStr = new String[2];
			longStr[0] = new String(_LunarLongitude);
			longStr[1] = getDoubleStr(longitude);
			fields.add(longStr);
		}
		if (hasValue(long_error))
		{
			String[] longStr = new String[2];
			longStr[0] = new String(_LunarLongitude_error);
			longStr[1] = getDoubleStr(long_error);
			fields.add(longStr);
		}
		if (hasValue(latitude))
		{
			String[] latStr = new String[2];
			latStr[0] = new String(_LunarLatitude);
			latStr[1] = getDoubleStr(latitude);
			fields.add(latStr);
		}
		if (hasValue(lat_error))
		{
			String[] latStr = new String[2];
			latStr[0] = new String(_LunarLatitude_error);
			latStr[1] = getDoubleStr(lat_error);
			fields.add(latStr);
		}
		if (hasValue(magR))
		{
			String[] magR_Str = new String[2];
			magR_Str[0] = new String(_MagnitudeR);
			// Magnitudes and their errors are formatted with precision 2, duration and airmass
			// with 3, and coordinates with the default getDoubleStr overload.
			magR_Str[1] = getDoubleStr(magR, 2);
			fields.add(magR_Str);
		}
		if (hasValue(magR_error))
		{
			String[] magR_error_Str = new String[2];
			magR_error_Str[0] = new String(_MagnitudeR_error);
			magR_error_Str[1] = getDoubleStr(magR_error, 2);
			fields.add(magR_error_Str);
		}
		if (hasValue(magI))
		{
			String[] magI_Str = new String[2];
			magI_Str[0] = new String(_MagnitudeI);
			magI_Str[1] = getDoubleStr(magI, 2);
			fields.add(magI_Str);
		}
		if (hasValue(magI_error))
		{
			String[] magI_error_Str = new String[2];
			magI_error_Str[0] = new String(_MagnitudeI_error);
			magI_error_Str[1] = getDoubleStr(magI_error, 2);
			fields.add(magI_error_Str);
		}
		// The frame counts go through the int overload of hasValue; they start at 0, since
		// fillEmptyValues does not set them.
		if (hasValue(nframesR))
		{
			String[] lenStr = new String[2];
			lenStr[0] = new String(_NFramesR);
			lenStr[1] = Integer.toString(nframesR);
			fields.add(lenStr);
		}
		if (hasValue(nframesI))
		{
			String[] lenStr = new String[2];
			lenStr[0] = new String(_NFramesI);
			lenStr[1] = Integer.toString(nframesI);
			fields.add(lenStr);
		}
		if (hasValue(duration))
		{
			String[] durStr = new String[2];
			durStr[0] = new String(_Duration);
			durStr[1] = getDoubleStr(duration, 3);
			fields.add(durStr);
		}
		if (hasValue(airmass))
		{
			String[] airmassStr = new String[2];
			airmassStr[0] = new String(_Airmass);
			airmassStr[1] = getDoubleStr(airmass, 3);
			fields.add(airmassStr);
		}
		// Text columns are written only when non-null and non-empty, so an empty comment is
		// indistinguishable from a missing one.
		if (comment != null && comment.length() > 0)
		{
			String[] descStr = new String[2];
			descStr[0] = new String(_Comment);
			descStr[1] = new String(comment);
			fields.add(descStr);
		}
		if (expertClass != null && expertClass.length() > 0)
		{
			String[] typeStr = new String[2];
			typeStr[0] = new String(_ExpertClass);
			typeStr[1] = new String(expertClass);
			fields.add(typeStr);
		}
		if (swClass != null && swClass.length() > 0)
		{
			String[] swStr = new String[2];
			swStr[0] = new String(_SwClass);
			swStr[1] = new String(swClass);
			fields.add(swStr);
		}
		// The audit timestamps are written only when present; they are null unless createRecord
		// parsed them or the copy source held them.
		if (dateInserted != null)
		{
			String[] dateIns = new String[2];
			dateIns[0] = new String(_DateInserted);
			dateIns[1] = dateInserted.toString();
			fields.add(dateIns);
		}
		if (insertedBy != null && insertedBy.length() > 0)
		{
			String[] insert = new String[2];
			insert[0] = new String(_InsertedBy);
			insert[1] = new String(insertedBy);
			fields.add(insert);
		}
		if (dateUpdated != null)
		{
			String[] dateUpd = new String[2];
			dateUpd[0] = new String(_DateUpdated);
			dateUpd[1] = dateUpdated.toString();
			fields.add(dateUpd);
		}
		if (updatedBy != null && updatedBy.length() > 0)
		{
			String[] upd = new String[2];
			upd[0] = new String(_UpdatedBy);
			upd[1] = new String(updatedBy);
			fields.add(upd);
		}
		return fields;
	}

	/**
	 * True if the event has already been uploaded to the events website
	 * 
	 * @return
	 */

	public boolean isUploaded()
	{
		// Only a strictly positive id counts as uploaded, so both the default 0 and the -1 given
		// to the minimal constructor mean not uploaded.
		if (websiteID > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Website id
	 * 
	 * @return
	 */

	public int getWebsiteId()
	{
		return websiteID;
	}

	/**
	 * Returns "1" for true, "0" for false
	 * 
	 * @param b
	 * @return
	 */

	public static String getBooleanStr(boolean b)
	{
		if (b)
		{
			return boolean_TRUE_str;
		}
		return boolean_FALSE_str;
	}

	/**
	 * Returns the string for the values of filter fields R and I
	 * 
	 * @return
	 */

	public String getFilterStr()
	{
		// Produces "", "R", "I" or "RI", always with R before I, which createRecord's contains
		// checks read back into the same flags.
		String str = "";
		if (filterR)
		{
			str = str + "R";
		}
		if (filterI)
		{
			str = str + "I";
		}
		return str;
	}

	/**
	 * Returns true if the column is a primary key, false otherwise
	 * 
	 * @param column
	 * @return
	 */

	public static boolean isKey(String column)
	{

		// Only the archive id column is a key, matched ignoring case, so "archiveid" also returns
		// true; a null column throws NullPointerException.
		if (column.compareToIgnoreCase(_ArchiveID) == 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns a list of the names of all columns
	 * 
	 * @return
	 */

	public static String[] getColumnNames()
	{
		// The positions here must match the indexes returned by getColumnIndexByName. A new array
		// is built on each call, so a caller may change it without affecting later calls.
		String[] fieldNames = new String[28];
		fieldNames[0] = _EventName;
		fieldNames[1] = _ArchiveID;
		fieldNames[2] = _DateTime;
		fieldNames[3] = _EventDirectory;
		fieldNames[4] = _Processed;
		fieldNames[5] = _Validated;
		fieldNames[6] = _LunarLongitude;
		fieldNames[7] = _LunarLongitude_error;
		fieldNames[8] = _LunarLatitude;
		fieldNames[9] = _LunarLatitude_error;
		fieldNames[10] = _MagnitudeR;
		fieldNames[11] = _MagnitudeR_error;
		fieldNames[12] = _MagnitudeI;
		fieldNames[13] = _MagnitudeI_error;
		fieldNames[14] = _NFramesR;
		fieldNames[15] = _NFramesI;
		fieldNames[16] = _Duration;
		fieldNames[17] = _Airmass;
		fieldNames[18] = _SwClass;
		fieldNames[19] = _ExpertClass;
		fieldNames[20] = _Comment;
		fieldNames[21] = _Filter;
		fieldNames[22] = _WebsiteID;
		fieldNames[23] = _VisibleInWebsite;
		fieldNames[24] = _DateInserted;
		fieldNames[25] = _InsertedBy;
		fieldNames[26] = _DateUpdated;
		fieldNames[27] = _UpdatedBy;
		return fieldNames;
	}

	/**
	 * Returns the number of columns in the table
	 * 
	 * @return
	 */

	public static int getNumberOfColumns()
	{
		// This builds the full name array on each call just to read its length, which is 28.
		return getColumnNames().length;
	}

	/**
	 * Returns the index of this column, -1 if the column is unknown
	 * 
	 * @param colName
	 * @return
	 */

	public static int getColumnIndexByName(String colName)
	{
		// Returns -1 for a name that no case matches, for example a name in the wrong letter case;
		// a null name throws NullPointerException, as a switch on a null String always does.
		int idx = -1;
		switch (colName)
		{
		case (_EventName):
			idx = 0;
			break;
		case (_ArchiveID):
			idx = 1;
			break;
		case (_WebsiteID):
			idx = 22;
			break;
		case (_EventDirectory):
			idx = 3;
			break;
		case (_Processed):
			idx = 4;
			break;
		case (_Validated):
			idx = 5;
			break;
		case (_DateTime):
			idx = 2;
			break;
		case (_LunarLatitude):
			idx = 8;
			break;
		case (_LunarLatitude_error):
			idx = 9;
			break;
		case (_LunarLongitude):
			idx = 6;
			break;
		case (_LunarLongitude_error):
			idx = 7;
			break;
		case (_MagnitudeR):
			idx = 10;
			break;
		case (_MagnitudeR_error):
			idx = 11;
			break;
		case (_MagnitudeI):
			idx = 12;
			break;
		case (_MagnitudeI_error):
			idx = 13;
			break;
		case (_NFramesR):
			idx = 14;
			break;
		case (_NFramesI):
			idx = 15;
			break;
		case (_Duration):
			idx = 16;
			break;
		case (_Airmass):
			idx = 17;
			break;
		case (_ExpertClass):
			idx = 19;
			break;
		case (_SwClass):
			idx = 18;
			break;
		case (_Comment):
			idx = 20;
			break;
		case (_Filter):
			idx = 21;
			break;
		case (_VisibleInWebsite):
			idx = 23;
			break;
		case (_DateInserted):
			idx = 24;
			break;
		case (_InsertedBy):
			idx = 25;
			break;
		case (_DateUpdated):
			idx = 26;
			break;
		case (_UpdatedBy):
			idx = 27;
			break;
		}
		return idx;
	}

	/**
	 * Returns the field type of this column.
	 * 
	 * @param colName
	 * @return
	 */

	public static FieldType getType(String colName)
	{
		// Stays UNKNOWN when no case matches; the two magnitude columns share one value type and
		// their errors share another, both FLOAT.
		FieldType type = FieldType.UNKNOWN;
		switch (colName)
		{
		case (_EventName):
			type = _EventName_TYPE;
			break;
		case (_ArchiveID):
			type = _ArchiveID_TYPE;
			break;
		case (_WebsiteID):
			type = _WebsiteID_TYPE;
			break;
		case (_EventDirectory):
			type = _EventDirectory_TYPE;
			break;
		case (_Processed):
			type = _Processed_TYPE;
			break;
		case (_Validated):
			type = _Validated_TYPE;
			break;
		case (_DateTime):
			type = _DateTime_TYPE;
			break;
		case (_LunarLatitude):
			type = _LunarLatitude_TYPE;
			break;
		case (_LunarLatitude_error):
			// Reuses the latitude type because no separate type constant exists for the latitude
			// error column.
			type = _LunarLatitude_TYPE;
			break;
		case (_LunarLongitude):
			type = _LunarLongitude_TYPE;
			break;
		case (_LunarLongitude_error):
			type = _LunarLongitude_TYPE;
			break;
		case (_MagnitudeR):
			type = _Magnitude_TYPE;
			break;
		case (_MagnitudeR_error):
			type = _Magnitude_Error_TYPE;
			break;
		case (_MagnitudeI):
			type = _Magnitude_TYPE;
			break;
		case (_MagnitudeI_error):
			type = _Magnitude_Error_TYPE;
			break;
		case (_NFramesR):
			type = _NFrames_TYPE;
			break;
		case (_NFramesI):
			type = _NFrames_TYPE;
			break;
		case (_Duration):
			type = _Duration_TYPE;
			break;
		case (_Airmass):
			type = _Airmass_TYPE;
			break;
		case (_SwClass):
			type = _SwClass_TYPE;
			break;
		case (_ExpertClass):
			type = _ExpertClass_TYPE;
			break;
		case (_Comment):
			type = _Comment_TYPE;
			break;
		case (_Filter):
			type = _Filter_TYPE;
			break;
		case (_VisibleInWebsite):
			type = _VisibleInWebsite_TYPE;
			break;
		case (_DateInserted):
			type = _DateInserted_TYPE;
			break;
		case (_InsertedBy):
			type = _InsertedBy_TYPE;
			break;
		case (_DateUpdated):
			type = _DateUpdate_TYPE;
			break;
		case (_UpdatedBy):
			type = _UpdatedBy_TYPE;
			break;

		}
		return type;
	}
}
