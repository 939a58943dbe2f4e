/*
 * Holds one of two integer modes, REAL or TEST, and starts as REAL when built with no argument.
 */
package esa.neliota.utilities;

public class OperationMode {
	public static final int REAL = 1;
	public static final int TEST = 2;

	private int mode;

	public OperationMode() {
		mode = REAL;
	}

	public OperationMode(int m) {
		mode = m;
	}

	public void setMode(int m) {
		mode = m;
	}

	/**
	 * Matching ignores case; any other text leaves the current mode unchanged.
	 */
	public void setMode(String str) {
		if (str.equalsIgnoreCase("REAL"))
			mode = REAL;
		else if (str.equalsIgnoreCase("TEST"))
			mode = TEST;
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Every value other than REAL is reported as "TEST", including unknown integers passed to
	 * setMode(int).
	 */
	public String getModeStr() {
		if (mode == REAL)
			return "REAL";
		else
			return "TEST";
	}
}
