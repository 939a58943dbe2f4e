/*
 * Builds and drives the Swing panel for a twin-camera acquisition system. initialize and its panel
 * builders lay out the observation setup, acquisition controls, per-camera settings, camera status
 * and recording areas, and addListeners connects each control to a private helper. All hardware
 * work goes through the shared worker field: most helpers first pick a camera index with
 * setCameraToOperate (0, 1, or 2 for both) and then issue the command inside synchronized(worker),
 * and displayCameraStatus reads both cameras back into the fields. fillCameraWorkerOptions must
 * assign the worker and fill the combos before setCameraWorkerDefaultOptions or any start can
 * work. A start runs through launchAcquisitionRecording, which parses limits, may take a flat
 * sample, sets up recording names, starts the cameras, locks controls and sets up conversion; the
 * STOP buttons unlock them again.
 */
package seltaVio;

import sydeDor.CameraWorkerInterface;
import sydeDor.KryoneriGuiObservCamera;

import esa.neliota.external.NeliotaGUI;
import esa.neliota.external.OdStoIF;
import esa.neliota.utilities.DoubleStr;
import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.FullTime;
import esa.neliota.utilities.NeliotaSystem;

import gui.KryoneriGuiObservation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import modules.KOS;

/**
 * Class for creating the AndorZyla Graphical User Interface.
 *
 */

public class KryoneriGuiAndorZyla extends KryoneriGuiObservCamera {

	/** Preferred width of the left panel */
	private static final int MIN_PANEL_WIDTH = 750;
	/** Preferred height of the left panel */
	private static final int MIN_PANEL_HEIGHT = 850;
	/** The title of the camera system */
	private static final String CAM_SYS = "Camera System: (twin) Andor sCMOS Zyla 5.5";
	/** The font for the title */
	private static final Font TITLE_FONT = new Font("Tahoma", Font.BOLD, 16);
	/** The font for subtitles */
	private static final Font SUBTITLE_FONT = new Font("Tahoma", Font.BOLD, 15);
	/** The font for labels */
	private static final Font LABEL_FONT = new Font("Tahoma", Font.BOLD, 13);
	/** The font for data fields */
	private static final Font DATA_FONT = new Font("Tahoma", Font.BOLD, 13);
	/** The font for fields whose value has not been confirmed yet */
	private static final Font DATA_FONT_UNCONFIRMED = new Font("Tahoma", Font.PLAIN, 13);
	/** The font to identify the camera */
	private static final Font CAMID_FONT = new Font("Tahoma", Font.BOLD, 13);

	/**
	 * Camera identifiers shown to the user
	 */
	private final String CAM1_ID = " CAM_1 ";
	/**
	 * Both identifiers are padded with a space on each side, and actionUseCam compares the
	 * single-camera combo's selection against these exact strings, so the padding must stay the
	 * same everywhere they are used.
	 */
	private final String CAM2_ID = " CAM_2 ";


	/**
	 * The three camera-use radios share buttonGroupCamerasUse. Selecting one runs
	 * actionSingleCamera, actionBothCamsSeparate or actionBothCamsSynchroneous, and each of these
	 * decides which start and stop buttons and which per-camera fields are enabled.
	 */
	private JRadioButton rdbtnSingleCamera;
	private JRadioButton rdbtnBothCamsSeparate;
	private JRadioButton rdbtnBothCamsSynchronised;
	/**
	 * The acquisition-mode radios share buttonGroupAcquisMode. launchAcquisitionRecording looks at
	 * which one is selected, not at whether the limit fields are enabled, to choose between a
	 * continuous, a frame-count or a duration-limited start.
	 */
	private JRadioButton rdbtnContinuous;
	private JRadioButton rdbtnFramesLimited;
	private JRadioButton rdbtnDurationLimited;
	/**
	 * The object name and the observation type are trimmed and passed to worker.setObservationInfo
	 * at each start. The special exposure modes overwrite both fields and can disable them.
	 */
	private JTextField textFieldObjectName;
	/**
	 * Both limit fields are read with Integer.parseInt. A value of zero or less, or one the user
	 * agrees to replace after a parse failure, leads to a continuous acquisition.
	 */
	private JTextField textFieldFramesLimit;
	private JTextField textFieldObservationType;
	private JTextField textFieldDurationLimit;
	/**
	 * These status fields are read-only. Only displayCameraStatus writes them, one column per
	 * camera.
	 */
	private JTextField txtSerNoCam1;
	private JTextField txtSerNoCam2;
	private JTextField txtStatusCam1;
	private JTextField txtStatusCam2;
	private JTextField textTempCam1;
	private JTextField textTempCam2;
	/**
	 * progressBar sits under the synchronous controls and is the only bar that showProgress
	 * updates. progressBar_1 sits under the asynchronous controls and is only reset by
	 * informStartAcquisition and informStopAcquisition.
	 */
	private JProgressBar progressBar_1;
	private JProgressBar progressBar;

	/**
	 * Chooses between CAM1_ID and CAM2_ID in single-camera mode. It stays disabled until the
	 * single-camera radio is selected.
	 */
	private JComboBox comboBoxSingleCamera;
	/**
	 * The two force-common checkboxes. Their listeners copy the checked state into commonCam and
	 * commonAcq, which the camera-1 listeners and the lock helpers consult.
	 */
	private JCheckBox chckbxCameraCommonSet;
	private JCheckBox chckbxAcquisCommonSet;
	/**
	 * The synchronised pair sends index 2 on start. The asynchronous buttons send 0, 1 or 2. Every
	 * STOP button ends up in stopAcquisition with no camera index.
	 */
	private JButton btnStartSynchroCams;
	private JButton btnStopSynchroCams;
	private JButton btnStartBothCams;
	private JButton btnStopBothCams;
	private JButton btnStartCam1;
	private JButton btnStopCam1;
	private JButton btnStartCam2;
	private JButton btnStopCam2;
	/**
	 * The per-camera settings combos send their selected index, not their text, to the worker.
	 * When commonCam is set, the camera-1 combos copy their index into the camera-2 combos, so
	 * both combos must hold the same option lists in the same order, as fillCameraWorkerOptions
	 * builds them.
	 */
	private JComboBox comboBoxBinningCam1;
	private JComboBox comboBoxBinningCam2;
	private JComboBox comboBoxFilterCam1;
	private JComboBox comboBoxFilterCam2;
	private JComboBox comboBoxEncodingCam1;
	private JComboBox comboBoxEncodingCam2;
	/**
	 * Only camera 1 has an exposure-mode combo. Its selection drives the special mode for both
	 * cameras and decides whether launchAcquisitionRecording first takes an automatic flat sample.
	 */
	private JComboBox comboBoxExpmodeCam1;
	private JComboBox comboBoxShutterCam1;
	private JComboBox comboBoxShutterCam2;
	/**
	 * A value is applied when Enter is pressed in these fields. While the user is editing, the
	 * plain font marks the value as not yet sent to the worker.
	 */
	private JTextField textFieldExposureCam1;
	private JTextField textFieldExposureCam2;
	private JTextField textFieldFramerateCam1;
	private JTextField textFieldFramerateCam2;
	private JComboBox comboBoxReadoutCam1;
	private JComboBox comboBoxReadoutCam2;


	/**
	 * If set, the common settings are used for the two cameras
	 */
	private boolean commonCam;
	/**
	 * If set, the acquisition control settings are used for the two cameras
	 */
	private boolean commonAcq;

	/**
	 * It allows to enable or disable the acquisition control component, e.g. the exposure time
	 * and the frame rate.
	 */
	private boolean acqCtrlEnabled;

	/**
	 * These flags record which camera single-camera mode uses. actionUseCam keeps exactly one of
	 * them true, and the default of camera 1 matches CAM1_ID being the first item in
	 * comboBoxSingleCamera.
	 */
	private boolean isCam1 = true;
	private boolean isCam2 = false;

	/**
	 * Each button group keeps its radios mutually exclusive, so exactly one camera-use mode and
	 * one acquisition mode are selected at any time after construction.
	 */
	private final ButtonGroup buttonGroupCamerasUse = new ButtonGroup();
	private final ButtonGroup buttonGroupAcquisMode = new ButtonGroup();

	/**
	 * displayCameraStatus stamps both time fields with the same value, which is taken once per
	 * refresh.
	 */
	private JTextField txtTime1;
	private JTextField txtTime2;
	/**
	 * The recording checkboxes decide which cameras write raw files. setupRecording and
	 * setupConversion read them, and their listeners enable that camera's browse button and prefix
	 * field and the Convert checkbox.
	 */
	private JCheckBox chckRecord1;
	private JCheckBox chckRecord2;
	/**
	 * The output directories are filled by browseOutputDirectory. They are read when recording
	 * starts and again when the conversion paths are built.
	 */
	private JTextField txtDirectory1;
	private JTextField txtDirectory2;
	private JButton btnBrowse1;
	private JButton btnBrowse2;
	/**
	 * The filename labels show the expected suffix pattern, which setFilterSuffix rewrites when a
	 * filter is chosen.
	 */
	private JLabel lblFilename1;
	private JLabel lblFilename2;
	/**
	 * The prefixes are the base names typed by the user. createNewName may add an _NN counter to
	 * keep a name from colliding with an existing file.
	 */
	private JTextField txtPrefix1;
	private JTextField txtPrefix2;
	/**
	 * Convert is only enabled while at least one recording box is checked. When it is selected,
	 * setupConversion registers a conversion for each recording camera.
	 */
	private JCheckBox chckConvert;

	// Variables to store the output filename
	private static String filenameTag = "File name ";
	/**
	 * These hold the base names, without the filter suffix, chosen at the last recording setup of
	 * each camera. getConvertConfiguration appends the current suffix to rebuild the raw file
	 * path.
	 */
	private String recordFile0;
	private String recordFile1;

	// Variables to store the filename suffix per camera
	private String suffix1;
	/**
	 * These hold "_<filter>.dat" as set by setFilterSuffix. They stay empty until a filter combo
	 * fires, and in that case createNewName checks the bare base name.
	 */
	private String suffix2;

	// Variable to store the object name
	private String lastObject = "";

	/**
	 * displayCameraStatus writes CAM_OPEN_OK when the worker returns a status object for a camera,
	 * and CAM_WARNING when it returns null.
	 */
	private static final String CAM_CLOSED = "Closed";
	private static final String CAM_OPEN_OK = "Open - OK";
	private static final String CAM_WARNING = "Warning";

	/**
	 * Assigned from camWorker in fillCameraWorkerOptions. The camera helpers check it for null and
	 * lock on it, so each camera selection and the command that follows it stay together;
	 * setCameraWorkerDefaultOptions calls it without either.
	 */
	AndorZylaWorker worker;



	/**
	 * Create the panel.
	 */
	public KryoneriGuiAndorZyla(int w, int h) {
		// The superclass constructor runs first. lblTitle, pnlSize, display and camWorker are not
		// declared here and come from it.
		super(w, h);

		// acqCtrlEnabled starts true, so unchecking the common-acquisition box or unlocking the
		// controls re-enables camera 2's exposure fields until a BIAS mode switches the flag off.
		acqCtrlEnabled = true;
		// Names and suffixes start as empty strings, not null, so the concatenations in
		// createNewName and getConvertConfiguration work before any filter or recording has been
		// chosen.
		recordFile0 = "";
		recordFile1 = "";
		suffix1 = "";
		suffix2 = "";

		lblTitle.setText("Camera : Andor Zyla 5.5");

		// addTips must follow initialize because it sets tooltips on components that initialize
		// creates. Called earlier, it would hit null fields.
		initialize();
		addTips();
	}

	/**
	 * Initialize the contents of the panel.
	 */
	private void initialize() {

		// Within the root panel
		JLabel lblNewLabel = new JLabel(CAM_SYS);
		// The system title goes at the top of this panel, and the split pane below it holds the
		// rest.
		lblNewLabel.setFont(TITLE_FONT);
		add(lblNewLabel, BorderLayout.NORTH);

		// The outer split pane puts the camera controls on the left and the recording and
		// conversion area on the right.
		JSplitPane splitPane = new JSplitPane();
		add(splitPane, BorderLayout.CENTER);

		JPanel panelLeft = new JPanel();
		// The preferred size asks for a 750 by 850 pixel left column. Only the preferred size is
		// set here.
		panelLeft.setPreferredSize(new Dimension(MIN_PANEL_WIDTH, MIN_PANEL_HEIGHT));
		splitPane.setLeftComponent(panelLeft);

		panelLeft.setLayout(new BorderLayout(0, 0));

		// The left column stacks the observation setup at the top, then the acquisition controls
		// above the camera settings, with the status panel at the bottom.
		JPanel panelObservationSetup  = panelObservationSettings();
		panelLeft.add(panelObservationSetup, BorderLayout.NORTH);

		JPanel panelSettings = new JPanel();
		panelSettings.setLayout(new BorderLayout(0, 0));
		panelLeft.add(panelSettings, BorderLayout.CENTER);

		JPanel panelControls = panelAcquisitionControls();
		panelSettings.add(panelControls, BorderLayout.NORTH);
		JPanel panelCamSysSettings  =panelCameraAcquisitionSettings();
		panelSettings.add(panelCamSysSettings, BorderLayout.CENTER);

		JPanel panelStatus = panelCameraSystemStatus();
		panelLeft.add(panelStatus, BorderLayout.SOUTH);

		// The right side is itself a vertical split, built by createCameraRecordingComponents.
		JSplitPane panelRight = createCameraRecordingComponents();
		splitPane.setRightComponent(panelRight);

	}

	private JSplitPane createCameraRecordingComponents(){

		// Components for camera recording
		chckRecord1 		= KryoneriGuiObservation.createCheckbox("Camera 1");
		chckRecord2 		= KryoneriGuiObservation.createCheckbox("Camera 2");
		txtDirectory1 		= KryoneriGuiObservation.createValueTextField();
		txtDirectory2 		= KryoneriGuiObservation.createValueTextField();
		btnBrowse1 			= KryoneriGuiObservation.createExecButton("...");
		btnBrowse2 			= KryoneriGuiObservation.createExecButton("...");
		// Both filename labels start with the bare tag. setFilterSuffix appends the pattern, for
		// example "(*_V.dat)", once a filter is chosen.
		lblFilename1 		= KryoneriGuiObservation.createAttributeTitle(filenameTag);
		lblFilename2 		= KryoneriGuiObservation.createAttributeTitle(filenameTag);
		txtPrefix1 			= KryoneriGuiObservation.createValueTextField();
		txtPrefix2 			= KryoneriGuiObservation.createValueTextField();
		chckConvert 		= KryoneriGuiObservation.createCheckbox("Convert");

		// Split pane holding the recording and conversion panels
		JSplitPane split = new JSplitPane();
		// The recording setup goes on top and conversion below. A resize weight of 0.5 shares
		// extra height equally between the two parts.
		split.setOrientation(JSplitPane.VERTICAL_SPLIT);
		split.setResizeWeight(0.5);
		split.setDividerLocation(0.35);
		split.setDividerSize(10);

		// Recording panel
		JPanel pnlRecording = createRecordingsPanel();
		// Conversion panel
		JPanel pnlConverting = createConvertingPanel();

		// Put the two panels within the split pane
		split.setTopComponent(pnlRecording);
		split.setBottomComponent(pnlConverting);

		return split;
	}

