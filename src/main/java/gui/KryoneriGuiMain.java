package gui;

import alleRa.KryoneriGuiAlleRa;

import seltaVio.KryoneriGuiAndorZyla;

import sydeDor.CameraWorkerInterface;
import sydeDor.KryoneriGuiObservCamera;
import sydeDor.KryoneriGuiObservNoCamera;

import esa.neliota.external.NeliotaGUI;
import esa.neliota.external.NeliotaGuiLogger;
import esa.neliota.external.ScreenLoggingPanel;
import esa.neliota.external.StarterGui;
import esa.neliota.observation.gui.ObservGuiPanelCompStats;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import modules.KOS;

/**
 * Main frame. It holds the tab pane, the screen log and the component status panel. One Swing
 * timer drives the updates: telescope data every tick, and meteo, GPS and storage data every 60
 * ticks.
 */
public class KryoneriGuiMain extends NeliotaGUI implements ActionListener, StarterGui, NeliotaGuiLogger{

	/*
	 * ----- static fields -----
	 */
	private static final int	FRAME_WIDTH			= 1920;
	private static final int	FRAME_HEIGHT		= 1130;

	public enum COMP_NAME	{	GPS, MET, TEL, CAM, STO}
	private enum EXEC_MODE	{	NONE, TEST, REAL};
		/**
		 * Stays NONE until TEST or REAL is chosen on the Starter tab. The telescope init path
		 * reads it to pick real or mock.
		 */
		private EXEC_MODE startModeActive = EXEC_MODE.NONE;
		
	public static final String STAT_LABEL_NO		= "NO";
	public static final String STAT_LABEL_OK		= "OK";
	public static final String STAT_LABEL_WARN		= "WRN";
	public static final String STAT_LABEL_ERROR		= "ERR";
	public static final String STAT_LABEL_CHECKING	= "checking";
	
	/*
	 * ------------------
	 */
	public ScreenLoggingPanel	screenLoggingPanel;
	private ObservGuiPanelCompStats	panelSysStatus;
	public KryoneriGuiStarter		starterGui;
	public KryoneriGuiObservation	obsGui;
	public KryoneriGuiConverter	fitsGui;
	
	JTabbedPane					tbdPane;
	
	private Timer	myTimer;

	private int	 numTicks;
	
	/**
	 * Constructor.
	 */
	public KryoneriGuiMain() {
		// initialise() must run first, because starterGui is only created inside it; calling
		// setStarterPaneListener before it would hit a null field.
		super();
		initialise();
		starterGui.setStarterPaneListener(this);
	}

