/*
 * Round-trips an ObservationPlan through ObsPlanIF. buildPlan fills a plan with settings, twilight
 * records parsed from a fixed reply, three Moon positions and four blocks. savePlan writes it
 * under a dated directory and loadPlan reads it back, and the loaded plan is compared field by
 * field with the built one. The same plan is then saved to a second root, and the written files
 * are compared pairwise with FilesSimilarityTester. A separate test expects loadPlan to return -1
 * for a directory that was never written.
 */
package esa.neliota.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import esa.neliota.utilities.Declination;
import esa.neliota.utilities.FilesSimilarityTester;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.OperationMode;
import esa.neliota.utilities.RightAscension;
import esa.neliota.utilities.StandardStar;
import esa.neliota.utilities.TimePoint;

import java.io.File;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObsPlanIFTest {

	// theSkyX's reply to the Sun script of AlmanacIF (local decimal hours), with its closing error line
	static final String REPLY_14_MAY_2016 = "Date=14/5/2016\n" + "Rise_Time=6.3386\n" + "Transit_Time=13.3714\n"
			+ "Set_Time=20.41662\n" + "Civil_Twilight_Start=5.8628\n" + "Civil_Twilight_End=20.8925\n"
			+ "Nautical_Twilight_Start=5.2817\n" + "Nautical_Twilight_End=21.4736\n"
			+ "Astronomical_Twilight_Start=4.6575\n" + "Astronomical_Twilight_End=22.0978\n"
			+ "|No error. Error = 0.";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only the minute, RA and Dec vary between calls. All other fields are fixed, so a loaded
	 * position can be checked against these exact values.
	 */
	private static ObjectProperties moonAt(int minute, double ra, double dec) {
		ObjectProperties pos = new ObjectProperties();
		pos.objectName = "Moon";
		pos.requestedDate = new FullDate(2016, 5, 14);
		pos.requestedTime = new FullTime(22, minute, 0.0);
		pos.RA = new RightAscension(ra, false);
		pos.Dec = new Declination(dec);
		pos.RA_rate = 0.551054;
		pos.Dec_rate = -0.032086;
		pos.hourAngle = -1.25;
		pos.siderealTime = 7.9;
		pos.altitude = 52.3;
		pos.azimuth = 141.7;
		pos.moonPositionAngle = -12.5;
		pos.moonAngularDiameter = 0.52;
		pos.phase = 0.42;
		pos.airmass = 1.26;
		return pos;
	}

	private static ObservationPlan buildPlan() throws Exception {
		ObservationPlan plan = new ObservationPlan();
		plan.setOperationMode(OperationMode.TEST);
		plan.setCameraEnabled(true);
		plan.setGpsEnabled(false);
		plan.setMeteoEnabled(true);
		plan.setStorageEnabled(true);
		plan.setTelescopeEnabled(false);
		plan.setFiltersToObserve(ObservationPlan.OBSERVE_RED_NIR);
		plan.flatMinutes = 20;
		plan.twilightMinutes = 40;
		plan.moonObservationPeriod = 15;
		plan.starObservationPeriod = 1;
		plan.nStandardStars = 2;
		plan.timeStepMin = 1;
		plan.lowestMoonAltitude = 20.0;
		plan.lowestStarAltitude = 30.0;
		plan.hourAngleRange = 5.5;
		plan.minimumMoonPhase = 0.1;
		plan.maximumMoonPhase = 0.5;
		plan.minimumStarDistance = 0.5;
		plan.maximumStarDistance = 30.0;
		plan.fovFrameHeight = 14.4;
		plan.limbMargin = 1.5;

		// The second record is the same reply redated to the following day, so the plan holds both
		// the evening and the next morning of the night. Its sunset, sunrise and twilight points
		// are compared after loading.
		plan.addTwilightInfo(new SunRiseSetTwilight(REPLY_14_MAY_2016),
				new SunRiseSetTwilight(REPLY_14_MAY_2016.replace("14/5/2016", "15/5/2016")));

		ArrayList<ObjectProperties> positions = new ArrayList<ObjectProperties>();
		// The positions are one minute apart, matching timeStepMin = 1. RA grows by about 0.0061 h
		// per step.
		positions.add(moonAt(10, 10.6461, -0.3389));
		positions.add(moonAt(11, 10.6522, -0.3417));
		positions.add(moonAt(12, 10.6583, -0.3445));
		plan.addMoonObservablePositions(positions);

		BlockFlat flat = new BlockFlat();
		flat.setStartingPoint(new FullDate(2016, 5, 14), new FullTime(20, 45, 0.0));
		flat.setEndingPoint(new FullDate(2016, 5, 14), new FullTime(21, 5, 0.0));
		plan.addBlockToSequence(flat);

		BlockMoon moon = new BlockMoon();
		moon.setStartingPoint(new FullDate(2016, 5, 14), new FullTime(22, 10, 0.0));
		moon.setEndingPoint(new FullDate(2016, 5, 14), new FullTime(22, 11, 0.0));
		moon.setMoonPosition(positions.get(0));
		moon.setOffsets(-0.0, 1.644198);
		plan.addBlockToSequence(moon);

		StandardStar star = new StandardStar();
		star.name = "SA_101_324";
		star.RA = new RightAscension(9, 55, 57);
		star.Dec = new Declination(0, 23, 14);
		// With 0 degrees the sign cannot come from the degrees value, so it is set separately. The
		// result is -(23/60 + 14/3600) = -0.387222, the value checked after loading.
		star.Dec.sign = -1;
		star.R = 9.151;
		star.I = 8.632;
		star.angularDistance = 10.63;
		BlockStar blockStar = new BlockStar();
		blockStar.setStartingPoint(new FullDate(2016, 5, 14), new FullTime(22, 11, 0.0));
		// The fractional end second, 59.875, must survive the save and load unchanged.
		blockStar.setEndingPoint(new FullDate(2016, 5, 14), new FullTime(22, 11, 59.875));
		blockStar.setStandardStar(star);
		plan.addBlockToSequence(blockStar);

		BlockDark dark = new BlockDark();
		dark.setStartingPoint(new FullDate(2016, 5, 14), new FullTime(23, 55, 0.0));
		// This block crosses midnight into 15 May.
		dark.setEndingPoint(new FullDate(2016, 5, 15), new FullTime(0, 0, 0.0));
		plan.addBlockToSequence(dark);

		return plan;
	}

	private static void assertSamePoint(TimePoint expected, TimePoint actual) {
		// compareTimePoints gives 0 only for equal date and time.
		assertEquals(0, TimePoint.compareTimePoints(expected, actual));
	}

	@Test
	public void savedPlanLoadsBackAndSavesIdentically() throws Exception {
		ObservationPlan plan = buildPlan();
		ObsPlanIF planIF = new ObsPlanIF();

		String root = tmp.newFolder("R").getPath();
		String planDir = planIF.savePlan(plan, root);
		// The plan directory is the compact plan date, 20160514, directly under the root passed
		// in.
		assertEquals(new File(root, "20160514").getPath(), new File(planDir).getPath());
		assertTrue(new File(planDir, "ObservationPlan").isDirectory());

		assertEquals(0, planIF.loadPlan(planDir));
		ObservationPlan loaded = planIF.getObservationPlan();

		assertEquals(OperationMode.TEST, loaded.getMode().getMode());
		assertTrue(loaded.isCameraEnabled() && loaded.isMeteoEnabled() && loaded.isStorageEnabled());
		assertFalse(loaded.isGPSEnabled() || loaded.isTelescopeEnabled());
		assertEquals(ObservationPlan.OBSERVE_RED_NIR, loaded.filtersUsed());
		assertEquals(2, loaded.nStandardStars);
		assertEquals(15, loaded.moonObservationPeriod);
		assertEquals(14.4, loaded.fovFrameHeight, 0.0);
		assertEquals(0.5, loaded.maximumMoonPhase, 0.0);

		assertSamePoint(plan.twilightInfo.sunset, loaded.twilightInfo.sunset);
		assertSamePoint(plan.twilightInfo.astronomicalTwilightEnd, loaded.twilightInfo.astronomicalTwilightEnd);
		assertSamePoint(plan.twilightInfo.civilTwilightStart, loaded.twilightInfo.civilTwilightStart);
		assertSamePoint(plan.twilightInfo.sunrise, loaded.twilightInfo.sunrise);
		assertEquals(plan.getObservationTimeInterval().toString(), loaded.getObservationTimeInterval().toString());

		// All three positions are kept. getMoonPositionEnd returns the last one, at 22:12, with RA
		// 10.6583.
		assertEquals(3, loaded.getObservableMoonPositions().size());
		ObjectProperties pos = loaded.getMoonPositionEnd();
		assertEquals(10.6583, pos.RA.convertToDecimalHours(), 1e-9);
		assertEquals(-0.3445, pos.Dec.convertToDecimalDegrees(), 1e-9);
		assertEquals(1.26, pos.airmass, 0.0);
		assertEquals("Moon", pos.objectName);
		// the Observer interpolates the Moon position from the loaded ones
		FullDate date = new FullDate(2016, 5, 14);
		FullTime time = new FullTime(22, 10, 30.0);
		// 22:10:30 lies between the first two positions. Equal interpolated RA on both plans shows
		// the loaded positions keep their times as well as their values.
		assertEquals(plan.getCurrentMoonPosition(date, time).RA.convertToDecimalHours(),
				loaded.getCurrentMoonPosition(date, time).RA.convertToDecimalHours(), 1e-9);

		ArrayList<Block> blocks = loaded.getBlockList();
		assertEquals(4, blocks.size());
		assertTrue(blocks.get(0) instanceof BlockFlat);
		assertTrue(blocks.get(3) instanceof BlockDark);
		for (int i = 0; i < 4; i++) {
			assertSamePoint(plan.getBlockList().get(i).getStartingPoint(), blocks.get(i).getStartingPoint());
			assertSamePoint(plan.getBlockList().get(i).getEndingPoint(), blocks.get(i).getEndingPoint());
		}
		BlockMoon moon = (BlockMoon) blocks.get(1);
		assertEquals(10.6461, moon.RA.convertToDecimalHours(), 1e-9);
		assertEquals(-0.032086, moon.Dec_rate, 0.0);
		assertEquals(1.644198, moon.offsetDec, 0.0);
		BlockStar star = (BlockStar) blocks.get(2);
		assertEquals("SA_101_324", star.name);
		// The sign set separately in buildPlan survives the round trip.
		assertEquals(-0.387222, star.Dec.convertToDecimalDegrees(), 1e-6);
		assertEquals(8.632, star.magI, 0.0);
		assertEquals(10.63, star.angularDistance, 0.0);

		// the same plan saved again gives the same files
		String planDir2 = planIF.savePlan(plan, tmp.newFolder("I").getPath());
		String[] files = new File(planDir, "ObservationPlan").list();
		// The first save's ObservationPlan directory holds three files, and each is matched by
		// name with the same file from the second save.
		assertEquals(3, files.length);
		for (String name : files)
			assertTrue(name, FilesSimilarityTester.checkSimilarFitsFiles(
					planDir + "/ObservationPlan/" + name, planDir2 + "/ObservationPlan/" + name));
	}

	@Test
	public void missingPlanIsNotLoaded() {
		ObsPlanIF planIF = new ObsPlanIF();
		// Nothing was saved under the temporary root, so loading fails with -1.
		assertEquals(-1, planIF.loadPlan(new File(tmp.getRoot(), "20160514").getPath()));
	}
}
