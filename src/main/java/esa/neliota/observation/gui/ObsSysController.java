/*
 * Builds and runs the observation system's Swing window: a frame with Home, Starter, Planner,
 * Observer and Help tabs above a strip holding the log pane, a component status pane and a logo.
 * Button commands and the ticks of one shared Swing timer all arrive in actionPerformed, which
 * routes them by the title of the selected tab to the Starter, Planner or Observer handlers.
 * Starter handlers initialise and test the GPS, meteo, storage, telescope and camera through
 * ObsSys.starter and publish the resulting workers into static ObsSys fields. Planner handlers
 * generate, load, regression-test and save observation plans through ObsSys.planner and draw a
 * block chart with JFreeChart. Observer handlers either step through a built-in demo plan once per
 * second or load today's real or test plan and hand execution to ObsSys.observer, using a
 * background thread for automatic execution, while raw camera frames are turned into grey preview
 * images.
 */
package esa.neliota.observation.gui;

import esa.neliota.external.NeliotaGuiLogger;
import esa.neliota.external.OdStoIF;
import esa.neliota.external.StarterGui;
import esa.neliota.external.TelescopeCoords;
import esa.neliota.external.TelescopeStatus;
import esa.neliota.internal.Block;
import esa.neliota.internal.BlockDark;
import esa.neliota.internal.BlockFlat;
import esa.neliota.internal.BlockMoon;
import esa.neliota.internal.BlockStar;
import esa.neliota.internal.ObsPlanIF;
import esa.neliota.internal.ObservationPlan;
import esa.neliota.observation.ObsSys;
import esa.neliota.observation.OdStoWorker;
import esa.neliota.observation.Observer;
import esa.neliota.utilities.Declination;
import esa.neliota.utilities.FilesSimilarityTester;
import esa.neliota.utilities.FullDate;
import esa.neliota.utilities.HourAngle;
import esa.neliota.utilities.OperationMode;
import esa.neliota.utilities.RightAscension;
import esa.neliota.utilities.TimeInterval;
import esa.neliota.utilities.TwilightTimePoints;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.time.TimePeriodValues;
import org.jfree.data.time.TimePeriodValuesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * ObsSysController class: GUI controller connecting the GUI with the main system
 * 
 * This class instantiates, displays and handles the Graphical User Interface
 * 
 * It takes the commands/actions from the GUI and dispatches them to the
 * appropriate system elements of the control system
 *  
 */
public class ObsSysController extends JFrame implements ActionListener, StarterGui, NeliotaGuiLogger {
	// Constants
	private static final int FRAME_WIDTH 							= 1920;
	private static final int FRAME_HEIGHT 							= 1030;

	/**
	 * Relative paths, so the demo raw frames and images are looked up under the process working
	 * directory; the logo paths set in initialize are built from the same working directory but
	 * made absolute.
	 */
	private static final String DATA_DIR							= "data/input/";
	/**
	 * Raw camera spool files used by convertFramesCamRI for demo frames: the MOON and STAR pairs
	 * serve blocks of those types, and the TEST pair serves every other block type.
	 */
	private static final String PATH_TEST_R_RAW						= DATA_DIR+"CamInit20161003_test_RED.dat";
	private static final String PATH_TEST_I_RAW						= DATA_DIR+"CamInit20161003_test_NIR.dat";
	private static final String PATH_MOON_R_RAW						= DATA_DIR+"Moon_RED1_0000000000spool.dat";
	private static final String PATH_MOON_I_RAW						= DATA_DIR+"Moon_NIR1_0000000000spool.dat";
	private static final String PATH_STAR_R_RAW						= DATA_DIR+"Star_RED1.dat";
	private static final String PATH_STAR_I_RAW						= DATA_DIR+"Star_NIR1.dat";
	
	private static final String PATH_GPS_IMG						= DATA_DIR+"Image_gps_600x200.png";

	
	private static final String OBS_PLAN_EMPTY						= DATA_DIR+"ObsPlanBlocks_empty.jpg";
	
	/**
	 * Size in pixels of the camera preview images; createBuffImage subsamples full frames down to
	 * this size, so a frame must be at least this large in each direction.
	 */
	public static final int CAM_WIDTH								= 320;
	public static final int CAM_HEIGHT								= 270;
	
	/**
	 * Initial length of planBlockType; setObservPlanDemo replaces that array with its own
	 * nine-entry array, so this size only matters before a demo plan is created.
	 */
	private static final int PLAN_ROWS								= 20;
	
	private static final int ALM_DATA								= 5; // Number of almanac data
	

	/**
	 * Absolute logo paths filled in by initialize before any pane is built, because
	 * addPanelNelLogo reads LOGO_150 while the bottom pane is being created.
	 */
	private static String LOGO_50;
	private static String LOGO_150;
	
	
	// Enumerations
	public enum COMP_NAME 	{ GPS, MET, TEL, CAM, STO };
	
	/**
	 * Constant names match the Starter command strings REAL and TEST, so actionStartExecModeSet
	 * maps a command with valueOf; NONE means no valid mode was chosen and the component buttons
	 * stay disabled.
	 */
	private enum EXEC_MODE 	{ NONE, TEST, REAL };
	
	/**
	 * Kind of plan loaded in the Observer tab: DEMO selects the in-memory demo plan and dummy
	 * component data, REAL and TEST go through ObsSys.observer, and actionObservDeactivate
	 * restores NONE.
	 */
	private enum PLAN_TYPE 	{ NONE, DEMO, TEST, REAL };
	
	private PLAN_TYPE		loadedPlan	= PLAN_TYPE.NONE;
	
	/**
	 * Mode chosen on the Starter tab; it decides the storage test mode (REAL gives 1, anything
	 * else 2) and whether the telescope is started for real, as a mock, or not at all.
	 */
	private EXEC_MODE startModeActive 								= EXEC_MODE.NONE;
	
	/**
	 * Status labels handed to the component status pane; getDomeStatusString yields OK or WRN,
	 * getInitStatusString yields OK or ERR.
	 */
	public static final String STAT_LABEL_NO						= "NO";
	public static final String STAT_LABEL_OK						= "OK";
	public static final String STAT_LABEL_WARN						= "WRN";
	public static final String STAT_LABEL_ERROR						= "ERR";
	public static final String STAT_LABEL_CHECKING					= "checking";
		

	// Data Members
	private ObservGuiPanelStarter 		panel_Starter;
	
	private ObservGuiPanelPlanner		panel_Planner;

	private int[] 		planDateSelect		= new int[3];
	
	private ObservGuiPanelCompStats		panelSysStatus;
		
	private ObservGuiPanelSysLogs 		scrollPaneSysLogs;
	
	private ObservGuiPanelObserver 		panel_Observer;
	
	/**
	 * Demo plan built by setObservPlanDemo: one String array per block, whose first element is the
	 * block header line carrying its start and end times and whose other elements are its
	 * commands. Index 0 is the plan header, the last index the closing line.
	 */
	private String[][] arrObservPlan;

	/**
	 * Parallel to arrObservPlan: entry i is the type of block arrObservPlan[i], used to colour the
	 * shown lines and to pick the demo frame files.
	 */
	private NeliotaBlockType[]	planBlockType	= new NeliotaBlockType[PLAN_ROWS];

		
	/**
	 * One Swing timer serves every tab; its ticks come back to actionPerformed with the timer as
	 * source and are routed to whichever tab is selected when they fire.
	 */
	private javax.swing.Timer 			myTimer;
	/**
	 * Shared tick counter. The Starter and Planner handlers stop the timer after more than ten
	 * ticks; startObserverTimer seeds it with the current UTC second so that numTicks % 60 == 0
	 * falls on each wall-clock minute.
	 */
	private int 						numTicks 	= 0;
	
	/**
	 * Component use flags indexed by NeliotaComponent ordinal; actionObservDemo creates them all
	 * true and actionToggleCompUse flips them, so a toggle needs a demo plan to have been loaded
	 * first.
	 */
	boolean[]	isCompUse;
	
	/**
	 * Demo plan start and end as "yyyy-MM-dd HH:mm:ss" strings, the format diffObserverTime
	 * parses.
	 */
	String[]	planStartEnd;
	
	/**
	 * Assigned by the tab change listener; actionPerformed reads its selected title to route every
	 * command and tick, so routing needs a tab change to have fired at least once.
	 */
	JTabbedPane tbdPane;
	
	/**
	 * Observer plan lifecycle: selected once a plan is loaded, activated when Activate succeeds
	 * (component data then refresh on every tick), started when the demo plan begins stepping
	 * through its lines. Abort clears all three.
	 */
	private boolean						isPlanSelected				= false;
	private boolean						isPlanActivated				= false;
	private boolean						isPlanStarted				= false;
	
	/**
	 * For the demo plan pntrDisplPlanLine equals pntrObservPlanBlock plus pntrObservBlockLine,
	 * because every block before the active one is shown as its header line alone.
	 */
	private int	pntrDisplPlanLine										= 0; // Pointer to active line in displayed plan
	private int pntrObservBlockLine										= 0; // Pointer to active line in a block of Observation Plan
	private int pntrObservPlanBlock										= 0; // Pointer to active block in the Observation Plan
	
	/**
	 * Set when the demo plan reaches a TEL MOVE line; while true, runDemoPlanNextLine does not
	 * advance, and the Ready command clears it.
	 */
	private boolean						isTelAdjustEnabled			= false;

	/**
	 * True while an AutoExecution thread runs. It is tested and set under execLock so two Next
	 * commands cannot start two threads, and the thread resets it when it ends; volatile so the
	 * GUI thread sees that reset.
	 */
	private volatile Boolean			isExecutingActions;
	private final Object				execLock					= new Object();
	private Thread						autoExecThread;
	
	/**
	 * Starts true, so Next on a TEST plan launches automatic execution; when false, each Next
	 * executes a single action.
	 */
	private boolean						testAutoExecution			= true;
	
