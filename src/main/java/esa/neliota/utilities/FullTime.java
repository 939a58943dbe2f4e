package esa.neliota.utilities;

import java.util.Locale;

public class FullTime {	
	
	/**
	 * The fields are public and can be assigned without validation. CheckArguments runs only in
	 * the validating constructors.
	 */
	public int hour;
	public int minute;
	public double second;
	
	/**
	 * Constructs a full-time object giving hour minute and second
	 * @param hour hour number
	 * @param minute minute number
	 * @param second second number
	 */
	public FullTime(int hour, int minute, double second) throws IllegalArgumentException{
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		
		//Check arguments
		CheckArguments();
	}

	/**
	 * Constructs a full time object giving hours in full format. The method separates the fractional part
	 * and then converts it to minutes and seconds
	 * @param fullHour
	 */
	public FullTime(double fullHour) throws IllegalArgumentException{
		// Casting truncates toward zero, e.g. 13.75 gives 13 h, 45 min and 0 s. A negative value
		// yields a negative hour and is rejected.
		this.hour = (int) fullHour;
		fullHour = fullHour-(double)this.hour;
		
		this.minute = (int) (fullHour*60.0);
		fullHour = fullHour-((double)this.minute)/60.0;
		
		this.second = fullHour*3600.0;
		
		//Check arguments
		CheckArguments();
	}
	
	/**
	 * Constructs a clone
	 * @param time
	 */
	public FullTime(FullTime time){
		// The copy is unvalidated, so out-of-range field values are carried over.
		hour = time.hour;
		minute = time.minute;
		second = time.second;
	}
	
	/**
	 * Constructs a full time object from a string formatted as hour:minute:second
	 * The function does not accept time delimiters other than ':'. If am/pm is used at the end of the string
	 * it is taken under consideration.
	 * @param time
	 */
	public FullTime(String time){

		//The string used as the delimiter of time units
		String unitDelimiter = ":";
		
		//Remove trailing spaces from string
		time = time.trim();
		
		//Extract the clock from the am/pn identifier
		String[] splt = time.split(" ");
		// The AM/PM marker must follow a single space, and tokens after it are ignored. A double
		// space produces an empty token, which is neither AM nor PM and throws.
		String timeInfo = splt[0];
		
		//Split the time into fields
		String[] timeUnits = timeInfo.split(unitDelimiter);
		
		// Seconds are optional, so "hh:mm" gives 0.0 seconds.
		if(timeUnits.length < 2 || timeUnits.length > 3){
			throw new IllegalArgumentException("The argument " + time + " is not correct");
		}
		else{
			try{
				//Set the values
				this.hour = Integer.parseInt(timeUnits[0]);
				this.minute = Integer.parseInt(timeUnits[1]);
				
				//If the second and fraction of the second exists
				if(timeUnits.length == 3)
					this.second = Double.parseDouble(timeUnits[2]);
				else
					this.second = 0.0;
					
				//Check arguments
				CheckArguments();
				
				//Convert the hour from 12-hour system to 24-hour system
				if(splt.length > 1){
					// The range check runs on the hour as written, before conversion. 12 AM
					// becomes hour 0 and 12 PM stays 12.
					ConvertClockSystem_12to24(splt[1]);
				}
			}
			catch(NumberFormatException nfe){
				throw new NumberFormatException("The argument " + timeInfo + " is not in correct format");
			}
		}
	}

