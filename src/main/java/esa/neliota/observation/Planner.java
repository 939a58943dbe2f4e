/*
 * Builds a one-night Moon observation plan from almanac data and keeps the planner's settings.
 * plan() first gets the sun's set and rise times for the date and the next day. It then checks the
 * Moon phase at both ends of that night and samples Moon positions every searchTimeResolution
 * minutes into allPositions. Three passes over those samples (twilight, altitude, hour angle) each
 * write a start/end index pair into shared fields, and mergeConstraints intersects them into
 * observablePositions. From that window an ObservationPlan is assembled with alternating Moon and
 * standard-star blocks, flat blocks and dark blocks. Plans and planner properties can also be
 * saved and loaded.
 */
package esa.neliota.observation;

import esa.neliota.internal.AlmanacIF;
import esa.neliota.internal.Block;
import esa.neliota.internal.BlockDark;
import esa.neliota.internal.BlockFlat;
import esa.neliota.internal.BlockMoon;
import esa.neliota.internal.BlockStar;
import esa.neliota.internal.ObjectProperties;
import esa.neliota.internal.ObsPlanIF;
import esa.neliota.internal.ObservationPlan;
import esa.neliota.internal.SunRiseSetTwilight;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.Latitude;
import esa.neliota.utilities.Longitude;
import esa.neliota.utilities.OperationMode;
import esa.neliota.utilities.StandardStar;
import esa.neliota.utilities.TimeInterval;
import esa.neliota.utilities.TimePoint;
import esa.neliota.utilities.TwilightTimePoints;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * Almanac access comes from AlmanacIF: connecting and disconnecting, sun and Moon properties, star
 * search, logging and location. The almanac fields set in setPlannerProperties are inherited from
 * it too. Each almanac-using step opens its own connection and closes it again.
 */
public class Planner extends AlmanacIF {
	/**
	 * getTwilightTimeInterval matches its int argument against ordinal(), so reordering these
	 * constants changes which number selects which twilight band.
	 */
	public enum twilight {CIVIL, NAUTICAL, ASTRONOMICAL};

	/**
	 * Minutes after sunset, or before sunrise, at which a flat block starts (evening) or ends
	 * (morning); twilightTime gives the other edge.
	 */
	private int flatTime;
	/**
	 * Also trims the Moon window in applyTwilightConstraint. plan() forces it to be at least
	 * flatTime.
	 */
	private int twilightTime;	
	private double lowestMoonAltitude;
	private double lowestStarAltitude;
	private double minimumMoonPhase;
	private double maximumMoonPhase;
	private double hourAngleRange;
	/**
	 * Minutes between consecutive samples in allPositions. It must be positive, because
	 * fillStandardStarSessions divides observation periods by it to turn minutes into sample
	 * counts, e.g. 15 / 1 = 15 samples.
	 */
	private int searchTimeResolution;
	/**
	 * Length in minutes of each Moon block; it also sets how many samples the index advances per
	 * block.
	 */
	private int moonObservationPeriod;
	private int starObservationPeriod;
	private double minimumStarDistance;
	private double maximumStarDistance;
	/**
	 * Upper bound on stars requested from findClosestStar per Moon position.
	 */
	private int nStandardStars;
	/**
	 * limbMargin and fovFrameHeight feed calculateOffsets for every Moon block.
	 */
	private double limbMargin;
	private double fovFrameHeight;
	private double fovFrameWidth;
	
	/**
	 * Result fields below are cleared by setNullResults when planning fails. allPositions survives
	 * that reset.
	 */
	private TimeInterval observationTimeInterval;
	private ObjectProperties moonPropsStart;
	private ObjectProperties moonPropsEnd;
	private SunRiseSetTwilight sunToday;
	private SunRiseSetTwilight sunTomorrow;
	private String plannerLogMessage;
	private ObservationPlan observationPlan;
			
	private FullDate dateOfObservation;
	
	/**
	 * Every Moon sample from sunset to next sunrise for dateOfObservation. plan() reuses it while
	 * the date stays the same.
	 */
	private ArrayList<ObjectProperties> allPositions;
	/**
	 * Contiguous slice of allPositions from startObservationIndex to endObservationIndex, both
	 * inclusive.
	 */
	private ArrayList<ObjectProperties> observablePositions;
	
	/**
	 * Each start index is the first sample meeting its condition. Each end index is the first
	 * later sample that fails it, or allPositions.size() when none does.
	 */
	private int twilightConstraint_start;
	private int twilightConstraint_end;
	private int altitudeConstraint_start;
	private int altitudeConstraint_end;
	private int hourangleConstraint_start;
	private int hourangleConstraint_end;
	/**
	 * Set by mergeConstraints: the largest of the three starts and the smallest of the three ends.
	 */
	private int startObservationIndex;
	private int endObservationIndex;

	/**
	 * Plan settings kept here so they reach every newly built plan through setParametersToPlan,
	 * and are also pushed to the current plan by the setters.
	 */
	private OperationMode mode;
	private boolean useCamera;
	private boolean useGps;
	private boolean useMeteo;
	private boolean useStorage;
	private boolean useTelescope;
	private int filtersToUse;

	private boolean instant = false;
	
	/**
	 * If properties cannot be applied, construction stops early and leaves every setting at its
	 * Java default. Otherwise the result state is reset and the observatory location is sent to
	 * the almanac, but only when a connection succeeds.
	 */
	public Planner(String propertyFilename) {
		int status = loadPlannerProperties(propertyFilename);
		
		if (status != 0)
			return;
		
		clear();
		
		int connectOK = connectTheSkyX();

		if (connectOK==0) {				
			setLocation( 	new Latitude(   37.0, 58.0, 24.0,  1), 
					new Longitude(  22.0, 37.0, 18.0, -1), 2, 905);
			disconnectTheSkyX();
		}
	}
	
	/**
	 * Dropping allPositions forces the next plan() call to resample the Moon, whatever the date.
	 */
	public void clear() {
		instant = false;
		allPositions = null;
		observablePositions = null;
		observationPlan = null;
		setNullResults();
	}
	
	/**
	 * Leaves allPositions and observablePositions alone, so a failed run for the same date can be
	 * repeated with other constraints without resampling.
	 */
	private void setNullResults() {
		observationTimeInterval = null;
		moonPropsStart  = null;
		moonPropsEnd    = null;
		sunToday = null;
		sunTomorrow = null;
	}
	
