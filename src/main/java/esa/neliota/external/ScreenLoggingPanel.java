package esa.neliota.external;

import esa.neliota.observation.gui.ObservGuiPanelSysLogs;

// The log pane of the Kryoneri window: the NELIOTA system-logs pane under the name KryoneriGuiMain uses.
public class ScreenLoggingPanel extends ObservGuiPanelSysLogs {

	    private static final long serialVersionUID = 1L;
	    
	    // method for updating the logs area after every message
	    public synchronized void updateLogArea(String strNewLog){
	    	// Synchronized on the panel, so messages from several threads reach the logs area one
	    	// call at a time.
	    	updateLogsArea(strNewLog);
	    }
}
