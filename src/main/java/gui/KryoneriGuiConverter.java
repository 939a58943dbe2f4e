/*
 * Builds a Swing panel split into two halves. The left half collects a raw input file or
 * directory, an output directory, a filename prefix and a reverse-reading flag, and hands them to
 * a converter. The right half lists a FITS header's keywords in a read-only table and changes them
 * through dialogs. The converter is fetched lazily from KOS the first time any converter control
 * is used and is then reused, while the editor is taken from KOS.editor at construction. Every
 * int-returning editor call treats 0 as success, and on success the table is rebuilt from the
 * editor's full keyword list.
 */
package gui;

import esa.neliota.external.NeliotaGUI;
import esa.neliota.external.OdStoIF;
import esa.neliota.utilities.SelectionTable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;

import modules.FitsConverter;
import modules.FitsEditor;
import modules.KOS;

/**
 * Kryoneri Converter & Editor panel. The left side converts frames acquired
 * with an Andor Zyla camera into FITS files using {@code FitsConverter}; the
 * right side edits the header of a FITS file using {@code FitsEditor}.
 */
public class KryoneriGuiConverter extends JPanel {

	private static final int FRAME_WIDTH = 1920;

	private JLabel lblTitleConvert;

	private JLabel lblInputChunk;
	private JTextField txtInputChunk;
	private JButton btnInputChunk;

	private JLabel lblInputDir;
	private JTextField txtInputDir;
	private JButton btnInputDir;

	private JLabel lblOutputDirectory;
	private JTextField txtOutputDirectory;
	private JButton btnOutputDirectory;

	private JLabel lblPrefix;
	private JTextField txtPrefix;

	private JCheckBox chckReverse;

	private JButton btnConvert;

	private JLabel lblTitleEdit;

	private JLabel lblInputFile;
	private JTextField txtInputFile;
	private JButton btnInputFile;

	private JButton btnOpen;
	private JButton btnEdit;
	private JButton btnInsert;
	private JButton btnDelete;
	private JButton btnHistory;
	private JButton btnSave;
	private JButton btnCancel;

	private SelectionTable keywordTable;
	private DefaultTableModel keywordModel;
	private JScrollPane keywordScroll;
	/**
	 * Column headings of the keyword table. Their count also sizes the edit and insert forms, and
	 * editKeyword and addKeyword index their text fields in this order: 0 keyword, 1 value, 2
	 * comment.
	 */
	private static final String[] columns = { "Keyword", "Value", "Comment" };

	/**
	 * Supplies the file and directory selection dialogs opened by every browse button.
	 */
	private OdStoIF storage;
	/**
	 * Null until the first converter control is used; the Convert button relies on this null to
	 * detect that nothing has been chosen yet.
	 */
	private FitsConverter converter;
	/**
	 * Shared editor taken from KOS; it carries the opened file between the Open, edit, insert,
	 * history, Cancel and Save actions.
	 */
	private FitsEditor editor;

	/**
	 * Fixed sizes applied through setSize. All share a 30-pixel height, while the widths separate
	 * short labels, long labels, value fields, command buttons and square browse buttons.
	 */
	private static final Dimension dimLabel = new Dimension(70, 30);
	private static final Dimension dimLabelLarge = new Dimension(140, 30);
	private static final Dimension dimLabelXL = new Dimension(300, 30);
	private static final Dimension dimValue = new Dimension(100, 30);
	private static final Dimension dimButtonExec = new Dimension(120, 30);
	private static final Dimension dimButton = new Dimension(30, 30);

	private static final Font fontTableHeader = new Font("Tahoma", Font.BOLD, 14);
	private static final Font fontTableContents = new Font("Tahoma", Font.PLAIN, 13);

	/**
	 * Creates the Converter & Editor panel.
	 */
	public KryoneriGuiConverter() {
		super();
		storage = new OdStoIF();

		converter = null;
		editor = KOS.editor;

		// Order matters: layout and listener wiring read the component fields that
		// createPanelComponents assigns, so calling them first would hit null fields.
		createPanelComponents();
		placePanelComponents();
		addListeners();
	}

