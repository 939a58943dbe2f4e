package esa.neliota.external;

import java.awt.image.BufferedImage;

/**
 * This is an interface that defines the methods through which the Starter reports the status of the
 * system components to the GUI.
 */
public interface StarterGui
{
	void updateComponentLabelStat(String component, String stat);

	void updateStarterComponent_Gps(String[] info, BufferedImage plot);

	void updateStarterComponent_Met(String[] info, BufferedImage plot);

	void updateStarterComponent_Sto(String[] info, BufferedImage spaceGraph);

	void updateStarterComponent_Tel(String[] telInfo, String[] telCoords, String[] statL, String[] statH, String[] statLH);

	void updateStarterComponent_Cam(String[] info, BufferedImage imgR, BufferedImage imgI);
}
