/*
 * Builds a Swing control window for a two-camera acquisition setup and keeps each camera's chosen
 * settings in fields of this panel. The constructor makes a frame whose content pane is this
 * panel, then assembles four sub-panels; each builder method also stores its widgets in fields.
 * The camera-usage radio buttons call the mode action methods, which switch start/stop buttons on
 * and off and use actionSetEnabled to switch each camera's inputs. Combo listeners turn a selected
 * label into an index through getSelectedModeIndex. While the common-settings checkboxes are
 * ticked, binning, encoding, shutter and readout choices, and exposure and frame-rate text
 * confirmed with Enter, are copied from one camera to the other.
 */
package alleRa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A JPanel that is itself the frame's content pane, so layout and children set through
 * frame.getContentPane() land on this object. State lives in instance fields, which the listeners
 * read and write when they run on the event dispatch thread.
 */
public class ObserverPanel extends JPanel {
	/**
	 * Preferred size in pixels of the left side of the split pane, which holds all four
	 * sub-panels; the right side is an empty panel.
	 */
	private static final int MIN_PANEL_WIDTH = 750;
	private static final int MIN_PANEL_HEIGHT = 850;
	private static final String CAM_SYS = "Camera System: (twin) Andor sCMOS Zyla 5.5";
	/**
	 * Shared fonts: TITLE_FONT and SUBTITLE_FONT for headings, LABEL_FONT for row captions,
	 * DATA_FONT for read-only status values and CAMID_FONT for the camera column headers.
	 */
	private static final Font TITLE_FONT = new Font("Tahoma", Font.BOLD, 16);
	private static final Font SUBTITLE_FONT = new Font("Tahoma", Font.BOLD, 15);
	private static final Font LABEL_FONT = new Font("Tahoma", Font.BOLD, 13);
	private static final Font DATA_FONT = new Font("Tahoma", Font.ITALIC, 13);
	private static final Font CAMID_FONT = new Font("Tahoma", Font.BOLD | Font.ITALIC, 13);
	
	
	/**
	 * Created in the constructor; initialize adds every component through frame.getContentPane(),
	 * which returns this panel.
	 */
	private JFrame frame;
	private JTextField textFieldObjectName;
	
	//// resources panel ////
	private final String CAM1_ID = " CAM_1 ";
	/**
	 * Camera labels padded with a space on each side. The single-camera combo holds these exact
	 * strings and actionUseCam compares them with equals, so the padding must be the same on both
	 * sides of that comparison.
	 */
	private final String CAM2_ID = " CAM_2 ";

	
	//// Acquisition status panel ////
	private JTextField txtSerNoCam1;
	/**
	 * Read-only status fields, one per camera per row, filled once from the stat* strings when the
	 * status panel is built.
	 */
	private JTextField txtSerNoCam2;
	private JTextField txtStatusCam1;
	private JTextField txtStatusCam2;
	private JTextField textTempCam1;
	private JTextField textTempCam2;
	
	//// observation panel ////
	private final ButtonGroup buttonGroupCamerasUse = new ButtonGroup();
	/**
	 * Each group keeps exactly one of its three radio buttons selected: camera usage in one group,
	 * acquisition mode in the other.
	 */
	private final ButtonGroup buttonGroupAcquisMode = new ButtonGroup();
	/**
	 * The limit inputs start read-only; only the matching acquisition-mode radio button makes one
	 * of them editable.
	 */
	private JTextField textFieldFramesLimit;
	private JTextField textFieldObservationType;
	private JTextField textFieldDurationLimit;
	/**
	 * Chooses CAM1_ID or CAM2_ID; it is enabled only while single-camera mode is selected.
	 */
	private JComboBox comboBoxSingleCamera;

	//// or Acquisition status panel ////
	private JCheckBox chckbxCameraCommonSet;
	/**
	 * These checkboxes set the two forced-common flags; single-camera mode disables them.
	 */
	private JCheckBox chckbxAcquisCommonSet;

	//// acquisition panel ////
	private JButton btnStartSynchroCams;
	/**
	 * The mode action methods switch the enabled state of these buttons together.
	 */
	private JButton btnStopSynchroCams;
	private JButton btnStartBothCams;
	private JButton btnStopBothCams;
	private JButton btnStartCam1;
	private JButton btnStopCam1;
	private JButton btnStartCam2;
	private JButton btnStopCam2;

	//// or Acquisition status panel ////
	private JComboBox comboBoxBinningCam1;
	/**
	 * Per-camera setting widgets. actionSetEnabled switches the cam 1 set and the cam 2 set
	 * independently. Exposure mode has a widget for cam 1 only.
	 */
	private JComboBox comboBoxBinningCam2;
	private JComboBox comboBoxFilterCam1;
	private JComboBox comboBoxFilterCam2;
	private JComboBox comboBoxEncodingCam1;
	private JComboBox comboBoxEncodingCam2;
	private JComboBox comboBoxExpmodeCam1;
	private JComboBox comboBoxShutterCam1;
	private JComboBox comboBoxShutterCam2;
	private JTextField textFieldExposureCam1;
	private JTextField textFieldExposureCam2;
	private JTextField textFieldFramerateCam1;
	private JTextField textFieldFramerateCam2;
	private JComboBox comboBoxReadoutCam1;
	private JComboBox comboBoxReadoutCam2;

	//// observation panel ////
	private boolean isCam1 = true;
	/**
	 * Camera driven in single-camera mode. The defaults match CAM1_ID, the first item of the
	 * single-camera combo, and actionUseCam keeps exactly one of the two true.
	 */
	private boolean isCam2 = false;

	//// Acquisition status panel ////
	private String statSftIdCam1 = " SFT-1000 ";
	/**
	 * Initial texts for the status fields, padded with spaces like the camera IDs. They are copied
	 * into the fields once, when the status panel is built.
	 */
	private String statSftIdCam2 = " SFT-1001 ";
	private String statReadyCam1 = " Open - OK ";
	private String statReadyCam2 = " Open - OK ";
	private String statTempCam1 = " 0.0 ";
	private String statTempCam2 = " 0.0 ";
	/**
	 * The pattern has a space at each end, so each timestamp is 21 characters: 10 for the date,
	 * one space, 8 for the time, plus the two padding spaces. formatter must stay declared above
	 * the two statUpdate fields, because a later declaration would be an illegal forward reference
	 * in their initializers.
	 */
	private DateTimeFormatter formatter = DateTimeFormatter.ofPattern(" yyyy-MM-dd HH:mm:ss ");
	/**
	 * Both timestamps are read from the UTC clock when the panel object is created, matching the
	 * "Updated (UTC)" row label.
	 */
	private String statUpdateCam1 = LocalDateTime.now(Clock.systemUTC()).format(formatter);
	private String statUpdateCam2 = LocalDateTime.now(Clock.systemUTC()).format(formatter);

	

