/*
 * Builds a Swing panel that drives two cameras through one shared AlleRaWorker. It creates the
 * widgets, lays them out and turns user actions into worker calls. The set and start helpers first
 * pick camera 0, 1 or 2 (both) with setCameraToOperate inside synchronized(worker), so the choice
 * of camera and the call that follows stay together. The flags commonCam, commonAcq and
 * acqCtrlEnabled, set by checkbox listeners and by the exposure-mode handler, decide which
 * camera-2 controls are enabled and whether camera-1 values are copied to camera 2.
 * fillCameraWorkerOptions must run before setCameraWorkerDefaultOptions, because the defaults are
 * indexes into the lists it loads. An acquisition goes through launchAcquisitionRecording: parse
 * the limit, take an optional flat sample, set up recording, start, lock the controls and set up
 * FITS conversion.
 */
package alleRa;

import sydeDor.CameraWorkerInterface;
import sydeDor.KryoneriGuiObservCamera;

import esa.neliota.external.NeliotaGUI;
import esa.neliota.utilities.DoubleStr;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.NeliotaSystem;

import gui.KryoneriGuiObservation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

import modules.KOS;

/**
 * Kryoneri`s GUI interface regarding the control of an Andor camera.
 */
public class KryoneriGuiAlleRa extends KryoneriGuiObservCamera {

	/**
	 * When ticked, camera 2 takes its binning, encoding, shutter and readout from camera 1. The
	 * listener in addListeners keeps commonCam in step with this box.
	 */
	private JCheckBox chckbxCameraCommonSet;
	/**
	 * When ticked, camera 2 takes its exposure time and frame rate from camera 1. The listener in
	 * addListeners keeps commonAcq in step with this box.
	 */
	private JCheckBox chckbxAcquisCommonSet;
	/**
	 * commonCam and commonAcq copy the two Force Common checkboxes and change only in their
	 * listeners. acqCtrlEnabled starts true and is set only by enableExposureTextFields. When it
	 * is false, a BIAS, AUTOFLAT or DARK mode has disabled the exposure and frame-rate fields, so
	 * the common-acquisition listener and lockControlComponents leave them disabled.
	 */
	private boolean commonCam, commonAcq, acqCtrlEnabled;
	private JLabel lblAcquisitionMode;
	/**
	 * The only exposure-mode box, and its choice applies to both cameras; BIAS, for example, sets
	 * the minimum exposure on camera 0 and on camera 1. isFlatSelected and the mode handler
	 * compare its selected index with specialExposureModes ordinals, so the items must be added in
	 * getOptions() order.
	 */
	private JComboBox<String> comboBoxExpmodeCam1;
	private JLabel lblObject;
	private JTextField textFieldObjectName;
	private JLabel lblObstype;
	private JTextField textFieldObservationType;
	private JLabel lblFeatureTitle;
	private JLabel lblCamera1title;
	private JLabel lblCamera2title;
	private JLabel lblStatus;
	private JLabel txtStatusCam1,txtStatusCam2;
	private JLabel lblSerialTitle1;
	private JLabel txtSerNoCam1, txtSerNoCam2;
	private JLabel lblFilter1;
	/**
	 * Filter choices per camera. A change is sent to the hardware, and the chosen name also sets
	 * the ".dat" suffix shown in the prefix label and used in the conversion file path.
	 */
	private JComboBox<String> comboBoxFilterCam1,comboBoxFilterCam2;
	private JLabel lblTemperature1;
	private JLabel textTempCam1,textTempCam2;
	private JLabel lblUpdated1;
	private JLabel txtTime1,txtTime2;
	private JLabel lblExposure1;
	/**
	 * Per-camera exposure time in seconds. The value is sent only when Enter is pressed, and
	 * displayCameraStatus overwrites the text with the value the worker reports back.
	 */
	private JTextField textFieldExposureCam1, textFieldExposureCam2;
	private JLabel lblFrameRate1;
	private JTextField textFieldFramerateCam1, textFieldFramerateCam2;
	private JLabel lblShutter1;
	private JComboBox<String> comboBoxShutterCam1,comboBoxShutterCam2;
	private JLabel lblReadoutRate1;
	private JComboBox<String> comboBoxReadoutCam1, comboBoxReadoutCam2;
	private JLabel lblPixelEncoding1;
	private JComboBox<String> comboBoxEncodingCam1,comboBoxEncodingCam2;
	private JLabel lblBinning1;
	private JComboBox<String> comboBoxBinningCam1,comboBoxBinningCam2;
	private JRadioButton rdbtnFramesLimited;
	private JTextField textFieldFramesLimit;
	/**
	 * Radio button for a duration-limited acquisition; the number of minutes comes from
	 * txtDurationLimited.
	 */
	private JRadioButton lblDurationLimited;
	private JTextField txtDurationLimited;
	private JRadioButton rdbtnContinuous;
	/**
	 * Holds the three limit radio buttons so that only one can be selected;
	 * launchAcquisitionRecording checks which one is.
	 */
	private ButtonGroup acquisitionGroup;
	private JButton btnStartAcq1;
	private JButton btnStartAcq2;
	private JButton btnStartSynchroCams;
	private JButton btnStopSynchroCams;
	/**
	 * Per-camera "record" ticks, read by isRecordingEnabled when recording and conversion are set
	 * up.
	 */
	private JCheckBox chckRecord1,chckRecord2;
	private JTextField txtDirectory1,txtDirectory2;
	private JButton btnBrowse1,btnBrowse2;
	private JLabel lblPrefix1,lblPrefix2;
	/**
	 * Base text shared by both prefix labels; setFilterSuffix adds the expected file pattern after
	 * it.
	 */
	private static String prefixTitle = "File prefix ";
	private JTextField txtPrefix1,txtPrefix2;

	/**
	 * Object name written back into the object field when OBJECT exposure mode is chosen; it
	 * starts as an empty string.
	 */
	private String lastObject = "";
	/**
	 * Read only when an acquisition starts with return code 0, through setupConversion. Ticking it
	 * during an acquisition changes nothing until the next start.
	 */
	private JCheckBox chckConvert;

	/**
	 * Fixed sizes passed to setSize, which sets minimum, maximum and preferred together, so the
	 * layouts keep each widget at exactly this size.
	 */
	private static final Dimension dimLabel = new Dimension(70, 30);
	private static final Dimension dimLabelLarge = new Dimension(140, 30);
	private static final Dimension dimLabelXL = new Dimension(300, 30);
	private static final Dimension dimValue = new Dimension(100, 30);
	private static final Dimension dimButtonSmall = new Dimension(70,30);
	private static final Dimension dimButtonLarge = new Dimension(120,60);
	private static final Dimension dimButton = new Dimension(30,30);
	/**
	 * Texts for the Status row. displayCameraStatus writes CAM_OPEN_OK when the worker returns a
	 * status and CAM_WARNING when it returns null.
	 */
	private static final String CAM_CLOSED = "Closed";
	private static final String CAM_OPEN_OK = "Open - OK";
	private static final String CAM_WARNING = "Warning";
	/**
	 * Set by fillCameraWorkerOptions from the superclass camWorker. Every hardware helper returns
	 * early when it is null, and the start path warns the user and stops.
	 */
	AlleRaWorker worker;

	/**
	 * Initialises the GUI of an Andor camera.
	 * @param guiWidth GUI width
	 * @param guiHeight GUI height
	 */
	public KryoneriGuiAlleRa(int guiWidth, int guiHeight) {
		// super must run first, because the layout code below reads pnlSize and lblTitle, which
		// this class does not declare. Components are created before they are placed and given
		// tips, since both later steps use the fields; listeners are attached separately in
		// addListeners.
		super(guiWidth, guiHeight);
		acqCtrlEnabled = true;
		lblTitle.setText("Camera : Andor SimCam");
		createPanelComponents();
		placePanelComponents();
		addTips();
	}