	/**
	 * Last recording state reported by the observer through informRecordingState.
	 */
	private boolean						isRecording;
	
	
	/**
	 * Create the frame.
	 */
	public ObsSysController() {
		
		initialize();
		
		// Listener must be added after the JTabPane has been created in class ObservGuiPanel
		panel_Starter.setStarterPaneListener(this);
				
		panel_Planner.setPlannerPaneListener(this);
		
		panel_Observer.setObserverPaneListener(this);
	}
	
	
	/**
	 * Builds the frame and all panes; the constructor attaches the pane listeners only after this
	 * returns, because the panels they attach to are created here.
	 */
	private void initialize() {
		
		// Frame
		setBounds(0, 0, FRAME_WIDTH-1, FRAME_HEIGHT-1);		
		setResizable(false);
		setTitle("NELIOTA - Observation");
		
		// new File("") resolves against the process working directory, so the logos are read from
		// its res folder.
		File workingDirectory 	= new File("");
		LOGO_50					= workingDirectory.getAbsolutePath()+"/res/neliota_50x50.jpg";
		LOGO_150				= workingDirectory.getAbsolutePath()+"/res/neliota_150x150.jpg";
		setIconImage(new ImageIcon(LOGO_50).getImage());
		
		// Starts false so that the first Next on a REAL or TEST plan can start automatic
		// execution.
		isExecutingActions		= new Boolean(false);
		
		// Closing Handler
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// With DO_NOTHING_ON_CLOSE the window stays open unless Yes is chosen here; on Yes the
		// timer is stopped, ObsSys.closeSystems shuts the subsystems down, and the process exits.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				if (isConfirmed("Are you sure you want to exit?", "NELIOTA Observation System")) {
					
					if (myTimer!=null && myTimer.isRunning()) {
						myTimer.stop();
						scrollPaneSysLogs.updateLogsArea("Observation timer: START");
					}
					
					ObsSys.closeSystems();
					
					System.exit(0);
				}
			}
		});
		
		// start creation of gui structure
		
		// Divide the Frame in 2 parts : top, bottom
		JSplitPane splitPaneVert = new JSplitPane();
		// A resize weight of 1.0 gives all extra height to the top component, the tabbed pane, so
		// the bottom strip keeps its preferred height.
		splitPaneVert.setResizeWeight(1.0);
		splitPaneVert.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// The bottom pane has to be built before the top one, because the Observer panel created
		// in createPaneTop is given scrollPaneSysLogs, which createPaneBot creates.
		getContentPane().add(splitPaneVert, BorderLayout.CENTER);
		
		// 	- create pane for bottom
		createPaneBot(splitPaneVert);
		
		//	- create pane for top
		createPaneTop(splitPaneVert);
	}
	
	

	
	/**
	 * createPaneBot: Create pane that contains the system logs, status and NELIOTA logo
	 *   
	 * @param splitPaneVert
	 * @return void
	 */
	private void createPaneBot(JSplitPane splitPaneVert) {
		// split horizontally for logs | right pane
		JSplitPane splitPaneBot	= new JSplitPane();
		// All extra width goes to the log pane on the left; the status and logo part keeps its
		// preferred width.
		splitPaneBot.setResizeWeight(1.0);
		splitPaneVert.setRightComponent(splitPaneBot);
		
			// create log pane
			scrollPaneSysLogs = new ObservGuiPanelSysLogs();
			// scrollPaneSysLogs is the log sink behind updateLog, updateLogText and most handlers
			// in this class.
			splitPaneBot.setLeftComponent(scrollPaneSysLogs);

			// split right for status/images 
		
			// create right pane
			JSplitPane splitPaneBotRight	= new JSplitPane();
			splitPaneBot.setRightComponent(splitPaneBotRight);
			
				// pane with comp status
				panelSysStatus = new ObservGuiPanelCompStats();
				splitPaneBotRight.setLeftComponent(panelSysStatus);
				
				// pane with logo
				addPanelNelLogo(splitPaneBotRight);
	}


	/**
	 * Reads LOGO_150, which initialize sets before createPaneBot runs.
	 */
	private void addPanelNelLogo(JSplitPane splitPaneBotRight) {
		JLabel lblNewLabel = new JLabel("");

		lblNewLabel.setIcon(new ImageIcon(LOGO_150));
		
		splitPaneBotRight.setRightComponent(lblNewLabel);
	}

	
	/**
	 * createPaneTop: Create the pane with the display for each of the GUI panel tabs
	 *   
	 * @param splitPaneVert
	 * @return void
	 */
	private void createPaneTop(JSplitPane splitPaneVert) {
		// The tab titles added below double as routing keys: the change listener and
		// actionPerformed both switch on getTitleAt, so renaming a tab must be matched in those
		// switches.
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setBorder(null);
		splitPaneVert.setLeftComponent(tabbedPane);
		tabbedPane.setFont(new Font("Tahoma", Font.PLAIN, 16));
		
		/** Tab Menu Control */
		// Home
        ObservGuiPanelHome panel_Home = new ObservGuiPanelHome();
        tabbedPane.addTab("Home", null, panel_Home, null);

        // Starter
        panel_Starter	= new ObservGuiPanelStarter();
        tabbedPane.addTab("Starter", null, panel_Starter, null);
        
        // Planner
        panel_Planner	= new ObservGuiPanelPlanner();
      tabbedPane.addTab("Planner", null, panel_Planner, null);
        
      // Observer
        panel_Observer	= new ObservGuiPanelObserver(scrollPaneSysLogs);
        // The Observer panel gets the shared log pane so it can write log lines itself.
        tabbedPane.addTab("Observer", null, panel_Observer, null);

        // HELP
        ObservGuiPanelHelp panel_Help = new ObservGuiPanelHelp();
        tabbedPane.addTab("Help", null, panel_Help, null);
        
       
        /* Tab Control */
        tabbedPane.addChangeListener(new ChangeListener() {
           
        	// Runs whenever the selected tab changes; logs the tab name and resets the state of
        	// the tab just opened.
        	public void stateChanged(ChangeEvent e) {
                if (e.getSource() instanceof JTabbedPane) {
                	// which tabbedPane                     	
                    tbdPane = (JTabbedPane) e.getSource();

                    String strTabName = tbdPane.getTitleAt(tbdPane.getSelectedIndex());
                    
                    scrollPaneSysLogs.updateLogsArea("Opened NELIOTA tab: "+strTabName);
                    
                    // which tab in tabbedPane 
                    switch (strTabName) {
                    case "Home":
                    	break;
                    case "Starter":
                    	break;
                    case "Planner":
                    	// listener for Planner
                    	panel_Planner.initPlanTopElements();
                    	panel_Planner.clearPlanMedElements();
                    	panel_Planner.initPlanBotElements();
                    	break;
                    case "Observer":
                    	// Entering Observer drops the selected plan and reinitialises the panel; a
                    	// running timer is not stopped here and keeps ticking.
                    	isPlanSelected	= false;
					 	panel_Observer.actionObservInitialise();
                    	break;
                    } // switch
                } // if
            } // on change state
        }); // change listener
	}

	
	/**
	 * actionPerformed(ActionEvent e) 
	 *   
	 * Collect and serve feedback requests from JPanels that include Action listeners and from the timer
	 * @param e Action event
	 * 
	 * @return void
	 */	
	public void actionPerformed(ActionEvent e) {
		// Check if Timer or pushbutton event
		boolean isTimerSource	= e.getSource() instanceof Timer;
		
		// Timer ticks carry no meaningful action command, so they are tagged with the fixed text
		// Timer plus the isTimerSource flag.
		String strCommand	= "Timer";
		if (!isTimerSource) {
			strCommand			= e.getActionCommand();
		}
		
		// tbdPane has been initialised by the GUI ChangeEvent listener when a tab was selected
		String strTbdPaneName 	= tbdPane.getTitleAt(tbdPane.getSelectedIndex());

		// Commands and ticks go to the handler of the currently selected tab; on Home or Help they
		// are dropped.
		switch (strTbdPaneName) {
		case "Starter":
			actionsStarter(strCommand, isTimerSource);
			break;
		case "Planner":
			actionsPlanner(e, strCommand, isTimerSource);
			break;
		case "Observer":
			actionsObserver(strCommand, isTimerSource);
			break;
		default:
			break;
		} // switch
	}

	
	/**
	 * actionsStarter(String strCommand, boolean isTimerSource)
	 *   
	 * Tasks on Starter pane 
	 * @param strCommand Text command
	 * @param isTimerSource Source of command
	 * 
 	 * @return void
	 */
	private void actionsStarter(String strCommand, boolean isTimerSource) {
		
		// On the Starter tab the timer only counts: each tick is logged, and the eleventh tick
		// stops it.
		if (isTimerSource) {
			numTicks++;
			scrollPaneSysLogs.updateLogsArea("Timer ticks: "+numTicks);
			if (numTicks>10) {
				myTimer.stop();
				scrollPaneSysLogs.updateLogsArea("Starter timer: STOP");
			}
			return;
		}
		
		// REAL and TEST set the mode, a component name toggles its selection, INIT starts the
		// selected components; anything else is ignored.
		switch (strCommand) {
		case "REAL":
		case "TEST":
		    actionStartExecModeSet(strCommand);
			break;
		case "GPS":
		case "MET":
		case "STO":
		case "TEL":
		case "CAM":
			actionStartCompSelect(strCommand);
			break;
		case "INIT":
			actionStartComponents(strCommand);
			break;
		default:
			break;
		}
	}


	/**
	 * actionStartExecModeSet(String strMode)
	 *   
	 * Receive the selected mode
	 * @param strMode Operation mode
	 * 
 	 * @return void
	 */
	private void actionStartExecModeSet(String strMode) {
		
		// If not found, this field is left as NONE - buttons disabled to avoid further actions
		if (startModeActive==EXEC_MODE.NONE) { panel_Starter.enableCompBtns(true); }
		
		// Leaving NONE enables the component buttons first; an unknown mode string then throws
		// IllegalArgumentException and the catch returns to NONE and disables them again.
		try {
			startModeActive	= EXEC_MODE.valueOf(strMode);
		} catch (IllegalArgumentException e) {
			startModeActive	= EXEC_MODE.NONE; // buttons disabled to avoid further actions
			panel_Starter.enableCompBtns(false);
		}
		
		panel_Starter.setStartMessTxt("Changed EXEC_MODE to: '"+strMode+"'");
		scrollPaneSysLogs.updateLogsArea("Changed Components Status active mode to: '"+strMode+"'");
		// The status pane receives the resulting mode name, which is NONE after a failed parse
		// even though the two messages above show the requested string.
		panelSysStatus.updateStat(startModeActive.name());
	}

	
	/**
	 * actionStartCompSelect(String strCommand)
	 *   
	 * Select or deselect components buttons
	 * @param strCommand Selected component button selected or deselected
	 * 
 	 * @return void
	 */
	private void actionStartCompSelect(String strCommand) {
		// Reads the button state after the click, so the message says Selected or Deselected
		// accordingly, then lets the panel decide whether INIT becomes available.
		boolean isCompSelected	= panel_Starter.isCompBtnSelect(strCommand);

		String strSelect	= "Selected";
		String strEnable	= "Enabled";
		
		if (!isCompSelected) {
			strSelect			= "Deselected";
			strEnable			= "Disabled";
		}
		
		panel_Starter.setStartMessTxt(strSelect+" component: '"+strCommand+"'");
		panel_Starter.toggleInitBtn();
		scrollPaneSysLogs.updateLogsArea("Component "+strCommand+" initialisation: '"+strEnable+"'");
	}


	/**
	 * actionStartComponents(String strCommand)
	 *   
	 * Initialise the components selected in the GUI 
	 * @param strCommand Selected components
	 * 
 	 * @return void
	 */
	private void actionStartComponents(String strCommand) {
		// After a Yes confirmation, starts each selected component in the fixed order GPS, MET,
		// STO, TEL, CAM. GPS, MET and STO run their checks on the calling Swing event thread,
		// holding up other GUI events until they return; TEL and CAM start their own threads and
		// return at once.
		String strOk					= " OK";
		String strCompSelected			= "Requested "+strCommand+" for components: '";
		
		boolean isConfirmed = isConfirmed("NELIOTA Observation System", 
										   "START: Are you sure you want to INIT?");
		
		if (isConfirmed) {
			panel_Starter.setStartMessTxt("INIT");
			if (panel_Starter.isCompBtnSelect(COMP_NAME.GPS.name())) {
				// Collects the selected names for the closing message; selecting GPS and STO gives
				// "Requested INIT for components: 'GPS' STO' ".
				strCompSelected			= strCompSelected+COMP_NAME.GPS.name()+"' ";
				startCompGps(strOk);
			}
			if (panel_Starter.isCompBtnSelect(COMP_NAME.MET.name())) {
				strCompSelected			= strCompSelected+COMP_NAME.MET.name()+"' ";
				startCompMet(strOk);
			}
			if (panel_Starter.isCompBtnSelect(COMP_NAME.STO.name())) {
				strCompSelected			= strCompSelected+COMP_NAME.STO.name()+"' ";
				startCompSto(strOk);
			}
			if (panel_Starter.isCompBtnSelect(COMP_NAME.TEL.name())) {
				strCompSelected			= strCompSelected+COMP_NAME.TEL.name()+"' ";
				startCompTel(strOk);
			}
			if (panel_Starter.isCompBtnSelect(COMP_NAME.CAM.name())) {
				strCompSelected			= strCompSelected+COMP_NAME.CAM.name()+"' ";
				startCompCam(strOk);
			}
			
			panel_Starter.setStartMessTxt(strCompSelected);
			return;
		}
		
		// Declined confirmation: no component is started and the message shows the request prefix
		// with the cancellation note.
		panel_Starter.setStartMessTxt(strCompSelected+" CANCELED by the observer_name");
	}

	
	/**
	 * updateComponentLabelStat(String component, String stat)
	 *   
	 * Update NELIOTA status items in the GUI 
	 * @param component Subcomponent of NELIOTA
	 * @param stat Status label
	 * 
	 * @see StarterGui
	 * @see class ObservGuiPanelCompStats to update the Components Status
	 * 
 	 * @return void
	 */
	@Override
	public void updateComponentLabelStat(String component, String stat) {
		// Called by the starter through StarterGui; any exception from the status pane becomes a
		// log line instead of reaching the caller.
		try {
			panelSysStatus.updateLabelStat(component, stat);
		} catch (Exception e) {
			updateLog("Exception while updating the label status "+stat+" for component "+component+" : "+e.getMessage());
		}
	}

	
	/**
	 * updateStarterComponent_??? methods
	 *   
	 * Update Components in the GUI 
	 * @param info Components info displayed in GUI
	 * @param img Images displayed in GUI
	 * 
	 * @see StarterGui
	 * 
 	 * @return void
	 */
	@Override
	public void updateStarterComponent_Gps(String[] info, BufferedImage plot) {
		// Like the other updateStarterComponent methods, forwards to the Starter panel and turns
		// any exception into a log line so the reporting component is not interrupted.
		try {
			panel_Starter.updStartCompGps(info, plot);
		} catch (Exception e) {
			updateLog("Exception while updating GPS info : "+e.getMessage());
		}
	}

	@Override
	public void updateStarterComponent_Met(String[] info, BufferedImage plot) {
		try {
			panel_Starter.updStartCompMet(info, plot);
		} catch (Exception e) {
			updateLog("Exception while updating MET info : "+e.getMessage());
		}
	}

	@Override
	public void updateStarterComponent_Sto(String[] info, BufferedImage spaceGraph) {
		try {
			panel_Starter.updStartCompSto(info, spaceGraph);
		} catch (Exception e) {
			updateLog("Exception while updating STO info : "+e.getMessage());
		}
	}

	@Override
	public void updateStarterComponent_Tel(String[] telInfo, String[] telCoords, String[] statL, String[] statH, String[] statLH) {
		try {
			panel_Starter.updStartCompTel(telInfo, telCoords, statL, statH, statLH);
		} catch (Exception e) {
			updateLog("Exception while updating TEL info : "+e.getMessage());
		}
	}

	@Override
	public void updateStarterComponent_Cam(String[] info, BufferedImage imgR, BufferedImage imgI) {
		try {
			panel_Starter.updStartCompCam(info, imgR, imgI);
		} catch (Exception e) {
			updateLog("Exception while updating CAM info : "+e.getMessage());
		}
	}
	
	
	/**
	 * startCompDev methods
	 *   
	 * Components initialisation instance methods
	 * @param strOK Status flag
	 * 
	 * @see method actionStartComponents
	 *  
 	 * @return void
	 */
	private void startCompGps(String strOk) {
		
    	// Each step returns 0 on success; on any other value the method stops, the starter having
    	// already shown the result. ObsSys.timeSyncer is assigned only when both init and test
    	// succeed.
    	int initOK				= ObsSys.starter.initialiseGPS();
		if (initOK!=0) { return; } // Results displayed in GUI
		
		int testOK				= ObsSys.starter.testGps();
		if (testOK!=0) { return; } // Results displayed in GUI
		
		// send the time syncer to the main system
		ObsSys.timeSyncer		= ObsSys.starter.getTimeSyncer();
	}
	

	private void startCompMet(String strOk) {
		
    	// Same pattern for the meteo station: ObsSys.metLogger is assigned only after
    	// initialisation and test both return 0.
    	int initOK				= ObsSys.starter.initialiseMeteo();
		if (initOK!=0) { return; } // Results displayed in GUI
		
		int testOK				= ObsSys.starter.testMeteo();
		if (testOK!=0) { return; } // Results displayed in GUI
		
		// send the meteo logger to the main system
		ObsSys.metLogger	= ObsSys.starter.getMetLogger();
	}
	
	
	private void startCompSto(String strOk) {
		
    	// Same pattern for storage: ObsSys.odStoWorker is left unchanged when a step fails, and
    	// actionObservSelect treats a null worker as storage not initialised.
    	int initOK				= ObsSys.starter.initialiseStorage();
		if (initOK!=0) { return; } // Results displayed in GUI
		
		int mode				= -1;
		// storage mode: 2 for TEST (and by default), 1 for REAL
		switch (startModeActive) {
		case TEST:
			mode	= 2;
			break;
		case REAL:
			mode	= 1;
			break;
		default:
			mode	= 2;
			break;
		}

		// The test runs in the mode chosen above, so a REAL Starter mode tests with mode 1 and
		// TEST or NONE with mode 2.
		int testOK				= ObsSys.starter.testStorage(mode);
		if (testOK!=0) { return; } // Results displayed in GUI
		
		// send object to main system
		ObsSys.odStoWorker	= ObsSys.starter.getOdStoWorker();
	}

	
	private void startCompTel(String strOk) {
		// The telescope is started on its own thread named INIT TEL so the GUI keeps responding;
		// the mode is read inside run, when that thread executes.
		Runnable runnable = new Runnable() {
			public void run() {
				// With the Starter mode still NONE neither branch runs and the telescope is left
				// uninitialised.
				if (startModeActive==EXEC_MODE.REAL) {
					initialiseTelescopeReal();
					
				} else if (startModeActive==EXEC_MODE.TEST) {
					initialiseTelescopeMock();
				}
			} // run method
		};
		Thread startTelThread = new Thread(runnable, "INIT TEL");
		startTelThread.start();
	}
	
	
	// run in separate thread for REAL execution
	private void initialiseTelescopeReal() {
		
    	// Runs the telescope command tests in a fixed order and stops at the first nonzero result;
    	// only after all of them pass is TEL marked OK and ObsSys.telWorker set.
    	int initOK				= ObsSys.starter.initialiseTelescope();
		if (initOK!=0) { return; } // Results displayed in GUI
		
		int testStat				= ObsSys.starter.testStatCommand();
		if (testStat!=0) { return; } // Results displayed in GUI
		
		int testComno				= ObsSys.starter.testComnoCommand();
		if (testComno!=0) { return; } // Results displayed in GUI
		
		int testCoords				= ObsSys.starter.testCoordsCommand();
		if (testCoords!=0) { return; } // Results displayed in GUI
		
		int testSlew				= ObsSys.starter.testSlewCommand();
		if (testSlew!=0) { return; } // Results displayed in GUI
		
		int testGo				= ObsSys.starter.testGoCommand();
		if (testGo!=0) { return; } // Results displayed in GUI
		
		int testStop				= ObsSys.starter.testStopCommand();
		if (testStop!=0) { return; } // Results displayed in GUI
		
		int testTrack				= ObsSys.starter.testTrackCommand();
		if (testTrack!=0) { return; } // Results displayed in GUI
	
		updateLog("TEL tests passed.");
		panelSysStatus.updateLabelStat(COMP_NAME.TEL.name(), STAT_LABEL_OK);
		
		// send object to main system
		ObsSys.telWorker	= ObsSys.starter.getTelWorker();
	}
	
	
	private void initialiseTelescopeMock() {
		// Unlike the real path, the worker is published before any test and TEL is marked OK
		// whatever the test methods report.
		ObsSys.starter.initialiseTelescopeMock();
		
		// send object to main system
		ObsSys.telWorker	= ObsSys.starter.getTelWorker();
		
		// initialise
		ObsSys.telWorker.initialise();
		
		// test results are ignored for the mock telescope
		ObsSys.telWorker.testStatCommand();
		
		ObsSys.telWorker.testComnoCommand();
		
		ObsSys.telWorker.testCoordsCommand();
		
		ObsSys.telWorker.testSlewCommand();
		
		ObsSys.telWorker.testGoCommand();
		
		ObsSys.telWorker.testStopCommand();
		
		ObsSys.telWorker.testTrackCommand();
		
		updateLog("TEL tests passed.");
		panelSysStatus.updateLabelStat(COMP_NAME.TEL.name(), STAT_LABEL_OK);
	}

	
	private void startCompCam(String strOk) {
		// Camera start on thread CAM INIT: each check must return 0 before the next one runs, and
		// ObsSys.camWorker is set only after the acquisition test passes.
		Runnable runnable = new Runnable() {
			public void run() {
				
				int initOK		= ObsSys.starter.initialiseCameraWorker();
				if (initOK!=0) { return; } // Results displayed in GUI
				
				int openOK		= ObsSys.starter.openAndorZyla();
				if (openOK!=0) { return; } // Results displayed in GUI
				
				int updateOK		= ObsSys.starter.updateAndorZylaStatus();
				if (updateOK!=0) { return; } // Results displayed in GUI
				
				int setOK		= ObsSys.starter.testAndorZylaNeliotaSetting();
				if (setOK!=0) { return; } // Results displayed in GUI
				
				int setupOK		= ObsSys.starter.testAndorZylaAcquisitionSetup();
				if (setupOK!=0) { return; } // Results displayed in GUI
				
				int recOK		= ObsSys.starter.testAndorZylaRecording();
				if (recOK!=0) { return; } // Results displayed in GUI
				
				int acqOK		= ObsSys.starter.testAndorZylaAcquisition();
				
				if (acqOK!=0) { return; } // Results displayed in GUI
				
				updateLog("CAM system checked.");
				
				// send object to main system
				ObsSys.camWorker	= ObsSys.starter.getCamWorker();
				
				return;
			}
		};
		Thread camInitThread = new Thread(runnable, "CAM INIT");
		camInitThread.start();
	}

	
	/**
	 * actionsPlanner(ActionEvent e, String strCommand, boolean isTimerSource)
	 *   
	 * Tasks on Planner pane 
	 * @param ActionEvent e ; String strCommand ; boolean isTimerSource
	 * 
	 * @see method actionPerformed
	 * @see class ObservationPlan
	 * 
 	 * @return void
	 */
	private void actionsPlanner(ActionEvent e, String strCommand, boolean isTimerSource) {
		
		String strLog;
		
		// Same counting behaviour as on the Starter tab: the timer stops after more than ten
		// ticks.
		if (isTimerSource) {
			numTicks++;
			scrollPaneSysLogs.updateLogsArea("Timer ticks: "+numTicks);
			if (numTicks>10) {
				myTimer.stop();
				scrollPaneSysLogs.updateLogsArea("Planner timer: STOP");
			}
			return;
		}
		
		switch (strCommand) {
		case "Plan YEAR":
			// The year, month and day commands share one handler; the panel reads the changed
			// field from the event itself and returns the text to log.
			strLog	= panel_Planner.changePlanDate(e);
			scrollPaneSysLogs.updateLogsArea(strLog);
			break;
		case "Plan MONTH":
			strLog	= panel_Planner.changePlanDate(e);
			scrollPaneSysLogs.updateLogsArea(strLog);
			break;
		case "Plan DAY":
			strLog	= panel_Planner.changePlanDate(e);
			scrollPaneSysLogs.updateLogsArea(strLog);
			break;
		case "Create Plan":
			actionPlanCreateNew();
			break;
		case "Show Plan":
			actionPlanShowOld();
			break;
		case "Test Plan":
			actionPlanLaunchTest();
			break;
		case "Accept Plan":
			actionPlanAccept();
			break;
		case "Discard Plan":
			actionPlanDiscard();
			break;
		case "Reset Plan":
			actionPlanReset();
			break;
		case "Modify Plan":
			actionPlanModify();
			break;
		case "Create NEW":
			panel_Planner.clearForNew();
			break;
		case "Select OLD":
			panel_Planner.clearForOld();
			break;
		case "REAL Mode":
			panel_Planner.initForReal();
			break;
		case "TEST Mode":
			panel_Planner.initForTest();
			break;
		case "Planner TEST":
			// Also echoes to standard output before the panel is cleared for a planner test.
			System.out.println("Planner TEST");
			panel_Planner.clearForTest();
			break;
		// The three component toggles share one panel call that updates the component-related
		// controls.
		case "STO Component":
			panel_Planner.enableForComponent();
			break;
		case "TEL Component":
			panel_Planner.enableForComponent();
			break;
		case "CAM Component":
			panel_Planner.enableForComponent();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * actionPlanCreateNew()
	 *   
	 * Call planner to create new plan 
	 * 
	 * @see method actionsPlanner
	 * @see class ObservationPlan
	 * 
 	 * @return void
	 */
	private void actionPlanCreateNew() {
		// Puts the panel into create mode, then generates a plan for the date the panel reports as
		// day, month, year.
		panel_Planner.setForCreate();
		int[] theDate = panel_Planner.getDateSelected();
		createPlanForDate(theDate);
	}
		
	/**
	 * Checks the four flags a usable telescope needs: initialised, tracking on, rate correction
	 * on, auxiliary track rate off. Every failing flag is logged, not just the first, and the
	 * result is true only if none failed.
	 */
	private boolean checkStatusFlags(TelescopeStatus statusFlags) {
		boolean OK = true;
		if (!statusFlags.initialized) {
			scrollPaneSysLogs.updateLogsArea("INIT error: initialized status flag is OFF");
			OK	= false;
		}
		if (statusFlags.auxTrackRate) {
			scrollPaneSysLogs.updateLogsArea("INIT error: auxiliary track rate is ON");
			OK	= false;
		}
		if (!statusFlags.track) {
			scrollPaneSysLogs.updateLogsArea("INIT error: tracking is OFF");
			OK	= false;
		}
		if (!statusFlags.rateCorr) {
			scrollPaneSysLogs.updateLogsArea("INIT error: rate correction is OFF");
			OK	= false;
		}
		return OK;
	}

	/**
	 * convertStat?Flags(TelescopeStatus statFlags) - 3 instance methods
	 *   
	 * Convert TelescopeStatus statFlags to string values (0, 1) for display in Observer page
	 * 
 	 * @return String[]
	 */
	private String[] convertStatLFlags(TelescopeStatus flags) {
		// Each converter returns eight entries, "1  " for a set flag and "0  " otherwise, in the
		// fixed order the Observer page lays them out; this one covers initialised, guide, track,
		// slew enabled, dome, limit approaching, final limit and slewing.
		String[] str	= new String[8];
		
		if (flags.initialized) { str[0] = "1  "; } else { str[0] = "0  "; };
		if (flags.guide) { str[1] = "1  "; } else { str[1] = "0  "; };
		if (flags.track) { str[2] = "1  "; } else { str[2] = "0  "; };
		if (flags.slewEnabled) { str[3] = "1  "; } else { str[3] = "0  "; };
		if (flags.dome) { str[4] = "1  "; } else { str[4] = "0  "; };
		if (flags.limitApproaching) { str[5] = "1  "; } else { str[5] = "0  "; };
		if (flags.finalLimit) { str[6] = "1  "; } else { str[6] = "0  "; };
		if (flags.slewing) { str[7] = "1  "; } else { str[7] = "0  "; };
		
		return str;
	}
	
	/**
	 * Second group, in order: setting, trailing, dome moving, dome OK, target out of range,
	 * cosdec, rate correction, drives.
	 */
	private String[] convertStatHFlags(TelescopeStatus flags) {
		String[] str	= new String[8];
		
		if (flags.setting) { str[0] = "1  "; } else { str[0] = "0  "; };
		if (flags.trailing) { str[1] = "1  "; } else { str[1] = "0  "; };
		if (flags.domeMoving) { str[2] = "1  "; } else { str[2] = "0  "; };
		if (flags.domeOK) { str[3] = "1  "; } else { str[3] = "0  "; };
		if (flags.targetOutOfRange) { str[4] = "1  "; } else { str[4] = "0  "; };
		if (flags.cosdec) { str[5] = "1  "; } else { str[5] = "0  "; };
		if (flags.rateCorr) { str[6] = "1  "; } else { str[6] = "0  "; };
		if (flags.drives) { str[7] = "1  "; } else { str[7] = "0  "; };
		
		return str;
	}
	
	/**
	 * Third group, in order: mirror doors open, dome track-or-free, north, south, east, west, next
	 * object active, auxiliary track rate.
	 */
	private String[] convertStatLHFlags(TelescopeStatus flags) {
		String[] str	= new String[8];
		
		if (flags.mirrorDoorsOpen) { str[0] = "1  "; } else { str[0] = "0  "; };
		if (flags.domeTrackOrFree) { str[1] = "1  "; } else { str[1] = "0  "; };
		if (flags.north) { str[2] = "1  "; } else { str[2] = "0  "; };
		if (flags.south) { str[3] = "1  "; } else { str[3] = "0  "; };
		if (flags.east) { str[4] = "1  "; } else { str[4] = "0  "; };
		if (flags.west) { str[5] = "1  "; } else { str[5] = "0  "; };
		if (flags.nextObjectActive) { str[6] = "1  "; } else { str[6] = "0  "; };
		if (flags.auxTrackRate) { str[7] = "1  "; } else { str[7] = "0  "; };
		
		return str;
	}
	

	/**
	 * convertCoordsValues(TelescopeCoords statCoords)
	 *   
	 * Convert TelescopeCoords statCoords to string values angles for display in Observer page
	 * 
 	 * @return String[]
	 */
	private String[] convertCoordsValues(TelescopeCoords val){
		// Eight display strings: HA, RA and DEC as semicolon-separated angles, then epoch,
		// airmass, sidereal time and universal time (both written as right ascensions), and year.
		String[] str	= new String[8];
		
		str[0]			= new HourAngle(val.HA).toStringSemicolon();
		str[1]			= new RightAscension(val.RA, false).toStringSemicolon();
		str[2]			= new Declination(val.DEC).toStringSemicolon();
		// Locale.ENGLISH fixes the decimal point whatever the system locale; an epoch of 2000
		// prints as "2000.0" and an airmass of 1.23456 as "1.2346".
		str[3]			= String.format(Locale.ENGLISH, "%6.1f", val.epoch);
		str[4]			= String.format(Locale.ENGLISH, "%6.4f", val.airmass);
		str[5]			= new RightAscension(val.siderealTime, false).toStringSemicolon();
		str[6]			= new RightAscension(val.universalTime, false).toStringSemicolon();
		str[7]			= String.format(Locale.ENGLISH, "%10.5f ", val.year);
		
		return str;
	}

	
	/**
	 * getDomeStatusString(TelescopeStatus statFlags)
	 *   
	 * Map the dome status flags to a status label			
	 * 
 	 * @return String
	 */
	private String getDomeStatusString(TelescopeStatus status) {
		// The dome counts as OK only when dome, domeOK and domeTrackOrFree are all set; any
		// missing one gives a warning rather than an error.
		boolean OK	= true;

		if (!status.dome) { 
			OK	= false;
		}
		if (!status.domeOK) {
			OK	= false;
		}
		if (!status.domeTrackOrFree) {
			OK	= false;
		}
		if (OK) {
			return STAT_LABEL_OK;
		} else {
			return STAT_LABEL_WARN;
		}
	}
	

	/**
	 * getInitStatusString(TelescopeStatus statFlags)
	 *   
	 * Map the flag values (initialised, track, auxTrackRate, rateCorr) to a status label			
	 * 
 	 * @return String
	 */
	private String getInitStatusString(TelescopeStatus status) {
		// Same four conditions as checkStatusFlags, but reported as an ERR label instead of
		// per-flag log lines.
		boolean OK	= true;

		if (!status.initialized) { 
			OK	= false;
		}
		if (!status.track) {
			OK	= false;
		}
		if (status.auxTrackRate) {
			OK	= false;
		}
		if (!status.rateCorr) {
			OK	= false;
		}
		if (OK) {
			return STAT_LABEL_OK;
		} else {
			return STAT_LABEL_ERROR;
		}
	}
	

	/**
	 * createPlanForDate(int[] theDate)
	 *   
	 * Generate the observation plan for a specified UT date
	 * theDate[0] is the Day; theDate[1] is the Month; theDate[2] is the Year 
	 * @see method actionPlanCreateNew
	 * 
	 * @see class FullDate
	 * @see class ObservationPlan
	 * 
 	 * @return void
	 */
	private void createPlanForDate(int[] theDate) {
		// Planning runs on a thread named Planner so the GUI stays responsive; the panel message
		// is set from that thread before and after ObsSys.planner.plan.
		Runnable runnable = new Runnable() {
			public void run() {
				FullDate date	= null;
				try {
					// theDate is day, month, year while FullDate takes year, month, day; an
					// invalid date makes the thread return with no plan and no panel message.
					date = new FullDate(theDate[2], theDate[1], theDate[0]);
				}
				catch(Exception e) {
					String message = "Illegal argument for the provided date.";
					return;
				}
										
				// Telescope, camera and storage use follow the Planner selections; meteo and GPS
				// are enabled unconditionally and two filters are requested.
				ObsSys.planner.setTelescopeEnabled(panel_Planner.getTelescopeUsed());
				ObsSys.planner.setCameraEnabled(panel_Planner.getCameraUsed());
				ObsSys.planner.setStorageEnabled(panel_Planner.getStorageUsed());
				ObsSys.planner.setMeteoEnabled(true);
				ObsSys.planner.setGpsEnabled(true);
				ObsSys.planner.setFiltersToUse(2);
				
				// Plan mode numbers follow the storage convention used in startCompSto: 2 for
				// TEST, 1 for REAL.
				if (panel_Planner.getTestModeSelected()) {
					ObsSys.planner.setObservationPlanMode(2); // TEST
				} else {
					ObsSys.planner.setObservationPlanMode(1); // REAL
				}
				
				panel_Planner.setPlanMessTxt("An observation plan is being generated. Please wait...");
				ObsSys.planner.plan(date);
				
				panel_Planner.setPlanMessTxt(ObsSys.planner.getPlannerMessage());
				
				// When no plan was produced the panel is cleared; the planner message set just
				// above explains why.
				if(!ObsSys.planner.hasGeneratedPlan()) {
					panel_Planner.clearPlan();
					return;
				}
				
				ObservationPlan plan = ObsSys.planner.getObservationPlan();
				
				displayPlanInformation(plan);
			}
		};
		Thread executePlanner	= new Thread(runnable, "Planner");
		executePlanner.start();
	}
	
	
	/**
	 * Builds every display array from the plan, renders the block chart, and passes them to the
	 * Planner panel in four calls.
	 */
	private void displayPlanInformation(ObservationPlan plan) {	
		String[][] strSunSetRise		= almanacSun(plan.twilightInfo);
		String[][] strFlatStartEnd  	= createFlatTimeArray(plan);
		String[][] strDarkStartEnd  	= createDarkTimeArray(plan);
		String[][] strMoonStartEnd  	= createMoonTimeArray(plan);
		String[][] strStarStartEnd  	= createStarTimeArray(plan);
		String[] strStarDat				= createStarDataArray(plan);
		String[] strUnalStartEnd		= createUnallocatedTimeArray(plan);
			
		// Create and display the graph presenting all Blocks
		BufferedImage bufimgPlanChart = showAllBlocksInformation(plan);
		
		panel_Planner.showPlanChart(bufimgPlanChart, strSunSetRise, strUnalStartEnd);
		panel_Planner.showNewPlanTech(strFlatStartEnd, strDarkStartEnd);
		panel_Planner.showNewPlanMoon(strMoonStartEnd);
		
		panel_Planner.showNewPlanStar(strStarStartEnd, strStarDat);
	}


	/**
	 * Returns a 2 x ALM_DATA table: row 0 is the evening (sunset date, sunset, then civil,
	 * nautical and astronomical twilight end), row 1 the morning (sunrise date, sunrise, then
	 * civil, nautical and astronomical twilight start).
	 */
	private String[][] almanacSun(TwilightTimePoints ttp) {
		String strDateSunset	= ttp.sunset.date.toString();
		String strTimeSunset	= ttp.sunset.time.toStringCompact();
		String strTimeCivEnd	= ttp.civilTwilightEnd.time.toStringCompact();
		String strTimeNauEnd	= ttp.nauticalTwilightEnd.time.toStringCompact();
		String strTimeAstEnd	= ttp.astronomicalTwilightEnd.time.toStringCompact();
		String strDateSunrise	= ttp.sunrise.date.toString();
		String strTimeSunrise	= ttp.sunrise.time.toStringCompact();
		String strTimeCivStart	= ttp.civilTwilightStart.time.toStringCompact();
		String strTimeNauStart	= ttp.nauticalTwilightStart.time.toStringCompact();
		String strTimeAstStart	= ttp.astronomicalTwilightStart.time.toStringCompact();
		
		String[][] strAlmSun0	= new String[2][ALM_DATA];
		strAlmSun0[0][0] 		= strDateSunset;
		strAlmSun0[0][1] 		= strTimeSunset;
		strAlmSun0[0][2] 		= strTimeCivEnd;
		strAlmSun0[0][3] 		= strTimeNauEnd;
		strAlmSun0[0][4] 		= strTimeAstEnd;
		strAlmSun0[1][0] 		= strDateSunrise;
		strAlmSun0[1][1] 		= strTimeSunrise;
		strAlmSun0[1][2] 		= strTimeCivStart;
		strAlmSun0[1][3] 		= strTimeNauStart;
		strAlmSun0[1][4] 		= strTimeAstStart;
		
		return strAlmSun0;
	}

	
	/**
	 * Row 0 holds the evening flat start and end, row 1 the morning flat; a missing flat is shown
	 * as six spaces so the layout keeps its width.
	 */
	private String[][] createFlatTimeArray(ObservationPlan plan) {
		String[][] str	= new String[2][2];
		
		if (plan.hasEveningFlatBlock()) {
			ArrayList<BlockFlat> flats = plan.getFlatBlockList();
			// The evening flat is taken to be the first flat block in the list.
			BlockFlat block = flats.get(0);
			
			str[0][0]	= block.getStartingPoint().time.toStringCompact();
			str[0][1]	= block.getEndingPoint().time.toStringCompact();
		}
		else {
			str[0][0]	= "      ";
			str[0][1]	= "      ";
		}
		
		if (plan.hasMorningFlatBlock()) {
			ArrayList<BlockFlat> flats = plan.getFlatBlockList();
			// The morning flat is taken to be the last flat block; if the list holds one flat and
			// both checks pass, both rows show that block.
			BlockFlat block = flats.get(flats.size() - 1);
			
			str[1][0]	= block.getStartingPoint().time.toStringCompact();
			str[1][1]	= block.getEndingPoint().time.toStringCompact();
		}
		else {
			str[1][0]	= "      ";
			str[1][1]	= "      ";
		}
		
		return str;
	}

	
	private String[][] createDarkTimeArray(ObservationPlan plan) {
		ArrayList<BlockDark> darks = plan.getDarkBlockList();
		
		// No dark blocks gives an empty 0 x 2 array; otherwise one row per block holding its start
		// and end times.
		if (darks == null || darks.size() == 0) {
			return new String[0][2];
		}
		
		String[][] str 			= new String[darks.size()][2];
		BlockDark block			= null;
		
		for (int i = 0; i < darks.size(); i++) {
			block	= darks.get(i);
			
			str[i][0]	= block.getStartingPoint().time.toStringCompact();
			str[i][1]	= block.getEndingPoint().time.toStringCompact();
		}
		
		return str;
	}

	
	private String[][] createMoonTimeArray(ObservationPlan plan) {
		ArrayList<BlockMoon> moons = plan.getMoonBlockList();
		
		// Unlike the dark and star arrays, an empty moon list yields null, and the table is
		// transposed: row 0 holds the starts and row 1 the ends, one column per block.
		if (moons == null || moons.size() == 0) {
			return null;
		}
		
		String[][] str 			= new String[2][moons.size()];
		BlockMoon block			= null;
		
		for (int i = 0; i < moons.size(); i++) {
			block	= moons.get(i);
			
			str[0][i]	= block.getStartingPoint().time.toStringCompact();
			str[1][i]	= block.getEndingPoint().time.toStringCompact();
		}
		
		return str;
	}

	
	/**
	 * Row 0 holds starts and row 1 ends, one column per star block, so columns stay aligned by
	 * index with createStarDataArray. A block that starts exactly when the previous one ended gets
	 * five-space blanks: blocks A-B, B-C, D-E give columns A-B, blank, D-E.
	 */
	private String[][] createStarTimeArray(ObservationPlan plan) {
		String strEmpt 			= "     ";
		ArrayList<BlockStar> stars = plan.getStarBlockList();
		
		if (stars == null || stars.size() == 0) {
			return new String[0][0];
		}
		
		int size	= stars.size();
		
		BlockStar current 		= null;
		BlockStar prev 			= null;
		String[][] str 			= new String[2][size];
		int j = 0;
		for (int i = 0; i < size; i++) {
			current	= stars.get(i);
			
			if (i > 0) {
				prev	= stars.get(i - 1);
				
				if (current.getStartingPoint().time.CompareTimes(prev.getEndingPoint().time) == 0) {
					str[0][i]	= strEmpt;
					str[1][i]	= strEmpt;
				}
				else {
					j++;
					
					str[0][i]	= current.getStartingPoint().time.toStringCompact();
					str[1][i]	= current.getEndingPoint().time.toStringCompact();
				}
			}
			else {
				j++;
				
				str[0][i]	= current.getStartingPoint().time.toStringCompact();
				str[1][i]	= current.getEndingPoint().time.toStringCompact();
			}
		}
		
		return str;
	}

	
	/**
	 * One string per star block as name;magR;magI;distance, with three decimals for the magnitudes
	 * and one for the angular distance, so a distance of 0.931053 prints as 0.9.
	 */
	private String[] createStarDataArray(ObservationPlan plan) {
		ArrayList<BlockStar> stars = plan.getStarBlockList();
		
		if (stars == null || stars.size() == 0) {
			return new String[0];
		}
		
		String[] str 			= new String[stars.size()];
		BlockStar block			= null;
		StringBuilder sb		= null;
		
		for (int i = 0; i < stars.size(); i++) {
			block	= stars.get(i);
			
			sb	= new StringBuilder();
			
			sb.append(block.name);			
			sb.append(";");
			sb.append(String.format(Locale.ENGLISH, "%.3f", block.magR));
			sb.append(";");
			sb.append(String.format(Locale.ENGLISH, "%.3f", block.magI));
			sb.append(";");
			sb.append(String.format(Locale.ENGLISH, "%.1f", block.angularDistance));
			
			str[i]	= sb.toString();
		}
		
		return str;
	}
	
	private String[] createUnallocatedTimeArray(ObservationPlan plan) {
		
		ArrayList<TimeInterval> gaps = plan.getGapsInObservation();
		
		// When the plan cannot list its gaps, both cells become single spaces and the plan's
		// warning is logged.
		if (gaps == null) {
			updateLog("Could not list the unallocated time blocks : "+plan.getWarningMessage());
			
			String[] str = new String[2];
			str[0] = " ";
			str[1] = " ";
			
			return str;
		}
		
		// Shows the start of the first gap and the end of the second, so the gap list is expected
		// to hold at least two intervals.
		String[] str = new String[2];
		str[0]	= gaps.get(0).getStartPoint().time.toStringCompact();
		str[1]	= gaps.get(1).getEndPoint().time.toStringCompact();
		
		return str;
	}
	
	
	/**
	 * showAllBlocksInformation(ObservationPlan plan) method
	 * 
	 * Generic Block allocation method for Planner page 
	 * @param ObservationPlan plan
	 * 
	 * @see class TimeInterval
	 * @see class BlockMoon
	 * @see class BlockStar
	 * @see class BlockFlat
	 * @see class BlockDark
	 * @see method createDataset(ObservationPlan plan)
	 * 
	 * @return BufferedImage with the time graph, or null
	 */ 
	private BufferedImage showAllBlocksInformation(ObservationPlan plan) {
		// Draws the plan as a 1500 x 120 bar chart from sunset to sunrise; returns null for a null
		// plan, or after showing a dialog when building or drawing the chart throws.
		BufferedImage graphImg	= null;
		
		if (plan == null) {
			graphImg	= null;
		}
		else {
	        try{
	             
	            XYDataset dataset = createDataset(plan);
	            
	            // These are static renderer defaults, set before the renderer is created so it
	            // gets flat bars without shadows; they also apply to any XYBarRenderer created
	            // afterwards.
	            XYBarRenderer.setDefaultBarPainter(new StandardXYBarPainter());
	            XYBarRenderer.setDefaultShadowsVisible(false);
	            XYItemRenderer rend = new XYBarRenderer();
	            
	            // Series indices must match the order in which createDataset adds its series: 0
	            // Moon, 1 Star, 2 Flat, 3 Dark.
	            rend.setSeriesPaint(0, ObservGuiPanelPlanner.COLOR_GRAPH_MOON);
	            rend.setSeriesPaint(1, ObservGuiPanelPlanner.COLOR_GRAPH_STAR);
	            rend.setSeriesPaint(2, ObservGuiPanelPlanner.COLOR_GRAPH_FLAT);
	            rend.setSeriesPaint(3, ObservGuiPanelPlanner.COLOR_GRAPH_DARK);
	            
	            DateAxis domainAxis = new DateAxis("Time (UT)");
	            
	            Date sunset		= plan.twilightInfo.sunset.toDate();
	            Date sunrise	= plan.twilightInfo.sunrise.toDate();
	            
	            // Limiting the time axis to sunset through sunrise keeps the chart to the night;
	            // any part of a block outside that range is not drawn.
	            domainAxis.setMinimumDate(sunset);
	            domainAxis.setMaximumDate(sunrise);
	            
	            ValueAxis rangeAxis = new NumberAxis("");
	      	    // Every block is added with value 1 while the hidden axis spans only 0 to 0.1, so
	      	    // each bar fills the full chart height and only its time extent matters.
	      	    rangeAxis.setRange(0, 0.1);
	      	    rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
	      	    rangeAxis.setVisible(false);
	            
	      	    XYPlot plot = new XYPlot(dataset, domainAxis , rangeAxis, rend);
	      	    
	      	    JFreeChart chart		= new JFreeChart("",plot);
	      	    graphImg				= new BufferedImage(1500, 120, BufferedImage.TYPE_INT_ARGB);
	      	    Graphics2D g			= graphImg.createGraphics();
	      	    chart.draw(g, new Rectangle2D.Double(0, 0, 1500, 120));
	      	    g.dispose();
	        }
	        
	        catch(Exception e){
	        	e.printStackTrace();
	        	JOptionPane.showMessageDialog(null, "Could not create time graph: " + e.getMessage());
	        }
		}
		
		return graphImg;       
	}
	

	/**
	 * createDataset(ObservationPlan plan) method
	 * 
	 * Dataset creation for showAllBlocksInformation method 
	 * @param ObservationPlan plan
	 * 
	 * @see method showAllBlocksInformation
	 * 
	 * @return XYDataset output
	 */ 
	private XYDataset createDataset(ObservationPlan plan) {
		
		// Walks the plan's blocks with getNextBlock until it returns null and adds each to the
		// series of its type with value 1; returns null when the number walked differs from
		// getNumberOfBlocks.
		int nBlocks = plan.getNumberOfBlocks();
		int count	= 0;
		
		Block block	= null;
		
		TimeInterval ti = null;
		
		TimePeriodValues moon = new TimePeriodValues("Moon");
		TimePeriodValues star = new TimePeriodValues("Star");
		TimePeriodValues flat = new TimePeriodValues("Flat");
		TimePeriodValues dark = new TimePeriodValues("Dark");

		SimpleTimePeriod stp			= null;
		
        while ((block = plan.getNextBlock()) != null) {
        	ti = block.getTimeInterval();
        	
        	Minute start = new Minute(ti.startTime.minute, ti.startTime.hour,
        							 ti.startDate.getDay(), ti.startDate.getMonth(), ti.startDate.getYear());
			Minute end = new Minute(ti.endTime.minute, ti.endTime.hour, 
									ti.endDate.getDay(), ti.endDate.getMonth(), ti.endDate.getYear());
			
			// Minute precision: the period runs from the first millisecond of the start minute to
			// the last millisecond of the end minute, so a block ending at some minute covers that
			// whole minute.
			stp = new SimpleTimePeriod(start.getStart(), end.getEnd());
			
			// A block of any other type is counted but added to no series.
			if (block instanceof BlockMoon)
				moon.add(stp, 1);
			else if (block instanceof BlockStar)
				star.add(stp, 1);
			else if (block instanceof BlockFlat)
				flat.add(stp, 1);
			else if (block instanceof BlockDark)
				dark.add(stp, 1);			 
			
			count++;
        }
        
        if(count == nBlocks){
			TimePeriodValuesCollection dataset = new TimePeriodValuesCollection();
			dataset.addSeries(moon);
			dataset.addSeries(star);
			dataset.addSeries(flat);
			dataset.addSeries(dark);
            
			return dataset;
		}
		else {
			return null;
		}
	}


	/**
	 * actionPlanShowOld()
	 *    
	 * Load an existing observation schedule's folder from File Explorer
	 * 
	 * @see method actionPlanCreateNew
	 * @see class ObservationPlan
	 * 
 	 * @return void
	 */
	private void actionPlanShowOld() {
		// Asks for a plan directory, loads it into ObsSys.planner and displays it; a cancelled
		// dialog or a failed load clears the panel and logs the reason.
		OdStoIF storage = new OdStoIF();
        
        String planDirname = storage.openSelectDirectoryDialog(null, "Select Observation Plan");
        
        if (planDirname != null) {
        	ObsSys.planner.loadObservationPlan(planDirname);
        	
        	if(!ObsSys.planner.hasGeneratedPlan()) {
        		panel_Planner.clearPlan();
        		scrollPaneSysLogs.updateLogsArea("Could not load plan "+ObsSys.planner.getPlannerMessage());
        		panel_Planner.setPlanMessTxt("Could not load plan "+ObsSys.planner.getPlannerMessage());
        	}
        	else {
        		ObservationPlan plan = ObsSys.planner.getObservationPlan();
        		
        		displayPlanInformation(plan);
        	}
        }
        else {
            panel_Planner.clearPlan();
			scrollPaneSysLogs.updateLogsArea("Did not select any plan.");
			panel_Planner.setPlanMessTxt("Did not select any plan.");
        }
	}
	
	
	/**
	 * The planner test runs on its own PLANNER TEST thread because it loads, replans, saves and
	 * compares whole plan directories.
	 */
	private void actionPlanLaunchTest() {
		Runnable runnable = new Runnable() {
			public void run() {
				testPlanner();
			}
		};
		Thread plannerTest	= new Thread(runnable, "PLANNER TEST");
		plannerTest.start();
	}
	
	
	/**
	 * testPlanner()
	 *    
	 * Load an existing observation schedule's folder from File Explorer
	 * Then save the plan and compare the two
	 * 
	 * @see method actionPlanLaunchTest
	 * @see class ObservationPlan
	 * @see class ObsPlanIF
	 * @see class ObsSys
	 * @see class OdStoWorker
	 * 
 	 * @return void
	 */
	private void testPlanner() {

		// Regression check: loads a saved plan, replans the same night with the same settings,
		// saves the result into a scratch directory and compares both ObservationPlan folders file
		// by file. Any failed step clears the panel and reports TEST FAILED.
		OdStoIF storage = new OdStoIF();
		
		String outputDir = createOutputDirectory();
		if(outputDir == null) {
			panel_Planner.clearPlan();
			return;
		}
		
        String planDirname = storage.openSelectDirectoryDialog(null, "Select Observation Plan");
        if (planDirname == null) {
        	panel_Planner.clearPlan();
        	scrollPaneSysLogs.updateLogsArea("Did not select any plan.");
    		panel_Planner.setPlanMessTxt("Did not select any plan.");
            panel_Planner.clearPlan();
            return;
        }
        
        // ObsPlanIF loads the reference plan and later saves the regenerated one, so both
        // directories are written in the same layout.
        ObsPlanIF planIF = new ObsPlanIF();
        
        int loadObsPlan = planIF.loadPlan(planDirname);
        if(loadObsPlan != 0) {
        	scrollPaneSysLogs.updateLogsArea("Error loading observation plan. TEST FAILED.");
        	panel_Planner.setPlanMessTxt("Error loading observation plan. TEST FAILED.");
        	panel_Planner.clearPlan();
        	return;
        }
        
        ObservationPlan plan = planIF.getObservationPlan();
        // The night is taken from the reference plan's sunset date, and the panel's selected date
        // is set to match before planning.
        FullDate date = new FullDate(plan.twilightInfo.sunset.date);
        
        // Every planner setting is copied from the reference plan, so a difference in the output
        // can only come from the planning itself.
        boolean useTel 	= plan.isTelescopeEnabled();
        boolean useCam 	= plan.isCameraEnabled();
        boolean useSto 	= plan.isStorageEnabled();
        boolean useMet 	= plan.isMeteoEnabled();
        boolean useGps 	= plan.isGPSEnabled();
        int filt 		= plan.filtersUsed();
        OperationMode mode  = plan.getMode(); 
        
        ObsSys.planner.setCameraEnabled(useCam);
		ObsSys.planner.setFiltersToUse(filt);
		ObsSys.planner.setGpsEnabled(useGps);
		ObsSys.planner.setMeteoEnabled(useMet);
		ObsSys.planner.setObservationPlanMode(mode.getMode());
		ObsSys.planner.setStorageEnabled(useSto);
		ObsSys.planner.setTelescopeEnabled(useTel);
		
		panel_Planner.setPlanMessTxt("An observation plan is being generated. Please wait...");
		panel_Planner.setDateSelected(date.getYear(), date.getMonth(), date.getDay());
		ObsSys.planner.plan(date);
		
		panel_Planner.setPlanMessTxt(ObsSys.planner.getPlannerMessage());
		
		if(!ObsSys.planner.hasGeneratedPlan()) {
			scrollPaneSysLogs.updateLogsArea("Did not generate any plan. TEST FAILED.");
			panel_Planner.setPlanMessTxt("Did not generate any plan. TEST FAILED.");
			panel_Planner.clearPlan();
			return;
		}
		
		displayPlanInformation(ObsSys.planner.getObservationPlan());
		
		// savePlan returns the new plan directory, or null when saving failed.
		String newPlanDirname = planIF.savePlan(ObsSys.planner.getObservationPlan(), outputDir);
		
		if(newPlanDirname == null) {
			scrollPaneSysLogs.updateLogsArea("Could not save plan. TEST FAILED.");
			panel_Planner.setPlanMessTxt("Could not save plan. TEST FAILED.");
			panel_Planner.clearPlan();
			return;
		}
		
		// Only the ObservationPlan subfolders of the two directories are compared.
		boolean identical = directoriesIdentical(planDirname + "/ObservationPlan/", newPlanDirname + "/ObservationPlan/");
		
		// The saved copy is deleted before the verdict is reported, whether or not the folders
		// matched.
		storage.deleteDirectory(newPlanDirname, true);
		
		if(identical == false) {
			scrollPaneSysLogs.updateLogsArea("TEST FAILED.");
			panel_Planner.setPlanMessTxt("Directories are not identical. TEST FAILED.");
			panel_Planner.clearPlan();
			return;
		}
		
		scrollPaneSysLogs.updateLogsArea("TEST PASSED.");
		panel_Planner.setPlanMessTxt("Directories are identical. TEST PASSED.");
	}
	
	
		/**
		 * createOutputDirectory()
		 *    
		 * Create (or clear) the output directory for the test plan contents
		 * 
		 * @see method testPlanner
		 * @see class ObsSys
		 * @see class OdStoWorker
		 * 
	 	 * @return String of the output directory
		 */
		private String createOutputDirectory() {
			// Returns the scratch directory PlannerTest under the storage root for mode 2 and the
			// RED filter, or under C:/ when storage has not been started. An existing directory is
			// deleted first so stale files cannot affect the comparison; null is returned if
			// clearing or creating fails.
			OdStoIF storage = new OdStoIF();
			
			String rootOutputDir = null;
			// Check if neliota's storage is available
			if(ObsSys.odStoWorker != null) {
				rootOutputDir = ObsSys.odStoWorker.getRootObservationDirectory(2, OdStoWorker.Filter.RED);
			}
			else {
				rootOutputDir = "C:/";
			}
			
			String outputDir = rootOutputDir + "/PlannerTest/";
			
			// The directory already exists
			if(storage.directoryExists(outputDir)) {
				int deleteOK = storage.deleteDirectory(outputDir, true);
				if(deleteOK != 0) {
					scrollPaneSysLogs.updateLogsArea("Could not clear directory for saving the output. TEST FAILED.");
					panel_Planner.setPlanMessTxt("Could not clear directory for saving the output. TEST FAILED.");
					return null;
				}
			}
			
			boolean mkDirOK = storage.createDirectory(outputDir);
			if(!mkDirOK) {
				scrollPaneSysLogs.updateLogsArea("Could not create directory for saving the output. TEST FAILED.");
				panel_Planner.setPlanMessTxt("Could not create directory for saving the output. TEST FAILED.");
				return null;
			}
			
			return outputDir;
		}
	
		
		/**
		 * directoriesIdentical(String dir1, String dir2)
		 *    
		 * Compare two given directories
		 * 
		 * @see method testPlanner
		 * @see class FilesSimilarityTester
		 * 
	 	 * @return true if all files of the two directories are similar
		 */
		private boolean directoriesIdentical(String dir1, String dir2) {
			// Files are paired by position in the two listings, so both listings must come back in
			// the same order. Differing counts fail at once; otherwise each mismatching pair is
			// logged and the result is true only if every pair passes checkSimilarFitsFiles. Two
			// empty directories count as identical.
			OdStoIF storage = new OdStoIF();
			
			ArrayList<String> cont1 = storage.GetContents(dir1);
			ArrayList<String> cont2 = storage.GetContents(dir2);
			boolean identical = false;
			
			String message = null;
		
			if(cont1.size() != cont2.size()) {
				message = "Directories " + dir1 + " and " + dir2 + 
										   " are not equal: different number of contents. TEST FAILED.";
				scrollPaneSysLogs.updateLogsArea(message);
				return false;
			}
			
			int n = 0;
			
			String file1, file2;
			
			for(int i = 0; i < cont1.size(); i++) {
				file1 = dir1 + "/" + cont1.get(i);
				file2 = dir2 + "/" + cont2.get(i);
				
				boolean filesIdentical = FilesSimilarityTester.checkSimilarFitsFiles(file1,file2);
				
				if(filesIdentical) {
					n++;
				}
				else {
					message = "Files " + file1 + " and " + file2 + " are NOT identical.";
					scrollPaneSysLogs.updateLogsArea(message);
				}
			}
			
			if((n == cont1.size())) {
				message = "Directories " + dir1 + " and " + dir2 + " are identical.";
				scrollPaneSysLogs.updateLogsArea(message);
				identical = true;
			}

			return identical;
		}
	

	/**
	 * actionPlanAccept()
	 *    
	 * Save the created plan through the planner after confirmation
	 * 
	 * @see method actionsPlanner
	 * @see method createPlanForDate
	 * @see class ObservationPlan
	 * @see class ObsSys
	 * 
 	 * @return void
	 */
	private void actionPlanAccept() {
		
		String strCompSelected			= "Requested ACCEPT the Observation Plan and save it: '";
		
		panel_Planner.setPlanMessTxt(strCompSelected);
		
		boolean isConfirmed = isConfirmed("NELIOTA Observation System", 
												  "PLAN: Are you sure you want to ACCEPT this plan?");
		
		if (isConfirmed) {
			// The plan is saved only after Yes, and the panel is then cleared for the next plan.
			ObsSys.planner.saveObservationPlan();

			panel_Planner.setPlanMessTxt("ACCEPT confirmed; the Observation Plan saved");
		
			panel_Planner.clearPlan();
			return;
		}
		
		panel_Planner.setPlanMessTxt(strCompSelected+" CANCELED by the observer_name");
	}
	
	
	/**
	 * actionPlanDiscard()
	 *    
	 * Discard the currently loaded plan and prepare for creating a new one
	 * 
	 * @see method actionsPlanner
	 * @see method actionPlanCreateNew
	 * @see class ObservGuiPanelPlanner
	 * 
 	 * @return void
	 */
	private void actionPlanDiscard() {
		// Only the Planner panel is cleared; ObsSys.planner is not touched here.
		panel_Planner.clearPlan();
	}
	
	
	private void actionPlanReset() {
		panel_Planner.setPlanMessTxt("RESET not implemented yet");
	}
	
	private void actionPlanModify() {
		panel_Planner.setPlanMessTxt("MODIFY not implemented yet");
	}


	/**
	 * updateLogText(String message)
	 *    
	 * Transfer status messages from other classes to be displayed in the system logs
	 * 
	 * @see NeliotaGuiLogger
	 * 
 	 * @return void
	 */
	@Override
	public void updateLogText(String message) {
		// Public logger entry for other classes; it has the same effect as the private updateLog.
		scrollPaneSysLogs.updateLogsArea(message);
	}
	
	private void updateLog(String message) {
		scrollPaneSysLogs.updateLogsArea(message);
	}
	
	
	/**
	 * Shows a Yes/No warning dialog with No preselected. The dialog returns the index of the
	 * chosen button, and index 0 (Yes) equals YES_OPTION; No gives 1 and closing the dialog gives
	 * CLOSED_OPTION, both read as not confirmed.
	 */
	private boolean isConfirmed(String strHead, String strMess) {
		boolean isConfirmed	= false;
		
		// Restrict availabe buttons to confirm-NO
		String[] ObjButtons		= {"Yes","No"};
		int PromptResult		= JOptionPane.showOptionDialog(this, strMess, strHead, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, ObjButtons, ObjButtons[1]);
		if (PromptResult==JOptionPane.YES_OPTION)
		{
			isConfirmed	= true;
		}

		return isConfirmed;
	}
	
	
	/**
	 * actionsObserver(String strCommand, boolean isTimerSource)
	 *   
	 * Tasks on Observer pane 
	 * @param strCommand Text command
	 * @param isTimerSource Source of command
	 * 
	 * 
 	 * @see method actionObsTimerSec 
 	 * @see method actionObsTimerMin
	 * @return void
	 */
	private void actionsObserver(String strCommand, boolean isTimerSource) {
		
		// Observer ticks: the per-second work runs on every tick and the per-minute work when
		// numTicks reaches a multiple of 60, which startObserverTimer aligns with the minute
		// boundary. The 36000-tick limit, ten hours of ticks, is checked only on minute ticks.
		if (isTimerSource) {
			numTicks++;
			actionObsTimerSec();
			if (numTicks % 60 == 0) {
				actionObsTimerMin();
				
				if (numTicks>36000) {
					myTimer.stop();
					scrollPaneSysLogs.updateLogsArea("WRN Observer timer: STOP");
				}
			}
			return;
		}
		
		scrollPaneSysLogs.updateLogsArea("Action event from component: "+strCommand);
		switch (strCommand) {

		// Ready also clears isTelAdjustEnabled, which lets a demo plan paused at a TEL MOVE line
		// continue.
		case "Ready":
			actionObserverReady();
			isTelAdjustEnabled	= false;
			break;
		case "Accept":
			break;
		case "Suspend":
			actionObserverSuspend();
			break;
		case "Resume":
			actionObserverResume();
			break;
		case "TEST Plan":
		case "REAL Plan":
			actionObservSelect(strCommand);
			break;
		case "DEMO Plan":
			actionObservDemo(strCommand);
			break;
// Observation Plan blocks operations
		case "Activate Plan":
			// Activate and Next go to the demo handlers for a DEMO plan and through
			// ObsSys.observer for any other plan.
			if (loadedPlan==PLAN_TYPE.DEMO) {
				actionObservActivate();				
			}
			else {
				actionObserverActivate();
			}
			break;
		case "Deactivate Plan":
			actionObservDeactivate();
			break;

		case "Skip":
			actionObservSkipBlock();
			break;
		case "Repeat":
			actionObservRepeatBlock();
			break;
		case "Next":
			if (loadedPlan==PLAN_TYPE.DEMO) {
				actionObservNextLine();
			}
			else {
				actionObserverNextLine();
			}
			break;
		case "Abort":
			actionObservAbort(strCommand);
			break;
		case "Offset ON/OFF":
			actionChangePositionOffsetStatus();
			break;
		case "Change Exposure Time":
			actionObservChangeET();
			break;
		case "Acquire Dark":
			actionAcquireDarkFrames();
			break;
		// The component toggles only change isCompUse, which exists once a demo plan has been
		// loaded.
		case "STO Component":
			actionToggleCompUse(strCommand);
			break;
		case "TEL Component":
			actionToggleCompUse(strCommand);
			break;
		case "CAM Component":
			actionToggleCompUse(strCommand);
			break;
		default:
			break;
		}
	}

	
	/**
	 * Formats the given day (theDate as day, month, year) and the following one as yyyy-MM-dd;
	 * Calendar months are zero-based, hence the -1 and +1. Calendar rolls month and year over, so
	 * the last day of a month is followed by the first day of the next.
	 */
	private String[] strDayAndNext(int[] theDate) {
		// returns the given day and the next one
		
		String strToday	= String.format("%4d-%02d-%02d", theDate[2], theDate[1], theDate[0]);

		Calendar cal	= Calendar.getInstance();
		cal.set(theDate[2], theDate[1]-1, theDate[0]);
		cal.add(Calendar.DATE, 1); // increase day by 1
		
		String nextDay	= String.format("%4d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
		
		String[] theTwoDays = new String[2];
		theTwoDays[0]	= strToday;
		theTwoDays[1]	= nextDay;
		
		return theTwoDays;
	}


	/**
	 * Today is read from the UTC clock, while the next day is computed from a Calendar in the
	 * default time zone.
	 */
	private String[] strDayAndNext() {
		// returns current execution day (UTC) and the next one
		
		String strToday	= LocalDateTime.now(ZoneId.of("UTC")).toString().split("T")[0];
		
		Calendar cal	= Calendar.getInstance();
		cal.add(Calendar.DATE, 1); // increase day by 1
		String strNextday	= String.format("%4d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
		
		String[] theTwoDays	= new String[2];
		theTwoDays[0]		= strToday;
		theTwoDays[1]		= strNextday;
		
		return theTwoDays;
	}


	/**
	 * After Yes: a non-demo plan is aborted in the observer, the panel is reset, the timer stopped
	 * and all three plan flags cleared; loadedPlan keeps its value.
	 */
	private void actionObservAbort(String strCommand) {
	
		boolean isConfirmed = isConfirmed("NELIOTA Observation System", 
												  "START: Are you sure you want to ABORT?");
		
		if (isConfirmed) {
			if (loadedPlan!=PLAN_TYPE.DEMO) {
				ObsSys.observer.abortPlan();
			}
			panel_Observer.actionObservPlanAbort(strCommand);
			
			if (myTimer.isRunning()) {
				myTimer.stop();
				scrollPaneSysLogs.updateLogsArea("Observer timer: STOP");
			}
			isPlanSelected	= false;
			isPlanActivated	= false;
			isPlanStarted	= false;
			
			return;
		}
	}

	

/**
 * actionChangePositionOffsetStatus()
 *    
 * Observer class method
 * Toggle the telescope position offset
 * 
 * @return void
 */
	private void actionChangePositionOffsetStatus() {
		// The offset is toggled inside the observer; no state of this controller changes.
		ObsSys.observer.changePositionOffsetStatus();		
	}

	
	/**
	 * actionObservChangeET()
	 *    
	 * Observer class method
	 * Interface to change the Camera exposure time
	 * 
	 * @return void
	 */
	private void actionObservChangeET() {
		// Shows the current exposure time and applies a new one only if it is positive and differs
		// by more than 0.001, so entering 0.5004 while 0.5 is set changes nothing. Cancelling
		// returns null, which Double.parseDouble rejects with an exception, so it ends in the
		// invalid-value log line.
		double et	= ObsSys.observer.getCurrentExposureTime();
		
		String etStr = JOptionPane.showInputDialog("Change the exposure time.", et);
		
		double newET	= 0;
		
		try{
			newET = Double.parseDouble(etStr);
			if(newET > 0 && (Math.abs(et - newET) > 1E-3)) {
				int setET = ObsSys.observer.setExposureTime(newET);
				if(setET != 0) {
					updateLog(ObsSys.observer.getMessage());
				}
				else {
					updateLog("Exposure time was manually set to " + newET);
				}
			}
		}
		catch(Exception e) {
			updateLog("Invalid value for exposure time : " + e.getMessage());
		}
	}

	
	private void actionAcquireDarkFrames() {
		// insertDarkBlock returns 0 on success; otherwise the observer's message explains the
		// failure.
		int setET = ObsSys.observer.insertDarkBlock();
		if(setET != 0) {
			updateLog(ObsSys.observer.getMessage());
		}
		else {
			updateLog("Inserted a new Dark Block.");
		}
	}

	
/**
 * actionObsTimerSec()
 *    
 * Update telescope and camera data every second
 * 
 * @see method actionsObserver
 * 
 * @return void
 */
	
	private void actionObsTimerSec() {
		
		// Per-second refresh for an activated plan: telescope and camera data, then camera frames,
		// from the demo files or from the observer. A null data array means that update failed,
		// and the observer's update message is logged instead.
		if (isPlanActivated) {
			String[] strTelData	= getCompTelData();
			if (strTelData==null) {
				scrollPaneSysLogs.updateLogsArea(ObsSys.observer.getTelescopeUpdateMessage());
			}
			else {
				panel_Observer.updateCompData(NeliotaComponent.TEL, strTelData);
			}

			String[] strCamData	= getCompCamData();
			if (strCamData==null) {
				scrollPaneSysLogs.updateLogsArea(ObsSys.observer.getCameraUpdateMessage());
			}
			else {
				panel_Observer.updateCompData(NeliotaComponent.CAM, strCamData);
			}
			
			// The demo path rereads and converts the raw frame files on every tick, with log
			// scaling forced on.
			if (loadedPlan==PLAN_TYPE.DEMO) {
				boolean changeDefaultScaling = true;
				BufferedImage[] buffimgFramesCamRI	= convertFramesCamRI(loadedPlan, changeDefaultScaling);
				panel_Observer.updateFramesCamRI(buffimgFramesCamRI[0], buffimgFramesCamRI[1]);
			}
			else {
				// Real frames are log-scaled; a null result leaves the previous images in place.
				BufferedImage[] buffimgFramesCamRI	= getCameraFrames(true);
				if(buffimgFramesCamRI != null) {
					panel_Observer.updateFramesCamRI(buffimgFramesCamRI[0], buffimgFramesCamRI[1]);
				}
			}
		}
		// executing demo plan
		if (isPlanStarted && loadedPlan==PLAN_TYPE.DEMO) {
			// A started demo plan advances one line per tick unless it is waiting at a TEL MOVE
			// line.
			runDemoPlanNextLine();
		}
		
		return;
	}


	
	/**
	 * Per-minute work for a selected plan: compute minutes to plan start and end, refresh GPS and
	 * meteo data once activated, and for the demo plan start it when the start is reached or
	 * deactivate it when the end is reached.
	 */
	private void actionObsTimerMin() {	
		
		if (isPlanSelected) {
			// Calculate and display time to plan start and end in minutes
			int[] timeToPlan	= null;
			// timeToPlan holds minutes to start at index 0 and minutes to end at index 1, whether
			// computed locally for the demo or by the observer.
			if (loadedPlan==PLAN_TYPE.DEMO) {
				timeToPlan	= diffObserverTime(planStartEnd);
			}
			else {
				timeToPlan	= ObsSys.observer.timeAdvanceCheck();
			}
			
			if (isPlanActivated) {
				// GPS data every minute
				String[] strGpsData	= getCompGpsData();
				if (strGpsData==null) {
					scrollPaneSysLogs.updateLogsArea(ObsSys.observer.getGpsUpdateMessage());
				}
				else {
					panel_Observer.updateCompData(NeliotaComponent.GPS, strGpsData);
				}

				// Met data every minute
				String[] strMetData	= getCompMetData();
				if (strMetData==null) {
					scrollPaneSysLogs.updateLogsArea(ObsSys.observer.getMeteoUpdateMessage());
				}
				else {
					panel_Observer.updateCompData(NeliotaComponent.MET, strMetData);
				}
				
				
				if (!isPlanStarted) {
					if (loadedPlan==PLAN_TYPE.DEMO) {
						// Demo start rule: a reached end deactivates the plan; a reached start
						// executes the first step, which moves from the one-line header block into
						// block 1, and marks the plan started.
						if (timeToPlan[1]==0) {
							actionObservDeactivate();
						}
						else {
							if (timeToPlan[0]==0) {
								// mock starting observation
								actionObservNextLine();
								isPlanStarted	= true;
							}							
						}
					}
					else {
						panel_Observer.showTimeToPlan(timeToPlan[0], timeToPlan[1]);
						scrollPaneSysLogs.updateLogsArea(String.format(Locale.ENGLISH, "Time to block START - STOP : %d - %d minutes", timeToPlan[0], timeToPlan[1]));
					}
				}
				
			}
			else if (loadedPlan==PLAN_TYPE.DEMO) {
				// A selected demo plan that was never activated is dropped once its end time has
				// passed.
				if (timeToPlan[1]<=0) {
					// Deactivate the Plan
					actionObservDeactivate();
				}
			}
		}
	}

	
	/**
	 * This getter and the four like it return dummy data for a DEMO plan and the observer's
	 * strings otherwise; a null from the observer signals a failed update.
	 */
	private String[] getCompTelData() {
		String[] strTelData	= null;
		
		if (loadedPlan==PLAN_TYPE.DEMO) {
			strTelData	= NeliotaDummyPlan.dummyComponentData(NeliotaComponent.TEL);
		}
		else {
			strTelData	= ObsSys.observer.getTelescopeDataStr();
		}
		
		return strTelData;
	}
	
	
	private String[] getCompCamData() {
		String[] strCamData	= null;
		
		if (loadedPlan==PLAN_TYPE.DEMO) {
			strCamData	= NeliotaDummyPlan.dummyComponentData(NeliotaComponent.CAM);
		}
		else {
			strCamData	= ObsSys.observer.getCameraDataStr();
		}
		
		return strCamData;
	}
	
	
	private String[] getCompStoData() {
		String[] strStoData	= null;
		
		if (loadedPlan==PLAN_TYPE.DEMO) {
			strStoData	= NeliotaDummyPlan.dummyComponentData(NeliotaComponent.STO);
		}
		else {
			strStoData	= ObsSys.observer.getStorageDataStr();
		}
		
		return strStoData;
	}
	
	
	private String[] getCompGpsData() {
		String[] strGpsData	= null;
		
		if (loadedPlan==PLAN_TYPE.DEMO) {
			strGpsData	= NeliotaDummyPlan.dummyComponentData(NeliotaComponent.GPS);				
		}
		else {
			strGpsData	= ObsSys.observer.getGpsDataStr();
		}
		
		return strGpsData;
	}
	
	
	private String[] getCompMetData() {
		String[] strMetData	= null;
		
		if (loadedPlan==PLAN_TYPE.DEMO) {
			strMetData	= NeliotaDummyPlan.dummyComponentData(NeliotaComponent.MET);				
		}
		else {
			strMetData	= ObsSys.observer.getMeteoDataStr();
		}
		
		return strMetData;
	}
	
	
	/**
	 * Fetches the latest red and near-infrared frames and converts both to CAM_WIDTH x CAM_HEIGHT
	 * grey images without flipping; returns null if either frame is missing or conversion throws,
	 * after logging.
	 */
	private BufferedImage[] getCameraFrames(boolean useLogScaling) {
		
		BufferedImage[] imgFramesCamRI	= null;
		
		int[][] frameR	= ObsSys.observer.getRedFrame();
		if (frameR==null) {
			scrollPaneSysLogs.updateLogsArea(ObsSys.observer.getCameraUpdateMessage());
			return null;
		}
		int[][] frameI	= ObsSys.observer.getNirFrame();
		if (frameI==null) {
			scrollPaneSysLogs.updateLogsArea(ObsSys.observer.getCameraUpdateMessage());
			return null;
		}
		
		try {
			imgFramesCamRI	= new BufferedImage[2];
			imgFramesCamRI[0]	= createBuffImage(frameR, CAM_WIDTH, CAM_HEIGHT, useLogScaling, false);
			imgFramesCamRI[1]	= createBuffImage(frameI, CAM_WIDTH, CAM_HEIGHT, useLogScaling, false);
		
		} catch (Exception e) {
			imgFramesCamRI	= null;
			scrollPaneSysLogs.updateLogsArea("CAM update : Exception on frames updating : "+e.getMessage());
		}
		return imgFramesCamRI;
	}
	
	
	/**
	 * Turns a command such as "TEL Component" into NeliotaComponent.TEL and flips that entry of
	 * isCompUse; the first word of the command must be a NeliotaComponent name.
	 */
	private void actionToggleCompUse(String strCommand) {
		// Check and update use of component in next demo observation plan 
		String strComp	= (strCommand.split(" "))[0];
		NeliotaComponent theComponent	= NeliotaComponent.valueOf(strComp);
		int pntComp	= theComponent.ordinal();
		
		boolean isCompUsed	= !isCompUse[pntComp];
		isCompUse[pntComp]	= isCompUsed;
		
		scrollPaneSysLogs.updateLogsArea("Observer use of component "+theComponent+" set to "+isCompUsed);
	}
	
	
	/**
	 * Builds the demo plan with every component enabled, shows it in the Observer panel, starts
	 * the timer, and leaves the plan selected but not activated until Activate is pressed.
	 */
	private void actionObservDemo(String strCommand) {
		// Create the demo plan
		
		String strPlanType	= (strCommand.split(" "))[0];
		
		int numComp	= NeliotaComponent.values().length;
		isCompUse	= new boolean[numComp];
		
		for (int i=0; i<numComp; i++) {
			isCompUse[i]	= true;
		}
		
		planStartEnd	= new String[2];
		// setObservPlanDemo returns a new array, which replaces the one allocated on the line
		// above.
		planStartEnd	= setObservPlanDemo();

		panel_Observer.actionLoadNewPlan(strPlanType, planStartEnd, isCompUse);
		
		// Start timer
		startObserverTimer("Observer"); // timer actions are equivalent to command actions
		
		// The plan stays selected but inactive; the per-minute tick deactivates it if its end
		// passes before Activate is pressed.
		loadedPlan	= PLAN_TYPE.DEMO;
		isPlanSelected	= true;
		isPlanActivated	= false;
		
		// Prepare - show Observation Plan loaded and wait to ACTIVATE
		actionObservShow();
	}
	
	
	/**
	 * Loads today's TEST (mode 2) or REAL (mode 1) plan found by the storage worker, displays it
	 * and starts the timer; loadedPlan changes only when loading succeeds.
	 */
	private void actionObservSelect(String strCommand) {

		int mode;
		if (strCommand.compareToIgnoreCase("TEST Plan")==0) {
			mode	= 2;
		}
		else if (strCommand.compareToIgnoreCase("REAL Plan")==0) {
			mode	= 1;
		} else {
			scrollPaneSysLogs.updateLogsArea("The command "+strCommand+" cannot be resolved to a plan type.");
			return;
		}
		
		// Storage must have passed its Starter checks, because ObsSys.odStoWorker is set only then
		// and it supplies the plan directory.
		if (ObsSys.odStoWorker==null) {
			JOptionPane.showMessageDialog(null, 
					"Storage has not been initialised. Please switch to the Starter tab to initialise.");
			scrollPaneSysLogs.updateLogsArea("Could not load plan: Storage not initialised.");
			
			String strPlanType	= (strCommand.split(" "))[0];
			panel_Observer.actionNoNewPlan(strPlanType);
			return;
		}
		
		String planDir	= ObsSys.odStoWorker.getTodaysPlan(mode);
		
		if (planDir!=null) {
			// loadPlan returns 0 on success, after which the observer holds the plan that is read
			// back for display.
			int loadedOK	= ObsSys.observer.loadPlan(planDir);
			if (loadedOK==0) {
				scrollPaneSysLogs.updateLogsArea("Loaded plan successfully.");
				if (mode==1) {
					loadedPlan	= PLAN_TYPE.REAL;
				} else {
					loadedPlan	= PLAN_TYPE.TEST;
				}

				// Reading and displaying the selected plan
				ObservationPlan plan	= ObsSys.observer.getLoadedPlan();
				
				displayObserverPlanInfo(plan);
				
				panel_Observer.setPlanMessTxt("An Observation Plan was loaded.");
				
				// Start timer
				startObserverTimer("Observer"); // timer actions are equivalent to command actions

			}
			else {
				scrollPaneSysLogs.updateLogsArea("Could not load plan from the directory "+planDir+"\n"+ObsSys.observer.getMessage());
				String strPlanType	= (strCommand.split(" "))[0];
				panel_Observer.actionNoNewPlan(strPlanType);
			}
		}
		else {
			scrollPaneSysLogs.updateLogsArea("Could not find any plan for today.");
			String strPlanType	= (strCommand.split(" "))[0];
			panel_Observer.actionNoNewPlan(strPlanType);
		}
	}


	/**
	 * Display model for the Observation Plan
	 * 
	 * displayObserverPlanInfo(plan)
	 *  
	 * The items originating from the observation Plan
	 * 
	 * @see method actionObservSelect
	 * 
 	 * @return void
	 */
	private void displayObserverPlanInfo(ObservationPlan plan) {
		
		// Fills the Observer panel from a loaded plan. planStartEnd and isCompUse here are local
		// arrays, so the fields of the same names keep their demo values; any exception is logged
		// rather than thrown.
		try {
			// Get and display new plan info
			// Type of plan and start-end times
			String planType				= plan.getMode().getModeStr();
			
			String[] planStartEnd		= new String[2];
			planStartEnd[0]				= plan.getObservationTimeInterval().getStartPoint().toString();
			planStartEnd[1]				= plan.getObservationTimeInterval().getEndPoint().toString();
			
			// Component flags are indexed by NeliotaComponent ordinal, the same layout
			// actionToggleCompUse uses.
			boolean[] isCompUse			= new boolean[NeliotaComponent.values().length];
			isCompUse[NeliotaComponent.TEL.ordinal()]		= plan.isTelescopeEnabled();
			isCompUse[NeliotaComponent.CAM.ordinal()]		= plan.isCameraEnabled();
			isCompUse[NeliotaComponent.STO.ordinal()]		= plan.isStorageEnabled();
			isCompUse[NeliotaComponent.MET.ordinal()]		= plan.isMeteoEnabled();
			isCompUse[NeliotaComponent.GPS.ordinal()]		= plan.isGPSEnabled();
			
			panel_Observer.actionLoadNewPlan(planType, planStartEnd, isCompUse);
			
			
			// Almanac info
			String[] strAlmEvening			= new String[ALM_DATA];
			String[] strAlmMorning			= new String[ALM_DATA];
			
			strAlmEvening[0]	= plan.twilightInfo.sunset.date.toString();
			strAlmEvening[1]	= plan.twilightInfo.sunset.time.toStringCompact();
			strAlmEvening[2]	= plan.twilightInfo.civilTwilightEnd.time.toStringCompact();
			strAlmEvening[3]	= plan.twilightInfo.nauticalTwilightEnd.time.toStringCompact();		
			strAlmEvening[4]	= plan.twilightInfo.astronomicalTwilightEnd.time.toStringCompact();	
						
			// Morning entries run in time order from astronomical twilight start to sunrise,
			// unlike almanacSun, whose morning row starts with sunrise.
			strAlmMorning[0]	= plan.twilightInfo.sunrise.date.toString();
			strAlmMorning[1]	= plan.twilightInfo.astronomicalTwilightStart.time.toStringCompact();		
			strAlmMorning[2]	= plan.twilightInfo.nauticalTwilightStart.time.toStringCompact();			
			strAlmMorning[3]	= plan.twilightInfo.civilTwilightStart.time.toStringCompact();		
			strAlmMorning[4]	= plan.twilightInfo.sunrise.time.toStringCompact();	
			
			// Create and display the graph presenting all Blocks
			BufferedImage bufimgPlanChart = showAllBlocksInformation(plan);
			
			panel_Observer.actionShowLoadedPlan(strAlmEvening, strAlmMorning, bufimgPlanChart);
			
		} catch (Exception e) {
			e.printStackTrace();
			scrollPaneSysLogs.updateLogsArea("Could not display info about the loaded plan: "+e.getMessage());
		}
	}
	
	
	private void actionObservShow() {
		
		// display information about the demo plan blocks - no activation at this stage
		
		String[] strAlmEvening	= new String[ALM_DATA];
		String[] strAlmMorning	= new String[ALM_DATA];
	
		BufferedImage bufimgPlanChart = null;
		// Create the following string array and image to simulate values from a PLAN to include today and the next 24 hours
		String[] theTwoDays	= strDayAndNext();
		// The evening and morning arrays are handed to dummyPlanData together with today and
		// tomorrow before being shown with the chart it returns.
		bufimgPlanChart	= NeliotaDummyPlan.dummyPlanData(theTwoDays, strAlmEvening, strAlmMorning);
		panel_Observer.actionShowLoadedPlan(strAlmEvening, strAlmMorning, bufimgPlanChart);
	}


	/**
	 * Activates the loaded plan in the observer, passing this controller for its callbacks. On
	 * success the per-second and per-minute updates run at once instead of waiting for the next
	 * tick and storage data are shown a single time; the observer's message is logged in every
	 * case.
	 */
	private void actionObserverActivate() {
		
		// activate the loaded plan
		int activateOK	= ObsSys.observer.activatePlan(this);
		if (activateOK==0) {
			panel_Observer.setPlanMessTxt("The Observation Plan was activated.");
			scrollPaneSysLogs.updateLogsArea("The Observation Plan was activated.");
			
			isPlanActivated	= true;
			isPlanSelected	= true;
			
			// Execute timer tasks
			actionObsTimerSec();
			actionObsTimerMin();
			
			// Storage data are displayed once here, as they rarely change
			String[] strStoData	= getCompStoData();
			if (strStoData==null) {
				scrollPaneSysLogs.updateLogsArea(ObsSys.observer.getStorageUpdateMessage());
			}
			else {
				panel_Observer.updateCompData(NeliotaComponent.STO, strStoData);
			}
			
		} else {
			panel_Observer.setPlanMessTxt("The Observation Plan could not be activated.");
			scrollPaneSysLogs.updateLogsArea("The Observation Plan could not be activated.");
		}
		scrollPaneSysLogs.updateLogsArea(ObsSys.observer.getMessage());
	}


	/**
	 * Demo activation: reads the minutes to start and end, refuses a plan whose end has passed or
	 * which has already started, then resets the line pointers and shows the plan.
	 */
	private void actionObservActivate() {
		// DEMO plan only
		// Check time to plan
		int[] timeToPlan	= diffObserverTime(planStartEnd);
		
		// Equal values also cover a parse failure in diffObserverTime, which leaves both entries
		// at 0.
		if (timeToPlan[0]==timeToPlan[1]) { return; } // isPlanSelected is true
		
		if (timeToPlan[1]<=0) {
			isPlanActivated	= true;
			panel_Observer.setPlanMessTxt("Error: The observation plan time passed; it can't be activated");
			return;
		}
		else if (timeToPlan[0]<=0) {
			// plan already started: nothing is activated
			return;
		}
		panel_Observer.showTimeToPlan(timeToPlan[0], timeToPlan[1]);

			/** Implementing REAL-DEMO PLAN */
		pntrObservPlanBlock	= 0;
		pntrObservBlockLine	= 0;
		pntrDisplPlanLine	= 0;
		
		// With the demo plan the shown list has the header, blocks 1 and 2 in full at seven lines
		// each, and one header line for each of blocks 3 to 8: 1 + 7 + 7 + 6 = 21 lines.
		ArrayList<String> lstObservPlan	= new ArrayList<String>();
		ArrayList<NeliotaBlockType> lstBlockType	= new ArrayList<NeliotaBlockType>();
	
		// start of plan info line
		lstObservPlan.add(arrObservPlan[0][0]);
		lstBlockType.add(planBlockType[0]);
		// the first two blocks are shown in full, the others by their header line only
		for (int i=1; i<arrObservPlan.length; i++) {
			String[] strBlock	= arrObservPlan[i];
			for (String str: strBlock) {
				lstObservPlan.add(str);
				lstBlockType.add(planBlockType[i]);
				if (i>2) {break;}
			}
		}
		
		// convert to String Array
		String[] newObservPlan	= new String[lstObservPlan.size()];
		newObservPlan			= lstObservPlan.toArray(newObservPlan);
		NeliotaBlockType[] newBlockType = new NeliotaBlockType[lstBlockType.size()];
		newBlockType			= lstBlockType.toArray(newBlockType);
		
		panel_Observer.actionActivateShownPlan(newObservPlan, newBlockType);

		// Once activated, the per-second tick refreshes telescope and camera data and frames; the
		// remaining components are shown once here.
		isPlanActivated	= true;
		
		// Show data from currently used components
		String[] strCamData	= getCompCamData();
		panel_Observer.updateCompData(NeliotaComponent.CAM, strCamData);

		String[] strStoData	= getCompStoData();
		panel_Observer.updateCompData(NeliotaComponent.STO, strStoData);
		
		String[] strGpsData	= getCompGpsData();
		panel_Observer.updateCompData(NeliotaComponent.GPS, strGpsData);
		
		String[] strMetData	= getCompMetData();
		panel_Observer.updateCompData(NeliotaComponent.MET, strMetData);
	}


// ****************** BLOCKS Operations *************************************************
	
	private void actionObservSkipBlock() {
		ObsSys.observer.skipBlock(true);
	}

	private void actionObservRepeatBlock() {
		boolean deleteContents = false;
		
		// Yes deletes the block's contents before repeating; No, Cancel or closing the dialog
		// repeats without deleting.
		int opt = JOptionPane.showConfirmDialog(this, "Delete the contents of this block before repeating?");
		if(opt == JOptionPane.YES_OPTION) {
			deleteContents = true;
		}
		
		ObsSys.observer.repeatCurrentBlock(deleteContents);
	}

/**
 * actionObserverNextLine()
 *    
 * Observer class method
 * Automatic next action execution
 * 
 * @see method actionsObserver
 * 
 * @return void
 */
	public void actionObserverNextLine() {
		// A REAL plan, and a TEST plan while testAutoExecution is true, starts an AutoExecution
		// thread unless one is already running; for other plan types nothing happens here.
		if (loadedPlan==PLAN_TYPE.REAL) {
			// Simplest auto handler execution
			synchronized (execLock) {
				if (!isExecutingActions) {
					isExecutingActions	= true;
					autoExecThread	= new Thread(new AutoExecution());
					autoExecThread.start();
				}
				else {
					updateLog("Another set of commands is being executed.");
				}
			}
		}
		else if (loadedPlan==PLAN_TYPE.TEST) {
			if (testAutoExecution) {
				synchronized (execLock) {
					if (!isExecutingActions) {
						isExecutingActions	= true;
						autoExecThread	= new Thread(new AutoExecution());
						autoExecThread.start();
					}
					else {
						updateLog("Another set of commands is being executed.");
					}
				}				
			}
			else {
				// With automatic execution off, a TEST plan executes one action per Next.
				ObsSys.observer.nextAction(true);
			}
		}
		
	}// actionObserverNextLine()
	
	
	/**
	 * Background loop that executes the plan's actions one after another until the observer asks
	 * to stop or an action returns nonzero.
	 */
	class AutoExecution implements Runnable {
		
		public void run() {
			{
				isExecutingActions	= true;
				try {
					updateLog("Auto execution started.");
					
					boolean stopExec	= false;					
					
					while(!stopExec) {
						// The stop request is read before the action runs, so the action of that
						// same iteration still executes before the loop ends.
						stopExec	= ObsSys.observer.stopsAutoExecution();
						int execOK	= ObsSys.observer.nextAction(true);
						if (execOK!=0) {
							stopExec	= true;
							// Only END_OF_OBSERVATION clears the panel's execution items; any
							// other nonzero result just ends the loop.
							if (execOK==Observer.END_OF_OBSERVATION) {
								showTerminatedExecution();
							}
						}
					}
		
					
					updateLog("Auto execution stopped.");
					// Reset on both the normal and the exception path, so a later Next can start a
					// new thread.
					isExecutingActions	= false;
					
				} catch (Exception e) {
					e.printStackTrace();
					
					StringWriter errors	= new StringWriter();
					e.printStackTrace(new PrintWriter(errors));
					
					String mess	= "Exception while executing actions: "+e.getMessage();
					mess	= mess+"Stack trace: "+errors.toString();
					
					updateLog(mess);
					updateLog("Auto execution stopped.");
					isExecutingActions	= false;

				}
			}
		}
	}
	
	
	private void showTerminatedExecution() {
		panel_Observer.clearExecutionItems();
	}
	
	/**
	 * Advances the demo pointers by one line and redraws the plan. Returns true once the pointer
	 * runs past the last block, after stopping the timer and clearing the plan area; false
	 * otherwise.
	 */
	public boolean actionObservNextLine() {
		
		/* Move the active pointer to the next line of the demo plan and forward
		 * the displayed part of the plan to the Observer Panel.
		 */
		
		int numLines	= arrObservPlan[pntrObservPlanBlock].length;
		pntrObservBlockLine++;
		pntrDisplPlanLine++;
		
		// go to next block
		if (pntrObservBlockLine==numLines) {
	
			pntrObservBlockLine	= 0;
			// Leaving a block of numLines lines collapses it to its header in the display. At the
			// last line of block 1 (seven lines) pntrDisplPlanLine is 7; the step makes it 8, then
			// 8 - (7 - 1) = 2, the header of block 2 after the plan header and block 1's header.
			pntrDisplPlanLine	= pntrDisplPlanLine-(numLines-1);
			pntrObservPlanBlock++;
			if (pntrObservPlanBlock==arrObservPlan.length) {
				scrollPaneSysLogs.updateLogsArea("Active command pointer passed the Observation Plan end");
				stopObserverTimer("Observer");
				
				panel_Observer.updateObservPlanArea(null, null, -1, false);
				
				return true;
			}
		}
		
		ArrayList<String> lstObservPlan	= new ArrayList<String>();
		ArrayList<NeliotaBlockType> lstBlockType	= new ArrayList<NeliotaBlockType>();
		// start of plan info line
		lstObservPlan.add(arrObservPlan[0][0]);
		lstBlockType.add(planBlockType[0]);
		// the active block and the two following are shown in full, the others by their header line only
		for (int i=1; i<arrObservPlan.length; i++) {
			String[] strBlock	= arrObservPlan[i];
			for (String str: strBlock) {
				lstObservPlan.add(str);
				lstBlockType.add(planBlockType[i]);
				// Blocks before the active one and beyond the two after it contribute their header
				// line only; the active block and the next two are listed in full.
				if (i<pntrObservPlanBlock || i>pntrObservPlanBlock+2) {break;}
			}
		}
		
		// convert to String Array
		String[] newObservPlan	= new String[lstObservPlan.size()];
		newObservPlan			= lstObservPlan.toArray(newObservPlan);
		NeliotaBlockType[] newBlockType = new NeliotaBlockType[lstBlockType.size()];
		newBlockType			= lstBlockType.toArray(newBlockType);
		
		// pntrDisplPlanLine marks which of the shown lines is highlighted.
		panel_Observer.updateObservPlanArea(newObservPlan, newBlockType, pntrDisplPlanLine, true);	
	
		return false;
	}
	
	
	private void actionObserverReady() {
		PLAN_TYPE type	= PLAN_TYPE.DEMO;
		panel_Observer.actionObservPlanReady();
	}
	
	private void actionObserverSuspend() {
		panel_Observer.actionObservPlanSuspend();
	}
	
	private void actionObserverResume() {
		panel_Observer.actionObservPlanResume();
	}
	
	/**
	 * Ends the plan: the observer deactivates any non-demo plan, the panel is reset, the timer
	 * stopped, and the plan is no longer loaded or selected.
	 */
	private void actionObservDeactivate() {
		if (loadedPlan!=PLAN_TYPE.DEMO) {
			ObsSys.observer.deactivatePlan();
		}
		panel_Observer.actionObservInitialise();
		if (myTimer.isRunning()) {
			myTimer.stop();
			scrollPaneSysLogs.updateLogsArea("Observer timer: STOP");
		}
		
		loadedPlan	= PLAN_TYPE.NONE;
		isPlanSelected	= false;
	}
	
	
	/**
	 * Callback for the observer: shows the given lines, typed per block, as the activated plan.
	 */
	public void activateBlocksAndActions(String[] str, NeliotaBlockType[] types) {
		// Used in main system as call back
		panel_Observer.actionActivateShownPlan(str, types);
		
	}
	

	/**
	 * Callback for the observer: fills the plan area with the given lines before execution begins.
	 */
	public void initBlockActions(String[] str, NeliotaBlockType[] types) {
		// Used in main system as call back
		panel_Observer.initObservPlanArea(str, types);
	}
	
	
	/**
	 * Callback for the observer: activeCommand is the index of the line to highlight among str.
	 */
	public void increaseActionCounter(String[] str, NeliotaBlockType[] types, int activeCommand) {
		// Used in main system as call back
		panel_Observer.updateObservPlanArea(str, types, activeCommand, true);
	}
	
	
	// ****************** Auxiliary Operations *************************************************

/**
* setObservPlanDemo()
* DEMO PLAN creation
* 
* @see method actionObservDemo
* @see class ObservGuiPanelObserver
* 
* @return String[]
*/
	private String[] setObservPlanDemo() {
		// Plan start and end info
		String[] strStartEnd	= new String[2];
		
		// Times should correspond to day at UTC
		// read for todays date
		String strToday			= LocalDateTime.now(ZoneId.of("UTC")).toString().replace("T", " ");
		// Builds a nine-block demo plan timed from the current UTC minute: block i (1 to 7) runs
		// from now+2i to now+2i+1 minutes, and the loop also reserves a slot for the closing line,
		// so the plan header spans now+2 to now+17. Returns start and end as yyyy-MM-dd HH:mm:ss.
		String strDateToday		= strToday.split(" ")[0];
		String[] theDate		= strDateToday.split("-");
		
		// Initialise calendar for day time handling - Time Zone should be UTC
		Calendar cal			= Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		
		// Only the date fields are set; the calendar keeps the current time of day, which the
		// minute steps below start from.
		cal.set(Integer.parseInt(theDate[0]), Integer.parseInt(theDate[1])-1, Integer.parseInt(theDate[2]));
		
		// The placeholders theStartDateTime and theEndDateTime are replaced by real times below;
		// the double space after DEMO matters when this header is split at the end.
		String[] todaysObsPlanHead 		= new String[] {  "PLAN: DEMO  START_UT theStartDateTime END_UT theEndDateTime"   };
		
		String[] todaysObsPlanFlat0 	= new String[] {  "BLOCK FLAT  START_UT theStartDateTime END_UT theEndDateTime", 
														  "  CAM EXPOSURE [expTime] FRAME_RATE [frameRate]",
														  "  CAM START_ACQ",
														  "  TEL TRACK SIDEREAL",
														  "  TEL MOVE ZENITH",
														  "  STO MKDIR demoFlatDir",
														  "  ACQUIRE AND RECORD FLAT FRAMES"   };  
		
		String[] todaysObsPlanDark0		= new String[] { "BLOCK DARK  START_UT theStartDateTime END_UT theEndDateTime",  
													   	 "  CAM EXPOSURE [expTime] FRAME_RATE [frameRate]",
													   	 "  CAM START_ACQ",
													   	 "  TEL TRACK ZERO",
													   	 "  TEL MOVE ZENITH",
													   	 "  STO MKDIR demoDarkDir",
													   	 "  CAM ACQUIRE AND RECORD DARK FRAMES" } ;
		
		String[] todaysObsPlanNone0 	= new String[] {  "BLOCK NONE  START_UT theStartDateTime END_UT theEndDateTime"    }; 
		
		String[] todaysObsPlanMoon0 	= new String[] {  "BLOCK MOON  START_UT theStartDateTime END_UT theEndDateTime",  
														  "  CAM EXPOSURE [expTime] FRAME_RATE [frameRate]",
														  "  CAM START_ACQ",
														  "  TEL TRACK RA_HOUR 0.551054 DEC_DEG +0.032086",
														  "  TEL AUX RA_HOUR 1.644198 DEC_DEG +0.000000",
														  "  TEL MOVE RA_HOUR 6.646087 DEC_DEG +17.933896",
														  "  STO MKDIR demoMoonDir0",
														  "  CAM ACQUIRE AND RECORD MOON FRAMES CHUNK"  }; 
	
		String[] todaysObsPlanMoon1 	= new String[] {  "BLOCK MOON  START_UT theStartDateTime END_UT theEndDateTime",  
													   	 "  CAM EXPOSURE [expTime] FRAME_RATE [frameRate]",
													   	 "  CAM START_ACQ",
													   	 "  TEL TRACK RA_HOUR 0.542584 DEC_DEG +0.031184",
													   	 "  TEL AUX RA_HOUR 1.644177 OFFSET_DEC_DEG +0.000000",
													   	 "  TEL MOVE RA_HOUR 6.652219 DEC_DEG +17.941551",
													   	 "  STO MKDIR demoMoonDir1",
														 "  CAM ACQUIRE AND RECORD MOON FRAMES CHUNK"   }; 
		
		String[] todaysObsPlanStar0	 	= new String[] {  "BLOCK STAR  START_UT theStartDateTime END_UT theEndDateTime",  
														 "  CAM EXPOSURE [expTime] FRAME_RATE [frameRate]",
														 "  CAM START_ACQ",
														 "  STO NAME HIP 31635 ANGULAR_DISTANCE_DEG 0.931053",
														 "  TEL MOVE RA_HOUR 6.619667 DEC_DEG +17.564806",
														 "  STO MKDIR demoStarDir0",
														 "  CAM ACQUIRE AND RECORD STAR FRAMES"   }; 
		
		String[] todaysObsPlanMoon2	 	= new String[] {  "BLOCK MOON  START_UT theStartDateTime END_UT theEndDateTime",  
														 "  CAM EXPOSURE [expTime] FRAME_RATE [frameRate]",
														 "  CAM START_ACQ",
														 "  TEL TRACK RA_HOUR 0.534199 DEC_DEG +0.030177",
														 "  TEL AUX RA_HOUR 1.644156 DEC_DEG +0.000000",
														 "  TEL MOVE RA_HOUR 6.658256 DEC_DEG +17.949053",
														 "  STO MKDIR demoMoonDir2",
														 "  CAM ACQUIRE AND RECORD MOON FRAMES CHUNK"  }; 

		String[] todaysObsPlanTail	 	= new String[] {  "PLAN: END"  }; 
	
		// One entry per element of arrObservPlan, in the same order: header, flat, dark, an empty
		// NONE block, moon, moon, star, moon, closing line.
		NeliotaBlockType[] todaysObsBlockType 		= new NeliotaBlockType[]
															{ NeliotaBlockType.NONE,      // 0 Info
															  NeliotaBlockType.FLAT,      // 1 Flat12
															  NeliotaBlockType.DARK,      // 2 Calibrate
															  NeliotaBlockType.NONE,      // 3 Info
															  NeliotaBlockType.MOON,      // 4 Moon12
															  NeliotaBlockType.MOON,      // 5 Moon12
															  NeliotaBlockType.STAR,      // 6 Star12
															  NeliotaBlockType.MOON, 	  // 7 Moon12
															  NeliotaBlockType.NONE       // 8 Info
															};
		
		planBlockType														= todaysObsBlockType;
		
		arrObservPlan		= new String[todaysObsBlockType.length][]; 	   				
		
			int numBlock			= 0;
			arrObservPlan[numBlock++]	= todaysObsPlanHead;
			arrObservPlan[numBlock++]	= todaysObsPlanFlat0;
			arrObservPlan[numBlock++]	= todaysObsPlanDark0;
			arrObservPlan[numBlock++]	= todaysObsPlanNone0;
		
			arrObservPlan[numBlock++]	= todaysObsPlanMoon0;
			arrObservPlan[numBlock++]	= todaysObsPlanMoon1;
			arrObservPlan[numBlock++]	= todaysObsPlanStar0;
			arrObservPlan[numBlock++]	= todaysObsPlanMoon2;
			
			arrObservPlan[numBlock]		= todaysObsPlanTail;
			
		String strPlanStart	= "";
		String strStartUpdate;
		String strEndUpdate	= "";
		
		// One minute ahead before the loop; each pass then adds a minute for the start and a
		// minute for the end, so every block lasts one minute and is followed by a one-minute gap.
		cal.add(Calendar.MINUTE, 1);
		
		for(int i=1; i < arrObservPlan.length; i++) {
			cal.add(Calendar.MINUTE, 1);
		
			strStartUpdate = String.format("%4d-%02d-%02d %02d:%02d",
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 
						cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
		
			if(i==1) {
				strPlanStart	= strStartUpdate;
			}
				
			cal.add(Calendar.MINUTE, 1);
			
			strEndUpdate	= String.format("%4d-%02d-%02d %02d:%02d",
						cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, 
						cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
			
		
			// start time
			String strPlanLine	= arrObservPlan[i][0];
			// Only element 0 of each block carries placeholders; a line without them, like the
			// closing line, passes through unchanged.
			strPlanLine			= strPlanLine.replace("theStartDateTime", strStartUpdate);	
			strPlanLine			= strPlanLine.replace("theEndDateTime", strEndUpdate);	
			 
			arrObservPlan[i][0]	= strPlanLine;	
		}
		
		// The plan header spans the first block's start and the last end computed in the loop.
		String strPlanLine	= arrObservPlan[0][0];
		strPlanLine			= strPlanLine.replace("theStartDateTime", strPlanStart);	
		strPlanLine			= strPlanLine.replace("theEndDateTime", strEndUpdate);	
		 
		arrObservPlan[0][0]	= strPlanLine;	
		
		// Splitting on single spaces turns the double space into an empty token, giving PLAN:,
		// DEMO, "", START_UT, date, time, END_UT, date, time, so indices 4-5 and 7-8 are start and
		// end. Seconds :00 are appended to match diffObserverTime's pattern.
		String[] strPlanStartEnd	= arrObservPlan[0][0].split(" ");
		strStartEnd[0]				= strPlanStartEnd[4]+" "+strPlanStartEnd[5]+":00";
		strStartEnd[1]				= strPlanStartEnd[7]+" "+strPlanStartEnd[8]+":00";
		
		scrollPaneSysLogs.updateLogsArea(arrObservPlan[0][0]);
		
		return strStartEnd;
	}
		
	private void runObsPlanNextLine() {
	}
	private void runDemoPlanNextLine() {
		
		// While the telescope is being adjusted, ticks do not advance the plan; the Ready command
		// releases it.
		if (isTelAdjustEnabled) {
			// wait until the telescope has been adjusted on the target
			
			return;
		}
		
		// After the last line every plan flag is cleared, so later ticks stop stepping.
		boolean isPlanLinesEnded	= actionObservNextLine(); 
		if (isPlanLinesEnded) {
			isPlanStarted	= false;
			isPlanActivated	= false;
			isPlanSelected	= false;
			
			return;
		}
		
		// check if reaching object
		String strActiveLine	= arrObservPlan[pntrObservPlanBlock][pntrObservBlockLine];
		// Reaching a TEL MOVE line pauses the demo and enables the position controls.
		if (strActiveLine.contains("TEL MOVE")) {
			
			isTelAdjustEnabled	= true;
			panel_Observer.enablePositionActions();
			return;
		}
	}
	
	
	/**
	 * Restarts the one-second timer aligned to the UTC second: the first delay runs to the next
	 * whole second and numTicks starts at the current second. At 10:15:42.300 the delay is 1000 -
	 * 300 = 700 ms and numTicks is 42, so the 18th tick brings it to 60 and triggers the minute
	 * work at 10:16:00.
	 */
	private void startObserverTimer(String strTabName) {

		stopObserverTimer(strTabName);
		String strToday	= LocalDateTime.now(ZoneId.of("UTC")).toString().replace("T", " ");
		// LocalDateTime.toString gives HH:mm:ss.fraction after the date, so the third
		// colon-separated piece is the seconds with their fraction.
		String strSec	= (strToday.split(":"))[2];
		
		String strMiliSec = (strSec.split("\\."))[1];
		// the fraction may carry more than 3 digits; only the milliseconds are used
		int numMiliSec	= 1000-Integer.parseInt(strMiliSec.substring(0, Math.min(3, strMiliSec.length())));
		// The controller is the timer's listener, so each tick arrives in actionPerformed with the
		// timer as its source.
		myTimer			= new Timer(1000,this);
		myTimer.setInitialDelay(numMiliSec);
		myTimer.start();
		int numSec	= (int) Double.parseDouble(strSec);
		numTicks	= numSec;
		scrollPaneSysLogs.updateLogsArea(strTabName+" timer START counter set: "+numTicks+" ("+strSec+" sec; delay "+numMiliSec+" milisec)");
	}

	private void stopObserverTimer(String strTabName) {
		if (myTimer!=null) {
			if (myTimer.isRunning()) {
				myTimer.stop();
				scrollPaneSysLogs.updateLogsArea(strTabName+" timer: STOP");
			}
		}
		// The counter is reset even when no timer exists yet.
		numTicks	= 0; // at each start reset counter
	}


	/**
	 * diffObserverTime(String[] planStartEnd)
	 *    
	 * calculate the time difference between the given array string "planStartEnd"[2] and the current time
	 * 
	 * @see method actionObservActivate
	 * 
 	 * @return int[]
	 */
	private int[] diffObserverTime(String[] planStartEnd) {
		
		// Whole minutes from now (UTC) to plan start and end. Each time is truncated to whole
		// minutes before subtracting, so with now at 10:03:40 and a start at 10:05:00 the result
		// is 2. Negative values mean the time has passed; a parse failure leaves both entries at
		// 0.
		int[] minsToPlan	= new int[2];
		
		// The pattern includes seconds, which is why setObservPlanDemo appends :00; parse stops at
		// the end of the pattern, so the fractional seconds of the current time are ignored.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String strToday	= LocalDateTime.now(ZoneId.of("UTC")).toString().replace("T", " ");
		
		Date dateNow;
		Date dateStart; // first index of planStartEnd input argument
		Date dateEnd;   // second index of planStartEnd input argument
	
		try {
			dateNow = dateFormat.parse(strToday);

			dateStart = dateFormat.parse(planStartEnd[0]);
			dateEnd = dateFormat.parse(planStartEnd[1]);
		
			long diff = (dateStart.getTime() / 60000L) - (dateNow.getTime() / 60000L);
			minsToPlan[0]	= (int) diff;
		
			diff = (dateEnd.getTime() / 60000L) - (dateNow.getTime() / 60000L);
			minsToPlan[1]	= (int) diff;
				
			panel_Observer.showTimeToPlan(minsToPlan[0], minsToPlan[1]);
			scrollPaneSysLogs.updateLogsArea("Time to plan (minutes): START "+minsToPlan[0]+" END "+minsToPlan[1]);
		
		} catch (ParseException e) {
			scrollPaneSysLogs.updateLogsArea("ERROR: Plan start/end format exception");
			e.printStackTrace();
		}
		
		return minsToPlan;
		
	}
	
	
	/**
	 * convertFramesCamRI(PLAN_TYPE thePlan, boolean changeDefaultScaling)
	 *    
	 * read the demo raw frames for the active block type and convert them to images
	 * 
	 * @see method actionObsTimerSec
	 * 
 	 * @return BufferedImage[] with the RED and NIR images
	 */
	private BufferedImage[] convertFramesCamRI(PLAN_TYPE thePlan, boolean changeDefaultScaling) {
			
			// Demo frames: picks the raw file pair for the active block's type, decodes the first
			// frame of each, and renders red flipped vertically and NIR as is. STAR blocks use log
			// scaling, and changeDefaultScaling forces it for every type.
			BufferedImage[] imgFramesCamRI	= new BufferedImage[2];
			
			boolean doLogScaling			= false;
			
		byte[][] framesPairRI	= new byte[2][];
		
		NeliotaBlockType sourceType	= planBlockType[pntrObservPlanBlock];
		
		String fileNameCamR			= "";
		String fileNameCamI			= "";
		
		switch (sourceType) {
		case MOON:
			fileNameCamR	= PATH_MOON_R_RAW;
			fileNameCamI	= PATH_MOON_I_RAW;
			break;
		case STAR:
			fileNameCamR	= PATH_STAR_R_RAW;
			fileNameCamI	= PATH_STAR_I_RAW;
			doLogScaling	= true;
			break;
		default:
			fileNameCamR	= PATH_TEST_R_RAW;
			fileNameCamI	= PATH_TEST_I_RAW;
		}
		framesPairRI	= readRawImageFrames(fileNameCamR, fileNameCamI); 
		int[][] framesDataR		= convertByte2UnsInt(framesPairRI[0]);
		int[][] framesDataI		= convertByte2UnsInt(framesPairRI[1]);
		
		if (changeDefaultScaling) { doLogScaling	= true; }
		imgFramesCamRI[0]	= createBuffImage(framesDataR, CAM_WIDTH, CAM_HEIGHT, doLogScaling, true);
		imgFramesCamRI[1]	= createBuffImage(framesDataI, CAM_WIDTH, CAM_HEIGHT, doLogScaling, false);
		
		return imgFramesCamRI;
	}
	
	
	public void informRecordingState(boolean rec) {
		isRecording	=rec;
		panel_Observer.setRecordingState(rec);
	}

	
	private int[][] getRawImageFrames() {
		int[][] rawFramesCamRI	= new int[2][];
		
		return rawFramesCamRI;
	}
	
	
	/**
	 * Reads each file whole; a read failure is logged and leaves that entry null.
	 */
	private byte[][] readRawImageFrames(String fileNameCamR, String fileNameCamI) {
		// this method reads existing raw images from files
		
		byte[][] rawFramesCamRI	= new byte[2][];
		File inpFileR			= null;
		
		inpFileR	= new File(fileNameCamR);
		try {
			rawFramesCamRI[0]	= getRawImage(inpFileR);
			
		} catch (IOException e) {
			scrollPaneSysLogs.updateLogsArea(e.getMessage());
		}
		
		File inpFileI	= new File(fileNameCamI);
		try {
			rawFramesCamRI[1]	= getRawImage(inpFileI);
			
		} catch (IOException e) {
			scrollPaneSysLogs.updateLogsArea(e.getMessage());
		}

		return rawFramesCamRI;
	}
	
	
	/**
	 * Reads the whole file into an array sized from its length; read may return fewer bytes than
	 * requested, so it loops until the array is full.
	 */
	private byte[] getRawImage(File aInputFile) throws IOException {
	    //carries the file content
	    byte[] result	= new byte[(int)aInputFile.length()];

	    scrollPaneSysLogs.updateLogsArea("Reading in binary file named : " + aInputFile);
	    
	    InputStream input		= null;
	    int totalBytesRead		= 0;
	    input					= new BufferedInputStream(new FileInputStream(aInputFile));

	    while(totalBytesRead < result.length) {

	        int bytesRemaining	= result.length-totalBytesRead;
	        int bytesRead		= input.read(result, totalBytesRead, bytesRemaining); 
	        if (bytesRead > 0){
	          	totalBytesRead = totalBytesRead + bytesRead;
	        }
	      }
	    input.close();

	    scrollPaneSysLogs.updateLogsArea("File size: " + aInputFile.length()+"; Bytes read: "+totalBytesRead);

	    return result;
	}

	
	/**
	 * Decodes the first frame of a raw spool buffer into unsigned 16-bit pixel values. The last 40
	 * bytes are read as 20 little-endian shorts, of which entry 12 gives the bytes per row, 14 the
	 * width and 15 the height; the frame is taken from the buffer start as rowBytes*height bytes.
	 * Returns null if copying or decoding throws.
	 */
	private int[][] convertByte2UnsInt(byte[] inpByteArray) {
		
		int videoFrames			= 0;
		int aoiHeight			= 0;
		int aoiWidth 			= 0;
		int rowBytes 			= 0;
		int rowEnd	 			= 0;
		int frameBytes 			= 0;
		int metaDataBytes		= 40; // 20 16bit values
		int fileSizeBytes		= inpByteArray.length;
		
		// read meta data as bytes from the end of the array
		byte[] metaData			= new byte[metaDataBytes];
		
		int indx				= inpByteArray.length-metaDataBytes;
		for(int i=0; i < metaDataBytes; i++) {
			metaData[i]			= inpByteArray[indx++];
		}
		
		// convert to short[] 
		short[] outShortArray	= new short[metaDataBytes/2];
		ByteBuffer.wrap(metaData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(outShortArray);
		// get values of interest
		
		videoFrames	= 1;
		aoiHeight	= outShortArray[15]; 
		aoiWidth	= outShortArray[14]; 
		rowBytes	= outShortArray[12];  // bytes per row
		rowEnd		= rowBytes-aoiWidth;
		frameBytes	= rowBytes*aoiHeight;
		
		// Calculate the number of frames assumed that meta data always follow a video frame
		 videoFrames= fileSizeBytes / (frameBytes+metaDataBytes);
		
		// videoFrames only feeds this log line; it is the number of frame-plus-metadata records
		// that fit in the buffer.
		scrollPaneSysLogs.updateLogsArea("Frames: "+videoFrames+", AOIHeight: "+aoiHeight+", AOIWidth: "+aoiWidth+", Row: "+rowBytes);
		
		// arrays conversion
		int[][] framesData	= new int[aoiHeight][aoiWidth];
		int srcIndx	= 0;

			try {
				byte[] theFrameBytes	  = new byte[frameBytes];
				System.arraycopy(inpByteArray, srcIndx, theFrameBytes, 0, frameBytes);
				srcIndx				+= frameBytes+metaDataBytes;
		
				short[] theFrameShorts = new short[frameBytes / 2];
	            ByteBuffer.wrap(theFrameBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(theFrameShorts);

	            int j	= 0;
	            
	            for (int aoiY=0; aoiY < aoiHeight; aoiY++) {
					for (int aoiX=0; aoiX < aoiWidth; aoiX++) {
						short valSho	= theFrameShorts[j++];	
						
						// Java shorts are signed, so values above 32767 arrive negative and are
						// shifted back: a stored 0xFFFF reads as -1 and becomes 65536 - 1 = 65535.
						int valInt	= (valSho >= 0) ? (int)valSho : (65536+valSho);
						
						framesData[aoiY][aoiX]	= valInt;
					}
				}
			}
			catch (Exception e) {
				scrollPaneSysLogs.updateLogsArea(e.toString());
				return null;
			}

		return framesData;
	}
	
	
	/**
	 * Renders a frame as a width x height grey image: saturated pixels (65535) and zeros are drawn
	 * at the darkest level, the rest are optionally log-scaled and stretched linearly to 0..255,
	 * and the frame is subsampled by the integer ratio of its size to the target. Rows are
	 * reversed when doFlipVertic is set.
	 */
	private BufferedImage createBuffImage(int[][] framesData, int width, int height, boolean doScaleLog, boolean doFlipVertic) {
		
		// int[][] frame data rescaled into a grey BufferedImage object
		
		int maxDat	= Integer.MIN_VALUE;
		int minDat	= Integer.MAX_VALUE;
		int maxDatScl	= Integer.MIN_VALUE;
		int minDatScl	= Integer.MAX_VALUE;

		int aoiHeight	= framesData.length;
		int aoiWidth	= framesData[0].length;
		
		int[][] frameRescaled		= new int[aoiHeight][aoiWidth];
		
		for (int aoiY=0; aoiY < aoiHeight; aoiY++) {
			for (int aoiX=0; aoiX < aoiWidth; aoiX++) {
				
				int shortDatum	= framesData[aoiY][aoiX];
				
				// check raw for saturation
				if (shortDatum<minDat) { minDat	= shortDatum; }
				if (shortDatum>maxDat) { maxDat	= shortDatum; }

				// Check and rescale
				if (shortDatum<65535) { // 2^16-1 correction for overflow values/saturation
					 
					 // Log scaling uses 1000*log10(v+1), so 0 stays 0 and 999 becomes 3000; the +1
					 // keeps log10 away from zero.
					 if (doScaleLog) { shortDatum	= (int) (1000*Math.log10(shortDatum+1)); }
					 
					if (shortDatum<minDatScl) { minDatScl	= shortDatum; }
					if (shortDatum>maxDatScl) { maxDatScl	= shortDatum; }
				}
				else {
					// Saturated pixels become 0 and are left out of the minimum and maximum used
					// for stretching.
					shortDatum	= 0;
				}
	
				frameRescaled[aoiY][aoiX]	= shortDatum;
			}
		}

		// Checking
		if (minDatScl<0) {
			minDat	= 0;
		}
		
		// If every kept value is equal the range is 0, the division yields NaN, and (int) NaN is
		// 0, so the whole image comes out black.
		double difDatScl	= maxDatScl - minDatScl;
		double sclDat	= 0;
		
		// Integer step between sampled pixels: a 640-wide frame for a 320-wide image takes every
		// second column. The frame must be at least the target size in each direction, since a
		// smaller one gives a step of 0.
		int xScale	= aoiWidth/width;
		int yScale	= aoiHeight/height;
		
		int xNew	= 0;
		int yNew	= 0;
		// Works in place: each result is written at or before the cell being read, so no unread
		// source value is overwritten.
		for (int aoiY=0; aoiY < aoiHeight; aoiY=aoiY+yScale) { // step by the dimension scaling
			xNew	= 0;
			for (int aoiX=0; aoiX < aoiWidth; aoiX=aoiX+xScale) {
				int intDatum	= frameRescaled[aoiY][aoiX];
				// Zero pixels, including the saturated ones, map to the minimum and so to black.
				// With a range of 100 to 1100, a value of 600 becomes (600 - 100) / 1000 * 255 =
				// 127.
				if (intDatum==0) { intDatum	= minDatScl; }
				sclDat	= (intDatum - minDatScl)/difDatScl; 
				frameRescaled[yNew][xNew++]	= (int) (sclDat*255.); 
			}
			yNew++;
		}

		// Each grey level is written to all three RGB channels.
		BufferedImage buffImg       	= new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	
		int r = 248, g = 248, b = 248; int rgb_col = (r<<16) | (g<<8) | b;
		
		if (doFlipVertic) {
			for(int x=0; x < width; x++ ) {
				int yy	= height-1;
				for(int y=0; y < height; y++ ) {
					int val = frameRescaled[y][x];
					
					rgb_col = (val<<16) | (val<<8) | val;
					
					// yy runs from the bottom row upward, so source row y lands at row height-1-y.
					buffImg.setRGB(x,yy--,rgb_col);
				    }
				}	
			return buffImg;
		}
		
	
		for(int x=0; x < width; x++ ) {
			    for(int y=0; y < height; y++ ) {
				    int val = frameRescaled[y][x];
				    
				    rgb_col = (val<<16) | (val<<8) | val;
				    
				    buffImg.setRGB(x,y,rgb_col);
				    }
				}
		
		return buffImg;
		}
	
	
	/**
	 * Reads a raw file and renders its first frame like createBuffImage, without the flip option;
	 * here the log scaling is log10(v) with no +1, and the running maximum and minimum start from
	 * 0 and 100000.
	 */
	private BufferedImage readBuffImage(String rawImageFile, int width, int height, boolean doScaleLog) {
		
		// raw image file read and rescaled into a grey BufferedImage object
		
		byte[] byteImage;

		try {
			File imageFile  = new File(rawImageFile);
			
			byteImage		= getRawImage(imageFile);
			
		} catch (IOException e) {
			e.printStackTrace();
			scrollPaneSysLogs.updateLogsArea(e.toString());
			return null;
		}
		
		int[][] framesData		= convertByte2UnsInt(byteImage);
		
		int maxDat	= 0;
		int minDat	= 100000;
		int maxDatScl	= 0;
		int minDatScl	= 100000;

		int aoiHeight	= framesData.length;
		int aoiWidth	= framesData[0].length;

		int[][] frameRescaled		= new int[aoiHeight][aoiWidth];
		
		for (int aoiY=0; aoiY < aoiHeight; aoiY++) {
			for (int aoiX=0; aoiX < aoiWidth; aoiX++) {
				
				int shortDatum	= framesData[aoiY][aoiX];
				
				// check raw for saturation
				if (shortDatum<minDat) { minDat	= shortDatum; }
				if (shortDatum>maxDat) { maxDat	= shortDatum; }

				// Check and rescale
				if (shortDatum<65535) { // 2^16-1 correction for overflow values/saturation
					 
					 if (doScaleLog) { shortDatum	= (int) (1000*Math.log10(shortDatum)); }
					 
					if (shortDatum<minDatScl) { minDatScl	= shortDatum; }
					if (shortDatum>maxDatScl) { maxDatScl	= shortDatum; }
				}
				else {
					shortDatum	= 0;
				}
	
				frameRescaled[aoiY][aoiX]	= shortDatum;
			}
		}

		// Checking
		if (minDatScl<0) {
			minDat	= 0;
		}
		
		double difDatScl	= maxDatScl - minDatScl;
		double sclDat	= 0;
		
		int xScale	= aoiWidth/width;
		int yScale	= aoiHeight/height;
		
		int xNew	= 0;
		int yNew	= 0;
		for (int aoiY=0; aoiY < aoiHeight; aoiY=aoiY+yScale) { // step by the dimension scaling
			xNew	= 0;
			for (int aoiX=0; aoiX < aoiWidth; aoiX=aoiX+xScale) {
				int intDatum	= frameRescaled[aoiY][aoiX];
				if (intDatum==0) { intDatum	= minDatScl; }
				sclDat	= (intDatum - minDatScl)/difDatScl; 
				frameRescaled[yNew][xNew++]	= (int) (sclDat*255.); 
			}
			yNew++;
		}

		BufferedImage buffImg       	= new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	
		int r = 248, g = 248, b = 248; int rgb_col = (r<<16) | (g<<8) | b;
		
		for(int x=0; x < width; x++ ) {
			    for(int y=0; y < height; y++ ) {
				    int val = frameRescaled[y][x];
				    
				    rgb_col = (val<<16) | (val<<8) | val;
				    
				    buffImg.setRGB(x,y,rgb_col);
				    }
				}
		
		return buffImg;
		}
	
	
	// Create an empty box to be used when other images are not yet available
	private BufferedImage icnEmptyImage(int width, int height, int redCol) {
		
		// Light grey (242) box with a one-pixel border whose red channel is redCol and whose green
		// and blue are 0, so redCol 255 gives a pure red outline.
		BufferedImage buffImg       	= new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		
		int r = 242, g = 242, b = 242; int rgb_col = (r<<16) | (g<<8) | b;
		
		for(int x=0; x < width; x++ ) {
			    for(int y=0; y < height; y++ ) {
				    	    
				    buffImg.setRGB(x,y,rgb_col);
				    }
				}
		r	= redCol;
		g	= 0;
		b	= 0;
		rgb_col = (r<<16) | (g<<8) | b;
		// draw vertical red strips
		for (int y=0; y < height; y++){
			buffImg.setRGB(0,y,rgb_col);
			buffImg.setRGB(width-1,y,rgb_col);
		}
		// draw horizontal red strips
		for(int x=0; x < width; x++ ) {
			buffImg.setRGB(x, 0,rgb_col);
			buffImg.setRGB(x, height-1,rgb_col);
		}
		
		return buffImg;
	}

}
