/*
 * Drives a camera-control program over a TCP socket: init opens the connection, then each public
 * command method builds a short text command, sends it, and checks whether the one-line reply
 * starts with SUCCESS, returning one of the integer codes declared below. Every exchange goes
 * through one of two synchronized senders, which share the socket streams, the reusable read
 * buffers and fields such as status, resultMessage and the last command strings. A STATUS reply is
 * parsed into a list of CameraStatus entries, and a GET_BUFFERS reply, a length-prefixed binary
 * block, is then split by those entries into one int pixel array per displaying camera. Calls need
 * init first; closeConnection clears the connection state again.
 */
package esa.neliota.external;

import esa.neliota.utilities.ExceptionPrintWriter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Subclasses work through the protected members: the last reply and status code, the parsed camera
 * list, the converted frames, and the updateStatus, buffer-fetch and raw send methods.
 */
public abstract class CamIF {

    // Information status codes used by the methods of the class
    public static final int NOT_CONNECTED = 2;
    /**
     * Positive values report connection state, zero is success and negatives are failures;
     * getCodeString turns any of them into readable text. A caller of init must accept CONNECTED
     * as well as SUCCESS, since init returns CONNECTED when a link already exists.
     */
    public static final int CONNECTED = 1;
    public static final int SUCCESS = 0;
    // Error codes
    public static final int UNRESOLVED_ERROR = -1;
    public static final int CONNECTION_FAILURE = -2;
    public static final int EXECUTION_FAILURE = -3;
    public static final int WRONG_RESPONSE_FORMAT = -4;
    public static final int EXECUTABLE_NOT_FOUND = -100;

    // Response messages - should match with the executable definitions
    private final String successMsg = "SUCCESS";
    private final String executionErrorMsg = "ERROR";
    private final String wrongInputErrorMsg = "WRONG_INPUT";
    private final String unknownCommandErrorMsg = "UNKNOWN_COMMAND";
    private final String dirnotExistsMsg = "DIRECTORY_NOT_EXIST";

    // Filter identification (filter IDs are considered that are named as the colors displayedElement
    // on the Camera display)
    public static final String redFilterID = "RED";
    /**
     * These IDs are meant for getCameraStatusByFilter, which compares them with each camera's
     * filterID ignoring case, so "red" also matches RED.
     */
    public static final String nirFilterID = "NIR";

    // Status string delimiter
    private final String cameraStatusDelimiter = "#";


    // Camera executable
    private String executablePath;
    // Camera process instance
    private Process process;

    // Buffer sizes
    private static final int BUFSIZE = 4096; //Byte buffer size
    /**
     * BUFSIZE counts chars per text read and also decides when a text reply is complete;
     * FRAMES_BUFSIZE counts bytes per read of a binary payload.
     */
    private static final int FRAMES_BUFSIZE = 65536; //Bytes

    // Command delay
    private static final int COMMAND_DELAY_MS = 100;

    // Socket connection timeout
    private int timeout = 5000; // msec

    /**
     * The socket and its streams exist only between a successful connect and disconnect;
     * disconnect sets them back to null.
     */
    private Socket socket;
    private DataInputStream input;
    private DataOutputStream output;
    char[] inBuffer; //Reserved on connection to avoid allocations per command
    /**
     * Chunk buffer for binary payloads, allocated in connect together with inBuffer.
     */
    byte[] inBufferBytes;
    /**
     * Decodes the same input stream as text, using the platform default charset because no charset
     * is given.
     */
    BufferedReader inReader;

    // Connection status
    private boolean connected;

    // Interface socket IP and port
    private String ifIP;
    /**
     * -1 means no target is set; init fills IP and port, disconnect clears both.
     */
    private int ifPort;


    // Information acquired through Camera Interface
    protected String lastCommandResponse; //Response of last command
    /**
     * Outcome of the latest connect or send, holding one of the codes above.
     */
    protected int status; //Status
    /**
     * Readable explanation of the latest outcome, returned by getMessage.
     */
    private String resultMessage;
    /**
     * Becomes true only after a STATUS reply has been parsed; any new text command resets it to
     * false.
     */
    private boolean updated; //Updated flag

    // Command used
    protected String lastCommandAttempted; // Command
    /**
     * Set only after a reply has been read, unlike lastCommandAttempted, which is set before
     * sending.
     */
    protected String  lastCommandSucceeded; // Last command successfully executed

    // Parsed status
    protected ArrayList<CameraStatus> camStatus;
    // Buffers read
    private byte[] camBuffers; //Byte buffer -> will be used to create the frame array
    /**
     * One int array per displaying camera, each element a 16-bit pixel value; reset to null by
     * acquireNFrames and startAcquisition so the next conversion builds a fresh list.
     */
    protected ArrayList<int[]> camFrameBuffers; //Display array

    // Logger
    private Logger log = Logger.getLogger(CamIF.class.getName());

    // Separator between the fields of a command sent to the executable
    private char delimiter=';';

    /**
     * Starts in the disconnected state with status NOT_CONNECTED; the command strings start empty
     * rather than null so startsWith checks on lastCommandResponse work before the first command.
     */
    public CamIF(){
        //Class constructor
        executablePath="C:/Users/User/Documents/Visual Studio 2012/Projects/AndorCameraInterface/x64/Debug/AndorCameraInterface.exe";

        // Set every object to null
        // socket, streams, buffers
        socket=null;
        input=null;
        output=null;
        inBuffer=null;
        inBufferBytes=null;
        inReader=null;

        // set flags
        connected=false;
        updated=false;

        // reset connection info and strings
        ifIP=null;
        ifPort=-1;
        lastCommandAttempted="";
        lastCommandResponse="";
        lastCommandSucceeded="";
        status=CamIF.NOT_CONNECTED;

        // Set camera info containers to null
        camStatus=null;
        resultMessage="";

        // Start logger
        attachLogger();
    }