	/**
	 * Initialise the frame.
	 */
	private void initialise() {
	
		// Bounds are one pixel short of the constants, so the frame is 1919 x 1129.
		setBounds(0, 0, FRAME_WIDTH-1, FRAME_HEIGHT-1);
		setResizable(false);
		setTitle("Kryoneri Observation Software");
		// The window never closes by itself; only a confirmed windowClosing below ends the
		// program.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
		    @Override
		    public void windowClosing(WindowEvent we) {
		         boolean confirmedExit =
		         KryoneriGuiMain.isConfirmed("Are you sure you want to exit?",
		                    "Kryoneri Observation Software");
		         if (confirmedExit) {
		        	 
					// The timer is stopped before the systems are closed, so no tick can query
					// KOS.manager after closeSystems.
					if ((myTimer != null) && myTimer.isRunning()){
						//Stop the timer
						myTimer.stop();
						screenLoggingPanel.updateLogArea("Observation timer: START");
					}
					//Close all systems
					modules.KOS.closeSystems();	
					JOptionPane.showMessageDialog(null, "Do not forget to covert your files into FITS!\nBye!");
					System.exit(0);		        	 
		         }
		}});
	    final JSplitPane splitPaneVert = new JSplitPane();
	    // Weight 1 gives all extra height to the top (tab) pane; the log/status pane keeps its
	    // size.
	    splitPaneVert.setResizeWeight(1);
	    splitPaneVert.setOrientation(JSplitPane.VERTICAL_SPLIT);
	    getContentPane().add(splitPaneVert, BorderLayout.CENTER);
	    
	    // The bottom pane is built first, so screenLoggingPanel and panelSysStatus exist before
	    // the tabs are created; every log call goes through screenLoggingPanel.
	    createPaneBot(splitPaneVert);
	    
		createPaneTop(splitPaneVert);
		
	}



	/**
	 * Creates panel with log area and system status
	 * @param paneBot JSplitPane
	 */
	private void createPaneBot(final JSplitPane paneBot) {
	    final JSplitPane splitPaneBot = new JSplitPane();
	    splitPaneBot.setResizeWeight(1);
	    paneBot.setRightComponent(splitPaneBot);

	    //area for screen logging
	    screenLoggingPanel = new ScreenLoggingPanel();
	    splitPaneBot.setLeftComponent(screenLoggingPanel);

	    //create panel for system components and status
	    panelSysStatus = new ObservGuiPanelCompStats();
	    splitPaneBot.setRightComponent(panelSysStatus);
	   
		
	}

	/**
	 * Creates tabbed pane with different fields
	 * @param paneTop JSplitPane
	 */
	private void createPaneTop(final JSplitPane paneTop) {
		
	    final JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.TOP); //parent panel
	    tabbedPane.setBorder(null);
	    paneTop.setLeftComponent(tabbedPane);
	    tabbedPane.setFont(new Font("Tahoma", Font.PLAIN, 16));
	    
		//tabbed pane
	    final KryoneriGuiHome			panel_Home	= new KryoneriGuiHome();		
		tabbedPane.addTab("Home", null, panel_Home, null);
		
		starterGui = new KryoneriGuiStarter();
	    tabbedPane.addTab("Starter", null, starterGui, null);
	    
		obsGui = new KryoneriGuiObservation();
	    tabbedPane.addTab("Observation", null, obsGui, null);
		
	    fitsGui = new KryoneriGuiConverter();
	    tabbedPane.addTab("FITS", null, fitsGui, null);
	    
	    // The listener is added after the tabs, so adding the first tab fires no event here.
	    // tbdPane stays null until the user first changes tab.
	    tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(final ChangeEvent e) {
				if (e.getSource() instanceof JTabbedPane){
					tbdPane = (JTabbedPane) e.getSource();
					String strTabName = tbdPane.getTitleAt(tbdPane.getSelectedIndex());
					KryoneriGuiMain.this.updateLog("Opened tab: " + strTabName);
					
					switch (strTabName) {
					case "Home":
						
						break;
		
					case "Starter":
						
						break;
						
					case "Observation":
						
						break;
						
					case "FITS":
						
						break;

					default:
						break;
					}
				}
			}
		});
		
	}

	public void startTimer() {
		
		startObserverTimer("Update");
		
	}
	
	/**
	 * Starts the observer timer.
	 */
	private void startObserverTimer(String strTabName) {
		//make sure there is no other stuff
		stopObserverTimer(strTabName);
		
		LocalDateTime now = LocalDateTime.now(ZoneId.of("UTC"));
		// This is the milliseconds left to the next whole UTC second. Example: nano 250,000,000
		// gives 250 ms, so the delay is 750. The range is 1 (nano 999,999,999) to 1000 (nano 0).
		int numMiliSec = 1000 - now.getNano() / 1000000;
		
		// setting timer to now in milliseconds + delay to sync roughly to system clock
		myTimer = new javax.swing.Timer(1000, this);
		myTimer.setInitialDelay(numMiliSec);
		myTimer.start();
		
		int numSec = now.getSecond();
		// Seeding with the current second makes numTicks % 60 == 0 fall at the start of a minute.
		// Example: start at :42.3, the first tick at :43 gives 43, and the 17th tick at :00 gives
		// 60.
		numTicks = numSec;
		
		screenLoggingPanel.updateLogArea("The timer has started counting");
		
	}

	/**
	 * Stops the observer timer.
	 */
	private void stopObserverTimer(String strTabName) {
		if ((myTimer != null) && myTimer.isRunning()){
			myTimer.stop();
			screenLoggingPanel.updateLogArea("Timer stopped");
		}
		numTicks = 0;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {

		// Timer events keep the command "Timer", which matches no Starter case. Button events use
		// their action command.
		boolean re = e.getSource() instanceof Timer;

		String strCommand = "Timer";
		
		if (re){
			// Runs on every tick whichever tab is selected, and before the tbdPane check below.
			actionUpdate();
		}else {
			strCommand = e.getActionCommand();
		}
	
		/*
		 * buttons commands
		 */
		
		if (tbdPane == null) return;
		// tbdPane is only set by the tab change listener. Until the user has switched tab once,
		// button commands are dropped here.
		String strTbdPaneName = tbdPane.getTitleAt(tbdPane.getSelectedIndex());

		switch (strTbdPaneName) {
		case "Starter":
			
			actionsStarter(strCommand, re);
			
			break;
			
		case "Observation":

			break;

		default:
			break;
		}

	}
	
	/**
	 * Timed actions, called on every timer tick.
	 */
	private void actionUpdate() {
		
		numTicks++;
		
		actionObsTimerSec();
		
		// With the seeding above, this fires once per minute near the top of each minute.
		if (numTicks % 60 == 0){
			actionObsTimerMin();
		}
	}
	
	/**
	 * Actions for "Starter & Status" tab
	 * @param st
	 * @param re
	 */
	private void actionsStarter(String st, boolean re) {
		
		// These strings must equal the buttons' action commands; the component ones equal the
		// COMP_NAME names.
		switch (st) { //commands for tabbed pane tab "Starter"

		case "INIT":							actionStartComponents(st);								break;
		case "GPS":								actionStartCompSelect(st);								break;
		case "MET":								actionStartCompSelect(st);								break;
		case "STO":								actionStartCompSelect(st);								break;
		case "TEL":								actionStartCompSelect(st);								break;
		case "CAM":								actionStartCompSelect(st);								break;
		case "TEST":							actionStartExecModeSet(st);								break;
		case "REAL":							actionStartExecModeSet(st);								break;
		
		default:
			break;
		
		}

	}

	/**
	 * Start mode selection action.
	 * @param mode
	 */
	private void actionStartExecModeSet(String mode) {
		
		// Component buttons are enabled only on the first move away from NONE.
		if (startModeActive == EXEC_MODE.NONE){
			starterGui.enableCompBtns(true);
		}
		
		try {
			// Any name that is not an EXEC_MODE constant throws IllegalArgumentException. The mode
			// then falls back to NONE and the component buttons are disabled again.
			startModeActive = EXEC_MODE.valueOf(mode);
		} catch (IllegalArgumentException  e) {
			startModeActive = EXEC_MODE.NONE;
			starterGui.enableCompBtns(false);
		}

		
		starterGui.setStartMessTxt("Changed EXEC_MODE to: '"+mode+"'");
		updateLog("Changed Components Status active mode to: '" + mode + "'");
						
		panelSysStatus.updateStat(startModeActive.name());
		
	}

	/**
	 * Component selection action.
	 * @param st
	 */
	private void actionStartCompSelect(String st) {
		// Reads the button state after the click has toggled it, so true means it was just
		// selected.
		boolean isCompSelected = starterGui.isCompBtnSelect(st);
		
		String strSelect = "Selected";
		String strEnable = "Enabled";
		if  (!isCompSelected){
			strSelect = "Deselected";
			strEnable = "Disabled";
		}
		
		starterGui.setStartMessTxt(strSelect + " component: '" + st + "'");
		starterGui.toggleInitBtn();
		
		this.updateLog("Component " + st + " initialisation: '"+ strEnable +"'");
	}

	private void actionStartComponents(String st) {
		
		String strOk = " OK";
		
		String strCompSelected = "Requested " + st + " for components: '";
		
		boolean isConfirmed = this.isConfirmed("Observation System", "START: Are you sure you want to INIT?");
		if (isConfirmed){
			
			starterGui.setStartMessTxt("INIT");
		
			// Start order is GPS, MET, STO, TEL, CAM. The first three run on the calling thread;
			// TEL and CAM start their own threads. The message set after this block therefore
			// lists what was requested, not what succeeded.
			if (starterGui.isCompBtnSelect(COMP_NAME.GPS.name())){ 
				strCompSelected = strCompSelected + COMP_NAME.GPS.name() + "' ";
				startCompGps(strOk);
			}
			if (starterGui.isCompBtnSelect(COMP_NAME.MET.name())){ 
				strCompSelected = strCompSelected + COMP_NAME.MET.name() + "' ";
				startCompMet(strOk);
			}
			if (starterGui.isCompBtnSelect(COMP_NAME.STO.name())){ 
				strCompSelected = strCompSelected + COMP_NAME.STO.name() + "' ";
				startCompSto(strOk);
			}
			if (starterGui.isCompBtnSelect(COMP_NAME.TEL.name())){ 
				strCompSelected = strCompSelected + COMP_NAME.TEL.name() + "' ";
				startCompTel(strOk);
			}
			if (starterGui.isCompBtnSelect(COMP_NAME.CAM.name())){ 
				strCompSelected = strCompSelected + COMP_NAME.CAM.name() + "' ";
				startCompCam(strOk);
			}
			
			starterGui.setStartMessTxt(strCompSelected);
			
		}else {
			starterGui.setStartMessTxt(strCompSelected + " CANCELED by the observer_name");
		}
		
		
	}

	/**
	 * Starts the GPS components and updates the status GUI.
	 * @param strOk
	 */
	private void startCompGps(String strOk) {
		
		int initOK = modules.KOS.initialiseGps();
		// Only a return of 0 updates the log, data and status label. Any other value leaves them
		// unchanged and logs nothing.
		if (initOK == 0){
			updateLog("GPS tests passed");
			updateGpsData();
			panelSysStatus.updateLabelStat(COMP_NAME.GPS.name(), STAT_LABEL_OK);
		}

	}
	
	/**
	 * Starts the METEO components and updates the status GUI.
	 * @param strOk
	 */
	private void startCompMet(String strOk) {
		
		int initOK = modules.KOS.initialiseMeteo();
		if (initOK == 0){
			updateLog("MET tests passed");
			updateMeteoData();
			panelSysStatus.updateLabelStat(COMP_NAME.MET.name(), STAT_LABEL_OK);
		}
		

	}
	
	/**
	 * Starts the storage components and updates the status GUI.
	 * @param strOk
	 */
	private void startCompSto(String strOk) {

		int initOK = modules.KOS.initialiseStorage();
		if (initOK == 0){
			updateLog("STO tests passed.");
			updateStorageData();
			panelSysStatus.updateLabelStat(COMP_NAME.STO.name(), STAT_LABEL_OK);
		}
	
	}
	
	/**
	 * Starts the dome and telescope components and updates the status GUI.
	 * @param strOk
	 */
	private void startCompTel(String strOk) {

		Runnable runnable = new Runnable() {
	        public void run() {
	        	
	    		// If the mode is neither REAL nor TEST, no init call is made and -1 keeps the
	    		// status unchanged.
	    		int initOK = -1;
	    		
	    		if (startModeActive == EXEC_MODE.REAL){
	    			initOK = modules.KOS.initialiseTelescopeReal();
	    		}else if (startModeActive == EXEC_MODE.TEST){
	    			initOK = modules.KOS.initialiseTelescopeMock();
	    		}

	    		// Runs on the "INIT TEL" thread, not the Swing event dispatch thread.
	    		if (initOK == 0){
	    			updateLog("TEL tests passed.");
	    			updateTelescopeData();
	    			panelSysStatus.updateLabelStat(COMP_NAME.TEL.name(), STAT_LABEL_OK);
	    		}
	
	        }
	    };

	    Thread startTelThread = new Thread (runnable, "INIT TEL");
	    startTelThread.start(); // Essentially calls run() in it's own thread

	}
	
	/**
	 * Starts the camera component and updates the status GUI.
	 * @param strOk
	 */
	private void startCompCam(String strOk) {
		
		Runnable runnable = new Runnable() {
	        public void run() {
	        	
	    		int initOK = -1;
	    		initOK = modules.KOS.initialiseCamera();
	    		
	    		// Runs on the "CAM INIT" thread, not the Swing event dispatch thread.
	    		if (initOK == 0){
	    			updateLog("CAM tests passed");
	    			updateCameraData();
	    			panelSysStatus.updateLabelStat(COMP_NAME.CAM.name(), STAT_LABEL_OK);
	    		}
	
	        }
	    };

	    Thread camInitThread = new Thread (runnable, "CAM INIT");
	    camInitThread.start(); // Essentially calls run() in it's own thread

	}
	

	
	/**
	 * Update log in the screen logging panel.
	 * @param st String
	 */
	private void updateLog(String st) {
		screenLoggingPanel.updateLogArea(st);
	}
	
	@Override
	public void updateComponentLabelStat(String component, String stat) {
		
		// These callbacks catch any exception from the panels and log it, so a failed display
		// update never propagates to the caller.
		try {
			panelSysStatus.updateLabelStat(component, stat);
		} catch (Exception e) {
			updateLog("Exception while updating the label status " + stat + " for component " + component + " : " + e.getMessage());
		}
	}

	@Override
	public void updateStarterComponent_Gps(String[] info, BufferedImage plot) {
		
		try {
			starterGui.updStartCompGps(info, plot);
		} catch (Exception e) {
			updateLog("Exception while updating GPS info : " + e.getMessage() );
		}
		
	}

	@Override
	public void updateStarterComponent_Met(String[] info, BufferedImage plot) {
		
		try {
			starterGui.updStartCompMet(info, plot);
		} catch (Exception e) {
			updateLog("Exception while updating MET info : " + e.getMessage() );
		}

	}

	@Override
	public void updateStarterComponent_Sto(String[] info, BufferedImage spaceGraph) {

		try {
			starterGui.updStartCompSto(info, spaceGraph);
		} catch (Exception e) {
			updateLog("Exception while updating STO info : " + e.getMessage() );
		}

	}

	@Override
	public void updateStarterComponent_Tel(String[] telInfo, String[] telCoords, String[] statL, String[] statH, String[] statLH) {

		try {
			starterGui.updStartCompTel(telInfo, telCoords, statL, statH, statLH);
		} catch (Exception e) {
			updateLog("Exception while updating TEL info : " + e.getMessage() );
		}
	}


	@Override
	public void updateStarterComponent_Cam(String[] info, BufferedImage imgR, BufferedImage imgI) {
		
		try {
			starterGui.updStartCompCam(info, imgR, imgI);
		} catch (Exception e) {
			updateLog("Exception while updating CAM info : " + e.getMessage() );
		}
	}

	/**
	 * Called every second by the timer to update the telescope position etc.
	 * (see the called method).
	 */	
	private void actionObsTimerSec() {
		updateTelescopeData();	
	}
	
	/**
	 * Called every 60 seconds to update the meteo, gps and storage data.
	 */
	private void actionObsTimerMin() {
		updateMeteoData();	
		updateGpsData();
		updateStorageData();
	}
		
	/**
	 * Updates the info of the telescope of the tab "Observ" of the GUI.
	 */
	private void updateTelescopeData() {

		String[] strTelData = getCompTelData();
		
		// A null array means no data. Since this runs every tick, an unavailable telescope adds
		// one log line per second.
		if (strTelData == null){
			//NOT available
			screenLoggingPanel.updateLogArea(KOS.manager.getTelescopeUpdateMessage());
		}else{
			//available & update
			obsGui.updateTelescopeData(strTelData);
		}
		
	}
	
	/**
	 * Updates the info of the camera of the tab "Observ" of the GUI.
	 */
	private void updateCameraData() {

		String[] strCamData = getCompCamData();
		
		if (strCamData == null){
			//NOT available
			screenLoggingPanel.updateLogArea(KOS.manager.getCameraUpdateMessage());
		}else{
			//available & update
			obsGui.updateCameraData(strCamData);
		}
		
	}

	
	/**
	 * Updates the info of the meteo of the tab "Observ" of the GUI.
	 */
	private void updateMeteoData() {

		String[] strMetData = getCompMetData();
		
		if (strMetData == null){
			//NOT available
			screenLoggingPanel.updateLogArea(KOS.manager.getMeteoUpdateMessage());
		}else{
			//available & update
			obsGui.updateMeteoData(strMetData);
		}
		
	}

	/**
	 * Updates the info of the GPS of the tab "Observ" of the GUI.
	 */
	private void updateGpsData() {

		String[] strGpsData = getCompGpsData();
		
		if (strGpsData == null){
			//NOT available
			screenLoggingPanel.updateLogArea(KOS.manager.getGpsUpdateMessage());
		}else{
			//available & update
			obsGui.updateGpsData(strGpsData);
		}
		
	}
	
	/**
	 * Updates the info of the storage of the tab "Observ" of the GUI.
	 */
	private void updateStorageData() {

		String[] strStoData = getCompStoData();
		
		if (strStoData == null){
			//NOT available
			screenLoggingPanel.updateLogArea(KOS.manager.getStorageUpdateMessage());
		}else{
			//available & update
			obsGui.updateStorageData(strStoData);
		}
		
	}

	/**
	 * Gets data for the telescope component.
	 * @return String[] with data
	 */
	private String[] getCompTelData(){
		String[] strTelData = null;

		strTelData = KOS.manager.getTelescopeDataStr();
		
		return strTelData;
		
	}
	/**
	 * Gets data for the camera component.
	 * @return String[] with data
	 */
	private String[] getCompCamData(){
		String[] strCamData = null;

		strCamData = KOS.manager.getCameraDataStr();
		
		return strCamData;
		
	}
	
	/**
	 * Gets data for the storage component.
	 * @return String[] with data
	 */
	private String[] getCompStoData(){
		String[] strStoData = null;

		strStoData = KOS.manager.getStorageDataStr();
		
		return strStoData;
		
	}
	
	/**
	 * Gets data for the GPS component.
	 * @return String[] with data
	 */
	private String[] getCompGpsData(){
		String[] strGpsData = null;

		strGpsData = KOS.manager.getGpsDataStr();
		
		return strGpsData;
		
	}
	
	/**
	 * Gets data for the meteo component.
	 * @return String[] with data
	 */
	private String[] getCompMetData(){
		String[] strMetData = null;

		strMetData = KOS.manager.getMeteoDataStr();
		
		return strMetData;
	}

	/**
	 * Updates the screen logging text area.
	 * @param message String
	 */
	@Override
	public void updateLogText(String message) {
		screenLoggingPanel.updateLogArea(message);
	}

	/**
	 * Replaces the panel on the Observer Panel.
	 * @param pnlCamera
	 */
	public void replaceCameraObservationPanel(KryoneriGuiObservCamera pnlCamera) {
		obsGui.replaceCameraPanel(pnlCamera);
	}

	/**
	 * Provides a panel for a camera initialised in a third-party module and
	 * attaches the camera worker to it.
	 * @param cameraWorker CameraWorkerInterface
	 * @param identifier String
	 */
	public void addInitialisedCameraPanel(CameraWorkerInterface cameraWorker, String identifier) {
		// Unknown identifiers still get a panel: the no-camera one.
		KryoneriGuiObservCamera pnl = getCorrespondingPanel(identifier);
		obsGui.replaceCameraPanel(pnl);
		obsGui.cameraGui.setCameraWorker(cameraWorker);
	}

	/**
	 * Gets the corresponding panel for the camera identifier.
	 * @param identifier
	 * @return KryoneriGuiObservCamera
	 */
	public KryoneriGuiObservCamera getCorrespondingPanel(String identifier) {
		Dimension dim = KryoneriGuiObservation.getCameraPanelDimension();
		// Matching is exact and case-sensitive. A null identifier throws NullPointerException in a
		// String switch.
		switch (identifier) {
		case "Andor Zyla 5.5":
			return new KryoneriGuiAndorZyla(dim.width, dim.height);
			

		case "Andor SimCam":
			return new KryoneriGuiAlleRa(dim.width, dim.height);

		default:
			break;
		}
		updateLog("WARNING : The identifier " + identifier + " was not recognised to create a panel.");
		return new KryoneriGuiObservNoCamera(dim.width, dim.height);
	}	
}
