package esa.neliota.internal;

import esa.neliota.external.MultiLogger;
import esa.neliota.utilities.Declination;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.Latitude;
import esa.neliota.utilities.Longitude;
import esa.neliota.utilities.RADecDistanceComparator;
import esa.neliota.utilities.RightAscension;
import esa.neliota.utilities.StandardStar;
import esa.neliota.utilities.TimeInterval;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.JOptionPane;

/**
 * Abstract parent class encapsulating the communication with the ephemeris application theSkyX over its TCP server.
 * 
 * <p>It provides functionalities to set the location of the observatory and to acquire the Sun and Moon properties at a
 * given {@link FullDate} and {@link FullTime}. It also provides functionality to search for the closest, to a given
 * {@link RightAscension} and {@link Declination}, suitable photometric standard stars from a standard star list file.
 * <p>Requested {@link FullTime}s are given in Universal Time (UTC); they are converted to local time with the
 * configured timezone before being sent to theSkyX, and the returned times are converted back.
 */
public abstract class AlmanacIF extends AlmanacDataIF{

	public void attachLogger(MultiLogger logger)
	{
		this.logger=logger;
	}
	protected final static int DST_NotObserved = 0;
	protected final static int DST_Europe = 8;

	protected String almanacIPAddress;
	protected int almanacPort;
	protected String standardStarListFilename;
	/**
	 * Offset in hours used for all UT to local conversions. It stays 0 until setLocation is
	 * called.
	 */
	protected int timeZone=0;

	/**
	 * Cached standard star list. It is loaded on first use and reordered by every search.
	 */
	private List<StandardStar> starList;

	private Socket s = null;
	private DataOutputStream outStream = null;
	private BufferedReader inReader = null;
	
	private MultiLogger logger=null;
	
	//Log a String message to the default logger
	protected void logMessage(String message)
	{
		// Falls back to standard output when no logger is attached.
		if (logger!=null)
			logger.logMessage(message);
		else
			System.out.println(message);
	}

	/**
	 * Returns the {@link ObjectProperties} of the Moon at the given {@link FullDate} and {@link FullTime} and the
	 * location of the observatory set with {@link #setLocation(Latitude, Longitude, int, int)}.
	 * 
	 * @param date Requested date in Universal Time (UTC).
	 * @param time Requested time in Universal Time (UTC).
	 * @return the Moon ephemeris properties.
	 */
	protected ObjectProperties getMoonProperties(FullDate date, FullTime time) {

		return getObjectProperties(date, time, "Moon");

	}

	/**
	 * Returns the {@link ObjectProperties} of the sky position given by <code>RA</code> and <code>Dec</code> at the
	 * given {@link FullDate} and {@link FullTime}.
	 */
	private ObjectProperties getRADecProperties(FullDate date, FullTime time, RightAscension RA, Declination Dec) {

		// Sky positions are passed to Find as "hours,degrees". For example, RA 6h30m and Dec
		// -15°30' give "6.5,-15.5".
		String object = new StringBuilder().append(RA.convertToDecimalHours()).append(",").append(Dec.convertToDecimalDegrees()).toString();
		return getObjectProperties(date, time, object);

	}
	
