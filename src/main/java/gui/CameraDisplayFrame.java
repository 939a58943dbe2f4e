package gui;

import esa.neliota.utilities.ImageShifter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class CameraDisplayFrame extends JFrame {

	private JPanel contentPane;
	private JPanel labelsPanel;
	private JPanel displayPanel;
	private JPanel scalePanel;
	private JComboBox<String> scaleSelect;
	@SuppressWarnings("unused")
	private int selectedScale;
	private RangeSlider redSlider;
	private RangeSlider nirSlider;
	
	private JPanel controlPanel;
	private JLabel lbl_xc_0;
	private JLabel lbl_yc_0;
	private JLabel lbl_rr_0;
	private JTextField txt_xc_0;
	private JTextField txt_yc_0;
	private JTextField txt_rr_0;
	private JLabel lbl_xc_1;
	private JLabel lbl_yc_1;
	private JLabel lbl_rr_1;
	private JTextField txt_xc_1;
	private JTextField txt_yc_1;
	private JTextField txt_rr_1;
	private JButton btn_roi_0;
	private JButton btn_roi_1;
	

	private CameraFramesDisplayPanel imageDisplay;
	@SuppressWarnings("unused")
	private boolean drawHorizontal, drawCircle;
	private boolean drawRecording;

	private JLabel lblR;
	private JLabel lblI;
	private JLabel lblPixValue;
	private JLabel lblRoiValue0;
	private JLabel lblRoiValue1;
	private JLabel lblIsRecording;

	/**
	 * inset is the empty border on every side of the content pane and is also added to the initial
	 * bounds; topRowHeight is the fixed height of each ROI entry row.
	 */
	private final int inset = 5;
	private final int topRowHeight = 30;
	public static final int imgPanelWidth = 1280;
	public static final int imgPanelHeight = 1080;
	/**
	 * Horizontal guide rows 20 px from the top and bottom of a 1080-high panel, that is rows 20
	 * and 1060.
	 */
	public static final int[] linesY = { 20, imgPanelHeight - 20 };
	/**
	 * cx and cy are half of imgPanelWidth and imgPanelHeight (640 and 540).
	 */
	public static final int cx = 640;
	public static final int cy = 540;
	public static final int cr = 30;

	double[] c_R;
	double[] c_I;
	double radius;
	int[] crec_R = { 20, 20 };
	int[] crec_I = { 20, 20 };
	String recStr = "RECORDING : ";

	/**
	 * Per-side image sizes, used by setCircleCenter for bounds checks; they are zero until
	 * initializeDisplayPanel sets them.
	 */
	private int imgWidth_0, imgHeight_0, imgWidth_1, imgHeight_1;

	public double offsetX;
	public double offsetY;

	/**
	 * Only when this and drawCircle are both true does setCameraLabels add the central count
	 * range.
	 */
	private boolean displayCentralRange;

	public CameraDisplayFrame() {

		drawHorizontal = false;
		drawCircle = false;
		displayCentralRange = false;
		drawRecording = false;
		setResizable(false);

		// The title-bar close button does nothing, so the window stays until code hides or
		// disposes of it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		imageDisplay = new CameraFramesDisplayPanel(this);
		Dimension displaySize = imageDisplay.getPreferredDisplaySize();

		// Example: the display panel prefers 2570 x 1080, giving bounds 2574 x 1114. The pack()
		// call at the end then resizes the frame to its components' preferred sizes.
		setBounds(0, 0, (int) (displaySize.getWidth() + (double) inset - 1.0),
				(int) (displaySize.getHeight() + (double) inset - 1.0) + topRowHeight);

		setTitle("Camera Display");

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(inset, inset, inset, inset));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);

		displayPanel = new JPanel();
		displayPanel.setLayout(new BorderLayout(0, 0));
		displayPanel.add(imageDisplay, BorderLayout.CENTER);
		/* Setup control panel */
		controlPanel = createControlPanel();
		displayPanel.add(controlPanel, BorderLayout.NORTH);
		contentPane.add(displayPanel, BorderLayout.CENTER);

		// Creates lblR and lblI, so it must run before setCameraLabels writes to them.
		labelsPanel = createLabelsPanel();

		/* Scale and pixel values panel */
		scalePanel = createScaleControlPanel();
		contentPane.add(scalePanel, BorderLayout.NORTH);

		// Must follow createControlPanel, because the listeners are attached to the text fields
		// and buttons created there.
		addListeners();

		pack();
	}

	/**
	 * Places lblR and lblI side by side in a split pane that has no divider and cannot be dragged;
	 * resize weight 1.0 gives any extra width to the left label.
	 */
	private JPanel createLabelsPanel() {
		JPanel labelsPanel = new JPanel();

		JSplitPane split = new JSplitPane();
		lblR = new JLabel();
		lblI = new JLabel();

		split.setDividerLocation(0.5);
		split.setResizeWeight(1.0);
		split.setDividerSize(0);
		split.setEnabled(false);

		split.setLeftComponent(lblR);
		split.setRightComponent(lblI);

		labelsPanel.setLayout(new BorderLayout());
		labelsPanel.add(split, BorderLayout.CENTER);

		return labelsPanel;
	}

	/**
	 * Builds one ten-cell grid row per ROI. Row 0 (left) sets the circle drawn on R and row 1
	 * (right) the one drawn on I. The blank labels pad each row to ten cells: title, X label and
	 * field, gap, Y label and field, gap, Radius label and field, and the Set button.
	 */
	private JPanel createControlPanel() {
		JPanel controlPanel = new JPanel();

		JSplitPane split = new JSplitPane();
		lbl_xc_0 = new JLabel("X");
		lbl_yc_0 = new JLabel("Y");
		lbl_rr_0 = new JLabel("Radius");

		txt_xc_0 = new JTextField();
		txt_yc_0 = new JTextField();
		txt_rr_0 = new JTextField();
		btn_roi_0 = new JButton("Set");

		JPanel pnl_0 = new JPanel();
		pnl_0.setLayout(new GridLayout(0, 10));
		pnl_0.add(new JLabel("Circle : "));
		pnl_0.add(lbl_xc_0);
		pnl_0.add(txt_xc_0);
		pnl_0.add(new JLabel());
		pnl_0.add(lbl_yc_0);
		pnl_0.add(txt_yc_0);
		pnl_0.add(new JLabel());
		pnl_0.add(lbl_rr_0);
		pnl_0.add(txt_rr_0);
		pnl_0.add(btn_roi_0);

		lbl_xc_1 = new JLabel("X");
		lbl_yc_1 = new JLabel("Y");
		lbl_rr_1 = new JLabel("Radius");

		txt_xc_1 = new JTextField();
		txt_yc_1 = new JTextField();
		txt_rr_1 = new JTextField();
		btn_roi_1 = new JButton("Set");

		JPanel pnl_1 = new JPanel();
		pnl_1.setLayout(new GridLayout(0, 10));
		pnl_1.add(new JLabel("Circle : "));
		pnl_1.add(lbl_xc_1);
		pnl_1.add(txt_xc_1);
		pnl_1.add(new JLabel());
		pnl_1.add(lbl_yc_1);
		pnl_1.add(txt_yc_1);
		pnl_1.add(new JLabel());
		pnl_1.add(lbl_rr_1);
		pnl_1.add(txt_rr_1);
		pnl_1.add(btn_roi_1);

		// Each row is fixed at 1280 x 30, the width of one image panel.
		Dimension dim = new Dimension(CameraDisplayFrame.imgPanelWidth, topRowHeight);
		pnl_0.setPreferredSize(dim);
		pnl_0.setMinimumSize(dim);
		pnl_0.setMaximumSize(dim);

		pnl_1.setPreferredSize(dim);
		pnl_1.setMinimumSize(dim);
		pnl_1.setMaximumSize(dim);

		split.setDividerLocation(0.5);
		split.setResizeWeight(1.0);
		split.setDividerSize(0);
		split.setEnabled(false);

		split.setLeftComponent(pnl_0);
		split.setRightComponent(pnl_1);

		split.resetToPreferredSizes();

		controlPanel.setLayout(new BorderLayout());
		controlPanel.add(split, BorderLayout.CENTER);

		return controlPanel;
	}

	/**
	 * One row of five equal cells. The order in which the combo items are added fixes the indexes
	 * that displayScaleIndex maps to scale codes 10 to 14.
	 */
	private JPanel createScaleControlPanel() {
		JPanel scaleControlPanel = new JPanel();

		scaleControlPanel.setLayout(new GridLayout(1, 5));

		lblPixValue = new JLabel();
		lblRoiValue0 = new JLabel();
		lblRoiValue1 = new JLabel();
		lblIsRecording = new JLabel();
		lblIsRecording.setText(recStr + "OFF");
		lblIsRecording.setForeground(Color.BLUE);

		scaleSelect = new JComboBox<String>();
		scaleSelect.addItem("MinMax");
		scaleSelect.addItem("Percentile");
		scaleSelect.addItem("Log");
		scaleSelect.addItem("Histeq");
		scaleSelect.addItem("Linear");
		scaleSelect.setSelectedItem(0);
		selectedScale = 10;

		scaleSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				int idx = scaleSelect.getSelectedIndex();
				displayScaleIndex(idx);
			}
		});

		// The model stores low as its value and high minus low as its extent: 1000 and 9000 here,
		// or 500 and 9500 for the NIR slider.
		redSlider = new RangeSlider(0, 32767, 1000, 10000);
		redSlider.setVisible(true);
		redSlider.setMajorTickSpacing(2000);
		redSlider.setMinorTickSpacing(400);
		redSlider.setPaintTicks(true);

		nirSlider = new RangeSlider(0, 32767, 500, 10000);
		nirSlider.setVisible(true);
		nirSlider.setMajorTickSpacing(2000);
		nirSlider.setMinorTickSpacing(400);
		nirSlider.setPaintTicks(true);

		scaleControlPanel.add(lblRoiValue0);
		scaleControlPanel.add(lblIsRecording);
		scaleControlPanel.add(scaleSelect);
		scaleControlPanel.add(lblPixValue);
		scaleControlPanel.add(lblRoiValue1);

		return scaleControlPanel;
	}

	@SuppressWarnings("serial")
	class RangeSlider extends JSlider {
		private static final String uiClassID = "RangeSliderUI";
		private boolean _rangeDraggable = true;

		public static final String CLIENT_PROPERTY_MOUSE_POSITION = "RangeSlider.mousePosition";
		public static final String CLIENT_PROPERTY_ADJUST_ACTION = "RangeSlider.adjustAction";
		public static final String PROPERTY_LOW_VALUE = "lowValue";
		public static final String PROPERTY_HIGH_VALUE = "highValue";

		public RangeSlider() {

			setOrientation(JSlider.HORIZONTAL);
		}

		public RangeSlider(int min, int max) {
			super(min, max);
			
			setOrientation(JSlider.HORIZONTAL);
		}
		
		public RangeSlider(int min, int max, int low, int high) {
			// DefaultBoundedRangeModel throws IllegalArgumentException unless min <= low <= high
			// <= max.
			super(new DefaultBoundedRangeModel(low, high-low, min, max));
			
			setOrientation(JSlider.HORIZONTAL);
			
			// After these calls the slider's inherited changeListener is registered on the model
			// exactly once.
			getModel().removeChangeListener(changeListener);
			getModel().removeChangeListener(changeListener);
			getModel().addChangeListener(changeListener);
		}
		public int getLowValue() {
			return getModel().getValue();
		}

		public int getHighValue() {
			return getModel().getValue() + getModel().getExtent();
		}

		/**
		 * Both ends count: with a range of 1000 to 10000, both 1000 and 10000 return true.
		 */
		public boolean contains(int value) {
			if (value >= getLowValue() && value <= getHighValue())
				return true;
			else
				return false;
		}

		@Override
		public void setValue(int value) {
			// The mouse-position client property chooses the thumb: Boolean.TRUE moves the low
			// thumb, any other non-null value moves the high thumb, and no property moves the low
			// thumb.
			Object clientProperty = this.getClientProperty(CLIENT_PROPERTY_MOUSE_POSITION);
			if (clientProperty != null) {
				if (Boolean.TRUE.equals(clientProperty)) {
					this.setLowValue(value);
				} else
					this.setHighValue(value);
			} else
				this.setLowValue(value);
		}

		/**
		 * Keeps the high thumb in place unless the current extent would carry it past the maximum.
		 * Example: maximum 32767, extent 9000 and a new low of 30000 give high 32767 and extent
		 * 2767. A new low of 2000 with high 10000 gives extent 8000.
		 */
		public void setLowValue(int lowValue) {
			int old = getLowValue();
			int high;

			if ((lowValue + getModel().getExtent()) > getMaximum()) {
				high = getMaximum();
			} else
				high = getHighValue();

			int extent = high - lowValue;

			Object property = this.getClientProperty(CLIENT_PROPERTY_ADJUST_ACTION);
			// The last argument is valueIsAdjusting. It is false only when the adjust-action
			// property is "scrollByBlock" or "scrollByUnit", and true in all other cases,
			// including when the property is absent.
			getModel().setRangeProperties(lowValue, extent, 
					getMinimum(), getMaximum(),
					((property == null) || (!property.equals("scrollByBlock") && !property.equals("scrollByUnit"))));
			firePropertyChange(PROPERTY_LOW_VALUE, old, getLowValue());
		}

		/**
		 * Only the extent changes, so the low thumb stays put. The model clamps the extent to
		 * between 0 and max minus value.
		 */
		public void setHighValue(int highValue) {
			int old = getHighValue();

			getModel().setExtent(highValue - getLowValue());
			firePropertyChange(PROPERTY_HIGH_VALUE, old, getHighValue());
		}

		public boolean isRangeDraggable() {
			return _rangeDraggable;
		}

		public void setRangeDraggable(boolean rangeDraggable) {
			_rangeDraggable = rangeDraggable;
		}
	}

	/**
	 * Gives both sides the same image size, then connects the display panel's listeners to both
	 * panels, the pixel and ROI labels, and both sets of ROI text fields.
	 */
	public void initializeDisplayPanel(int imageWidth, int imageHeight) {
		imgWidth_0 = imageWidth;
		imgHeight_0 = imageHeight;
		imgWidth_1 = imageWidth;
		imgHeight_1 = imageHeight;
		
		imageDisplay.initializeImages(this.imgWidth_0, this.imgHeight_0);

		imageDisplay.setupDataPanelListener(imgPanelWidth, imgPanelHeight, 0);
		imageDisplay.setupDataPanelListener(imgPanelWidth, imgPanelHeight, 1);
		imageDisplay.setupMouseMotionListenerValueDisplay(lblPixValue);
		imageDisplay.setupMouseClickListenerValueDisplay(lblRoiValue0, lblRoiValue1);
		
		imageDisplay.setupCentralRoiSetupDisplay(txt_xc_0, txt_yc_0, txt_rr_0, 0);
		imageDisplay.setupCentralRoiSetupDisplay(txt_xc_1, txt_yc_1, txt_rr_1, 1);

		imageDisplay.setVisible(true);
	}

	/**
	 * Stores the size only for id 0 or 1, but passes any id on to the display panel; it then
	 * reconnects that panel's listener and the shared value labels.
	 */
	public void reinitialiseDisplayPanel(int imageWidth, int imageHeight, int displayImageId) {
		
		if (displayImageId == 0) {
			imgWidth_0 = imageWidth;
			imgHeight_0 = imageHeight;
		} else if (displayImageId == 1) {
			imgWidth_1 = imageWidth;
			imgHeight_1 = imageHeight;
		}
		imageDisplay.reinitialiseImage(imageWidth, imageHeight, displayImageId);

		imageDisplay.setupDataPanelListener(imgPanelWidth, imgPanelHeight, displayImageId);
		imageDisplay.setupMouseMotionListenerValueDisplay(lblPixValue);
		imageDisplay.setupMouseClickListenerValueDisplay(lblRoiValue0, lblRoiValue1);
	}

	public void setupMouseClickListener() {
		imageDisplay.setupMouseClickListenerValueDisplay(lblRoiValue0, lblRoiValue1);
	}

	public void setDrawingHorizontalEnabled(boolean draw) {
		this.drawHorizontal = draw;
	}

	public void setDrawingCircleEnabled(boolean draw) {
		this.drawCircle = draw;
	}

	/**
	 * Updates the label at once; updateFrames also redraws it from drawRecording on every frame.
	 */
	public void setRecordingEnabled(boolean draw) {
		this.drawRecording = draw;
		lblIsRecording.setText(recStr + (draw ? "ON" : "OFF"));
		lblIsRecording.setForeground(draw ? Color.RED : Color.BLUE);
	}

	public void setCameraLabel(int cameraId, String str) {
		imageDisplay.setIdentifier(cameraId, str);
	}

	/**
	 * The images are updated before any overlay is drawn, so the lines and circles appear on top
	 * of the new frame. When drawCircle is on, setupCentralRoi must already have run, because c_I
	 * and c_R are null before it does.
	 */
	public void updateFrames(int[] frameR, int[] frameI) {
		imageDisplay.updateImage(frameR, frameI);

		if (drawHorizontal) {
			imageDisplay.drawHorizontalLinesInI(linesY);
			// The R guide lines move by offsetY truncated to an int; for example, offsetY 3.7
			// gives rows 23 and 1063.
			imageDisplay.drawHorizontalLinesInR(
					new int[] { linesY[0] + (int) offsetY, linesY[1] + (int) offsetY });
		}
		if (drawCircle) {
			imageDisplay.drawCircleInI(c_I[0], c_I[1], radius);
			imageDisplay.drawCircleInR(c_R[0], c_R[1], radius);
		}
		// Central circle 0 is drawn on R and circle 1 on I; a side with no central display set up
		// gets its readout cleared.
		if (imageDisplay.hasSetupCentralDisplay(0)) {
			double[] c = imageDisplay.getCentralDisplayCircle(0);
			imageDisplay.drawCircleInR(c[0], c[1], c[2]);
			lblRoiValue0.setText(getRoiRangeStr(c, imageDisplay.getCentralRange(0)));
		} else {
			lblRoiValue0.setText("");
		}
		
		if (imageDisplay.hasSetupCentralDisplay(1)) {
			double[] c = imageDisplay.getCentralDisplayCircle(1);
			imageDisplay.drawCircleInI(c[0], c[1], c[2]);
			lblRoiValue1.setText(getRoiRangeStr(c, imageDisplay.getCentralRange(1)));
		} else {
			lblRoiValue1.setText("");
		}
		
		if (drawRecording) {
			lblIsRecording.setText(recStr + "ON");
			lblIsRecording.setForeground(Color.RED);
		} else {
			lblIsRecording.setText(recStr + "OFF");
			lblIsRecording.setForeground(Color.BLUE);
		}
	}

	/**
	 * roi holds {x, y, radius} and range holds {min, max}. Example: "Circle (640.0,540.0) rad =
	 * 15.0 : min-max = [a , b]", with doubles printed in Java's default format.
	 */
	private String getRoiRangeStr(double[] roi, double[] range) {
		String str = "Circle ";
		str += "(" + roi[0] + "," + roi[1] + ") rad = " + roi[2] + " : min-max = [" + range[0] + " , " + range[1]
				+ "]";

		return str;
	}

	/**
	 * Ids outside 0 and 1 are ignored; id 0 writes to lblR and id 1 to lblI. The int casts
	 * truncate the counts, so 123.9 is shown as 123.
	 */
	public void setCameraLabels(String serial, int id) {

		if (id < 0 || id > 1)
			return;

		if (id == 0) {
			String str = serial;

			double[] r = imageDisplay.getRange(id);
			str += " Counts : " + (int) r[0] + "  -  " + (int) r[1];
			if (drawCircle && displayCentralRange) {
				double[] crange = imageDisplay.getCentralRange(id);

				str += " Central : " + (int) crange[0] + "  -  " + (int) crange[1];
			}
			
			lblR.setText(str);
		} else {
			String str = serial;

			double[] r = imageDisplay.getRange(id);
			str += " Counts : " + (int) r[0] + "  -  " + (int) r[1];

			if (drawCircle && displayCentralRange) {
				double[] crange = imageDisplay.getCentralRange(id);

				str += " Central : " + (int) crange[0] + "  -  " + (int) crange[1];
			}
			
			lblI.setText(str);
		}
	}

	/**
	 * Maps combo index idx to scale code idx + 10 (0 for MinMax gives 10, 4 for Linear gives 14);
	 * any other index does nothing.
	 */
	public void displayScaleIndex(int idx) {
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
	 * Reverse of displayScaleIndex. setSelectedIndex also fires the combo's action listener, so
	 * displayScaleIndex sends the same code to the display panel a second time. Codes outside 10
	 * to 14 are still passed on but leave the combo unchanged.
	 */
	public void changeDisplayScale(int type) {
		imageDisplay.changeDisplayScale(type);
		if (type == 10) {
			this.scaleSelect.setSelectedIndex(0);
		} else if (type == 11) {
			this.scaleSelect.setSelectedIndex(1);
		} else if (type == 12) {
			this.scaleSelect.setSelectedIndex(2);
		} else if (type == 13) {
			this.scaleSelect.setSelectedIndex(3);
		} else if (type == 14) {
			this.scaleSelect.setSelectedIndex(4);
		}
	}

	public void setupCentralRoi() {
		this.radius = 15.0;
		c_I = new double[2];
		c_I[0] = 640.0;
		c_I[1] = 540.0;
		c_R = getShiftedCenter(c_I);

		offsetX = c_I[0] - c_R[0];
		offsetY = c_I[1] - c_R[1];
		
		imageDisplay.setupCentralRoiCountDisplay(imgWidth_0, imgHeight_0, 
				c_R[0], c_R[1], this.radius,
				c_I[0], c_I[1], this.radius);
	}

	/**
	 * Creates a new ImageShifter on each call, loads its default coefficients and returns
	 * applyOffsets(ref); callers read entries 0 and 1.
	 */
	private double[] getShiftedCenter(double[] ref) {
		ImageShifter is = new ImageShifter();
		is.setDefaultOffsetCoefficients();
		double[] out = is.applyOffsets(ref);
		
		return out;
	}
	
	/**
	 * Pressing Enter in an X or Y field sets only the centre, Enter in a radius field sets only
	 * the radius, and a Set button does both, centre first.
	 */
	private void addListeners() {
		txt_xc_0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setCircleCenter(0);
			}
		});
		txt_yc_0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setCircleCenter(0);
			}
		});
		txt_rr_0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setCircleRadius(0);
			}
		});
		btn_roi_0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				setCircleCenter(0);
				setCircleRadius(0);
			}
		});
		
		txt_xc_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setCircleCenter(1);		
			}
		});
		txt_yc_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setCircleCenter(1);
			}
		});
		txt_rr_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setCircleRadius(1);
			}
		});
		btn_roi_1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				setCircleCenter(1);
				setCircleRadius(1);
			}
		});
	}

	/**
	 * A centre is accepted only if 1 <= x <= width - 2 and 1 <= y <= height - 2. For width 1280, x
	 * from 1 to 1278 passes and 0 or 1279 is rejected. Before initializeDisplayPanel the sizes are
	 * zero, so every centre is rejected. Empty or non-integer text shows the parse message, and
	 * ids other than 0 and 1 do nothing.
	 */
	private void setCircleCenter(int id) {
		
		if (id == 0) {
			try {
				int x = Integer.parseInt(txt_xc_0.getText().trim());
				int y = Integer.parseInt(txt_yc_0.getText().trim());
				
				int temp = 0;
				if (x <= temp || y <= temp || x >= (imgWidth_0-1) || y >= (imgHeight_0-1)) { 
					JOptionPane.showMessageDialog(this, "The center is out of bounds.");
				} else {
					imageDisplay.setNewCirclePoint(id, x, y);
				}
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Could not parse a positive integer number.");
			}
		} else if (id == 1) {
			try {
				int x = Integer.parseInt(txt_xc_1.getText().trim());
				int y = Integer.parseInt(txt_yc_1.getText().trim());
				
				int temp = 0;
				if (x <= temp || y <= temp || x >= (imgWidth_1-1) || y >= (imgHeight_1-1)) { 
					JOptionPane.showMessageDialog(this, "The center is out of bounds.");
				} else {
					imageDisplay.setNewCirclePoint(id, x, y);
				}
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Could not parse a positive integer number.");
			}
		}
	}

	/**
	 * Any id other than 0 reads the id-1 field. A radius must be at least 1, and no upper limit is
	 * checked here.
	 */
	private void setCircleRadius(int id) {
		try {
			int r;
			if (id == 0) {
				r = Integer.parseInt(txt_rr_0.getText().trim());
			} else { 
				r = Integer.parseInt(txt_rr_1.getText().trim());
			}
			
			if (r <= 0) { 
				JOptionPane.showMessageDialog(this, "Invalid radius value.");
			} else {
				imageDisplay.changeCentralRoiDisplayRadius(id, r);
			}
		} catch (NumberFormatException nfe) {
			JOptionPane.showMessageDialog(this, "Could not parse a positive integer number.");
		}
	}
}