	private JPanel panelCameraSystemStatus(){

		JPanel panelStatus = new JPanel();
		GridBagLayout gbl_panelStatus = new GridBagLayout();
		// Five columns: 200-pixel margins in columns 0 and 4, labels in column 1, camera 1 in
		// column 2 and camera 2 in column 3. Only the two camera columns take extra width.
		gbl_panelStatus.columnWidths = new int[]{200, 0, 0, 0, 200};
		// Row order: title, IDs, serial number, status, filter, temperature, update time, and the
		// separator in row 7.
		gbl_panelStatus.rowHeights = new int[9];
		gbl_panelStatus.columnWeights = new double[]{0.0, 0.0, 1.0, 1.0, 0.0};
		gbl_panelStatus.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panelStatus.setLayout(gbl_panelStatus);

		JLabel lblCamerasStatus = new JLabel("Cameras status");
		lblCamerasStatus.setFont(SUBTITLE_FONT);
		GridBagConstraints gbc_lblCamerasStatus = new GridBagConstraints();
		gbc_lblCamerasStatus.anchor = GridBagConstraints.WEST;
		gbc_lblCamerasStatus.gridwidth = 5;
		gbc_lblCamerasStatus.insets = new Insets(10, 5, 5, 0);
		gbc_lblCamerasStatus.gridx = 0;
		gbc_lblCamerasStatus.gridy = 0;
		panelStatus.add(lblCamerasStatus, gbc_lblCamerasStatus);

		JLabel lblIdCameras = new JLabel("Camera ID");
		lblIdCameras.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblIdCameras = new GridBagConstraints();
		gbc_lblIdCameras.anchor = GridBagConstraints.WEST;
		gbc_lblIdCameras.insets = new Insets(0, 0, 5, 5);
		gbc_lblIdCameras.gridx = 1;
		gbc_lblIdCameras.gridy = 1;
		panelStatus.add(lblIdCameras, gbc_lblIdCameras);

		JLabel lblIdCam1 = new JLabel(CAM1_ID);
		lblIdCam1.setFont(CAMID_FONT);
		GridBagConstraints gbc_lblIdCam1 = new GridBagConstraints();
		gbc_lblIdCam1.insets = new Insets(0, 0, 5, 5);
		gbc_lblIdCam1.gridx = 2;
		gbc_lblIdCam1.gridy = 1;
		panelStatus.add(lblIdCam1, gbc_lblIdCam1);

		JLabel lblIdCam2 = new JLabel(CAM2_ID);
		lblIdCam2.setFont(CAMID_FONT);
		GridBagConstraints gbc_lblIdCam2 = new GridBagConstraints();
		gbc_lblIdCam2.insets = new Insets(0, 0, 5, 5);
		gbc_lblIdCam2.gridx = 3;
		gbc_lblIdCam2.gridy = 1;
		panelStatus.add(lblIdCam2, gbc_lblIdCam2);

		JLabel lblSerNoCameras = new JLabel("Serial No");
		lblSerNoCameras.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblSerNoCameras = new GridBagConstraints();
		gbc_lblSerNoCameras.anchor = GridBagConstraints.WEST;
		gbc_lblSerNoCameras.insets = new Insets(0, 0, 5, 5);
		gbc_lblSerNoCameras.gridx = 1;
		gbc_lblSerNoCameras.gridy = 2;
		panelStatus.add(lblSerNoCameras, gbc_lblSerNoCameras);

		txtSerNoCam1 = new JTextField();
		txtSerNoCam1.setFont(DATA_FONT);
		txtSerNoCam1.setHorizontalAlignment(SwingConstants.TRAILING);
		txtSerNoCam1.setBackground(Color.WHITE);
		// The serial number field, like the other status fields, cannot be edited. Only
		// displayCameraStatus writes to it.
		txtSerNoCam1.setEditable(false);
		GridBagConstraints gbc_txtSerNoCam1 = new GridBagConstraints();
		gbc_txtSerNoCam1.anchor = GridBagConstraints.EAST;
		gbc_txtSerNoCam1.insets = new Insets(0, 0, 5, 5);
		gbc_txtSerNoCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtSerNoCam1.gridx = 2;
		gbc_txtSerNoCam1.gridy = 2;
		panelStatus.add(txtSerNoCam1, gbc_txtSerNoCam1);
		txtSerNoCam1.setColumns(10);

		txtSerNoCam2 = new JTextField();
		txtSerNoCam2.setHorizontalAlignment(SwingConstants.TRAILING);
		txtSerNoCam2.setFont(DATA_FONT);
		txtSerNoCam2.setBackground(Color.WHITE);
		txtSerNoCam2.setEditable(false);
		GridBagConstraints gbc_txtSerNoCam2 = new GridBagConstraints();
		gbc_txtSerNoCam2.insets = new Insets(0, 0, 5, 5);
		gbc_txtSerNoCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtSerNoCam2.gridx = 3;
		gbc_txtSerNoCam2.gridy = 2;
		panelStatus.add(txtSerNoCam2, gbc_txtSerNoCam2);
		txtSerNoCam2.setColumns(10);

		JLabel lblStatusCameras = new JLabel("Status");
		lblStatusCameras.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblStatusCameras = new GridBagConstraints();
		gbc_lblStatusCameras.insets = new Insets(0, 0, 5, 5);
		gbc_lblStatusCameras.anchor = GridBagConstraints.WEST;
		gbc_lblStatusCameras.gridx = 1;
		gbc_lblStatusCameras.gridy = 3;
		panelStatus.add(lblStatusCameras, gbc_lblStatusCameras);

		txtStatusCam1 = new JTextField();
		txtStatusCam1.setHorizontalAlignment(SwingConstants.TRAILING);
		txtStatusCam1.setFont(DATA_FONT);
		txtStatusCam1.setBackground(Color.WHITE);
		txtStatusCam1.setEditable(false);
		GridBagConstraints gbc_txtStatusCam1 = new GridBagConstraints();
		gbc_txtStatusCam1.insets = new Insets(0, 0, 5, 5);
		gbc_txtStatusCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtStatusCam1.gridx = 2;
		gbc_txtStatusCam1.gridy = 3;
		panelStatus.add(txtStatusCam1, gbc_txtStatusCam1);
		txtStatusCam1.setColumns(10);

		txtStatusCam2 = new JTextField();
		txtStatusCam2.setHorizontalAlignment(SwingConstants.TRAILING);
		txtStatusCam2.setFont(DATA_FONT);
		txtStatusCam2.setBackground(Color.WHITE);
		txtStatusCam2.setEditable(false);
		GridBagConstraints gbc_txtStatusCam2 = new GridBagConstraints();
		gbc_txtStatusCam2.insets = new Insets(0, 0, 5, 5);
		gbc_txtStatusCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtStatusCam2.gridx = 3;
		gbc_txtStatusCam2.gridy = 3;
		panelStatus.add(txtStatusCam2, gbc_txtStatusCam2);
		txtStatusCam2.setColumns(10);

		JLabel lblFilter = new JLabel("Filter");
		lblFilter.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblFilter = new GridBagConstraints();
		gbc_lblFilter.anchor = GridBagConstraints.WEST;
		gbc_lblFilter.insets = new Insets(0, 0, 5, 5);
		gbc_lblFilter.gridx = 1;
		gbc_lblFilter.gridy = 4;
		panelStatus.add(lblFilter, gbc_lblFilter);
		lblFilter.setFont(LABEL_FONT);

		// The filter combos sit in the status panel although they are settings. Their listeners
		// send the chosen filter to the worker and update the filename suffix for that camera.
		comboBoxFilterCam1 = new JComboBox();
		GridBagConstraints gbc_comboBoxFilterCam1 = new GridBagConstraints();
		gbc_comboBoxFilterCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxFilterCam1.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxFilterCam1.gridx = 2;
		gbc_comboBoxFilterCam1.gridy = 4;
		panelStatus.add(comboBoxFilterCam1, gbc_comboBoxFilterCam1);
		comboBoxFilterCam1.setBackground(Color.WHITE);
		comboBoxFilterCam1.setForeground(Color.BLUE);

		comboBoxFilterCam2 = new JComboBox();
		GridBagConstraints gbc_comboBoxFilterCam2 = new GridBagConstraints();
		gbc_comboBoxFilterCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxFilterCam2.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxFilterCam2.gridx = 3;
		gbc_comboBoxFilterCam2.gridy = 4;
		panelStatus.add(comboBoxFilterCam2, gbc_comboBoxFilterCam2);
		comboBoxFilterCam2.setBackground(Color.WHITE);
		comboBoxFilterCam2.setForeground(Color.BLUE);

		JLabel lblTempCameras = new JLabel("Temperature [C]");
		lblTempCameras.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblTempCameras = new GridBagConstraints();
		gbc_lblTempCameras.anchor = GridBagConstraints.EAST;
		gbc_lblTempCameras.insets = new Insets(0, 0, 5, 5);
		gbc_lblTempCameras.gridx = 1;
		gbc_lblTempCameras.gridy = 5;
		panelStatus.add(lblTempCameras, gbc_lblTempCameras);

		textTempCam1 = new JTextField();
		textTempCam1.setEditable(false);
		textTempCam1.setBackground(Color.WHITE);
		textTempCam1.setHorizontalAlignment(SwingConstants.TRAILING);
		textTempCam1.setFont(DATA_FONT);
		GridBagConstraints gbc_textTempCam1 = new GridBagConstraints();
		gbc_textTempCam1.insets = new Insets(0, 0, 5, 5);
		gbc_textTempCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_textTempCam1.gridx = 2;
		gbc_textTempCam1.gridy = 5;
		panelStatus.add(textTempCam1, gbc_textTempCam1);
		textTempCam1.setColumns(10);

		textTempCam2 = new JTextField();
		textTempCam2.setEditable(false);
		textTempCam2.setBackground(Color.WHITE);
		textTempCam2.setFont(DATA_FONT);
		textTempCam2.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_textTempCam2 = new GridBagConstraints();
		gbc_textTempCam2.insets = new Insets(0, 0, 5, 5);
		gbc_textTempCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_textTempCam2.gridx = 3;
		gbc_textTempCam2.gridy = 5;
		panelStatus.add(textTempCam2, gbc_textTempCam2);
		textTempCam2.setColumns(10);

		// This row shows when displayCameraStatus last read each camera.
		JLabel lblNewLabel_1 = new JLabel("Updated (UTC)");
		lblNewLabel_1.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblNewLabel_1 = new GridBagConstraints();
		gbc_lblNewLabel_1.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel_1.insets = new Insets(0, 0, 5, 5);
		gbc_lblNewLabel_1.gridx = 1;
		gbc_lblNewLabel_1.gridy = 6;
		panelStatus.add(lblNewLabel_1, gbc_lblNewLabel_1);

		txtTime1 = new JTextField();
		txtTime1.setHorizontalAlignment(SwingConstants.TRAILING);
		txtTime1.setEditable(false);
		txtTime1.setBackground(Color.WHITE);
		txtTime1.setFont(DATA_FONT);
		GridBagConstraints gbc_txtTime1 = new GridBagConstraints();
		gbc_txtTime1.insets = new Insets(0, 0, 5, 5);
		gbc_txtTime1.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtTime1.gridx = 2;
		gbc_txtTime1.gridy = 6;
		panelStatus.add(txtTime1, gbc_txtTime1);
		txtTime1.setColumns(10);

		txtTime2 = new JTextField();
		txtTime2.setHorizontalAlignment(SwingConstants.TRAILING);
		txtTime2.setEditable(false);
		txtTime2.setBackground(Color.WHITE);
		txtTime2.setFont(DATA_FONT);
		GridBagConstraints gbc_txtTime2 = new GridBagConstraints();
		gbc_txtTime2.anchor = GridBagConstraints.EAST;
		gbc_txtTime2.insets = new Insets(0, 0, 5, 5);
		gbc_txtTime2.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtTime2.gridx = 3;
		gbc_txtTime2.gridy = 6;
		panelStatus.add(txtTime2, gbc_txtTime2);
		txtTime2.setColumns(10);

		// The separator spans all five columns to close off the status block.
		JSeparator separatorStatus = new JSeparator();
		separatorStatus.setForeground(Color.GRAY);
		GridBagConstraints gbc_separatorStatus = new GridBagConstraints();
		gbc_separatorStatus.fill = GridBagConstraints.HORIZONTAL;
		gbc_separatorStatus.anchor = GridBagConstraints.WEST;
		gbc_separatorStatus.gridwidth = 5;
		gbc_separatorStatus.insets = new Insets(10, 0, 10, 0);
		gbc_separatorStatus.gridx = 0;
		gbc_separatorStatus.gridy = 7;
		panelStatus.add(separatorStatus, gbc_separatorStatus);

		return panelStatus;
	}

