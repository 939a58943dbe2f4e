package esa.neliota.observation.gui;

import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Sub-panel showing documentation and user help
 * <br>TODO: Should support function to be included
 * 
 */
public class ObservGuiPanelHelp extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Panel constructor
	 */
	public ObservGuiPanelHelp() {
		this.setBorder(null);

		JTextPane txtpnNeliotaHelpTodo = new JTextPane();
		// The pane stays editable by default, and the lines are split with CR LF.
		String strTodo = "NELIOTA Help TODO\r\n" +
				"1. Should help to be included or only About\r\n" +
				"2. Define the content\r\n" +
				"3. Arrange the components on the pane";
		txtpnNeliotaHelpTodo.setText(strTodo);
		txtpnNeliotaHelpTodo.setFont(new Font("Tahoma", Font.PLAIN, 16));
		// Added under the panel's default flow layout at its preferred size.
		this.add(txtpnNeliotaHelpTodo);
	}

}
