/*
 * Holds the metadata of one statistics image and converts it to and from a nine-field delimited
 * string and a nine-cell row that matches columns. When a string has the wrong field count or a
 * field fails to convert, fromString and fromStrings return an error-marker object instead, whose
 * isValid is false and whose message quotes the input. Dates are copied into new FullDate objects
 * and may stay null. canBeUploaded combines validity, a type of one to maxTypeLen characters, and
 * both dates being set.
 */
package esa.neliota.dataModels;

import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.FullDate;

/**
 *
 * Keeps the metadata regarding the statistics image files.
 */
public class StatisticsImageInfo {

	public String imageFilename;
	public String title;
	public String subtitle;
	public FullDate start;
	public FullDate end;
	/**
	 * Kept private so it is read through getType, which returns a copy, and changed only through
	 * setType.
	 */
	private String type; // Up to 6 characters
	public String addedBy;
	public boolean visible;  //If image is set to visible or not
	public boolean uploaded; // Upload status
	/**
	 * Must equal columns.length and the number of fields toString writes, because fromString
	 * rejects any other count.
	 */
	private static int nFields = 9;
	/**
	 * Position of the type in the string form, in fromStrings' fields and in columns.
	 */
	public static final int idxType = 5;
	public static final int maxTypeLen = 6; // Maximum allowable length for statistics type string
	
	/**
	 * Empty for every object except those built by the error-marker constructor.
	 */
	private String conversionErrorMessage;
	/**
	 * False only for error markers, which makes canBeUploaded false for them.
	 */
	private boolean valid;

	// Column names to be used in table models
	public static final String[] columns = { "Path", "Title", "Subtitle", "Start date", "End date", "Type", "Added by", "Uploaded", "Visible" };
	
	/**
	 * Entry known only by its file: with no type and no dates, hasType and hasDateRange both give
	 * false until they are filled in.
	 */
	public StatisticsImageInfo(String file, boolean visible)
	{
		imageFilename = new String(file);
		title = "";
		subtitle = "";
		start = null;
		end = null;
		type = "";
		addedBy = "";
		uploaded = false;
		this.visible = visible;
		conversionErrorMessage = "";
		valid = true;
	}
	
	
	/**
	 * start and end may be null and then stay null, but every String argument must be non-null,
	 * since new String(null) throws NullPointerException.
	 */
	public StatisticsImageInfo(String file, String title, String subtitle, FullDate start, FullDate end, String type, String addedBy, boolean uploaded, boolean visible) {
		
		imageFilename = new String(file);
		this.title = new String(title);
		this.subtitle = new String(subtitle);
		
		if(start != null)
			this.start = new FullDate(start); 
		if(end != null)
			this.end = new FullDate(end);
		
		this.type = new String(type);
		this.addedBy = new String(addedBy);
		this.uploaded = uploaded;
		this.visible = visible;
		this.conversionErrorMessage = "";
		this.valid = true;
	}

	/**
	 * Error marker: both dates get the same fixed date so they are non-null, valid is false, and
	 * errorMess is kept for getConvertErrorMessage.
	 */
	public StatisticsImageInfo(String errorMess)
	{
		imageFilename = "";
		title = "";
		subtitle = "";
		start = new FullDate( 2017, 1, 1);
		end = new FullDate( 2017, 1, 1);
		
		this.type = "";
		
		addedBy = "";
		uploaded = false;
		visible = false;
		conversionErrorMessage = errorMess;
		valid = false;
	}
	
	public static StatisticsImageInfo fromString( String str) {
		
		return fromString( str, ";");

	}
	
	//Generate a statistics object from its string representation
	public static StatisticsImageInfo fromString( String str, String delimiter) {
	
		// split treats delimiter as a regular expression and drops trailing empty strings, so the
		// trailing ';' that toString writes yields no tenth field and the result is exactly nine.
		String[] fields = str.split(delimiter);
		if( fields.length != nFields)
		{
			return (new StatisticsImageInfo("Converting from string " + str + ( "Number of fileds must be " + nFields)));
		}
		
		return fromStrings( fields);
	}

		