	/**
	 * Samples are reloaded only when nothing is cached or the date differs. All three constraints
	 * are reapplied on every call, so changed altitude, hour-angle or twilight settings take
	 * effect on the cached samples.
	 */
	public void plan(FullDate date) {
		boolean loadNewData = false;
		
		if (allPositions==null) {
			clear();
			loadNewData = true;
			dateOfObservation = date.clone();
		}
		else {
			if (date.CompareDates(dateOfObservation)!=0) {
				clear();
				loadNewData = true;
				dateOfObservation = date.clone();
			}
		}
		
		// Keeps the evening flat block from running backwards. For example, flat 20 and twilight
		// 10 becomes twilight 25.
		if (twilightTime<flatTime) {
			logMessage("Warning : The twilight time is larger than the flat time (" + 
					twilightTime + " and " + flatTime + 
					" respectively). Restoring...");
			twilightTime = flatTime + 5;
		}

		// A null result means the almanac connection or sun data failed, and plannerLogMessage
		// already holds the reason.
		TimeInterval ti = getTimeBetweenSetRise(date);
		
		if (ti == null)
			return;
		
		boolean obsPossible = isObservationPossible(ti);
		if (obsPossible) {
			// If sampling fails on a new date, allPositions stays null from clear(), so the next
			// check skips the rest of planning.
			if (loadNewData) loadMoonPositions(ti);
			if (allPositions!=null) {
				TwilightTimePoints info = 
						packTwilightInformation(sunToday, sunTomorrow);
				// Pass the raw sunset and sunrise; applyTwilightConstraint itself shifts them
				// inward by twilightTime.
				boolean applyTwilight = applyTwilightConstraint(info.sunset, info.sunrise);
				boolean applyAltitude = applyAltitudeConstraint();
				boolean applyHourAngle = applyHourAngleConstraint();
				
				// Every constraint must have found a start index, or the else branch reports which
				// ones did not.
				if (applyTwilight && applyAltitude && applyHourAngle) {
					boolean observationIsPossible = mergeConstraints();

					if (observationIsPossible) {
						moonPropsStart  = observablePositions.get(0);
						moonPropsEnd    = observablePositions.get(observablePositions.size()-1);
						observationTimeInterval = new TimeInterval(
								moonPropsStart.requestedDate, moonPropsStart.requestedTime, 
								moonPropsEnd.requestedDate, moonPropsEnd.requestedTime);
						plannerLogMessage = "The duration of the observation is " + 
								(int) observationTimeInterval.getDurationMinutes() + " minutes.";
						
						// Build order matters. fillStandardStarSessions reads
						// observationTimeInterval and observablePositions, the flat-block methods
						// read twilightInfo set by addTwilightInfo, and addDarkBlocks fills gaps
						// that exist only once the Moon and star blocks are in place.
						observationPlan = new ObservationPlan();
						setParametersToPlan(observationPlan);
						observationPlan.addMoonObservablePositions(observablePositions);  // Add all them to the plan.
						fillStandardStarSessions(observationPlan);
						observationPlan.addTwilightInfo(sunToday, sunTomorrow);

						// Example: sunset 18:30 with flat 20 and twilight 40 gives an evening flat
						// 18:50–19:10. Sunrise 06:40 gives a morning flat 06:00–06:20. Only the
						// times are passed on; the flat methods take dates from twilightInfo.
						TimePoint twilightEveningStart = new TimePoint(info.sunset);
						twilightEveningStart.addMinutes(flatTime);
						TimePoint twilightEveningStop = new TimePoint(info.sunset);
						twilightEveningStop.addMinutes(twilightTime);
						
						addEveningFlatBlock(twilightEveningStart.time, twilightEveningStop.time);
						
						TimePoint twilightMorningStart = new TimePoint(info.sunrise);
						twilightMorningStart.subtractMinutes(twilightTime);
						TimePoint twilightMorningStop = new TimePoint(info.sunrise);
						twilightMorningStop.subtractMinutes(flatTime);
						
						addMorningFlatBlock(twilightMorningStart.time, twilightMorningStop.time);
						addDarkBlocks();
					}
					else {
						plannerLogMessage = 
								"Observation is not possible. No overlap of the observable positions can be found for this set of constraints.";
						setNullResults();						
					}
				}
				else {
					plannerLogMessage = "Observation is not possible according to the constraints set (";
					if (!applyTwilight)
						plannerLogMessage += " twilight time ";
					if (!applyAltitude)
						plannerLogMessage += " altitude ";
					if (!applyHourAngle)
						plannerLogMessage += " hour angle ";
					plannerLogMessage += ")";

					setNullResults();
				}
			}
		}
	}
	
	/**
	 * Stores sunToday and sunTomorrow as a side effect; packTwilightInformation and the plan's
	 * twilight info later read them. The result runs from today's sunset to tomorrow's sunrise.
	 */
	private TimeInterval getTimeBetweenSetRise(FullDate today) {
		int connectOK = connectTheSkyX();
		if (connectOK != 0) {
			plannerLogMessage = "Could not connect to the theSkyX.";
			return null;
		}
		
		FullDate tomorrow = today.getNextDay();			

		sunToday = getSunProperties(today);
		if (sunToday == null) {
			plannerLogMessage = "Could not parse the properties for sunset.";
			return null;			
		}
		sunTomorrow = getSunProperties(tomorrow);
		if (sunTomorrow == null) {
			plannerLogMessage = "Could not parse the properties for sunrise.";
			return null;			
		}
		
		logMessage(today.toString() + ": Sun Rises at " + 
				sunToday.riseTime.toStringCompact() + " and sets at " +
				sunToday.setTime.toStringCompact());
		logMessage(tomorrow.toString() + ": Sun Rises at " + 
				sunTomorrow.riseTime.toStringCompact() + " and sets at " +
				sunTomorrow.setTime.toStringCompact());
		
		// Start and end lie on different calendar days, so later comparisons use date and time
		// together.
		TimeInterval initialTI = new TimeInterval(today, sunToday.setTime, tomorrow, sunTomorrow.riseTime);
		
		logMessage("The initial observation time interval is:");
		logMessage("Start: "+initialTI.startDate.toString() + " " + initialTI.startTime.toStringCompact());
		logMessage("End  : "+initialTI.endDate.toString()   + " " + initialTI.endTime.toStringCompact());

		disconnectTheSkyX();

		return initialTI;
	}
	
	/**
	 * Only meaningful after sunToday is set. If the clock is still before today's sunrise, the
	 * user may choose to plan the night that began the previous evening; a yes reruns
	 * getTimeBetweenSetRise for the previous day, which overwrites sunToday and sunTomorrow.
	 * Returns whether that choice was made.
	 */
	private boolean checkCurrentNight(TimeInterval ti, FullDate date) {
		boolean instant = false;
		FullDate dateNow = ObsSys.getCurrentDate();
		FullTime timeNow = ObsSys.getCurrentTime();
		
		int beforeRiseToday = 
				TimeInterval.compareDateTime(
						dateNow, timeNow, 
						sunToday.date, sunToday.riseTime);
		
		if (beforeRiseToday < 0) {
			int reply = JOptionPane.showConfirmDialog(null,
					"Seems like you can create an instant observation plan for this night. Create?",
					"Instant Observation Plan", JOptionPane.YES_NO_OPTION);

			if (reply == JOptionPane.YES_OPTION) {
				instant = true;
				date = date.getPreviousDay();
				ti = getTimeBetweenSetRise(date);				
			}
		}
		
		return instant;
	}
	
