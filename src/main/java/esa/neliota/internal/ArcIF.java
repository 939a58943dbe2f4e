/*
 * Wraps an Apache Commons Net FTPS client to send local files to a remote server, and reports each
 * step as an int status: zero for success, a negative value for each kind of failure. Callers go
 * through connect, login and setupTransfer before any directory or upload call, then finish with
 * logout and disconnect. Every step after connect uses the client that connect creates. Most
 * operations rewrite the shared message, and a few store the last reply code, so getArchiveMessage
 * and getReplyCode describe only the latest such call. Uploads stream the file, can compare local
 * and server-side MD5 digests, and retry up to a count the caller gives, while a locked byte
 * counter lets another thread follow progress.
 */
package esa.neliota.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Class that specifies an FTPS client for NELIOTA.
 *
 */
@SuppressWarnings("unused")
public class ArcIF {

	// return codes from the IF
	public static final int SUCCESS			= 0;
	/**
	 * SUCCESS is zero and every failure is negative, with the MD5 codes kept apart at -100 to -102
	 * from the connection and command codes at -1 to -10.
	 */
	public static final int UNRESOLVED_ERROR	= -1;
	public static final int IOEXCEPTION 		= -2;
	public static final int SOCKET_EXCEPTION 	= -3;
	public static final int CONNECT_ERROR		= -4;
	public static final int LOGIN_ERROR		= -5;
	public static final int TRANSFER_ERROR		= -6;
	public static final int LOGOUT_ERROR		= -7;
	public static final int DISCONNECT_ERROR	= -8;
	public static final int SETUP_ERROR		= -9;
	public static final int EXECUTION_ERROR	= -10;
	public static final int NO_LOCAL_MD5		= -100;
	public static final int NO_REMOTE_MD5		= -101;
	public static final int NO_MD5_MATCH		= -102;
	
	
	/**
	 * Replaced by each connect call and used by the other methods without a null check, so connect
	 * must run first.
	 */
	private FTPSClient ftpClient; 
	/**
	 * Updated by connect, login and createRemoteDirectory only; other commands leave the previous
	 * value in place.
	 */
	private int replyCode;
	/**
	 * Most methods clear this at entry, then fill it with the server's reply string or their own
	 * progress text.
	 */
	private String message;
	
	/**
	 * When true, uploadFile asks the server for the uploaded file's MD5 and compares it with the
	 * local one; it is false unless a subclass or same-package code sets it.
	 */
	protected boolean checkHash; 		// flag for calculation and checking of hash during file upload

	/**
	 * Reset to zero at the start of each transfer attempt, so a retry restarts the count; writes
	 * and reads both hold this object's lock.
	 */
	private int bytesTransferred;

	private boolean usesSSL;

	public ArcIF() {
		
	}

	// establishes the connection with the server
	protected int connect(String IPAddress, int port) {
		
		int status = UNRESOLVED_ERROR;
		message = "";
		
		// creates new FTPSClient instance
		ftpClient = new FTPSClient();
		ftpClient.setTrustManager(null);		// the JVM's default trust manager checks the server's certificate chain
		ftpClient.setEndpointCheckingEnabled(true);	// and the server's host name

		try {
			
			// connect returns normally even when the server's greeting is a rejection, so the
			// greeting's reply code is tested explicitly.
			ftpClient.connect(IPAddress, port);
			
			replyCode = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(replyCode)) {
            	message = ftpClient.getReplyString();
            	// disconnect replaces message with its own progress text, so the greeting reply
            	// saved just above does not survive this path.
            	disconnect();
            	status = CONNECT_ERROR;
            }
            else {
            	status = SUCCESS;
            }
		} 
		
		catch (SocketException e) {
			// SocketException is a subclass of IOException and must be caught first to yield its
			// own code.
			e.printStackTrace();
			status = SOCKET_EXCEPTION;
		}
		
		catch (IOException e) {
			e.printStackTrace();
			status = IOEXCEPTION;
		}