	public static StatisticsImageInfo fromStrings( String[] fields) {
		
		
		// Rejoins the fields with ';' only so the error messages below can quote the input.
		String str = "";
		for( int i = 0; i < fields.length; i++)
		{
			str += fields[i];
			str += ";";
		}
		
		StatisticsImageInfo stats = null;
		try
		{
			FullDate start = null;
			FullDate end = null;
			// An empty date field gives a null date rather than a parse attempt.
			if( fields[3].length() > 0)
				start = new FullDate(fields[3], "-");
			if( fields[4].length() > 0)
				end = new FullDate(fields[4], "-");
			
			// parseBoolean gives true only for "true" in any letter case, and anything else, such
			// as "yes", becomes false without an error.
			boolean uploaded = Boolean.parseBoolean(fields[7]);
			boolean visible = Boolean.parseBoolean(fields[8]);
			
			stats = new StatisticsImageInfo( fields[0], fields[1], fields[2], start, end, fields[5], fields[6], uploaded, visible);
						
		}
		catch( IllegalArgumentException e)
		{			
			// Also catches NumberFormatException, a subclass of IllegalArgumentException.
			e.printStackTrace();
			
			stats = new StatisticsImageInfo("Converting from string " + str + ( " IllegalArgumentException"));
		}
		catch( Exception e)
		{			
			// Catches anything else, such as ArrayIndexOutOfBoundsException when fields has fewer
			// than nine entries, and appends the stack trace to the message.
			e.printStackTrace();

			stats = new StatisticsImageInfo("Converting from string " + str + ( " Unresolved exception. Stack trace : " + ExceptionPrintWriter.printExceptionStackTrace(e) ) );
		}		
	
		return stats;
	}
	

	//Copy constructor
	public StatisticsImageInfo( StatisticsImageInfo info )
	{
		// The source's strings, including its error message, must be non-null for these copies.
		imageFilename = new String( info.imageFilename);
		title = new String(info.title);
		subtitle = new String(info.subtitle);
		
		if(info.start != null)
			start = new FullDate(info.start);
		else
			start = null;
		
		if(info.end != null)
			end = new FullDate(info.end); 
	
		type = new String(info.type);
		
		addedBy = new String(info.addedBy);
		uploaded = info.uploaded;
		visible = info.visible;
		conversionErrorMessage = new String(info.conversionErrorMessage);
		valid = info.valid;
	}
	
	
	//Get a String representation for the statistics object
	@Override
	public String toString() {
		
		// Dates are written with '-' as fromStrings reads them, and a null date leaves an empty
		// field that reads back as null.
		char delimiter = ';';
		
		StringBuilder sb = new StringBuilder();
		
	    sb.append( imageFilename);
	    sb.append( delimiter);
	    sb.append( title);
	    sb.append( delimiter);
	    sb.append( subtitle);
	    sb.append( delimiter);
	    
	    if( start != null)
	    	sb.append( start.toString("-"));
	    sb.append( delimiter);
	    
	    if( end != null)
	    	sb.append( end.toString("-"));
	    sb.append( delimiter);
	    
	    sb.append( type);
	    sb.append( delimiter);
	    sb.append( addedBy);
	    sb.append( delimiter);
	    
	    sb.append( Boolean.toString(uploaded) );
	    sb.append( delimiter);
	    
	    sb.append( Boolean.toString(visible) );
	    sb.append( delimiter);
	    
	    return sb.toString();
	}

	
	public String [] toStringArray() {
		
		// Cells follow the order of columns, and null dates become empty cells.
		String[] str = new String[columns.length];
	    str[0] = new String(imageFilename);
	    str[1] = new String(title);
	    str[2] = new String(subtitle);
	    
	    if( start != null)
	    	str[3] = start.toString("-");
	    else
	    	str[3] = "";
	    
	    if( end != null)
	    	str[4] = end.toString("-");
	    else
	    	str[4] = "";
	    
	    str[5] = new String(type);
	    str[6] = new String(addedBy);
	
	    str[7] = new String( Boolean.toString(uploaded) );
	    str[8] = new String( Boolean.toString(visible) );
	    
		return str;
	}

	public boolean isValid()
	{
		return valid;
	}

    public boolean hasType() {

        // A type counts as present only with 1 to maxTypeLen characters, so for example a
        // 7-character type is treated as missing.
        if ((type == null) || (type.length() == 0) || (type.length() > maxTypeLen))
            return false;
        else
            return true;
    }

    public void setType(String type) {

        // Replaces the type only when the current one is missing or too long, so a valid type set
        // earlier is kept.
        if (!hasType())
            this.type = new String(type);
    }

	public String getType() {
		
		return new String(type);
	}

    public boolean hasDateRange() {

		if (start == null || end == null)
            return false;
		else
			return true;
	}

	/**
	 * Error markers can never be uploaded, because valid is false for them.
	 */
	public boolean canBeUploaded() {
		
		if (!isValid() || !hasType() || !hasDateRange())
			return false;
		else
			return true;
	}

	
	public String getConvertErrorMessage()
	{
		return new String( conversionErrorMessage);
	}
}