	/**
	 * Reads the Moon phase at sunset and at next sunrise. The night is accepted if either value
	 * lies in [minimumMoonPhase, maximumMoonPhase], bounds included. Example: limits 0.1–0.5 with
	 * phases 0.08 and 0.12 passes on the morning value. plannerLogMessage is rewritten on every
	 * outcome.
	 */
	private boolean isObservationPossible(TimeInterval initialTI) {
		logMessage(plannerLogMessage);
		logMessage("Parameters: minimum phase = " + minimumMoonPhase 
			+ " maximum phase = " + maximumMoonPhase);

		int connectOK = connectTheSkyX();

		if (connectOK != 0) {
			plannerLogMessage = "Could not connect to the almanac.";
			return false;
		}

		ObjectProperties moonToday = getMoonProperties(initialTI.startDate, initialTI.startTime);
		if (moonToday==null) {
			plannerLogMessage = "Could get data from the almanac.";
			logMessage(plannerLogMessage);
			return false;
		}
		ObjectProperties moonTomorrow = getMoonProperties(initialTI.endDate, initialTI.endTime);
		if (moonTomorrow==null) {
			plannerLogMessage = "Could not get data from the almanac.";
			logMessage(plannerLogMessage);
			return false;
		}

		disconnectTheSkyX();

		boolean OKtoday = false;
		boolean OKtomorrow = false;

		if ( (moonToday.phase >= minimumMoonPhase) && 
				(moonToday.phase <= maximumMoonPhase) )
			OKtoday = true;
		if ( (moonTomorrow.phase >= minimumMoonPhase) && 
				(moonTomorrow.phase <= maximumMoonPhase) )
			OKtomorrow = true;

		if (!OKtoday && !OKtomorrow) {
			plannerLogMessage = "The phase (" +
					String.format(Locale.ENGLISH, "%.2f", moonToday.phase) + " - " +
					String.format(Locale.ENGLISH, "%.2f", moonTomorrow.phase) + ")" +
					" is NOT suitable for performing a NEO impact observation.";
			logMessage(plannerLogMessage);
			return false;
		}

		plannerLogMessage = "The phase (" +
				String.format(Locale.ENGLISH, "%.2f", moonToday.phase) + " - " +
				String.format(Locale.ENGLISH, "%.2f", moonTomorrow.phase) + ")" +
				" is suitable for performing a NEO impact observation.";

		return true;		
	}
	
	/**
	 * Evening events (sunset and the ends of civil, nautical and astronomical twilight) take the
	 * date of the day before the night. Morning events take the date of the day after.
	 */
	private TwilightTimePoints packTwilightInformation(
			SunRiseSetTwilight beforeNight,
			SunRiseSetTwilight afterNight) {
		TwilightTimePoints info = new TwilightTimePoints();
		
		info.sunset = 
				new TimePoint(beforeNight.date, beforeNight.setTime);
		info.civilTwilightEnd = 
				new TimePoint(beforeNight.date, beforeNight.civilTwilightEnd);
		info.nauticalTwilightEnd = 
				new TimePoint(beforeNight.date, beforeNight.nauticalTwilightEnd);
		info.astronomicalTwilightEnd = 
				new TimePoint(beforeNight.date, beforeNight.astronomicalTwilightEnd);
		info.astronomicalTwilightStart = 
				new TimePoint(afterNight.date, afterNight.astronomicalTwilightStart);
		info.nauticalTwilightStart = 
				new TimePoint(afterNight.date, afterNight.nauticalTwilightStart);
		info.civilTwilightStart = 
				new TimePoint(afterNight.date, afterNight.civilTwilightStart);
		info.sunrise = 
				new TimePoint(afterNight.date, afterNight.riseTime);
		
		return info;
	}
	
	/**
	 * Works on clones so the caller's interval is not moved. Samples are taken at start,
	 * start+res, and so on, while the sample time is at or before the end. For example, 18:30 to
	 * 18:33 at 1 minute gives four samples. On any failed sample allPositions is left unchanged
	 * and false is returned.
	 */
	private boolean loadMoonPositions(TimeInterval initialTI) {
		ArrayList<ObjectProperties> moonPositions = new ArrayList<ObjectProperties>();
		boolean loading = true;
		boolean loadOK  = true;

		FullDate date     = initialTI.startDate.clone();
		FullTime time     = initialTI.startTime.clone();
		FullDate endDate  = initialTI.endDate.clone();
		FullTime endTime  = initialTI.endTime.clone();


		int connectOK = connectTheSkyX();

		if (connectOK != 0) {
			plannerLogMessage = "Could not connect to the almanac.";
			return false;
		}

		while (loading) {
			ObjectProperties moonProps = getMoonProperties(date, time);	
			if (moonProps == null) {
				plannerLogMessage = "Could not connect to the almanac.";
				logMessage(plannerLogMessage);
				loadOK = false;
				loading = false;
			}
			else
				moonPositions.add(moonProps);

			int advanceDay = 0;
			// addMinutes returns 1 when the time wraps past midnight, which is when the date must
			// roll forward.
			advanceDay = time.addMinutes(searchTimeResolution);

			if (advanceDay == 1) {
				date = date.getNextDay();
			}

			if (TimeInterval.compareDateTime(date, time, endDate, endTime) > 0) {
				loading=false;
			}
		}

		if (loadOK) 
			allPositions = moonPositions;
		disconnectTheSkyX();		

		return loadOK;
	}
	
	/**
	 * The usable window is sunset+twilightTime to sunrise−twilightTime. Start is the first sample
	 * at or after the shifted sunset. End is the first later sample at or after the shifted
	 * sunrise, else size. Example: samples every minute from 18:30 with twilight 40 gives start
	 * index 40. Returns false only when no sample reaches the shifted start.
	 */
	private boolean applyTwilightConstraint(TimePoint startAfterTwilight, TimePoint endBeforeTwilight) {
		FullTime startTime = new FullTime(startAfterTwilight.time);
		FullDate startDate = new FullDate(startAfterTwilight.date);
		FullTime endTime = new FullTime(endBeforeTwilight.time);
		FullDate endDate = new FullDate(endBeforeTwilight.date);
		int advanceDay = startTime.addMinutes(twilightTime);
		if (advanceDay==1) startDate = startDate.getNextDay();
		// A return of 1 means the subtraction crossed back over midnight, so the date moves to the
		// previous day.
		int recedeDay = endTime.subtractMinutes(twilightTime);
		if (recedeDay==1) endDate = endDate.getPreviousDay();
		int i = 0;
		boolean foundStart = false;
		for (; (!foundStart) && (i<allPositions.size()); i++) {
			int compare = TimeInterval.compareDateTime(allPositions.get(i).requestedDate,
					allPositions.get(i).requestedTime,
					startDate, startTime);
			if (compare>=0) {
				twilightConstraint_start = i;
				foundStart = true;
			}
		}
		if (!foundStart) return foundStart;

		boolean foundEnd = false;
		// The for-increment already moved i past the start index, so this search begins at the
		// next sample.
		for (; (!foundEnd) && (i<allPositions.size()); i++) {
			int compare = TimeInterval.compareDateTime(allPositions.get(i).requestedDate,
					allPositions.get(i).requestedTime,
					endDate, endTime);
			if (compare>=0) {
				twilightConstraint_end = i;
				foundEnd = true;
			}
		}
		if (!foundEnd) twilightConstraint_end = allPositions.size();

		return true;
	}