		return status;
	}

	protected int login(String username, String password) {
		
		int status = UNRESOLVED_ERROR;
		message = "";
		
		try {
			
			// A false result means the server refused the credentials; the connection stays open,
			// and only an IOException closes it here.
			boolean successfulLogin = ftpClient.login(username, password);
			
			replyCode = ftpClient.getReplyCode();
			if (!successfulLogin) {
				status = LOGIN_ERROR;
				message = ftpClient.getReplyString();
				return status;
			}
			 else
			 status = SUCCESS;	 	
	     
			
		} 
		
		catch (IOException e) {
			e.printStackTrace();
			disconnect();
			status = IOEXCEPTION;
		}
	
		return status;
	}
	
	// prepares the connection for a file upload
	protected int setupTransfer() {
		
		boolean success = false;
		int status = UNRESOLVED_ERROR;
		message = "";
		
		try {
			
			//set file type to binary
			success = ftpClient.setFileType(FTPSClient.BINARY_FILE_TYPE);
			
            // If binary mode is refused, the whole session is closed, so the caller must connect
            // and log in again before retrying setup.
            if (!success) {
            	status = SETUP_ERROR;
            	message = ftpClient.getReplyString();
            	logout();
            	disconnect();
            	return status;
            }
            
            // Set protection buffer size
            ftpClient.execPBSZ(0);
            
            // Set data channel protection to private, for uploading info to the server
            ftpClient.execPROT("P");	
            
            // Together with PBSZ 0 and PROT P above, this makes later data connections encrypted
            // and opened by the client toward the server.
            ftpClient.enterLocalPassiveMode();
            
            status = SUCCESS;
        	
		} 
		
		catch (IOException e) {
			e.printStackTrace();
			disconnect();
			status = IOEXCEPTION;
		}
	
		return status;
		
	}	
	
	protected int createRemoteDirectory(String dirname) {

		int status = UNRESOLVED_ERROR;
		message = "";
		
		try {
			
			// mkd yields the numeric reply, which checkReplyCode maps to a status, e.g. 257 gives
			// SUCCESS and 550 gives EXECUTION_ERROR.
			replyCode = ftpClient.mkd(dirname);
			
			message = ftpClient.getReplyString();
			status = checkReplyCode(replyCode);
			
		} 
		catch (IOException e) {
			e.printStackTrace();
			status = IOEXCEPTION;
		}
		
		return status;
	}
	
	protected int changeWorkingDirectory(String dirname) {
		
		int status = UNRESOLVED_ERROR;
		message = "";
		
		try {
			// A false result leaves status at UNRESOLVED_ERROR, with the server's reason kept in
			// message.
			boolean success = ftpClient.changeWorkingDirectory(dirname);
			message = ftpClient.getReplyString();
			
			if (success)
				status = SUCCESS;

		}
		catch (IOException e) {
			e.printStackTrace();
			status = IOEXCEPTION;
		}
		return status;
	}

	protected int changeToParentDirectory() {
		
		int status = UNRESOLVED_ERROR;
		message = "";
		
		try {
		boolean success = ftpClient.changeToParentDirectory();
		message = ftpClient.getReplyString();
		
			if (success)
				status = SUCCESS;

		}
		
		catch (IOException e) {
			e.printStackTrace();
			status = IOEXCEPTION;
		}
		
		return status;
	}

	
	// wrapper for the file transfer and the check functions.
	// Operates in a loop to allow for repeated attempts 
	// to upload the file, in case of error.
	protected int uploadFile(String filename, String dirname, int maxAttempts) {
		
		int status = UNRESOLVED_ERROR;
		boolean transferred;
		boolean isSuccessful = false;
		message = "";
		String md5Local;
		String md5Remote;
		int diff;
		
		// The local path is dirname, a slash and filename, while the remote name is just filename,
		// relative to the server's current directory.
		String sourceFilename = dirname + "/" + filename;
		// The digest is computed once before any attempt; a missing or unreadable file returns
		// NO_LOCAL_MD5 without contacting the server.
		md5Local = getLocalMD5(sourceFilename);
		
		if (md5Local == null)
			return NO_LOCAL_MD5;
		
		// Stops at the first verified upload or after maxAttempts tries, and status holds the last
		// failure, e.g. with 2 attempts failing as TRANSFER_ERROR then NO_MD5_MATCH the result is
		// NO_MD5_MATCH; with maxAttempts of zero or less nothing is sent and UNRESOLVED_ERROR is
		// returned.
		for (int n = 1; n <= maxAttempts && !isSuccessful; n++) {
			
			transferred = transferFile(filename, dirname);
			
			if (transferred) {
				if (checkHash) {
					md5Remote = getRemoteMD5(filename);
					
					if (md5Remote == null) {
						status = NO_REMOTE_MD5;
						// Removes the copy that could not be verified before the next attempt; the
						// delete's status is not checked.
						deleteFile(filename); // for safety
						continue;
					}
					
					// The comparison is case-sensitive and the local digest is upper-case hex, so
					// the server's digest must be upper-case to match.
					diff = md5Local.compareTo(md5Remote);
					if (diff == 0)
						isSuccessful = true;
					else {
						status = NO_MD5_MATCH;
						deleteFile(filename); // for safety
						continue;
					}
				}	
				
				else
					isSuccessful = true;
			}
	
			else {
				status = TRANSFER_ERROR;
				continue;
			}
		}
		
		// in case of success, status should be SUCCESS
		// i.e. 0
		if (isSuccessful)
			status = SUCCESS;
		
		return status;
	}

	private boolean transferFile(String filename, String dirname) {
	
		boolean isSuccessful = false;
		InputStream in = null;
		OutputStream out = null;
		
		message = "";
		
		String sourceFilename = dirname + "/" + filename;
		File sourceFile = new File(sourceFilename);
		
		String destinationFilename = filename;
		
		try {
			
		in = new FileInputStream(sourceFile);
		// storeFileStream opens the data connection for a STOR; its stream must be closed before
		// completePendingCommand can read the final reply.
		out = ftpClient.storeFileStream(destinationFilename);

	    // Sent in 4096-byte chunks, e.g. a 10000-byte file goes as 4096, 4096 and 1808, leaving
	    // nbytes and bytesTransferred at 10000.
	    byte[] bytesIn = new byte[4096];
	    int read = 0;
	    int nbytes = 0; 
	    
	    bytesTransferred = 0;
	    
	    while ((read = in.read(bytesIn)) != -1) {
	    	out.write(bytesIn, 0, read);
	    	nbytes+=read;
	    	
	    	// If multiple threads need to access a variable, 
	    	// they need to use some form of synchronization 
	    	// around all the code which accesses that variable. 	    	
	    	synchronized(this) {
	    		bytesTransferred += read;
	    	}
	    }
		
	    in.close();
	    out.close();

	    // Waits for the server's closing reply on the transfer and is true only for a positive
	    // completion.
	    isSuccessful = ftpClient.completePendingCommand();
	    if (isSuccessful) {
	    	message = "File " + filename + " is uploaded successfully. Wrote " + nbytes + " bytes.";
	    	System.out.println(message);

	    }
	    else {
	    	message = "Could not upload file " + filename;
	    	System.out.println(message);
	    }
	    
	    in.close();
		
		}
		
		catch (IOException e) {
			// Any exception leaves the result false, which uploadFile reports as TRANSFER_ERROR
			// before its next attempt.
			e.printStackTrace();
			message = "IOException while uploading file " + filename + " : " + e.getMessage(); 
		}
		
		catch (Exception e) {
			e.printStackTrace();
			message = "Exception while uploading file " + filename + " : " + e.getMessage(); 
		}
		
		finally {
			// Closes the streams on the exception paths too; each close is guarded so a failure on
			// the input does not skip the output.
			try {
				if (in != null)
					in.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null)
					out.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isSuccessful;
	}
	
	protected int deleteFile(String filename) {

		int status = UNRESOLVED_ERROR;
		message = "";
		
		boolean isSuccessful = true;
		
		try {
			// The returned status is SUCCESS whenever no IOException occurs; whether the server
			// accepted the delete shows only in message.
			isSuccessful = ftpClient.deleteFile(filename);
			message = ftpClient.getReplyString();
			status = SUCCESS;
		} 
		catch (IOException e) {
			e.printStackTrace();
			status = IOEXCEPTION;
		
		}
		return status;
	}

	private String getLocalMD5(String filename) {
		
		String MD5 = null;
		message = "";
		MessageDigest md;
		
		try {
			// Every Java platform must provide MD5, so this lookup is not expected to fail.
			md = MessageDigest.getInstance("MD5");
		} 
		
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		
		String sourceFilename = filename;
		File sourceFile = new File(sourceFilename);
		
		// expects an array of bytes
		byte[] buffer = new byte[2048];
		int n;
		
		try {
			
			// A missing file leaves MD5 null, which uploadFile reports as NO_LOCAL_MD5.
			if (sourceFile.exists()) {
				InputStream in = new FileInputStream(sourceFile);
				
				while ((n = in.read(buffer)) != -1) 
					md.update(buffer, 0, n);
				
				in.close();

				// complete the hash computation.
				byte[] digest = md.digest();
				
				// With false, encodeHex yields upper-case hex, 32 characters for the 16-byte
				// digest.
				MD5 = new String(Hex.encodeHex(digest, false));
			}
		
		}
		
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return MD5;

	}

	private String getRemoteMD5(String filename) {
		
		String MD5 = null;
		message = "";
		
		String[] reply = null;
		String[] parts;
		
		try {
			// Sends an MD5 command that not every server supports; only a positive, single-line
			// reply is used, and its third space-separated token is taken as the digest, so a
			// reply with fewer than three tokens gives null.
			int replyCode = ftpClient.sendCommand("MD5", filename);

			if (FTPReply.isPositiveCompletion(replyCode)) {
				reply = ftpClient.getReplyStrings();
				if (reply.length == 1) {
					parts = reply[0].split(" ");
					if (parts.length > 2)
						MD5 = new String(parts[2]);
				}
			}
		}
		
		catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return MD5;
	}
	
	/**
	 * True when a LIST command completes without IOException; the listing itself is discarded.
	 */
	private boolean checkUploadedFiles() {

		boolean success = false;
		
		try {
			ftpClient.listFiles();

			success = true; 
		}
	
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return success;
	}

	protected int logout() {
		
		int status = UNRESOLVED_ERROR;
		boolean success = false;
		
		message = "Logging out of the server... ";
		
		try {
			// logout sends QUIT but leaves the socket open, so disconnect is still needed
			// afterwards.
			success = ftpClient.logout();
			if (success) {
				status = SUCCESS;
				message+="Success.";
			}
			else {
				status = LOGOUT_ERROR;
				message = "Failed.";
			}	
		} 
		
		catch (IOException e) {
			e.printStackTrace();
			status = IOEXCEPTION;
		}
		
		return status;
	}
	
	protected int disconnect() {
		
		int status = UNRESOLVED_ERROR;
		
		message = "Disconnecting from the server... ";
		try {
			// Also called on the failure paths of connect, login and setupTransfer, so it may run
			// on a session that never logged in.
			ftpClient.disconnect();
			status = SUCCESS;
			message+="Success.";
		} 
		
		catch (IOException e) {
			e.printStackTrace();
			status = IOEXCEPTION;
		}
		
		return status;
	}
	
	protected String getRemoteReply() {

		// Joins every line of the last reply, each ending in a newline; an empty reply gives the
		// empty string.
		String[] replies = ftpClient.getReplyStrings();
		String reply = "";
		
		if (replies.length > 0) {
			for (int i = 0; i < replies.length; i++)
				reply += replies[i] + "\n";
			return reply;
		}
		
		return reply;

	}
	
	// return a string from an array of FTPFile objects
	protected String printFileDetails(FTPFile[] files) {
		
		String details = "";
		
		// date format to print the dates of the server files
		DateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// Each row holds the name (in brackets for a directory), the size and the timestamp,
		// separated by double tabs.
		for (FTPFile file : files) {
			String line = file.getName();
			if (file.isDirectory()) {
				line = "[" + line + "]";
			}
			line += "\t\t" + file.getSize();
			// The timestamp is formatted in the JVM's default time zone.
			line += "\t\t" + dateFormater.format(file.getTimestamp().getTime());
			details += line + "\n";
		}
		
		return details;
	}

	protected String getArchiveMessage() {
		return new String(message);
	}
	
	// thread-safe getter of bytesTransferred
	protected int getTransferredBytes() {

		// Uses the same lock as the writes in transferFile, so a monitoring thread sees the latest
		// count.
		synchronized(this) {return bytesTransferred;}
		
	}
	
	// based on general FTP reply codes 
	private int checkReplyCode(int replyCode) {
	
		int retCode = UNRESOLVED_ERROR;
		// Values from 100 to 699 are read as FTP replies and classed by first digit, values from
		// 10000 to 10099 map to CONNECT_ERROR, and anything else is UNRESOLVED_ERROR.
		boolean isStandard  = (replyCode >= 100) && (replyCode < 700);
		boolean isWinsock  = (replyCode >= 10000) && (replyCode < 10100);
		int series;
		
		if (isStandard) {
			
			// Integer division keeps the first digit, e.g. 421/100 is 4, giving EXECUTION_ERROR;
			// preliminary 1xx and intermediate 3xx replies count as SUCCESS alongside 2xx.
			series = replyCode/100;
			
			switch (series) {
			
				case 1: 
					retCode = SUCCESS;
					break;
	
				case 2: 
					retCode = SUCCESS;
					break;
					
				case 3: 
					retCode = SUCCESS;
					break;
					
				case 4: 
					retCode = EXECUTION_ERROR;
					break;
					
				case 5: 
					retCode = EXECUTION_ERROR;
					break;

				case 6: 
					retCode = EXECUTION_ERROR;
					break;
					
				default: 
					retCode = UNRESOLVED_ERROR;
					break;
					
			}
		}
		
		else
		if (isWinsock)
			retCode = CONNECT_ERROR;
		
		else
			retCode = UNRESOLVED_ERROR;
		
		return retCode;

	}
	
	protected int getReplyCode() {
		
		// Holds the code stored by the most recent connect, login or createRemoteDirectory.
		return replyCode;
	}
	
}
