/*
 * Wraps the camera interface it extends with self-test routines, a live display of the two filter
 * cameras (labelled RED and NIR) and a routine that samples frame means. Each public test or
 * control method calls the superclass, turns the resulting code into readable text in the shared
 * message field, and returns 0 on success or a non-zero code. Frames fetched from the superclass
 * may be flipped vertically, are kept in redFrame and nirFrame, are pushed to the display window,
 * and are later read by sampleMean and getFrameByFilter. startCameraAcquisition sets the acquiring
 * flag and starts a background loop that refreshes the frames on each tick; stopCameraAcquisition
 * clears the flag, and closeFramesDisplay ends the loop.
 */
package esa.neliota.observation;

import esa.neliota.external.CamIF;
import esa.neliota.external.CameraStatus;
import esa.neliota.external.OdStoIF;
import esa.neliota.observation.gui.CameraDisplayFrame;

import java.util.ArrayList;

public class CamWorker extends CamIF
{
	/**
	 * Selects the display scale and central ROI setup in changeDisplayScale; none goes to the
	 * default branch.
	 */
	public enum ObservType {moon, star, dark, flat, none};
	
	private CamWorkerFrame cwFrame;
	private CameraDisplayFrame display;
	/**
	 * Address and port are passed to the superclass init by initialise and have no setter.
	 */
	private String IP = new String("127.0.0.1");
	private int port = 3456;
	/**
	 * Holds the text result of the most recent operation and is overwritten by most public
	 * methods; updateMessage only receives a copy in updateStatus.
	 */
	private String message;
	private String updateMessage;
	private boolean acquiring;
	private boolean displayOn;
	private DisplayThreadRoutine displayThreadRoutine;
	private Thread displayThread;
	private int displayTimeIntervalMillis;
	private int framesCounter;
	private String serialR;
	private String serialI;
	private int[] redFrame;
	private int[] nirFrame;
	/**
	 * Vertical flip switches read by displayNewFrames; with these values only the NIR frame is
	 * mirrored.
	 */
	private boolean reverseRedVert = false;
	private boolean reverseNirVert = true;
	
	/**
	 * Keep the raw, unflipped buffer last used as the source of a flip.
	 */
	private int[] auxRedFrame;
	private int[] auxNirFrame;
	/**
	 * Half-sizes are added on both sides with inclusive bounds, so the sampled window is 601 by
	 * 501 pixels and the frame must be at least that large.
	 */
	private int sampleWidth = 600;	//it would be better to used the star ROI 
	private int sampleHeight = 500;
	/**
	 * Set when the first camera's serial starts with "SFT" in testCameraStatus, or through
	 * setSimulated; switches sampleMean to scaled output.
	 */
	private boolean simulated;
	private boolean hasFrames;
	
	/**
	 * Starts with the display off and a one-second refresh interval; nothing connects until
	 * initialise is called.
	 */
	public CamWorker()
	{
		super();
		cwFrame = null;
		message = new String();
		acquiring = false;
		displayThreadRoutine = null;
		displayTimeIntervalMillis = 1000;
		framesCounter = 0;
		serialR = new String();
		serialI = new String();
	}
	
	public void displayTestFrame()
	{
		cwFrame = new CamWorkerFrame(this);
		cwFrame.setVisible(true);
	}
	
	public int initialise()
	{
		return super.init(IP, port);
	}
	
	/**
	 * A code of -4 is reported as an unparseable reply with the raw last response appended, and
	 * any other non-zero code goes through getCodeString; the code is returned unchanged.
	 */
	public int updateStatus()
	{
		int update = super.updateStatus();
		if (update != 0)
		{
			if (update == -4)
			{
				message = "Could not parse status response " + getLastResponse();
			}
			else
			{
				message = "Error while updating status: " + super.getCodeString(update);
			}
		}
		else
		{
			message = "Updated status successfully.";
		}
		updateMessage = new String(message);
		return update;
	}
	
	public String getLastResponse()
	{
		return (new String(lastCommandResponse));
	}
	
	public String getMessage()
	{
		return new String(message);
	}
	