	/**
	 * Only the first unbroken run of samples at or above lowestMoonAltitude counts. Samples after
	 * the first dip below it are ignored even if the Moon rises again.
	 */
	private boolean applyAltitudeConstraint() {
		int i = 0;
		boolean foundStart = false;
		for (; (!foundStart) && (i<allPositions.size()); i++) {			
			if (allPositions.get(i).altitude>=lowestMoonAltitude) {
				altitudeConstraint_start = i;
				foundStart = true;
			}
		}
		if (!foundStart) return foundStart;

		boolean foundEnd = false;
		for (; (!foundEnd) && (i<allPositions.size()); i++) {
			if (allPositions.get(i).altitude<lowestMoonAltitude) {
				altitudeConstraint_end = i;
				foundEnd = true;
			}
		}
		if (!foundEnd) altitudeConstraint_end = allPositions.size();

		return true;
	}

	/**
	 * The run starts where |hourAngle| is strictly below hourAngleRange and ends at the first
	 * later sample strictly above it. A value exactly equal to the range neither starts nor ends
	 * the run.
	 */
	private boolean applyHourAngleConstraint() {
		int i = 0;
		boolean foundStart = false;
		for (; (!foundStart) && (i<allPositions.size()); i++) {			
			if (Math.abs(allPositions.get(i).hourAngle)<hourAngleRange) {
				hourangleConstraint_start = i;
				foundStart = true;
			}
		}
		if (!foundStart) return foundStart;

		boolean foundEnd = false;
		for (; (!foundEnd) && (i<allPositions.size()); i++) {
			if (Math.abs(allPositions.get(i).hourAngle)>hourAngleRange) {
				hourangleConstraint_end = i;
				foundEnd = true;
			}
		}
		if (!foundEnd) hourangleConstraint_end = allPositions.size();

		return true;
	}

	
	/**
	 * Needs all three apply methods to have run on the current allPositions. Example: twilight
	 * [40,700], altitude [10,500] and hour angle [60,800] give start 60 and end 500, then 441
	 * samples copied. Start must be strictly below end. Otherwise the results are nulled and false
	 * is returned.
	 */
	public boolean mergeConstraints() {
		boolean cropped;

		startObservationIndex = twilightConstraint_start;
		if (startObservationIndex < altitudeConstraint_start) 
			startObservationIndex = altitudeConstraint_start;
		if (startObservationIndex < hourangleConstraint_start) 
			startObservationIndex = hourangleConstraint_start;

		endObservationIndex = twilightConstraint_end;
		if (endObservationIndex > altitudeConstraint_end)
			endObservationIndex = altitudeConstraint_end;
		if (endObservationIndex > hourangleConstraint_end)
			endObservationIndex = hourangleConstraint_end;

		if (startObservationIndex<endObservationIndex) {
			observablePositions = new ArrayList<ObjectProperties>();

			for (int i=startObservationIndex; i<=endObservationIndex; i++)
				observablePositions.add(allPositions.get(i));
			int sz = observablePositions.size();
			observationTimeInterval = 
					new TimeInterval(
							observablePositions.get(0).requestedDate, observablePositions.get(0).requestedTime, 
							observablePositions.get(sz-1).requestedDate, observablePositions.get(sz-1).requestedTime);

			cropped = true;
		}
		else {
			observationTimeInterval = null;
			observablePositions = null;
			cropped = false;
		}

		return cropped;
	}
	
	/**
	 * True after a successful plan() or loadObservationPlan().
	 */
	public boolean hasGeneratedPlan() {
		if (observationPlan == null) return false;			
		return true;
	}
	
	public ObservationPlan getObservationPlan() {
		return observationPlan;
	}
	
	/**
	 * The constructor sets no message, so call this after plan() or loadObservationPlan() has set
	 * one.
	 */
	public String getPlannerMessage() {
		return new String(plannerLogMessage);
	}
	
	/**
	 * Stored for plans built later and also applied to the current plan, if there is one; the
	 * other setters below follow the same pattern.
	 */
	public void setObservationPlanMode(int mode) {
		this.mode = new OperationMode(mode);
		if (observationPlan != null)
			observationPlan.setOperationMode(mode);
	}

	public void setCameraEnabled(boolean use) {
		useCamera = use;
		if (observationPlan != null)
			observationPlan.setCameraEnabled(use);
	}

	public void setGpsEnabled(boolean use) {
		useGps = use;
		if (observationPlan != null)
			observationPlan.setGpsEnabled(use);
	}

	public void setMeteoEnabled(boolean use) {
		useMeteo = use;
		if (observationPlan != null)
			observationPlan.setMeteoEnabled(use);
	}

	public void setStorageEnabled(boolean use) {
		useStorage = use;
		if (observationPlan != null)
			observationPlan.setStorageEnabled(use);
	}

	public void setTelescopeEnabled(boolean use) {
		useTelescope = use;
		if (observationPlan != null)
			observationPlan.setTelescopeEnabled(use);
	}

	public void setFiltersToUse(int filterIdentifier) {
		filtersToUse = filterIdentifier;
		if (observationPlan != null)
			observationPlan.setFiltersToObserve(filterIdentifier);
	}

	/**
	 * The block is dated from twilightInfo, so addTwilightInfo must already have run on
	 * observationPlan.
	 */
	public void addEveningFlatBlock(FullTime start, FullTime stop) {
		BlockFlat block = new BlockFlat();
		block.setStartingPoint(observationPlan.twilightInfo.sunset.date, start);
		block.setEndingPoint(observationPlan.twilightInfo.sunset.date, stop);

		observationPlan.addEveningFlatBlock(block);
	}

	public void addMorningFlatBlock(FullTime start, FullTime stop) {
		BlockFlat block = new BlockFlat();
		block.setStartingPoint(observationPlan.twilightInfo.sunrise.date, start);
		block.setEndingPoint(observationPlan.twilightInfo.sunrise.date, stop);

		observationPlan.addMorningFlatBlock(block);
	}
	
