package esa.neliota.utilities;

import java.util.Locale;

public class DoubleStr {

	/**Conversion for double variable
	 * @param d
	 * @return
	 */
	public static String double2str(double d) {
		
		return String.format(Locale.ENGLISH,"%.2f", d);
		
	}
	
	/**Conversion for double variable
	 * @param d
	 * @return
	 */
	public static String double2str(double d, int precisionDigits) {
		
		String formatStr = "%." + precisionDigits + "f";
		return String.format(Locale.ENGLISH,formatStr, d);
		
	}
}
