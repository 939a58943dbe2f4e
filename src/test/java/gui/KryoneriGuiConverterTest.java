package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import modules.FitsConverter;
import modules.FitsEditor;
import modules.KOS;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The FITS tab as the window joins it (run under Xvfb): the converter of a
 * camera server recording and of an Andor Solis spool directory, and the
 * header editor with Save and Cancel.
 */
public class KryoneriGuiConverterTest {

	/**
	 * Each test gets its own fresh folder, so output counts like out.list() see only files that
	 * test wrote.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Small enough that a pixel value 1000 + 100*k + 10*y + x still shows its frame, row and
	 * column. For example, frame 2, row 0, column 7 gives 1207.
	 */
	private static final int W = 8, H = 6;

	// One frame as the camera writes it: W*H little-endian uint16 pixels and the 40-byte Andor footer
	private static byte[] frame(int k, long ticks) {
		// 2*8*6 pixel bytes + 40 footer bytes = 136 bytes, the same ImageSizeBytes the properties
		// and ini files declare.
		ByteBuffer b = ByteBuffer.allocate(2 * W * H + 40).order(ByteOrder.LITTLE_ENDIAN);
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				b.putShort((short) (1000 + 100 * k + 10 * y + x));
		// These footer puts total exactly 40 bytes: 4+4+8+4+4, then four shorts (8), then 4+4. The
		// second int repeats the pixel byte count (96), and the long is the tick stamp.
		b.putInt(0).putInt(2 * W * H).putLong(ticks).putInt(1).putInt(12);
		b.putShort((short) (2 * W)).putShort((short) 0).putShort((short) W).putShort((short) H).putInt(7).putInt(8);
		return b.array();
	}

	private static void write(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
	}

	/**
	 * getDeclaredField sees only fields declared on the runtime class itself, not on its
	 * superclasses.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * The Fits is closed before returning. The Header stays readable because all cards are already
	 * in memory.
	 */
	private static Header header(File f) throws Exception {
		Fits fits = new Fits(f);
		Header h = fits.getHDU(0).getHeader();
		fits.close();
		return h;
	}