	/**
	 * Each gap longer than 2*margin+duration = 15 minutes gets a 5-minute dark block starting 5
	 * minutes in. For example, gap 22:00–22:20 gives 22:05–22:10; a gap of exactly 15 minutes is
	 * skipped. One more block is then placed 5 minutes after the plan's last block. Returns the
	 * count accepted by insertBlock, or -1 when the plan reports no gaps.
	 */
	public int addDarkBlocks() {
		ArrayList<TimeInterval> gaps = observationPlan.getGapsInObservation();		
		if (gaps == null) return -1;
				
		int margin = 5; // minutes
		int duration = 5; // minutes
		TimeInterval candidate = null;
		int blocksAdded = 0;
		TimePoint start = null;
		TimePoint end = null;
		FullTime time = null;
		FullDate date = null;
		
		for (int i=0; i<gaps.size(); i++) {
			candidate = gaps.get(i);
			
			if (candidate.getDurationMinutes() > 2*margin + duration) {
				date = new FullDate(candidate.startDate);
				time = new FullTime(candidate.startTime);
				
				// A positive return from addMinutes means midnight was crossed, so the date is
				// advanced to match.
				int advance = time.addMinutes(margin);
				if (advance>0) date.advance();
				start = new TimePoint(date, time);
					
				advance = time.addMinutes(duration);
				if (advance>0) date.advance();
				end = new TimePoint(date, time);
			
				boolean added = addDarkBlock(start, end);
				if (added) blocksAdded++;
			}		
		}

		Block lastBlock = observationPlan.getLastBlock();
		TimePoint tpStart = lastBlock.getEndingPoint();
		tpStart.addMinutes(margin);
		TimePoint tpEnd = new TimePoint(tpStart);
		tpEnd.addMinutes(duration);
		boolean added = addDarkBlock(tpStart, tpEnd);
		if (added) blocksAdded++;
		
		return blocksAdded;
	}
	
	/**
	 * Null endpoints give false. Otherwise the result is whatever the plan's insertBlock reports.
	 */
	public boolean addDarkBlock(TimePoint start, TimePoint end) {
		if (start==null) return false;
		if (end==null) return false;
		
		BlockDark block = new BlockDark();
		block.setStartingPoint(start);
		block.setEndingPoint(end);
		
		boolean ok = observationPlan.insertBlock(block);
		return ok;
	}
	
	/**
	 * Copies the planner's settings into the plan so it carries the constraints it was built with.
	 * mode is dereferenced here, so setObservationPlanMode must have been called before a
	 * successful plan().
	 */
	private void setParametersToPlan(ObservationPlan plan) {
		plan.setOperationMode(mode.getMode());
		plan.setCameraEnabled(useCamera);
		plan.setGpsEnabled(useGps);
		plan.setMeteoEnabled(useMeteo);
		plan.setStorageEnabled(useStorage);
		plan.setTelescopeEnabled(useTelescope);
		plan.setFiltersToObserve(filtersToUse);
		
		plan.flatMinutes              = flatTime;
		plan.twilightMinutes          = twilightTime;
		plan.lowestMoonAltitude		  = lowestMoonAltitude;
		plan.lowestStarAltitude       = lowestStarAltitude;
		plan.hourAngleRange           = hourAngleRange;
		plan.minimumMoonPhase    	 = minimumMoonPhase;
		plan.maximumMoonPhase    	 = maximumMoonPhase;
		plan.minimumStarDistance      = minimumStarDistance;
		plan.maximumStarDistance      = maximumStarDistance;
		plan.moonObservationPeriod	  = moonObservationPeriod;
		plan.starObservationPeriod = starObservationPeriod;
		plan.nStandardStars 		  = nStandardStars;
		plan.fovFrameHeight 		  = fovFrameHeight;
		plan.limbMargin             = limbMargin;
		plan.timeStepMin             =  searchTimeResolution;
	}
	
	/**
	 * Never returns null: an empty list stands for no plan or no gaps.
	 */
	public ArrayList<TimeInterval> getGapsBetweenObservationBlocks() {
		ArrayList<TimeInterval> gaps = new ArrayList<TimeInterval>();

		if (observationPlan == null) return gaps;
		
		ArrayList<TimeInterval> planGaps = observationPlan.getGapsInObservation();
		if (planGaps == null) {
			System.out.println("No gaps have been found : " + observationPlan);
			return gaps;
		}

		return planGaps;
	}
		
