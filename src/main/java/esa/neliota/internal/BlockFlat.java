/*
 * Flat-block label; toString requires both the start and end points to be set.
 */
package esa.neliota.internal;

public class BlockFlat extends Block {

	public String toString() {
		
		return "BLOCK FLAT START_UT " + getStartingPoint().toStringCompact() + " END_UT " + getEndingPoint().toStringCompact();			
	}
}