	/**
	 * Creates the panel's components.
	 */
	private void createPanelComponents() {
		// Each widget gets a fixed size from setSize right after it is created: dimValue for
		// per-camera values, dimLabelLarge for row titles and dimLabelXL for long text fields.
		this.chckbxCameraCommonSet = KryoneriGuiObservation.createCheckbox("Force Common Camera Settings");
		this.chckbxAcquisCommonSet = KryoneriGuiObservation.createCheckbox("Force Common Acquisition Settings");
		this.lblObject = KryoneriGuiObservation.createAttributeTitle("Object");
		setSize(lblObject,dimLabel);
		this.textFieldObjectName = KryoneriGuiObservation.createValueTextField();
		setSize(textFieldObjectName, dimLabelXL);
		this.lblObstype = KryoneriGuiObservation.createAttributeTitle("Obs Type");
		setSize(lblObstype,dimLabel);
		this.textFieldObservationType = KryoneriGuiObservation.createValueTextField();
		setSize(textFieldObservationType, dimLabelXL);
		this.lblFeatureTitle = KryoneriGuiObservation.createAttributeTitle("Feature");
		setSize(lblFeatureTitle,dimLabelLarge);
		this.lblCamera1title = KryoneriGuiObservation.createAttributeTitle("Camera 1");
		setSize(lblCamera1title,dimLabel);
		this.lblCamera2title = KryoneriGuiObservation.createAttributeTitle("Camera 2");
		setSize(lblCamera2title,dimLabel);
		this.lblStatus = KryoneriGuiObservation.createAttributeTitle("Status");
		setSize(lblStatus,dimLabelLarge);
		this.txtStatusCam1 = KryoneriGuiObservation.createAttributeValue();
		setSize(this.txtStatusCam1,dimValue);
		this.txtStatusCam2 = KryoneriGuiObservation.createAttributeValue();
		setSize(this.txtStatusCam2,dimValue);
		this.lblSerialTitle1 = KryoneriGuiObservation.createAttributeTitle("Serial");
		setSize(lblSerialTitle1,dimLabelLarge);
		this.txtSerNoCam1 = KryoneriGuiObservation.createAttributeValue();
		setSize(txtSerNoCam1,dimValue);
		this.txtSerNoCam2 = KryoneriGuiObservation.createAttributeValue();
		setSize(txtSerNoCam2,dimValue);
		this.lblFilter1 = KryoneriGuiObservation.createAttributeTitle("Filter");
		setSize(lblFilter1,dimLabelLarge);
		this.comboBoxFilterCam1 = new JComboBox<String>();
		setSize(comboBoxFilterCam1,dimValue);
		this.comboBoxFilterCam2 = new JComboBox<String>();
		setSize(comboBoxFilterCam2,dimValue);
		this.lblTemperature1 = KryoneriGuiObservation.createAttributeTitle("Temperature [C]");
		setSize(lblTemperature1,dimLabelLarge);
		this.textTempCam1 = KryoneriGuiObservation.createAttributeValue();
		setSize(textTempCam1,dimValue);
		this.textTempCam2 = KryoneriGuiObservation.createAttributeValue();
		setSize(textTempCam2,dimValue);
		this.lblUpdated1 = KryoneriGuiObservation.createAttributeTitle("Updated");
		setSize(lblUpdated1,dimLabelLarge);
		this.txtTime1 = KryoneriGuiObservation.createAttributeValue();
		setSize(txtTime1,dimValue);
		this.txtTime2 = KryoneriGuiObservation.createAttributeValue();
		setSize(txtTime2,dimValue);
		this.lblAcquisitionMode = KryoneriGuiObservation.createAttributeTitle("Exposure mode");
		setSize(lblAcquisitionMode,dimLabelLarge);
		this.comboBoxExpmodeCam1 = new JComboBox<String>();
		setSize(comboBoxExpmodeCam1,dimValue);
		this.lblExposure1 = KryoneriGuiObservation.createAttributeTitle("Exposure time (sec)");
		setSize(lblExposure1,dimLabelLarge);
		this.textFieldExposureCam1 = KryoneriGuiObservation.createValueTextField();
		setSize(textFieldExposureCam1,dimValue);
		this.textFieldExposureCam2 = KryoneriGuiObservation.createValueTextField();
		setSize(textFieldExposureCam2,dimValue);
		this.lblFrameRate1 = KryoneriGuiObservation.createAttributeTitle("Frame Rate");
		setSize(lblFrameRate1,dimLabelLarge);
		this.textFieldFramerateCam1 = KryoneriGuiObservation.createValueTextField();
		setSize(textFieldFramerateCam1,dimValue);
		this.textFieldFramerateCam2 = KryoneriGuiObservation.createValueTextField();
		setSize(textFieldFramerateCam2,dimValue);
		this.lblShutter1 = KryoneriGuiObservation.createAttributeTitle("Shutter");
		setSize(lblShutter1,dimLabelLarge);
		this.comboBoxShutterCam1 = new JComboBox<String>();
		setSize(comboBoxShutterCam1,dimValue);
		this.comboBoxShutterCam2 = new JComboBox<String>();
		setSize(comboBoxShutterCam2,dimValue);
		this.lblReadoutRate1 = KryoneriGuiObservation.createAttributeTitle("Readout Rate");
		setSize(lblReadoutRate1,dimLabelLarge);
		this.comboBoxReadoutCam1 = new JComboBox<String>();
		setSize(comboBoxReadoutCam1,dimValue);
		this.comboBoxReadoutCam2 = new JComboBox<String>();
		setSize(comboBoxReadoutCam2,dimValue);
		this.lblPixelEncoding1 = KryoneriGuiObservation.createAttributeTitle("Pixel Encoding");
		setSize(lblPixelEncoding1,dimLabelLarge);
		this.comboBoxEncodingCam1 = new JComboBox<String>();
		setSize(comboBoxEncodingCam1,dimValue);
		this.comboBoxEncodingCam2 = new JComboBox<String>();
		setSize(comboBoxEncodingCam2,dimValue);
		this.lblBinning1 = KryoneriGuiObservation.createAttributeTitle("Binning");
		setSize(lblBinning1,dimLabelLarge);
		this.comboBoxBinningCam1 = new JComboBox<String>();
		setSize(comboBoxBinningCam1,dimValue);
		this.comboBoxBinningCam2 = new JComboBox<String>();
		setSize(comboBoxBinningCam2,dimValue);
		this.rdbtnFramesLimited = KryoneriGuiObservation.createRadioButton("Number of frames");
		setSize(rdbtnFramesLimited, dimLabelLarge);
		this.textFieldFramesLimit = KryoneriGuiObservation.createValueTextField();
		setSize(textFieldFramesLimit, dimValue);
		// "-1" parses without error and is not above zero, so startCameraAcquisition treats it as
		// continuous; an untouched field therefore gives continuous acquisition.
		textFieldFramesLimit.setText("-1");
		this.lblDurationLimited = KryoneriGuiObservation.createRadioButton("Duration (minutes)");
		setSize(lblDurationLimited, dimLabel);
		this.txtDurationLimited = KryoneriGuiObservation.createValueTextField();
		setSize(txtDurationLimited, dimValue);
		txtDurationLimited.setText("-1");
		this.rdbtnContinuous = KryoneriGuiObservation.createRadioButton("Continuous");
		setSize(rdbtnContinuous, dimLabel);
		// Only one limit mode can be active. Continuous is selected first, and both limit fields
		// start disabled, which is the same state the Continuous listener sets.
		this.acquisitionGroup = new ButtonGroup();
		acquisitionGroup.add(rdbtnContinuous);
		acquisitionGroup.add(rdbtnFramesLimited);
		acquisitionGroup.add(lblDurationLimited);
		rdbtnContinuous.setSelected(true);
		textFieldFramesLimit.setEnabled(false);
		txtDurationLimited.setEnabled(false);
		// Start 1, Start 2 and Start Both call launchAcquisitionRecording with 0, 1 and 2; Stop
		// stops the worker and unlocks the controls.
		this.btnStartAcq1 = KryoneriGuiObservation.createExecButton("Start 1");
		setSize(btnStartAcq1, dimButtonLarge);
		this.btnStartAcq2 = KryoneriGuiObservation.createExecButton("Start 2");
		setSize(btnStartAcq2, dimButtonLarge);
		this.btnStartSynchroCams = KryoneriGuiObservation.createExecButton("Start Both");
		setSize(btnStartSynchroCams, dimButtonLarge);
		this.btnStopSynchroCams = KryoneriGuiObservation.createExecButton("Stop");
		setSize(btnStopSynchroCams, dimButtonLarge);
		this.chckRecord1 = KryoneriGuiObservation.createCheckbox("Camera 1");
		setSize(chckRecord1, dimLabelXL);
		this.chckRecord2 = KryoneriGuiObservation.createCheckbox("Camera 2");
		setSize(chckRecord2, dimLabelXL);
		this.txtDirectory1 = KryoneriGuiObservation.createValueTextField();
		setSize(txtDirectory1, dimLabelXL);
		this.txtDirectory2 = KryoneriGuiObservation.createValueTextField();
		setSize(txtDirectory2, dimLabelXL);
		this.btnBrowse1 = KryoneriGuiObservation.createExecButton("...");
		setSize(btnBrowse1, dimButton);
		this.btnBrowse2 = KryoneriGuiObservation.createExecButton("...");
		setSize(btnBrowse2, dimButton);
		this.lblPrefix1 = KryoneriGuiObservation.createAttributeTitle(prefixTitle);
		setSize(lblPrefix1, dimLabelXL);
		this.lblPrefix2 = KryoneriGuiObservation.createAttributeTitle(prefixTitle);
		setSize(lblPrefix2, dimLabelXL);
		this.txtPrefix1 = KryoneriGuiObservation.createValueTextField();
		setSize(txtPrefix1, dimLabelXL);
		this.txtPrefix2 = KryoneriGuiObservation.createValueTextField();
		setSize(txtPrefix2, dimLabelXL);
		this.chckConvert = KryoneriGuiObservation.createCheckbox("Convert");
		setSize(chckConvert, dimLabelXL);
		
		// Browse and prefix controls stay disabled until a record checkbox is ticked.
		enableRecordingButtons(0, false);
		enableRecordingButtons(1, false);
		// The directory fields are never enabled here or in enableRecordingButtons, so their text
		// is filled only by browseOutputDirectory.
		txtDirectory1.setEnabled(false);
		txtDirectory2.setEnabled(false);
	}
	
	/**
	 * Set the same width and height of this component, the minimum, maximum and preferred.
	 * @param c Component
	 * @param d Dimension 
	 */
	private void setSize(Component c, Dimension d) {
		// Setting all three sizes makes BoxLayout and GridBagLayout keep the component at exactly
		// d, because BoxLayout also respects maximum sizes.
		c.setMinimumSize(d);
		c.setMaximumSize(d);
		c.setPreferredSize(d);
	}

	/**
	 * Place panel's components.
	 */
	private void placePanelComponents(){
		// The left side holds the camera-control stack and the right side the recording/conversion
		// split. The divider starts at 70% of the width.
		JSplitPane split = new JSplitPane();
		split.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		split.setResizeWeight(0.5);
		split.setDividerLocation(0.7);
		split.setDividerSize(5);
		
		JPanel cameraCtrl = createCameraControl();
		JSplitPane camAcq = createCameraRecordingComponents();
		
		// Example: a pnlSize of 1000x800 gives the split a fixed 1000x760, which is 95% of the
		// height.
		Dimension dim = new Dimension(pnlSize.width, (int)(pnlSize.height*0.95));
		split.setMinimumSize(dim);
		split.setMaximumSize(dim);
		split.setPreferredSize(dim);
		
		split.setLeftComponent(cameraCtrl);
		split.setRightComponent(camAcq);
		add(split);
	}

	/**
	 * Creates a panel for controlling the cameras.
	 * @return JPanel
	 */
	private JPanel createCameraControl(){
		// The control stack is 65% of the panel width and 90% of its height. With a width of 1000,
		// every sub-panel gets 650 wide, and each settings panel below then takes 650/2 = 325.
		Dimension dim = new Dimension((int)(pnlSize.width*0.65), (int)(pnlSize.height*0.9));
		JPanel pnlObs = createObservationInfoPanel(dim.width);
		JPanel pnlAcqSet = createAcquisitionSettingsPanel(dim.width);
		JPanel pnlStatus = createCameraStatusPanel(dim.width);
		JPanel pnlCamSet = createCameraSettingsPanel(dim.width);
		JPanel pnlAcqCtrl = createAcquisitionControlsPanel(dim.width);
		JPanel pnlCtrl = new JPanel();
		// Camera settings and acquisition settings sit side by side in one horizontal row, 30% of
		// the panel height tall.
		pnlCtrl.setLayout(new BoxLayout(pnlCtrl, BoxLayout.X_AXIS));
		pnlCtrl.add(pnlCamSet);
		pnlCtrl.add(pnlAcqSet);
		Dimension dimCtrl = new Dimension(dim.width, (int)(pnlSize.height*0.3));
		pnlCtrl.setMinimumSize(dimCtrl);
		pnlCtrl.setMaximumSize(dimCtrl);
		pnlCtrl.setPreferredSize(dimCtrl);
		JPanel pnl = new JPanel();
		// Stacked top to bottom: acquisition control, observation info, the two settings panels,
		// then camera status.
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
		pnl.add(pnlAcqCtrl);
		pnl.add(pnlObs);
		pnl.add(pnlCtrl);
		pnl.add(pnlStatus);
		pnl.setMinimumSize(dim);
		pnl.setMaximumSize(dim);
		pnl.setPreferredSize(dim);
		return pnl;
	}

