package alleRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AlleRaWorkerTest {

	// CamIF writes a log directory under the working directory: the ones made by a test are removed after it
	private static final File LOGS = new File("logs");
	private List<String> logsBefore;

	@Before
	public void listLogs() {
		String[] names = LOGS.list();
		logsBefore = Arrays.asList(names == null ? new String[0] : names);
	}

	@After
	public void removeNewLogs() throws IOException {
		File[] made = LOGS.listFiles((dir, name) -> !logsBefore.contains(name));
		for (File f : made == null ? new File[0] : made) {
			Files.walk(f.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
		}
		if (logsBefore.isEmpty()) {
			LOGS.delete();
		}
	}

	// The 18 ';'-separated fields of one camera in the camera server's STATUS reply
	private static String camera(String serial, String filter, String exposure, String temperature, String acquiring, int frames) {
		return serial + ";" + filter + ";2560;2160;2;0;1;2;11059200;" + exposure + ";10.5;" + temperature
				+ ";YES;NO;2024/03/05 21:14:07;" + acquiring + ";NO;" + frames;
	}

	// A one-connection camera server on 127.0.0.1 that answers each command with the next reply
	private static ServerSocket serve(final String... replies) throws IOException {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				byte[] command = new byte[256];
				for (String reply : replies) {
					if (s.getInputStream().read(command) <= 0) {
						return;
					}
					s.getOutputStream().write((reply + "\n").getBytes());
				}
			} catch (IOException e) { }
		});
		t.setDaemon(true);
		t.start();
		return server;
	}

	@Test
	public void statusOfBothCamerasIsParsedIntoAlleRaInfo() throws Exception {
		try (ServerSocket server = serve("STATUS#" + camera("SFT 1", "RED", "0.02500", "-0.5", "YES", 42)
				+ "#" + camera("SFT 2", "NIR", "0.03000", "1.5", "NO", 0))) {
			AlleRaWorker worker = new AlleRaWorker();
			assertEquals(0, worker.init("127.0.0.1", server.getLocalPort()));
			worker.setCameraToOperate(0);
			AlleRaInfo info0 = (AlleRaInfo) worker.getStatus();
			worker.setCameraToOperate(1);
			AlleRaInfo info1 = (AlleRaInfo) worker.getStatus(); // from the same reply: the status is up to date
			worker.disconnect();

			assertEquals("SFT 1", info0.serial);
			assertEquals("RED", info0.filterID);
			assertEquals(2560, info0.width);
			assertEquals(0.025, info0.exposureTime, 1e-9);
			assertEquals(-0.5, info0.temperature, 1e-9);
			assertEquals("2024-03-05 21:14:07.000", info0.timestampZeroPoint.toString());
			assertTrue(info0.isAcquiring);
			assertEquals(42, info0.frameCounter);
			assertEquals("SFT 2", info1.serial);
			assertEquals("NIR", info1.toStrings()[1]);
			assertEquals(0.03, info1.exposureTime, 1e-9);
			assertEquals("false", info1.toStrings()[13]);
		}
	}

	@Test
	public void statusOfOneOpenCameraIsWrappedAsWell() throws Exception {
		// With one camera the status was cast to AndorZylaInfo (ClassCastException)
		try (ServerSocket server = serve("STATUS#" + camera("SFT 1", "RED", "0.10000", "2.0", "NO", 0))) {
			AlleRaWorker worker = new AlleRaWorker();
			assertEquals(0, worker.init("127.0.0.1", server.getLocalPort()));
			worker.setCameraToOperate(0);
			AlleRaInfo info0 = (AlleRaInfo) worker.getStatus();
			assertEquals(-1, worker.setShutter(-1)); // an option missing from zyla.properties (HardwareStarter has no try)
			worker.setCameraToOperate(1);
			assertNull(worker.getStatus());
			worker.disconnect();

			assertEquals("SFT 1", info0.serial);
			assertEquals(0.1, info0.exposureTime, 1e-9);
		}
	}
}
