package esa.neliota.utilities;

import java.text.DateFormatSymbols;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * <p><b>Purpose:</b><br>
 *    The objects of the class store dates and have several utility functions. The basic information includes
 *    day, month and year and is accessed through the respective getters and setters.
 * </p>
 */
public class FullDate {

	private int year;
	private int month;
	private int day;

	private int[] maxDay = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	/**
	 * Constants used as switches for the String constructor
	 */
	public static final int YYYYMMDD = -100;
	public static final int DDMMYYYY= -101;
	public static final int MMDDYYYY = -102;

	/**
	 * Constructs a FullDate object by using the provided arguments
	 * @param year
	 * @param month
	 * @param day
	 * @throws IllegalArgumentException
	 */
	public FullDate(int year, int month, int day) throws IllegalArgumentException{
		//Set values
		this.year = year;
		this.month = month;
		this.day = day;

		//Check arguments
		CheckArguments();
	}

	/**
	 * Constructs a FullDate object that is a copy of the provided one
	 * @param date
	 */
	public FullDate(FullDate date){
		this.year = date.year;
		this.month = date.month;
		this.day = date.day;
		CheckDayOfMonth();
	}

	/**
	 * <p><b>Purpose:</b><br> The method constructs a FullDate by parsing a string that contains the date in the
	 *	  order year, month, day, i.e. 2014.05.15. If the month cannot be parsed as a number it is resolved from
	 *	  its short English name, i.e. 2014.May.15. If the name of the month is not resolved a
	 *	  NumberFormatException is thrown.
	 * </p>
	 *
	 * @param date
	 * @param delimiter
	 * @throws NumberFormatException
	 * @throws IllegalArgumentException
	 */
	public FullDate(String date, String delimiter) throws NumberFormatException, IllegalArgumentException{
		//Split the string around delimiters
		String[] splt = date.split(Pattern.quote(delimiter));

		try{
			//Parse the individual substrings to build date
			this.year = Integer.parseInt(splt[0]);

			//Try to parse month as a number
			try{
				this.month = Integer.parseInt(splt[1]);
			}
			catch (NumberFormatException nfe1){
				//try to resolve it form the name
				int m = resolveMonthFromString(splt[1]);
				if(m == 0)
					throw nfe1;
				else
					this.month = m;
			}

			this.day = Integer.parseInt(splt[2]);

			//Check arguments
			CheckArguments();
		} catch(NumberFormatException nfe){
			throw new NumberFormatException("The date " + date + " is not in correct format.");
		}
	}

	/**
	 * Constructs a FullDate Object by parsing a script that contains information about a date. The parsing is carried
	 * out by splitting string around the provided delimiter. The positions of the fields can be resolved from the
	 * dayToYear parameter
	 * @param date
	 * @param delimiter
	 * @param dayToYear If the first field is the day rather than the year the parameter should be set to true
	 * @throws IllegalArgumentException
	 * @throws NumberFormatException
	 */
	public FullDate(String date, String delimiter, boolean dayToYear) throws NumberFormatException, IllegalArgumentException{
		//Split the string around delimiters
		String[] splt = date.split(Pattern.quote(delimiter));

		try{
			//Parse the individual substrings to build date
			if(!dayToYear){
				this.year = Integer.parseInt(splt[0]);
				this.month = Integer.parseInt(splt[1]);
				this.day = Integer.parseInt(splt[2]);

				//Years that are given as 2 digits are assumed to be 20??
				if(this.year < 100  && this.year > 0)
					this.year = 2000 + this.year;
			}
			else{
				this.day = Integer.parseInt(splt[0]);
				this.month = Integer.parseInt(splt[1]);
				this.year = Integer.parseInt(splt[2]);

				//Years that are given as 2 digits are assumed to be 20??
				if(this.year < 100  && this.year > 0)
					this.year = 2000 + this.year;
			}

			//Check arguments
			CheckArguments();
		} catch(NumberFormatException nfe){
			throw new NumberFormatException("The argument " + date + " is not in correct format.");
		}
	}

