/*
 * Builds the starter screen of a Swing window in three stacked parts. The top row has the
 * execution-mode radio buttons, five component toggle buttons and an INIT button. The middle grid
 * has one bordered panel per component, each with name/value labels and an image area. The bottom
 * is a read-only message line. The constructor creates every widget once and stores the ones that
 * change in fields. A caller then registers one listener, steps the buttons through
 * enableCompBtns, toggleInitBtn and isCompBtnSelect, and pushes check results in through the
 * updStartComp methods, which rewrite labels by array index.
 */
package esa.neliota.observation.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * Every label and button field below stays null until the constructor has run its three build
 * methods, and the public update and control methods dereference them without checks.
 */
public class ObservGuiPanelStarter extends JPanel  {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Preferred width in pixels shared by the top control row, its separator and the bottom
	 * message field.
	 */
	private static final int FRAME_WIDTH = 1920;
	
	/**
	 * Supplied plots are wrapped in an ImageIcon without scaling, so only the blank placeholders
	 * are guaranteed to have these sizes.
	 */
	public static final int IMG_WIDTH = 600; // the width of the frame on the STARTER GUI panel showing the checking plot.
	public static final int IMG_HEIGHT = 200; // the height of the frame on the STARTER GUI panel showing the checking plot.
	public static final int CAM_WIDTH = 320;  // the width of the frame on the STARTER GUI panel showing the camera frame.
	public static final int CAM_HEIGHT = 270; // the height of the frame on the STARTER GUI panel showing the camera frame.
	
	private static final String NOT_CHECK = "Not checked yet";
	private static final String LAST_CHECK = "Last checked date and time";
	
	
	/**
	 * The names of the NELIOTA components assigned to the corresponding control buttons.
	 */
	private enum COMP_NAME {GPS,MET,TEL,CAM,STO};
	
	/**
	 * The names displayed on the control buttons for the execution mode.
	 */
	private enum EXEC_MODE {NONE,TEST,REAL};
	
	
	
	
	
	// // Fonts
	private static final Font lblFontCom = new Font("Tahoma", Font.BOLD, 16);
	/**
	 * Plain style is used for every name label, and the italic font below is used for every value
	 * label, so names and values stay visually distinct.
	 */
	private static final Font lblFontTit = new Font("Tahoma", Font.PLAIN, 16);
	private static final Font lblFontVal = new Font("Tahoma", Font.ITALIC, 16); 
	
	
	
	// Panels _ nested level from zero
	
	// // Level 0 + 1
	private JRadioButton rdbtnModeTest;
	private JRadioButton rdbtnModeReal;
	private JToggleButton tglbtnGps;
	private JToggleButton tglbtnMet;	
	private JToggleButton tglbtnTel;
	private JToggleButton tglbtnCam;
	private JToggleButton tglbtnSto;
	private JButton btnInit;

	

	/**
	 * Makes the TEST and REAL buttons mutually exclusive; enableCompBtns(false) clears it so that
	 * neither mode stays selected.
	 */
	private ButtonGroup startExecModeGroup;
	
	
	// // Level 2 _ GPS
	
	private JLabel lblGpsLinkVal;
	private JLabel lblGpsRefidVal;
	private JLabel lblGpsStratumVal;
	private JLabel lblGpsDelayVal;
	private JLabel lblOffsetVal;
	private JLabel lblOffsetDiffVal;
	private JLabel lblJitterVal;
	private JLabel lblGpsCheckedVal;
	
	// // Level 2 _ MET
	
	private JLabel lblMetLinkVal;
	private JLabel lblMetTempVal;
	private JLabel lblMetHumiVal;
	private JLabel lblMetWindAvgSpdVal;
	private JLabel lblMetWindDirVal;
	private JLabel lblMetLastUpdateVal;
	private JLabel lblMetCheckedVal;
	
	
	// // Level 2 _ STO
	
	private JLabel lblStoLinkVal;
	private JLabel lblStoWorkPathVal;
	private JLabel lblStoSizeVal;
	private JLabel lblStoFreeVal;
	private JLabel lblStoCapacityVal;
	private JLabel lblStoCheckedVal;
	
	
	// // Level 2 _ TEL
	
	private JLabel lblTelTcsLinkVal;
	private JLabel lblTelTimeDiffVal;
	private JLabel lblTelStatVal;
	private JLabel lblTelSlewVal;
	private JLabel lblTelGoVal;
	private JLabel lblTelStopVal;
	private JLabel lblTelTrackVal;
	private JLabel lblTelCoordsVal;
	private JLabel lblTelComnVal;	
	private JLabel lblTelInitVal;
	private JLabel lblTelDomeVal;
	private JLabel lblTelCheckedVal;
	
	
	
	
	// // Level 2 _ CAM

	private JLabel lblCamRLinkVal;
	private JLabel lblCamRInitVal;
	private JLabel lblCamRTempVal;
	private JLabel lblCamBinsVal;
	private JLabel lblCamSizeVal;
	private JLabel lblCamRateVal;		
	private JLabel lblCamILinkVal;
	private JLabel lblCamIInitVal;
	private JLabel lblCamITempVal;
	private JLabel lblCamExposVal;		
	private JLabel lblCamMetaSetVal;
	private JLabel lblCamTimeSetVal;
    private JLabel lblCamCheckedVal;
	

	
	private JLabel lblCamRSerNoVal;
	private JLabel lblCamISerNoVal;
	private JLabel lblCamPixEncodVal;
	
	/**
	 * Each of these four arrays holds eight value labels, returned by addPnlTelValues.
	 * updStartCompTel loops over the length of lblTelCoordVal and uses the same index in all four,
	 * so they must keep equal lengths.
	 */
	private JLabel[] lblTelCoordVal;
	private JLabel[] lblTelStatLVal;
	private JLabel[] lblTelStatHVal;
	private JLabel[] lblTelStatLHVal;
	
	
	/**
	 * Non-editable one-line field that setStartMessTxt overwrites; it only exists after
	 * addPartStartBot has run.
	 */
	private JTextField startMessTxt;

	
	// Panels _ level 2
	private JLabel lblGpsGraph;
	private JLabel lblMetGraph;
	private JLabel lblStoGraph;
	private JLabel pnlGraphCamR;
	private JLabel pnlGraphCamI;
	
	


	
	
	
	/**
	 * Create the panel.
	 */
	public ObservGuiPanelStarter() {
		
        setBorder(null);
		setLayout(new BorderLayout(0, 0));	
		

		
		// The three parts must be built here before any public method is used, because building
		// them is what assigns the fields those methods touch.
		JPanel startControl = addPartStartTop();
		add(startControl,BorderLayout.PAGE_START);

		
		JPanel startInformer = addPartStartMed();
		add(startInformer, BorderLayout.CENTER);

		
		
		JPanel startMessager = addPartStartBot();
		add(startMessager,BorderLayout.PAGE_END);
	}





