/*
 * Checks checkSimilarFitsFiles on FITS frames and on properties files. writeFrame creates a 2 × 2
 * image, exports it, reopens it and overwrites DATE, asserting 0 at each step. Files with equal
 * pixels but different DATE count as similar; changing one pixel, or naming a file that does not
 * exist, makes the check false. For properties files, Properties.store writes a timestamp comment
 * line. The 1.1 s pause makes those comments differ, yet equal contents still compare similar,
 * while a changed value does not.
 */
package esa.neliota.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesSimilarityTesterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String writeFrame(String name, int[] img, String date) {
		String file = new File(tmp.getRoot(), name).getPath();
		Formatter f = new Formatter();
		// The timestamp is added first and DATE is then overwritten in the saved file, so only the
		// given date ends up in the header.
		assertEquals(0, f.createNewFitsStructure(true, 2, 2, img));
		assertEquals(0, f.addFileCreationTimestamp());
		assertEquals(0, f.exportToFitsFile(file));
		assertEquals(0, f.loadFitsFile(file));
		assertEquals(0, f.editKeyword("DATE", date, "file creation date"));
		assertEquals(0, f.updateFitsFile());
		return file;
	}

	@Test
	public void fitsFilesDifferingOnlyInDateAreSimilar() {
		String a = writeFrame("a.fits", new int[] {1, 2, 3, 4}, "2017-01-01T00:00:00");
		String b = writeFrame("b.fits", new int[] {1, 2, 3, 4}, "2018-05-05T12:00:00");
		String c = writeFrame("c.fits", new int[] {1, 2, 3, 5}, "2017-01-01T00:00:00");
		assertTrue(FilesSimilarityTester.checkSimilarFitsFiles(a, b));
		assertFalse(FilesSimilarityTester.checkSimilarFitsFiles(a, c));
		assertFalse(FilesSimilarityTester.checkSimilarFitsFiles(a, a + ".missing"));
	}

	@Test
	public void propertiesFilesIgnoreTheirDateComment() throws Exception {
		Properties p = new Properties();
		p.setProperty("Target", "Moon");
		File a = tmp.newFile("a.properties");
		File b = tmp.newFile("b.properties");
		try (OutputStream out = new FileOutputStream(a)) { p.store(out, "plan"); }
		// More than a second apart, so the timestamp comment of b differs from that of a.
		Thread.sleep(1100);
		try (OutputStream out = new FileOutputStream(b)) { p.store(out, "plan"); }
		assertTrue(FilesSimilarityTester.checkSimilarFitsFiles(a.getPath(), b.getPath()));
		p.setProperty("Target", "Sun");
		try (OutputStream out = new FileOutputStream(b)) { p.store(out, "plan"); }
		assertFalse(FilesSimilarityTester.checkSimilarFitsFiles(a.getPath(), b.getPath()));
	}
}
