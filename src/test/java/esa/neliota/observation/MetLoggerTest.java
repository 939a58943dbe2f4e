/*
 * Feeds MetLogger a weather file of key="value"; lines, has it write the meteo properties file
 * into a block directory, and reads that file back through MetInfo and Properties. The default
 * time zone is forced to UTC for each test and restored afterwards, so the logged time does not
 * depend on the machine. The second test checks the exact messages for a missing data file and for
 * a missing target directory.
 */
package esa.neliota.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import esa.neliota.external.MetIF;
import esa.neliota.external.MetInfo;
import esa.neliota.external.OdStoIF;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetLoggerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TimeZone savedZone;

	@Before
	public void utc() {
		savedZone = TimeZone.getDefault();
		// The zone is set to UTC so the expected logged time is the same on every machine. The
		// original zone is saved first so restoreZone can put it back.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(savedZone);
	}

	/**
	 * The date is dd/MM/yyyy and the hour has no leading zero. The numeric values reappear in the
	 * MetInfo fields checked below.
	 */
	private File weatherFile() throws IOException {
		File f = tmp.newFile("weather.txt");
		PrintWriter pw = new PrintWriter(f);
		pw.println("imerominia=\"01/06/2017\";");
		pw.println("ora=\"9:05:30\";");
		pw.println("outsideTemp=\"21.4\";");
		pw.println("outsideHumidity=\"55\";");
		pw.println("wind10Avg=\"12.9\";");
		pw.println("moires=\"225\";");
		pw.println("barometer=\"1013.2\";");
		pw.close();
		return f;
	}

	@Test
	public void logsTheStationDataForMetInfo() throws IOException {
		MetLogger met = new MetLogger();
		assertEquals(MetIF.SUCCESS, met.connect(weatherFile().getPath()));
		assertTrue(met.isConnected());

		File block = tmp.newFolder("block_01");
		assertTrue(met.getMessage(), met.logMeteoInfo(block.getPath()));

		// The output path is the block directory joined with OdStoIF.metInfoFilename.
		String written = block.getPath() + "/" + OdStoIF.metInfoFilename;
		MetInfo info = MetInfo.readMeteoInfo(written);
		assertEquals(21.4, info.temperature, 1e-9);
		assertEquals(55.0, info.humidity, 1e-9);
		assertEquals(12.9, info.windAvgSpeed, 1e-9);
		assertEquals(225.0, info.windDirection, 1e-9);
		assertEquals(1013.2, info.airPressure, 1e-9);

		Properties p = new Properties();
		FileInputStream in = new FileInputStream(written);
		p.load(in);
		in.close();
		// the station's local time (UTC+2 outside daylight saving) is logged in UTC
		assertEquals("2017/06/01", p.getProperty(MetInfo._dateUpdate));
		// 9:05:30 less two hours is 07:05:30, written with milliseconds. The date stays 2017/06/01
		// because no midnight is crossed.
		assertEquals("07:05:30.000", p.getProperty(MetInfo._timeUpdate));
	}

	@Test
	public void reportsAMissingFileOrDirectory() throws IOException {
		MetLogger met = new MetLogger();
		String missing = tmp.getRoot().getPath() + "/none.txt";
		// A failed connect records its message as the last action response.
		assertEquals(MetIF.FILE_NOT_FOUND, met.connect(missing));
		assertEquals("Could not find meteo data file " + missing, met.getLastActionResponse());
		assertFalse(met.logMeteoInfo(tmp.getRoot().getPath()));
		// logMeteoInfo prefixes "Could not update meteo info: " to that earlier connect message.
		assertEquals("Could not update meteo info: Could not find meteo data file " + missing, met.getMessage());

		assertEquals(MetIF.SUCCESS, met.connect(weatherFile().getPath()));
		// After a successful connect, a nonexistent target directory fails with its own message.
		assertFalse(met.logMeteoInfo(tmp.getRoot().getPath() + "/none"));
		assertEquals("Could not find directory " + tmp.getRoot().getPath() + "/none", met.getMessage());
	}
}
