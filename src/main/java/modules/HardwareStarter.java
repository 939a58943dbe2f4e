/*
 * Brings up hardware for the starter: the storage volumes, one of two cameras and a meteo logger,
 * each as a worker object driven through a fixed series of calls whose integer codes decide the
 * outcome. Each initialise method logs every step and records it in lastActionResultDescription.
 * The camera and meteo workers are kept in a field only when every step succeeds, and a failed
 * camera step disconnects its worker and returns FAILURE. The get methods hand a worker over once,
 * returning the field and clearing it. Meteo use needs the order initialiseMeteo, testMeteo,
 * getMetLogger.
 */
package modules;

import alleRa.AlleRaWorker;

import seltaVio.AndorZylaWorker;

import sydeDor.CameraWorkerInterface;

import esa.neliota.external.MetInfo;
import esa.neliota.external.NeliotaGUI;
import esa.neliota.observation.MetLogger;
import esa.neliota.observation.Starter;
import esa.neliota.observation.gui.ObsSysController;
import esa.neliota.utilities.DoubleStr;
import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.TimePoint;

import java.util.Locale;

import javax.swing.JOptionPane;

public class HardwareStarter extends Starter{
	
	/**
	 * Holds the meteo logger from the last successful initialiseMeteo until getMetLogger takes it;
	 * a failed initialiseMeteo sets it to null.
	 */
	private MetLogger met;
	/**
	 * Assigned a worker only on the final successful updateStatus step of a camera initialisation;
	 * every failing step that disconnects the worker sets it to null.
	 */
	public CameraWorkerInterface cameraWorker = null;
	public StorageWorker storageWorker;
	/**
	 * Set as soon as a known camera id is matched, before initialisation runs, so it keeps that id
	 * even when initialisation then fails.
	 */
	public String initialisedCameraId = "";
	
	/**
	 * One-time handover: returns the current reference and nulls the field, so a second call
	 * returns null until initialiseStorage succeeds again.
	 */
	public StorageWorker getStorageWorker(){
		StorageWorker sw = storageWorker;
		storageWorker = null;
		return sw;
	}

	//set KOS static field before to use it to load property file with directory names
	@Override	
	public int initialiseStorage(){
		//check Storage accessibility
		//compose diagnostic message detailing accessibility for the volumes
		StorageWorker sw = new StorageWorker(KOS.getStoragePropertyFile());
		// Only accessible storage is kept; on failure storageWorker keeps whatever it held before.
		if(sw.checkAccessibility()){
			logMessage("The storage has been initialised successfully.");
			storageWorker = sw;
			updateStorageInfo(sw);
			return SUCCESS;
		}else{
			logMessage("The storage could not be initialised. Directories "
					+ sw.getPrimaryVolume()+" and "+sw.getSecondaryVolume()+" are not accessible.");
			return FAILURE;
		}
	}
	
	/**
	 * Builds the seven-entry row the GUI expects: "OK", then name, total and free space of the
	 * primary volume, then the same three for the secondary; each size is the requested figure
	 * passed through DoubleStr.double2str with 2 as its second argument, with " GB" appended.
	 */
	private void updateStorageInfo(StorageWorker sw){
		//volume sizes are requested in GB (option 3)
		String prim = sw.getPrimaryVolume();
		String primTotal = DoubleStr.double2str(sw.getVolumeTotalSpace(prim, 3), 2) + " GB";
		String primFree = DoubleStr.double2str(sw.getVolumeFreeSpace(prim, 3), 2) + " GB";
		String sec = sw.getSecondaryVolume();
		String secTotal = DoubleStr.double2str(sw.getVolumeTotalSpace(sec, 3), 2) + " GB";
		String secFree = DoubleStr.double2str(sw.getVolumeFreeSpace(sec, 3), 2) + " GB";
		String[] stoCheckStr = {"OK", prim, primTotal, primFree, sec, secTotal, secFree};
		
		gui.updateStarterComponent_Sto(stoCheckStr, null);
		gui.updateComponentLabelStat(ObsSysController.COMP_NAME.STO.name(), "OK");
	}
	
