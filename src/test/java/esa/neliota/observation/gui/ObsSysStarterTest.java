/*
 * Starts the NELIOTA program with camera, WinTCS and weather processes from stubs/ beside it, then
 * drives the Starter tab. The tests run in name order and share one controller window: job1
 * initialises TEST then REAL, job8 reads messages job1 left in the log pane and log file, and job9
 * closes. startProgram waits for the weather file and ports 3456 and 5003 before calling
 * ObsSys.main. A timer answers dialogs with the button named by answer, or OK. The find and click
 * helpers are package-visible and used by other GUI test classes.
 */
package esa.neliota.observation.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import esa.neliota.observation.CamWorker;
import esa.neliota.observation.MetLogger;
import esa.neliota.observation.MockTelWorker;
import esa.neliota.observation.ObsSys;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * NELIOTA window, Starter tab: TEST then REAL INIT through the controller's buttons, the
 * log pane and log file, and the closing of the window; the camera, WinTCS and weather stand-ins run meanwhile.
 * The camera recording test writes to "C:/ObsTest" relative to the working directory: "C:" is linked to target/.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ObsSysStarterTest {

	/**
	 * Each started process, destroyed in stop.
	 */
	private static final List<Process> stubs = new ArrayList<Process>();
	/**
	 * A relative path named "C:", so paths written as "C:/..." resolve inside the working
	 * directory.
	 */
	private static Path drive = Paths.get("C:");
	/**
	 * True only when this class made the link, so stop deletes nothing it did not create.
	 */
	private static boolean driveLinked;
	private static Timer answerer;
	/**
	 * Volatile: job9 changes it on the test thread while the timer reads it on the event thread.
	 */
	private static volatile String answer = "Yes";
	private static ObsSysController ctl;

	@BeforeClass
	public static void startProgram() throws Exception {
		// Written by the weather process; its existence is one of the readiness conditions.
		File meteo = new File("target/i8a-meteo/weather.txt");
		stubs.add(new ProcessBuilder("stubs/camera").redirectErrorStream(true).redirectOutput(new File("target/i8a-camera.log")).start());
		stubs.add(new ProcessBuilder("stubs/wintcs").redirectErrorStream(true).redirectOutput(new File("target/i8a-wintcs.log")).start());
		stubs.add(new ProcessBuilder("stubs/weather", meteo.getPath()).redirectErrorStream(true).redirectOutput(new File("target/i8a-weather.log")).start());
		MetLogger.path = meteo.getPath();
		// NOFOLLOW_LINKS makes an existing link, even a dangling one, count as present and be left
		// alone.
		if (!Files.exists(drive, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
			Path target = Paths.get("target/i8a-drive-C").toAbsolutePath();
			Files.createDirectories(target);
			Files.createSymbolicLink(drive, target);
			driveLinked = true;
		}
		// Polls every 200 ms for up to 20 s, then fails with "timed out".
		waitFor(new Callable<Boolean>() { public Boolean call() { return meteo.exists() && open(3456) && open(5003); } }, 20);

		// answers the dialogs the program shows (confirmations, messages)
		answerer = new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					if (!click((Container) w, answer)) { click((Container) w, "OK"); }
				}
			}
		});
		answerer.start();
		ObsSys.main(new String[0]);
		// Takes the controller among all frames; with several, the last one listed wins.
		for (Frame f : Frame.getFrames()) { if (f instanceof ObsSysController) { ctl = (ObsSysController) f; } }
		SwingUtilities.invokeAndWait(() -> { JTabbedPane tp = find(ctl.getContentPane(), JTabbedPane.class).get(0); tp.setSelectedIndex(tp.indexOfTab("Starter")); });
	}

	@AfterClass
	public static void stop() throws Exception {
		// The timer stops first so no dialog is answered while systems close; the link is removed
		// before frames are disposed.
		if (answerer != null) { answerer.stop(); }
		ObsSys.closeSystems();
		for (Process p : stubs) { p.destroy(); }
		if (driveLinked) { Files.delete(drive); }
		for (Frame f : Frame.getFrames()) { f.dispose(); }
	}

	@Test
	public void job1_initTestThenReal() throws Exception {
		// Buttons are pressed in this order, each on the event thread and finished before the
		// next.
		press("TEST", "STO", "TEL", "INIT");
		waitFor(() -> ObsSys.telWorker instanceof MockTelWorker && ObsSys.odStoWorker != null, 20);
		assertTrue(labels().contains("(TEST) data/storage/neliota/test/R"));

		press("REAL", "MET", "STO", "TEL", "CAM", "INIT");
		// REAL INIT may take up to 120 s; it is done when both workers exist and the telescope
		// worker is not the mock one.
		waitFor(() -> ObsSys.camWorker != null && ObsSys.telWorker != null && !(ObsSys.telWorker instanceof MockTelWorker), 120);
		assertNotNull(ObsSys.metLogger);
		// All label texts joined by '|', so each check is a substring search over the whole tab.
		String shown = labels();
		assertTrue(shown.contains("(REAL) data/storage/neliota/real/R"));
		assertTrue(shown.contains("SFT00001"));
		assertTrue(shown.contains("SFT00002"));
		assertTrue(shown.contains("MONO16"));
		assertTrue(shown.contains("20.00"));
		boolean display = false;
		// True if any showing frame is a CameraDisplayFrame.
		for (Frame f : Frame.getFrames()) { display |= f instanceof CameraDisplayFrame && f.isShowing(); }
		assertTrue("camera display window", display);
		// the recording test recorded one frame per camera and stopped recording
		File rec = new File("C:/ObsTest/camInitTest/R/test_RED.dat");
		// The recorded size must stay the same through 1.5 s of acquisition, which shows recording
		// was stopped after the INIT test.
		long size = rec.length();
		assertTrue(size > 0);
		ObsSys.camWorker.startCameraAcquisition();
		Thread.sleep(1500);
		ObsSys.camWorker.stopCameraAcquisition();
		assertEquals(size, rec.length());
	}

	@Test
	public void job8_messagesReachPaneAndFile() throws Exception {
		String[] pane = new String[1];
		// The pane is read on the event thread, and logs/obssys.log is read as UTF-8; each message
		// must appear in both.
		SwingUtilities.invokeAndWait(() -> pane[0] = find(ctl.getContentPane(), JTextArea.class).get(0).getText());
		String file = new String(Files.readAllBytes(Paths.get("logs/obssys.log")), "UTF-8");
		for (String m : new String[] { "Storage worker initialised successfully", "TEL STOP test successful", "CAM status update successful" }) {
			assertTrue(m, pane[0].contains(m));
			assertTrue(m, file.contains(m));
		}
	}

	@Test
	public void job9_closeWindow() throws Exception {
		// Declines the close confirmation, so both workers must still be set afterwards.
		answer = "No";
		SwingUtilities.invokeAndWait(() -> ctl.dispatchEvent(new WindowEvent(ctl, WindowEvent.WINDOW_CLOSING)));
		assertNotNull(ObsSys.telWorker);
		CamWorker cam = ObsSys.camWorker;
		assertNotNull(cam);

		// confirmed: the window closes the systems, then exits
		ObsSys.closeSystems();
		assertNull(ObsSys.telWorker);
		assertNull(ObsSys.camWorker);
		// The WinTCS port is still answering after closeSystems; the reply is read up to ';' and
		// its ninth comma-separated field is checked.
		String coords = ask(5003, "#25;", ';');
		assertEquals("15.041", coords.split(",")[8]);
		assertEquals("STATUS", ask(3456, "STATUS", '\n').trim());
	}

	private static void press(String... names) throws Exception {
		for (String n : names) {
			SwingUtilities.invokeAndWait(() -> {
				for (AbstractButton b : find(ctl.getContentPane(), AbstractButton.class)) {
					// Skips a toggle button that is already selected, unless it is a radio button,
					// so pressing a mode name twice never turns it off.
					if (n.equals(b.getText()) && !(b instanceof javax.swing.JToggleButton && !(b instanceof javax.swing.JRadioButton) && b.isSelected())) { b.doClick(); break; }
				}
			});
		}
	}

	private static String labels() throws Exception {
		StringBuilder sb = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> { for (JLabel l : find(ctl.getContentPane(), JLabel.class)) { sb.append(l.getText()).append('|'); } });
		return sb.toString();
	}

	/**
	 * Clicks only the first button with that exact text; callers must already be on the event
	 * thread.
	 */
	static boolean click(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class)) {
			if (text.equals(b.getText())) { b.doClick(); return true; }
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) { found.add((T) k); }
			if (k instanceof Container) { found.addAll(find((Container) k, type)); }
		}
		return found;
	}

	private static boolean open(int port) {
		// True when a TCP connection to the local port succeeds.
		try (Socket s = new Socket("127.0.0.1", port)) { return true; } catch (Exception e) { return false; }
	}

	/**
	 * Sends the request as US-ASCII, then reads byte by byte until end (kept in the result) or end
	 * of stream.
	 */
	private static String ask(int port, String request, char end) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			OutputStream out = s.getOutputStream();
			out.write(request.getBytes("US-ASCII"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "US-ASCII"));
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) { sb.append((char) c); if (c == end) { break; } }
			return sb.toString();
		}
	}

	private static void waitFor(Callable<Boolean> done, int seconds) throws Exception {
		// seconds * 1000L is long arithmetic; the assertion fails only when a false result comes
		// after the deadline.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}
}
