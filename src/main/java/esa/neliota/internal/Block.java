/*
 * Records one observing block's start and end instants, exposure time and output directory name,
 * with flags showing whether the start and end have been set. Each setter takes either a TimePoint
 * or a date and time pair, stores clones of the given values, and raises the matching flag. The
 * getters rebuild a TimePoint only when both its date and time are present and return null
 * otherwise. Subclasses override toString to add a block type label.
 */
package esa.neliota.internal;

import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.TimeInterval;
import esa.neliota.utilities.TimePoint;

public class Block {

	private FullDate startDate;
	private FullTime startTime;
	private FullDate endDate;
	private FullTime endTime;
	
	private double exposureTime;
	private String outputDirectoryName;
	
	private boolean hasStartedExec;
	private boolean hasStoppedExec;
	
	public Block() {
	
		startDate = null;
		startTime = null;
		endDate = null;
		endTime =  null;
		// -1 marks an exposure time that has not been set.
		exposureTime = -1.;
		outputDirectoryName = null;
	
	}

	public void setOutputDirectoryName(String dirname) {
		outputDirectoryName = new String(dirname);
	}
	
	public void setExposureTime(double exposureTime) {
		
		this.exposureTime = exposureTime;
	}
	
	public void setStartingPoint(TimePoint timePoint) {
		
		startDate = timePoint.date.clone();
		startTime = timePoint.time.clone();
		
		hasStartedExec = true;
	}
	
	public void setStartingPoint(FullDate date, FullTime time) {
		
		startDate = date.clone();
		startTime = time.clone();
		
		hasStartedExec = true;
	}

	public void setEndingPoint(TimePoint timePoint) {
		
		endDate = timePoint.date.clone();
		endTime = timePoint.time.clone();
		
		hasStoppedExec = true;
	}
	
	public void setEndingPoint(FullDate date, FullTime time) {
		
		endDate = date.clone();
		endTime = time.clone();
		
		hasStoppedExec = true;
	}
	
	public TimePoint getStartingPoint() {
		
		// Returns null until a starting point has been set, so callers must check before use.
		if (startDate != null && startTime != null)
			return new TimePoint(startDate, startTime);
		else
			return null;
	}
	
	public TimePoint getEndingPoint() {
		
		if (endDate != null && endTime != null)
			return new TimePoint(endDate, endTime);
		else
			return null;
	}
	
	public TimeInterval getTimeInterval() {

		return new TimeInterval(startDate, startTime, endDate, endTime);
	}

	public String toString() {
		
		// Prints "null" for a missing point, so this is safe on an unfinished block.
		return "BLOCK START_UT " + (getStartingPoint() != null ? getStartingPoint().toStringCompact() : "null") + " END_UT " + (getEndingPoint() != null ? getEndingPoint().toStringCompact() : "null");			
	}
	
	public boolean hasStartedExecution() {
		return hasStartedExec;
	}

	public boolean hasStoppedExecution() {
		return hasStoppedExec;
	}

}