	//// acquisition panel ////
	private final String[] MODE_BINNING = {"1 x 1", "2 x 2", "3 x 3"};
	/**
	 * Display labels for each setting. The combos are built from these same arrays, so
	 * getSelectedModeIndex can map a selected label back to its position. Array order defines the
	 * stored index; for example, "2 x 2" is index 1 of MODE_BINNING.
	 */
	private final String[] MODE_ENCODING = {"16-bit", "Mono12", "Packed 12"};
	private final String[] MODE_SHUTTER = {"GLOBAL", "ROLLING"};
	private final String[] MODE_READOUT = {"2x280 MHz", "2x100 MHz"};
	private final String[] MODE_FILTER = {"no", "R", "I"};
	private final String[] MODE_EXPMODE = {"OBJECT", "BIAS", "DARK"};
	/**
	 * Set by the camera-settings checkbox. Each binning, encoding, shutter and readout listener
	 * reads it at event time to decide whether to mirror the choice to the other camera.
	 */
	private boolean isForcedCommonCamSetting = false;
	/**
	 * Position of each camera's current choice in its MODE_ array; 0 matches the combos' initial
	 * first item. The binning, encoding, shutter, readout and filter listeners update their pairs.
	 */
	private int indxBinningCam1 = 0;
	private int indxBinningCam2 = 0;
	private int indxEncodingCam1 = 0;
	private int indxEncodingCam2 = 0;
	private int indxShutterCam1 = 0;
	private int indxShutterCam2 = 0;
	private int indxReadoutCam1 = 0;
	private int indxReadoutCam2 = 0;
	private int indxFilterCam1 = 0;
	private int indxFilterCam2 = 0;
	private int indxExpmodeCam1 = 0;
	private int indxExpmodeCam2 = 0;
	/**
	 * Set by the acquisition checkbox; the exposure and frame-rate field listeners copy text
	 * across only while it is true.
	 */
	private boolean isForcedCommonAcqSetting = false;
	/**
	 * Initial exposure texts in seconds and frame-rate texts in frames per second, going by the
	 * field labels. They are held as strings and shown without parsing.
	 */
	private String frameExposCam1 = "0.023";
	private String frameExposCam2 = "0.050";
	private String framesRateCam1 = "30.254";
	private String framesRateCam2 = "16.652";
	private JTextField txtTime1;
	private JTextField txtTime2;
	/**
	 * Create the application.
	 */
	public ObserverPanel() {
		// Frame at position (100,100), 1100 by 850 pixels. With EXIT_ON_CLOSE, closing it ends the
		// JVM.
		frame = new JFrame();
		frame.setBounds(100, 100, 1100, 850);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The content pane must be this panel before initialize runs, because initialize adds
		// everything through frame.getContentPane(). For the same reason the next line sets this
		// panel's own layout.
		frame.setContentPane(this);
		frame.getContentPane().setLayout(new BorderLayout(0, 0));
		// Builds all widgets; every field that holds a widget stays null until this returns.
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		// Top-level layout: the title on the north edge and a split pane filling the rest.
		JLabel lblTitle = new JLabel(CAM_SYS);
		lblTitle.setFont(TITLE_FONT);
		frame.getContentPane().add(lblTitle, BorderLayout.NORTH);
		
		JSplitPane splitPane = new JSplitPane();
		frame.getContentPane().add(splitPane, BorderLayout.CENTER);
		
		// The left side stacks controls (north), a settings panel (center) and status (south); the
		// settings panel in turn stacks observation setup above camera settings.
		JPanel panelLeft = new JPanel();
		panelLeft.setPreferredSize(new Dimension(MIN_PANEL_WIDTH, MIN_PANEL_HEIGHT));
		splitPane.setLeftComponent(panelLeft);
		panelLeft.setLayout(new BorderLayout(0, 0));
		
		
		// Listeners created in one builder refer to fields set in another, for example the usage
		// buttons touch the checkboxes built later. This works because those listeners fire only
		// on user input, which comes after initialize has set every field.
		JPanel panelControls = panelAcquisitionControls();
		panelLeft.add(panelControls, BorderLayout.NORTH);
		
		
		JPanel panelSettings = new JPanel();
		panelSettings.setLayout(new BorderLayout(0, 0));
		panelLeft.add(panelSettings, BorderLayout.CENTER);
		
		JPanel panelObservationSetup = panelObservationSettings();
		panelSettings.add(panelObservationSetup, BorderLayout.NORTH);
		
		JPanel panelCamSysSettings = panelCameraAcquisitionSettings();
		panelSettings.add(panelCamSysSettings, BorderLayout.CENTER);
		
		JPanel panelStatus = panelCameraSystemStatus();
		panelLeft.add(panelStatus, BorderLayout.SOUTH);
		
		JPanel panelRight = new JPanel();
		// A new JPanel starts with a FlowLayout, so this cast holds; the zero gaps leave the empty
		// right panel without padding.
		FlowLayout flowLayout = (FlowLayout) panelRight.getLayout();
		flowLayout.setVgap(0);
		flowLayout.setHgap(0);
		splitPane.setRightComponent(panelRight);
	}

