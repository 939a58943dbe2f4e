package esa.neliota.observation.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** The telescope state window starts as the README runs it. */
public class TelStateTest {

	@Test(timeout = 30000)
	public void windowShowsTheTelescopeState() throws Exception {
		// main builds the window on the event thread and prints what it throws
		PrintStream err = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Auto-flush is on, so every line printed reaches the buffer before stderr is restored.
		System.setErr(new PrintStream(console, true));
		try {
			TelState.main(new String[0]);
			// An empty task queued after those of main returns only once they have run.
			SwingUtilities.invokeAndWait(() -> {});
		} finally {
			System.setErr(err);
		}
		assertEquals("", console.toString());

		Frame window = null;
		for (Frame f : Frame.getFrames()) {
			// The telescope state window is told apart by its TEL COORDS label.
			if (f.isVisible() && ObsSysPlannerJobsTest.shows(f, "TEL COORDS")) {
				window = f;
			}
		}
		assertTrue(window != null);
		window.dispose();
	}
}
