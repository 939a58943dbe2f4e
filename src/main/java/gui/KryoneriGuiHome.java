/*
 * Builds a home panel that holds a fixed-size picture label, a read-only text pane describing the
 * telescope, and a one-column grid with two empty labels for logos. FlowLayout places these side
 * by side and wraps them when the width runs short. Everything is set up once in the constructor,
 * and the panel keeps no state afterwards.
 */
package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;

import modules.KOS;

public class KryoneriGuiHome extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Create the panel.
	 */
	public KryoneriGuiHome() {
		FlowLayout flowLayout = new FlowLayout();
		setLayout(flowLayout);
		
		// Puts 10 pixels between the components and around the panel's edges.
		flowLayout.setVgap(10);
		flowLayout.setHgap(10);
		// The text uses explicit CRLF breaks, so its lines keep fixed lengths that set the text
		// pane's width under FlowLayout.
		String strBreak = "\r\n";
		setBorder(new LineBorder(Color.LIGHT_GRAY));
		
		
		String strPlain = "The 1.2m Kryoneri telescope at Kryoneri Observatory (established in 1972) is located"+strBreak+ 
"in the district of Corinth in the northern Peloponnese. In its original"+strBreak+ 
"configuration, it was a Cassegrain reflector with a primary parabolic mirror (1.2 m"+strBreak+ 
"in diameter) and a secondary hyperboloid mirror (0.27 m in diameter) and a focal"+strBreak+ 
"ratio f/13, manufactured and installed in 1975 by the British company Grubb Parsons"+strBreak+ 
"Co., Newcastle. The mirrors were manufactured by Zerodur. In May 2016, the telescope"+strBreak+ 
"was upgraded by DFM Engineering Inc. by the ESA project \u201cNELIOTA\". This upgrade"+strBreak+ 
"included the replacement of some mechanical parts of the telescope, a new control"+strBreak+ 
"system, dome automation and the installation of a Prime Focus Instrument (PFI) able"+strBreak+ 
"to provide a large field-of-view as required for NELIOTA. The optics yield a focal"+strBreak+ 
"ratio of f/2.8."+strBreak+ 
""+strBreak+ 
""+strBreak+ 
"More information on the current instrumentation is available here:"+strBreak+ 
"http://telescope-info.example";
		
		
		
		JLabel lblNewLabel = new JLabel();
		
		
		// Any exception raised while building the icon is printed, and the panel is still built
		// with an empty picture label.
		try{
			
			lblNewLabel.setIcon(new ImageIcon(KOS.telescopeImg));
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// The same 345 by 518 size is used as minimum, maximum and preferred, so the layout
		// reserves that space whether or not an image was loaded.
		Dimension dimlbl = new Dimension(345,518);
		lblNewLabel.setMinimumSize(dimlbl);
		lblNewLabel.setMaximumSize(dimlbl);
		lblNewLabel.setPreferredSize(dimlbl);

		add(lblNewLabel);
		
		JTextPane textPane = new JTextPane();
		textPane.setEditable(false);
		textPane.setFont(new Font("Tahoma", Font.PLAIN, 18));
		textPane.setText(strPlain);
				
		add(textPane);
		
		JPanel panel = new JPanel();
		add(panel);
		// With zero rows and one column, the grid adds a row for each component and puts a 5-pixel
		// gap between them.
		panel.setLayout(new GridLayout(0, 1, 0, 5));
		
		// No text or icon is set on these logo labels.
		JLabel lblLogoIaa = new JLabel();
		panel.add(lblLogoIaa);
		
		JLabel lblLogoEsa = new JLabel();
		panel.add(lblLogoEsa);
		this.setVisible(true);
	}

}
