package esa.neliota.observation.gui;

import esa.neliota.utilities.ImageDisplayPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

/**
 * Both camera frames are shown at full size, RED on the left and NIR on the right, behind a split
 * that cannot be moved.
 */
public class CameraFramesDisplayPanel extends ImageDisplayPanel {

	private final Dimension defaultSize = new Dimension(2560, 1080);
	private final double aspect = 1.0;
	// displayed images are the full frame sized images of the two camera
	// streams

	private final int dividerSize = 10; // divider between the two panes

	private Dimension displaySize;

	private JFrame parent; // top level container

	private JSplitPane splitPane;

	public CameraFramesDisplayPanel(JFrame parentFrame) {
		super();

		parent = parentFrame;

		displaySize = new Dimension();
		// 2560 * 1.0 + 10 gives 2570 x 1080. Preferred, minimum and maximum sizes are equal, so
		// layouts cannot resize the panel.
		displaySize.setSize((int) (aspect * defaultSize.getWidth())
				+ dividerSize,
				(int) (aspect * defaultSize.getHeight()));

		this.setPreferredSize(displaySize);
		this.setMinimumSize(displaySize);
		this.setMaximumSize(displaySize);

		// Set up the space for the two image display panels plus divider

		// Initialize the splitPane
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(imgPanelR);
		splitPane.setRightComponent(imgPanelI);

		this.setVisible(true);

		splitPane.setResizeWeight(0.5); // 50-50
		splitPane.setDividerLocation(0.5);
		splitPane.setDividerSize(dividerSize);
		splitPane.setEnabled(false); // don't allow user to alter divider size

		this.setLayout(new BorderLayout(0, 0));

		this.add(splitPane, BorderLayout.CENTER);

	}

	public Dimension getPreferredDisplaySize() {
		// Returns a copy, so callers cannot change displaySize.
		Dimension dim = new Dimension(displaySize);

		return dim;
	}

}