	/**
	 * Success needs only a non-null status list; the serial check looks at the first camera in the
	 * list only.
	 */
	public int testCameraStatus()
	{
		ArrayList<CameraStatus> status = super.getCameraStatus();
		if (status == null)
		{
			message = "Test camera status updating: failure.";
			message += "\n";
			message += "Error descrioption: " + super.getMessage();
			return -1;
		}
		else
		{
			message = "Test camera status updating: success.";
			CameraStatus stat = status.get(0);
			if (stat.serial.startsWith("SFT"))
			{
				simulated = true;
			}
			return 0;
		}
	}
	
	/**
	 * Round-trip test: reads the first camera's exposure time, sets it 0.1 higher, reads it back
	 * and compares within 1e-6, e.g. 0.2 read, 0.3 set, 0.3000004 passes and 0.31 fails.
	 */
	public int testExposureTimeSetting()
	{
		int statOK = -1;
		double err = 1E-6;
		ArrayList<CameraStatus> status = super.getCameraStatus();
		if (status == null)
		{
			message = "Test camera exposure time setting: failure (status update before setting)";
			message += "\n";
			message += "Error operator_class: " + super.getMessage();
			return -1;
		}
		double expTime = status.get(0).exposureTime;
		if (expTime <= err)
		{
			message = "Test camera exposure time setting: failure (exposure time does not have a positive value).";
			return -1;
		}
		double offset = 0.1;
		double newExpTime = expTime + offset;
		// The new exposure time is left in place after the test; nothing restores the earlier
		// value.
		int setOK = super.setExposureTime(newExpTime);
		if (setOK != 0)
		{
			message = "Test camera exposure time setting: failure (set error) - " + super.getMessage();
			return setOK;
		}
		status = super.getCameraStatus();
		if (status == null)
		{
			message = "Test camera exposure time setting: failure (status update after setting)";
			return -1;
		}
		double finalExpTime = status.get(0).exposureTime;
		if (Math.abs(finalExpTime - newExpTime) < err)
		{
			message = "Test camera exposure time setting: success.";
			statOK = 0;
		}
		else
		{
			message = "Test camera exposure time setting: failure (final value = " + finalExpTime + " does not match with the value attempted to set = " + newExpTime;
			statOK = -1;
		}
		return statOK;
	}
	
	public int testCameraAcquisitionSetup()
	{
		int setupOK = super.setupAcquisition();
		if (setupOK != 0)
		{
			message = "Test camera acquisition setup: failure - " + super.getMessage();
		}
		else
		{
			message = "Test camera acquisition setup: success.";
		}
		return setupOK;
	}
	
	/**
	 * Creates both directories, records one frame into them with prefix "test", stops recording
	 * and requires at least one file in each directory; earlier failures return before recording
	 * starts.
	 */
	public int testCameraAcquisition(String testDirectory_R, String testDirectory_I)
	{
		String testPrefix = new String("test");
		message = new String();
		OdStoIF storage = new OdStoIF();
		boolean mkDirOK = storage.createDirectory(testDirectory_R);
		if (!mkDirOK)
		{
			message = "Test camera acquisition: failure - Could not create test directory " + testDirectory_R;
			return -1;
		}
		else
		{
			message = "Test camera acquisition: created successfully test directory " + testDirectory_R;
		}
		mkDirOK = storage.createDirectory(testDirectory_I);
		if (!mkDirOK)
		{
			message = "Test camera acquisition: failure - Could not create test directory " + testDirectory_I;
			return -1;
		}
		else
		{
			message = "Test camera acquisition: created successfully test directory " + testDirectory_I;
		}
		int setupRecOK = super.startRecording(testDirectory_R, testDirectory_I, testPrefix);
		if (setupRecOK != 0)
		{
			message = "Test camera acquisition: failure - Could not start recording. " + super.getMessage();
			return -1;
		}
		else
		{
			message = "Test camera acquisition: started recording.";
		}
		int acquireOK = super.acquireNFrames(1);
		if (acquireOK != 0)
		{
			message = "Test camera acquisition: failure - Could not acquire frames. " + super.getMessage();
			// Recording is stopped on both outcomes of the acquisition, so a failed acquire does
			// not leave it running.
			super.stopRecording();
			return -1;
		}
		else
		{
			message = "Test camera acquisition: acquired frames.";
			super.stopRecording();
		}
		ArrayList<String> contents_R = storage.GetContents(testDirectory_R);
		ArrayList<String> contents_I = storage.GetContents(testDirectory_I);
		if (contents_R == null || contents_R.size() == 0)
		{
			message = "Test camera acquisition: failure - Did not find any files in R.";
			return -1;
		}
		else if (contents_I == null || contents_I.size() == 0)
		{
			message = "Test camera acquisition: failure - Did not find any files in I.";
			return -1;
		}
		else
		{
			// On success the message lists every file found in R and then in I, followed by the
			// success text.
			message = "Found files: ";
			for (int i = 0; i < contents_R.size(); i++)
			{
				message += (" " + contents_R.get(i));
			}
			for (int i = 0; i < contents_I.size(); i++)
			{
				message += (" " + contents_I.get(i));
			}
			message += "Test camera acquisition: success.";
		}
		return 0;
	}
	
	
	/**
	 * Has the superclass fill the inherited camFrameBuffers and returns that list itself; on a
	 * non-zero code it sets message and returns null.
	 */
	private ArrayList<int[]> getAcquiredFrameBuffers()
	{
		int getBuffersOK = getCameraAcquiredFrameBuffers();
		if (getBuffersOK != 0)
		{
			message = "Could not get acquired buffers. Error code : " + getBuffersOK;
			return null;
		}
		else
		{
			return camFrameBuffers;
		}
	}
	
