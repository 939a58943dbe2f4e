/*
 * Assembles the observation screen: a split pane with a scrollable column of telescope, storage,
 * meteo and GPS panels on the left and a card-switched camera area on the right. It also holds the
 * shared fonts and the static label, button and field factories that the child panels call while
 * they are built. The update methods forward string arrays to the matching child panel, and
 * replaceCameraPanel swaps the visible camera card. Construction creates every child before
 * placing any, and the card layout exists only after placement.
 */
package gui;

import sydeDor.KryoneriGuiObservCamera;
import sydeDor.KryoneriGuiObservNoCamera;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import modules.KOS;

public class KryoneriGuiObservation extends JPanel
{
    private static final int FRAME_WIDTH = 1920;
    private static final int OBS_PANEL_HEIGHT = 70;
    private static final int PANEL_GRID_WIDTH = 213;
    private static final int PANEL_GRID_HEIGHT = 90;
    private static final int PANEL_GRID_HEIGHT_THIRD = 290;
    private static final int PANEL_INSET = 10;
    private static final int PANEL_SCROLLBAR_WIDTH = 10;

    private static final String no = "NO";
    private static final String act = "ACTIVE";

    // Right side
    public JPanel cameraGuiContainer;
    /**
     * Starts as the no-camera panel made in createPanelComponents and is reassigned by
     * replaceCameraPanel to the card shown last.
     */
    public KryoneriGuiObservCamera cameraGui;

    // Left side
    public KryoneriGuiObservStorage storageGui;
    public KryoneriGuiObservTelescope telescopeGui;
    public KryoneriGuiObservMeteo meteoGui;
    public KryoneriGuiObservGps gpsGui;

    // Panel layout
    public CardLayout cameraCardLayout;

    // Font settings
    public static final Font fntTitle;
    public static final Font fntLabel;
    public static final Font fntVal;
    public static final Font fntBrowseButton;
    public static final Font fntExecButton;
    public String[] gpsLabels;
    public String[] storageLabels;

    /**
     * Runs when the class initializes, so the fonts are set before any static factory returns a
     * component, even when a child panel is the first to call one.
     */
    static
    {
        // Font settings
        fntTitle = new Font("Tahoma", Font.BOLD, 20);
        fntLabel = new Font("Tahoma", Font.PLAIN, 16);
        fntVal = new Font("Tahoma", Font.ITALIC, 16);
        fntBrowseButton = new Font("Tahoma", Font.PLAIN, 16);
        fntExecButton = new Font("Tahoma", Font.BOLD, 16);
    }

    public KryoneriGuiObservation()
    {
        // Attribute labels
        this.gpsLabels = new String[]
        {
            "RefID", "Delay", "Jitter", "Offset", "OffsetNTP1", "OffetNTP2"
        };
        this.storageLabels = new String[]
        {
            "Total size", "Free", "Total size", "Free"
        };

        // Create panel components
        this.createPanelComponents();

        // Place panel components
        this.placePanelComponents();
    }

    public static Dimension getCameraPanelDimension()
    {
        return new Dimension(1268, 860);
    }

    private void createPanelComponents()
    {
        // Right side goes first
        this.cameraGuiContainer = new JPanel();
        // The same fixed size is applied to the container and passed to the initial camera panel,
        // so that card matches the right side exactly.
        Dimension dim = this.getCameraPanelDimension();
        cameraGuiContainer.setMinimumSize(dim);
        cameraGuiContainer.setMaximumSize(dim);
        cameraGuiContainer.setPreferredSize(dim);
        this.cameraGui = new KryoneriGuiObservNoCamera(dim.width, dim.height);
        // The telescope panel gets 260 of height against 170 for the others, which hold fewer
        // attributes.
        this.storageGui = new KryoneriGuiObservStorage(619, 170);

        this.telescopeGui = new KryoneriGuiObservTelescope(619, 260);
        this.meteoGui = new KryoneriGuiObservMeteo(619, 170);
        this.gpsGui = new KryoneriGuiObservGps(629, 170);
    }

    private void placePanelComponents()
    {
        JSplitPane split = new JSplitPane();
        split.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        // With weight 0.5 any extra width is shared equally between the two sides, while the
        // divider starts at a third of the width.
        split.setResizeWeight(0.5);
        split.setDividerLocation(0.33);
        split.setDividerSize(1);
        // Both sides must be built before they are set; createRightComponentsPanel also creates
        // cameraCardLayout, which replaceCameraPanel depends on.
        JScrollPane pnlLeft = this.createLeftComponentsPanel();
        JPanel pnlRight = this.createRightComponentsPanel();
        split.setLeftComponent(pnlLeft);
        split.setRightComponent(pnlRight);
        this.add(split);
        this.revalidate();
    }

