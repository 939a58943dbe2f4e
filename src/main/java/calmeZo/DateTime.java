/*
 * Parses a space-separated text timestamp of five fields into numeric date and time fields, and
 * writes them back as year-month-dayThh:mm:ss. Parsing is static and returns null instead of
 * throwing on any malformed input.
 */
package calmeZo;

  public class DateTime {

   public int day;
   public int month;
   public int year;
   public int hour;
   public int min;
   public int sec;

   
   public String dayOfWeek; 

   public static String DateTimeProperty = "FormattedTime";
    
    public DateTime(){
    	
    }
    
   
    /**
     * Expects weekday, three-letter month, day, colon-separated time and year. Splitting is on one
     * space, so a doubled space (such as padding before a one-digit day) adds an empty field,
     * gives six fields and returns null.
     */
    public static DateTime parseDateTimeFromStr(String dateStr){
    	DateTime dt = new DateTime();
    	
    	String fields[]= dateStr.split(" ");
    	if (!(fields.length == 5)){
    		dt= null;
    		return dt;
    	}
    	try{
	    	String timeStr[] = fields[3].split(":");
	    	if (!(timeStr.length==3)){
	    		dt=null;
	    		return null;
	    	}    	
	    	dt.hour = Integer.parseInt(timeStr[0]);
	    	dt.min = Integer.parseInt(timeStr[1]);
	    	dt.sec = Integer.parseInt(timeStr[2]);
	    	dt.dayOfWeek = fields[0];
	    	dt.month= parseMonthFromString(fields[1]);
	    	dt.day = Integer.parseInt(fields[2]);
	    	dt.year= Integer.parseInt(fields[4]);
	    	// A month name that is not recognised maps to 0 and fails here. The day is only
	    	// checked against 1..31, not against the length of that month.
	    	if (! (dt.month>=1 && dt.month<=12 && dt.day>=1 && dt.day<=31 && dt.hour>=0 && dt.hour<=23 && dt.min>=0 && dt.min<=59 &&  dt.sec>=0 &&  dt.sec<=59) ){
	    		dt=null;
	    		return dt;
	    	}
    	}
    	catch(Exception e){
    		dt=null;
    		return dt;
    	}
    	return dt;
    }
    
    
    /**
     * The match is case-sensitive, so "jan" or "JAN" gives 0.
     */
    private static int parseMonthFromString(String monthStr){
    	int month=0;
    	
    	switch(monthStr){
    		case "Jan":
    			month = 1;
    			break;
    		case "Feb":
    			month = 2;
    			break;
    		case "Mar":
    			month = 3;
    			break;
    		case "Apr":
    			month = 4;
    			break;
    		case "May":
    			month = 5;
    			break;
    		case "Jun":
    			month = 6;
    			break;
    		case "Jul":
    			month = 7;
    			break;
    		case "Aug":
    			month = 8;
    			break;
    		case "Sep":
    			month = 9;
    			break;
    		case "Oct":
    			month = 10;
    			break;
    		case "Nov":
    			month = 11;
    			break;
    		case "Dec":
    			month = 12;
    			break;
    		default:
    			month=0;
    			break;
    	}
    	return month;
    }
    
    /**
     * Each field is zero-padded, so hour 7 and minute 4 print as 07:04 and year 7 prints as 0007.
     */
    public String toString(){
    	return new String(String.format("%04d",year) + "-" + String.format("%02d",month) + "-" + String.format("%02d",day) + "T" +  String.format("%02d",hour) + ":" + String.format("%02d",min) + ":" + String.format("%02d",sec) ); 
    }
}
