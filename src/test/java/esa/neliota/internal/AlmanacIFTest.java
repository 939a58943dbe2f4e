/*
 * Runs AlmanacIF against the stubs/theskyx process on a free local port and checks the Sun and
 * Moon values it returns for one site. Before each test the process is started and polled until
 * its socket accepts, then the almanac connects and sets the location. After each test it
 * disconnects, and the process is destroyed and waited for.
 */
package esa.neliota.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.Latitude;
import esa.neliota.utilities.Longitude;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** AlmanacIF's scripts answered by the TheSkyX stand-in (stubs/theskyx) for Kryoneri, as the Planner sets it. */
public class AlmanacIFTest {

	private Process theSkyX;
	/**
	 * An empty anonymous subclass is enough here. Its address and port fields are set directly
	 * before connecting.
	 */
	private final AlmanacIF almanac = new AlmanacIF() {};

	@Before
	public void startTheSkyX() throws Exception {
		// Port 0 lets the system choose a free port. The socket is closed so the child process can
		// bind that port itself.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		theSkyX = new ProcessBuilder("stubs/theskyx", Integer.toString(port)).redirectErrorStream(true)
				.redirectOutput(new File("target/theskyx-test.log")).start();
		// Polls up to 100 times at 100 ms intervals, about 10 s. If no connection succeeds, the
		// loop just ends and the connect assertion below reports the failure.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		almanac.almanacIPAddress = "127.0.0.1";
		almanac.almanacPort = port;
		// connectTheSkyX returns 0 when the connection is made.
		assertEquals(0, almanac.connectTheSkyX());
		almanac.setLocation(new Latitude(37.0, 58.0, 24.0, 1), new Longitude(22.0, 37.0, 18.0, -1), 2, 905);
	}

	@After
	public void stopTheSkyX() throws Exception {
		almanac.disconnectTheSkyX();
		// Waiting for the exit means the next test's process can bind its port without this one
		// still holding it.
		theSkyX.destroy();
		theSkyX.waitFor();
	}

	private static void assertTime(int hour, int minute, FullTime time) {
		// Compares minutes since midnight, with seconds as a fraction, within 2 minutes. For
		// example, 03:06:45 gives 186.75 against the expected 186, which passes.
		assertEquals(hour * 60 + minute, time.hour * 60 + time.minute + time.second / 60.0, 2.0);
	}

	// 21 June 2024 (EU summer time): the Sun events in UT
	@Test
	public void sunEventsOfTheNightInUT() {
		SunRiseSetTwilight sun = almanac.getSunProperties(new FullDate(2024, 6, 21));
		assertNotNull(sun);
		assertEquals("2024/06/21", sun.date.toString());
		assertTime(3, 6, sun.riseTime);
		assertTime(17, 57, sun.setTime);
		assertTime(18, 27, sun.civilTwilightEnd);
		assertTime(19, 6, sun.nauticalTwilightEnd);
		assertTime(19, 51, sun.astronomicalTwilightEnd);
		assertTime(1, 12, sun.astronomicalTwilightStart);
	}

	// 21 June 2024 22:00 UT is the next day in local time, three hours before the full Moon
	@Test
	public void moonPositionAtAUTTimeAcrossMidnight() {
		ObjectProperties moon = almanac.getMoonProperties(new FullDate(2024, 6, 21), new FullTime(22, 0, 0.0));
		assertNotNull(moon);
		assertEquals("Moon", moon.objectName);
		// The requested date and time come back as given in UT, even though the local date is
		// already the next day.
		assertEquals("2024/06/21", moon.requestedDate.toString());
		assertEquals(22, moon.requestedTime.hour);
		assertEquals(0, moon.requestedTime.minute);
		// A tolerance of 0.01 h is 36 s of right ascension.
		assertEquals(17.926, moon.RA.convertToDecimalHours(), 0.01);
		assertEquals(-28.32, moon.Dec.convertToDecimalDegrees(), 0.05);
		assertEquals(22.57, moon.altitude, 0.1);
		assertEquals(174.18, moon.azimuth, 0.1);
		assertEquals(0.998, moon.phase, 0.002);
		assertEquals(-0.40, moon.hourAngle, 0.05);
	}
}
