/*
 * Shows six GPS timing attributes in a fixed-size titled panel with a green border. The
 * constructor names the attributes, builds a name label and a value label for each through
 * KryoneriGuiObservation's static factories, and lays them out. displayGpsStatus then fills the
 * value labels by position.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KryoneriGuiObservGps extends JPanel
{
    private JLabel lblTitle;
    private JLabel[] lblAttributeTitles;
    private JLabel[] lblValues;
    public String[] gpsLabels;

    public KryoneriGuiObservGps(int w, int h)
    {
        // Attribute labels
        this.gpsLabels = new String[]
        {
            "RefID", "Delay", "Jitter", "Offset", "OffsetNTP1", "OffsetNTP2"
        };

        // Equal minimum, maximum and preferred sizes pin the panel at w by h wherever the layout
        // honors them.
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
        this.lblTitle = KryoneriGuiObservation.createTitle("GPS");
        int n = gpsLabels.length;
        this.lblAttributeTitles = new JLabel[n];
        this.lblValues = new JLabel[n];
        for (int i = 0; i < n; i++)
        {
            this.lblAttributeTitles[i] = KryoneriGuiObservation.createAttributeTitle(gpsLabels[i]);
            this.lblValues[i] = KryoneriGuiObservation.createAttributeValue();
        }
    }

    private void placePanelComponents()
    {
        JPanel pnlInfo = this.createInfoPanel();
        this.setLayout(new BorderLayout());
        this.add(this.lblTitle, BorderLayout.NORTH);
        this.add(pnlInfo, BorderLayout.CENTER);
        this.setBorder(BorderFactory.createLineBorder(Color.green, 1, true));
    }

    private void addListeners()
    {
    }

    private JPanel createInfoPanel()
    {
        JPanel pnl = new JPanel();
        pnl.setLayout(new GridLayout(4, 3));
        // Pass i=0 adds titles 0–2 then values 0–2, and i=3 does the same for 3–5, so each value
        // sits below its name in the 4-by-3 grid.
        for (int i = 0; i < 6; i += 3)
        {
            pnl.add(this.lblAttributeTitles[i]);
            pnl.add(this.lblAttributeTitles[i + 1]);
            pnl.add(this.lblAttributeTitles[i + 2]);
            pnl.add(this.lblValues[i]);
            pnl.add(this.lblValues[i + 1]);
            pnl.add(this.lblValues[i + 2]);
        }
        return pnl;
    }

    public void displayGpsStatus(String[] info)
    {
        // A shorter array updates only the leading labels and leaves the rest as they were; a
        // longer one is ignored entirely.
        if (info.length <= this.gpsLabels.length)
        {
            for (int i = 0; i < info.length; i++)
            {
                this.lblValues[i].setText(info[i]);
            }
        }
    }

}
