/*
 * Mutable holder of integer readout settings, each zero until set.
 */
package seltaVio;

public class AndorZylaSettings 	{
	
	public int shutter ;
	public int roRate ;
	public int bitDepth ;
	public int binning; 
	
}
