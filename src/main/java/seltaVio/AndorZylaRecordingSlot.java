/*
 * Holds where and how many frames to record; each setter copies its value into a private field.
 */
package seltaVio;

import sydeDor.CameraWorkerRecordingSlot;

public class AndorZylaRecordingSlot implements CameraWorkerRecordingSlot{
	private String directoryName;
	private String filename;
	private int nFrames;
	
	public AndorZylaRecordingSlot(){
		
	}
	/**
	 * The name is copied, so a later change by the caller does not affect the slot.
	 */
	public void setOutputDirectory(String dirname){
		this.directoryName= new String(dirname);
	}
	public void setFilename(String filename){
		this.filename= new String(filename);
	}
	public void setNumberOfFrames(int n){
		this.nFrames=n;
	}

}