	/**
	 * Reads one frame from the first ".dat" file whose name contains filterIdentifier into a
	 * width*height buffer; returns null if no file matches or if opening or reading fails.
	 */
	public int[] loadRecorderTestFrame(String directory, String filterIdentifier, int imageSizeBytes, int width, int height)
	{
		OdStoIF storage = new OdStoIF();
		//Read the contents of test directory. Select a file whose name contains the filterIdentifier string
		ArrayList<String> imgFiles = storage.GetContentsByExtension(directory, ".dat");
		String targetFile = null;
		for (int i = 0; i < imgFiles.size(); i++)
		{
			if (imgFiles.get(i).contains(filterIdentifier))
			{
				// The file name is appended to directory with no separator, so directory must
				// already end with one.
				targetFile = directory + imgFiles.get(i);
				break;
			}
		}
		if (targetFile != null)
		{
			int [] buffer = new int[width*height];
			int openOK = storage.OpenFramesReader(targetFile, imageSizeBytes, width*height, 5*4);
			if (openOK == 0)
			{
				int readOK = storage.ReadFrame(buffer);
				if (readOK != 0)
				{
					buffer = null;
				}
				storage.CloseFramesReader();
				return buffer;
			}
		}
		return null;	
	}
	
	/**
	 * Deletes each directory recursively if it exists; missing ones are skipped.
	 */
	public void clearTestProducts(String directory_R, String directory_I)
	{
		OdStoIF storage = new OdStoIF();
		if (storage.directoryExists(directory_R))
		{
			storage.deleteDirectory(directory_R, true);
		}
		if (storage.directoryExists(directory_I))
		{
			storage.deleteDirectory(directory_I, true);
		}
	}
	
	/**
	 * Fails with -1 if the status update fails or neither filter has status; otherwise it sets
	 * displayOn, which the display loop checks, and resets the counter so the labels show only
	 * serials until the next frame.
	 */
	public int initialiseCameraDisplay()
	{
		framesCounter = 0;
		int updateOK = updateStatus();
		if (updateOK != 0)
		{
			message = "Could not get status from Camera Worker. Will not initialise the frames display.";
			message += "\n";
			message += "Error operator_class: " + super.getMessage();
			return -1;
		}
		CameraStatus statR = super.getCameraStatusByFilter("RED");
		CameraStatus statI = super.getCameraStatusByFilter("NIR");
		int width = -1;
		int height = -1;
		if (statR == null && statI == null)
		{
			message = "Could not get status for either camera. Will not initialise the frames display.";
			return -1;
		}
		if (statR != null)
		{
			width = statR.width;
			height = statR.height;
		}
		else
		{
			width = statI.width;
			height = statI.height;
		}
		// One width and height is used for the panel, taken from RED when present and otherwise
		// from NIR.
		display = new CameraDisplayFrame();
		display.initializeDisplayPanel(width, height);
		if (statR != null)
		{
			serialR = new String(statR.serial);
		}
		else
		{
			serialR = new String();
		}
		if (statI != null)
		{
			serialI = new String(statI.serial);
		}
		else
		{
			serialI = new String();
		}
		this.updateCameraLabels();
		display.setVisible(true);
		displayOn = true;
		return 0;
	}
	
