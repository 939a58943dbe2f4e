/*
 * Saves an ObservationPlan as three text files (a Properties header, one line per Moon position,
 * and a sequence of BLOCK records) and rebuilds a new plan from them. savePlan and
 * saveExecutedPlan only choose the directory; both go through writePlanFiles, which writes the
 * texts made by headerText, positionsText and blocksText. loadPlan reads them in the same order
 * through readHeader, readPositions and readBlocks, so every key or column written must be one the
 * matching reader expects. Time points in all three files share one text form, made by
 * timePointText and parsed by parseTimePoint. The only state is the plan field, which holds the
 * result of the last successful load.
 */
package esa.neliota.internal;

import esa.neliota.utilities.Declination;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.OperationMode;
import esa.neliota.utilities.RightAscension;
import esa.neliota.utilities.TimeInterval;
import esa.neliota.utilities.TimePoint;
import esa.neliota.utilities.TwilightTimePoints;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

/**
 * Saves an {@link ObservationPlan} to text files and loads it back.
 * 
 * <p>A plan is saved in the directory &lt;root&gt;/&lt;sunset date YYYYMMDD&gt;/ObservationPlan/ as
 * <ul><li>
 * PlanHeader.txt: the header of the plan, one <code>key=value</code> line per entry (a Properties file);
 * </li><li>
 * MoonPositions.txt: the observable Moon positions, one line per position;
 * </li><li>
 * Blocks.txt: the blocks of the plan in their order, each a <code>BLOCK &lt;type&gt;</code> line followed by
 * indented lines with its fields.
 * </li></ul>
 * The files are written in a fixed order with full precision, so that the same plan always gives the same files.
 * An executed plan is saved in the same form in the directory &lt;plan directory&gt;/ExecutedPlan/.
 */
public class ObsPlanIF {
	
	/**
	 * Used by both savePlan and loadPlan, so the two agree on where the plan files sit under a
	 * plan directory.
	 */
	private static final String PLAN_DIRECTORY = "ObservationPlan";
	/**
	 * Nested directly under the plan directory, as a sibling of ObservationPlan rather than inside
	 * it.
	 */
	private static final String EXECUTED_PLAN_DIRECTORY = "ExecutedPlan";
	
	private static final String HEADER_FILE = "PlanHeader.txt";
	private static final String POSITIONS_FILE = "MoonPositions.txt";
	private static final String BLOCKS_FILE = "Blocks.txt";
	/**
	 * Used for every write and every read; if the two sides differed, non-ASCII names in positions
	 * or blocks would not read back as written.
	 */
	private static final String CHARSET = "ISO-8859-1";
	
	/**
	 * Null until loadPlan succeeds; each load clears it first, so after a failed load
	 * getObservationPlan returns null rather than an older plan.
	 */
	private ObservationPlan plan;
	
	
	public ObsPlanIF() {
		plan = null;
	}	// end ObsPlanIF
	
	
	/**
	 * Saves the plan in the directory &lt;rootDir&gt;/&lt;sunset date&gt;/ObservationPlan/.
	 * @return the plan directory &lt;rootDir&gt;/&lt;sunset date&gt;, or <code>null</code> on failure.
	 */
	public String savePlan(ObservationPlan plan, String rootDir) {
		// The directory name comes from the sunset date, so without it there is no path to save
		// to.
		if ((plan == null) || (plan.twilightInfo == null) || (plan.twilightInfo.sunset == null)) {
			System.out.println("The observation plan has no sunset date and cannot be saved.");
			return null;
		}
		
		// For example, rootDir "/data" and a sunset on 14 May 2016 give "/data/20160514", and the
		// files go to "/data/20160514/ObservationPlan".
		String planDir = joinPath(rootDir, plan.twilightInfo.sunset.date.toStringCompact());
		if (!writePlanFiles(plan, joinPath(planDir, PLAN_DIRECTORY)))
			return null;
		
		return planDir;
	}	// end savePlan
	
