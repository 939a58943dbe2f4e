package esa.neliota.observation;

public class GpsProperties {

	// The ntpd statistics directory (loopstats and peerstats files), ending with a separator.
	public String gpsOutputDirectoryName;


	// Returns the default properties of the NELIOTA system.
	public static GpsProperties getDefaultProperties() {
		GpsProperties props =  new GpsProperties();
		props.gpsOutputDirectoryName = new String("ntpstats/");
		return props;
	}

}
