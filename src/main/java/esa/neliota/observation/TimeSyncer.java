package esa.neliota.observation;

import esa.neliota.external.GpsIF;
import esa.neliota.external.GpsLoopstats;
import esa.neliota.utilities.TimePoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class TimeSyncer extends GpsIF {

	String gpsOutputDirectoryName;

	
	private String peer; // Our NTP peer that our OS is currently synchronised with (status() command returns the Ref ID field).
	private String refID; // Same as above (status() command returns the refid field, which can be either an IPv4 address or a string).
	private int stratum; // Stratum level of the current peer.
	private double delay; // In msec.
	private double offset; // In msec.
	private double jitter; // In msec.
	
	public ArrayList<Double> jitterArray;
	public ArrayList<TimePoint> jitterArrayTimePoints;
	
	private double offsetDifferenceThreshold;
	
	
	private String message;
	

	public TimeSyncer() {
		loadProperties();
		
		peer = new String("");
		// Milliseconds, i.e. 5 s; both ends of the peer offset range must lie closer than this to
		// our offset.
		offsetDifferenceThreshold = 5000; // In msec.
		message = new String("");
	}

	private void loadProperties() {
		GpsProperties defProps = GpsProperties.getDefaultProperties();		
		gpsOutputDirectoryName = new String(defProps.gpsOutputDirectoryName);
	}

	
	// Initialise the time syncer.
	public int initialise() {
		int initOK =  this.init(gpsOutputDirectoryName);
		message = getLastCommandResultDescription();
		return initOK;
	}
	
	public String getMessage() {
		return new String(message);
	}
	
	// Updates the status of the synchronisation.
	public boolean update() {	
		boolean updateOK = updateStatus();
		// On failure the previously stored peer values are left unchanged.
		if( !updateOK ) {
			message = getLastCommandResultDescription();
			return false;
		}
		
		// Update information.
		peer = new String(synchronisedPeer.IP);
		refID = new String(synchronisedPeer.refID);
		stratum = synchronisedPeer.stratum;
		delay = synchronisedPeer.delay;
		offset = synchronisedPeer.offset;
		jitter = synchronisedPeer.jitter;
		
		message = new String("Synchronisation update successful.");
		return true;
	}

	public boolean prepareJitterGraph() {
		boolean loadOK = loadStats(ObsSys.getCurrentDate());
		if( !loadOK ) {
			message = new String("Could not load stats for this date.");
			return false;
		}
		
		// Both lists are rebuilt on each call and stay parallel: index i of each comes from the
		// same loopstats entry. On a failed load the previous lists are kept.
		jitterArray = new ArrayList<Double>();
		jitterArrayTimePoints = new ArrayList<TimePoint>();
		
		GpsLoopstats stats = null;
		for(int i=0; i < loopstats.size(); i++) {
			stats = loopstats.get(i);
			jitterArray.add(new Double(stats.rmsJitter));
			jitterArrayTimePoints.add(new TimePoint(stats.date, stats.time));
		}
		
		return true;
	}
	
	
	// Updates the status and runs checks on the peer we have synchronised to.
	public boolean checkSynchronisation() {
		// First update the status.
		boolean updateOK = update();
		if( !updateOK ) {
			message = getLastCommandResultDescription();
			return false;
		}
		
		// Guarantees that getSortedOffsetArray() returns a non-empty list, so get(0) and
		// get(size-1) below are valid.
		if( reliablePeers == null || reliablePeers.size() == 0) {
			message = new String("Synchronisation update was successful but no other reliable peers were found for comparison.");
			return false;
		}
		
		ArrayList<Double> peerOff = getSortedOffsetArray();	
		double min = peerOff.get(0).doubleValue(); // The smallest offset of all peers in this network.
		double max = peerOff.get(peerOff.size()-1).doubleValue(); // The largest offset.
		
		double off = getOffset(); // Our computer's offset.
		double minDiff = Math.abs(off - min); // The difference between our offset and the smallest observed.
		double maxDiff = Math.abs(off - max); // difference between our offset and the largest observed.
			
		// Offsets are sorted, so every peer offset x lies in [min, max] and |off - x| cannot
		// exceed the larger of minDiff and maxDiff; checking both ends covers every peer. E.g. off
		// = 100, min = -200, max = 4950 gives 300 and 4850, both under 5000, so true. A difference
		// of exactly 5000 fails. On success message keeps the text set by update().
		if( minDiff < offsetDifferenceThreshold && maxDiff < offsetDifferenceThreshold )
			return true;
		else {
			message = new String("The difference from the peer offsets ( range = " +
								 "(" + String.format(Locale.ENGLISH, "%.5f", min)  + ", " + String.format(Locale.ENGLISH, "%.5f", max) +  ") " + 
								 "exceeds the threshold of " + String.format(Locale.ENGLISH, "%.5f", offsetDifferenceThreshold)  + " msec.");
			return false;
		}
	}
	
	
	// Returns an array of the sorted (ascending order) peer offsets.
	private ArrayList<Double> getSortedOffsetArray() {
		// Returns null when there are no peers, so callers must check before indexing.
		if( reliablePeers == null )
			return null;
		
		if( reliablePeers.size() > 0 ) {
			ArrayList<Double> offsetArray  = new ArrayList<Double>();
					
			for(int i=0; i < reliablePeers.size(); i++) {
				offsetArray.add(Double.valueOf(reliablePeers.get(i).offset));
			}
							
			Collections.sort(offsetArray); // Sort the offsets (smallest offset first, greatest last).
			return offsetArray;
		} else
			return null;
	}
	
	
	
	
	
	public String getSyncPeer() {
		return new String(peer);
	}
	
	/**
	 * refID is null until the first successful update(), and new String(null) throws
	 * NullPointerException.
	 */
	public String getRefID() {
		return new String(refID);
	}
	
	public int getStratum() {
		return stratum;
	}
	
	public double getDelay() {
		return delay;
	}
	
	public double getOffset() {
		return offset;
	}
	
	public double getJitter() {
		return jitter;
	}
	
	
}
