package sydeDor;

import esa.neliota.utilities.ExceptionPrintWriter;

import gui.CameraDisplayFrame;
import gui.KryoneriGuiObservation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import modules.KOS;

/**
 * Base camera panel that owns the frame display window and the thread that refreshes it once per
 * interval.
 */
public abstract class KryoneriGuiObservCamera extends JPanel {
	
	protected JLabel lblTitle;
	
	private CameraWorkerAcquisitionSlot observationSlot ; 
	
	private CameraWorkerRecordingSlot recordingSlot ;
	
	protected CameraWorkerInterface camWorker = null;
	
	protected CameraDisplayFrame display = null;
	
	protected boolean displayOn = false, isDoubleCamera;
	
	private DisplayThreadRoutine  displayThreadRoutine = null;

	private Thread displayThread; 
	
	protected int framesCounter = 0;
	
	private int displayTimeIntervalMillis = 1000;  // displaying time interval in milliseconds
	
	protected Dimension pnlSize ;
	
	protected boolean isRecording;
	
	/**
	 * Minimum, maximum and preferred size are all set to the same value, so layout managers cannot
	 * resize the panel.
	 */
	public KryoneriGuiObservCamera(int w, int h){
		this.pnlSize = new Dimension(w,h);
		this.setMinimumSize(this.pnlSize);
		this.setMaximumSize(this.pnlSize);
		this.setPreferredSize(this.pnlSize);
		
		this.createPanelComponents();
		this.placePanelComponents(); 
	}
	
	private void createPanelComponents(){
		this.lblTitle = KryoneriGuiObservation.createTitle("Camera");
	}
	
	private void placePanelComponents(){
		this.setLayout(new BorderLayout());
		this.add(this.lblTitle, BorderLayout.NORTH);
		
		this.setBorder(BorderFactory.createLineBorder(Color.cyan, 1,true));
	} 
	
	public abstract void displayCameraStatus();
	
	public abstract String getIdentifier();
	
	public abstract void fillCameraWorkerOptions();
	
	public abstract void setCameraWorkerDefaultOptions();
	
	protected abstract void addListeners();
	
	public abstract void informStartAcquisition(boolean isRecording);
	
	public abstract void informStopAcquisition();
	
	protected abstract void informStartRecording();

	protected abstract void informStopRecording();
	
	/**
	 * A null worker is only stored. Defaults are applied after addListeners, so listeners are
	 * already attached when they are set. Two cameras choose the double display.
	 */
	public void setCameraWorker(CameraWorkerInterface worker){
		this.camWorker=worker;
		if (this.camWorker!=null){
			this.fillCameraWorkerOptions();
			this.addListeners();
			this.setCameraWorkerDefaultOptions();
			this.displayCameraStatus();
			this.openDisplay(worker.getNumberOfCameras()==2);
		}
	}
	public void clearCameraWorker(){
		this.camWorker=null;
	}
	
	public boolean hasCameraWorker(){
		if (this.camWorker!=null) return true;
		else return false;
	}
	
	public void logMessage(String message){
		KOS.logMessage(message);
	}

	
	public void openDisplay(boolean isDoubleCamera){
		this.isDoubleCamera= isDoubleCamera;
		if (this.isDoubleCamera) this.openDoubleCameraDisplay();
		
		else this.openSingleCameraDisplay();
		
	}
	
	/**
	 * Creates no display frame, so later frame updates in single mode have no frame to draw into.
	 */
	public void openSingleCameraDisplay(){
		this.framesCounter=0;
		this.logMessage("Open frames display : Single camera not implemented.");
	}
	/**
	 * Needs a non-null camWorker. dim[0] is width and dim[1] height. The frame is created once;
	 * repeat calls only log a warning.
	 */
	public void openDoubleCameraDisplay(){
		this.framesCounter = 0;
		int dim[] = this.camWorker.getImageDimension();
		if (this.display== null){
			
			this.display = new CameraDisplayFrame();
			this.display.initializeDisplayPanel(dim[0], dim[1]);
			this.display.setupMouseClickListener();
			this.display.setVisible(true);
			this.logMessage("Opened frames display.");
		}
		else
			this.logMessage("WARNING : the frames display is already open.");
	}
	
	/**
	 * The counter advances only if the update did not throw.
	 */
	public void displayNewFrames(){
		if (this.isDoubleCamera)this.updateDoubleImage();
		else updateSingleImage();
		this.framesCounter++;
	}
	
	private void updateSingleImage(){
		
		int img[] = this.camWorker.getImage();
		this.display.updateFrames(img, null);
	}
	
	private void updateDoubleImage(){
		int img[][] = this.camWorker.getImages();
		// The first index selects the camera, 0 or 1.
		this.display.updateFrames(img[0],img[1]);
	}

	/**
	 * Panels 0 and 1 are the two cameras. Does nothing while the display frame is closed.
	 */
	public void resetCameraImageDimensions(int width, int height){
		if (this.display!=null){
			this.display.reinitialiseDisplayPanel(width, height, 0);
			this.display.reinitialiseDisplayPanel(width, height, 1);
		}
	}
	
	public void resetCameraImageDimensions(int camera, int width, int height){
		
		if (this.display!=null){
			this.display.reinitialiseDisplayPanel(width, height, camera);
		}
	}
	
	private boolean hasConnection(){
		if (this.camWorker==null) return false;
		else return this.camWorker.isConnected();
	}
	
	private boolean performingAcquisition(){
		if (this.camWorker==null) return false;
		else return this.camWorker.isAcquiring();
	}
	
	/**
	 * Does nothing while a routine exists, and stopDisplay clears it so the display can start
	 * again.
	 */
	public void startDisplay(){
		if (this.displayThreadRoutine== null){
			this.displayOn = true;
			this.displayThreadRoutine= new DisplayThreadRoutine();
			this.displayThread = new Thread(this.displayThreadRoutine,"Camera Display");
			this.displayThread.start();
			this.logMessage("Started display thread.");
		}
	}
	
	public void stopDisplay(){
		// The loop ends at its next check of this flag. It sleeps 1000 ms per pass, so the 2000 ms
		// join normally returns in time.
		this.displayOn=false;
		try {
			if (this.displayThread!=null) this.displayThread.join(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
		// References are cleared even if the join timed out.
		this.displayThread=null;
		this.displayThreadRoutine=null;
		this.logMessage("Stopped display thread.");
	}
	
	/**
	 * Disposes only the window and leaves the display thread running.
	 */
	public void closeDisplay(){
		if (this.display!=null) {
			this.display.setVisible(false);
			this.display.dispose();
			this.display = null;
			this.logMessage("Closed display frame.");
		}
	}
	
	/**
	 * Runs until the connection drops or displayOn is cleared. Each pass while acquiring starts a
	 * separate thread for the frame update, so a slow fetch never delays the loop, and such
	 * threads can overlap.
	 */
	class DisplayThreadRoutine implements Runnable{
		@Override
		public void run(){
			logMessage("Display thread launched");

			while ( hasConnection() && displayOn ){

				if ( performingAcquisition()){

					Thread singleDisplayThread = new Thread(){
						@Override
						public void run(){
							try {
								displayNewFrames();
							}catch(Exception e) {
								logMessage("Exception on display : "  + ExceptionPrintWriter.printExceptionStackTrace(e) );
							}
						}};
						singleDisplayThread.start();
				}

				try {
					Thread.sleep(displayTimeIntervalMillis);
				} catch (InterruptedException e) {
					e. printStackTrace();
					logMessage("Display thread : Interrupted exception.");
				}
			}
			logMessage("Display thread destroyed.");
		}

	}
}
