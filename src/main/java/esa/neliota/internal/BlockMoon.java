package esa.neliota.internal;

import esa.neliota.utilities.Declination;
import esa.neliota.utilities.RightAscension;

public class BlockMoon extends Block {

	public RightAscension RA;
	public Declination Dec;
	public double RA_rate;
	public double Dec_rate;
	
	/**
	 * Offsets are set only through setOffsets; the setMoonPosition methods never touch them.
	 */
	public double offsetRA;
	public double offsetDec;
	
	/**
	 * Coordinates are copied into new objects; rates are copied as plain values.
	 */
	public void setMoonPosition(ObjectProperties pos) {
		
		this.RA = new RightAscension(pos.RA);
		this.Dec = new Declination(pos.Dec);
		this.RA_rate = pos.RA_rate;
		this.Dec_rate = pos.Dec_rate;
		
	}
	
	// it will set given moon position coordinates, as well as their rates (speeds)
	public void setMoonPosition(RightAscension ra, Declination dec, double raRate, double decRate) {
		
		// Replaces both coordinates and both rates with the given values.
		setMoonPositionCoordinates(ra, dec);
		setMoonRates(raRate, decRate);
		
	}

	public void setOffsets(double raOffset, double decOffset) {
		
		offsetRA = raOffset;
		offsetDec = decOffset;
	}

	// it will set only moon position coordinates
	public void setMoonPositionCoordinates(RightAscension ra, Declination dec) {
		
		this.RA = new RightAscension(ra);
		this.Dec = new Declination(dec);
		
	}
	
	// it will set only moon position rates
	public void setMoonRates(double raRate, double decRate) {
		
		this.RA_rate = raRate;
		this.Dec_rate = decRate;
		
	}
	
	public String toString() {
		
		// Both points must be set, or the getters return null here.
		return "BLOCK MOON START_UT " + getStartingPoint().toStringCompact() + " END_UT " + getEndingPoint().toStringCompact();			
	}
	
}
