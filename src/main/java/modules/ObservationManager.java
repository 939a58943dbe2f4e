/*
 * Holds the worker objects for telescope, camera, storage, GPS time sync and weather, and turns
 * their status into string arrays for the observation display. Each get...DataStr method polls one
 * worker. It returns a blank-filled array (an empty one for the camera) when that worker is
 * absent, a filled array on success, or null on failure. On failure it leaves the reason in a
 * matching update message that its getter returns. The workers are public fields assigned from
 * outside. Stopping an acquisition also runs any pending fast conversion stored per camera by
 * setFastConvert.
 */
package modules;

import sydeDor.CameraInfo;
import sydeDor.CameraWorkerInterface;

import esa.neliota.external.MetInfo;
import esa.neliota.external.MultiLogger;
import esa.neliota.external.TelescopeCoords;
import esa.neliota.external.TelescopeStatus;
import esa.neliota.observation.MetLogger;
import esa.neliota.observation.TelWorker;
import esa.neliota.observation.TimeSyncer;
import esa.neliota.utilities.Declination;
import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.HourAngle;
import esa.neliota.utilities.NeliotaSystem;
import esa.neliota.utilities.RightAscension;
import esa.neliota.utilities.TimePoint;

import gui.KryoneriGuiObservation;

import java.awt.Desktop;
import java.io.File;
import java.util.Locale;

public class ObservationManager {

	private int imgWidth, imgHeight;

	public TelWorker telWorker;	

	public CameraWorkerInterface camWorker;
	
	public MetLogger metLogger;

	public StorageWorker stoWorker;
	
	public TimeSyncer timeSyncer;

	/**
	 * Each message is written only by its own data method and stays null until that method has
	 * polled a present worker.
	 */
	private String telUpdateMessage, camUpdateMessage,
		stoUpdateMessage, metUpdateMessage, gpsUpdateMessage;

	public KryoneriGuiObservation obsgui;

	public MultiLogger logger;

	/**
	 * convertAcquired is true while at least one argument array is pending; an empty array means
	 * that camera has nothing to convert.
	 */
	private boolean convertAcquired = false;
	/**
	 * When set, each array holds a chunk name, output directory and prefix as Strings, then a
	 * Boolean reverse-reading flag, as the casts in launchFramesConversion require.
	 */
	private Object[] convertCameraArgs1 = new Object[0];
	private Object[] convertCameraArgs2 = new Object[0];
	
	public ObservationManager() {
		
	}

	public void assignLogger(MultiLogger iLogger) {
		logger = iLogger;
	}

	public void assignGui(KryoneriGuiObservation iGui) {
		obsgui = iGui;
	}

	private void logMessage(String message) {		
		if (logger != null)
			logger.logMessage(message);
	}

	private void logException(Exception e, String message) {
		if (logger != null)
			logger.logException(e, message);
	}

	public String[] getTelescopeDataStr() {

		String emptyStr = " ";

		// Fifteen display slots in fixed order: RA, Dec, hour angle, the two HADec2AzAlt results,
		// airmass, the two rates, epoch, date, time, sidereal time and three status strings.
		final int nElem = 15;

		String[] data = new String[nElem];

		for (int i = 0; i < nElem; i++)
			data[i] = emptyStr;

		if (telWorker != null) {

			try {
				// A status refresh must succeed before the coordinates and status are retrieved; a
				// non-zero code nulls the whole array.
				int updateOK = telWorker.updateStatus();

				if (updateOK == 0) {

					// get current status
					TelescopeCoords coords = telWorker.retrieveCoords();
					TelescopeStatus status = telWorker.retrieveStatus();

					TimePoint now = NeliotaSystem.getCurrentDateTime();
					
					// If either object is missing the whole array is dropped, and the message
					// names what was missing, for example "TEL update : NULL coordinates status"
					// when both are null.
					if ((coords != null) && (status != null)) {

						data[0] = new RightAscension(coords.RA, false)
								.toStringFormatted();
						data[1] = new Declination(coords.DEC).toStringFormatted();
						data[2] = new HourAngle(coords.HA).toStringFormatted();

						double[] azalt = TelescopeCoords.HADec2AzAlt(
								coords.HA, coords.DEC,
								37.971944);

						// Locale.ENGLISH keeps a dot as the decimal separator on any system
						// locale, for example 12.345678 and not 12,345678.
						data[3] = String.format(Locale.ENGLISH, "%.6f",
								azalt[0]);
						data[4] = String.format(Locale.ENGLISH, "%.6f",
								azalt[1]);

						data[5] = String.format(Locale.ENGLISH, "%.4f",
								coords.airmass);

						data[6] = String.format(Locale.ENGLISH, "%.6f",
								coords.raRate);
						data[7] = String.format(Locale.ENGLISH, "%.6f",
								coords.decRate);

						// For example, an epoch of 2000 is formatted as "2000.0"; the width of 5
						// pads only shorter values.
						data[8] = String.format(Locale.ENGLISH,
								"%5.1f", coords.epoch);

						data[9] = now.date.toString("-");

						data[10] = now.time.toString();

						data[11] = new RightAscension(coords.siderealTime,
								false).toStringFormatted();
						
						data[12] = status.toString_StatL();
						data[13] = status.toString_StatH();
						data[14] = status.toString_StatLH();						

						telUpdateMessage = "";
					} else {					
						
						data = null;																								
						
						telUpdateMessage = "TEL update : NULL";
						
						if (coords == null) telUpdateMessage += " coordinates";
						if (status == null) telUpdateMessage += " status";											
					}
				} else {					
					
					data = null;
					
					telUpdateMessage = "TEL update : Error : " +
							telWorker.getMessage();					
				}

			} catch (Exception e) {			
				
				// String concatenation turns a null exception message into the text "null".
				telUpdateMessage = "TEL update : Exception : " + e.getMessage();
				
				e.printStackTrace();
				
				data = null;						
			}
		}

		return data;
	}
	
