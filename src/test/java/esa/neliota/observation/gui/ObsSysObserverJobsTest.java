/*
 * Drives the Observer tab of ObsSysController through its buttons and checks which buttons are
 * enabled, what the log areas show and which recordings and executed-plan files appear on disk.
 * Class setup runs ObsSysPlannerJobsTest's setup, then starts external camera and weather
 * processes and waits for both to be ready; teardown stops them and runs the planner teardown. The
 * first test walks the DEMO plan through activation, stepping and abort. The second runs the
 * Starter's TEST initialization, has the Planner build and save a plan, renames its date
 * directories to today and steps blocks until darks are recorded. Components are found with
 * ObsSysStarterTest.find, and frame counts are read through OdStoIF.
 */
package esa.neliota.observation.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import esa.neliota.external.OdStoIF;
import esa.neliota.observation.MetLogger;
import esa.neliota.observation.ObsSys;
import esa.neliota.observation.ObsSysProperties;
import esa.neliota.observation.Observer;
import esa.neliota.observation.Starter;
import esa.neliota.utilities.FullTime;

// Observer jobs as the window joins them: the DEMO plan, and today's TEST plan after the Starter's INIT
// (TEST mode: mock telescope, camera server stand-in on 127.0.0.1:3456, weather station stand-in).
public class ObsSysObserverJobsTest {

	/**
	 * Started in setUp and destroyed in tearDown; their output goes to log files under dir.
	 */
	static Process camera;
	static Process weather;
	static File dir;
	/**
	 * True only when no C: entry existed beforehand, so tearDown removes just a directory that
	 * these tests made.
	 */
	static boolean madeC;