	/**
	 * displayOn is cleared first so the display loop exits at its next check, then the loop gets
	 * up to 2 s to finish before the window is disposed; the refresh threads it spawned are not
	 * joined.
	 */
	public void closeFramesDisplay()
	{
		displayOn = false;
		try 
		{
			if (displayThread != null)
			{
				displayThread.join(2000);
			}
		}
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		displayThread = null;
		displayThreadRoutine = null;
		if (display != null)
		{
			display.setVisible(false);
			display.dispose();
			display = null;
		}
	}
	
	/**
	 * Creates the display again if it is missing; on failure it returns with message already set
	 * by initialiseCameraDisplay.
	 */
	public void displayNewFrames()
	{
		if (display == null)   //can't plot because the display wasn't initialised, 
		{
			int initDisplayOK = this.initialiseCameraDisplay();  //or the recent attempt to reinitialise it didn't succeed
			if (initDisplayOK != 0)
			{
				return; //message is already defined at this point.
			}
		}
		
		ArrayList<int[]> buffers = this.getAcquiredFrameBuffers();
		if (buffers != null && buffers.size() > 0)
		{
			if (buffers.size() == 0)
			{
				message = "Did not receive any frames for display. ";
			}
			// Buffers are matched to filters by their position in the status list; an index past
			// the buffer count keeps that filter's previous frame.
			int idxR = super.getCameraStatusIndexByFilter("RED");
			int idxI = super.getCameraStatusIndexByFilter("NIR");
			if (idxR != -1 && idxR < buffers.size())
			{
				if (reverseRedVert == true)
				{
					auxRedFrame = buffers.get(idxR);
					int[] flipped = new int[auxRedFrame.length];
					int w = camStatus.get(idxR).width;
					int h = camStatus.get(idxR).height;
					for (int x = 0; x < w; x++)
					{
						for (int y = 0; y < h; y++)
						{
							// Output row y takes input row h-1-y, e.g. with w=4 and h=3, output
							// index 1 (x=1, y=0) comes from input index 1+2*4=9.
							flipped[x + y * w] = auxRedFrame[x + (h - y - 1) * w];
						}
					}
					redFrame = flipped;
				}
				else
				{
					redFrame = buffers.get(idxR);
				}
			}
			if (idxI != -1 && idxI < buffers.size())
			{
				if (reverseNirVert == true)
				{
					auxNirFrame = buffers.get(idxI);
					int[] flipped = new int[auxNirFrame.length];
					int w = camStatus.get(idxI).width;
					int h = camStatus.get(idxI).height;
					for (int x = 0; x < w; x++)
					{
						for (int y = 0; y < h; y++)
						{
							flipped[x + y * w] = auxNirFrame[x + (h - y - 1) * w];
						}
					}
					nirFrame = flipped;
				}
				else
				{
					nirFrame = buffers.get(idxI);
				}
			}
			// A filter that got no buffer this time passes its earlier frame, or null if it has
			// none yet.
			display.updateFrames(redFrame, nirFrame);
			// The counter grows only when frames reached the display and appears in both labels.
			framesCounter++;
			this.updateCameraLabels();
		}
		else
		{
			System.out.println("Could not parse the frame buffers.");
		}
	}