	/**
	 * Builds the read-only status grid: one caption column and one column per camera, with
	 * 200-pixel padding columns on either side. It stores the status fields and filter combos in
	 * fields and returns the panel.
	 */
	private JPanel panelCameraSystemStatus() {
		JPanel panelStatus = new JPanel();
		GridBagLayout gbl_panelStatus = new GridBagLayout();
		// Five columns: 0 and 4 are fixed padding, 1 holds captions, and 2 and 3 hold cam 1 and
		// cam 2. Columns 2 and 3 have weight 1.0, so they take all extra width.
		gbl_panelStatus.columnWidths = new int[]{200, 0, 0, 0, 200};
		// Rows 0 to 7 are used; zero minimum heights let each row take its components' preferred
		// height.
		gbl_panelStatus.rowHeights = new int[9];
		gbl_panelStatus.columnWeights = new double[]{0.0, 0.0, 1.0, 1.0, 0.0};
		gbl_panelStatus.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panelStatus.setLayout(gbl_panelStatus);
		
		// Heading at row 0. Rows 1 to 6 hold camera ID, serial, status, filter, temperature and
		// update time, each with cam 1 in column 2 and cam 2 in column 3.
		JLabel lblCamerasStatus = new JLabel("Cameras status");
		lblCamerasStatus.setFont(SUBTITLE_FONT);
		GridBagConstraints gbc_lblCamerasStatus = new GridBagConstraints();
		gbc_lblCamerasStatus.anchor = GridBagConstraints.WEST;
		// Spans all five columns, so the heading sits at the left edge above the whole grid.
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
		// Shows statSftIdCam1 as set by the field initializer; nothing in this class writes to
		// this field later.
		txtSerNoCam1.setText(statSftIdCam1);
		// Kept white although read-only, so status values don't take the look-and-feel's
		// non-editable background.
		txtSerNoCam1.setBackground(Color.WHITE);
		txtSerNoCam1.setEditable(false);
		GridBagConstraints gbc_txtSerNoCam1 = new GridBagConstraints();
		gbc_txtSerNoCam1.anchor = GridBagConstraints.EAST;
		gbc_txtSerNoCam1.insets = new Insets(0, 0, 5, 5);
		gbc_txtSerNoCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtSerNoCam1.gridx = 2;
		gbc_txtSerNoCam1.gridy = 2;
		panelStatus.add(txtSerNoCam1, gbc_txtSerNoCam1);
		// Ten columns set the preferred width; the HORIZONTAL fill then stretches the field to the
		// column width.
		txtSerNoCam1.setColumns(10);
		
		txtSerNoCam2 = new JTextField();
		txtSerNoCam2.setHorizontalAlignment(SwingConstants.TRAILING);
		txtSerNoCam2.setFont(DATA_FONT);
		txtSerNoCam2.setText(statSftIdCam2);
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
		
		// Status rows use the same read-only, right-aligned, white pattern as the serial rows.
		txtStatusCam1 = new JTextField();
		txtStatusCam1.setHorizontalAlignment(SwingConstants.TRAILING);
		txtStatusCam1.setFont(DATA_FONT);
		txtStatusCam1.setText(statReadyCam1);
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
		txtStatusCam2.setText(statReadyCam2);
		txtStatusCam2.setBackground(Color.WHITE);
		txtStatusCam2.setEditable(false);
		GridBagConstraints gbc_txtStatusCam2 = new GridBagConstraints();
		gbc_txtStatusCam2.insets = new Insets(0, 0, 5, 5);
		gbc_txtStatusCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_txtStatusCam2.gridx = 3;
		gbc_txtStatusCam2.gridy = 3;
		panelStatus.add(txtStatusCam2, gbc_txtStatusCam2);
		txtStatusCam2.setColumns(10);
		
		// The filter row sits in the status panel but is an editable choice, unlike the read-only
		// fields around it.
		JLabel lblFilter = new JLabel("Filter");
		lblFilter.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblFilter = new GridBagConstraints();
		gbc_lblFilter.anchor = GridBagConstraints.WEST;
		gbc_lblFilter.insets = new Insets(0, 0, 5, 5);
		gbc_lblFilter.gridx = 1;
		gbc_lblFilter.gridy = 4;
		panelStatus.add(lblFilter, gbc_lblFilter);
		lblFilter.setFont(LABEL_FONT);
		
		comboBoxFilterCam1 = new JComboBox();
		GridBagConstraints gbc_comboBoxFilterCam1 = new GridBagConstraints();
		gbc_comboBoxFilterCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxFilterCam1.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxFilterCam1.gridx = 2;
		gbc_comboBoxFilterCam1.gridy = 4;
		panelStatus.add(comboBoxFilterCam1, gbc_comboBoxFilterCam1);
		// The listener is attached before setModel; each later selection by the user recomputes
		// indxFilterCam1.
		comboBoxFilterCam1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Filter choices are never mirrored: the null partner and the false flag make
				// getSelectedModeIndex only compute the index.
				indxFilterCam1 = getSelectedModeIndex(MODE_FILTER, (String)comboBoxFilterCam1.getSelectedItem(), null, false);
			}
		});
		comboBoxFilterCam1.setBackground(Color.WHITE);
		comboBoxFilterCam1.setForeground(Color.BLUE);
		// The model comes from MODE_FILTER, so the selected item is always one of its labels,
		// which the index lookup depends on.
		comboBoxFilterCam1.setModel(new DefaultComboBoxModel(MODE_FILTER));
		
		comboBoxFilterCam2 = new JComboBox();
		GridBagConstraints gbc_comboBoxFilterCam2 = new GridBagConstraints();
		gbc_comboBoxFilterCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxFilterCam2.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxFilterCam2.gridx = 3;
		gbc_comboBoxFilterCam2.gridy = 4;
		panelStatus.add(comboBoxFilterCam2, gbc_comboBoxFilterCam2);
		comboBoxFilterCam2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				indxFilterCam2 = getSelectedModeIndex(MODE_FILTER, (String)comboBoxFilterCam2.getSelectedItem(), null, false);
			}
		});
		comboBoxFilterCam2.setBackground(Color.WHITE);
		comboBoxFilterCam2.setForeground(Color.BLUE);
		comboBoxFilterCam2.setModel(new DefaultComboBoxModel(MODE_FILTER));
		
		JLabel lblTempCameras = new JLabel("Temperature [C]");
		lblTempCameras.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblTempCameras = new GridBagConstraints();
		gbc_lblTempCameras.anchor = GridBagConstraints.EAST;
		gbc_lblTempCameras.insets = new Insets(0, 0, 5, 5);
		gbc_lblTempCameras.gridx = 1;
		gbc_lblTempCameras.gridy = 5;
		panelStatus.add(lblTempCameras, gbc_lblTempCameras);
		
		// Temperature text from statTempCam1, shown as-is; the row caption gives the unit as
		// degrees C.
		textTempCam1 = new JTextField();
		textTempCam1.setEditable(false);
		textTempCam1.setBackground(Color.WHITE);
		textTempCam1.setHorizontalAlignment(SwingConstants.TRAILING);
		textTempCam1.setFont(DATA_FONT);
		textTempCam1.setText(statTempCam1);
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
		textTempCam2.setText(statTempCam2);
		textTempCam2.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_textTempCam2 = new GridBagConstraints();
		gbc_textTempCam2.insets = new Insets(0, 0, 5, 5);
		gbc_textTempCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_textTempCam2.gridx = 3;
		gbc_textTempCam2.gridy = 5;
		panelStatus.add(textTempCam2, gbc_textTempCam2);
		textTempCam2.setColumns(10);
		
		JLabel lblUpdated = new JLabel("Updated (UTC)");
		lblUpdated.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblUpdated = new GridBagConstraints();
		gbc_lblUpdated.anchor = GridBagConstraints.WEST;
		gbc_lblUpdated.insets = new Insets(0, 0, 5, 5);
		gbc_lblUpdated.gridx = 1;
		gbc_lblUpdated.gridy = 6;
		panelStatus.add(lblUpdated, gbc_lblUpdated);
		
		// Shows the UTC timestamp taken when the panel object was created.
		txtTime1 = new JTextField();
		txtTime1.setHorizontalAlignment(SwingConstants.TRAILING);
		txtTime1.setText(statUpdateCam1);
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
		txtTime2.setText(statUpdateCam2);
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
		
		// The separator at row 7 spans all five columns and ends the status block with 10 pixels
		// above and below.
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

	/**
	 * Builds the observation setup grid: exposure mode, object name and observation type on the
	 * left; camera-usage radio buttons in columns 4 and 5; acquisition-mode radio buttons in
	 * column 7 with their limit fields in column 8.
	 */
	private JPanel panelObservationSettings() {
		JPanel panelObservationSetup = new JPanel();
		GridBagLayout gbl_panelObservationSetup = new GridBagLayout();
		gbl_panelObservationSetup.columnWidths = new int[]{30, 156, 197, 30, 30, 50, 30, 50, 60};
		// Five zero row heights are given although rows 0 to 5 are used; GridBagLayout adds the
		// extra row that the separator needs.
		gbl_panelObservationSetup.rowHeights = new int[5];
		gbl_panelObservationSetup.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		gbl_panelObservationSetup.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
		panelObservationSetup.setLayout(gbl_panelObservationSetup);
		
		// The heading spans all nine columns at row 0.
		JLabel lblObservationSetup = new JLabel("Observation setup");
		lblObservationSetup.setFont(SUBTITLE_FONT);
		GridBagConstraints gbc_lblObservationSetup = new GridBagConstraints();
		gbc_lblObservationSetup.gridwidth = 9;
		gbc_lblObservationSetup.anchor = GridBagConstraints.WEST;
		gbc_lblObservationSetup.insets = new Insets(5, 5, 5, 0);
		gbc_lblObservationSetup.gridx = 0;
		gbc_lblObservationSetup.gridy = 0;
		panelObservationSetup.add(lblObservationSetup, gbc_lblObservationSetup);
		
		// The usage caption spans columns 3 and 4 at row 1. Its radio buttons go in column 4 below
		// it: synchronised in row 2, separate in row 3, single in row 4.
		JLabel lblCamerasUse = new JLabel("Cameras use:");
		lblCamerasUse.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblCamerasUse = new GridBagConstraints();
		gbc_lblCamerasUse.insets = new Insets(0, 0, 5, 5);
		gbc_lblCamerasUse.gridwidth = 2;
		gbc_lblCamerasUse.anchor = GridBagConstraints.WEST;
		gbc_lblCamerasUse.gridx = 3;
		gbc_lblCamerasUse.gridy = 1;
		panelObservationSetup.add(lblCamerasUse, gbc_lblCamerasUse);
		
		JRadioButton rdbtnSingleCamera = new JRadioButton("Single camera");
		// Clicking runs actionSingleCamera, which reads whatever isCam1 and isCam2 the
		// single-camera combo last left.
		rdbtnSingleCamera.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionSingleCamera();
			}
		});
		
		JLabel lblExposureMode = new JLabel("Exposure mode");
		GridBagConstraints gbc_lblExposureMode = new GridBagConstraints();
		gbc_lblExposureMode.anchor = GridBagConstraints.WEST;
		gbc_lblExposureMode.insets = new Insets(0, 0, 5, 5);
		gbc_lblExposureMode.gridx = 1;
		gbc_lblExposureMode.gridy = 2;
		panelObservationSetup.add(lblExposureMode, gbc_lblExposureMode);
		lblExposureMode.setFont(LABEL_FONT);
		

		// Exposure mode has a combo for cam 1 only; actionSetEnabled switches it together with the
		// other cam 1 inputs.
		comboBoxExpmodeCam1 = new JComboBox();
		GridBagConstraints gbc_comboBoxExpmodeCam1 = new GridBagConstraints();
		gbc_comboBoxExpmodeCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxExpmodeCam1.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxExpmodeCam1.gridx = 2;
		gbc_comboBoxExpmodeCam1.gridy = 2;
		panelObservationSetup.add(comboBoxExpmodeCam1, gbc_comboBoxExpmodeCam1);
		comboBoxExpmodeCam1.setBackground(Color.WHITE);
		comboBoxExpmodeCam1.setForeground(Color.BLUE);
		comboBoxExpmodeCam1.setModel(new DefaultComboBoxModel(MODE_EXPMODE));
		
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
		// A 150-column preferred width can make column 2 wider than its 197-pixel minimum, because
		// GridBagLayout sizes a column to at least its widest preferred component.
		textFieldObjectName.setColumns(150);
		
		JLabel lblObservationType = new JLabel("Observation type:");
		lblObservationType.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblObservationType = new GridBagConstraints();
		gbc_lblObservationType.insets = new Insets(0, 0, 5, 5);
		gbc_lblObservationType.anchor = GridBagConstraints.WEST;
		gbc_lblObservationType.gridx = 1;
		gbc_lblObservationType.gridy = 4;
		panelObservationSetup.add(lblObservationType, gbc_lblObservationType);
		
		// Plain text input, editable from the start, placed below the object name.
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
		
		// Added to the usage group after its listener is attached; the group keeps one of the
		// three usage buttons selected.
		buttonGroupCamerasUse.add(rdbtnSingleCamera);
		GridBagConstraints gbc_rdbtnSingleCamera = new GridBagConstraints();
		gbc_rdbtnSingleCamera.anchor = GridBagConstraints.WEST;
		gbc_rdbtnSingleCamera.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnSingleCamera.gridx = 4;
		gbc_rdbtnSingleCamera.gridy = 4;
		panelObservationSetup.add(rdbtnSingleCamera, gbc_rdbtnSingleCamera);
		
		comboBoxSingleCamera = new JComboBox();
		comboBoxSingleCamera.setBackground(Color.WHITE);
		comboBoxSingleCamera.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JComboBox cb = (JComboBox)e.getSource();
				String camName = (String)cb.getSelectedItem();
				// The combo holds only CAM1_ID and CAM2_ID, so the label passed on always matches
				// one of the two branches in actionUseCam.
				actionUseCam(camName);
			}
		});
		// Starts disabled because synchronised use is the default; only actionSingleCamera turns
		// it on.
		comboBoxSingleCamera.setEnabled(false);
		comboBoxSingleCamera.setForeground(Color.BLUE);
		// CAM1_ID, the first item, is selected by default, matching isCam1 = true and isCam2 =
		// false.
		comboBoxSingleCamera.setModel(new DefaultComboBoxModel(new String[] {CAM1_ID, CAM2_ID}));
		GridBagConstraints gbc_comboBoxSingleCamera = new GridBagConstraints();
		gbc_comboBoxSingleCamera.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxSingleCamera.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxSingleCamera.gridx = 5;
		gbc_comboBoxSingleCamera.gridy = 4;
		panelObservationSetup.add(comboBoxSingleCamera, gbc_comboBoxSingleCamera);
		
		// Both cameras with separate start; a click runs actionBothCamsSeparate.
		JRadioButton rdbtnBothCamsSeparate = new JRadioButton("Both, separate start");
		rdbtnBothCamsSeparate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionBothCamsSeparate();
			}
		});
		buttonGroupCamerasUse.add(rdbtnBothCamsSeparate);
		GridBagConstraints gbc_rdbtnBothCamsSeparate = new GridBagConstraints();
		gbc_rdbtnBothCamsSeparate.gridwidth = 2;
		gbc_rdbtnBothCamsSeparate.anchor = GridBagConstraints.WEST;
		gbc_rdbtnBothCamsSeparate.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnBothCamsSeparate.gridx = 4;
		gbc_rdbtnBothCamsSeparate.gridy = 3;
		panelObservationSetup.add(rdbtnBothCamsSeparate, gbc_rdbtnBothCamsSeparate);
		
		// Synchronised use of both cameras; this is the selection at start-up.
		JRadioButton rdbtnBothCamsSynchronised = new JRadioButton("Both, synchronised");
		rdbtnBothCamsSynchronised.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				actionBothCamsSynchroneous();
			}
		});
		
		// setSelected fires no ActionEvent, so actionBothCamsSynchroneous does not run at
		// start-up. Instead, the builders set the same initial states directly: per-camera and
		// both-camera buttons off, single-camera combo off, everything else on.
		rdbtnBothCamsSynchronised.setSelected(true);
		buttonGroupCamerasUse.add(rdbtnBothCamsSynchronised);
		GridBagConstraints gbc_rdbtnBothCamsSynchronised = new GridBagConstraints();
		gbc_rdbtnBothCamsSynchronised.gridwidth = 2;
		gbc_rdbtnBothCamsSynchronised.anchor = GridBagConstraints.WEST;
		gbc_rdbtnBothCamsSynchronised.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnBothCamsSynchronised.gridx = 4;
		gbc_rdbtnBothCamsSynchronised.gridy = 2;
		panelObservationSetup.add(rdbtnBothCamsSynchronised, gbc_rdbtnBothCamsSynchronised);
		
		// The acquisition-mode caption spans columns 6 to 8. The radio buttons sit in column 7,
		// with their limit fields in column 8 of the same rows.
		JLabel lblAcquisitionMode = new JLabel("Acquisition mode:");
		lblAcquisitionMode.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblAcquisitionMode = new GridBagConstraints();
		gbc_lblAcquisitionMode.insets = new Insets(0, 0, 5, 0);
		gbc_lblAcquisitionMode.gridwidth = 3;
		gbc_lblAcquisitionMode.anchor = GridBagConstraints.WEST;
		gbc_lblAcquisitionMode.gridx = 6;
		gbc_lblAcquisitionMode.gridy = 1;
		panelObservationSetup.add(lblAcquisitionMode, gbc_lblAcquisitionMode);
		
		JRadioButton rdbtnUntilStopPressed = new JRadioButton("Until stop pressed");
		rdbtnUntilStopPressed.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Open-ended acquisition: neither limit field can be edited.
				textFieldFramesLimit.setEditable(false);
				textFieldDurationLimit.setEditable(false);
			}
		});
		// Default acquisition mode. As with the usage buttons, no ActionEvent fires here, and both
		// limit fields are already built non-editable to match.
		rdbtnUntilStopPressed.setSelected(true);
		buttonGroupAcquisMode.add(rdbtnUntilStopPressed);
		GridBagConstraints gbc_rdbtnUntilStopPressed = new GridBagConstraints();
		gbc_rdbtnUntilStopPressed.anchor = GridBagConstraints.WEST;
		gbc_rdbtnUntilStopPressed.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnUntilStopPressed.gridx = 7;
		gbc_rdbtnUntilStopPressed.gridy = 2;
		panelObservationSetup.add(rdbtnUntilStopPressed, gbc_rdbtnUntilStopPressed);
		
		JRadioButton rdbtnFramesLimited = new JRadioButton("Frames number limit");
		rdbtnFramesLimited.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only the frame-count limit can be typed; the duration field is locked, so one
				// limit at a time is active.
				textFieldFramesLimit.setEditable(true);
				textFieldDurationLimit.setEditable(false);
			}
		});
		buttonGroupAcquisMode.add(rdbtnFramesLimited);
		GridBagConstraints gbc_rdbtnFramesLimited = new GridBagConstraints();
		gbc_rdbtnFramesLimited.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnFramesLimited.anchor = GridBagConstraints.WEST;
		gbc_rdbtnFramesLimited.gridx = 7;
		gbc_rdbtnFramesLimited.gridy = 3;
		panelObservationSetup.add(rdbtnFramesLimited, gbc_rdbtnFramesLimited);
		
		// The limit fields are created after the radio listeners that use them; the listeners read
		// the fields when clicked, and by then the fields are set.
		textFieldFramesLimit = new JTextField();
		textFieldFramesLimit.setEditable(false);
		textFieldFramesLimit.setForeground(Color.BLUE);
		GridBagConstraints gbc_textFieldFramesLimit = new GridBagConstraints();
		gbc_textFieldFramesLimit.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldFramesLimit.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldFramesLimit.gridx = 8;
		gbc_textFieldFramesLimit.gridy = 3;
		panelObservationSetup.add(textFieldFramesLimit, gbc_textFieldFramesLimit);
		textFieldFramesLimit.setColumns(10);
		
		JRadioButton rdbtnDurationLimited = new JRadioButton("Duration limit [min]");
		rdbtnDurationLimited.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only the duration limit, in minutes per the button text, can be typed; the
				// frame-count field is locked.
				textFieldFramesLimit.setEditable(false);
				textFieldDurationLimit.setEditable(true);
			}
		});
		buttonGroupAcquisMode.add(rdbtnDurationLimited);
		GridBagConstraints gbc_rdbtnDurationLimited = new GridBagConstraints();
		gbc_rdbtnDurationLimited.anchor = GridBagConstraints.WEST;
		gbc_rdbtnDurationLimited.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnDurationLimited.gridx = 7;
		gbc_rdbtnDurationLimited.gridy = 4;
		panelObservationSetup.add(rdbtnDurationLimited, gbc_rdbtnDurationLimited);
		
		textFieldDurationLimit = new JTextField();
		textFieldDurationLimit.setEditable(false);
		textFieldDurationLimit.setForeground(Color.BLUE);
		GridBagConstraints gbc_textFieldDurationLimit = new GridBagConstraints();
		gbc_textFieldDurationLimit.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldDurationLimit.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldDurationLimit.gridx = 8;
		gbc_textFieldDurationLimit.gridy = 4;
		panelObservationSetup.add(textFieldDurationLimit, gbc_textFieldDurationLimit);
		textFieldDurationLimit.setColumns(10);
		
		// The separator at row 5 spans all nine columns and ends the block.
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

	/**
	 * Builds camera settings in columns 1 to 3 and acquisition settings in columns 7 to 9, with
	 * columns 4 to 6 as spacers. The binning, encoding, shutter and readout combos share one
	 * pattern: the listener stores the index and, while isForcedCommonCamSetting is true, selects
	 * the same index in the other camera's combo.
	 */
	private JPanel panelCameraAcquisitionSettings() {
		JPanel panelCamSysSettings = new JPanel();
		GridBagLayout gbl_panelCamSysSettings = new GridBagLayout();
		// Columns 2, 3, 8 and 9 have weight 1.0, so the two camera columns of each block share
		// extra width; the other columns keep their set widths.
		gbl_panelCamSysSettings.columnWidths = new int[]{50, 140, 0, 0, 30, 0, 50, 0, 0, 0, 30, 0};
		gbl_panelCamSysSettings.rowHeights = new int[7];
		gbl_panelCamSysSettings.columnWeights = new double[]{0.0, 0.0, 1.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_panelCamSysSettings.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		panelCamSysSettings.setLayout(gbl_panelCamSysSettings);
		
		// Heading of the left block at row 0; the right block's heading is added later at column 6
		// of the same row.
		JLabel lblCameraSettings = new JLabel("Camera settings");
		lblCameraSettings.setFont(SUBTITLE_FONT);
		GridBagConstraints gbc_lblCameraSettings = new GridBagConstraints();
		gbc_lblCameraSettings.anchor = GridBagConstraints.WEST;
		gbc_lblCameraSettings.gridwidth = 5;
		gbc_lblCameraSettings.insets = new Insets(5, 5, 5, 5);
		gbc_lblCameraSettings.gridx = 0;
		gbc_lblCameraSettings.gridy = 0;
		panelCamSysSettings.add(lblCameraSettings, gbc_lblCameraSettings);
		
		chckbxCameraCommonSet = new JCheckBox("Force cameras common settings");
		chckbxCameraCommonSet.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ticking sets the flag first and then copies cam 1's current binning, encoding,
				// shutter and readout to cam 2. Unticking only clears the flag, so both cameras
				// keep the values they had.
				if(chckbxCameraCommonSet.isSelected()) {
					isForcedCommonCamSetting = true;
					setCommonCamModes();
				} else {
					isForcedCommonCamSetting = false;
				}
			}
		});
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
		
		// Rows 3 to 6 hold binning, encoding, shutter and readout on the left; exposure is at row
		// 4 and frame rate at row 6 on the right.
		JLabel lblBinning = new JLabel("Binning");
		lblBinning.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblBinning = new GridBagConstraints();
		gbc_lblBinning.anchor = GridBagConstraints.WEST;
		gbc_lblBinning.insets = new Insets(0, 0, 5, 5);
		gbc_lblBinning.gridx = 1;
		gbc_lblBinning.gridy = 3;
		panelCamSysSettings.add(lblBinning, gbc_lblBinning);
		
		comboBoxBinningCam1 = new JComboBox();
		comboBoxBinningCam1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Example: picking "3 x 3" gives index 2. With forcing on, comboBoxBinningCam2 is
				// set to index 2, which fires its own listener, updates indxBinningCam2 and echoes
				// back to this combo. The echo selects the item already shown, and JComboBox skips
				// a nested action event from a combo that is still firing, so the exchange stops
				// there.
				indxBinningCam1 = getSelectedModeIndex(MODE_BINNING, (String)comboBoxBinningCam1.getSelectedItem(), comboBoxBinningCam2, isForcedCommonCamSetting);
			}
		});
		comboBoxBinningCam1.setForeground(Color.BLUE);
		comboBoxBinningCam1.setBackground(Color.WHITE);
		// The model is set after the listener. Its first item, "1 x 1", is selected and matches
		// indxBinningCam1 = 0.
		comboBoxBinningCam1.setModel(new DefaultComboBoxModel(MODE_BINNING));
		GridBagConstraints gbc_comboBoxBinningCam1 = new GridBagConstraints();
		gbc_comboBoxBinningCam1.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxBinningCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxBinningCam1.gridx = 2;
		gbc_comboBoxBinningCam1.gridy = 3;
		panelCamSysSettings.add(comboBoxBinningCam1, gbc_comboBoxBinningCam1);
		
		comboBoxBinningCam2 = new JComboBox();
		comboBoxBinningCam2.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same as the cam 1 listener with the roles swapped, so either camera can lead
				// while forcing is on.
				indxBinningCam2 = getSelectedModeIndex(MODE_BINNING, (String)comboBoxBinningCam2.getSelectedItem(), comboBoxBinningCam1, isForcedCommonCamSetting);
			}
		});
		comboBoxBinningCam2.setBackground(Color.WHITE);
		comboBoxBinningCam2.setForeground(Color.BLUE);
		comboBoxBinningCam2.setModel(new DefaultComboBoxModel(MODE_BINNING));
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
		comboBoxEncodingCam1.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent e) {
				// Encoding example: "Mono12" maps to index 1, which is mirrored to the cam 2 combo
				// while forcing is on.
				indxEncodingCam1 = getSelectedModeIndex(MODE_ENCODING, (String)comboBoxEncodingCam1.getSelectedItem(), comboBoxEncodingCam2, isForcedCommonCamSetting);
			}
		});
		comboBoxEncodingCam1.setBackground(Color.WHITE);
		comboBoxEncodingCam1.setForeground(Color.BLUE);
		comboBoxEncodingCam1.setModel(new DefaultComboBoxModel(MODE_ENCODING));
		GridBagConstraints gbc_comboBoxEncodingCam1 = new GridBagConstraints();
		gbc_comboBoxEncodingCam1.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxEncodingCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxEncodingCam1.gridx = 2;
		gbc_comboBoxEncodingCam1.gridy = 4;
		panelCamSysSettings.add(comboBoxEncodingCam1, gbc_comboBoxEncodingCam1);
		
		comboBoxEncodingCam2 = new JComboBox();	
		comboBoxEncodingCam2.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent e) {
				indxEncodingCam2 = getSelectedModeIndex(MODE_ENCODING, (String)comboBoxEncodingCam2.getSelectedItem(), comboBoxEncodingCam1, isForcedCommonCamSetting);
			}
		});
		comboBoxEncodingCam2.setBackground(Color.WHITE);
		comboBoxEncodingCam2.setForeground(Color.BLUE);
		comboBoxEncodingCam2.setModel(new DefaultComboBoxModel(MODE_ENCODING));
		GridBagConstraints gbc_comboBoxEncodingCam2 = new GridBagConstraints();
		gbc_comboBoxEncodingCam2.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxEncodingCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxEncodingCam2.gridx = 3;
		gbc_comboBoxEncodingCam2.gridy = 4;
		panelCamSysSettings.add(comboBoxEncodingCam2, gbc_comboBoxEncodingCam2);
		
		// Created before the cam 1 field although its listener writes textFieldExposureCam1. The
		// listener reads that field only when Enter is pressed, and by then both fields exist.
		textFieldExposureCam2 = new JTextField();
		textFieldExposureCam2.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent e) {
				// Runs on Enter. With forcing on, the cam 2 text is copied unchanged to cam 1,
				// with no parsing or range check. setText raises no action event, so the copy does
				// not bounce back.
				if(isForcedCommonAcqSetting) {
					String strExposureCam2 = textFieldExposureCam2.getText();
					String strExposureCam1 = strExposureCam2;
					textFieldExposureCam1.setText(strExposureCam1);
				}
			}
		});
		textFieldExposureCam1 = new JTextField();
		textFieldExposureCam1.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same copy in the other direction: cam 1 text to cam 2 on Enter, only while
				// forcing is on.
				if(isForcedCommonAcqSetting) {
					String strExposureCam1 = textFieldExposureCam1.getText();
					String strExposureCam2 = strExposureCam1;
					textFieldExposureCam2.setText(strExposureCam2);
				}
			}
		});
		
		// The exposure label sits in column 7 of row 4, beside the encoding row of the left block.
		JLabel lblFrameExposure = new JLabel("Frame exposure [sec]");
		lblFrameExposure.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblFrameExposure = new GridBagConstraints();
		gbc_lblFrameExposure.anchor = GridBagConstraints.WEST;
		gbc_lblFrameExposure.insets = new Insets(0, 0, 5, 5);
		gbc_lblFrameExposure.gridx = 7;
		gbc_lblFrameExposure.gridy = 4;
		panelCamSysSettings.add(lblFrameExposure, gbc_lblFrameExposure);
		textFieldExposureCam1.setForeground(Color.BLUE);
		textFieldExposureCam1.setHorizontalAlignment(SwingConstants.TRAILING);
		// Starts with frameExposCam1; the field stays editable.
		textFieldExposureCam1.setText(frameExposCam1);
		GridBagConstraints gbc_textFieldExposureCam1 = new GridBagConstraints();
		gbc_textFieldExposureCam1.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldExposureCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldExposureCam1.gridx = 8;
		gbc_textFieldExposureCam1.gridy = 4;
		panelCamSysSettings.add(textFieldExposureCam1, gbc_textFieldExposureCam1);
		textFieldExposureCam1.setColumns(10);
		
		textFieldExposureCam2.setForeground(Color.BLUE);
		textFieldExposureCam2.setText(frameExposCam2);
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
		comboBoxShutterCam1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Shutter example: for "ROLLING", the first entry "GLOBAL" does not contain it, so
				// the scan moves on and returns 1.
				indxShutterCam1 = getSelectedModeIndex(MODE_SHUTTER, (String)comboBoxShutterCam1.getSelectedItem(), comboBoxShutterCam2, isForcedCommonCamSetting);
			}
		});
		comboBoxShutterCam1.setBackground(Color.WHITE);
		comboBoxShutterCam1.setForeground(Color.BLUE);
		comboBoxShutterCam1.setModel(new DefaultComboBoxModel(MODE_SHUTTER));
		GridBagConstraints gbc_comboBoxShutterCam1 = new GridBagConstraints();
		gbc_comboBoxShutterCam1.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxShutterCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxShutterCam1.gridx = 2;
		gbc_comboBoxShutterCam1.gridy = 5;
		panelCamSysSettings.add(comboBoxShutterCam1, gbc_comboBoxShutterCam1);
		
		comboBoxShutterCam2 = new JComboBox();
		comboBoxShutterCam2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				indxShutterCam2 = getSelectedModeIndex(MODE_SHUTTER, (String)comboBoxShutterCam2.getSelectedItem(), comboBoxShutterCam1, isForcedCommonCamSetting);
			}
		});
		comboBoxShutterCam2.setBackground(Color.WHITE);
		comboBoxShutterCam2.setForeground(Color.BLUE);
		comboBoxShutterCam2.setModel(new DefaultComboBoxModel(MODE_SHUTTER));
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
		comboBoxReadoutCam1.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent e) {
				// Readout example: "2x100 MHz" gives index 1, and with forcing on the same rate is
				// selected for cam 2.
				indxReadoutCam1 = getSelectedModeIndex(MODE_READOUT, (String)comboBoxReadoutCam1.getSelectedItem(), comboBoxReadoutCam2, isForcedCommonCamSetting);
			}
		});
		comboBoxReadoutCam1.setBackground(Color.WHITE);
		comboBoxReadoutCam1.setForeground(Color.BLUE);
		comboBoxReadoutCam1.setModel(new DefaultComboBoxModel(MODE_READOUT));
		GridBagConstraints gbc_comboBoxReadoutCam1 = new GridBagConstraints();
		gbc_comboBoxReadoutCam1.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxReadoutCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxReadoutCam1.gridx = 2;
		gbc_comboBoxReadoutCam1.gridy = 6;
		panelCamSysSettings.add(comboBoxReadoutCam1, gbc_comboBoxReadoutCam1);
		
		comboBoxReadoutCam2 = new JComboBox();
		comboBoxReadoutCam2.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent e) {
				indxReadoutCam2 = getSelectedModeIndex(MODE_READOUT, (String)comboBoxReadoutCam2.getSelectedItem(), comboBoxReadoutCam1, isForcedCommonCamSetting);
			}
		});
		comboBoxReadoutCam2.setBackground(Color.WHITE);
		comboBoxReadoutCam2.setForeground(Color.BLUE);
		comboBoxReadoutCam2.setModel(new DefaultComboBoxModel(MODE_READOUT));
		GridBagConstraints gbc_comboBoxReadoutCam2 = new GridBagConstraints();
		gbc_comboBoxReadoutCam2.insets = new Insets(0, 0, 5, 5);
		gbc_comboBoxReadoutCam2.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxReadoutCam2.gridx = 3;
		gbc_comboBoxReadoutCam2.gridy = 6;
		panelCamSysSettings.add(comboBoxReadoutCam2, gbc_comboBoxReadoutCam2);
		
		// Heading of the right block at column 6, row 0, spanning five columns with a 10-pixel
		// left inset.
		JLabel lblAcquisitionSettings = new JLabel("Acquisition settings");
		lblAcquisitionSettings.setFont(SUBTITLE_FONT);
		GridBagConstraints gbc_lblAcquisitionSettings = new GridBagConstraints();
		gbc_lblAcquisitionSettings.gridwidth = 5;
		gbc_lblAcquisitionSettings.anchor = GridBagConstraints.WEST;
		gbc_lblAcquisitionSettings.insets = new Insets(0, 10, 5, 0);
		gbc_lblAcquisitionSettings.gridx = 6;
		gbc_lblAcquisitionSettings.gridy = 0;
		panelCamSysSettings.add(lblAcquisitionSettings, gbc_lblAcquisitionSettings);
		
		chckbxAcquisCommonSet = new JCheckBox("Force acquisition common settings");
		chckbxAcquisCommonSet.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Ticking sets the flag and copies cam 1's exposure and frame-rate text to cam 2
				// straight away; after that, copies happen only on Enter in an exposure or
				// frame-rate field. Unticking clears the flag and leaves the texts as they are.
				if(chckbxAcquisCommonSet.isSelected()) {
					isForcedCommonAcqSetting = true;
					setCommonAcqModes();
				} else {
					isForcedCommonAcqSetting = false;
				}
			}
		});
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
		
		JLabel lblFrameRate = new JLabel("Frame rate [fps]");
		lblFrameRate.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblFrameRate = new GridBagConstraints();
		gbc_lblFrameRate.anchor = GridBagConstraints.WEST;
		gbc_lblFrameRate.insets = new Insets(0, 0, 5, 5);
		gbc_lblFrameRate.gridx = 7;
		gbc_lblFrameRate.gridy = 6;
		panelCamSysSettings.add(lblFrameRate, gbc_lblFrameRate);
		
		textFieldFramerateCam1 = new JTextField();
		textFieldFramerateCam1.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same copy pattern as the exposure fields, from cam 1 frame rate to cam 2, only
				// while forcing is on.
				if(isForcedCommonAcqSetting) {
					String strFrsamerateCam1 = textFieldFramerateCam1.getText();
					String strFrsamerateCam2 = strFrsamerateCam1;
					textFieldFramerateCam2.setText(strFrsamerateCam2);
				}
			}
		});
		// Unlike exposure, frame rate starts read-only, so its text is changed by code here, for
		// example by setCommonAcqModes writing cam 2's value.
		textFieldFramerateCam1.setEditable(false);
		textFieldFramerateCam1.setForeground(Color.BLUE);
		textFieldFramerateCam1.setHorizontalAlignment(SwingConstants.TRAILING);
		textFieldFramerateCam1.setText(framesRateCam1);
		GridBagConstraints gbc_textFieldFramerateCam1 = new GridBagConstraints();
		gbc_textFieldFramerateCam1.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldFramerateCam1.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldFramerateCam1.gridx = 8;
		gbc_textFieldFramerateCam1.gridy = 6;
		panelCamSysSettings.add(textFieldFramerateCam1, gbc_textFieldFramerateCam1);
		textFieldFramerateCam1.setColumns(10);
		
		textFieldFramerateCam2 = new JTextField();
		textFieldFramerateCam2.addActionListener(new ActionListener() {	
			@Override
			public void actionPerformed(ActionEvent e) {
				if(isForcedCommonAcqSetting) {
					String strFrsamerateCam2 = textFieldFramerateCam2.getText();
					String strFrsamerateCam1 = strFrsamerateCam2;
					textFieldFramerateCam1.setText(strFrsamerateCam1);
				}
			}
		});
		textFieldFramerateCam2.setEditable(false);
		textFieldFramerateCam2.setForeground(Color.BLUE);
		textFieldFramerateCam2.setText(framesRateCam2);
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
		// Spans 11 columns, the full width of both blocks.
		gbc_separatorCamAcquisSetup.gridwidth = 11;
		gbc_separatorCamAcquisSetup.anchor = GridBagConstraints.WEST;
		gbc_separatorCamAcquisSetup.insets = new Insets(10, 0, 10, 0);
		gbc_separatorCamAcquisSetup.gridx = 0;
		gbc_separatorCamAcquisSetup.gridy = 7;
		panelCamSysSettings.add(separatorCamAcquisSetup, gbc_separatorCamAcquisSetup);
		return panelCamSysSettings;
	}

	/**
	 * Builds the control grid. The synchronous START/STOP buttons are in column 1; START BOTH, the
	 * per-camera START/STOP buttons and STOP BOTH are in columns 4 to 7; two progress bars sit at
	 * the bottom. The mode action methods decide which buttons are enabled.
	 */
	private JPanel panelAcquisitionControls() {
		JPanel panel = new JPanel();
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{100, 150, 100, 0, 75, 75, 75, 75, 0};
		gbl_panel.rowHeights = new int[6];
		// The eight used columns have equal weight 0.1 and share extra width evenly; the
		// Double.MIN_VALUE entry belongs to a ninth, empty column.
		gbl_panel.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
		panel.setLayout(gbl_panel);
		
		JLabel lblAcquisitionControls = new JLabel("Acquisition controls");
		lblAcquisitionControls.setFont(SUBTITLE_FONT);
		GridBagConstraints gbc_lblAcquisitionControls = new GridBagConstraints();
		gbc_lblAcquisitionControls.anchor = GridBagConstraints.WEST;
		gbc_lblAcquisitionControls.insets = new Insets(5, 5, 5, 0);
		gbc_lblAcquisitionControls.gridwidth = 9;
		gbc_lblAcquisitionControls.gridx = 0;
		gbc_lblAcquisitionControls.gridy = 0;
		panel.add(lblAcquisitionControls, gbc_lblAcquisitionControls);
		

		// The left group heading spans columns 0 to 2; the synchronous buttons below it sit in
		// column 1 only.
		JLabel lblSynchroMode = new JLabel("Synchronous CAM_1 & CAM_2 mode ");
		lblSynchroMode.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblSynchroMode = new GridBagConstraints();
		gbc_lblSynchroMode.insets = new Insets(0, 0, 5, 0);
		gbc_lblSynchroMode.gridwidth = 3;
		gbc_lblSynchroMode.gridx = 0;
		gbc_lblSynchroMode.gridy = 1;
		panel.add(lblSynchroMode, gbc_lblSynchroMode);
		
		// The synchronous buttons keep JButton's default enabled state, matching the synchronised
		// usage mode selected at start-up.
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
		
		// The right group heading spans columns 3 to 8.
		JLabel lblAsynchroMode = new JLabel("Asynchronous and single-camera modes");
		lblAsynchroMode.setFont(LABEL_FONT);
		GridBagConstraints gbc_lblAsynchroMode = new GridBagConstraints();
		gbc_lblAsynchroMode.insets = new Insets(0, 0, 5, 0);
		gbc_lblAsynchroMode.gridwidth = 6;
		gbc_lblAsynchroMode.gridx = 3;
		gbc_lblAsynchroMode.gridy = 1;
		panel.add(lblAsynchroMode, gbc_lblAsynchroMode);
		
		btnStartBothCams = new JButton("START BOTH");
		// Disabled at start because the default usage mode is synchronised.
		btnStartBothCams.setEnabled(false);
		btnStartBothCams.setFont(new Font("Dialog", Font.BOLD, 13));
		GridBagConstraints gbc_btnStartBothCams = new GridBagConstraints();
		gbc_btnStartBothCams.gridwidth = 2;
		gbc_btnStartBothCams.fill = GridBagConstraints.BOTH;
		gbc_btnStartBothCams.insets = new Insets(0, 0, 5, 5);
		gbc_btnStartBothCams.gridx = 5;
		gbc_btnStartBothCams.gridy = 2;
		panel.add(btnStartBothCams, gbc_btnStartBothCams);
		
		// Each per-camera button spans two columns: cam 1 in columns 4 and 5, cam 2 in columns 6
		// and 7. The both-camera buttons sit above and below, centred over columns 5 and 6.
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
		
		// STOP BOTH is at row 5, below the per-camera STOP buttons, spanning columns 5 and 6.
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
		
		// The progress bars are local variables, not fields. The right bar spans columns 4 to 7
		// below the asynchronous buttons; the left bar spans columns 0 to 2 below the synchronous
		// ones.
		JProgressBar progressBarRight = new JProgressBar();
		GridBagConstraints gbc_progressBarRight = new GridBagConstraints();
		gbc_progressBarRight.fill = GridBagConstraints.BOTH;
		gbc_progressBarRight.gridwidth = 4;
		gbc_progressBarRight.insets = new Insets(10, 0, 10, 5);
		gbc_progressBarRight.gridx = 4;
		gbc_progressBarRight.gridy = 6;
		panel.add(progressBarRight, gbc_progressBarRight);
		
		JProgressBar progressBar = new JProgressBar();
		GridBagConstraints gbc_progressBar = new GridBagConstraints();
		gbc_progressBar.fill = GridBagConstraints.BOTH;
		gbc_progressBar.gridwidth = 3;
		gbc_progressBar.insets = new Insets(10, 10, 10, 20);
		gbc_progressBar.gridx = 0;
		gbc_progressBar.gridy = 6;
		panel.add(progressBar, gbc_progressBar);
		
		return panel;
	}


	/**
	 * Switches to single-camera mode. It enables the camera chooser and disables both forcing
	 * checkboxes and the synchronous and both-camera buttons. Start/stop buttons and setting
	 * inputs are enabled only for the camera named by isCam1 and isCam2, which by default is cam
	 * 1. The isForced flags are not reset, so they keep their values while their checkboxes are
	 * disabled.
	 */
	private void actionSingleCamera() {
		comboBoxSingleCamera.setEnabled(true);
		chckbxCameraCommonSet.setEnabled(false);
		chckbxAcquisCommonSet.setEnabled(false);
		
		btnStartSynchroCams.setEnabled(false);
		btnStopSynchroCams.setEnabled(false);
		btnStartBothCams.setEnabled(false);
		btnStopBothCams.setEnabled(false);
		// The per-camera buttons follow the flags; with the defaults, START/STOP CAM_1 are on and
		// START/STOP CAM_2 are off.
		btnStartCam1.setEnabled(isCam1);
		btnStopCam1.setEnabled(isCam1);
		btnStartCam2.setEnabled(isCam2);
		btnStopCam2.setEnabled(isCam2);
		// The inputs follow the same flags, so the user cannot change the other camera's settings
		// in this mode.
		actionSetEnabled(isCam1, isCam2);
	}

	/**
	 * Sets the single-camera flags from the chooser's label and reapplies the button and input
	 * states. A label matching neither ID leaves the flags unchanged but still reapplies them.
	 * Example: " CAM_2 " gives isCam1 false and isCam2 true, so only START/STOP CAM_2 and the cam
	 * 2 inputs stay enabled.
	 */
	private void actionUseCam(String camName) {
		if(camName.equals(CAM1_ID)) {
			isCam1 = true;
			isCam2 = false;
		} else if(camName.equals(CAM2_ID)) {
			isCam1 = false;
			isCam2 = true;
		}
		// Only the per-camera buttons and inputs are touched; the chooser, checkboxes and other
		// buttons keep the state actionSingleCamera gave them, because the chooser is enabled only
		// in single mode.
		btnStartCam1.setEnabled(isCam1);
		btnStopCam1.setEnabled(isCam1);
		btnStartCam2.setEnabled(isCam2);
		btnStopCam2.setEnabled(isCam2);
		actionSetEnabled(isCam1, isCam2);
	}

	/**
	 * Both cameras, started separately: chooser off, forcing checkboxes on, synchronous buttons
	 * off, and every asynchronous button and input on. isCam1 and isCam2 are left as they are, so
	 * going back to single mode restores the previous choice.
	 */
	private void actionBothCamsSeparate() {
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
		// All setting inputs are enabled for both cameras.
		actionSetEnabled(true, true);
	}

	/**
	 * Synchronised mode, the start-up state: chooser off, forcing checkboxes on, only the
	 * synchronous START/STOP enabled, and all setting inputs enabled for both cameras.
	 */
	private void actionBothCamsSynchroneous() {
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
		// Same input state as separate mode; only the buttons differ.
		actionSetEnabled(true, true);
	}
	


	/**
	 * Enables each camera's setting inputs as a block: every cam 1 widget follows the first flag
	 * and every cam 2 widget the second. The filter combos and cam 1's exposure-mode combo are
	 * included; the object name, observation type and limit fields are not.
	 */
	private void actionSetEnabled(boolean isCam1Acquired, boolean isCam2Acquired) {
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
	 * Returns the position of the first entry in strModes that contains selectedMode, using
	 * contains rather than equals. The combos are built from the same arrays and no label contains
	 * another, so this equals the selected item's position. If nothing matches, the loop runs out
	 * and the result is strModes.length. selectedMode must not be null, since String.contains
	 * throws on null, and cbSynchro may be null only when doSynchro is false.
	 */
	private int getSelectedModeIndex(String[] strModes, String selectedMode, JComboBox cbSynchro, boolean doSynchro) {
		int indx = 0;
		for(String mode : strModes) {
			// Example: MODE_BINNING with "2 x 2". "1 x 1" fails and indx becomes 1; "2 x 2"
			// matches and the loop breaks with indx 1.
			if(mode.contains(selectedMode)) {
				break;
			}
			indx++;
		}
		if(doSynchro) {
			// Setting the index also fires the partner combo's own listener, which stores the
			// partner camera's index field.
			cbSynchro.setSelectedIndex(indx);
		}
		return indx;
	}

	/**
	 * Copies cam 1's current binning, encoding, shutter and readout to cam 2: each call selects
	 * cam 1's index in the cam 2 combo, and the cam 2 index field is set to the same value. Filter
	 * and exposure mode stay per camera. The caller sets the flag before this runs, so the cam 2
	 * listeners fired by these selections also see forcing on.
	 */
	private void setCommonCamModes() {
		indxBinningCam1 = getSelectedModeIndex(MODE_BINNING, (String)comboBoxBinningCam1.getSelectedItem(), comboBoxBinningCam2, true);
		// Sets the cam 2 index directly as well, so the pair matches without relying on the cam 2
		// listener having run.
		indxBinningCam2 = indxBinningCam1;
		indxEncodingCam1 = getSelectedModeIndex(MODE_ENCODING, (String)comboBoxEncodingCam1.getSelectedItem(), comboBoxEncodingCam2, true);
		indxEncodingCam2 = indxEncodingCam1;
		indxShutterCam1 = getSelectedModeIndex(MODE_SHUTTER, (String)comboBoxShutterCam1.getSelectedItem(), comboBoxShutterCam2, true);
		indxShutterCam2 = indxShutterCam1;
		indxReadoutCam1 = getSelectedModeIndex(MODE_READOUT, (String)comboBoxReadoutCam1.getSelectedItem(), comboBoxReadoutCam2, true);
		indxReadoutCam2 = indxReadoutCam1;
	}
	
	private void setCommonAcqModes() {
		// One-way copy of the exposure and frame-rate texts from cam 1 to cam 2, unchanged and
		// unparsed; an empty cam 1 field gives an empty cam 2 field.
		String strExposureCam1 = textFieldExposureCam1.getText();
		String strExposureCam2 = strExposureCam1;
		textFieldExposureCam2.setText(strExposureCam2);
		String strFramerateCam1 = textFieldFramerateCam1.getText();
		String strFramerateCam2 = strFramerateCam1;
		textFieldFramerateCam2.setText(strFramerateCam2);
	}
}
