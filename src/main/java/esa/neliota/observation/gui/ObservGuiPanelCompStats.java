package esa.neliota.observation.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Components readiness and status indicated
 * 
 */
public class ObservGuiPanelCompStats extends JPanel {
	private static final long serialVersionUID = 1L;

	// Order must match COMP_LABEL and the component status arrays
	/**
	 * TODO Component list from component inventory/hardware list
	 */
	private enum COMP_NAME {
		/**
		 * This order fixes the row order and the index into COMP_LABEL, compReady, compWarn,
		 * compError and lblComponentStat.
		 */
		GPS, MET, TEL, CAM, STO
	}

	private enum COMP_STAT {
		READY, WARN, ERROR
	} // Order as in the GUI

	private enum EXEC_MODE {
		NONE, TEST, REAL
	} // Order of modes

	private static final String[] COMP_LABEL = { "GPS - Time synchroniser ", "MET - Environment logger data ",
			"TEL - Telescope control ", "CAM - Fast-frame camera (R&I) ", "STO - High-performance storage " };
	private static final String STAT_FONT_NAME = "Tahoma";
	private static final int STAT_FONT_SIZE = 13;
	private static final Color COLOR_STAT_BCKGR = Color.WHITE;
	private static final Color COLOR_STAT_COMP = Color.BLUE;
	private static final Color COLOR_STAT_HEAD = Color.BLACK;
	private static final Color COLOR_STAT_WARN = Color.ORANGE; // TODO TBC
	private static final Color COLOR_STAT_ERROR = Color.RED;
	private static final Color COLOR_STAT_UNKN = Color.GRAY; // TODO
																// tentative
																// choices
	private static final String STAT_LABEL_NO = "NO";
	private static final String STAT_LABEL_OK = "OK";
	private static final String STAT_LABEL_WARN = "WRN";
	private static final String STAT_LABEL_ERROR = "ERR";

	// Operation mode common to all components
	private static EXEC_MODE modeActive = EXEC_MODE.NONE;
	/**
	 * Indexed by EXEC_MODE ordinal: NONE gray, TEST magenta, REAL blue. There must be one entry
	 * per mode.
	 */
	private static final Color[] COLOR_STAT_MODE = { Color.GRAY, Color.MAGENTA, Color.BLUE };

	// module INTERNAL config // TODO order must correspond to component enum
	// constants
	private boolean[] compReady = new boolean[5];
	private boolean[] compWarn = new boolean[5];
	private boolean[] compError = new boolean[5];

	private JLabel lblExecModeStat;

	private JLabel[][] lblComponentStat;

	/**
	 * Panel constructor
	 */
	public ObservGuiPanelCompStats() {
		// Init the Labels
		int numStat = COMP_STAT.values().length;
		int numComp = COMP_NAME.values().length;
		lblComponentStat = new JLabel[numComp][numStat];

		this.setBorder(null);
		this.setBackground(COLOR_STAT_BCKGR);
		GridBagLayout gbl_panelSysStatus = new GridBagLayout();
		this.setLayout(gbl_panelSysStatus);

		// Data layout and consts TODO
		int colHead = 0;
		int rowHead = 0;
		// Row 8 follows the header at 0, a blank at 1, the five components at 2–6 and a blank at
		// 7. Another component would collide with row 7.
		int rowMode = 8;

		// Labels Texts
		String labelStat = "System components status ";
		String labelMode = "Execution mode active ";

		// LABEL ROW status
		setLabelHead("System components status ", colHead, rowHead, this);
		setLabelHead(COMP_STAT.READY.name(), (colHead + 1), rowHead, this);
		setLabelHead(COMP_STAT.WARN.name(), (colHead + 2), rowHead, this);
		setLabelHead(COMP_STAT.ERROR.name(), (colHead + 3), rowHead, this);
		// ROW + blank
		setLabelHead(" ", colHead, rowHead + 1, this);

		// LABEL COMP STATUS
		int rowComp = rowHead + 2;
		int iComp = 0;
		for (COMP_NAME compName : COMP_NAME.values()) {
			String labelComp = COMP_LABEL[compName.ordinal()];
			setLabelName(labelComp, colHead, rowComp, this);
			lblComponentStat[iComp++] = setCompStatus(colHead, rowComp, this, compName);
			rowComp++;
		}

		// LABEL ROW
		setLabelHead(" ", colHead, rowMode - 1, this);
		setLabelHead("Execution mode active ", colHead, rowMode, this);
		String strMode = modeActive.name();
		Color modeColor = COLOR_STAT_MODE[modeActive.ordinal()];
		// NONE is shown red only here. A later updateStat("NONE") shows it gray.
		if (modeActive == EXEC_MODE.NONE)
			modeColor = COLOR_STAT_ERROR;
		lblExecModeStat = setLabelStat(strMode, modeColor, colHead + 1, rowMode, this);

	}