	/**
	 * Constructs a FullDate Object by parsing a script that contains information about a date. The parsing is carried
	 * out by splitting string around the provided delimiter. The positions of the fields can be resolved from the
	 * spec switches
	 * @param date
	 * @param delimiter
	 * @throws IllegalArgumentException
	 * @throws NumberFormatException
	 */
	public FullDate(String date, String delimiter, int spec){
		//Split the string around delimiters
		String[] splt = date.split(Pattern.quote(delimiter));

		try{
			//Parse the individual substrings to build date
			if(spec == YYYYMMDD){
				this.year = Integer.parseInt(splt[0]);
				this.month = Integer.parseInt(splt[1]);
				this.day = Integer.parseInt(splt[2]);
			}
			else if(spec == DDMMYYYY){
				this.day = Integer.parseInt(splt[0]);
				this.month = Integer.parseInt(splt[1]);
				this.year = Integer.parseInt(splt[2]);
			}
			else if(spec == MMDDYYYY){
				this.month = Integer.parseInt(splt[0]);
				this.day = Integer.parseInt(splt[1]);
				this.year = Integer.parseInt(splt[2]);
			}

			//Years that are given as 2 digits are assumed to be 20??
			if(this.year < 100  && this.year > 0)
				this.year = 2000 + this.year;

			//Check arguments
			CheckArguments();
		} catch(NumberFormatException nfe){
			throw new NumberFormatException("The argument " + date + " is not in correct format.");
		}
	}

	/**
	 * Constructs a date from a string using the format day/month/year
	 * @param date String in the format day/month/year
	 * @throws IllegalArgumentException if the string cannot be parsed to a date
	 * @throws NumberFormatException if the string contains characters other than "0123456789/"
	 */
	public FullDate(String date) throws NumberFormatException, IllegalArgumentException{
		String[] splt = date.split("/");

		if(splt.length == 3){
			try{
				this.day = Integer.parseInt(splt[0]);
				this.month = Integer.parseInt(splt[1]);
				this.year = Integer.parseInt(splt[2]);

				//Years that are given as 2 digits are assumed to be 20??
				if(this.year < 100  && this.year > 0)
					this.year = 2000 + this.year;

				CheckArguments();
			}
			catch(NumberFormatException nfe){
				throw new NumberFormatException("The argument " + date + " is not in correct format.");
			}
		}
		else{
			throw new IllegalArgumentException("The argument " + date + " cannot be parsed into a date.");
		}

	}

	/**
	 * The function constructs a FullDate object by parsing a string in the format YYYYMMDD.
	 * i.e. 20140525
	 * @param compact
	 * @return The FullDate object. If it cannot be constructed null will be returned
	 */
	public static FullDate parseFromCompactStr(String compact){

		if(compact != null && compact.length() == 8){

			//Extract the different fields form the compact string
			String yearStr = compact.substring(0, 4);
			String monthStr = compact.substring(4, 6);
			String dayStr = compact.substring(6, 8);

			try{
				int year = Integer.parseInt(yearStr);
				int month = Integer.parseInt(monthStr);
				int day = Integer.parseInt(dayStr);

				return new FullDate(year, month, day);

			}catch(NumberFormatException nfe){
				return null;
			}
		}
		else{
			return null;
		}
	}

	public int getDay(){
		return this.day;
	}

	public int getMonth(){
		return this.month;
	}

	public int getYear(){
		return this.year;
	}

	public void setDay(int day) throws IllegalArgumentException{
		if(day <= getDaysInMonth())
			this.day = day;
		else
			throw new IllegalArgumentException("The day you are trying to set is not correct.");
	}

	/**
	 * The function sets the month of the date. If the current day of month exceeds the maximum number of days
	 * for the selected month it is set to the maximum day.
	 * @param month
	 * @throws IllegalArgumentException
	 */
	public void setMonth(int month) throws IllegalArgumentException{
		if(month <= 12 && month > 0){
			this.month = month;

			if(this.day > getDaysInMonth())
				this.day = getDaysInMonth();
		}
		else{
			throw new IllegalArgumentException("The month you are trying to set is not correct.");
		}
	}

	public void setYear(int year) throws IllegalArgumentException{
		if(year >= 1700){
			this.year = year;

			//If the day of the month exceeds the days allowed for the month set the day to
			//the end of the month
			if(CheckDayOfMonth() != 0)
				this.day = getDaysInMonth();
		}
		else{
			throw new IllegalArgumentException("The year you are trying to set is not correct.");
		}
	}