	/**
	 * Creates every widget through the factory methods of KryoneriGuiObservation and pins each to
	 * one of the fixed dimensions; nothing is added to a container here.
	 */
	private void createPanelComponents() {

		// CONVERTER
		this.lblTitleConvert = KryoneriGuiObservation.createTitle("Convert Andor Zyla frames into FITS files");

		this.lblInputChunk = KryoneriGuiObservation.createAttributeTitle("Select raw file (*.dat)");
		this.setSize(this.lblInputChunk, KryoneriGuiConverter.dimLabelLarge);
		this.txtInputChunk = KryoneriGuiObservation.createValueTextField();
		this.setSize(this.txtInputChunk, KryoneriGuiConverter.dimLabelXL);
		this.btnInputChunk = KryoneriGuiObservation.createBrowseButton();
		this.setSize(this.btnInputChunk, KryoneriGuiConverter.dimButton);

		this.lblInputDir = KryoneriGuiObservation.createAttributeTitle("Select directory (Solis)");
		this.setSize(this.lblInputDir, KryoneriGuiConverter.dimLabelXL);
		this.txtInputDir = KryoneriGuiObservation.createValueTextField();
		this.setSize(this.txtInputDir, KryoneriGuiConverter.dimLabelXL);
		this.btnInputDir = KryoneriGuiObservation.createBrowseButton();
		this.setSize(this.btnInputDir, KryoneriGuiConverter.dimButton);

		this.lblOutputDirectory = KryoneriGuiObservation.createAttributeTitle("Output directory");
		this.setSize(this.lblOutputDirectory, KryoneriGuiConverter.dimLabelLarge);
		this.txtOutputDirectory = KryoneriGuiObservation.createValueTextField();
		this.setSize(this.txtOutputDirectory, KryoneriGuiConverter.dimLabelXL);
		this.btnOutputDirectory = KryoneriGuiObservation.createBrowseButton();
		this.setSize(this.btnOutputDirectory, KryoneriGuiConverter.dimButton);

		this.lblPrefix = KryoneriGuiObservation.createAttributeTitle("File prefix");
		this.setSize(this.lblPrefix, KryoneriGuiConverter.dimLabelLarge);
		this.txtPrefix = KryoneriGuiObservation.createValueTextField();
		this.setSize(this.txtPrefix, KryoneriGuiConverter.dimLabelXL);

		this.chckReverse = KryoneriGuiObservation.createCheckbox("Use reverse reading");
		this.setSize(this.chckReverse, KryoneriGuiConverter.dimLabelXL);

		this.btnConvert = KryoneriGuiObservation.createExecButton("Convert");
		this.setSize(this.btnConvert, KryoneriGuiConverter.dimButtonExec);

		// EDITOR
		this.lblTitleEdit = KryoneriGuiObservation.createTitle("Edit the header of a FITS file");

		this.lblInputFile = KryoneriGuiObservation.createAttributeTitle("Input file");
		this.setSize(this.lblInputFile, KryoneriGuiConverter.dimLabelLarge);
		this.txtInputFile = KryoneriGuiObservation.createValueTextField();
		this.setSize(this.txtInputFile, KryoneriGuiConverter.dimLabelXL);
		this.btnInputFile = KryoneriGuiObservation.createBrowseButton();
		this.setSize(this.btnInputFile, KryoneriGuiConverter.dimButton);

		this.btnOpen = KryoneriGuiObservation.createExecButton("Open");
		this.setSize(this.btnOpen, KryoneriGuiConverter.dimButtonExec);
		this.btnEdit = KryoneriGuiObservation.createExecButton("Edit");
		this.setSize(this.btnEdit, KryoneriGuiConverter.dimButtonExec);
		this.btnInsert = KryoneriGuiObservation.createExecButton("Insert");
		this.setSize(this.btnInsert, KryoneriGuiConverter.dimButtonExec);
		this.btnDelete = KryoneriGuiObservation.createExecButton("Delete");
		this.setSize(this.btnDelete, KryoneriGuiConverter.dimButtonExec);
		this.btnHistory = KryoneriGuiObservation.createExecButton("History");
		this.setSize(this.btnHistory, KryoneriGuiConverter.dimButtonExec);
		this.btnSave = KryoneriGuiObservation.createExecButton("Save");
		this.setSize(this.btnSave, KryoneriGuiConverter.dimButtonExec);
		this.btnCancel = KryoneriGuiObservation.createExecButton("Cancel");
		this.setSize(this.btnCancel, KryoneriGuiConverter.dimButtonExec);

		// No cell is editable in place, so the table only mirrors the editor. Every change goes
		// through a dialog and the editor, after which displayAllKeywords rebuilds the rows.
		this.keywordModel = new DefaultTableModel() {

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		// Columns are added in the order of columns, which fixes how each row array from
		// getAllHeaderKeywords maps onto Keyword, Value and Comment.
		for (int i = 0; i < KryoneriGuiConverter.columns.length; i++)
			keywordModel.addColumn(KryoneriGuiConverter.columns[i]);

		this.keywordTable = new SelectionTable(keywordModel);
		this.keywordTable.setFont(KryoneriGuiConverter.fontTableContents);
		this.keywordTable.getTableHeader().setFont(KryoneriGuiConverter.fontTableHeader);
		this.keywordTable.setMaximumWidth(400);

		this.keywordScroll = new JScrollPane(this.keywordTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Path fields are read-only, so they are filled only by the browse buttons. Convert never
		// reads the converter fields, which just show what was sent to the converter;
		// txtInputFile, however, is what Open reads, so it holds only paths that passed the
		// extension check.
		this.txtInputChunk.setEditable(false);
		this.txtInputDir.setEditable(false);
		this.txtInputFile.setEditable(false);
		this.txtOutputDirectory.setEditable(false);
	}

	/**
	 * Puts the converter panel on the left and the editor panel on the right of a split pane with
	 * a 1-pixel divider; a resize weight of 0.5 gives each side half of any extra width.
	 */
	private void placePanelComponents() {

		JSplitPane split = new JSplitPane();
		split.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		split.setResizeWeight(0.5);
		split.setDividerLocation(0.5);
		split.setDividerSize(1);

		JPanel pnlConvert = createConverterPanel();
		JPanel pnlEdit = createEditPanel();

		split.setLeftComponent(pnlConvert);
		split.setRightComponent(pnlEdit);
		add(split);
	}

	/**
	 * Lays the converter controls on a grid of six rows: label in columns 0 to 1, value in 2 to 3,
	 * and browse button in 4. Empty labels fill the unused cells so every row keeps the same
	 * column structure.
	 */
	private JPanel createConverterPanel() {
		JPanel pnl = new JPanel();
		pnl.setLayout(new GridBagLayout());

		pnl.add(this.lblInputChunk, getFeatureTitleConstraints(0, 0));
		pnl.add(this.txtInputChunk, getFeatureValueConstraints(2, 0));
		pnl.add(this.btnInputChunk, getButtonConstraints(4, 0));

		pnl.add(this.lblInputDir, getFeatureTitleConstraints(0, 1));
		pnl.add(this.txtInputDir, getFeatureValueConstraints(2, 1));
		pnl.add(this.btnInputDir, getButtonConstraints(4, 1));

		pnl.add(this.lblOutputDirectory, getFeatureTitleConstraints(0, 2));
		pnl.add(this.txtOutputDirectory, getFeatureValueConstraints(2, 2));
		pnl.add(this.btnOutputDirectory, getButtonConstraints(4, 2));

		pnl.add(this.lblPrefix, getFeatureTitleConstraints(0, 3));
		pnl.add(this.txtPrefix, getFeatureValueConstraints(2, 3));
		pnl.add(new JLabel(), getButtonConstraints(4, 3));

		pnl.add(this.chckReverse, getFeatureTitleConstraints(0, 4));
		pnl.add(new JLabel(), getFeatureValueConstraints(2, 4));
		pnl.add(new JLabel(), getButtonConstraints(4, 4));

		pnl.add(this.btnConvert, getFeatureTitleConstraints(0, 5));
		pnl.add(new JLabel(), getFeatureValueConstraints(2, 5));
		pnl.add(new JLabel(), getButtonConstraints(4, 5));

		JPanel pnlConv = new JPanel();
		pnlConv.setLayout(new BorderLayout());
		pnlConv.add(this.lblTitleConvert, BorderLayout.NORTH);
		pnlConv.add(pnl, BorderLayout.CENTER);
		// Fixed at 950 by 900, the same size as the editor half built in createEditPanel.
		Dimension dim = new Dimension(950, 900);

		pnlConv.setMinimumSize(dim);
		pnlConv.setMaximumSize(dim);
		pnlConv.setPreferredSize(dim);

		return pnlConv;
	}

	/**
	 * Stacks four fixed-size blocks vertically: title, the file row with browse and Open buttons,
	 * the keyword table scroll pane, and the command button row. Their heights, 50 + 50 + 700 + 50
	 * = 850, fit within the 900-pixel column.
	 */
	private JPanel createEditPanel() {
		JPanel pnlInput = new JPanel();
		pnlInput.setLayout(new GridBagLayout());
		pnlInput.add(this.lblInputFile, getFeatureTitleConstraints(0, 0));
		pnlInput.add(this.txtInputFile, getFeatureValueConstraints(2, 0));
		pnlInput.add(this.btnInputFile, getButtonConstraints(4, 0));
		pnlInput.add(this.btnOpen, getButtonConstraints(5, 0));
		Dimension dimInput = new Dimension(950, 50);

		pnlInput.setMinimumSize(dimInput);
		pnlInput.setMaximumSize(dimInput);
		pnlInput.setPreferredSize(dimInput);

		Dimension dimTable = new Dimension(950, 700);

		keywordScroll.setMinimumSize(dimTable);
		keywordScroll.setMaximumSize(dimTable);
		keywordScroll.setPreferredSize(dimTable);

		JPanel pnlButtons = new JPanel();
		pnlButtons.setLayout(new GridBagLayout());
		pnlButtons.add(this.btnEdit, getButtonConstraints(0, 0));
		pnlButtons.add(this.btnInsert, getButtonConstraints(1, 0));
		pnlButtons.add(this.btnDelete, getButtonConstraints(2, 0));
		pnlButtons.add(this.btnHistory, getButtonConstraints(3, 0));
		pnlButtons.add(this.btnCancel, getButtonConstraints(4, 0));
		pnlButtons.add(this.btnSave, getButtonConstraints(5, 0));
		Dimension dimButton = new Dimension(950, 50);

		pnlButtons.setMinimumSize(dimButton);
		pnlButtons.setMaximumSize(dimButton);
		pnlButtons.setPreferredSize(dimButton);

		JPanel pnl = new JPanel();
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
		Dimension dim = new Dimension(950, 900);

		pnl.setMinimumSize(dim);
		pnl.setMaximumSize(dim);
		pnl.setPreferredSize(dim);

		JPanel pnlTitle = new JPanel();
		pnlTitle.add(this.lblTitleEdit, BorderLayout.NORTH);
		pnlTitle.setMinimumSize(dimInput);
		pnlTitle.setMaximumSize(dimInput);
		pnlTitle.setPreferredSize(dimInput);

		pnl.add(pnlTitle);
		pnl.add(pnlInput);
		pnl.add(this.keywordScroll);
		pnl.add(pnlButtons);

		return pnl;
	}

	/**
	 * Sets minimum, maximum and preferred size to the same value, so layouts that honour these
	 * hints, such as BoxLayout, keep the component at exactly that size.
	 */
	private void setSize(Component c, Dimension d) {
		c.setMinimumSize(d);
		c.setMaximumSize(d);
		c.setPreferredSize(d);
	}

	/**
	 * Labels span two grid columns and are anchored west. The anchor is the only difference from
	 * getFeatureValueConstraints, whose components keep the default centred anchor.
	 */
	private GridBagConstraints getFeatureTitleConstraints(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		return gbc;
	}

	private GridBagConstraints getFeatureValueConstraints(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 2;
		gbc.gridheight = 1;
		gbc.insets = new Insets(2, 2, 2, 2);
		return gbc;
	}

	/**
	 * Buttons take one grid column and get a 5-pixel margin, wider than the 2-pixel margin of
	 * label and value cells.
	 */
	private GridBagConstraints getButtonConstraints(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		return gbc;
	}

	private GridBagConstraints getEmptyConstraints(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.insets = new Insets(5, 5, 5, 5);
		return gbc;
	}

	/**
	 * Start directory for the FITS file chooser. It is the storage worker's primary volume when
	 * storage exists, otherwise the platform default directory from JFileChooser's file system
	 * view, so the editor half works even before storage is initialised.
	 */
	private String getRootDirectory() {
		if (KOS.manager.stoWorker == null)
			return (new JFileChooser()).getFileSystemView().getDefaultDirectory().toString();
		return KOS.manager.stoWorker.getPrimaryVolume();
	}

	private void addListeners() {
		// Each converter browse button refuses to open a dialog until KOS.manager.stoWorker
		// exists, because the dialog starts at its primary volume. A non-empty selection is shown
		// in the field and forwarded to the converter, which is created on first use; a cancelled
		// or empty selection changes nothing.
		this.btnInputChunk.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (KOS.manager.stoWorker == null)
					JOptionPane.showMessageDialog(null,
							"The storage has not been initialised. Please return to the Starter panel.");
				else {
					String inputChunk = storage.openSelectFileDialog(KOS.manager.stoWorker.getPrimaryVolume(),
							"Select a chunk of raw frames");
					if (inputChunk != null && inputChunk.length() > 0) {
						if (converter == null) {
							converter = KOS.getConverter();
						}
						txtInputChunk.setText(inputChunk);
						converter.setInputChunk(inputChunk);
					}
				}
			}
		});