	/**
	 * Method for a bold header label
	 * 
	 * @param lbl
	 * @param x
	 * @param y
	 * @param sysStat
	 */
	private void setLabelHead(String lbl, int x, int y, JPanel sysStat) {
		JLabel lblName = new JLabel(lbl);
		lblName.setFont(new Font(STAT_FONT_NAME, Font.BOLD, STAT_FONT_SIZE));
		lblName.setForeground(COLOR_STAT_HEAD);
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.LINE_START;
		gbc_lblName.insets = new Insets(0, 5, 0, 5);
		gbc_lblName.gridx = x;
		gbc_lblName.gridy = y;
		sysStat.add(lblName, gbc_lblName);
	}

	/**
	 * Method for context Label name
	 */
	private void setLabelName(String lbl, int x, int y, JPanel sysStat) {
		JLabel lblName = new JLabel(lbl);
		lblName.setFont(new Font(STAT_FONT_NAME, Font.BOLD + Font.ITALIC, STAT_FONT_SIZE));
		lblName.setForeground(COLOR_STAT_COMP);
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.LINE_START;
		gbc_lblName.insets = new Insets(0, 5, 0, 5);
		gbc_lblName.gridx = x;
		gbc_lblName.gridy = y;
		sysStat.add(lblName, gbc_lblName);
	}

	/**
	 * Method responsible for setting the component status label
	 * 
	 * @param lbl
	 * @param lblColor
	 * @param x
	 * @param y
	 * @param sysStat
	 */
	private JLabel setLabelStat(String lbl, Color lblColor, int x, int y, JPanel sysStat) {
		JLabel lblStat = new JLabel(lbl);
		lblStat.setForeground(lblColor);
		GridBagConstraints gbc_lblStat = new GridBagConstraints();
		gbc_lblStat.insets = new Insets(0, 5, 0, 5);
		gbc_lblStat.gridx = x;
		gbc_lblStat.gridy = y;
		sysStat.add(lblStat, gbc_lblStat);
		return lblStat;
	}

	/**
	 * Creates the ready, warning and error labels of one component row
	 * 
	 * @param colHead
	 * @param rowNum
	 * @param panelSysStat
	 * @param compName
	 * @return the three status labels
	 */
	private JLabel[] setCompStatus(int colHead, int rowNum, JPanel panelSysStat, COMP_NAME compName) {
		// Must equal the number of COMP_STAT values, which is the column count.
		int numStat = 3;
		int compNum = compName.ordinal();
		JLabel[] lblStat = new JLabel[numStat];
		int iStat = 0;

		// Set the 3 status labels for the component, return to main
		// component=row
		boolean isGpsReady = compReady[compNum];
		String lblStr = STAT_LABEL_NO;
		// The ready column takes the active mode colour. The warning and error columns turn gray
		// when the component is not ready, and orange or red only when flagged.
		Color lblClr = COLOR_STAT_MODE[modeActive.ordinal()];

		// Ready: indicated by the colour of the active mode
		if (isGpsReady) {
			lblStr = STAT_LABEL_OK;
		}
		lblStat[iStat++] = setLabelStat(lblStr, lblClr, colHead + 1, rowNum, panelSysStat);

		// Component warning/error
		boolean isGpsWarn = compWarn[compNum];
		lblStr = STAT_LABEL_NO;
		// If the component is ready, the previous column's colour carries over.
		if (!isGpsReady)
			lblClr = COLOR_STAT_UNKN;
		if (isGpsWarn) {
			lblStr = STAT_LABEL_WARN;
			lblClr = COLOR_STAT_WARN;
		}
		lblStat[iStat++] = setLabelStat(lblStr, lblClr, colHead + 2, rowNum, panelSysStat);
		boolean isGpsError = compError[compNum];
		lblStr = STAT_LABEL_NO;
		if (!isGpsReady)
			lblClr = COLOR_STAT_UNKN;
		if (isGpsError) {
			lblStr = STAT_LABEL_ERROR;
			lblClr = COLOR_STAT_ERROR;
		}
		lblStat[iStat++] = setLabelStat(lblStr, lblClr, colHead + 3, rowNum, panelSysStat);

		return lblStat;
	}

	/**
	 * Updates the execution mode label and the colour of the ready labels.
	 * 
	 * @param strMode name of the execution mode
	 */
	public void updateStat(String strMode) {
		// An unknown name throws IllegalArgumentException and null throws NullPointerException,
		// before any label changes.
		modeActive = EXEC_MODE.valueOf(strMode);
		Color modeColor = COLOR_STAT_MODE[modeActive.ordinal()];
		lblExecModeStat.setForeground(modeColor);
		lblExecModeStat.setText(strMode);
		// component statuses

		int numComp = COMP_NAME.values().length;
		for (int i = 0; i < numComp; i++) {
			// Only the ready column, index 0, is recoloured. The warning and error labels keep
			// their colours.
			lblComponentStat[i][0].setForeground(modeColor);
		}
	}

	/**
	 * Sets the text of the ready label of a component.
	 * 
	 * @param strComp
	 * @param strStat
	 */
	public void updateLabelStat(String strComp, String strStat) {
		// Same exceptions as updateStat. Only the text changes and the colour stays.
		COMP_NAME theComp = COMP_NAME.valueOf(strComp);
		lblComponentStat[theComp.ordinal()][0].setText(strStat);
	}

}
