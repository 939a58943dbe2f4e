package esa.neliota.external;

import java.awt.Font;
import java.time.LocalDateTime;
import java.time.ZoneId;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

public class ScreenLoggingPanel extends JScrollPane {

	    private static final long serialVersionUID = 1L;
	    
	    static final String strSepar = "\r\n";
	    static final int maxBufferLines = 500;
	    final String strKos = " KOS> ";
	    
	    private JTextArea txtrLogs;
	    private String logsBuffer;
	    private int lineCounter = 0;
	    
	    
	    public ScreenLoggingPanel(){
			super();
						
			txtrLogs = new JTextArea(6,10);				
			txtrLogs.setEditable(false);				
			txtrLogs.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));				
			
			// always follows the next line
			DefaultCaret caret = (DefaultCaret)txtrLogs.getCaret();
			caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
			
			logsBuffer = initLogText();
			txtrLogs.setText(logsBuffer);
		    
			// populate scroll text area
			setViewportView(txtrLogs);
	        setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
	        setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);					
	    }
	    
	    // initial text for the Logs area
	    private String initLogText(){	    	
	    	String info = "GUI set up at " + LocalDateTime.now(ZoneId.of("UTC")).toString().replace("T", " ");
	    	lineCounter++;
	    	String strLog = strKos + info + strSepar + strKos;
			return strLog;
	    }
	    
	    // method for updating the logs area after every message
	    public synchronized void updateLogArea(String strNewLog){
	    	if(lineCounter == maxBufferLines){
	    		int cropStart = logsBuffer.indexOf('\n');
	    		logsBuffer = logsBuffer.substring(cropStart+1, logsBuffer.length());
	    	}
	    	logsBuffer += strNewLog + strSepar + strKos;
	    	txtrLogs.setText(logsBuffer);
	    	// count lines until the buffer is full
	    	if (lineCounter < maxBufferLines)
	    		lineCounter++;
	    }
}
