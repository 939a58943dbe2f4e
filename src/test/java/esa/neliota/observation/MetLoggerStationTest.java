package esa.neliota.observation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import esa.neliota.external.MetIF;
import esa.neliota.external.MetInfo;
import esa.neliota.external.OdStoIF;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MetLogger over the file that the weather station stand-in (stubs/weather) keeps. */
public class MetLoggerStationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Process station;

	@After
	public void stopStation() throws Exception {
		station.destroy();
		station.waitFor();
	}

	// The station writes in its local time (EU summer time): the logged time is the current UT
	@Test
	public void logsTheStationReadingInUT() throws Exception {
		File weather = new File(tmp.getRoot(), "weather.txt");
		station = new ProcessBuilder("stubs/weather", weather.getPath()).redirectErrorStream(true)
				.redirectOutput(new File(tmp.getRoot(), "weather.log")).start();
		for (int i = 0; i < 100 && !weather.exists(); i++) {
			Thread.sleep(100);
		}

		MetLogger met = new MetLogger();
		assertEquals(met.getLastActionResponse(), MetIF.SUCCESS, met.connect(weather.getPath()));
		assertTrue(met.getMessage(), met.logMeteoInfo(tmp.getRoot().getPath()));

		MetInfo read = met.getInfo();
		LocalDateTime logged = LocalDateTime.of(read.dateUpd.getYear(), read.dateUpd.getMonth(), read.dateUpd.getDay(),
				read.timeUpd.hour, read.timeUpd.minute, (int) read.timeUpd.second);
		long behind = Duration.between(logged, LocalDateTime.now(ZoneOffset.UTC)).getSeconds();
		assertTrue("logged " + logged, behind >= 0 && behind < 120);
		MetInfo info = MetInfo.readMeteoInfo(tmp.getRoot().getPath() + "/" + OdStoIF.metInfoFilename);
		assertEquals(read.temperature, info.temperature, 0.005);
		assertTrue(info.airPressure > 1000 && info.airPressure < 1025);
		assertTrue(info.windDirection >= 0 && info.windDirection < 360);
	}
}