	/**
	 * Constructs a full time object from a string using the given delimiter between
	 * hour, minute and second. If am/pm is used at the end of the string it is taken under consideration.
	 * 
	 * @param time
	 * @param unitDelimiter
	 */
	public FullTime(String time, String unitDelimiter) throws IllegalArgumentException, NumberFormatException{
		//Remove trailing spaces from string
		time = time.trim();
		
		//Extract the clock from the am/pn identifier
		String[] splt = time.split(" ");
		String timeInfo = splt[0];
		
		//Split the time into fields
		String[] timeUnits = timeInfo.split(unitDelimiter);
		
		// unitDelimiter is a regular expression for String.split, so '.' must be escaped.
		if(timeUnits.length < 2 || timeUnits.length > 3){
			throw new IllegalArgumentException("The argument " + time + " is not correct");
		}
		else{
			try{
				//Set the values
				this.hour = Integer.parseInt(timeUnits[0]);
				this.minute = Integer.parseInt(timeUnits[1]);
				
				//If the second and fraction of the second exists
				if(timeUnits.length == 3)
					this.second = Double.parseDouble(timeUnits[2]);
				else
					this.second = 0.0;
					
				//Check arguments
				CheckArguments();
				
				//Convert the hour from 12-hour system to 24-hour system
				if(splt.length > 1){
					ConvertClockSystem_12to24(splt[1]);
				}
			}
			catch(NumberFormatException nfe){
				throw new NumberFormatException("The argument " + timeInfo + " is not in correct format");
			}
		}
	}

	/**
	 * The function generates an exact copy of the current FullTime object 
	 * and returns it
	 */
	public FullTime clone(){
		return new FullTime(this.hour, this.minute, this.second);
	}
	
	/**
	 * The function adds the amount of seconds given to the current time fields.
	 * The addition carries over and if the hour is over 23 it resets it and returns
	 * the number of days that the period of seconds advanced the time.
	 * @param sec
	 */
	public int addSeconds(double sec){

		//Convert to the accepted format
		if(sec < 0)
			sec = -sec;
		
		// A negative amount is used as its magnitude, so the time only moves forward. Example:
		// 23:59:30 plus 45 s gives second 75, a 1 minute carry; minute 60, a 1 hour carry; and
		// hour 24, a 1 day carry. The result is 00:00:15 and the method returns 1.
		int additionalMin;
		int additionalHour;
		int additionalDay;
		
		//Add the number of seconds
		this.second = this.second + sec;
		
		//Number of minutes corresponding to the seconds
		additionalMin = (int) (this.second/60.0);
		
		//Remove the number of minutes from the current second
		this.second = this.second - additionalMin*60;
		
		//Add the additional minutes to the current time
		this.minute = this.minute + additionalMin;

		//Compute the equivalent hours for the added minutes
		additionalHour = (int) (this.minute/60);
		
		//Remove the added hours from the current minutes
		this.minute = this.minute - additionalHour*60;

		//Add the additional hours to the current time 
		this.hour = this.hour + additionalHour;
		
		//Resolve the day is necessary
		additionalDay = 0;
		// Only the day carry is returned, and the caller must advance any date itself.
		if(this.hour > 23){
			additionalDay = (int) (this.hour/24);
			
			//Remove the computed days from the current hour
			this.hour = this.hour - additionalDay*24;
		}

		return additionalDay; 
	}
	
	/**
	 * The function adds the amount of minutes given to the current time fields.
	 * The addition carries over and if the hour is over 23 it resets it and returns
	 * the number of days that the period of minutes advanced the time.
	 * @param min
	 */
	public int addMinutes(int min){
		return addSeconds(60*min);
	}	
	
	/**
	 * The function adds the amount of hours given to the current time fields.
	 * The addition carries over and if the hour is over 23 it resets it and returns
	 * the number of days that the period of hours advanced the time.
	 * @param hours
	 */
	public int addHours(int hours){
		return addMinutes(hours*60);
	}

