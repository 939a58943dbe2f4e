/*
 * Builds an operator panel for running an observation plan and exposes methods that move it
 * through the plan's life: initialise, load or report no plan, show, activate, then step through
 * lines until the end, or suspend, resume and abort. The constructor builds three regions: a
 * ten-column control strip at the top, a centre with timelines, almanac values and three columns
 * (plan rows, two camera views, component values), and a bottom strip of run buttons and a message
 * line. The public action and update methods change which controls are enabled and what the
 * labels, images and text areas show. All user actions go to the single listener passed to
 * setObserverPaneListener, so that listener decides what happens next. Shared state includes the
 * label arrays built once and reused by every update and clear method, loadedPlanType as the
 * prefix for log lines, and blkColour for the colour of the current plan row.
 */
package esa.neliota.observation.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

/**
 * The layout is a BorderLayout whose north, centre and page-end regions are filled by the
 * constructor; every method that logs needs the system log pane passed at construction.
 */
public class ObservGuiPanelObserver extends JPanel{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Used as the preferred width of the top control strip and of the message field.
	 */
	private static final int FRAME_WIDTH=1920;
	
	/**
	 * Size of the placeholder and filled camera images; the camera labels are given one extra
	 * pixel in each direction, and the recording dot drawn by DrawJLabel sits inside this frame.
	 */
	public static final int CAM_WIDTH = 320;
	public static final int CAM_HEIGHT = 270;
	
	/**
	 * Bold is used for section headings and almanac group headings, plain for titles, and
	 * monospaced for values and plan lines, so that columns of values line up.
	 */
	private static final Font lblFontCom = new Font("Tahoma", Font.BOLD, 16);
	private static final Font lblFontTit = new Font("Tahoma", Font.PLAIN, 16);
	private static final Font lblFontVal = new Font("Monospaced", Font.PLAIN, 15);
	private static final Font lblFontPlan = new Font("Monospaced", Font.PLAIN, 16);
	private static final Font lblFontTime = new Font("Monospaced", Font.BOLD | Font.ITALIC, 18);

	/**
	 * Status-column colours chosen per block type in updateObservPlanArea; COLOUR_LIGHT is also
	 * the background of empty plan rows and component labels, and COLOUR_TIME is the text colour
	 * of the time message area.
	 */
	private static final Color COLOUR_NONE = Color.LIGHT_GRAY;
	private static final Color COLOUR_FLAT = Color.BLUE;
	private static final Color COLOUR_DARK = Color.DARK_GRAY;
	private static final Color COLOUR_MOON = new Color(192,192,0);
	private static final Color COLOUR_STAR = new Color(0,192,192);
	private static final Color COLOUR_LIGHT = new Color(248,248,248);
	private static final Color COLOUR_TIME = Color.RED;

	/**
	 * Foreground colours for the message field, chosen by keyword in setPlanMessTxt.
	 */
	private static final Color COLOUR_NRM = Color.BLACK;
	private static final Color COLOUR_ERR = Color.RED;
	private static final Color COLOUR_WRN = new Color(128,0,0);
	
	/**
	 * Background of the plan row whose index equals the active command.
	 */
	private static final Color COLOUR_RUN= new Color(192,255,192);

	/**
	 * Fixed number of plan rows on screen; longer plans show only their first PLAN_ROWS lines.
	 */
	private static final int PLAN_ROWS = 25;
	/**
	 * Used as a plain count of three in several grids (rows of checkboxes and buttons, date rows,
	 * the three centre columns), and also minus one for two-column date grids.
	 */
	private static final int COMP_COLUMNS = 3;

	/**
	 * These instance initialisers run in textual order, so these label arrays are filled before
	 * the title and value label arrays below use their lengths to size themselves.
	 */
	private String[] telLabels = NeliotaComponent.TEL.getCompLabels();
	private String[] camLabels = NeliotaComponent.CAM.getCompLabels();
	private String[] stoLabels = NeliotaComponent.STO.getCompLabels();
	private String[] gpsLabels = NeliotaComponent.GPS.getCompLabels();
	private String[] metLabels = NeliotaComponent.MET.getCompLabels();

	/**
	 * Entry zero is a group heading shown in bold; the others are event names. Value arrays have
	 * the same length, so callers of updateAlmanacFields must supply a value for each entry, the
	 * heading included.
	 */
	private static final String[] ALM_EVENING_DATA = { "Evening", 
		"Sunset", "Civil twilight ends", "Nautical twilight ends", "Astronomical twilight ends" }; 
	private static final String[] ALM_MORNING_DATA = { "Morning", 
		"Astronomical twilight starts", "Nautical twilight starts", "Civil twilight starts", "Sunrise" }; 
	
	/**
	 * Line break used inside the multi-line time message area.
	 */
	private static final String TXT_SEP = "\r\n";

//observation control panel
	private JRadioButton rdbtnPlanTypeDemo, rdbtnPlanTypeTest, rdbtnPlanTypeReal;
	private ButtonGroup planTypeGroup;
	private JCheckBox chckbxPlanTel, chckbxPlanCam, chckbxPlanSto;
	private JComboBox comboBoxDay, comboBoxMonth, comboBoxYear;
	private JButton btnPlanShow, btnPlanActivate, btnPlanDeactiv;

	private JTextArea txtrPlanTime;

	private JLabel lblObsPlanBlocks;
	private JLabel lblObsExecBlocks;

	/**
	 * Filled by setAlmanacTitles during construction; index i holds the value shown under title i.
	 */
	private JLabel [] lblAlmEveningVal = new JLabel[ALM_EVENING_DATA.length];
	private JLabel [] lblAlmMorningVal = new JLabel[ALM_MORNING_DATA.length];

	/**
	 * Parallel arrays: row i has a narrow colour swatch in lblObsPlanStat and the plan text in
	 * lblObsPlanShow.
	 */
	private JLabel lblObsPlanShow [] = new JLabel[PLAN_ROWS];
	private JLabel lblObsPlanStat [] = new JLabel[PLAN_ROWS];

	/**
	 * Each component gets a title and value label per entry of its label list; getCompValueLbl
	 * maps a component to its value array.
	 */
	private JLabel lblTelTitle [] = new JLabel[telLabels.length];
	private JLabel lblTelValue [] = new JLabel[telLabels.length];

	private JLabel lblCamTitle [] = new JLabel[camLabels.length];
	private JLabel lblCamValue [] = new JLabel[camLabels.length];

	private JLabel lblStoTitle [] = new JLabel[stoLabels.length];
	private JLabel lblStoValue [] = new JLabel[stoLabels.length];

	private JLabel lblGpsTitle [] = new JLabel[gpsLabels.length];
	private JLabel lblGpsValue [] = new JLabel[gpsLabels.length];

	private JLabel lblMetTitle [] = new JLabel[metLabels.length];
	private JLabel lblMetValue [] = new JLabel[metLabels.length];

	private JLabel lblCamPositionVal;

	private JButton btnSkipBlock, btnRepeatBlock, btnNextLine, btnAcquireDark;
	private JButton btnPositionReady, btnPositionReset;
	private JButton btnObservSuspend, btnObservResume, btnObservAbort;

	/**
	 * Camera views that can overlay a recording dot; both share the same mouse adapters when
	 * positioning is on.
	 */
	private DrawJLabel lblGraphCamR;
	private DrawJLabel lblGraphCamI;

	private JButton btnChangeExposure;
	private JButton btnEnableCursor;
	private JButton btnAcceptPosition, btnDiscardPosition;
	private JButton btnEnablePositionOffset;

	/**
	 * Colour used for the row being painted in the loop of updateObservPlanArea; it keeps the last
	 * row's colour between calls.
	 */
	private Color blkColour=COLOUR_NONE;

	private JTextField planMessTxt;

	/**
	 * Stored by actionLoadNewPlan together with the plan type.
	 */
	private String [] loadedPlanStartEnd;
	/**
	 * Set when a plan is loaded, reset to an empty string by actionNoNewPlan and
	 * actionObservInitialise, and used as a prefix in log lines for show and activate.
	 */
	private String loadedPlanType;
	
	/**
	 * Assigned only after all widgets are built, so nothing reached from the build methods may
	 * log.
	 */
	private ObservGuiPanelSysLogs scrollPaneSysLogs;