	private JPanel panelObservationSettings(){

		JPanel panelObservationSetup = new JPanel();
		GridBagLayout gbl_panelObservationSetup = new GridBagLayout();
		// Nine columns: the description fields use columns 1 and 2, the camera-use radios start at
		// column 4 with the single-camera combo in column 5, and the acquisition-mode radios sit
		// in column 7 with their limit fields in column 8.
		gbl_panelObservationSetup.columnWidths = new int[]{30, 156, 197, 30, 30, 50, 30, 50, 60};
		gbl_panelObservationSetup.rowHeights = new int[5];
		gbl_panelObservationSetup.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		gbl_panelObservationSetup.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
		panelObservationSetup.setLayout(gbl_panelObservationSetup);

		JLabel lblObservationSetup = new JLabel("Observation setup");
		lblObservationSetup.setFont(SUBTITLE_FONT);
		GridBagConstraints gbc_lblObservationSetup = new GridBagConstraints();
		gbc_lblObservationSetup.gridwidth = 9;
		gbc_lblObservationSetup.anchor = GridBagConstraints.WEST;
		gbc_lblObservationSetup.insets = new Insets(5, 5, 5, 0);
		gbc_lblObservationSetup.gridx = 0;
		gbc_lblObservationSetup.gridy = 0;
		panelObservationSetup.add(lblObservationSetup, gbc_lblObservationSetup);

		JLabel lblCamerasUse = new JLabel("Camera use:");
		lblCamerasUse.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblCamerasUse = new GridBagConstraints();
		gbc_lblCamerasUse.insets = new Insets(0, 0, 5, 5);
		gbc_lblCamerasUse.gridwidth = 2;
		gbc_lblCamerasUse.anchor = GridBagConstraints.WEST;
		gbc_lblCamerasUse.gridx = 3;
		gbc_lblCamerasUse.gridy = 1;
		panelObservationSetup.add(lblCamerasUse, gbc_lblCamerasUse);

		// The single-camera radio is created here, but it is only added to its group and the grid
		// further down, after the description fields.
		rdbtnSingleCamera = new JRadioButton("Single camera");

		JLabel lblExposureMode = new JLabel("Exposure mode");
		GridBagConstraints gbc_lblExposureMode = new GridBagConstraints();
		gbc_lblExposureMode.anchor = GridBagConstraints.WEST;
		gbc_lblExposureMode.insets = new Insets(0, 0, 5, 5);
		gbc_lblExposureMode.gridx = 1;
		gbc_lblExposureMode.gridy = 2;
		panelObservationSetup.add(lblExposureMode, gbc_lblExposureMode);
		lblExposureMode.setFont(LABEL_FONT);

		// This combo starts empty. fillCameraWorkerOptions fills it from the special exposure
		// modes in enum order, which isFlatSelected and setCameraExposureTimeSpecialMode rely on
		// when they compare indexes with ordinals.
		comboBoxExpmodeCam1 = new JComboBox();
		GridBagConstraints gbc_comboBoxExpmodeCam1 = new GridBagConstraints();
		gbc_comboBoxExpmodeCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxExpmodeCam1.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxExpmodeCam1.gridx = 2;
		gbc_comboBoxExpmodeCam1.gridy = 2;
		panelObservationSetup.add(comboBoxExpmodeCam1, gbc_comboBoxExpmodeCam1);
		comboBoxExpmodeCam1.setBackground(Color.WHITE);
		comboBoxExpmodeCam1.setForeground(Color.BLUE);

		JLabel lblObjectName = new JLabel("Object name:");
		lblObjectName.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblObjectName = new GridBagConstraints();
		gbc_lblObjectName.insets = new Insets(0, 0, 5, 5);
		gbc_lblObjectName.anchor = GridBagConstraints.WEST;
		gbc_lblObjectName.gridx = 1;
		gbc_lblObjectName.gridy = 3;
		panelObservationSetup.add(lblObjectName, gbc_lblObjectName);

		textFieldObjectName = new JTextField();
		textFieldObjectName.setForeground(Color.BLUE);
		GridBagConstraints gbc_textFieldObjectName = new GridBagConstraints();
		gbc_textFieldObjectName.anchor = GridBagConstraints.WEST;
		gbc_textFieldObjectName.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldObjectName.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldObjectName.gridx = 2;
		gbc_textFieldObjectName.gridy = 3;
		panelObservationSetup.add(textFieldObjectName, gbc_textFieldObjectName);
		textFieldObjectName.setColumns(150);

		JLabel lblObservationType = new JLabel("Observation type:");
		lblObservationType.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblObservationType = new GridBagConstraints();
		gbc_lblObservationType.insets = new Insets(0, 0, 5, 5);
		gbc_lblObservationType.anchor = GridBagConstraints.WEST;
		gbc_lblObservationType.gridx = 1;
		gbc_lblObservationType.gridy = 4;
		panelObservationSetup.add(lblObservationType, gbc_lblObservationType);

		textFieldObservationType = new JTextField();
		textFieldObservationType.setForeground(Color.BLUE);
		GridBagConstraints gbc_textFieldObservationType = new GridBagConstraints();
		gbc_textFieldObservationType.anchor = GridBagConstraints.WEST;
		gbc_textFieldObservationType.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldObservationType.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldObservationType.gridx = 2;
		gbc_textFieldObservationType.gridy = 4;
		panelObservationSetup.add(textFieldObservationType, gbc_textFieldObservationType);
		textFieldObservationType.setColumns(10);

		buttonGroupCamerasUse.add(rdbtnSingleCamera);
		GridBagConstraints gbc_rdbtnSingleCamera = new GridBagConstraints();
		gbc_rdbtnSingleCamera.anchor = GridBagConstraints.WEST;
		gbc_rdbtnSingleCamera.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnSingleCamera.gridx = 4;
		gbc_rdbtnSingleCamera.gridy = 4;
		panelObservationSetup.add(rdbtnSingleCamera, gbc_rdbtnSingleCamera);

		comboBoxSingleCamera = new JComboBox();
		comboBoxSingleCamera.setBackground(Color.WHITE);
		// The chooser stays disabled until actionSingleCamera enables it. actionBothCamsSeparate
		// and actionBothCamsSynchroneous disable it again.
		comboBoxSingleCamera.setEnabled(false);
		comboBoxSingleCamera.setForeground(Color.BLUE);
		// The items are the same padded identifiers that actionUseCam compares. The first one,
		// CAM1_ID, matches isCam1 starting true.
		comboBoxSingleCamera.setModel(new DefaultComboBoxModel(new String[] {CAM1_ID, CAM2_ID}));
		GridBagConstraints gbc_comboBoxSingleCamera = new GridBagConstraints();
		gbc_comboBoxSingleCamera.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxSingleCamera.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxSingleCamera.gridx = 5;
		gbc_comboBoxSingleCamera.gridy = 4;
		panelObservationSetup.add(comboBoxSingleCamera, gbc_comboBoxSingleCamera);

		rdbtnBothCamsSeparate = new JRadioButton("Both, separate start");
		// The separate-start radio is created disabled, so the panel as built here offers only the
		// synchronised and single-camera modes.
		rdbtnBothCamsSeparate.setEnabled(false);
		buttonGroupCamerasUse.add(rdbtnBothCamsSeparate);
		GridBagConstraints gbc_rdbtnBothCamsSeparate = new GridBagConstraints();
		gbc_rdbtnBothCamsSeparate.gridwidth = 2;
		gbc_rdbtnBothCamsSeparate.anchor = GridBagConstraints.WEST;
		gbc_rdbtnBothCamsSeparate.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnBothCamsSeparate.gridx = 4;
		gbc_rdbtnBothCamsSeparate.gridy = 3;
		panelObservationSetup.add(rdbtnBothCamsSeparate, gbc_rdbtnBothCamsSeparate);

		rdbtnBothCamsSynchronised = new JRadioButton("Both, synchronised");
		// Synchronised mode is the default. Its START and STOP buttons are created enabled to
		// match, while every asynchronous button is created disabled.
		rdbtnBothCamsSynchronised.setSelected(true);
		buttonGroupCamerasUse.add(rdbtnBothCamsSynchronised);
		GridBagConstraints gbc_rdbtnBothCamsSynchronised = new GridBagConstraints();
		gbc_rdbtnBothCamsSynchronised.gridwidth = 2;
		gbc_rdbtnBothCamsSynchronised.anchor = GridBagConstraints.WEST;
		gbc_rdbtnBothCamsSynchronised.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnBothCamsSynchronised.gridx = 4;
		gbc_rdbtnBothCamsSynchronised.gridy = 2;
		panelObservationSetup.add(rdbtnBothCamsSynchronised, gbc_rdbtnBothCamsSynchronised);

		JLabel lblAcquisitionMode = new JLabel("Acquisition mode:");
		lblAcquisitionMode.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblAcquisitionMode = new GridBagConstraints();
		gbc_lblAcquisitionMode.insets = new Insets(0, 0, 5, 0);
		gbc_lblAcquisitionMode.gridwidth = 3;
		gbc_lblAcquisitionMode.anchor = GridBagConstraints.WEST;
		gbc_lblAcquisitionMode.gridx = 6;
		gbc_lblAcquisitionMode.gridy = 1;
		panelObservationSetup.add(lblAcquisitionMode, gbc_lblAcquisitionMode);

		rdbtnContinuous = new JRadioButton("Continuous");
		// Continuous is the default acquisition mode. The limit fields start enabled, and only the
		// mode radios' listeners change that.
		rdbtnContinuous.setSelected(true);
		buttonGroupAcquisMode.add(rdbtnContinuous);
		GridBagConstraints gbc_rdbtnUntilStopPressed = new GridBagConstraints();
		gbc_rdbtnUntilStopPressed.anchor = GridBagConstraints.WEST;
		gbc_rdbtnUntilStopPressed.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnUntilStopPressed.gridx = 7;
		gbc_rdbtnUntilStopPressed.gridy = 2;
		panelObservationSetup.add(rdbtnContinuous, gbc_rdbtnUntilStopPressed);

		rdbtnFramesLimited = new JRadioButton("Frames number limit");
		buttonGroupAcquisMode.add(rdbtnFramesLimited);
		GridBagConstraints gbc_rdbtnFramesLimited = new GridBagConstraints();
		gbc_rdbtnFramesLimited.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnFramesLimited.anchor = GridBagConstraints.WEST;
		gbc_rdbtnFramesLimited.gridx = 7;
		gbc_rdbtnFramesLimited.gridy = 3;
		panelObservationSetup.add(rdbtnFramesLimited, gbc_rdbtnFramesLimited);

		// The frame count is parsed as an integer at start time. A value of zero or less gives a
		// continuous acquisition.
		textFieldFramesLimit = new JTextField();
		textFieldFramesLimit.setForeground(Color.BLUE);
		GridBagConstraints gbc_textFieldFramesLimit = new GridBagConstraints();
		gbc_textFieldFramesLimit.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldFramesLimit.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldFramesLimit.gridx = 8;
		gbc_textFieldFramesLimit.gridy = 3;
		panelObservationSetup.add(textFieldFramesLimit, gbc_textFieldFramesLimit);
		textFieldFramesLimit.setColumns(10);

		rdbtnDurationLimited = new JRadioButton("Duration limit [sec]");
		buttonGroupAcquisMode.add(rdbtnDurationLimited);
		GridBagConstraints gbc_rdbtnDurationLimited = new GridBagConstraints();
		gbc_rdbtnDurationLimited.anchor = GridBagConstraints.WEST;
		gbc_rdbtnDurationLimited.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnDurationLimited.gridx = 7;
		gbc_rdbtnDurationLimited.gridy = 4;
		panelObservationSetup.add(rdbtnDurationLimited, gbc_rdbtnDurationLimited);

		textFieldDurationLimit = new JTextField();
		textFieldDurationLimit.setForeground(Color.BLUE);
		GridBagConstraints gbc_textFieldDurationLimit = new GridBagConstraints();
		gbc_textFieldDurationLimit.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldDurationLimit.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldDurationLimit.gridx = 8;
		gbc_textFieldDurationLimit.gridy = 4;
		panelObservationSetup.add(textFieldDurationLimit, gbc_textFieldDurationLimit);
		textFieldDurationLimit.setColumns(10);

		JSeparator separatorObservationSetup = new JSeparator();
		separatorObservationSetup.setForeground(Color.GRAY);
		GridBagConstraints gbc_separatorObservationSetup = new GridBagConstraints();
		gbc_separatorObservationSetup.fill = GridBagConstraints.HORIZONTAL;
		gbc_separatorObservationSetup.anchor = GridBagConstraints.WEST;
		gbc_separatorObservationSetup.gridwidth = 9;
		gbc_separatorObservationSetup.insets = new Insets(10, 0, 10, 0);
		gbc_separatorObservationSetup.gridx = 0;
		gbc_separatorObservationSetup.gridy = 5;
		panelObservationSetup.add(separatorObservationSetup, gbc_separatorObservationSetup);

		return panelObservationSetup;
	}

