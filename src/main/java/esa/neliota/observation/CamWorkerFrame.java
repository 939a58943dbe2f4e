/*
 * Builds a Swing control window with one button per camera operation, text fields for their
 * arguments and a read-only log. A click starts a new thread that runs executeFunction. That
 * method reads the argument fields at that moment and calls the matching CamWorker method. It then
 * turns the status code into a log line, either through logResult or as a fixed message. All log
 * output goes through updateTextArea, which hands each append to the event dispatch thread,
 * because the calls run on the click threads.
 */
package esa.neliota.observation;

import esa.neliota.external.CameraStatus;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

/**
 * 
 * This class draws a frame that communicates with a CamWorker. Through this
 * frame, one can call the functions of the CamWorker by hand, the counterpart
 * of the TelWorkerFrame for the cameras. The responses are shown in a log.
 * Closing the frame does not stop the program.
 *
 */
public class CamWorkerFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	/*
	 * Private constants for the CamWorker functions
	 */
	private static final int INIT = 1;

	private static final int OPEN = 2;

	private static final int COOLING = 3;

	private static final int STATUS = 4;

	private static final int TEST_STATUS = 5;

	private static final int TEST_EXPOSURE = 6;

	private static final int SETUP_ACQUISITION = 7;

	private static final int SET_EXPOSURE = 8;

	private static final int SET_FRAME_RATE = 9;

	private static final int ACQUIRE_FRAMES = 10;

	private static final int TEST_ACQUISITION = 11;

	private static final int CLEAR_TEST = 12;

	private static final int START_ACQUISITION = 13;

	private static final int STOP_ACQUISITION = 14;

	private static final int OPEN_DISPLAY = 15;

	private static final int CLOSE_DISPLAY = 16;

	private static final int CLOSE_CAMERAS = 17;

	/**
	 * The ids only need to differ from each other, since they are the case labels of the switch in
	 * executeFunction; a duplicate value would not compile.
	 */
	private static final int CLOSE_CONNECTION = 18;

	private JPanel contentPane;
	private JTextArea textArea;
	/**
	 * The argument fields are read when a function runs, not when the frame is built, so edits
	 * take effect on the next click; the constructor sets their defaults.
	 */
	private JTextField txtExposureTime;
	private JTextField txtFrameRate;
	private JTextField txtNFrames;
	private JTextField txtTestDirR;
	private JTextField txtTestDirI;

	/**
	 * The CamWorker that this frame communicates with.
	 */
	private CamWorker camWorker;

	public CamWorkerFrame(CamWorker camWorker) {

		this.camWorker = camWorker;

		setTitle("Camera Manual Control Panel");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 900, 600);
		contentPane = new JPanel(new BorderLayout(5, 5));
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);

		JLabel lblCameraManualControl = new JLabel("Camera Manual Control Panel", JLabel.CENTER);
		lblCameraManualControl.setFont(new Font("Tahoma", Font.PLAIN, 16));
		contentPane.add(lblCameraManualControl, BorderLayout.NORTH);

		/*
		 * Buttons of the functions
		 */
		JPanel pnlFunctions = new JPanel(new GridLayout(0, 2, 4, 4));
		// With zero rows the grid adds rows as needed and fills two columns, so the 18 buttons
		// form 9 rows in the order added.
		addFunctionButton(pnlFunctions, "init", INIT);
		addFunctionButton(pnlFunctions, "open cameras", OPEN);
		addFunctionButton(pnlFunctions, "start cooling", COOLING);
		addFunctionButton(pnlFunctions, "status", STATUS);
		addFunctionButton(pnlFunctions, "test status", TEST_STATUS);
		addFunctionButton(pnlFunctions, "test exposure setting", TEST_EXPOSURE);
		addFunctionButton(pnlFunctions, "setup acquisition", SETUP_ACQUISITION);
		addFunctionButton(pnlFunctions, "set exposure time", SET_EXPOSURE);
		addFunctionButton(pnlFunctions, "set frame rate", SET_FRAME_RATE);
		addFunctionButton(pnlFunctions, "acquire N frames", ACQUIRE_FRAMES);
		addFunctionButton(pnlFunctions, "test acquisition", TEST_ACQUISITION);
		addFunctionButton(pnlFunctions, "clear test products", CLEAR_TEST);
		addFunctionButton(pnlFunctions, "start acquisition", START_ACQUISITION);
		addFunctionButton(pnlFunctions, "stop acquisition", STOP_ACQUISITION);
		addFunctionButton(pnlFunctions, "open display", OPEN_DISPLAY);
		addFunctionButton(pnlFunctions, "close display", CLOSE_DISPLAY);
		addFunctionButton(pnlFunctions, "close cameras", CLOSE_CAMERAS);
		addFunctionButton(pnlFunctions, "close connection", CLOSE_CONNECTION);

		/*
		 * Arguments of the functions
		 */
		JPanel pnlArguments = new JPanel(new GridLayout(0, 2, 4, 4));
		txtExposureTime = addArgumentField(pnlArguments, "Exposure time [s]", "0.2");
		txtFrameRate = addArgumentField(pnlArguments, "Frame rate [fps]", "4.0");
		txtNFrames = addArgumentField(pnlArguments, "N frames", "1");
		txtTestDirR = addArgumentField(pnlArguments, "Test directory R", "data/storage/camtest/R/");
		txtTestDirI = addArgumentField(pnlArguments, "Test directory I", "data/storage/camtest/I/");

		// Functions sit at the top and arguments at the bottom of the west side, leaving the
		// centre to the log.
		JPanel pnlLeft = new JPanel(new BorderLayout(5, 5));
		pnlLeft.add(pnlFunctions, BorderLayout.NORTH);
		pnlLeft.add(pnlArguments, BorderLayout.SOUTH);
		contentPane.add(pnlLeft, BorderLayout.WEST);

		/*
		 * Log of the responses
		 */
		textArea = new JTextArea();
		textArea.setText("");
		textArea.setEditable(false);

		// Always-update makes the caret follow each append, so the log scrolls to its newest line.
		DefaultCaret caret = (DefaultCaret) textArea.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

		JScrollPane scrollLog = new JScrollPane(textArea,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		contentPane.add(scrollLog, BorderLayout.CENTER);
	}

	/**
	 * Adds a button that executes a function in its own thread.
	 */
	private void addFunctionButton(JPanel panel, String name, final int function) {

		JButton btn = new JButton(name);
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Each click gets its own thread so the window keeps responding while the
				// CamWorker call runs; two quick clicks therefore run two calls at the same time.
				Thread exec = new Thread() {
					public void run() {
						executeFunction(function);
					}
				};

				exec.start();
			}
		});
		panel.add(btn);
	}

	/**
	 * Adds a labelled text field for a function argument.
	 */
	private JTextField addArgumentField(JPanel panel, String name, String value) {

		panel.add(new JLabel(name));
		JTextField txt = new JTextField(value);
		panel.add(txt);
		return txt;
	}

	/**
	 * Calls the chosen function of the CamWorker and logs the result.
	 */
	private void executeFunction(int function) {

		int status;

		try {
			switch (function) {
			// Code 1 means the connection already existed and is logged as such, not as an error;
			// any code other than 0 or 1 is explained through getCodeString.
			case INIT:
				status = camWorker.initialise();
				if (status == 0) {
					updateTextArea("Connected successfully to the camera server.");
				} else if (status == 1) {
					updateTextArea("Connection has been established before");
				} else {
					updateTextArea("Could not connect to the camera server. Error code: " + status
							+ " (" + camWorker.getCodeString(status) + ")");
				}
				break;
			case OPEN:
				logResult("open cameras", camWorker.openCameraSystem());
				break;
			case COOLING:
				logResult("start cooling", camWorker.startCoolingSystem());
				break;
			case STATUS:
				// The worker's message is logged whatever the status; per-camera lines follow only
				// on status 0, and a null camera list simply skips the loop.
				status = camWorker.updateStatus();
				updateTextArea(camWorker.getMessage());
				if (status == 0) {
					ArrayList<CameraStatus> cams = camWorker.getCameraStatus();
					for (int i = 0; cams != null && i < cams.size(); i++) {
						CameraStatus cam = cams.get(i);
						// Locale.ENGLISH keeps a decimal point in the numbers, for example
						// exposure 0.2000 s, even where the default locale would print a comma.
						updateTextArea(String.format(Locale.ENGLISH,
								"%s %s : %dx%d, exposure %.4f s, frame rate %.3f fps, temperature %.1f, acquiring %b, frames %d",
								cam.serial, cam.filterID, cam.width, cam.height, cam.exposureTime, cam.frameRate,
								cam.temperature, cam.isAcquiring, cam.frameCounter));
					}
				}
				break;
			case TEST_STATUS:
				// The test calls are reported only through the worker's message; their return
				// values are not checked here.
				camWorker.testCameraStatus();
				updateTextArea(camWorker.getMessage());
				break;
			case TEST_EXPOSURE:
				camWorker.testExposureTimeSetting();
				updateTextArea(camWorker.getMessage());
				break;
			case SETUP_ACQUISITION:
				camWorker.testCameraAcquisitionSetup();
				updateTextArea(camWorker.getMessage());
				break;
			case SET_EXPOSURE:
				// A field that does not parse, for example 0,2, throws NumberFormatException
				// before setExposureTime is called, and the catch below logs it as an invalid
				// argument.
				double expTime = Double.parseDouble(txtExposureTime.getText().trim());
				logResult("set exposure time " + expTime, camWorker.setExposureTime(expTime));
				break;
			case SET_FRAME_RATE:
				double fps = Double.parseDouble(txtFrameRate.getText().trim());
				logResult("set frame rate " + fps, camWorker.setFrameRate(fps));
				break;
			case ACQUIRE_FRAMES:
				// Integer.parseInt rejects decimals, so 1.5 in the frames field is logged as an
				// invalid argument and no frames are requested.
				int n = Integer.parseInt(txtNFrames.getText().trim());
				logResult("acquire " + n + " frames", camWorker.acquireNFrames(n));
				break;
			case TEST_ACQUISITION:
				camWorker.testCameraAcquisition(txtTestDirR.getText().trim(), txtTestDirI.getText().trim());
				updateTextArea(camWorker.getMessage());
				break;
			case CLEAR_TEST:
				// The log line is fixed and is written after the call returns, whatever happened
				// to the directories.
				camWorker.clearTestProducts(txtTestDirR.getText().trim(), txtTestDirI.getText().trim());
				updateTextArea("Cleared the test directories.");
				break;
			case START_ACQUISITION:
				logResult("start acquisition", camWorker.startCameraAcquisition());
				break;
			case STOP_ACQUISITION:
				logResult("stop acquisition", camWorker.stopCameraAcquisition());
				break;
			case OPEN_DISPLAY:
				status = camWorker.initialiseCameraDisplay();
				// On success a fixed line is logged; otherwise the worker's message explains the
				// failure.
				if (status == 0) {
					updateTextArea("Opened the frames display.");
				} else {
					updateTextArea(camWorker.getMessage());
				}
				break;
			case CLOSE_DISPLAY:
				camWorker.closeFramesDisplay();
				updateTextArea("Closed the frames display.");
				break;
			case CLOSE_CAMERAS:
				logResult("close cameras", camWorker.closeCameraSystem());
				break;
			case CLOSE_CONNECTION:
				logResult("close connection", camWorker.closeConnection());
				break;
			// An id without a case does nothing and logs nothing.
			default:
				break;
			}
		} catch (NumberFormatException nfe) {
			updateTextArea("Invalid argument: " + nfe.getMessage());
		}
	}

	/**
	 * Logs the status code of a function and the last response of the camera server.
	 */
	private void logResult(String function, int status) {

		// Status 0 counts as success; both branches append the server's last response, so the log
		// shows what the camera server replied.
		if (status == 0) {
			updateTextArea(function + ": success. Camera server sent: " + camWorker.getLastResponse());
		} else {
			updateTextArea(function + ": failed. Error code: " + status + " (" + camWorker.getCodeString(status)
					+ ") Camera server sent: " + camWorker.getLastResponse());
		}
	}

	private void updateTextArea(final String message) {
		// Click threads call this, so the append is queued on the event dispatch thread; lines
		// appear in the order they were queued.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				textArea.append(message + "\n");
			}
		});
	}

}
