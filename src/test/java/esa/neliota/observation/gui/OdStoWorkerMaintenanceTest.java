package esa.neliota.observation.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import esa.neliota.observation.OdStoWorker;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Storage roots created, and Storage Maintenance opened as the STO INIT opens it: table, Delete after confirmation, Close. */
public class OdStoWorkerMaintenanceTest {

	/**
	 * The folder and everything under it are deleted after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Timer answerer;

	@After
	public void stop() {
		if (answerer != null) { answerer.stop(); }
	}

	@Test
	public void listsDeletesAndCloses() throws Exception {
		String root = tmp.getRoot().getAbsolutePath();
		// Each key maps to root/<key>, and none of those directories exists yet.
		PrintWriter pw = new PrintWriter(root + "/storage.properties");
		for (String key : new String[] { "RootObservationTest_R", "RootObservationTest_I", "RootDetectionTest", "RootObservationReal_R", "RootObservationReal_I", "RootDetectionReal" }) {
			pw.println(key + "=" + root + "/" + key);
		}
		pw.close();
		for (String filter : new String[] { "R", "I" }) {
			File moon = new File(root + "/RootObservationTest_" + filter + "/20261201/Moon");
			moon.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(moon, "frames.dat"));
			// 1 << 20 = 1,048,576 zero bytes.
			out.write(new byte[1 << 20]);
			out.close();
		}

		answerer = new Timer(300, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					if (!ObsSysStarterTest.click((Container) w, "Yes")) { ObsSysStarterTest.click((Container) w, "OK"); }
				}
			}
		});
		answerer.start();

		// the calls Starter.testStorage makes for TEST mode when the user accepts maintenance
		OdStoWorker sto = new OdStoWorker(root + "/storage.properties");
		assertTrue(new File(root + "/RootDetectionReal").isDirectory()); // missing roots are created
		// The same argument 2 goes to loadExistingPlans and openStorageMaintenance.
		assertTrue(sto.loadExistingPlans(2));
		SwingUtilities.invokeAndWait(() -> sto.openStorageMaintenance(2));

		OdStoWorkerMaintenance[] win = new OdStoWorkerMaintenance[1];
		for (Frame f : Frame.getFrames()) { if (f instanceof OdStoWorkerMaintenance && f.isShowing()) { win[0] = (OdStoWorkerMaintenance) f; } }
		JTable table = ObsSysStarterTest.find(win[0], JTable.class).get(0);
		assertEquals(1, table.getRowCount());
		assertEquals("20261201", table.getValueAt(0, 0));
		assertEquals("0.00", table.getValueAt(0, 2));

		// If Delete opens a modal confirmation, that dialog's nested event loop lets the timer
		// press Yes before doClick returns.
		SwingUtilities.invokeAndWait(() -> { table.setRowSelectionInterval(0, 0); ObsSysStarterTest.click(win[0], "Delete"); });
		assertEquals(0, table.getRowCount());
		assertFalse(new File(root + "/RootObservationTest_R/20261201").exists());
		assertFalse(new File(root + "/RootObservationTest_I/20261201").exists());

		SwingUtilities.invokeAndWait(() -> ObsSysStarterTest.click(win[0], "Close"));
		// dispose makes the frame no longer displayable.
		assertFalse(win[0].isDisplayable());
	}
}