	/**
	 * The function subtracts the amount of seconds given to the current time fields.
	 * The subtraction carries over and if the hour becomes negative it is reset and the 
	 * day is decreased by one. Then the function returns 1, unless the time has added
	 * more than 24 hours and 2,3,.. are the results in this case.
	 * @param sec
	 */
	public int subtractSeconds(double sec){

		// The amount is split into whole hours, whole minutes and a seconds remainder, then
		// borrowed field by field. A negative amount is used as its magnitude. Example: 00:00:10
		// minus 20 s gives second -10 -> 50 with a minute borrow, minute -1 -> 59 with an hour
		// borrow, and hour -1 -> 23 with a day borrow. The result is 23:59:50 and the method
		// returns 1. It returns 0 when the day is unchanged.
		int hoursToSubtract;
		int minutesToSubtract;
		
		//Convert to the accepted format
		if(sec < 0)
			sec = -sec;
		
		//Calculate the number of hours to be subtracted and
		//remove them from the seconds parameter
		hoursToSubtract = (int) (sec/3600);
		sec = sec - hoursToSubtract*3600;
		
		//Calculate the number of minutes to be subtracted and
		//remove them from the seconds parameter
		minutesToSubtract = (int) (sec/60);
		sec = sec - minutesToSubtract*60;
		
		this.second = this.second - sec;
		if(this.second < 0){
			this.second = 60 + this.second;
			minutesToSubtract = minutesToSubtract+1; 
		}
		
		this.minute = this.minute - minutesToSubtract;
		if(this.minute < 0){
			this.minute = 60 + this.minute;
			hoursToSubtract = hoursToSubtract + 1; 
		}
	
		//Calculate the number of days that should be subtracted
		int previousDay = hoursToSubtract/24;
		//Rest the number of hours which is less than 24
		this.hour = this.hour - hoursToSubtract%24;
		// hoursToSubtract % 24 can cause at most one extra day borrow. Whole days were already
		// counted by hoursToSubtract / 24.
		if(this.hour < 0){
			this.hour = 24 + this.hour;
			previousDay = previousDay+1; 
		}
		
		return previousDay;
	}

	/**
	 * The function subtracts the amount of minutes given from the current time fields.
	 * The subtraction carries over and if the hour becomes negative it is reset and the
	 * function returns the number of days that the period of minutes moved the time back.
	 * @param min
	 */
	public int subtractMinutes(int min){
		return subtractSeconds(60*min);
	}	
	
	/**
	 * The function subtracts the amount of hours given from the current time fields.
	 * The subtraction carries over and if the hour becomes negative it is reset and the
	 * function returns the number of days that the period of hours moved the time back.
	 * @param hours
	 */
	public int subtractHours(int hours){
		return subtractMinutes(hours*60);
	}

	/**
	 * The function calculates the difference in time in milliseconds between the provided 
	 * FullTime object and the current time. The result is positive if the argument object has 
	 * earlier time than the current time
	 * @param t FullTime object that will be compared to the current
	 * @return Time difference in milliseconds
	 */
	public int timeDifference(FullTime t){
		// The result is in int milliseconds, and the seconds term is truncated toward zero before
		// the minute and hour terms are added. Within one day the magnitude stays below 86,400,000
		// and fits in an int.
		int diff;
		
		//Time difference in seconds
		diff = (int)(1000*(this.second-t.second));
		
		//Time difference in minutes
		diff = diff + 60000*(this.minute-t.minute);
		
		//Time difference in hours
		diff = diff + 3600000*(this.hour-t.hour);
		
		return diff;
	}

	/**
	 * This gives seconds since midnight, e.g. 01:02:03.5 gives 3723.5.
	 */
	public double ConvertToSeconds(){
		return this.hour*3600 + this.minute*60 + this.second;
	}
	
	/**
	 * The function compares the current object with the parameter.
	 * If the current object has greater time it returns 1. If it has 
	 * less it returns -1 and if they both point to the same time 0.
	 * @param t
	 * @return
	 */
	public int CompareTimes(FullTime t){

		if(this.ConvertToSeconds() > t.ConvertToSeconds())
			return 1;
		else if(this.ConvertToSeconds() < t.ConvertToSeconds())
			return -1;
		else
			return 0;
	}
	
	/**
	 * The function converts the time to a String with ':' delimiters between the fields in 
	 * the following format hh:mm:ss.sss. The hour is in 24-hour system.
	 * @return
	 */
	public String toString(){
		// %06.3f pads to six characters including the point, e.g. 5.5 s prints as 05.500.
		// Locale.ENGLISH keeps '.' as the decimal separator.
		return String.format(Locale.ENGLISH, "%02d", this.hour)+":"+String.format(Locale.ENGLISH, "%02d", this.minute)+":"+String.format(Locale.ENGLISH, "%06.3f", this.second);
	}	

