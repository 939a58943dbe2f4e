/*
 * Pairs a right ascension with a declination, storing new objects built by their copy
 * constructors.
 */
package esa.neliota.utilities;

public class SkyCoordinates {
    RightAscension RA;
    Declination Dec;
    
    public SkyCoordinates(RightAscension RA, Declination Dec) {
    	this.RA = new RightAscension(RA);
    	this.Dec = new Declination(Dec);
    }
}
