/*
 * Tests that OdStoIF reads back a recording built in a temporary folder. The test writes two
 * frames, each holding 16-bit pixels and then metadata chunks, all in little-endian order, along
 * with a matching properties file. It then loads the properties, counts the frames, opens the
 * reader and reads each frame. For each one it checks the pixels and the time derived from its
 * timestamp ticks. A third read must report the nominal end of file.
 */
package esa.neliota.external;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.TimePoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OdStoIFTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final int W = 4, H = 3;
	/**
	 * 4 x 3 pixels at 2 bytes give 24, and putFrame adds 8 + 16 + 8 + 8 = 40 metadata bytes, so a
	 * frame is 64 bytes.
	 */
	private static final int FRAME_BYTES = 2 * W * H + 40;

	/** One frame as the Andor recorder writes it: pixels, then the metadata chunks. */
	private static void putFrame(ByteBuffer b, int first, long ticks) {
		// The second frame starts at 40000, above the signed short range, so reading it back as
		// 40000 shows the pixels are decoded as unsigned.
		for (int i = 0; i < W * H; i++)
			b.putShort((short) (first + i));
		b.putInt(0).putInt(2 * W * H + 4);          // frame chunk: CID, length
		b.putLong(ticks).putInt(1).putInt(12);      // timestamp, CID, tick length
		b.putShort((short) (2 * W)).put((byte) 0).put((byte) 0).putShort((short) W).putShort((short) H);
		b.putInt(7).putInt(10);                     // file info CID, length
	}

	private File writeProperties(String name) throws IOException {
		File f = tmp.newFile(name);
		PrintWriter pw = new PrintWriter(f);
		pw.println("ImageSizeBytes=" + FRAME_BYTES);
		pw.println("AOIWidth=" + W);
		pw.println("AOIHeight=" + H);
		// Option index 4 maps to a binning of 8, as checked after loading.
		pw.println("binning_optionIndex=4");
		pw.println("PixelEncoding_optionIndex=2");
		pw.println("shutter_optionIndex=0");
		pw.println("readoutRate_optionIndex=1");
		pw.println("TimeStampClockFrequency=1000");
		pw.println("ExposureTime=0.02");
		pw.println("FrameRate=30");
		pw.println("temperature=-0.5");
		pw.println("CameraZeroPoint=2017/06/01 20:00:00.000");
		pw.println("filter=RED");
		pw.close();
		return f;
	}

	@Test
	public void readsTheFramesAndTimesOfARecording() throws IOException {
		File dat = tmp.newFile("rec_RED.dat");
		// The buffer holds exactly two frames, 128 bytes, so the frame count should be 2.
		ByteBuffer b = ByteBuffer.allocate(2 * FRAME_BYTES).order(ByteOrder.LITTLE_ENDIAN);
		putFrame(b, 100, 250);
		putFrame(b, 40000, 1500);
		FileOutputStream out = new FileOutputStream(dat);
		out.write(b.array());
		out.close();
		File propFile = writeProperties("rec_RED.properties");

		OdStoIF sto = new OdStoIF();
		assertEquals(OdStoIF.SUCCESS, sto.loadRecordingProperties(propFile.getPath()));
		RecordingProperties p = sto.getRecordingProperties();
		assertEquals(8, RecordingProperties.getBinningValue(p.binning_optionIndex));
		// The zero point splits at its space into the date and time parts.
		String[] zero = p.CameraZeroPoint.split(" ");
		TimePoint zeroPoint = new TimePoint(new FullDate(zero[0], "/"), new FullTime(zero[1], ":"));

		sto.setImageBufferSize(p.ImageSizeBytes);
		assertEquals(2, sto.getNumberOfFrames(dat.getPath()));
		assertEquals(OdStoIF.SUCCESS, sto.OpenFramesReader(dat.getPath(), p.ImageSizeBytes, p.AOIWidth * p.AOIHeight, 1));
		int[] frame = new int[W * H];
		int[] expected = new int[W * H];

		assertEquals(OdStoIF.SUCCESS, sto.ReadFrame(frame));
		for (int i = 0; i < W * H; i++)
			expected[i] = 100 + i;
		assertArrayEquals(expected, frame);
		// At 1000 Hz, 250 ticks add 0.250 s to the zero point, and the second frame's 1500 ticks
		// add 1.500 s.
		assertEquals("2017-06-01 20:00:00.250",
				sto.convertTimestampToDateTime(p.TimeStampClockFrequency, zeroPoint, 0).toString());

		assertEquals(OdStoIF.SUCCESS, sto.ReadFrame(frame));
		for (int i = 0; i < W * H; i++)
			expected[i] = 40000 + i;
		assertArrayEquals(expected, frame);
		assertEquals("2017-06-01 20:00:01.500",
				sto.convertTimestampToDateTime(p.TimeStampClockFrequency, zeroPoint, 0).toString());

		assertEquals(OdStoIF.EOF_NOMINAL, sto.ReadFrame(frame));
		sto.CloseFramesReader();
	}
}
