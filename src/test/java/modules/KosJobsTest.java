package modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alleRa.AlleRaWorker;
import alleRa.KryoneriGuiAlleRa;

import seltaVio.AndorZylaWorker;
import seltaVio.KryoneriGuiAndorZyla;

import esa.neliota.external.NeliotaGUI;
import esa.neliota.external.OdStoIF;
import esa.neliota.external.RecordingProperties;
import esa.neliota.external.TelIF;
import esa.neliota.observation.MetLogger;
import esa.neliota.observation.MockTelWorker;
import esa.neliota.observation.TelWorker;
import esa.neliota.utilities.Declination;
import esa.neliota.utilities.Formatter;
import esa.neliota.utilities.RightAscension;

import gui.CameraDisplayFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The Kryoneri program (modules.KOS) job by job as a new user runs it from the start: login, starter,
 * observation tab, Andor Zyla and AlleRa panels, display window, closing. Runs under Xvfb against the
 * camera server, WinTCS and weather station stand-ins (stubs/), ntpq first on PATH (pom); the dialogs
 * are answered as a user would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KosJobsTest {

	private static final File OUT = new File("target/kos-test").getAbsoluteFile();
	/**
	 * Processes started in setup and destroyed after the last test.
	 */
	private static final List<Process> stubs = new CopyOnWriteArrayList<Process>();
	/**
	 * Every label text, plus the full text, of each answered dialog, for assertions and timeout
	 * messages; copy-on-write because the timer adds to it on the event thread while tests read it
	 * from the test thread.
	 */
	private static final List<String> seen = new CopyOnWriteArrayList<String>();
	/**
	 * Queued answers for successive "Observer Login" dialogs, one consumed per dialog; while any
	 * remain, the exit confirmation is answered No.
	 */
	private static final ArrayDeque<String> loginScript = new ArrayDeque<String>();
	/**
	 * Identity set, so each dialog window is answered once even if it is still showing on later
	 * timer ticks.
	 */
	private static final Set<Window> handled = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
	/**
	 * When each dialog was first noticed, for the 400 ms delay; only touched on the event thread
	 * by the timer.
	 */
	private static final java.util.Map<Window, Long> firstSeen = new IdentityHashMap<Window, Long>();
	/**
	 * Item selected in every combo box of a non-login dialog; volatile because job5 writes it on
	 * the test thread while the timer reads it on the event thread.
	 */
	private static volatile String cameraChoice = "Andor Zyla 5.5";
	private static Timer responder;

	@BeforeClass
	public static void startStandIns() throws Exception {
		// Removes files from an earlier run so the existence checks in job4 and job5 cannot pass
		// on stale output; listFiles gives null when the directory does not exist yet.
		for (String d : new String[] { "zyla", "allera" })
			for (File f : new File(OUT, d).listFiles() == null ? new File[0] : new File(OUT, d).listFiles())
				f.delete();
		OUT.mkdirs();
		MetLogger.path = new File(OUT, "weather.txt").getPath();
		stubs.add(new ProcessBuilder("stubs/weather", MetLogger.path).inheritIO().start());
		stubs.add(new ProcessBuilder("stubs/camera").redirectErrorStream(true)
				.redirectOutput(new File(OUT, "camera.log")).start());
		stubs.add(new ProcessBuilder("stubs/wintcs").redirectErrorStream(true)
				.redirectOutput(new File(OUT, "wintcs.log")).start());
		// Port 3456 is queried again in job9.
		waitFor(3456);
		waitFor(5003);
		// A Swing timer fires on the event thread, so answerDialogs can touch components directly.
		responder = new Timer(150, e -> answerDialogs());
		responder.start();
	}

	@AfterClass
	public static void stopStandIns() {
		// Null when setup failed before the timer was created.
		if (responder != null)
			responder.stop();
		for (Process p : stubs)
			p.destroy();
	}

	@Test
	public void job1LoginRefusesEmptyFieldsAndPassesTheNames() {
		// Cancel triggers the exit confirmation, which is answered No because two steps still
		// remain; OK with empty fields brings up the refusal; the third dialog is filled and
		// accepted.
		loginScript.add("cancel");
		loginScript.add("empty");
		loginScript.add("fill");
		KOS.main(new String[0]);

		assertTrue(seen.toString(), seen.contains("Are you sure you want to exit?"));
		assertTrue(seen.contains("Please enter your information in at least one of the fields."));
		// Follows from the field order used in answerDialogs: fields 0, 2 and 4 (Maria,
		// Papadopoulou, maria@…) give the observer, and fields 1, 3 and 5 give the operator.
		assertEquals("Maria Papadopoulou (maria@example.org)", Formatter.observer_name);
		assertEquals("Nikos Georgiou (nikos@example.org)", Formatter.operator_name);
		assertEquals(Formatter.operator_name, KOS.getOperator());
		assertTrue(KOS.gui.isVisible());
	}

	@Test
	public void job2StarterInitialisesEveryComponent() throws Exception {
		selectTab("Starter");
		// Each name is pressed in a separate event-thread task; the "Start the cooling?" dialog is
		// answered Yes, and the camera dialog gets "Andor Zyla 5.5" selected.
		click("TEST", "GPS", "MET", "STO", "TEL", "CAM", "INIT");
		waitUntil(() -> KOS.gui.obsGui.cameraGui instanceof KryoneriGuiAndorZyla && displayFrame() != null
				&& KOS.manager.telWorker != null);

		assertNotNull(KOS.manager.timeSyncer);
		assertNotNull(KOS.manager.metLogger);
		assertNotNull(KOS.manager.stoWorker);
		assertTrue(KOS.manager.telWorker instanceof MockTelWorker);
		assertTrue(KOS.manager.camWorker instanceof AndorZylaWorker);
		assertTrue(KOS.gui.obsGui.cameraGui instanceof KryoneriGuiAndorZyla);
		assertNotNull(displayFrame());
		String starter = texts(KOS.gui.starterGui);
		assertTrue(starter, starter.contains(".GPS.") && starter.contains("hPa")
				&& starter.contains("data/storage/kryoneri/secondary") && starter.contains("GB"));
		assertTrue(seen.contains("Start the cooling?"));
	}

	@Test
	public void job2bRealTelescopeOverWinTCS() throws Exception {
		selectTab("Starter");
		// REAL is pressed before TEL and INIT; the wait then requires the mock worker from job2 to
		// have been replaced.
		click("CAM", "REAL", "TEL", "INIT"); // CAM stays pressed after its INIT
		waitUntil(() -> KOS.manager.telWorker != null && !(KOS.manager.telWorker instanceof MockTelWorker));
		assertTrue(KOS.manager.telWorker instanceof TelWorker);
		assertNotNull(KOS.manager.getTelescopeDataStr());
		// a target below the horizon is refused at SLEW, before any GO
		assertEquals(TelIF.TARGET_OUT_OF_RANGE, KOS.manager.telWorker.move(new RightAscension(0.0), new Declination(-80.0), 2000.0));
	}

	@Test
	public void job2cFailedGpsAndMissingMeteoDataAreReported() throws Exception {
		HardwareStarter real = KOS.starter;
		// Anonymous starter whose GPS step reports -1; the real starter is restored in finally so
		// later jobs use it even if the assertion fails.
		KOS.starter = new HardwareStarter() {
			@Override
			public int initialiseGPS() {
				return -1;
			}
		};
		try {
			assertEquals(-1, KOS.initialiseGps());
		} finally {
			KOS.starter = real;
		}

		// the weather station stops answering between connection and test
		assertEquals(0, KOS.starter.initialiseMeteo());
		// The weather connection is private, so it is reached by reflection in order to disconnect
		// it.
		Field met = HardwareStarter.class.getDeclaredField("met");
		met.setAccessible(true);
		((MetLogger) met.get(KOS.starter)).disconnect();
		assertEquals(-1003, KOS.starter.testMeteo());
		String log = texts(KOS.gui.screenLoggingPanel);
		// The lost station must show as a warning on the starter panel, not as an exception in the
		// log.
		assertFalse(log, log.contains("Exception while updating MET info"));
		assertTrue(texts(KOS.gui.starterGui).contains("WRN"));
	}

	@Test
	public void job3ObservationTabFollowsTheTimer() throws Exception {
		selectTab("Observation");
		// Six single-space entries blank the three panels; the assertions below pass only if the
		// 60 timer ticks overwrite the blanks with fresh data.
		final String[] blank = { " ", " ", " ", " ", " ", " " };
		onEdt(() -> {
			KOS.gui.obsGui.updateMeteoData(blank);
			KOS.gui.obsGui.updateGpsData(blank);
			KOS.gui.obsGui.updateStorageData(blank);
			Timer tick = new Timer(1000, null);
			// Run on the event thread because actionPerformed is a Swing listener; the event
			// source is a Timer, as with the real tick.
			for (int i = 0; i < 60; i++)
				KOS.gui.actionPerformed(new ActionEvent(tick, 0, null));
		});
		assertTrue(texts(KOS.gui.obsGui.meteoGui).contains("hPa"));
		assertTrue(texts(KOS.gui.obsGui.gpsGui).contains(".GPS."));
		assertTrue(texts(KOS.gui.obsGui.storageGui).contains("GB"));
		assertTrue(texts(KOS.gui.obsGui.telescopeGui).contains(KOS.manager.getTelescopeDataStr()[9]));
	}

	@Test
	public void job4ZylaRecordingIsWrittenAndConverted() throws Exception {
		final KryoneriGuiAndorZyla pnl = (KryoneriGuiAndorZyla) KOS.gui.obsGui.cameraGui;
		final File dir = new File(OUT, "zyla");
		dir.mkdirs();
		onEdt(() -> {
			JTextField rate = field(pnl, "textFieldFramerateCam1");
			rate.setText("10");
			// postActionEvent runs the field's action listeners as Enter would, so the rate is
			// applied and not just typed.
			rate.postActionEvent();
			this.<AbstractButton>field(pnl, "chckRecord1").setSelected(true);
			this.<JTextField>field(pnl, "txtDirectory1").setText(dir.getPath());
			this.<JTextField>field(pnl, "txtPrefix1").setText("moon");
			this.<AbstractButton>field(pnl, "chckRecord2").setSelected(true);
			this.<JTextField>field(pnl, "txtDirectory2").setText(dir.getPath());
			this.<JTextField>field(pnl, "txtPrefix2").setText("moon");
			this.<JTextField>field(pnl, "textFieldObjectName").setText("Moon");
			// doClick, unlike setSelected, also fires the button's action listeners.
			this.<AbstractButton>field(pnl, "rdbtnFramesLimited").doClick();
			this.<JTextField>field(pnl, "textFieldFramesLimit").setText("4");
			this.<AbstractButton>field(pnl, "chckConvert").setSelected(true);
			this.<AbstractButton>field(pnl, "btnStartSynchroCams").doClick();
		});
		assertEquals("RECORDING : ON", recordingLabel());
		// both cameras' frames converted (the FITS folder is shown through stubs/file-manager)
		waitUntil(() -> new File(dir, "moon_R_00004.fits").exists() && new File(dir, "moon_I_00004.fits").exists()
				&& "RECORDING : OFF".equals(recordingLabel()));
		onEdt(() -> assertTrue(this.<JComboBox<?>>field(pnl, "comboBoxBinningCam2").isEnabled()));

		String obs = new String(Files.readAllBytes(new File(dir, "obs_info.properties").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(obs, obs.contains("OBSERVER=Maria Papadopoulou") && obs.contains("OBJECT=Moon"));
		assertTrue(new File(dir, "met_info.properties").exists() && new File(dir, "tel_position.properties").exists());
		// FITS headers come in 2880-byte blocks; the first four blocks are read to find the object
		// and observer cards.
		byte[] head = new byte[2880 * 4];
		FileInputStream in = new FileInputStream(new File(dir, "moon_R_00004.fits"));
		in.read(head);
		in.close();
		String cards = new String(head, StandardCharsets.ISO_8859_1);
		assertTrue(cards, cards.contains("Moon") && cards.contains("Papadopoulou"));

		// a recorded frame read back as the converter reads it
		OdStoIF sto = new OdStoIF();
		assertEquals(OdStoIF.SUCCESS, sto.loadRecordingProperties(new File(dir, "moon_R.properties").getPath()));
		RecordingProperties p = sto.getRecordingProperties();
		assertEquals(1280, p.AOIWidth);
		assertEquals(10.0, p.FrameRate, 1e-6);
		String dat = new File(dir, "moon_R.dat").getPath();
		sto.setImageBufferSize(p.ImageSizeBytes);
		assertEquals(4, sto.getNumberOfFrames(dat));
		assertEquals(OdStoIF.SUCCESS, sto.OpenFramesReader(dat, p.ImageSizeBytes, p.AOIWidth * p.AOIHeight, 16));
		int[] frame = new int[p.AOIWidth * p.AOIHeight];
		assertEquals(OdStoIF.SUCCESS, sto.ReadFrame(frame));
		assertTrue(sto.hasValidHeader());
		sto.CloseFramesReader();
		int max = 0;
		for (int v : frame)
			max = Math.max(max, v);
		// A bright pixel shows the frame holds image data and not an empty buffer.
		assertTrue(max > 1000);
	}

	@Test
	public void job4bDisplayWindowScalesAndSetsTheCircle() throws Exception {
		final CameraDisplayFrame d = displayFrame();
		onEdt(() -> {
			// Scale 12 must select index 2 of the first combo box; the first three text fields
			// then get 100, 120 and 20, and Set must raise neither the out-of-bounds nor the
			// invalid-radius message.
			d.changeDisplayScale(12);
			List<JTextField> f = all(d, JTextField.class);
			f.get(0).setText("100");
			f.get(1).setText("120");
			f.get(2).setText("20");
			all(d, AbstractButton.class).stream().filter(b -> "Set".equals(b.getText())).findFirst().get().doClick();
		});
		assertEquals(2, all(d, JComboBox.class).get(0).getSelectedIndex());
		assertTrue(seen.toString(), !seen.contains("The center is out of bounds.") && !seen.contains("Invalid radius value."));
	}

	@Test
	public void job5AlleRaPanelRecords() throws Exception {
		// Systems are closed first so the next CAM INIT builds a fresh camera, and the choice is
		// changed before the dialog appears.
		KOS.closeSystems();
		cameraChoice = "Andor SimCam";
		selectTab("Starter");
		click("CAM", "INIT");
		waitUntil(() -> KOS.gui.obsGui.cameraGui instanceof KryoneriGuiAlleRa && displayFrame() != null);
		assertTrue(KOS.manager.camWorker instanceof AlleRaWorker);
		final KryoneriGuiAlleRa pnl = (KryoneriGuiAlleRa) KOS.gui.obsGui.cameraGui;
		final File dir = new File(OUT, "allera");
		dir.mkdirs();
		onEdt(() -> {
			this.<AbstractButton>field(pnl, "chckRecord1").setSelected(true);
			this.<JTextField>field(pnl, "txtDirectory1").setText(dir.getPath());
			this.<JTextField>field(pnl, "txtPrefix1").setText("star");
			this.<AbstractButton>field(pnl, "rdbtnFramesLimited").doClick();
			this.<JTextField>field(pnl, "textFieldFramesLimit").setText("3");
			this.<AbstractButton>field(pnl, "chckConvert").setSelected(true);
			this.<AbstractButton>field(pnl, "btnStartSynchroCams").doClick();
		});
		final File dat = new File(dir, "star_R.dat");
		// The .dat length must equal 3 × 2764840 bytes, matching the frame limit of 3 set above.
		waitUntil(() -> dat.length() == 3 * 2764840L && new File(dir, "obs_info.properties").exists());
		waitUntil(() -> new File(dir, "star_R_00003.fits").exists());	// converted when the acquisition stops
		waitUntil(() -> !KOS.manager.camWorker.isAcquiring()); // a limited acquisition ends by itself
		String names = String.join(",", dir.list());
		assertTrue(names, names.matches(".*star_\\w+\\.dat.*") && names.contains("obs_info.properties"));
	}

	@Test
	public void job9ClosingStopsTheSystems() throws Exception {
		// The login script is empty by now, so the timer presses Yes and the call returns true.
		assertTrue(NeliotaGUI.isConfirmed("Kryoneri Observation Software", "Are you sure you want to exit?"));
		KOS.closeSystems();
		assertNull(KOS.manager.camWorker);
		assertNull(KOS.manager.telWorker);
		assertNull(displayFrame());
		Socket s = new Socket("127.0.0.1", 3456);
		s.getOutputStream().write("STATUS".getBytes(StandardCharsets.US_ASCII));
		byte[] b = new byte[4096];
		String st = new String(b, 0, s.getInputStream().read(b), StandardCharsets.US_ASCII);
		s.close();
		// The reply is split on '#', and its second part on ';'; field 15 must not read YES, and a
		// reply without '#' also passes.
		assertFalse(st, st.split("#").length > 1 && st.split("#")[1].split(";")[15].equals("YES"));
	}

	// ---- as the user: dialogs, buttons, tabs ----

	private static void answerDialogs() {
		// Runs every 150 ms on the event thread.
		for (Window w : Window.getWindows()) {
			if (!(w instanceof JDialog) || !w.isShowing() || handled.contains(w))
				continue;
			JDialog d = (JDialog) w;
			firstSeen.putIfAbsent(w, System.currentTimeMillis());
			// The dialog is answered only after it has been showing for 400 ms.
			if (System.currentTimeMillis() - firstSeen.get(w) < 400)
				continue; // answered once it has been up a moment, as a user would
			handled.add(w);
			for (JLabel l : all(d, JLabel.class))
				if (l.getText() != null)
					seen.add(l.getText());
			seen.add(texts(d));
			if ("Observer Login".equals(d.getTitle())) {
				String step = loginScript.poll();
				if ("fill".equals(step)) {
					List<JTextField> f = all(d, JTextField.class);
					String[] v = { "Maria", "Nikos", "Papadopoulou", "Georgiou", "maria@example.org", "nikos@example.org" };
					for (int i = 0; i < v.length; i++)
						f.get(i).setText(v[i]);
				}
				press(d, "cancel".equals(step) ? "Cancel" : "OK");
				continue;
			}
			// A non-editable combo box lacking the item keeps its selection, so dialogs without a
			// camera list are unaffected.
			for (JComboBox<?> c : all(d, JComboBox.class))
				c.setSelectedItem(cameraChoice);
			// No while login steps remain; otherwise Yes, or OK if there is no Yes button.
			if (texts(d).contains("Are you sure you want to exit?") && !loginScript.isEmpty())
				press(d, "No");
			else if (!press(d, "Yes"))
				press(d, "OK");
		}
	}

	/**
	 * Clicks the first button, in tree order, whose text matches exactly; false when none does.
	 */
	private static boolean press(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class))
			if (text.equals(b.getText())) {
				b.doClick();
				return true;
			}
		return false;
	}

	/**
	 * The return value of press is dropped, so a missing button is skipped silently.
	 */
	private static void click(String... names) throws Exception {
		for (final String n : names)
			onEdt(() -> press(KOS.gui.starterGui, n));
	}

	private static void selectTab(final String title) throws Exception {
		onEdt(() -> {
			// Uses the first tabbed pane found in depth-first order.
			JTabbedPane t = all(KOS.gui, JTabbedPane.class).get(0);
			t.setSelectedIndex(t.indexOfTab(title));
		});
	}

	private static String recordingLabel() {
		for (JLabel l : all(displayFrame(), JLabel.class))
			if (l.getText() != null && l.getText().startsWith("RECORDING"))
				return l.getText();
		return null;
	}

	/**
	 * A disposed frame is no longer displayable, so this returns null after job9 closes the
	 * display.
	 */
	private static CameraDisplayFrame displayFrame() {
		for (Frame f : Frame.getFrames())
			if (f instanceof CameraDisplayFrame && f.isDisplayable())
				return (CameraDisplayFrame) f;
		return null;
	}

	/**
	 * Depth-first, children after their parent, nested containers included; job1 and job4b rely on
	 * this order to index text fields.
	 */
	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> out = new CopyOnWriteArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				out.add(type.cast(k));
			if (k instanceof Container)
				out.addAll(all((Container) k, type));
		}
		return out;
	}

	private static String texts(Container c) {
		if (!SwingUtilities.isEventDispatchThread()) { // the answering timer reads on the event thread already
			final String[] t = new String[1];
			try {
				SwingUtilities.invokeAndWait(() -> t[0] = texts(c));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return t[0];
		}
		// A label with null text adds the word "null".
		StringBuilder sb = new StringBuilder();
		for (Component k : all(c, Component.class)) {
			if (k instanceof JLabel)
				sb.append(((JLabel) k).getText()).append('\n');
			else if (k instanceof JTextComponent)
				sb.append(((JTextComponent) k).getText()).append('\n');
		}
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private <T> T field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Lets waitUntil take lambdas that throw checked exceptions.
	 */
	private interface Check {
		boolean ok() throws Exception;
	}

	/**
	 * Lets onEdt take lambdas that throw checked exceptions.
	 */
	private interface Step {
		void run() throws Exception;
	}

	/**
	 * Runs the step on the event thread, waits for it, and rethrows a caught Exception on the
	 * caller; Errors such as failed assertions are not caught, and invokeAndWait reports them
	 * wrapped in InvocationTargetException.
	 */
	private static void onEdt(final Step s) throws Exception {
		final Exception[] err = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				s.run();
			} catch (Exception e) {
				err[0] = e;
			}
		});
		if (err[0] != null)
			throw err[0];
	}

	private static void waitUntil(Check c) throws Exception {
		// The 60-second deadline is checked only after a failed check; a timeout fails with the
		// list of dialogs seen so far.
		long end = System.currentTimeMillis() + 60000;
		while (!c.ok()) {
			assertTrue("timed out; dialogs seen: " + seen, System.currentTimeMillis() < end);
			Thread.sleep(200);
		}
	}

	private static void waitFor(int port) throws Exception {
		// Up to 100 tries 100 ms apart, about 10 seconds, before giving up.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stand-in on port " + port + " did not start");
	}
}
