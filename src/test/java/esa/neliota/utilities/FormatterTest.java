/*
 * Exercises Formatter in three ways. Editing with no open file returns -1 and sets a message. A
 * signed 3-wide, 2-high cube of two frames loads back as flat arrays in a fixed pixel order. An
 * EventRecord round trip writes a red and a near-infrared FITS sequence with EventRecord2Fits,
 * reads both with Fits2Record, and compares frames, ROIs, positions, magnitudes, lunar
 * coordinates, classes, flags and timing. That round trip also shows that no background file is
 * written when no background image was set. It also shows that a missing second file makes
 * Fits2Record return LOAD_FITS_ERROR. Each Formatter call reports status as an int, with 0 for
 * success.
 */
package esa.neliota.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import esa.neliota.dataModels.EventRecord;

import java.io.File;
import java.util.ArrayList;

import nom.tam.fits.Fits;
import nom.tam.fits.ImageHDU;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FormatterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void editingWithoutAFileFails() {
		Formatter ed = new Formatter();
		assertEquals(-1, ed.editKeyword("OBJECT", "x", "y"));
		assertEquals(-1, ed.updateFitsFile());
		// Both calls fail for the same reason, and the message records it.
		assertEquals("No file is open.", ed.getMessage());
	}

	@Test
	public void signedCubeLoadsWithoutRotationWhenWidthDiffersFromHeight() throws Exception {
		int width = 3, height = 2, frames = 2;
		// Pixel values encode their place as 100·t + 10·x + y.
		int[][][] cube = new int[frames][width][height];	// NAXIS2 = width, NAXIS1 = height
		for (int t = 0; t < frames; t++)
			for (int x = 0; x < width; x++)
				for (int y = 0; y < height; y++)
					cube[t][x][y] = 100 * t + 10 * x + y;
		String file = new File(tmp.getRoot(), "cube.fits").getPath();
		Fits fits = new Fits();
		fits.addHDU(new ImageHDU(ImageHDU.manufactureHeader(new nom.tam.fits.ImageData(cube)), new nom.tam.fits.ImageData(cube)));
		fits.write(new File(file));
		fits.close();

		Formatter f = new Formatter();
		assertEquals(0, f.loadFitsFile(file));
		ArrayList<int[]> images = f.loadImagesFromFits();
		assertEquals(frames, images.size());
		// Frame 0 comes back row by row: y = 0 gives x = 0..2 as 0, 10, 20, then y = 1 gives 1,
		// 11, 21, so index = y·width + x.
		assertArrayEquals(new int[] {0, 10, 20, 1, 11, 21}, images.get(0));
		assertArrayEquals(new int[] {100, 110, 120, 101, 111, 121}, images.get(1));
	}

	@Test
	public void eventRecordWrittenToFitsIsReadBack() throws Exception {
		int width = 5, height = 4;
		EventRecord ev = new EventRecord(2, width, height, 2);
		ev.eventDate = new FullDate(2017, 6, 1);
		ev.eventTime = new FullTime(20, 30, 15.5);
		ev.setImageSequenceStart(new TimePoint(new FullDate(2017, 6, 1), new FullTime(20, 30, 15.0)), EventRecord._FILTER_RED);
		ev.setImageSequenceStart(new TimePoint(new FullDate(2017, 6, 1), new FullTime(20, 30, 15.0)), EventRecord._FILTER_NIR);
		// Two frames per filter: red pixel k of frame t is 100·t + k, near-infrared is 60000 −
		// 100·t − k.
		for (int t = 0; t < 2; t++) {
			int[] r = new int[width * height];
			int[] i = new int[width * height];
			for (int k = 0; k < r.length; k++) {
				r[k] = 100 * t + k;
				i[k] = 60000 - 100 * t - k;
			}
			ev.addFramesToSequence(r, i);
		}
		ev.flagR = true;
		ev.flagI = true;
		ev.roiR = new ROI(1, 3, 0, 2);
		ev.roiI = new ROI(0, 2, 1, 3);
		ev.mean_eventPosR = new double[] {2.0, 1.0};
		ev.mean_eventPosI = new double[] {1.5, 2.0};
		ev.Rmagnitude = 10.5;
		ev.Imagnitude = 9.25;
		ev.lunarLong = 33.5;
		ev.lunarLat = -4.25;
		ev.software_class = "MS";
		ev.operator_class = "DB";
		ev.software_flag = true;
		ev.standardStarName = "HD 1234";
		ev.exposureTime = 0.04;
		ev.frameRate = 30.0;
		ev.eventDuration = 0.2;
		// These counts are set apart from the two frames added per filter and must come back
		// unchanged as 2 and 1.
		ev.setNFramesR(2);
		ev.setNFramesI(1);
		ev.nHeadFrames = 3;

		String dir = tmp.getRoot().getPath();
		Formatter out = new Formatter();
		// Passing getMessage as the assertion text shows Formatter's own reason when the write
		// fails.
		assertEquals(out.getMessage(), 0, out.EventRecord2Fits(ev, dir, "ev"));
		// Output names join the given base "ev" with Formatter's prefix and extension constants.
		String fileR = dir + "/ev" + Formatter.prefix_RED_seq + Formatter.fileExtension;
		String fileI = dir + "/ev" + Formatter.prefix_NIR_seq + Formatter.fileExtension;
		assertTrue(new File(fileR).isFile());
		// no background or difference images were given, so none is written
		assertFalse(new File(dir, "ev" + Formatter.prefix_RED_background + Formatter.fileExtension).exists());

		Formatter in = new Formatter();
		assertEquals(in.getMessage(), 0, in.Fits2Record(fileR, fileI));
		EventRecord back = in.getEventRecord();
		assertNotNull(back);
		assertEquals(width, back.width);
		assertEquals(height, back.height);
		// Only the first 23 characters are compared, down to the milliseconds: 15.5 s becomes
		// 15.500.
		assertEquals("2017-06-01T20:30:15.500", back.getEventTime().toStringFITS().substring(0, 23));
		assertTrue(back.flagR && back.flagI);
		assertEquals(2, back.getNFramesR());
		assertEquals(1, back.getNFramesI());
		assertEquals(3, back.nHeadFrames);
		assertEquals(0.2, back.eventDuration, 1e-9);
		assertEquals(ev.roiR.toString(), back.roiR.toString());
		assertEquals(ev.roiI.toString(), back.roiI.toString());
		assertArrayEquals(ev.mean_eventPosR, back.mean_eventPosR, 1e-9);
		assertArrayEquals(ev.mean_eventPosI, back.mean_eventPosI, 1e-9);
		assertEquals(10.5, back.Rmagnitude, 1e-9);
		assertEquals(9.25, back.Imagnitude, 1e-9);
		assertEquals(33.5, back.lunarLong, 1e-9);
		assertEquals(-4.25, back.lunarLat, 1e-9);
		assertEquals("MS", back.software_class);
		assertEquals("DB", back.operator_class);
		assertTrue(back.software_flag);
		// operator_flag was never set, so it must come back false.
		assertFalse(back.operator_flag);
		assertEquals("HD 1234", back.standardStarName);
		assertEquals(0.04, back.exposureTime, 1e-9);
		assertEquals(2, back.eventFramesR.size());
		for (int t = 0; t < 2; t++) {
			assertArrayEquals(ev.eventFramesR.get(t), back.eventFramesR.get(t));
			assertArrayEquals(ev.eventFramesI.get(t), back.eventFramesI.get(t));
		}
		assertEquals(Formatter.LOAD_FITS_ERROR, in.Fits2Record(fileR, dir + "/missing.fits"));
	}
}
