/*
 * Holds a standard star's names, its RA/Dec, colour and magnitude values, and observing
 * conditions. It also holds image data per band for R and I: frame lists, medians, arrays and
 * position lists. Both constructors go through clear(), so every instance starts with empty frame
 * lists and null medians.
 */
package esa.neliota.utilities;

import esa.neliota.external.MetInfo;
import esa.neliota.external.TelescopeCoords;
import esa.neliota.internal.ObjectProperties;

import java.util.ArrayList;

public class StandardStar {
	public String name;
	public String CrossID2;
	public String CrossID3;
	public RightAscension RA;
	public Declination Dec;
	public double B_V;
	public double V_R;
	public double R_I;
	public double R;
	public double I;
	public double airmass;
	public double altitude;
	public double exposureTime;
	public double frameRate;
	public ObjectProperties positionProperties;
	public double angularDistance;
	
	public int imgWidth;
    public int imgHeight;
    public ArrayList<int[]> framesR;
    public ArrayList<int[]> framesI;
    public ArrayList<int[]> rawFramesR;
    public ArrayList<int[]> rawFramesI;
    public int[] medianR;
    public int[] medianI;
    public int[] bwR;
    public int[] bwI;
    public ArrayList<double[]> posR;
    public ArrayList<double[]> posI;
    
    public TimePoint timeAcq;
    
    public MetInfo meteoInfo;
    
    public TelescopeCoords coords;

	/**
	 * RA, Dec, timeAcq, meteoInfo and coords stay null here until set by the caller.
	 */
	public StandardStar() {
		positionProperties = null;
		name = "";
		CrossID2 = "";
		CrossID3 = "";
		clear();
	}

	/**
	 * Only the four frame lists and the two medians are reset; bwR, bwI, posR and posI are left
	 * unchanged.
	 */
	private void clear() {
		framesR = new ArrayList<int[]>();
	    framesI = new ArrayList<int[]>();
	    rawFramesR = new ArrayList<int[]>();
	    rawFramesI = new ArrayList<int[]>();
	    medianR = null;
	    medianI = null;
	}

	/**
	 * Only catalogue fields and airmass are carried over. Altitude, exposure time, frame rate,
	 * angular distance, acquisition time, weather, coordinates and all image data start at their
	 * defaults. The source's name, cross IDs and RA must be non-null, or this constructor throws
	 * NullPointerException.
	 */
	public StandardStar(StandardStar star) {
		name = new String(star.name);
		CrossID2 = new String(star.CrossID2);
		CrossID3 = new String(star.CrossID3);
		RA = new RightAscension(star.RA);
		Dec = new Declination(star.Dec);
		B_V = star.B_V;
		V_R = star.V_R;
		R_I = star.R_I;
		R = star.R;
		I = star.I;
		airmass = star.airmass;
		positionProperties = null;
		if (star.positionProperties != null)
			positionProperties = new ObjectProperties(star.positionProperties);
		clear();
	}
}
