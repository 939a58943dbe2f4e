package esa.neliota.observation.gui;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Dummy data source real time planner part
 * 
 */
public class NeliotaDummyPlan {
	private static final String DATA_DIR = "data/input/";
	/**
	 * The path is relative to the process working directory.
	 */
	private static final String OBS_PLAN_BLOCKS = DATA_DIR + "ObsPlanBlocks_dummy.jpg";

	// Derived
	private static String[][] strSunSetRise;
	/**
	 * These hold their initial names until dummyPlannerParts overwrites the entries in place.
	 */
	private static String[][] strFlatStartEnd = { { "Flat1Start", "Flat1End" }, { "Flat2Start", "Flat2End" } };
	private static String[][] strDarkStartEnd = { { "Dark1Start", "Dark1End" }, { "Dark2Start", "Dark2End" } };
	private static String[] strUnalStartEnd = { "UnallStart", "UnallEnd" };
	private static String[][] strMoonStartEnd = {
			{ "23:27", "23:40", "23:50", "00:00", "00:10", "00:25", "00:35", "00:45", "00:55", "01:07", "01:20",
					"01:30", "01:48", "01:58", "02:08", "02:20", "02:32", "02:46", "02:56" },
			{ "23:37", "23:50", "00:00", "00:10", "00:20", "00:35", "00:45", "00:55", "01:05", "01:17", "01:30",
					"01:40", "01:58", "02:08", "02:18", "02:30", "02:42", "02:56", "03:06" } };

	// observation plan - star block start and end times (blank when unused)
	private static String[][] strStarStartEnd = {
			{ "23:24", "23:37", "00:20", "     ", "01:05", "01:17", "01:40", "     ", "     ", "02:18", "02:30",
					"02:46", "     ", "     " },
			{ "23:27", "23:40", "00:25", "     ", "01:07", "01:20", "01:48", "     ", "     ", "02:20", "02:32",
					"02:56", "     ", "     " } };

	// Star format: name followed by three numeric values
	private static String[] strStarDat = { "SA_92_288 11.141 10.699 31.5", "LHS_0014 9.092 7.988 54.2",
			"SA_93_424 11.066 10.563 43.1", "SA_93_333 11.540 11.117 30.7", "PG0918+029D 11.697 11.164 21.9",
			"PG1528+062B 11.625 11.278 9.0", "SA_109_231 8.546 7.839 27.1", "SA_109_537 9.977 9.584 18.6",
			"SA_109_381 11.304 10.869 22.7", "Wolf_629 10.574 9.044 76.3", "GI_745B 9.739 8.531 25.4",
			"SA_113_475 9.736 9.207 31.5", "SA_113_259 11.123 10.577 11.7", "SA_113_339 11.910 11.563 24.7" };

	/**
	 * Both are null until dummyTestPlan sets them together.
	 */
	public static NeliotaBlockType[] planBlockType;
	public static String[][] arrObservPlan;

	/**
	 * Holds only static members
	 */
	NeliotaDummyPlan() {
	}

	/**
	 * @return the strSunSetRise
	 */
	public static String[][] getSunSetRise() {
		// Null until dummyPlannerParts runs. The getters return the live arrays, so a caller's
		// writes change this shared state.
		return strSunSetRise;
	}

	/**
	 * @return the strFlatStartEnd
	 */
	public static String[][] getFlatStartEnd() {
		return strFlatStartEnd;
	}

	/**
	 * @return the strDarkStartEnd
	 */
	public static String[][] getDarkStartEnd() {
		return strDarkStartEnd;
	}

	/**
	 * @return the strUnalStartEnd
	 */
	public static String[] getUnalStartEnd() {
		return strUnalStartEnd;
	}

	/**
	 * @return the strMoonStartEnd
	 */
	public static String[][] getMoonStartEnd() {
		return strMoonStartEnd;
	}

	/**
	 * @return the strStarDat
	 */
	public static String[] getStarDat() {
		return strStarDat;
	}

	/**
	 * @return the strStarStartEnd
	 */
	public static String[][] getStarStartEnd() {
		return strStarStartEnd;
	}

