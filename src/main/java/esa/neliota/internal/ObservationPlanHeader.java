/*
 * Holds the settings of one night's observation plan: the enabled subsystems, the operation mode,
 * the filter choice, numeric planning limits, twilight times and the observation interval. Callers
 * write the numeric limits and twilight times directly as public fields. The mode, subsystem
 * flags, filter choice and interval go through setters and getters. The copy constructor builds a
 * second header whose mode and interval objects are separate from those of the source.
 */
package esa.neliota.internal;

import esa.neliota.utilities.OperationMode;
import esa.neliota.utilities.TimeInterval;
import esa.neliota.utilities.TwilightTimePoints;

/**
 * The header of an {@link ObservationPlan}: the operation mode, the components and filters used,
 * the planning parameters, the twilight information and the observation time interval of the night.
 */
public class ObservationPlanHeader {
	
	/**
	 * Written only by direct assignment; the default constructor sets it to null and the copy
	 * constructor takes the source's reference.
	 */
	public TwilightTimePoints twilightInfo;
	protected TimeInterval observationTimeInterval;
	
	// planning parameters
	public int flatMinutes;
	public int twilightMinutes;
	public int moonObservationPeriod;
	public int starObservationPeriod;
	public int nStandardStars;
	public int timeStepMin;
	public double lowestMoonAltitude;
	public double lowestStarAltitude;
	public double hourAngleRange;
	public double minimumMoonPhase;
	public double maximumMoonPhase;
	public double minimumStarDistance;
	public double maximumStarDistance;
	public double fovFrameHeight;
	public double limbMargin;
	
	private OperationMode mode;
	private boolean useCamera;
	private boolean useGps;
	private boolean useMeteo;
	private boolean useStorage;
	private boolean useTelescope;
	private int filtersToObserve;
	
	
	/**
	 * Starts with no twilight data and no interval, so callers must set both before reading them.
	 * Every planning number is 0 and every subsystem flag is false until assigned.
	 */
	public ObservationPlanHeader() {
		twilightInfo = null;
		observationTimeInterval = null;
		mode = new OperationMode();
	}	// end ObservationPlanHeader
	
	public ObservationPlanHeader(ObservationPlanHeader that) {
		// The reference is shared, so a change made to the twilight object through one header also
		// shows through the copy.
		twilightInfo = that.twilightInfo;
		// A null interval in the source leaves the copy's interval null, without calling the
		// TimeInterval copy constructor.
		if (that.observationTimeInterval != null)
			observationTimeInterval = new TimeInterval(that.observationTimeInterval);
		
		flatMinutes = that.flatMinutes;
		twilightMinutes = that.twilightMinutes;
		moonObservationPeriod = that.moonObservationPeriod;
		starObservationPeriod = that.starObservationPeriod;
		nStandardStars = that.nStandardStars;
		timeStepMin = that.timeStepMin;
		lowestMoonAltitude = that.lowestMoonAltitude;
		lowestStarAltitude = that.lowestStarAltitude;
		hourAngleRange = that.hourAngleRange;
		minimumMoonPhase = that.minimumMoonPhase;
		maximumMoonPhase = that.maximumMoonPhase;
		minimumStarDistance = that.minimumStarDistance;
		maximumStarDistance = that.maximumStarDistance;
		fovFrameHeight = that.fovFrameHeight;
		limbMargin = that.limbMargin;
		
		// Built from the source's mode value, so the copy holds its own OperationMode object
		// rather than the source's.
		mode = new OperationMode(that.mode.getMode());
		useCamera = that.useCamera;
		useGps = that.useGps;
		useMeteo = that.useMeteo;
		useStorage = that.useStorage;
		useTelescope = that.useTelescope;
		filtersToObserve = that.filtersToObserve;
	}	// end ObservationPlanHeader
	
	
	/**
	 * Replaces the mode object instead of changing it, so an OperationMode returned earlier by
	 * getMode keeps its old value.
	 */
	public void setOperationMode(int mode) { this.mode = new OperationMode(mode); }
	public OperationMode getMode() { return mode; }
	
	public void setCameraEnabled(boolean use) { useCamera = use; }
	public boolean isCameraEnabled() { return useCamera; }
	
	public void setGpsEnabled(boolean use) { useGps = use; }
	public boolean isGPSEnabled() { return useGps; }
	
	public void setMeteoEnabled(boolean use) { useMeteo = use; }
	public boolean isMeteoEnabled() { return useMeteo; }
	
	public void setStorageEnabled(boolean use) { useStorage = use; }
	public boolean isStorageEnabled() { return useStorage; }
	
	public void setTelescopeEnabled(boolean use) { useTelescope = use; }
	public boolean isTelescopeEnabled() { return useTelescope; }
	
	// ObservationPlan.OBSERVE_RED, OBSERVE_NIR or OBSERVE_RED_NIR
	public void setFiltersToObserve(int filters) { filtersToObserve = filters; }
	public int filtersUsed() { return filtersToObserve; }
	
	/**
	 * Stores the given object itself, so the caller and this header share it afterwards.
	 */
	public void setObservationTimeInterval(TimeInterval timeInterval) { observationTimeInterval = timeInterval; }
	public TimeInterval getObservationTimeInterval() { return observationTimeInterval; }
	
}	// end class ObservationPlanHeader