	/**
	 * Creates a panel for entering the details of the observation.
	 * @param width width of the pad.
	 * @return JPanel
	 */
	private JPanel createObservationInfoPanel(int width){
		JPanel pnlObj = new JPanel();
		pnlObj.setLayout(new GridBagLayout());
		// Three rows: exposure mode, object and observation type. Titles are in column 0, and
		// values start at column 1 with a span of two columns.
		pnlObj.add(lblAcquisitionMode,getFeatureTitleConstraints(0, 0));
		pnlObj.add(comboBoxExpmodeCam1,getFeatureValueConstraints(1, 0));

		pnlObj.add(lblObject,getFeatureTitleConstraints(0, 1));
		pnlObj.add(textFieldObjectName,getFeatureValueConstraints(1, 1));
		pnlObj.add(lblObstype,getFeatureTitleConstraints(0, 2));
		pnlObj.add(textFieldObservationType,getFeatureValueConstraints(1, 2));

		// Full control width and 15% of the panel height, with a blue border that sets these
		// inputs apart from the black-bordered camera panels.
		Dimension dim0 = new Dimension(width, (int)(pnlSize.height*0.15));
		pnlObj.setMinimumSize(dim0);
		pnlObj.setMaximumSize(dim0);
		pnlObj.setPreferredSize(dim0);

		pnlObj.setBorder(BorderFactory.createLineBorder(Color.blue,1));
		return pnlObj;
	}

	/**
	 * Creates a panel for displaying camera`s status.
	 * @param width width of the panel.
	 * @return JPanel
	 */
	private JPanel createCameraStatusPanel(int width){
		/*
		 * Title
		 * Feature  Cam 1 Cam 2
		 * 	Status
		 * 	Serial
		 * 	Filter
		 * 	Temperature
		 * 	Updated 
		 */
		JPanel pnlStatusfields = new JPanel();
		// Rows follow the sketch above. Each row has its title in column 0, camera 1 at x=1 and
		// camera 2 at x=3.
		pnlStatusfields.setLayout(new GridBagLayout());
		JLabel lblTitle = KryoneriGuiObservation.createTitle("Camera status");
		JLabel lbl1 = KryoneriGuiObservation.createAttributeTitle("Camera 1");
		JLabel lbl2 = KryoneriGuiObservation.createAttributeTitle("Camera 2");
		pnlStatusfields.add(lblTitle,getTitleConstraints(0,0));

		// An empty label fills column 0 of the header row so that the camera headings line up over
		// the value columns.
		pnlStatusfields.add(new JLabel(),getFeatureTitleConstraints(0,1));
		// The value constraint has a gridwidth of 2, so camera 1 spans columns 1–2 and camera 2
		// must start at column 3.
		pnlStatusfields.add(lbl1,getFeatureValueConstraints(1,1));//span 2
		pnlStatusfields.add(lbl2,getFeatureValueConstraints(3,1)); //span 2

		pnlStatusfields.add(lblStatus,getFeatureTitleConstraints(0,2));
		pnlStatusfields.add(txtStatusCam1,getFeatureValueConstraints(1,2));
		pnlStatusfields.add(txtStatusCam2,getFeatureValueConstraints(3,2));

		pnlStatusfields.add(lblSerialTitle1,getFeatureTitleConstraints(0,3));
		pnlStatusfields.add(txtSerNoCam1,getFeatureValueConstraints(1,3));
		pnlStatusfields.add(txtSerNoCam2,getFeatureValueConstraints(3,3));

		pnlStatusfields.add(lblFilter1,getFeatureTitleConstraints(0,4));
		pnlStatusfields.add(comboBoxFilterCam1,getFeatureValueConstraints(1,4));
		pnlStatusfields.add(comboBoxFilterCam2,getFeatureValueConstraints(3,4));

		pnlStatusfields.add(lblTemperature1,getFeatureTitleConstraints(0,5));
		pnlStatusfields.add(textTempCam1,getFeatureValueConstraints(1,5));
		pnlStatusfields.add(textTempCam2,getFeatureValueConstraints(3,5));

		pnlStatusfields.add(lblUpdated1,getFeatureTitleConstraints(0,6));
		pnlStatusfields.add(txtTime1,getFeatureValueConstraints(1,6));
		pnlStatusfields.add(txtTime2,getFeatureValueConstraints(3,6));

		// Half of the given width and 28% of the panel height, like the two settings panels.
		Dimension dimS = new Dimension(width/2, (int)(pnlSize.height*0.28));
		pnlStatusfields.setMinimumSize(dimS);
		pnlStatusfields.setMaximumSize(dimS);
		pnlStatusfields.setPreferredSize(dimS);
		pnlStatusfields.setBorder(BorderFactory.createLineBorder(Color.black,1));
		return pnlStatusfields;
	}

	/**
	 * Creates a panel for displaying common camera settings.
	 * @param width width of the panel
	 * @return JPanel
	 */
	private JPanel createCameraSettingsPanel(int width){
		/*
		 * Title
		 *  Feature  Cam 1 Cam 2
		 * 	Binning
		 * 	Pixel encoding
		 * 	Shutter
		 * 	Readout Rate
		 */
		JPanel pnlCtrl = new JPanel();
		pnlCtrl.setLayout(new GridBagLayout());
		JLabel lblTitle = KryoneriGuiObservation.createTitle("Camera settings");
		JLabel lbl1 = KryoneriGuiObservation.createAttributeTitle("Camera 1");
		JLabel lbl2 = KryoneriGuiObservation.createAttributeTitle("Camera 2");
		pnlCtrl.add(lblTitle,getTitleConstraints(0, 0));
		// The common-settings checkbox uses title constraints so that it spans three columns under
		// the title.
		pnlCtrl.add(chckbxCameraCommonSet,getTitleConstraints(0, 1));
		pnlCtrl.add(new JLabel(),getFeatureTitleConstraints(0, 2));
		pnlCtrl.add(lbl1,getFeatureValueConstraints(1,2));
		pnlCtrl.add(lbl2,getFeatureValueConstraints(3,2));
		pnlCtrl.add(lblBinning1,getFeatureTitleConstraints(0, 3));
		pnlCtrl.add(comboBoxBinningCam1,getFeatureValueConstraints(1, 3));
		pnlCtrl.add(comboBoxBinningCam2,getFeatureValueConstraints(3, 3));
		pnlCtrl.add(lblPixelEncoding1,getFeatureTitleConstraints(0, 4));
		pnlCtrl.add(comboBoxEncodingCam1,getFeatureValueConstraints(1, 4));
		pnlCtrl.add(comboBoxEncodingCam2,getFeatureValueConstraints(3, 4));
		pnlCtrl.add(lblShutter1,getFeatureTitleConstraints(0, 5));
		pnlCtrl.add(comboBoxShutterCam1,getFeatureValueConstraints(1, 5));
		pnlCtrl.add(comboBoxShutterCam2,getFeatureValueConstraints(3, 5));
		pnlCtrl.add(lblReadoutRate1,getFeatureTitleConstraints(0, 6));
		pnlCtrl.add(comboBoxReadoutCam1,getFeatureValueConstraints(1, 6));
		pnlCtrl.add(comboBoxReadoutCam2,getFeatureValueConstraints(3, 6));

		// Half the width, so this panel and the acquisition settings panel share the row set in
		// createCameraControl.
		Dimension dimCtrl = new Dimension(width/2, (int)(pnlSize.height*0.28));
		pnlCtrl.setMinimumSize(dimCtrl);
		pnlCtrl.setMaximumSize(dimCtrl);
		pnlCtrl.setPreferredSize(dimCtrl);
		pnlCtrl.setBorder(BorderFactory.createLineBorder(Color.black,1));
		return pnlCtrl;
	}

	/**
	 * Creates a panel for displaying acquisition settings.
	 * @param width width of the panel
	 * @return JPanel
	 */
	private JPanel createAcquisitionSettingsPanel(int width){
		JPanel pnlAcq = new JPanel();
		pnlAcq.setLayout(new GridBagLayout());
		JLabel lblTitle = KryoneriGuiObservation.createTitle("Acquisition settings");
		JLabel lbl1 = KryoneriGuiObservation.createAttributeTitle("Camera 1");
		JLabel lbl2 = KryoneriGuiObservation.createAttributeTitle("Camera 2");
		pnlAcq.add(lblTitle,getTitleConstraints(0,0));
		// Only exposure and frame rate are per-camera acquisition settings; the checkbox above
		// links camera 2 to camera 1 for both.
		pnlAcq.add(chckbxAcquisCommonSet,getTitleConstraints(0, 1));
		pnlAcq.add(new JLabel(),getFeatureTitleConstraints(0, 2));
		pnlAcq.add(lbl1,getFeatureValueConstraints(1,2));
		pnlAcq.add(lbl2,getFeatureValueConstraints(3,2));
		pnlAcq.add(lblExposure1,getFeatureTitleConstraints(0, 3));
		pnlAcq.add(textFieldExposureCam1,getFeatureValueConstraints(1, 3));
		pnlAcq.add(textFieldExposureCam2,getFeatureValueConstraints(3, 3));
		pnlAcq.add(lblFrameRate1,getFeatureTitleConstraints(0, 4));
		pnlAcq.add(textFieldFramerateCam1,getFeatureValueConstraints(1, 4));
		pnlAcq.add(textFieldFramerateCam2,getFeatureValueConstraints(3, 4));

		Dimension dimCtrl = new Dimension(width/2, (int)(pnlSize.height*0.28));
		pnlAcq.setMinimumSize(dimCtrl);
		pnlAcq.setMaximumSize(dimCtrl);
		pnlAcq.setPreferredSize(dimCtrl);
		pnlAcq.setBorder(BorderFactory.createLineBorder(Color.black,1));
		return pnlAcq;
	}