	/**
	 * Loads the dummy plan chart and fills the flat, dark and unallocated periods.
	 * 
	 * @param theDay
	 * @param nextDay
	 * @return the plan chart image, or null if it could not be read
	 */
	public static BufferedImage dummyPlannerParts(String theDay, String nextDay) {
		String planImagePath = OBS_PLAN_BLOCKS;
		BufferedImage bufimgPlanChart = null;
		try {
			// IOException, for example when the file is missing, is only printed. If no reader
			// fits, null is returned. Either way the sun times are still filled and null is
			// returned.
			bufimgPlanChart = ImageIO.read(new File(planImagePath));
		} catch (IOException e) {
			e.printStackTrace();
		}

		/**
		 * Get astronomical almanac for sun set-rise - *** DUMMY WAY, HARDCODE ***
		 */
		strSunSetRise = almanacSun(theDay, nextDay);

		/**
		 * Evening/Morning flats
		 */
		strFlatStartEnd[0][0] = strSunSetRise[0][2]; // Eve-flat from CivDusk
		strFlatStartEnd[0][1] = strSunSetRise[0][3]; // to NautDusk
		// The morning chain is dark 03:06–03:16, then flat 03:16 to CivDawn 03:42. 03:06 is the
		// last moon block end in strMoonStartEnd.
		strFlatStartEnd[1][0] = "03:16";
		strFlatStartEnd[1][1] = strSunSetRise[1][2]; // to CivDawn
		/**
		 * Darks
		 */
		strDarkStartEnd[0][0] = strSunSetRise[0][3]; // after NautDusk
		strDarkStartEnd[0][1] = strSunSetRise[0][4]; // to AstrDusk
		strDarkStartEnd[1][0] = "03:06";
		strDarkStartEnd[1][1] = "03:16";
		/**
		 * Unallocated
		 */
		strUnalStartEnd[0] = strSunSetRise[0][4]; // Unallocated from AstrDusk
		// Equals strStarStartEnd[0][0], the first star block start.
		strUnalStartEnd[1] = "23:24"; // to first star block

		return bufimgPlanChart;
	}

	/**
	 * Hardcoded sun almanac
	 * 
	 * @param theDay
	 * @param nextDay
	 * @return evening (sunset) and morning (sunrise) date and times
	 */
	private static String[][] almanacSun(String theDay, String nextDay) {
		String strDateSunset = theDay;
		String strTimeSunset = "16:42";
		String strTimeCivEnd = "17:12";
		String strTimeNauEnd = "17:42";
		String strTimeAstEnd = "18:12";
		String strDateSunrise = nextDay;
		String strTimeSunrise = "04:12";
		String strTimeCivStart = "03:42";
		String strTimeNauStart = "03:12";
		String strTimeAstStart = "02:42";

		String[][] strAlmSun = new String[2][5];
		strAlmSun[0][0] = strDateSunset;
		strAlmSun[0][1] = strTimeSunset;
		strAlmSun[0][2] = strTimeCivEnd;
		strAlmSun[0][3] = strTimeNauEnd;
		strAlmSun[0][4] = strTimeAstEnd;
		strAlmSun[1][0] = strDateSunrise;
		strAlmSun[1][1] = strTimeSunrise;
		strAlmSun[1][2] = strTimeCivStart;
		strAlmSun[1][3] = strTimeNauStart;
		strAlmSun[1][4] = strTimeAstStart;

		return strAlmSun;
	}

