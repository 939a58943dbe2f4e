/*
 * Shows a window for editing planner settings. It fills the window from a new PlannerProperties
 * built from the caller's object and, on Apply, writes the checked values back. The constructor
 * creates the labels, text fields and buttons and lays them out with a GroupLayout: a
 * timing-and-range grid sits above an almanac section. It then calls initialiseContent to put
 * currentProps into the fields. checkInsertedValues parses each numeric and address field, marks
 * any bad one red and collects its error. Only when nothing fails does it copy the values into
 * currentProps and pass that object to ObsSys.planner.setPlannerProperties.
 */
package esa.neliota.observation;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.EmptyBorder;

/**
 * Each instance builds its own PlannerProperties in initialiseContent, so two open frames edit
 * separate objects.
 */
public class PlannerSettingsFrame extends JFrame {

	private JPanel contentPane;
	/**
	 * Each property lives in one of these fields only as a string. initialiseContent renders it
	 * and checkInsertedValues parses it back, so a new property needs a field here, a line in both
	 * methods and a place in both layout groups.
	 */
	private JTextField txtTwilightTime;
	private JTextField txtMinMoonPhase;
	private JTextField txtMaxMoonPhase;
	private JTextField txtLowestMoonAltitude;
	private JTextField txtLowestStarAltitude;
	private JTextField txtAlmanacIPAddress;
	private JTextField txtAlmanacPort;
	private JTextField txtAlmanacDirectory;
	private JTextField txtStandardStarList;
	private JTextField txtTimeAdvanceStep;
	private JTextField txtHourAngleRange;
	private JTextField txtMinStarDistance;
	private JTextField txtMaxStarDistance;
	private JTextField txtMoonObservation;
	private JTextField txtStarObservationPeriod;
	private JTextField txtLimbMargin;
	// Planner Properties currently displayed
	private PlannerProperties currentProps;