	/*
	 * Acquire one frame and return the mean values of the central region of the R and I frames,
	 * followed by the exposure time
	 */
	public double[] sampleMean()
	{
		// An acquisition failure returns three zeros, while a status lookup failure below returns
		// null, so callers must handle both.
		double[] means = new double[3];
		int acqOK = super.acquireNFrames(1);
		if (acqOK != 0)
		{
			message = "Could not acquire an image for sampling the mean value of the flat images : " + this.getMessage();
			means[0] = 0;
			means[1] = 0;
			means[2] = 0;
			return means;
		}
		// displayNewFrames stores the new frame in redFrame and nirFrame, which the sums below
		// read; if it gets no buffers, the previous frames are sampled.
		this.displayNewFrames();	// the frame just acquired is the one to sample
		
		double meanR = 0;
		double meanI = 0;
		double exposureTime = 0;
		CameraStatus statR = null;
		CameraStatus statI = super.getCameraStatusByFilter("NIR");
		if (redFrame != null)
		{
			statR = super.getCameraStatusByFilter("RED");
			if (statR == null)
			{
				message = "Could not get status from R camera.";
				return null;
			}
			exposureTime = statR.exposureTime;
			int w = statR.width;
			int h = statR.height;
			// Example: w=1000 and h=800 give x from 200 to 800 and y from 150 to 650, so
			// n=601*501=301101 pixels.
			int x1 = w / 2 - sampleWidth / 2;
			int x2 = w / 2 + sampleWidth / 2;
			int y1 = h / 2 - sampleHeight / 2;
			int y2 = h / 2 + sampleHeight / 2;
			double sumR = 0;
			for (int x = x1; x <= x2; x++)
			{
				for (int y = y1; y <= y2; y++)
				{
					sumR += (double)redFrame[x + y * w];
				}
			}
			int n = (x2 - x1 + 1) * (y2 - y1 + 1);
			meanR = sumR/n;
		}
		if (nirFrame != null)
		{
			statI = super.getCameraStatusByFilter("NIR");
			if (statI == null)
			{
				message = "Could not get status from I camera.";
				return null;
			}
			// When both frames exist, exposureTime ends up as the NIR value because this
			// overwrites the RED one.
			exposureTime = statI.exposureTime;
			int w = statI.width;
			int h = statI.height;
			int x1 = w / 2 - sampleWidth / 2;
			int x2 = w / 2 + sampleWidth / 2;
			int y1 = h / 2 - sampleHeight / 2;
			int y2 = h / 2 + sampleHeight / 2;
			double sumI = 0;
			for (int x = x1; x <= x2; x++)
			{
				for (int y = y1; y <= y2; y++)
				{
					sumI += (double)nirFrame[x + y * w];
				}
			}
			int n = (x2 - x1 + 1) * (y2 - y1 + 1);
			meanI = sumI/n;
		}
		
		// Each mean is scaled by exposureTime/0.2 and a fixed coefficient, e.g. meanR 100 at 0.4 s
		// gives 100*2*2.5=500 in means[0].
		if (this.simulated == true)
		{
			double Rcoeff = 1.7;
			double Icoeff = 2.5;
			means[0] = meanR * exposureTime/0.2 * Icoeff;
			means[1] = meanI * exposureTime/0.2 * Rcoeff;
			means[2] = exposureTime;
		}
		else
		{
			means[0] = meanR;
			means[1] = meanI;
			means[2] = exposureTime;
		}
		return means;
	}
	
	/**
	 * Only after the superclass starts does it set the flag under the same lock isAcquiring uses,
	 * open the display if it is off, and start the loop thread once; the result ignores whether
	 * the display opened.
	 */
	public int startCameraAcquisition()
	{
		int startOK = super.startAcquisition();
		if (startOK != 0)
		{
			return startOK;
		}
		synchronized (this)
		{
			acquiring = true;
		}
		if (!displayOn)
		{
			this.initialiseCameraDisplay();
		}
		if (displayThreadRoutine == null)
		{
			displayThreadRoutine = new DisplayThreadRoutine();
			displayThread = new Thread(displayThreadRoutine, "Camera Display");
			displayThread.start();
		}
		return startOK;
	}
	
	/**
	 * The flag is cleared and the stop issued under this object's lock, so isAcquiring blocks
	 * until the stop call returns.
	 */
	public int stopCameraAcquisition()
	{
		int stopOK;
		synchronized (this)
		{
			acquiring = false;
			stopOK = super.stopAcquisition();
			if (stopOK != 0)
			{
				message = super.getMessage();
			}
		}
		return stopOK;
	}
	