	/**
	 * Saves the executed plan in the directory &lt;planDir&gt;/ExecutedPlan/.
	 * @return the directory the files were written to, or <code>null</code> on failure.
	 */
	public String saveExecutedPlan(ObservationPlan executedPlan, String planDir) {
		// No sunset check here, because the caller supplies the directory, such as the value
		// returned by savePlan.
		if (executedPlan == null)
			return null;
		
		String executedDir = joinPath(planDir, EXECUTED_PLAN_DIRECTORY);
		if (!writePlanFiles(executedPlan, executedDir))
			return null;
		
		return executedDir;
	}	// end saveExecutedPlan
	
	/**
	 * Loads the plan saved in &lt;planDir&gt;/ObservationPlan/.
	 * @return 0 if the plan was loaded, -1 otherwise.
	 */
	public int loadPlan(String planDir) {
		plan = null;
		String dir = joinPath(planDir, PLAN_DIRECTORY);
		
		// The plan is built in a separate object and assigned to the field only at the end, so a
		// load that fails halfway never becomes visible.
		ObservationPlan loaded = new ObservationPlan();
		try {
			TimeInterval observationTimeInterval = readHeader(loaded, new File(dir, HEADER_FILE));
			
			// An empty positions file (only its # header line) gives an empty list, and then the
			// plan receives no positions at all.
			ArrayList<ObjectProperties> positions = readPositions(new File(dir, POSITIONS_FILE));
			if (positions.size() > 0)
				loaded.addMoonObservablePositions(positions);
			
			// the saved interval, which may differ from the one of the positions
			loaded.setObservationTimeInterval(observationTimeInterval);
			
			// Blocks are read last and appended in file order, which is the order blocksText wrote
			// them in.
			readBlocks(loaded, new File(dir, BLOCKS_FILE));
		} catch (IOException ioe) {
			System.out.println("Could not read the observation plan from " + dir + ": " + ioe.getMessage());
			return -1;
		} catch (IllegalArgumentException iae) {
			System.out.println("The observation plan in " + dir + " is not in correct format: " + iae.getMessage());
			return -1;
		}
		
		plan = loaded;
		return 0;
	}	// end loadPlan
	
	public ObservationPlan getObservationPlan() { return plan; }
	
	
	/**
	 * Avoids a doubled separator: "/data/" and "/data" both give "/data/20160514".
	 */
	private String joinPath(String dir, String name) {
		if (dir.endsWith("/") || dir.endsWith("\\"))
			return dir + name;
		return dir + "/" + name;
	}	// end joinPath
	
	private boolean writePlanFiles(ObservationPlan plan, String dir) {
		File directory = new File(dir);
		// An existing directory is reused; its files are overwritten, since FileOutputStream
		// truncates them.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			System.out.println("Could not create the directory " + dir + ".");
			return false;
		}
		
		try {
			writeFile(new File(directory, HEADER_FILE), headerText(plan));
			writeFile(new File(directory, POSITIONS_FILE), positionsText(plan.getObservableMoonPositions()));
			writeFile(new File(directory, BLOCKS_FILE), blocksText(plan.getBlockList()));
		} catch (IOException ioe) {
			System.out.println("Could not write the observation plan to " + dir + ": " + ioe.getMessage());
			return false;
		}
		
