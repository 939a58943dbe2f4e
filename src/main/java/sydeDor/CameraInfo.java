/*
 * Contract for status objects that can list themselves as text fields.
 */
package sydeDor;

public interface CameraInfo {

	public String[] 	toStrings();
	
	public int 	getNumberOfFields();
	
	
}
