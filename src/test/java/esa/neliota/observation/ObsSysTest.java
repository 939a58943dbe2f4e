package esa.neliota.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esa.neliota.observation.gui.ObsSysController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.JTabbedPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The NELIOTA program starts as the README runs it: with conf/obssys.properties and the settings it names. */
public class ObsSysTest {

	// the Planner sets the site in TheSkyX while it is built: its stand-in on the port of conf/planner.properties
	private static Process theSkyX;

	@BeforeClass
	public static void startTheSkyX() throws Exception {
		// The fixed port 3040 must match the one in conf/planner.properties.
		theSkyX = new ProcessBuilder("stubs/theskyx", "3040").redirectErrorStream(true)
				.redirectOutput(new File("target/theskyx-obssys.log")).start();
		// Waits up to 10 s for the port. If it never opens, setup ends without error and the test
		// fails later.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", 3040)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopTheSkyX() throws Exception {
		theSkyX.destroy();
		theSkyX.waitFor();
	}

	/**
	 * Depth-first search that returns the first JTabbedPane found.
	 */
	static JTabbedPane tabs(Component c) {
		if (c instanceof JTabbedPane) {
			return (JTabbedPane) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JTabbedPane found = tabs(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test(timeout = 60000)
	public void mainWindowWithItsTabsAndTheLogFile() throws Exception {
		// the log file named in conf/obssys.properties: a developer's own is put back afterwards
		File log = new File("logs/obssys.log");
		// Any existing log is read before the program starts writing to it.
		byte[] saved = log.exists() ? Files.readAllBytes(log.toPath()) : null;
		PrintStream err = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Captures standard error with autoflush: a clean start must print nothing there.
		System.setErr(new PrintStream(console, true));
		try {
			// from the main thread, as the program starts: main builds the window on the event thread
			ObsSys.main(new String[0]);
			// Restored before the assertions so their failures are not captured. The finally block
			// restores it again on any exception.
			System.setErr(err);
			assertEquals("", console.toString());

			ObsSysController window = null;
			// Takes the last visible ObsSysController. With none, window stays null and the next
			// line throws.
			for (Frame f : Frame.getFrames()) {
				if (f instanceof ObsSysController && f.isVisible()) {
					window = (ObsSysController) f;
				}
			}
			JTabbedPane pane = tabs(window.getContentPane());
			String[] titles = {"Home", "Starter", "Planner", "Observer", "Help"};
			assertEquals(titles.length, pane.getTabCount());
			for (int i = 0; i < titles.length; i++) {
				assertEquals(titles[i], pane.getTitleAt(i));
			}
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Added display logging."));
			window.dispose();
		} finally {
			System.setErr(err);
			if (saved != null) {
				Files.write(log.toPath(), saved);
			} else if (log.delete()) {
				// File.delete fails on a non-empty directory, so logs/ is removed only when the
				// log was its only file.
				log.getParentFile().delete();
			}
		}
	}
}
