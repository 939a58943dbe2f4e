package esa.neliota.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class SunRiseSetTwilightTest {

	// theSkyX's reply to the Sun script of AlmanacIF (local decimal hours), with its closing error line
	static final String REPLY_14_MAY_2016 = "Date=14/5/2016\n" + "Rise_Time=6.3386\n" + "Transit_Time=13.3714\n"
			+ "Set_Time=20.41662\n" + "Civil_Twilight_Start=5.8628\n" + "Civil_Twilight_End=20.8925\n"
			+ "Nautical_Twilight_Start=5.2817\n" + "Nautical_Twilight_End=21.4736\n"
			+ "Astronomical_Twilight_Start=4.6575\n" + "Astronomical_Twilight_End=22.0978\n"
			+ "|No error. Error = 0.";

	@Test
	public void parsesDayFirstDateAndDecimalHoursRoundedToSeconds() throws Exception {
		SunRiseSetTwilight sun = new SunRiseSetTwilight(REPLY_14_MAY_2016);
		assertEquals("2016/05/14", sun.date.toString());
		assertEquals("06:20:19.000", sun.riseTime.toString());
		assertEquals("13:22:17.000", sun.transitTime.toString());
		assertEquals("20:25:00.000", sun.setTime.toString());	// 20:24:59.832 rounded
		assertEquals("05:51:46.000", sun.civilTwilightStart.toString());
		assertEquals("20:53:33.000", sun.civilTwilightEnd.toString());
		assertEquals("05:16:54.000", sun.nauticalTwilightStart.toString());
		assertEquals("21:28:25.000", sun.nauticalTwilightEnd.toString());
		assertEquals("04:39:27.000", sun.astronomicalTwilightStart.toString());
		assertEquals("22:05:52.000", sun.astronomicalTwilightEnd.toString());
	}

	@Test
	public void replyWithoutSunsetIsRejected() {
		final String reply = REPLY_14_MAY_2016.replace("Set_Time=20.41662\n", "");
		assertThrows(IllegalArgumentException.class, () -> new SunRiseSetTwilight(reply));
	}
}