		// Same flow as the raw file button, but picks a directory and sets it as the converter's
		// input directory.
		btnInputDir.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (KOS.manager.stoWorker == null)
					JOptionPane.showMessageDialog(null,
							"The storage has not been initialised. Please return to the Starter panel.");
				else {
					String inputDir = storage.openSelectDirectoryDialog(KOS.manager.stoWorker.getPrimaryVolume(),
							"Select a directory with raw frames (Andor Solis)");
					if (inputDir != null && inputDir.length() > 0) {
						if (converter == null) {
							converter = KOS.getConverter();
						}
						txtInputDir.setText(inputDir);
						converter.setInputDirectory(inputDir);
					}
				}
			}
		});

		// Same flow again; the chosen directory becomes the converter's output directory.
		btnOutputDirectory.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (KOS.manager.stoWorker == null)
					JOptionPane.showMessageDialog(null,
							"The storage has not been initialised. Please return to the Starter panel.");
				else {
					String outputDir = storage.openSelectDirectoryDialog(KOS.manager.stoWorker.getPrimaryVolume(),
							"Select the output directory");
					if (outputDir != null && outputDir.length() > 0) {
						if (converter == null) {
							converter = KOS.getConverter();
						}
						txtOutputDirectory.setText(outputDir);
						converter.setOutputDirectory(outputDir);
					}
				}
			}
		});

		// Toggling the box also creates the converter if needed and forwards the current checked
		// state at once, rather than waiting for Convert.
		chckReverse.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (converter == null) {
					converter = KOS.getConverter();
				}
				converter.setReverseReading(chckReverse.isSelected());
			}
		});

		// The converter is null only while no converter control has been used. The prefix is read
		// and trimmed at the moment of conversion, so the prefix field needs no listener of its
		// own.
		btnConvert.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (converter == null)
					JOptionPane.showMessageDialog(null, "No input has been selected.");
				else {
					converter.setFilenamePrefix(txtPrefix.getText().trim());
					converter.convert();
				}
			}
		});

		// Only paths ending in exactly .fits or .FITS are accepted. Mixed case such as image.Fits
		// is rejected with a message, and the field keeps its earlier value.
		btnInputFile.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				String inputFile = storage.openSelectFileDialog(getRootDirectory(), "Select a FITS file");
				if (inputFile != null && inputFile.length() > 0) {
					if (inputFile.endsWith(".fits") || inputFile.endsWith(".FITS"))
						txtInputFile.setText(inputFile);
					else
						JOptionPane.showMessageDialog(null, "This is not a FITS file.");
				}
			}
		});

		// Open reads the path set by the browse button. A load result of 0 rebuilds the table from
		// the loaded header; any other value shows a message and leaves the table's rows as they
		// were.
		btnOpen.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String inputFile = txtInputFile.getText().trim();
				if (inputFile == null || inputFile.length() <= 0)
					JOptionPane.showMessageDialog(null, "No file has been selected.");
				else {
					int load = editor.loadFitsFile(inputFile);
					if (load == 0)
						displayAllKeywords();
					else
						JOptionPane.showMessageDialog(null, "Could not load FITS file.");
				}
			}
		});

		// getSelectedRow returns -1 when nothing is selected. The row index is passed straight to
		// the editor, so table rows must stay in the editor's keyword order, which
		// displayAllKeywords keeps by refilling in that order.
		btnEdit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				int r = keywordTable.getSelectedRow();
				if (r == -1) {
					JOptionPane.showMessageDialog(null, "Please select a row to edit");
				} else {
					editKeyword(r);
				}
			}
		});

		btnDelete.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int r = keywordTable.getSelectedRow();
				if (r == -1) {
					JOptionPane.showMessageDialog(null, "Please select a row to delete");
				} else {
					deleteKeyword(r);
				}
			}
		});

		btnInsert.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addKeyword();
			}
		});

		btnHistory.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				addHistory();
			}
		});

		btnSave.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				save();
			}
		});

		// Cancel redisplays the keywords only when closing returns 0; otherwise the table is left
		// unchanged and no message is shown.
		btnCancel.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (editor.closeFits() == 0)
					displayAllKeywords();
			}
		});
	}

	/**
	 * Rebuilds the table from scratch. Rows are removed from last to first, so with three rows the
	 * indices go 2, 1, 0 and each removal leaves lower indices valid. Then one row is appended per
	 * entry of getAllHeaderKeywords, and its strings fill the Keyword, Value and Comment columns
	 * in order.
	 */
	private void displayAllKeywords() {
		int rowCount = keywordModel.getRowCount();
		for (int i = rowCount - 1; i >= 0; i--)
			keywordModel.removeRow(i);
		String[][] contents = editor.getAllHeaderKeywords();
		for (int i = 0; i < contents.length; i++)
			keywordModel.addRow(contents[i]);
		keywordModel.fireTableDataChanged();
		keywordTable.resizeColumnWidth();
	}

	/**
	 * Shows the selected keyword in a three-row form and applies the change. The row index reaches
	 * only getKeyword, while editActiveKeyword gets no index, so it depends on editor state from
	 * that preceding call and the two must stay in this order. An empty array from getKeyword
	 * counts as failure.
	 */
	private void editKeyword(int r) {
		String[] key = editor.getKeyword(r);

		if (key.length == 0) {
			JOptionPane.showMessageDialog(null, "Could not load keyword.");
			return;
		}

		JTextField txt[];
		int n = columns.length;
		txt = new JTextField[n];
		JPanel pnl = new JPanel();
		pnl.setLayout(new GridLayout(n, 2));

		for (int i = 0; i < n; i++) {
			txt[i] = new JTextField(50);
			JLabel lbl = new JLabel(columns[i]);
			pnl.add(lbl);
			pnl.add(txt[i]);
		}
		// The keyword name is shown but locked, so only the value and comment can change; both are
		// trimmed before being sent.
		txt[0].setEditable(false);
		for (int i = 0; i < n; i++)
			txt[i].setText(key[i]);
		int res = JOptionPane.showConfirmDialog(null, pnl, "Edit the keyword", JOptionPane.OK_CANCEL_OPTION);

		if (res == JOptionPane.OK_OPTION) {
			int edit = editor.editActiveKeyword(txt[1].getText().trim(), txt[2].getText().trim());

			if (edit != 0)
				JOptionPane.showMessageDialog(null, "Failed to edit the keyword.");
			else
				displayAllKeywords();
		}
	}

	/**
	 * As in editKeyword, the delete call takes no index and relies on the getKeyword call made
	 * just before. The keyword is rendered with keyword2str in the confirmation text so the user
	 * sees what will go.
	 */
	private void deleteKeyword(int r) {
		String[] key = editor.getKeyword(r);

		if (key.length == 0) {
			JOptionPane.showMessageDialog(null, "Could not load keyword.");
			return;
		}

		boolean conf = NeliotaGUI.isConfirmed("Delete keyword",
				"Are you sure you want to delete the selected keyword?\n" + FitsEditor.keyword2str(key));

		if (conf) {
			int delete = editor.deleteActiveKeyword();

			if (delete != 0)
				JOptionPane.showMessageDialog(null, "Failed to delete the keyword.");
			else
				displayAllKeywords();
		}
	}

	/**
	 * Builds an empty three-field form and hands it to the dialog loop below. The same panel and
	 * fields are reused on every retry, so typed text survives.
	 */
	private void addKeyword() {

		JTextField txt[];
		int n = columns.length;
		txt = new JTextField[n];
		JPanel pnl = new JPanel();
		pnl.setLayout(new GridLayout(n, 2));

		for (int i = 0; i < n; i++) {
			txt[i] = new JTextField(50);
			JLabel lbl = new JLabel(columns[i]);
			pnl.add(lbl);
			pnl.add(txt[i]);
		}

		addKeyword(pnl, txt);
	}

	/**
	 * Shows the form until the keyword is inserted or the dialog is cancelled; cancelling returns
	 * without any change.
	 */
	private void addKeyword(JPanel pnl, JTextField[] txt) {
		int n = columns.length;
		int res = JOptionPane.showConfirmDialog(null, pnl, "Enter the new keyword", JOptionPane.OK_CANCEL_OPTION);

		if (res == JOptionPane.OK_OPTION) {
			// check if the keyword name is > 8 characters

			String[] key = new String[n];
			for (int i = 0; i < n; i++)
				key[i] = txt[i].getText();

			// FITS keyword names are limited to 8 characters. If the user agrees, the name is cut
			// to its first 8, so EXPOSURETIME (12) becomes EXPOSURE. If not, the same form reopens
			// through a recursive call with the fields still filled, and the return keeps this
			// frame from inserting as well.
			if (key[0].length() > 8) {
				boolean ok = NeliotaGUI.isConfirmed("Keyword name",
						"The keyword name has more than 8 characters. Would you like to trim it and keep the 8 first?");
				if (!ok) {
					addKeyword(pnl, txt);
					return;
				} else {
					key[0] = key[0].substring(0, 8);
				}
			}

			// Value and comment are sent untrimmed, unlike in editKeyword. A non-zero result
			// leaves the table as it was.
			int ins = editor.insertKey(key[0], key[1], key[2]);

			if (ins != 0) {
				JOptionPane.showMessageDialog(null, "Could not insert the keyword.");
				return;
			}

			displayAllKeywords();
		}

	}

	/**
	 * Prompts for one line of text and passes it to the editor as a HISTORY entry; only a failure
	 * is reported to the user.
	 */
	private void addHistory() {
		JPanel pnl = new JPanel();
		pnl.setLayout(new BoxLayout(pnl, BoxLayout.Y_AXIS));
		JTextField txt = new JTextField();
		setSize(txt, new Dimension(400, 30));
		pnl.add(new JLabel("HISTORY"));
		pnl.add(txt);
		int res = JOptionPane.showConfirmDialog(null, pnl, "Insert history", JOptionPane.OK_CANCEL_OPTION);
		if (res == JOptionPane.OK_OPTION) {
			String his = txt.getText();
			int ins = editor.addHistory(his);
			if (ins != 0)
				JOptionPane.showMessageDialog(null, "Could not add HISTORY comment");
		}
	}

	/**
	 * Reports both outcomes of saveCloseFits, treating 0 as success like the other int-returning
	 * editor calls in this panel.
	 */
	private void save() {
		int save = editor.saveCloseFits();
		if (save != 0)
			JOptionPane.showMessageDialog(null, "Could not save the file.");
		else
			JOptionPane.showMessageDialog(null, "Saved the file successfully.");
	}
}
