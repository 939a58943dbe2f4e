/*
 * Shows the red and near-infrared camera frames side by side in a fixed-size window. Above the
 * images sit the per-camera text labels, and above those a control row with two range sliders, a
 * scale selector and the pixel and ROI value readouts. Callers size the panel with
 * initializeDisplayPanel and then push each frame pair through updateFrames, which redraws the
 * images and can overlay guide lines and a central ROI circle. The central ROI centre is placed in
 * the NIR frame and mapped into the red frame with ImageShifter. The difference between the two
 * centres shifts the guide lines drawn in the red image. The scale choice is kept in step both
 * ways, from the combo box through displayScaleIndex and from code through changeDisplayScale.
 */
package esa.neliota.observation.gui;

import esa.neliota.utilities.ImageShifter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class CameraDisplayFrame extends JFrame {

	private JPanel contentPane;
	private JPanel labelsPanel;
	private JPanel displayPanel;
	private JPanel scalePanel;
	private JComboBox<String> scaleSelect;
	private int selectedScale;
	private RangeSlider redSlider;
	private RangeSlider nirSlider;
	private CameraFramesDisplayPanel imageDisplay;
	private boolean drawHorizontal = false;
	// Horizontal parameters
	private boolean drawCircle = false;
	// Circular ROI parameters

	private JLabel lblR;
	private JLabel lblI;
	private JLabel lblPixValue;
	private JLabel lblRoiValue0;
	private JLabel lblRoiValue1;
	/**
	 * inset is both the empty border on every side of the content pane and a term in the frame
	 * size sum in the constructor.
	 */
	private final int inset = 5;
	private final int topRowHeight = 30;

	public static final String redStr = "RED";
	public static final String nirStr = "NIR";

	/**
	 * Rows of the two guide lines in the NIR image; the red image draws them moved down by
	 * offsetY.
	 */
	public static final int[] linesY = { 20, 1060 };

	public static final int cx = 640;
	public static final int cy = 540;
	public static final int cr = 30;

	/**
	 * Centres of the central ROI circle as x, y in the red and NIR frames, set by setupCentralRoi
	 * and replaced by fresh arrays whenever updateCentralRoi finds a central ROI on the panel.
	 */
	double[] c_R;
	double[] c_I;
	double radius_R;
	double radius_I;

	private int imgWidth;
	private int imgHeight;

	/**
	 * NIR centre minus red centre, computed by setupCentralRoi; both stay 0 until it runs, so
	 * guide lines sit at the same rows in both images.
	 */
	public double offsetX;
	public double offsetY;

	/**
	 * Adds the central ROI count range to the text built by setCameraLabel(String, String), but
	 * only while drawCircle is also true.
	 */
	private boolean displayCentralRange=false;
	
	public CameraDisplayFrame() {
		setResizable(false);
		// The close button has no effect by itself.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		imageDisplay = new CameraFramesDisplayPanel(this);

		// Set frame size - for now the same as the panel size
		Dimension displaySize = imageDisplay.getPreferredDisplaySize();

		// Get frame width and height from panel size and border...
		int hght = (int) ((double) displaySize.getHeight()) + inset
				- 1
				+ topRowHeight;
		// The panel's preferred size is 2570x1080 (two 1280-wide halves plus a 10-pixel divider),
		// so the height is 1080+5-1+30 = 1114 and the width is 2570+5-1 = 2574.
		int wdth = (int) ((double) displaySize.getWidth()) + inset
				- 1;

		// Set the frame size from the displaysize values
		this.setBounds(0, 0, wdth, hght);
		this.setTitle("Camera Display");

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(inset, inset, inset, inset));
		contentPane.setLayout(new BorderLayout(0, 0));
		this.setContentPane(contentPane);

		// Display panel
		displayPanel = new JPanel();
		displayPanel.setLayout(new BorderLayout(0, 0));

		displayPanel.add(imageDisplay, BorderLayout.CENTER);

		// Labels panel
		labelsPanel = createLabelsPanel();
		displayPanel.add(labelsPanel, BorderLayout.NORTH);

		contentPane.add(displayPanel, BorderLayout.CENTER);

		// Scale control panel
		scalePanel = createScaleControlPanel();
		// The scale controls sit above the labels-plus-images column, so from top to bottom the
		// window shows controls, camera labels, then both images.
		contentPane.add(scalePanel, BorderLayout.NORTH);

	}

	private JPanel createLabelsPanel() {
		JPanel labelsPanel = new JPanel();

		JSplitPane split = new JSplitPane();
		lblR = new JLabel();
		lblR.setText(redStr);
		lblI = new JLabel();
		lblI.setText(nirStr);

		// The zero-width, disabled divider at the middle keeps the red label over the left half
		// and the NIR label over the right half, matching the image split below.
		split.setDividerLocation(0.5);
		split.setResizeWeight(0.5);
		split.setDividerSize(0);
		split.setEnabled(false);
		split.setLeftComponent(lblR);
		split.setRightComponent(lblI);

		labelsPanel.setLayout(new BorderLayout());
		labelsPanel.add(split, BorderLayout.CENTER);

		return labelsPanel;
	}

	private JPanel createScaleControlPanel() {
		JPanel scaleControlPanel = new JPanel();
		// Six cells in one row, filled left to right: red slider, first ROI value, scale combo,
		// pixel value, second ROI value, NIR slider.
		scaleControlPanel.setLayout(new GridLayout(1, 6));

		lblPixValue = new JLabel();
		lblRoiValue0 = new JLabel();
		lblRoiValue1 = new JLabel();

		// Scale select combo
		scaleSelect = new JComboBox<String>();

		// The item order must match displayScaleIndex, which maps indices 0..4 to scale codes
		// 10..14.
		scaleSelect.addItem("MinMax");
		scaleSelect.addItem("Percentile");
		scaleSelect.addItem("Log");
		scaleSelect.addItem("Histeq");
		scaleSelect.addItem("Linear");

		scaleSelect.setSelectedItem(0);  // initial selection
		selectedScale = 10; // MinMax
		scaleSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int idx = scaleSelect.getSelectedIndex();
				displayScaleIndex(idx);
			}

		});

		// Sliders control
		redSlider = new RangeSlider(0, 32767, 500, 10000);
		redSlider.setVisible(true);
		redSlider.setMajorTickSpacing(2000);
		redSlider.setMinorTickSpacing(400);
		redSlider.setPaintTicks(true);

		nirSlider = new RangeSlider(0, 32767, 500, 10000);
		nirSlider.setVisible(true);
		nirSlider.setMajorTickSpacing(2000);
		nirSlider.setMinorTickSpacing(400);
		nirSlider.setPaintTicks(true);

		scaleControlPanel.add(redSlider);
		scaleControlPanel.add(lblRoiValue0);
		scaleControlPanel.add(scaleSelect);
		scaleControlPanel.add(lblPixValue);
		scaleControlPanel.add(lblRoiValue1);
		scaleControlPanel.add(nirSlider);

		return scaleControlPanel;

	}

	/**
	 * Stores the frame size that setupCentralRoi later hands to the panel, prepares the panel
	 * images, and registers listeners for both cameras and the live pixel readout.
	 */
	public void initializeDisplayPanel(int frameWidth, int frameHeight) {
		imgWidth = frameWidth;
		imgHeight = frameHeight;

		imageDisplay.initializeImages(imgWidth, imgHeight);
		// the above method is defined in the ImageDisplayPanel class

		imageDisplay.setupDataPanelListener(1280, 1080, redStr);
		imageDisplay.setupDataPanelListener(1280, 1080, nirStr);

		imageDisplay.setupMouseMotionListenerValueDisplay(lblPixValue);
		// listener for mouse motion - displays current pixels value

		imageDisplay.setVisible(true);
	}

	/**
	 * Updates the stored size and re-creates one panel image, chosen by displayImageId, without
	 * registering listeners again.
	 */
	public void reinitialiseDisplayPanel(int frameWidth, int frameHeight,
			int displayImageId) {
		imgWidth = frameWidth;
		imgHeight = frameHeight;

		imageDisplay.reinitialiseImage(frameWidth, frameHeight, displayImageId);

	}

	public void setupMouseClickListener() {
		// ROI value display with mouse click
		imageDisplay
				.setupMouseClickListenerValueDisplay(lblRoiValue0, lblRoiValue1);
	}

	public void setDrawingHorizontalEnabled(boolean draw) {
		drawHorizontal = draw;
	}

	public void setDrawingCircleEnabled(boolean draw) {
		drawCircle = draw;
	}

	public void setCentralRoiCountDisplayEnabled(boolean display){
		displayCentralRange = display;
	}
	
	/**
	 * Id 0 labels the red side; every other id labels the NIR side.
	 */
	public void setCameraLabel(int cameraId, String label) {
		if (cameraId == 0)
			lblR.setText(label);
		else
			lblI.setText(label);
	}

	/**
	 * Order matters: the new frames are drawn first, then updateCentralRoi refreshes the circle
	 * state, then the overlays are painted on top. Because updateCentralRoi resets drawCircle from
	 * the panel on every call, a circle is drawn whenever the panel has a central ROI, whatever
	 * setDrawingCircleEnabled was given.
	 */
	public void updateFrames(int[] frameR, int[] frameI) {
		// Pass frame arrays for this frame to image panels to update and display
		imageDisplay.updateImage(frameR, frameI);

		updateCentralRoi();

		// Draw horizontal lines if required
		if (drawHorizontal) {
			imageDisplay.drawHorizontalLinesInI(linesY);
			// offsetY is cut to an int, so with offsetY 3.7 the red lines go at rows 23 and 1063
			// while the NIR lines stay at 20 and 1060.
			int[] linesYR = { linesY[0] + (int) offsetY,
					linesY[1] + (int) offsetY };
			imageDisplay.drawHorizontalLinesInR(linesYR);
		}

		// Draw circle lines if required
		if (drawCircle) {
			imageDisplay.drawCircleInI(c_I[0], c_I[1], radius_R);
			imageDisplay.drawCircleInR(c_R[0], c_R[1], radius_I);
		}

	}

	/**
	 * Builds the text from the panel's current count range truncated to ints, for example RED, the
	 * serial, then Counts : 120  -  4000. A null serial, or a filterID matching neither RED nor
	 * NIR, leaves both labels untouched.
	 */
	public void setCameraLabel(String serial, String filterID) {
		if (serial == null)
			return;

		if (filterID.compareTo(redStr) == 0) {
			String lbrTxt = redStr + " " + serial;

			double[] counts = imageDisplay.getRange(redStr);
			lbrTxt += " Counts : " + (int) counts[0] + "  -  "
					+ (int) counts[1];

			if (drawCircle && displayCentralRange) {
				double[] centralRange = imageDisplay.getCentralRange(redStr);
				lbrTxt = lbrTxt + " Central : " +
						(int)centralRange[0] + "  -  " + (int)centralRange[1];
			}
			
			lblR.setText(lbrTxt);
		} else if (filterID.compareTo(nirStr) == 0) {
			String lbrTxt = nirStr + " " + serial;
			double[] counts = imageDisplay.getRange(nirStr);
			lbrTxt += " Counts : " + (int) counts[0] + "  -  "
					+ (int) counts[1];

			if (drawCircle && displayCentralRange) {
				double[] centralRange = imageDisplay.getCentralRange(nirStr);
				lbrTxt = lbrTxt + " Central : " +
						(int)centralRange[0] + "  -  " + (int)centralRange[1];
			}
			
			lblI.setText(lbrTxt);

		}

	}

	// Display scale types: 10 MinMax, 11 Percentile, 12 Log, 13 Histeq, 14 Linear
	public void displayScaleIndex(int idx) {

		// Indices outside 0..4 are ignored, leaving the scale and selectedScale as they were.
		if (idx == 0) {
			imageDisplay.changeDisplayScale(10);
			selectedScale = 10;
		} else if (idx == 1) {
			imageDisplay.changeDisplayScale(11);
			selectedScale = 11;
		} else if (idx == 2) {
			imageDisplay.changeDisplayScale(12);
			selectedScale = 12;
		} else if (idx == 3) {
			imageDisplay.changeDisplayScale(13);
			selectedScale = 13;
		} else if (idx == 4) {
			imageDisplay.changeDisplayScale(14);
			selectedScale = 14;
		}

	}

	/**
	 * Applies the code to the panel, then moves the combo to match. Setting the combo index fires
	 * its action listener, which runs displayScaleIndex and applies the same code again while
	 * updating selectedScale. Codes outside 10..14 still reach the panel but leave the combo and
	 * selectedScale alone.
	 */
	public void changeDisplayScale(int type) {

		imageDisplay.changeDisplayScale(type);

		if (type == 10)
			scaleSelect.setSelectedIndex(0);
		else if (type == 11)
			scaleSelect.setSelectedIndex(1);
		else if (type == 12)
			scaleSelect.setSelectedIndex(2);
		else if (type == 13)
			scaleSelect.setSelectedIndex(3);
		else if (type == 14)
			scaleSelect.setSelectedIndex(4);

	}
	
	public void clearCentralRoi(){
		imageDisplay.resetCentralRoiCountDisplay();
	}
	
	/**
	 * Places the NIR centre at (640, 540) with radius 15 for both cameras, maps it into the red
	 * frame, and records the offsets as NIR minus red. For example, a red centre of (636, 543)
	 * gives offsetX 4 and offsetY -3. imgWidth and imgHeight are 0 unless initializeDisplayPanel
	 * ran first.
	 */
	public void setupCentralRoi() {
		
		radius_R = 15; // default radius
		radius_I = 15;

		// Center in frames I
		c_I = new double[2];
		c_I[0] = 640;
		c_I[1] = 540;
		// Calculate center in frame R
		c_R = getShiftedCenter(c_I);

		// calculate offsets
		offsetX = c_I[0] - c_R[0];
		offsetY = c_I[1] - c_R[1];

		imageDisplay.setupCentralRoiCountDisplay(imgWidth, imgHeight, c_R[0],
				c_R[1], radius_R, c_I[0], c_I[1], radius_I);
	}

	/**
	 * Copies the panel's circles (index 0 red, 1 NIR, each holding x, y and radius) into this
	 * frame's fields. With no panel nothing changes; with no central ROI, drawCircle is turned
	 * off.
	 */
	public void updateCentralRoi(){
		if(imageDisplay==null)
			return;
		
		if(!imageDisplay.hasSetupCentralDisplay()) {
			drawCircle = false;
			return; // no ROI selected
		}
		drawCircle = true;
		double[] circleR = imageDisplay.getCentralDisplayCircle(0);  // returns cx, cy, radius
		double[] circleI = imageDisplay.getCentralDisplayCircle(1);
		
		c_I = new double[2]; c_R = new double[2];
		
		c_R[0] = circleR[0];
		c_R[1] = circleR[1];
		radius_R = circleR[2];
		c_I[0] = circleI[0];
		c_I[1] = circleI[1];
		radius_I = circleR[2];
		
		
	}
	/**
	 * Builds a new ImageShifter on each call and maps the point with its default coefficients.
	 */
	private double[] getShiftedCenter(double[] center) {
		ImageShifter shifter = new ImageShifter();

		// Uses default offset coefficients
		shifter.setDefaultOffsetCoefficients();

		double[] shifted = shifter.applyOffsets(center);

		return shifted;
	}
	
	/**
	 * A JSlider whose model holds a range: the model value is the low end, and value plus extent
	 * is the high end.
	 */
	class RangeSlider extends JSlider {
		private static final String uiClassID = "RangeSliderUI";
		private boolean _rangeDraggable = true;
		public static final String CLIENT_PROPERTY_MOUSE_POSITION = "RangeSlider.mousePosition";
		public static final String CLIENT_PROPERTY_ADJUST_ACTION = "RangeSlider.adjustAction";
		public static final String PROPERTY_LOW_VALUE = "lowValue";
		public static final String PROPERTY_HIGH_VALUE = "highValue";

		public RangeSlider() {
			super();
			this.setOrientation(JSlider.HORIZONTAL);
		}

		public RangeSlider(int min, int max) {
			super(min, max);
			this.setOrientation(JSlider.HORIZONTAL);
		}

		public RangeSlider(int min, int max, int low, int high) {
			// low and high become the model value and extent, so 500 and 10000 give value 500 and
			// extent 9500.
			super(new DefaultBoundedRangeModel(low, high - low, min, max));
			this.setOrientation(JSlider.HORIZONTAL);
			this.getModel().removeChangeListener(changeListener);
			this.getModel().removeChangeListener(changeListener);
			this.getModel().addChangeListener(changeListener);
		}

		/**
		 * Get the low value
		 */
		public int getLowValue() {
			return this.getModel().getValue();
		}

		/**
		 * Get the high value
		 */
		public int getHighValue() {
			return this.getModel().getValue() + this.getModel().getExtent();
		}

		/**
		 * Check whether a certain value is contained in the range specified by
		 * the low and high values
		 *
		 */
		public boolean contains(int value) {
			return value >= getLowValue() && value <= getHighValue() ? true : false;
		}

		/**
		 * Set a single value and adjust the low and high values appropriately.
		 * The underlying model's valueIsAdjusting property will be set to true
		 * unless the adjust action is a block or unit scroll.
		 */
		public void setValue(int value) {
			// The mouse-position client property picks the end to move: TRUE moves the low end,
			// any other non-null value moves the high end, and no value moves the low end.
			Object v = this.getClientProperty(CLIENT_PROPERTY_MOUSE_POSITION);
			if (v != null) {
				if (Boolean.TRUE.equals(v)) {
					setLowValue(value);
				} else {
					setHighValue(value);
				}
			} else {
				setLowValue(value);
			}
		}

		/**
		 * Set the low value. If the range would then pass the maximum, the
		 * high value is clamped to the maximum.
		 *
		 */
		public void setLowValue(int value) {
			int old = getLowValue();
			// The high end stays where it is unless keeping the current extent would pass the
			// maximum. With low 500, high 10000 and max 32767, setLowValue(1000) gives extent 9000
			// with high still 10000. setLowValue(30000) sees 39500 > 32767, so high becomes 32767
			// and the extent 2767.
			int high = value + this.getModel().getExtent() > getMaximum() ? getMaximum()
					: getHighValue();
			int extent = high - value;
			Object property = getClientProperty(CLIENT_PROPERTY_ADJUST_ACTION);
			this.getModel()
					.setRangeProperties(
							value,
							extent,
							this.getMinimum(),
							this.getMaximum(),
							property == null
									|| !property.equals("scrollByBlock") && !property
											.equals("scrollByUnit"));
			firePropertyChange(PROPERTY_LOW_VALUE, old, getLowValue());
		}

		/**
		 * Set the high value
		 *
		 */
		public void setHighValue(int value) {
			int old = getHighValue();
			// The default model clamps the extent to at least 0 and at most maximum minus value,
			// so a value below the low end makes high equal low, and one past the maximum stops at
			// the maximum.
			this.getModel().setExtent(value - getLowValue());
			firePropertyChange(PROPERTY_HIGH_VALUE, old, getHighValue());
		}

		/**
		 * Set whether the range can be dragged or not.
		 *
		 */
		public void setRangeDraggable(boolean isDraggable) {
			_rangeDraggable = isDraggable;
		}

		/**
		 * Queries whether the range can be dragged or not.
		 *
		 */
		public boolean isRangeDraggable() {
			return _rangeDraggable;
		}
	}
	
}
