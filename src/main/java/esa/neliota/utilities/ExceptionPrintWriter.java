package esa.neliota.utilities;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionPrintWriter {

	/**Returns the stack trace of the exception as text
	 * @param e
	 * @return
	 */
	public static String printExceptionStackTrace(Throwable e) {
		
		StringWriter errors	= new StringWriter();
		e.printStackTrace(new PrintWriter(errors));
		return errors.toString();
		
	}
}