	@BeforeClass
	public static void setUp() throws Exception {
		ObsSysPlannerJobsTest.setUp();
		dir = Files.createTempDirectory(new File("target").toPath(), "observer").toFile().getAbsoluteFile();
		madeC = !new File("C:").exists();	// the Starter's camera recording test records under C:/ObsTest of the working directory
		camera = new ProcessBuilder("stubs/camera").redirectErrorStream(true)
				.redirectOutput(new File(dir, "camera.log")).start();
		// The same path is handed to MetLogger and to the weather process, so both refer to one
		// file.
		MetLogger.path = new File(dir, "weather.txt").getPath();
		weather = new ProcessBuilder("stubs/weather", MetLogger.path).redirectErrorStream(true)
				.redirectOutput(new File(dir, "weather.log")).start();
		// Polls up to 100 times, 100 ms apart (about 10 s), until the camera port accepts a
		// connection.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", 3456)) { break; } catch (Exception e) { Thread.sleep(100); }
		}
		// Waits on the same bound until the weather process has created its file.
		for (int i = 0; i < 100 && !new File(MetLogger.path).exists(); i++) Thread.sleep(100);
	}

	@AfterClass
	public static void tearDown() {
		camera.destroy();
		weather.destroy();
		if (madeC) org.apache.commons.io.FileUtils.deleteQuietly(new File("C:"));
		ObsSysPlannerJobsTest.tearDown();
	}

	/**
	 * Builds a new controller on the event thread and returns its content pane with the named tab
	 * selected.
	 */
	static Container tab(String name) throws Exception {
		ObsSysController[] c = new ObsSysController[1];
		SwingUtilities.invokeAndWait(() -> c[0] = new ObsSysController());
		return select(c[0], name);
	}

	static Container select(ObsSysController c, String name) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (JTabbedPane k : ObsSysStarterTest.find(c.getContentPane(), JTabbedPane.class)) {
				k.setSelectedIndex(k.indexOfTab(name));
			}
		});
		return c.getContentPane();
	}

	/**
	 * Reads the first button whose text matches exactly; a missing button reads as disabled.
	 */
	static boolean enabled(Container c, String text) {
		for (AbstractButton k : ObsSysStarterTest.find(c, AbstractButton.class)) {
			if (text.equals(k.getText())) return k.isEnabled();
		}
		return false;
	}

	/**
	 * Reads every text area on the event thread and reports whether any contains the text.
	 */
	static boolean logged(Container c, String text) throws Exception {
		boolean[] found = { false };
		SwingUtilities.invokeAndWait(() -> {
			for (JTextArea k : ObsSysStarterTest.find(c, JTextArea.class)) {
				if (k.getText().contains(text)) found[0] = true;
			}
		});
		return found[0];
	}

	// a dark block directory holding a recording of its "ACQUIRE 10"
	static boolean recorded(File dir) {
		// A directory that cannot be listed gives null and counts as not recorded.
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().endsWith(".dat") && frames(files[i]) == 10) return true;
		}
		return false;
	}

	/**
	 * Loads the .properties file beside the recording and sets the image buffer from its
	 * ImageSizeBytes before asking for the frame count.
	 */
	static long frames(File dat) {
		OdStoIF sto = new OdStoIF();
		assertEquals(OdStoIF.SUCCESS, sto.loadRecordingProperties(dat.getPath().replace(".dat", ".properties")));
		sto.setImageBufferSize(sto.getRecordingProperties().ImageSizeBytes);
		return sto.getNumberOfFrames(dat.getPath());
	}

	@Test
	public void demoPlanActivatesStepsAndStops() throws Exception {
		Container c = tab("Observer");
		ObsSysPlannerJobsTest.click(c, "DEMO Plan");
		ObsSysPlannerJobsTest.click(c, "Activate Plan");
		assertTrue(enabled(c, "Deactivate Plan"));
		ObsSysPlannerJobsTest.click(c, "Deactivate Plan");
		// Activate is disabled after deactivation, so DEMO Plan is chosen again before the plan is
		// reactivated.
		assertFalse(enabled(c, "Activate Plan"));
		ObsSysPlannerJobsTest.click(c, "DEMO Plan");
		ObsSysPlannerJobsTest.click(c, "Activate Plan");
		ObsSysPlannerJobsTest.click(c, "Next");
		assertTrue(enabled(c, "Abort"));
		ObsSysPlannerJobsTest.click(c, "Abort");
		assertFalse(enabled(c, "Next"));
	}

	@Test
	public void todaysTestPlanRecordsBlocksAndSavesExecutedPlan() throws Exception {
		ObsSysProperties props = new ObsSysProperties();
		props.storagePropertiesPath = new File(ObsSysPlannerJobsTest.dir, "storage.properties").getPath();
		props.timeZone = 2;
		// The static field is set through reflection, so the Starter and Planner built next use
		// the temporary storage properties and time zone 2.
		Field f = ObsSys.class.getDeclaredField("obsSysProperties");
		f.setAccessible(true);
		f.set(null, props);
		ObsSys.observer = new Observer("conf/observer.properties");
		ObsSys.starter = new Starter();
		ObsSysController[] ctl = new ObsSysController[1];
		SwingUtilities.invokeAndWait(() -> ctl[0] = new ObsSysController());
		ObsSys.starter.assignGuiController(ctl[0]);
		ObsSys.planner = new esa.neliota.observation.Planner(ObsSysPlannerJobsTest.plannerProps);

		Container c = select(ctl[0], "Starter");
		// Clicks the Starter buttons in this order, ending with INIT.
		for (String b : new String[] { "TEST", "MET", "STO", "TEL", "CAM", "INIT" }) ObsSysPlannerJobsTest.click(c, b);
		// Waits up to 90 s (900 × 100 ms) for the camera and telescope workers to appear.
		for (int i = 0; i < 900 && (ObsSys.camWorker == null || ObsSys.telWorker == null); i++) Thread.sleep(100);
		assertTrue(ObsSys.odStoWorker != null && ObsSys.camWorker != null && ObsSys.metLogger != null);

		// a TEST plan made and accepted by the Planner (the window's calls), kept as today's plan
		ObsSys.planner.setTelescopeEnabled(true);
		ObsSys.planner.setCameraEnabled(true);
		ObsSys.planner.setStorageEnabled(true);
		ObsSys.planner.setMeteoEnabled(true);
		ObsSys.planner.setGpsEnabled(true);
		ObsSys.planner.setFiltersToUse(2);
		ObsSys.planner.setObservationPlanMode(2);
		ObsSys.planner.plan(new esa.neliota.utilities.FullDate(2026, 12, 14));
		ObsSys.planner.saveObservationPlan();
		// Before 09:00 the night still belongs to the previous date: at 03:00, for example, the
		// previous day's compact date is used.
		String today = (ObsSys.getCurrentTime().CompareTimes(new FullTime(9, 0, 0.0)) < 0
				? ObsSys.getCurrentDate().getPreviousDay() : ObsSys.getCurrentDate()).toStringCompact();
		File r = new File(ObsSysPlannerJobsTest.dir, "Test/R/" + today);
		for (String fl : new String[] { "R", "I" }) {
			assertTrue(new File(ObsSysPlannerJobsTest.dir, "Test/" + fl + "/20261214").renameTo(new File(ObsSysPlannerJobsTest.dir, "Test/" + fl + "/" + today)));
		}

		c = select(ctl[0], "Observer");
		ObsSysPlannerJobsTest.click(c, "TEST Plan");
		ObsSysPlannerJobsTest.click(c, "Acquire Dark");	// refused before the plan is active
		assertTrue(logged(c, "Could not insert a Dark Block: no Observation Plan is active."));
		ObsSysPlannerJobsTest.click(c, "Activate Plan");
		assertTrue(ObsSys.observer.timeAdvanceCheck()[1] < 0);	// the plan of 14 December ended days ago
		ObsSysPlannerJobsTest.answer = "No";	// Repeat before the block has started, keeping its (no) contents
		ObsSysPlannerJobsTest.click(c, "Repeat");
		File moon = new File(r, "Moon/Moon_01");
		// Steps up to 40 blocks, 1.5 s apart, until the Moon block's red recording exists.
		for (int i = 0; i < 40 && !new File(moon, "Moon_RED.dat").exists(); i++) {
			ObsSysPlannerJobsTest.click(c, "Next");
			Thread.sleep(1500);
		}
		// Each listed block directory must hold the telescope position and weather files; on
		// failure the message lists what it holds.
		for (File d : new File[] { new File(r, "Flat/Flat_01"), moon, new File(ObsSysPlannerJobsTest.dir, "Test/I/" + today + "/Moon/Moon_01") }) {
			assertTrue(d + " " + java.util.Arrays.toString(d.list()), new File(d, "tel_position.properties").exists() && new File(d, "met_info.properties").exists());
		}
		assertEquals(10, frames(new File(r, "Flat/Flat_01/Flat_RED.dat")));	// "ACQUIRE 10", the recording ended with the block
		ObsSysPlannerJobsTest.click(c, "Suspend");
		assertFalse(enabled(c, "Next") || enabled(c, "Skip") || enabled(c, "Repeat"));
		assertTrue(enabled(c, "Abort"));
		ObsSysPlannerJobsTest.click(c, "Resume");
		assertTrue(enabled(c, "Next") && enabled(c, "Skip") && enabled(c, "Repeat"));
		ObsSysPlannerJobsTest.typed = "0.05";
		ObsSysPlannerJobsTest.click(c, "Change Exposure Time");
		ObsSysPlannerJobsTest.typed = null;
		// Polls for up to 5 s until the camera status reports the new exposure time.
		for (int i = 0; i < 50 && ObsSys.camWorker.getCameraStatus().get(0).exposureTime != 0.05; i++) Thread.sleep(100);
		assertEquals(0.05, ObsSys.camWorker.getCameraStatus().get(0).exposureTime, 1e-9);
		ObsSysPlannerJobsTest.click(c, "Repeat");	// mid-block, keeping Moon_01: the repeat goes to Moon_02
		// The count taken here is compared after later blocks to show that this recording stopped
		// growing.
		long moonFrames = frames(new File(moon, "Moon_RED.dat"));
		ObsSysPlannerJobsTest.answer = "Yes";
		// Each confirmation dialog shown from here on is answered Yes.
		ObsSysPlannerJobsTest.click(c, "Offset ON/OFF");
		ObsSysPlannerJobsTest.click(c, "Acquire Dark");	// the next block, recorded as the plan's darks are
		assertTrue(logged(c, "Inserted a new Dark Block."));
		ObsSysPlannerJobsTest.click(c, "Skip");
		File darkR = new File(r, "Dark/Dark_01");
		File darkI = new File(ObsSysPlannerJobsTest.dir, "Test/I/" + today + "/Dark/Dark_01");
		// Steps until the dark directories of both filters each hold a 10-frame recording.
		for (int i = 0; i < 40 && !(recorded(darkR) && recorded(darkI)); i++) {
			ObsSysPlannerJobsTest.click(c, "Next");
			Thread.sleep(1500);
		}
		assertTrue(recorded(darkR) && recorded(darkI));
		assertEquals(moonFrames, frames(new File(moon, "Moon_RED.dat")));	// its recording ended with it
		ObsSysPlannerJobsTest.click(c, "Abort");
		// Abort leaves the executed plan under the red filter's date directory.
		List<String> moonPositions = Files.readAllLines(new File(r, "ExecutedPlan/MoonPositions.txt").toPath());
		assertTrue(moonPositions.size() > 1);
		List<String> blocks = Files.readAllLines(new File(r, "ExecutedPlan/Blocks.txt").toPath());
		assertTrue(blocks.contains("BLOCK FLAT") && blocks.contains("BLOCK MOON") && blocks.contains("BLOCK DARK"));
		// Each BLOCK line must be followed directly by its START_UT line.
		for (int i = 0; i < blocks.size(); i++) {
			if (blocks.get(i).startsWith("BLOCK")) assertTrue(blocks.get(i), blocks.get(i + 1).startsWith("  START_UT"));
		}
	}
}
