/*
 * Holds the telescope worker's connection address, port and sidereal tracking rates;
 * getDefaultProperties fills a new instance with fixed values, and the static strings hold the
 * matching property keys.
 */
package esa.neliota.observation;

public class TelWorkerProperties {

	public String IP;
	public int port;
	public double siderealRaRate;
	public double siderealDecRate;

	/**
	 * These keys are static but not final, so any code can reassign them.
	 */
	public static String propertyName_WinTCS_IP = "WinTCS_IP";
	public static String propertyName_WinTCS_port = "WinTCS_port";
	public static String propertyName_siderealRaRate = "SiderealRaRateArcsec_sec";
	public static String propertyName_siderealDecRate = "SiderealDecRateArcsec_sec";
	

	// Returns the default properties of the NELIOTA system.
	public static TelWorkerProperties getDefaultProperties() {
		TelWorkerProperties props =  new TelWorkerProperties();
		props.IP = new String("10.201.60.60");
		props.port = 5003;
		props.siderealRaRate = 15.041;
		// Only the RA rate has a nonzero default; declination stays at zero.
		props.siderealDecRate = 0;
		return props;
	}

}
