/*
 * Builds a Swing window for driving a TelWorker by hand. The left column picks a raw WinTCS test
 * command and the middle column picks a TelWorker function, and each column has a card panel whose
 * argument fields change with the selected radio button. Radio-button clicks reach
 * actionPerformed, which maps the button text to one of the int constants so that switchPanels can
 * flip the matching CardLayout. Each Test button starts a new thread that reads the selected
 * button and its fields, calls the TelWorker, and turns the returned int status into a line
 * appended to the log. A successful status function also fetches a TelescopeStatus and copies its
 * flags into read-only check boxes.
 */
package esa.neliota.observation;

import esa.neliota.external.TelescopeStatus;
import esa.neliota.utilities.Declination;
import esa.neliota.utilities.RightAscension;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;
import javax.swing.text.DefaultCaret;

/**
 * 
 * This class draws a frame that communicates with a TelWorker. Through this
 * frame, one can send the WinTCS test commands and call the functions of the
 * TelWorker by hand. The responses are shown in a log and the telescope
 * status flags are displayed after a status update.
 *
 */
public class TelWorkerFrame extends JFrame implements ActionListener {

	/*
	 * Private constants for the wintcs commands and the TelWorker functions
	 */
	private static final int SLEW = 1;

	/**
	 * Command constants run from 1 to 7 and function constants from 11 to 16, so every value is
	 * distinct. switchPanels depends on that to know which of the two card panels a choice belongs
	 * to. A new constant must not reuse a value, or two buttons would land in the same branch.
	 */
	private static final int GO = 2;

	private static final int STOP = 3;

	private static final int TRACK = 4;

	private static final int COORDS = 5;

	private static final int STAT = 6;

	private static final int COMNO = 7;

	/**
	 * Function constants start at 11, which keeps them apart from the command values above even if
	 * more commands are added up to 10.
	 */
	private static final int INIT = 11;

	private static final int MOVE = 12;

	private static final int SET_TRACKING = 13;

	private static final int ABORT = 14;

	private static final int STATUS = 15;

	private static final int CLOSE = 16;

	/**
	 * This is the root panel of the frame. The GroupLayout built in the constructor places the
	 * title, both columns, the flag panel and the log on it.
	 */
	private JPanel contentPane;
	/**
	 * These slew card inputs are parsed as doubles by executeCommand when SLEW is selected. A
	 * field that fails to parse is painted red.
	 */
	private JTextField txtRA;
	private JTextField txtDec;
	/**
	 * These track card inputs are read only when TRACK is selected, and all four must parse before
	 * the command is sent.
	 */
	private JTextField txtRaRate;
	private JTextField txtDecRate;
	private JTextField txtAuxRaRate;
	private JTextField txtAuxDecRate;
	/**
	 * The log is read-only for the user. Each result line is appended to it through
	 * updateTextArea, from whichever thread ran the request.
	 */
	private JTextArea textArea;
	/**
	 * The log's scroll pane shows scroll bars only when the text outgrows the fixed 113 pixel
	 * height given in the vertical layout.
	 */
	private JScrollPane scrollLog;

	/**
	 * Groups the seven command radio buttons so that at most one is selected at a time.
	 * executeCommand tests them in a fixed order and acts on the selected one. Before the first
	 * click no button is selected, and a test press does nothing.
	 */
	private ButtonGroup btnGroupCommands;
	private JRadioButton rdbtnSlew;
	private JRadioButton rdbtnGo;
	private JRadioButton rdbtnStop;
	private JRadioButton rdbtnTrack;
	private JRadioButton rdbtnCoords;
	private JRadioButton rdbtnStat;
	private JRadioButton rdbtnComno;
	/**
	 * Flips pnlArgumentsCommands between its named cards. switchPanels asks it for slew, for
	 * track, or for plain when the command takes no arguments.
	 */
	private CardLayout cardLayoutCommands;
	private JPanel pnlArgumentsCommands;

	/**
	 * Groups the six function radio buttons so that only one can be selected. executeFunction
	 * reads the selection each time Test Function is pressed.
	 */
	private ButtonGroup btnGroupFunctions;
	private JRadioButton rdbtnInit;
	private JRadioButton rdbtnMove;
	private JRadioButton rdbtnAbort;
	private JRadioButton rdbtnSetTracking;
	private JRadioButton rdbtnStatus;
	private JRadioButton rdbtnClose;
	/**
	 * Flips pnlArgumentsFunctions between the cards named plainFunction, init, move and
	 * setTracking. The names must match the strings used in switchPanels exactly, including case.
	 */
	private CardLayout cardLayoutFunctions;
	private JPanel pnlArgumentsFunctions;
	private JButton btnTestFunction;
	/**
	 * This empty card is shown for abort, status and close, which take no arguments.
	 */
	private JPanel pnlPlain1;
	private JPanel pnlMove;
	private JPanel pnlSetTracking;
	/**
	 * These move card inputs must each parse as a double before move is called.
	 */
	private JTextField txtMoveRA;
	private JTextField txtMoveDec;
	/**
	 * These set tracking card inputs are all required. Any one that fails to parse stops the call
	 * and is painted red.
	 */
	private JTextField txtSetRaRate;
	private JTextField txtSetDecRate;
	private JTextField txtSetAuxRaRate;
	private JTextField txtSetAuxDecRate;


	/**
	 * The TelWorker that this frame communicates with.
	 */
	private TelWorker telWorker;
	
	
	/**
	 * The init card holds the WinTCS address and port fields.
	 */
	private JPanel pnlInit;
	/**
	 * The text must match a dotted IPv4 address whose parts are each 0 to 255, or init is not
	 * attempted.
	 */
	private JTextField txtIP;
	/**
	 * The text must parse as an int above zero.
	 */
	private JTextField txtPort;

	
	
	
	/**
	 * This is the title label centred across the top of the window by fixed gaps on both sides.
	 */
	private JLabel lblWintcsManualControl;
	/**
	 * This right-hand panel holds 24 disabled check boxes. They change only when updateStatusFlags
	 * runs after a successful status update.
	 */
	private JPanel pnlStatusFlags;
	/**
	 * There is one check box per TelescopeStatus flag. The user can see them but cannot toggle
	 * them, because each is disabled as it is created.
	 */
	private JCheckBox chckbxInitialized;
	private JCheckBox chckbxGuide;
	private JCheckBox chckbxTrack;
	private JCheckBox chckbxSlewEnabled;
	private JCheckBox chckbxDome;
	private JCheckBox chckbxLimitApproaching;
	private JCheckBox chckbxFinalLimit;
	private JCheckBox chckbxSlewing;
	private JCheckBox chckbxSetting;
	private JCheckBox chckbxTrailing;
	private JCheckBox chckbxDomeMoving;
	private JCheckBox chckbxDomeOk;
	private JCheckBox chckbxTargetOutOf;
	private JCheckBox chckbxCosdec;
	private JCheckBox chckbxRateCorrection;
	private JCheckBox chckbxDrives;
	private JCheckBox chckbxMirrorDoorsOpen;
	private JCheckBox chckbxDomeTrackOr;
	private JCheckBox chckbxNorth;
	private JCheckBox chckbxSouth;
	private JCheckBox chckbxEast;
	private JCheckBox chckbxWest;
	private JCheckBox chckbxNextObjectActive;
	private JCheckBox chckbxAuxTrackRate;
	