    JScrollPane createLeftComponentsPanel()
    {
        JPanel pnl = new JPanel();
        pnl.setLayout(new GridBagLayout());

        // GridBag rows 3–5 hold the telescope, then two rows each for storage (6–7), meteo (8–9)
        // and GPS (10–11), stacking the panels top to bottom in that order.
        pnl.add(this.telescopeGui, this.getPanelConstraints(0, 3, 1, 3));
        pnl.add(this.storageGui, this.getPanelConstraints(0, 6, 1, 2));
        pnl.add(this.meteoGui, this.getPanelConstraints(0, 8, 1, 2));
        pnl.add(this.gpsGui, this.getPanelConstraints(0, 10, 1, 2));

        // Height is 4·2·90 + 4·10 = 760 pixels, fixed so the inner panel keeps its size inside the
        // viewport and scrolls instead of shrinking.
        Dimension dim = new Dimension(629, 4 * 2 * PANEL_GRID_HEIGHT + 4 * PANEL_SCROLLBAR_WIDTH);
        pnl.setMinimumSize(dim);
        pnl.setMaximumSize(dim);
        pnl.setPreferredSize(dim);

        JScrollPane scroll = new JScrollPane();
        scroll.setViewportView(pnl);
        scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The scroll pane is pinned to 629 by 70, far less than the 760-high column, so the
        // vertical scrollbar appears when the pane gets that size.
        Dimension dimScroll = new Dimension(629, OBS_PANEL_HEIGHT);
        scroll.setPreferredSize(dimScroll);
        scroll.setMinimumSize(dimScroll);
        scroll.setMaximumSize(dimScroll);
        return scroll;
    }

    JPanel createRightComponentsPanel()
    {
        // Zero gaps let each card fill the container; each camera panel is registered under its
        // getIdentifier string so it can later be shown by that name.
        this.cameraCardLayout = new CardLayout(0, 0);
        this.cameraGuiContainer.setLayout(this.cameraCardLayout);
        this.cameraGuiContainer.add(this.cameraGui, this.cameraGui.getIdentifier());
        return this.cameraGuiContainer;
    }

    private GridBagConstraints getPanelConstraints(int x, int y, int w, int h)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.fill = GridBagConstraints.BOTH;
        return gbc;
    }

    public static JLabel createTitle(String title)
    {
        JLabel lbl = new JLabel(title);
        lbl.setFont(fntTitle);
        lbl.setHorizontalAlignment(SwingConstants.LEFT);
        return lbl;
    }

    public static JLabel createAttributeTitle(String name)
    {
        JLabel lbl = new JLabel(name);
        lbl.setFont(fntLabel);
        return lbl;
    }

    public static JLabel createAttributeValue()
    {
        // Value labels start empty and opaque so their white background shows as a box even before
        // any data arrives.
        JLabel lbl = new JLabel("");
        lbl.setFont(fntVal);
        lbl.setOpaque(true);
        lbl.setBackground(Color.WHITE);
        return lbl;
    }

    public static JRadioButton createRadioButton(String name)
    {
        JRadioButton rb = new JRadioButton(name);
        rb.setFont(fntLabel);
        return rb;
    }

    public static JTextField createValueTextField()
    {
        JTextField txt = new JTextField();
        txt.setFont(fntVal);
        return txt;
    }

    public static JButton createExecButton(String lbl)
    {
        JButton btn = new JButton(lbl);
        btn.setFont(fntExecButton);
        return btn;
    }

    public static JButton createBrowseButton()
    {
        JButton btn = new JButton("...");
        btn.setFont(fntExecButton);
        return btn;
    }

    public static JCheckBox createCheckbox(String lbl)
    {
        JCheckBox box = new JCheckBox(lbl);
        box.setFont(fntLabel);
        return box;
    }

    // Telescope data
    public void updateTelescopeData(String[] info)
    {
        this.telescopeGui.displayTelescopeStatus(info);
    }

    // Meteo data
    public void updateMeteoData(String[] info)
    {
        this.meteoGui.displayMeteoStatus(info);
    }

    // Camera data
    public void updateCameraData(String[] info)
    {
    }

    // Storage data
    public void updateStorageData(String[] info)
    {
        this.storageGui.displayStorageStatus(info);
    }

    // Gps data
    public void updateGpsData(String[] info)
    {
        this.gpsGui.displayGpsStatus(info);
    }

    // Show/hide camera panel
    public void replaceCameraPanel(KryoneriGuiObservCamera pnlCamera)
    {
        // The new panel is added as another card and shown by its identifier, while the previous
        // card stays in the container; cameraCardLayout must already exist, which construction
        // ensures.
        this.cameraGui = pnlCamera;
        String id = cameraGui.getIdentifier();
        this.cameraGuiContainer.add(this.cameraGui, id);
        this.cameraCardLayout.show(this.cameraGuiContainer, id);
        KOS.logMessage("Changed to panel " + id);
    }

}
