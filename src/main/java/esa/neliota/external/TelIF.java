package esa.neliota.external;

import esa.neliota.utilities.Declination;
import esa.neliota.utilities.ExceptionPrintWriter;
import esa.neliota.utilities.RightAscension;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JOptionPane;

public abstract class TelIF {

	// logger (set to null if it could not be attached to a file)
	private Logger log = Logger.getLogger(TelIF.class.getName());
	// **************************************************
	// constants
	// **************************************************
	// command execution return codes
	public static final int SUCCESS  = 0;
	public static final int CONNECTION_FAILURE = -2;
	public static final int EXECUTION_FAILURE  = -3;
	public static final int INCORRECT_RESPONSE_FORMAT = -4;
	public static final int TARGET_OUT_OF_RANGE = -5;
	public static final int UNRESOLVED_ERROR = -1;
	// connection status codes
	public static final int NOT_CONNECTED = 2;
	public static final int CONNECTED = 1;
	// buffer info
	private static final int BUFSIZE = 4096;
	// **************************************************
	// private data
	// **************************************************
	// amount of miliseconds to wait before issuing a command
	private static final int CMD_TIMELAG = 250;
	private static final int STAT_TIMELAG = 1000; 
	// maximum number of COMNO attempts before giving up
	private static final int MAX_COMNO_ATTEMPTS = 120;
    
	// timeout for connecting with WinTCS (5 seconds)
	private int timeout = 5000;
	// socket connected to the WinTCS
	private Socket socket;
	// input data stream
	private DataInputStream input;
    // output data stream
    private DataOutputStream output;
    // BufferedReader associated with the input stream
    char[] inBuffer;
    BufferedReader inReader;
	// is the module connected to WinTCS?
	private boolean connected;
	// IP address to connect to (e.g. "" or "localhost", or "127.0.0.1")
	private String wintcsIP;
	// port to connect to in the WinTCS
	private int wintcsPort;
    // the last command attempted (could be unsuccessful)
    protected String lastCommandAttempted;
	// true response to last command (note that the command might not have
	// been succesful)
	protected String lastCommandResponse;
	// the last SUCCESSFUL command
	protected String lastCommandSucceeded;
	// status code corresponding to the last command
	protected int status;
	
	// command coms no
	private int comno;
	// telescope coordinates obtained with coords command
	private double HA; //hour angle
	public double RA; //right ascension
	public double DEC; //declination
	private double epoch; //e(poch)
	private double airmass;
	private double siderealTime;
	private double universalTime;
	private double year;
	private double raRate;
	private double decRate;
	private boolean rateParse;
	// booleans obtained with stat command
	private boolean initialized;
	private boolean guide;
	private boolean track;
	private boolean slewEnabled;
	private boolean dome;
	private boolean limitApproaching;
	private boolean finalLimit;
	private boolean slewing;
	private boolean setting;
	private boolean trailing;
	private boolean domeMoving;
	private boolean domeOK;
	private boolean targetOutOfRange;
	private boolean cosdec;
	private boolean rateCorr;
	private boolean drives;
	private boolean mirrorDoorsOpen;
	private boolean domeTrackOrFree;
	private boolean north;
	private boolean south;
	private boolean east;
	private boolean west;
	private boolean nextObjectActive;
	private boolean auxTrackRate;
	
	// **************************************************
	// Constructor
	// **************************************************
	public TelIF() {
		socket = null;
		input = null;
		output = null;
		inBuffer = null;
		inReader = null;
		connected = false;
		wintcsIP = null;
		wintcsPort = -1;
		lastCommandAttempted = null;
		lastCommandResponse = null;
		lastCommandSucceeded = null;
		status = NOT_CONNECTED;
		attachLogger();
	}
	
	/*
	 * attach a logger, if it can be attached to an output file
	 */
	private void attachLogger() {
		// attach logger
		try {
			// An empty path resolves to the process working directory, so logs go under <working
			// dir>/logs/<timestamp>/.
			File workingDir = new File("");
			// The "T" separator is replaced with a space and colons are removed, because colons
			// are not valid in file names on Windows. The time is taken in UTC.
			String dateAndTimeStr = (LocalDateTime.now(ZoneId.of("UTC")).toString()).replace("T", " ").replace(":", "");
			String logDirname = workingDir.getAbsolutePath()+ "/logs/" + dateAndTimeStr + "/";
			File logDir = new File(logDirname);
			if (!logDir.exists()) {
				// create the directory where the telescope log is to be kept
				if (!logDir.mkdirs()) {	  
					// Returning here leaves log non-null with no file handler attached, so
					// messages still go through the logger rather than to standard output.
					return;
				}
			}
			String logFilename = logDirname + "TelIF_logs_" + dateAndTimeStr + ".txt";
			File logFile = new File(logFilename);
			FileHandler logFileHandler = new FileHandler(logFile.getAbsolutePath());
			log.addHandler(logFileHandler);
			SimpleFormatter simpleFormatter = new SimpleFormatter();
			logFileHandler.setFormatter(simpleFormatter);
		} catch (SecurityException | IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog( null, "Could not attach logger to the telescope.txt");
			// With log null, logMessage prints to standard output instead.
			log = null;
		}		
	}
	