	/**
	 * Builds every component, button group, listener and layout. Nothing is sent to the TelWorker
	 * here. The reference is stored and used later by executeCommand and executeFunction, each
	 * time a Test button is pressed.
	 */
	public TelWorkerFrame(TelWorker telWorker) {

		this.telWorker = telWorker;

		// Closing this window ends the whole JVM, not just this frame.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Places the window at screen position 100,100 with a size of 1036 by 673 pixels.
		setBounds(100, 100, 1036, 673);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);

		JLabel lblTestCommands = new JLabel("Test Commands");
		lblTestCommands.setFont(new Font("Tahoma", Font.PLAIN, 14));

		JLabel lblTestFunctions = new JLabel("Test Functions");
		lblTestFunctions.setFont(new Font("Tahoma", Font.PLAIN, 14));

		// The button texts also serve as action commands. actionPerformed matches them without
		// regard to case, so renaming a label changes which panel it selects unless the matching
		// string there is changed too.
		rdbtnSlew = new JRadioButton("SLEW");
		rdbtnGo = new JRadioButton("GO");
		rdbtnStop = new JRadioButton("STOP");
		rdbtnTrack = new JRadioButton("TRACK");
		rdbtnCoords = new JRadioButton("COORDS");
		rdbtnStat = new JRadioButton("STAT");
		rdbtnComno = new JRadioButton("COMNO");

		/*
		 * Select only one of the existing commands
		 */
		btnGroupCommands = new ButtonGroup();
		btnGroupCommands.add(rdbtnComno);
		btnGroupCommands.add(rdbtnCoords);
		btnGroupCommands.add(rdbtnGo);
		btnGroupCommands.add(rdbtnSlew);
		btnGroupCommands.add(rdbtnStat);
		btnGroupCommands.add(rdbtnStop);
		btnGroupCommands.add(rdbtnTrack);

		// The frame itself handles these clicks, but only to switch the argument card. Nothing is
		// sent until the Test Command button is pressed.
		rdbtnComno.addActionListener(this);
		rdbtnCoords.addActionListener(this);
		rdbtnGo.addActionListener(this);
		rdbtnSlew.addActionListener(this);
		rdbtnStat.addActionListener(this);
		rdbtnStop.addActionListener(this);
		rdbtnTrack.addActionListener(this);

		pnlArgumentsCommands = new JPanel();

		JLabel lblArguments = new JLabel("Arguments");

		// This button stays local because only its own listener uses it after construction.
		JButton btnTestCommand = new JButton("Test Command");
		btnTestCommand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// The command runs on a new thread, so actionPerformed returns at once and the
				// event thread keeps painting while the TelWorker call runs. Each click starts its
				// own thread, so two quick clicks send two commands, and their log lines may
				// appear in either order.
				Thread exec = new Thread() {
					public void run() {
						executeCommand();
					}
				};

