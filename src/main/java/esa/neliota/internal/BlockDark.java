/*
 * Dark-block label; toString requires both the start and end points to be set.
 */
package esa.neliota.internal;

public class BlockDark extends Block {

	public String toString() {
		
		return "BLOCK DARK START_UT " + getStartingPoint().toStringCompact() + " END_UT " + getEndingPoint().toStringCompact();			
	}
}