	/**
	 * Creates an exact copy of the FullDate object
	 */
	public FullDate clone(){
		return new FullDate(this.year, this.month, this.day);
	}

	/**
	 * Computes and returns the date corresponding to the next date. It does not change the
	 * fields of the current object.
	 */
	public FullDate getNextDay(){
		int nextYear = this.year;
		int nextMonth = this.month;
		int nextDay = this.day;
		nextDay = nextDay + 1;
		if(nextDay > this.maxDay[nextMonth-1]){
			nextMonth = nextMonth + 1;
			nextDay = 1;
			if(nextMonth > 12){
				nextYear = nextYear + 1;
				nextMonth = 1;
			}
		}
		return new FullDate(nextYear, nextMonth, nextDay);
	}

	/**
	 * Computes and returns the date corresponding to the previous date. It does not change the
	 * fields of the current object.
	 */
	public FullDate getPreviousDay(){
		int prevYear = this.year;
		int prevMonth = this.month;
		int prevDay = this.day;
		prevDay = prevDay - 1;
		if(prevDay == 0){
			prevMonth = prevMonth - 1;
			if(prevMonth == 0){
				prevYear = prevYear - 1;
				prevMonth = 12;
			}

			CheckDayOfMonth();
			prevDay = this.maxDay[prevMonth-1];
		}
		return new FullDate(prevYear, prevMonth, prevDay);
	}

	/**
	 * Advances the date by one day
	 */
	public void advance(){
		//Update the length of February for the current year
		CheckDayOfMonth();
		this.day = this.day + 1;
		if(this.day > this.maxDay[this.month-1]){
			this.month = this.month + 1;
			this.day = 1;
			if(this.month > 12){
				this.year = this.year + 1;
				this.month = 1;
			}
		}
	}

	/**
	 * Recedes the date by one day
	 */
	public void recede(){
		this.day = this.day - 1;
		if(this.day == 0){
			this.month = this.month - 1;
			if(this.month == 0){
				this.year = this.year - 1;
				this.month = 12;
			}
			
			//Update the length of February for the current year
			CheckDayOfMonth();
			this.day = this.maxDay[this.month-1];
		}
	}
	
	/**
	 * Compares the current date with the one provided. Returns 1 if the current date
	 * is great than the one provided, -1 if it is less and 0 if they are equal.
	 */
	public int CompareDates(FullDate d){

		if(this.year > d.year)
			return 1;
		else if(this.year < d.year)
			return -1;
		else{
			if(this.month > d.month)
				return 1;
			else if(this.month < d.month)
				return -1;
			else{
				if(this.day > d.day)
					return 1;
				else if(this.day < d.day)
					return -1;
				else
					return 0;
			}
		}
	}

	/**
	 * Returns the day in the year that corresponds to the current date
	 */
	public int getDaysFromStartOfYear(){

		//Iterate over months and add the days for each month
		int d = 0;
		for(int m = 1; m < this.month; m++){
			d = d + maxDay[m-1];
		}

		//Add days from current month
		d = d + this.day;

		return d;
	}

	/**
	 * Returns the number of days corresponding to the current month
	 */
	public int getDaysInMonth(){
		return this.maxDay[this.month-1];
	}

	/**
	 * Converts the object to a string with slashes separating the
	 * year, month and day
	 */
	public String toString(){
		return String.format("%04d", this.year)+"/"+String.format("%02d", this.month)+"/"+String.format("%02d", this.day);
	}

	/**
	 * Converts the object to a string using the given delimiter between the
	 * year, month and day
	 */
	public String toString(String del){
		return String.format("%04d", this.year)+del+String.format("%02d", this.month)+del+String.format("%02d", this.day);
	}

	/**
	 * Converts the object to a string with slashes separating the
	 * year, month and day starting with the day
	 */
	public String toStringReverse(){
		return String.format("%02d", this.day)+"/"+String.format("%02d", this.month)+"/"+String.format("%04d", this.year);
	}

