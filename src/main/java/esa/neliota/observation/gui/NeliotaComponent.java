/*
 * Each constant pairs a display title with a space-separated string of field labels for one
 * subsystem. The labels are kept as one string and split only when asked for.
 */
package esa.neliota.observation.gui;

public enum NeliotaComponent {
	TEL("TEL - Telescope control ",
			"RA DEC HA Azimuth Altitude Airmass TrackRateRA "
			+ "TrackRateDec Epoch OffsetRA OffsetDec SiderealTime STAT_L "
			+ "STAT_H STAT_LH"), 

	CAM("CAM - Fast-frame camera (R&I) ",
			"RED_Size RED_Bins RED_Frame RED_Rate RED_Exp RED_Temp "
			+ "NIR_Size NIR_Bins NIR_Frame NIR_Rate NIR_Exp NIR_Temp"), 

	STO("STO - High-performance storage ",
			"REALvolume TotalSize Free TESTcolume TotalSize Free"), 

	GPS("GPS - Time synchroniser ",
			"RefID Delay Jitter Offset OffsetNTP1 offsetNTP2"), 

	MET("MET - Environment logger data ",
			"Temperature Humidity WindSpeed WindDirection Date Time");

	private final String compText;
	private final String compLabels;

	NeliotaComponent(String compText, String compLabels) {
		this.compText = compText;
		this.compLabels = compLabels;
	}
	
	public String getCompText() {
		return compText;
	}
	/**
	 * Splits on single spaces into a new array on each call, in written order; TEL yields fifteen
	 * labels, and STO returns TotalSize and Free twice.
	 */
	public String[] getCompLabels() {
		return compLabels.split(" ");
	}
}
