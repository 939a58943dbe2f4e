/*
 * Arranges the two image panels inherited from ImageDisplayPanel, imgPanelR and imgPanelI, side by
 * side in a split pane that cannot be dragged, each fixed at CameraDisplayFrame's 1280 x 1080
 * panel size. The whole panel is fixed at twice that width plus the 10 px divider, which is 2570 x
 * 1080. CameraDisplayFrame reads that size to set its initial bounds.
 */
package gui;

import esa.neliota.utilities.ImageDisplayPanel;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

@SuppressWarnings("serial")
public class CameraFramesDisplayPanel extends ImageDisplayPanel {

	private final Dimension defaultSize = new Dimension(CameraDisplayFrame.imgPanelWidth, CameraDisplayFrame.imgPanelHeight);
	private final double aspect = 1.0;
	private final int dividerSize = 10;

	private Dimension displaySize;
	private JFrame parent;
	private JSplitPane splitPane;
	
	public CameraFramesDisplayPanel(JFrame parentFrame) {
		
		this.parent = parentFrame;
				
		displaySize = new Dimension();
		displaySize.setSize((int) (2.0*defaultSize.getWidth())+dividerSize, (int) (1.0*defaultSize.getHeight()));
		
		imgPanelR.setPreferredSize(defaultSize);
		imgPanelR.setMaximumSize(defaultSize);
		imgPanelR.setMinimumSize(defaultSize);
		imgPanelI.setPreferredSize(defaultSize);
		imgPanelI.setMaximumSize(defaultSize);
		imgPanelI.setMinimumSize(defaultSize);
		
	    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(imgPanelR);
		splitPane.setRightComponent(imgPanelI);
		
		splitPane.resetToPreferredSizes();
		
		setVisible(true);
		splitPane.setResizeWeight(1.0);
		splitPane.setDividerLocation(0.5);
		splitPane.setDividerSize(dividerSize);
		splitPane.setEnabled(false);
		
		setPreferredSize(displaySize);
		setMinimumSize(displaySize);
		setMaximumSize(displaySize);
		
		setLayout(new FlowLayout());
		add(splitPane);
	}
	
	/**
	 * Returns a new Dimension each time, so a caller that changes it leaves displaySize unchanged.
	 */
	public Dimension getPreferredDisplaySize() {
		return new Dimension(this.displaySize);
	}
}
