/*
 * Builds a static home panel that shows a moon image, a read-only block of project description
 * text and a column of two logos. The panel's default FlowLayout places them left to right with 10
 * px gaps. Every image is loaded by a file path relative to the working directory.
 */
package esa.neliota.observation.gui;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.LineBorder;

public class ObservGuiPanelHome extends JPanel {
        
    private static final long serialVersionUID = 1L;
    
	/**
	 * Relative path, so the images are found only when the program runs from a directory that
	 * contains data/input.
	 */
	private static final String DATA_DIR = "data/input/";
	    
	// Logo images | 75 px x 120 px
	private static final String ESA_LOGO_150	= DATA_DIR + "Logo_ESA_120x75.jpg"; 
	private static final String IAA_LOGO_150 	= DATA_DIR + "Logo_IAASARS_120x75.jpg"; 

	public ObservGuiPanelHome (){		
		// The cast depends on JPanel's no-argument constructor installing a FlowLayout; setting
		// another layout before this line would make the cast throw ClassCastException.
		FlowLayout flowLayout = (FlowLayout) this.getLayout();
		flowLayout.setVgap(10);
		flowLayout.setHgap(10);
		
		// Explicit breaks fix where each line of the description ends. Under FlowLayout the text
		// pane is given its preferred size, so these breaks also set how wide it gets.
		String strBreak = "\r\n";
		setBorder(new LineBorder(Color.LIGHT_GRAY));
		String strPlain = "NELIOTA is a new European Space Agency (ESA) activity launched at the "
				+ strBreak
				+ "National Observatory of Athens in February, 2015. It aims to determine the "
				+ strBreak
				+ "distribution and frequency of small near-earth objects (NEOs) via lunar monitoring "
				+ strBreak
				+ "for impacts of NEO objects. The NELIOTA project is using existing facilities at the "
				+ strBreak
				+ "National Observatory of Athens to establish an operational system that will "
				+ strBreak
				+ "monitor the Moon, looking for faint NEO impacts. The project involves upgrading "
				+ strBreak
				+ "the 1.2m Kryoneri telescope, located in the Northern Peloponnese, in Greece, as "
				+ strBreak
				+ "well as procuring two specialised fast-frame cameras. Specialised software is being "
				+ strBreak
				+ "developed to control the telescope and cameras, as well as process the resulting "
				+ strBreak
				+ "images to detect the impacts automatically. The NELIOTA system will make the "
				+ strBreak
				+ "data available to the scientific community and the general public via this webpage.";

		// set main panel image
		String imgMoon = DATA_DIR + "GetImage.jpg";
		JLabel lblNewLabel = new JLabel();
		lblNewLabel.setIcon(new ImageIcon(imgMoon));
		add(lblNewLabel);

		// display text about NeLiOTA
		JTextPane textPane = new JTextPane();
		textPane.setEditable(false);
		textPane.setFont(new Font("Tahoma", Font.PLAIN, 18));
		textPane.setText(strPlain);
		add(textPane);

		// panel for logos
		JPanel panel = new JPanel();
		add(panel);
		// Zero rows and one column stack the logos vertically, one per row, with a 5 px gap
		// between them; the IAA logo is added first, so it sits on top.
		panel.setLayout(new GridLayout(0, 1, 0, 5));

		JLabel lblLogoIaa = new JLabel();
		panel.add(lblLogoIaa);
		lblLogoIaa.setIcon(new ImageIcon(IAA_LOGO_150));

		JLabel lblLogoEsa = new JLabel();
		panel.add(lblLogoEsa);
		lblLogoEsa.setIcon(new ImageIcon(ESA_LOGO_150));		
	}
}
