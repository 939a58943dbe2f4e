package alleRa;

import seltaVio.AndorZylaWorker;

import sydeDor.CameraInfo;
import sydeDor.CameraWorkerInterface;

import esa.neliota.external.CameraStatus;

/**
 * The worker of the AlleRa camera panel (the cameras opened as "Andor SimCam").
 * It talks to the same Andor2Kryo server and reads the same option lists as the Andor Zyla worker,
 * so it is a CamIF through AndorZylaWorker and only holds what differs for its own GUI:
 * the status as AlleRaInfo, the GUI it reports to and the duration in minutes.
 */
public class AlleRaWorker extends AndorZylaWorker implements CameraWorkerInterface {
	
	// The GUI (set by the GUI when it launches)
	private KryoneriGuiAlleRa gui = null;
	
	/**
	 * Assigns the GUI to this worker - must be called by the GUI when it launches.
	 * @param gui : the KryoNERI GUI for the AlleRa cameras
	 */
	public void assignGui(KryoneriGuiAlleRa gui) {
		this.gui = gui;
	}
	
	@Override
	protected void resetDisplayDimension(int camidx) {
		if (this.gui != null) {
			int[] dim = getImageDimension(camidx);
			this.gui.resetCameraImageDimensions(camidx, dim[0], dim[1]);
			logMessage("Image dimensions of camera " + camidx + " were reset to (" + dim[0] + "," + dim[1] + ")"); 
		}
	}
	
	@Override
	public CameraInfo getStatus() {
		CameraInfo info = super.getStatus();
		if (info == null) {
			return null;
		}
		return new AlleRaInfo((CameraStatus) info);
	}
	
	/**
	 * The AlleRa GUI gives the duration of the acquisition in minutes.
	 * @param min : the duration in minutes
	 */
	@Override
	public int acquireFramesDuration(int min) {
		return super.acquireFramesDuration(min*60);
	}
}