	/**
	 * Same one-time handover as getStorageWorker, for the camera worker.
	 */
	public CameraWorkerInterface getCameraWorker(){
		CameraWorkerInterface cw = cameraWorker;
		cameraWorker = null;
		return cw;
	}
	
	/***
	 * Initialises the camera system with the given identifier.
	 * @param cameraId camera identifier
	 * @return 0 on success, a negative code otherwise
	 */
	public int initialiseCameraSystem(String cameraId){
		
		// Starts at -1, so an unknown id is logged and returns -1 without touching any worker; a
		// null cameraId makes the String switch throw a NullPointerException.
		int retCode = -1;
		switch(cameraId){
		case "Andor Zyla 5.5":
			initialisedCameraId = new String("Andor Zyla 5.5");
			retCode = initialiseAndorZyla();
			break;
		// The "Andor SimCam" id is served by AlleRaWorker, not by the Zyla worker.
		case "Andor SimCam":
			initialisedCameraId = new String("Andor SimCam");
			retCode = initialiseAlleRa();
			break;
		default:
			logMessage("Unknown camera identifier "+cameraId);
		}
		// The success message is logged only when the code is 0.
		if(retCode==0) logMessage("Initialised camera "+initialisedCameraId);
		return retCode;
	}
	
	
	/**
	 * Steps run in a fixed order: initialise, openCameraSystem, optional cooling,
	 * setupCameraSystem, default options, updateStatus. Each step runs only if the previous one
	 * returned 0.
	 */
	public int initialiseAndorZyla(){
		
		//connect to Camera with AndorZylaWorker
		AndorZylaWorker cw = new AndorZylaWorker();
		int connectOK = cw.initialise();
		if(connectOK == 0){
			int openOK;
			boolean cooling;
			int coolOK;
			int setupOK;
			int updOK;
			
			lastActionResultDescription = "Connected to CAM Andor Zyla 5.5 successfully.";
			logMessage(lastActionResultDescription);
			
			//open the camera
			openOK = cw.openCameraSystem();
			if(openOK == 0){
				lastActionResultDescription = "Opened CAM successfully.";
				logMessage(lastActionResultDescription);
			}else{
				lastActionResultDescription = "Failed to open CAM. Error status = "
						+openOK+" : "+cw.getMessage();
				logMessage(lastActionResultDescription);
				cameraWorker = null;
				cw.disconnect();
				return FAILURE;
			}
			
			//start cooling system
			//decide if cooling is needed
			cooling = NeliotaGUI.isConfirmed("Opening camera system", "Start the cooling?");
			
			// Cooling starts only when the operator confirms the dialog; declining logs the skip
			// and goes straight to setup.
			if(cooling){
				coolOK = cw.startCoolingSystem();
				if(coolOK == 0){
					lastActionResultDescription = "Started cooling system successfully.";
					logMessage("CAM cooling system started.");
				}else{
					lastActionResultDescription = "Failed to start the cooling system. Error status = "
							+coolOK+" : "+cw.getMessage();
					logMessage(lastActionResultDescription);
					cameraWorker = null;
					cw.disconnect();
					return FAILURE;
				}
			}else{
				logMessage("Cooling is skipped.");
			}
			
			//setup the camera
			setupOK = cw.setupCameraSystem();
			if(setupOK == 0){
				lastActionResultDescription = "Opened CAM successfully.";
				logMessage(lastActionResultDescription);
			}else{
				lastActionResultDescription = "Failed to setup CAM. Error status = "
						+setupOK+" : "+cw.getMessage();
				logMessage(lastActionResultDescription);
				cameraWorker = null;
				cw.disconnect();
				return FAILURE;
			}
			
			//initialise default values
			try{
				// Defaults are looked up by option name (Mono16 encoding, GLOBAL shutter, 280 MHz
				// readout) and then applied; any exception is caught, its stack trace logged, and
				// FAILURE returned.
				cw.setPixelEncoding(cw.getPixelEncodingOption("Mono16"));
				cw.setShutter(cw.getShutterOption("GLOBAL"));
				cw.setReadoutRate(cw.getReadoutRateOption("280 MHz"));
			} catch(Exception e){
				logMessage("Exception while setting default camera options. "
						+ "Stack trace : "+ExceptionPrintWriter.printExceptionStackTrace(e));
				return FAILURE;
			}
			
			// updateStatus is the last step and the only place cameraWorker receives the new
			// worker.
			updOK = cw.updateStatus();
			if(updOK == 0){
				lastActionResultDescription = "Updated status successfully.";
				logMessage(lastActionResultDescription);
				cameraWorker = cw;
				return SUCCESS;
			}else{
				lastActionResultDescription = "Failed to update CAM. Error status = "
						+updOK+" : "+cw.getMessage();
				logMessage(lastActionResultDescription);
				cameraWorker = null;
				cw.disconnect();
				return FAILURE;
			}
			
		}else{
			lastActionResultDescription = "Failed to connect to CAM Andor Zyla 5.5 "
					+ "Error status = "+connectOK+" : "+cw.getMessage();
			logMessage(lastActionResultDescription);
			
			// On a failed connection a modal dialog also blocks until the user dismisses it, after
			// which disconnect is still called on the worker.
			JOptionPane.showMessageDialog(null, "Failed to connect to the Andor Cameras."
					+ "\nMake sure that AndorCameraInterface.exe is already running.");
			
			cameraWorker = null;
			cw.disconnect();
			return FAILURE;
		}
	}
	
