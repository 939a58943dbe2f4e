package sydeDor;

import esa.neliota.external.MultiLogger;
import esa.neliota.utilities.ROI;

/**
 * A basic interface for connections with a remote camera control
 *  system. A CameraWorkerInterface is responsible for communication 
 *  with a Camera program interface, in order to control the camera 
 *  connected to that interface. 
 * 
 * For accessing the camera system one must "Initialize" and "Open Camera System".
 * Upon "Open Camera System", all current HW parameters and settings are accessed 
 * and stored in "status" field.
 * For starting Acquisitions must "Start Acquisition", which will take 
 * into account all settings in the status field.
 * When finished must "Stop Acquisition".
 * After finishing acquisitions one must "Close Camera System" and finally
 * "Disconnect" (often automatically performed upon "Close Camera System"). 
 */
public interface CameraWorkerInterface {

	/**
	 * return code  for successful operation
	 */
	public int SUCCESS = 0;
	
	/**
	 * Failures are negative and SUCCESS is zero. Interface fields are implicitly public static
	 * final.
	 */
	public int UNRESOLVED_ERROR = -1;
	public int CONNECTION_FAILURE = -2;
	public int EXECUTION_FAILURE =  -3;
	
	/**
	 * Connection states are positive, so they never equal SUCCESS or an error code.
	 */
	public int NOT_CONNECTED = 2;
	public int CONNECTED = 1;
	

	/**
	 * the default filterID display text
	 */
	public String default_prefix = "Def_";

	/**
	 * Each constant carries a display label that can differ from its name, such as BIAS with "Bias
	 * (Min)".
	 */
	public static enum specialExposureModes {
		OBJECT		("Object"),
		BIAS 		("Bias (Min)"),
		FLAT 		("Flat"),
		AUTOFLAT 	("Auto Flat"),
		DARK 		("Dark");

		private final String descr;  

		specialExposureModes(String label){
			descr = label; 
		}
		
		/**
		 * Compares against the label, ignoring case, so equalsName("bias") is false and
		 * equalsName("bias (min)") is true.
		 */
		public boolean equalsName(String otherName){
			if ( this.descr.compareToIgnoreCase(otherName)==0 ) return true;
			else return false;
		}
		
		@Override
		public String toString(){
			return this.descr;
		}
		
		/**
		 * Returns constant names, not labels, which valueOf accepts. The array size is fixed at
		 * five, so extend it when adding a constant.
		 */
		public static String[] getOptions(){
			String str[] = new  String[5];
			str[0] = OBJECT.name();
			str[1] =  BIAS.name();
			str[2] = FLAT.name();
			str[3] = AUTOFLAT.name();
			str[4] = DARK.name();
			return str;
		}
	}
	
	

	// basic interface.

	/**
	 * Initialize accessing to the camera interface
	 * */
	public int initialise();
	/**
	 * closing connection to the camera interface
	 * */
	public int disconnect();


	/** basic camera system operation*/

	/**
	 * Open the camera system/video interfaces (Open Hardware)
	 * */
	public int openCameraSystem();

	/**
	 * Close camera system interface
	 * */
	public int closeCameraSystem();


	/**  Camera setup and operation  */


	public int assignFilter(String filterName);

	/**
	 * Start Acquisition of camera according to the settings of the status object
	 * */
	public int startCameraAcquisition();
	/**
	 * Stop  acquisitions of camera
	 * */
	public int stopCameraAcquisition();

	/**
	 * Acquire images
	 * */
	public int acquireNFrames(int nFrames);
	/**
	 * Acquire images for given time period
	 * */
	public int acquireFramesDuration(int duration) ;

	/**
	 * Acquire a sample and store it for later processing as flat sample
	 * */
	public int acquireFlatSample();

	/**
	 * Start recording of frames
	 * */
	public int startRecording(String directoryName, String filename);

	/**
	 * Set given value to camera exposure time 
	 * */
	public int setExposureTime(double exposureTime);

	/**
	 * Set minimum allowed value to cameras exposure time  
	 * */
	public int setMinimumExposureTime();


	/**
	 * Estimate the exposure time that brings the mean counts inside the sample ROI to the target level.
	 * Returns -100 if the ROI lies outside the image.
	 */
	public static double estimateFlatExposureTime(int img[], int width, int height, ROI sampleRoi, double currentExpTime, double target) {
		// The image is row-major, pixel (x, y) sits at x + y*width, and the ROI max bounds are
		// exclusive. With an exposure of 2.0, target 30000 and mean 10000, the result is 6.0.
		double meanCounts=0, sumCounts=0;
		double expTime=0;
		int n;
		
		try {
			for (int x=sampleRoi.xmin; x<sampleRoi.xmax; x++) 
				for (int y=sampleRoi.ymin; y<sampleRoi.ymax; y++){ 
					sumCounts += img[x+(y*width)];
				}

			n = sampleRoi.getWidth()*sampleRoi.getHeight();

			meanCounts = sumCounts/n;
			
			// Estimate new dt of interest 
			expTime =  currentExpTime*target/(meanCounts);

		} catch (ArrayIndexOutOfBoundsException e) {
			// Returned only when an index falls outside the image array.
			return -100;
		}
		return expTime;
	}

	/** Commands execution */


	/**
	 * execute a routine according to the given acquisition slot.
	 */
	public int executeSlot(CameraWorkerAcquisitionSlot slot);


	
	/** Camera information handling */

	/**
	 * Return if the camera status is updated
	 */
	public boolean isUpdated();
	/**
	 * Return if connection with camera is active
	 */
	public boolean isConnected();

	/**
	 * Return if the camera is acquiring images
	 */
	public boolean isAcquiring();
	
	/**
	 * acquire and store updated camera status
	 */
	public int updateStatus();

	

	/**
	 * return the status object holding CameraStatus info
	 */
	public CameraInfo getStatus();

	/**
	 * Get logger message
	 */
	public String getMessage();

	/**
	 * get number of camera devices
	 */
	public int getNumberOfCameras();

	/**
	 * Return a new acquired image, if available.
	 * */
	public int[] getImage();

	/**
	 * Return a two images, one from each of the two camera devices, 
	 * if available.
	 * */
	public int[][] getImages();


	/**
	 * returns the x y dimensions of the image based on the different settings
	 * */
	public int[] getImageDimension();



	/**
	 * Logger used by logMessage, logWarning and logError.
	 */
	public void attachLogger(MultiLogger logger);


	/**
	 * log modules-prefixed messages
	 */
	public void logMessage(String message);

	/**
	 * log modules-prefixed warnings
	 */
	public void logWarning(String warning);

	/**
	 * log modules-prefixed Errors
	 */
	public void logError(String error);

	/**
	 * Values are stored for exportAcquisitionInfo.
	 */
	public void setObservationInfo(String observer, String target, String program, String comment);
	
	/**
	 * Export to a text file the general observation info (observer, target, program)  and the current camera status
	 */
	public boolean exportAcquisitionInfo(String fullPath);
	
}
