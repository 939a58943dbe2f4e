/*
 * A window for deleting stored observation plans. A table lists the plans returned by the storage
 * worker, and two pie charts show usable versus used space in the R and NIR filters for the given
 * operation mode. The constructor creates the components, lays them out, wires the buttons and
 * then fills the table, in that order. displayedPlans holds the rows currently shown, so a
 * selected row index leads to a plan name in column 0. After a confirmed, successful deletion,
 * both the table and the charts are reloaded from the worker.
 */
package esa.neliota.observation.gui;

import esa.neliota.external.NeliotaGUI;
import esa.neliota.observation.ObsSys;
import esa.neliota.observation.OdStoWorker;
import esa.neliota.utilities.SelectionTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PiePlot;
import org.jfree.data.general.DefaultPieDataset;

public class OdStoWorkerMaintenance extends JFrame
{
    private JLabel          lblTitle;
    
    private SelectionTable  table;
    private DefaultTableModel model;
    private JScrollPane     scroll;
    
    private JLabel lblSpaceR;
    private JLabel lblSpaceI;
    private JPanel pnlGraphs;
    
    private JButton         btnDelete;
    private JButton         btnClose;
    
    private OdStoWorker storageWorker;
    /**
     * A value of 1 labels the charts REAL and any other value labels them TEST. It is also passed
     * to every space query on the worker.
     */
    private int operationMode;
    /**
     * Row r of the table is read as displayedPlans[r]. It starts empty, so deleteObservation
     * rejects every row until fillTable has loaded plans.
     */
    private String[][] displayedPlans;
    
    // Table General
    String[] columns = { "Name", "Path in R", "Size in R (GB)", "Path in I", "Size in I (GB)" };
    
    private static final Font fontTitle          = new Font("Tahoma", Font.BOLD, 20);
    private static final Font fontTableHeader    = new Font("Tahoma", Font.BOLD, 14);
    private static final Font fontTableContents  = new Font("Tahoma", Font.PLAIN, 13);
    public static final Dimension frameSize      = new Dimension( 1200, 800);
    public static final Dimension graphsSize     = new Dimension( 600, 600);

    public OdStoWorkerMaintenance( OdStoWorker worker, int mode)
    {
    	storageWorker = worker;
    	operationMode = mode;
    	
    	setTitle( "Storage maintenance");
    	setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE);
    	
    	displayedPlans = new String[0][0];
    	
        // Placement and listeners use the components created here, so this call must come first;
        // fillTable runs last because it needs the table model.
        createPanelComponents();
        placePanelComponents();
        addListeners();
        
        fillTable();
        
