/*
 * Drives the Planner tab of the NELIOTA window through its own buttons and checks what the panel
 * shows and what lands on disk. setUp runs stubs/theskyx on a free port and copies
 * conf/planner.properties with AlmanacPort pointed at it. It also writes a storage.properties
 * whose Test and Real roots all sit in a fresh directory under target. A Swing timer answers every
 * dialog from the static fields answer, typed and chosenDir, which the tests set before pressing a
 * button. openPlanner puts a new Planner and OdStoWorker into ObsSys's static fields before the
 * panel is fetched, so each test starts from fresh workers.
 */
package esa.neliota.observation.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import esa.neliota.internal.BlockFlat;
import esa.neliota.internal.ObservationPlan;
import esa.neliota.observation.ObsSys;
import esa.neliota.observation.OdStoWorker;
import esa.neliota.observation.Planner;

// Planner jobs as the window joins them: Create NEW / Create Plan / Accept Plan, Select OLD / Show Plan,
// Planner TEST / Test Plan, over the TheSkyX stand-in (stubs/theskyx on a free port).
public class ObsSysPlannerJobsTest {

	/**
	 * Process of stubs/theskyx, started once for the class and destroyed in tearDown.
	 */
	static Process sky;
	/**
	 * Absolute path of the per-run directory; it holds theskyx.log, both property files and the
	 * Test/Real storage trees.
	 */
	static File dir;
	static String plannerProps;
	/**
	 * Volatile because the test thread writes it and the timer reads it on the event thread.
	 */
	static volatile String chosenDir;
	static volatile String answer = "Yes";	// the confirm button clicked; typed, if set, goes into an input dialog first
	/**
	 * Null leaves text fields untouched.
	 */
	static volatile String typed;
	static Timer answerer;