    /**
     * Adds a file handler writing to logs/<UTC timestamp>/CamIF_logs_<timestamp>.txt under the
     * working directory. If the folder cannot be made the logger keeps only its default handlers;
     * if the handler cannot be opened the logger is set to null and logMessage prints to standard
     * output instead.
     */
    private void attachLogger()
    {
        try {
            // A File built from an empty path resolves, through getAbsolutePath, to the process
            // working directory.
            File workingDir = new File("");
            // Get date and time
            LocalDateTime timePoint = LocalDateTime.now(ZoneId.of("UTC"));
            // LocalDateTime.toString gives an ISO text such as year-month-dayThour:minute:second
            // with fractions, which the next steps turn into a folder-friendly name.
            String dateAndTimeStr = timePoint.toString();
            // Replace the T with a space and remove colons
            dateAndTimeStr = dateAndTimeStr.replace("T", " ");
            // The T becomes a space and colons are dropped, so hours, minutes and seconds run
            // together; the same text names both the folder and the file.
            dateAndTimeStr = dateAndTimeStr.replace(":", "");

            // Each construction makes its own timestamped folder, so separate runs do not write
            // into one file.
            String logDirname = workingDir.getAbsolutePath() + "/logs/" + dateAndTimeStr + "/";
            File logDir = new File(logDirname);
            if (!logDir.exists()) {
                // mkdirs also creates the parent logs folder when it does not exist yet.
                boolean ok = logDir.mkdirs();
                if (!ok) //Couldn't create the directory. Cannot put logs to file.
                    return;
            }
            String logFilename = logDirname + "CamIF_logs" + "_" + dateAndTimeStr + ".txt";
            File logFile = new File(logFilename);
            // FileHandler opens the file at once, which is where the IOException in the catch
            // comes from.
            FileHandler logFileHandler = new FileHandler(logFile.getAbsolutePath());
            log.addHandler(logFileHandler);
            SimpleFormatter simpleFormatter = new SimpleFormatter();
            logFileHandler.setFormatter(simpleFormatter);
        }
        catch(SecurityException | IOException e){
            e.printStackTrace();
            // A null logger is the signal logMessage checks to fall back to standard output.
            log = null;
        }
    }

    /**
     * Prefixes each message with the calling thread's name, since commands may come from several
     * threads.
     */
    private void logMessage(String message){
        if(log!=null) //Can be null if the log file couldn't be created
            log.info(Thread.currentThread().getName()+" : "+message);
        else //Output to STDOUT
            System.out.println(Thread.currentThread().getName() + " : " + message);
    }

    protected boolean isConnected(){return connected;}

    /**
     * True only while the last STATUS reply is parsed and no later command has been sent.
     */
    public boolean isUpdated(){return updated;}

    /**
     * Connects only when not yet connected; otherwise the stored address is left untouched and a
     * new IP or port is ignored.
     */
    public int init(String ipAddress, int port){
        if(!isConnected()){
            ifIP = new String(ipAddress);
            ifPort = port;
            // Returns connect's own code: SUCCESS, CONNECTION_FAILURE or UNRESOLVED_ERROR.
            return connect();
        }
        // CONNECTED rather than SUCCESS tells the caller that no new connection was made.
        return CONNECTED;
    }

    /**
     * Sends "OPEN". Like every command wrapper below, a non-SUCCESS code from the sender is passed
     * through unchanged, and a delivered reply counts only when it starts with "SUCCESS"; any
     * other reply gives EXECUTION_FAILURE with the reply placed in resultMessage.
     */
    public int openCameraSystem(){
        String command = getOpenCamerasCommand();
        // Just send the command and advance
        int sendOK = sendCommandWithResponse(command);
        // The sender has already filled status and resultMessage for this failure.
        if(sendOK!=CamIF.SUCCESS) //Some error, status has already been set
            return sendOK;
        // Check response
        if(lastCommandResponse.startsWith(successMsg)) {
            return SUCCESS;
        }
        else{
            // The raw reply is kept in the message so the caller can see what came back instead.
            resultMessage = "The success of execution could not be verified. Returned "+lastCommandResponse;
            return CamIF.EXECUTION_FAILURE;
        }
    }

    /**
     * Sends "COOLING"; the executable's reply decides whether cooling counts as successful.
     */
    public int startCoolingSystem(){
        String command = getCoolingCommand();
        // Just send the command and advance
        int sendOK = sendCommandWithResponse(command);
        if(sendOK!=CamIF.SUCCESS) //Some error, status has already been set
            return sendOK;
        // Check response
        if(lastCommandResponse.startsWith(successMsg)) {
            return SUCCESS;
        }
        else{
            // Unlike the other wrappers, this message does not include the raw reply, which stays
            // in lastCommandResponse.
            resultMessage = "The temperature could not be stabilized.";
            return CamIF.EXECUTION_FAILURE;
        }
    }

    /**
     * Sends "SETUP_ACQ;NELIOTA", the preset form of the acquisition setup command.
     */
    public int setupAcquisition(){
        String command = getSetupNeliotaAcquisitionCommand();
        // Just send the command and advance
        int sendOK = sendCommandWithResponse(command);
        if(sendOK!=CamIF.SUCCESS) //Some error, status has already been set
            return sendOK;
        // Check response
        if(lastCommandResponse.startsWith(successMsg)) {
            return SUCCESS;
        }
        else{
            resultMessage = "The success of execution could not be verified. Returned "+lastCommandResponse;
            return CamIF.EXECUTION_FAILURE;
        }
    }

    /**
     * Builds the command from two directories and a prefix; for example "D:/r/", "D:/i" and "obs"
     * give "START_REC_NELIOTA;D:/r;D:/i;obs", with trailing slashes removed.
     */
    public int startRecording(String dirname_R, String dirname_I, String prefix){
        String command = getStartRecordingCommand_NELIOTA(dirname_R, dirname_I, prefix);
        // Just send the command and advance
        int sendOK = sendCommandWithResponse(command);
        if(sendOK!=CamIF.SUCCESS) //Some error, status has already been set
            return sendOK;
        // Check response
        if(lastCommandResponse.startsWith(successMsg)) {
            return SUCCESS;
        }
        else{
            resultMessage = "The success of execution could not be verified. Returned "+lastCommandResponse;
            return CamIF.EXECUTION_FAILURE;
        }
    }