	/**
	 * The function converts the time to a String with ':' and whitespace delimiters between the 
	 * fields in the following format hh:mm:ss.sss AM. The hour is in 12-hour system.
	 * @return
	 */
	public String toString12(){
		
		int h = this.hour;
		String ampm = "AM";
		// Hour 0 prints as 12 AM, 12 as 12 PM, and 13..23 as 01..11 PM.
		if(this.hour >= 12){
			if(h > 12)
				h = h - 12;
			ampm = "PM";
		}
		else if(this.hour == 0){
			h = 12;
		}
		
		return String.format(Locale.ENGLISH, "%02d", h)
				+":"+String.format(Locale.ENGLISH, "%02d", this.minute)
				+":"+String.format(Locale.ENGLISH, "%06.3f", this.second)
				+" "+ampm;
	}	
	
	/**
	 * The function converts the time to a String with ':' delimiters between the fields in 
	 * the following format hh:mm. The hour is in 24-hour system.
	 * @return
	 */
	public String toStringCompact(){
		return String.format("%02d", this.hour)+":"+String.format("%02d", this.minute);
	}

	/**
	 * The function converts the time to a String without any delimiters between the fields in 
	 * the following format hhmmss
	 * @return
	 */
	public String toStringPlain(){
		// Seconds are truncated, so 59.9 prints as 59.
		return String.format("%02d%02d%02d", this.hour, this.minute, (int)this.second);
	}

	/**
	 * The function converts the time to a String without any delimiters between the fields in 
	 * the following format hhmm
	 * @return
	 */
	public String toStringCompactPlain(){
		return String.format("%02d%02d", this.hour, this.minute);
	}

	/**
	 * Checks the arguments used to set up a FullTime object and
	 * in the case they don't satisfy the time conventions it
	 * throws an IllegalArgumentException
	 */
	private void CheckArguments(){
		if( (this.hour < 0) | (this.hour > 24) | (this.minute < 0) 
				| (this.minute > 59) | (this.second < 0) | (this.second >= 60) ){
			throw new IllegalArgumentException("The argument set (hour=" + this.hour + ", minute=" + this.minute +
					", second=" + this.second + "is not a correct time");
		}
	}
	
	/**
	 * AM and PM match in any case, and any other marker throws IllegalArgumentException.
	 */
	private void ConvertClockSystem_12to24(String period){
		
		if(period.compareToIgnoreCase("AM") == 0){
			if(this.hour == 12)
				this.hour = 0;
		}
		else if(period.compareToIgnoreCase("PM") == 0){
			if(this.hour != 12)
				this.hour = this.hour + 12;
		}
		else{
			throw new IllegalArgumentException("Expecting an am/pm identifier instead of " + period);
		}
		
	}
	
	/**
	 * Rounds the seconds of the time object to zero. If the number of seconds
	 * is 30 or more, minutes are increased by one. If the current time object 
	 * is 23:59:41.25 the return time will be 00:00:00.00.
	 * @return The number of days that were advanced
	 */
	public int roundToMinutes(){
		
		//Round to next minute if seconds exceed 30
		int advanceDay = 0;
		// Exactly 30.0 seconds rounds up, and the returned day carry comes from addMinutes.
		if(this.second < 30.0){
			this.second = 0.0;
		}
		else{
			//Round to next minute
			this.second = 0.0;
			
			//Advance by one minute and return the days that were advanced
			advanceDay = addMinutes(1);
		}

		//Return the day correction
		return advanceDay;
	}
	
	/**
	 * Calculates the difference between two times. The result is positive
	 * if the first argument has time greater than the second one. The result
	 * is expressed in seconds.
	 * @param a
	 * @param b
	 * @return
	 */
	public static double getTimeDifference(FullTime a, FullTime b){
		 // Dates are ignored, e.g. 00:00:10 minus 23:59:50 gives -86380.
		 return a.ConvertToSeconds()-b.ConvertToSeconds();
	}
}