        setPreferredSize( frameSize);
        setMinimumSize( frameSize);
        setMaximumSize( frameSize);
        setVisible( true);
    }
    
    private void createPanelComponents()
    {
    	
        lblTitle = new JLabel(  "Delete Observation Plans");
        lblTitle.setFont( fontTitle);
        
        // Empty icons act as placeholders until updateGraphsPanel sets the rendered charts.
        lblSpaceR = new JLabel( new ImageIcon());
        lblSpaceI = new JLabel( new ImageIcon());
        pnlGraphs = new JPanel();
        
        // Table General
        model =  new DefaultTableModel() {

            @Override
            public boolean isCellEditable( int row, int column)
            {
                //all cells false
                return false;
            }
        };
        
        for( int i = 0; i < columns.length; i++)
            model.addColumn( columns[i]);
        
        table = new SelectionTable( model);
        table.setFont( fontTableContents);
        //Update header
        table.getTableHeader().setFont( fontTableHeader );
        scroll = new JScrollPane( table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        btnDelete = new JButton( "Delete");
        btnClose = new JButton( "Close");
    }
    
    private void placePanelComponents()
    {
    	JPanel pnl = new JPanel();
    	pnl.setLayout( new BorderLayout());
    	
        // This fills pnlGraphs with the chart labels, or returns early and leaves it empty when
        // there is no worker; the fixed size then holds its half of the window either way.
        createGraphsPanel();
        pnlGraphs.setMinimumSize( graphsSize);
        pnlGraphs.setMaximumSize( graphsSize);
        pnlGraphs.setPreferredSize( graphsSize);
        
        JPanel pnlMid = new JPanel();
        // One row with two columns gives the table and the charts equal widths.
        pnlMid.setLayout( new GridLayout( 1, 2));
        
        JPanel pnlTable = new JPanel();
        pnlTable.setLayout( new BorderLayout());
        pnlTable.add( scroll, BorderLayout.CENTER);
        
        JPanel pnlBot = new JPanel();
        pnlBot.setLayout( new GridLayout( 1, 2));
        pnlBot.add( btnDelete);
        pnlBot.add( btnClose);
        pnlTable.add( pnlBot, BorderLayout.SOUTH);
        
        pnlMid.add( pnlTable);
        pnlMid.add( pnlGraphs);
        
    	pnl.add( lblTitle, BorderLayout.NORTH);
    	pnl.add( pnlMid, BorderLayout.CENTER);
        
        add( pnl);
    }
    
    private void createGraphsPanel()
    {
    	// Without a worker there is no space to read, so no charts are added.
    	if( storageWorker == null)
    		return;
    	
    	// Clearing first keeps the labels from being added twice if this runs again.
    	pnlGraphs.removeAll();
    	pnlGraphs.setLayout( new GridLayout( 2 , 1));
    	
    	// Create graphical representation of space
    	pnlGraphs.add( lblSpaceR);
    	pnlGraphs.add( lblSpaceI);
    	
    	updateGraphsPanel();
    }
    
    /**
     * This reads both filters from the worker on every call, so it also serves to refresh the
     * charts after a deletion.
     */
    private void updateGraphsPanel()
    {
    	// Read the usable and total space in R and I respectively
    	double usableR = storageWorker.getObservationUsableSpace( operationMode, OdStoWorker.Filter.RED);
    	double totalR  = storageWorker.getObservationTotalSpace( operationMode, OdStoWorker.Filter.RED);
    	double usableI = storageWorker.getObservationUsableSpace( operationMode, OdStoWorker.Filter.NIR);
    	double totalI  = storageWorker.getObservationTotalSpace( operationMode, OdStoWorker.Filter.NIR);
    	String modeStr = "";
    	if( operationMode == 1)
    		modeStr = "REAL";
    	else
    		modeStr = "TEST";
    	
    	BufferedImage graphR = createUsableSpaceChart( modeStr, "R", usableR, totalR);
    	BufferedImage graphI = createUsableSpaceChart( modeStr, "I", usableI, totalI);
    	
    	//display the graphs
    	if( graphR != null)
    		lblSpaceR.setIcon( new ImageIcon( graphR));
    	// A null chart leaves the label's previous icon in place rather than clearing it.
    	if( graphI != null)
    		lblSpaceI.setIcon( new ImageIcon( graphI));
    }
   
    private BufferedImage createUsableSpaceChart( String modeStr, String filter, double usable, double total)
    {
    	// Usable space above total would give a negative Used slice, so no chart is drawn; for
    	// example, usable 120 with total 100 returns null.
    	if( usable > total)
    		return null;
    	
    	DefaultPieDataset dataset = new DefaultPieDataset();
    	dataset.setValue( "Usable", new Double( usable));
    	dataset.setValue( "Used", new Double( total - usable));
    	
    	String title = "usable VS used space for " + modeStr + " Observation in " + filter + " filter";
    	// The three flags turn on the legend and tooltips and turn off URLs.
    	JFreeChart chart = ChartFactory.createPieChart( title, dataset, true, true, false);

    	PiePlot plot = (PiePlot)chart.getPlot();
        plot.setNoDataMessage("No data available");
        plot.setCircular(false);
        plot.setLabelGap(0.02);
        plot.setSectionPaint("Usable", Color.green);
        plot.setSectionPaint("Used", Color.red);
 	
        chart.setBackgroundPaint( new Color( 248, 248, 248));
        plot.setBackgroundPaint( new Color( 248, 248, 248));
        
        BufferedImage graphImg = null;
        // The chart is rendered off-screen into a fixed 600 x 200 image, so the label shows a
        // static picture that does not resize with the window.
        graphImg = new BufferedImage( 600, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = graphImg.createGraphics();
        chart.draw( g, new Rectangle2D.Double(0, 0, 600, 200));
        g.dispose();
        return graphImg;
    }

    private void addListeners()
    {
    	btnDelete.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				// getSelectedRow returns -1 when no row is selected.
				int r = table.getSelectedRow();
				if( r == -1)
					JOptionPane.showMessageDialog( null, "Please select a row to delete.");
				else
					deleteObservation( r);
			}});
    	btnClose.addActionListener( new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}});
    }
    

    
    private void deleteObservation( int r)
    {
		int nPlans = displayedPlans.length;
		// A row index outside the loaded plans is reported and logged instead of throwing
		// ArrayIndexOutOfBoundsException.
		if( r < 0 || r >= nPlans)
    	{
    		String message = "Warning : the selected row " + r + " points out of bounds of " + nPlans + " plans.";
			JOptionPane.showMessageDialog( null, message);
			ObsSys.logMessage(message);
    		return;
    	}
    	
    	// Get the name of the Observation Plan
    	String name = displayedPlans[r][0];
    	if( name == null)
		{
    		String message = "Error : null name was found in the selected row " + r + ".";
			JOptionPane.showMessageDialog( null, message);
			ObsSys.logMessage( message);
			return;
		}
    	
    	// Check sanity of Storage Worker
    	if( storageWorker == null)
		{
    		String message = "Error : the storage worker is null.";
			JOptionPane.showMessageDialog( null, message);
			ObsSys.logMessage( message);
			return;
		}
    	
    	// Open confirmation dialog
    	boolean conf = NeliotaGUI.isConfirmed( "Delete Observation Plan", "Are you sure you want to delete Observation Plan " + name + "?");
    	if( conf)
    	{
    		ObsSys.logMessage( "Attempting to delete observation plan " + name);
    		boolean deleted = storageWorker.deleteObservationPlan( name);
    		// The worker's message is logged whether or not the deletion succeeded.
    		ObsSys.logMessage( storageWorker.getMessage());
    		if( deleted)
    		{
    			String message = "The plan " + name + " was deleted successfully.";
    			JOptionPane.showMessageDialog( null, message);
    			// The table and charts are reloaded only after a successful deletion, so
    			// displayedPlans stays in step with the rows shown.
    			fillTable();
    			updateGraphsPanel();
    		}
    		else
    			JOptionPane.showMessageDialog( null, "Could not delete the plan " + name);    		
    	}
    	else
    		ObsSys.logMessage( "Cancelled the deletion of " + name);
    }
    
    private void fillTable()
    {
    	// Clear the table model
    	for( int i = model.getRowCount() - 1; i >= 0; i--)
    		model.removeRow( i);
    	
    	// Reload the plans from the storage worker
    	if( storageWorker != null)
    	{
    		// Get the updated plans
    		displayedPlans = storageWorker.getObservationPlans();
    		// Show them in the table
    		for( int i = 0; i < displayedPlans.length; i++)
    			model.addRow( displayedPlans[i]);
    	}
    	
    	// Update the model and table
        model.fireTableDataChanged();
    	table.resizeColumnWidth();
    }
}