    /**
     * Sends "STOP_REC" and checks the reply like the other wrappers.
     */
    public int stopRecording(){
        String command = getStopRecordingCommand();
        // Just send the command and advance
        int sendOK = sendCommandWithResponse(command);
        if(sendOK!=CamIF.SUCCESS) //Some error, status has already been set
            return sendOK;
        // Check response
        if(lastCommandResponse.startsWith(successMsg)) {
            return SUCCESS;
        }
        else{
            resultMessage = "The success of execution could not be verified. Returned "+lastCommandResponse;
            return CamIF.EXECUTION_FAILURE;
        }
    }

    /**
     * Sends "STOP_ACQ" and checks the reply like the other wrappers.
     */
    public int stopAcquisition() {
        String command = getStopAcquisitionCommand();

        // Just send the command and advance
        int sendOK = sendCommandWithResponse(command);
        if(sendOK!=CamIF.SUCCESS) //Some error, status has already been set
            return sendOK;
        // Check response
        if(lastCommandResponse.startsWith(successMsg)) {
            return SUCCESS;
        }
        else{
            resultMessage = "The success of execution could not be verified. Returned "+lastCommandResponse;
            return CamIF.EXECUTION_FAILURE;
        }
    }

    /**
     * Sends "ACQUIRE;n", for example n = 10 gives "ACQUIRE;10".
     */
    public int acquireNFrames(int n) {
        // Dropping the old frames makes the next conversion build a new list sized to the cameras
        // then reporting.
        camFrameBuffers = null; // Reset the frame buffers

        String command = getAcquireNFrames(n);
        // Just send the command and advance
        int sendOK = sendCommandWithResponse(command);
        if(sendOK!=CamIF.SUCCESS) //Some error, status has already been set
            return sendOK;
        // Check response
        if(lastCommandResponse.startsWith(successMsg)) {
            return SUCCESS;
        }
        else{
            resultMessage = "The success of execution could not be verified. Returned "+lastCommandResponse;
            return CamIF.EXECUTION_FAILURE;
        }
    }

    /**
     * Sends "START_ACQ" after dropping the old frames, for the same reason as acquireNFrames.
     */
    public int startAcquisition() {
        camFrameBuffers = null; // Reset the frame buffers

        String command = getStartAcquisitionCommand();
        // Just send the command and advance
        int sendOK = sendCommandWithResponse(command);
        if(sendOK!=CamIF.SUCCESS) //Some error, status has already been set
            return sendOK;
        // Check response
        if(lastCommandResponse.startsWith(successMsg)) {
            return SUCCESS;
        }
        else{
            resultMessage = "The success of execution could not be verified. Returned "+lastCommandResponse;
            return CamIF.EXECUTION_FAILURE;
        }
    }

    /**
     * Sends "CLOSE"; it does not close the socket, which closeConnection does.
     */
    protected int closeCameraSystem(){
        // Close the cameras
        String command = getCloseCamerasCommand(); //Issue special command
        // Just send the command and advance
        int sendOK = sendCommandWithResponse(command);
        if(sendOK!=CamIF.SUCCESS) //Some error, status has already been set
            return sendOK;
        // Check response
        if(lastCommandResponse.startsWith(successMsg)) {
            return SUCCESS;
        }
        else{
            resultMessage = "The success of execution could not be verified. Returned "+lastCommandResponse;
            return CamIF.EXECUTION_FAILURE;
        }
    }

    /**
     * One exposure time in seconds for the whole system, sent with five decimals, for example 0.5
     * gives "EXPOSURE;0.50000".
     */
    public int setExposureTime(double sec){
        String command = getSetExposureTimeCommand(sec);
        // Just send the command and advance
        int sendOK = sendCommandWithResponse(command);
        if(sendOK!=CamIF.SUCCESS) //Some error, status has already been set
            return sendOK;
        // Check response
        if(lastCommandResponse.startsWith(successMsg)) {
            return SUCCESS;
        }
        else{
            resultMessage = "The success of execution could not be verified. Returned "+lastCommandResponse;
            return CamIF.EXECUTION_FAILURE;
        }
    }

    public int setExposureTime(double secR, double secI){
        String command = getSetExposureTimeCommand(secR,secI);
        // Just send the command and advance
        int sendOK = sendCommandWithResponse(command);
        if(sendOK!=CamIF.SUCCESS) //Some error, status has already been set
            return sendOK;
        // Check response
        if(lastCommandResponse.startsWith(successMsg)) {
            return SUCCESS;
        }
        else{
            resultMessage = "The success of execution could not be verified. Returned "+lastCommandResponse;
            return CamIF.EXECUTION_FAILURE;
        }
    }

    /**
     * Frame rate sent with two decimals, for example 25 gives "FRAME_RATE;25.00".
     */
    public int setFrameRate(double fps){
        String command = getSetFrameRateCommand(fps);
        // Just send the command and advance
        int sendOK = sendCommandWithResponse(command);
        if(sendOK!=CamIF.SUCCESS) //Some error, status has already been set
            return sendOK;
        // Check response
        if(lastCommandResponse.startsWith(successMsg)) {
            return SUCCESS;
        }
        else{
            resultMessage = "The success of execution could not be verified. Returned "+lastCommandResponse;
            return CamIF.EXECUTION_FAILURE;
        }
    }

    /**
     * Sends "STATUS" and replaces camStatus with the parsed reply; updated ends true only when
     * both the exchange and the parse succeed.
     */
    protected int updateStatus(){
        String command = getStatusCommand();
        int sendOK = sendCommandWithResponse(command);

        // The failure code from the sender is returned as is, so a dropped link shows as
        // CONNECTION_FAILURE and not as a format error.
        if(sendOK!=CamIF.SUCCESS) {
            updated=false;
            return sendOK; //Connection or communication failure
        }
        // Will parse the string response and return list of camera status
        boolean parseOK = parseStatusResponse(lastCommandResponse);
        // camStatus now holds one entry per camera field in the reply.
        if(parseOK) {
            updated=true;
            return SUCCESS;
        }
        // parseStatusResponse has already set camStatus to null in the case of a bad camera field.
        updated=false;
        return WRONG_RESPONSE_FORMAT;
    }

