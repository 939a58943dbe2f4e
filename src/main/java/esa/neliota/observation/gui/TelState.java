/*
 * Builds a fixed-size Swing window that shows telescope coordinates and three groups of status
 * flags as rows of caption and value labels. main schedules construction on the event dispatch
 * thread, the constructor runs initialize to build every panel, and only then is the frame made
 * visible. The content pane puts the coordinate block on the west side and the three status groups
 * on the east, and leaves the centre empty. Each caption column and its value column are separate
 * nine-row grids filled in the same order, so row n of one lines up with row n of the other. The
 * labels are held only in local variables, so after initialize returns the class keeps a reference
 * to the frame alone.
 */
package esa.neliota.observation.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

public class TelState
{

	/* GUI label fontes. */
	private static final Font lblFontTit = new Font("Tahoma", Font.PLAIN, 16);
	/**
	 * Caption labels use the plain font above and value labels this italic one, both at 16 points;
	 * if Tahoma is not installed, the Font constructor falls back to the Dialog family rather than
	 * failing.
	 */
	private static final Font lblFontVal = new Font("Tahoma", Font.ITALIC, 16);

	/**
	 * The only component kept after construction; main reaches it through the instance to show the
	 * window.
	 */
	private JFrame frame;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		// Swing components must be created and shown on the event dispatch thread, so both
		// construction and setVisible run inside this task rather than on the main thread.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				// Any exception while building the frame is only printed, and the window is then
				// never shown.
				try
				{
					TelState window = new TelState();
					// Called only after the constructor has added every component, so the first
					// paint already has the full layout.
					window.frame.setVisible(true);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public TelState()
	{
		// All components are built here, so a TelState is complete but still hidden when the
		// constructor returns.
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize()
	{
		frame = new JFrame();
		// The window cannot be resized, so the nine rows of each grid share less than 300 pixels
		// of height and get at most about 33 pixels each.
		frame.setResizable(false);
		frame.setBounds(100, 100, 800, 300);
		// Closing the window ends the whole JVM, not just this frame.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		
		
		JPanel pnlCoords = new JPanel();
		GridBagLayout gbl_pnlCoords = new GridBagLayout();
		gbl_pnlCoords.columnWidths = new int[]{0, 0, 0, 0, 0};
		gbl_pnlCoords.rowHeights = new int[]{0};
		// Five equal column weights let the caption panel take three columns and the value panel
		// two, so spare width splits about three to two between them.
		gbl_pnlCoords.columnWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0};
		gbl_pnlCoords.rowWeights = new double[]{1.0};
		pnlCoords.setLayout(gbl_pnlCoords);
		// The content pane uses BorderLayout, so WEST gives this panel its preferred width and the
		// full height; nothing is added to CENTER.
		frame.getContentPane().add(pnlCoords, BorderLayout.WEST);
		
		JPanel pnlCoordsLNames = new JPanel();
		GridBagConstraints gbc_pnlCoordsLNames = new GridBagConstraints();
		gbc_pnlCoordsLNames.weighty = 1.0;
		gbc_pnlCoordsLNames.weightx = 1.0;
		// Spans columns 0 to 2 of the five; with fill BOTH it covers that whole area.
		gbc_pnlCoordsLNames.gridwidth = 3;
		gbc_pnlCoordsLNames.insets = new Insets(0, 0, 0, 0);
		gbc_pnlCoordsLNames.fill = GridBagConstraints.BOTH;
		gbc_pnlCoordsLNames.gridx = 0;
		gbc_pnlCoordsLNames.gridy = 0;
		pnlCoords.add(pnlCoordsLNames, gbc_pnlCoordsLNames);
		// Nine rows and one column: each add call fills the next row, so the captions below must
		// be added in the same order as the values in pnlCoordsLValues. A tenth component would
		// not make a tenth row; GridLayout would compute ceil(10 / 9) = 2 columns instead.
		pnlCoordsLNames.setLayout(new GridLayout(9, 1, 0, 0));
		
		// Heading row; its partner in the value grid is an empty label so the rows beneath stay
		// paired.
		JLabel lblDataName = new JLabel("TEL COORDS");
		lblDataName.setFont(lblFontTit);
		pnlCoordsLNames.add(lblDataName);
		
		JLabel lblTelHA = new JLabel("Hour Angle: ");
		lblTelHA.setFont(lblFontTit);
		pnlCoordsLNames.add(lblTelHA);
		
		JLabel lblTelRA = new JLabel("Right Ascension: ");
		lblTelRA.setFont(lblFontTit);
		pnlCoordsLNames.add(lblTelRA);
		
		JLabel lblTelDec = new JLabel("Declination: ");
		lblTelDec.setFont(lblFontTit);
		pnlCoordsLNames.add(lblTelDec);
		
		JLabel lblTelEpoch = new JLabel("Epoch: ");
		lblTelEpoch.setFont(lblFontTit);
		pnlCoordsLNames.add(lblTelEpoch);
		
		JLabel lblTelAirmass = new JLabel("Airmass: ");
		lblTelAirmass.setFont(lblFontTit);
		pnlCoordsLNames.add(lblTelAirmass);
		
		JLabel lblTelSidTime = new JLabel("Sidereal Time: ");
		lblTelSidTime.setFont(lblFontTit);
		pnlCoordsLNames.add(lblTelSidTime);
		
		JLabel lblTelUnivTime = new JLabel("Universal Time: ");
		lblTelUnivTime.setFont(lblFontTit);
		pnlCoordsLNames.add(lblTelUnivTime);
		
		JLabel lblTelYear = new JLabel("Year: ");
		lblTelYear.setFont(lblFontTit);
		pnlCoordsLNames.add(lblTelYear);
		
		JPanel pnlCoordsLValues = new JPanel();
		GridBagConstraints gbc_pnlCoordsLValues = new GridBagConstraints();
		gbc_pnlCoordsLValues.weighty = 1.0;
		gbc_pnlCoordsLValues.weightx = 1.0;
		gbc_pnlCoordsLValues.gridwidth = 2;
		gbc_pnlCoordsLValues.fill = GridBagConstraints.BOTH;
		// Starts at column 3 and spans two, taking the last two of the five columns.
		gbc_pnlCoordsLValues.gridx = 3;
		gbc_pnlCoordsLValues.gridy = 0;
		pnlCoords.add(pnlCoordsLValues, gbc_pnlCoordsLValues);
		pnlCoordsLValues.setLayout(new GridLayout(9, 1, 0, 0));
		
		// Empty text keeps row 1 of the value grid beside the heading, so the hour angle value
		// lands in row 2 next to its caption.
		JLabel lblDataValue = new JLabel("");
		lblDataValue.setFont(lblFontVal);
		pnlCoordsLValues.add(lblDataValue);
		
		// Each value starts with text showing its expected format; nothing in this class replaces
		// it afterwards.
		JLabel lblTelHAVal = new JLabel("hh:mm:ss");
		lblTelHAVal.setFont(lblFontVal);
		pnlCoordsLValues.add(lblTelHAVal);
		
		JLabel lblTelRAVal = new JLabel("hh:mm:ss");
		lblTelRAVal.setFont(lblFontVal);
		pnlCoordsLValues.add(lblTelRAVal);
		
		JLabel lblTelDecVal = new JLabel("dd:mm:ss");
		lblTelDecVal.setFont(lblFontVal);
		pnlCoordsLValues.add(lblTelDecVal);
		
		JLabel lblTelEpochVal = new JLabel("yyyy.y");
		lblTelEpochVal.setFont(lblFontVal);
		pnlCoordsLValues.add(lblTelEpochVal);
		
		JLabel lblTelAirmassVal = new JLabel("d.ddddd");
		lblTelAirmassVal.setFont(lblFontVal);
		pnlCoordsLValues.add(lblTelAirmassVal);
		
		JLabel lblTelSidTimeVal = new JLabel("hh:mm:ss");
		lblTelSidTimeVal.setFont(lblFontVal);
		pnlCoordsLValues.add(lblTelSidTimeVal);
		
		JLabel lblTelUnivTimeVal = new JLabel("hh:mm:ss");
		lblTelUnivTimeVal.setFont(lblFontVal);
		pnlCoordsLValues.add(lblTelUnivTimeVal);
		
		JLabel lblTelYearVal = new JLabel("yyyy.yyyyy");
		lblTelYearVal.setFont(lblFontVal);
		pnlCoordsLValues.add(lblTelYearVal);
		

		JPanel panelTelStat = new JPanel();
		// The light grey line border outlines the west coordinate block.
		pnlCoords.setBorder(new LineBorder(Color.LIGHT_GRAY));
		// One row and three columns: GridLayout gives the three status groups equal widths, placed
		// left to right in the order they are added, L, then H, then LH.
		panelTelStat.setLayout(new GridLayout(1, 3, 0, 0));
		// EAST gives this block its preferred width; with the coordinates at WEST and nothing in
		// CENTER, any spare width of the 800-pixel frame stays empty between them.
		frame.getContentPane().add(panelTelStat, BorderLayout.EAST);
		
		JPanel pnlStatL = new JPanel();
		panelTelStat.add(pnlStatL);
		GridBagLayout gbl_pnlStatL = new GridBagLayout();
		gbl_pnlStatL.columnWidths = new int[]{0, 0, 0};
		gbl_pnlStatL.rowHeights = new int[]{0};
		// Three equal column weights with captions spanning two columns and values one, so spare
		// width splits two to one. The value constraints leave weightx at its default of 0, but
		// the layout's columnWeights still apply to that column.
		gbl_pnlStatL.columnWeights = new double[]{1.0, 1.0, 1.0};
		gbl_pnlStatL.rowWeights = new double[]{1.0};
		pnlStatL.setLayout(gbl_pnlStatL);
		
		JPanel pnlStatLNames = new JPanel();
		GridBagConstraints gbc_pnlStatLNames = new GridBagConstraints();
		gbc_pnlStatLNames.gridwidth = 2;
		// The five-pixel right inset keeps the captions from touching the value column.
		gbc_pnlStatLNames.insets = new Insets(0, 0, 0, 5);
		gbc_pnlStatLNames.fill = GridBagConstraints.BOTH;
		gbc_pnlStatLNames.gridx = 0;
		gbc_pnlStatLNames.gridy = 0;
		pnlStatL.add(pnlStatLNames, gbc_pnlStatLNames);
		// Same nine-row pairing as the coordinate grids: captions and values must be added in
		// matching order.
		pnlStatLNames.setLayout(new GridLayout(9, 1, 0, 0));
		
		JLabel lblStatsL = new JLabel("STATS_L");
		lblStatsL.setFont(lblFontTit);
		pnlStatLNames.add(lblStatsL);
		
		JLabel lblStatlInit = new JLabel("INIT");
		lblStatlInit.setFont(lblFontTit);
		pnlStatLNames.add(lblStatlInit);
		
		JLabel lblStatlGuid = new JLabel("GUIDE");
		lblStatlGuid.setFont(lblFontTit);
		pnlStatLNames.add(lblStatlGuid);
		
		JLabel lblStatlTrack = new JLabel("TRACK");
		lblStatlTrack.setFont(lblFontTit);
		pnlStatLNames.add(lblStatlTrack);
		
		JLabel lblStatlSlew = new JLabel("SLEW");
		lblStatlSlew.setFont(lblFontTit);
		pnlStatLNames.add(lblStatlSlew);
		
		JLabel lblStatlDome = new JLabel("DOME");
		lblStatlDome.setFont(lblFontTit);
		pnlStatLNames.add(lblStatlDome);
		
		JLabel lblStatlApprLim = new JLabel("APPR LIM");
		lblStatlApprLim.setFont(lblFontTit);
		pnlStatLNames.add(lblStatlApprLim);
		
		JLabel lblStatlFinLim = new JLabel("FINAL LIM");
		lblStatlFinLim.setFont(lblFontTit);
		pnlStatLNames.add(lblStatlFinLim);
		
		JLabel lblStatlSlewing = new JLabel("SLEWING");
		lblStatlSlewing.setFont(lblFontTit);
		pnlStatLNames.add(lblStatlSlewing);
		
		JPanel pnlStatLValues = new JPanel();
		GridBagConstraints gbc_pnlStatLValues = new GridBagConstraints();
		gbc_pnlStatLValues.fill = GridBagConstraints.BOTH;
		gbc_pnlStatLValues.gridx = 2;
		gbc_pnlStatLValues.gridy = 0;
		pnlStatL.add(pnlStatLValues, gbc_pnlStatLValues);
		pnlStatLValues.setLayout(new GridLayout(9, 1, 0, 0));
		
		// Empty partner of the STATS_L heading, keeping the flag values aligned with their
		// captions.
		JLabel lblStatlVal = new JLabel("");
		lblStatlVal.setFont(lblFontVal);
		pnlStatLValues.add(lblStatlVal);
		
		// Each flag value starts as the text 0 and nothing in this class changes it.
		JLabel lblStatlInitVal = new JLabel("0 ");
		lblStatlInitVal.setFont(lblFontVal);
		pnlStatLValues.add(lblStatlInitVal);
		
		JLabel lblStatlGuidVal = new JLabel("0");
		lblStatlGuidVal.setFont(lblFontVal);
		pnlStatLValues.add(lblStatlGuidVal);
		
		JLabel lblStatlTrackVal = new JLabel("0");
		lblStatlTrackVal.setFont(lblFontVal);
		pnlStatLValues.add(lblStatlTrackVal);
		
		JLabel lblStatlSlewVal = new JLabel("0");
		lblStatlSlewVal.setFont(lblFontVal);
		pnlStatLValues.add(lblStatlSlewVal);
		
		JLabel lblStatlDomeVal = new JLabel("0");
		lblStatlDomeVal.setFont(lblFontVal);
		pnlStatLValues.add(lblStatlDomeVal);
		
		JLabel lblStatlApprLimVal = new JLabel("0");
		lblStatlApprLimVal.setFont(lblFontVal);
		pnlStatLValues.add(lblStatlApprLimVal);
		
		JLabel lblStatlFinLimVal = new JLabel("0");
		lblStatlFinLimVal.setFont(lblFontVal);
		pnlStatLValues.add(lblStatlFinLimVal);
		
		JLabel lblStatlSlewingVal = new JLabel("0");
		lblStatlSlewingVal.setFont(lblFontVal);
		pnlStatLValues.add(lblStatlSlewingVal);
		
		// The H group repeats the L group's structure: same column weights, same two-to-one split,
		// same nine-row pairing.
		JPanel pnlStatH = new JPanel();
		panelTelStat.add(pnlStatH);
		GridBagLayout gbl_pnlStatH = new GridBagLayout();
		gbl_pnlStatH.columnWidths = new int[]{0, 0, 0};
		gbl_pnlStatH.rowHeights = new int[]{0};
		gbl_pnlStatH.columnWeights = new double[]{1.0, 1.0, 1.0};
		gbl_pnlStatH.rowWeights = new double[]{1.0};
		pnlStatH.setLayout(gbl_pnlStatH);
		
		JPanel pnlStatHNames = new JPanel();
		GridBagConstraints gbc_pnlStatHNames = new GridBagConstraints();
		gbc_pnlStatHNames.gridwidth = 2;
		gbc_pnlStatHNames.insets = new Insets(0, 0, 0, 5);
		gbc_pnlStatHNames.fill = GridBagConstraints.BOTH;
		gbc_pnlStatHNames.gridx = 0;
		gbc_pnlStatHNames.gridy = 0;
		pnlStatH.add(pnlStatHNames, gbc_pnlStatHNames);
		pnlStatHNames.setLayout(new GridLayout(9, 1, 0, 0));
		
		JLabel lblStatsH = new JLabel("STATS_H");
		lblStatsH.setFont(lblFontTit);
		pnlStatHNames.add(lblStatsH);
		
		JLabel lblStathSett = new JLabel("SETTING");
		lblStathSett.setFont(lblFontTit);
		pnlStatHNames.add(lblStathSett);
		
		JLabel lblStathTrail = new JLabel("TRAILING");
		lblStathTrail.setFont(lblFontTit);
		pnlStatHNames.add(lblStathTrail);
		
		JLabel lblStathDomeMov = new JLabel("DOME MOVING");
		lblStathDomeMov.setFont(lblFontTit);
		pnlStatHNames.add(lblStathDomeMov);
		
		JLabel lblStathDomeOk = new JLabel("DOME OK");
		lblStathDomeOk.setFont(lblFontTit);
		pnlStatHNames.add(lblStathDomeOk);
		
		JLabel lblStathTarget = new JLabel("TARGET OUT");
		lblStathTarget.setFont(lblFontTit);
		pnlStatHNames.add(lblStathTarget);
		
		JLabel lblStathCosdec = new JLabel("COSDEC");
		lblStathCosdec.setFont(lblFontTit);
		pnlStatHNames.add(lblStathCosdec);
		
		JLabel lblStathRateCor = new JLabel("RATE COR");
		lblStathRateCor.setFont(lblFontTit);
		pnlStatHNames.add(lblStathRateCor);
		
		JLabel lblStathDrives = new JLabel("DRIVES");
		lblStathDrives.setFont(lblFontTit);
		pnlStatHNames.add(lblStathDrives);
		
		JPanel pnlStatHValues = new JPanel();
		GridBagConstraints gbc_pnlStatHValues = new GridBagConstraints();
		gbc_pnlStatHValues.fill = GridBagConstraints.BOTH;
		gbc_pnlStatHValues.gridx = 2;
		gbc_pnlStatHValues.gridy = 0;
		pnlStatH.add(pnlStatHValues, gbc_pnlStatHValues);
		pnlStatHValues.setLayout(new GridLayout(9, 1, 0, 0));
		
		// Empty partner of the STATS_H heading, so the SETTING value sits in row 2.
		JLabel lblStatsHVal = new JLabel("");
		lblStatsHVal.setFont(lblFontVal);
		pnlStatHValues.add(lblStatsHVal);
		
		JLabel lblStathSettVal = new JLabel("0 ");
		lblStathSettVal.setFont(lblFontVal);
		pnlStatHValues.add(lblStathSettVal);
		
		JLabel lblStathTrailVal = new JLabel("0");
		lblStathTrailVal.setFont(lblFontVal);
		pnlStatHValues.add(lblStathTrailVal);
		
		JLabel lblStathDomeMovVal = new JLabel("0");
		lblStathDomeMovVal.setFont(lblFontVal);
		pnlStatHValues.add(lblStathDomeMovVal);
		
		JLabel lblStathDomeOkVal = new JLabel("0");
		lblStathDomeOkVal.setFont(lblFontVal);
		pnlStatHValues.add(lblStathDomeOkVal);
		
		JLabel lblStathTargetVal = new JLabel("0");
		lblStathTargetVal.setFont(lblFontVal);
		pnlStatHValues.add(lblStathTargetVal);
		
		JLabel lblStathCosdecVal = new JLabel("0");
		lblStathCosdecVal.setFont(lblFontVal);
		pnlStatHValues.add(lblStathCosdecVal);
		
		JLabel lblStathRateCorVal = new JLabel("0");
		lblStathRateCorVal.setFont(lblFontVal);
		pnlStatHValues.add(lblStathRateCorVal);
		
		JLabel lblStathDrivesVal = new JLabel("0");
		lblStathDrivesVal.setFont(lblFontVal);
		pnlStatHValues.add(lblStathDrivesVal);
		
		// Third and rightmost cell of panelTelStat, built the same way as the other two groups.
		JPanel pnlStatLH = new JPanel();
		panelTelStat.add(pnlStatLH);
		GridBagLayout gbl_pnlStatLH = new GridBagLayout();
		gbl_pnlStatLH.columnWidths = new int[]{0, 0, 0};
		gbl_pnlStatLH.rowHeights = new int[]{0};
		gbl_pnlStatLH.columnWeights = new double[]{1.0, 1.0, 1.0};
		gbl_pnlStatLH.rowWeights = new double[]{1.0};
		pnlStatLH.setLayout(gbl_pnlStatLH);
		
		JPanel pnlStatLHNames = new JPanel();
		GridBagConstraints gbc_pnlStatLHNames = new GridBagConstraints();
		gbc_pnlStatLHNames.gridwidth = 2;
		gbc_pnlStatLHNames.insets = new Insets(0, 0, 0, 5);
		gbc_pnlStatLHNames.fill = GridBagConstraints.BOTH;
		gbc_pnlStatLHNames.gridx = 0;
		gbc_pnlStatLHNames.gridy = 0;
		pnlStatLH.add(pnlStatLHNames, gbc_pnlStatLHNames);
		pnlStatLHNames.setLayout(new GridLayout(9, 1, 0, 0));
		
		JLabel lblStatsLH = new JLabel("STATS_LH");
		lblStatsLH.setFont(lblFontTit);
		pnlStatLHNames.add(lblStatsLH);
		
		JLabel lblStathlMirr = new JLabel("MIRROR OP");
		lblStathlMirr.setFont(lblFontTit);
		pnlStatLHNames.add(lblStathlMirr);
		
		JLabel lblStathlDomeTra = new JLabel("DOME TRACK");
		lblStathlDomeTra.setFont(lblFontTit);
		pnlStatLHNames.add(lblStathlDomeTra);
		
		// The four single-letter rows are captions only; their values are the four 0 labels added
		// at the same positions of pnlStatLHValues.
		JLabel lblStatlhN = new JLabel("N");
		lblStatlhN.setFont(lblFontTit);
		pnlStatLHNames.add(lblStatlhN);
		
		JLabel lblStatlhS = new JLabel("S");
		lblStatlhS.setFont(lblFontTit);
		pnlStatLHNames.add(lblStatlhS);
		
		JLabel lblStatlhE = new JLabel("E");
		lblStatlhE.setFont(lblFontTit);
		pnlStatLHNames.add(lblStatlhE);
		
		JLabel lblStatlhW = new JLabel("W");
		lblStatlhW.setFont(lblFontTit);
		pnlStatLHNames.add(lblStatlhW);
		
		JLabel lblStatlhNextAct = new JLabel("NEXT ACT");
		lblStatlhNextAct.setFont(lblFontTit);
		pnlStatLHNames.add(lblStatlhNextAct);
		
		JLabel lvlStatlhAuxRate = new JLabel("AUX. RATE");
		lvlStatlhAuxRate.setFont(lblFontTit);
		pnlStatLHNames.add(lvlStatlhAuxRate);
		
		JPanel pnlStatLHValues = new JPanel();
		GridBagConstraints gbc_pnlStatLHValues = new GridBagConstraints();
		gbc_pnlStatLHValues.fill = GridBagConstraints.BOTH;
		gbc_pnlStatLHValues.gridx = 2;
		gbc_pnlStatLHValues.gridy = 0;
		pnlStatLH.add(pnlStatLHValues, gbc_pnlStatLHValues);
		pnlStatLHValues.setLayout(new GridLayout(9, 1, 0, 0));
		
		// Empty partner of STATS_LH, so the MIRROR OP value sits in row 2.
		JLabel lblStatsLHVal = new JLabel("");
		lblStatsLHVal.setFont(lblFontVal);
		pnlStatLHValues.add(lblStatsLHVal);
		
		JLabel lblStathlMirrVal = new JLabel("0 ");
		lblStathlMirrVal.setFont(lblFontVal);
		pnlStatLHValues.add(lblStathlMirrVal);
		
		JLabel lblStathlDomeTraVal = new JLabel("0");
		lblStathlDomeTraVal.setFont(lblFontVal);
		pnlStatLHValues.add(lblStathlDomeTraVal);
		
		JLabel lblStatlhNVal = new JLabel("0");
		lblStatlhNVal.setFont(lblFontVal);
		pnlStatLHValues.add(lblStatlhNVal);
		
		JLabel lblStatlhSVal = new JLabel("0");
		lblStatlhSVal.setFont(lblFontVal);
		pnlStatLHValues.add(lblStatlhSVal);
		
		JLabel lblStatlhEVal = new JLabel("0");
		lblStatlhEVal.setFont(lblFontVal);
		pnlStatLHValues.add(lblStatlhEVal);
		
		JLabel lblStatlhWVal = new JLabel("0");
		lblStatlhWVal.setFont(lblFontVal);
		pnlStatLHValues.add(lblStatlhWVal);
		
		JLabel lblStatlhNextActVal = new JLabel("0");
		lblStatlhNextActVal.setFont(lblFontVal);
		pnlStatLHValues.add(lblStatlhNextActVal);
		
		// Ninth and last row of this grid; one more label in either grid of this group would make
		// GridLayout open a second column.
		JLabel lvlStatlhAuxRateVal = new JLabel("0");
		lvlStatlhAuxRateVal.setFont(lblFontVal);
		pnlStatLHValues.add(lvlStatlhAuxRateVal);
	}

}