	/*
	 * log message. If the logger could not be attached to its output file,
	 * the message is printed to the standard output
	 */
	private void logMessage(String message) {
		if (log != null) {
			// The thread name is included because commands may be issued from several threads.
			log.info(Thread.currentThread().getName()+ " : "+ message);
		} else {
			System.out.println(Thread.currentThread().getName()+ " : "+ message);
		}		
	}

	/* check connection status */
	protected boolean isConnected() {
		return connected;
	}	
	
	// **************************************************
	// public methods
	// **************************************************
	/**
	 * 
	 * @param ip
	 * @param port
	 * @return int code
	 *         the result of connecting if not yet connected,
	 *         CONNECTED if a connection was already established
	 */
	public int init (String ip, int port) {
		// if not already connected
		if (!isConnected()) {
			// copy ip and port fields and try to connect
			wintcsIP = new String(ip);
			// A null ip throws NullPointerException in the String copy above, before any
			// connection attempt.
			wintcsPort = port;
			return connect();
		}
		// An existing connection returns CONNECTED (1), not SUCCESS (0), and the new ip and port
		// are ignored. Callers must accept both values as "usable".
		return CONNECTED;
	}
	
	/**
	 * Move the telescope, and update coordinates
	 * @param RA in MJ2000 coordinates
	 * @param epoch
	 * @return status code
	 */
	public int move( RightAscension RA, Declination dec, double epoch)  {
		// transform right ascension to decimal hours
		double raDecimalH = RA.convertToDecimalHours();
		// transform declination to decimal degrees
		double decDecimalDeg = dec.convertToDecimalDegrees();
		
		logMessage("Moving the telescope to (RA , Dec) = (" + raDecimalH + " , " + decDecimalDeg + ")");
		
		// check if we can send a slew comman
		int status = checkCommandComplete();
		// The order is: wait until COMNO reports no active command, send SLEW, read STAT for the
		// out-of-range bit, wait again, send GO, then wait until GO is no longer active. Sending
		// SLEW or GO while a command is active is avoided by these waits.
		if (status != SUCCESS) {
			logMessage("Move function failed at SLEW (check command before).");
			return status;
		}
		// send slew command
		String command = getSlewCommand(raDecimalH, decDecimalDeg, epoch);
		status = sendCommand(command);
		if (status != SUCCESS) {
			logMessage("Move function failed at SLEW.");
			return status;
		}
		// check also stat, for target out of range errors
		command = getStatCommand();
		status = sendCommandWithResponse(command);
		if (status != SUCCESS) {
			logMessage("Move function failed at SLEW (stat command after).");
			return status;
		}
		// The targetOutOfRange check below relies on the flags set by this parse. If the parse
		// fails, the method returns before reading stale flags.
		status = parseStatResponse(lastCommandResponse);
		if (status != SUCCESS) {
			logMessage("Move function failed at SLEW (stat command after).");
			return status;
		}
		// TODO: do we need to send a sleep command here? 
		// what if the slew doesn't command catches the slew command immediately?
		if (targetOutOfRange) {
			logMessage("Move function failed at SLEW (target out of range).");
			status = TARGET_OUT_OF_RANGE;
			return status;
		}
		// check if we can send a go command
		status = checkCommandComplete();
		if (status != SUCCESS) {
			logMessage("Move function failed at GO (check command before).");
			return status;
		}
		// send go command
		command = getGoCommand();
		status = sendCommand(command);
		if (status != SUCCESS) {
			logMessage("Move function failed at GO.");
			return status;
		}
		// wait until the command is no longer active
		status = checkCommandComplete();
		if (status != SUCCESS) {
			logMessage("Move function failed at GO (check command after).");
			return status;
		}		
		// SUCCESS here means the GO command is no longer active as reported by COMNO. It does not
		// mean the slew has been confirmed as finished.
		return status;
	}

	/**
	 * Enable tracking with the given rates
	 * @param RARate
	 * @param decRate
	 * @return status
	 */
	public int setTracking( double RARate, double decRate) {
		// The auxiliary rates are sent as 0.0. For example, rates 0.1 and -0.2 give
		// "#14,0.1,-0.2,0.0,0.0;".
		String command = getTrackCommand( RARate, decRate, (double) 0, (double) 0);
		int status = sendCommand(command);
		return(status);
	}
		
	
	/**
	 * Stop the telescope
	 * @return int
	 */
	public int abort() {
		// Unlike move, no COMNO wait comes first, so the stop goes out after only the 250 ms delay
		// even while another command is active.
		String command = getStopCommand();
		int status = sendCommand(command);
		return(status);
	}
	