	public String getTelescopeUpdateMessage() {
		return telUpdateMessage;
	}

	public String[] getCameraDataStr() {

		// An absent camera yields an empty array, not blanks, so the caller gets no fields at all.
		String[] data = new String[0];

		if (camWorker == null)
			return data;

		// do the update
		try {

			// If the camera already reports itself updated, polling is skipped and the last stored
			// status is shown.
			boolean isCamUpdated = camWorker.isUpdated();

			// only update the camera if it hasn't been updated since
			// the last time; otherwise the last-updated status is used
			if (!isCamUpdated) {

				int updateOK = camWorker.updateStatus();

				if (updateOK != 0) {
					data = null;
					
					camUpdateMessage = "CAM update : Error : " +
							camWorker.getMessage();										
				} else
					isCamUpdated = true;
			}

			// if update ok, or camera already updated
			if (isCamUpdated) {

				CameraInfo info = camWorker.getStatus();

				if (info != null)
					data = info.toStrings();
				else {
					data = null;
					
					// The generic text is used only when no earlier camera message exists, so an
					// older error text is kept.
					if (camUpdateMessage == null || camUpdateMessage.length() == 0)
						camUpdateMessage = "CAM update : Error : Could not get updated status correct. Debug the application.";					
				}
			}
		} catch (Exception e) {
			data = null;
			
			camUpdateMessage = "CAM update : Exception : " + e.getMessage();			
		}

		return data;
	}
	
	public String getCameraUpdateMessage() {
		return camUpdateMessage;
	}

	public String[] getStorageDataStr() {

		String emptyStr = " ";
		final int nElem = 6;

		String[] data = new String[nElem];

		for (int i = 0; i < nElem; i++) {
			data[i] = emptyStr;
		}

		if (stoWorker != null) {

			try {
				String primary = stoWorker.getPrimaryVolume();
				String secondary = stoWorker.getSecondaryVolume();

				data[0] = primary;
				// Sizes are shown with two decimals and a GB suffix; the second argument is passed
				// through to the storage worker unchanged.
				data[1] = String.format(Locale.ENGLISH, "%.2f GB",
						stoWorker.getVolumeTotalSpace(primary, 3));
				data[2] = String.format(Locale.ENGLISH, "%.2f GB",
						stoWorker.getVolumeUsableSpace(primary, 3));
				data[3] = secondary;
				data[4] = String.format(Locale.ENGLISH, "%.2f GB",
						stoWorker.getVolumeTotalSpace(secondary, 3));
				data[5] = String.format(Locale.ENGLISH, "%.2f GB",
						stoWorker.getVolumeUsableSpace(secondary,
								3));

				stoUpdateMessage = "";
			} catch (Exception e) {
				data = null;
				
				stoUpdateMessage = "STO update : Exception : " + e.getMessage();
			}
		}

		return data;
	}

	public String getStorageUpdateMessage() {
		return stoUpdateMessage;
	}
	