	/**
	 * The function converts the fields of the object into a string that contains
	 * no delimiters between the three fields. The format used is the following
	 * YYYYMMDD. i.e. 20140525
	 * @return The String containing the object
	 */
	public String toStringCompact(){
		return String.format("%04d", this.year)+String.format("%02d", this.month)+String.format("%02d", this.day);
	}

	/**
	 * Checks the arguments used to set up a FullDate object and
	 * in the case they don't satisfy the date conventions it
	 * throws an IllegalArgumentException
	 */
	private void CheckArguments(){
		if( (this.year < 1700) || (this.month < 1) || (this.month > 12) ||
				(this.day < 0) || (CheckDayOfMonth() != 0) ){
			throw new IllegalArgumentException("The argument set (year=" + this.year + ", month=" + this.month +
					", day=" + this.day + ") is not a correct date");
		}
	}

	/**
	 * Compares the day of the month to the maximun allowed value for the month
	 */
	private int CheckDayOfMonth(){

		this.maxDay[1] = 28 + LeapYear();
		if(this.day > this.maxDay[this.month - 1])
			return 1;
		else
			return 0;
	}

	/**
	 * Returns 1 if it is a leap year or 0 otherwise.
	 */
	private int LeapYear(){
		if(this.year % 4 != 0)
			return 0;
		else if(this.year % 100 != 0)
			return 1;
		else if(this.year % 400 != 0)
			return 0;
		else
			return 1;
	}

	/**
	 * Tries to resolve the name of the month by comparing it to the short english names of the
	 * months. If the name is not found 0 will be returned.
	 * @param name Short name of month
	 * @return Number of month (0 in case that the name is not correct)
	 */
	private int resolveMonthFromString(String name){
		int m = 0;

		//Iterate over the monts
		for(int i = 1; i <= 12; i++){
			String monthStr = new DateFormatSymbols(Locale.ENGLISH).getShortMonths()[i-1]; //Month starts from zero!

			//If the month is found we are done
			if(name.compareToIgnoreCase(monthStr) == 0){
				m = i;
				break;
			}
		}
		return m;
	}

	/**
	 * Returns a java.util.Date object that represents the same date
	 * as the current FullDate object
	 * @return
	 */
	public Date toDate(){
		//java.util.Date counts years from 1900 and months from zero
		return new Date(this.year - 1900, this.month - 1, this.day);
	}
	
	/**
	 * The function converts a Modified Julian Date to a calendar date.
	 * The fractional part of the day is ignored.
	 * @return The FullDate object.
	 */
	public static FullDate convertFromMJD(double mjd){
		double jd = Math.floor(mjd) + 2400000.5;
		
		//Extract the integer and fractional parts of the Julian Date
		double jdi = Math.floor(jd);
		double jdf = jd-jdi+0.5;
		if(jdf >= 1.0){
			jdf = jdf-1.0;
			jdi = jdi+1.0;
		}
		
		//Get the current time
		double hour = (jdf)*24.0;
		
		double l = (jdi)+68569.0;
		double n = Math.floor((4.0*l)/146097.0);
		l = Math.floor(l) - Math.floor((146097.0*n + 3)/4.0);
		double year = Math.floor(4000.0*(l+1)/1461001);
		l = l - Math.floor(1461.0*year/4.0) + 31.0;
		double month = Math.floor(80.0*l/2447.0);
		double day= l-Math.floor(2447.0*month/80.0);
		l=Math.floor(month/11.0);
		month = Math.floor(month + 2 - 12.0*l);
		year = Math.floor(100.0*(n-49.0) + year + l);
		
		
		return new FullDate((int)year, (int)month, (int)day);
	}
	
	/**
	 * Calculates the difference between the two dates a and b in days. 
	 * The number of days counts 366 days for each leap year in between
	 * @param a
	 * @param b
	 */
	public static int getDateDifference(FullDate a, FullDate b){
		
		//Calculate the difference in days
		int diff = a.getDaysFromStartOfYear() - b.getDaysFromStartOfYear();
		
		//Add years
		for(int y = b.getYear(); y < a.getYear(); y++)
			diff += new FullDate(y, 12, 31).getDaysFromStartOfYear();
		for(int y = a.getYear(); y < b.getYear(); y++)
			diff -= new FullDate(y, 12, 31).getDaysFromStartOfYear();
		
		return diff;
	}
}
