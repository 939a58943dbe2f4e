package modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.junit.Test;

/** The Kryoneri program starts as the README runs it: conf/observation.properties, then the login dialog. */
public class KOSTest {

	private static <T> List<T> find(Component c, Class<T> type, List<T> found) {
		if (type.isInstance(c)) {
			found.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				find(child, type, found);
			}
		}
		return found;
	}

	@Test(timeout = 60000)
	public void loginOpensTheMainWindowAndTheLogFile() throws Exception {
		// the log file named in conf/observation.properties: a developer's own is put back afterwards
		File log = new File("logs/kos.log");
		byte[] saved = log.exists() ? Files.readAllBytes(log.toPath()) : null;
		// the observer logs in through the dialog; any other dialog is closed and reported
		List<String> otherDialogs = new ArrayList<String>();
		Timer login = new Timer(200, e -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					if (!"Observer Login".equals(((JDialog) w).getTitle())) {
						otherDialogs.add(((JDialog) w).getTitle());
						w.dispose();
						continue;
					}
					find(w, JTextField.class, new ArrayList<JTextField>()).get(0).setText("Test");
					for (AbstractButton b : find(w, AbstractButton.class, new ArrayList<AbstractButton>())) {
						if (UIManager.getString("OptionPane.okButtonText").equals(b.getText())) {
							b.doClick();
						}
					}
				}
			}
		});
		PrintStream err = System.err;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		System.setErr(new PrintStream(console, true));
		login.start();
		try {
			// on the event thread, where Swing wants the windows built; the login dialog runs its own event loop
			SwingUtilities.invokeAndWait(() -> KOS.main(new String[0]));
			login.stop();
			System.setErr(err);
			assertEquals("", console.toString());
			assertEquals(new ArrayList<String>(), otherDialogs);

			assertTrue(KOS.gui.isVisible());
			JTabbedPane pane = find(KOS.gui.getContentPane(), JTabbedPane.class, new ArrayList<JTabbedPane>()).get(0);
			assertEquals("Home", pane.getTitleAt(0));
			assertEquals("Starter", pane.getTitleAt(1));
			assertTrue(new String(Files.readAllBytes(log.toPath())).contains("Logged in as Test"));
			KOS.gui.dispose();
		} finally {
			login.stop();
			System.setErr(err);
			if (saved != null) {
				Files.write(log.toPath(), saved);
			} else if (log.delete()) {
				log.getParentFile().delete();
			}
		}
	}
}