	/**
	 * Each label is the serial plus " Frame: n" once a frame has been shown; the display must
	 * already exist.
	 */
	private void updateCameraLabels()
	{
		String strR = serialR;
		String strI = serialI;
		if (framesCounter > 0)
		{
			strR += (new String(" Frame: " +  framesCounter));
			strI += (new String(" Frame: " +  framesCounter));
		}
		display.setCameraLabel(strR, "RED");
		display.setCameraLabel(strI, "NIR");
	}

	public void setDisplayTimeInterval(int millis)
	{
		displayTimeIntervalMillis = millis;
	}
	
	/**
	 * Example: 5 fps gives 200 ms and is accepted, while 10 fps gives exactly 100 ms and is
	 * ignored; zero or negative rates are ignored or cast to a huge interval.
	 */
	public void setDisplayTimeRate(double rate)  //rate, in number of frames per second
	{
		double interval  = 1000.0 / rate;
		if (interval > 100)  //don't allow more rapid refresh; values that are too small are ignored
		{
			displayTimeIntervalMillis = (int)interval;
		}
	}
	
	private boolean isAcquiring()
	{
		boolean ret;
		synchronized (this)
		{
			ret = acquiring;
		}
		return ret;
	}
	
	private boolean hasConnection()
	{
		return super.isConnected();
	}
	
	/**
	 * On each tick while connected and displayOn, starts a new thread to run displayNewFrames if
	 * acquiring, then sleeps; the loop does not wait for these threads, so refreshes may overlap.
	 */
	class DisplayThreadRoutine implements Runnable
	{
	    public void run()
	    {
	    	while (hasConnection() && displayOn)
	    	{
	    		if (isAcquiring())
	    		{
		    		Thread singleDisplayThread = new Thread()
		    		{
		    			public void run()
		    			{
		    				displayNewFrames();
		    			}
		    		};
		    		singleDisplayThread.start();

	    		}
	    		try 
				{
					// The interval is read on every tick, so a new setting takes effect at the
					// next sleep.
					Thread.sleep(displayTimeIntervalMillis);
				}
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}	
	    	}
	    }
	}
	
	/**
	 * Requires the display to exist; only star sets up the central ROI, and every other type
	 * clears it.
	 */
	public void changeDisplayScale(ObservType type)
	{
		switch (type)
		{
			case moon:
				display.clearCentralRoi();
				display.changeDisplayScale(13);
				break;
			case star:
				display.setupCentralRoi();
				display.changeDisplayScale(13);
				break;
			case dark:
				display.clearCentralRoi();
				display.changeDisplayScale(10);
				break;
			case flat:
				display.clearCentralRoi();
				display.changeDisplayScale(11);
				break;
			
			default:
				display.clearCentralRoi();
				display.changeDisplayScale(10);
				break;
		}
	}
	
	public void setMarginLinesDisplayEnabled(boolean enabled)
	{
		display.setDrawingHorizontalEnabled(enabled);
	}
	
	/**
	 * One switch controls both the circle drawing and the ROI count readout.
	 */
	public void setCenterCircleDisplayEnabled(boolean enabled)
	{
		display.setDrawingCircleEnabled(enabled);
		display.setCentralRoiCountDisplayEnabled(enabled);
	}
	
	/**
	 * Returns a copy of the latest stored frame for a filter name matched case-insensitively, or
	 * null for an unknown filter or no frame yet.
	 */
	public int [] getFrameByFilter(String filter)
	{
		int [] buf = null;
		if (filter.compareToIgnoreCase("RED") == 0)
		{
			if (redFrame != null)
			{
				synchronized (redFrame)
				{
					buf = new int[redFrame.length];
					System.arraycopy(redFrame, 0, buf, 0, redFrame.length);
				}
			}
		}
		else if (filter.compareToIgnoreCase("NIR") == 0)
		{
			if (nirFrame != null)
			{
				synchronized (nirFrame)
				{
					buf = new int[nirFrame.length];
					System.arraycopy(nirFrame, 0, buf, 0, nirFrame.length);
				}
			}
		}
		return buf;
	}
	
	public int closeCameraSystem()
	{
		// The display is closed first, so its loop has been told to stop before the superclass
		// closes the camera system.
		closeFramesDisplay();
		return super.closeCameraSystem();
	}
	
	public void setSimulated(boolean isSim)
	{
		simulated = isSim;
	}
	
	public boolean isSimulated()
	{
		return simulated;
	}
}