    /**
     * Splits the reply on "#", checks the STATUS header and builds a fresh CameraStatus list;
     * returns false on any format problem.
     */
    private boolean parseStatusResponse(String response){
        // Expecting a one-line response of the form STATUS#Camera1_Status#...

        String [] fields = response.split(cameraStatusDelimiter);

        // One to three fields means the header plus at most two cameras. String.split drops
        // trailing empty fields, so "STATUS#" gives the single field "STATUS" and is accepted with
        // an empty camera list.
        if(fields.length<1 || fields.length>3)
            return false;

        String hdr = fields[0];
        // The header check ignores case, so "status" is also accepted.
        if(hdr.compareToIgnoreCase("STATUS")!=0)
            return false;

        // The new list replaces any earlier one before the fields are checked.
        camStatus = new ArrayList<>();
        CameraStatus st = null;
        for(int i=1;i<fields.length;i++) {
            st = CameraStatus.parseCameraStatus(fields[i]);
            // A null from CameraStatus.parseCameraStatus discards the whole list, so camStatus
            // never holds a partly parsed reply.
            if(st==null) {
                camStatus=null;
                return false;
            }
            else
                camStatus.add(st);
        }
        return true;
    }

    /**
     * Fetches the latest frames: refreshes the status, asks for the binary buffers and converts
     * them into camFrameBuffers. The status must come first, because the conversion uses each
     * camera's size, encoding and display flag to split the payload.
     */
    protected int getCameraAcquiredFrameBuffers(){
        // Holding the lock across both exchanges keeps another thread from sending a command
        // between STATUS and GET_BUFFERS; the nested synchronized blocks in the senders re-enter
        // the same monitor.
        synchronized (this) {
            // Update the status first
            int updateOK = updateStatus();
            // Without a fresh status the buffer is not requested at all.
            if (updateOK != SUCCESS)
                return updateOK;

            // Issue the command to get the buffer
            String command = getBufferCommand();

            // This command blocks until the response has been read
            int sendOK = sendCommandWithBinaryResponse(command);
            // On success camBuffers holds the payload; if the reported length was zero, camBuffers
            // stays null and the conversion below returns WRONG_RESPONSE_FORMAT.
            if (sendOK != SUCCESS) {
                return sendOK; //Connection or communication failure
            }
        }
        // If successful, generate the frame arrays
        int formOK = formAcquiredFrameBuffers(camStatus, camBuffers);

        // The conversion runs after the lock is released, using camStatus and camBuffers as they
        // stand at that moment.
        return formOK;
    }

    /**
     * Splits the raw payload into per-camera pixel arrays, in the order of the status list. The
     * payload length must equal the sum of imageSizeBytes of the displaying cameras; existing
     * arrays are reused where the list size and pixel count still match.
     */
    private int formAcquiredFrameBuffers(ArrayList<CameraStatus> statusList, byte[] buffer) {
        // Expected payload length, counting only cameras whose hasDisplay flag is set.
        int isbTotal = 0;
        // Get total buffer size
        for (int i = 0; i < statusList.size(); i++) {
            // Example: two cameras with imageSizeBytes 524288 each, one not displaying, give an
            // expected total of 524288 bytes.
            if (statusList.get(i).hasDisplay)
                isbTotal += statusList.get(i).imageSizeBytes;
            else
                logMessage("Camera " + i + " doesn't display.");
        }

        // A null payload is reported as a format error, since there is nothing to convert.
        if (buffer == null) {
            logMessage("Empty display buffer.");
            return WRONG_RESPONSE_FORMAT;
        }
        // Any difference in length, larger or smaller, rejects the whole payload before anything
        // is copied.
        if (isbTotal != buffer.length) {
            logMessage("Display buffer length mismatch " + isbTotal + " VS " + buffer.length);
            return WRONG_RESPONSE_FORMAT;
        }

        // Tells the loop below whether to append new arrays or overwrite arrays already in the
        // list.
        boolean isNewList = false;
        if (camFrameBuffers == null) {
            // Display buffer is null, create a new array
            camFrameBuffers = new ArrayList<>();
            isNewList = true;
        } else {
            // A different camera count means the old list cannot be matched by index, so it is
            // replaced.
            if (camFrameBuffers.size() != statusList.size()) {
                // Display buffers list dimension mismatch, recreate
                camFrameBuffers = new ArrayList<>();
                isNewList = true;
            }
        }

        // Copy or index errors inside the loop are caught and turned into UNRESOLVED_ERROR.
        try {
            int offset = 0;
            CameraStatus status = null;
            for (int i = 0; i < statusList.size(); i++) {
                status = statusList.get(i);
                if (status.hasDisplay) { //Get the display data and put them in the display buffer
                    // Bytes per pixel: 1 unless the encoding name is one of the 12 or 16 bit
                    // forms.
                    int bpp = 1;
                    int width = status.width;
                    int height = status.height;
                    // Example: a 512 by 512 image gives 262144 pixels.
                    int nPixels = width * height;
                    String peStr = CameraStatus.pixelEncodingStr(status.pixelEncoding);
                    // The encoding number is turned into its name by CameraStatus.pixelEncodingStr
                    // and compared ignoring case.
                    if (peStr.compareToIgnoreCase("MONO12") == 0 || peStr.compareToIgnoreCase("MONO12PACKED") == 0 || peStr.compareToIgnoreCase("MONO16") == 0)
                        bpp = 2;

                    // Example: 512 by 512 with bpp 2 gives 524288 bytes to copy for this camera.
                    int nBytes = width * height * bpp;
                    logMessage("Camera " + i + " : Converting image from buffer using " + width + "x" + height + "x" + bpp + " = " + nBytes + " bytes per pixel on " + peStr + " encoding.");
                    byte buf[] = new byte[nBytes];
                    // Copies this camera's slice starting at the running offset; a slice reaching
                    // past the payload end throws and is caught below.
                    System.arraycopy(buffer, offset, buf, 0, nBytes);

                    // Check file dimensions against the current
                    int[] imgBuffer;
                    // Reuses the array from the previous call when the pixel count is unchanged,
                    // so repeated frames of the same size allocate nothing new.
                    if(!isNewList) {
                        imgBuffer = camFrameBuffers.get(i);
                        // A new size, for example after a binning change, replaces just this
                        // camera's array.
                        if (imgBuffer.length != nPixels) {
                            logMessage("Camera " + i + " Display buffer image dimension mismatch " + imgBuffer.length + " VS " + nPixels + ". Will replace buffer.");
                            int[] newBuffer = new int[nPixels];
                            camFrameBuffers.set(i, newBuffer);
                            imgBuffer=newBuffer;
                        }
                    }
                    else {
                        // A new list gets a new array that is appended after the conversion.
                        imgBuffer = new int[nPixels];
                    }
                    // Little-endian 16-bit pixels
                    for (int p = 0; p < nPixels; p++) {
                        // Low byte first: bytes 0x34 then 0x12 give 0x1234, that is 4660. Masking
                        // with 0xFF stops Java's signed bytes from spreading a sign, so byte 0xFF
                        // adds 255 and not -1.
                        imgBuffer[p] = (int)(buf[2*p] & 0xFF | (buf[2*p+1] & 0xFF) << 8);
                    }

                    // Only a new list grows here; an existing list was updated in place above.
                    if(isNewList) {
                        camFrameBuffers.add(imgBuffer);
                    }
                    // The offset moves by the size the status reported, which is the same value
                    // summed into isbTotal above.
                    offset += status.imageSizeBytes;
                    logMessage("Parsed image frame for camera " + i);
                } else
                    logMessage("Camera " + i + " is not acquiring at the moment.");
            }

            // Every displaying camera now has an array in camFrameBuffers.
            return SUCCESS;
        }
        catch (Exception e) {
            // The trace goes to standard error only; the caller sees UNRESOLVED_ERROR.
            e.printStackTrace();
            return UNRESOLVED_ERROR;
        }
    }