	/**
	 * Lays out a single row with fixed gaps of 75, 26, 509, 42, 270 and 30 pixels between the step
	 * labels and buttons, and places a full-width separator underneath.
	 */
	private JPanel addPartStartTop() {
		JPanel startControl = new JPanel();
		startControl.setBorder(null);
		// Fixes the preferred height of the control strip at 50 pixels; BorderLayout gives
		// PAGE_START its preferred height.
		startControl.setPreferredSize(new Dimension(FRAME_WIDTH, 50));
		
		JLabel lblStep1ExecMode = new JLabel("Step 1. Execution mode setting");
		lblStep1ExecMode.setVerticalAlignment(SwingConstants.TOP);
		
		// The enum names serve as button text, and because no action command is set, Swing reports
		// that text ("REAL", "TEST") as the action command to the shared listener.
		rdbtnModeReal = new JRadioButton(EXEC_MODE.REAL.name());
		rdbtnModeTest = new JRadioButton(EXEC_MODE.TEST.name());
		
		startExecModeGroup = new ButtonGroup();
		startExecModeGroup.add(rdbtnModeTest);
		startExecModeGroup.add(rdbtnModeReal);
		
		JLabel lblStep2Components = new JLabel("Step 2. Components selection");
		lblStep2Components.setVerticalAlignment(SwingConstants.TOP);
				
		// // GPS button
		
		tglbtnGps = new JToggleButton(COMP_NAME.GPS.name());		
		// All five component toggles start disabled; only enableCompBtns(true) makes them
		// clickable, which forces the mode to be chosen before the components.
		tglbtnGps.setEnabled(false);
		
		 // MET button
				
		tglbtnMet = new JToggleButton(COMP_NAME.MET.name());
		tglbtnMet.setEnabled(false);
		
		 // STO button
		
		tglbtnSto = new JToggleButton(COMP_NAME.STO.name());
		tglbtnSto.setEnabled(false);
		
		// // TEL button		
		
		tglbtnTel = new JToggleButton(COMP_NAME.TEL.name());		
		tglbtnTel.setEnabled(false);
		
		// // CAM button
		
		tglbtnCam = new JToggleButton(COMP_NAME.CAM.name());		
		tglbtnCam.setEnabled(false);
		
		// // Initialisation
		
		JLabel lblStep3Init = new JLabel("Step 3. Initialisation");
		
		// // INIT Button		
		btnInit = new JButton("INIT");
		// INIT starts disabled and is switched only by toggleInitBtn, which enables it while at
		// least one component toggle is selected.
		btnInit.setEnabled(false);
		
		JSeparator separator = new JSeparator();
		separator.setPreferredSize(new Dimension(FRAME_WIDTH, 3));
		
		
		GroupLayout gl_startControl = new GroupLayout(startControl);
		gl_startControl.setHorizontalGroup(
			gl_startControl.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_startControl.createSequentialGroup()
					.addGroup(gl_startControl.createParallelGroup(Alignment.LEADING)
						.addGroup(gl_startControl.createSequentialGroup()
							.addGap(75)
							.addComponent(lblStep1ExecMode)
							.addGap(26)
							.addComponent(rdbtnModeTest)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(rdbtnModeReal)
							.addGap(509)
							.addComponent(lblStep2Components)
							.addGap(42)
							.addComponent(tglbtnGps)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(tglbtnMet)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(tglbtnSto)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(tglbtnTel)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(tglbtnCam)
							.addGap(270)
							.addComponent(lblStep3Init)
							.addGap(30)
							.addComponent(btnInit))
						.addComponent(separator, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		// Baseline alignment keeps every label and button on one line. The flexible preferred gap
		// then pushes the separator down to the bottom of the strip.
		gl_startControl.setVerticalGroup(
			gl_startControl.createParallelGroup(Alignment.TRAILING)
				.addGroup(gl_startControl.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_startControl.createParallelGroup(Alignment.BASELINE)
						.addComponent(rdbtnModeTest)
						.addComponent(rdbtnModeReal)
						.addComponent(lblStep1ExecMode)
						.addComponent(lblStep2Components)
						.addComponent(tglbtnGps)
						.addComponent(tglbtnMet)
						.addComponent(tglbtnSto)
						.addComponent(tglbtnTel)
						.addComponent(tglbtnCam)
						.addComponent(lblStep3Init, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
						.addComponent(btnInit))
					.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addComponent(separator, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
		startControl.setLayout(gl_startControl);
		
		return startControl;
	}
	
	

	
	
	
	/**
	 * Splits the area into two equal columns with a 5-pixel gap. The left column is a 3-row grid
	 * and the right column a 2-row grid; GridLayout fills rows in the order components are added.
	 */
	private JPanel addPartStartMed() {
		
		JPanel startInformer = new JPanel();	
		GridLayout gbl_start_informer = new GridLayout(1, 2, 5, 0);
		startInformer.setLayout(gbl_start_informer);
		
		// All _ #1
		JPanel startInformerLeft = new JPanel();		
		GridLayout gbl_start_informerLeft = new GridLayout(3, 1, 0, 0);
		startInformerLeft.setLayout(gbl_start_informerLeft);
		startInformer.add(startInformerLeft);
		
		// All _ #2
		JPanel startInformerRight = new JPanel();		
		GridLayout gbl_start_informerRight = new GridLayout(2, 1, 0, 0);
		startInformerRight.setLayout(gbl_start_informerRight);
		startInformer.add(startInformerRight);
		
		
		// Call order fixes the screen position: GPS, MET and STO fill the left rows from top to
		// bottom, and TEL and CAM fill the right rows.
		addPanelStartGps(startInformerLeft);
		addPanelStartMet(startInformerLeft);
		addPanelStartSto(startInformerLeft);
		
		addPanelStartTel(startInformerRight);
		addPanelStartCam(startInformerRight);
		
		
		return startInformer;
	}	
	
	
	
	/**
	 * Creates the titled GPS panel, puts the 8-pair data grid on its WEST side and a blank plot
	 * placeholder on its EAST side, and keeps the value labels for updStartCompGps.
	 */
	private void addPanelStartGps(JPanel startInformer) {
		
		JPanel panelGPS = pnlForComponent(startInformer, COMP_NAME.GPS.name());		

		JPanel panelGpsData = new JPanel();
		// The row count equals the number of createLabelsNameValue calls below, so each name/value
		// pair occupies exactly one row of the two-column grid.
		panelGpsData.setLayout(new GridLayout(8, 2, 0, 0));
		panelGPS.add(panelGpsData, BorderLayout.WEST);

        // Eight name/value label pairs
		lblGpsLinkVal    = createLabelsNameValue(panelGpsData, "GPS link",     "ERR if either the remote LanTime GPS-server or the local Meinberg NTP-client not active");
		lblGpsRefidVal   = createLabelsNameValue(panelGpsData, "Ref_Id",       "Remote server synchronising the local Meinberg NTP-client");
		lblGpsStratumVal = createLabelsNameValue(panelGpsData, "Stratum",      "Stratum value of the remote time source (1 for the LanTime GPS-server)");
		lblGpsDelayVal   = createLabelsNameValue(panelGpsData, "Delay",        "Informative only");
		lblOffsetVal     = createLabelsNameValue(panelGpsData, "Offset",       "WRN if >OFFSET_lim, ERR if >OFFSET_max");
		lblOffsetDiffVal = createLabelsNameValue(panelGpsData, "Offsets check","WRN if maxdiff>OFFSETDIFF_lim, ERR if maxdiff>OFFSETDIFF_max");
		lblJitterVal     = createLabelsNameValue(panelGpsData, "Jitter",       "Informative only");
		lblGpsCheckedVal = createLabelsNameValue(panelGpsData, "Checked",      "Last checked date and time");

		// Placeholder until updStartCompGps supplies a plot or resets it to another blank image.
		lblGpsGraph = lblDummyImage(IMG_WIDTH, IMG_HEIGHT);

		panelGPS.add(lblGpsGraph, BorderLayout.EAST);

	}
		
	
	/**
	 * Returns a new label whose icon is a new image of the given size, with every pixel set to one
	 * light grey. Width or height of zero or less makes the BufferedImage constructor throw
	 * IllegalArgumentException.
	 */
	private JLabel lblDummyImage(int width, int height) {
		JLabel lblDummyImage = new JLabel();
		BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int r = 248;
		int g = 248;
		int b = 248;
		// Packs the channels into 0xRRGGBB form: 248<<16 | 248<<8 | 248 = 16252928 + 63488 + 248 =
		// 16316664.
		int rgbCol = (r<<16)|(g<<8)|b;
		for(int x = 0; x < width; x++) {
			for(int y = 0; y < height; y++) {				
				buffImg.setRGB(x, y, rgbCol);            
			}
		} 
		lblDummyImage.setIcon(new ImageIcon(buffImg));
		return lblDummyImage;
	}
	
	
	
	/**
	 * Creates a BorderLayout panel with a light grey border and a blue bold title in NORTH, and
	 * adds it to the parent before returning it. Callers therefore only fill WEST, CENTER or EAST.
	 */
	private JPanel pnlForComponent(JPanel pnlParent, String strCompName) {
		
		JPanel pnlComponent = new JPanel();
		
		pnlComponent.setLayout(new BorderLayout(0, 0));
		pnlComponent.setBorder(new LineBorder(Color.LIGHT_GRAY));
		
		JLabel lblComp = new JLabel(strCompName);
		lblComp.setVerticalAlignment(SwingConstants.TOP);
		lblComp.setForeground(Color.BLUE);
		lblComp.setFont(lblFontCom);
		lblComp.setHorizontalAlignment(SwingConstants.LEFT);
		pnlComponent.add(lblComp, BorderLayout.NORTH);
		
		pnlParent.add(pnlComponent);
		
		return pnlComponent;
	}
	
	
	
	/**
	 * Adds two labels to the grid, a name with ": " appended and the tooltip, then a value
	 * initialised to "Not checked yet". It returns the value label so an update method can later
	 * change only that text.
	 */
	private JLabel createLabelsNameValue(JPanel pnlData, String strName, String strInfo) {

		JLabel lblDataName = new JLabel(strName + ": ");
	    lblDataName.setToolTipText(strInfo);
	    lblDataName.setFont(lblFontTit);	    
		pnlData.add(lblDataName);
		
		JLabel lblDataValue = new JLabel("Not checked yet");
		lblDataValue.setFont(lblFontVal);
		pnlData.add(lblDataValue);
     
		return lblDataValue;
	}

	
	
	/**
	 * Same pairing as createLabelsNameValue, except that the caller gives the initial value text
	 * and no tooltip is set.
	 */
	private JLabel createLblCoordsNameValue(JPanel pnlData, String strName, String strValue) {

		JLabel lblDataName = new JLabel(strName + ": ");
	    lblDataName.setFont(lblFontTit);	    
		pnlData.add(lblDataName);
		
		JLabel lblDataValue = new JLabel(strValue);
		lblDataValue.setFont(lblFontVal);
		pnlData.add(lblDataValue);
     
		return lblDataValue;
	}
	

	/**
	 * Adds the name exactly as given (no ": " suffix) next to an empty value label, and returns
	 * that value label.
	 */
	private JLabel createLblCoordsTitle(JPanel pnlData, String strName) {

		JLabel lblDataName = new JLabel(strName);
	    lblDataName.setFont(lblFontTit);	    
		pnlData.add(lblDataName);
		
		JLabel lblDataValue = new JLabel("");
		lblDataValue.setFont(lblFontVal);
		pnlData.add(lblDataValue);
     
		return lblDataValue;
	}
	
	
	/**
	 * Creates the titled MET panel with a 7-pair data grid on the WEST side and a blank plot on
	 * the EAST side, storing the value labels that updStartCompMet fills from indices 0 to 5.
	 */
	private void addPanelStartMet(JPanel startInformer) {
		
		JPanel panelMET = pnlForComponent(startInformer, COMP_NAME.MET.name());		

		JPanel panelMetData = new JPanel();

		// Seven rows, one per name/value pair created below.
		panelMetData.setLayout(new GridLayout(7, 2, 0, 0));
		panelMET.add(panelMetData, BorderLayout.WEST);


        // Seven name/value label pairs
		 lblMetLinkVal        = createLabelsNameValue(panelMetData, "MET link", "WRN if failed (option to set interactively the parameter values)");
		 lblMetTempVal        = createLabelsNameValue(panelMetData, "Temperature", " "); 
		 lblMetHumiVal        = createLabelsNameValue(panelMetData, "Humidity", " ");
		 lblMetWindAvgSpdVal  = createLabelsNameValue(panelMetData, "Wind Avg. Speed", " ");
		 lblMetWindDirVal     = createLabelsNameValue(panelMetData, "Wind Direction", " ");
		 lblMetLastUpdateVal  = createLabelsNameValue(panelMetData, "Last Update", " ");
		 lblMetCheckedVal     = createLabelsNameValue(panelMetData, "Checked", "Last checked date and time");

		 lblMetGraph = lblDummyImage(IMG_WIDTH, IMG_HEIGHT);

		panelMET.add(lblMetGraph, BorderLayout.EAST);

	}
	
	
	
	/**
	 * Creates the titled STO panel with a 6-pair data grid and a blank plot; updStartCompSto fills
	 * the first five value labels from indices 0 to 4.
	 */
	private void addPanelStartSto(JPanel startInformer) {
		
		JPanel panelSTO = pnlForComponent(startInformer, COMP_NAME.STO.name());		

		JPanel panelStoData = new JPanel();
		panelStoData.setLayout(new GridLayout(6, 2, 0, 0));
		panelSTO.add(panelStoData, BorderLayout.WEST);

        // Six name/value label pairs 
		
		lblStoLinkVal     = createLabelsNameValue(panelStoData, "STO link", "ERR if the check failed");
		lblStoWorkPathVal = createLabelsNameValue(panelStoData, "Working volume", " ");
		lblStoSizeVal     = createLabelsNameValue(panelStoData, "Total size", "Of the working volume");
		lblStoFreeVal     = createLabelsNameValue(panelStoData, "Free size", "Of the working volume");
		lblStoCapacityVal = createLabelsNameValue(panelStoData, "Observ. capacity", "Of the working volume (estimated as frames observation and recording time at 30fps rate, 2 cameras, 2x2binning)");
		lblStoCheckedVal  = createLabelsNameValue(panelStoData, "Checked", "Last checked date and time"); 
     
		lblStoGraph = lblDummyImage(IMG_WIDTH, IMG_HEIGHT);			
		
		
		panelSTO.add(lblStoGraph, BorderLayout.EAST);
		
	}	
	
	
	
	/**
	 * Creates the titled TEL panel with a 12-pair check grid on the WEST side and the coordinates
	 * and status block in CENTER. This panel has no plot image.
	 */
	private void addPanelStartTel(JPanel startInformer) {
		
		JPanel panelTEL = pnlForComponent(startInformer, COMP_NAME.TEL.name());		

		JPanel panelTelData = new JPanel();
		// Twelve rows match the twelve pairs below; the order of assignment does not follow
		// updStartCompTel's indices, which map 6 to COORDS and 7 to STAT.
		panelTelData.setLayout(new GridLayout(12, 2, 0, 0));
		panelTEL.add(panelTelData, BorderLayout.WEST);

        // Twelve name/value label pairs 
				
		 lblTelTcsLinkVal   = createLabelsNameValue(panelTelData, "TCS link", "ERR if the TCP/IP link between the TCS and the NELIOTA server is OFF");
		 lblTelTimeDiffVal  = createLabelsNameValue(panelTelData, "TCS time \u0394"+"t", "WRN if difference of the time between the TCS clock and the NELIOTA server clock >\u0394"+"t_lim, ERR if >\u0394"+"t_max");
		 lblTelSlewVal      = createLabelsNameValue(panelTelData, "EXCOM-6 SLEW", "ERR if the result of testing the SLEW command is false");
		 lblTelGoVal        = createLabelsNameValue(panelTelData, "EXCOM-12 GO", "ERR if the result of testing the GO command is false");
		 lblTelStopVal      = createLabelsNameValue(panelTelData, "EXCOM-13 STOP", "ERR if the result of testing the GO command is false");
		 lblTelTrackVal     = createLabelsNameValue(panelTelData, "EXCOM-14 TRACK", "ERR if the result of testing the TRACK command is false");
		 lblTelCoordsVal    = createLabelsNameValue(panelTelData, "EXCOM-25 COORDS", "ERR if the result of testing the COORDS command is false");
		 lblTelStatVal      = createLabelsNameValue(panelTelData, "EXCOM-26 STAT", "ERR if the result of testing the STAT command is false");
		 lblTelComnVal      = createLabelsNameValue(panelTelData, "EXCOM-34 COMN", "ERR if the result of testing the COMN command is false");
		 lblTelInitVal      = createLabelsNameValue(panelTelData, "TEL INIT status", "ERR if either STATL-0, STATL-2, STATH-6 are OFF or STATLH-7 is ON");
		 lblTelDomeVal      = createLabelsNameValue(panelTelData, "DOME READY status", "WRN if DOME is off (STAT-4) or is not OK (STATH-3)");
		 lblTelCheckedVal   = createLabelsNameValue(panelTelData, "Checked", "Last checked date and time");

		// CENTER lets this block take the width left over after the check grid.
		JPanel pnlTelCoordState = addTelCoordsState();
		panelTEL.add(pnlTelCoordState, BorderLayout.CENTER);
		
	}
	
		
	
	/**
	 * Builds a coordinates panel on the WEST side and a 1x3 grid of STATL, STATH and STATLH panels
	 * on the EAST side, and stores the four value-label arrays. Each panel pairs a 9-row name
	 * column with a 9-row value column.
	 */
	private JPanel addTelCoordsState() {
		
		JPanel pnlTelCoordState = new JPanel();
		pnlTelCoordState.setLayout(new BorderLayout(3, 0));
		
		
		Color clr_panelTelCoordsStat = new Color(248, 248, 248);
		
        // Panel with the names and values of TEL_COORDs
		JPanel pnlCoords = new JPanel();
		pnlCoords.setBorder(new LineBorder(Color.LIGHT_GRAY));
		GridBagLayout gbl_pnlCoords = new GridBagLayout();
		// Five columns: the names span columns 0 to 2 (width 3) and the values start at gridx 3
		// and span 2, so 3 + 2 = 5.
		gbl_pnlCoords.columnWidths = new int[5];
		gbl_pnlCoords.rowHeights = new int[1];
		gbl_pnlCoords.columnWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0};
		gbl_pnlCoords.rowWeights = new double[]{1.0};
		pnlCoords.setLayout(gbl_pnlCoords);
		pnlTelCoordState.add(pnlCoords, BorderLayout.WEST);
		
		// Coords names		
		String[] strTelCoordName =  {"TEL COORDS", "Hour Angle: ", "Right Ascension: ", "Declination: ", "Epoch: ", 
				                     "Airmass: ", "Sidereal Time: ", "Universal Time: ", "Year: "};
		
		addPnlTelCoordsStat(pnlCoords, strTelCoordName, 3);
		

		// Coord values
		String[] strTelCoordValues = { "hh:mm:ss",  "hh:mm:ss",  "+dd:mm:ss",  "yyyy.y",  "d.ddddd", "hh:mm:ss", "hh:mm:ss", "yyyy.yyyyy  "};		
		
		lblTelCoordVal = addPnlTelValues(pnlCoords, strTelCoordValues, 3);
		

		JPanel panelTelStat = new JPanel();
		panelTelStat.setLayout(new GridLayout(1, 3, 0, 0));
		pnlTelCoordState.add(panelTelStat, BorderLayout.EAST);
		 
		 // Panel with the names and values of TEL_STATL 
		 JPanel pnlStatL = new JPanel();
		 pnlStatL.setBorder(new LineBorder(Color.LIGHT_GRAY));
		 panelTelStat.add(pnlStatL);
		 GridBagLayout gbl_pnlStatL = new GridBagLayout();
		 gbl_pnlStatL.columnWidths = new int[3];
		 gbl_pnlStatL.rowHeights = new int[1];
		 gbl_pnlStatL.columnWeights = new double[]{1.0, 1.0, 1.0};
		 gbl_pnlStatL.rowWeights = new double[]{1.0};
		 pnlStatL.setLayout(gbl_pnlStatL);
		 
		 // STATL names
		 
			String[] strTelStatLName =  {"STATS_L", "INITIALIZED", "GUIDE ON", "TRACK ON", "SLEW ENAB.", 
					                     "DOME ON", "APPR. LIMIT", "FINAL LIMIT", "SLEWING"};
			
			// For the status panels the names span columns 0 and 1 (width 2), so the values are
			// placed starting at gridx 2.
			addPnlTelCoordsStat(pnlStatL, strTelStatLName, 2);
			
			
			// STATL values

			 String[] strTelStatLValues = { "   ",  "   ",  "   ",  "   ",  "   ", "   ", "   ", "   "};		
				
			 lblTelStatLVal = addPnlTelValues(pnlStatL, strTelStatLValues, 2);

			 // Panel with the names and values of TEL_STATH 
			 JPanel pnlStatH = new JPanel();
			 pnlStatH.setBorder(new LineBorder(Color.LIGHT_GRAY));
			 panelTelStat.add(pnlStatH);
			 GridBagLayout gbl_pnlStatH = new GridBagLayout();
			 gbl_pnlStatH.columnWidths = new int[3];
			 gbl_pnlStatH.rowHeights = new int[1];
			 gbl_pnlStatH.columnWeights = new double[]{1.0, 1.0, 1.0};
			 gbl_pnlStatH.rowWeights = new double[]{1.0};
			 pnlStatH.setLayout(gbl_pnlStatH);
			 
			 // STATH names
			 
				String[] strTelStatHName =  {"STATS_H", "SETTING", "TRAILING", "DOME MOVING", "DOME OK", 
						                      "TARGET OUT", "COSDEC ON", "RATE COR ON", "DRIVES ON"};
				
				addPnlTelCoordsStat(pnlStatH, strTelStatHName, 2);
				
				
				// STATH values

				 String[] strTelStatHValues = { "   ",  "   ",  "   ",  "   ",  "   ", "   ", "   ", "   "};		
					
				 lblTelStatHVal = addPnlTelValues(pnlStatH, strTelStatHValues, 2);

				 
				// Panel with the names and values of TEL_STATLH  
				 JPanel pnlStatLH = new JPanel();
				 pnlStatLH.setBorder(new LineBorder(Color.LIGHT_GRAY));
				 panelTelStat.add(pnlStatLH);
				 GridBagLayout gbl_pnlStatLH = new GridBagLayout();
				 gbl_pnlStatLH.columnWidths = new int[3];
				 gbl_pnlStatLH.rowHeights = new int[1];
				 gbl_pnlStatLH.columnWeights = new double[]{1.0, 1.0, 1.0};
				 gbl_pnlStatLH.rowWeights = new double[]{1.0};
				 pnlStatLH.setLayout(gbl_pnlStatLH);
				 
				 // STATLH names
				 
					String[] strTelStatLHName =  {"STATS_LH", "MIRROR OPEN", "DOME TRACK", "N", "S", 
							                        "E", "W", "NEXT ACT", "AUX. RATE"};
					
					addPnlTelCoordsStat(pnlStatLH, strTelStatLHName, 2);
					
					
					// STATLH values

					 String[] strTelStatLHValues = { "   ",  "   ",  "   ",  "   ",  "   ", "   ", "   ", "   "};		
						
					 lblTelStatLHVal = addPnlTelValues(pnlStatLH, strTelStatLHValues, 2);
		
		return pnlTelCoordState;
	}
	

	

	
	
	/**
	 * Adds one grey 9-row column of name labels to a GridBagLayout parent at gridx 0, spanning
	 * width columns. A right inset of 5 pixels separates it from the value column.
	 */
	private void addPnlTelCoordsStat(JPanel pnlTelCoordStat, String[] strLblTelNames, int width) {
			 
		    Color clr_panelTelCoordsStat = new Color(248, 248, 248);
			 
			JPanel pnlTelLblNames = new JPanel();
			pnlTelLblNames.setBackground(clr_panelTelCoordsStat);
			GridBagConstraints gbc_pnlTelLblNames = new GridBagConstraints();
			gbc_pnlTelLblNames.weighty = 1.0;
			gbc_pnlTelLblNames.weightx = 1.0;
			gbc_pnlTelLblNames.gridwidth = width;
			gbc_pnlTelLblNames.insets = new Insets(0, 0, 0, 5);
			gbc_pnlTelLblNames.fill = GridBagConstraints.BOTH;
			gbc_pnlTelLblNames.gridx = 0;
			gbc_pnlTelLblNames.gridy = 0;
			
			
			// Nine rows hold the heading plus eight names, matching the nine rows of
			// addPnlTelValues so that names and values share row heights.
			pnlTelLblNames.setLayout(new GridLayout(9, 1, 0, 0));			
			 
			// labels names
			 for (String strName : strLblTelNames) {
				 
				 JLabel lblTelName = new JLabel(strName);
				 lblTelName.setFont(lblFontTit);
				 pnlTelLblNames.add(lblTelName);
				 
			 }
		
			// Add the names panel 
			pnlTelCoordStat.add(pnlTelLblNames, gbc_pnlTelLblNames);
		
	}
	
	
	/**
	 * Builds the matching grey 9-row value column at gridx xPos, spanning 2 columns, and returns
	 * its labels in input order. Row 0 is a blank spacer, so label i sits opposite name i+1; for
	 * example "Hour Angle: " faces the first value.
	 */
	private JLabel[] addPnlTelValues(JPanel pnlTelCoordStatVal, String[] strLblTelVals, int xPos) {
		 
		 Color clr_panelTelCoordsStat = new Color(248, 248, 248);
			 
		 // Panel with the values
		 JPanel pnlCoordsLValues = new JPanel();
		 pnlCoordsLValues.setBackground(clr_panelTelCoordsStat);
		 GridBagConstraints gbc_pnlCoordsLValues = new GridBagConstraints();
		 gbc_pnlCoordsLValues.weighty = 1.0;
		 gbc_pnlCoordsLValues.weightx = 1.0;
		 gbc_pnlCoordsLValues.gridwidth = 2;
		 gbc_pnlCoordsLValues.fill = GridBagConstraints.BOTH;
		 gbc_pnlCoordsLValues.gridx = xPos;
		 gbc_pnlCoordsLValues.gridy = 0;
		 pnlCoordsLValues.setLayout(new GridLayout(9, 1, 0, 0));
		 
		 // The spacer sits opposite the heading name and is not in the returned array.
		 pnlCoordsLValues.add(new JLabel(""));
		 
		 int i = 0;
		 JLabel[] lblTelVal = new JLabel[strLblTelVals.length];
		 
		 for (String strName : strLblTelVals) {
			 
			 lblTelVal[i] = new JLabel(strName);			 
			 lblTelVal[i].setFont(lblFontVal);			 
		     pnlCoordsLValues.add(lblTelVal[i]);
		     
		     i++;
		 }
		 
		 // Add the Coords values panel
		 pnlTelCoordStatVal.add(pnlCoordsLValues, gbc_pnlCoordsLValues);
		 
		 return lblTelVal;
	}
	
	

	private void addPanelStartCam(JPanel startInformer) {
		JPanel panelCAM = pnlForComponent(startInformer, COMP_NAME.CAM.name());
		
		

		JPanel panelCamData = new JPanel();
		// Sixteen rows for the sixteen pairs below. Rows 0 to 14 appear in the same order as
		// strCamCheck indices 0 to 14, and the last row is the checked time.
		panelCamData.setLayout(new GridLayout(16, 2, 0, 0));
		panelCAM.add(panelCamData, BorderLayout.WEST);

		// Labels
		
		 lblCamRLinkVal       = createLabelsNameValue(panelCamData, "Cam_R link", "");
		 lblCamRSerNoVal      = createLabelsNameValue(panelCamData, "Cam_R Ser.No.", "Serial number");		
		 lblCamRInitVal       = createLabelsNameValue(panelCamData, "Cam_R initialised", "");
		 lblCamRTempVal       = createLabelsNameValue(panelCamData, "Cam_R temperature", "");
		 lblCamILinkVal       = createLabelsNameValue(panelCamData, "Cam_I link", "");
		 lblCamISerNoVal      = createLabelsNameValue(panelCamData, "Cam_I Ser.No.", "Serial number");		
		 lblCamIInitVal       = createLabelsNameValue(panelCamData, "Cam_I initialised", "");
		 lblCamITempVal       = createLabelsNameValue(panelCamData, "Cam_I temperature", "");

		 lblCamPixEncodVal    = createLabelsNameValue(panelCamData, "Pixels encoding", "");
		 lblCamBinsVal        = createLabelsNameValue(panelCamData, "Frame binning_optionIndex", "");
		 lblCamSizeVal        = createLabelsNameValue(panelCamData, "Binned frame size", "");
		 lblCamRateVal        = createLabelsNameValue(panelCamData, "Frames rate", "");
		 lblCamExposVal       = createLabelsNameValue(panelCamData, "Exposure time", "");
		 lblCamMetaSetVal     = createLabelsNameValue(panelCamData, "Metadata set", "");
		 lblCamTimeSetVal     = createLabelsNameValue(panelCamData, "Timestamp set", "");

		 lblCamCheckedVal     = createLabelsNameValue(panelCamData, "Checked", "Last checked date and time");

		JPanel panelCamGraph = new JPanel();
		GridBagLayout gbl_panelCamGraph = new GridBagLayout();
		gbl_panelCamGraph.columnWidths = new int[3];
		gbl_panelCamGraph.rowHeights = new int[3];
		// Two weighted columns and two weighted rows; the trailing Double.MIN_VALUE entry gives
		// any extra column or row almost no share of space.
		gbl_panelCamGraph.columnWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
		gbl_panelCamGraph.rowWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
		panelCamGraph.setLayout(gbl_panelCamGraph);
		
		pnlGraphCamR = newGraphCam(panelCamGraph, "CAM_R", 0);
		pnlGraphCamI = newGraphCam(panelCamGraph, "CAM_I",1);

		panelCAM.add(panelCamGraph, BorderLayout.EAST);
	}
	

	/**
	 * Puts a blank frame placeholder at (compPosX, 0) and its caption at (compPosX, 1). It returns
	 * the frame label so updStartCompCam can replace its icon.
	 */
	private JLabel newGraphCam(JPanel pnlParent, String strCompName, int compPosX) {

		
		JLabel lblCamFrame = lblDummyImage(CAM_WIDTH, CAM_HEIGHT);

		lblCamFrame.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_lblCamFrame = setGridBagConstr(compPosX, 0, 1, 1);
		
		pnlParent.add(lblCamFrame, gbc_lblCamFrame);
		
		
		JLabel lblCamLabel = new JLabel(strCompName);		
		lblCamLabel.setHorizontalAlignment(SwingConstants.CENTER);		
		GridBagConstraints gbc_lblCamLabel = setGridBagConstr(compPosX, 1, 1, 1);		
		pnlParent.add(lblCamLabel, gbc_lblCamLabel);
		
		return lblCamFrame;
	}
	
	
	
	/**
	 * Builds constraints for one cell that stretch the component in both directions, with a
	 * 1-pixel right inset. No weights are set here; the layout's own column and row weights divide
	 * the spare space.
	 */
	private GridBagConstraints setGridBagConstr(int gridX, int gridY, int gridWidth, int gridHeight) {

		GridBagConstraints gbc_panelComp = new GridBagConstraints();
		
		gbc_panelComp.gridwidth = gridWidth;
		gbc_panelComp.gridheight = gridHeight;
		gbc_panelComp.insets = new Insets(0, 0, 0, 1);
		gbc_panelComp.fill = GridBagConstraints.BOTH;
		gbc_panelComp.gridx = gridX;
		gbc_panelComp.gridy = gridY;
		
		return gbc_panelComp;
		
	}
	
	
	
	
	
	/**
	 * Copies indices 0 to 6 of strGpsStat into the seven value labels, stamps the checked time,
	 * then shows the plot or a blank image. A shorter array throws ArrayIndexOutOfBoundsException
	 * after the earlier labels are already changed.
	 */
	public void updStartCompGps(String[] strGpsStat, BufferedImage buffimgGpsPlot) {

		lblGpsLinkVal.setText(strGpsStat[0]);

		lblGpsRefidVal.setText(strGpsStat[1]);

		lblGpsStratumVal.setText(strGpsStat[2]);

		lblGpsDelayVal.setText(strGpsStat[3]);
		lblOffsetVal.setText(strGpsStat[4]);
		lblOffsetDiffVal.setText(strGpsStat[5]);
		lblJitterVal.setText(strGpsStat[6]);
		updateLastchecked(lblGpsCheckedVal);
		
		if(buffimgGpsPlot == null) {
			 // A null plot clears the area by showing a new blank placeholder's icon instead of
			 // leaving the previous plot on screen.
			 lblGpsGraph.setIcon(lblDummyImage(IMG_WIDTH, IMG_HEIGHT).getIcon());
		}
		else {
			lblGpsGraph.setIcon(new ImageIcon(buffimgGpsPlot));
		}

		// Resets the GPS toggle once results arrive. setSelected fires no ActionEvent, so the INIT
		// state only changes if the caller then runs toggleInitBtn.
		tglbtnGps.setSelected(false);

	}
	
    
    /**
     * Formats the current UTC time by replacing ISO's 'T' with a space and cutting at the last
     * colon. In the usual HH:mm:ss.SSS form that drops the seconds and fraction and keeps
     * "yyyy-MM-dd HH:mm", which is followed by a trailing space.
     */
    private void updateLastchecked(JLabel lblCheckedVal) {
    	String ldt = LocalDateTime.now(ZoneId.of("UTC")).toString().replace("T", " ");
    	int indx = ldt.lastIndexOf(":");
    	ldt = ldt.substring(0, indx);
    	lblCheckedVal.setText(ldt+" "); 
	}

	
	
	/**
	 * Copies indices 0 to 5 into the MET value labels, stamps the time, shows the plot or a blank
	 * image and resets the MET toggle; the array needs at least six entries.
	 */
	public void updStartCompMet(String[] strMetCheck, BufferedImage buffimgMetPlot) {
		
		lblMetLinkVal.setText(strMetCheck[0]);
		lblMetTempVal.setText(strMetCheck[1]);
		lblMetHumiVal.setText(strMetCheck[2]);
		lblMetWindAvgSpdVal.setText(strMetCheck[3]);
		lblMetWindDirVal.setText(strMetCheck[4]);
		lblMetLastUpdateVal.setText(strMetCheck[5]);
		updateLastchecked(lblMetCheckedVal);
		
		if(buffimgMetPlot == null) {
			lblMetGraph.setIcon(lblDummyImage(IMG_WIDTH, IMG_HEIGHT).getIcon());
		}
		else {
			lblMetGraph.setIcon(new ImageIcon(buffimgMetPlot));
		}
		
		tglbtnMet.setSelected(false);
	}
	
	
	
	
	/**
	 * Copies indices 0 to 4 into the STO value labels, stamps the time, shows the plot or a blank
	 * image and resets the STO toggle; the array needs at least five entries.
	 */
	public void updStartCompSto(String[] strStoCheck, BufferedImage buffimgStoPlot) { 
		 
		lblStoLinkVal.setText(strStoCheck[0]); 
		lblStoWorkPathVal.setText(strStoCheck[1]); 
		lblStoSizeVal.setText(strStoCheck[2]); 
		lblStoFreeVal.setText(strStoCheck[3]); 
		lblStoCapacityVal.setText(strStoCheck[4]); 
		updateLastchecked(lblStoCheckedVal);

		if(buffimgStoPlot == null) {
			lblStoGraph.setIcon(lblDummyImage(IMG_WIDTH, IMG_HEIGHT).getIcon());
		}
		else {
			lblStoGraph.setIcon(new ImageIcon(buffimgStoPlot));
		}
		
		tglbtnSto.setSelected(false);
	} 
	 
	
	
	
	/**
	 * strTelCheck needs at least 11 entries, and each of the other four arrays needs at least as
	 * many as lblTelCoordVal (eight). The toggle is reset and the time stamped before the loop, so
	 * an array that is too short fails after those steps.
	 */
	public void updStartCompTel(String[] strTelCheck, String[] strTelCoords, String[] strTelStatL,
			                    String[] strTelStatH, String[] strTelStatLH) { 
		 
		lblTelTcsLinkVal.setText(strTelCheck[0]); 
		lblTelTimeDiffVal.setText(strTelCheck[1]); 
		lblTelSlewVal.setText(strTelCheck[2]); 
		lblTelGoVal.setText(strTelCheck[3]); 
		lblTelStopVal.setText(strTelCheck[4]); 
		lblTelTrackVal.setText(strTelCheck[5]); 
		lblTelCoordsVal.setText(strTelCheck[6]); 
		lblTelStatVal.setText(strTelCheck[7]); 
		lblTelComnVal.setText(strTelCheck[8]); 
		lblTelInitVal.setText(strTelCheck[9]); 	
		lblTelDomeVal.setText(strTelCheck[10]); 
		updateLastchecked(lblTelCheckedVal);	
		tglbtnTel.setSelected(false);
		
		
		// One index drives all four columns, since every value array was built from an 8-element
		// string array.
		for(int i = 0; i < lblTelCoordVal.length; i ++) { 
			 
			lblTelCoordVal[i].setText(strTelCoords[i]); 
			lblTelStatLVal[i].setText(strTelStatL[i]); 
			lblTelStatHVal[i].setText(strTelStatH[i]); 
			lblTelStatLHVal[i].setText(strTelStatLH[i]); 
		}
		


	} 
	 
	 
	
	
	/**
	 * Fills the fifteen camera value labels from indices 0 to 14 and stamps the time. It then sets
	 * each camera image on its own, so a null for one camera blanks only that frame, and finally
	 * resets the CAM toggle.
	 */
	public void updStartCompCam(String[] strCamCheck, 
			        BufferedImage buffimgPlotCamR, BufferedImage buffimgPlotCamI) {

		
		lblCamRLinkVal.setText(strCamCheck[0]); 
		lblCamRInitVal.setText(strCamCheck[2]); 		 
		lblCamRSerNoVal.setText(strCamCheck[1]);
		lblCamRTempVal.setText(strCamCheck[3]); 			
	    lblCamILinkVal.setText(strCamCheck[4]); 
	    lblCamIInitVal.setText(strCamCheck[6]); 				 
	    lblCamISerNoVal.setText(strCamCheck[5]); 
	    lblCamITempVal.setText(strCamCheck[7]); 			
	    lblCamPixEncodVal.setText(strCamCheck[8]); 
	    lblCamBinsVal.setText(strCamCheck[9]); 
	    lblCamSizeVal.setText(strCamCheck[10]); 
	    lblCamRateVal.setText(strCamCheck[11]); 
	    lblCamExposVal.setText(strCamCheck[12]); 
	    lblCamMetaSetVal.setText(strCamCheck[13]); 
	    lblCamTimeSetVal.setText( strCamCheck[14]); 
	    updateLastchecked(lblCamCheckedVal);

	    
	    
	    if(buffimgPlotCamR == null) {
			pnlGraphCamR.setIcon(lblDummyImage(CAM_WIDTH, CAM_HEIGHT).getIcon());
		}
		else {
			pnlGraphCamR.setIcon(new ImageIcon(buffimgPlotCamR));
		}
	    
	    if(buffimgPlotCamI == null) {
			pnlGraphCamI.setIcon(lblDummyImage(CAM_WIDTH, CAM_HEIGHT).getIcon());
		}
		else {
			pnlGraphCamI.setIcon(new ImageIcon(buffimgPlotCamI));
		}

	    tglbtnCam.setSelected(false);
	    
	} 

	
	/**
	 * The field has to be assigned before setStartMessTxt is called, because that method writes
	 * into it directly.
	 */
	private JPanel addPartStartBot() {

		JPanel startMessager = new JPanel();
		
		startMessTxt = new JTextField(); 
		startMessTxt.setBackground(Color.WHITE);
		startMessTxt.setPreferredSize(new Dimension(FRAME_WIDTH, 20));
		startMessTxt.setHorizontalAlignment(SwingConstants.LEFT);		
		setStartMessTxt("Messages from the starter to appear here");
		startMessTxt.setEditable(false);
		
		startMessager.add(startMessTxt);
		
		return startMessager;
	}
	
	/**
	 * Prefixes every message, so "ready" is displayed as " Starter> ready"; earlier text is
	 * replaced, not appended to.
	 */
	public void setStartMessTxt(String strMessage) {	
		String strStart = " Starter> ";
		startMessTxt.setText(strStart + strMessage);
		
	}


	/**
	 * One listener receives events from all eight buttons and tells them apart by action command,
	 * which is the button text such as "TEST", "GPS" or "INIT". Calling this twice registers the
	 * listener twice, and each click then reaches it twice.
	 */
	public void setStarterPaneListener(ActionListener actListn) {
		rdbtnModeTest.addActionListener(actListn);
		rdbtnModeReal.addActionListener(actListn);
		tglbtnGps.addActionListener(actListn);
		tglbtnMet.addActionListener(actListn);
		tglbtnTel.addActionListener(actListn);
		tglbtnCam.addActionListener(actListn);
		tglbtnSto.addActionListener(actListn);
		btnInit.addActionListener(actListn);	
	}


	/**
	 * Switches the five component toggles together; their selected state and the INIT button are
	 * left unchanged.
	 */
	public void enableCompBtns(boolean doEnable) {
		   tglbtnGps.setEnabled(doEnable);
		   tglbtnMet.setEnabled(doEnable);
		   tglbtnTel.setEnabled(doEnable);
		   tglbtnCam.setEnabled(doEnable);
	       tglbtnSto.setEnabled(doEnable);
	       
	       // Disabling also clears the TEST/REAL choice, so the mode must be picked again before
	       // the toggles are enabled once more.
	       if(!doEnable) {
	    	   startExecModeGroup.clearSelection();
	       }
	}


	/**
	 * Enables INIT exactly when at least one component toggle is selected. For example, with only
	 * MET selected INIT is enabled; after updStartCompMet resets MET and this method runs again,
	 * INIT is disabled.
	 */
	public void toggleInitBtn() {
		boolean isAnyCompSelected = tglbtnGps.isSelected() ||
	     		                      tglbtnMet.isSelected() ||	
	                                  tglbtnTel.isSelected() ||
	     		                      tglbtnCam.isSelected() ||
	     		                      tglbtnSto.isSelected();
			boolean isInitEnabled = btnInit.isEnabled();
			
			if(isAnyCompSelected) { // init should be enabled (if still not enabled)
				if(!isInitEnabled) {
					btnInit.setEnabled(true);	
				}
				
			} else { // init should be disabled (if still not disabled)
				if(isInitEnabled) {
					btnInit.setEnabled(false);
				}
				
			}
	}

	public boolean isCompBtnSelect(String strCommand) {
		boolean isCompSelected = false;
		
		// Matches only the exact upper-case component names; any other command, such as "INIT" or
		// "TEST", returns false, and a null command throws NullPointerException in the String
		// switch.
		switch(strCommand) {
		
		case "GPS":
			isCompSelected = tglbtnGps.isSelected();
			break;
		case "MET":
			isCompSelected = tglbtnMet.isSelected();
			break;
		case "STO":
			isCompSelected = tglbtnSto.isSelected();
			break;
		case "TEL":
			isCompSelected = tglbtnTel.isSelected();
			break;
		case "CAM":
			isCompSelected = tglbtnCam.isSelected();
			break;			
		}
		
		return isCompSelected;		
	}
	
}