	// Alternates moon blocks with standard star blocks until the end of the observation interval.
	private void fillStandardStarSessions(ObservationPlan plan) {
		// i indexes observablePositions and moves in step with the clock. Each block adds
		// period/searchTimeResolution samples as it adds period minutes, so each Moon block takes
		// the position at its own start time. With the defaults, a Moon block is 15 samples and a
		// star block is 1.
		boolean flag = true;
		ObjectProperties moonProps = null;
		ArrayList<StandardStar> tempList = null;
		int i = 0;
		BlockMoon blockMoon = null;
		BlockStar blockStar = null;
		    
		FullDate currDate = observationTimeInterval.startDate.clone();
		FullTime currTime = observationTimeInterval.startTime.clone();

		blockMoon = new BlockMoon();
		blockMoon.setStartingPoint(currDate, currTime);								
		blockMoon.setMoonPosition(observablePositions.get(i));							
		double[] offsets = 
			calculateOffsets(
					observablePositions.get(i).moonPositionAngle,
					observablePositions.get(i).moonAngularDiameter,
					fovFrameHeight,
					limbMargin);				
		blockMoon.setOffsets(offsets[0], offsets[1]);
		// If the first Moon block would pass the last sample, i is clamped to the final index.
		i += moonObservationPeriod/searchTimeResolution;
		if (i>=observablePositions.size()) {
			currTime.addMinutes(observablePositions.size()-1-i);
			i = observablePositions.size()-1;
		}
		int advanceDay = currTime.addMinutes(moonObservationPeriod);
		if (advanceDay>0) currDate.advance();
		blockMoon.setEndingPoint(currDate, currTime);							

		plan.addBlockToSequence(blockMoon);

		
		// The almanac connection is opened only for the star searches. If it fails, the plan keeps
		// just the first Moon block.
		int connectOK = connectTheSkyX();
		if (connectOK != 0) {
			plannerLogMessage = "Could not connect to the almanac.";
			return;
		}

		// Each pass looks for stars near the Moon at sample i, adds one star block per star found,
		// then adds the next Moon block. The loop ends once the clock reaches the end of the
		// interval.
		while(flag) {					
			moonProps = observablePositions.get(i);			
									
			try {
				tempList = findClosestStar(moonProps.RA, moonProps.Dec, moonProps.requestedDate, moonProps.requestedTime, 
						lowestStarAltitude, minimumStarDistance, maximumStarDistance, hourAngleRange,  
						nStandardStars); 								
			
				if (tempList.size()>0) {					
					for(int s=0; s<tempList.size(); s++) {
						// Once the interval end is reached, the remaining stars from this search
						// are skipped.
						if (TimeInterval.compareDateTime(currDate, currTime, observationTimeInterval.endDate, observationTimeInterval.endTime)>=0)
							flag = false;
						else {
							blockStar = new BlockStar();
							blockStar.setStartingPoint(currDate, currTime);														
							
							blockStar.setStandardStar(tempList.get(s));
							
							// Advances the sample index for the star block's time too, so the next
							// Moon block uses the position at its actual start.
							i += starObservationPeriod/searchTimeResolution;
							advanceDay = currTime.addMinutes(starObservationPeriod);
							if (advanceDay>0) currDate.advance();					
							
							blockStar.setEndingPoint(currDate, currTime);		
							
							// A star block that would finish after the interval end is built but
							// not added.
							if (TimeInterval.compareDateTime(currDate, currTime, observationTimeInterval.endDate, observationTimeInterval.endTime)<=0)
								plan.addBlockToSequence(blockStar);
						}
					}
				}
			} catch(IllegalArgumentException iae) {
				plannerLogMessage = iae.getMessage();
			}	
						
			if (TimeInterval.compareDateTime(currDate, currTime, observationTimeInterval.endDate, observationTimeInterval.endTime)>=0) {
				flag = false;							
			}
			else {
				blockMoon = new BlockMoon();
				blockMoon.setStartingPoint(currDate, currTime);														
				blockMoon.setMoonPosition(observablePositions.get(i));							
				offsets = 
						calculateOffsets(
								observablePositions.get(i).moonPositionAngle,
								observablePositions.get(i).moonAngularDiameter,
								fovFrameHeight,
								limbMargin);				
				blockMoon.setOffsets(offsets[0], offsets[1]);
				// When a full Moon period would run past the last sample, the block is cut to end
				// exactly at the interval end. That makes the check below stop the loop.
				int i_advance = i + moonObservationPeriod/searchTimeResolution;
				if (i_advance>=observablePositions.size()) {
					currDate = observationTimeInterval.endDate.clone();
					currTime = observationTimeInterval.endTime.clone();
					advanceDay = 0;
					i = observablePositions.size()-1;
				}
				else {
					advanceDay = currTime.addMinutes(moonObservationPeriod);
					i = i_advance;
				}
				if (advanceDay>0) currDate.advance();
				blockMoon.setEndingPoint(currDate, currTime);					
				
				plan.addBlockToSequence(blockMoon);
				
				if (TimeInterval.compareDateTime(currDate, currTime, observationTimeInterval.endDate, observationTimeInterval.endTime)>=0)
					flag = false;				
			}

			tempList = null;
		}
		
		disconnectTheSkyX();
	}

	/**
	 * This and the following array methods return null when there are no observable positions.
	 * Otherwise each returns one value per sample, in the same order, for plotting.
	 */
	private ArrayList<Double> getRightAscensionArray() {
		ArrayList<Double> raList = null;
		
		if (observablePositions != null) {
			raList = new ArrayList<Double>();
			
			for (int i=0; i<observablePositions.size(); i++) {
				// Right ascension is converted to decimal hours and declination to decimal
				// degrees.
				raList.add(observablePositions.get(i).RA.convertToDecimalHours());
			}
		}
		
		return raList;
	}
	
	private ArrayList<Double> getDeclinationArray() {
		ArrayList<Double> decList = null;
		
		if (observablePositions != null) {
			decList = new ArrayList<Double>();
			
			for (int i=0; i<observablePositions.size(); i++) {
				decList.add(observablePositions.get(i).Dec.convertToDecimalDegrees());
			}
		}
		
		return decList;
	}
	
	private ArrayList<Double> getHourAngleArray() {
		ArrayList<Double> haList = null;
		
		if (observablePositions != null) {
			haList = new ArrayList<Double>();
			
			for (int i=0; i<observablePositions.size(); i++) {
				haList.add(observablePositions.get(i).hourAngle);
			}
		}
		
		return haList;
	}
	
	private ArrayList<Double> getAltitudeArray() {
		ArrayList<Double> altList = null;
		
		if (observablePositions != null) {
			altList = new ArrayList<Double>();
			
			for (int i=0; i<observablePositions.size(); i++) {
				altList.add(observablePositions.get(i).altitude);
			}
		}
		
		return altList;
	}
	
	private ArrayList<Double> getAirmassArray() {
		ArrayList<Double> airmassList = null;
		
		if (observablePositions != null) {
			airmassList = new ArrayList<Double>();
			
			for (int i=0; i<observablePositions.size(); i++) {
				airmassList.add(observablePositions.get(i).airmass);
			}
		}
		
		return airmassList;
	}


	private ArrayList<Double> getAzimuthArray() {
		ArrayList<Double> azList = null;
		
		if (observablePositions != null) {
			azList = new ArrayList<Double>();
			
			for (int i=0; i<observablePositions.size(); i++) {
				azList.add(observablePositions.get(i).azimuth);
			}
		}
		
		return azList;
	}

	
	/**
	 * Passes the interval start and sample step along with the per-sample lists, so each list
	 * entry can be matched to a time.
	 */
	public void plot() {
		if (observationPlan==null) {
			JOptionPane.showMessageDialog(null, "No observation plan has been created or loaded.");
		}
		else {
			PlannerDataViewer viewer = new PlannerDataViewer();
			viewer.timeInterval = observationTimeInterval;
			viewer.timeResolution = searchTimeResolution;
			viewer.altitudeData = getAltitudeArray();
			viewer.declinationData = getDeclinationArray();
			viewer.hourAngleData = getHourAngleArray();
			viewer.rightAscensionData = getRightAscensionArray();
			viewer.airmassData  = getAirmassArray();
			viewer.azimuthData  = getAzimuthArray();

			viewer.plotData();		
		}
	}

	
	/**
	 * The first offset is half the Moon diameter, minus half of fovHeight/60, plus margin, signed
	 * by the position angle. Example: diameter 0.5, FOV 14.4, margin 1.5 gives 0.25 − 0.12 + 1.5 =
	 * 1.63, or −1.63 for a negative angle. The second offset is always 0.
	 */
	public static double[] calculateOffsets(double positionAngle, double moonAngularDiameter, double fovHeight, double margin) {
		double off[] = new double[2];
		int sign = 1;
		
		if (positionAngle<0) sign = -1;
		
		off[0] = sign * (moonAngularDiameter/2.0 - fovHeight/60.0/2.0 + margin);
		off[1] = 0.0;
		
		return off;
	}