	/**
	 * Mocks a day in the plan with hardcoded data
	 * 
	 * @param theTwoDays
	 * @param strPlanType
	 * @param strStartEnd
	 * @param isCompUsed
	 * @return true
	 */
	public static boolean dummyTestPlan(String[] theTwoDays, String strPlanType, String[] strStartEnd,
			boolean[] isCompUsed) {
		boolean isInitOK = true;

		String strToday = theTwoDays[0];
		String strNextday = theTwoDays[1];

		// Both arrays need at least two entries. Each time is the date, a space, then HH:mm:ss.
		strStartEnd[0] = strToday + " 16:57:00";
		strStartEnd[1] = strNextday + " 04:11:00";

		// Dummy observation plan - TEST flexible block structure
		String arrTodaysObsPlanHead[] = { "DEMO Observation Plan", "  START_UT " + strStartEnd[0] + " END_UT "
				+ strStartEnd[1] };
		// Blocks are contiguous: each END_UT equals the next START_UT (17:27, 17:57, 23:53, then
		// 00:03 on the next day), so changing one time means shifting its neighbour too.
		String arrTodaysObsPlanFlat0[] = { "BLOCK FLAT",
				"  START_UT " + strStartEnd[0] + " END_UT " + strToday + " 17:27:00",
				"  POSITION_ZENITH" };
		String arrTodaysObsPlanDark0[] = { "BLOCK DARK",
				"  START_UT " + strToday + " 17:27:00 END_UT " + strToday + " 17:57:00",
				"  POSITION_ZENITH" };
		String arrTodaysObsPlanNone0[] = { "BLOCK NONE",
				"  START_UT " + strToday + " 17:57:00 END_UT " + strToday + " 23:53:00",
		};
		String arrTodaysObsPlanMoon0[] = { "BLOCK MOON",
				"  START_UT " + strToday + " 23:53:00 END_UT " + strNextday + " 00:03:00",
				"  POSITION_RA_HOUR 6.646087 POSITION_DEC_DEG +17.933896", "  RATES_RA_HOUR 0.551054 RATES_DEC_DEG +0.032086",
				"  OFFSET_RA_HOUR 1.644198 OFFSET_DEC_DEG +0.000000" };
		String arrTodaysObsPlanMoon1[] = { "BLOCK MOON",
				"  START_UT " + strNextday + " 00:03:00 END_UT " + strNextday + " 00:13:00",
				"  POSITION_RA_HOUR 6.652219 POSITION_DEC_DEG +17.941551", "  RATES_RA_HOUR 0.542584 RATES_DEC_DEG +0.031184",
				"  OFFSET_RA_HOUR 1.644177 OFFSET_DEC_DEG +0.000000" };
		String arrTodaysObsPlanStar0[] = { "BLOCK STAR",
				"  START_UT " + strNextday + " 00:13:00 END_UT " + strNextday + " 00:18:00",
				"  NAME HIP 31635", "  POSITION_RA_HOUR 6.619667 POSITION_DEC_DEG +17.564806",
				"  ANGULAR_DISTANCE_DEG 0.931053" };
		String arrTodaysObsPlanMoon2[] = { "BLOCK MOON",
				"  START_UT " + strNextday + " 00:18:00 END_UT " + strNextday + " 00:28:00",
				"  POSITION_RA_HOUR 6.658256 POSITION_DEC_DEG +17.949053", "  RATES_RA_HOUR 0.534199 RATES_DEC_DEG +0.030177",
				"  OFFSET_RA_HOUR 1.644156 OFFSET_DEC_DEG +0.000000" };
		// Entry i of this array types theObservPlan[i], and its length sets the plan length. Entry
		// 0 is the header, typed NONE, so adding a block means adding to both in the same
		// position.
		NeliotaBlockType arrTodaysObsBlockType[] = { NeliotaBlockType.NONE, NeliotaBlockType.FLAT, NeliotaBlockType.DARK,
				NeliotaBlockType.NONE, NeliotaBlockType.MOON, NeliotaBlockType.MOON, NeliotaBlockType.STAR, // Blocks hardcoded (for TEST use)
				NeliotaBlockType.MOON };

		String[][] theObservPlan = new String[arrTodaysObsBlockType.length][];
		theObservPlan[0] = arrTodaysObsPlanHead;
		theObservPlan[1] = arrTodaysObsPlanFlat0;
		theObservPlan[2] = arrTodaysObsPlanDark0;
		theObservPlan[3] = arrTodaysObsPlanNone0;
		theObservPlan[4] = arrTodaysObsPlanMoon0;
		theObservPlan[5] = arrTodaysObsPlanMoon1;
		theObservPlan[6] = arrTodaysObsPlanStar0;
		theObservPlan[7] = arrTodaysObsPlanMoon2;
		arrObservPlan = theObservPlan;
		// block types must be the same size as the plan entries
		planBlockType = arrTodaysObsBlockType;

		/**
		 * Required components List HARDCODED
		 */
		isCompUsed[NeliotaComponent.TEL.ordinal()] = true;
		isCompUsed[NeliotaComponent.CAM.ordinal()] = true;
		isCompUsed[NeliotaComponent.STO.ordinal()] = true;

		return isInitOK;
	}

