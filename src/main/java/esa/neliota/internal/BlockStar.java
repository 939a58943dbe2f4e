package esa.neliota.internal;

import esa.neliota.utilities.Declination;
import esa.neliota.utilities.RightAscension;
import esa.neliota.utilities.StandardStar;

public class BlockStar extends Block {
	
	public String name;
	public RightAscension RA;
	public Declination Dec;
	public double magR;
	public double magI;
	
	public double angularDistance;
	
	
	public BlockStar() {
		
	}	// end BlockStar
	
	
	/**
	 * Copies every star field from the given StandardStar. Name, RA and Dec are stored as new
	 * objects built from the source's values, so the block does not hold the source's own
	 * instances.
	 */
	public void setStandardStar(StandardStar standardStar) {
		name = new String(standardStar.name);
		RA = new RightAscension(standardStar.RA);
		Dec = new Declination(standardStar.Dec);
		magR = standardStar.R;
		magI = standardStar.I;
		angularDistance = standardStar.angularDistance;
	}	// end setStandardStar
	
	public void setName(String name) {
		this.name = new String(name);
	}	// end setName
	
	public void setPosition(RightAscension RA, Declination Dec) {
		this.RA = new RightAscension(RA);
		this.Dec = new Declination(Dec);
	}	// end setPosition
	
	public void setAngularDistance(double angularDistance) {
		this.angularDistance = angularDistance;
	}	// end setAngularDistance
	
	public void setMagnitude(double magR, double magI) {
		this.magR = magR;
		this.magI = magI;
	}	// end setMagnitude
	
	@Override
	public String toString() {
		// Produces text such as "BLOCK name START_UT <start> END_UT <end>", with both times in
		// their compact form. A null name is written as "null".
		StringBuilder str = new StringBuilder();
		str.append("BLOCK ");
		str.append(name);
		str.append(" ");
		str.append("START_UT ");
		str.append(getStartingPoint().toStringCompact());
		str.append(" ");
		str.append("END_UT ");
		str.append(getEndingPoint().toStringCompact());
		
		return str.toString();
	}	// end toString
	
}	// end class BlockStar