	/**
	 * The same plan is written twice, to the root directories of the RED and NIR filters for the
	 * plan's mode. This needs the storage worker in ObsSys to be initialised.
	 */
	public void saveObservationPlan() {
		if (observationPlan == null)
			JOptionPane.showMessageDialog(null, "Error: The observation plan is null.");
		else {
			ObsPlanIF plan2disk = new ObsPlanIF();
			if (ObsSys.odStoWorker != null) {
				plan2disk.savePlan(
						observationPlan, 
						ObsSys.odStoWorker.getRootObservationDirectory(
								observationPlan.getMode().getMode(), OdStoWorker.Filter.RED)
				);		
				plan2disk.savePlan(
						observationPlan, 
						ObsSys.odStoWorker.getRootObservationDirectory(
								observationPlan.getMode().getMode(), OdStoWorker.Filter.NIR)
				);
			}
			else {
				JOptionPane.showMessageDialog(null, 
						"Storage is not initialised. Please switch to the Starter tab, initialise and repeat.");			
			}
		}
	}
	
	/**
	 * On success, the result fields are refilled from the loaded plan so plot() and the getters
	 * work. allPositions and dateOfObservation are not touched.
	 */
	public void loadObservationPlan(String obsPlanDirname) {
		int loadObsPlan;
		
		ObsPlanIF planIF = new ObsPlanIF();
		loadObsPlan = planIF.loadPlan(obsPlanDirname);
        
		if (loadObsPlan == 0) {
			observationPlan             = planIF.getObservationPlan();	
			observablePositions         = observationPlan.getObservableMoonPositions();
			moonPropsStart              = observationPlan.getMoonPositionStart();
			moonPropsEnd                = observationPlan.getMoonPositionEnd();
			observationTimeInterval    = observationPlan.getObservationTimeInterval();
			plannerLogMessage = "The duration of the observation is " + 
					observationTimeInterval.getDurationMinutes() + " minutes.";
		}
		else {
			observationPlan = null;		// no plan is left shown from before
			plannerLogMessage = "Error loading observation plan.";
		}
			
	}

	/**
	 * Returns null both when there is no plan and when the plan has no blocks.
	 */
	public ArrayList<Block> getBlockList() {
		if (observationPlan != null) {
			if (observationPlan.getNumberOfBlocks()>0)
				return observationPlan.getBlockList();
			return null;
		}
		return null;
	}
	
	/**
	 * With the enum's declared order, 0 selects civil, 1 nautical and 2 astronomical; any other
	 * value gives null.
	 */
	public TimeInterval getTwilightTimeInterval(int type, boolean isEvening) {
		if (observationPlan != null) {
			if (type == twilight.CIVIL.ordinal())
				return getCivilTwilightTimeInterval(isEvening);
			if (type == twilight.NAUTICAL.ordinal())
				return getNauticalTwilightTimeInterval(isEvening);
			if (type == twilight.ASTRONOMICAL.ordinal())
				return getAstronomicalTwilightTimeInterval(isEvening);
			return null;
		}
		return null;
	}
	
	/**
	 * Each twilight method returns only its own band between consecutive events, e.g. the evening
	 * nautical band runs from civil end to nautical end, not from sunset.
	 */
	private TimeInterval getCivilTwilightTimeInterval(boolean isEvening) {
		if (isEvening) 
			return new TimeInterval(observationPlan.twilightInfo.sunset.date, observationPlan.twilightInfo.sunset.time, 
					observationPlan.twilightInfo.civilTwilightEnd.date, observationPlan.twilightInfo.civilTwilightEnd.time);
		return new TimeInterval(observationPlan.twilightInfo.civilTwilightStart.date, observationPlan.twilightInfo.civilTwilightStart.time, 
				observationPlan.twilightInfo.sunrise.date, observationPlan.twilightInfo.sunrise.time);
	}

	private TimeInterval getNauticalTwilightTimeInterval(boolean isEvening) {
		if (isEvening) 
			return new TimeInterval(observationPlan.twilightInfo.civilTwilightEnd.date, observationPlan.twilightInfo.civilTwilightEnd.time, 
					observationPlan.twilightInfo.nauticalTwilightEnd.date, observationPlan.twilightInfo.nauticalTwilightEnd.time);
		return new TimeInterval(observationPlan.twilightInfo.nauticalTwilightStart.date, observationPlan.twilightInfo.nauticalTwilightStart.time, 
				observationPlan.twilightInfo.civilTwilightStart.date, observationPlan.twilightInfo.civilTwilightStart.time);
	}

	private TimeInterval getAstronomicalTwilightTimeInterval(boolean isEvening) {
		if (isEvening) 
			return new TimeInterval(observationPlan.twilightInfo.nauticalTwilightEnd.date, observationPlan.twilightInfo.nauticalTwilightEnd.time, 
				observationPlan.twilightInfo.astronomicalTwilightEnd.date, observationPlan.twilightInfo.astronomicalTwilightEnd.time);
		return new TimeInterval(observationPlan.twilightInfo.astronomicalTwilightStart.date, observationPlan.twilightInfo.astronomicalTwilightStart.time, 
				observationPlan.twilightInfo.nauticalTwilightStart.date, observationPlan.twilightInfo.nauticalTwilightStart.time);		
	}
	
	/**
	 * Any read failure falls back to defaults with a dialog. A missing file also gets the defaults
	 * written to it. Returns -1 only when the resulting properties report they were not loaded,
	 * which makes the constructor stop early.
	 */
	private int loadPlannerProperties(String propertyFilename) {
		PlannerProperties props = null;
		
		try {
			props = new PlannerProperties(propertyFilename);
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			JOptionPane.showMessageDialog(null, 
					"One or more of the properties in the file " + propertyFilename + 
					" could not be loaded properly. Continuing with defaults...");
			props = setDefaultPlannerProperties();
		} catch (FileNotFoundException fnfe) {
			JOptionPane.showMessageDialog(null, 
					"The property file " + propertyFilename + 
					" could not be found. Creating defaults...");
			props = setDefaultPlannerProperties();
			savePlannerProperties(propertyFilename, props);
		} catch (IOException ioe) {
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(null, 
					"The property file " + propertyFilename + 
					" could not be loaded properly. Continuing with defaults...");
			props = setDefaultPlannerProperties();
		} catch (NullPointerException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, 
					"The property file " + propertyFilename + 
					" is probably missing some values. Continuing with defaults...");
			props = setDefaultPlannerProperties();
		}
		
		if (!props.propertiesLoaded()) {
			JOptionPane.showMessageDialog(null, "Error: the properties have not been set properly.");
			return -1;
		}
		