	/**
	 * Same sequence as initialiseAndorZyla but with no cooling step, and the default-option calls
	 * are not wrapped in a try block, so an exception there propagates to the caller.
	 */
	public int initialiseAlleRa(){
		
		//connect to Camera with AlleRaWorker
		AlleRaWorker cw = new AlleRaWorker();
		int connectOK = cw.initialise();
		if(connectOK == 0){
			int openOK;
			int setupOK;
			int updOK;
			
			lastActionResultDescription = "Connected to CAM Andor SimCam successfully.";
			logMessage(lastActionResultDescription);
			
			//open the camera
			openOK = cw.openCameraSystem();
			if(openOK == 0){
				lastActionResultDescription = "Opened CAM successfully.";
				logMessage(lastActionResultDescription);
			}else{
				lastActionResultDescription = "Failed to open CAM. Error status = "
						+openOK+" : "+cw.getMessage();
				logMessage(lastActionResultDescription);
				cameraWorker = null;
				cw.disconnect();
				return FAILURE;
			}
			
			
			//setup the camera
			setupOK = cw.setupCameraSystem();
			if(setupOK == 0){
				lastActionResultDescription = "Opened CAM successfully.";
				logMessage(lastActionResultDescription);
			}else{
				lastActionResultDescription = "Failed to setup CAM. Error status = "
						+setupOK+" : "+cw.getMessage();
				logMessage(lastActionResultDescription);
				cameraWorker = null;
				cw.disconnect();
				return FAILURE;
			}
			
			//initialise default values
			cw.setPixelEncoding(cw.getPixelEncodingOption("Mono16"));
			cw.setShutter(cw.getShutterOption("GLOBAL"));
			cw.setReadoutRate(cw.getReadoutRateOption("280 MHz"));
			
			updOK = cw.updateStatus();
			if(updOK == 0){
				lastActionResultDescription = "Updated status successfully.";
				logMessage(lastActionResultDescription);
				cameraWorker = cw;
				return SUCCESS;
			}else{
				lastActionResultDescription = "Failed to update CAM. Error status = "
						+updOK+" : "+cw.getMessage();
				logMessage(lastActionResultDescription);
				cameraWorker = null;
				cw.disconnect();
				return FAILURE;
			}
			
		}else{
			lastActionResultDescription = "Failed to connect to CAM Andor SimCam "
					+ "Error status = "+connectOK+" : "+cw.getMessage();
			logMessage(lastActionResultDescription);
			
			JOptionPane.showMessageDialog(null, "Failed to connect to the Andor Cameras."
					+ "\nMake sure that AndorCameraInterface.exe is already running.");
			
			cameraWorker = null;
			cw.disconnect();
			return FAILURE;
		}
	}
	
