/*
 * Shows a scrolling, read-only log in which each message follows a prompt string, and keeps at
 * most maxBufferLines lines by dropping the oldest line once that count is reached. The full text
 * lives in sysLogsBuffer and is written back into the text area on every update, while lineCounter
 * counts lines until the cap is hit. The caret policy keeps the view on the newest message.
 */
package esa.neliota.observation.gui;

import java.awt.Font;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

public class ObservGuiPanelSysLogs extends JScrollPane {

	    private static final long serialVersionUID = 1L;
	    
	    static final String strSepar = "\r\n";
	    static final int maxBufferLines = 500;
	    final String strNeliota = " NELIOTA> ";
	    
	    private JTextArea txtrSysLogs;
	    private String sysLogsBuffer;
	    /**
	     * Counts buffered lines; it stops growing at maxBufferLines, and from then on every update
	     * removes one line and adds one.
	     */
	    private int lineCounter = 0;
	    
	    
	    public ObservGuiPanelSysLogs(){
			super();
						
			txtrSysLogs = new JTextArea(6,10);				
			txtrSysLogs.setEditable(false);				
			txtrSysLogs.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));				
			
			// always follows the next line
			DefaultCaret caret = (DefaultCaret)txtrSysLogs.getCaret();
			// ALWAYS_UPDATE moves the caret on every document change even though the area is not
			// editable, so the scroll pane keeps following the end of the text.
			caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
			
			sysLogsBuffer = initLogText();
			txtrSysLogs.setText(sysLogsBuffer);
		    
			// populate scroll text area
			setViewportView(txtrSysLogs);
	        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	        setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);					
	    }
	    
	    // dummy log content
	    private String dummyLogsBuffer(){
	    	String strNeliota = " NELIOTA> ";
	    	String strLog1 = 
	    			" NELIOTA logs: " + strSepar + 
	    			"\tdefine a buffer of the last N log-messages" + strSepar + 
	    			"\tfind how to update dynamically the content" + strSepar;
	    	
	    	String strLog2 = "";
	    	for(int i = 0; i < 10; i++){
	    		String ldt = LocalDateTime.now(ZoneId.of("UTC")).toString().replace("T", " ");
	    		strLog2 += strNeliota + ldt + " Log" + i + strSepar; 
	    	}
	    	
	    	String strLog3 = strNeliota + strSepar + 
	    			strNeliota + strSepar +
	    			strNeliota + "TODO real-time logs from the system" + strSepar;
	    	
	    	String strLog = strLog1 + strLog2 + strLog3;
			return strLog;
	    }
	    
	    // initial text for the Logs area
	    private String initLogText(){	    	
	    	String info = "GUI set up at " + LocalDateTime.now(ZoneId.of("UTC")).toString().replace("T", " ");
	    	// The start-up line counts as the first buffered line.
	    	lineCounter++;
	    	// The buffer always ends with an open prompt, so the next message is appended on that
	    	// prompt's line.
	    	String strLog = strNeliota + info + strSepar + strNeliota;
			return strLog;
	    }
	    
	    // method for updating the logs area after every message
	    public void updateLogsArea(String strNewLog){
	    	if(lineCounter == maxBufferLines){
	    		int cropStart = sysLogsBuffer.indexOf('\n');
	    		sysLogsBuffer = sysLogsBuffer.substring(cropStart+1, sysLogsBuffer.length());
	    	}
	    	sysLogsBuffer += strNewLog + strSepar + strNeliota;
	    	txtrSysLogs.setText(sysLogsBuffer);
	    	// count lines until the buffer is full
	    	if (lineCounter < maxBufferLines)
	    		lineCounter++;
	    }
	    
	    // method for updating the logs area after a batch of messages
	    public void updateLogsArea(String[] strNewLogs){	    	
	    	// Each message goes through the single-message path, so the text area is reset once
	    	// per message.
	    	for(String strLog: strNewLogs){
	    		updateLogsArea(strLog);
	    	}
	    }
}
