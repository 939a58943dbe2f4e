package esa.neliota.external;

/**
 * This is an interface that defines the methods required to be made accessible externally for the Neliota GUI.
 */
public interface NeliotaGuiLogger
{
	/**
	 * Receives every message MultiLogger logs, whatever its level.
	 */
	void updateLogText(String newText);
}