	/**
	 * @return the planBlockType
	 */
	public static NeliotaBlockType[] getPlanBlockType() {
		return planBlockType;
	}

	/**
	 * @return the arrObservPlan
	 */
	public static String[][] getArrObservPlan() {
		return arrObservPlan;
	}

	/**
	 * Fills the evening and morning almanac and loads the dummy plan chart.
	 * 
	 * @param theTwoDays
	 * @param strAlmEvening
	 * @param strAlmMorning
	 * @return the plan chart image, or null if it could not be read
	 */
	public static BufferedImage dummyPlanData(String[] theTwoDays, String[] strAlmEvening, String[] strAlmMorning) {
		String strToday = theTwoDays[0];
		String strNextday = theTwoDays[1];

		strAlmEvening[0] = strToday;
		strAlmEvening[1] = "16:42";
		strAlmEvening[2] = "17:12";
		strAlmEvening[3] = "17:42";
		strAlmEvening[4] = "18:12";
		strAlmMorning[0] = strNextday;
		// Here the morning times ascend from astronomical start to sunrise, so index 1 is 02:42.
		// In almanacSun row 1, index 1 is sunrise at 04:12, so indexes from the two methods are
		// not interchangeable.
		strAlmMorning[1] = "02:42";
		strAlmMorning[2] = "03:12";
		strAlmMorning[3] = "03:42";
		strAlmMorning[4] = "04:12";

		BufferedImage bufimgPlanChart = null;
		String planImagePath = OBS_PLAN_BLOCKS;

		try {
			bufimgPlanChart = ImageIO.read(new File(planImagePath));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bufimgPlanChart;
	}

	/**
	 * TEST
	 * 
	 * @param theComponent
	 * @return dummy display data of the component, null if unknown
	 */
	public static String[] dummyComponentData(NeliotaComponent theComponent) {
		// Stays null for any component without a case. The arrays are built new on each call.
		String[] strCompData = null;
		String[] strTelData = { "<html>06<sup>h</sup>34<sup>m</sup>23<sup>s</sup></html>",
				"<html>+21\u00b011'02&quot;</html>", "<html>01<sup>h</sup>33<sup>m</sup>24<sup>s</sup></html>",
				"<html>112\u00b055'43&quot;</html>", "<html>46\u00b034'21&quot;</html>", "1.3456",
				"<html>15.002 &quot;/s</html>", "<html>0.05 &quot;/s</html>", "2016.5", "0.0", "0.0",
				"<html>08<sup>h</sup>07<sup>m</sup>47<sup>s</sup></html>", "00101001", "00010111", "00000000" };
		String[] strCamData = { "2560x2160", "2x2", "1280x1080", "30 fps", "0.027 s", "0.0 \u00b0C",
				"2560x2160", "2x2", "1280x1080", "30 fps", "0.027 s", "0.0 \u00b0C" };
		String[] strGpsData = { "GPS", "9.447 ms", "1.041 ms", "-0.175 ms", "-0.527 ms", "-0.704 ms" };
		String[] strStoData = { "(REAL) F:", "12.5 TB", "10.5 TB", "(TEST) E:", "3.5 TB", "2.9 TB" };
		String[] strMetData = { "21.5 \u00b0C", "45%", "11.1 \u00b0C", "1014.1 hPa", "5.2 km/h", " NW" };

		switch (theComponent) {
		case TEL:
			strCompData = strTelData;
			break;
		case CAM:
			strCompData = strCamData;
			break;
		case STO:
			strCompData = strStoData;
			break;
		case GPS:
			strCompData = strGpsData;
			break;
		case MET:
			strCompData = strMetData;
			break;
		default:
			break;
		}

		return strCompData;
	}

}
