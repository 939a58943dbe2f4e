/*
 * Placeholder camera panel shown when no camera is open: a red panel with a label. It reports a
 * fixed identifier, and every callback it overrides does nothing, so calls made on it have no
 * effect.
 */
package sydeDor;

import java.awt.Color;

import javax.swing.JLabel;

public class KryoneriGuiObservNoCamera extends KryoneriGuiObservCamera {
	
	
	/**
	 * Size goes to the parent panel before the label and colour are added.
	 */
	public  KryoneriGuiObservNoCamera (int w,int h){
		super(w,h);
		this.add(new JLabel("No camera open."));
		this.setBackground(Color.red);
	}
	
	public String getIdentifier(){
		return "NO CAMERA";
	}
	

	

	@Override
	public void fillCameraWorkerOptions() {

	}
	
	@Override 
	public void displayCameraStatus(){
		
	}

	@Override
	public void setCameraWorkerDefaultOptions() {
		
	}

	@Override
	protected void addListeners() {
	
		
	}
	
	public void informStartAcquisition(boolean isRecording){
		
	}
	
	public void informStopAcquisition(){
		
	}

	@Override
	protected void informStartRecording() {
	
	}

	@Override
	protected void informStopRecording() {
	
	}
}