	public String[] getGpsDataStr() {
		String emptyStr = " ";
		
		final int nElem = 6;
		
		String[] data = new String[nElem];
		
		for (int i = 0; i < nElem; i++)
			data[i] = emptyStr;
		
		if (timeSyncer != null) {
			try {

				// Unlike the other workers, the time syncer reports success as a boolean, not as a
				// zero return code.
				boolean updateOK = timeSyncer.update();			

				if (updateOK)
				{
					data[0] = timeSyncer.getRefID();
					data[1] = String.format(Locale.ENGLISH,"%.3f ms", timeSyncer.getDelay());
					data[2] = String.format(Locale.ENGLISH,"%.3f ms", timeSyncer.getJitter());
					data[3] = String.format(Locale.ENGLISH,"%.3f ms", timeSyncer.getOffset());
					
					// the last two fields are left blank
					data[4] = emptyStr;
					data[5] = emptyStr;
															
					gpsUpdateMessage = "";
				} else {

					data = null;
					
					gpsUpdateMessage = "GPS update : Error : " +
							timeSyncer.getMessage();
				}
				
			} catch (Exception e) {
				data = null;
				
				// This text uses the syncer's own message, not the exception's message.
				gpsUpdateMessage = "GPS update : Exception : " + timeSyncer.getMessage();				
			}
		}
		
		return data;
	}
	
	public String getGpsUpdateMessage() {
		return gpsUpdateMessage;
	}

	public String[] getMeteoDataStr() {
		String emptyStr = " ";
		
		final int nElem = 6;
		
		String[] data = new String[nElem];
		
		for (int i = 0; i < nElem; i++)
			data[i] = emptyStr;
		
		if (metLogger != null) {

			try {
				int updateOK = metLogger.updateInfo();

				if (updateOK == 0) {

					MetInfo info = metLogger.getInfo();

					if (info != null) {
						// The index advances once per field, so the six values fill all six slots
						// in order.
						int i = 0;
						data[i++] = String.format(Locale.ENGLISH,
								"%.1f \u00b0C", info.temperature);
						// The cast truncates before formatting, so a humidity of 7.9 shows as
						// "07%".
						data[i++] = String.format(Locale.ENGLISH,
								"%02d%%", (int) info.humidity);
						data[i++] = String.format(Locale.ENGLISH,
								"%.1f hPa", info.airPressure);

						data[i++] = String.format(Locale.ENGLISH,
								"%.1f km/h", info.windAvgSpeed);
						data[i++] = info.getWindDirectionStr();

						data[i++] = info.dateUpd.toString() + " "
								+ info.timeUpd.toString();

						metUpdateMessage = "";
					} else {
						data = null;
						
						metUpdateMessage = "MET update : NULL info";
					}
				} else {

					data = null;
					
					metUpdateMessage = "MET update : Error : " +
							metLogger.getMessage();
				}

			} catch (Exception e) {
				
				metUpdateMessage = "MET update : Exception : " + e.getMessage();									
				
				data = null;
			}
		}

		return data;
	}
	
	public String getMeteoUpdateMessage() {
		return metUpdateMessage;
	}

	/**
	 * Only the telescope and camera are closed here; the storage, GPS and weather workers are left
	 * assigned. Each closed worker is set to null, so a second call skips it.
	 */
	public void closeSystems() {

		if (telWorker != null) {
			logMessage("Closing connection to the Telescope...");

			int telClose = telWorker.close();

			if (telClose != 0)
				logMessage("Warning - Could not close connection normally : "
						+ telWorker.getMessage());

			telWorker = null;
		}

		if (camWorker != null) {
			logMessage("Closing connection to the Camera system...");

			// Acquisition is stopped before disconnecting, and a failure at either step is only
			// logged, so the disconnect still runs.
			int stop = camWorker.stopCameraAcquisition();
			if (stop != 0)
				logMessage("Warning - Could not stop acquisition : "
						+ camWorker.getMessage());

			int closeConn = camWorker.disconnect();

			if (closeConn != 0)
				logMessage("Warning - Could not close connection normally : "
						+ camWorker.getMessage());

			camWorker = null;
		}
		
		if ((obsgui != null) && (obsgui.cameraGui != null))
			obsgui.cameraGui.closeDisplay();

	}

	public void startAcquisitionActions() {
		startDisplay();
	}

	public void stopAcquisitionActions() {
		
		// The display is stopped before any conversion starts.
		stopDisplay();
		
		launchConversion();
	}
	
	private void launchConversion() {
		
		// Camera 0's arguments are converted first and then the second camera's. Each slot is
		// cleared after its conversion, which drops the flag once both slots are empty.
		if (convertAcquired) {
			
			if (convertCameraArgs1.length > 0) {
				launchFramesConversion(convertCameraArgs1);
				clearFastConvert(0);
			}
			
			if (convertCameraArgs2.length > 0) {
				launchFramesConversion(convertCameraArgs2);
				clearFastConvert(1);
			}
		}
	}
	