	/**
	 * Returns the {@link SunRiseSetTwilight} ephemeris data of the Sun at the {@link FullDate} argument: Sunrise,
	 * Transit, Sunset and the start and end of the Civil, Nautical and Astronomical Twilight, for the location of the
	 * observatory set with the {@link #setLocation(Latitude, Longitude, int, int)} method.
	 * 
	 * @param date Requested date.
	 * @return the Sun properties, or <code>null</code> on failure.
	  */
	protected SunRiseSetTwilight getSunProperties(FullDate date) {

		SunRiseSetTwilight props = null;
		// Noon is sent as is, without the UT to local conversion that object queries get, and it
		// is also the value the confirmation must read back.
		FullTime midday=new FullTime(12,0,0.0);
		String dateTimeScript = createDateTimeScript(date, midday);
		String sunScript = createSunPropertyString();

		String dateTimeResponse = sendTheSkyX(dateTimeScript);
		if (dateTimeResponse == null)
			return props;

		// Confirm that theSkyX has accepted the requested date and time

		boolean isValid = false;
		int nAttempts = 5;
		String confirmScript = createDateTimeConfirmationScript();
		// Up to 5 confirmations, 100 ms apart. A reply that fails to parse counts as a failed
		// attempt, but a null reply aborts at once.
		while (!isValid && nAttempts > 0) {
			String confirmResponse = sendTheSkyX(confirmScript);
			if (confirmResponse == null)
				return props;

			try {
				isValid = checkDateTimeValidity(confirmResponse, date, midday);
			} catch (IllegalArgumentException | IOException e) {
				e.printStackTrace();
				logMessage("Could not validate the date and time that has been set to theSkyX. Error while parsing the response.");
			}
			if (!isValid) {
				nAttempts -= 1;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (!isValid) {
			logMessage("The date and time could not be set properly. Aborting...");
			return props;
		}

		String sunResponse = sendTheSkyX(sunScript);
		if (sunResponse != null)
		{
			try {
				props = new SunRiseSetTwilight(sunResponse);
			}
			catch (Exception e) {
				e.printStackTrace();
				props = null;
			}
		}
		if (props !=null)
		{
			// DST is taken from the JVM default zone, not from the configured timeZone, and is
			// checked for both this day and the next.
			boolean dstToday = TimeZone.getDefault().inDaylightTime(props.date.toDate());
			boolean dstNext  = TimeZone.getDefault().inDaylightTime(props.date.getNextDay().toDate());

			// Convert local times to UT: evening events use today's DST state, the others the next day's
			
			lt2ut(null, props.astronomicalTwilightEnd, timeZone, dstToday);
			lt2ut(null, props.astronomicalTwilightStart, timeZone, dstNext);
			lt2ut(null, props.civilTwilightEnd, timeZone, dstToday);
			lt2ut(null, props.civilTwilightStart, timeZone, dstNext);
			lt2ut(null, props.nauticalTwilightEnd, timeZone, dstToday);
			lt2ut(null, props.nauticalTwilightStart, timeZone, dstNext);
			lt2ut(null, props.riseTime, timeZone, dstNext);
			lt2ut(null, props.setTime, timeZone, dstToday);
			lt2ut(null, props.transitTime, timeZone, dstNext);
			
		}
		return props;
	}

	/**
	 * Sets the observatory location, timezone and elevation for all subsequent <code>getMoonProperties</code> calls in
	 * theSkyX.
	 * 
	 * @param latitude The observatory latitude
	 * @param longitude The observatory longitude
	 * @param timeZone The observatory timezone in hours
	 * @param elevation The observatory elevation
	 * @see #getMoonProperties(FullDate, FullTime)
	 * @return <code>true</code> if operation success, <code>false</code> otherwise.
	 */
 	protected boolean setLocation(Latitude latitude, Longitude longitude, int timeZone, int elevation) 
 	{
		// Stored before sending, so later UT conversions use this offset even when the send fails.
		this.timeZone = timeZone;
		
 		// The DST index is always DST_Europe, whatever the location.
 		String script = createSetLocationString(latitude, longitude, timeZone, elevation, DST_Europe);

		String setLocResponse = sendTheSkyX(script);

		// Any non-null reply counts as success, an empty one included.
		if (setLocResponse==null)
			return false;
		else
			return true;		
	}
	
	/**
	 * Shared path for the Moon and RA,Dec queries: set the chart time, confirm it, then query the
	 * object. Returns null if any round trip fails, the time is not confirmed, or the reply cannot
	 * be parsed.
	 */
	private ObjectProperties getObjectProperties(FullDate date, FullTime time, String object) {

		ObjectProperties props=null;
		
		// Works on copies, so the caller's date and time are not shifted by ut2lt.
		FullDate tzDate = date.clone();
		FullTime tzTime = time.clone();
		// The DST state of the UT date is used both ways, so the reported time is shifted back by
		// the same offset it was sent with.
		boolean dst = TimeZone.getDefault().inDaylightTime(tzDate.toDate());

		ut2lt(tzDate, tzTime, timeZone, dst);

		String dateTimeScript = createDateTimeScript(tzDate, tzTime);
		String objectScript = createObjectPropertyScript(object);

		String dateTimeResponse = sendTheSkyX(dateTimeScript);
		if (dateTimeResponse==null)
			return props;
		
		// Confirm that theSkyX has accepted the requested date and time
		
		boolean isValid = false;
		// Same retry rule as in getSunProperties: 5 attempts, 100 ms apart, with immediate abort
		// on a null reply.
		int nAttempts = 5;
		String confirmScript = createDateTimeConfirmationScript();
		while (!isValid && nAttempts>0) {
			String confirmResponse = sendTheSkyX(confirmScript);
			if (confirmResponse==null)
				return props;
			
			try {
				isValid = checkDateTimeValidity(confirmResponse, tzDate, tzTime);
			} catch (IllegalArgumentException | IOException e) {
				e.printStackTrace();
				logMessage("Could not validate the date and time that has been set to theSkyX. Error while parsing the response.");
			}
			if (!isValid) {
				nAttempts-=1;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (!isValid) {
			logMessage("The date and time could not be set properly. Aborting...");
			return props;
		}
		
		String objectResponse = sendTheSkyX(objectScript);
		if (objectResponse != null){
			try {
				props = new ObjectProperties(objectResponse);
			} catch (Exception e) {
				e.printStackTrace();
				props = null;
			}
		}
		if (props !=null)
		{
			lt2ut(props.requestedDate, props.requestedTime, timeZone, dst);
		}
		return props;
	}
	
	private static final int rcvBufSize = 4096;
	
	/**
	 * Must succeed before any query, because sendTheSkyX writes through outStream and reads
	 * through inReader. Returns 0 on success and -1 after showing a dialog.
	 */
	public int connectTheSkyX() {

		int retCode = -1;
		try {
			s = new Socket(almanacIPAddress, almanacPort);
			outStream = new DataOutputStream(s.getOutputStream());
			inReader = new BufferedReader(new InputStreamReader(s.getInputStream()));
			retCode = 0;
		} catch (IOException e) {
			showConnectError();
			e.printStackTrace();
		}
		return retCode;
	}

	/**
	 * Returns 0 on success and -1 after showing a dialog.
	 */
	public int disconnectTheSkyX() {
		int retCode = -1;
		try {
			outStream.close();
			inReader.close();
			s.close();
			retCode = 0;
		} catch (IOException e) {
			showDisconnectError();
			e.printStackTrace();
		}
		return retCode;
	}
	
	/**
	 * Sends one script and gathers the reply as text. The reply may span several reads: reading
	 * continues while a read fills the whole buffer or more input is already waiting, and stops at
	 * the first short read with nothing pending.
	 */
	private String sendTheSkyX(String script) {
		String response = "";
		try {
			outStream.write(script.getBytes());
		} catch (IOException ioe) {
			showSendError();
			response = null;
		}
		try {
			// Read buffer of rcvBufSize (4096) chars per call.
			char[] inBuffer = new char[rcvBufSize];
			int n;
			do {
				n = inReader.read(inBuffer);
				if (n > 0) {
					response += new String(Arrays.copyOfRange(inBuffer, 0, n));
				}
			} while (n == rcvBufSize || (n > 0 && inReader.ready()));
		} catch (IOException ioe) {
			showReceiveError();
			response = null;
		}
		return response;
	}
	
	private void showConnectError(){
		JOptionPane.showMessageDialog(null, "Error while connecting to theSkyX. Possible solutions:\n1) Open theSkyX\n2) Enable theSkyX TCP server from Tools -> TCP server\n3) Check IP address and port settings in NELIOTA and theSkyX");
	}

	private void showDisconnectError(){
		JOptionPane.showMessageDialog(null, "Error while disconnecting to theSkyX.");
	}

	private void showSendError(){
		JOptionPane.showMessageDialog(null, "Error while sending to theSkyX");
	}

	private void showReceiveError(){
		JOptionPane.showMessageDialog(null, "Error while receiving data from theSkyX");
	}
	
	private String createDateTimeScript(FullDate date, FullTime time) {

		String script = "/* Java Script */";
		script += "\n";
		script += "/* Socket Start Packet */";
		script += "\n";
		script += "var Out=\"\";";
		script += "\n";
		
		script += "var year = " + date.getYear() + ";";
		script += "\n";
		script += "var month = " + date.getMonth() + ";";
		script += "\n";
		script += "var day = " + date.getDay() + ";";
		script += "\n";
		script += "var hour = " + time.hour + ";";
		script += "\n";
		script += "var min = " + time.minute + ";";
		script += "\n";
		script += "var sec = " + time.second + ";";
		script += "\n";
		script += "sky6Utils.ConvertCalenderToJulianDate(year,month,day,hour,min,sec);";
		script += "\n";
		script += "sky6StarChart.SetDocumentProperty(5,0);";
		script += "\n";
		// Property 9 receives the Julian date that was just computed into dOut0. The confirmation
		// script reads property 9 back and converts it to a calendar date.
		script += "sky6StarChart.SetDocumentProperty(9, sky6Utils.dOut0);";
		script += "\n";
		
		script += "/* Socket End Packet */";

		return script;
	}

	private String createDateTimeConfirmationScript() {

		String script = "/* Java Script */";
		script += "\n";
		script += "var Out=\"\"";
		script += "\n";
		script += "var JD = \"\";";
		script += "\n";
		script += "sky6StarChart.DocumentProperty(9);";
		script += "\n";
		script += "JD += sky6StarChart.DocPropOut;";
		script += "\n";
		script += "sky6Utils.ConvertJulianDateToCalender(JD);";
		script += "\n";
		script += "Out += \"Date = \" + sky6Utils.dOut0 + \"/\" + sky6Utils.dOut1 + \"/\" + sky6Utils.dOut2 + \"\\n\";";
		script += "\n";
		script += "Out += \"Time = \" + sky6Utils.dOut3 + \":\" + sky6Utils.dOut4 + \":\" + sky6Utils.dOut5 + \"\\n\";";
		script += "\n";
		script += "/* Socket End Packet */";

		return script;
	}

	private String createSetLocationString(Latitude lat, Longitude lon, int timeZone, int elevation, int DSTindex){

		String script = "/* Java Script */";
		script += "\n";
		
		script += "/* Socket Start Packet */";
		script += "\n";
		
		script += "var Out=\"\"";
		script += "\n";
		script += "sky6StarChart.SetDocumentProperty(0," + lat.convertToDecimalDegrees() + ");";
		script += "sky6StarChart.SetDocumentProperty(1," + lon.convertToDecimalDegrees() + ");";
		script += "sky6StarChart.SetDocumentProperty(2," + timeZone + ");";
		script += "sky6StarChart.SetDocumentProperty(3," + elevation + ");";
		script += "sky6StarChart.SetDocumentProperty(4," + DSTindex + ");";
		
		script += "/* Socket End Packet */";

		return script;
	}

	/**
	 * The reply is one "key=value" line per property index requested below, in this order.
	 */
	private String createObjectPropertyScript(String object) {

		String script = "/* Java Script */";
		script += "\n";
		
		script += "/* Socket Start Packet */";
		script += "\n";
		
		script += "var Out=\"\"";
		script += "\n";
		
		script += "sky6StarChart.Find(\"" + object + "\");";
		script += "\n";
		script += "sky6ObjectInformation.Property(0);";
		script += "\n";
		script += "Out += \"Name=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(56);";
		script += "\n";
		script += "Out += \"RightAscension=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(57);";
		script += "\n";
		script += "Out += \"Declination=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(77);";
		script += "\n";
		script += "Out += \"RA_rate=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(78);";
		script += "\n";
		script += "Out += \"Dec_rate=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(58);";
		script += "\n";
		script += "Out += \"Azimuth=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(59);";
		script += "\n";
		script += "Out += \"Altitude=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(137);";
		script += "\n";
		script += "Out += \"MoonPositionAngle=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(125);";
		script += "\n";
		script += "Out += \"MoonAngularDiameter=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(173);";
		script += "\n";
		script += "Out += \"Sidereal_Time=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(66);";
		script += "\n";
		script += "Out += \"Phase=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(71);";
		script += "\n";
		script += "Out += \"Airmass=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";

		script += "sky6ObjectInformation.Property(37);";
		script += "\n";
		script += "Out += \"Date=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(38);";
		script += "\n";
		script += "Out += \"Time=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";

		script += "/* Socket End Packet */";

		return script;
	}

	private String createSunPropertyString()
	{

		String script = "/* Java Script */";
		script += "\n";
		
		script += "/* Socket Start Packet */";
		script += "\n";
		
		script += "var Out=\"\"";
		script += "\n";
		
		script += "sky6StarChart.Find(\"Sun\");";
		script += "\n";
		script += "sky6ObjectInformation.Property(37);";
		script += "\n";
		script += "Out += \"Date=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(67);";
		script += "\n";
		script += "Out += \"Rise_Time=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(68);";
		script += "\n";
		script += "Out += \"Transit_Time=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(69);";
		script += "\n";
		script += "Out += \"Set_Time=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(167);";
		script += "\n";
		script += "Out += \"Civil_Twilight_Start=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(168);";
		script += "\n";
		script += "Out += \"Civil_Twilight_End=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(169);";
		script += "\n";
		script += "Out += \"Nautical_Twilight_Start=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(170);";
		script += "\n";
		script += "Out += \"Nautical_Twilight_End=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(171);";
		script += "\n";
		script += "Out += \"Astronomical_Twilight_Start=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		script += "sky6ObjectInformation.Property(172);";
		script += "\n";
		script += "Out += \"Astronomical_Twilight_End=\" + sky6ObjectInformation.ObjInfoPropOut + \"\\n\";";
		script += "\n";
		
		script += "/* Socket End Packet */";

		return script;
	}
	
	/**
	 * Reads the "Date = d/m/y" and "Time = h:m:s" lines of the confirmation reply. The date and
	 * time are valid only if they compare equal to the requested ones, seconds included. A missing
	 * key falls back to an all-zero value, which then fails the comparison.
	 */
	private boolean checkDateTimeValidity(String response, FullDate requestedDate, FullTime requestedTime)
			throws IOException, NumberFormatException, IllegalArgumentException {
		
		boolean isValid = false;
		Properties props = new Properties();
		
		boolean dayToYear = false;
		FullDate date = null;
		FullTime time = null;
		
		try {
			props.load(new StringReader(response));
			date = new FullDate(props.getProperty("Date", "00/00/00"), "/", dayToYear);
			time = new FullTime(props.getProperty("Time", "00:00:00"), ":");
			if (TimeInterval.compareDateTime(requestedDate, requestedTime, date, time) == 0) {
				isValid = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException("Could not read properties from the received string.");
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			throw new NumberFormatException("One or more properties are not in correct format: " + nfe.getMessage());
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			throw new IllegalArgumentException(
					"One or more properties are not in correct format: " + iae.getMessage());
		}
		return isValid;
		
	}
	
	/**
	 * Find the most proper standard stars close to the target.
	 * <p>The search function does the following:
	 * <ul><li>
	 * Loads the standard star list from the file <code>standardStarListFilename</code>, if not already loaded.
	 * </li><li>
	 * Sorts the stars by their angular distance from the position defined by <code>targetRA</code> and
	 * <code>targetDec</code> and returns up to <code>nStars</code> of the closest ones whose distance lies between
	 * <code>minimumStarDistance</code> and <code>maximumStarDistance</code>, whose altitude at the observation time is at
	 * least <code>minimumAltitude</code> and whose absolute hour angle is at most <code>hourAngleRange</code>.
	 * </li><li>
	 * The search stops at the first star farther than <code>maximumStarDistance</code>.
	 * </li></ul>
	 * @param targetRA The target {@link RightAscension}. 
	 * @param targetDec The target {@link Declination}. 
	 * @param date The {@link FullDate} to be used for the search. 
	 * @param time The {@link FullTime} to be used for the search. 
	 * @param minimumAltitude The minimum altitude for the stars. 
	 * @param minimumStarDistance The minimum angular distance from the target, in degrees.
	 * @param maximumStarDistance The maximum angular distance from the target, in degrees.
	 * @param hourAngleRange The maximum absolute hour angle of the stars.
	 * @param nStars The number of stars to return; 3 if not positive.
	 * @return <code>ArrayList</code> of the selected {@link StandardStar}s.
	 * 
	 * @see RADecDistanceComparator
	 */
	protected ArrayList<StandardStar> findClosestStar(RightAscension targetRA, Declination targetDec, FullDate date, FullTime time,
			double minimumAltitude, double minimumStarDistance, double maximumStarDistance, double hourAngleRange, int nStars) {
		
		// The star list is read from the file only while the cached list is null or empty. Later
		// calls reuse it even if standardStarListFilename changes.
		StandardStarListReader starReader = new StandardStarListReader(standardStarListFilename);
		
		if (starList==null || starList.size()==0)
		{
			int loadStars = starReader.loadStandardStarList();
			if (loadStars <= 0)
				throw new IllegalArgumentException("Could not load Standard Stars from the file "+standardStarListFilename+" : "+starReader.getMessage());
			starList = starReader.getStarList();
		}
		// For example, nStars of 0 or -2 both return at most 3 stars.
		if (nStars<=0)
			nStars = 3;

		logMessage("Searching the stars that are closest to the position: RA = "+targetRA.convertToDecimalDegrees()
				+" (degrees) , Dec = "+ targetDec.convertToDecimalDegrees());
		
		// Sort the stars by angular distance from the target in ascending order
		final RADecDistanceComparator moonDistanceComparator = new RADecDistanceComparator(targetRA, targetDec);

		// Sorts the cached list in place, so its order follows the latest target.
		Collections.sort(starList, moonDistanceComparator);
		
		ObjectProperties props=null;
		
		ArrayList<StandardStar> closestStarList= new ArrayList<StandardStar>();

		for (StandardStar star : starList) {

			logMessage("Star " + star.name + " RA = " +star.RA.convertToDecimalDegrees()+" (degrees) "
							+ "Dec = "+ star.Dec.convertToDecimalDegrees() + " ");
								
			double dist=moonDistanceComparator.angularDistance(star.RA, star.Dec);
			if (dist >= minimumStarDistance && dist <= maximumStarDistance) {
				// Each star in the distance range costs one theSkyX round trip, which sets and
				// confirms the date and time again.
				props = getRADecProperties(date, time, star.RA, star.Dec);
				if (props != null) {
					// These results are written onto the cached star objects, so they keep the
					// values of the last search that examined them.
					star.positionProperties=new ObjectProperties(props);
					star.airmass = props.airmass;
					star.angularDistance=dist;
					if ((star.positionProperties.altitude >= minimumAltitude) && (Math.abs(star.positionProperties.hourAngle) <= hourAngleRange)) {
						logMessage("is selected, altitude = " + star.positionProperties.altitude + " , angularDistance = " + dist);
						closestStarList.add(star);
						nStars--;
						// Returns as soon as the requested count is reached. Otherwise the
						// returned list may be shorter, or empty.
						if (nStars == 0)
							return closestStarList;
					}
					else {
						logMessage("is discarded, altitude = " + star.positionProperties.altitude 
								+ " , hour angle = " + star.positionProperties.hourAngle);
					}
					
				} else {
					logMessage("An error occurred while getting properties for star " + star.name);
				}
			} else {
				logMessage("is discarded, angularDistance = " + dist + " degrees.");
				if (dist > maximumStarDistance) {
					logMessage("All other stars are out of range concerning the angularDistance from the moon.");
					// The list is sorted by this distance, so the first star beyond the maximum
					// ends the search. A star closer than the minimum does not.
					return closestStarList;	// The list is sorted, so the remaining stars are even farther
				}
			}
		}
		return closestStarList;
	}

	// UT = LT - zoneDtz
	private void lt2ut(FullDate date, FullTime time, int timeZone, boolean dst)
	{
		int h=timeZone;
		if (dst)
			h++;
		
		int recedeDay = time.subtractHours(h);
		if (recedeDay > 0 && date != null)
			date.recede();
	}

	// LT = UT + zoneDtz
	private void ut2lt(FullDate date, FullTime time, int timeZone, boolean dst)
	{
		int h=timeZone;
		if (dst)
			h++;
		
		int advanceDay = time.addHours(h);
		if (advanceDay > 0 && date != null)
			date.advance();
	}

}