	/**
	 * Polls for up to 200 * 50 ms = 10 s and returns null on timeout, so the caller's
	 * assertNotNull names the failure. The window is disposed so a later search cannot find it
	 * again.
	 */
	private static KryoneriGuiConverterProgress.ProgressPanel waitForProgressDone() throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Frame fr : Frame.getFrames())
				if (fr instanceof KryoneriGuiConverterProgress && fr.isShowing()) { // not while it is being built
					KryoneriGuiConverterProgress.ProgressPanel p = (KryoneriGuiConverterProgress.ProgressPanel)
							((KryoneriGuiConverterProgress) fr).getContentPane().getComponent(0);
					if (p.lblMessage.getText().endsWith("Done!")) {
						fr.dispose();
						return p;
					}
				}
			Thread.sleep(50);
		}
		return null;
	}

	// Job 7: a recording (.dat with its .properties and the obs/tel/met info files beside it) chosen with
	// an output directory and prefix, Reverse ticked, Convert: one FITS file per frame with all the cards.
	@Test
	public void convertsRecordingToOneFitsPerFrame() throws Exception {
		// The .dat and its companion files must share one folder, because the converter looks for
		// them beside the recording.
		File rec = tmp.newFolder("rec"), out = tmp.newFolder("out");
		try (FileOutputStream o = new FileOutputStream(new File(rec, "run_RED.dat"))) {
			for (int k = 0; k < 3; k++)
				o.write(frame(k, 1000000L + 100000L * k));
		}
		// ImageSizeBytes must equal what frame() writes (136), or frames would be split at the
		// wrong offsets.
		write(new File(rec, "run_RED.properties"), "ImageSizeBytes=" + (2 * W * H + 40) + "\nAOIWidth=" + W + "\nAOIHeight=" + H
				+ "\nbinning_optionIndex=1\nPixelEncoding_optionIndex=2\nshutter_optionIndex=1\nreadoutRate_optionIndex=3\n"
				+ "TimeStampClockFrequency=100000000\nExposureTime=0.5\nFrameRate=2.0\ntemperature=-0.3\n"
				+ "CameraZeroPoint=2024/03/05 21:10:00.000\nfilter=R\n");
		write(new File(rec, "tel_position.properties"), "RightAscension=5.575\nDeclination=22.0145\nHourAngle=1.25\nEpoch=2000.0\n"
				+ "SiderealTime=6.825\nUniversalTime=21.1667\nYear=2024.177\nAirmass=1.12\nAzimuth=0\nAltitude=0\nRATrackOffset=0\nDecRateOffset=0\n");
		write(new File(rec, "met_info.properties"), "Temperature=8.40\nHumidity=55.00\nWindAverageSpeed=3.20\nWindDirection=270.00\nAirPressure=880.50\n");
		write(new File(rec, "obs_info.properties"), "OBJECT=M1\nOBSTYPE=OBJECT\nOBSERVER=Ann Smith\nOPERATOR=Bob Jones\n");

		// The converter field is set through reflection because the file choosers that normally
		// set it are not driven here.
		KryoneriGuiConverter panel = new KryoneriGuiConverter();
		// what the raw file and output directory choosers do once a path is chosen
		FitsConverter converter = KOS.getConverter();
		Field fc = KryoneriGuiConverter.class.getDeclaredField("converter");
		fc.setAccessible(true);
		fc.set(panel, converter);
		converter.setInputChunk(new File(rec, "run_RED.dat").getPath());
		converter.setOutputDirectory(out.getPath());
		((AbstractButton) field(panel, "chckReverse")).doClick();
		((JTextField) field(panel, "txtPrefix")).setText("m1");
		((AbstractButton) field(panel, "btnConvert")).doClick();

		KryoneriGuiConverterProgress.ProgressPanel progress = waitForProgressDone();
		assertNotNull("the progress window reaches Done!", progress);
		// 3 frames written means 3 steps, and the bar must be full at Done!.
		assertEquals(3, progress.bar.getMaximum());
		assertEquals(3, progress.bar.getValue());
		String[] names = out.list();
		Arrays.sort(names);
		// The numbering starts at 00001 and is zero-padded to five digits after the prefix and an
		// underscore.
		assertEquals(Arrays.asList("m1_00001.fits", "m1_00002.fits", "m1_00003.fits"), Arrays.asList(names));

		Header h = header(new File(out, "m1_00003.fits"));
		// Frame 3 has 1,000,000 + 2*100,000 = 1,200,000 ticks. At 100,000,000 ticks per second
		// that is 0.012 s after CameraZeroPoint.
		assertEquals("2024-03-05T21:10:00.012", h.getStringValue("DATE-OBS"));
		assertEquals("R", h.getStringValue("FILTER"));
		// binning_optionIndex=1 in the properties is expected to give a binning of 2.
		assertEquals(2, h.getIntValue("XBINNING"));
		assertEquals(0.5, h.getDoubleValue("EXPTIME"), 1e-9);
		assertEquals(5.575, h.getDoubleValue("RA"), 1e-9);
		assertEquals(8.4, h.getDoubleValue("AIRTEMP"), 1e-9);
		assertEquals("M1", h.getStringValue("OBJECT"));
		assertEquals("Bob Jones", h.getStringValue("OPERATOR"));
		// Reverse: the frame is read bottom row first, so the stored first pixel is the top row's last one
		Fits fits = new Fits(new File(out, "m1_00003.fits"));
		short[][] data = (short[][]) fits.getHDU(0).getKernel();
		fits.close();
		// The kernel holds the stored signed shorts, so 32768 is added back. Frame 3 is k=2, and
		// its top row (y=0) last pixel is 1000+200+7 = 1207.
		assertEquals(1200 + W - 1, data[0][0] + 32768);
	}

	// Job 7, Solis: a spool directory with its acquisitionmetadata.ini and "Spooled files.sifx"; the
	// acquisition time comes from stubs/AndorSifReader.exe (conf/converter.properties ExecDirPath).
	@Test
	public void convertsSolisSpoolDirectory() throws Exception {
		File dir = tmp.newFolder("solis"), out = tmp.newFolder("sout");
		// Two spool files with two frames each, matching ImagesPerFile = 2, give four FITS files.
		for (int c = 0; c < 2; c++)
			try (FileOutputStream o = new FileOutputStream(new File(dir, String.format("%010dspool.dat", c)))) {
				// Tick stamps here are tiny and do not move DATE-OBS. The time comes from the
				// .sifx file, so the expected value has no fraction.
				o.write(frame(2 * c, 5));
				o.write(frame(2 * c + 1, 6));
			}
		write(new File(dir, "acquisitionmetadata.ini"), "[data]\nAOIHeight = " + H + "\nAOIWidth = " + W
				+ "\nPixelEncoding = Mono16\nImageSizeBytes = " + (2 * W * H + 40) + "\n[multiimage]\nImagesPerFile = 2\n");
		File spool = new File(dir, "Spooled files.sifx");
		write(spool, "spool");
		spool.setLastModified(1709673000000L); // 2024-03-05 21:10:00 UT

		FitsConverter converter = KOS.getConverter();
		converter.setInputDirectory(dir.getPath());
		converter.setOutputDirectory(out.getPath());
		converter.setFilenamePrefix("sol");
		// convertSolisFiles returns 0 on success.
		assertEquals(0, converter.convertSolisFiles(dir.getPath(), out.getPath(), "sol"));

		assertEquals(4, out.list().length);
		assertEquals("2024-03-05T21:10:00", header(new File(out, "sol_00004.fits")).getStringValue("DATE-OBS"));
	}

	// Job 8: open a FITS file, edit / insert / delete a keyword, add history, Save changes the file on
	// disk; Cancel drops unsaved edits: the table empties and a later Save writes nothing.
	@Test
	public void editsHeaderSavesAndCancels() throws Exception {
		File f = new File(tmp.getRoot(), "img.fits");
		// The test FITS is built with the same formatter the camera path uses, so the editor sees
		// the usual camera cards.
		esa.neliota.utilities.Formatter maker = new esa.neliota.utilities.Formatter();
		maker.createNewFitsStructure(true, W, H, new int[W * H]);
		maker.addCameraFields(0.5, 2.0, "R");
		assertEquals(0, maker.exportToFitsFile(f.getPath()));

		// A new editor is installed before the panel is built, so no edit state carries over from
		// other tests.
		KOS.editor = new FitsEditor();
		KryoneriGuiConverter panel = new KryoneriGuiConverter();
		DefaultTableModel table = (DefaultTableModel) field(panel, "keywordModel");
		((JTextField) field(panel, "txtInputFile")).setText(f.getPath());
		((AbstractButton) field(panel, "btnOpen")).doClick();
		assertTrue(table.getRowCount() > 0);

		// If FILTER is absent, filterRow stays -1 and getKeyword below is given -1.
		int filterRow = -1;
		for (int r = 0; r < table.getRowCount(); r++)
			if ("FILTER".equals(table.getValueAt(r, 0)))
				filterRow = r;
		// Edit, Insert, Delete, History and Save, as the panel calls the editor after its dialogs
		assertEquals("FILTER", KOS.editor.getKeyword(filterRow)[0]);
		assertEquals(0, KOS.editor.editActiveKeyword("V", "filter band"));
		assertEquals(0, KOS.editor.insertKey("SEEING", "1.3", "seeing"));
		String[][] keys = KOS.editor.getAllHeaderKeywords();
		int expRow = -1;
		for (int r = 0; r < keys.length; r++)
			if ("EXPTIME".equals(keys[r][0]))
				expRow = r;
		// The returned value is unused. The call only makes EXPTIME the active keyword for the
		// delete that follows.
		KOS.editor.getKeyword(expRow);
		assertEquals(0, KOS.editor.deleteActiveKeyword());
		assertEquals(0, KOS.editor.addHistory("checked"));
		assertEquals(0, KOS.editor.saveCloseFits());

		Header h = header(f);
		assertEquals("V", h.getStringValue("FILTER"));
		assertEquals("1.3", h.getStringValue("SEEING"));
		assertTrue(!h.containsKey("EXPTIME"));
		assertTrue(h.findCard("HISTORY") != null);

		// Cancel after an edit: nothing of it reaches the file
		((AbstractButton) field(panel, "btnOpen")).doClick();
		KOS.editor.getKeyword(filterRow);
		KOS.editor.editActiveKeyword("B", "filter band");
		// The file is captured before Cancel so the byte comparison below proves nothing was
		// written.
		byte[] before = Files.readAllBytes(f.toPath());
		((AbstractButton) field(panel, "btnCancel")).doClick();
		assertEquals(0, table.getRowCount());
		// After Cancel, Save must report failure rather than writing the discarded edit.
		assertNotEquals(0, KOS.editor.saveCloseFits());
		assertTrue(Arrays.equals(before, Files.readAllBytes(f.toPath())));
		assertEquals("V", header(f).getStringValue("FILTER"));
	}
}
