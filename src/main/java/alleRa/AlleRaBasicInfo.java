/*
 * Placeholder class with only a no-argument constructor and no state.
 */
package alleRa;

public class AlleRaBasicInfo {
	
	public AlleRaBasicInfo(){
		
	}
}