	private JPanel panelCameraAcquisitionSettings(){

		JPanel panelCamSysSettings = new JPanel();
		GridBagLayout gbl_panelCamSysSettings = new GridBagLayout();
		// Twelve columns: camera settings use column 1 for labels and columns 2 and 3 for the
		// cameras, and acquisition settings use column 7 for labels and columns 8 and 9 for the
		// cameras. The four camera columns share the extra width.
		gbl_panelCamSysSettings.columnWidths = new int[]{50, 140, 0, 0, 30, 0, 50, 0, 0, 0, 30, 0};
		gbl_panelCamSysSettings.rowHeights = new int[7];
		gbl_panelCamSysSettings.columnWeights = new double[]{0.0, 0.0, 1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_panelCamSysSettings.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		panelCamSysSettings.setLayout(gbl_panelCamSysSettings);

		JLabel lblNewLabel_12 = new JLabel("Camera settings");
		lblNewLabel_12.setFont(SUBTITLE_FONT);
		GridBagConstraints gbc_lblNewLabel_12 = new GridBagConstraints();
		gbc_lblNewLabel_12.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel_12.gridwidth = 5;
		gbc_lblNewLabel_12.insets = new Insets(5, 5, 5, 5);
		gbc_lblNewLabel_12.gridx = 0;
		gbc_lblNewLabel_12.gridy = 0;
		panelCamSysSettings.add(lblNewLabel_12, gbc_lblNewLabel_12);

		chckbxCameraCommonSet = new JCheckBox("Force common settings");
		chckbxCameraCommonSet.setFont(LABEL_FONT);
		GridBagConstraints gbc_chckbxCameraCommonSet = new GridBagConstraints();
		gbc_chckbxCameraCommonSet.anchor = GridBagConstraints.WEST;
		gbc_chckbxCameraCommonSet.gridwidth = 3;
		gbc_chckbxCameraCommonSet.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxCameraCommonSet.gridx = 1;
		gbc_chckbxCameraCommonSet.gridy = 1;
		panelCamSysSettings.add(chckbxCameraCommonSet, gbc_chckbxCameraCommonSet);

		JLabel lblCameraCam1 = new JLabel(CAM1_ID);
		lblCameraCam1.setFont(CAMID_FONT);
		GridBagConstraints gbc_lblCameraCam1 = new GridBagConstraints();
		gbc_lblCameraCam1.anchor = GridBagConstraints.ABOVE_BASELINE;
		gbc_lblCameraCam1.insets = new Insets(0, 0, 5, 5);
		gbc_lblCameraCam1.gridx = 2;
		gbc_lblCameraCam1.gridy = 2;
		panelCamSysSettings.add(lblCameraCam1, gbc_lblCameraCam1);

		JLabel lblCameraCam2 = new JLabel(CAM2_ID);
		lblCameraCam2.setFont(CAMID_FONT);
		GridBagConstraints gbc_lblCameraCam2 = new GridBagConstraints();
		gbc_lblCameraCam2.insets = new Insets(0, 0, 5, 5);
		gbc_lblCameraCam2.gridx = 3;
		gbc_lblCameraCam2.gridy = 2;
		panelCamSysSettings.add(lblCameraCam2, gbc_lblCameraCam2);

		JLabel lblBinning = new JLabel("Binning");
		lblBinning.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblBinning = new GridBagConstraints();
		gbc_lblBinning.anchor = GridBagConstraints.WEST;
		gbc_lblBinning.insets = new Insets(0, 0, 5, 5);
		gbc_lblBinning.gridx = 1;
		gbc_lblBinning.gridy = 3;
		panelCamSysSettings.add(lblBinning, gbc_lblBinning);

		comboBoxBinningCam1 = new JComboBox();
		comboBoxBinningCam1.setForeground(Color.BLUE);
		comboBoxBinningCam1.setBackground(Color.WHITE);
		GridBagConstraints gbc_comboBoxBinningCam1 = new GridBagConstraints();
		gbc_comboBoxBinningCam1.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxBinningCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxBinningCam1.gridx = 2;
		gbc_comboBoxBinningCam1.gridy = 3;
		panelCamSysSettings.add(comboBoxBinningCam1, gbc_comboBoxBinningCam1);

		comboBoxBinningCam2 = new JComboBox();
		comboBoxBinningCam2.setBackground(Color.WHITE);
		comboBoxBinningCam2.setForeground(Color.BLUE);
		GridBagConstraints gbc_comboBoxBinningCam2 = new GridBagConstraints();
		gbc_comboBoxBinningCam2.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxBinningCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxBinningCam2.gridx = 3;
		gbc_comboBoxBinningCam2.gridy = 3;
		panelCamSysSettings.add(comboBoxBinningCam2, gbc_comboBoxBinningCam2);

		JLabel lblEncoding = new JLabel("Pixels encoding");
		lblEncoding.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblEncoding = new GridBagConstraints();
		gbc_lblEncoding.anchor = GridBagConstraints.WEST;
		gbc_lblEncoding.insets = new Insets(0, 0, 5, 5);
		gbc_lblEncoding.gridx = 1;
		gbc_lblEncoding.gridy = 4;
		panelCamSysSettings.add(lblEncoding, gbc_lblEncoding);

		comboBoxEncodingCam1 = new JComboBox();
		comboBoxEncodingCam1.setBackground(Color.WHITE);
		comboBoxEncodingCam1.setForeground(Color.BLUE);
		GridBagConstraints gbc_comboBoxEncodingCam1 = new GridBagConstraints();
		gbc_comboBoxEncodingCam1.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxEncodingCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxEncodingCam1.gridx = 2;
		gbc_comboBoxEncodingCam1.gridy = 4;
		panelCamSysSettings.add(comboBoxEncodingCam1, gbc_comboBoxEncodingCam1);

		comboBoxEncodingCam2 = new JComboBox();
		comboBoxEncodingCam2.setBackground(Color.WHITE);
		comboBoxEncodingCam2.setForeground(Color.BLUE);
		GridBagConstraints gbc_comboBoxEncodingCam2 = new GridBagConstraints();
		gbc_comboBoxEncodingCam2.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxEncodingCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxEncodingCam2.gridx = 3;
		gbc_comboBoxEncodingCam2.gridy = 4;
		panelCamSysSettings.add(comboBoxEncodingCam2, gbc_comboBoxEncodingCam2);

		// textFieldExposureCam2 is created before its camera-1 counterpart, but each field is
		// placed by its own gridx, so the creation order does not change the layout.
		textFieldExposureCam2 = new JTextField();

		textFieldExposureCam1 = new JTextField();
		JLabel lblFrameExposure = new JLabel("Frame exposure [sec]");
		lblFrameExposure.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblFrameExposure = new GridBagConstraints();
		gbc_lblFrameExposure.anchor = GridBagConstraints.WEST;
		gbc_lblFrameExposure.insets = new Insets(0, 0, 5, 5);
		// Exposure sits in row 4 on the acquisition side, level with pixel encoding on the camera
		// side.
		gbc_lblFrameExposure.gridx = 7;
		gbc_lblFrameExposure.gridy = 4;
		panelCamSysSettings.add(lblFrameExposure, gbc_lblFrameExposure);
		textFieldExposureCam1.setFont(DATA_FONT);
		textFieldExposureCam1.setForeground(Color.BLUE);
		textFieldExposureCam1.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_textFieldExposureCam1 = new GridBagConstraints();
		gbc_textFieldExposureCam1.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldExposureCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldExposureCam1.gridx = 8;
		gbc_textFieldExposureCam1.gridy = 4;
		panelCamSysSettings.add(textFieldExposureCam1, gbc_textFieldExposureCam1);
		textFieldExposureCam1.setColumns(10);

		textFieldExposureCam2.setFont(DATA_FONT);
		textFieldExposureCam2.setForeground(Color.BLUE);
		textFieldExposureCam2.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_textFieldExposureCam2 = new GridBagConstraints();
		gbc_textFieldExposureCam2.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldExposureCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldExposureCam2.gridx = 9;
		gbc_textFieldExposureCam2.gridy = 4;
		panelCamSysSettings.add(textFieldExposureCam2, gbc_textFieldExposureCam2);
		textFieldExposureCam2.setColumns(10);

		JLabel lblShutter = new JLabel("Shutter mode");
		lblShutter.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblShutter = new GridBagConstraints();
		gbc_lblShutter.anchor = GridBagConstraints.WEST;
		gbc_lblShutter.insets = new Insets(0, 0, 5, 5);
		gbc_lblShutter.gridx = 1;
		gbc_lblShutter.gridy = 5;
		panelCamSysSettings.add(lblShutter, gbc_lblShutter);

		comboBoxShutterCam1 = new JComboBox();
		comboBoxShutterCam1.setBackground(Color.WHITE);
		comboBoxShutterCam1.setForeground(Color.BLUE);
		GridBagConstraints gbc_comboBoxShutterCam1 = new GridBagConstraints();
		gbc_comboBoxShutterCam1.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxShutterCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxShutterCam1.gridx = 2;
		gbc_comboBoxShutterCam1.gridy = 5;
		panelCamSysSettings.add(comboBoxShutterCam1, gbc_comboBoxShutterCam1);

		comboBoxShutterCam2 = new JComboBox();
		comboBoxShutterCam2.setBackground(Color.WHITE);
		comboBoxShutterCam2.setForeground(Color.BLUE);
		GridBagConstraints gbc_comboBoxShutterCam2 = new GridBagConstraints();
		gbc_comboBoxShutterCam2.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxShutterCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxShutterCam2.gridx = 3;
		gbc_comboBoxShutterCam2.gridy = 5;
		panelCamSysSettings.add(comboBoxShutterCam2, gbc_comboBoxShutterCam2);

		JLabel lblReadoutRate = new JLabel("Readout rate ");
		lblReadoutRate.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblReadoutRate = new GridBagConstraints();
		gbc_lblReadoutRate.anchor = GridBagConstraints.WEST;
		gbc_lblReadoutRate.insets = new Insets(0, 0, 5, 5);
		gbc_lblReadoutRate.gridx = 1;
		gbc_lblReadoutRate.gridy = 6;
		panelCamSysSettings.add(lblReadoutRate, gbc_lblReadoutRate);

		comboBoxReadoutCam1 = new JComboBox();
		comboBoxReadoutCam1.setBackground(Color.WHITE);
		comboBoxReadoutCam1.setForeground(Color.BLUE);
		GridBagConstraints gbc_comboBoxReadoutCam1 = new GridBagConstraints();
		gbc_comboBoxReadoutCam1.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxReadoutCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxReadoutCam1.gridx = 2;
		gbc_comboBoxReadoutCam1.gridy = 6;
		panelCamSysSettings.add(comboBoxReadoutCam1, gbc_comboBoxReadoutCam1);

		comboBoxReadoutCam2 = new JComboBox();
		comboBoxReadoutCam2.setBackground(Color.WHITE);
		comboBoxReadoutCam2.setForeground(Color.BLUE);
		GridBagConstraints gbc_comboBoxReadoutCam2 = new GridBagConstraints();
		gbc_comboBoxReadoutCam2.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxReadoutCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxReadoutCam2.gridx = 3;
		gbc_comboBoxReadoutCam2.gridy = 6;
		panelCamSysSettings.add(comboBoxReadoutCam2, gbc_comboBoxReadoutCam2);

		// The acquisition title shares row 0 with the camera-settings title, starting at column 6.
		JLabel lblNewLabel_13 = new JLabel("Acquisition settings");
		lblNewLabel_13.setFont(SUBTITLE_FONT);
		GridBagConstraints gbc_lblNewLabel_13 = new GridBagConstraints();
		gbc_lblNewLabel_13.gridwidth = 5;
		gbc_lblNewLabel_13.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel_13.insets = new Insets(0, 10, 5, 0);
		gbc_lblNewLabel_13.gridx = 6;
		gbc_lblNewLabel_13.gridy = 0;
		panelCamSysSettings.add(lblNewLabel_13, gbc_lblNewLabel_13);

		chckbxAcquisCommonSet = new JCheckBox("Force common settings");
		chckbxAcquisCommonSet.setFont(LABEL_FONT);
		GridBagConstraints gbc_chckbxAcquisCommonSet = new GridBagConstraints();
		gbc_chckbxAcquisCommonSet.anchor = GridBagConstraints.WEST;
		gbc_chckbxAcquisCommonSet.gridwidth = 3;
		gbc_chckbxAcquisCommonSet.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxAcquisCommonSet.gridx = 7;
		gbc_chckbxAcquisCommonSet.gridy = 1;
		panelCamSysSettings.add(chckbxAcquisCommonSet, gbc_chckbxAcquisCommonSet);

		JLabel lblAcquisCam1 = new JLabel(CAM1_ID);
		lblAcquisCam1.setFont(CAMID_FONT);
		GridBagConstraints gbc_lblAcquisCam1 = new GridBagConstraints();
		gbc_lblAcquisCam1.insets = new Insets(0, 0, 5, 5);
		gbc_lblAcquisCam1.gridx = 8;
		gbc_lblAcquisCam1.gridy = 2;
		panelCamSysSettings.add(lblAcquisCam1, gbc_lblAcquisCam1);

		JLabel lblAcquisCam2 = new JLabel(CAM2_ID);
		lblAcquisCam2.setFont(CAMID_FONT);
		GridBagConstraints gbc_lblAcquisCam2 = new GridBagConstraints();
		gbc_lblAcquisCam2.anchor = GridBagConstraints.ABOVE_BASELINE;
		gbc_lblAcquisCam2.insets = new Insets(0, 0, 5, 5);
		gbc_lblAcquisCam2.gridx = 9;
		gbc_lblAcquisCam2.gridy = 2;
		panelCamSysSettings.add(lblAcquisCam2, gbc_lblAcquisCam2);

		// Frame rate sits in row 6, level with readout rate on the camera side.
		JLabel lblFrameRate = new JLabel("Frame rate [fps]");
		lblFrameRate.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblFrameRate = new GridBagConstraints();
		gbc_lblFrameRate.anchor = GridBagConstraints.WEST;
		gbc_lblFrameRate.insets = new Insets(0, 0, 5, 5);
		gbc_lblFrameRate.gridx = 7;
		gbc_lblFrameRate.gridy = 6;
		panelCamSysSettings.add(lblFrameRate, gbc_lblFrameRate);

		textFieldFramerateCam1 = new JTextField();
		textFieldFramerateCam1.setFont(DATA_FONT);
		textFieldFramerateCam1.setForeground(Color.BLUE);
		textFieldFramerateCam1.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_textFieldFramerateCam1 = new GridBagConstraints();
		gbc_textFieldFramerateCam1.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldFramerateCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldFramerateCam1.gridx = 8;
		gbc_textFieldFramerateCam1.gridy = 6;
		panelCamSysSettings.add(textFieldFramerateCam1, gbc_textFieldFramerateCam1);
		textFieldFramerateCam1.setColumns(10);

		textFieldFramerateCam2 = new JTextField();
		textFieldFramerateCam2.setFont(DATA_FONT);
		textFieldFramerateCam2.setForeground(Color.BLUE);
		textFieldFramerateCam2.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_textFieldFramerateCam2 = new GridBagConstraints();
		gbc_textFieldFramerateCam2.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldFramerateCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldFramerateCam2.gridx = 9;
		gbc_textFieldFramerateCam2.gridy = 6;
		panelCamSysSettings.add(textFieldFramerateCam2, gbc_textFieldFramerateCam2);
		textFieldFramerateCam2.setColumns(10);

		JSeparator separatorCamAcquisSetup = new JSeparator();
		separatorCamAcquisSetup.setForeground(Color.GRAY);
		GridBagConstraints gbc_separatorCamAcquisSetup = new GridBagConstraints();
		gbc_separatorCamAcquisSetup.fill = GridBagConstraints.HORIZONTAL;
		gbc_separatorCamAcquisSetup.gridwidth = 11;
		gbc_separatorCamAcquisSetup.anchor = GridBagConstraints.WEST;
		gbc_separatorCamAcquisSetup.insets = new Insets(10, 0, 10, 0);
		gbc_separatorCamAcquisSetup.gridx = 0;
		gbc_separatorCamAcquisSetup.gridy = 7;
		panelCamSysSettings.add(separatorCamAcquisSetup, gbc_separatorCamAcquisSetup);

		return panelCamSysSettings;
	}

	private JPanel panelAcquisitionControls(){

		JPanel panel = new JPanel();
		GridBagLayout gbl_panel = new GridBagLayout();
		// Nine columns with equal weights. The synchronous buttons use column 1, and each
		// asynchronous button spans two of columns 4 to 7.
		gbl_panel.columnWidths = new int[]{100, 150, 100, 0, 75, 75, 75, 75, 0};
		gbl_panel.rowHeights = new int[6];
		gbl_panel.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		panel.setLayout(gbl_panel);

		JLabel lblNewLabel_18 = new JLabel("Acquisition controls");
		lblNewLabel_18.setFont(SUBTITLE_FONT);
		GridBagConstraints gbc_lblNewLabel_18 = new GridBagConstraints();
		gbc_lblNewLabel_18.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel_18.insets = new Insets(5, 5, 5, 0);
		gbc_lblNewLabel_18.gridwidth = 9;
		gbc_lblNewLabel_18.gridx = 0;
		gbc_lblNewLabel_18.gridy = 0;
		panel.add(lblNewLabel_18, gbc_lblNewLabel_18);

		JLabel lblSynchroMode = new JLabel("Synchronous CAM_1 & CAM_2 mode ");
		lblSynchroMode.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblSynchroMode = new GridBagConstraints();
		gbc_lblSynchroMode.insets = new Insets(0, 0, 5, 0);
		gbc_lblSynchroMode.gridwidth = 3;
		gbc_lblSynchroMode.gridx = 0;
		gbc_lblSynchroMode.gridy = 1;
		panel.add(lblSynchroMode, gbc_lblSynchroMode);

		// The synchronous START button is enabled at construction because synchronised mode is the
		// default selection.
		btnStartSynchroCams = new JButton("START");
		btnStartSynchroCams.setFont(new Font("Dialog", Font.BOLD, 13));
		GridBagConstraints gbc_btnStartSynchroCams = new GridBagConstraints();
		gbc_btnStartSynchroCams.fill = GridBagConstraints.BOTH;
		gbc_btnStartSynchroCams.insets = new Insets(0, 0, 5, 5);
		gbc_btnStartSynchroCams.gridx = 1;
		gbc_btnStartSynchroCams.gridy = 3;
		panel.add(btnStartSynchroCams, gbc_btnStartSynchroCams);

		btnStopSynchroCams = new JButton("STOP");
		btnStopSynchroCams.setFont(new Font("Dialog", Font.BOLD, 13));
		GridBagConstraints gbc_btnStopSynchroCams = new GridBagConstraints();
		gbc_btnStopSynchroCams.fill = GridBagConstraints.BOTH;
		gbc_btnStopSynchroCams.insets = new Insets(0, 0, 5, 5);
		gbc_btnStopSynchroCams.gridx = 1;
		gbc_btnStopSynchroCams.gridy = 4;
		panel.add(btnStopSynchroCams, gbc_btnStopSynchroCams);

		JLabel lblAsynchroMode = new JLabel("Asynchronous and single-camera modes");
		lblAsynchroMode.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblAsynchroMode = new GridBagConstraints();
		gbc_lblAsynchroMode.insets = new Insets(0, 0, 5, 0);
		gbc_lblAsynchroMode.gridwidth = 6;
		gbc_lblAsynchroMode.gridx = 3;
		gbc_lblAsynchroMode.gridy = 1;
		panel.add(lblAsynchroMode, gbc_lblAsynchroMode);

		btnStartBothCams = new JButton("START BOTH");
		// Every asynchronous button starts disabled. actionBothCamsSeparate, actionSingleCamera
		// and actionUseCam enable them.
		btnStartBothCams.setEnabled(false);
		btnStartBothCams.setFont(new Font("Dialog", Font.BOLD, 13));
		GridBagConstraints gbc_btnStartBothCams = new GridBagConstraints();
		gbc_btnStartBothCams.gridwidth = 2;
		gbc_btnStartBothCams.fill = GridBagConstraints.BOTH;
		gbc_btnStartBothCams.insets = new Insets(0, 0, 5, 5);
		gbc_btnStartBothCams.gridx = 5;
		gbc_btnStartBothCams.gridy = 2;
		panel.add(btnStartBothCams, gbc_btnStartBothCams);

		btnStartCam1 = new JButton("START CAM_1 ");
		btnStartCam1.setEnabled(false);
		btnStartCam1.setFont(new Font("Dialog", Font.BOLD, 13));
		GridBagConstraints gbc_btnStartCam1 = new GridBagConstraints();
		gbc_btnStartCam1.gridwidth = 2;
		gbc_btnStartCam1.fill = GridBagConstraints.BOTH;
		gbc_btnStartCam1.insets = new Insets(0, 0, 5, 5);
		gbc_btnStartCam1.gridx = 4;
		gbc_btnStartCam1.gridy = 3;
		panel.add(btnStartCam1, gbc_btnStartCam1);

		btnStartCam2 = new JButton("START CAM_2 ");
		btnStartCam2.setEnabled(false);
		btnStartCam2.setFont(new Font("Dialog", Font.BOLD, 13));
		GridBagConstraints gbc_btnStartCam2 = new GridBagConstraints();
		gbc_btnStartCam2.gridwidth = 2;
		gbc_btnStartCam2.fill = GridBagConstraints.BOTH;
		gbc_btnStartCam2.insets = new Insets(0, 0, 5, 5);
		gbc_btnStartCam2.gridx = 6;
		gbc_btnStartCam2.gridy = 3;
		panel.add(btnStartCam2, gbc_btnStartCam2);

		btnStopCam1 = new JButton("STOP CAM_1 ");
		btnStopCam1.setEnabled(false);
		btnStopCam1.setFont(new Font("Dialog", Font.BOLD, 13));
		GridBagConstraints gbc_btnStopCam1 = new GridBagConstraints();
		gbc_btnStopCam1.gridwidth = 2;
		gbc_btnStopCam1.fill = GridBagConstraints.BOTH;
		gbc_btnStopCam1.insets = new Insets(0, 0, 5, 5);
		gbc_btnStopCam1.gridx = 4;
		gbc_btnStopCam1.gridy = 4;
		panel.add(btnStopCam1, gbc_btnStopCam1);

		btnStopCam2 = new JButton("STOP CAM_2 ");
		btnStopCam2.setEnabled(false);
		btnStopCam2.setFont(new Font("Dialog", Font.BOLD, 13));
		GridBagConstraints gbc_btnStopCam2 = new GridBagConstraints();
		gbc_btnStopCam2.gridwidth = 2;
		gbc_btnStopCam2.fill = GridBagConstraints.BOTH;
		gbc_btnStopCam2.insets = new Insets(0, 0, 5, 5);
		gbc_btnStopCam2.gridx = 6;
		gbc_btnStopCam2.gridy = 4;
		panel.add(btnStopCam2, gbc_btnStopCam2);

		btnStopBothCams = new JButton("STOP BOTH");
		btnStopBothCams.setEnabled(false);
		btnStopBothCams.setFont(new Font("Dialog", Font.BOLD, 13));
		GridBagConstraints gbc_btnStopBothCams = new GridBagConstraints();
		gbc_btnStopBothCams.gridwidth = 2;
		gbc_btnStopBothCams.fill = GridBagConstraints.BOTH;
		gbc_btnStopBothCams.insets = new Insets(0, 0, 5, 5);
		gbc_btnStopBothCams.gridx = 5;
		gbc_btnStopBothCams.gridy = 5;
		panel.add(btnStopBothCams, gbc_btnStopBothCams);

		// progressBar_1 spans the asynchronous columns. setStringPainted makes the text set by the
		// inform methods visible on the bar.
		progressBar_1 = new JProgressBar();
		GridBagConstraints gbc_progressBar_1 = new GridBagConstraints();
		gbc_progressBar_1.fill = GridBagConstraints.BOTH;
		gbc_progressBar_1.gridwidth = 4;
		gbc_progressBar_1.insets = new Insets(10, 0, 10, 5);
		gbc_progressBar_1.gridx = 4;
		gbc_progressBar_1.gridy = 6;
		panel.add(progressBar_1, gbc_progressBar_1);
		progressBar_1.setStringPainted(true);

		progressBar = new JProgressBar();
		GridBagConstraints gbc_progressBar = new GridBagConstraints();
		gbc_progressBar.fill = GridBagConstraints.BOTH;
		gbc_progressBar.gridwidth = 3;
		gbc_progressBar.insets = new Insets(10, 10, 10, 20);
		gbc_progressBar.gridx = 0;
		gbc_progressBar.gridy = 6;
		panel.add(progressBar, gbc_progressBar);
		progressBar.setStringPainted(true);

		return panel;
	}


	/**
	 * Connects every control to the helpers below. The handlers run on the Swing event thread, and
	 * most end with displayCameraStatus, so the fields show the values read back from the cameras
	 * rather than the values typed.
	 */
	@Override
	protected void addListeners() {

		// Checking the box disables camera 2's exposure and rate fields. Unchecking re-enables
		// them only while acqCtrlEnabled is true, so fields disabled by BIAS mode stay disabled.
		// Existing camera-2 values are not copied here; copying happens on the next Enter in a
		// camera-1 field.
		chckbxAcquisCommonSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commonAcq = chckbxAcquisCommonSet.isSelected();
				if (commonAcq) {
					textFieldExposureCam2.setEnabled(!commonAcq);
					textFieldFramerateCam2.setEnabled(!commonAcq);
				}
				else if (acqCtrlEnabled){
					textFieldExposureCam2.setEnabled(!commonAcq);
					textFieldFramerateCam2.setEnabled(!commonAcq);
				}
			}
		});
		chckbxCameraCommonSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Common camera settings disable camera 2's binning, shutter, encoding and readout
				// combos, but not its filter combo. Values are mirrored only on later camera-1
				// selections, not at the moment the box is checked.
				commonCam = chckbxCameraCommonSet.isSelected();
				comboBoxBinningCam2.setEnabled(!commonCam);
				comboBoxShutterCam2.setEnabled(!commonCam);
				comboBoxEncodingCam2.setEnabled(!commonCam);
				comboBoxReadoutCam2.setEnabled(!commonCam);
			}
		});
		// The chosen filter string goes to worker camera 0 and also becomes camera 1's filename
		// suffix, so recording names follow the current filter.
		comboBoxFilterCam1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCameraFilter(0, (String) comboBoxFilterCam1.getSelectedItem());
				setFilterSuffix(0, (String) comboBoxFilterCam1.getSelectedItem());
			}
		});
		comboBoxFilterCam2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCameraFilter(1, (String) comboBoxFilterCam2.getSelectedItem());
				setFilterSuffix(1, (String) comboBoxFilterCam2.getSelectedItem());
			}
		});
		comboBoxShutterCam1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCameraShutter(0, comboBoxShutterCam1.getSelectedIndex());
				// setSelectedIndex on camera 2's combo fires that combo's own action listener even
				// when the index does not change. That listener applies the value to worker camera
				// 1, so one change runs displayCameraStatus twice.
				if (commonCam)
					comboBoxShutterCam2.setSelectedIndex(comboBoxShutterCam1.getSelectedIndex());
				displayCameraStatus();
			}
		});
		comboBoxShutterCam2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCameraShutter(1, comboBoxShutterCam2.getSelectedIndex());
				displayCameraStatus();
			}
		});
		comboBoxExpmodeCam1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A single exposure-mode choice applies to both cameras. The BIAS branch, for
				// example, sets minimum exposure on worker cameras 0 and 1.
				setCameraExposureTimeSpecialMode(comboBoxExpmodeCam1.getSelectedIndex());
				displayCameraStatus();
			}
		});
		comboBoxBinningCam1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCameraBinning(0, comboBoxBinningCam1.getSelectedIndex());
				if (commonCam)
					comboBoxBinningCam2.setSelectedIndex(comboBoxBinningCam1.getSelectedIndex());
				displayCameraStatus();
			}
		});
		comboBoxBinningCam2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCameraBinning(1, comboBoxBinningCam2.getSelectedIndex());
				displayCameraStatus();
			}
		});
		comboBoxReadoutCam1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCameraReadoutRate(0, comboBoxReadoutCam1.getSelectedIndex());
				if (commonCam)
					comboBoxReadoutCam2.setSelectedIndex(comboBoxReadoutCam1.getSelectedIndex());
				displayCameraStatus();
			}
		});
		comboBoxReadoutCam2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCameraReadoutRate(1, comboBoxReadoutCam2.getSelectedIndex());
				displayCameraStatus();
			}
		});
		comboBoxEncodingCam1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCameraPixelEncoding(0, comboBoxEncodingCam1.getSelectedIndex());
				if (commonCam)
					comboBoxEncodingCam2.setSelectedIndex(comboBoxEncodingCam1.getSelectedIndex());
				displayCameraStatus();
			}
		});
		comboBoxEncodingCam2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setCameraPixelEncoding(1, comboBoxEncodingCam2.getSelectedIndex());
				displayCameraStatus();
			}
		});
		textFieldExposureCam1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The foreground is reset to blue before parsing, so text left red by an earlier
				// parse error returns to normal on a successful retry.
				textFieldExposureCam1.setForeground(Color.BLUE);
				try{
					// Double.parseDouble accepts surrounding spaces, but text such as "0,5" or an
					// empty field throws NumberFormatException, which turns the text red and shows
					// a dialog.
					double d = Double.parseDouble(textFieldExposureCam1.getText());
					setCameraExposureTime(0, d);
					// If acquisition control settings are common for both cameras
					if (commonAcq) {
						// Copying the text into camera 2's field fires that field's document
						// listener and switches it to the unconfirmed font. The
						// displayCameraStatus call below restores the bold font once the values
						// are read back.
						textFieldExposureCam2.setText(textFieldExposureCam1.getText());
						setCameraExposureTime(1, d);
					}
					// The bold font marks a value as sent to the worker. displayCameraStatus then
					// replaces the text with the exposure read back from the camera.
					textFieldExposureCam1.setFont(DATA_FONT);
					displayCameraStatus();
				}catch(NumberFormatException exc){
					textFieldExposureCam1.setForeground(Color.RED);
					JOptionPane.showMessageDialog(null, "Please enter a double number in the box.");
					exc.printStackTrace();
				}catch(Exception ex){
					// Any other exception from the worker gets a dialog, a stack trace and a log
					// entry, and the text keeps its unconfirmed font.
					JOptionPane.showMessageDialog(null, "Exception while setting exposure time");
					ex.printStackTrace();
					logMessage("Exception while setting exposure time : " + ExceptionPrintWriter.printExceptionStackTrace(ex));
				}
			}
		});
		// Any edit, including a programmatic setText (which fires a remove and an insert),
		// switches to the plain font. That is why displayCameraStatus sets the bold font only
		// after it writes the text.
		textFieldExposureCam1.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				textFieldExposureCam1.setFont(DATA_FONT_UNCONFIRMED);
			}

			public void insertUpdate(DocumentEvent e) {
				textFieldExposureCam1.setFont(DATA_FONT_UNCONFIRMED);
			}

			public void changedUpdate(DocumentEvent e) {}
		});

		// Camera 2's value applies only to worker camera 1 and never propagates back to camera 1.
		// When commonAcq is set, this field is disabled anyway.
		textFieldExposureCam2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textFieldExposureCam2.setForeground(Color.BLUE);
				try{
					double d = Double.parseDouble(textFieldExposureCam2.getText());
					setCameraExposureTime(1, d);
					textFieldExposureCam2.setFont(DATA_FONT);
					displayCameraStatus();
				}catch(NumberFormatException exc){
					textFieldExposureCam2.setForeground(Color.RED);
					JOptionPane.showMessageDialog(null, "Please enter a double number in the box.");
					exc.printStackTrace();
				}catch(Exception ex){
					JOptionPane.showMessageDialog(null, "Exception while setting exposure time");
					ex.printStackTrace();
					logMessage("Exception while setting exposure time : " + ExceptionPrintWriter.printExceptionStackTrace(ex));
				}
			}
		});
		textFieldExposureCam2.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				textFieldExposureCam2.setFont(DATA_FONT_UNCONFIRMED);
			}
			public void insertUpdate(DocumentEvent e) {
				textFieldExposureCam2.setFont(DATA_FONT_UNCONFIRMED);
			}

			public void changedUpdate(DocumentEvent e) {}
		});

		// Same flow as the exposure field, but setCameraFrameRate sends the rate without checking
		// a return code, so a rejected rate shows up only through the value displayCameraStatus
		// reads back.
		textFieldFramerateCam1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textFieldFramerateCam1.setForeground(Color.BLUE);
				try{
					double d = Double.parseDouble(textFieldFramerateCam1.getText());
					setCameraFrameRate(0, d);
					// If acquisition controls are common for both cameras
					if (commonAcq){
						// With common acquisition, camera 2's text and worker camera 1 receive the
						// same parsed rate. For example, 10 typed here sends 10.0 to both cameras.
						textFieldFramerateCam2.setText(textFieldFramerateCam1.getText());
						setCameraFrameRate(1, d);
					}
					textFieldFramerateCam1.setFont(DATA_FONT);
					displayCameraStatus();
				}catch(NumberFormatException exc){
					textFieldFramerateCam1.setForeground(Color.RED);
					JOptionPane.showMessageDialog(null, "Please enter a double number in the box.");
					exc.printStackTrace();
				}catch(Exception ex){
					JOptionPane.showMessageDialog(null, "Exception while setting frame rate");
					ex.printStackTrace();
					logMessage("Exception while setting exposure time : " + ExceptionPrintWriter.printExceptionStackTrace(ex));
				}
			}
		});
		textFieldFramerateCam1.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				textFieldFramerateCam1.setFont(DATA_FONT_UNCONFIRMED);
			}
			public void insertUpdate(DocumentEvent e) {
				textFieldFramerateCam1.setFont(DATA_FONT_UNCONFIRMED);
			}

			public void changedUpdate(DocumentEvent e) {}
		});

		// Camera 2's rate applies only to worker camera 1 and is not mirrored back.
		textFieldFramerateCam2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textFieldFramerateCam2.setForeground(Color.BLUE);
				try{
					double d = Double.parseDouble(textFieldFramerateCam2.getText());
					setCameraFrameRate(1, d);
					textFieldFramerateCam2.setFont(DATA_FONT);
					displayCameraStatus();
				}catch(NumberFormatException exc){
					textFieldFramerateCam2.setForeground(Color.RED);
					JOptionPane.showMessageDialog(null, "Please enter a double number in the box.");
					exc.printStackTrace();
				}catch(Exception ex){
					JOptionPane.showMessageDialog(null, "Exception while setting frame rate");
					ex.printStackTrace();
					logMessage("Exception while setting exposure time : " + ExceptionPrintWriter.printExceptionStackTrace(ex));
				}
			}
		});
		textFieldFramerateCam2.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				textFieldFramerateCam2.setFont(DATA_FONT_UNCONFIRMED);
			}
			public void insertUpdate(DocumentEvent e) {
				textFieldFramerateCam2.setFont(DATA_FONT_UNCONFIRMED);
			}

			public void changedUpdate(DocumentEvent e) {}
		});
		// Each camera-use radio delegates to one mode method, which resets the enabled state of
		// the buttons and settings fields for that mode.
		rdbtnSingleCamera.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				actionSingleCamera();
			}
		});
		rdbtnBothCamsSeparate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionBothCamsSeparate();
			}
		});
		rdbtnBothCamsSynchronised.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				actionBothCamsSynchroneous();
			}
		});
		// These listeners only enable the matching limit field. launchAcquisitionRecording decides
		// the mode from the selected radio, not from the field state.
		rdbtnContinuous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textFieldFramesLimit.setEnabled(false);
				textFieldDurationLimit.setEnabled(false);
			}
		});
		rdbtnFramesLimited.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textFieldFramesLimit.setEnabled(true);
				textFieldDurationLimit.setEnabled(false);
			}
		});
		rdbtnDurationLimited.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				textFieldFramesLimit.setEnabled(false);
				textFieldDurationLimit.setEnabled(true);
			}
		});
		// The selected identifier is taken from the event source and passed to actionUseCam, which
		// updates isCam1 and isCam2 and the enabled controls.
		comboBoxSingleCamera.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox) e.getSource();
				String camName = (String)cb.getSelectedItem();
				actionUseCam(camName);
			}
		});
		// Index 0 and index 1 start one camera each. The synchronised START and START BOTH both
		// pass 2, so they take the same path through launchAcquisitionRecording.
		btnStartCam1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				launchAcquisitionRecording(0);
			}
		});
		btnStartCam2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				launchAcquisitionRecording(1);
			}
		});
		btnStartSynchroCams.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				launchAcquisitionRecording(2);
			}
		});
		// Every STOP button stops whatever the worker is acquiring and then unlocks all controls.
		// Unlocking still honours commonCam, commonAcq and acqCtrlEnabled.
		btnStopSynchroCams.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopAcquisition();
				lockControlComponents(false);
			}
		});
		btnStartBothCams.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				launchAcquisitionRecording(2);
			}
		});
		btnStopBothCams.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopAcquisition();
				lockControlComponents(false);
			}
		});
		btnStopCam1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopAcquisition();
				lockControlComponents(false);
			}
		});
		btnStopCam2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopAcquisition();
				lockControlComponents(false);
			}
		});
		// Checking a recording box enables that camera's browse button and prefix field, then
		// re-evaluates Convert from both boxes.
		chckRecord1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				enableRecordingButtons(0, chckRecord1.isSelected());
				enableConvertButtons(chckRecord1.isSelected(), chckRecord2.isSelected());
			}
		});
		chckRecord2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableRecordingButtons(1, chckRecord2.isSelected());
				enableConvertButtons(chckRecord1.isSelected(), chckRecord2.isSelected());
			}
		});
		// Browse 1 picks the storage's primary directory and Browse 2 its secondary one.
		btnBrowse1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browseOutputDirectory(0);
			}
		});
		btnBrowse2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browseOutputDirectory(1);
			}
		});
	}

	/**
	 * Single-camera mode enables the chooser, disables the common checkboxes and the both-camera
	 * buttons, and leaves only the chosen camera's start, stop and settings enabled. The common
	 * checkboxes keep their checked state while disabled, so commonCam and commonAcq still apply.
	 */
	private void actionSingleCamera(){
		comboBoxSingleCamera.setEnabled(true);
		chckbxCameraCommonSet.setEnabled(false);
		chckbxAcquisCommonSet.setEnabled(false);
		btnStartSynchroCams.setEnabled(false);
		btnStopSynchroCams.setEnabled(false);
		btnStartBothCams.setEnabled(false);
		btnStopBothCams.setEnabled(false);
		btnStartCam1.setEnabled(isCam1);
		btnStopCam1.setEnabled(isCam1);
		btnStartCam2.setEnabled(isCam2);
		btnStopCam2.setEnabled(isCam2);
		// With the default isCam1 true and isCam2 false, camera 1's settings are enabled and
		// camera 2's are disabled.
		actionSetEnabled(isCam1, isCam2);
	}

	/**
	 * An unknown string leaves both flags unchanged, but the buttons and fields are still
	 * refreshed from them. Choosing CAM2_ID sets isCam1 false and isCam2 true, which leaves only
	 * START/STOP CAM_2 and camera 2's settings enabled.
	 */
	private void actionUseCam(String camName){
		if (camName.equals(CAM1_ID)) {
			isCam1 = true;
			isCam2 = false;
		}
		else if (camName.equals(CAM2_ID)) {
			isCam1 = false;
			isCam2 = true;
		}
		btnStartCam1.setEnabled(isCam1);
		btnStopCam1.setEnabled(isCam1);
		btnStartCam2.setEnabled(isCam2);
		btnStopCam2.setEnabled(isCam2);
		actionSetEnabled(isCam1, isCam2);
	}

	/**
	 * Separate mode enables START BOTH, STOP BOTH and both per-camera pairs, and disables the
	 * synchronised pair.
	 */
	private void actionBothCamsSeparate(){
		comboBoxSingleCamera.setEnabled(false);
		chckbxCameraCommonSet.setEnabled(true);
		chckbxAcquisCommonSet.setEnabled(true);
		btnStartSynchroCams.setEnabled(false);
		btnStopSynchroCams.setEnabled(false);
		btnStartBothCams.setEnabled(true);
		btnStopBothCams.setEnabled(true);
		btnStartCam1.setEnabled(true);
		btnStopCam1.setEnabled(true);
		btnStartCam2.setEnabled(true);
		btnStopCam2.setEnabled(true);
		// actionSetEnabled(true, true) enables camera 2's fields whether or not commonCam or
		// commonAcq is set.
		actionSetEnabled(true, true);
	}

	/**
	 * Synchronised mode enables only the synchronised START and STOP buttons, and enables every
	 * settings field for both cameras.
	 */
	private void actionBothCamsSynchroneous(){
		comboBoxSingleCamera.setEnabled(false);
		chckbxCameraCommonSet.setEnabled(true);
		chckbxAcquisCommonSet.setEnabled(true);
		btnStartSynchroCams.setEnabled(true);
		btnStopSynchroCams.setEnabled(true);
		btnStartBothCams.setEnabled(false);
		btnStopBothCams.setEnabled(false);
		btnStartCam1.setEnabled(false);
		btnStopCam1.setEnabled(false);
		btnStartCam2.setEnabled(false);
		btnStopCam2.setEnabled(false);
		actionSetEnabled(true, true);
	}

	/**
	 * Enables each camera's settings and acquisition fields from its flag, filters included, with
	 * the exposure-mode combo following camera 1. It does not consult commonCam, commonAcq or
	 * acqCtrlEnabled.
	 */
	private void actionSetEnabled(boolean isCam1Acquired, boolean isCam2Acquired){
		comboBoxBinningCam1.setEnabled(isCam1Acquired);
		comboBoxBinningCam2.setEnabled(isCam2Acquired);
		comboBoxFilterCam1.setEnabled(isCam1Acquired);
		comboBoxFilterCam2.setEnabled(isCam2Acquired);
		comboBoxEncodingCam1.setEnabled(isCam1Acquired);
		comboBoxEncodingCam2.setEnabled(isCam2Acquired);
		comboBoxExpmodeCam1.setEnabled(isCam1Acquired);
		comboBoxShutterCam1.setEnabled(isCam1Acquired);
		comboBoxShutterCam2.setEnabled(isCam2Acquired);
		textFieldExposureCam1.setEnabled(isCam1Acquired);
		textFieldExposureCam2.setEnabled(isCam2Acquired);
		comboBoxReadoutCam1.setEnabled(isCam1Acquired);
		comboBoxReadoutCam2.setEnabled(isCam2Acquired);
		textFieldFramerateCam1.setEnabled(isCam1Acquired);
		textFieldFramerateCam2.setEnabled(isCam2Acquired);
	}

	/**
	 * cameraToUse is 0, 1, or 2 for both. The method returns early with a message when the worker
	 * is missing, when a limit cannot be parsed and the user declines continuous mode, when the
	 * flat sample fails, or when recording setup does not return 0.
	 */
	private void launchAcquisitionRecording(int cameraToUse){

		// The null check comes first, because the flat-sample path below calls the worker
		// directly, outside the guarded helpers.
		if (worker == null) {
			JOptionPane.showMessageDialog(null, "The camera worker is null");
			return;
		}

		// Check if recording has been selected
		boolean rec1 = (chckRecord1.isEnabled() && chckRecord1.isSelected());
		// rec counts a camera only if its box is both enabled and checked. It only decides whether
		// informStartAcquisition turns the recording display on; setupRecording decides which
		// cameras actually record.
		boolean rec2 = (chckRecord2.isEnabled() && chckRecord2.isSelected());
		boolean rec = (rec1 || rec2);

		// n holds a frame count or a duration, depending on the radio, and zero or less means
		// continuous. For example, duration text "30" gives n 30 with dur true, while "0" gives n
		// 0 with dur false and a continuous start.
		int n = 0;
		boolean dur = false;
		if (rdbtnContinuous.isSelected()){
			// Continuous
		}
		else if (rdbtnFramesLimited.isSelected()){
			try {
				// Integer.parseInt rejects decimals, blanks and spaces, so "10.5", "" and " 10"
				// all reach the confirmation dialog.
				n = Integer.parseInt(textFieldFramesLimit.getText());
			}
			catch (Exception exc) {
				boolean ok = NeliotaGUI.isConfirmed("Start acquisition",
						"Could not parse the number of frames to acquire. Should we start a continuous acquisition?");
				if (!ok) {
					JOptionPane.showMessageDialog(null, "Acquisition was cancelled.");
					return;
				}
				else {
					// Accepting falls back to n 0, which startCameraAcquisition treats as
					// continuous. The field is set to "0" so it shows the value that was used.
					n = 0;
					textFieldFramesLimit.setText("" + n);
				}
			}
		}
		else if (rdbtnDurationLimited.isSelected()){
			// Duration
			try {
				// A positive duration sets dur. Zero or a negative value leaves dur false, so the
				// frame-count path with n of zero or less starts a continuous acquisition.
				n = Integer.parseInt(textFieldDurationLimit.getText());
				if (n>0){
					dur = true;
				}
			}
			catch (Exception exc) {
				boolean ok = NeliotaGUI.isConfirmed("Start acquisition",
						"Could not parse the duration of the acquisition. Should we start a continuous acquisition?");
				if (!ok) {
					JOptionPane.showMessageDialog(null, "Acquisition was cancelled.");
					return;
				}
				else {
					n = 0;
					textFieldDurationLimit.setText("" + n);
				}
			}
		}
		else {
			// This branch only runs when no acquisition radio is selected. It logs a warning and
			// starts nothing.
			logMessage("WARNING: No choice has been specified on the acquisition of frames (number of frames, duration.");
			return;
		}

		// Acquire a flat sample first if the automatic flat mode is selected
		if (isFlatSelected()){
			// In automatic flat mode the target camera is selected and a flat sample is taken
			// before any recording setup. A nonzero result cancels the start, and a success
			// refreshes the status fields.
			worker.setCameraToOperate(cameraToUse);
			int flat = worker.acquireFlatSample();
			if (flat != 0) {
				JOptionPane.showMessageDialog(null, "Could not get a sample of flat frames.");
				return;
			}
			displayCameraStatus();
		}

		// Define recording arguments
		if (setupRecording(cameraToUse) == 0){
			// setupRecording returned 0, so recording was either not needed or has started. start
			// keeps the worker's return code from the acquisition call.
			int start = 0;
			if (!dur) {
				start = startCameraAcquisition(cameraToUse, n);
			}
			else {
				start = startCameraAcquisitionDuration(cameraToUse, n);
			}

			// The controls are locked whatever start returned, and they stay locked until a STOP
			// button calls lockControlComponents(false). Index 2 locks every control, while a
			// single camera locks only its own settings.
			if (cameraToUse==2){
				// Lock everything
				lockControlComponents(true);
			}
			else {
				// Lock only the camera that got started
				lockCameraControlComponents(cameraToUse);
			}

			// Only a successful start (0) resets the progress bars and sets up conversion.
			// Conversion then uses the names that setupRecording has just stored.
			if (start == 0){
				informStartAcquisition(rec);
				setupConversion();
			}
		}
		else{
			JOptionPane.showMessageDialog(null, "Could not setup recording. The acquisition was cancelled.");
		}
	}

	/**
	 * When Convert is checked, each camera whose recording box is checked gets its conversion
	 * configuration, and the other camera's conversion is cleared. When Convert is unchecked, all
	 * conversion is cleared. The file names come from recordFile0 and recordFile1, so this must
	 * run after setupRecording.
	 */
	private void setupConversion(){
		if (isConvertEnabled()) {
			if (chckRecord1.isSelected()) {
				KOS.manager.setFastConvert(0, getConvertConfiguration(0));
			}
			else {
				KOS.manager.clearFastConvert(0);
			}
			if (chckRecord2.isSelected()) {
				KOS.manager.setFastConvert(1, getConvertConfiguration(1));
			}
			else {
				KOS.manager.clearFastConvert(1);
			}
		}
		else {
			KOS.manager.clearFastConvert();
		}
	}

	/**
	 * The combo index equals the enum ordinal only because fillCameraWorkerOptions adds the mode
	 * options in order to an empty combo.
	 */
	private boolean isFlatSelected(){
		if (comboBoxExpmodeCam1.getSelectedIndex() == CameraWorkerInterface.specialExposureModes.AUTOFLAT.ordinal()){
			return true;
		}
		return false;
	}

	/**
	 * Tooltips for the controls built by initialize. The fields must already exist, which is why
	 * the constructor calls this method second.
	 */
	private void addTips(){
		textFieldObjectName.setToolTipText("Describe shortly the object that is observed");
		textFieldObservationType.setToolTipText("Describe shortly the reason for acquiring these images");
		comboBoxExpmodeCam1.setToolTipText("Select a special exposure time setting");
		chckbxAcquisCommonSet.setToolTipText("Use the same acquisition settings (exposure, rate) for both cameras");
		chckbxCameraCommonSet.setToolTipText("Use the same settings for both cameras");
		comboBoxFilterCam1.setToolTipText("Select the filter that is on the camera");
		comboBoxFilterCam2.setToolTipText("Select the filter that is on the camera");
		textFieldExposureCam1.setToolTipText("Type a value for the exposure time and press Enter");
		textFieldExposureCam2.setToolTipText("Type a value for the exposure time and press Enter");
		textFieldFramerateCam1.setToolTipText("Type a value for the frame rate and press Enter");
		textFieldFramerateCam2.setToolTipText("Type a value for the frame rate and press Enter");
		comboBoxShutterCam1.setToolTipText("Electronic shuttering mode settings");
		comboBoxShutterCam2.setToolTipText("Electronic shuttering mode settings");
		comboBoxReadoutCam1.setToolTipText("Pixel readout rate settings");
		comboBoxReadoutCam2.setToolTipText("Pixel readout rate settings");
		comboBoxEncodingCam1.setToolTipText("Pixel encoding settings (bit depth)");
		comboBoxEncodingCam2.setToolTipText("Pixel encoding settings (bit depth)");
		comboBoxBinningCam1.setToolTipText("Binning settings");
		comboBoxBinningCam2.setToolTipText("Binning settings");
		rdbtnContinuous.setToolTipText("Continuous acquisition");
		rdbtnFramesLimited.setToolTipText("Define the number of frames to be acquired");
		rdbtnDurationLimited.setToolTipText("Define the duration of the acquisition");
		textFieldFramesLimit.setToolTipText("A positive integer specifies the number of frames to be acquired");
		textFieldDurationLimit.setToolTipText("A possitive integer specifies the duration of acquisition in minutes");
		btnStartCam1.setToolTipText("Start the acquisition of camera 1");
		btnStartCam2.setToolTipText("Start the acquisition of camera 2");
		btnStartSynchroCams.setToolTipText("Start the acquisition of both cameras");
		btnStopSynchroCams.setToolTipText("Stop any acquisition");
		btnStartBothCams.setToolTipText("Start the acquisition of both cameras");
		btnStopBothCams.setToolTipText("Stop any acquisition");
		btnStopCam1.setToolTipText("Stop any acquisition");
		btnStopCam2.setToolTipText("Stop any acquisition");
		chckRecord1.setToolTipText("Enable the recording of camera 1");
		chckRecord2.setToolTipText("Enable the recording of camera 2");
		txtDirectory1.setToolTipText("Output directory");
		txtDirectory2.setToolTipText("Output directory");
		btnBrowse1.setToolTipText("Browse for an output directory");
		btnBrowse2.setToolTipText("Browse for an output directory");
		txtPrefix1.setToolTipText("Enter a name for the output files");
		txtPrefix2.setToolTipText("Enter a name for the output files");
		chckConvert.setToolTipText("Convert to FITS right after the acquisition stop.");
	}

	/**
	 * Disables one camera's settings. Any index other than 0 or 1, including 2, does nothing, and
	 * the exposure-mode combo is never touched here.
	 */
	private void lockCameraControlComponents(int camera){
		if (camera==0) {
			comboBoxBinningCam1.setEnabled(false);
			comboBoxFilterCam1.setEnabled(false);
			comboBoxEncodingCam1.setEnabled(false);
			comboBoxReadoutCam1.setEnabled(false);
			comboBoxShutterCam1.setEnabled(false);
			textFieldExposureCam1.setEnabled(false);
			textFieldFramerateCam1.setEnabled(false);
		}
		else if (camera==1){
			comboBoxBinningCam2.setEnabled(false);
			comboBoxFilterCam2.setEnabled(false);
			comboBoxEncodingCam2.setEnabled(false);
			comboBoxReadoutCam2.setEnabled(false);
			comboBoxShutterCam2.setEnabled(false);
			textFieldExposureCam2.setEnabled(false);
			textFieldFramerateCam2.setEnabled(false);
		}
	}

	/**
	 * lock true disables and false re-enables. Camera 1's combos and both filter combos always
	 * follow the flag; camera 2's camera settings do so only without commonCam, and the exposure
	 * and rate fields only while acqCtrlEnabled is true, with camera 2's pair also needing
	 * commonAcq off. Unlocking therefore keeps common mode's camera-2 fields disabled.
	 */
	private void lockControlComponents(boolean lock){
		comboBoxBinningCam1.setEnabled(!lock);
		comboBoxFilterCam1.setEnabled(!lock);
		comboBoxFilterCam2.setEnabled(!lock);
		comboBoxEncodingCam1.setEnabled(!lock);
		comboBoxReadoutCam1.setEnabled(!lock);
		comboBoxShutterCam1.setEnabled(!lock);
		// While acqCtrlEnabled is false (BIAS mode), unlocking leaves both cameras' exposure and
		// rate fields disabled.
		if (acqCtrlEnabled) {
			textFieldExposureCam1.setEnabled(!lock);
			textFieldFramerateCam1.setEnabled(!lock);
			if (!commonAcq) {
				textFieldExposureCam2.setEnabled(!lock);
				textFieldFramerateCam2.setEnabled(!lock);
			}
		}
		// Camera 2's filter combo is handled above, unconditionally, because common camera
		// settings never cover the filter.
		if (!commonCam) {
			comboBoxBinningCam2.setEnabled(!lock);
			comboBoxEncodingCam2.setEnabled(!lock);
			comboBoxReadoutCam2.setEnabled(!lock);
			comboBoxShutterCam2.setEnabled(!lock);
		}
	}

	/**
	 * Passing true enables the three start buttons, whatever camera-use mode is currently
	 * selected, and false disables them. The stop buttons are not touched.
	 */
	public void enableAcquisitionButtons(boolean isAcquiring){
		btnStartCam1.setEnabled(isAcquiring);
		btnStartCam2.setEnabled(isAcquiring);
		btnStartSynchroCams.setEnabled(isAcquiring);
	}

	/**
	 * id 0 is camera 1's recording row, and any other id is camera 2's.
	 */
	private void enableRecordingButtons(int id, boolean enabled){
		if (id==0){
			btnBrowse1.setEnabled(enabled);
			txtPrefix1.setEnabled(enabled);
		}
		else{
			btnBrowse2.setEnabled(enabled);
			txtPrefix2.setEnabled(enabled);
		}
	}

	/**
	 * With neither camera recording, Convert is unchecked as well as disabled, so setupConversion
	 * clears all conversion at the next start.
	 */
	private void enableConvertButtons(boolean record1, boolean record2){
		if (!record1 && !record2){
			chckConvert.setSelected(false);
			chckConvert.setEnabled(false);
		}
		else {
			chckConvert.setEnabled(true);
		}
	}

	/**
	 * Only the checked state is tested, not whether the box is enabled, unlike the rec flags in
	 * launchAcquisitionRecording.
	 */
	private boolean isRecordingEnabled(int id){
		if (id==0)
			return chckRecord1.isSelected();
		else
			return chckRecord2.isSelected();
	}

	/**
	 * Returns 0 when no recording is needed or when worker.startRecording returns 0. Otherwise it
	 * returns -1 or the worker's code.
	 */
	private int setupRecording(int id){
		if (worker == null)
			return -1;
		// The observation info is sent on every start, even when nothing will be recorded, so the
		// worker always has the current description.
		worker.setObservationInfo(textFieldObjectName.getText().trim(), textFieldObservationType.getText().trim(),
				KOS.getObserver(), KOS.getOperator());
		if (id==2){
			// With both cameras acquiring and neither recording, any earlier conversion setup is
			// cleared and acquisition goes ahead with nothing written.
			if (!isRecordingEnabled(0) && !isRecordingEnabled(1)){
				KOS.manager.clearFastConvert();
				return 0;
			}
			else if (isRecordingEnabled(0) && isRecordingEnabled(1)){
				String dir0 = txtDirectory1.getText();
				String dir1 = txtDirectory2.getText();
				String file0 = txtPrefix1.getText();
				String file1 = txtPrefix2.getText();

				// Here the arguments are checked before createNewName, which is the opposite order
				// from setupCam0Rec and setupCam1Rec.
				boolean check = checkArguments(dir0, file0) && checkArguments(dir1, file1);
				if (!check){
					JOptionPane.showMessageDialog(null, "Empty arguments have been inserted in the recording area. Please check.\nAcquisition is cancelled.");
					return -1;
				}
				else {
					// The camera-specific suffixes make the collision check look for files such as
					// "run_V.dat", and the chosen base names are kept for conversion.
					file0 = createNewName(dir0, file0, getFilterSuffix(0));
					file1 = createNewName(dir1, file1, getFilterSuffix(1));
					recordFile0 = new String(file0);
					recordFile1 = new String(file1);
					// concatenateRecordingArgs joins the two directories and the two names into
					// single arguments, so one startRecording call with camera index 2 covers both
					// cameras.
					String dirs = AndorZylaWorker.concatenateRecordingArgs(dir0, dir1);
					String files = AndorZylaWorker.concatenateRecordingArgs(file0, file1);
					worker.setCameraToOperate(2);
					return worker.startRecording(dirs, files);
				}
			}
			else if (isRecordingEnabled(0)){
				// When only one camera records, the user must confirm. Declining returns -1, which
				// cancels the whole start, including the camera that would not have recorded.
				boolean confirm = NeliotaGUI.isConfirmed("Start acquisition", "Both cameras will be acquiring, but one of them will be recording.\nProceed anyway?");
				if (!confirm)
					return -1;
				else
					return setupCam0Rec();
			}
			else{
				boolean confirm = NeliotaGUI.isConfirmed("Start acquisition", "Both cameras will be acquiring, but one of them will be recording.\nProceed anyway?");
				if (!confirm)
					return -1;
				else
					return setupCam1Rec();
			}
		}
		else if (id==0){
			if (!isRecordingEnabled(0))
				return 0;
			else
				return setupCam0Rec();
		}
		else if (id==1){
			if (!isRecordingEnabled(1))
				return 0;
			else
				return setupCam1Rec();
		}
		else {
			// Any index other than 0, 1 or 2 is refused with a dialog and -1.
			JOptionPane.showMessageDialog(null, "Invalid camera identifier " + id);
			return -1;
		}
	}

	/**
	 * Camera 1's recording row (directory 1, prefix 1, suffix 1) feeds worker camera 0. The
	 * generated name goes into recordFile0 before the check, and an empty name from createNewName
	 * fails checkArguments, which cancels the start.
	 */
	private int setupCam0Rec(){
		String dir = txtDirectory1.getText();
		String file = txtPrefix1.getText();
		OdStoIF sto = new OdStoIF();
		file = createNewName(dir, file, getFilterSuffix(0));
		recordFile0 = new String(file);
		boolean check = checkArguments(dir, file);
		if (!check){
			JOptionPane.showMessageDialog(null, "Empty arguments have been inserted in the recording area. Please check.\nAcquisition is cancelled.");
			return -1;
		}
		else{
			worker.setCameraToOperate(0);
			return worker.startRecording(dir, file);
		}
	}

	/**
	 * Mirror of setupCam0Rec for camera 2's row and worker camera 1. The name is stored in
	 * recordFile1 for getConvertConfiguration.
	 */
	private int setupCam1Rec(){
		String dir = txtDirectory2.getText();
		String file = txtPrefix2.getText();
		OdStoIF sto = new OdStoIF();
		file = createNewName(dir, file, getFilterSuffix(1));
		recordFile1 = new String(file);
		boolean check = checkArguments(dir, file);
		if (!check){
			JOptionPane.showMessageDialog(null, "Empty arguments have been inserted in the recording area. Please check.\nAcquisition is cancelled.");
			return -1;
		}
		else{
			worker.setCameraToOperate(1);
			return worker.startRecording(dir, file);
		}
	}

	/**
	 * Returns a base name whose file does not yet exist in the directory. With prefix "run" and
	 * suffix "_V.dat": if dir/run_V.dat is free it returns "run", otherwise it tries run_00_V.dat,
	 * run_01_V.dat and so on, returning for example "run_01". When none is found it returns an
	 * empty string.
	 */
	private String createNewName(String directory, String filebase, String extension){
		// Create a name that does not exist on storage

		int n = -1;
		int max = 999;

		int pos = extension.lastIndexOf(".");

		OdStoIF sto = new OdStoIF();
		// The first probe uses the bare base name. A directory ending in "/" simply gives a
		// doubled separator in the probed path.
		String temp = directory + "/" + filebase + extension;
		boolean done = !sto.fileExists(temp);
		if (done){
			return filebase;
		}

		// The first pass re-tests the same taken path, so n goes from -1 to 0 before any numbered
		// name is probed. The loop stops once n reaches 999.
		while (!done && n<max){

			if (!sto.fileExists(temp)){
				done = true;
			}
			else{
				n++;
				temp = directory + "/" + filebase + "_" + zeropadInteger(n, 2) + extension;
			}
		}

		// On success n is the counter of the first free candidate, padded to at least two digits,
		// so 7 becomes "_07" and 123 becomes "_123".
		if (done)
			return filebase + "_" + zeropadInteger(n, 2);
		else
			return "";
	}

	/**
	 * With ndigits 2 the format is "%02d", which pads 5 to "05" and leaves 42 as "42". It never
	 * truncates, so 123 stays "123".
	 */
	private String zeropadInteger(int i, int ndigits){
		String f = "%0" + ndigits + "d";
		return String.format(f, i);
	}

	/**
	 * Both problems are logged separately when both are present. For example, an empty directory
	 * and an empty name produce two log lines and false.
	 */
	private boolean checkArguments(String dir, String file){
		boolean check = true;
		if (dir==null || dir.length()==0){
			logMessage("Empty directory string.");
			check = false;
		}
		if (file==null || file.length()==0){
			logMessage("Empty filename string.");
			check = false;
		}
		return check;
	}

	/**
	 * Uses the storage worker from KOS.manager and refuses with a dialog when none has been set
	 * up.
	 */
	private void browseOutputDirectory(int id){
		String dir = "";
		if (KOS.manager.stoWorker==null) {
			JOptionPane.showMessageDialog(null, "The storage has not been initialised!");
			return;
		}
		if (id==0) {
			// When the selector returns null, the field keeps its current text and nothing is
			// logged.
			dir = KOS.manager.stoWorker.selectPrimaryDirectory("Select output directory for camera 0");
			if (dir!=null){
				txtDirectory1.setText(dir);
				logMessage("Selected primary output directory " + dir);
			}
		}
		else {
			dir = KOS.manager.stoWorker.selectSecondaryDirectory("Select output directory for camera 1");
			if (dir!=null){
				txtDirectory2.setText(dir);
				logMessage("Selected secondary output directory " + dir);
			}
		}
	}

	/**
	 * Selects the camera, sets the exposure and then calls setMaximumFrameRate on the same camera.
	 * Each nonzero return code logs the worker's message, and the lock keeps another guarded
	 * helper from changing the selected camera in between.
	 */
	private void setCameraExposureTime(int camera, double exposure){
		if (worker == null) return;
		synchronized(worker) {
			worker.setCameraToOperate(camera);
			int setOK = worker.setExposureTime(exposure);
			if (setOK != 0) logMessage(worker.getMessage());
			// The frame rate step runs even when setting the exposure failed.
			setOK = worker.setMaximumFrameRate();
			if (setOK != 0) logMessage(worker.getMessage());
		}
	}

	/**
	 * The return value of setFrameRate is not examined. The listener's later displayCameraStatus
	 * shows what the camera actually uses.
	 */
	private void setCameraFrameRate(int camera, double frameRate){
		if (worker == null) return;
		synchronized(worker) {
			worker.setCameraToOperate(camera);
			worker.setFrameRate(frameRate);
		}
	}

	/**
	 * Maps the exposure-mode index to its enum ordinal. Each branch sets the observation fields
	 * for that mode and decides whether the exposure fields stay editable, and BIAS also pushes
	 * minimum exposure and maximum rate to both cameras.
	 */
	private void setCameraExposureTimeSpecialMode(int mode){
		if (worker == null) return;
		synchronized(worker) {
			if (mode == CameraWorkerInterface.specialExposureModes.OBJECT.ordinal()){
				lockObservationDescription(false);
				// Object mode unlocks the description and restores the object name held in
				// lastObject, replacing the "NO" written by the calibration modes.
				textFieldObjectName.setText(lastObject);
				textFieldObservationType.setText("OBJECT");
				enableExposureTextFields(true);
			}
			else if(mode == CameraWorkerInterface.specialExposureModes.BIAS.ordinal()){
				lockObservationDescription(true);
				textFieldObjectName.setText("NO");
				textFieldObservationType.setText("BIAS");
				enableExposureTextFields(false);

				// The dialog is modal and is shown while this block holds the worker's monitor, so
				// other threads locking the worker wait until it is closed.
				JOptionPane.showMessageDialog(null, "Switching to the acquisition of BIAS frames. Please close the mirror shutter.");
				if (worker == null) return;
				// Java monitors are reentrant, so entering synchronized(worker) again inside the
				// outer block does not block this thread.
				synchronized(worker) {
					int setok;
					// Both cameras get minimum exposure and maximum frame rate in turn, and each
					// nonzero return code logs the worker's message.
					worker.setCameraToOperate(0);
					setok = worker.setMinimumExposureTime();
					if (setok != 0) logMessage(worker.getMessage());
					setok = worker.setMaximumFrameRate();
					if (setok != 0) logMessage(worker.getMessage());
					worker.setCameraToOperate(1);
					setok = worker.setMinimumExposureTime();
					if (setok != 0) logMessage(worker.getMessage());
					setok = worker.setMaximumFrameRate();
					if (setok != 0) logMessage(worker.getMessage());
				}
			}
			else if(mode == CameraWorkerInterface.specialExposureModes.AUTOFLAT.ordinal()){
				// AUTOFLAT and FLAT set the same fields. They differ only in
				// launchAcquisitionRecording, where isFlatSelected triggers the flat sample for
				// AUTOFLAT alone.
				lockObservationDescription(true);
				textFieldObjectName.setText("NO");
				textFieldObservationType.setText("FLAT");
				enableExposureTextFields(true);
			}
			else if(mode == CameraWorkerInterface.specialExposureModes.DARK.ordinal()){
				// DARK keeps exposure editable but, like BIAS, asks the user to close the mirror
				// shutter through a modal dialog.
				lockObservationDescription(true);
				textFieldObjectName.setText("NO");
				textFieldObservationType.setText("DARK");
				enableExposureTextFields(true);

				JOptionPane.showMessageDialog(null, "Switching to the acquisition of DARK frames. Please close the mirror shutter.");
			}
			else if(mode == CameraWorkerInterface.specialExposureModes.FLAT.ordinal()){
				lockObservationDescription(true);
				textFieldObjectName.setText("NO");
				textFieldObservationType.setText("FLAT");
				enableExposureTextFields(true);
			}
		}
	}

	/**
	 * Locking disables both description fields so a calibration mode's "NO" and type text cannot
	 * be edited.
	 */
	private void lockObservationDescription(boolean lock){
		textFieldObjectName.setEnabled(!lock);
		textFieldObservationType.setEnabled(!lock);
	}

	/**
	 * Sets acqCtrlEnabled, which the common-acquisition listener and lockControlComponents consult
	 * later. Enabling camera 2's fields only happens when commonAcq is off, while disabling always
	 * covers both cameras.
	 */
	private void enableExposureTextFields(boolean enabled){
		textFieldExposureCam1.setEnabled(enabled);
		textFieldFramerateCam1.setEnabled(enabled);
		acqCtrlEnabled = enabled;
		// For example, leaving BIAS for OBJECT with common acquisition on re-enables only camera
		// 1's two fields, keeping camera 2's disabled as common mode requires.
		if (enabled && !commonAcq){
			textFieldExposureCam2.setEnabled(enabled);
			textFieldFramerateCam2.setEnabled(enabled);
		}
		else if (!enabled){
			textFieldExposureCam2.setEnabled(enabled);
			textFieldFramerateCam2.setEnabled(enabled);
		}
	}

	/**
	 * The filter is sent by its name string, unlike the other settings, which are sent by combo
	 * index.
	 */
	private void setCameraFilter(int camera, String selection){
		if (worker == null) return;
		synchronized(worker) {
			worker.setCameraToOperate(camera);
			worker.assignFilter(selection);
		}
	}

	/**
	 * The binning, readout, shutter and encoding setters all follow the same pattern: select the
	 * camera under the lock, then send the combo index, without checking a return code.
	 */
	private void setCameraBinning(int camera, int binning){
		if (worker == null) return;
		synchronized(worker) {
			worker.setCameraToOperate(camera);
			worker.setBinning(binning);
		}
	}

	private void setCameraReadoutRate(int camera, int ror){
		if (worker == null) return;
		synchronized(worker) {
			worker.setCameraToOperate(camera);
			worker.setReadoutRate(ror);
		}
	}

	private void setCameraShutter(int camera, int shutter){
		if (worker == null) return;
		synchronized(worker) {
			worker.setCameraToOperate(camera);
			worker.setShutter(shutter);
		}
	}

	private void setCameraPixelEncoding(int camera, int pe){
		if (worker == null) return;
		synchronized(worker) {
			worker.setCameraToOperate(camera);
			worker.setPixelEncoding(pe);
		}
	}

	/**
	 * Returns -1 without a worker, otherwise the worker's code.
	 */
	private int startCameraAcquisition(int camera, int nframes){
		int retCode = -1;
		if (worker == null) return retCode;
		synchronized(worker) {
			worker.setCameraToOperate(camera);
			// A frame count of zero or less starts an open-ended acquisition. For example, 100
			// asks the worker for exactly 100 frames.
			if (nframes<=0)
				retCode = worker.startCameraAcquisition();
			else
				retCode = worker.acquireNFrames(nframes);
		}
		return retCode;
	}

	/**
	 * Same pattern as startCameraAcquisition, with sec passed to acquireFramesDuration.
	 */
	private int startCameraAcquisitionDuration(int camera, int sec){
		int retCode = -1;
		if (worker == null) return retCode;
		synchronized(worker) {
			worker.setCameraToOperate(camera);
			// A duration of zero or less falls back to an open-ended acquisition.
			if (sec<=0)
				retCode = worker.startCameraAcquisition();
			else
				retCode = worker.acquireFramesDuration(sec);
		}
		return retCode;
	}

	/**
	 * No camera is selected first, so the stop applies to whatever camera selection the worker
	 * currently holds.
	 */
	private void stopAcquisition(){
		if (worker == null) return;
		synchronized(worker) {
			worker.stopCameraAcquisition();
		}
	}

	/**
	 * Holds only the Convert checkbox under a title. Its selection is read by setupConversion at
	 * start time, not when it is clicked.
	 */
	private JPanel createConvertingPanel(){

		// Components for the converting panel
		JLabel lblTitleConv = KryoneriGuiObservation.createTitle("Convert recorded files to FITS");
		JPanel pnl = new JPanel();
		pnl.setLayout(new BorderLayout());
		pnl.add(lblTitleConv, BorderLayout.NORTH);

		JPanel pnlInput = new JPanel();
		pnlInput.add(chckConvert);
		// Sizes are fractions of pnlSize: a quarter of its width, with 12% of its height for the
		// checkbox row and 15% for the whole panel. For example, 1600 by 1000 gives 400 by 120 and
		// 400 by 150.
		Dimension dimInp = new Dimension((int) (pnlSize.getWidth() * 0.25), (int) (pnlSize.getHeight() * 0.12));
		pnlInput.setMaximumSize(dimInp);
		pnlInput.setMinimumSize(dimInp);
		pnlInput.setPreferredSize(dimInp);

		pnl.add(pnlInput, BorderLayout.CENTER);
		Dimension dim = new Dimension((int)(pnlSize.getWidth()*0.25),(int)(pnlSize.getHeight()*0.15));
		pnl.setMaximumSize(dim);
		pnl.setMinimumSize(dim);
		pnl.setPreferredSize(dim);
		return pnl;
	}

	private boolean isConvertEnabled(){
		return chckConvert.isSelected();
	}

	/**
	 * Builds the four conversion arguments for one camera. For camera 1 with directory "/d",
	 * recordFile0 "run_01" and suffix "_V.dat", args[0] is "/d/run_01_V.dat", args[1] is "/d",
	 * args[2] is empty and args[3] is false.
	 */
	private Object[] getConvertConfiguration(int id){
		Object[] args = new Object[4];
		if (id==0){
			// The suffix is read at conversion setup time, so changing the filter between
			// setupRecording and this call changes the path used here.
			args[0] = txtDirectory1.getText().trim() + "/" + recordFile0 + getFilterSuffix(id);
			args[1] = txtDirectory1.getText().trim();
			args[2] = "";
			args[3] = new Boolean(false);
		}
		else {
			args[0] = txtDirectory2.getText().trim() + "/" + recordFile1 + getFilterSuffix(id);
			args[1] = txtDirectory2.getText().trim();
			args[2] = "";
			// The flag is false for camera index 0 and true for camera index 1, which is the only
			// difference between the two branches apart from the row read.
			args[3] = new Boolean(true);
		}
		return args;
	}

	/**
	 * The two camera rows stack inside a two-row grid under a title. The panel asks for a quarter
	 * of pnlSize's width and 35% of its height, for example 400 by 350 at 1600 by 1000.
	 */
	private JPanel createRecordingsPanel(){

		// Components for the recordings panels
		JLabel lblTitleRec = KryoneriGuiObservation.createTitle("Setup Recording (raw files)");
		JPanel pnl0 = createCameraRecordingPanel(0);
		JPanel pnl1 = createCameraRecordingPanel(1);
		JPanel pnlMid = new JPanel();
		// GridLayout(2, 0) fixes two rows and lets the column count follow the number of
		// components, so camera 1's row sits above camera 2's.
		pnlMid.setLayout(new GridLayout(2, 0));
		pnlMid.add(pnl0);
		pnlMid.add(pnl1);

		JPanel pnl = new JPanel();
		pnl.setLayout(new BorderLayout());
		pnl.add(lblTitleRec, BorderLayout.NORTH);
		pnl.add(pnlMid, BorderLayout.CENTER);
		Dimension dim = new Dimension((int) (pnlSize.getWidth() * 0.25), (int) (pnlSize.getHeight() * 0.35));
		pnl.setMinimumSize(dim);
		pnl.setMaximumSize(dim);
		pnl.setPreferredSize(dim);

		return pnl;
	}

	/**
	 * id 0 uses camera 1's recording components and any other id uses camera 2's. Each row is a
	 * five-row grid: checkbox, directory title, directory with browse button, filename label and
	 * prefix.
	 */
	private JPanel createCameraRecordingPanel(int id){

		JPanel pnlBrowse = new JPanel();
		pnlBrowse.setLayout(new BoxLayout(pnlBrowse, BoxLayout.X_AXIS));

		JPanel pnl = new JPanel();
		// Five rows, one per component added below, so each takes an equal share of the height.
		pnl.setLayout(new GridLayout(5, 0));

		if (id==0){
			pnlBrowse.add(txtDirectory1);
			pnlBrowse.add(btnBrowse1);
			pnl.add(chckRecord1);
			pnl.add(KryoneriGuiObservation.createAttributeTitle("Output Directory"));
			pnl.add(pnlBrowse);
			pnl.add(lblFilename1);
			pnl.add(txtPrefix1);
		}
		else{
			pnlBrowse.add(txtDirectory2);
			pnlBrowse.add(btnBrowse2);
			pnl.add(chckRecord2);
			pnl.add(KryoneriGuiObservation.createAttributeTitle("Output Directory"));
			pnl.add(pnlBrowse);
			pnl.add(lblFilename2);
			pnl.add(txtPrefix2);
		}

		Dimension dim = new Dimension((int) (pnlSize.getWidth() * 0.25), (int) (pnlSize.getHeight() * 0.15));
		pnl.setMinimumSize(dim);
		pnl.setMaximumSize(dim);
		pnl.setPreferredSize(dim);
		return pnl;
	}

	/**
	 * Title cells span three columns and hug the left edge with 5-pixel insets.
	 */
	private GridBagConstraints getTitleConstraints(int x, int y){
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
	 * Feature labels take one left-anchored cell with 2-pixel insets.
	 */
	private GridBagConstraints getFeatureTitleConstraints(int x, int y){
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
	 * Feature values span two cells with 2-pixel insets and the default centre anchor.
	 */
	private GridBagConstraints getFeatureValueConstraints(int x, int y){
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.insets = new Insets(2, 2, 2, 2);
		return gbc;
	}

	/**
	 * Buttons span two cells with 5-pixel insets.
	 */
	private GridBagConstraints getButtonConstraints(int x, int y){
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		return gbc;
	}

	/**
	 * Single-cell placeholder constraints with 5-pixel insets.
	 */
	private GridBagConstraints getEmptyConstraints(int x, int y){
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		return gbc;
	}

	/**
	 * Read all the status parameters and fill the GUI boxes
	 */
	@Override
	public void displayCameraStatus(){

		// Both cameras are read inside one synchronized block, so the camera selection cannot
		// change between selecting a camera and reading its status.
		if (worker==null) return;
		synchronized(worker){

			// Fill the GUI components with camera parameters
			worker.setCameraToOperate(0);
			// The cast assumes that the worker's status object is an AndorZylaInfo. A null status
			// shows the warning text and leaves that camera's other fields as they were.
			AndorZylaInfo info0 = (AndorZylaInfo)worker.getStatus();
			// The time is taken once and shown for both cameras, so their update stamps match even
			// though the reads happen one after the other.
			FullTime timeUpd = NeliotaSystem.getCurrentTime();
			if (info0 != null){
				txtStatusCam1.setText(CAM_OPEN_OK);
				txtSerNoCam1.setText(info0.serial);
				if (display != null) display.setCameraLabel(0, info0.serial);
				textFieldExposureCam1.setText(DoubleStr.double2str(info0.exposureTime, 4));
				textFieldFramerateCam1.setText(DoubleStr.double2str(info0.frameRate, 3));
				// The fonts are set after the texts because each setText fires the document
				// listener, which switches to the unconfirmed font.
				textFieldExposureCam1.setFont(DATA_FONT);
				textFieldFramerateCam1.setFont(DATA_FONT);
				textTempCam1.setText(DoubleStr.double2str(info0.temperature, 1));
				txtTime1.setText(timeUpd.toString());
			}
			else
				txtStatusCam1.setText(CAM_WARNING);

			// Camera 2's read repeats the steps for worker camera 1 and fills the second column.
			worker.setCameraToOperate(1);
			AndorZylaInfo info1 = (AndorZylaInfo)worker.getStatus();
			if (info1 != null){
				txtStatusCam2.setText(CAM_OPEN_OK);
				txtSerNoCam2.setText(info1.serial);
				if (display != null) display.setCameraLabel(1, info1.serial);
				textFieldExposureCam2.setText(DoubleStr.double2str(info1.exposureTime, 4));
				textFieldFramerateCam2.setText(DoubleStr.double2str(info1.frameRate, 3));
				textFieldExposureCam2.setFont(DATA_FONT);
				textFieldFramerateCam2.setFont(DATA_FONT);
				textTempCam2.setText(DoubleStr.double2str(info1.temperature, 1));
				txtTime2.setText(timeUpd.toString());
			}
			else
				txtStatusCam2.setText(CAM_WARNING);
		}
	}

	/**
	 * Get the system identifier.
	 */
	@Override
	public String getIdentifier() {
		// Fixed name for this camera system.
		return "Andor Zyla 5.5";
	}

	/**
	 * Import options from the worker.
	 */
	@Override
	public void fillCameraWorkerOptions(){

		// Takes the superclass's camWorker as an AndorZylaWorker and registers this panel with it.
		// Without a worker it only logs, and the combos stay empty.
		worker = (AndorZylaWorker)camWorker;
		if (worker==null) {
			logMessage("No worker has been initialised.");
			return;
		}
		// assignGui runs before the options are read, so it happens even when the properties have
		// not been loaded.
		worker.assignGui(this);

		// The options are only added once the worker has loaded its properties. Items are appended
		// to whatever the combos already hold, so a second call would list each option twice.
		if (worker.hasLoadedProperties()){
			String[] shutter = worker.getShutterOptions();
			String[] ror = worker.getReadoutRateOptions();
			String[] binning = worker.getBinningOptions();
			String[] pixelEncoding = worker.getPixelEncodingOptions();
			String[] filters = KOS.getAvailableFilters();
			// The filter names are copied element by element into a new array of the same length,
			// and both filter combos are filled from the copy.
			String[] filtersStr = new String[filters.length];
			String[] exposStr = CameraWorkerInterface.specialExposureModes.getOptions();

			for (int i=0; i<filters.length; i++){
				filtersStr[i] = filters[i];
			}

			// Both cameras receive the same lists in the same order, which lets the
			// common-settings listeners copy a camera-1 index straight to camera 2.
			for (int i=0; i<binning.length; i++){
				comboBoxBinningCam1.addItem(binning[i]);
				comboBoxBinningCam2.addItem(binning[i]);
			}
			for (int i=0; i<shutter.length; i++){
				comboBoxShutterCam1.addItem(shutter[i]);
				comboBoxShutterCam2.addItem(shutter[i]);
			}
			for (int i=0; i<ror.length; i++){
				comboBoxReadoutCam1.addItem(ror[i]);
				comboBoxReadoutCam2.addItem(ror[i]);
			}
			for (int i=0; i<pixelEncoding.length; i++){
				comboBoxEncodingCam1.addItem(pixelEncoding[i]);
				comboBoxEncodingCam2.addItem(pixelEncoding[i]);
			}
			for (int i=0; i<filtersStr.length; i++){
				comboBoxFilterCam1.addItem(filtersStr[i]);
				comboBoxFilterCam2.addItem(filtersStr[i]);
			}
			// Only camera 1 receives the exposure modes. Adding them in order keeps each index
			// equal to its enum ordinal.
			for (int i=0; i<exposStr.length; i++){
				comboBoxExpmodeCam1.addItem(exposStr[i]);
			}
		}
		else{
			logMessage("The properties have not been loaded.");
		}
	}

	/**
	 * Selects the worker's default option in every settings combo. Once addListeners has connected
	 * the combos, each setSelectedIndex fires its listener and sends the default to the worker. It
	 * needs a non-null worker and combos already filled by fillCameraWorkerOptions, because
	 * setSelectedIndex throws for an index outside the list.
	 */
	@Override
	public void setCameraWorkerDefaultOptions(){

		int defShutter = worker.getDefaultShutterOption();
		int defRR = worker.getDefaultReadoutRateOption();
		int defPE = worker.getDefaultPixelEncodingOption();
		int defBinn = worker.getDefaultBinningOption();
		int filter1 = worker.getDefaultFilterOption(0);
		int filter2 = worker.getDefaultFilterOption(1);

		// Both cameras get the same binning, encoding, readout and shutter defaults, while the
		// filters come from per-camera defaults.
		comboBoxBinningCam1.setSelectedIndex(defBinn);
		comboBoxBinningCam2.setSelectedIndex(defBinn);
		comboBoxEncodingCam1.setSelectedIndex(defPE);
		comboBoxEncodingCam2.setSelectedIndex(defPE);
		comboBoxReadoutCam1.setSelectedIndex(defRR);
		comboBoxReadoutCam2.setSelectedIndex(defRR);
		comboBoxShutterCam1.setSelectedIndex(defShutter);
		comboBoxShutterCam2.setSelectedIndex(defShutter);
		comboBoxFilterCam1.setSelectedIndex(filter1);
		comboBoxFilterCam2.setSelectedIndex(filter2);
	}

	/**
	 * Filter "V" on camera index 0 sets the label to "File name (*_V.dat)" and suffix1 to
	 * "_V.dat".
	 */
	private void setFilterSuffix(int cameraId, String filter){
		if (cameraId==0) {
			lblFilename1.setText(filenameTag + "(*_" + filter + ".dat)");
			suffix1 = "_" + filter + ".dat";
		}
		else {
			lblFilename2.setText(filenameTag + "(*_" + filter + ".dat)");
			suffix2 = "_" + filter + ".dat";
		}
	}

	/**
	 * Index 0 returns camera 1's suffix and any other index returns camera 2's.
	 */
	private String getFilterSuffix(int cameraId){
		if (cameraId==0)
			return suffix1;
		else
			return suffix2;
	}

	/**
	 * Resets both bars to 0 out of 100 and labels them. The recording display is switched on only
	 * when rec was true at the start.
	 */
	@Override
	public void informStartAcquisition(boolean isRecording){
		progressBar.setValue(0);
		progressBar.setMaximum(100);
		progressBar.setString("Performing acquisition");
		progressBar_1.setValue(0);
		progressBar_1.setMaximum(100);
		progressBar_1.setString("Performing acquisition");
		// isRecording is kept in a superclass field so that informStopAcquisition knows whether it
		// must also switch the recording display off.
		this.isRecording = isRecording;
		if (isRecording){
			informStartRecording();
		}
	}

	/**
	 * Re-enables the settings fields when an acquisition ends and resets both bars. It also stops
	 * the recording display if recording was started.
	 */
	@Override
	public void informStopAcquisition(){
		// In single-camera mode only the selected camera's fields come back; in either two-camera
		// mode both flags are true. For example, with single mode on camera 2 this is
		// actionSetEnabled(false, true).
		actionSetEnabled(isCam1 || !rdbtnSingleCamera.isSelected(), isCam2 || !rdbtnSingleCamera.isSelected());
		progressBar.setValue(0);
		progressBar.setString("Acquisition stopped");
		progressBar_1.setValue(0);
		progressBar_1.setString("Acquisition stopped");
		if (isRecording)
			informStopRecording();
	}

	/**
	 * These two methods forward the recording state to the superclass's display.
	 */
	@Override
	public void informStartRecording(){
		display.setRecordingEnabled(true);
	}

	@Override
	public void informStopRecording(){
		display.setRecordingEnabled(false);
	}

	/**
	 * Only the synchronous-side bar is updated. For example, n 25 and nmax 200 give 12 (after
	 * truncation) and the text "Acquired frames 25 of 200".
	 */
	public void showProgress(int n, int nmax){
		// With nmax 0 the double division gives infinity or NaN, which the int cast turns into
		// Integer.MAX_VALUE or 0, and the bar's model then clamps the value into its range.
		progressBar.setValue((int)(n*100./nmax));
		progressBar.setString("Acquired frames " + n + " of " + nmax);
	}

}