	/**
	 * Update status from telescope
	 * @return status code
	 */
	public int updateStatus() {
		// update status and coords information
		String command = getStatCommand();
		// COORDS is sent only after STAT has been sent and parsed successfully. Any failure
		// returns early, leaving the coordinates from the previous update.
		int status = sendCommandWithResponse(command);
		if (status != SUCCESS) {
			return status;
		}
		// transform response string into numbers
		int parseOK = parseStatResponse(lastCommandResponse);
		if (parseOK != SUCCESS) {
			return parseOK;
		}
		// send coords command
		command = getCoordsCommand();
		status = sendCommandWithResponse(command);
		if (status != SUCCESS) {
			return status;
		}
		// transform COORDS response string into numbers
		parseOK = parseCoordsResponse(lastCommandResponse);
		if (parseOK != SUCCESS) {
			return parseOK;
		}
		return parseOK;
	}
	
	/**
	 * 
	 * @return stat struct with booleans that reflect the stat 3 bytes from WinTCS
	 */
	public TelescopeStatus retrieveStatus () {
		// The returned object is a copy of the flags from the last successful STAT parse. Later
		// updates do not change it.
		TelescopeStatus stat = new TelescopeStatus(); 
		stat.initialized = this.initialized;
		stat.guide = this.guide;
		stat.track = this.track;
		stat.slewEnabled = this.slewEnabled;
		stat.dome = this.dome;
		stat.limitApproaching = this.limitApproaching;
		stat.finalLimit = this.finalLimit;
		stat.slewing = this.slewing;
		stat.setting = this.setting;
		stat.trailing = this.trailing;
		stat.domeMoving = this.domeMoving;
		stat.domeOK = this.domeOK;
		stat.targetOutOfRange = this.targetOutOfRange;
		stat.cosdec = this.cosdec;
		stat.rateCorr = this.rateCorr;
		stat.drives = this.drives;
		stat.mirrorDoorsOpen = this.mirrorDoorsOpen;
		stat.domeTrackOrFree = this.domeTrackOrFree;
		stat.north = this.north;
		stat.south = this.south;
		stat.east = this.east;
		stat.west = this.west;
		stat.nextObjectActive = this.nextObjectActive;
		stat.auxTrackRate = this.auxTrackRate;
		return stat;
	}
	
	/**
	 * 
	 * @return coords struct with the latest coordinates obtained from WinTCS
	 * (there is no parsing involved here)
	 */
	protected TelescopeCoords retrieveCoords () {
		// Like retrieveStatus, this copies the values from the last successful COORDS parse.
		// raRate and decRate stay 0 until a 10-field reply is parsed.
		TelescopeCoords coords = new TelescopeCoords(); 
		coords.DEC = this.DEC;
		coords.RA = this.RA;
		coords.airmass = this.airmass;
		coords.epoch = this.epoch;
		coords.HA = this.HA;
		coords.siderealTime = this.siderealTime;
		coords.universalTime = this.universalTime;
		coords.year = this.year;
		coords.raRate = this.raRate;
		coords.decRate = this.decRate;
		return coords;
	}	
			
	/**
	 * Close the connection
	 * @return status
	 */
	public int close() {
		return disconnect();
	}
	
	/**
	 * Start connection to the WinTCS
	 * @return status
	 */
	private int connect() {
		// reset the socket
		socket = null;
		// assume internal error
		status = UNRESOLVED_ERROR;
		// build empty response
		String response = "";
		try {
			// attempt to connect
			logMessage("Attempting to connect to WinTCS. IP : "+ wintcsIP + " port: " + wintcsPort);
			// create socket	
			socket = new Socket(); // socket closing should be done at the end
			// configure the connection
			socket.connect(new InetSocketAddress(wintcsIP,wintcsPort), timeout);
			logMessage("Connected successfully.");
		}
		catch (SocketTimeoutException ste) {
			ste.printStackTrace();
			JOptionPane.showMessageDialog( null, "Timeout while waiting to connect to the WinTCS");
			logMessage("Timeout while waiting to connect to the WinTCS");
			status = CONNECTION_FAILURE;
			socket = null;
			return status;
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog( null, "Error while connecting to the WinTCS");
			logMessage("Error while connecting to the WinTCS... "+e.getMessage());
			status = CONNECTION_FAILURE;
			socket = null;
			return status;
		}
		
		// attempt to open output socket stream
		try {
			logMessage("Opening output stream...");
			// obtain output buffer and wrap into a DataOutputStream (stream of characters and strings)
			output = new DataOutputStream(socket.getOutputStream());
			logMessage("Success");
		}
		catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog( null, "Error while getting output stream to the WinTCS");
			logMessage("Error while getting output stream to the WinTCS");
			status = CONNECTION_FAILURE;
			// close the socket and restore default values
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			finally {
				socket = null;
				output = null;
			}
			return status;
		}

