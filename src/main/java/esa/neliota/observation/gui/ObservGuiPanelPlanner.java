/*
 * Builds a Swing panel for choosing, creating and showing an observation plan, in three bands:
 * plan controls on top, a timeline image with flat, dark, moon and star block tables in the
 * middle, and plan action buttons with a message line at the bottom. Every control reports to the
 * ActionListener passed to setPlannerPaneListener. The public clearFor, initFor, setFor and enable
 * methods switch controls on and off, stepping the user from plan type to observation mode,
 * components and date. Results come in through showPlanChart and the showNewPlan methods as arrays
 * of preformatted strings. The chosen date is kept in a day, month, year array that
 * getDateSelected hands out. All three build steps in the constructor must finish before any
 * public method runs, since those methods reach into labels and buttons from every band.
 */
package esa.neliota.observation.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

public class ObservGuiPanelPlanner extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final int FRAME_WIDTH=1920;
	/**
	 * Relative file path of the blank timeline image, resolved against the process working
	 * directory. It is shown at startup and again after clearPlan, until showPlanChart supplies a
	 * drawn chart.
	 */
	private static final String OBS_PLAN_EMPTY=
			"data/input/ObsPlanBlocks_empty.jpg";
		// the screenshot should have the default dimensions 1500*120
	public static final int blocksGraphWidth=1500;
	public static final int blocksGraphHeight=120;
	/**
	 * Public block colours, one per block kind. The table headers in addPartPlanMed repeat the
	 * moon and star values as literal Color objects and use Color.BLUE and Color.DARK_GRAY
	 * directly, so editing a constant here does not recolour those headers.
	 */
	public static final Color COLOR_GRAPH_MOON=new Color( 192, 192, 0);  // yellowish
	public static final Color COLOR_GRAPH_STAR=new Color( 0, 192, 192);  // light cyan
	public static final Color COLOR_GRAPH_FLAT=Color.BLUE;
	public static final Color COLOR_GRAPH_DARK=Color.DARK_GRAY;

	/**
	 * All 16-point: bold for headings, plain for captions and data, italic for times. The 13-point
	 * font is swapped in by showNewPlanStar for long star identifiers.
	 */
	private static final Font lblFontCom = new Font("Tahoma", Font.BOLD, 16);
	private static final Font lblFontTit = new Font("Tahoma", Font.PLAIN, 16);
	private static final Font lblFontVal = new Font("Tahoma", Font.ITALIC, 16);
	private static final Font lblFontDat = new Font("Tahoma", Font.PLAIN, 16);
	private static final Font lblFontDat_small = new Font("Tahoma", Font.PLAIN, 13);

	/**
	 * Plan type choice; planTypeGroup lets at most one of the three be selected at a time.
	 */
	private JRadioButton rdbtnPlanTypeNew;
	private JRadioButton rdbtnPlanTypeOld;
	private JRadioButton rdbtnPlanTypeTest;
	/**
	 * Observation mode choice, grouped in planExecModeGroup. After that group's clearSelection
	 * neither button is selected, so both mode getters can return false.
	 */
	private JRadioButton rdbtnPlanObsTest;
	private JRadioButton rdbtnPlanObsReal;
	/**
	 * Component choices read by the three getters at the end. initForReal and clearForTest tick
	 * and lock all three, while initForTest unticks them and opens them for choice.
	 */
	private JCheckBox chckbxPlanTel;
	private JCheckBox chckbxPlanCam; 
	private JCheckBox chckbxPlanSto;

	/**
	 * Date pickers holding zero-padded strings. The item index plus one gives the day or month,
	 * and the index plus 2000 gives the year.
	 */
	private JComboBox<String> comboBoxDay;
	private JComboBox<String> comboBoxMonth;
	private JComboBox<String> comboBoxYear;

	/**
	 * Top action buttons; exactly which of them is usable depends on the plan type chosen.
	 */
	private JButton btnPlanNewCreate;
	private JButton btnPlanOldShow;
	private JButton btnPlanTestRun;
	
	private ButtonGroup planTypeGroup;
	private ButtonGroup planExecModeGroup;
	
	/**
	 * Selected sunset date stored as {day, month, year}, an order that differs from the parameters
	 * of setDateSelected. It starts as the current UTC date and is updated by changePlanDate and
	 * setDateSelected.
	 */
	private int[] planDateSelect= new int[3]; 
	
	/**
	 * Shows the timeline image: the blank image file at first, then whatever showPlanChart passes
	 * in.
	 */
	private JLabel lblObsPlanBlocks;
	/**
	 * Value labels filled by showPlanChart and blanked by clearPlanMedElements; each sits beside a
	 * fixed caption label.
	 */
	private JLabel lblSunsetTime;
	private JLabel lblSunriseTime;
	private JLabel lblFlatSunsetTime;
	private JLabel lblFlatSunriseTime;
	private JLabel lblFlatCivilStartTime;
	private JLabel lblFlatCivilEndTime;
	private JLabel lblFlatNauticStartTime;
	private JLabel lblFlatNauticEndTime;
	private JLabel lblFlatAstronStartTime;
	private JLabel lblFlatAstronEndTime;
	/**
	 * Rows for at most two flat blocks, filled by showNewPlanTech.
	 */
	private JLabel lblFlatBlock0;
	private JLabel lblFlatBlock0Start;
	private JLabel lblFlatBlock0End;
	private JLabel lblFlatBlock1;
	private JLabel lblFlatBlock1Start;
	private JLabel lblFlatBlock1End;
	private JLabel lblDarkNauticStartTime;
	private JLabel lblDarkNauticEndTime;
	private JLabel lblDarkAstronStartTime;
	private JLabel lblDarkAstronEndTime;
	private JLabel lblDarkUnallocStartTime;
	private JLabel lblDarkUnallocEndTime;
	/**
	 * Rows for at most two dark blocks, filled by showNewPlanTech.
	 */
	private JLabel lblDarkBlock0;
	private JLabel lblDarkBlock0Start;
	private JLabel lblDarkBlock0End;
	private JLabel lblDarkBlock1;
	private JLabel lblDarkBlock1Start;
	private JLabel lblDarkBlock1End;
	/**
	 * Moon table rows, 25 of each, created in addPartPlanMed. The length of lblMoonBlockName sets
	 * how many rows are cleared and filled.
	 */
	private JLabel[] lblMoonBlockName;
	private JLabel[] lblMoonBlockStart;
	private JLabel[] lblMoonBlockEnd;
	/**
	 * Star table rows, 25 of each. Index i in all seven arrays describes the same table row.
	 */
	private JLabel[] lblStarBlockName;
	private JLabel[] lblStarBlockStart;
	private JLabel[] lblStarBlockEnd;
	private JLabel[] lblStarBlockStarIden;
	private JLabel[] lblStarBlockStarRmag;
	private JLabel[] lblStarBlockStarImag;
	private JLabel[] lblStarBlockStarDist;

	/**
	 * Plan action buttons. All four are disabled by initPlanBotElements and by clearPlan;
	 * setForCreate enables Accept and Discard.
	 */
	private JButton btnPlanAccept;
	private JButton btnPlanDiscard;
	private JButton btnPlanModify;
	private JButton btnPlanReset;
	
	/**
	 * Read-only one-line message area. Write to it through setPlanMessTxt so every message keeps
	 * its prefix.
	 */
	private JTextField planMessTxt;

	/**
	 * Create the panel.
	 */
	public ObservGuiPanelPlanner() {
		// Each part adds itself to a fixed BorderLayout region, so the call order does not move
		// the bands. All three must exist before a listener is attached or any public method runs.
		setBorder(null);
		setLayout(new BorderLayout(0, 0));

		addPartPlanTop(this);
		addPartPlanMed(this);
		addPartPlanBot(this);
	}

	/**
	 * Builds the top control strip as five cells of one grid row: plan type, mode, components,
	 * date and action buttons. It then sets their starting enabled state through
	 * initPlanTopElements.
	 */
	private void addPartPlanTop(JPanel panelPlanner) {
		// BorderLayout stretches PAGE_START across the full width, so of this size only the
		// 80-pixel height governs the strip.
		int plWidth=1920, plHeight=80;
		
		JPanel planControl = new JPanel();
		panelPlanner.add(planControl, BorderLayout.PAGE_START);
		planControl.setBorder(new LineBorder(Color.LIGHT_GRAY));
		planControl.setPreferredSize(new Dimension(plWidth, plHeight));
		// With rows set to 0 the grid grows rows as needed; the five cells added here make one row
		// of five.
		planControl.setLayout(new GridLayout(0, 5, 0, 0));
	
		// 1: Type of plan - radio buttons
		JPanel panelPlanType = new JPanel();
		planControl.add(panelPlanType);
		// Caption in the left half and controls in the right half; every top cell repeats this
		// split.
		panelPlanType.setLayout(new GridLayout(0,2,0,0));
			JLabel lblPlanType = new JLabel("Plan ObservType ");
			lblPlanType.setHorizontalAlignment(SwingConstants.CENTER);
			panelPlanType.add(lblPlanType);
		
			JPanel pnlPlanType = new JPanel();
			panelPlanType.add(pnlPlanType);
			pnlPlanType.setLayout(new GridLayout(0,1,0,0));
			
				rdbtnPlanTypeNew= new JRadioButton("Create NEW");
				pnlPlanType.add(rdbtnPlanTypeNew);
			
				rdbtnPlanTypeOld= new JRadioButton("Select OLD");
				pnlPlanType.add(rdbtnPlanTypeOld);
			
				rdbtnPlanTypeTest= new JRadioButton("Planner TEST");
				pnlPlanType.add(rdbtnPlanTypeTest);
		
		// Grouping makes the three plan types mutually exclusive. initPlanTopElements clears the
		// group rather than the buttons.
		planTypeGroup = new ButtonGroup();
		planTypeGroup.add(rdbtnPlanTypeNew);
		planTypeGroup.add(rdbtnPlanTypeOld);
		planTypeGroup.add(rdbtnPlanTypeTest);

		
		
		// 2: Exec mode - radio buttons
		JPanel panelPlanExec = new JPanel();
		planControl.add(panelPlanExec);
		panelPlanExec.setLayout(new GridLayout(0,2,0,0));
			JLabel lblExecutionMode = new JLabel("Observation Mode");
			lblExecutionMode.setHorizontalAlignment(SwingConstants.CENTER);
			panelPlanExec.add(lblExecutionMode);
			
			JPanel panel = new JPanel();
			panelPlanExec.add(panel);
			// With rows fixed at two, the column count follows from the two buttons: one column.
			panel.setLayout(new GridLayout(2,0,0,0));

				rdbtnPlanObsTest = new JRadioButton("TEST Mode");
				panel.add(rdbtnPlanObsTest);
				
				rdbtnPlanObsReal = new JRadioButton("REAL Mode");
				panel.add(rdbtnPlanObsReal);

		planExecModeGroup = new ButtonGroup();
		planExecModeGroup.add(rdbtnPlanObsTest);
		planExecModeGroup.add(rdbtnPlanObsReal);

		
		// 3: NELIOTA Components - check boxes
		JPanel panelPlanComp = new JPanel();
		planControl.add(panelPlanComp);
		panelPlanComp.setLayout(new GridLayout(0,2,0,0));
		
			JLabel lblNeliotaComponents = new JLabel("NELIOTA Components");
			lblNeliotaComponents.setHorizontalAlignment(SwingConstants.CENTER);
			panelPlanComp.add(lblNeliotaComponents);
			
			JPanel panel_2 = new JPanel();
			panelPlanComp.add(panel_2);
			// Three fixed rows, one check box each.
			panel_2.setLayout(new GridLayout(3,0,0,0));
			
				chckbxPlanTel = new JCheckBox("TEL Component");
				panel_2.add(chckbxPlanTel);
				
				chckbxPlanCam = new JCheckBox("CAM Component");
				panel_2.add(chckbxPlanCam);
				
				chckbxPlanSto = new JCheckBox("STO Component");
				panel_2.add(chckbxPlanSto);

				
				
		// 4: Date of plan
		JPanel panelPlanDate = new JPanel();
		planControl.add(panelPlanDate);
		panelPlanDate.setLayout(new GridLayout(0,2,0,0));
		
			JLabel lblDateut = new JLabel("Sunset Date [UT]");
			lblDateut.setHorizontalAlignment(SwingConstants.CENTER);
			panelPlanDate.add(lblDateut);
			
			JPanel panel_3 = new JPanel();
			panelPlanDate.add(panel_3);
			// With rows fixed at 3 the column argument is ignored. The three panels therefore
			// stack as empty, combos, empty, which centres the combo row vertically in the cell.
			panel_3.setLayout(new GridLayout(3, 2, 0, 0));
			
				JPanel panel_4top = new JPanel();
				panel_3.add(panel_4top);
				
				JPanel panel_4 = new JPanel();
				panel_3.add(panel_4);
				panel_4.setLayout(new GridLayout(0, 2, 0, 0));
					
					JPanel panel_4bot = new JPanel();
					panel_3.add(panel_4bot);
					
					JPanel panel_5 = new JPanel();
					panel_4.add(panel_5);
					// Day and month share the left half of panel_4, and the year combo takes the
					// right half.
					panel_5.setLayout(new GridLayout(0,2,0,0));
						
						// The day list has 31 entries whatever month is picked; an item's index is
						// its day minus 1.
						String[] strDays = {"01","02","03","04","05","06","07","08","09","10","11","12",
								"13","14","15","16","17","18","19","20","21","22","23","24",
								"25","26","27","28","29","30","31"};
						String[] strMonths= {"01","02","03","04","05","06","07","08","09","10","11","12"};
						// One entry per year from 2000 up to the current UTC year, so year 2000+N
						// sits at index N. At build time the current year is the last item.
						// initPlanTopElements and setDateSelected both rely on this offset of
						// 2000.
						String[] strYears= new String[LocalDateTime.now(ZoneId.of("UTC")).getYear()-2000+1];
						for (int y=0; y<strYears.length; y++) { strYears[y]=Integer.toString(2000+y); }

						comboBoxDay = new JComboBox<>(strDays);
						// changePlanDate tells the three combos apart only by this command. It
						// splits on the space and takes the second word, so these strings must
						// keep their two-word form.
						comboBoxDay.setActionCommand("Plan DAY");
						panel_5.add(comboBoxDay);

						comboBoxMonth = new JComboBox<>(strMonths);
						comboBoxMonth.setActionCommand("Plan MONTH");
						panel_5.add(comboBoxMonth);

						comboBoxYear = new JComboBox<>(strYears);
						comboBoxYear.setActionCommand("Plan YEAR");
						panel_4.add(comboBoxYear);
						
		// 5: Create, Show and Test buttons
		JPanel panelPlanShow = new JPanel();
		planControl.add(panelPlanShow);
		// The buttons go only in the middle of three columns. The empty left and right panels keep
		// them a third of the cell wide.
		panelPlanShow.setLayout(new GridLayout(0, 3, 5, 0));
		
			JPanel panelPlanShowLeft = new JPanel();
			panelPlanShow.add(panelPlanShowLeft);
			panelPlanShowLeft.setLayout(new GridLayout(0, 1, 0, 0));
			
			JPanel panelPlanShowMiddle = new JPanel();
			panelPlanShow.add(panelPlanShowMiddle);
			// Three fixed rows: Create, Show and Test stacked.
			panelPlanShowMiddle.setLayout(new GridLayout(3, 0, 0, 0));
			
				btnPlanNewCreate = new JButton("Create Plan");
				btnPlanNewCreate.setToolTipText("Generates a new plan with the selected parameters.");
				panelPlanShowMiddle.add(btnPlanNewCreate);

				btnPlanOldShow = new JButton("Show Plan");
				btnPlanOldShow.setToolTipText("Lists a number of existing plans around the Sunset Date "
						+ "(UT), allowing to select one for displaying it.");
				panelPlanShowMiddle.add(btnPlanOldShow);

				btnPlanTestRun = new JButton("Test Plan");
				panelPlanShowMiddle.add(btnPlanTestRun);
			
			JPanel panelPlanShowRight = new JPanel();
			panelPlanShow.add(panelPlanShowRight);
			panelPlanShowRight.setLayout(new GridLayout(0, 1, 0, 0));

			// Runs last, after every control it touches has been created.
			initPlanTopElements();
	}
	
	/**
	 * Puts the top strip in its starting state: only the plan type radios are usable, mode and
	 * components are cleared and locked, the date pickers show today's UTC date, and the three
	 * action buttons are off. It overwrites planDateSelect, so a date picked earlier is lost.
	 * clearPlan calls it to restart the flow.
	 */
	public void initPlanTopElements() {
		planTypeGroup.clearSelection();
		rdbtnPlanTypeNew.setEnabled(true);
		rdbtnPlanTypeOld.setEnabled(true);
		rdbtnPlanTypeTest.setEnabled(true);
				
		planExecModeGroup.clearSelection();
		rdbtnPlanObsTest.setEnabled(false);
		rdbtnPlanObsReal.setEnabled(false);
		
		chckbxPlanTel.setSelected(false);
		chckbxPlanCam.setSelected(false);
		chckbxPlanSto.setSelected(false);
		
		chckbxPlanTel.setEnabled(false);
		chckbxPlanCam.setEnabled(false);
		chckbxPlanSto.setEnabled(false);
		
		// current UTC date as yyyy-MM-dd
		String strDate=LocalDateTime.now(ZoneId.of("UTC")).toString().split("T")[0];
		String[] strDateArr=strDate.split("-");
		comboBoxDay.setEnabled(false);
		int intDaySelect=Integer.parseInt(strDateArr[2]);
		// The index is the value minus 1: day "05" parses to 5 and selects index 4, item "05".
		// setSelectedIndex also fires an action event to any listener already attached, just as a
		// user pick would.
		comboBoxDay.setSelectedIndex(intDaySelect-1);
		comboBoxMonth.setEnabled(false);
		int intMonthSelect=Integer.parseInt(strDateArr[1]);
		comboBoxMonth.setSelectedIndex(intMonthSelect-1);
		comboBoxYear.setEnabled(false);
		int intYearSelect=Integer.parseInt(strDateArr[0]);
		// The year index is the year minus 2000, matching how strYears was filled.
		comboBoxYear.setSelectedIndex(intYearSelect-2000);
		// Stored after the combos are set, so the array ends with these parsed values even if
		// listeners fired during the selection.
		planDateSelect[0]=intDaySelect;
		planDateSelect[1]=intMonthSelect;
		planDateSelect[2]=intYearSelect;

		// Create, Show and Test stay locked until a plan type and mode open them.
		btnPlanNewCreate.setEnabled(false);
		btnPlanOldShow.setEnabled(false);
		btnPlanTestRun.setEnabled(false);
	}
	
	/**
	 * Builds the middle band. On top is a 150-pixel strip with the title, the timeline image and
	 * the sunset and sunrise columns. Below it is a four-column grid of flat, dark, moon and star
	 * tables, whose value labels are kept in fields for the show and clear methods.
	 */
	private void addPartPlanMed(JPanel panelPlanner) {
		JPanel planInformer = new JPanel();
		panelPlanner.add(planInformer, BorderLayout.CENTER);
		planInformer.setBorder(new LineBorder(Color.LIGHT_GRAY));
		planInformer.setLayout(new BorderLayout(0, 5));
		
		JPanel panelObsPlanBlocks = new JPanel();
		int panelBlocksHeight=150;
		// The width is 0 because BorderLayout.NORTH uses only the preferred height; 150 is the
		// 30-pixel title plus the 120-pixel graph.
		panelObsPlanBlocks.setPreferredSize(new Dimension(0, panelBlocksHeight));
		
		planInformer.add(panelObsPlanBlocks, BorderLayout.NORTH);

		panelObsPlanBlocks.setLayout(new BorderLayout(0, 0));
		
		JLabel lblObsPlanTitle = new JLabel("Observation Blocks Timeline [UT]");
		lblObsPlanTitle.setPreferredSize(new Dimension(135, 30));
		lblObsPlanTitle.setFont(lblFontCom);
		lblObsPlanTitle.setHorizontalAlignment(SwingConstants.CENTER);
		panelObsPlanBlocks.add(lblObsPlanTitle, BorderLayout.NORTH);	
	
		// space for the blocks graph
		lblObsPlanBlocks = new JLabel("");
		lblObsPlanBlocks.setHorizontalAlignment(SwingConstants.CENTER);
		// ImageIcon built from a String loads it as a file path, not a class path resource.
		lblObsPlanBlocks.setIcon(new ImageIcon(OBS_PLAN_EMPTY));
		panelObsPlanBlocks.add(lblObsPlanBlocks, BorderLayout.CENTER);
		
		JPanel panelSunset = new JPanel();
		// Fixed 200-pixel side columns; the graph is centred in the width that is left.
		panelSunset.setPreferredSize(new Dimension(200, 0));
		panelObsPlanBlocks.add(panelSunset, BorderLayout.WEST);
		// Four rows for three labels: a blank spacer, the caption, the time, then one empty cell.
		// This places the caption and time beside the middle of the graph.
		panelSunset.setLayout(new GridLayout(4, 1, 0, 0));
		
			JLabel lblSunsetEmpty = new JLabel("");
			panelSunset.add(lblSunsetEmpty);

			JLabel lblSunsetTitle = new JLabel("Sunset");
			lblSunsetTitle.setHorizontalAlignment(SwingConstants.CENTER);
			lblSunsetTitle.setFont(lblFontTit);
			panelSunset.add(lblSunsetTitle);
			
			lblSunsetTime = new JLabel();
			lblSunsetTime.setHorizontalAlignment(SwingConstants.CENTER);
			lblSunsetTime.setFont(lblFontTit);
			panelSunset.add(lblSunsetTime);
	
		JPanel panelSunrise = new JPanel();
		panelSunrise.setPreferredSize(new Dimension(200, 0));
		panelObsPlanBlocks.add(panelSunrise, BorderLayout.EAST);
		panelSunrise.setLayout(new GridLayout(4, 1, 0, 0));
		
			JLabel lblSunriseEmpty = new JLabel();
			panelSunrise.add(lblSunriseEmpty);
			
			JLabel lblSunriseTitle = new JLabel("Sunrise");
			lblSunriseTitle.setHorizontalAlignment(SwingConstants.CENTER);
			lblSunriseTitle.setFont(lblFontTit);
			panelSunrise.add(lblSunriseTitle);
			
			lblSunriseTime = new JLabel();
			lblSunriseTime.setHorizontalAlignment(SwingConstants.CENTER);
			lblSunriseTime.setFont(lblFontTit);
			panelSunrise.add(lblSunriseTime);

		JPanel panelBlocksInfo = new JPanel();
		planInformer.add(panelBlocksInfo, BorderLayout.CENTER);
		// Four equal columns with 5-pixel gaps, one per block kind.
		panelBlocksInfo.setLayout(new GridLayout(0, 4, 5, 5));
			
		JPanel panelFlat = new JPanel();
		panelFlat.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panelBlocksInfo.add(panelFlat);
		panelFlat.setLayout(new BorderLayout(0, 0));
		
			JLabel lblFlatFramesBlocks = new JLabel("FLAT frames blocks");
			lblFlatFramesBlocks.setForeground(Color.WHITE);
			lblFlatFramesBlocks.setBackground(Color.BLUE); // color_flat
			// A JLabel paints its background only when opaque, so without this the coloured header
			// would not show; every table header repeats it.
			lblFlatFramesBlocks.setOpaque(true);
			lblFlatFramesBlocks.setFont(lblFontCom);
			panelFlat.add(lblFlatFramesBlocks, BorderLayout.NORTH);
			
			JPanel panelFlatFrames = new JPanel();
			// WEST keeps the two-column table at its preferred width instead of stretching it
			// across the cell.
			panelFlat.add(panelFlatFrames, BorderLayout.WEST);
			// Caption and value alternate, so each pair forms one row. The blank labels fill the
			// value cell of the Evening and Morning heading rows.
			panelFlatFrames.setLayout(new GridLayout(0, 2, 0, 0));
			
				JLabel lblFlatEvening = new JLabel("Evening");
				lblFlatEvening.setFont(lblFontCom);
				panelFlatFrames.add(lblFlatEvening);
				
				JLabel lblFlatEveningEmpty = new JLabel();
				lblFlatEveningEmpty.setFont(lblFontVal);
				panelFlatFrames.add(lblFlatEveningEmpty);
				
				JLabel lblFlatSunset = new JLabel("Sunset:");
				lblFlatSunset.setFont(lblFontTit);
				panelFlatFrames.add(lblFlatSunset);
				
				lblFlatSunsetTime = new JLabel();
				lblFlatSunsetTime.setFont(lblFontVal);
				panelFlatFrames.add(lblFlatSunsetTime);
				
				JLabel lblFlatCivilEnd = new JLabel("Civil twilight ends: ");
				lblFlatCivilEnd.setFont(lblFontTit);
				panelFlatFrames.add(lblFlatCivilEnd);
				
				lblFlatCivilEndTime = new JLabel();
				lblFlatCivilEndTime.setFont(lblFontVal);
				panelFlatFrames.add(lblFlatCivilEndTime);
				
				JLabel lblFlatNauticEnd = new JLabel("Nautical twilight ends:");
				lblFlatNauticEnd.setFont(lblFontTit);
				panelFlatFrames.add(lblFlatNauticEnd);
				
				lblFlatNauticEndTime = new JLabel();
				lblFlatNauticEndTime.setFont(lblFontVal);
				panelFlatFrames.add(lblFlatNauticEndTime);
				
				JLabel lblFlatAstronEnd = new JLabel("Astronomical twilight ends: ");
				lblFlatAstronEnd.setFont(lblFontTit);
				panelFlatFrames.add(lblFlatAstronEnd);
				
				lblFlatAstronEndTime = new JLabel();
				lblFlatAstronEndTime.setFont(lblFontVal);
				panelFlatFrames.add(lblFlatAstronEndTime);
				
				JLabel lblFlatMorning = new JLabel("Morning");
				lblFlatMorning.setFont(lblFontCom);
				panelFlatFrames.add(lblFlatMorning);
				
				JLabel lblFlatMorningEmpty = new JLabel();
				lblFlatMorningEmpty.setFont(lblFontVal);
				panelFlatFrames.add(lblFlatMorningEmpty);
				
				JLabel lblFlatAstronStart = new JLabel("Astronomical twilight starts: ");
				lblFlatAstronStart.setFont(lblFontTit);
				panelFlatFrames.add(lblFlatAstronStart);
				
				lblFlatAstronStartTime = new JLabel();
				lblFlatAstronStartTime.setFont(lblFontVal);
				panelFlatFrames.add(lblFlatAstronStartTime);
				
				JLabel lblFlatNauticStart = new JLabel("Nautical twilight starts: ");
				lblFlatNauticStart.setFont(lblFontTit);
				panelFlatFrames.add(lblFlatNauticStart);
				
				lblFlatNauticStartTime = new JLabel();
				lblFlatNauticStartTime.setFont(lblFontVal);
				panelFlatFrames.add(lblFlatNauticStartTime);
				
				JLabel lblFlatCivilStart = new JLabel("Civil twilight starts: ");
				lblFlatCivilStart.setFont(lblFontTit);
				panelFlatFrames.add(lblFlatCivilStart);
				
				lblFlatCivilStartTime = new JLabel();
				lblFlatCivilStartTime.setFont(lblFontVal);
				panelFlatFrames.add(lblFlatCivilStartTime);
				
				JLabel lblFlatSunrise = new JLabel("Sunrise:");
				lblFlatSunrise.setFont(lblFontTit);
				panelFlatFrames.add(lblFlatSunrise);
				
				lblFlatSunriseTime = new JLabel();
				lblFlatSunriseTime.setFont(lblFontVal);
				panelFlatFrames.add(lblFlatSunriseTime);
				
				// The Block#, Start and End headings form a nested three-column row in the left
				// cell of the pair grid.
				JPanel panelFlatBlocks = new JPanel();
				panelFlatFrames.add(panelFlatBlocks);
				panelFlatBlocks.setLayout(new GridLayout(0, 3, 0, 0));

					JLabel lblBlockNo = new JLabel("Block#");
					lblBlockNo.setFont(lblFontCom);
					panelFlatBlocks.add(lblBlockNo);
					
					JLabel lblStart = new JLabel("Start");
					lblStart.setFont(lblFontCom);
					lblStart.setHorizontalAlignment(SwingConstants.CENTER);
					panelFlatBlocks.add(lblStart);
	
					JLabel lblEnd = new JLabel("End");
					lblEnd.setFont(lblFontCom);
					lblEnd.setHorizontalAlignment(SwingConstants.CENTER);
					panelFlatBlocks.add(lblEnd);

				// Spacer for the right cell. Without it the next nested row would land in the
				// right column and shift every row after it.
				JPanel panelFlatEmpty = new JPanel();
				panelFlatFrames.add(panelFlatEmpty);
				
				JPanel panelFlatBlock0 = new JPanel();
				panelFlatFrames.add(panelFlatBlock0);
				panelFlatBlock0.setLayout(new GridLayout(0, 3, 0, 0));
	
					lblFlatBlock0 = new JLabel();
					lblFlatBlock0.setFont(lblFontDat);
					panelFlatBlock0.add(lblFlatBlock0);
					
					lblFlatBlock0Start = new JLabel();
					lblFlatBlock0Start.setFont(lblFontDat);
					lblFlatBlock0Start.setHorizontalAlignment(SwingConstants.CENTER);
					panelFlatBlock0.add(lblFlatBlock0Start);
					
					lblFlatBlock0End = new JLabel();
					lblFlatBlock0End.setFont(lblFontDat);
					lblFlatBlock0End.setHorizontalAlignment(SwingConstants.CENTER);
					panelFlatBlock0.add(lblFlatBlock0End);
				
				JPanel panelFlat0Empty = new JPanel();
				panelFlatFrames.add(panelFlat0Empty);

				JPanel panelFlatBlock1 = new JPanel();
				panelFlatFrames.add(panelFlatBlock1);
				panelFlatBlock1.setLayout(new GridLayout(0, 3, 0, 0));
	
					lblFlatBlock1 = new JLabel();
					lblFlatBlock1.setFont(lblFontDat);
					panelFlatBlock1.add(lblFlatBlock1);
					
					lblFlatBlock1Start = new JLabel();
					lblFlatBlock1Start.setFont(lblFontDat);
					lblFlatBlock1Start.setHorizontalAlignment(SwingConstants.CENTER);
					panelFlatBlock1.add(lblFlatBlock1Start);
					
					lblFlatBlock1End = new JLabel();
					lblFlatBlock1End.setFont(lblFontDat);
					lblFlatBlock1End.setHorizontalAlignment(SwingConstants.CENTER);
					panelFlatBlock1.add(lblFlatBlock1End);

				JPanel panelFlat1Empty = new JPanel();
				panelFlatFrames.add(panelFlat1Empty);
				
		JPanel panelDark = new JPanel();
		panelDark.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panelBlocksInfo.add(panelDark);
		panelDark.setLayout(new BorderLayout(0, 0));
		
			JLabel lblDarkFramesBlocks = new JLabel("DARK frames blocks");
			lblDarkFramesBlocks.setForeground(new Color(255, 255, 255));
			lblDarkFramesBlocks.setBackground(Color.DARK_GRAY); // color_dark
			lblDarkFramesBlocks.setOpaque(true);
			lblDarkFramesBlocks.setFont(lblFontCom);
			panelDark.add(lblDarkFramesBlocks, BorderLayout.NORTH);
			
			JPanel panelDarkFrames = new JPanel();
			panelDark.add(panelDarkFrames, BorderLayout.WEST);
			panelDarkFrames.setLayout(new GridLayout(0, 2, 0, 0));
		
				JLabel lblDarkEvening = new JLabel("Evening");
				lblDarkEvening.setFont(lblFontCom);
				panelDarkFrames.add(lblDarkEvening);
				
				JLabel lblDarkEveningEmpty = new JLabel();
				lblDarkEveningEmpty.setFont(lblFontCom);
				panelDarkFrames.add(lblDarkEveningEmpty);
				
				JLabel lblDarkNauticEnd = new JLabel("Nautical twilight ends: ");
				lblDarkNauticEnd.setFont(lblFontTit);
				panelDarkFrames.add(lblDarkNauticEnd);
				
				lblDarkNauticEndTime = new JLabel();
				lblDarkNauticEndTime.setFont(lblFontVal);
				panelDarkFrames.add(lblDarkNauticEndTime);
				
				JLabel lblDarkAstronEnd = new JLabel("Astronomical twilght ends: ");
				lblDarkAstronEnd.setFont(lblFontTit);
				panelDarkFrames.add(lblDarkAstronEnd);
				
				lblDarkAstronEndTime = new JLabel();
				lblDarkAstronEndTime.setFont(lblFontVal);
				panelDarkFrames.add(lblDarkAstronEndTime);
				
				// The unallocated start and end come from the strUnalStartEnd argument of
				// showPlanChart.
				JLabel lblUnallocated = new JLabel("Unallocated block");
				lblUnallocated.setFont(lblFontCom);
				panelDarkFrames.add(lblUnallocated);
				
				JLabel lblEmptyDark2 = new JLabel();
				panelDarkFrames.add(lblEmptyDark2);
				
				JLabel lblDarkUnallocStart = new JLabel("Unallocated starts: ");
				lblDarkUnallocStart.setFont(lblFontTit);
				panelDarkFrames.add(lblDarkUnallocStart);
				
				lblDarkUnallocStartTime = new JLabel();
				lblDarkUnallocStartTime.setFont(lblFontVal);
				panelDarkFrames.add(lblDarkUnallocStartTime);
				
				JLabel lblDarkUnallocEnd = new JLabel("Unallocated ends: ");
				lblDarkUnallocEnd.setFont(lblFontTit);
				panelDarkFrames.add(lblDarkUnallocEnd);
				
				lblDarkUnallocEndTime = new JLabel();
				lblDarkUnallocEndTime.setFont(lblFontVal);
				panelDarkFrames.add(lblDarkUnallocEndTime);
				
				JLabel lblDarkMorning = new JLabel("Morning");
				lblDarkMorning.setFont(lblFontCom);
				panelDarkFrames.add(lblDarkMorning);
				
				JLabel lblEmptyDark3 = new JLabel();
				panelDarkFrames.add(lblEmptyDark3);
				
				JLabel lblDarkAstronStart = new JLabel("Astronomical twilight starts: ");
				lblDarkAstronStart.setFont(lblFontTit);
				panelDarkFrames.add(lblDarkAstronStart);
				
				lblDarkAstronStartTime = new JLabel();
				lblDarkAstronStartTime.setFont(lblFontVal);
				panelDarkFrames.add(lblDarkAstronStartTime);
				
				JLabel lblDarkNauticStart = new JLabel("Nautical twilight starts: ");
				lblDarkNauticStart.setFont(lblFontTit);
				panelDarkFrames.add(lblDarkNauticStart);
				
				lblDarkNauticStartTime = new JLabel();
				lblDarkNauticStartTime.setFont(lblFontVal);
				panelDarkFrames.add(lblDarkNauticStartTime);
				
				JPanel panelDarkBlocks = new JPanel();
				panelDarkFrames.add(panelDarkBlocks);
				panelDarkBlocks.setLayout(new GridLayout(0, 3, 0, 0));
				
					JLabel lblDarkBlockNo = new JLabel("Block#");
					lblDarkBlockNo.setFont(lblFontCom);
					panelDarkBlocks.add(lblDarkBlockNo);
					
					JLabel lblDarkStart = new JLabel("Start");
					lblDarkStart.setFont(lblFontCom);
					lblDarkStart.setHorizontalAlignment(SwingConstants.CENTER);
					panelDarkBlocks.add(lblDarkStart);
					
					JLabel lblDarkEnd = new JLabel("End");
					lblDarkEnd.setFont(lblFontCom);
					lblDarkEnd.setHorizontalAlignment(SwingConstants.CENTER);
					panelDarkBlocks.add(lblDarkEnd);
				
				JPanel panelDarkEmpty = new JPanel();
				panelDarkFrames.add(panelDarkEmpty);
				
				JPanel panelDarkBlock0 = new JPanel();
				panelDarkFrames.add(panelDarkBlock0);
				panelDarkBlock0.setLayout(new GridLayout(0, 3, 0, 0));
				
					lblDarkBlock0 = new JLabel();
					lblDarkBlock0.setFont(lblFontDat);
					panelDarkBlock0.add(lblDarkBlock0);

					lblDarkBlock0Start = new JLabel();
					lblDarkBlock0Start.setFont(lblFontDat);
					lblDarkBlock0Start.setHorizontalAlignment(SwingConstants.CENTER);
					panelDarkBlock0.add(lblDarkBlock0Start);
					
					lblDarkBlock0End = new JLabel();
					lblDarkBlock0End.setFont(lblFontDat);
					lblDarkBlock0End.setHorizontalAlignment(SwingConstants.CENTER);
					panelDarkBlock0.add(lblDarkBlock0End);
				
				JPanel panelDark0Empty = new JPanel();
				panelDarkFrames.add(panelDark0Empty);
				
				JPanel panelDarkBlock1 = new JPanel();
				panelDarkFrames.add(panelDarkBlock1);
				panelDarkBlock1.setLayout(new GridLayout(0, 3, 0, 0));
				
					lblDarkBlock1 = new JLabel();
					lblDarkBlock1.setFont(lblFontDat);
					panelDarkBlock1.add(lblDarkBlock1);

					lblDarkBlock1Start = new JLabel();
					lblDarkBlock1Start.setFont(lblFontDat);
					lblDarkBlock1Start.setHorizontalAlignment(SwingConstants.CENTER);
					panelDarkBlock1.add(lblDarkBlock1Start);
					
					lblDarkBlock1End = new JLabel();
					lblDarkBlock1End.setFont(lblFontDat);
					lblDarkBlock1End.setHorizontalAlignment(SwingConstants.CENTER);
					panelDarkBlock1.add(lblDarkBlock1End);
				
				JPanel panelDark1Empty = new JPanel();
				panelDarkFrames.add(panelDark1Empty);
				
		JPanel panelMoon = new JPanel();
		panelMoon.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panelBlocksInfo.add(panelMoon);
		panelMoon.setLayout(new BorderLayout(0, 0));
		
			JLabel lblMoonFramesBlocks = new JLabel("MOON frames blocks");
			lblMoonFramesBlocks.setForeground(new Color(255, 255, 255));
			lblMoonFramesBlocks.setBackground(new Color(192, 192, 0)); // COLOR_GRAPH_MOON
			lblMoonFramesBlocks.setOpaque(true);
			lblMoonFramesBlocks.setFont(lblFontCom);
			panelMoon.add(lblMoonFramesBlocks, BorderLayout.NORTH);
			
			JPanel panelMoonFrames = new JPanel();
			panelMoon.add(panelMoonFrames, BorderLayout.WEST);
			// Three columns: 26 rows in all, the heading row plus 25 block rows.
			panelMoonFrames.setLayout(new GridLayout(0, 3, 5, 0));
						
				JLabel lblMoon = new JLabel("Block#");
				lblMoon.setFont(lblFontCom);
				panelMoonFrames.add(lblMoon);
				
				JLabel lblMoonStart = new JLabel("Start");
				lblMoonStart.setHorizontalAlignment(SwingConstants.CENTER);
				lblMoonStart.setFont(lblFontCom);
				panelMoonFrames.add(lblMoonStart);
				
				JLabel lblMoonEnd = new JLabel("End");
				lblMoonEnd.setHorizontalAlignment(SwingConstants.CENTER);
				lblMoonEnd.setFont(lblFontCom);
				panelMoonFrames.add(lblMoonEnd);
				
				// Fixed number of moon rows; showNewPlanMoon shows at most this many blocks and
				// blanks the rest.
				int numBlocks=25;
				lblMoonBlockName=new JLabel[numBlocks];
				lblMoonBlockStart=new JLabel[numBlocks];
				lblMoonBlockEnd=new JLabel[numBlocks];
				for (int i=0; i<numBlocks; i++) {
					lblMoonBlockName[i]=new JLabel();
					lblMoonBlockName[i].setFont(lblFontDat);
					panelMoonFrames.add(lblMoonBlockName[i]);

					lblMoonBlockStart[i]=new JLabel();
					lblMoonBlockStart[i].setFont(lblFontDat);
					lblMoonBlockStart[i].setHorizontalAlignment(SwingConstants.CENTER);
					panelMoonFrames.add(lblMoonBlockStart[i]);

					lblMoonBlockEnd[i]=new JLabel();
					lblMoonBlockEnd[i].setFont(lblFontDat);
					lblMoonBlockEnd[i].setHorizontalAlignment(SwingConstants.CENTER);
					panelMoonFrames.add(lblMoonBlockEnd[i]);
				}

		JPanel panelStar = new JPanel();
		panelStar.setBorder(new LineBorder(Color.LIGHT_GRAY));
		panelBlocksInfo.add(panelStar);
		panelStar.setLayout(new BorderLayout(0, 0));
		
			JLabel lblStarFramesBlocks = new JLabel("STAR frames blocks");
			lblStarFramesBlocks.setForeground(new Color(255, 255, 255));
			lblStarFramesBlocks.setBackground(new Color(0, 192, 192)); // COLOR_GRAPH_STAR
			lblStarFramesBlocks.setOpaque(true);
			lblStarFramesBlocks.setFont(lblFontCom);
			panelStar.add(lblStarFramesBlocks, BorderLayout.NORTH);
			
			JPanel panelStarFrames = new JPanel();
			panelStar.add(panelStarFrames, BorderLayout.WEST);
			// Each star row is spread over three panels: WEST holds the number and times, CENTER
			// the star id, and EAST magR, magI and distance. Each panel gets one heading row plus
			// 25 data rows. Since the three share the panel height and split it into 26 equal
			// rows, row i lines up across them. The -2 gap draws the columns slightly together.
			panelStarFrames.setLayout(new GridLayout(0, 3, -2, 0));
						
				JLabel lblStar = new JLabel("Block#");
				lblStar.setFont(lblFontCom);
				panelStarFrames.add(lblStar);
				
				JLabel lblStarStart = new JLabel("Start");
				lblStarStart.setHorizontalAlignment(SwingConstants.CENTER);
				lblStarStart.setFont(lblFontCom);
				panelStarFrames.add(lblStarStart);
				
				JLabel lblStarEnd = new JLabel("End");
				lblStarEnd.setHorizontalAlignment(SwingConstants.CENTER);
				lblStarEnd.setFont(lblFontCom);
				panelStarFrames.add(lblStarEnd);
				
			JPanel panelStarId = new JPanel();
			panelStar.add(panelStarId, BorderLayout.CENTER);
			panelStarId.setLayout(new GridLayout(0, 1, 0, 0));
			
				JLabel lblStarIden = new JLabel("StarID");
				lblStarIden.setHorizontalAlignment(SwingConstants.LEFT);
				lblStarIden.setFont(lblFontCom);
				panelStarId.add(lblStarIden);
			
			JPanel panelStarInfo = new JPanel();
			panelStar.add(panelStarInfo, BorderLayout.EAST);
			panelStarInfo.setLayout(new GridLayout(0, 3, 5, 0));
			
				JLabel lblStarRmag = new JLabel("magR");
				lblStarRmag.setHorizontalAlignment(SwingConstants.CENTER);
				lblStarRmag.setFont(lblFontCom);
				panelStarInfo.add(lblStarRmag);
				
				JLabel lblStarImag = new JLabel("magI");
				lblStarImag.setHorizontalAlignment(SwingConstants.CENTER);
				lblStarImag.setFont(lblFontCom);
				panelStarInfo.add(lblStarImag);
				
				JLabel lblStarDist = new JLabel("d[']");
				lblStarDist.setHorizontalAlignment(SwingConstants.CENTER);
				lblStarDist.setFont(lblFontCom);
				panelStarInfo.add(lblStarDist);
				
				// Shared length of all seven star arrays, and the number of data rows in each of
				// the three star panels.
				int numStarBlocks=25;
				lblStarBlockName=new JLabel[numStarBlocks];
				lblStarBlockStart=new JLabel[numStarBlocks];
				lblStarBlockEnd=new JLabel[numStarBlocks];
				
				lblStarBlockStarIden=new JLabel[numStarBlocks];
				lblStarBlockStarRmag=new JLabel[numStarBlocks];
				lblStarBlockStarImag=new JLabel[numStarBlocks];
				lblStarBlockStarDist=new JLabel[numStarBlocks];
				// Each pass adds one cell per column to the three panels in grid order, so row i
				// of every panel belongs to block i.
				for (int i=0; i<numStarBlocks; i++) {
					lblStarBlockName[i]=new JLabel();
					lblStarBlockName[i].setFont(lblFontDat);
					panelStarFrames.add(lblStarBlockName[i]);

					lblStarBlockStart[i]=new JLabel();
					lblStarBlockStart[i].setFont(lblFontDat);
					lblStarBlockStart[i].setHorizontalAlignment(SwingConstants.CENTER);
					panelStarFrames.add(lblStarBlockStart[i]);

					lblStarBlockEnd[i]=new JLabel();
					lblStarBlockEnd[i].setFont(lblFontDat);
					lblStarBlockEnd[i].setHorizontalAlignment(SwingConstants.CENTER);
					panelStarFrames.add(lblStarBlockEnd[i]);
					
					lblStarBlockStarIden[i]=new JLabel();
					lblStarBlockStarIden[i].setFont(lblFontDat);
					lblStarBlockStarIden[i].setHorizontalAlignment(SwingConstants.LEFT);
					panelStarId.add(lblStarBlockStarIden[i]);
					
					lblStarBlockStarRmag[i]=new JLabel();
					lblStarBlockStarRmag[i].setFont(lblFontDat);
					lblStarBlockStarRmag[i].setHorizontalAlignment(SwingConstants.RIGHT);
					panelStarInfo.add(lblStarBlockStarRmag[i]);

					lblStarBlockStarImag[i]=new JLabel();
					lblStarBlockStarImag[i].setFont(lblFontDat);
					lblStarBlockStarImag[i].setHorizontalAlignment(SwingConstants.RIGHT);
					panelStarInfo.add(lblStarBlockStarImag[i]);

					lblStarBlockStarDist[i]=new JLabel();
					lblStarBlockStarDist[i].setFont(lblFontDat);
					lblStarBlockStarDist[i].setHorizontalAlignment(SwingConstants.RIGHT);
					panelStarInfo.add(lblStarBlockStarDist[i]);

				}
					
		// Empty SOUTH panel leaving a small gap below the tables.
		JPanel panelSouthEmpty = new JPanel();
		planInformer.add(panelSouthEmpty, BorderLayout.SOUTH);

	}

	/**
	 * Builds the bottom band: a row of plan action buttons above a read-only message field.
	 */
	private void addPartPlanBot(JPanel panelPlanner) {
		JPanel planActAndMess = new JPanel();
		planActAndMess.setLayout(new BorderLayout(0, 0));
		panelPlanner.add(planActAndMess, BorderLayout.PAGE_END);
		
		JPanel planActions = new JPanel();
		planActAndMess.add(planActions, BorderLayout.NORTH);
		
			btnPlanAccept= new JButton("Accept Plan");
			btnPlanAccept.setToolTipText("Accept the displayed plan for the selected date and confirm to save it. ");			

			btnPlanReset= new JButton("Reset Plan");
			btnPlanReset.setToolTipText("Clear the displayed plan, initialise the plan panel settings.");
			
			// Twelve columns for eight components makes one row. The four blank labels fill
			// columns 1 to 4, Modify, Reset, Discard and Accept take columns 5 to 8, and columns 9
			// to 12 stay empty.
			planActions.setLayout(new GridLayout(0, 12, 5, 0));

			btnPlanModify= new JButton("Modify Plan");
			btnPlanModify.setToolTipText("Change plan parameters using the enabled buttons.");			
			
			btnPlanDiscard= new JButton("Discard Plan");
			btnPlanDiscard.setToolTipText("Discard the saved observation plan.");
				
			planActions.add(new JLabel());
			planActions.add(new JLabel());
			planActions.add(new JLabel());
			planActions.add(new JLabel());
			planActions.add(btnPlanModify);
			planActions.add(btnPlanReset);
			planActions.add(btnPlanDiscard);
			planActions.add(btnPlanAccept);
			
			// Runs before planMessTxt exists, which works because it touches only the four
			// buttons.
			initPlanBotElements();
			
		JPanel planMessager = new JPanel();
		planActAndMess.add(planMessager, BorderLayout.CENTER);
		
			planMessTxt = new JTextField();
			planMessTxt.setBackground(Color.WHITE);
			
			// JPanel's default FlowLayout honours the preferred size, so the field is one 20-pixel
			// line across the full width.
			planMessTxt.setPreferredSize(new Dimension(1920, 20));
			planMessTxt.setHorizontalAlignment(SwingConstants.LEFT);
			// Must come after planMessTxt is created, since setPlanMessTxt writes to it.
			setPlanMessTxt("Messages from the planner to appear here");
			planMessTxt.setEditable(false);
			planMessager.add(planMessTxt);
			
	}
	
	/**
	 * Prefixes every message with " Planner> ", so "Plan created" shows as " Planner> Plan
	 * created". Only usable once the bottom band is built.
	 */
	public void setPlanMessTxt(String strMessage) {
		String strStart=" Planner> ";
		planMessTxt.setText(new StringBuilder(strStart).append(strMessage).toString());
	}

	/**
	 * Disables all four plan action buttons; clearPlan opens with the same four steps.
	 */
	public void initPlanBotElements() {
		btnPlanAccept.setEnabled(false);			
		btnPlanDiscard.setEnabled(false); 
		btnPlanReset.setEnabled(false);				
		btnPlanModify.setEnabled(false);			
	}
	
	/**
	 * Attaches one listener to all eighteen controls. The listener can tell them apart by source
	 * or action command: for buttons, radios and check boxes the command defaults to their text,
	 * and for the combos it is set in addPartPlanTop. Calling this twice adds the listener twice,
	 * and each event is then delivered twice.
	 */
	public void setPlannerPaneListener(ActionListener actListn) {

		rdbtnPlanTypeNew.addActionListener(actListn);
		rdbtnPlanTypeOld.addActionListener(actListn);		
		rdbtnPlanTypeTest.addActionListener(actListn);
		
		rdbtnPlanObsTest.addActionListener(actListn);		
		rdbtnPlanObsReal.addActionListener(actListn);
		
		chckbxPlanTel.addActionListener(actListn);
		chckbxPlanCam.addActionListener(actListn); 
		chckbxPlanSto.addActionListener(actListn);
		
		btnPlanNewCreate.addActionListener(actListn);
		btnPlanOldShow.addActionListener(actListn);
		btnPlanTestRun.addActionListener(actListn);
		
		comboBoxDay.addActionListener(actListn);
		comboBoxMonth.addActionListener(actListn);
		comboBoxYear.addActionListener(actListn);
		
		btnPlanAccept.addActionListener(actListn);
		btnPlanReset.addActionListener(actListn);
		btnPlanModify.addActionListener(actListn);
		btnPlanDiscard.addActionListener(actListn);

	}

	/**
	 * Blanks every time and block label of the middle band but keeps the timeline image. The loops
	 * use the array lengths, so they follow numBlocks and numStarBlocks from addPartPlanMed.
	 */
	public void clearPlanMedElements() {
		String strEmpty="";
		lblSunsetTime.setText(strEmpty);
		lblSunriseTime.setText(strEmpty);

		lblFlatSunsetTime.setText(strEmpty);
		lblFlatSunriseTime.setText(strEmpty);
		lblFlatCivilStartTime.setText(strEmpty);
		lblFlatCivilEndTime.setText(strEmpty);
		lblFlatNauticStartTime.setText(strEmpty);
		lblFlatNauticEndTime.setText(strEmpty);
		lblFlatAstronStartTime.setText(strEmpty);
		lblFlatAstronEndTime.setText(strEmpty);
		lblFlatBlock0.setText(strEmpty);
		lblFlatBlock0Start.setText(strEmpty);
		lblFlatBlock0End.setText(strEmpty);
		lblFlatBlock1.setText(strEmpty);
		lblFlatBlock1Start.setText(strEmpty);
		lblFlatBlock1End.setText(strEmpty);

		lblDarkNauticStartTime.setText(strEmpty);
		lblDarkNauticEndTime.setText(strEmpty);
		lblDarkAstronStartTime.setText(strEmpty);
		lblDarkAstronEndTime.setText(strEmpty);							
		lblDarkUnallocStartTime.setText(strEmpty);
		lblDarkUnallocEndTime.setText(strEmpty);
		lblDarkBlock0.setText(strEmpty);
		lblDarkBlock0Start.setText(strEmpty);
		lblDarkBlock0End.setText(strEmpty);
		lblDarkBlock1.setText(strEmpty);
		lblDarkBlock1Start.setText(strEmpty);
		lblDarkBlock1End.setText(strEmpty);

		int numBlocks=lblMoonBlockName.length;
		for (int i=0; i<numBlocks; i++) {
			lblMoonBlockName[i].setText(strEmpty);
			lblMoonBlockStart[i].setText(strEmpty);
			lblMoonBlockEnd[i].setText(strEmpty);
		}

		int numStarBlocks=lblStarBlockName.length;
		for (int i=0; i<numStarBlocks; i++) {
			lblStarBlockName[i].setText(strEmpty);
			lblStarBlockStart[i].setText(strEmpty);
			lblStarBlockEnd[i].setText(strEmpty);
			
			lblStarBlockStarIden[i].setText(strEmpty);
			// Restores the normal font, because showNewPlanStar may have switched a long star id
			// to the smaller one.
			lblStarBlockStarIden[i].setFont(lblFontDat);
			lblStarBlockStarRmag[i].setText(strEmpty);
			lblStarBlockStarImag[i].setText(strEmpty);
			lblStarBlockStarDist[i].setText(strEmpty);

		}
	}
	
	/**
	 * State after Create NEW is chosen: the mode choice is cleared and opened, and the dates and
	 * the three top action buttons are locked until initForReal, initForTest with
	 * enableForComponent open them. The component check boxes keep their current selected and
	 * enabled state.
	 */
	public void clearForNew() {
		planExecModeGroup.clearSelection();
		rdbtnPlanObsTest.setEnabled(true);
		rdbtnPlanObsReal.setEnabled(true);
		comboBoxDay.setEnabled(false);
		comboBoxMonth.setEnabled(false);
		comboBoxYear.setEnabled(false);
		btnPlanNewCreate.setEnabled(false);
		btnPlanOldShow.setEnabled(false);
		btnPlanTestRun.setEnabled(false);
		// Blanking here keeps an earlier plan's times from staying visible under a new mode
		// choice.
		clearPlanMedElements();
	}
	
	/**
	 * State for viewing stored plans: mode and components are cleared and locked, the date pickers
	 * and Show Plan are usable, the other top buttons are locked, and the middle band is blanked.
	 */
	public void clearForOld() {
		planExecModeGroup.clearSelection();
		rdbtnPlanObsTest.setEnabled(false);
		rdbtnPlanObsReal.setEnabled(false);
		chckbxPlanTel.setSelected(false);
		chckbxPlanCam.setSelected(false);
		chckbxPlanSto.setSelected(false);


		chckbxPlanTel.setEnabled(false);
		chckbxPlanCam.setEnabled(false);
		chckbxPlanSto.setEnabled(false);
				
		comboBoxDay.setEnabled(true);
		comboBoxMonth.setEnabled(true);
		comboBoxYear.setEnabled(true);

		btnPlanNewCreate.setEnabled(false);
		// Show Plan is the only usable top action here; its tooltip says it lists plans around the
		// picked date.
		btnPlanOldShow.setEnabled(true);
		btnPlanTestRun.setEnabled(false);
		clearPlanMedElements();
	}
	
	/**
	 * State for the planner test: test mode and all three components are forced on and locked, and
	 * Test Plan is the only usable top action button.
	 */
	public void clearForTest() {
		planExecModeGroup.clearSelection();
		rdbtnPlanObsTest.setEnabled(false);
		// setSelected works on a disabled button, and the group keeps it the only selected mode.
		// getTestModeSelected then returns true and getRealModeSelected false.
		rdbtnPlanObsTest.setSelected(true);
		rdbtnPlanObsReal.setEnabled(false);

		chckbxPlanTel.setSelected(true);
		chckbxPlanCam.setSelected(true);
		chckbxPlanSto.setSelected(true);

		chckbxPlanTel.setEnabled(false);
		chckbxPlanCam.setEnabled(false);
		chckbxPlanSto.setEnabled(false);
		
		comboBoxDay.setEnabled(false);
		comboBoxMonth.setEnabled(false);
		comboBoxYear.setEnabled(false);

		btnPlanNewCreate.setEnabled(false);
		btnPlanOldShow.setEnabled(false);
		btnPlanTestRun.setEnabled(true);
		clearPlanMedElements();
	}
	
	/**
	 * After test mode is picked: components are unticked and opened for choice, while the dates
	 * and Create Plan stay locked until enableForComponent opens them.
	 */
	public void initForTest() {
		chckbxPlanTel.setEnabled(true);
		chckbxPlanCam.setEnabled(true);
		chckbxPlanSto.setEnabled(true);
		chckbxPlanTel.setSelected(false);
		chckbxPlanCam.setSelected(false);
		chckbxPlanSto.setSelected(false);

		comboBoxDay.setEnabled(false);
		comboBoxMonth.setEnabled(false);
		comboBoxYear.setEnabled(false);

		btnPlanNewCreate.setEnabled(false);
		
	}
	
	/**
	 * After real mode is picked: all three components are ticked and locked, and the date pickers
	 * and Create Plan open at once.
	 */
	public void initForReal() {
		chckbxPlanTel.setSelected(true);
		chckbxPlanCam.setSelected(true);
		chckbxPlanSto.setSelected(true);
		chckbxPlanTel.setEnabled(false);
		chckbxPlanCam.setEnabled(false);
		chckbxPlanSto.setEnabled(false);
				
		comboBoxDay.setEnabled(true);
		comboBoxMonth.setEnabled(true);
		comboBoxYear.setEnabled(true);

		btnPlanNewCreate.setEnabled(true);

	}
	
	/**
	 * Opens the date pickers and Create Plan, the same as the second half of initForReal, without
	 * touching the check boxes.
	 */
	public void enableForComponent() {
		comboBoxDay.setEnabled(true);
		comboBoxMonth.setEnabled(true);
		comboBoxYear.setEnabled(true);

		btnPlanNewCreate.setEnabled(true);
	}
	
	/**
	 * Maps a combo event to its slot in planDateSelect, stores the parsed selection and returns a
	 * log line. For example, picking "07" in the month combo gives command "Plan MONTH", word
	 * "MONTH" and slot 1, so planDateSelect[1] becomes 7 and the result is "Selected plan's month:
	 * 07".
	 */
	public String changePlanDate(ActionEvent e) {

		// action command is "Plan DAY", "Plan MONTH" or "Plan YEAR"
		String strChange=e.getActionCommand().split(" ")[1];
		int date=0;
		switch (strChange){
		case "DAY": date=0; break;
		case "MONTH": date=1; break;
		case "YEAR": date=2; break;
		};
		String[] planDate= {"day","month","year"};
		// The source must be a JComboBox holding Strings, or the casts throw ClassCastException;
		// the day, month and year combos all qualify.
		JComboBox<?> cb = (JComboBox<?>)e.getSource();
		String strItem = (String)cb.getSelectedItem();
		String strLog=new StringBuilder("Selected plan's ")
				.append(planDate[date])
				.append(": ").append(strItem).toString();
		// Integer.parseInt accepts the leading zero, so "07" gives 7.
		planDateSelect[date]=Integer.parseInt(strItem);
		return strLog;
	}
	
	/**
	 * Locks the top strip once a plan has been generated and opens Accept and Discard. The Planner
	 * TEST radio and the Test Plan button are not touched and keep their previous state.
	 */
	public void setForCreate() {
		rdbtnPlanTypeNew.setEnabled(false);
		rdbtnPlanTypeOld.setEnabled(false);
		
		rdbtnPlanObsTest.setEnabled(false);
		rdbtnPlanObsReal.setEnabled(false);
		
		chckbxPlanTel.setEnabled(false);
		chckbxPlanCam.setEnabled(false);
		chckbxPlanSto.setEnabled(false);
		
		comboBoxDay.setEnabled(false);
		comboBoxMonth.setEnabled(false);
		comboBoxYear.setEnabled(false);
		
		btnPlanNewCreate.setEnabled(false);
		btnPlanOldShow.setEnabled(false);
		
		btnPlanAccept.setEnabled(true);
		btnPlanDiscard.setEnabled(true);
	}

	/**
	 * Returns the panel's own array in {day, month, year} order, not a copy. Later picks show
	 * through it, and any write by the caller changes the stored date.
	 */
	public int[] getDateSelected() {
		return planDateSelect;
	}
	
	/**
	 * Moves the combos and the stored date to the given date: the parameters are in year, month,
	 * day order but are stored as day, month, year. setSelectedIndex throws
	 * IllegalArgumentException for a value outside the lists; month 13, for example, gives index
	 * 12 against indices 0 to 11. Each selection also fires a combo event to any attached
	 * listener.
	 */
	public void setDateSelected(int year, int month, int day) {
		comboBoxDay.setSelectedIndex(day-1);
		comboBoxMonth.setSelectedIndex(month-1);
		comboBoxYear.setSelectedIndex(year-2000);
		
		planDateSelect[0]=day;
		planDateSelect[1]=month;
		planDateSelect[2]=year;
	}
	
	/**
	 * Fills the sunset and sunrise columns, the flat table times and the dark table times, and
	 * replaces the timeline image if one is given; a null image keeps the current one.
	 * strSunSetRise needs two rows of at least five strings: row 0 for evening, row 1 for morning,
	 * columns 0 and 1 joined by a space for the sun time, 2 civil, 3 nautical and 4 astronomical.
	 * strUnalStartEnd needs the start then the end. Shorter arrays throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void showPlanChart(BufferedImage bufimgNewPlan,
			String[][] strSunSetRise, String[] strUnalStartEnd) {
		if (bufimgNewPlan != null) {
			lblObsPlanBlocks.setIcon(new ImageIcon(bufimgNewPlan) );
		}
		String strSunSet=new StringBuilder()
				.append(strSunSetRise[0][0]).append(" ").append(strSunSetRise[0][1]).toString();
		String strTimeCivEnd=strSunSetRise[0][2];
		String strTimeNauEnd=strSunSetRise[0][3];
		String strTimeAstEnd=strSunSetRise[0][4];
		// The morning times use the same columns in row 1, read in reverse to match the label
		// order astronomical, nautical, civil.
		String strTimeAstStart=strSunSetRise[1][4];
		String strTimeNauStart=strSunSetRise[1][3];
		String strTimeCivStart=strSunSetRise[1][2];
		String strSunRise=new StringBuilder()
				.append(strSunSetRise[1][0]).append(" ").append(strSunSetRise[1][1]).toString();
		
		lblSunsetTime.setText(strSunSet);
		lblSunriseTime.setText(strSunRise);

		lblFlatSunsetTime.setText(strSunSet);
		lblFlatSunriseTime.setText(strSunRise);
		lblFlatCivilStartTime.setText(strTimeCivStart);
		lblFlatCivilEndTime.setText(strTimeCivEnd);
		lblFlatNauticStartTime.setText(strTimeNauStart);
		lblFlatNauticEndTime.setText(strTimeNauEnd);
		lblFlatAstronStartTime.setText(strTimeAstStart);
		lblFlatAstronEndTime.setText(strTimeAstEnd);

		// The dark table shows only nautical and astronomical times; sun and civil times appear in
		// the flat table alone.
		lblDarkNauticStartTime.setText(strTimeNauStart);
		lblDarkNauticEndTime.setText(strTimeNauEnd);
		lblDarkAstronStartTime.setText(strTimeAstStart);
		lblDarkAstronEndTime.setText(strTimeAstEnd);							
		lblDarkUnallocStartTime.setText(strUnalStartEnd[0]);
		lblDarkUnallocEndTime.setText(strUnalStartEnd[1]);
	}
	
	/**
	 * Each argument holds one {start, end} pair per block. Only the first two pairs of each are
	 * shown, as Flat_00 and Flat_01 or Dark_00 and Dark_01. A row with no pair supplied keeps its
	 * previous text, and an empty array changes nothing in that table; clearPlanMedElements, which
	 * the clearFor methods call, is what blanks those rows.
	 */
	public void showNewPlanTech(String[][] strFlatStartEnd,String[][] strDarkStartEnd) {
		
		if (strFlatStartEnd.length > 0) {
			lblFlatBlock0.setText("Flat_00");
			lblFlatBlock0Start.setText(strFlatStartEnd[0][0]);
			lblFlatBlock0End.setText(strFlatStartEnd[0][1]);
		}

		if (strFlatStartEnd.length > 1) {
			lblFlatBlock1.setText("Flat_01");
			lblFlatBlock1Start.setText(strFlatStartEnd[1][0]);
			lblFlatBlock1End.setText(strFlatStartEnd[1][1]);
		}

		if (strDarkStartEnd.length > 0) {
			lblDarkBlock0.setText("Dark_00");
			lblDarkBlock0Start.setText(strDarkStartEnd[0][0]);
			lblDarkBlock0End.setText(strDarkStartEnd[0][1]);
		}
		
		if (strDarkStartEnd.length > 1) {
			lblDarkBlock1.setText("Dark_01");
			lblDarkBlock1Start.setText(strDarkStartEnd[1][0]);
			lblDarkBlock1End.setText(strDarkStartEnd[1][1]);
		}
return ;
	}
	
	/**
	 * Writes the moon table. Rows within the block count get Moon_NN names and times, and later
	 * rows are blanked. For example, three starts give Moon_00 to Moon_02 and blank rows 3 to 24;
	 * blocks past the 25th are not shown.
	 */
	public void showNewPlanMoon(String[][] strMoonStartEnd) {
		String strEmpty="";
		int numMoonBlocks=lblMoonBlockName.length;
		// Unlike the flat and dark arrays, this one is laid out by column: row 0 holds every start
		// and row 1 every end. The block count is the length of row 0, so row 1 must be at least
		// as long, and both rows must exist.
		int numMoonFilled=strMoonStartEnd[0].length;
		for (int i=0; i<numMoonBlocks; i++) {
			if (i<numMoonFilled) {
				// %02d pads to two digits, so 3 becomes "03: ".
				String strNo=String.format("%02d: ", i) ;
				lblMoonBlockName[i].setText(new StringBuilder("Moon_").append(strNo).toString());
				lblMoonBlockStart[i].setText(strMoonStartEnd[0][i]);
				lblMoonBlockEnd[i].setText(strMoonStartEnd[1][i]);
			} else {
				lblMoonBlockName[i].setText(strEmpty);
				lblMoonBlockStart[i].setText(strEmpty);
				lblMoonBlockEnd[i].setText(strEmpty);
			}
		}
return ;
	}
	
	/**
	 * Writes the star table using the moon table's layout, row 0 for starts and row 1 for ends. It
	 * adds one ';'-separated record per row in strStarDat holding id, magR, magI and distance. An
	 * empty outer array returns at once and leaves the table as it was. strStarDat needs an entry
	 * for every filled row, each with at least four fields, or the indexing throws.
	 */
	public void showNewPlanStar(String[][] strStarStartEnd, String[] strStarDat) {
		// A start of exactly five spaces marks a row that gets no block number. The test uses
		// equals, so any other blank string still gets one.
		String strEmpt = "     ";
		String strEmpty = "";
		if (strStarStartEnd.length == 0) {
			return ;
		}
		int numStarBlocks = lblStarBlockName.length;
		int numStarFilled = strStarStartEnd[0].length;
		// j counts only the named (non-blank) star blocks
		for (int i=0,j=0; i<numStarBlocks; i++) {
			if (i<numStarFilled) {
				// Example: starts {"s1", five spaces, "s3"} give Star_00, an unnamed row, then
				// Star_01, because j advances only on named rows while i walks every row.
				if (strStarStartEnd[0][i].equals(strEmpt)) {
					lblStarBlockName[i].setText("");
				} else {
					String strNo = String.format("%02d: ", j++);
					lblStarBlockName[i]
							.setText(new StringBuilder("Star_").append(strNo).toString());
				}
				lblStarBlockStart[i].setText(strStarStartEnd[0][i]);
				lblStarBlockEnd[i].setText(strStarStartEnd[1][i]);

				String[] strData = strStarDat[i].split(";");
				lblStarBlockStarIden[i].setText(strData[0]);
				// Ids longer than 11 characters switch to the 13-point font so they fit the
				// column. Shorter ones get the normal font back, since an earlier call may have
				// shrunk this label.
				if (strData[0].length() > 11) {
					lblStarBlockStarIden[i].setFont(lblFontDat_small);
				} else {
					lblStarBlockStarIden[i].setFont(lblFontDat);
				}
				lblStarBlockStarRmag[i].setText(strData[1]);
				lblStarBlockStarImag[i].setText(strData[2]);
				lblStarBlockStarDist[i].setText(strData[3]);

			} else {
				lblStarBlockName[i].setText(strEmpty);
				lblStarBlockStart[i].setText(strEmpty);
				lblStarBlockEnd[i].setText(strEmpty);

				lblStarBlockStarIden[i].setText(strEmpty);
				lblStarBlockStarIden[i].setFont(lblFontDat);
				lblStarBlockStarRmag[i].setText(strEmpty);
				lblStarBlockStarImag[i].setText(strEmpty);
				lblStarBlockStarDist[i].setText(strEmpty);
			}
		}
return ;
	}
	
	/**
	 * Full reset: disables the action buttons, restores the blank timeline image, blanks the
	 * middle band and returns the top strip to its starting state, including today's UTC date.
	 */
	public void clearPlan() {
		btnPlanAccept.setEnabled(false);
		btnPlanDiscard.setEnabled(false);
		btnPlanReset.setEnabled(false);
		btnPlanModify.setEnabled(false);
		lblObsPlanBlocks.setIcon(
				new ImageIcon(OBS_PLAN_EMPTY));

		clearPlanMedElements();
		initPlanTopElements();
	}

	/**
	 * Current tick of each component check box, as last set by the user or by the clearFor and
	 * initFor methods.
	 */
	public boolean getTelescopeUsed() {
		return chckbxPlanTel.isSelected();
	}
	public boolean getCameraUsed() {
		return chckbxPlanCam.isSelected();
	}
	public boolean getStorageUsed() {
		return chckbxPlanSto.isSelected();
	}
	/**
	 * Both mode getters return false while planExecModeGroup has no selection, as after
	 * initPlanTopElements, clearForNew or clearForOld.
	 */
	public boolean getRealModeSelected() {
		return rdbtnPlanObsReal.isSelected();
	}
	public boolean getTestModeSelected() {
		return rdbtnPlanObsTest.isSelected();
	}
}
