package esa.neliota.utilities;

import java.awt.Point;

import javax.swing.JLabel;

/**
 * Receives mouse positions from a monitored canvas. The return value of setValueDisplay says
 * whether positions map to image values.
 */
public interface MouseMonitorListener {
	/**
	 * Fired when the mouse position changes
	 * 
	 * @param p
	 */
	public void mousePositionChanged(Point p);

	/**
	 * Fired when this listener is put on a MousePositionMonitor (canvas)
	 * 
	 * @param valueDisplay
	 * @return a boolean indicating whether it makes sense to convert mouse
	 *         coordinates into actual image parameters
	 */
	public boolean setValueDisplay(JLabel valueDisplay);

	/**
	 * The monitored image changed
	 */
	public void resetValueDisplay();
}