		// attempt to open input socket stream
		try {
			logMessage("Opening input stream from WinTCS...");
			// obtain input buffer and wrap into a DataInputStream
			input = new DataInputStream(socket.getInputStream());
			// initialize input buffer, whose size is BUFSIZE
			
			inBuffer = new char[BUFSIZE];
			// wrap the input into a BufferedReader so that characters can be
			// read in blocks rather than byte by byte
			inReader = new BufferedReader(new InputStreamReader(input));
			logMessage("Success");
		}
		catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog( null, "Error while getting input stream to the WinTCS");
			logMessage("Error while getting input stream to the WinTCS");
			status = CONNECTION_FAILURE;
			// close the socket and restore default values
			try {
				// output was opened in the previous step, so it is closed together with the socket
				// before the fields are reset.
				output.close();
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			finally {
				output = null;
				socket = null;
				input = null;
			}
			return status;
		}
		
		// set success status
		status = SUCCESS;
		// connected becomes true only after the socket and both streams exist. Every failure path
		// above returns with connected still false.
		connected = true;
		return status;
	}
	
	/**
	 * Send a command to WinTCS
	 * @param command
	 * @return status code
	 */
	private int sendCommand(String command) {
		// sleep until the command can be sent (CMD_TIMELAG ms)
		insertTimeDelay(CMD_TIMELAG);
		// synchronize with all other commands
		synchronized(this) {
			// try to send command
			// assume internal error occurred
			status = UNRESOLVED_ERROR;
			// update last command attempted
			lastCommandAttempted = new String(command);
			// reset last response string
			lastCommandResponse = "";
			logMessage("Sending command: "+ command);
			// no output stream has been opened, so the message cannot be sent
			if (!isConnected()) { 
				logMessage("Not connected to WinTCS.");
				// This returns NOT_CONNECTED (2), a code that also appears among the connection
				// status values. Callers comparing with SUCCESS treat it as a failure.
				return NOT_CONNECTED;
			}
			try {
				output.write(command.getBytes()); // because the output stream writes bytes while commands are strings
				logMessage("Success");
				// update last successful command
				lastCommandSucceeded = new String(command);
				status = SUCCESS;
			} catch (IOException e) {
				// report error
				e.printStackTrace();
				String errorMess = "Error while sending the command " + command;
				// showMessageDialog is modal and runs while the lock is held, so other threads
				// sending commands wait until the dialog is dismissed.
				JOptionPane.showMessageDialog( null, errorMess);
				logMessage(errorMess + " : IOException.");
				// report execution failure
				status = CONNECTION_FAILURE;		
			}	catch (Exception e) {
				// report error
				e.printStackTrace();
				String errorMess = "Error while sending the command " + command;
				JOptionPane.showMessageDialog( null, errorMess);
				logMessage(errorMess +" Exception\nStack trace " + ExceptionPrintWriter.printExceptionStackTrace(e));
				// report execution failure
				status = UNRESOLVED_ERROR;		
			}		
		}
		return status;
	}
	
	/**
	 * Send a command to WinTCS, and wait for a response
	 * @param command
	 * @return status code
	 */
	private int sendCommandWithResponse(String command) {
		// amount of characters read from the buffered reader at once
		int n;
		
		// sleep until the command can be sent (CMD_TIMELAG ms)
		insertTimeDelay(CMD_TIMELAG);

		// synchronize with all other commands
		synchronized(this) {
			// try to send the command
			// assume internal error occurred
			status = UNRESOLVED_ERROR;
			// update last command attempted
			lastCommandAttempted = new String(command);
			// reset last response string
			this.lastCommandResponse = "";
			logMessage("Sending command: "+ command);
			// no output stream has been opened, so the message cannot be sent
			if (!isConnected()) { 
				logMessage("Not connected to WinTCS");
				return NOT_CONNECTED;
			}
			try {
				output.write(command.getBytes());
				logMessage("Success. Waiting for response...");
				// wait for response until all characters have been read
				do {
					// read in the socket buffer. This reading operation blocks until there
					// is something to read
					n = inReader.read(inBuffer);
					// append to current command response
					String lastCommandResponse = this.lastCommandResponse;
					// The loop ends after the first read shorter than BUFSIZE. A reply of 100
					// characters takes one read, and one of 5000 characters takes reads of 4096
					// and 904. A reply of exactly 4096 characters makes a second read, which
					// blocks until more data arrives.
					this.lastCommandResponse = lastCommandResponse+ new String(Arrays.copyOfRange(inBuffer, 0, n));
				}
				// If the number of characters read is exactly BUFSIZE, then it is possible that
				// there are unread data in the buffered reader. Thus, read again
				while (n == BUFSIZE);
				logMessage("Received: "+ lastCommandResponse);
				// update last successful command
				lastCommandSucceeded = new String(command);
				status = SUCCESS;
			} catch (IOException e) {
				// report error
				e.printStackTrace();
				String errorMess = "Error while sending the command " + command;
				JOptionPane.showMessageDialog( null, errorMess);
				logMessage(errorMess + " : IOException.");
				// report execution failure
				status = CONNECTION_FAILURE;		
			}	catch (Exception e) {
				// report error (unresolved and not IOException)
				e.printStackTrace();
				String errorMess = "Error while sending the command " + command;
				JOptionPane.showMessageDialog( null, errorMess);
				logMessage(errorMess +" Exception\nStack trace " + ExceptionPrintWriter.printExceptionStackTrace(e));
				// report execution failure
				status = UNRESOLVED_ERROR;		
			}		
		}
		return status;
	}
	
	/**
	 * Disconnect from the WinTCS server
	 * @return execution status
	 */
	private int disconnect() {
		// assume internal error
		int status = UNRESOLVED_ERROR;
		logMessage("Disconnecting from WinTCS...");
		// try to close the socket and the I/O streams
		try {
			// The nested finally blocks close output and socket even when an earlier close throws.
			try {
				if (input != null) input.close();
			} finally {
				try {
					if (output != null) output.close();
				} finally {
					if (socket != null) socket.close();
				}
			}
			status = SUCCESS;
			logMessage("Success");
		}
		catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog( null, "Error while disconnecting from the WinTCS.");
			logMessage("Error while disconnecting from the WinTCS.");
			status = CONNECTION_FAILURE;
			return status;
		}
		// reset default values
		finally {
			// This finally runs even after the return in the catch. Every call to close()
			// therefore leaves the object disconnected with its endpoint cleared, so init can
			// connect again.
			socket = null;
			input = null;
			output = null;
			inBuffer = null;
			inReader = null;
			connected = false;
			wintcsIP = null;
			wintcsPort = -1;
			lastCommandAttempted = null;
			lastCommandResponse = null;
			lastCommandSucceeded = null;
		}
		return status;
	}

	/**
	 * Send a slew command with ra, dec and epoch (in mj2000 coordinate system).
	 * @return status
	 */
	public int testWinTcsSlewCommand(double RA, double Dec, double epoch) {
		String command = getSlewCommand(RA, Dec, epoch);
		return sendCommand(command);
	}
	
	/**
	 * Send a GO command 
	 * @return status
	 */
	public int testWinTcsGoCommand() {
		String command = getGoCommand();
		return sendCommand(command);
	}
	
	/**
	 * Send a STOP command
	 * @return status
	 */
	public int testWinTcsStopCommand() {
		String command = getStopCommand();
		return sendCommand(command);
	}
	/**
	 * Send a tracking command with tracking and auxiliary rates
	 * @return status
	 */
	public int testWinTcsTrackCommand( double RARate, double decRate, double auxRARate, double auxdecRate) {
		String command = getTrackCommand( RARate, decRate, auxRARate, auxdecRate);
		return sendCommand(command);
	}
	/**
	 * Send a COORDS command 
	 * @return status 
	 */
	public int testWinTcsCoordsCommand() {
		String command = getCoordsCommand();
		return sendCommandWithResponse(command);
	}
	/**
	 * Send a STAT command
	 * @return status
	 */	
	public int testWinTcsStatCommand() {
		String command = getStatCommand();
		return sendCommandWithResponse(command);
	}
	/**
	 * Send a COMNO command
	 * @return status
	 */	
	public int testWinTcsComnoCommand() {
		String command = getComnoCommand();
		return sendCommandWithResponse(command);
	}
				
	/**
	 * Insert a delay
	 * @param millis miliseconds
	 */
	private void insertTimeDelay(int millis) {
		try {
			// If the sleep is interrupted, the interrupt is only printed and the command is sent
			// early without waiting for the full delay.
			Thread.sleep( millis);
		} catch( InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Check if a command has been completed
	 * @return (int) status
	 * 			 
	 */
	private int checkCommandComplete() {
		int status = UNRESOLVED_ERROR;
		// while loop flag
		boolean flag = true;
		// has the previous command been completed?
		boolean complete = false;
		// comno command to send
		String command = getComnoCommand();
		// comno obtained in last getComnoCommand call
		int commandNumber = -1;
		// number of attempts of this function
		int attempts = 0;
		
		// loop until the telescope reports no active command (comno = 0)
		while (flag) {
			// send comno command and wait for response
			status = sendCommandWithResponse(command);
			if (status !=SUCCESS) {
				break;
			}
			// transform response string into numbers
			status = parseComnoResponse(lastCommandResponse);
			if (status !=SUCCESS) {
				break;
			}
			// obtain comno
			commandNumber = getLastUpdatedComno();
			// is a command still active? if not, then the next command can
			// be sent
			if (commandNumber == 0)
			{
				flag = false;
				complete = true;
			}
			// otherwise, update counter. If exceeded max attempts, report a failure code
			else {
				attempts++;
				// Each attempt costs at least CMD_TIMELAG, so giving up takes at least 120 × 250
				// ms = 30 s plus the round trips. The value returned is then -120, which matches
				// none of the named codes, but callers that compare with SUCCESS treat it as a
				// failure.
				if (attempts == MAX_COMNO_ATTEMPTS) {
					flag = false;
					complete = true;
					status = -MAX_COMNO_ATTEMPTS;
					logMessage("Reached the maximum number of attempts and still a command seems to be active.");
				}
			}
		}
		if (complete) {
			logMessage("The previous command has been completed.");
		} else {
			logMessage("Could not find if the previous command has been completed.");
		}
		// return to main function
		return status;
	}
	
	/**
	 * Check if the telescope has completed slewing
	 * @return (int) status
	 * 			 
	 */
	private int checkSlewComplete() {
		int status = UNRESOLVED_ERROR;
		// while loop flag
		boolean flag = true;
		// has the previous command been completed?
		boolean complete = false;
		// stat command to send
		String command = getStatCommand();
		// TODO: check also TINO error messages?
		// loop until the telescope reports slewing = 0	
		while (flag) {
			// first check that no other command is running
			// this function blocks until all commands have been
			// completed
			status = checkCommandComplete();
			if (status != SUCCESS) {
				return status;
			}			
			// else, send stat command and wait for response
			status = sendCommandWithResponse(command);
			if (status !=SUCCESS) {
				break;
			}
			// transform response string into numbers
			status = parseStatResponse(lastCommandResponse);
			if (status !=SUCCESS) {
				break;
			}
			// is slewing still on?
			if (!slewing) {
				flag = false;
				complete = true;
			}
		}
		if (complete) {
			logMessage("The slewing has been completed.");
		} else {
			logMessage("Could not find if the slewing has been completed.");
		}
		// return to main function
		return status;
	}	
	// **************************************************
	// parsing functions
	// **************************************************
	/**
	 * Parse the response from a COMNO command
	 * @param string response
	 * @return status
	 */
	protected int parseComnoResponse(String response) {
		int status = UNRESOLVED_ERROR;
		// check string
		if ((response == null) || (response.length()==0) ) {
			status = INCORRECT_RESPONSE_FORMAT;
			logMessage("The response is empty");
			return status;
		}
		// check begin
		char hash = response.charAt(0);
		// Every reply must have the form "#body;". The body is split on commas, and the number of
		// fields identifies the reply type.
		if (hash != '#') {
			status = INCORRECT_RESPONSE_FORMAT;
		    logMessage("The string " + response +" is not a valid response");
			return status;
		}
		// check end
		char semi = response.charAt(response.length()-1);
		if (semi != ';') {
			status = INCORRECT_RESPONSE_FORMAT;
			logMessage("The string " + response +" is not a valid response");
			return status;
		}
		// extract the fields from the string
		String responseFields = response.substring(1, response.length()-1);
		String[] fields = responseFields.split(",");
		// check number of fields	
		if (fields.length != 1)
		{
			status = INCORRECT_RESPONSE_FORMAT;
			logMessage("The string " + response +" is not a valid COMNO response");
			return status;
		}
		int comno = -1;
		try {
			// The value is parsed as a double and then truncated, so "#3;" and "#3.9;" both give
			// 3. An empty body such as "#;" still splits into one empty field and fails here with
			// NumberFormatException.
			comno = (int) Double.parseDouble(fields[0]);
			// Only values from 0 to 37 are stored. Zero is the value checkCommandComplete waits
			// for.
			if ((comno<0) || (comno>37)) {
				status = INCORRECT_RESPONSE_FORMAT;
				logMessage("The string " + response +" gives a COMNO out of range");
				return status;				
			}
			status = SUCCESS;
			this.comno = comno;
		}
		catch (NumberFormatException nfe) {
			status = INCORRECT_RESPONSE_FORMAT;
			logMessage("Could not parse the COMNO from the string " + response);
		}		
		return status;
	}
	
	
	/**
	 * Parse the response from a COORDS command
	 * @param string response
	 * @return status
	 */
	protected int parseCoordsResponse(String response) {
		int status = UNRESOLVED_ERROR;
		// check string
		if ((response == null) || (response.length()==0) ) {
			status = INCORRECT_RESPONSE_FORMAT;
			logMessage("The response is empty");
			return status;
		}
		// check begin
		char hash = response.charAt(0);
		if (hash != '#') {
			status = INCORRECT_RESPONSE_FORMAT;
		    logMessage("The string " + response +" is not a valid response");
			return status;
		}
		// check end
		char semi = response.charAt(response.length()-1);
		if (semi != ';') {
			status = INCORRECT_RESPONSE_FORMAT;
			logMessage("The string " + response +" is not a valid response");
			return status;
		}
		// extract the fields from the string
		String responseFields = response.substring(1, response.length()-1);
		String[] fields = responseFields.split(",");
		// check number of fields
		// 8: HA	 RA	 Dec	  epoch airm	sidereal time  ut	year
		// 10: HA	 RA	 Dec	  epoch airm	sidereal time  ut	year ra rate, dec rate
		if ((fields.length != 8)&&(fields.length != 10))
		{
			status = INCORRECT_RESPONSE_FORMAT;
			logMessage("The string " + response +" is not a valid COORDS response");
			return status;
		}
		// HA		
		double ha = -1.0;
		// RA
		double ra = -1.0;	
		// DEC 		
		double dec = -1.0;
		// epoch	
		double ep = -1.0;
		// airmass	
		double air = -1.0;
		// sidereal 	 
		double sidereal = -1.0;
		// ut	 
		double ut = -1.0;
		// year	
		double yr = -1.0;
		// ra rate	 
		double rart = -1.0;
		// dec rate
		double decrt = -1.0;
		
		try {
			// HA		
			ha = Double.parseDouble(fields[0]);
			// RA	
			ra = Double.parseDouble(fields[1]);
			// DEC 		
			dec = Double.parseDouble(fields[2]);
			// epoch	
			ep = Double.parseDouble(fields[3]);
			// airmass	
			air = Double.parseDouble(fields[4]);
			// sidereal 	 
			sidereal = Double.parseDouble(fields[5]);
			// ut	 
			ut = Double.parseDouble(fields[6]);
			// year	
			yr = Double.parseDouble(fields[7]);	
			// parse rates too?
			if (fields.length == 10) {
				// This flag is set before the two rate fields are parsed and is never cleared in
				// this class. After one 10-field reply, later 8-field replies keep the previously
				// stored rates.
				this.rateParse = true;
				// ra rate	 
				rart = Double.parseDouble(fields[8]);
				// dec rate
				decrt = Double.parseDouble(fields[9]);	
			}
			// The fields are assigned only after every number has parsed, so a reply that fails
			// partway leaves all previous coordinates in place.
			status = SUCCESS;
			this.HA = ha;
			this.RA = ra;
			this.DEC = dec;
			this.epoch = ep;
			this.airmass = air;
			this.siderealTime = sidereal;
			this.universalTime = ut;
			this.year = yr;
			// assign rates
			if (rateParse) {
				this.raRate = rart;
				this.decRate = decrt;
			}
			
		}
		catch (NumberFormatException nfe) {
			status = INCORRECT_RESPONSE_FORMAT;
			logMessage("Could not parse the COOORDS command from the string " + response);
		}		
		return status;
	}
	
	/**
	 * 
	 * @return true if a parsed COORDS message has included tracking rates
	 */
	protected boolean parsesTrackingRates() {
		// This stays true once any COORDS reply has carried rates, even if later replies had only
		// 8 fields.
		return this.rateParse;
	}
	
	/**
	 * 
	 * @return array with the latest tracking rates stored from COORDS messages
	 */
	protected double[] getTrackingRates() {
		return new double[]{this.raRate, this.decRate};
	}
	
	
	/**
	 * Parse the response from a STAT command
	 * @param string response
	 * @return status
	 */
	protected int parseStatResponse(String response) {
		int status = UNRESOLVED_ERROR;
		// check string
		if ((response == null) || (response.length()==0) ) {
			status = INCORRECT_RESPONSE_FORMAT;
			logMessage("The response is empty");
			return status;
		}
		// check begin
		char hash = response.charAt(0);
		if (hash != '#') {
			status = INCORRECT_RESPONSE_FORMAT;
		    logMessage("The string " + response +" is not a valid response");
			return status;
		}
		// check end
		char semi = response.charAt(response.length()-1);
		if (semi != ';') {
			status = INCORRECT_RESPONSE_FORMAT;
			logMessage("The string " + response +" is not a valid response");
			return status;
		}
		// extract the fields from the string
		String responseFields = response.substring(1, response.length()-1);
		String[] fields = responseFields.split(",");
		// check number of fields
		// there must be 3 numbers, one for each of the STAT bytes
		// STAT	STATH	STATLH
		if (fields.length != 3)
		{
			status = INCORRECT_RESPONSE_FORMAT;
			logMessage("The string " + response +" is not a valid STAT response");
			return status;
		}
		// value of the stat byte		
		int stat = -1;
		// value of the stath byte
		int stath = -1;	
		// value of the statlh  
		int statlh = -1;	
		
		try {
			// STAT	
			stat = Integer.parseInt(fields[0]);
			// STATH
			stath = Integer.parseInt(fields[1]);
			// STATLH
			statlh = Integer.parseInt(fields[2]);
			// STAT, etc should be between 0 and 255
			if ((stat>-1)&&(stat<256)&&(stath>-1)&&(stath<256)&&(statlh>-1)&&(statlh<256)) {
				// parse bytes
				parseSTATboolean(stat);
				parseSTATHboolean(stath);
				parseSTATLHboolean(statlh);
				status = SUCCESS;
			}
			else {
				status = INCORRECT_RESPONSE_FORMAT;
				logMessage("The string " + response +" is not a valid STAT response. The numbers are out of 8-bit range");
			}
		}
		catch (NumberFormatException nfe) {
			status = INCORRECT_RESPONSE_FORMAT;
			logMessage("Could not parse the STAT command from the string " + response);
		}		
		return status;
	}
	
	/**
	 * Parse boolean flags from STAT 8-bit number
	 * @param stat number
	 */
	private void parseSTATboolean(int stat) {
		boolean[] bits = int8toBoolean(stat);
		initialized = bits[0];
		guide = bits[1];
		track = bits[2];
		slewEnabled = bits[3];
		dome = bits[4];
		limitApproaching = bits[5];
		finalLimit = bits[6];
		slewing = bits[7];
	}
	
	/**
	 * Parse boolean flags from STATH 8-bit number
	 * @param stath number
	 */
	private void parseSTATHboolean(int stath) {
		boolean[] bits = int8toBoolean(stath);
		setting = bits[0];
		trailing = bits[1];
		domeMoving = bits[2];
		domeOK = bits[3];
		targetOutOfRange = bits[4];
		cosdec = bits[5];
		rateCorr = bits[6];
		drives = bits[7];
	}	

	/**
	 * Parse boolean flags from STATLH 8-bit number
	 * @param statlh number
	 */
	private void parseSTATLHboolean(int statlh) {
		boolean[] bits = int8toBoolean(statlh);
		mirrorDoorsOpen = bits[0];
		domeTrackOrFree = bits[1];
		north = bits[2];
		south = bits[3];
		east = bits[4];
		west = bits[5];
		nextObjectActive = bits[6];
		auxTrackRate = bits[7];
	}		

	/**
	 * Get the latest obtained comno
	 * @return comno
	 */
	protected int getLastUpdatedComno() {
		return comno;
	}
	
	/**
	 * convert the lower 8 bits of an integer into a boolean array
	 * (bit i is stored at index i)
	 * @param value 8-bit integer
	 * @return boolean array
	 */
	private boolean[] int8toBoolean(int value) {
		boolean [] bits = new boolean[8];
		for (int i=7; i>= 0; i--) {
			// Bit i goes to index i. For example, 5 gives bits[0] and bits[2] true. Only bits 0 to
			// 7 are looked at, and parseStatResponse has already limited the value to 0 to 255.
			bits[i] = (value & (1<<i)) != 0;
		}
		return bits;
	}
	
	// **************************************************
	// command construction (no commands are transmitted)
	// **************************************************
	/**
	 * setup slew command
	 * @param RA
	 * @param Dec
	 * @param epoch
	 * @return String command
	 */
	private String getSlewCommand( double RA, double Dec, double epoch) {
		// Doubles are written with Double.toString. RA 5.5, Dec -12.25 and epoch 2000.0 give
		// "#6,5.5,-12.25,2000.0;". Very small or very large values appear in exponent form, for
		// example 1.0E-4.
		return "#6,"
				   + RA + ","
				   + Dec+  ","
				   + epoch + ";";
	}
	/**
	 * go command
	 * @return
	 */
	private String getGoCommand() {
		return "#12;";
	}
	/**
	 * stop command
	 * @return
	 */
	private String getStopCommand() {
		return "#13;";
	}	
	/**
	 * setup tracking command with auxiliary rates
	 * @param RARate
	 * @param DecRate
	 * @param auxRARate
	 * @param auxDecRate
	 * @return
	 */
	private String getTrackCommand( double RARate, double DecRate, double auxRARate, double auxDecRate) {
		return "#14,"
				   + RARate  + ","
				   + DecRate + ","
				   + auxRARate+ ","
				   + auxDecRate+ ";";
	}		
	/**
	 * setup coords command
	 * @return
	 */
	private String getCoordsCommand() {
		return "#25;";
	}	
	/**
	 * setup stat command
	 * @return
	 */
	private String getStatCommand() {
		return "#26;";
	}	
	/**
	 * setup comno command
	 * @return
	 */
	private String getComnoCommand() {
		return "#34;";
	}	
	
}