	/**
	 * Creates a split pane with the recording setup and the conversion option.
	 * @return JSplitPane
	 */
	private JSplitPane createCameraRecordingComponents(){
		// The recording setup is on top and the convert option below, with the divider at 35% of
		// the height.
		JSplitPane split = new JSplitPane();
		split.setOrientation(JSplitPane.VERTICAL_SPLIT);
		split.setResizeWeight(0.5);
		split.setDividerLocation(0.35);
		split.setDividerSize(10);
		
		JPanel pnlRecording = createRecordingsPanel();
		JPanel pnlConverting = createConvertingPanel();
		split.setTopComponent(pnlRecording);
		split.setBottomComponent(pnlConverting);
		
		// A quarter of the panel width; together with the 65% control stack this leaves a little
		// width to spare in the outer split.
		Dimension dim = new Dimension((int)(pnlSize.width*0.25),(int)(pnlSize.height*0.9));
		split.setMinimumSize(dim);
		split.setMaximumSize(dim);
		split.setPreferredSize(dim);
		return split;
	}

	@Override
	protected void addListeners(){
		// Ticking the box disables camera 2's exposure and rate fields right away; values are
		// copied only on the next Enter in a camera-1 field. Unticking re-enables them only if
		// acqCtrlEnabled is true, so in BIAS, AUTOFLAT or DARK mode they stay disabled.
		this.chckbxAcquisCommonSet.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				commonAcq = chckbxAcquisCommonSet.isSelected();
				if (commonAcq) { //disable second cam
					textFieldExposureCam2.setEnabled(!commonAcq);
					textFieldFramerateCam2.setEnabled(!commonAcq);
				} else if (acqCtrlEnabled) { //enable second cam
					textFieldExposureCam2.setEnabled(!commonAcq);
					textFieldFramerateCam2.setEnabled(!commonAcq);
				}
			}});
		// This only enables or disables camera 2's boxes; it copies nothing. Mirroring happens on
		// the next change to a camera-1 box.
		this.chckbxCameraCommonSet.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				commonCam = chckbxCameraCommonSet.isSelected();
				comboBoxBinningCam2.setEnabled(!commonCam);
				comboBoxShutterCam2.setEnabled(!commonCam);
				comboBoxEncodingCam2.setEnabled(!commonCam);
				comboBoxReadoutCam2.setEnabled(!commonCam);
			}});
		// The filter is never mirrored between cameras: each box sets its own camera and the
		// suffix of its own prefix label.
		this.comboBoxFilterCam1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				setCameraFilter(0, (String)comboBoxFilterCam1.getSelectedItem());
				setFilterSuffix(0, (String)comboBoxFilterCam1.getSelectedItem());
			}});
		this.comboBoxFilterCam2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				setCameraFilter(1, (String)comboBoxFilterCam2.getSelectedItem());
				setFilterSuffix(1, (String)comboBoxFilterCam2.getSelectedItem());
			}});
		// In common mode, setSelectedIndex on camera 2's box makes JComboBox fire that box's
		// ActionListener. That listener then sends the same index to camera 1 on the worker, so
		// the shared setting reaches both pieces of hardware.
		this.comboBoxShutterCam1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				setCameraShutter(0, comboBoxShutterCam1.getSelectedIndex());
				if (commonCam) //same value in second cam
					comboBoxShutterCam2.setSelectedIndex(comboBoxShutterCam1.getSelectedIndex());
				displayCameraStatus();
			}});
		this.comboBoxShutterCam2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				setCameraShutter(1, comboBoxShutterCam2.getSelectedIndex());
				displayCameraStatus();
			}});
		
		// The mode both sets up the worker and changes the object/type fields and the exposure
		// fields; see setCameraExposureTimeSpecialMode.
		this.comboBoxExpmodeCam1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				setCameraExposureTimeSpecialMode(comboBoxExpmodeCam1.getSelectedIndex());
				displayCameraStatus();
			}});
		// Works like the shutter listener. In common mode the camera-2 box is moved to the same
		// index, and its own listener applies the setting to the second camera.
		this.comboBoxBinningCam1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				setCameraBinning(0, comboBoxBinningCam1.getSelectedIndex());
				if (commonCam)
					comboBoxBinningCam2.setSelectedIndex(comboBoxBinningCam1.getSelectedIndex());
				displayCameraStatus();
			}});
		this.comboBoxBinningCam2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				setCameraBinning(1, comboBoxBinningCam2.getSelectedIndex());
				displayCameraStatus();
			}});
		this.comboBoxReadoutCam1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				setCameraReadoutRate(0, comboBoxReadoutCam1.getSelectedIndex());
				if (commonCam)
					comboBoxReadoutCam2.setSelectedIndex(comboBoxReadoutCam1.getSelectedIndex());
				displayCameraStatus();
			}});
		this.comboBoxReadoutCam2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				setCameraReadoutRate(1, comboBoxReadoutCam2.getSelectedIndex());
				displayCameraStatus();
			}});
		this.comboBoxEncodingCam1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				setCameraPixelEncoding(0, comboBoxEncodingCam1.getSelectedIndex());
				if (commonCam)
					comboBoxEncodingCam2.setSelectedIndex(comboBoxEncodingCam1.getSelectedIndex());
				displayCameraStatus();
			}});
		this.comboBoxEncodingCam2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				setCameraPixelEncoding(1, comboBoxEncodingCam2.getSelectedIndex());
				displayCameraStatus();
			}});
		// Fires on Enter. setText on camera 2's field does not fire that field's ActionListener,
		// so the copied value is sent with a direct setCameraExposureTime(1, d). Any exception in
		// the block, not only a parse failure, ends in the same dialog.
		this.textFieldExposureCam1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				try{
					double d = Double.parseDouble(textFieldExposureCam1.getText());
					setCameraExposureTime(0, d);
					if (commonAcq) { //same value in second cam
						textFieldExposureCam2.setText(textFieldExposureCam1.getText());
						setCameraExposureTime(1, d);
					}
					displayCameraStatus();
				}catch(Exception exc){
					JOptionPane.showMessageDialog(null, "Please enter a double number in the box.");
				}
			}});
		// Fires on Enter and applies only to camera 2. This field is disabled while common
		// acquisition is ticked.
		this.textFieldExposureCam2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				try{
					double d = Double.parseDouble(textFieldExposureCam2.getText());
					setCameraExposureTime(1, d);
					displayCameraStatus();
				}catch(Exception exc){
					JOptionPane.showMessageDialog(null, "Please enter a double number in the box.");
				}
			}});

		// Same pattern as the exposure field. Example: entering "10" with common acquisition on
		// sets 10.0 on camera 0, writes "10" into camera 2's field, then sets 10.0 on camera 1.
		this.textFieldFramerateCam1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				try{
					double d = Double.parseDouble(textFieldFramerateCam1.getText());
					setCameraFrameRate(0, d);
					if (commonAcq) { //same value in second cam
						textFieldFramerateCam2.setText(textFieldFramerateCam1.getText());
						setCameraFrameRate(1, d);
					}
					displayCameraStatus();
				}catch(Exception exc){
					JOptionPane.showMessageDialog(null, "Please enter a double number in the box.");
				}
			}});
		this.textFieldFramerateCam2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				try{
					double d = Double.parseDouble(textFieldFramerateCam2.getText());
					setCameraFrameRate(1, d);
					displayCameraStatus();
				}catch(Exception exc){
					JOptionPane.showMessageDialog(null, "Please enter a double number in the box.");
				}
			}});
		
		// Only the field that belongs to the selected mode is editable; both are disabled for
		// Continuous.
		this.rdbtnContinuous.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				textFieldFramesLimit.setEnabled(false);
				txtDurationLimited.setEnabled(false);
			}});
		this.rdbtnFramesLimited.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				textFieldFramesLimit.setEnabled(true);
				txtDurationLimited.setEnabled(false);
			}});
		this.lblDurationLimited.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				textFieldFramesLimit.setEnabled(false);
				txtDurationLimited.setEnabled(true);
			}});
		
		this.btnStartAcq1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				launchAcquisitionRecording(0);
			}});
		
		this.btnStartAcq2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				launchAcquisitionRecording(1);
			}});
		
		this.btnStartSynchroCams.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				launchAcquisitionRecording(2);
			}});
		
		// The stop request is sent before the controls are unlocked. Unlocking goes through
		// lockControlComponents, which keeps fields disabled by common mode or a special exposure
		// mode.
		this.btnStopSynchroCams.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				stopAcquisition();
				lockControlComponents(false);
			}});
		// The record checkbox switches that camera's browse button and prefix field; the directory
		// field is not affected.
		this.chckRecord1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				enableRecordingButtons(0, chckRecord1.isSelected());
			}});
		this.chckRecord2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				enableRecordingButtons(1, chckRecord2.isSelected());
			}});
		this.btnBrowse1.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				browseOutputDirectory(0);
			}});
		this.btnBrowse2.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				browseOutputDirectory(1);
			}});
		
	}

	/**
	 * Launches the camera or cameras chosen for acquisition. Takes into consideration all setting inserted in the gui.
	 * @param cameraToUse 0, 1, or 2 for both
	 */
	private void launchAcquisitionRecording(int cameraToUse) {
		// Every later step needs the worker, so a null worker ends the request before any parsing
		// or dialog.
		if (worker == null) {
			JOptionPane.showMessageDialog(null, "The camera worker is null");
			return;
		}
		// dur selects the duration start, and n holds either a frame count or minutes. Traces:
		// Continuous gives n=0; frames "-1" gives n=-1; duration "30" gives n=30 and dur=true;
		// duration "0" or "-1" leaves dur false. n <= 0 means continuous in
		// startCameraAcquisition.
		boolean dur = false;
		int n = 0;
		if (!rdbtnContinuous.isSelected()) {
			if (rdbtnFramesLimited.isSelected()) {
				try{
					n = Integer.parseInt(textFieldFramesLimit.getText());
				}catch(Exception exc){
					// If the text cannot be parsed, the user chooses between continuous mode (n=0,
					// written back to the field) and cancelling.
					boolean ok = NeliotaGUI.isConfirmed("Start acquisition", "Could not parse the number of frames to acquire. Should we start a continuous acquisition?");
					if (!ok) {
						JOptionPane.showMessageDialog(null, "Acquisition was cancelled.");
						return;
					} else {
						n = 0;
						textFieldFramesLimit.setText(""+n);
					}
				}
			} else if (lblDurationLimited.isSelected()){
				try{
					n = Integer.parseInt(txtDurationLimited.getText());
					// Only a positive duration switches to the timed start. Zero or a negative
					// number stays on the frame-count path, where it means continuous.
					if (n > 0) dur = true;
				} catch (Exception exc) {
					boolean ok = NeliotaGUI.isConfirmed("Start acquisition", "Could not parse the duration of the acquisition. Should we start a continuous acquisition?");
					if (!ok) {
						JOptionPane.showMessageDialog(null, "Acquisition was cancelled.");
						return;
					} else {
						n = 0;
						txtDurationLimited.setText(""+n);
					}
				}
			} else {
				// Reached only when none of the three radio buttons is selected; nothing is
				// started.
				logMessage("WARNING: No choice has been specified on the acquisition of frames (number of frames, duration.");
				return;
			}
		}
		// For AUTOFLAT a flat sample is taken first on the chosen camera (2 means both). Any code
		// other than 0 cancels before recording is set up.
		if (isFlatSelected()){ //try to acquire a sample
			worker.setCameraToOperate(cameraToUse);
			int flat = worker.acquireFlatSample();
			if (flat != 0) {
				JOptionPane.showMessageDialog(null, "Could not get a sample of flat frames.");
				return;
			} else {
				displayCameraStatus();
			}
		}
		// Recording is set up before the acquisition starts, and any code other than 0 cancels
		// before the camera is touched.
		if (setupRecording(cameraToUse) == 0) {  // start recording first
			int start;
			// A positive duration uses the timed start. Otherwise n goes to the frame-count start,
			// where n <= 0 means continuous.
			if (!dur)
				start = startCameraAcquisition(cameraToUse, n);
			else 
				start = startCameraAcquisitionDuration(cameraToUse, n);
			// The controls are locked whatever start returned. "Both" locks everything; a single
			// camera locks only its own controls. The Stop listener unlocks them.
			if (cameraToUse == 2)
				lockControlComponents(true); 
			else
				lockCameraControlComponents(cameraToUse); //lock just one camera
			// Conversion is set up only after the acquisition started with code 0.
			if (start == 0)
				setupConversion();
		} else {
			JOptionPane.showMessageDialog(null, "Could not setup recording. The acquisition was cancelled.");
		}
	}

	/**
	 * Sets the conversion to FITS of the recording cameras when the acquisition stops, if "Convert" is ticked.
	 */
	private void setupConversion() {
		// Conversion is set per camera with KOS.manager: a recording camera gets its arguments and
		// a non-recording one is cleared. With Convert unticked, the call without arguments is
		// used instead.
		if (chckConvert.isSelected()) {
			if (isRecordingEnabled(0))
				KOS.manager.setFastConvert(0, getConvertConfiguration(0));
			else
				KOS.manager.clearFastConvert(0);
			if (isRecordingEnabled(1))
				KOS.manager.setFastConvert(1, getConvertConfiguration(1));
			else
				KOS.manager.clearFastConvert(1);
		} else {
			KOS.manager.clearFastConvert();
		}
	}

	/**
	 * Return the conversion arguments of a camera: its recorded file, the output directory, the prefix and the reverse reading.
	 * @param id camera id
	 * @return Object[]
	 */
	private Object[] getConvertConfiguration(int id) {
		Object[] args = new Object[4];
		if (id == 0) {
			// Example: directory " /data/c1 " and prefix "run" with filter "R" give
			// "/data/c1/run_R.dat". The directory is trimmed and the prefix is not. The name
			// matches the pattern shown by setFilterSuffix.
			args[0] = txtDirectory1.getText().trim() + "/" + txtPrefix1.getText() + "_" + comboBoxFilterCam1.getSelectedItem() + ".dat";
			args[1] = txtDirectory1.getText().trim();
			args[2] = "";
			// The fourth argument is the reverse-reading flag: false for camera 0 and true for any
			// other id. The third argument is an empty string for both cameras.
			args[3] = new Boolean(false);
		} else {
			args[0] = txtDirectory2.getText().trim() + "/" + txtPrefix2.getText() + "_" + comboBoxFilterCam2.getSelectedItem() + ".dat";
			args[1] = txtDirectory2.getText().trim();
			args[2] = "";
			args[3] = new Boolean(true);
		}
		return args;
	}

	/**
	 * Return true if "AUTOFLAT" is the selected option in exposure mode.
	 * @return boolean.
	 */
	private boolean isFlatSelected(){
		// Compares the selected index with the AUTOFLAT ordinal. This holds only while the box
		// lists getOptions() in order; an empty box gives index -1 and never matches.
		if (comboBoxExpmodeCam1.getSelectedIndex() == CameraWorkerInterface.specialExposureModes.AUTOFLAT.ordinal())
			return true;
		return false;
	}
	
	/**
	 * Add tips to buttons and text fields.
	 */
	private void addTips() {
		// Tooltips only; they change no behaviour.
		this.textFieldObjectName.setToolTipText("Describe shortly the object that is observed");
		this.textFieldObservationType.setToolTipText("Describe shortly the reason for acquiring these images");
		this.comboBoxExpmodeCam1.setToolTipText("Select a special exposure time setting");
		this.chckbxAcquisCommonSet.setToolTipText("Use the same acquisition settings (exposure, rate) for both cameras");
		this.chckbxCameraCommonSet.setToolTipText("Use the same settings for both cameras");
		this.comboBoxFilterCam1.setToolTipText("Select the filter that is on the camera");
		this.comboBoxFilterCam2.setToolTipText("Select the filter that is on the camera");
		this.textFieldExposureCam1.setToolTipText("Type a value for the exposure time and press Enter");
		this.textFieldExposureCam2.setToolTipText("Type a value for the exposure time and press Enter");
		this.textFieldFramerateCam1.setToolTipText("Type a value for the frame rate and press Enter");
		this.textFieldFramerateCam2.setToolTipText("Type a value for the frame rate and press Enter");
		this.comboBoxShutterCam1.setToolTipText("Electronic shuttering mode settings");
		this.comboBoxShutterCam2.setToolTipText("Electronic shuttering mode settings");
		this.comboBoxReadoutCam1.setToolTipText("Pixel readout rate settings");
		this.comboBoxReadoutCam2.setToolTipText("Pixel readout rate settings");
		this.comboBoxEncodingCam1.setToolTipText("Pixel encoding settings (bit depth)");
		this.comboBoxEncodingCam2.setToolTipText("Pixel encoding settings (bit depth)");
		this.comboBoxBinningCam1.setToolTipText("Binning settings");
		this.comboBoxBinningCam2.setToolTipText("Binning settings");
		this.rdbtnContinuous.setToolTipText("Continuous acquisition");
		this.rdbtnFramesLimited.setToolTipText("Define the number of frames to be acquired");
		this.lblDurationLimited.setToolTipText("Define the duration of the acquisition");
		this.textFieldFramesLimit.setToolTipText("A positive integer specifies the number of frames to be acquired");
		this.txtDurationLimited.setToolTipText("A possitive integer specifies the duration of acquisition in minutes");
		this.btnStartAcq1.setToolTipText("Start the acquisition of camera 1");
		this.btnStartAcq2.setToolTipText("Start the acquisition of camera 2");
		this.btnStartSynchroCams.setToolTipText("Start the acquisition of both cameras");
		this.btnStopSynchroCams.setToolTipText("Stop any acquisition");
		this.chckRecord1.setToolTipText("Enable the recording of camera 1");
		this.chckRecord2.setToolTipText("Enable the recording of camera 2");
		this.txtDirectory1.setToolTipText("Output directory");
		this.txtDirectory2.setToolTipText("Output directory");
		this.btnBrowse1.setToolTipText("Browse for an output directory");
		this.btnBrowse2.setToolTipText("Browse for an output directory");
		this.txtPrefix1.setToolTipText("Enter a name for the output files");
		this.txtPrefix2.setToolTipText("Enter a name for the output files");
		this.chckConvert.setToolTipText("Convert to FITS right after the acquisition stop.");
	}

	/**
	 * Locks a camera's controls.
	 * @param camera 0 or 1.
	 */
	private void lockCameraControlComponents(int camera) {
		// Disables only the given camera's controls. Any id other than 0 or 1 does nothing, and
		// the common-settings flags are ignored here.
		if (camera == 0){
			this.comboBoxBinningCam1.setEnabled(false);
			this.comboBoxFilterCam1.setEnabled(false);
			this.comboBoxEncodingCam1.setEnabled(false);
			this.comboBoxReadoutCam1.setEnabled(false);
			this.comboBoxShutterCam1.setEnabled(false);
			this.textFieldExposureCam1.setEnabled(false);
			this.textFieldFramerateCam1.setEnabled(false);
		} else if (camera == 1) {	
			this.comboBoxBinningCam2.setEnabled(false);
			this.comboBoxFilterCam2.setEnabled(false);
			this.comboBoxEncodingCam2.setEnabled(false);
			this.comboBoxReadoutCam2.setEnabled(false);
			this.comboBoxShutterCam2.setEnabled(false);
			this.textFieldExposureCam2.setEnabled(false);
			this.textFieldFramerateCam2.setEnabled(false);
		}
	}

	/**
	 * Locks the components related to the control of the chosen hardware during acquisition.
	 * @param lock boolean value if locking is required (or unlocking otherwise).
	 */
	private void lockControlComponents(boolean lock) {
		// Camera 1's boxes and both filter boxes always follow lock. Camera 2's settings boxes
		// follow it only when not in common-camera mode, so unlocking does not re-enable controls
		// that common mode keeps disabled.
		this.comboBoxBinningCam1.setEnabled(!lock);
		this.comboBoxFilterCam1.setEnabled(!lock);
		this.comboBoxFilterCam2.setEnabled(!lock);
		this.comboBoxEncodingCam1.setEnabled(!lock);
		this.comboBoxReadoutCam1.setEnabled(!lock);
		this.comboBoxShutterCam1.setEnabled(!lock);
		// Exposure and rate fields are changed only while acqCtrlEnabled is true, so a special
		// exposure mode keeps them disabled even after Stop. Camera 2's fields also stay disabled
		// in common acquisition mode.
		if (acqCtrlEnabled) {
			this.textFieldExposureCam1.setEnabled(!lock);
			this.textFieldFramerateCam1.setEnabled(!lock);
			if (!commonAcq) {
				this.textFieldExposureCam2.setEnabled(!lock);
				this.textFieldFramerateCam2.setEnabled(!lock);
			}
		}
		if (!commonCam) {
			this.comboBoxBinningCam2.setEnabled(!lock);
			this.comboBoxEncodingCam2.setEnabled(!lock);
			this.comboBoxReadoutCam2.setEnabled(!lock);
			this.comboBoxShutterCam2.setEnabled(!lock);
		}
	}

	/**
	 * Enables or disables the buttons for acquisition.
	 * @param isAcquiring boolean
	 */
	public void enableAcquisitionButtons(boolean isAcquiring) {
		// true enables the three Start buttons and false disables them; the Stop button is never
		// changed here.
		this.btnStartAcq1.setEnabled(isAcquiring);
		this.btnStartAcq2.setEnabled(isAcquiring);
		this.btnStartSynchroCams.setEnabled(isAcquiring);
	}

	/**
	 * Enables or disables the controls related to the recording of a camera.
	 * 
	 * @param id camera id to apply
	 * @param enabled boolean
	 */
	private void enableRecordingButtons(int id, boolean enabled) {
		// Any id other than 0 changes camera 2's controls.
		if (id == 0) {
			btnBrowse1.setEnabled(enabled);
			txtPrefix1.setEnabled(enabled);
		} else {
			btnBrowse2.setEnabled(enabled);
			txtPrefix2.setEnabled(enabled);
		}		
	}

	/**
	 * Return true if recording for this camera is enabled.
	 * @param id camera id
	 * @return true if recording for the corresponding camera is enabled
	 */
	private boolean isRecordingEnabled(int id) {
		// Any id other than 0 reads camera 2's checkbox.
		if (id == 0) {
			return chckRecord1.isSelected();
		} else { 
			return chckRecord2.isSelected();
		}
	}

	/**
	 * Setup recording parameters for all cameras.
	 * @param id camera id to set for recording
	 * @return int 0 normal value or negative of not proper set
	 */
	private int setupRecording(int id) {
		// -1 is the failure code the caller checks for.
		if (worker == null) return -1;
		// Observation info is sent for every id, before any camera choice and even if no camera
		// ends up recording.
		worker.setObservationInfo(textFieldObjectName.getText().trim(), textFieldObservationType.getText().trim(), KOS.getObserver(), KOS.getOperator());
		// id 2 (both cameras) has four cases: neither records (0, acquisition only), both record
		// (one combined call), and one of the two records after the user confirms.
		if (id == 2) {
			//both cameras -- check if any is recording, if both not, return normal
			if (!isRecordingEnabled(0) && !isRecordingEnabled(1)){
				return 0;
			} 
			if (isRecordingEnabled(0) && isRecordingEnabled(1)) {
				// get name from fields
				String dir0 = txtDirectory1.getText();
				String dir1 = txtDirectory2.getText();
				String file0 = txtPrefix1.getText();
				String file1 = txtPrefix2.getText();
				// Both directory/prefix pairs are checked before anything is sent. A bad pair
				// cancels both cameras, and checkArguments logs which string was empty.
				boolean check = checkArguments(dir0, file0) && checkArguments(dir1, file1);
				if (!check) {
					JOptionPane.showMessageDialog(null, "Empty arguments have been inserted in the recording area. Please check.\nAcquisition is cancelled.");
					return -1;
				}
				// The two directories and the two prefixes are each joined by the worker's helper
				// and sent in one startRecording call with camera 2 selected.
				String dirs = AlleRaWorker.concatenateRecordingArgs(dir0, dir1);
				String files = AlleRaWorker.concatenateRecordingArgs(file0, file1);
				worker.setCameraToOperate(2);
				return worker.startRecording(dirs, files);
			} else if (isRecordingEnabled(0)) {	
				//only cam 0 records
				boolean confirm = NeliotaGUI.isConfirmed("Start acquisition","Both cameras will be acquiring, but one of them will be recording.\nProceed anyway?");
				if (!confirm) return -1;
				return setupCam0Rec();
			} else {
				//only cam 1 records
				boolean confirm = NeliotaGUI.isConfirmed("Start acquisition","Both cameras will be acquiring, but one of them will be recording.\nProceed anyway?");
				if (!confirm) return -1;
				return setupCam1Rec();
			}
		} else if (id == 0) {
			// A single camera that is not recording returns 0, so the acquisition still starts,
			// just without recording.
			if (!isRecordingEnabled(0)) return 0;
			return setupCam0Rec();
		} else if (id == 1) {
			if (!isRecordingEnabled(1)) return 0;
			return setupCam1Rec();
		} else {
			// Ids other than 0, 1 and 2 give an error dialog and -1.
			JOptionPane.showMessageDialog(null,"Invalid camera identifier "+id);
			return -1;
		}
	}

	/**
	 * Checks camera 0's directory and prefix, then starts recording on camera 0. The result of
	 * startRecording is passed back as the setup result.
	 */
	private int setupCam0Rec() {
		String dir = txtDirectory1.getText();
		String file = txtPrefix1.getText();
		boolean check = checkArguments(dir, file);
		if (!check) {
			JOptionPane.showMessageDialog(null, "Empty arguments have been inserted in the recording area. Please check.\nAcquisition is cancelled.");
			return -1;
		}
		worker.setCameraToOperate(0);
		return worker.startRecording(dir, file);
	}
	/**
	 * Same as setupCam0Rec but with camera 2's directory and prefix fields, sent to camera 1 on
	 * the worker.
	 */
	private int setupCam1Rec() {
		String dir = txtDirectory2.getText();
		String file = txtPrefix2.getText();
		boolean check = checkArguments(dir, file);
		if (!check) {
			JOptionPane.showMessageDialog(null, "Empty arguments have been inserted in the recording area. Please check.\nAcquisition is cancelled.");
			return -1;
		}
		worker.setCameraToOperate(1);
		return worker.startRecording(dir, file);
	}

	/**
	 * Return true if the fields are not empty and string is > 0
	 * @param dir
	 * @param file
	 * @return boolean
	 */
	private boolean checkArguments(String dir, String file) {
		// Both strings are always checked, so an empty directory and an empty prefix each get
		// their own log line. Only null or zero length fails; the text is not trimmed.
		boolean check = true;
		if (dir == null || dir.length() == 0){
			logMessage("Empty directory string.");
			check = false;
		}
		if (file == null || file.length() == 0){
			logMessage("Empty filename string.");
			check = false;
		}
		return check;
	}

	/**
	 * Open a file dialog and select an output directory. This method requires that the storage manager has
	 * been initialised. If this is not the case, then a warning is prompted.
	 * @param id camera id
	 */
	private void browseOutputDirectory(int id) {
		// The storage worker opens the directory dialog, so without it the method stops before
		// showing one.
		String dir = "";
		if (KOS.manager.stoWorker == null) {
			JOptionPane.showMessageDialog(null, "The storage has not been initialised!");
			return;
		}
		if (id == 0) { //camera id
			// A null result leaves the field and the log unchanged. Camera 0 uses the primary
			// directory; every other id uses the secondary one.
			dir = KOS.manager.stoWorker.selectPrimaryDirectory("Select output directory for camera 0");
			if (dir != null){
				txtDirectory1.setText(dir);
				logMessage("Selected primary output directory " + dir);
			}
		} else {
			dir = KOS.manager.stoWorker.selectSecondaryDirectory("Select output directory for camera 1");
			if (dir != null) {
				txtDirectory2.setText(dir);
				logMessage("Selected secondary output directory " + dir);
			}
		}
	}

	/**
	 * Call worker to set the exposure time for the hardware.
	 * @param camera 0 or 1
	 * @param exposure exposure time to set
	 */
	private void setCameraExposureTime(int camera, double exposure) {
		// The camera is selected, then the exposure is set, then the maximum frame rate is set,
		// all under one lock so another thread cannot switch the camera in between. Each non-zero
		// code logs the worker's message.
		if (worker == null) return; 
		synchronized(worker) {
			worker.setCameraToOperate(camera);
			int setOK = worker.setExposureTime(exposure);
			if (setOK != 0)
				logMessage(worker.getMessage());
			setOK = worker.setMaximumFrameRate();
			if (setOK != 0)
				logMessage(worker.getMessage());
		}
	}

	/**
	 * Call worker to set the frame rate for the hardware.
	 * @param camera 0 or 1
	 * @param frameRate to set
	 */
	private void setCameraFrameRate(int camera, double frameRate) {
		// Same lock-and-select pattern; the frame-rate result is not checked.
		if (worker == null) return;
		synchronized(worker) {
			worker.setCameraToOperate(camera);
			worker.setFrameRate(frameRate);
		}
	}

	/**
	 * Set the appropriate values in the hardware (if any) according to one of the following exposure modes:
	 * Object, Autoflat, Bias, or Dark.
	 * @param mode mode from list.
	 */
	private void setCameraExposureTimeSpecialMode(int mode) {
		// The object and type fields are filled with "NO"/BIAS, FLAT or DARK and locked. OBJECT
		// unlocks them, restores lastObject and sets the type to OBJECT. Any index matching none
		// of the modes changes nothing.
		if (worker == null) return; 
		synchronized(worker) {
			if (mode == CameraWorkerInterface.specialExposureModes.OBJECT.ordinal()) {
				lockObservationDescription(false);
				textFieldObjectName.setText(lastObject);
				textFieldObservationType.setText("OBJECT");
				enableExposureTextFields(true);
			} else if (mode == CameraWorkerInterface.specialExposureModes.BIAS.ordinal()) {
				lockObservationDescription(true);
				textFieldObjectName.setText("NO");
				textFieldObservationType.setText("BIAS");
				enableExposureTextFields(false);
				// set bias time -- same for both
				if (worker == null) return; 
				synchronized(worker) {
					worker.setCameraToOperate(0);
					int setok = worker.setMinimumExposureTime();
					if (setok != 0)
						logMessage(worker.getMessage());
					worker.setCameraToOperate(1);
					setok = worker.setMinimumExposureTime();
					if (setok != 0)
						logMessage(worker.getMessage());
				}
			} else if (mode == CameraWorkerInterface.specialExposureModes.AUTOFLAT.ordinal()) {
				lockObservationDescription(true);
				textFieldObjectName.setText("NO");
				textFieldObservationType.setText("FLAT");
				enableExposureTextFields(false);
			} else if (mode == CameraWorkerInterface.specialExposureModes.DARK.ordinal()) {
				lockObservationDescription(true);
				textFieldObjectName.setText("NO");
				textFieldObservationType.setText("DARK");
				enableExposureTextFields(false);
			}
		}
	}

	/**
	 * Lock or unlock the fields assigning the description of the observation.
	 * @param lock boolean
	 */
	private void lockObservationDescription(boolean lock) {
		// true disables the object and observation-type fields; false enables them.
		textFieldObjectName.setEnabled(!lock);
		textFieldObservationType.setEnabled(!lock);
	}

	/**
	 * Enable or disable exposure settings.
	 * @param enabled
	 */
	private void enableExposureTextFields(boolean enabled) {
		// Camera 1's fields and acqCtrlEnabled always follow the flag. Camera 2's fields are
		// enabled only when common acquisition is off, because in common mode they are filled from
		// camera 1; they are always disabled when the flag is false.
		textFieldExposureCam1.setEnabled(enabled);
		textFieldFramerateCam1.setEnabled(enabled);
		acqCtrlEnabled = enabled;
		if (enabled && !commonAcq){
			textFieldExposureCam2.setEnabled(enabled);
			textFieldFramerateCam2.setEnabled(enabled);
		} else if (!enabled) {
			textFieldExposureCam2.setEnabled(enabled);
			textFieldFramerateCam2.setEnabled(enabled);
		}
	}

	/**
	 * Call worker to assign the filter in the hardware.
	 * @param camera 0 or 1
	 * @param selection filter name
	 */
	private void setCameraFilter(int camera, String selection) {
		// The selected filter name is sent to the hardware of the given camera under the worker
		// lock.
		if (worker == null) return;
		synchronized(worker) { 
			worker.setCameraToOperate(camera);
			worker.assignFilter(selection);
		}
	}

	/**
	 * Call worker to assign the binning in the hardware.
	 * @param camera 0 or 1
	 * @param binning mode
	 */
	private void setCameraBinning(int camera, int binning){
		// The binning index is the combo-box index, so the box must list options in the worker's
		// order.
		if (worker == null) return;
		synchronized(worker) {
			worker.setCameraToOperate(camera);
			worker.setBinning(binning);
		}
	}

	/**
	 * Call worker to assign the readout rate in the hardware.
	 * @param camera 0 or 1
	 * @param ror readout rate mode
	 */
	private void setCameraReadoutRate(int camera, int ror){
		// The readout-rate index is the combo-box index from getReadoutRateOptions.
		if (worker == null) return;
		synchronized(worker) {
			worker.setCameraToOperate(camera);
			worker.setReadoutRate(ror);
		}
	}

	/**
	 * Call worker to assign the shutter mode in the hardware.
	 * @param camera 0 or 1
	 * @param shutter shutter mode
	 */
	private void setCameraShutter(int camera, int shutter) {
		// The shutter index is the combo-box index from getShutterOptions.
		if (worker == null) return;
		synchronized(worker){
			worker.setCameraToOperate(camera);
			worker.setShutter(shutter);
		}
	}

	/**
	 * Call worker to assign the pixel encoding in the hardware.
	 * @param camera 0 or 1
	 * @param pe pixel encoding mode
	 */
	private void setCameraPixelEncoding(int camera, int pe) {
		// The pixel-encoding index is the combo-box index from getPixelEncodingOptions.
		if (worker == null) return;
		synchronized(worker){
			worker.setCameraToOperate(camera);
			worker.setPixelEncoding(pe);
		}
	}

	/**
	 * Call worker to start camera's acquisition.
	 * @param camera 0 or 1
	 * @param nframes number of frames. 0 or negative values if continuous mode.
	 * @return int 0 if the acquisition started, the worker's error code otherwise
	 */
	private int startCameraAcquisition(int camera, int nframes) {
		// Returns -1 without a worker. The return inside synchronized still releases the lock.
		if (worker == null) return -1;
		synchronized(worker){
			worker.setCameraToOperate(camera);
			// Example: 0 or -1 starts a continuous acquisition, and 500 asks for 500 frames.
			if (nframes <= 0)
				return worker.startCameraAcquisition();
			else 
				return worker.acquireNFrames(nframes);
		}
	}

	/**
	 * Call worker to start the camera's acquisition for a predefined time in minutes.
	 * @param camera 0 or 1
	 * @param min duration of acquisition
	 * @return int 0 if the acquisition started, the worker's error code otherwise
	 */
	private int startCameraAcquisitionDuration(int camera, int min) {
		// min <= 0 falls back to continuous, and a positive value is a duration in minutes.
		if (worker == null) return -1;
		synchronized(worker){
			worker.setCameraToOperate(camera);
			if (min <= 0)
				return worker.startCameraAcquisition();
			else 
				return worker.acquireFramesDuration(min);
		}
	}

	/**
	 * Call worker to stop acquisition;
	 */
	private void stopAcquisition() {
		// No camera is selected before stopping; the stop call is made for whichever camera the
		// worker has selected.
		if (worker == null) return;
		synchronized(worker){
			worker.stopCameraAcquisition();
		}
	}

	/**
	 * Create panel to control the acquisition of the hardwarem either continuous, duration or by number of frames.
	 * @param width of the panel
	 * @return JPanel
	 */
	private JPanel createAcquisitionControlsPanel(int width) {
		// title
		JLabel lblTitle = KryoneriGuiObservation.createTitle("Acquisition control");
		// Two columns, three rows: Continuous with an empty cell, Frames with its field, Duration
		// with its field. It takes 60% of the width.
		JPanel pnlRestrictions = new JPanel();
		pnlRestrictions.setLayout(new GridLayout(3,2));
		pnlRestrictions.add(this.rdbtnContinuous);
		pnlRestrictions.add(new JLabel());
		pnlRestrictions.add(this.rdbtnFramesLimited);
		pnlRestrictions.add(this.textFieldFramesLimit);
		pnlRestrictions.add(this.lblDurationLimited);
		pnlRestrictions.add(this.txtDurationLimited);
		int w = (int)(width * 0.6);
		Dimension dimR = new Dimension(w, (int)(pnlSize.height*0.17));
		pnlRestrictions.setMaximumSize(dimR);
		pnlRestrictions.setMinimumSize(dimR);
		pnlRestrictions.setPreferredSize(dimR);
		
		// Start Both sits alone in the top row, with empty spacer labels on each side to centre
		// it.
		JPanel pnlRow1 = new JPanel();
		pnlRow1.setLayout(new GridBagLayout());
		pnlRow1.add(createEmptyLabel(),getEmptyConstraints(0,0));
		pnlRow1.add(this.btnStartSynchroCams,getButtonConstraints(1,0));
		pnlRow1.add(createEmptyLabel(),getEmptyConstraints(3,0));

		JPanel pnlRow2 = new JPanel();
		// Start 1 and Start 2 share the middle row, sized to two large buttons.
		pnlRow2.setLayout(new GridLayout(0,2));
		pnlRow2.add(btnStartAcq1);
		pnlRow2.add(btnStartAcq2);
		Dimension dim2 = new Dimension(2 * dimButtonLarge.width,dimButtonLarge.height);
		pnlRow2.setPreferredSize(dim2);
		pnlRow2.setMinimumSize(dim2);
		pnlRow2.setMaximumSize(dim2);

		JPanel pnlRow3 = new JPanel();
		pnlRow3.setLayout(new GridBagLayout());
		pnlRow3.add(createEmptyLabel(),getEmptyConstraints(0,2));
		pnlRow3.add(this.btnStopSynchroCams,getButtonConstraints(1,2));
		pnlRow3.add(createEmptyLabel(),getEmptyConstraints(3,2));

		JPanel pnlButtons = new JPanel();
		// Three rows: Start Both, Start 1/Start 2, then Stop. It takes the remaining 40% of the
		// width.
		pnlButtons.setLayout(new GridLayout(3,0));
		pnlButtons.add(pnlRow1);	
		pnlButtons.add(pnlRow2);	
		pnlButtons.add(pnlRow3);
		Dimension dimB = new Dimension((int)(width * 0.4), (int)(pnlSize.height*0.17));
		pnlButtons.setMinimumSize(dimB);
		pnlButtons.setMaximumSize(dimB);
		pnlButtons.setPreferredSize(dimB);
		
		JPanel pnlMain = new JPanel();
		pnlMain.setLayout(new BoxLayout(pnlMain, BoxLayout.X_AXIS));
		pnlMain.add(pnlRestrictions);
		pnlMain.add(pnlButtons);
		Dimension dim = new Dimension(width, (int)(pnlSize.height*0.17));
		pnlMain.setPreferredSize(dim);
		pnlMain.setMinimumSize(dim);
		pnlMain.setMaximumSize(dim);
		
		
		// The title is on top and the limits and buttons row below; the panel height is 20% of
		// pnlSize.
		JPanel pnl = new JPanel();
		pnl.setLayout(new BorderLayout());
		pnl.add(lblTitle,BorderLayout.NORTH);
		pnl.add(pnlMain,BorderLayout.CENTER);
		Dimension d = new Dimension(width, (int)(pnlSize.height*0.2));
		pnl.setPreferredSize(d);
		pnl.setMinimumSize(d);
		pnl.setMaximumSize(d);
		return pnl;
	}

	/**
	 * Create a panel that enables the automatic conversion of the recorded frames to FITS right after the acquisition ends.
	 * @return JPanel
	 */
	private JPanel createConvertingPanel() {
		// A title and the Convert checkbox; the checkbox is read by setupConversion.
		JLabel lblTitle = KryoneriGuiObservation.createTitle("Convert recorded files to FITS");
		JPanel pnl = new JPanel();
		pnl.setLayout(new BorderLayout());
		pnl.add(lblTitle,BorderLayout.NORTH);
		pnl.add(chckConvert,BorderLayout.CENTER);
		Dimension dim = new Dimension((int)(pnlSize.getWidth()*0.25),(int)(pnlSize.getHeight() * 0.15));
		pnl.setMaximumSize(dim);
		pnl.setMinimumSize(dim);
		pnl.setPreferredSize(dim);
		return pnl;
	}

	/**
	 * The title is above two stacked per-camera recording panels, 35% of the panel height in
	 * total.
	 */
	private JPanel createRecordingsPanel() {
		JLabel lblTitle = KryoneriGuiObservation.createTitle("Setup Recording (raw files)");
		JPanel pnl0 = createCameraRecordingPanel(0);
		JPanel pnl1 = createCameraRecordingPanel(1);
		JPanel pnlMid = new JPanel();
		pnlMid.setLayout(new GridLayout(2,0));
		pnlMid.add(pnl0);
		pnlMid.add(pnl1);
		
		JPanel pnl = new JPanel();
		pnl.setLayout(new BorderLayout());
		pnl.add(lblTitle,BorderLayout.NORTH);
		pnl.add(pnlMid,BorderLayout.CENTER);
		Dimension dim = new Dimension((int)(pnlSize.getWidth()*0.25),(int)(pnlSize.getHeight() * 0.35));
		pnl.setMinimumSize(dim);
		pnl.setMaximumSize(dim);
		pnl.setPreferredSize(dim);
		return pnl;
	}

	/**
	 * Five rows: record checkbox, directory title, directory field with browse button, prefix
	 * label, prefix field. id 0 uses camera 1's widgets and any other id camera 2's.
	 */
	private JPanel createCameraRecordingPanel(int id) {
		JPanel pnlBrowse = new JPanel();
		pnlBrowse.setLayout(new BoxLayout(pnlBrowse, BoxLayout.X_AXIS));
		JPanel pnl = new JPanel();
		pnl.setLayout(new GridLayout(5,0));
		if (id == 0) {
			pnlBrowse.add(txtDirectory1);
			pnlBrowse.add(btnBrowse1);
			pnl.add(chckRecord1);
			pnl.add(KryoneriGuiObservation.createAttributeTitle("Output Directory"));
			pnl.add(pnlBrowse);
			pnl.add(lblPrefix1);
			pnl.add(txtPrefix1);
		} else { //1
			pnlBrowse.add(txtDirectory2);
			pnlBrowse.add(btnBrowse2);
			pnl.add(chckRecord2);
			pnl.add(KryoneriGuiObservation.createAttributeTitle("Output Directory"));
			pnl.add(pnlBrowse);
			pnl.add(lblPrefix2);
			pnl.add(txtPrefix2);
		}
		Dimension dim = new Dimension((int)(pnlSize.getWidth()*0.25),(int)(pnlSize.getHeight() * 0.15));
		pnl.setMinimumSize(dim);
		pnl.setMaximumSize(dim);
		pnl.setPreferredSize(dim);
		return pnl;
	}

	/**
	 * Create an empty label used as a spacer.
	 * @return JLabel
	 */
	private JLabel createEmptyLabel(){
		// Spacer sized like a small button, so the buttons next to it sit centred.
		JLabel lbl = new JLabel();
		setSize(lbl,dimButtonSmall);
		return lbl;
	}
	/**
	 * Constraints for a title
	 * @param x
	 * @param y
	 * @return constraints
	 */
	private GridBagConstraints getTitleConstraints(int x, int y) {
		// Titles span three grid columns and are left-aligned, with wider insets than feature
		// rows.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 3;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(5, 5, 5, 5);
		return gbc;
	}
	/**
	 * Constraints for a feature
	 * @param x
	 * @param y
	 * @return constraints
	 */
	private GridBagConstraints getFeatureTitleConstraints(int x, int y) {
		// Row titles take a single column, left-aligned.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		return gbc;
	}
	/**
	 * Constraints for a feature value
	 * @param x
	 * @param y
	 * @return constraints
	 */
	private GridBagConstraints getFeatureValueConstraints(int x, int y) {
		// Values span two columns, which is why the second camera's values are placed at x=3.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.insets = new Insets(2, 2, 2, 2);
		return gbc;
	}

	/**
	 * Constraints for a button
	 * @param x
	 * @param y
	 * @return constraints
	 */
	private GridBagConstraints getButtonConstraints(int x, int y) {
		// Buttons span two columns, between empty labels at x=0 and x=3.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		return gbc;
	}

	/**
	 * Constraints for an empty label
	 * @param x
	 * @param y
	 * @return constraints
	 */
	private GridBagConstraints getEmptyConstraints(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		return gbc;
	}

	@Override
	public void displayCameraStatus() {
		// One lock covers both reads, so the camera selection cannot change between
		// setCameraToOperate and getStatus.
		if (worker == null) return;
		synchronized(worker) {
			// get status from worker
			worker.setCameraToOperate(0);
			AlleRaInfo info0 = (AlleRaInfo)worker.getStatus();
			// One timestamp is used for both cameras' Updated fields.
			FullTime timeUpd = NeliotaSystem.getCurrentTime();
			// A null status sets only the Warning text; serial, temperature, time and the exposure
			// fields keep their previous values.
			if (info0 != null) { 
				txtStatusCam1.setText(CAM_OPEN_OK);
				txtSerNoCam1.setText(info0.serial);
				if (display != null) {
					display.setCameraLabel(0, info0.serial);
				}
				// update exposure times in GUI
				textFieldExposureCam1.setText(DoubleStr.double2str(info0.exposureTime, 3));
				textFieldFramerateCam1.setText(DoubleStr.double2str(info0.frameRate,3));
				textTempCam1.setText(DoubleStr.double2str(info0.temperature,1));
				txtTime1.setText(timeUpd.toString());
			} else {
				txtStatusCam1.setText(CAM_WARNING);
			}
			// Camera 1 is read the same way, and its values go into camera 2's widgets.
			worker.setCameraToOperate(1);
			AlleRaInfo info1 = (AlleRaInfo)worker.getStatus();
			if (info1 != null) { 
				txtStatusCam2.setText(CAM_OPEN_OK);
				txtSerNoCam2.setText(info1.serial);
				if (display != null) {
					display.setCameraLabel(1, info1.serial);
				}
				// update exposure times in GUI
				textFieldExposureCam2.setText(DoubleStr.double2str(info1.exposureTime, 3));
				textFieldFramerateCam2.setText(DoubleStr.double2str(info1.frameRate,3));
				textTempCam2.setText(DoubleStr.double2str(info1.temperature,1));
				txtTime2.setText(timeUpd.toString());
			} else {
				txtStatusCam2.setText(CAM_WARNING);
			}
		}
	}

	/**
	 * Starting an acquisition needs no panel update here; locking is done in
	 * launchAcquisitionRecording.
	 */
	@Override
	public void informStartAcquisition(boolean isRecording) {
	}

	/**
	 * Stopping needs no panel update here; the Stop button's listener unlocks the controls.
	 */
	@Override
	public void informStopAcquisition() {
	}

	@Override
	public String getIdentifier() {
		// Same camera name as the one set in the title by the constructor.
		return "Andor SimCam";
	}

	@Override
	public void fillCameraWorkerOptions() {
		// camWorker comes from the superclass. A null value casts without error and is handled
		// below; a worker of another class would throw ClassCastException here.
		this.worker = (AlleRaWorker)camWorker;
		if (worker == null){
			logMessage("No worker has been initialised.");
			return;
		}
		worker.assignGui(this);
		// Options are added only after the worker's properties are loaded; otherwise every box
		// stays empty and the message is logged.
		if (worker.hasLoadedProperties()){
			String[] shutter = worker.getShutterOptions();
			String[] ror = worker.getReadoutRateOptions();
			String[] binning = worker.getBinningOptions();
			String[] pixelEncoding = worker.getPixelEncodingOptions();
			String[] filters =  KOS.getAvailableFilters();
			// The filter names are copied one element at a time into a new array of the same
			// length, which is then used for both filter boxes.
			String[] filtersStr = new String[filters.length];
			String[] exposStr = CameraWorkerInterface.specialExposureModes.getOptions();
			for (int i = 0; i < filters.length; i++) {
				filtersStr[i] = filters[i];
			}
			// Both cameras' boxes get the same items in the same order, so an index means the same
			// setting on either camera; common-mode mirroring copies by index.
			for (int i = 0; i < binning.length; i++){
				this.comboBoxBinningCam1.addItem(binning[i]);
				this.comboBoxBinningCam2.addItem(binning[i]);
			}
			for (int i = 0; i < shutter.length; i++){
				this.comboBoxShutterCam1.addItem(shutter[i]);
				this.comboBoxShutterCam2.addItem(shutter[i]);
			}
			for (int i = 0; i < ror.length; i++){
				this.comboBoxReadoutCam1.addItem(ror[i]);
				this.comboBoxReadoutCam2.addItem(ror[i]);
			}
			for (int i = 0; i < pixelEncoding.length; i++){
				this.comboBoxEncodingCam1.addItem(pixelEncoding[i]);
				this.comboBoxEncodingCam2.addItem(pixelEncoding[i]);
			}
			for (int i = 0; i < filtersStr.length; i++){
				this.comboBoxFilterCam1.addItem(filtersStr[i]);
				this.comboBoxFilterCam2.addItem(filtersStr[i]);
			}
			// The exposure-mode items follow getOptions() order, which isFlatSelected and the mode
			// handler rely on through ordinals.
			for (int i = 0;i < exposStr.length; i++){
				this.comboBoxExpmodeCam1.addItem(exposStr[i]);
			}
		} else {
			logMessage("The properties have not been loaded.");
		}
	}

	@Override
	public void setCameraWorkerDefaultOptions() {
		// Needs a non-null worker and the lists filled by fillCameraWorkerOptions.
		// setSelectedIndex throws IllegalArgumentException for an index outside the box's items,
		// below -1 or at or above its size.
		int defShutter = worker.getDefaultShutterOption();
		int defRR = worker.getDefaultReadoutRateOption();
		int defPE = worker.getDefaultPixelEncodingOption();
		int defBinn = worker.getDefaultBinningOption();
		// Each setSelectedIndex fires that box's ActionListener when addListeners has already run,
		// which sends the default to the hardware and refreshes the status.
		this.comboBoxBinningCam1.setSelectedIndex(defBinn);
		this.comboBoxBinningCam2.setSelectedIndex(defBinn);
		this.comboBoxEncodingCam1.setSelectedIndex(defPE);
		this.comboBoxEncodingCam2.setSelectedIndex(defPE);
		this.comboBoxReadoutCam1.setSelectedIndex(defRR);
		this.comboBoxReadoutCam2.setSelectedIndex(defRR);
		this.comboBoxShutterCam1.setSelectedIndex(defShutter);
		this.comboBoxShutterCam2.setSelectedIndex(defShutter);
		// Filters have separate defaults per camera: index from getDefaultFilterOption(0) for
		// camera 0 and getDefaultFilterOption(1) for camera 1.
		this.comboBoxFilterCam1.setSelectedIndex(worker.getDefaultFilterOption(0));
		this.comboBoxFilterCam2.setSelectedIndex(worker.getDefaultFilterOption(1));
	}

	/**
	 * Add filter name in file prefix.
	 * @param cameraId
	 * @param filter
	 */
	private void setFilterSuffix(int cameraId, String filter) {
		// Example: filter "V" on camera 0 gives "File prefix (*_V.dat)". Camera 0 changes the
		// first label and any other id the second; a null filter is shown as "null".
		if (cameraId == 0)
			lblPrefix1.setText(prefixTitle+"(*_"+filter+".dat)");
		else
			lblPrefix2.setText(prefixTitle+"(*_"+filter+".dat)");
	}

	/**
	 * Recording start and stop need no panel update here.
	 */
	@Override
	protected void informStartRecording() {}

	@Override
	protected void informStopRecording() {}

}
