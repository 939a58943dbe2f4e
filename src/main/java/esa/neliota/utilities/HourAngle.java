package esa.neliota.utilities;

public class HourAngle {
	
	public double hours;
	public double minutes;
	public double seconds;
	/**
	 * The other fields hold magnitudes and the sign is kept apart, so -0.5 h keeps its sign while
	 * hours is 0.
	 */
	public int sign;
	
	/**
	 * Constructs the hour angle using the parameters. The parameters should
	 * be possitive and the sign is determined automaticaly by the sign op the
	 * hour argument
	 * @param h
	 */
	public HourAngle(double h, double min, double sec){
		// Double.compare ranks -0.0 below 0.0, so -0.0 gives sign -1 here but +1 in the
		// single-argument constructor. min and sec are stored as given.
		if(Double.compare(h, 0.0) < 0){
			h = -h;

			this.sign = -1;
		}
		else{
			this.sign = 1;
		}
		
		this.hours = h;
		this.minutes = min;
		this.seconds = sec;
	}
	
	public HourAngle(double h){
		// Example: -1.5 gives sign -1, hours 1, minutes 30 and seconds 0.
		if(h < 0){
			h = -h;

			this.sign = -1;
		}
		else{
			this.sign = 1;
		}

		//Extract the integer part
		this.hours = Math.floor(h);
		h = h - this.hours;

		//Extract the minutes
		this.minutes = Math.floor(h*60.0);
		h = h - this.minutes/60.0;
		
		//Calculate the seconds
		this.seconds = h*3600.0;
	}
	
	/**
	 * Returns the coordinate in the format [-]hhh mmm sss
	 */
	public String toString(){
		String formatted = "";
		
		if(this.sign == -1)
			formatted = formatted + "-";
		
		formatted = formatted + String.format("%02d", (int)Math.abs(this.hours));
		formatted = formatted + "h ";
		formatted = formatted + String.format("%02d", (int)this.minutes);
		formatted = formatted + "m ";
		// Seconds are truncated, so 59.9 prints as 59.
		formatted = formatted + String.format("%02d", (int)this.seconds);
		formatted = formatted + "s";
		
		return formatted;
	}

	/**
	 * Returns the coordinate in the format [-]hh:mm:ss
	 */
	public String toStringSemicolon(){
		String formatted = "";
		
		if(this.sign == -1)
			formatted = formatted + "-";
		
		formatted = formatted + String.format("%02d", (int)Math.abs(this.hours));
		formatted = formatted + ":";
		formatted = formatted + String.format("%02d", (int)this.minutes);
		formatted = formatted + ":";
		formatted = formatted + String.format("%02d", (int)this.seconds);
		
		return formatted;
	}
	
	/**
	 * Returns the coordinate in HTML format as [+-]hh mm ss with the units as superscripts
	 */
	public String toStringFormatted(){
		String formatted = "";
		
		formatted = formatted + "<html>";
		formatted = formatted + (this.sign < 0 ? "-" : "+");
		formatted = formatted + String.format("%02d", (int)this.hours);
		formatted = formatted + "<sup>h</sup>";
		formatted = formatted + String.format("%02d", (int)Math.abs(this.minutes));
		formatted = formatted + "<sup>m</sup>";
		formatted = formatted + String.format("%02d", (int)this.seconds);
		formatted = formatted + "<sup>s</sup></html>";
		
		return formatted;
	}
}
