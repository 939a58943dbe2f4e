/*
 * Shows fifteen telescope pointing, time and status attributes in a fixed-size titled panel with a
 * blue border. Name and value labels come from KryoneriGuiObservation's factories and are laid out
 * as name-value pairs. displayTelescopeStatus fills the values in the order of telescopeLabels.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KryoneriGuiObservTelescope extends JPanel
{
    private JLabel lblTitle;
    private JLabel[] lblAttributeTitles;
    private JLabel[] lblValues;
    /**
     * Holds fifteen names; createInfoPanel reads exactly that many, so changing the count also
     * needs its loop bound and grid size changed.
     */
    public String[] telescopeLabels;

    public KryoneriGuiObservTelescope(int w, int h)
    {
        // Attribute labels
        this.telescopeLabels = new String[]
        {
            "RA", "Dec", "HA", "Azimuth", "Altitude", "Airmass", "TrackRA", "TrackDec", "Epoch", "Date UT", "Time UT",
            "SiderealTime", "STAT_L", "STAT_H", "STAT_LH"
        };

        Dimension dim = new Dimension(w, h);
        this.setMinimumSize(dim);
        this.setMaximumSize(dim);
        this.setPreferredSize(dim);
        this.createPanelComponents();
        this.placePanelComponents();
        this.addListeners();
    }

    private void createPanelComponents()
    {
        this.lblTitle = KryoneriGuiObservation.createTitle("Telescope");
        int n = telescopeLabels.length;
        this.lblAttributeTitles = new JLabel[n];
        this.lblValues = new JLabel[n];
        for (int i = 0; i < n; i++)
        {
            this.lblAttributeTitles[i] = KryoneriGuiObservation.createAttributeTitle(telescopeLabels[i]);
            this.lblValues[i] = KryoneriGuiObservation.createAttributeValue();
        }
    }

    private void placePanelComponents()
    {
        JPanel pnlInfo = this.createInfoPanel();
        this.setLayout(new BorderLayout());
        this.add(this.lblTitle, BorderLayout.NORTH);
        this.add(pnlInfo, BorderLayout.CENTER);
        this.setBorder(BorderFactory.createLineBorder(Color.blue, 1, true));
    }

    private void addListeners()
    {
    }

    private JPanel createInfoPanel()
    {
        JPanel pnl = new JPanel();
        // Five rows of six cells hold the 30 labels; filled row by row, each row carries three
        // name-value pairs, e.g. RA, Dec and HA on the first.
        pnl.setLayout(new GridLayout(5, 6));
        for (int i = 0; i < 15; i++)
        {
            pnl.add(this.lblAttributeTitles[i]);
            pnl.add(this.lblValues[i]);
        }
        return pnl;
    }

    public void displayTelescopeStatus(String[] info)
    {
        // Missing trailing entries leave their labels unchanged, and an array of more than fifteen
        // updates nothing.
        if (info.length <= this.telescopeLabels.length)
        {
            for (int i = 0; i < info.length; i++)
            {
                this.lblValues[i].setText(info[i]);
            }
        }
    }

}