	/**
	 * Builds every component first, then the layout, then fills the fields. initialiseContent has
	 * to come last because it calls setText on fields created above it.
	 */
	public PlannerSettingsFrame(PlannerProperties props) {
		// DISPOSE_ON_CLOSE releases this window when it is closed without exiting the JVM.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Opens at screen position (100, 100), 772 by 679 pixels.
		setBounds(100, 100, 772, 679);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		
		JLabel lblTimingRange = new JLabel("Timing & Range");
		
		JLabel lblTwilightTime = new JLabel("Twilight time (min.)");
		
		JLabel lblMinimumMoonPhase = new JLabel("Minimum Moon Phase");
		
		JLabel lblMaximumMoonPhase = new JLabel("Maximum Moon Phase");
		
		JLabel lblLowestMoonAltitude = new JLabel("Lowest Moon Altitude");
		
		JLabel lblLowestStarAltitude = new JLabel("Lowest Star Altitude");
		
		JLabel lblAlmanac = new JLabel("Almanac");
		
		JLabel lblIpAddress = new JLabel("IP Address");
		
		JLabel lblPort = new JLabel("Port");
		
		JLabel lblAlmanacDirectory = new JLabel("Almanac Directory");
		
		JLabel lblStandardStarList = new JLabel("Standard Star List");
		
		JLabel lblTimeAdvanceStep = new JLabel("Time advance Step");
		
		JLabel lblHourAngleRange = new JLabel("Hour Angle Range");
		
		// setColumns(10) only sets a preferred width, which the layout keeps because these fields
		// are added with PREFERRED_SIZE bounds.
		txtTwilightTime = new JTextField();
		txtTwilightTime.setColumns(10);
		
		txtMinMoonPhase = new JTextField();
		txtMinMoonPhase.setColumns(10);
		
		txtMaxMoonPhase = new JTextField();
		txtMaxMoonPhase.setColumns(10);
		
		txtLowestMoonAltitude = new JTextField();
		txtLowestMoonAltitude.setColumns(10);
		
		txtLowestStarAltitude = new JTextField();
		txtLowestStarAltitude.setColumns(10);
		
		txtAlmanacIPAddress = new JTextField();
		txtAlmanacIPAddress.setColumns(10);
		
		txtAlmanacPort = new JTextField();
		txtAlmanacPort.setColumns(10);
		
		// Not editable, so its text is whatever initialiseContent put there, and
		// checkInsertedValues copies it back without any check.
		txtAlmanacDirectory = new JTextField();
		txtAlmanacDirectory.setEditable(false);
		txtAlmanacDirectory.setColumns(10);
		
		// Read-only like the directory field and likewise copied back unchecked.
		txtStandardStarList = new JTextField();
		txtStandardStarList.setEditable(false);
		txtStandardStarList.setColumns(10);
		
		txtTimeAdvanceStep = new JTextField();
		txtTimeAdvanceStep.setColumns(10);
		
		txtHourAngleRange = new JTextField();
		txtHourAngleRange.setColumns(10);
		
		JButton btnAlmanacDirectory = new JButton("...");
		
		JButton btnStandardStarList = new JButton("...");
		
		JButton btnSaveDefaults = new JButton("Save As Defaults");
		btnSaveDefaults.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			}
		});
		
		JButton btnApply = new JButton("Apply");
		// Apply only validates and stores. It ignores the returned status, and nothing here closes
		// the window, so it stays open after both success and failure.
		btnApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkInsertedValues();
			}
		});
		
		JButton btnCancel = new JButton("Cancel");
		
		JLabel lblMinimumStarDistance = new JLabel("Minimum Star Distance");
		
		txtMinStarDistance = new JTextField();
		txtMinStarDistance.setColumns(10);
		
		JLabel lblMaximumStarDistance = new JLabel("Maximum Star Distance");
		
		txtMaxStarDistance = new JTextField();
		txtMaxStarDistance.setColumns(10);
		
		JLabel lblMoonObservationPeriod = new JLabel("Moon Observation Period");
		
		txtMoonObservation = new JTextField();
		txtMoonObservation.setColumns(10);
		
		JLabel lblStarObservationPeriod = new JLabel("Star Observation Period");
		
		txtStarObservationPeriod = new JTextField();
		txtStarObservationPeriod.setColumns(10);
		
		JLabel lblLimbMargin = new JLabel("Limb Margin");
		
		txtLimbMargin = new JTextField();
		txtLimbMargin.setColumns(10);
		// GroupLayout needs each component placed on both axes, so any component added must go
		// into both setHorizontalGroup and setVerticalGroup, or layout fails.
		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		// Horizontally the pane is a parallel set of rows: the button bar, the section heading,
		// the almanac block, and a four-column grid of label, field, label, field with gaps of 32,
		// 53 and 18 pixels between the columns. Fields use PREFERRED_SIZE bounds so they never
		// stretch, and the trailing container gaps with Short.MAX_VALUE take up any extra width.
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addGap(37)
					.addComponent(btnCancel)
					.addGap(57)
					.addComponent(btnApply)
					.addGap(211)
					.addComponent(btnSaveDefaults)
					.addContainerGap(30, Short.MAX_VALUE))
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblTimingRange)
					.addContainerGap(490, Short.MAX_VALUE))
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING, false)
						.addComponent(lblAlmanac)
						.addGroup(gl_contentPane.createSequentialGroup()
							.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
								.addComponent(lblIpAddress)
								.addComponent(lblPort)
								.addComponent(lblAlmanacDirectory)
								.addComponent(lblStandardStarList))
							.addGap(32)
							.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING, false)
								.addGroup(gl_contentPane.createSequentialGroup()
									.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING, false)
										.addComponent(txtAlmanacDirectory, GroupLayout.PREFERRED_SIZE, 384, GroupLayout.PREFERRED_SIZE)
										.addComponent(txtStandardStarList, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 384, GroupLayout.PREFERRED_SIZE))
									.addPreferredGap(ComponentPlacement.RELATED)
									.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
										.addComponent(btnAlmanacDirectory, Alignment.TRAILING)
										.addComponent(btnStandardStarList, Alignment.TRAILING)))
								.addComponent(txtAlmanacIPAddress, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
								.addComponent(txtAlmanacPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
					.addContainerGap())
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addComponent(lblTwilightTime)
						.addComponent(lblMinimumMoonPhase)
						.addComponent(lblMaximumMoonPhase)
						.addComponent(lblMoonObservationPeriod)
						.addComponent(lblStarObservationPeriod)
						.addComponent(lblTimeAdvanceStep))
					.addGap(32)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addComponent(txtTwilightTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtMinMoonPhase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtMaxMoonPhase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtMoonObservation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtStarObservationPeriod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtTimeAdvanceStep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(53)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addComponent(lblMaximumStarDistance)
						.addComponent(lblHourAngleRange)
						.addComponent(lblMinimumStarDistance)
						.addComponent(lblLowestMoonAltitude)
						.addComponent(lblLowestStarAltitude)
						.addComponent(lblLimbMargin))
					.addGap(18)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.LEADING)
						.addComponent(txtLimbMargin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtLowestMoonAltitude, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtLowestStarAltitude, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtMinStarDistance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtHourAngleRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtMaxStarDistance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addContainerGap(57, Short.MAX_VALUE))
		);
		// Vertically one sequence stacks six grid rows. Each row is a BASELINE group that pairs a
		// left-column entry with a right-column one; for example Twilight time sits beside Lowest
		// Moon Altitude, and Maximum Star Distance sits beside Moon Observation Period. The
		// almanac rows and the buttons follow. The RELATED gap of at least 105 pixels, stretchable
		// to Short.MAX_VALUE, takes up extra height between the two sections.
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addComponent(lblTimingRange)
					.addGap(18)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblTwilightTime)
						.addComponent(txtTwilightTime, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblLowestMoonAltitude)
						.addComponent(txtLowestMoonAltitude, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblMinimumMoonPhase)
						.addComponent(txtMinMoonPhase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblLowestStarAltitude)
						.addComponent(txtLowestStarAltitude, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblMaximumMoonPhase)
						.addComponent(txtMaxMoonPhase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblMinimumStarDistance)
						.addComponent(txtMinStarDistance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblMaximumStarDistance)
						.addComponent(txtMaxStarDistance, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblMoonObservationPeriod)
						.addComponent(txtMoonObservation, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblHourAngleRange)
						.addComponent(lblStarObservationPeriod)
						.addComponent(txtStarObservationPeriod, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(txtHourAngleRange, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblTimeAdvanceStep)
						.addComponent(txtTimeAdvanceStep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(lblLimbMargin)
						.addComponent(txtLimbMargin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED, 105, Short.MAX_VALUE)
					.addComponent(lblAlmanac)
					.addGap(18)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblIpAddress)
						.addComponent(txtAlmanacIPAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblPort)
						.addComponent(txtAlmanacPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblAlmanacDirectory)
						.addComponent(btnAlmanacDirectory)
						.addComponent(txtAlmanacDirectory, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(18)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(lblStandardStarList)
						.addComponent(btnStandardStarList)
						.addComponent(txtStandardStarList, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addGap(44)
					.addGroup(gl_contentPane.createParallelGroup(Alignment.BASELINE)
						.addComponent(btnSaveDefaults)
						.addComponent(btnCancel)
						.addComponent(btnApply))
					.addGap(33))
		);
		// Installed on contentPane, the same panel the GroupLayout was constructed with, which
		// GroupLayout requires.
		contentPane.setLayout(gl_contentPane);
		setTitle("Planner Properties");
		
		// Initialize Content
		initialiseContent(props);
		
	}
	
	/**
	 * Builds a new PlannerProperties from props, so assignments made on Apply go to currentProps
	 * and not to the caller's object. Numbers are shown with Integer.toString and Double.toString.
	 * A double of 30 therefore appears as "30.0", which Double.parseDouble reads back as the same
	 * value.
	 */
	private void initialiseContent(PlannerProperties props) {
		// Initialize currentProps
		currentProps = new PlannerProperties(props);
		// Update the GUI with the current properties
		txtAlmanacDirectory.setText(currentProps.almanacDirectory);
		txtAlmanacIPAddress.setText(currentProps.almanacIPAddress);
		txtAlmanacPort.setText(Integer.toString(currentProps.almanacPort));
		txtLowestMoonAltitude.setText(Double.toString(currentProps.lowestMoonAltitude));		
		txtLowestStarAltitude.setText(Double.toString(currentProps.lowestStarAltitude));
		txtMaxMoonPhase.setText(Double.toString(currentProps.maximumMoonPhase));
		txtMinMoonPhase.setText(Double.toString(currentProps.minimumMoonPhase));
		txtStandardStarList.setText(currentProps.standardStarListFilename);
		// The Time advance Step field shows searchTimeResolution, and checkInsertedValues writes
		// its parsed value back into that same property.
		txtTimeAdvanceStep.setText(Integer.toString(currentProps.searchTimeResolution));
		txtHourAngleRange.setText(Double.toString(currentProps.hourAngleRange));
		txtTwilightTime.setText(Integer.toString(currentProps.twilightTime));
		txtMinStarDistance.setText(Double.toString(currentProps.minimumStarDistance));
		txtMaxStarDistance.setText(Double.toString(currentProps.maximumStarDistance));
		txtMoonObservation.setText(Integer.toString(currentProps.moonObservationPeriod));
		txtStarObservationPeriod.setText(Integer.toString(currentProps.starObservationPeriod));
		txtLimbMargin.setText(Double.toString(currentProps.limbMargin));
	}
	
	/**
	 * Checks all numeric and address fields in one pass and keeps going after a failure, so the
	 * user sees every problem at once. A failing field turns red and its reason is appended to
	 * message. A passing field gets its foreground reset. Returns -1 and changes nothing if any
	 * check failed. Otherwise it stores every value in currentProps, hands that object to
	 * ObsSys.planner.setPlannerProperties and returns 0.
	 */
	private int checkInsertedValues() {
		String message = "";
		// Read each inserted value
		int twilightTime = 0;
		try {
			// Integer.parseInt takes an optional sign and digits only. "15" passes; "15.5" and ""
			// throw. "-5" parses but is caught by the <= 0 test, which gives the same message.
			twilightTime  = Integer.parseInt(txtTwilightTime.getText());
			if (twilightTime <= 0) {
				txtTwilightTime.setForeground(Color.RED);
				message += "Twilight time must be a positive integer value.\n";
			} else {
				// null restores the inherited foreground colour, clearing red left by an earlier
				// failed Apply.
				txtTwilightTime.setForeground(null);
			}
		} catch (NumberFormatException nfe) {
			txtTwilightTime.setForeground(Color.RED);
			message += "Twilight time must be a positive integer value.\n";
		}
		double minMoonPhase = 0.0;
		try {
			// Double.parseDouble also accepts forms such as "0.25", ".5" or "1e-1". Zero and
			// negatives are then rejected by the test below.
			minMoonPhase  = Double.parseDouble(txtMinMoonPhase.getText());
			if (minMoonPhase <= 0) {
				txtMinMoonPhase.setForeground(Color.RED);
				message += "Minimum Moon phase must be a positive value.\n";
			} else {
				txtMinMoonPhase.setForeground(null);
			}
		} catch (NumberFormatException nfe) {
			txtMinMoonPhase.setForeground(Color.RED);
			message += "Minimum Moon phase must be a positive value.\n";
		}
		double maxMoonPhase = 0.0;
		try {
			maxMoonPhase  = Double.parseDouble(txtMaxMoonPhase.getText());
			if (maxMoonPhase <= 0) {
				txtMaxMoonPhase.setForeground(Color.RED);
				message += "Maximum Moon phase must be a positive value.\n";
			} else if (maxMoonPhase <= minMoonPhase) {
				txtMaxMoonPhase.setForeground(Color.RED);
				message += "Maximum Moon phase must have a larger value than the minimum one.\n";
			} else {
				txtMaxMoonPhase.setForeground(null);
			}
		} catch (NumberFormatException nfe) {
			txtMaxMoonPhase.setForeground(Color.RED);
			message += "Maximum Moon phase must be a positive value.\n";
		}
		double lowMoonAltitude = 0.0;
		try {
			lowMoonAltitude  = Double.parseDouble(txtLowestMoonAltitude.getText());
			// Zero is rejected along with negatives, so the smallest accepted altitude is any
			// value above 0, such as 0.1.
			if (lowMoonAltitude <= 0) {
				txtLowestMoonAltitude.setForeground(Color.RED);
				message += "Lowest Moon altitude must be a positive value.\n";
			} else {
				txtLowestMoonAltitude.setForeground(null);
			}
		} catch (NumberFormatException nfe) {
			txtLowestMoonAltitude.setForeground(Color.RED);
			message += "Lowest Moon altitude must be a positive value.\n";
		}
		double lowStarAltitude = 0.0;
		try {
			lowStarAltitude  = Double.parseDouble(txtLowestStarAltitude.getText());
			if (lowStarAltitude <= 0) {
				txtLowestStarAltitude.setForeground(Color.RED);
				message += "Lowest star altitude must be a positive value.\n";
			} else {
				txtLowestStarAltitude.setForeground(null);
			}
		} catch (NumberFormatException nfe) {
			txtLowestStarAltitude.setForeground(Color.RED);
			message += "Lowest star altitude must be a positive value.\n";
		}
		double hourAngleRange = 0.0;
		try {
			hourAngleRange  = Double.parseDouble(txtHourAngleRange.getText());
			// As with the other real-valued fields, "0" and "-1.5" both fail, while "abc" fails
			// through the exception with the same message.
			if (hourAngleRange <= 0) {
				txtHourAngleRange.setForeground(Color.RED);
				message += "The hour angle range must be a positive value.\n";
			} else {
				txtHourAngleRange.setForeground(null);
			}
		} catch (NumberFormatException nfe) {
			txtHourAngleRange.setForeground(Color.RED);
			message += "The hour angle range must be a positive value.\n";
		}
		int timeAdvanceStep = 0;
		try {
			// Stored later as searchTimeResolution.
			timeAdvanceStep  = Integer.parseInt(txtTimeAdvanceStep.getText());
			if (timeAdvanceStep <= 0) {
				txtTimeAdvanceStep.setForeground(Color.RED);
				message += "The time advance step must be a positive integer value.\n";
			} else {
				txtTimeAdvanceStep.setForeground(null);
			}
		} catch (NumberFormatException nfe) {
			txtTimeAdvanceStep.setForeground(Color.RED);
			message += "Time advance step must be a positive integer value.\n";
		}
		double minStarDst = 0.0;
		try {
			minStarDst  = Double.parseDouble(txtMinStarDistance.getText());
			// Checked only for being positive; the maximum star distance below is not compared
			// with it, unlike the moon phase pair.
			if (minStarDst <= 0) {
				txtMinStarDistance.setForeground(Color.RED);
				message += "The minimum star angularDistance must be a positive value.\n";
			} else {
				txtMinStarDistance.setForeground(null);
			}
		} catch (NumberFormatException nfe) {
			txtMinStarDistance.setForeground(Color.RED);
			message += "The minimum star angularDistance must be a positive value.\n";
		}
		double maxStarDst = 0.0;
		try {
			maxStarDst  = Double.parseDouble(txtMaxStarDistance.getText());
			if (maxStarDst <= 0) {
				txtMaxStarDistance.setForeground(Color.RED);
				message += "The maximum star angularDistance must be a positive value.\n";
			} else {
				txtMaxStarDistance.setForeground(null);
			}
		} catch (NumberFormatException nfe) {
			txtMaxStarDistance.setForeground(Color.RED);
			message += "The maximum star angularDistance must be a positive value.\n";
		}
		double margin = 0.0;
		try {
			margin = Double.parseDouble(txtLimbMargin.getText());
			// Checked the same way as the other real-valued fields and stored as limbMargin.
			if (margin<= 0) {
				txtLimbMargin.setForeground(Color.RED);
				message += "The margin between the limb and the edge of the frame must be a positive value.\n";
			} else {
				txtLimbMargin.setForeground(null);
			}
		} catch (NumberFormatException nfe) {
			txtLimbMargin.setForeground(Color.RED);
			message += "The margin between the limb and the edge of the frame must be a positive value.\n";
		}
		int moonObserve = 0;
		try {
			// Whole numbers only, as for twilight time; "2.5" throws and is reported like a
			// non-positive value.
			moonObserve  = Integer.parseInt(txtMoonObservation.getText());
			if (moonObserve <= 0) {
				txtMoonObservation.setForeground(Color.RED);
				message += "The moon observation period must be a positive integer value.\n";
			} else {
				txtMoonObservation.setForeground(null);
			}
		} catch (NumberFormatException nfe) {
			txtMoonObservation.setForeground(Color.RED);
			message += "The moon observation period must be a positive integer value.\n";
		}
		int starObserve = 0;
		try {
			starObserve  = Integer.parseInt(txtStarObservationPeriod.getText());
			if (starObserve <= 0) {
				txtStarObservationPeriod.setForeground(Color.RED);
				message += "The star observation period must be a positive integer value.\n";
			} else {
				txtStarObservationPeriod.setForeground(null);
			}
		} catch (NumberFormatException nfe) {
			txtStarObservationPeriod.setForeground(Color.RED);
			message += "The star observation period must be a positive integer value.\n";
		}
		// The almanac address must be a dotted IPv4 address
		String IP  = txtAlmanacIPAddress.getText().trim();
		Pattern p = Pattern.compile("^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$");
		Matcher m = p.matcher(IP);
		if (!m.find()) {
			txtAlmanacIPAddress.setForeground(Color.RED);
			message += "The IP address is not in correct form.\n";
		} else {
			txtAlmanacIPAddress.setForeground(null);
		}
		
		int port = 0;
		try {
			port  = Integer.parseInt(txtAlmanacPort.getText());
			// Valid ports run from 1 to 65535: "0" and "65536" fail this range test. Text too
			// large for an int, such as "99999999999", throws and gets the same message.
			if (port <= 0 || port > 65535) {
				txtAlmanacPort.setForeground(Color.RED);
				message += "Almanac port must be an integer from 1 to 65535.\n";
				
			} else {
				txtAlmanacPort.setForeground(null);
			}
		} catch (NumberFormatException nfe) {
			txtAlmanacPort.setForeground(Color.RED);
			message += "Almanac port must be an integer from 1 to 65535.\n";
		}
		// All or nothing: if any message was collected, the method stops here, currentProps keeps
		// its earlier values and nothing reaches the planner. With a null parent the dialog is not
		// placed relative to this frame. Example: a twilight of "-5" and a port of "0" give one
		// dialog with two lines.
		if (!message.isEmpty()) {
			JOptionPane.showMessageDialog(null, message);
			return -1;
		}
		
		// Reached only when every check passed. The directory and star list come straight from
		// their read-only fields, and the other values come from the locals parsed above rather
		// than from the text again.
		currentProps.almanacDirectory = txtAlmanacDirectory.getText();
		currentProps.almanacIPAddress = IP;
		currentProps.almanacPort = port;
		currentProps.lowestMoonAltitude = lowMoonAltitude;
		currentProps.lowestStarAltitude = lowStarAltitude;
		currentProps.maximumMoonPhase = maxMoonPhase;
		currentProps.minimumMoonPhase = minMoonPhase;
		currentProps.standardStarListFilename = txtStandardStarList.getText();
		currentProps.searchTimeResolution = timeAdvanceStep;
		currentProps.hourAngleRange = hourAngleRange;
		currentProps.twilightTime = twilightTime;
		currentProps.minimumStarDistance = minStarDst;
		currentProps.maximumStarDistance = maxStarDst; 
		currentProps.moonObservationPeriod = moonObserve;
		currentProps.starObservationPeriod = starObserve;
		currentProps.limbMargin = margin;
		
		// Write updated PlannerProperties
		ObsSys.planner.setPlannerProperties(currentProps);
		// 0 means the values were stored and passed on. Each successful Apply passes the same
		// currentProps instance again.
		return 0;
	}
}