	/**
	 * Returns the last matched id, even when its initialisation failed; empty if no known id was
	 * ever given.
	 */
	public String getInitialisedCamera(){
		return initialisedCameraId;
	}
	
	//set the API variable
	@Override
	public int initialiseMeteo(){
		// A fresh logger is made on each call, so a successful call replaces met and a failed one
		// clears it.
		MetLogger metLogger = new MetLogger();
		
		int connectOK = metLogger.connect(MetLogger.path);
		if(connectOK==0){
			lastActionResultDescription = "Connected to MET successfully.";
			logMessage(lastActionResultDescription);
			met = metLogger;
			
			return SUCCESS;
		}else{
			lastActionResultDescription = "Failed to connect to MET: "+metLogger.getLastActionResponse()
					+" error code = "+connectOK;
			logMessage(lastActionResultDescription);
			met = null;
			return FAILURE;
		}

	}
	
	
	//TODO: update logMessages and gui button colours
	
	//use the API variable
	@Override
	public int testMeteo(){
		
		//Get data from Met
		//Update Observer Status
		logMessage("Updating Meteo...");
		
		// NULL_COMP covers both cases: initialiseMeteo never succeeded, or getMetLogger already
		// took the logger.
		if(met == null){
			lastActionResultDescription = "No MET worker exists.";
			logMessage(lastActionResultDescription);
			return NULL_COMP;
		}
		
		// Both branches overwrite this, so the method returns 0 on data and -1003 when getInfo
		// yields null.
		int retCode = -1001;
		
		MetInfo info = met.getInfo();
		if(info != null){
			logMessage("MET environment data system checked");
			// The gui null checks let this method run without a GUI attached.
			if(gui != null)gui.updateComponentLabelStat(ObsSysController.COMP_NAME.MET.name(), "OK");
			TimePoint tpUpdate = new TimePoint(info.dateUpd, info.timeUpd);
			// Entries in order: status, temperature, humidity, pressure, average wind speed, wind
			// direction, update time. Locale.ENGLISH forces a dot separator; for example 12.34
			// becomes "12.3 °C", humidity 45.6 becomes "46 %", pressure 1013.24 becomes "1013.2
			// hPa".
			String[] strMetCheckOutp = new String[7];
			int i=0;
			strMetCheckOutp[i++] = new String("OK");
			strMetCheckOutp[i++] = String.format(Locale.ENGLISH, "%2.1f \u00B0C", info.temperature);
			strMetCheckOutp[i++] = String.format(Locale.ENGLISH, "%02.0f %%", info.humidity);
			strMetCheckOutp[i++] = String.format(Locale.ENGLISH, "%6.1f hPa", info.airPressure);
			strMetCheckOutp[i++] = String.format(Locale.ENGLISH, "%.1f km/h", info.windAvgSpeed);
			strMetCheckOutp[i++] = info.getWindDirectionStr();
			strMetCheckOutp[i++] = tpUpdate.toString();
			if(gui != null)gui.updateStarterComponent_Met(strMetCheckOutp, null);
			retCode = 0;
		}else{
			logMessage("MET could not get data.");
			if(gui != null)gui.updateComponentLabelStat(ObsSysController.COMP_NAME.MET.name(), "WRN");
			// The warning row keeps the same seven-entry layout, with only the status filled.
			String[] strMetCheckOutp = new String[]{"WRN",
													"",
													"",
													"",
													"",
													"",
													""};
			if(gui != null)gui.updateStarterComponent_Met(strMetCheckOutp, null);
			
			retCode = -1003;
		}
		
		return retCode;
		
	}
	
	//NOTE: TO BE CALLED AFTER TEST MET EVERY TIME
	//use the API variable
	@Override
	public MetLogger getMetLogger(){
		//get the fully tested met worker and send it
		//set the workers reference to null for tested Worker to be sent
		MetLogger obj = met;
		// Clearing met means a later testMeteo returns NULL_COMP until initialiseMeteo runs again,
		// which is why this must come after testMeteo.
		met = null;
		return obj;
	}
	
	

}
