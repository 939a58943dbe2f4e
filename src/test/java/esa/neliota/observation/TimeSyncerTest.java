package esa.neliota.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esa.neliota.external.GpsIF;

import org.junit.Test;

/**
 * GpsIF through the ntpq stand-in: the pom puts stubs/ first on PATH for the tests, so "ntpq -pn" runs
 * stubs/ntpq, which also brings today's statistics up to now in ntpstats/, the default statistics directory.
 */
public class TimeSyncerTest {

	@Test
	public void synchronisedPeerAndTodaysJitterFromNtpq() {
		TimeSyncer gps = new TimeSyncer();
		assertEquals(gps.getMessage(), GpsIF.SUCCESS, gps.initialise());

		assertTrue(gps.getMessage(), gps.checkSynchronisation());
		assertEquals("127.127.20.0", gps.getSyncPeer());
		assertEquals(".GPS.", gps.getRefID());
		assertEquals(0, gps.getStratum());
		// The offset must be within 0.02 of zero.
		assertEquals(0.0, gps.getOffset(), 0.02);

		// one loopstats line per 64 s poll since 00:00 UT
		assertTrue(gps.getMessage(), gps.prepareJitterGraph());
		// Seconds since 00:00 UT. At 12:00 UT, 43200 / 64 = 675 lines, allowing 2 either way.
		long secondsToday = System.currentTimeMillis() / 1000 % 86400;
		assertEquals(secondsToday / 64.0, gps.jitterArray.size(), 2.0);
		assertEquals(gps.jitterArray.size(), gps.jitterArrayTimePoints.size());
	}
}