    /**
     * Returns the live list from the last parse, or null when no valid STATUS reply has been
     * parsed.
     */
    public ArrayList<CameraStatus> getCameraStatus(){return camStatus;}

    /**
     * Returns the first camera whose filterID equals the given ID ignoring case, or null when
     * there is no list or no match.
     */
    public CameraStatus getCameraStatusByFilter(String filter){
        if(camStatus!=null){
            CameraStatus ret=null, temp=null;
            boolean found=false;
            int i=0;

            // The found flag stops the scan at the first match, so duplicate filter IDs return the
            // earliest camera.
            while(i<camStatus.size() && !found){
                temp = camStatus.get(i);
                if(filter.compareToIgnoreCase(temp.filterID)==0){
                    ret = temp;
                    found=true;
                }
                i++;
            }
            return ret;
        }
        return null;
    }

    /**
     * Same search as getCameraStatusByFilter but returns the list index, or -1 for no list or no
     * match; the index matches the order of camFrameBuffers when that list was built from the same
     * status.
     */
    protected int getCameraStatusIndexByFilter(String filter){
        if(camStatus!=null){
            int idx=-1;
            boolean found=false;
            int i=0;
            CameraStatus temp=null;

            while(i<camStatus.size() && !found){
                temp = camStatus.get(i);
                if(filter.compareToIgnoreCase(temp.filterID)==0){
                    idx = i;
                    found=true;
                }
                i++;
            }
            return idx;
        }
        return -1;
    }

    /**
     * Returns SUCCESS whatever disconnect reports; the close outcome is left in the logs and
     * resultMessage.
     */
    public int closeConnection(){
        disconnect();
        return SUCCESS;
    }

    /**
     * Opens the socket, then the output stream, then the input stream with the read buffers. Each
     * failing stage closes what the earlier stages opened and returns CONNECTION_FAILURE.
     */
    private int connect() {
        socket = null;
        // Starts as UNRESOLVED_ERROR so the field never shows an earlier SUCCESS while this
        // attempt is under way.
        status = UNRESOLVED_ERROR;
        try {
            // Connect to device
            logMessage("Attempting to connect to Camera interface. IP : " + ifIP + " port: " + ifPort);
            // The socket is created unconnected so that connect can take the timeout; an
            // unreachable host then fails after 5000 ms instead of the system default.
            socket = new Socket();
            socket.connect(new InetSocketAddress(ifIP, ifPort), timeout);
            resultMessage = "Connected successfully.";
            // The link is marked up as soon as the socket connects, before the streams are opened.
            connected = true;
            logMessage(resultMessage);
        } catch (
                SocketTimeoutException ste) {
            // Socket is timeout before connection is established
            ste.printStackTrace();
            // SocketTimeoutException is caught first because it is a subclass of IOException and
            // would otherwise fall into the general branch.
            resultMessage = "Timeout while waiting to connect to the Camera interface";
            logMessage(resultMessage);
            status = CONNECTION_FAILURE;
            socket = null;
            return status;
        } catch (IOException e) {
            // Socket failed to connect due to some other reason (i.e. server offline)
            e.printStackTrace();
            resultMessage = "Error while connecting to the Camera interface... " + e.getMessage();
            logMessage(resultMessage);
            status = CONNECTION_FAILURE;
            socket = null;
            return status;
        }

        // The output stream is opened before the input stream, so an input failure must also close
        // the output.
        try {
            // Socket connected, get output stream
            resultMessage = "Opening output stream... ";
            logMessage("Opening output stream...");
            output = new DataOutputStream(socket.getOutputStream());
            resultMessage += "Success";
            logMessage("Success");
        } catch (IOException e) {
            e.printStackTrace();
            resultMessage = "Error while getting output stream to the Camera interface";
            logMessage(resultMessage);
            status = CONNECTION_FAILURE;
            // The socket is closed here because no stream owns it yet.
            try {
                // If the output stream failed, make sure the socket is closed properly
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                socket = null;
                output = null;
            }

            return status;
        }

        // The char and byte buffers are allocated once per connection and reused by every command.
        try {
            // Socket connected, get input stream
            resultMessage = "Opening input stream from Camera interface...";
            logMessage(resultMessage);
            input = new DataInputStream(socket.getInputStream());
            inBuffer = new char[BUFSIZE];
            inBufferBytes = new byte[FRAMES_BUFSIZE];
            inReader= new BufferedReader(new InputStreamReader(input));
            resultMessage += "Success.";
            logMessage("Success");
        } catch (IOException e) {
            e.printStackTrace();
            resultMessage = "Error while getting input stream to the Camera interface";
            logMessage(resultMessage);
            status = CONNECTION_FAILURE;
            // Both the output stream and the socket are closed; the finally clears the fields even
            // if a close throws.
            try {
                // If the input stream failed, make sure the output stream and the socket are closed properly
                output.close();
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                output = null;
                socket = null;
                input = null;
            }
            return status;
        }

        // Reaching here means the socket and both streams are open.
        status = SUCCESS;
        connected = true;
        return status;
    }

