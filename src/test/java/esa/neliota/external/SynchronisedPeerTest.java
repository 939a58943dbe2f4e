package esa.neliota.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Drives GpsIF's own parsing of the "ntpq -pn" output (its private steps) on a sample text. */
public class SynchronisedPeerTest {

	private static final String[] SAMPLE = {
		"     remote           refid      st t when poll reach   delay   offset  jitter",
		"==============================================================================",
		"*127.127.20.0    .GPS.            0 l    5   16  377    0.000   -0.005   0.002",
		"+192.168.1.10    .PPS.            1 u   33   64  377    0.512    0.120   0.031",
		"-193.92.150.3    195.251.25.1     2 u   12   64  377   25.771    3.417   1.209",
		"+172.16.0.5      193.92.150.3     2 u   40   64  377    1.204   -0.340   0.110",
		" 10.0.0.99       .INIT.",
	};

	private final GpsIF gps = new GpsIF() {};

	private Object call(String name, Object arg) throws Exception {
		Method m = GpsIF.class.getDeclaredMethod(name, ArrayList.class);
		m.setAccessible(true);
		return m.invoke(gps, arg);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<SynchronisedPeer> reliablePeers(String[] lines) throws Exception {
		Object strs = call("findReliablePeerString", new ArrayList<String>(Arrays.asList(lines)));
		return (ArrayList<SynchronisedPeer>) call("parseReliablePeers", strs);
	}

	@Test
	public void parsesTheSynchronisedAndTheReliablePeers() throws Exception {
		String sync = (String) call("findSynchronisedPeerString", new ArrayList<String>(Arrays.asList(SAMPLE)));
		// as GpsIF.updateStatus hands it over: tally removed, blanks replaced by ";"
		SynchronisedPeer peer = SynchronisedPeer.parsePeerFromString(sync.substring(1).replaceAll("\\s+", ";"));
		assertEquals("127.127.20.0", peer.IP);
		assertEquals(".GPS.", peer.refID);
		assertEquals(0, peer.stratum);
		assertEquals(0.0, peer.delay, 0);
		assertEquals(-0.005, peer.offset, 0);
		assertEquals(0.002, peer.jitter, 0);

		ArrayList<SynchronisedPeer> reliable = reliablePeers(SAMPLE);
		assertEquals(2, reliable.size());
		assertEquals("192.168.1.10", reliable.get(0).IP);
		assertEquals(1, reliable.get(0).stratum);
		assertEquals(0.512, reliable.get(0).delay, 0);
		assertEquals("193.92.150.3", reliable.get(1).refID);
		assertEquals(-0.340, reliable.get(1).offset, 0);
		assertEquals(0.110, reliable.get(1).jitter, 0);
	}

	@Test
	public void aMalformedPeerLineIsRejected() throws Exception {
		assertNull(SynchronisedPeer.parsePeerFromString("10.0.0.99;.INIT."));
		assertNull(SynchronisedPeer.parsePeerFromString("192.168.1.10;.PPS.;one;u;33;64;377;0.512;0.120;0.031"));
		assertNull(reliablePeers(new String[] {SAMPLE[3], "+172.16.0.5      193.92.150.3     2 u   40   64  377    1.204"}));
		assertNull(call("findSynchronisedPeerString", new ArrayList<String>(Arrays.asList(SAMPLE[3], SAMPLE[6]))));
	}
}