	// Convert a particular chunk
	private void launchFramesConversion(Object[] args) {
		
		if (args.length == 0){
			logMessage("Cannot launch conversion. The arguments have not been set.");
		} else {
			
			try {
				logMessage("Launching conversion : " +
						args[0] + "\n" +
						"Directory " + args[1] + 
						" prefix " + args[2] +
						" rev = " + args[3]);
				
				FitsConverter conv = new FitsConverter(logger);
				
				// A wrong type in any slot throws a ClassCastException, which is handled by the
				// catch below.
				conv.setReverseReading((Boolean) args[3]);
				
				int convok = conv.convertChunk((String) args[0],
					(String) args[1], (String) args[2]);
				
				if (convok == 0) {
					// The output directory is opened only when the conversion returns 0;
					// Desktop.getDesktop throws on platforms without desktop support, which the
					// catch below also handles.
					Desktop.getDesktop().open(new File((String)args[1]));
				}
				
			} catch (Exception e) {
				logMessage("Exception while launching conversion : " + ExceptionPrintWriter.printExceptionStackTrace(e));
				// Both slots are cleared. If the first camera's conversion fails, launchConversion
				// then finds the second slot empty and skips it.
				clearFastConvert();								
			}
			
		}
	}

	/**
	 * Each present worker is tried on its own, so one failure or exception does not stop the rest;
	 * all results are joined into a single log entry, one line each.
	 */
	public void exportMetadata(String directoryName) {
		
		String message = "";
		
		if (metLogger != null) {			
			try {
				
				boolean logMetOK = metLogger.logMeteoInfo(directoryName);
				
				if (logMetOK)
					message += "\nLogged meteo info to directory " + directoryName;
				else
					message += "\nCould not log meteo info to directory " + directoryName +
								" : " + metLogger.getMessage();				
			} catch (Exception e) {
				message += "\nException while logging meteo info : " + ExceptionPrintWriter.printExceptionStackTrace(e);				
			}
		}
		
		if (telWorker != null) {
			try {
				
				boolean logTelOK = telWorker.writeTelescopePosition(directoryName);
				
				if (logTelOK)
					message += "\nWrote telescope position to directory " + directoryName;						
				else
					message += "\nCould not write telescope position to directory " + directoryName +
								" : " + telWorker.getMessage();						
			} catch (Exception e) {
				message += "\nException while writing telescope position : " + ExceptionPrintWriter.printExceptionStackTrace(e);				
			}
		}
		
		if (camWorker != null) {
			try {
				
				boolean logCamOK = camWorker.exportAcquisitionInfo(directoryName);
				
				if (logCamOK)
					message += "\nWrote acquissition information to directory " + directoryName;						
				else
					message += "\nCould not write acquisition information to directory " + directoryName +
								" : " + camWorker.getMessage();						
			} catch (Exception e) {
				message += "\nException while writing acquisition information : " + ExceptionPrintWriter.printExceptionStackTrace(e);				
			}
		}
		
		logMessage(message);
	}		

	public void startDisplay() {

		try {	
						
			// A missing GUI or camera panel throws here and is logged, not passed to the caller.
			obsgui.cameraGui.startDisplay();
			
		} catch (Exception e) {
			
			e.printStackTrace();
			
			logException(e, "Exception while starting the display.");						
		}		
	}

	public void stopDisplay() {		

		try {
			obsgui.cameraGui.stopDisplay();
			
			obsgui.cameraGui.informStopAcquisition();			
		} catch (Exception e) {
			
			e.printStackTrace();
			
			logException(e, "Exception while stopping the display.");						
		}			
	}
	
	public void setFastConvert(int cameraId, Object[] args) {
		convertAcquired = true;
		
		// Camera id 0 fills the first slot; any other id fills the second.
		if (cameraId == 0) {
			convertCameraArgs1 = args;
		} else {
			convertCameraArgs2 = args;
		}
		
		// The logging reads four elements, so a shorter array throws after it has already been
		// stored.
		logMessage("Set fast conversion for camera " + cameraId +
				" File " + args[0] +
				" directory " + args[1] +
				" prefix " + args[2]
				+ " rev = " + args[3]);
	}
	
	public void clearFastConvert(int cameraId) {
		if (cameraId == 0) {
			convertCameraArgs1 = new Object[0];
			// The flag is cleared only when the other camera's slot is empty too.
			if (convertCameraArgs2.length == 0)
				convertAcquired = false;
		} else {
			convertCameraArgs2 = new Object[0];
			if (convertCameraArgs1.length == 0)
				convertAcquired = false;			
		}
		
		logMessage("Cleared conversion for camera " + cameraId);
	}
	
	public void clearFastConvert() {
		convertAcquired = false;
		convertCameraArgs1 = new Object[0];
		convertCameraArgs2 = new Object[0];
		logMessage("Cleared conversion for both cameras");
	}
}
