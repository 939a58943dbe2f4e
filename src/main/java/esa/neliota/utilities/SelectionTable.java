package esa.neliota.utilities;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table where a single row is selected at a time and whose columns are fitted to their
 * contents, up to a maximum width.
 */
public class SelectionTable extends JTable {
	private static final long serialVersionUID = 1L;

	private int maximumWidth;	// maximum width of a column (pixels)

	public SelectionTable(TableModel model) {
		super(model);
		maximumWidth = 300;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	}

	public void setMaximumWidth(int width) {
		maximumWidth = width;
	}

	/**
	 * Fit the width of each column to its widest header or cell, up to the maximum width.
	 */
	public void resizeColumnWidth() {
		for (int column = 0; column < getColumnCount(); column++) {
			TableColumn tableColumn = getColumnModel().getColumn(column);

			// Header width
			TableCellRenderer renderer = tableColumn.getHeaderRenderer();
			if (renderer == null)
				renderer = getTableHeader().getDefaultRenderer();
			Component comp = renderer.getTableCellRendererComponent(this,
					tableColumn.getHeaderValue(), false, false, -1, column);
			int width = comp.getPreferredSize().width;

			// Cells width
			for (int row = 0; row < getRowCount(); row++) {
				comp = prepareRenderer(getCellRenderer(row, column), row, column);
				width = Math.max(width, comp.getPreferredSize().width + getIntercellSpacing().width);
			}

			width += 2;
			if (width > maximumWidth)
				width = maximumWidth;
			tableColumn.setPreferredWidth(width);
		}
	}
}
