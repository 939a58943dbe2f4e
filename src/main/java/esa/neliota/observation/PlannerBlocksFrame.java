/*
 * Shows observation blocks as rows of a Swing table. The constructor builds an empty table model
 * with seven fixed columns inside a scroll pane and leaves the frame hidden. fillBlockInfo then
 * turns each block into one row of strings, picking the name, coordinates and Moon distance by the
 * block's type, and makes the frame visible. Rows build up across calls because the model is never
 * cleared.
 */
package esa.neliota.observation;

import esa.neliota.internal.Block;
import esa.neliota.internal.BlockDark;
import esa.neliota.internal.BlockFlat;
import esa.neliota.internal.BlockMoon;
import esa.neliota.internal.BlockStar;
import esa.neliota.utilities.TimeInterval;

import java.util.ArrayList;
import java.util.Locale;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

/**
 * 
 * The <tt>PlannerBlocksFrame</tt> is a GUI frame
 * displaying a list of observation {@link Block}s.
 *
 */
public class PlannerBlocksFrame extends JFrame {

	/**
	 * For easier GUI design
	 */
	private JPanel contentPane;
	/**
	 * For easier GUI design
	 */
	private JTable tblBlocks;
	
	/**
	 * For keeping the table data
	 */
	private DefaultTableModel model;

	/**
	 * For easier GUI design
	 */
	private JScrollPane scrollPane;
	
	/**
	 * The names of the columns of the table
	 */
	private final String[] columns = {"Name", "Start", 
			"Stop", "RA (hours)", "Dec (deg)", "Duration (min)", "Ang. distance from Moon (deg)"};
	
	/**
	 * Constructor
	 */
	@SuppressWarnings("serial")
	public PlannerBlocksFrame() {
		
		setTitle("Observation Blocks");
		// Disposing rather than exiting closes only this window and leaves the rest of the
		// application running.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 758, 462);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		
		// Columns are added in the order of the columns array, so every row array built in
		// fillBlockInfo must list its values in that same order.
		model = new DefaultTableModel();
		for (int i = 0; i < columns.length; i++)
			model.addColumn(columns[i]);
		
		tblBlocks = new JTable(model);
		tblBlocks.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		scrollPane = new JScrollPane(tblBlocks, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Both scroll bars start at their minimum, so the table first shows its top-left corner.
		scrollPane.getVerticalScrollBar().setValue(scrollPane.getVerticalScrollBar().getMinimum());
		scrollPane.getHorizontalScrollBar().setValue(scrollPane.getHorizontalScrollBar().getMinimum());
		
		GroupLayout gl_contentPane = new GroupLayout(contentPane);
		gl_contentPane.setHorizontalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 618, Short.MAX_VALUE)
					.addGap(104))
		);
		gl_contentPane.setVerticalGroup(
			gl_contentPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPane.createSequentialGroup()
					.addContainerGap()
					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE)
					.addContainerGap())
		);
		
		contentPane.setLayout(gl_contentPane);
		// The frame stays hidden until fillBlockInfo has filled in rows.
		setVisible(false);
	}
	
	/**
	 * Fill in the GUI with the block list information
	 * 
	 * @param blockList
	 * 			The block list
	 */
	public void fillBlockInfo(ArrayList<Block> blockList) {
		
		Block block = null;
		TimeInterval ti = null;
		String name = null;
		String start = null;
		String end = null;
		String ra = null;
		String dec = null;
		String dur = null;
		String dist = null;
		String[] info = null;
		
		for (int i = 0; i < blockList.size(); i++) {
			block = blockList.get(i);
			// Only name is reset here, while ra, dec and dist are set inside each type branch.
			name = null;
			if ( block instanceof BlockMoon ) {
				name = "Moon";
				ra = ((BlockMoon) block).RA.toStringDecimalHours();
				dec = ((BlockMoon) block).Dec.toStringDecimal();
				// Moon blocks have no distance value, so their last cell is left empty.
				dist = null;
			}
			else if (block instanceof BlockStar) {
				name = new String(((BlockStar) block).name);
				ra = ((BlockStar) block).RA.toStringDecimalHours();
				dec = ((BlockStar) block).Dec.toStringDecimal();
				// Locale.ENGLISH forces a dot as the decimal separator whatever the system locale
				// is, and four decimals are kept; for example, 12.34567 becomes "12.3457".
				dist = String.format(Locale.ENGLISH, "%.4f",((BlockStar) block).angularDistance);
			}
			else if (block instanceof BlockFlat) {
				name = "Flat";
				ra = null;
				dec = null;
				dist = null;
			}
			else if (block instanceof BlockDark) {
				name = "Dark";
				ra = null;
				dec = null;
				dist = null;
			}
			ti = block.getTimeInterval();
			start = ti.startDate.toString() + " " + ti.startTime.toStringCompact();
			end = ti.endDate.toString() + " " + ti.endTime.toStringCompact();
			// The cast drops fractional minutes instead of rounding them, so 29.9 minutes shows as
			// "29".
			dur = Integer.toString((int) ti.getDurationMinutes());
			info = new String[] {name, start, end, ra, dec, dur, dist};
			// addRow appends to any rows from earlier calls.
			model.addRow(info);
		}
		
		// The frame is shown only after every row has been added.
		setVisible(true);
	}

}