		return true;
	}	// end writePlanFiles
	
	private void writeFile(File file, String text) throws IOException {
		// The finally block closes the writer even if the write throws; closing also flushes the
		// encoder's buffered output to the file.
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), CHARSET);
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}	// end writeFile
	
	
	// ---- header ----
	
	private String headerText(ObservationPlan plan) {
		// The keys written here must match those readHeader looks up. Doubles are appended with
		// Double.toString, which parseDouble reads back to the same value, so the header keeps
		// full precision. Booleans appear as "true" or "false", the form Boolean.parseBoolean
		// accepts.
		StringBuilder str = new StringBuilder();
		
		str.append("Mode=").append(plan.getMode().getModeStr()).append("\n");
		str.append("CameraEnabled=").append(plan.isCameraEnabled()).append("\n");
		str.append("GpsEnabled=").append(plan.isGPSEnabled()).append("\n");
		str.append("MeteoEnabled=").append(plan.isMeteoEnabled()).append("\n");
		str.append("StorageEnabled=").append(plan.isStorageEnabled()).append("\n");
		str.append("TelescopeEnabled=").append(plan.isTelescopeEnabled()).append("\n");
		str.append("FiltersToObserve=").append(plan.filtersUsed()).append("\n");
		
		str.append("FlatMinutes=").append(plan.flatMinutes).append("\n");
		str.append("TwilightMinutes=").append(plan.twilightMinutes).append("\n");
		str.append("MoonObservationPeriod=").append(plan.moonObservationPeriod).append("\n");
		str.append("StarObservationPeriod=").append(plan.starObservationPeriod).append("\n");
		str.append("NStandardStars=").append(plan.nStandardStars).append("\n");
		str.append("TimeStepMin=").append(plan.timeStepMin).append("\n");
		str.append("LowestMoonAltitude=").append(plan.lowestMoonAltitude).append("\n");
		str.append("LowestStarAltitude=").append(plan.lowestStarAltitude).append("\n");
		str.append("HourAngleRange=").append(plan.hourAngleRange).append("\n");
		str.append("MinimumMoonPhase=").append(plan.minimumMoonPhase).append("\n");
		str.append("MaximumMoonPhase=").append(plan.maximumMoonPhase).append("\n");
		str.append("MinimumStarDistance=").append(plan.minimumStarDistance).append("\n");
		str.append("MaximumStarDistance=").append(plan.maximumStarDistance).append("\n");
		str.append("FovFrameHeight=").append(plan.fovFrameHeight).append("\n");
		str.append("LimbMargin=").append(plan.limbMargin).append("\n");
		
		// The interval is written only when set; readHeader returns null unless both of its ends
		// are present.
		TimeInterval ti = plan.getObservationTimeInterval();
		if (ti != null) {
			str.append("ObservationStart=").append(timePointText(ti.getStartPoint())).append("\n");
			str.append("ObservationEnd=").append(timePointText(ti.getEndPoint())).append("\n");
		}
		
		// Twilight points are written only when not null. readHeader rebuilds twilight info only
		// if Sunset is present, so twilight info saved without a sunset is not restored on load.
		TwilightTimePoints tw = plan.twilightInfo;
		if (tw != null) {
			appendTimePoint(str, "Sunset", tw.sunset);
			appendTimePoint(str, "CivilTwilightEnd", tw.civilTwilightEnd);
			appendTimePoint(str, "NauticalTwilightEnd", tw.nauticalTwilightEnd);
			appendTimePoint(str, "AstronomicalTwilightEnd", tw.astronomicalTwilightEnd);
			appendTimePoint(str, "AstronomicalTwilightStart", tw.astronomicalTwilightStart);
			appendTimePoint(str, "NauticalTwilightStart", tw.nauticalTwilightStart);
			appendTimePoint(str, "CivilTwilightStart", tw.civilTwilightStart);
			appendTimePoint(str, "Sunrise", tw.sunrise);
		}
		
		return str.toString();
	}	// end headerText
	
	/**
	 * Skipping a null point leaves its key absent, which optionalTimePoint reads back as null.
	 */
	private void appendTimePoint(StringBuilder str, String key, TimePoint tp) {
		if (tp != null)
			str.append(key).append("=").append(timePointText(tp)).append("\n");
	}	// end appendTimePoint
	
	// reads the header into the plan and returns the saved observation time interval (or null)
	private TimeInterval readHeader(ObservationPlan plan, File file) throws IOException {
		Properties props = new Properties();
		// Properties.load(Reader) is used so the header is decoded with CHARSET instead of the
		// fixed encoding of the stream variant.
		InputStreamReader reader = new InputStreamReader(new FileInputStream(file), CHARSET);
		try {
			props.load(reader);
		} finally {
			reader.close();
		}
		
		// The stored mode string is passed through an OperationMode, and the plan is given the
		// value that getMode returns for it.
		OperationMode mode = new OperationMode();
		mode.setMode(required(props, "Mode"));
		plan.setOperationMode(mode.getMode());
		plan.setCameraEnabled(Boolean.parseBoolean(required(props, "CameraEnabled")));
		plan.setGpsEnabled(Boolean.parseBoolean(required(props, "GpsEnabled")));
		plan.setMeteoEnabled(Boolean.parseBoolean(required(props, "MeteoEnabled")));
		plan.setStorageEnabled(Boolean.parseBoolean(required(props, "StorageEnabled")));
		plan.setTelescopeEnabled(Boolean.parseBoolean(required(props, "TelescopeEnabled")));
		// Read as an int, so whatever filtersUsed() printed on save must be a plain integer for
		// the load to succeed.
		plan.setFiltersToObserve(Integer.parseInt(required(props, "FiltersToObserve")));
		
		// Every entry here is required: a missing key raises IllegalArgumentException from
		// required, and a value like "3.0" for an int key raises NumberFormatException.
		plan.flatMinutes = Integer.parseInt(required(props, "FlatMinutes"));
		plan.twilightMinutes = Integer.parseInt(required(props, "TwilightMinutes"));
		plan.moonObservationPeriod = Integer.parseInt(required(props, "MoonObservationPeriod"));
		plan.starObservationPeriod = Integer.parseInt(required(props, "StarObservationPeriod"));
		plan.nStandardStars = Integer.parseInt(required(props, "NStandardStars"));
		plan.timeStepMin = Integer.parseInt(required(props, "TimeStepMin"));
		plan.lowestMoonAltitude = Double.parseDouble(required(props, "LowestMoonAltitude"));
		plan.lowestStarAltitude = Double.parseDouble(required(props, "LowestStarAltitude"));
		plan.hourAngleRange = Double.parseDouble(required(props, "HourAngleRange"));
		plan.minimumMoonPhase = Double.parseDouble(required(props, "MinimumMoonPhase"));
		plan.maximumMoonPhase = Double.parseDouble(required(props, "MaximumMoonPhase"));
		plan.minimumStarDistance = Double.parseDouble(required(props, "MinimumStarDistance"));
		plan.maximumStarDistance = Double.parseDouble(required(props, "MaximumStarDistance"));
		plan.fovFrameHeight = Double.parseDouble(required(props, "FovFrameHeight"));
		plan.limbMargin = Double.parseDouble(required(props, "LimbMargin"));
		
		// Sunset marks that twilight info was saved; the other seven points stay null if their
		// keys are absent.
		if (props.getProperty("Sunset") != null) {
			TwilightTimePoints tw = new TwilightTimePoints();
			tw.sunset = optionalTimePoint(props, "Sunset");
			tw.civilTwilightEnd = optionalTimePoint(props, "CivilTwilightEnd");
			tw.nauticalTwilightEnd = optionalTimePoint(props, "NauticalTwilightEnd");
			tw.astronomicalTwilightEnd = optionalTimePoint(props, "AstronomicalTwilightEnd");
			tw.astronomicalTwilightStart = optionalTimePoint(props, "AstronomicalTwilightStart");
			tw.nauticalTwilightStart = optionalTimePoint(props, "NauticalTwilightStart");
			tw.civilTwilightStart = optionalTimePoint(props, "CivilTwilightStart");
			tw.sunrise = optionalTimePoint(props, "Sunrise");
			plan.twilightInfo = tw;
		}
		
		TimePoint start = optionalTimePoint(props, "ObservationStart");
		TimePoint end = optionalTimePoint(props, "ObservationEnd");
		if ((start != null) && (end != null))
			return new TimeInterval(start, end);
		
		return null;
	}	// end readHeader
	
	/**
	 * Properties.load already strips leading blanks from a value but keeps trailing ones, so trim
	 * removes the trailing blanks before parsing.
	 */
	private String required(Properties props, String key) {
		String value = props.getProperty(key);
		if (value == null)
			throw new IllegalArgumentException("The entry " + key + " is missing.");
		return value.trim();
	}	// end required
	
	private TimePoint optionalTimePoint(Properties props, String key) {
		String value = props.getProperty(key);
		if (value == null)
			return null;
		return parseTimePoint(value.trim());
	}	// end optionalTimePoint
	
	
	// ---- moon positions ----
	
	private static final String POSITIONS_COLUMNS = 
			"# Date Time RightAscension(h) RA_rate Declination(deg) Dec_rate HourAngle SiderealTime " + 
			"Altitude Azimuth MoonPositionAngle MoonAngularDiameter Phase Airmass Name";
	/**
	 * Fifteen fields: the date and the time count as two, because timePointText puts a space
	 * between them, then twelve numbers and the name.
	 */
	private static final int N_POSITION_FIELDS = 15;
	
	/**
	 * The # column line is always written, even for no positions. RA is saved in decimal hours and
	 * Dec in decimal degrees, the units readPositions passes back to RightAscension and
	 * Declination. The name is last so that it may contain spaces.
	 */
	private String positionsText(ArrayList<ObjectProperties> positions) {
		StringBuilder str = new StringBuilder();
		str.append(POSITIONS_COLUMNS).append("\n");
		
		if (positions == null)
			return str.toString();
		
		for (ObjectProperties pos : positions) {
			str.append(timePointText(new TimePoint(pos.requestedDate, pos.requestedTime)));
			str.append(" ").append(pos.RA.convertToDecimalHours());
			str.append(" ").append(pos.RA_rate);
			str.append(" ").append(pos.Dec.convertToDecimalDegrees());
			str.append(" ").append(pos.Dec_rate);
			str.append(" ").append(pos.hourAngle);
			str.append(" ").append(pos.siderealTime);
			str.append(" ").append(pos.altitude);
			str.append(" ").append(pos.azimuth);
			str.append(" ").append(pos.moonPositionAngle);
			str.append(" ").append(pos.moonAngularDiameter);
			str.append(" ").append(pos.phase);
			str.append(" ").append(pos.airmass);
			// A null name is written as empty and the line then ends with a space; splitting with
			// a positive limit keeps that trailing empty field, so it reads back as "" rather than
			// null.
			str.append(" ").append(pos.objectName == null ? "" : pos.objectName);
			str.append("\n");
		}
		
		return str.toString();
	}	// end positionsText
	
	private ArrayList<ObjectProperties> readPositions(File file) throws IOException {
		ArrayList<ObjectProperties> positions = new ArrayList<ObjectProperties>();
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), CHARSET));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Skips the column line written by positionsText and any blank lines.
				if (line.startsWith("#") || (line.trim().length() == 0))
					continue;
				
				// The limit of 15 stops splitting at the name, so a name such as "Moon A" stays
				// one field instead of making the line too long.
				String[] f = line.split(" ", N_POSITION_FIELDS);
				if (f.length != N_POSITION_FIELDS)
					throw new IllegalArgumentException("The Moon position line '" + line + "' is incomplete.");
				
				ObjectProperties pos = new ObjectProperties();
				// Date and time are joined again with one space, the form parseTimePoint expects.
				TimePoint tp = parseTimePoint(f[0] + " " + f[1]);
				pos.requestedDate = tp.date;
				pos.requestedTime = tp.time;
				pos.RA = new RightAscension(Double.parseDouble(f[2]), false);
				pos.RA_rate = Double.parseDouble(f[3]);
				pos.Dec = new Declination(Double.parseDouble(f[4]));
				pos.Dec_rate = Double.parseDouble(f[5]);
				pos.hourAngle = Double.parseDouble(f[6]);
				pos.siderealTime = Double.parseDouble(f[7]);
				pos.altitude = Double.parseDouble(f[8]);
				pos.azimuth = Double.parseDouble(f[9]);
				pos.moonPositionAngle = Double.parseDouble(f[10]);
				pos.moonAngularDiameter = Double.parseDouble(f[11]);
				pos.phase = Double.parseDouble(f[12]);
				pos.airmass = Double.parseDouble(f[13]);
				pos.objectName = f[14];
				
				positions.add(pos);
			}
		} finally {
			reader.close();
		}
		
		return positions;
	}	// end readPositions
	
	
	// ---- blocks ----
	
	private String blocksText(ArrayList<Block> blocks) {
		// Each block is a BLOCK line with its type, then indented field lines. A Block of a type
		// not tested here is saved as NONE and loads back as a plain Block. FLAT, DARK and NONE
		// blocks carry only their start and end times.
		StringBuilder str = new StringBuilder();
		
		if (blocks == null)
			return str.toString();
		
		for (Block block : blocks) {
			if (block instanceof BlockMoon)
				str.append("BLOCK MOON\n");
			else if (block instanceof BlockStar)
				str.append("BLOCK STAR\n");
			else if (block instanceof BlockFlat)
				str.append("BLOCK FLAT\n");
			else if (block instanceof BlockDark)
				str.append("BLOCK DARK\n");
			else
				str.append("BLOCK NONE\n");
			
			if (block.getStartingPoint() != null)
				str.append("  START_UT ").append(timePointText(block.getStartingPoint())).append("\n");
			if (block.getEndingPoint() != null)
				str.append("  END_UT ").append(timePointText(block.getEndingPoint())).append("\n");
			
			if (block instanceof BlockMoon) {
				BlockMoon b = (BlockMoon) block;
				// Position is written only when both coordinates are set; on load,
				// POSITION_RA_HOUR decides whether a position exists, and the Dec value is then
				// required.
				if ((b.RA != null) && (b.Dec != null))
					str.append("  POSITION_RA_HOUR ").append(b.RA.convertToDecimalHours())
					   .append(" POSITION_DEC_DEG ").append(b.Dec.convertToDecimalDegrees()).append("\n");
				str.append("  RATES_RA ").append(b.RA_rate).append(" RATES_DEC ").append(b.Dec_rate).append("\n");
				str.append("  OFFSET_RA ").append(b.offsetRA).append(" OFFSET_DEC ").append(b.offsetDec).append("\n");
			} else if (block instanceof BlockStar) {
				BlockStar b = (BlockStar) block;
				// The name gets its own line because it may contain spaces and cannot be parsed as
				// a key-value pair.
				if (b.name != null)
					str.append("  NAME ").append(b.name).append("\n");
				if ((b.RA != null) && (b.Dec != null))
					str.append("  POSITION_RA_HOUR ").append(b.RA.convertToDecimalHours())
					   .append(" POSITION_DEC_DEG ").append(b.Dec.convertToDecimalDegrees()).append("\n");
				str.append("  MAGNITUDE_R ").append(b.magR).append(" MAGNITUDE_I ").append(b.magI).append("\n");
				str.append("  ANGULAR_DISTANCE_DEG ").append(b.angularDistance).append("\n");
			}
		}
		
		return str.toString();
	}	// end blocksText
	
	/**
	 * A block is built only when the next BLOCK line or the end of the file arrives; until then
	 * its fields collect in the map, which is cleared for each new block. Lines are trimmed, so
	 * indentation does not matter, and a repeated key in one block keeps its last value.
	 */
	private void readBlocks(ObservationPlan plan, File file) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), CHARSET));
		try {
			String type = null;
			HashMap<String, String> fields = new HashMap<String, String>();
			
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0)
					continue;
				
				if (line.startsWith("BLOCK ")) {
					// Completes the previous block before starting the new one; the first BLOCK
					// line has no previous block to complete.
					if (type != null)
						plan.addBlockToSequence(createBlock(type, fields));
					type = line.substring("BLOCK ".length()).trim();
					fields.clear();
				} else if (type == null) {
					// Field lines that appear before the first BLOCK line have no block to belong
					// to.
					throw new IllegalArgumentException("The line '" + line + "' does not belong to a block.");
				} else if (line.startsWith("NAME ")) {
					// Checked before the pair parsing so that a name of several words is kept
					// whole; only the rest of the line is stored.
					fields.put("NAME", line.substring("NAME ".length()));
				} else if (line.startsWith("START_UT ") || line.startsWith("END_UT ")) {
					// The limit of 2 keeps "date time" together as one value, e.g. "START_UT
					// 2016-05-14 18:42:03.0" stores "2016-05-14 18:42:03.0".
					String[] f = line.split(" ", 2);
					fields.put(f[0], f[1]);
				} else {
					// pairs of KEY VALUE
					String[] f = line.split("\\s+");
					if (f.length % 2 != 0)
						throw new IllegalArgumentException("The line '" + line + "' is not made of key-value pairs.");
					for (int i = 0; i < f.length; i += 2)
						fields.put(f[i], f[i+1]);
				}
			}
			// The last block has no following BLOCK line to complete it, so it is added here.
			if (type != null)
				plan.addBlockToSequence(createBlock(type, fields));
		} finally {
			reader.close();
		}
	}	// end readBlocks
	
	/**
	 * For MOON, the rates and offsets are required; for STAR, both magnitudes and the angular
	 * distance are required. Position and name are optional, and so are the start and end times
	 * for every type. An unknown type makes the whole load fail.
	 */
	private Block createBlock(String type, HashMap<String, String> fields) {
		Block block = null;
		
		if (type.equals("MOON")) {
			BlockMoon b = new BlockMoon();
			if (fields.containsKey("POSITION_RA_HOUR"))
				b.setMoonPositionCoordinates(
						new RightAscension(number(fields, "POSITION_RA_HOUR"), false),
						new Declination(number(fields, "POSITION_DEC_DEG")));
			b.setMoonRates(number(fields, "RATES_RA"), number(fields, "RATES_DEC"));
			b.setOffsets(number(fields, "OFFSET_RA"), number(fields, "OFFSET_DEC"));
			block = b;
		} else if (type.equals("STAR")) {
			BlockStar b = new BlockStar();
			if (fields.containsKey("NAME"))
				b.setName(fields.get("NAME"));
			if (fields.containsKey("POSITION_RA_HOUR"))
				b.setPosition(
						new RightAscension(number(fields, "POSITION_RA_HOUR"), false),
						new Declination(number(fields, "POSITION_DEC_DEG")));
			b.setMagnitude(number(fields, "MAGNITUDE_R"), number(fields, "MAGNITUDE_I"));
			b.setAngularDistance(number(fields, "ANGULAR_DISTANCE_DEG"));
			block = b;
		} else if (type.equals("FLAT")) {
			block = new BlockFlat();
		} else if (type.equals("DARK")) {
			block = new BlockDark();
		} else if (type.equals("NONE")) {
			block = new Block();
		} else {
			throw new IllegalArgumentException("Unknown block type " + type + ".");
		}
		
		if (fields.containsKey("START_UT"))
			block.setStartingPoint(parseTimePoint(fields.get("START_UT")));
		if (fields.containsKey("END_UT"))
			block.setEndingPoint(parseTimePoint(fields.get("END_UT")));
		
		return block;
	}	// end createBlock
	
	private double number(HashMap<String, String> fields, String key) {
		String value = fields.get(key);
		if (value == null)
			throw new IllegalArgumentException("The entry " + key + " of a block is missing.");
		// A value that is not a number throws NumberFormatException, which loadPlan reports as a
		// format error.
		return Double.parseDouble(value);
	}	// end number
	
	
	// ---- time points ----
	
	// date and time with the seconds at full precision, e.g. 2016-05-14 18:42:03.0
	private String timePointText(TimePoint tp) {
		String seconds = Double.toString(tp.time.second);
		// Pads the seconds to two integer digits, so 3.0 becomes "03.0" while 12.5 stays "12.5";
		// Locale.ENGLISH keeps the hour and minute digits ASCII.
		if (tp.time.second < 10.0)
			seconds = "0" + seconds;
		
		return tp.date.toString("-") + " " + 
			   String.format(Locale.ENGLISH, "%02d:%02d:", tp.time.hour, tp.time.minute) + seconds;
	}	// end timePointText
	
	private TimePoint parseTimePoint(String str) {
		// Splits on a single space into date and time; extra or doubled spaces give more than two
		// parts and are rejected. The "-" and ":" separators match the ones timePointText writes.
		String[] f = str.split(" ");
		if (f.length != 2)
			throw new IllegalArgumentException("The time point '" + str + "' is not in the format YYYY-MM-DD hh:mm:ss.");
		return new TimePoint(new FullDate(f[0], "-"), new FullTime(f[1], ":"));
	}	// end parseTimePoint
	
}	// end class ObsPlanIF