	/**
	 * Shows coordinates relative to the camera label under the mouse. It is attached when
	 * positioning is enabled and removed by the first click, which freezes the last shown
	 * position.
	 */
	MouseMotionAdapter myMotionAdapterCam = new MouseMotionAdapter() {
		@Override
		public void mouseMoved(MouseEvent e) {
			lblCamPositionVal.setText("Position X="+e.getX()+",Y="+e.getY());
		}
	};
	/**
	 * Both camera labels share this adapter, so entering or leaving either one switches the cursor
	 * on both.
	 */
	MouseAdapter myMouseAdapterCam = new MouseAdapter(){
		public void mouseEntered(MouseEvent e) {
			lblGraphCamR.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
			lblGraphCamI.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		}
		public void mouseExited(MouseEvent e) {
			lblGraphCamR.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			lblGraphCamI.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		// A click stops coordinate tracking but keeps this adapter attached, so later clicks only
		// enable accept and discard again; the accept and discard handlers remove it.
		public void mouseClicked(MouseEvent e) {
			lblGraphCamR.removeMouseMotionListener(myMotionAdapterCam);
			lblGraphCamI.removeMouseMotionListener(myMotionAdapterCam);
			btnAcceptPosition.setEnabled(true);
			btnDiscardPosition.setEnabled(true);
		}
	};

	/**
	 * The three parts must be built in this order: the top part's init step touches buttons
	 * created in that part, and the middle-left build clears plan rows right after creating them.
	 */
	public ObservGuiPanelObserver(ObservGuiPanelSysLogs paneSysLogs) {
		ObservGuiPanelObserver panelObserver = this;
		panelObserver.setBorder(null);
		panelObserver.setLayout(new BorderLayout(0, 0));
		
		addPartObservTop(panelObserver);
		addPartObservMed(panelObserver);
		addPartObservBot(panelObserver);
		scrollPaneSysLogs = paneSysLogs;
	}		

	/**
	 * @param panelObserver 
	 * 
	 */
	private void addPartObservTop(JPanel panelObserver) {
		// Height is fixed at 80 px. The ten-column grid gets exactly ten children from
		// addObservTopPanel, so it lays them out as a single row.
		int plWidth=FRAME_WIDTH, plHeight=80;
		JPanel observControl = new JPanel();
		panelObserver.add( observControl, BorderLayout.NORTH);
		observControl.setBorder(new LineBorder(Color.LIGHT_GRAY));

		//observection control mega-panel
		observControl.setPreferredSize(new Dimension(plWidth, plHeight));
		observControl.setLayout(new GridLayout(0, 10, 0, 0));

		addObservTopPanel(observControl);
		// Runs after the widgets exist and sets their first enabled state: no type selected,
		// components and plan actions disabled.
		initObservTopElements();
	}		

	/**
	 * @param panelObserver 
	 * 
	 */
	private void addPartObservMed(JPanel panelObserver) {
		// The middle part goes in the centre region, so it takes all space left by the top and
		// bottom strips.
		JPanel observInformer = new JPanel();
		panelObserver.add( observInformer, BorderLayout.CENTER);
		observInformer.setBorder(new LineBorder(Color.LIGHT_GRAY));

		observInformer.setLayout(new BorderLayout(0, 0));

		addObservMiddlePanel(observInformer);
	}		

	/**
	 * @param panelObserver 
	 * 
	 */
	private void addPartObservBot(JPanel panelObserver) {
		JPanel planActAndMess = new JPanel();
		planActAndMess.setLayout(new BorderLayout(0, 0));
		panelObserver.add(planActAndMess, BorderLayout.PAGE_END);

		addObservBottomPanel(planActAndMess);
	}

	/** Adds rows with 10 columns for plan-type, components, date and actions.
	 * @param planControl the mega-panel containing all 10 columns
	 * 
	 */
	private void addObservTopPanel(JPanel planControl) {

		//plan type radio buttons
		JLabel lblPlanType = new JLabel("Observation Plan ObservType ");
		lblPlanType.setHorizontalAlignment(SwingConstants.CENTER);
		planControl.add(lblPlanType);

		JPanel pnlPlanType = new JPanel();
		planControl.add(pnlPlanType);
		pnlPlanType.setLayout(new GridLayout(0, 1, 0, 0));

		// The three radios go into a one-column grid, and the ButtonGroup below makes them
		// mutually exclusive; clearSelection elsewhere leaves none selected.
		rdbtnPlanTypeDemo = new JRadioButton("DEMO Plan");
		pnlPlanType.add(rdbtnPlanTypeDemo);

		rdbtnPlanTypeTest = new JRadioButton("TEST Plan");
		pnlPlanType.add(rdbtnPlanTypeTest);

		rdbtnPlanTypeReal = new JRadioButton("REAL Plan");
		pnlPlanType.add(rdbtnPlanTypeReal);
		
		planTypeGroup = new ButtonGroup();
		planTypeGroup.add(rdbtnPlanTypeDemo);
		planTypeGroup.add(rdbtnPlanTypeTest);
		planTypeGroup.add(rdbtnPlanTypeReal);

		// component check boxes
		JLabel lblNeliotaComponents = new JLabel("NELIOTA Components");
		lblNeliotaComponents.setHorizontalAlignment(SwingConstants.CENTER);
		planControl.add(lblNeliotaComponents);

		JPanel pnlNelComp = new JPanel();
		planControl.add(pnlNelComp);
		// Three rows with columns computed, so the three checkboxes stack vertically.
		pnlNelComp.setLayout(new GridLayout(COMP_COLUMNS, 0, 0, 0));

		chckbxPlanTel = new JCheckBox("TEL Component");
		pnlNelComp.add(chckbxPlanTel);

		chckbxPlanCam = new JCheckBox("CAM Component");
		pnlNelComp.add(chckbxPlanCam);

		chckbxPlanSto = new JCheckBox("STO Component");
		pnlNelComp.add(chckbxPlanSto);

		// add plan day selector
		String [] strDays = new String[1];
		String [] strMonths = new String[1];
		String [] strYears = new String[1];

		// LocalDateTime's ISO text is date, 'T', then time, so splitting at 'T' leaves yyyy-MM-dd
		// and splitting at '-' yields year, zero-padded month and zero-padded day. Each combo box
		// gets just that one value, read once at construction.
		String strDate = LocalDateTime.now(ZoneId.of("UTC")).toString().split("T")[0];
		String [] strDateArr = strDate.split("-");

		strYears[0]=strDateArr[0];
		strMonths[0]=strDateArr[1];
		strDays[0]=strDateArr[2];

		JLabel lblDateUt = new JLabel("Sunset Date [UT]");
		lblDateUt.setHorizontalAlignment(SwingConstants.CENTER);
		planControl.add( lblDateUt);

		JPanel pnlShowDate = new JPanel();
		planControl.add( pnlShowDate);
		// With three rows set and three children, the grid has one column; the middle row holds a
		// two-column grid of a day/month sub-grid and the year, so the order shown is day, month,
		// year.
		pnlShowDate.setLayout(new GridLayout(COMP_COLUMNS, 2, 0, 0));

		JPanel pnlShowDateTop = new JPanel();
		pnlShowDate.add( pnlShowDateTop);

		JPanel pnlShowDateMed = new JPanel();
		pnlShowDate.add( pnlShowDateMed);
		pnlShowDateMed.setLayout(new GridLayout(0, COMP_COLUMNS-1, 0, 0));

		JPanel pnlShowDateBot = new JPanel();
		pnlShowDate.add( pnlShowDateBot);

		JPanel pnlShowDateDdMm = new JPanel();
		pnlShowDateMed.add( pnlShowDateDdMm);
		pnlShowDateDdMm.setLayout(new GridLayout(0, COMP_COLUMNS-1, 0, 0));

		// The combo boxes are disabled, so they only display the date.
		comboBoxDay = new JComboBox(strDays);
		comboBoxDay.setEnabled(false);
		comboBoxDay.setActionCommand("Plan DAY");
		pnlShowDateDdMm.add( comboBoxDay);

		comboBoxMonth = new JComboBox(strMonths);
		comboBoxMonth.setEnabled(false);
		comboBoxMonth.setActionCommand("Plan MONTH");
		pnlShowDateDdMm.add( comboBoxMonth);

		comboBoxYear = new JComboBox(strYears);
		comboBoxYear.setEnabled(false);
		comboBoxYear.setActionCommand("Plan YEAR");
		pnlShowDateMed.add( comboBoxYear);

		// No listener is attached yet, so selecting index zero here sends no event to the
		// controller's listener.
		comboBoxMonth.setSelectedIndex(0);
		comboBoxDay.setSelectedIndex(0);
		comboBoxYear.setSelectedIndex(0);

		// add separator
		JPanel pnlPlanSpacer = new JPanel();
		// Empty cell that keeps the ten-column layout aligned.
		planControl.add(pnlPlanSpacer);
		pnlPlanSpacer.setLayout(new GridLayout(0, COMP_COLUMNS, 5, 0));

		// add plan action buttons
		JPanel panelPlanAction = new JPanel();
		planControl.add(panelPlanAction);
		panelPlanAction.setLayout(new GridLayout(COMP_COLUMNS, 0, 0, 0));

		btnPlanShow = new JButton("Show Plan");
		btnPlanShow.setToolTipText("Shows the observation plan timeline.");
		panelPlanAction.add(btnPlanShow);

		btnPlanActivate = new JButton("Activate Plan");
		btnPlanActivate.setToolTipText("Activates the showed observation plan");
		panelPlanAction.add(btnPlanActivate);

		btnPlanDeactiv = new JButton("Deactivate Plan");
		btnPlanDeactiv.setToolTipText("De-activates the active observation plan");
		panelPlanAction.add(btnPlanDeactiv);

		// add separator at last column
		JPanel pnlPlanSpacerEnd = new JPanel();
		planControl.add(pnlPlanSpacerEnd);

		// add text for plan time info
		txtrPlanTime = new JTextArea();
		// The tenth column: a read-only red text area that showTimeToPlan and the plan actions
		// overwrite with short multi-line messages.
		planControl.add(txtrPlanTime);
		txtrPlanTime.setEditable(false);
		txtrPlanTime.setForeground(COLOUR_TIME);
		txtrPlanTime.setFont(lblFontTime);
		txtrPlanTime.setText("Important"+TXT_SEP+"messages will"+TXT_SEP+"appear here");
	}

	/**
	 * Leaves the Demo radio's enabled state alone; Test and Real are enabled again because
	 * initObservPlanArea disables them.
	 */
	private void initObservTopElements() {
		planTypeGroup.clearSelection();
		rdbtnPlanTypeTest.setEnabled(true);	
		rdbtnPlanTypeReal.setEnabled(true);	
		
		chckbxPlanTel.setSelected(false);
		chckbxPlanCam.setSelected(false);
		chckbxPlanSto.setSelected(false);
		
		chckbxPlanTel.setEnabled(false);
		chckbxPlanCam.setEnabled(false);
		chckbxPlanSto.setEnabled(false);
		
		btnPlanShow.setEnabled(false);
		btnPlanActivate.setEnabled(false);
		btnPlanDeactiv.setEnabled(false);
	}

	/** Adds the timeline, the plan/camera/component columns and an empty bottom row.
	 * @param planInformer the middle panel
	 * 
	 */
	private void addObservMiddlePanel(JPanel planInformer) {

		//top of middle panel
		JPanel panelObsPlanBlocks = new JPanel();
		planInformer.add( panelObsPlanBlocks, BorderLayout.NORTH);
		panelObsPlanBlocks.setLayout(new BorderLayout(0, 0));
		
		addObservMiddleTop(panelObsPlanBlocks);
		
		//middle of middle panel
		JPanel panelObservRun = new JPanel();
		planInformer.add( panelObservRun, BorderLayout.CENTER);
		// Three equal columns: plan rows, camera control, component data.
		panelObservRun.setLayout(new GridLayout(0, COMP_COLUMNS, 0, 0));

		JPanel pnlObservationPlanExec = new JPanel();
		pnlObservationPlanExec.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panelObservRun.add(pnlObservationPlanExec);
		pnlObservationPlanExec.setLayout(new BorderLayout(0, 0));

		addObservMiddleLeft(pnlObservationPlanExec);

		JPanel pnlObservRunDisplay = new JPanel();
		pnlObservRunDisplay.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panelObservRun.add(pnlObservRunDisplay);
		pnlObservRunDisplay.setLayout(new BorderLayout(0, 0));

		addObservMiddleCenter(pnlObservRunDisplay);

		JPanel pnlObservRunStatus = new JPanel();
		pnlObservRunStatus.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panelObservRun.add(pnlObservRunStatus);
		pnlObservRunStatus.setLayout(new BorderLayout(0, 0));

		addObservMiddleRight(pnlObservRunStatus);

		//bottom of middle panel
		JPanel panelSouthEmpty = new JPanel();
		// A JPanel's default layout is FlowLayout, so the cast holds; zero gaps keep this south
		// filler as small as possible.
		FlowLayout flowLayout = (FlowLayout) panelSouthEmpty.getLayout();
		flowLayout.setHgap(0);
		flowLayout.setVgap(0);
		planInformer.add( panelSouthEmpty, BorderLayout.SOUTH);
	}

	/** show timeline and almanac data
	 * @param panelObsPlanBlocks middle-top panel
	 * 
	 */
	private void addObservMiddleTop(JPanel panelObsPlanBlocks) {

		JLabel lblObsPlanTitle = new JLabel("Observation Blocks Timeline [UT] (top: PLAN, bottom: RUN) ");

		// In the north region only the 30 px height of this preferred size matters; the width
		// stretches to the panel.
		lblObsPlanTitle.setPreferredSize(new Dimension(135, 30));
		lblObsPlanTitle.setFont(lblFontCom);
		lblObsPlanTitle.setHorizontalAlignment(SwingConstants.CENTER);
		panelObsPlanBlocks.add(lblObsPlanTitle, BorderLayout.NORTH);

		JPanel pnlObsBlocks = new JPanel();
		panelObsPlanBlocks.add(pnlObsBlocks, BorderLayout.CENTER);

		pnlObsBlocks.setLayout(new BorderLayout(0, 0));

		lblObsPlanBlocks = new JLabel("");
		lblObsPlanBlocks.setHorizontalAlignment(SwingConstants.CENTER);
		// A placeholder of 1500x120 with a black one-pixel border (red shade 0). The same size is
		// used wherever this label is reset, so the layout height stays constant.
		lblObsPlanBlocks.setIcon(new ImageIcon(icnEmptyImage(1500,120,0)));	
		pnlObsBlocks.add(lblObsPlanBlocks, BorderLayout.NORTH);

		lblObsExecBlocks = new JLabel("");
		lblObsExecBlocks.setHorizontalAlignment(SwingConstants.CENTER);
		lblObsExecBlocks.setIcon(new ImageIcon(icnEmptyImage(1500,90,0)));	
		pnlObsBlocks.add(lblObsExecBlocks, BorderLayout.SOUTH);

		JPanel pnlAlmanacEvening = new JPanel();
		// In the west and east regions only the 200 px width counts; the height follows the
		// centre.
		pnlAlmanacEvening.setPreferredSize(new Dimension(200, 0));
		panelObsPlanBlocks.add(pnlAlmanacEvening, BorderLayout.WEST);
		// Two rows per almanac entry, one for the title and one for its value, so five entries
		// give ten rows in a single column.
		pnlAlmanacEvening.setLayout(new GridLayout(2 * ALM_EVENING_DATA.length, 0, 0, 0));

		setAlmanacTitles(pnlAlmanacEvening, lblAlmEveningVal, ALM_EVENING_DATA);

		JPanel pnlAlmanacMorning = new JPanel();
		pnlAlmanacMorning.setPreferredSize(new Dimension(200, 0));
		panelObsPlanBlocks.add(pnlAlmanacMorning, BorderLayout.EAST);
		pnlAlmanacMorning.setLayout(new GridLayout(2 * ALM_MORNING_DATA.length, 0, 0, 0));

		setAlmanacTitles(pnlAlmanacMorning, lblAlmMorningVal, ALM_MORNING_DATA);
	}

	/**
	 * @param pnlAlmanac
	 */
	private void setAlmanacTitles(JPanel pnlAlmanac, JLabel[] lblAlmVal, String[] strAlmTit) {
		// The caller's value array is filled in place and must be at least as long as the titles;
		// a title and its value label are added next to each other, so they stack as pairs.
		JLabel [] lblAlmTit = new JLabel[strAlmTit.length];

		for(int i=0;i<strAlmTit.length;i++){
			lblAlmTit[i] = new JLabel(strAlmTit[i]);
			lblAlmTit[i].setHorizontalAlignment(SwingConstants.CENTER);
			// Entry zero is the group heading ("Evening" or "Morning") and gets the bold font.
			if(i == 0){
				lblAlmTit[i].setFont(lblFontCom);
			}else{
				lblAlmTit[i].setFont(lblFontTit);
			}
			pnlAlmanac.add(lblAlmTit[i]);

			// The label starts empty; updateAlmanacFields and clearAlmanacFields later set its
			// text.
			lblAlmVal[i] = new JLabel("");
			lblAlmVal[i].setHorizontalAlignment(SwingConstants.CENTER);
			lblAlmVal[i].setFont(lblFontVal);
			pnlAlmanac.add(lblAlmVal[i]);
		}
	}

	/** show almanac values
	 * @param lblAlmVal almanac value labels
	 * @param strAlmVal almanac values
	 * 
	 */
	private void updateAlmanacFields(JLabel[] lblAlmVal, String[] strAlmVal) {
		// Loops over the labels, so strAlmVal needs at least as many entries (five here) or an
		// index exception is thrown; a null array throws a NullPointerException. Value zero
		// appears under the group heading.
		for(int i=0;i<lblAlmVal.length;i++){
			lblAlmVal[i].setText(strAlmVal[i]);
		}
	}
	/** show plan timeline image, or an empty frame if none
	 * @param buffImg timeline image
	 * 
	 */
	private void updateObsPlanTimeLine(BufferedImage buffImg) {
		// A null image gives a fresh empty frame of the usual size, so callers can clear the
		// timeline by passing null.
		if(buffImg == null){
			//get empty frame
			lblObsPlanBlocks.setIcon(new ImageIcon(icnEmptyImage(1500,120,0)));
		}else{
			lblObsPlanBlocks.setIcon(new ImageIcon(buffImg));
		}
	}
	/** show execution timeline image, or an empty frame if none
	 * @param buffImg timeline image
	 * 
	 */
	private void updateObsExecTimeLine(BufferedImage buffImg) {
		if(buffImg == null){
			//get empty frame
			lblObsExecBlocks.setIcon(new ImageIcon(icnEmptyImage(1500,90,0)));
		}else{
			lblObsExecBlocks.setIcon(new ImageIcon(buffImg));
		}
	}

	/** PLAN commands & STATUS area
	 * @param pnlObservationPlanExec middle-left panel
	 * 
	 */
	private void addObservMiddleLeft(JPanel pnlObservationPlanExec) {

		JLabel lblObservPlanShow = new JLabel("Active Observation");
		lblObservPlanShow.setFont(lblFontCom);
		pnlObservationPlanExec.add(lblObservPlanShow, BorderLayout.NORTH);

		JPanel panelObservationStatus = new JPanel();
		pnlObservationPlanExec.add(panelObservationStatus, BorderLayout.WEST);
		panelObservationStatus.setLayout(new GridLayout(0, 1, 0, 0));

		JPanel pnlObsPlanTracking = new JPanel();
		pnlObservationPlanExec.add(pnlObsPlanTracking, BorderLayout.CENTER);
		pnlObsPlanTracking.setLayout(new GridLayout(0, 1, 0, 0));

		// Both columns are one-column grids of PLAN_ROWS rows, so row i of the status column lines
		// up with row i of the text column. A single space keeps a text height in each label.
		for(int i=0;i<PLAN_ROWS;i++){
			//add block type status column
			lblObsPlanStat[i] = new JLabel(" ");
			lblObsPlanStat[i].setFont(lblFontPlan);
			panelObservationStatus.add(lblObsPlanStat[i]);

			//add plan line column
			lblObsPlanShow[i] = new JLabel(" ");
			lblObsPlanShow[i].setFont(lblFontPlan);
			pnlObsPlanTracking.add(lblObsPlanShow[i]);
		}

		// Sets every row to the light opaque background before anything else is shown.
		clearObsActivePlanArea();
	}

	/** CAM frames & position control area
	 * @param pnlObservationDisplay middle-center panel
	 * 
	 */
	private void addObservMiddleCenter(JPanel pnlObservationDisplay) {
		
		// Created first because the mouse adapters and the position handlers write to it.
		lblCamPositionVal = new JLabel(" ");
		JLabel lblObservPlanShow = new JLabel("Observation Control");
		lblObservPlanShow.setFont(lblFontCom);
		pnlObservationDisplay.add(lblObservPlanShow, BorderLayout.NORTH);

		JPanel panelCamGraph = new JPanel();
		pnlObservationDisplay.add(panelCamGraph, BorderLayout.CENTER);
		panelCamGraph.setLayout(new BorderLayout(0, 0));

		JPanel pnlCamLabels = new JPanel();
		panelCamGraph.add(pnlCamLabels, BorderLayout.NORTH);
		pnlCamLabels.setLayout(new GridLayout(1, 0, 0, 0));
		
		JLabel lblCamRLabel = new JLabel("CAM_R");
		lblCamRLabel.setFont(lblFontTit);
		lblCamRLabel.setHorizontalAlignment(SwingConstants.CENTER);
		pnlCamLabels.add(lblCamRLabel);
		
		JLabel lblCamILabel = new JLabel("CAM_I");
		lblCamILabel.setFont(lblFontTit);
		lblCamILabel.setHorizontalAlignment(SwingConstants.CENTER);
		pnlCamLabels.add(lblCamILabel);
		
		//CAM_R frame
		ImageIcon icnCamR = icnDummyEmptyFrame(CAM_WIDTH,CAM_HEIGHT,128);	
		// The placeholder is light grey with a one-pixel border in red shade 128 for R and 64 for
		// I.
		lblGraphCamR = new DrawJLabel(icnCamR);
		lblGraphCamR.setPreferredSize(new Dimension(CAM_WIDTH+1, CAM_HEIGHT+1));
		panelCamGraph.add(lblGraphCamR, BorderLayout.WEST);

		//CAM_I frame
		ImageIcon icnCamI = icnDummyEmptyFrame(CAM_WIDTH,CAM_HEIGHT,64);	
		lblGraphCamI = new DrawJLabel(icnCamI);
		lblGraphCamI.setPreferredSize(new Dimension(CAM_WIDTH+1, CAM_HEIGHT+1));
		panelCamGraph.add(lblGraphCamI, BorderLayout.EAST);

		JPanel pnlCamControl = new JPanel();
		pnlObservationDisplay.add(pnlCamControl, BorderLayout.SOUTH);
		pnlCamControl.setLayout(new GridLayout(0, 1, 0, 0));

		JPanel pnlCamPositionValue = new JPanel();
		pnlCamControl.add(pnlCamPositionValue);
		pnlCamPositionValue.add(lblCamPositionVal);

		JPanel pnlCamPositionAction = new JPanel();
		pnlCamControl.add(pnlCamPositionAction);

		btnChangeExposure = new JButton("Change Exposure Time");
		// Exposure and offset are enabled from the start; positioning is enabled only by
		// enablePositionActions, and accept and discard only by a click in positioning mode.
		btnChangeExposure.setEnabled(true);
		pnlCamPositionAction.add(btnChangeExposure);

		btnEnablePositionOffset = new JButton("Offset ON/OFF");
		btnEnablePositionOffset.setEnabled(true);
		pnlCamPositionAction.add(btnEnablePositionOffset);

		btnEnableCursor = new JButton("Enable positioning");
		btnEnableCursor.setEnabled(false);
		pnlCamPositionAction.add(btnEnableCursor);

		btnAcceptPosition = new JButton("Accept position");
		btnAcceptPosition.setEnabled(false);
		pnlCamPositionAction.add(btnAcceptPosition);

		btnDiscardPosition = new JButton("Discard position");
		btnDiscardPosition.setEnabled(false);
		pnlCamPositionAction.add(btnDiscardPosition);
	}	

	/**
	 * @param width 
	 * @param height 
	 * @param redCol 
	 * @return
	 */
	private ImageIcon icnDummyFilledFrame(int width, int height, int redCol) {
		// Every pixel gets the same colour (redCol,0,0); for redCol 128 the packed value is
		// 128<<16 = 0x800000. actionActivateShownPlan uses this to replace the bordered
		// placeholders.
		BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		
		//fill with the red shade
		int r = redCol, g=0, b=0;
		int rgbCol = (r << 16) | ((g << 8)| b);
		for(int x=0; x < width;x++){
			for(int y=0; y < height;y++){
				buffImg.setRGB(x, y, rgbCol);
			}
		}
		
		ImageIcon theImgIcon = new ImageIcon(buffImg);

		return theImgIcon;
	}
	
	private ImageIcon icnDummyEmptyFrame(int width, int height, int redCol) {
		// Width and height must be positive, because BufferedImage rejects zero or negative sizes.
		BufferedImage buffImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		
		//set background to grey (242,242,242)
		int r = 242, g=242, b=242;
		// 242 packed into each channel gives 0xF2F2F2.
		int rgbCol = (r << 16) | ((g << 8)| b);
		for(int x=0; x < width;x++){
			for(int y=0; y < height;y++){
				buffImg.setRGB(x, y, rgbCol);
			}
		}
		
		//set red frame
		r = redCol; g=0; b=0;
		// The border is painted after the fill, along the columns 0 and width-1 and the rows 0 and
		// height-1, so it is one pixel wide.
		rgbCol = (r << 16) | ((g << 8)| b);
		for(int y=0; y < height;y++){
			buffImg.setRGB(0, y, rgbCol);				
			buffImg.setRGB(width-1, y, rgbCol);				
		}
		for(int x=0; x < width;x++){
			buffImg.setRGB(x, 0, rgbCol);				
			buffImg.setRGB(x, height-1, rgbCol);				
		}

		ImageIcon theImgIcon = new ImageIcon(buffImg);

		return theImgIcon;
	}

	/** Component data area
	 * @param pnlObservRunStatus middle-right panel
	 * 
	 */
	private void addObservMiddleRight(JPanel pnlObservRunStatus) {

		JLabel lblObservPlanShow = new JLabel("Components Data");
		lblObservPlanShow.setFont(lblFontCom);
		pnlObservRunStatus.add(lblObservPlanShow, BorderLayout.NORTH);

		JPanel pnlObservRunTit = new JPanel();
		pnlObservRunStatus.add(pnlObservRunTit, BorderLayout.WEST);
		// The title column has a fixed twenty rows, while the value grid to its right computes its
		// own row count.
		pnlObservRunTit.setLayout(new GridLayout(20, 0, 0, 0));

		// Each component's values fill rows of three title/value pairs, so len/3 blank rows follow
		// its heading. For example, nine labels give three data rows, and the heading plus three
		// blanks match the blank separator row plus three data rows. The counts match only when
		// each length is a multiple of three.
		addComponentLabel(pnlObservRunTit,"TEL",telLabels.length/3);
		addComponentLabel(pnlObservRunTit,"CAM",camLabels.length/3);
		addComponentLabel(pnlObservRunTit,"STO",stoLabels.length/3);
		addComponentLabel(pnlObservRunTit,"GPS",gpsLabels.length/3);
		addComponentLabel(pnlObservRunTit,"MET",metLabels.length/3);

		//add component values grid
		int numColumns = 6;
		// Six columns hold three title/value pairs per row.
		JPanel pnlObservRunVal = new JPanel();
		pnlObservRunStatus.add(pnlObservRunVal, BorderLayout.CENTER);
		pnlObservRunVal.setLayout(new GridLayout(0, numColumns, 0, 0));		
		// A blank row of six cells before each component sits opposite that component's heading in
		// the title column.
		addCompEmptyRow(pnlObservRunVal, numColumns);		
		addCompDataRows(pnlObservRunVal,lblTelTitle,lblTelValue,telLabels);
		addCompEmptyRow(pnlObservRunVal, numColumns);		
		addCompDataRows(pnlObservRunVal,lblCamTitle,lblCamValue,camLabels);
		addCompEmptyRow(pnlObservRunVal, numColumns);		
		addCompDataRows(pnlObservRunVal,lblStoTitle,lblStoValue,stoLabels);
		addCompEmptyRow(pnlObservRunVal, numColumns);		
		addCompDataRows(pnlObservRunVal,lblGpsTitle,lblGpsValue,gpsLabels);
		addCompEmptyRow(pnlObservRunVal, numColumns);		
		addCompDataRows(pnlObservRunVal,lblMetTitle,lblMetValue,metLabels);

	}

	/**
	 * @param pnlObservRunVal
	 * @param strTitle 
	 */
	private void addCompDataRows(JPanel pnlObservRunVal, JLabel[] lblTitle, JLabel[] lblValue, String[] strTitle) {

		// Each entry adds a title cell and then a value cell, and both are light and opaque; the
		// arrays were sized from the same label list at field initialisation, so the indices fit.
		for(int i=0;i<strTitle.length;i++){
			lblTitle[i] = new JLabel();
			lblTitle[i].setText(strTitle[i]);
			lblTitle[i].setBackground(COLOUR_LIGHT);
			lblTitle[i].setOpaque(true);
			lblTitle[i].setFont(lblFontTit);
			pnlObservRunVal.add(lblTitle[i]);

			lblValue[i] = new JLabel();
			lblValue[i].setText(" ");
			lblValue[i].setFont(lblFontVal);
			lblValue[i].setBackground(COLOUR_LIGHT);
			lblValue[i].setOpaque(true);

			pnlObservRunVal.add(lblValue[i]);
		}
	}

	/**
	 * @param pnlObservRunTit
	 * @param numRows
	 */
	private void addComponentLabel(JPanel pnlObservRunTit, String theLabel, int numRows) {

		// The blue heading is followed by numRows single-space fillers that keep row heights.
		JLabel lblTel = new JLabel(theLabel);
		lblTel.setForeground(Color.BLUE);
		lblTel.setFont(lblFontTit);
		pnlObservRunTit.add(lblTel);

		for(int i=0;i<numRows;i++){
			JLabel lblTel1 = new JLabel(" ");
			lblTel1.setFont(lblFontTit);
			pnlObservRunTit.add(lblTel1);
		}

	}

	/**
	 * @param pnlObservRunVal
	 * @param numemptyFields 
	 */
	private void addCompEmptyRow(JPanel pnlObservRunVal, int numemptyFields) {
		// A single space keeps each filler at text height.
		for(int i=0;i<numemptyFields;i++){
			JLabel lblEmptyField = new JLabel(" ");
			lblEmptyField.setFont(lblFontTit);
			pnlObservRunVal.add(lblEmptyField);			
		}
	}

	/** Adds bottom panel for actions & messaging.
	 * @param observActAndMess bottom panel
	 * 
	 */
	private void addObservBottomPanel(JPanel observActAndMess) {
		//actions for the observation
		JPanel pnlObservActions = new JPanel();
		// Three equal columns: plan block and line buttons, position buttons, and plan-run
		// buttons.
		observActAndMess.add(pnlObservActions, BorderLayout.NORTH);
		pnlObservActions.setLayout(new GridLayout(0,3, 0, 0));

		JPanel pnlObservActEmptyLeft = new JPanel();
		pnlObservActions.add(pnlObservActEmptyLeft);
		pnlObservActEmptyLeft.setLayout(new GridLayout(0,6, 0, 0));

		JLabel lblPlanBlock = new JLabel("Plan block:");
		lblPlanBlock.setFont(new Font("Tahoma", Font.PLAIN, 16));
		lblPlanBlock.setHorizontalAlignment(SwingConstants.CENTER);
		pnlObservActEmptyLeft.add(lblPlanBlock);
		btnSkipBlock = new JButton("Skip");
		// The body of this inline listener is empty; the Skip action reaches the controller
		// through setObserverPaneListener.
		btnSkipBlock.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
					}
				});
		btnSkipBlock.setEnabled(false);
		pnlObservActEmptyLeft.add(btnSkipBlock);

		btnRepeatBlock = new JButton("Repeat");
		btnRepeatBlock.setEnabled(false);
		pnlObservActEmptyLeft.add(btnRepeatBlock);

		JLabel lblPlanBlockEmpty = new JLabel("");
		pnlObservActEmptyLeft.add(lblPlanBlockEmpty);

		JLabel lblPlanLine = new JLabel("Plan line:");
		lblPlanLine.setHorizontalAlignment(SwingConstants.CENTER);
		lblPlanLine.setFont(new Font("Tahoma", Font.PLAIN, 16));
		pnlObservActEmptyLeft.add(lblPlanLine);

		btnNextLine = new JButton("Next");
		pnlObservActEmptyLeft.add(btnNextLine);
		btnNextLine.setToolTipText("Move to the next observation command-line");
		btnNextLine.setEnabled(false);
		
		btnAcquireDark = new JButton("Acquire Dark");
		pnlObservActEmptyLeft.add(btnAcquireDark);
		btnAcquireDark.setToolTipText("Acquire Dark Frames");
		btnAcquireDark.setEnabled(true);
		
		//action of the observation position
		JPanel pnlObservActButtons = new JPanel();
		pnlObservActions.add(pnlObservActButtons);
		pnlObservActButtons.setLayout(new GridLayout(0,6, 0, 0));

		JLabel lblPositionEmpty = new JLabel(" ");
		lblPositionEmpty.setFont(new Font("Tahoma", Font.PLAIN, 16));
		pnlObservActButtons.add(lblPositionEmpty);

		JLabel lblPosition = new JLabel("Position:");
		lblPosition.setHorizontalAlignment(SwingConstants.CENTER);
		lblPosition.setFont(new Font("Tahoma", Font.PLAIN, 16));
		pnlObservActButtons.add(lblPosition);
		btnPositionReady = new JButton("Ready");
		btnPositionReady.setEnabled(false);
		pnlObservActButtons.add(btnPositionReady);
		btnPositionReady.setToolTipText("Confirms readines for the observation command and enables its execution");

		btnPositionReset = new JButton("Reset");
		btnPositionReset.setEnabled(false);
		pnlObservActButtons.add(btnPositionReset);
		btnPositionReset.setToolTipText("Resets the observation position to original or recalculates if necessary");

		JPanel pnlObservActEmptyRight = new JPanel();
		pnlObservActions.add(pnlObservActEmptyRight);
		pnlObservActEmptyRight.setLayout(new GridLayout(0,6, 0, 0));

		JLabel lblObservRunEmpty = new JLabel("");
		pnlObservActEmptyRight.add(lblObservRunEmpty);

		JLabel lblObservRun1 = new JLabel("Observation");
		lblObservRun1.setHorizontalAlignment(SwingConstants.TRAILING);
		lblObservRun1.setFont(new Font("Tahoma", Font.PLAIN, 16));
		pnlObservActEmptyRight.add(lblObservRun1);

		JLabel lblObservRun2 = new JLabel(" plan run:");
		lblObservRun2.setFont(new Font("Tahoma", Font.PLAIN, 16));
		pnlObservActEmptyRight.add(lblObservRun2);

		btnObservSuspend = new JButton("Suspend");
		pnlObservActEmptyRight.add(btnObservSuspend);
		btnObservSuspend.setEnabled(false);
		btnObservSuspend.setToolTipText("Suspends the execution of the Observation Plan");
		
		btnObservResume = new JButton("Resume");
		pnlObservActEmptyRight.add(btnObservResume);
		btnObservResume.setEnabled(false);
		btnObservResume.setToolTipText("Resumes the execution of suspended Observation Plan");
		
		btnObservAbort = new JButton("Abort");
		btnObservAbort.setForeground(Color.RED);
		pnlObservActEmptyRight.add(btnObservAbort);
		btnObservAbort.setEnabled(false);
		btnObservAbort.setToolTipText("Aborts the execution of paused Observation Plan; requires confirmation");

		//plan execution messages
		JPanel planMessager = new JPanel();
		observActAndMess.add(planMessager, BorderLayout.CENTER);
		
		planMessTxt = new JTextField();
		planMessTxt.setBackground(Color.WHITE);
		// The preferred width is the full frame width and the height is 20 px; the field is
		// read-only and changed only through setPlanMessTxt.
		planMessTxt.setPreferredSize(new Dimension(FRAME_WIDTH, 20));
		planMessTxt.setHorizontalAlignment(SwingConstants.LEFT);
		setPlanMessTxt("Messages from the OBSERVER to appear here");
		planMessTxt.setEditable(false);
		planMessager.add(planMessTxt);
	}

	/** Add a message for the observer panel
	 * @param strMess
	 */
	public void setPlanMessTxt(String strMess) {
		// Every message is shown with the prefix " Observer> ".
		String strStart = " Observer> ";
		// The keyword check is case-sensitive and checks errors first, so "Error ... Warning" is
		// shown in the error colour and a lowercase "error" in the normal colour. For example,
		// "Warning: No DEMO plan for today" gets COLOUR_WRN.
		if(strMess.contains("Error") || strMess.contains("ERR")){
			planMessTxt.setForeground(COLOUR_ERR);
		}else if(strMess.contains("Warning") || strMess.contains("WRN")){
			planMessTxt.setForeground(COLOUR_WRN);
		}else{
			planMessTxt.setForeground(COLOUR_NRM);			
		}
		planMessTxt.setText(strStart + strMess);
	}

	/** Show time remaining to observation start or stop
	 * @param timeToPlanStart minutes to observation start time
	 * @param timeToPlanEnd minutes to observation stop time
	 * 
	 */
	public void showTimeToPlan(int timeToPlanStart, int timeToPlanEnd) {
		// Time to start is checked first; the time to end is looked at only once the start value
		// is negative. For example, (5, 300) gives "Less than / 5 minutes / to START", (-10, 1)
		// gives "Less than / 1 minute / to STOP", and (-10, -3) gives "Warning: Plan / STOP passed
		// / 3 minutes ago".
		String strLt = "Less than"+TXT_SEP;
		String strWrn = "Warning:"+TXT_SEP+"Plan ";
		String strMess = "";
		if(timeToPlanStart > 1){
			strMess = strLt+timeToPlanStart+" minutes"+TXT_SEP+"to START";
		}else if(timeToPlanStart == 1){
			strMess = strLt+timeToPlanStart+" minute"+TXT_SEP+"to START";
		}else if(timeToPlanStart == 0){
			strMess = strWrn+"START minute"+TXT_SEP+"just passed";
		}else if(timeToPlanEnd > 1){
			strMess = strLt+timeToPlanEnd+" minutes"+TXT_SEP+"to STOP";
		}else if(timeToPlanEnd == 1){
			strMess = strLt+timeToPlanEnd+" minute"+TXT_SEP+"to STOP";
		}else if(timeToPlanEnd == 0){
			strMess = strWrn+"STOP minute"+TXT_SEP+"just passed";
		}else{
			strMess = strWrn+"STOP passed"+TXT_SEP+(-timeToPlanEnd)+" minutes ago";
		}
		txtrPlanTime.setText(strMess);	
	}

	/** show a single component data values
	 * @param strComp component to update
	 * @param strCompData string data to show
	 * 
	 */
	public void updateCompData(NeliotaComponent strComp, String [] strCompData) {
		// Values are written by index; if the data is shorter, the remaining labels keep their old
		// text.
		try {
			JLabel [] lblCompValue = getCompValueLbl(strComp);

			for(int i=0;i<strCompData.length;i++){
				lblCompValue[i].setText(strCompData[i]);
			}
		} catch (Exception e) {
			// Any exception, such as more values than labels, a null data array or a null
			// component, is printed and written to the system log instead of being passed on.
			e.printStackTrace();
			scrollPaneSysLogs.updateLogsArea("Exception on updating Observer component data : "+e.getMessage());
		}	
	}

	/**
	 * @param strComp
	 * @return
	 */
	private JLabel[] getCompValueLbl(NeliotaComponent strComp) {
		// Maps each of the five components to its value-label array.
		JLabel [] lblCompValue=null;
		switch(strComp )
		{
		case TEL:
			lblCompValue = lblTelValue;
			break;

		case CAM:
			lblCompValue = lblCamValue;
			break;

		case STO:
			lblCompValue = lblStoValue;
			break;

		case GPS:
			lblCompValue = lblGpsValue;
			break;

		case MET:
			lblCompValue = lblMetValue;
			break;

		// Any other constant leaves the result null.
		default:
			break;
		}
		return lblCompValue;
	}

	/**Set up ActionListener
	 * @param actListn
	 */
	public void setObserverPaneListener(ActionListener actListn) {
		// Every control shares the one listener. Buttons report their text as the action command,
		// and the combo boxes report "Plan DAY", "Plan MONTH" and "Plan YEAR".
		rdbtnPlanTypeDemo.addActionListener(actListn);
		rdbtnPlanTypeTest.addActionListener(actListn);
		rdbtnPlanTypeReal.addActionListener(actListn);
		
		chckbxPlanTel.addActionListener(actListn);
		chckbxPlanCam.addActionListener(actListn);
		chckbxPlanSto.addActionListener(actListn);
		
		btnPlanShow.addActionListener(actListn);
		btnPlanActivate.addActionListener(actListn);
		btnPlanDeactiv.addActionListener(actListn);
		
		comboBoxDay.addActionListener(actListn);
		comboBoxMonth.addActionListener(actListn);
		comboBoxYear.addActionListener(actListn);

		// Cursor, accept and discard also get their own handlers from positionActions, so a click
		// reaches both.
		btnEnableCursor.addActionListener(actListn);
		btnAcceptPosition.addActionListener(actListn);
		btnDiscardPosition.addActionListener(actListn);
		btnChangeExposure.addActionListener(actListn);
		btnEnablePositionOffset.addActionListener(actListn);

		btnSkipBlock.addActionListener(actListn);
		btnRepeatBlock.addActionListener(actListn);
		btnNextLine.addActionListener(actListn);
		btnAcquireDark.addActionListener(actListn);
		
		btnPositionReady.addActionListener(actListn);
		btnPositionReset.addActionListener(actListn);

		btnObservSuspend.addActionListener(actListn);
		btnObservResume.addActionListener(actListn);
		btnObservAbort.addActionListener(actListn);
	}

	/** Ui actions for no active plan
	 * @param strPlanType type of plan to be loaded
	 * 
	 */
	public void actionNoNewPlan(String strPlanType) {
		
		// Resets the loaded type and clears every display area; strPlanType is used only in the
		// messages.
		loadedPlanType = "";

		chckbxPlanTel.setSelected(false);
		chckbxPlanCam.setSelected(false);
		chckbxPlanSto.setSelected(false);
		
		chckbxPlanTel.setEnabled(false);
		chckbxPlanCam.setEnabled(false);
		chckbxPlanSto.setEnabled(false);
		
		btnPlanShow.setEnabled(false);
		btnPlanActivate.setEnabled(false);
		btnPlanDeactiv.setEnabled(false);

		clearObsAlmanacArea();
		clearObsActivePlanArea();
		clearObsActiveCamsArea();
		clearAllCompDataArea();
						
		// The time area, the message line and the system log each get their own wording of the
		// no-plan notice.
		txtrPlanTime.setText("Warning:"+TXT_SEP+"No "+strPlanType+" plan"+TXT_SEP+"for today");
		String wrnMess = "Warning: No "+strPlanType+" plan for today";
		setPlanMessTxt(wrnMess);
		scrollPaneSysLogs.updateLogsArea(strPlanType+"No Observation Plan loaded");
	}

	/** Ui actions for plan received
	 * @param strPlanType type of the loaded plan
	 * @param planStartEnd plan start and end
	 * @param isCompUse component usage flags, indexed by component ordinal
	 */
	public void actionLoadNewPlan(String strPlanType, String [] planStartEnd, boolean[] isCompUse) {
		// The plan type and start/end array are stored as given; loadedPlanType prefixes later log
		// lines.
		loadedPlanType = strPlanType;
		loadedPlanStartEnd = planStartEnd;

		//clear UI data before loading
		lblObsPlanBlocks.setIcon(new ImageIcon(icnEmptyImage(1500,120,0)));	
		lblObsExecBlocks.setIcon(new ImageIcon(icnEmptyImage(1500,90,0)));	
		// Only the timelines, almanac values and plan rows are cleared; camera images and
		// component values keep their content.
		clearAlmanacFields(lblAlmEveningVal);
		clearAlmanacFields(lblAlmMorningVal);
		clearObsActivePlanArea();

		// For "DEMO" (case-sensitive) all three components are checked and left editable, and
		// isCompUse is never read, so it may be null. For any other type, the boxes show the flags
		// at each component's ordinal and are locked.
		boolean isCompEnabled=true;
		boolean isTelSelected=true;
		boolean isCamSelected=true;
		boolean isStoSelected=true;
		if(!strPlanType.equals("DEMO")){
			isCompEnabled=false;
			isTelSelected=isCompUse[NeliotaComponent.TEL.ordinal()];
			isCamSelected=isCompUse[NeliotaComponent.CAM.ordinal()];
			isStoSelected=isCompUse[NeliotaComponent.STO.ordinal()];
		}
		chckbxPlanTel.setSelected(isTelSelected);
		chckbxPlanCam.setSelected(isCamSelected);
		chckbxPlanSto.setSelected(isStoSelected);
		
		chckbxPlanTel.setEnabled(isCompEnabled);
		chckbxPlanCam.setEnabled(isCompEnabled);
		chckbxPlanSto.setEnabled(isCompEnabled);
		
		// Only Show is enabled; Activate becomes available after actionShowLoadedPlan.
		btnPlanShow.setEnabled(true);
		btnPlanActivate.setEnabled(false);
		btnPlanDeactiv.setEnabled(false);
		
		txtrPlanTime.setText("Warning:"+TXT_SEP+"Loaded "+strPlanType+" plan"+TXT_SEP+"for today");

		String wrnMess = "A "+strPlanType+" plan for today selected and loaded";
		setPlanMessTxt(wrnMess);
		scrollPaneSysLogs.updateLogsArea(strPlanType+" Observation Plan loaded");
	}

	/**
	 * @param strAlmEvening 
	 * @param strAlmMorning 
	 * @param bufimgPlanChart 
	 */
	public void actionShowLoadedPlan(String [] strAlmEvening, String [] strAlmMorning, BufferedImage bufimgPlanChart) {
		// The show step enables Activate only, so the plan must be shown before it can be
		// activated.
		btnPlanShow.setEnabled(false);
		btnPlanActivate.setEnabled(true);
		btnPlanDeactiv.setEnabled(false);

		// Each almanac array must hold at least five values, one for each label including the
		// heading slot.
		updateAlmanacFields(lblAlmEveningVal, strAlmEvening);
		updateAlmanacFields(lblAlmMorningVal, strAlmMorning);
		// A null chart leaves an empty frame in place.
		updateObsPlanTimeLine(bufimgPlanChart);
		scrollPaneSysLogs.updateLogsArea(loadedPlanType+" Plan displayed");
	}

	/** Actions after the activation of sehown plan
	 * @param strPlan 
	 * @param planBlockType 
	 * 
	 */
	public void actionActivateShownPlan(String [] strPlan, NeliotaBlockType[] planBlockType) {

		//initialise plan window
		initObservPlanArea(strPlan, planBlockType);

		//initialise camera window

		ImageIcon icnCamR = icnDummyFilledFrame(CAM_WIDTH,CAM_HEIGHT,128);	
		// After activation, the bordered placeholders give way to solid red-shade frames until
		// real frames arrive through updateFramesCamRI.
		lblGraphCamR.setIcon(icnCamR);

		ImageIcon icnCamI = icnDummyFilledFrame(CAM_WIDTH,CAM_HEIGHT,64);	
		lblGraphCamI.setIcon(icnCamI);

		scrollPaneSysLogs.updateLogsArea(loadedPlanType+" Plan activated");
	}
	
	public void updateFramesCamRI(BufferedImage buffimgFramesCamR, BufferedImage buffimgFramesCamI) {
		//update CAM frames
		lblGraphCamR.setIcon(new ImageIcon(buffimgFramesCamR));
		// Each image is wrapped in a new icon, replacing the previous one.
		lblGraphCamI.setIcon(new ImageIcon(buffimgFramesCamI));
	}

	public void drawRecordingSign(BufferedImage img) {
		// Draws onto the given image in place; dispose frees the graphics context.
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setPaint(Color.RED);
		// A 40 px filled circle from (250,200) to (290,240), inside a CAM_WIDTH x CAM_HEIGHT
		// frame.
		g.fillOval(250, 200, 40, 40);
		g.dispose();
	}

	/**
	 * Called from actionActivateShownPlan; it sets up the first view of a running plan.
	 */
	public void initObservPlanArea(String [] strPlan, NeliotaBlockType[] planBlockType) {

		//disable plan type selection
		rdbtnPlanTypeTest.setEnabled(false);	
		// Test and Real are locked while a plan is active; updateObservPlanArea enables them again
		// when called with a negative command.
		rdbtnPlanTypeReal.setEnabled(false);	

		//disable prepare & activate buttons
		btnPlanActivate.setEnabled(false);
		// Deactivation is offered until the first advance; updateObservPlanArea turns it off when
		// the command index reaches 1.
		btnPlanDeactiv.setEnabled(true);

		//update plan info for the running plan
		updateObservPlanArea(strPlan, planBlockType,0,false);

		//activate plan row controls
		btnSkipBlock.setEnabled(true);
		btnRepeatBlock.setEnabled(true);
		btnNextLine.setEnabled(true);

		//activate position controls
		positionActions();
	}

	/** 
	 * @param strPlanBlocks current obsevation plan line
	 * @param planBlockType
	 * @param activeCommand 
	 * @param lineVerbose enable logging or not
	 */
	public void updateObservPlanArea(String[] strPlanBlocks, NeliotaBlockType[] planBlockType, int activeCommand, boolean lineVerbose) {

		// A negative index marks the end of the plan: displays and controls are reset and the
		// method returns before either array is read, so both may be null here.
		if(activeCommand < 0){
			clearObsActivePlanArea();
			clearObsActiveCamsArea();
			clearAllCompDataArea();
			// enable for change of type
			planTypeGroup.clearSelection();
			rdbtnPlanTypeDemo.setEnabled(true);	
			rdbtnPlanTypeTest.setEnabled(true);	
			rdbtnPlanTypeReal.setEnabled(true);	
			chckbxPlanTel.setSelected(false);
			chckbxPlanCam.setSelected(false);
			chckbxPlanSto.setSelected(false);
			chckbxPlanTel.setEnabled(false);
			chckbxPlanCam.setEnabled(false);
			chckbxPlanSto.setEnabled(false);
			btnSkipBlock.setEnabled(false);
			btnRepeatBlock.setEnabled(false);
			btnNextLine.setEnabled(false);
			// Shown in the time message area to tell the operator the plan has finished.
			txtrPlanTime.setText("Observation Plan"+TXT_SEP+"end line"+TXT_SEP+"passed");			
			return;
		}
		
		// Rows beyond the plan length stay blank and light after this clear.
		clearObsActivePlanArea();

		//show on Observation Plan column
		int off=0,n=planBlockType.length;
		// Shows at most PLAN_ROWS rows; for example, 30 block types show 25 rows, and 10 show rows
		// 0 to 9 with the rest blank.
		if(n > PLAN_ROWS) n = PLAN_ROWS;
		for (int i = 0; i < n; i++) {
			//set status colour following the block type; missing data shows an empty light row
			try {
				// A null block type makes the switch throw, and a text array shorter than the type
				// array makes the text lookup throw; either way the catch leaves a light, blank
				// row.
				switch(planBlockType[i])
				{
				case NONE:
					blkColour=COLOUR_NONE;
					break;
				case FLAT:
					blkColour=COLOUR_FLAT;
					break;
				case DARK:
					blkColour=COLOUR_DARK;
					break;
				case MOON:
					blkColour=COLOUR_MOON;
					break;
				case STAR:
					blkColour=COLOUR_STAR;
					break;
				default:
					blkColour=COLOUR_LIGHT;
					break;
				}
				// The colour is picked before the text is read, so a failed text lookup also
				// resets the colour in the catch.
				lblObsPlanShow[i].setText(strPlanBlocks[i]);
			} catch(Exception e){
				blkColour=COLOUR_LIGHT;
				lblObsPlanShow[i].setText(" ");
			}

			lblObsPlanStat[i].setBackground(blkColour);
			lblObsPlanStat[i].setOpaque(true);

			// Only the row matching activeCommand is highlighted; if the index is at or past the
			// shown rows, none is.
			if(i == activeCommand){
				lblObsPlanShow[i].setBackground(COLOUR_RUN);
				lblObsPlanShow[i].setOpaque(true);
			}else{
				lblObsPlanShow[i].setBackground(COLOUR_LIGHT);
				lblObsPlanShow[i].setOpaque(true);
			}
		}		

		//clear start of respective plan
		if(activeCommand >= strPlanBlocks.length){
			// The index has run past the last plan line; the row just after the plan is painted
			// light, if it is on screen, and the block controls are turned off.
			scrollPaneSysLogs.updateLogsArea("Active command pointer"+activeCommand+"passed the plan end: "+strPlanBlocks.length);
			if(strPlanBlocks.length < PLAN_ROWS){
				lblObsPlanShow[strPlanBlocks.length].setBackground(COLOUR_LIGHT);
				lblObsPlanShow[strPlanBlocks.length].setOpaque(true);
			}
			btnSkipBlock.setEnabled(false);
			btnRepeatBlock.setEnabled(false);
			btnNextLine.setEnabled(false);
		}else if(lineVerbose){
			// With verbose logging, each advance logs the block type and line; planBlockType must
			// then be at least as long as strPlanBlocks, since this index is not caught.
			scrollPaneSysLogs.updateLogsArea("Plan: ["+planBlockType[activeCommand]+"], next line: "+strPlanBlocks[activeCommand]);
		}

		//once the plan has started: no deactivation, enable run controls
		if(activeCommand == 1){
			// This runs only when the index equals 1, so the run controls are enabled on the first
			// advance and later calls leave them as they are.
			btnPlanDeactiv.setEnabled(false);
			btnObservSuspend.setEnabled(true);
			btnObservResume.setEnabled(true);
			btnObservAbort.setEnabled(true);
		}
	
	}

	/** Enable Position buttons for Observer
	 * 
	 */
	public void enablePositionActions() {
		// Enables the three position controls; positioning mode itself starts from the handler
		// that positionActions attaches to the cursor button.
		btnPositionReset.setEnabled(true);
		btnPositionReady.setEnabled(true);
		btnEnableCursor.setEnabled(true);
	}

	/** Define actions on Position buttons for Observer
	 * 
	 */
	private void positionActions() {
		// The cursor handler locks the position and block controls and attaches both mouse
		// adapters to both camera labels; accept or discard undo this.
		btnEnableCursor.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						//disable buttons
						btnEnableCursor.setEnabled(false);
						btnPositionReset.setEnabled(false);
						btnPositionReady.setEnabled(false);
						btnSkipBlock.setEnabled(false);
						btnRepeatBlock.setEnabled(false);
						btnNextLine.setEnabled(false);
						// The motion adapter is removed by the first click, while the mouse
						// adapter stays until accept or discard.
						lblGraphCamR.addMouseMotionListener(myMotionAdapterCam);
						lblGraphCamR.addMouseListener(myMouseAdapterCam);
						lblGraphCamI.addMouseMotionListener(myMotionAdapterCam);
						lblGraphCamI.addMouseListener(myMouseAdapterCam);
						lblCamPositionVal.setText("Move mouse over any CAM-frame and click on a new position");
					}
				});
		btnAcceptPosition.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						//enable buttons
						btnEnableCursor.setEnabled(true);
						// Accept and discard re-enable the same set of controls and differ only in
						// the text left in the position label.
						btnPositionReset.setEnabled(true);
						btnPositionReady.setEnabled(true);
						btnSkipBlock.setEnabled(true);
						btnRepeatBlock.setEnabled(true);
						btnNextLine.setEnabled(true);
						btnAcceptPosition.setEnabled(false);
						btnDiscardPosition.setEnabled(false);
						// Removing the mouse adapter here ends positioning mode; the motion
						// adapter has already been removed by the click that enabled this button.
						lblGraphCamR.removeMouseListener(myMouseAdapterCam);
						lblGraphCamI.removeMouseListener(myMouseAdapterCam);
						lblCamPositionVal.setText(" ");
					}
				});
		btnDiscardPosition.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent arg0) {
						//enable buttons
						btnEnableCursor.setEnabled(true);
						btnPositionReset.setEnabled(true);
						btnPositionReady.setEnabled(true);
						btnSkipBlock.setEnabled(true);
						btnRepeatBlock.setEnabled(true);
						btnNextLine.setEnabled(true);
						btnAcceptPosition.setEnabled(false);
						btnDiscardPosition.setEnabled(false);
						lblGraphCamR.removeMouseListener(myMouseAdapterCam);
						lblGraphCamI.removeMouseListener(myMouseAdapterCam);
						lblCamPositionVal.setText("");
					}
				});
	}

	public void actionObservInitialise() {

		// enable for change of type
		planTypeGroup.clearSelection();
		// Full reset: no type selected, all three radios enabled, and every plan, position and run
		// control disabled.
		loadedPlanType="";
		
		rdbtnPlanTypeDemo.setEnabled(true);	
		rdbtnPlanTypeTest.setEnabled(true);	
		rdbtnPlanTypeReal.setEnabled(true);	
		
		//clear radio buttons and component checks
		chckbxPlanTel.setSelected(false);
		chckbxPlanCam.setSelected(false);
		chckbxPlanSto.setSelected(false);
		
		//disable components
		chckbxPlanTel.setEnabled(false);
		chckbxPlanCam.setEnabled(false);
		chckbxPlanSto.setEnabled(false);
		
		//disable buttons
		btnPlanShow.setEnabled(false);
		btnPlanActivate.setEnabled(false);
		btnPlanDeactiv.setEnabled(false);
		btnSkipBlock.setEnabled(false);
		btnRepeatBlock.setEnabled(false);
		btnNextLine.setEnabled(false);

		//disable control buttons
		btnPositionReset.setEnabled(false);
		btnPositionReady.setEnabled(false);
		btnObservSuspend.setEnabled(false);
		btnObservResume.setEnabled(false);
		btnObservAbort.setEnabled(false);

		// The cursor button is turned off inside clearObsActiveCamsArea.
		clearObsAlmanacArea();
		clearObsActivePlanArea();
		clearObsActiveCamsArea();
		clearAllCompDataArea();
						
		txtrPlanTime.setText("Important"+TXT_SEP+"messages will"+TXT_SEP+"appear here");
		String wrnMess = "Warning: No plan for today loaded";
		setPlanMessTxt(wrnMess);
		scrollPaneSysLogs.updateLogsArea("Observer panel initialised");
	}

	public void actionObservPlanReady() {
		//disable control buttons
		btnPositionReset.setEnabled(false);
		// After Ready, no more position changes are possible for that command.
		btnPositionReady.setEnabled(false);
		btnEnableCursor.setEnabled(false);
	}

	public void actionObservPlanSuspend() {
		// Only the block controls are disabled; Suspend, Resume and Abort keep their state.
		disableBlockControls();
	}

	public void actionObservPlanResume() {
		// Re-enables the block controls that suspend turned off.
		btnNextLine.setEnabled(true);
		btnRepeatBlock.setEnabled(true);
		btnSkipBlock.setEnabled(true);
	}

	/**
	 * @param strCommand command text
	 * 
	 */
	public void actionObservPlanAbort(String strCommand) {
		// The command text is not used; abort does the same full reset as initialisation.
		actionObservInitialise();
	}

	public void clearExecutionItems() {
		// Clears the displays and block controls but keeps the type radios, checkboxes, run
		// buttons and loadedPlanType.
		disableBlockControls();
		clearObsAlmanacArea();
		clearObsActivePlanArea();
		clearObsActiveCamsArea();
		clearAllCompDataArea();

	}

	private void disableBlockControls() {
		// Disables Next, Repeat and Skip together.
		btnNextLine.setEnabled(false);
		btnRepeatBlock.setEnabled(false);
		btnSkipBlock.setEnabled(false);
	}

	private void clearObsAlmanacArea() {
		// Also resets both timelines to empty frames of their usual sizes.
		lblObsPlanBlocks.setIcon(new ImageIcon(icnEmptyImage(1500,120,0)));
		lblObsExecBlocks.setIcon(new ImageIcon(icnEmptyImage(1500,90,0)));
		clearAlmanacFields(lblAlmEveningVal);
		clearAlmanacFields(lblAlmMorningVal);
	}

	/**
	 * @param lblAlm
	 */
	private void clearAlmanacFields(JLabel[] lblAlm) {
		// A single space keeps each label at text height.
		for(int i=0;i<lblAlm.length;i++){
			lblAlm[i].setText(" ");
		}
	}

	private void clearObsActivePlanArea() {
		// Clears all PLAN_ROWS rows, whatever the current plan length.
		for (int i = 0; i < PLAN_ROWS ; i++) {
			lblObsPlanShow[i].setBackground(COLOUR_LIGHT);
			lblObsPlanShow[i].setOpaque(true);
			lblObsPlanShow[i].setText(" ");

			lblObsPlanStat[i].setBackground(COLOUR_LIGHT);
			lblObsPlanStat[i].setOpaque(true);
			lblObsPlanStat[i].setText(" ");
		}
	}

	private void clearObsActiveCamsArea() {
		//initialise camera window
		ImageIcon icnCamR = icnDummyEmptyFrame(CAM_WIDTH,CAM_HEIGHT,128);	
		// Puts back the bordered placeholders built at construction, red shade 128 for R and 64
		// for I.
		lblGraphCamR.setIcon(icnCamR);

		ImageIcon icnCamI = icnDummyEmptyFrame(CAM_WIDTH,CAM_HEIGHT,64);	
		lblGraphCamI.setIcon(icnCamI);

		// Positioning has to be enabled again with enablePositionActions; accept and discard keep
		// their current state.
		btnEnableCursor.setEnabled(false);
	}

	private void clearAllCompDataArea() {
		// Goes through every component constant and needs an array from getCompValueLbl for each
		// one.
		for(NeliotaComponent strComp:NeliotaComponent.values()){
			JLabel [] lblCompValue = getCompValueLbl(strComp);
			for(int i=0;i<lblCompValue.length;i++){
				lblCompValue[i].setText(" ");
			}
		}
	}

	/** returns a grey-filled image with a one-pixel frame
	 * @return
	 */
	private BufferedImage icnEmptyImage(int width, int height, int redCol) {
		// Returns the raw image for icon wrapping by the timeline labels. With redCol 0 the border
		// is black; for a width of 1500 it lies on columns 0 and 1499.
		BufferedImage buffImg = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		
		//set background to grey (242,242,242)
		int r = 242, g=242, b=242;
		// 242 in each channel gives the light grey 0xF2F2F2.
		int rgbCol = (r << 16) | ((g << 8)| b);
		for(int x=0; x < width;x++){
			for(int y=0; y < height;y++){
				buffImg.setRGB(x, y, rgbCol);
			}
		}
				
		//set red frame
		r = redCol; g=0; b=0;
		rgbCol = (r << 16) | ((g << 8)| b);
		// The border is drawn after the grey fill so that it stays visible.
		for(int y=0; y < height;y++){
			buffImg.setRGB(0, y, rgbCol);				
			buffImg.setRGB(width-1, y, rgbCol);				
		}
		for(int x=0; x < width;x++){
			buffImg.setRGB(x, 0, rgbCol);				
			buffImg.setRGB(x, height-1, rgbCol);				
		}

		// A new image is built on each call, so no two labels share one.
		return buffImg;
	}

	public void setRecordingState(boolean rec) {
		// Sets the recording flag on both views.
		lblGraphCamR.setRecordingState(rec);
		lblGraphCamI.setRecordingState(rec);
	}

	//////////////////////////////////////
	class DrawJLabel extends JLabel {

		/**
		 * When true, paintComponent draws a red dot over the camera image.
		 */
		private boolean showRecordingSign;
		public DrawJLabel(ImageIcon icnCam) {
			super(icnCam);
		}

		@Override
		public void paintComponent(Graphics g) {
			// The icon is drawn first, so the dot is painted on top of the frame.
			super.paintComponent(g);
			// A 20 px dot spanning (290,240) to (310,260), which is at the lower right of a
			// 320x270 frame.
			if(showRecordingSign) {
				g.setColor(Color.RED);
				g.fillOval(290, 240, 20, 20);
			}
		}

		public void setRecordingState(boolean rec) {
			// Only sets the flag; the dot appears or disappears on the next repaint.
			showRecordingSign = rec;
		}
		
	}
}