	@BeforeClass
	public static void setUp() throws Exception {
		answer = "Yes";
		// createTempDirectory needs target to exist already; otherwise it throws before any
		// process starts.
		dir = Files.createTempDirectory(new File("target").toPath(), "planner").toFile().getAbsoluteFile();
		int port;
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the
		// process can bind the same number.
		try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
		sky = new ProcessBuilder("stubs/theskyx", Integer.toString(port)).redirectErrorStream(true)
				.redirectOutput(new File(dir, "theskyx.log")).start();
		// The properties are written only once the process accepts connections, so the planner
		// never meets a closed port.
		waitPort(port);
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream("conf/planner.properties")) { p.load(in); }
		// The only change to the copied planner settings: the almanac port becomes the process's
		// port.
		p.setProperty("AlmanacPort", Integer.toString(port));
		plannerProps = new File(dir, "planner.properties").getPath();
		try (FileOutputStream out = new FileOutputStream(plannerProps)) { p.store(out, null); }
		Properties s = new Properties();
		// Builds six keys, for example RootObservationTest_R and RootDetectionReal; only the four
		// observation roots are created here, and the detection paths are only named.
		for (String mode : new String[] { "Test", "Real" }) {
			for (String f : new String[] { "R", "I" }) {
				File root = new File(dir, mode + "/" + f);
				root.mkdirs();
				s.setProperty("RootObservation" + mode + "_" + f, root.getPath());
			}
			s.setProperty("RootDetection" + mode, new File(dir, mode + "/detection").getPath());
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, "storage.properties"))) { s.store(out, null); }
		// answers the dialogs the window opens: Yes (or answer)/OK, or the directory set in chosenDir
		answerer = new Timer(200, e -> {
			for (Window w : Window.getWindows()) {
				if (!(w instanceof JDialog) || !w.isShowing()) continue;
				for (Component c : ObsSysStarterTest.find((Container) w, Component.class)) {
					// A file chooser wins over buttons: it selects chosenDir and approves, so
					// chosenDir must be set before the button that opens the chooser.
					if (c instanceof JFileChooser) {
						((JFileChooser) c).setSelectedFile(new File(chosenDir));
						((JFileChooser) c).approveSelection();
						return;
					}
					// Components are walked depth-first in order, so the typed text reaches a
					// field only if that field comes before the matching button.
					if (c instanceof JTextField && typed != null) ((JTextField) c).setText(typed);
					// Clicks the first button whose text is answer or "OK".
					if (c instanceof AbstractButton && (answer.equals(((AbstractButton) c).getText()) || "OK".equals(((AbstractButton) c).getText()))) {
						((AbstractButton) c).doClick();
						return;
					}
				}
			}
		});
		answerer.start();
	}

	@AfterClass
	public static void tearDown() {
		answerer.stop();
		sky.destroy();
	}

	/**
	 * Up to 100 tries 100 ms apart (about 10 s); after the last try it returns without error.
	 */
	static void waitPort(int port) throws Exception {
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) { return; } catch (Exception e) { Thread.sleep(100); }
		}
	}

	static void click(Container c, String text) throws Exception {
		// The lookup runs on the event thread; the IllegalStateException thrown there comes back
		// from invokeAndWait wrapped, and fails the test.
		SwingUtilities.invokeAndWait(() -> {
			if (!ObsSysStarterTest.click(c, text)) throw new IllegalStateException("no button " + text);
		});
	}

	static String message(Container c) throws Exception {
		// A one-element array lets the lambda hand back its result; "" stays when no field holds
		// "Planner>".
		String[] m = { "" };
		SwingUtilities.invokeAndWait(() -> {
			for (JTextField k : ObsSysStarterTest.find(c, JTextField.class)) {
				if (k.getText().contains("Planner>")) { m[0] = k.getText(); return; }
			}
		});
		return m[0];
	}

	/**
	 * Exact text match on any label in the tree; called from the test thread.
	 */
	static boolean shows(Container c, String text) {
		for (JLabel k : ObsSysStarterTest.find(c, JLabel.class)) {
			if (text.equals(k.getText())) return true;
		}
		return false;
	}

	static ObservGuiPanelPlanner openPlanner(List<Throwable> died) throws Exception {
		// Any thread's uncaught exception lands in died; each test ends by asserting that list is
		// empty.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		ObsSys.planner = new Planner(plannerProps);
		ObsSys.odStoWorker = new OdStoWorker(new File(dir, "storage.properties").getPath());
		return ObsSysStarterTest.find(ObsSysObserverJobsTest.tab("Planner"), ObservGuiPanelPlanner.class).get(0);
	}

	/**
	 * Creates a TEST-mode STO plan for the given day of December 2026; day 14 gives the directory
	 * name 20261214 checked later.
	 */
	static void createPlan(ObservGuiPanelPlanner panel, int day) throws Exception {
		click(panel, "Create NEW");
		click(panel, "TEST Mode");
		click(panel, "STO Component");
		SwingUtilities.invokeAndWait(() -> panel.setDateSelected(2026, 12, day));
		click(panel, "Create Plan");
		// Waits up to 300 × 100 ms = 30 s for "duration" in the message field, then one more
		// second before the plan is read.
		for (int i = 0; i < 300 && !message(panel).contains("duration"); i++) Thread.sleep(100);
		Thread.sleep(1000);
	}

	@Test
	public void createAcceptShowAndTestPlan() throws Exception {
		List<Throwable> died = new ArrayList<Throwable>();
		ObservGuiPanelPlanner panel = openPlanner(died);
		createPlan(panel, 14);
		ObservationPlan plan = ObsSys.planner.getObservationPlan();
		ArrayList<BlockFlat> flats = plan.getFlatBlockList();
		// The compact end time of the last flat block is the label text that proves the plan is on
		// screen.
		String morningFlat = flats.get(flats.size() - 1).getEndingPoint().time.toStringCompact();
		assertTrue("morning flat shown", shows(panel, morningFlat));

		click(panel, "Accept Plan");
		File saved = new File(dir, "Test/R/20261214");
		for (int i = 0; i < 50 && !new File(dir, "Test/I/20261214/ObservationPlan/Blocks.txt").exists(); i++) Thread.sleep(100);
		assertTrue(new File(saved, "ObservationPlan/Blocks.txt").exists());
		assertTrue(new File(dir, "Test/I/20261214/ObservationPlan/MoonPositions.txt").exists());
		assertFalse(shows(panel, morningFlat));

		// Read by the timer when Select OLD opens its chooser.
		chosenDir = saved.getPath();
		click(panel, "Select OLD");
		click(panel, "Show Plan");
		for (int i = 0; i < 50 && !shows(panel, morningFlat); i++) Thread.sleep(100);
		assertTrue("loaded plan shown", shows(panel, morningFlat));

		// Waits up to 30 s for "TEST" in the message; passing also leaves a PlannerTest directory
		// under Test/R.
		click(panel, "Planner TEST");
		click(panel, "Test Plan");
		for (int i = 0; i < 300 && !message(panel).contains("TEST"); i++) Thread.sleep(100);
		assertTrue(message(panel), message(panel).contains("Directories are identical. TEST PASSED."));
		assertTrue(new File(dir, "Test/R/PlannerTest").isDirectory());

		chosenDir = new File(dir, "Test/R").getPath();	// holds no plan
		click(panel, "Select OLD");
		click(panel, "Show Plan");
		// Loading a directory without a plan must report an error and leave no plan on screen.
		for (int i = 0; i < 50 && !message(panel).contains("Could not load plan"); i++) Thread.sleep(100);
		assertTrue(message(panel), message(panel).contains("Could not load plan"));
		assertFalse("no plan left shown", shows(panel, morningFlat));
		assertEquals(new ArrayList<Throwable>(), died);
	}

	// A morning Moon whose last block overlaps the morning flat gets no dark block: the plan is still shown.
	@Test
	public void planWithoutDarkBlocksIsShown() throws Exception {
		List<Throwable> died = new ArrayList<Throwable>();
		ObservGuiPanelPlanner panel = openPlanner(died);
		createPlan(panel, 4);
		// The plan for 2026-12-04 has an empty dark block list, yet its Moon_00 label is still
		// shown.
		assertTrue(ObsSys.planner.getObservationPlan().getDarkBlockList().isEmpty());
		assertTrue(shows(panel, "Moon_00: "));
		assertEquals(new ArrayList<Throwable>(), died);
	}
}