		setPlannerProperties(props);
		return 0;
	}
	
	/**
	 * Public so settings can be changed between plan() calls. Values reach an existing plan only
	 * when a new plan is built.
	 */
	public void setPlannerProperties(PlannerProperties props) {
		almanacDirectory         = new String(props.almanacDirectory);
		almanacIPAddress         = new String(props.almanacIPAddress);
		almanacPort              = props.almanacPort;
		lowestMoonAltitude       = props.lowestMoonAltitude;
		lowestStarAltitude       = props.lowestStarAltitude;
		maximumMoonPhase         = props.maximumMoonPhase;
		minimumMoonPhase         = props.minimumMoonPhase;
		hourAngleRange           = props.hourAngleRange;
		standardStarListFilename = new String(props.standardStarListFilename);
		searchTimeResolution     = props.searchTimeResolution;
		twilightTime             = props.twilightTime;
		flatTime                 = props.flatTime;
		moonObservationPeriod    = props.moonObservationPeriod;
		starObservationPeriod    = props.starObservationPeriod;
		minimumStarDistance      = props.minimumStarDistance;
		maximumStarDistance      = props.maximumStarDistance;
		nStandardStars           = props.nStandardStars;
		fovFrameHeight           = props.fovFrameHeight;
		fovFrameWidth            = props.fovFrameWidth;
		limbMargin               = props.limbMargin;
	}
	
	/**
	 * Inverse of setPlannerProperties; the result is a separate object, so editing it does not
	 * change the planner.
	 */
	public PlannerProperties getPlannerProperties() {
		PlannerProperties props = new PlannerProperties();
		
		props.almanacDirectory         = new String(almanacDirectory);
		props.almanacIPAddress         = new String(almanacIPAddress);
		props.almanacPort              = almanacPort;
		props.lowestMoonAltitude       = lowestMoonAltitude;
		props.lowestStarAltitude       = lowestStarAltitude;
		props.maximumMoonPhase         = maximumMoonPhase;
		props.minimumMoonPhase         = minimumMoonPhase;
		props.hourAngleRange           = hourAngleRange;
		props.standardStarListFilename = new String(standardStarListFilename);
		props.searchTimeResolution     = searchTimeResolution;
		props.twilightTime             = twilightTime;
		props.flatTime                 = flatTime;
		props.moonObservationPeriod    = moonObservationPeriod;
		props.starObservationPeriod    = starObservationPeriod;
		props.minimumStarDistance      = minimumStarDistance;
		props.maximumStarDistance      = maximumStarDistance;
		props.nStandardStars           = nStandardStars;
		props.fovFrameHeight           = fovFrameHeight;
		props.fovFrameWidth            = fovFrameWidth;
		props.limbMargin               = limbMargin;
		
		return props;
	}
	
	/**
	 * Paths are built from the absolute path of the current working directory. The defaults keep
	 * twilightTime (40) above flatTime (20) and use a 1-minute step, so periods map one-to-one
	 * onto samples.
	 */
	private PlannerProperties setDefaultPlannerProperties() {
		File workingDirectory = new File(".");
		PlannerProperties plannerProperties = new PlannerProperties();
		
		plannerProperties.almanacDirectory = workingDirectory.getAbsolutePath() + "/Almanac/";
		plannerProperties.almanacIPAddress = "127.0.0.1";
		plannerProperties.almanacPort = 3040;
		plannerProperties.standardStarListFilename = 
				workingDirectory.getAbsolutePath() + "/Almanac/NELIOTA Standard Stars.csv";
		plannerProperties.twilightTime = 40;
		plannerProperties.flatTime = 20;
		plannerProperties.lowestMoonAltitude = 20.0;
		plannerProperties.lowestStarAltitude = 30.0;
		plannerProperties.minimumMoonPhase = 0.1;
		plannerProperties.maximumMoonPhase = 0.5;
		plannerProperties.hourAngleRange = 5.5;
		plannerProperties.searchTimeResolution = 1;
		plannerProperties.moonObservationPeriod = 15;
		plannerProperties.starObservationPeriod = 1;
		plannerProperties.nStandardStars = 1;
		plannerProperties.minimumStarDistance = 0.5;
		plannerProperties.maximumStarDistance = 30.0;
		plannerProperties.fovFrameHeight = 14.4;
		plannerProperties.fovFrameWidth = 17.0;
		plannerProperties.limbMargin = 1.5;
		
		return plannerProperties;
	}
	
	/**
	 * Writes each setting as text under a fixed key. The failure dialog speaks of defaults because
	 * loadPlannerProperties calls this when the file is missing.
	 */
	public void savePlannerProperties(String propertyFilename, PlannerProperties properties) {
		Properties outputProperties = null;
		OutputStream output = null;
		
		try {
			output = new FileOutputStream(propertyFilename);
			outputProperties = new Properties();
			
			outputProperties.setProperty("AlmanacDirectory", properties.almanacDirectory);
			outputProperties.setProperty("AlmanacIPAddress", properties.almanacIPAddress);
			outputProperties.setProperty("AlmanacPort", Integer.toString(properties.almanacPort));
			outputProperties.setProperty("StandardStarListFilename", properties.standardStarListFilename);
			outputProperties.setProperty("TwilightTime", Integer.toString(properties.twilightTime));
			outputProperties.setProperty("FlatTime", Integer.toString(properties.flatTime));
			outputProperties.setProperty("LowestMoonAltitude", Double.toString(properties.lowestMoonAltitude));
			outputProperties.setProperty("LowestStarAltitude", Double.toString(properties.lowestStarAltitude));
			outputProperties.setProperty("MinMoonPhase", Double.toString(properties.minimumMoonPhase));
			outputProperties.setProperty("MaxMoonPhase", Double.toString(properties.maximumMoonPhase));
			outputProperties.setProperty("HourAngleRange", Double.toString(properties.hourAngleRange));
			outputProperties.setProperty("SearchTimeResolution", Integer.toString(properties.searchTimeResolution));
			outputProperties.setProperty("MoonObservationPeriod", Integer.toString(properties.moonObservationPeriod));
			outputProperties.setProperty("StarObservationPeriod", Integer.toString(properties.starObservationPeriod));
			outputProperties.setProperty("MinimumStarDistance", Double.toString(properties.minimumStarDistance));
			outputProperties.setProperty("MaximumStarDistance", Double.toString(properties.maximumStarDistance));
			outputProperties.setProperty("NStandardStars", Integer.toString(properties.nStandardStars));
			outputProperties.setProperty("FOV_Height", Double.toString(properties.fovFrameHeight));
			outputProperties.setProperty("FOV_Width", Double.toString(properties.fovFrameWidth));
			outputProperties.setProperty("LimbMargin", Double.toString(properties.limbMargin));
			
			outputProperties.store(output, null);
			output.close();
		} catch (IOException ioe) {
			JOptionPane.showMessageDialog(null, "Default properties have been set, but could not save them to file.");
		}
	}
		
}