    /**
     * Sends one text command and reads a text reply, holding the lock so that commands and replies
     * from several threads never interleave. Returns SUCCESS, NOT_CONNECTED, CONNECTION_FAILURE on
     * I/O errors or UNRESOLVED_ERROR on other exceptions.
     */
    protected int sendCommandWithResponse(String command) {
        synchronized (this) {
            // Every command waits 100 ms before sending, inside the lock, so back-to-back commands
            // are spaced at least that far apart.
            insertTimeDelay(COMMAND_DELAY_MS);

            int n;
            status = CamIF.UNRESOLVED_ERROR;
            lastCommandAttempted = new String(command);
            // Any command makes the parsed status stale until the next STATUS reply is parsed.
            updated = false; //Not updated now
            logMessage("Sending command: " + command);
            // lastCommandAttempted is recorded even when nothing can be sent.
            if (!isConnected()) {
                logMessage("Not connected to Camera Interface");
                return NOT_CONNECTED;
            }

            try {
                lastCommandResponse = ""; //Reset the response

                // The command bytes are written as they are, in the platform default charset, with
                // no terminator or length prefix added.
                output.write(command.getBytes());

                logMessage("Success. Waiting for response...");
                // Reads chunks until one comes back shorter than BUFSIZE. Example: a 5000-char
                // reply that arrives at once is read as 4096 chars, then 904, and the loop ends.
                do{
                    // Blocks until at least one char arrives; no read timeout is set on the
                    // socket.
                    n = inReader.read(inBuffer);
                    if(n>0)
                        lastCommandResponse+=new String(Arrays.copyOfRange(inBuffer,0, n)); //Append to the string built
                }while(n==BUFSIZE); //not fully filled, so this is the end.


                // Will remove the newline character
                lastCommandResponse = lastCommandResponse.substring(0, lastCommandResponse.length() - 1);

                logMessage("Received: " + lastCommandResponse);

                // Recorded only after a reply has been read, whatever its content.
                lastCommandSucceeded = new String(command);

                resultMessage = "Command " + command + " sent successfully. Received " + lastCommandResponse;
                status = CamIF.SUCCESS;
            } catch (IOException e) {
                e.printStackTrace();
                resultMessage = "IOException while sending the command " + command;
                logMessage(resultMessage);
                // An I/O error is reported as CONNECTION_FAILURE, while the connected flag stays
                // as it was.
                status = CONNECTION_FAILURE;
            } catch (Exception e) {
                e.printStackTrace();
                resultMessage = "Exception while sending the command " + command;
                resultMessage += "\nStack trace : " + ExceptionPrintWriter.printExceptionStackTrace(e);
                // Adds the text returned by ExceptionPrintWriter.printExceptionStackTrace to the
                // message so the caller sees the trace through getMessage.
                status = CamIF.UNRESOLVED_ERROR;
            }

            return status;
        }
    }

