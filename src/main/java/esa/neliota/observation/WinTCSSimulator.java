package esa.neliota.observation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class WinTCSSimulator {
    
    private static final int BUFSIZE = 4096; // Size (in bytes) of client buffer. Maximum length of message read from client.
    
    // Socket listening for client connections.
    private ServerSocket serverSocket;
    
    
    public void setupServerSocket(final int port) {
    	Thread serverThread = new Thread() {
    		@Override
    		public void run() {
    			try { // create a new server socket
    				// A bind failure is only printed; setupServerSocket() has already returned and
    				// its caller is not told.
    				serverSocket = new ServerSocket(port);
    			} catch (IOException e) {
    				System.out.println("Could not listen on port " + port);
    				serverSocket = null;
    				return;
    			}
  
    			System.out.println("Listening on port " + port); // log 

    			Socket clientSocket = null;
    			// Any IOException from accept() ends this loop, and no further clients are
    			// accepted.
    			while (true) {
    				try {
    					clientSocket = serverSocket.accept();// accept a connection from a client
    					serveClient(clientSocket); // serve the client
    				} catch (IOException e) {
    					System.out.println("Accept failed.");
    					break;
    				}
    			}
    		}
    	};
    	
    	serverThread.start();
    }
    
    private void serveClient(final Socket client) {    
    	// Output (log).
    	System.out.println("A client connected. "+client.getInetAddress()+" "+client.getPort());

    	// One thread per client, so the accept loop is free for the next connection while this one
    	// is served.
    	Thread serveClientThread = new Thread() {
    		@Override
    		public void run() {
    			DataInputStream input = null;
    			DataOutputStream output = null;
    			String message = "";
    			byte[] buffer = new byte[BUFSIZE];
    			int nbytes = 0;

    			boolean connected;

    			// Get input and output streams from the client socket.
    			try { 
    				input  = new DataInputStream(client.getInputStream());
    				output = new DataOutputStream(client.getOutputStream());

    				connected = true;
    			} catch (IOException e) {
    				System.out.println("Could not get streams from the client socket.");
    				return;
    			}

    			// Waiting for incoming messages. 
    			while (connected == true) {
    				try { // receive message from client
    					message = "";
    					nbytes = 0;

    					// We do this to make sure we take the whole message from the
    					// client.
    					int n = 0;
    					// Keeps reading while a read fills the whole buffer, so a 5000-byte burst
    					// arrives as 4096 + 904. read() blocks until at least one byte arrives and
    					// returns -1 only at end of stream, which is how nbytes becomes -1 on
    					// disconnect. A message of exactly 4096 bytes waits here for more data.
    					do {
    						n = input.read(buffer);
    						nbytes += n;
    						if (n > 0)
    							message += new String(Arrays.copyOfRange(buffer, 0, n)); // Copy only the first n bytes; otherwise some stale buffer remains.
    					} while (n == BUFSIZE);

    					if (nbytes > 0) {	
    						System.out.println("Client sent: " + message);

    						// split drops trailing empty strings, so "a;b;" yields two commands,
    						// while "a;;b" yields an empty one that is answered with UNKNOWN
    						// COMMAND.
    						String[] commands = message.split(";");
    						for(int i = 0; i < commands.length; i++) {

    							// Create WinTCS response based on the type of command (e.g. is it a request for object coordinates, or some X-Y movement command etc.).							
    							String response = createResponse(commands[i]);

    							// Send the response to the client.
    							output.write(response.getBytes());
    						}
    					} else if (nbytes == -1) { // Client disconnected (gracefully).
    						System.out.println("Client disconnected.");
    						connected = false;
    					}
    				} catch (IOException e) {
    					e.printStackTrace();
    					connected = false;
    				}
    			}

    			// Close the streams connected to the client socket.
    			try { 
    				input.close();
    				output.close();
    				client.close();

    				input = null;
    				output = null;
    			} catch (IOException e) {
    				e.printStackTrace();
    				input = null;
    				output = null;
    			} 
    		}
    	};
    	
    	serveClientThread.start();
    }
    
	/**
	 * The reply is the verb, then each field after the command number preceded by a space, then
	 * CORRECT if the field count matches, else WRONG. E.g. "#6,a,b,c" gives "SLEW a b c CORRECT"
	 * and "#12,x" gives "GO x WRONG". The command number must match exactly, so "#12\n" or " #12"
	 * gives UNKNOWN COMMAND.
	 */
	private String createResponse(String command) {
		String response = "";
            
		String[] fields = command.split(",");

		// Get the command number (comno). If it is a valid command number (i.e. the command sent by the robotic sequencer), we add the proper response code to the WinTCS response.
		String comno = fields[0];
		if( comno.equals("#6") ) {
			response += "SLEW";

			// Add the response from the parameters section of the command.
			for(int i = 1; i < fields.length; i++)
				response += " " + fields[i];

			// Four fields: the command number plus three parameters.
			if( fields.length != 4 ) // Command is not in the correct format.
				response += " WRONG";
			else // Command is in the correct format.
				response += " CORRECT";

		} else if( comno.equals("#12") ) {
			response += "GO";

			// Add the response from the parameters section of the command.
			for(int i = 1; i < fields.length; i++)
				response += " " + fields[i];

			if( fields.length != 1 ) // Command is not in the correct format.
				response += " WRONG";
			else // Command is in the correct format.
				response += " CORRECT";

		} else if( comno.equals("#13") ) {
			response += "STOP";

			// Add the response from the parameters section of the command.
			for(int i = 1; i < fields.length; i++)
				response += " " + fields[i];

			if( fields.length != 1 ) // Command is not in the correct format.
				response += " WRONG";
			else // Command is in the correct format.
				response += " CORRECT";

		} else if( comno.equals("#14") ) {
			response += "TRACK";

			// Add the response from the parameters section of the command.
			for(int i = 1; i < fields.length; i++)
				response += " " + fields[i];

			// Five fields: the command number plus four parameters.
			if( fields.length != 5 ) // Command is not in the correct format.
				response += " WRONG";
			else // Command is in the correct format.
				response += " CORRECT";

		} else if( comno.equals("#25") ) {
			response += "COORDS";

			// Add the response from the parameters section of the command.
			for(int i = 1; i < fields.length; i++)
				response += " " + fields[i];

			if( fields.length != 1 ) // Command is not in the correct format.
				response += " WRONG";
			else // Command is in the correct format.
				response += " CORRECT";

		} else if( comno.equals("#26") ) {
			response += "STAT";

			// Add the response from the parameters section of the command.
			for(int i = 1; i < fields.length; i++)
				response += " " + fields[i];

			if( fields.length != 1 ) // Command is not in the correct format.
				response += " WRONG";
			else // Command is in the correct format.
				response += " CORRECT";

		} else if( comno.equals("#34") ) {
			response += "COMNO";

			// Add the response from the parameters section of the command.
			for(int i = 1; i < fields.length; i++)
				response += " " + fields[i];

			if( fields.length != 1 ) // Command is not in the correct format.
				response += " WRONG";
			else // Command is in the correct format.
				response += " CORRECT";

		} else { // Invalid command number.
			response += "UNKNOWN COMMAND";
		}

		return response;
	}
	
	
	
}
