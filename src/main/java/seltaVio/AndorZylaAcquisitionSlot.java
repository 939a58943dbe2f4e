/*
 * Acquisition slot that keeps per-camera settings and basic info in parallel arrays, one entry per
 * camera.
 */
package seltaVio;

import sydeDor.CameraWorkerAcquisitionSlot;

public class AndorZylaAcquisitionSlot implements CameraWorkerAcquisitionSlot{
	
	/**
	 * Both arrays start with null entries.
	 */
	public final static int nCamerasAvailable = 2;
	
	private AndorZylaSettings settings[] = new AndorZylaSettings[nCamerasAvailable];
		
	private AndorZylaBasicInfo basicInfo[] = new  AndorZylaBasicInfo[nCamerasAvailable];
	
}
