/*
 * Shows operator and telescope values under a "General" title in a fixed-size panel, built from
 * the label and button factories of KryoneriGuiObservation; the constructor fixes the size,
 * creates the components, then lays them out, and setInfo fills the value labels.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KryoneriGuiObservGeneral extends JPanel {

	private JLabel	lblTitle;
	private JLabel	lblOperator;
	private JLabel	lblOperatorVal;
	private JLabel	lblTelescope;
	private JLabel	lblTelescopeVal;
	private JButton	btnTelescopeInfo;

	/**
	 * Create the panel.
	 */
	public KryoneriGuiObservGeneral(int w, int h) {
		
		// Minimum, maximum and preferred sizes are all w by h, so layouts cannot resize the panel.
		Dimension dim = new Dimension(w, h);
		setMinimumSize(dim);
		setMaximumSize(dim);
		setPreferredSize(dim);
		
		// Creation must come first, since placement adds these fields to the panel.
		createPanelComponents();
		placePanelComponents();
		addListeners();
	}
	
	private void createPanelComponents() {
		lblTitle 			= KryoneriGuiObservation.createTitle("General");
		lblOperator			= KryoneriGuiObservation.createAttributeTitle("Operator");
		lblOperatorVal		= KryoneriGuiObservation.createAttributeValue();
		lblTelescope 		= KryoneriGuiObservation.createAttributeTitle("Telescope");
		lblTelescopeVal 	= KryoneriGuiObservation.createAttributeValue();
		btnTelescopeInfo 	= KryoneriGuiObservation.createExecButton("View Info");
	}

	private void placePanelComponents() {

		final JPanel pnlInfo = createInfoPanel();

		setLayout(new BorderLayout());
		add(lblTitle, BorderLayout.NORTH);
		add(pnlInfo, BorderLayout.CENTER);
		
		setBorder(BorderFactory.createLineBorder(Color.red, 1, true));			
	
	}

	private void addListeners() {
		
	}

	private JPanel createInfoPanel() {
		JPanel pnl = new JPanel();
		// With rows set, GridLayout ignores the 2: columns = (5 + 5 - 1) / 5 = 1, so the five
		// components stack in one column.
		pnl.setLayout(new GridLayout(5, 2));
		pnl.add(lblOperator);
		pnl.add(lblOperatorVal);
		pnl.add(lblTelescope);
		pnl.add(lblTelescopeVal);
		pnl.add(btnTelescopeInfo);
		return pnl;
	}

	/**
	 * Index 0 is the operator, index 1 the telescope; labels without an entry keep their text and
	 * extra entries are ignored.
	 */
	public void setInfo(String[] info) {
		if (info.length > 0)
			lblOperatorVal	.setText(info[0]);
		if (info.length > 1)
			lblTelescopeVal	.setText(info[1]);
	}
	

}