				exec.start();
			}
		});

		// Starts empty, because updateTextArea builds each new text from the current one.
		textArea = new JTextArea();
		textArea.setText("");
		textArea.setEditable(false);

		// With ALWAYS_UPDATE the caret follows document changes even when they come from the
		// worker threads rather than the event thread. The log therefore keeps scrolling to the
		// newest line.
		DefaultCaret caret = (DefaultCaret) textArea.getCaret();
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);

		scrollLog = new JScrollPane(textArea,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		/*
		 * Code for the command panel
		 */
		cardLayoutCommands = new CardLayout(0, 0);

		// This label sits above the log at the bottom of the window.
		JLabel lblResponse = new JLabel("Response");

		// Function labels are also matched by actionPerformed, including the space in set
		// tracking.
		rdbtnInit = new JRadioButton("init");
		rdbtnMove = new JRadioButton("move");
		rdbtnAbort = new JRadioButton("abort");
		rdbtnSetTracking = new JRadioButton("set tracking");
		rdbtnStatus = new JRadioButton("status");
		rdbtnClose = new JRadioButton("close");

		/*
		 * Code for the buttons of the function panel
		 */
		rdbtnInit.addActionListener(this);
		rdbtnMove.addActionListener(this);
		rdbtnAbort.addActionListener(this);
		rdbtnSetTracking.addActionListener(this);
		rdbtnStatus.addActionListener(this);
		rdbtnClose.addActionListener(this);

		/*
		 * Select only one of the existing functions
		 */
		btnGroupFunctions = new ButtonGroup();
		// Adding all six to one group lets a click on any function button clear the previous one.
		btnGroupFunctions.add(rdbtnInit);
		btnGroupFunctions.add(rdbtnMove);
		btnGroupFunctions.add(rdbtnAbort);
		btnGroupFunctions.add(rdbtnSetTracking);
		btnGroupFunctions.add(rdbtnStatus);
		btnGroupFunctions.add(rdbtnClose);

		// This is the card panel for function arguments. Its CardLayout is set further down, after
		// the status panel has been laid out.
		pnlArgumentsFunctions = new JPanel();

		JLabel lblArguments_1 = new JLabel("Arguments");

		// This button is a field, but only its listener uses it after construction.
		btnTestFunction = new JButton("Test Function");
		btnTestFunction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				// Uses the same threading as the command button. executeFunction runs off the
				// event thread, with a new thread for each click, so a slow connect or move does
				// not freeze the window.
				Thread exec = new Thread() {
					public void run() {
						executeFunction();
					}
				};

				exec.start();
			}
		});

		lblWintcsManualControl = new JLabel("WinTCS Manual Control Panel");
		lblWintcsManualControl.setFont(new Font("Tahoma", Font.PLAIN, 16));

		// This panel is filled and laid out with its own GroupLayout further down.
		pnlStatusFlags = new JPanel();

		// The horizontal layout has two strands. One is the title row, padded by 259 and 244 pixel
		// gaps. The other holds the command column, the function column and the flag panel side by
		// side, with the log spanning beneath them.
		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		gl_contentPane
				.setHorizontalGroup(gl_contentPane
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_contentPane
										.createSequentialGroup()
										.addGap(259)
										.addComponent(lblWintcsManualControl,
												GroupLayout.DEFAULT_SIZE, 228,
												Short.MAX_VALUE).addGap(244))
						.addGroup(
								gl_contentPane
										.createSequentialGroup()
										.addGap(57)
										.addGroup(
												gl_contentPane
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																scrollLog,
																GroupLayout.DEFAULT_SIZE,
																664,
																Short.MAX_VALUE)
														.addGroup(
																gl_contentPane
																		.createSequentialGroup()
																		.addGroup(
																				gl_contentPane
																						.createParallelGroup(
																								Alignment.LEADING)
																						.addComponent(
																								lblResponse)
																						.addGroup(
																								gl_contentPane
																										.createSequentialGroup()
																										.addGroup(
																												gl_contentPane
																														.createParallelGroup(
																																Alignment.LEADING)
																														.addComponent(
																																btnTestCommand)
																														.addComponent(
																																lblTestCommands)
																														.addGroup(
																																gl_contentPane
																																		.createSequentialGroup()
																																		.addGroup(
																																				gl_contentPane
																																						.createParallelGroup(
																																								Alignment.LEADING)
																																						.addComponent(
																																								rdbtnSlew)
																																						.addComponent(
																																								rdbtnStop)
																																						.addComponent(
																																								rdbtnCoords))
																																		.addGap(64)
																																		.addGroup(
																																				gl_contentPane
																																						.createParallelGroup(
																																								Alignment.LEADING)
																																						.addComponent(
																																								rdbtnStat)
																																						.addComponent(
																																								rdbtnTrack)
																																						.addComponent(
																																								rdbtnGo)))
																														.addComponent(
																																rdbtnComno)
																														.addComponent(
																																lblArguments)
																														.addComponent(
																																pnlArgumentsCommands,
																																GroupLayout.PREFERRED_SIZE,
																																255,
																																GroupLayout.PREFERRED_SIZE))
																										.addGap(48)
																										.addGroup(
																												gl_contentPane
																														.createParallelGroup(
																																Alignment.LEADING)
																														.addComponent(
																																btnTestFunction)
																														.addComponent(
																																lblArguments_1)
																														.addGroup(
																																gl_contentPane
																																		.createParallelGroup(
																																				Alignment.LEADING)
																																		.addComponent(
																																				pnlArgumentsFunctions,
																																				GroupLayout.PREFERRED_SIZE,
																																				239,
																																				GroupLayout.PREFERRED_SIZE)
																																		.addGroup(
																																				gl_contentPane
																																						.createSequentialGroup()
																																						.addGroup(
																																								gl_contentPane
																																										.createParallelGroup(
																																												Alignment.LEADING)
																																										.addComponent(
																																												rdbtnInit)
																																										.addComponent(
																																												rdbtnAbort)
																																										.addComponent(
																																												rdbtnStatus))
																																						.addGap(43)
																																						.addGroup(
																																								gl_contentPane
																																										.createParallelGroup(
																																												Alignment.LEADING)
																																										.addComponent(
																																												rdbtnClose)
																																										.addComponent(
																																												rdbtnSetTracking)
																																										.addComponent(
																																												rdbtnMove))))
																														.addComponent(
																																lblTestFunctions))))
																		.addPreferredGap(
																				ComponentPlacement.RELATED,
																				66,
																				Short.MAX_VALUE)
																		.addComponent(
																				pnlStatusFlags,
																				GroupLayout.PREFERRED_SIZE,
																				335,
																				GroupLayout.PREFERRED_SIZE)))
										.addContainerGap()));
		// Vertically, the title comes first. The two columns and the flag panel then sit side by
		// side, with matching radio rows aligned on their baselines: SLEW, GO, init and move share
		// the first row. The log comes last, at a fixed 113 pixels.
		gl_contentPane
				.setVerticalGroup(gl_contentPane
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_contentPane
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(lblWintcsManualControl)
										.addGroup(
												gl_contentPane
														.createParallelGroup(
																Alignment.LEADING)
														.addGroup(
																gl_contentPane
																		.createSequentialGroup()
																		.addGap(43)
																		.addGroup(
																				gl_contentPane
																						.createParallelGroup(
																								Alignment.BASELINE)
																						.addComponent(
																								lblTestCommands)
																						.addComponent(
																								lblTestFunctions))
																		.addGap(18)
																		.addGroup(
																				gl_contentPane
																						.createParallelGroup(
																								Alignment.BASELINE)
																						.addComponent(
																								rdbtnSlew)
																						.addComponent(
																								rdbtnGo)
																						.addComponent(
																								rdbtnInit)
																						.addComponent(
																								rdbtnMove))
																		.addPreferredGap(
																				ComponentPlacement.UNRELATED)
																		.addGroup(
																				gl_contentPane
																						.createParallelGroup(
																								Alignment.BASELINE)
																						.addComponent(
																								rdbtnStop)
																						.addComponent(
																								rdbtnTrack)
																						.addComponent(
																								rdbtnAbort)
																						.addComponent(
																								rdbtnSetTracking))
																		.addPreferredGap(
																				ComponentPlacement.UNRELATED)
																		.addGroup(
																				gl_contentPane
																						.createParallelGroup(
																								Alignment.BASELINE)
																						.addComponent(
																								rdbtnCoords)
																						.addComponent(
																								rdbtnStat)
																						.addComponent(
																								rdbtnStatus)
																						.addComponent(
																								rdbtnClose))
																		.addPreferredGap(
																				ComponentPlacement.UNRELATED)
																		.addComponent(
																				rdbtnComno)
																		.addGap(18)
																		.addGroup(
																				gl_contentPane
																						.createParallelGroup(
																								Alignment.BASELINE)
																						.addComponent(
																								lblArguments)
																						.addComponent(
																								lblArguments_1))
																		.addGap(18)
																		.addGroup(
																				gl_contentPane
																						.createParallelGroup(
																								Alignment.LEADING,
																								false)
																						.addComponent(
																								pnlArgumentsFunctions,
																								0,
																								0,
																								Short.MAX_VALUE)
																						.addComponent(
																								pnlArgumentsCommands,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								Short.MAX_VALUE))
																		.addPreferredGap(
																				ComponentPlacement.RELATED)
																		.addGroup(
																				gl_contentPane
																						.createParallelGroup(
																								Alignment.BASELINE)
																						.addComponent(
																								btnTestCommand)
																						.addComponent(
																								btnTestFunction))
																		.addGap(26)
																		.addComponent(
																				lblResponse))
														.addGroup(
																gl_contentPane
																		.createSequentialGroup()
																		.addGap(29)
																		.addComponent(
																				pnlStatusFlags,
																				GroupLayout.PREFERRED_SIZE,
																				430,
																				GroupLayout.PREFERRED_SIZE)))
										.addPreferredGap(
												ComponentPlacement.RELATED)
										.addComponent(
												scrollLog,
												GroupLayout.PREFERRED_SIZE,
												113,
												GroupLayout.PREFERRED_SIZE)
										.addGap(1)));

		// This is the heading inside the flag panel, above the two columns of check boxes.
		JLabel lblStatusFlags = new JLabel("Status flags");
		lblStatusFlags.setFont(new Font("Tahoma", Font.PLAIN, 14));

		// Disabled so that a click cannot tick it. Only updateStatusFlags changes its selection.
		chckbxInitialized = new JCheckBox("initialized");
		chckbxInitialized.setEnabled(false);
		
		
		chckbxGuide = new JCheckBox("guide");
		chckbxGuide.setEnabled(false);
		
		chckbxTrack = new JCheckBox("track");
		chckbxTrack.setEnabled(false);
		
		chckbxSlewEnabled = new JCheckBox("slew enabled");
		chckbxSlewEnabled.setEnabled(false);
		
		chckbxDome = new JCheckBox("dome");
		chckbxDome.setEnabled(false);
		
		chckbxLimitApproaching = new JCheckBox("limit approaching");
		chckbxLimitApproaching.setEnabled(false);
		
		chckbxFinalLimit = new JCheckBox("final limit");
		chckbxFinalLimit.setEnabled(false);
		
		chckbxSlewing = new JCheckBox("slewing");
		chckbxSlewing.setEnabled(false);
		
		chckbxSetting = new JCheckBox("setting");
		chckbxSetting.setEnabled(false);
		
		chckbxTrailing = new JCheckBox("trailing");
		chckbxTrailing.setEnabled(false);
		
		chckbxDomeMoving = new JCheckBox("dome moving");
		chckbxDomeMoving.setEnabled(false);
		
		chckbxDomeOk = new JCheckBox("dome OK");
		chckbxDomeOk.setEnabled(false);
		
		chckbxTargetOutOf = new JCheckBox("target out of range");
		chckbxTargetOutOf.setEnabled(false);
		
		chckbxCosdec = new JCheckBox("cosdec");
		chckbxCosdec.setEnabled(false);
		
		chckbxRateCorrection = new JCheckBox("rate correction");
		chckbxRateCorrection.setEnabled(false);
		
		chckbxDrives = new JCheckBox("drives");
		chckbxDrives.setEnabled(false);
		
		chckbxMirrorDoorsOpen = new JCheckBox("mirror doors open");
		chckbxMirrorDoorsOpen.setEnabled(false);
		
		chckbxDomeTrackOr = new JCheckBox("dome track or free");
		chckbxDomeTrackOr.setEnabled(false);
		
		chckbxNorth = new JCheckBox("N");
		chckbxNorth.setEnabled(false);
		
		chckbxSouth = new JCheckBox("S");
		chckbxSouth.setEnabled(false);
		
		chckbxEast = new JCheckBox("E");
		chckbxEast.setEnabled(false);
		
		chckbxWest = new JCheckBox("W");
		chckbxWest.setEnabled(false);
		
		chckbxNextObjectActive = new JCheckBox("next object active");
		chckbxNextObjectActive.setEnabled(false);
		
		chckbxAuxTrackRate = new JCheckBox("aux track rate");
		chckbxAuxTrackRate.setEnabled(false);
		
		// The flags are set in two columns of twelve check boxes each: initialized to dome OK on
		// the left, and target out of range to aux track rate on the right.
		GroupLayout gl_pnlStatusFlags = new GroupLayout(pnlStatusFlags);
		gl_pnlStatusFlags.setHorizontalGroup(
			gl_pnlStatusFlags.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pnlStatusFlags.createSequentialGroup()
					.addGap(33)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.LEADING)
						.addComponent(chckbxInitialized)
						.addComponent(chckbxGuide)
						.addComponent(chckbxTrack)
						.addComponent(chckbxSlewEnabled)
						.addComponent(chckbxDome)
						.addComponent(chckbxLimitApproaching)
						.addComponent(chckbxFinalLimit)
						.addComponent(chckbxSlewing)
						.addComponent(chckbxSetting)
						.addComponent(chckbxTrailing)
						.addComponent(chckbxDomeMoving)
						.addComponent(chckbxDomeOk))
					.addGap(54)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.LEADING)
						.addComponent(chckbxTargetOutOf)
						.addComponent(chckbxCosdec)
						.addComponent(chckbxRateCorrection)
						.addComponent(chckbxDrives)
						.addComponent(chckbxMirrorDoorsOpen)
						.addComponent(chckbxDomeTrackOr)
						.addComponent(chckbxNorth)
						.addComponent(chckbxSouth)
						.addComponent(chckbxEast)
						.addComponent(chckbxWest)
						.addComponent(chckbxNextObjectActive)
						.addComponent(chckbxAuxTrackRate))
					.addContainerGap(24, Short.MAX_VALUE))
				.addGroup(gl_pnlStatusFlags.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblStatusFlags)
					
					.addContainerGap(255, Short.MAX_VALUE))
		);
		// Each row is a baseline group holding one box from each column, so initialized lines up
		// with target out of range and dome OK with aux track rate.
		gl_pnlStatusFlags.setVerticalGroup(
			gl_pnlStatusFlags.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pnlStatusFlags.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblStatusFlags)
					.addGap(18)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.BASELINE)
						.addComponent(chckbxInitialized)
						.addComponent(chckbxTargetOutOf))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.BASELINE)
						.addComponent(chckbxGuide)
						.addComponent(chckbxCosdec))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.BASELINE)
						.addComponent(chckbxTrack)
						.addComponent(chckbxRateCorrection))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.BASELINE)
						.addComponent(chckbxSlewEnabled)
						.addComponent(chckbxDrives))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.BASELINE)
						.addComponent(chckbxDome)
						.addComponent(chckbxMirrorDoorsOpen))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.BASELINE)
						.addComponent(chckbxLimitApproaching)
						.addComponent(chckbxDomeTrackOr))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.BASELINE)
						.addComponent(chckbxFinalLimit)
						.addComponent(chckbxNorth))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.BASELINE)
						.addComponent(chckbxSlewing)
						.addComponent(chckbxSouth))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.BASELINE)
						.addComponent(chckbxSetting)
						.addComponent(chckbxEast))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.BASELINE)
						.addComponent(chckbxTrailing)
						.addComponent(chckbxWest))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.BASELINE)
						.addComponent(chckbxDomeMoving)
						.addComponent(chckbxNextObjectActive))
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addGroup(gl_pnlStatusFlags.createParallelGroup(Alignment.BASELINE)
						.addComponent(chckbxDomeOk)
						.addComponent(chckbxAuxTrackRate))
					.addContainerGap(75, Short.MAX_VALUE))
		);
		pnlStatusFlags.setLayout(gl_pnlStatusFlags);

		/*
		 * Code regarding the different panels displayed for each function
		 */
		cardLayoutFunctions = new CardLayout(0, 0);
		// The CardLayout must be in place before the cards are added. An add call with a name
		// registers that name only with the layout present at that moment, and show would not find
		// cards added earlier.
		pnlArgumentsFunctions.setLayout(cardLayoutFunctions);
		this.cardLayoutFunctions.show(pnlArgumentsFunctions, "plainFunction");

		pnlPlain1 = new JPanel();
		// Each card is added under the exact name that switchPanels later passes to show.
		pnlArgumentsFunctions.add(pnlPlain1, "plainFunction");

		pnlMove = new JPanel();
		pnlArgumentsFunctions.add(pnlMove, "move");

		JLabel lblRa_1 = new JLabel("RA");

		JLabel lblDec_1 = new JLabel("Dec");

		txtMoveRA = new JTextField();
		txtMoveRA.setColumns(10);

		txtMoveDec = new JTextField();
		txtMoveDec.setColumns(10);
		// The RA and Dec labels form one column, and their fields form a second column 48 pixels
		// to the right.
		GroupLayout gl_pnlMove = new GroupLayout(pnlMove);
		gl_pnlMove
				.setHorizontalGroup(gl_pnlMove
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_pnlMove
										.createSequentialGroup()
										.addGap(31)
										.addGroup(
												gl_pnlMove
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(lblRa_1)
														.addComponent(lblDec_1))
										.addGap(48)
										.addGroup(
												gl_pnlMove
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																txtMoveDec,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtMoveRA,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(54, Short.MAX_VALUE)));
		// The RA row sits 48 pixels below the top of the card, with the Dec row 31 pixels beneath
		// it.
		gl_pnlMove
				.setVerticalGroup(gl_pnlMove
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_pnlMove
										.createSequentialGroup()
										.addGap(48)
										.addGroup(
												gl_pnlMove
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(lblRa_1)
														.addComponent(
																txtMoveRA,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addGap(31)
										.addGroup(
												gl_pnlMove
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(lblDec_1)
														.addComponent(
																txtMoveDec,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(58, Short.MAX_VALUE)));
		pnlMove.setLayout(gl_pnlMove);

		pnlSetTracking = new JPanel();
		pnlArgumentsFunctions.add(pnlSetTracking, "setTracking");

		JLabel lblRaRate_1 = new JLabel("RA rate");

		JLabel lblDecRate_1 = new JLabel("Dec rate");

		JLabel lblAuxRaRate_1 = new JLabel("aux RA rate");

		JLabel lblAuxDecRate_1 = new JLabel("aux Dec rate");

		txtSetRaRate = new JTextField();
		txtSetRaRate.setColumns(10);

		txtSetDecRate = new JTextField();
		txtSetDecRate.setColumns(10);

		txtSetAuxRaRate = new JTextField();
		txtSetAuxRaRate.setColumns(10);

		txtSetAuxDecRate = new JTextField();
		txtSetAuxDecRate.setColumns(10);
		GroupLayout gl_pnlSetTracking = new GroupLayout(pnlSetTracking);
		// The rate labels form one column and the four fields another, separated by a gap that can
		// stretch from 32 pixels.
		gl_pnlSetTracking
				.setHorizontalGroup(gl_pnlSetTracking
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_pnlSetTracking
										.createSequentialGroup()
										.addGap(30)
										.addGroup(
												gl_pnlSetTracking
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																lblRaRate_1)
														.addComponent(
																lblAuxDecRate_1)
														.addComponent(
																lblAuxRaRate_1)
														.addComponent(
																lblDecRate_1))
										.addPreferredGap(
												ComponentPlacement.RELATED, 32,
												Short.MAX_VALUE)
										.addGroup(
												gl_pnlSetTracking
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																txtSetRaRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtSetDecRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtSetAuxRaRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtSetAuxDecRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(27, Short.MAX_VALUE)));
		// The four rate rows stack top to bottom in the same order that executeFunction reads
		// them.
		gl_pnlSetTracking
				.setVerticalGroup(gl_pnlSetTracking
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_pnlSetTracking
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												gl_pnlSetTracking
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																lblRaRate_1)
														.addComponent(
																txtSetRaRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addGap(26)
										.addGroup(
												gl_pnlSetTracking
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																lblDecRate_1)
														.addComponent(
																txtSetDecRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addGap(27)
										.addGroup(
												gl_pnlSetTracking
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																lblAuxRaRate_1)
														.addComponent(
																txtSetAuxRaRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addGap(26)
										.addGroup(
												gl_pnlSetTracking
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																lblAuxDecRate_1)
														.addComponent(
																txtSetAuxDecRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(19, Short.MAX_VALUE)));
		pnlSetTracking.setLayout(gl_pnlSetTracking);

		
		// This card is shown when init is selected. Its two fields feed the address and port
		// checks in executeFunction.
		pnlInit = new JPanel();
		pnlArgumentsFunctions.add(pnlInit, "init");
		
		JLabel lblWintcsIp = new JLabel("WinTCS IP");
		
		JLabel lblWintcsPort = new JLabel("WinTCS port");
		
		txtIP = new JTextField();
		txtIP.setColumns(10);
		
		txtPort = new JTextField();
		txtPort.setColumns(10);
		GroupLayout gl_pnlInit = new GroupLayout(pnlInit);
		// The IP and port fields share a column that does not resize, so both keep their
		// ten-column width.
		gl_pnlInit.setHorizontalGroup(
			gl_pnlInit.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pnlInit.createSequentialGroup()
					.addGap(34)
					.addGroup(gl_pnlInit.createParallelGroup(Alignment.LEADING)
						.addComponent(lblWintcsIp)
						.addComponent(lblWintcsPort))
					.addPreferredGap(ComponentPlacement.RELATED, 36, Short.MAX_VALUE)
					.addGroup(gl_pnlInit.createParallelGroup(Alignment.LEADING, false)
						.addComponent(txtIP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(21, Short.MAX_VALUE))
		);
		gl_pnlInit.setVerticalGroup(
			gl_pnlInit.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_pnlInit.createSequentialGroup()
					.addGap(51)
					.addGroup(gl_pnlInit.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblWintcsIp)
						.addComponent(txtIP, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(39)
					.addGroup(gl_pnlInit.createParallelGroup(Alignment.TRAILING)
						.addComponent(lblWintcsPort)
						.addComponent(txtPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(57, Short.MAX_VALUE))
		);
		pnlInit.setLayout(gl_pnlInit);
		
		
		
		/*
		 * Code for the panels for all commands
		 */
		pnlArgumentsCommands.setLayout(cardLayoutCommands);
		this.cardLayoutCommands.show(pnlArgumentsCommands, "plain");

		// The slew card is a local variable, because only its text fields are read later.
		JPanel pnlSlew = new JPanel();
		pnlArgumentsCommands.add(pnlSlew, "slew");

		JLabel lblRa = new JLabel("RA");

		txtRA = new JTextField();
		txtRA.setColumns(10);

		JLabel lblDec = new JLabel("Dec");

		txtDec = new JTextField();
		txtDec.setColumns(10);
		GroupLayout gl_pnlSlew = new GroupLayout(pnlSlew);
		gl_pnlSlew
				.setHorizontalGroup(gl_pnlSlew
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_pnlSlew
										.createSequentialGroup()
										.addGap(33)
										.addGroup(
												gl_pnlSlew
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(lblRa)
														.addComponent(lblDec))
										.addGap(48)
										.addGroup(
												gl_pnlSlew
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(txtDec,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(txtRA,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(106, Short.MAX_VALUE)));
		// The RA row comes first, with the Dec row 33 pixels below it.
		gl_pnlSlew
				.setVerticalGroup(gl_pnlSlew
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_pnlSlew
										.createSequentialGroup()
										.addGap(39)
										.addGroup(
												gl_pnlSlew
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(lblRa)
														.addComponent(txtRA,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addGap(33)
										.addGroup(
												gl_pnlSlew
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(lblDec)
														.addComponent(txtDec,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(59, Short.MAX_VALUE)));
		pnlSlew.setLayout(gl_pnlSlew);

		// The track card is also a local variable. Its four fields are read by the TRACK branch of
		// executeCommand.
		JPanel pnlTrack = new JPanel();
		pnlArgumentsCommands.add(pnlTrack, "track");

		JLabel lblRaRate = new JLabel("Ra rate");

		JLabel lblDecRate = new JLabel("Dec rate");

		JLabel lblAuxRaRate = new JLabel("aux RA rate");

		JLabel lblAuxDecRate = new JLabel("aux Dec rate");

		txtRaRate = new JTextField();
		txtRaRate.setColumns(10);

		txtDecRate = new JTextField();
		txtDecRate.setColumns(10);

		txtAuxRaRate = new JTextField();
		txtAuxRaRate.setColumns(10);

		txtAuxDecRate = new JTextField();
		txtAuxDecRate.setColumns(10);
		GroupLayout gl_pnlTrack = new GroupLayout(pnlTrack);
		// The labels start 44 pixels in, and the field column ends 60 pixels from the right edge.
		gl_pnlTrack
				.setHorizontalGroup(gl_pnlTrack
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_pnlTrack
										.createSequentialGroup()
										.addGap(44)
										.addGroup(
												gl_pnlTrack
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(lblRaRate)
														.addComponent(
																lblAuxDecRate)
														.addComponent(
																lblAuxRaRate)
														.addComponent(
																lblDecRate))
										.addPreferredGap(
												ComponentPlacement.RELATED, 39,
												Short.MAX_VALUE)
										.addGroup(
												gl_pnlTrack
														.createParallelGroup(
																Alignment.LEADING)
														.addComponent(
																txtRaRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtDecRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtAuxRaRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE)
														.addComponent(
																txtAuxDecRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addGap(60)));
		// The Ra, Dec, aux RA and aux Dec rows are spaced 18 pixels apart.
		gl_pnlTrack
				.setVerticalGroup(gl_pnlTrack
						.createParallelGroup(Alignment.LEADING)
						.addGroup(
								gl_pnlTrack
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												gl_pnlTrack
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(lblRaRate)
														.addComponent(txtRaRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addGap(18)
										.addGroup(
												gl_pnlTrack
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(lblDecRate)
														.addComponent(
																txtDecRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addGap(18)
										.addGroup(
												gl_pnlTrack
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																lblAuxRaRate)
														.addComponent(
																txtAuxRaRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addGap(18)
										.addGroup(
												gl_pnlTrack
														.createParallelGroup(
																Alignment.BASELINE)
														.addComponent(
																lblAuxDecRate)
														.addComponent(
																txtAuxDecRate,
																GroupLayout.PREFERRED_SIZE,
																GroupLayout.DEFAULT_SIZE,
																GroupLayout.PREFERRED_SIZE))
										.addContainerGap(20, Short.MAX_VALUE)));
		pnlTrack.setLayout(gl_pnlTrack);
		// The content pane's layout is installed last, once every component named in its groups
		// exists.
		contentPane.setLayout(gl_contentPane);
	}

	/**
	 * Method to show the panels of the different commands/functions
	 * 
	 * @param choice one of the command or function constants
	 */
	private void switchPanels(int choice) {

		/*
		 * Panels for commands and functions
		 */
		if (choice == GO || choice == STOP || choice == COORDS
				|| choice == STAT || choice == COMNO) {
			// Command choices touch only the command card panel, and function choices only the
			// function panel. Picking a button in one column therefore never changes the card
			// shown in the other column.
			cardLayoutCommands.show(pnlArgumentsCommands, "plain");
		} else if (choice == SLEW) {
			cardLayoutCommands.show(pnlArgumentsCommands, "slew");
		} else if (choice == TRACK) {
			cardLayoutCommands.show(pnlArgumentsCommands, "track");
		} else if (choice == CLOSE || choice == STATUS || choice == ABORT) {
			// abort, status and close take no arguments, so they share the empty card.
			cardLayoutFunctions.show(pnlArgumentsFunctions, "plainFunction");
		} else if (choice == INIT) {
			cardLayoutFunctions.show(pnlArgumentsFunctions, "init");
		} else if (choice == MOVE) {
			cardLayoutFunctions.show(pnlArgumentsFunctions, "move");
		} else if (choice == SET_TRACKING) {
			// This is the last branch. Any other int matches nothing and leaves both panels
			// unchanged.
			cardLayoutFunctions.show(pnlArgumentsFunctions, "setTracking");
		}

	}

	/**
	 * Detects which button has been pressed and 
	 * switches panels accordingly.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// When no explicit action command is set, a JRadioButton reports its text, such as SLEW or
		// set tracking, and the branches below compare that text without regard to case.
		String arg = e.getActionCommand();

		// Each button text maps to exactly one constant. A text that matches none of these strings
		// does nothing.
		if (arg.equalsIgnoreCase("slew")) {
			switchPanels(SLEW);
		} else if (arg.equalsIgnoreCase("go")) {
			switchPanels(GO);
		} else if (arg.equalsIgnoreCase("stop")) {
			switchPanels(STOP);
		} else if (arg.equalsIgnoreCase("track")) {
			switchPanels(TRACK);
		} else if (arg.equalsIgnoreCase("coords")) {
			switchPanels(COORDS);
		} else if (arg.equalsIgnoreCase("stat")) {
			switchPanels(STAT);
		} else if (arg.equalsIgnoreCase("comno")) {
			switchPanels(COMNO);
		} else if (arg.equalsIgnoreCase("init")) {
			switchPanels(INIT);
		} else if (arg.equalsIgnoreCase("move")) {
			switchPanels(MOVE);
		} else if (arg.equalsIgnoreCase("set tracking")) {
			switchPanels(SET_TRACKING);
		} else if (arg.equalsIgnoreCase("abort")) {
			switchPanels(ABORT);
		} else if (arg.equalsIgnoreCase("status")) {
			switchPanels(STATUS);
		} else if (arg.equalsIgnoreCase("close")) {
			switchPanels(CLOSE);
		}

	}

	
	/**
	 * Executes a command through the WinTCS and updates the log.
	 */
	private void executeCommand() {

		// Buttons are checked in a fixed order, and only the selected one runs. If none is
		// selected, the method returns without logging anything.
		if (rdbtnComno.isSelected()) {
			// Every command branch handles status codes the same way. 0 logs the TelWorker's last
			// response; -2, 2, -3 and -1 each log a fixed message; any other value logs nothing at
			// all.
			int status = telWorker.testWinTcsComnoCommand();

			if (status == 0) {
				// The response is read after the call returns, so it shows whatever the TelWorker
				// stored for this command.
				updateTextArea("WinTCS sent: " + telWorker.getLastResponse());
			} else if (status == -2) {
				updateTextArea("Connection failure");
			} else if (status == 2) {
				updateTextArea("No connection to WinTCS.");
			} else if (status == -3) {
				updateTextArea("Execution failure");
			} else if (status == -1) {
				updateTextArea("Unresolved error");
			}
		}

		else if (rdbtnCoords.isSelected()) {
			int status = telWorker.testWinTcsCoordsCommand();

			if (status == 0) {
				updateTextArea("WinTCS sent: " + telWorker.getLastResponse());
			} else if (status == -2) {
				updateTextArea("Connection failure");
			} else if (status == 2) {
				updateTextArea("No connection to WinTCS.");
			} else if (status == -3) {
				updateTextArea("Execution failure");
			} else if (status == -1) {
				updateTextArea("Unresolved error");
			}
		}

		else if (rdbtnGo.isSelected()) {
			int status = telWorker.testWinTcsGoCommand();

			if (status == 0) {
				updateTextArea("WinTCS sent: " + telWorker.getLastResponse());
			} else if (status == -2) {
				updateTextArea("Connection failure");
			} else if (status == 2) {
				updateTextArea("No connection to WinTCS.");
			} else if (status == -3) {
				updateTextArea("Execution failure");
			} else if (status == -1) {
				updateTextArea("Unresolved error");
			}
		}

		else if (rdbtnSlew.isSelected()) {

			// -1 marks a missing value. A field that fails to parse turns red and keeps this
			// marker.
			double RA = -1;
			try {
				RA = Double.parseDouble(txtRA.getText());
				// Clears any red background left by an earlier failed parse.
				txtRA.setBackground(null);
			} catch (NumberFormatException nfe) {
				RA = -1;
				txtRA.setBackground(Color.RED);
			}

			double Dec = -1;
			try {
				Dec = Double.parseDouble(txtDec.getText());
				txtDec.setBackground(null);
			} catch (NumberFormatException nfe) {
				Dec = -1;
				txtDec.setBackground(Color.RED);
			}

			// The command is sent only when both values parse. A value typed as exactly -1 equals
			// the marker and is held back in the same way, without turning red. For RA 10.5 and
			// Dec 20, both differ from -1 and the slew goes out.
			if (RA != -1 && Dec != -1) {

				// This fixed equinox is passed with every slew. The move function below uses the
				// same 2016.5.
				double equinox = 2016.50;
				int status = telWorker.testWinTcsSlewCommand(RA, Dec, equinox);

				if (status == 0) {
					updateTextArea("WinTCS sent: "
							+ telWorker.getLastResponse());
				} else if (status == -2) {
					updateTextArea("Connection failure");
				} else if (status == 2) {
					updateTextArea("No connection to WinTCS.");
				} else if (status == -3) {
					updateTextArea("Execution failure");
				} else if (status == -1) {
					updateTextArea("Unresolved error");
				}
			}

		}

		else if (rdbtnStat.isSelected()) {
			int status = telWorker.testWinTcsStatCommand();

			if (status == 0) {
				updateTextArea("WinTCS sent: " + telWorker.getLastResponse());
			} else if (status == -2) {
				updateTextArea("Connection failure");
			} else if (status == 2) {
				updateTextArea("No connection to WinTCS.");
			} else if (status == -3) {
				updateTextArea("Execution failure");
			} else if (status == -1) {
				updateTextArea("Unresolved error");
			}
		}

		else if (rdbtnStop.isSelected()) {
			int status = telWorker.testWinTcsStopCommand();

			if (status == 0) {
				updateTextArea("WinTCS sent: " + telWorker.getLastResponse());
			} else if (status == -2) {
				updateTextArea("Connection failure");
			} else if (status == 2) {
				updateTextArea("No connection to WinTCS.");
			} else if (status == -3) {
				updateTextArea("Execution failure");
			} else if (status == -1) {
				updateTextArea("Unresolved error");
			}
		}

		else if (rdbtnTrack.isSelected()) {

			/*
			 * Now get the parameters supplied by the user
			 */
			double RARate = -1;
			// Each rate is parsed in its own try block. Every bad field therefore turns red in a
			// single pass, instead of parsing stopping at the first failure.
			try {
				RARate = Double.parseDouble(txtRaRate.getText());
				txtRaRate.setBackground(null);

			} catch (NumberFormatException nfe) {
				RARate = -1;
				txtRaRate.setBackground(Color.RED);
			}

			double DecRate = -1;
			try {
				DecRate = Double.parseDouble(txtDecRate.getText());
				txtDecRate.setBackground(null);

			} catch (NumberFormatException nfe) {
				DecRate = -1;
				txtDecRate.setBackground(Color.RED);
			}

			double auxRARate = -1;
			try {
				auxRARate = Double.parseDouble(txtAuxRaRate.getText());
				txtAuxRaRate.setBackground(null);

			} catch (NumberFormatException nfe) {
				auxRARate = -1;
				txtAuxRaRate.setBackground(Color.RED);
			}

			double auxDecRate = -1;
			try {
				auxDecRate = Double.parseDouble(txtAuxDecRate.getText());
				txtAuxDecRate.setBackground(null);

			} catch (NumberFormatException nfe) {
				auxDecRate = -1;
				txtAuxDecRate.setBackground(Color.RED);
			}

			/*
			 * Now that the parameters are read, send a command to the WinTCS
			 */
			if (RARate != -1 && DecRate != -1 && auxRARate != -1
					&& auxDecRate != -1) {

				// All four rates are passed through unchanged. On success, the log shows the
				// TelWorker's reply rather than the values that were sent.
				int status = telWorker.testWinTcsTrackCommand(RARate, DecRate,
						auxRARate, auxDecRate);

				/*
				 * Display the response in the log
				 */
				if (status == 0) {
					updateTextArea("WinTCS sent: "
							+ telWorker.getLastResponse());
				} else if (status == -2) {
					updateTextArea("Connection failure");
				} else if (status == 2) {
					updateTextArea("No connection to WinTCS.");
				} else if (status == -3) {
					updateTextArea("Execution failure");
				} else if (status == -1) {
					updateTextArea("Unresolved error");
				}
			}

		}
	}

	/**
	 * Executes one of the functions offered by the TelWorker and
	 * updates the log.
	 */
	private void executeFunction() {

		// As in executeCommand, only the selected function runs, and nothing happens if none is
		// selected. Unlike commands, most branches here log success, log a no-connection message
		// for status 2, or log the raw error code for any other value.
		if (rdbtnInit.isSelected()) {
			String ipAddress = txtIP.getText();
			Pattern p = Pattern.compile("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
		    Matcher m = p.matcher(ipAddress);
		    
			if(m.find()) {
				// Errors in the address field are shown by a red text colour, while the port field
				// uses a red background.
				txtIP.setForeground(null);
				
			} else {
				txtIP.setForeground(Color.RED);
				// A null address stops the init call below.
				ipAddress = null;
			}
			
			int port = -1;
			try {
				port = Integer.parseInt(txtPort.getText());
				// Zero and negative ports are rejected just like text that is not a number. Any
				// positive int passes, for example 8080.
				if (port <= 0) {
					port = -1;
					txtPort.setBackground(Color.RED);
				} else {
					txtPort.setBackground(null);
				}

			} catch (NumberFormatException nfe) {
				port = -1;
				txtPort.setBackground(Color.RED);
			}
			
			// The address and port are both checked before this test, so both fields are marked in
			// the same pass.
			if (ipAddress != null && port > 0) {
					// Status 0 means a new connection and 1 an existing one. Both are logged as
					// plain messages, and any other value is logged as an error code.
					int status = telWorker.init(ipAddress, port);

					if (status == 0) {
						updateTextArea("Connected successfully to WinTCS. IP = "
								+ ipAddress + " port = " + port);
					} else if (status == 1) {
						updateTextArea("Connection has been established before");
					} else {
						updateTextArea("Could not connect to WinTCS. Error code: "
								+ status);
					}
				}
		}
		/*
		 * Move to the given coordinates
		 */
		else if (rdbtnMove.isSelected()) {
			// -1000 marks an unset value here, so negative angles such as -30 still pass.
			double ra = -1000;
			double dec = -1000;
			try {
				ra = Double.parseDouble(txtMoveRA.getText());
				txtMoveRA.setBackground(null);
			} catch (NumberFormatException nfe) {
				ra = -1000;
				txtMoveRA.setBackground(Color.RED);
			}

			try {
				dec = Double.parseDouble(txtMoveDec.getText());
				txtMoveDec.setBackground(null);
			} catch (NumberFormatException nfe) {
				dec = -1000;
				txtMoveDec.setBackground(Color.RED);
			}

			// For RA 5.5 and Dec -30, both values differ from -1000 and move is called. A value
			// typed as exactly -1000 is held back like a parse failure.
			if (ra != -1000 && dec != -1000) {
				
				// RA is wrapped with the false flag and Dec as given, with the same fixed equinox
				// as the slew command.
				int status = telWorker.move(new RightAscension(ra, false), new Declination(dec), 2016.5);

				if (status == 0) {
					// On success, reports the TelWorker's RA and DEC fields as read after the
					// move, not the values typed in.
					updateTextArea("Moved to (RA,Dec) = (" + telWorker.RA
							+ "," + telWorker.DEC + ")");
				} else if (status == 2) {
					updateTextArea("No connection to WinTCS.");
				} else {
					updateTextArea("Could not move to (RA,Dec) = (" + ra + ","
							+ dec + "). Error code: " + status);
				}
			}
		}

		/*
		 * Set tracking
		 */
		else if (rdbtnSetTracking.isSelected()) {
			// -1000 marks each rate as unset until its field parses.
			double raRate = -1000;
			double decRate = -1000;
			double auxRaRate = -1000;
			double auxDecRate = -1000;

			/*
			 * Get the double values of the four parameters (all required)
			 */
			try {
				raRate = Double.parseDouble(txtSetRaRate.getText());
				txtSetRaRate.setBackground(null);
			} catch (NumberFormatException nfe) {
				raRate = -1000;
				txtSetRaRate.setBackground(Color.RED);
			}

			try {
				decRate = Double.parseDouble(txtSetDecRate.getText());
				txtSetDecRate.setBackground(null);
			} catch (NumberFormatException nfe) {
				decRate = -1000;
				txtSetDecRate.setBackground(Color.RED);
			}

			try {
				auxRaRate = Double.parseDouble(txtSetAuxRaRate.getText());
				txtSetAuxRaRate.setBackground(null);
			} catch (NumberFormatException nfe) {
				auxRaRate = -1000;
				txtSetAuxRaRate.setBackground(Color.RED);
			}

			try {
				auxDecRate = Double.parseDouble(txtSetAuxDecRate.getText());
				txtSetAuxDecRate.setBackground(null);
			} catch (NumberFormatException nfe) {
				auxDecRate = -1000;
				txtSetAuxDecRate.setBackground(Color.RED);
			}

			if (raRate != -1000 && decRate != -1000 && auxRaRate != -1000
					&& auxDecRate != -1000) {
				
				// Uses the same track test call as the TRACK command. On status 0 it echoes the
				// four rates, and otherwise it logs 2 as no connection or the raw code.
				int status = telWorker.testWinTcsTrackCommand(raRate, decRate, auxRaRate, auxDecRate);
				if (status == 0) {
					updateTextArea("Set tracking. RA rate = " + raRate
							+ " Dec rate = " + decRate + " aux RA rate = "
							+ auxRaRate + " aux Dec rate = " + auxDecRate);
				} else if (status == 2) {
					updateTextArea("No connection to WinTCS.");
				} else {
					updateTextArea("Could not set tracking. Error: " + status);
				}
			}
		}
		
		/*
		 * Abort current process in telworker
		 */
		else if (rdbtnAbort.isSelected()) {
			// Status 0 is logged as success and 2 as no connection. Any other code is logged with
			// its value.
			int status = telWorker.abort();

			if (status == 0) {
				updateTextArea("Aborted execution sucessfully.");
			} else if (status == 2) {
				updateTextArea("No connection to WinTCS.");
			} else {
				updateTextArea("Failed to abort execution. Error: " + status);
			}
		}
		
		/*
		 * Update the status in telworker and show its flags
		 */
		else if (rdbtnStatus.isSelected()) {
			
			// The flags are fetched only after a 0 status, so the check boxes keep their previous
			// values when an update fails.
			int status = telWorker.updateStatus();

			if (status == 0) {
				updateTextArea("Updated status sucessfully.");
				
				TelescopeStatus flags = telWorker.retrieveStatus();
				updateStatusFlags(flags);
			} else if (status == 2) {
				updateTextArea("No connection to WinTCS.");
			} else {
				updateTextArea("Failed to update status. Error: " + status);
			}
		}
		
		/*
		 * Close the connection
		 */
		else if (rdbtnClose.isSelected()) {
			
			// Uses the same status scheme as abort: 0 success, 2 no connection, and anything else
			// logged with its code.
			int status = telWorker.close();
			
			if (status == 0) {
				updateTextArea("Closed connection to WinTCS successfully.");
			} else if (status == 2) {
				updateTextArea("No connection to WinTCS.");
			} else {
				updateTextArea("Could not close connection to the WinTCS. Error: " + status);
			}

		}
		
	}


	
	/**
	 * Copies each of the 24 TelescopeStatus booleans into its check box, twelve per column, in the
	 * same order as the layout. The flags object must not be null, since every field is read from
	 * it. The method runs on the worker thread that executeFunction was started on.
	 */
	private void updateStatusFlags(TelescopeStatus flags) {
		chckbxInitialized.setSelected(flags.initialized);
		chckbxGuide.setSelected(flags.guide);	
		chckbxTrack.setSelected(flags.track);
		chckbxSlewEnabled.setSelected(flags.slewEnabled);
		chckbxDome.setSelected(flags.dome);
		chckbxLimitApproaching.setSelected(flags.limitApproaching);
		chckbxFinalLimit.setSelected(flags.finalLimit);
		chckbxSlewing.setSelected(flags.slewing);
		chckbxSetting.setSelected(flags.setting);
		chckbxTrailing.setSelected(flags.trailing);
		chckbxDomeMoving.setSelected(flags.domeMoving);
		chckbxDomeOk.setSelected(flags.domeOK);
		chckbxTargetOutOf.setSelected(flags.targetOutOfRange);
		chckbxCosdec.setSelected(flags.cosdec);
		chckbxRateCorrection.setSelected(flags.rateCorr);
		chckbxDrives.setSelected(flags.drives);
		chckbxMirrorDoorsOpen.setSelected(flags.mirrorDoorsOpen);
		chckbxDomeTrackOr.setSelected(flags.domeTrackOrFree);
		
		// The four direction flags fill the N, S, E and W boxes in the right-hand column.
		chckbxNorth.setSelected(flags.north);
		chckbxSouth.setSelected(flags.south);
		chckbxEast.setSelected(flags.east);
		chckbxWest.setSelected(flags.west);
		
		chckbxNextObjectActive.setSelected(flags.nextObjectActive);
		chckbxAuxTrackRate.setSelected(flags.auxTrackRate);
	}

	/**
	 * Called whenever there is a need to update the logging text area of this
	 * Frame.
	 * 
	 * @param message the line to append to the log
	 */
	private void updateTextArea(String message) {
		// The message always gets its own trailing newline, and the whole log text is replaced by
		// the old text plus this line. The caret policy set in the constructor then carries the
		// view to the end.
		this.textArea.setText(this.textArea.getText() + message + "\n");
	}

}