    /**
     * Sends a command whose reply is an 8-byte little-endian length followed by that many bytes,
     * and stores the bytes in camBuffers. Returns SUCCESS also for a zero length, leaving
     * camBuffers null.
     */
    protected int sendCommandWithBinaryResponse(String command){
        synchronized (this) {
            int n=0;
            status = CamIF.UNRESOLVED_ERROR;
            lastCommandAttempted = new String(command);
            // Collects the payload across reads, since one read rarely returns it all.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Cleared first so a failed or short read never leaves the previous payload in place.
            camBuffers = null;
            logMessage("Sending command: " + command);
            if (!isConnected()) {
                logMessage("Not connected to Camera Interface");
                return NOT_CONNECTED;
            }

            try {
                lastCommandResponse = ""; //Reset the response

                output.write(command.getBytes());

                logMessage("Success. Waiting for response...");

                // Get first 8 bytes (length of the data as unsigned 64-bit int)
                // Will be Little-Endian


                int nBytes = 0;
                // Read with a single call on the assumption that all 8 length bytes arrive
                // together.
                byte[] sizeArray = new byte[8];
                // Assume that the 8 bytes sent have arrived in a single chunk
                n=input.read(sizeArray);

                // Builds the length from low byte to high, with 0xFFL masking each byte into a
                // long. Example: bytes 00 10 00 00 00 00 00 00 give 0x1000, that is 4096.
                long nBytesToRead=0;
                for(int i=0;i<8;i++)
                    nBytesToRead+=(sizeArray[i] & 0xFFL) << 8*i;

                // A zero length means the executable has no data; status is SUCCESS and camBuffers
                // stays null.
                if(nBytesToRead==0){
                    logMessage("Empty buffer indication received.");
                    status = CamIF.SUCCESS;
                }
                else {
                    logMessage("Will read " + nBytesToRead + " bytes.");
                    // Reads up to 65536 bytes at a time until the expected total is reached or
                    // read returns 0 or -1 at end of stream.
                    do {
                        n = input.read(inBufferBytes, 0, inBufferBytes.length);
                        if(n>0) {
                            nBytes += n;
                            baos.write(inBufferBytes, 0, n);
                        }
                    }while(n>0 && nBytes<nBytesToRead);
                    // nBytes can exceed nBytesToRead when the last chunk carries more bytes than
                    // were announced.
                    logMessage("Received " + nBytes + " bytes from socket.");

                    lastCommandSucceeded = new String(command);

                    // Convert it to a byte array and form frames
                    if (nBytes == nBytesToRead) {
                        // The payload is kept only when its length matches the header exactly.
                        camBuffers = baos.toByteArray();
                        logMessage("Put the data in a new byte buffer, length = " + camBuffers.length);
                        resultMessage = "Retrieved data from camera interface successfully.";
                        status = CamIF.SUCCESS;
                    } else {
                        // A length mismatch leaves camBuffers null and returns UNRESOLVED_ERROR.
                        resultMessage = "Received " + nBytes + " instead of " + nBytesToRead + " bytes. Will not create buffer.";
                        logMessage(resultMessage);
                        status = CamIF.UNRESOLVED_ERROR;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                resultMessage = "IOException while sending the command " + command;
                logMessage(resultMessage);
                status = CONNECTION_FAILURE;
            } catch (Exception e) {
                e.printStackTrace();
                resultMessage = "Exception while sending the command " + command;
                resultMessage += "\nStack trace : " + ExceptionPrintWriter.printExceptionStackTrace(e);
                status = CamIF.UNRESOLVED_ERROR;
            }

            return status;
        }
    }

    /**
     * Closes input, output and socket in that order, then clears all connection fields and the
     * command strings in the finally, even when a close throws. The local status hides the field,
     * so the status field is not changed here.
     */
    private int disconnect(){
        int status=CamIF.UNRESOLVED_ERROR;
        logMessage("Disconnecting from Camera interface...");
        try{
            if(input!=null)
                input.close();
            if(output!=null)
                output.close();
            if(socket!=null)
                socket.close();
            // SUCCESS only when all three closes went through.
            status=CamIF.SUCCESS;
            logMessage("Success");
            connected=false;
            updated=false;
        }
        catch (IOException e){
            e.printStackTrace();
            resultMessage="Error while disconnecting from the Camera interface.";
            logMessage(resultMessage);
            status=CONNECTION_FAILURE;
        }
        finally {
            // After this the object behaves as never connected, and init may connect again to any
            // address.
            socket=null;
            input=null;
            output=null;
            inBuffer=null;
            inReader=null;
            connected=false;
            updated=false;
            ifIP=null;
            ifPort=-1;
            lastCommandAttempted=null;
            lastCommandResponse=null;
            lastCommandSucceeded=null;
        }

        return status;
    }

    /**
     * Sleeps for the given time; an interruption is printed and the sleep ends early, and the
     * thread's interrupt flag is left cleared.
     */
    private void insertTimeDelay(int millis){
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /////////// Camera Interface Commands /////////////////////

    public String getOpenCamerasCommand(){
        // Commands without arguments are single keywords; commands with arguments join their
        // fields with the ";" delimiter.
        String command = "OPEN";
        return command;
    }

    public String getCoolingCommand(){
        String command = "COOLING";
        return command;
    }

    public String getCloseCamerasCommand(){
        String command = "CLOSE";
        return command;
    }

    public String getSetupNeliotaAcquisitionCommand(){
        // Gives "SETUP_ACQ;NELIOTA".
        String command = "SETUP_ACQ" + delimiter + "NELIOTA";
        return command;
    }

    public String getSetupBasicAcquisitionCommand(){
        // Gives "SETUP_ACQ;BASIC".
        String command = "SETUP_ACQ" + delimiter + "BASIC";
        return command;
    }

    public String getStartRecordingCommand_NELIOTA(String outputDirname_R, String outputDirname_I, String prefix){
        String outputDirnameCpp_R = java2cppStr(outputDirname_R);
        String outputDirnameCpp_I = java2cppStr(outputDirname_I);

        // Example: "D:/r/", "D:/i" and "obs" give "START_REC_NELIOTA;D:/r;D:/i;obs".
        String command = "START_REC_NELIOTA" + delimiter + outputDirnameCpp_R + delimiter + outputDirnameCpp_I + delimiter + prefix;
        return command;
    }

    public String getStartRecordingCommandSingle(String serial, String outputDirname, String prefix){
        String outputDirnameCpp = java2cppStr(outputDirname);

        // Example: serial "X1", directory "D:/out/" and prefix "obs" give
        // "START_REC;X1;D:/out;obs".
        String command = "START_REC" + delimiter + serial + delimiter + outputDirnameCpp + delimiter + prefix;
        return command;
    }
    public String getStartRecordingCommandDouble(String outputDirname0, String outputDirname1, String prefix0, String prefix1){
        String outputDirnameCpp_R = java2cppStr(outputDirname0);
        String outputDirnameCpp_I = java2cppStr(outputDirname1);

        // Both directories lose their trailing slashes; the prefixes follow in the same order as
        // the directories.
        String command = "START_REC" + delimiter + outputDirnameCpp_R + delimiter + outputDirnameCpp_I + delimiter + prefix0+ delimiter + prefix1;
        return command;
    }

    /**
     * Strips every trailing slash and backslash, for example "C:\data\\" and "C:/data//" both
     * become "C:/data" or "C:\data"; a path of only slashes becomes empty.
     */
    private String java2cppStr(String javastr){

        String cppstr = new String(javastr);

        // Remove all \ and / from the end
        while(cppstr.endsWith("\\") || cppstr.endsWith("/")){
            // The loop repeats until neither kind of slash is left at the end.
            cppstr = cppstr.substring(0, cppstr.length()-1);
        }
        return cppstr;

    }

    public String getStartAcquisitionCommand(){
        String command = "START_ACQ";
        return command;
    }

    public String getStopRecordingCommand(){
        String command = "STOP_REC";
        return command;
    }

    public String getAcquireNFrames(int n){
        // Example: n = 10 gives "ACQUIRE;10".
        String command = "ACQUIRE" + delimiter + n;
        return command;
    }

    public String getStopAcquisitionCommand(){
        String command = "STOP_ACQ";
        return command;
    }

    public String getSetExposureTimeCommand(double expTime){
        // Locale.ENGLISH keeps a point as the decimal separator whatever the default locale, so
        // 0.5 always gives "EXPOSURE;0.50000".
        String command = "EXPOSURE" + delimiter + String.format(Locale.ENGLISH, "%.5f", expTime);
        return command;
    }

    public String getSetExposureTimeCommand(double expTimeR, double expTimeI){
        String command = "EXPOSURE" + delimiter + String.format(Locale.ENGLISH, "%.5f", expTimeR) + delimiter + String.format(Locale.ENGLISH, "%.5f", expTimeI);
        return command;
    }

    public String getSetFrameRateCommand(double frameRate){
        // Two decimals, so 12.345 is sent as "FRAME_RATE;12.35" after rounding.
        String command = "FRAME_RATE" + delimiter + String.format(Locale.ENGLISH, "%.2f", frameRate);
        return command;
    }

    public String getStatusCommand(){
        String command = "STATUS";
        return command;
    }

    public String getBufferCommand(){
        String command = "GET_BUFFERS";
        return command;
    }

/////////////////////////////// Single Camera version commands ///////////////////////////////////
    public String getOpenCameraCommand(int camId){
        // Example: camId 0 gives "OPEN;0".
        String command = "OPEN"+delimiter+camId;
        return command;
    }

    public String getSetCameraExposureCommand(String serial, double expTime){
        // Example: serial "X1" and 0.25 s give "EXPOSURE;X1;0.25000".
        String command = "EXPOSURE"+delimiter+serial+delimiter+String.format(Locale.ENGLISH, "%.5f", expTime);
        return command;
    }

    public String getSetMinCameraExposureCommand(String serial){
        // Sends the literal MIN in place of a number, for example "EXPOSURE;X1;MIN".
        String command = "EXPOSURE"+delimiter+serial+delimiter+"MIN";
        return command;
    }

    public String getSetMaxCameraExposureCommand(String serial){
        String command = "EXPOSURE"+delimiter+serial+delimiter+"MAX";
        return command;
    }

    public String getSetCameraFrameRateCommand(String serial, double frameRate){
        // Three decimals here, against two in the system-wide frame-rate command.
        String command = "FRAME_RATE"+delimiter+serial+delimiter+String.format(Locale.ENGLISH, "%.3f", frameRate);
        return command;
    }

    public String getSetMinCameraFrameRateCommand(String serial){
        String command = "FRAME_RATE"+delimiter+serial+delimiter+"MIN";
        return command;
    }

    public String getSetMaxCameraFrameRateCommand(String serial){
        String command = "FRAME_RATE"+delimiter+serial+delimiter+"MAX";
        return command;
    }

    public String getSetCameraBinningCommand(String serial, int binning){
        // The binning value is sent as a plain integer, for example "BINNING;X1;2".
        String command = "BINNING"+delimiter+serial+delimiter+binning;
        return command;
    }

    public String getSetCameraReadoutRateCommand(String serial, int readoutRate){
        String command = "READOUT_RATE"+delimiter+serial+delimiter+readoutRate;
        return command;
    }

    public String getSetCameraPixelEncodingCommand(String serial, int pe){
        String command = "PIXEL_ENCODING"+delimiter+serial+delimiter+pe;
        return command;
    }

    public String getSetCameraShutterCommand(String serial, int shutter){
        String command = "SHUTTER"+delimiter+serial+delimiter+shutter;
        return command;
    }

    public String getAssignFilterCommand(String serial, String filter){
        // Example: serial "X1" and filter RED give "ASSIGN_FILTER;X1;RED".
        String command = "ASSIGN_FILTER"+delimiter+serial+delimiter+filter;
        return command;
    }

    public String getStartCameraAcquisitionCommand(String serial){
        // Per-camera form of START_ACQ, for example "START_ACQ;X1".
        String command = "START_ACQ"+delimiter+serial;
        return command;
    }

    public String getCameraAcquireNFramesCommand(String serial, int n){
        // Example: serial "X1" and 5 frames give "ACQUIRE;X1;5".
        String command = "ACQUIRE"+delimiter+serial+delimiter+n;
        return command;
    }

    public String getCameraAcquireFramesDurationCommand(int n0, int n1){
        // Two counts with no serial, for example 5 and 7 give "ACQUIRE;5;7".
        String command = "ACQUIRE" + delimiter+n0+delimiter+n1;
        return command;
    }

    ///////////// Utilities /////////////////

    public String getCodeString(int code){
        // Any value outside the declared codes gives "INVALID CODE".
        if(code==NOT_CONNECTED)
            return "NOT CONNECTED";
        else if(code==CONNECTED)
            return "CONNECTED";
        else if(code==SUCCESS)
            return "SUCCESS";
        else if(code==UNRESOLVED_ERROR)
            return "UNRESOLVED ERROR";
        else if(code==CONNECTION_FAILURE)
            return "CONNECTION FAILURE";
        else if(code==EXECUTION_FAILURE)
            return "EXECUTION FAILURE";
        else if(code==WRONG_RESPONSE_FORMAT)
            return "WRONG RESPONSE FORMAT";
        else if(code==EXECUTABLE_NOT_FOUND)
            return "EXECUTABLE NOT FOUND";
        else
            return "INVALID CODE";
    }


    /**
     * Text set by the latest connect, send or conversion check.
     */
    protected String getMessage() { return resultMessage; }


    /**
     * Checks the stored reply of the last text command; a binary command sets that reply to an
     * empty string, so this then returns false.
     */
    protected boolean wasCommandExecutionSuccessful(){
        return lastCommandResponse.startsWith(successMsg);
    }

}
