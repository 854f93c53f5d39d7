/*
 * Shows a graph's coordinate rows in an editable Swing table and imports or exports them as comma-
 * or tab-separated files. The toolbar buttons, the cell editor, setGraph and openFile all work on
 * one shared CoordsTableModel, whose coords list is the one the graph's getCoordinates returns.
 * Each table column maps through toColumnIndex to one slot of a nine-slot BigDecimal row, chosen
 * from the graph's draw attributes. Listeners added with addDialogListener get EVENT_HIDE from the
 * hide button and EVENT_EDIT when a cell editor opens or an import refreshes the table. The row
 * buttons and file actions read the model's graph and coords, which only setGraph fills, so it has
 * to run first.
 */
package soltevan.grapher.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.EventListenerList;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.math.Evaluator;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;
import soltevan.grapher.MainPanel;
import soltevan.grapher.math.DrawAttributes;
import soltevan.grapher.math.Graph;

public class TablePanel extends JPanel {
	
	/**
	 * Event ids carried by DialogEvent: EVENT_HIDE comes from the hide button, EVENT_EDIT from an
	 * opening cell editor or a finished import.
	 */
	public static final int EVENT_HIDE = 0;
	public static final int EVENT_EDIT = 1;

	private static final long serialVersionUID = 1L;

	private final CoordsTableModel tableModel = new CoordsTableModel(); 
	/**
	 * One instance is reused for every edit notification, so listeners receive the same object
	 * each time.
	 */
	private final DialogEvent tableEditEvent = new DialogEvent(this, EVENT_EDIT);
	private JToolBar toolBarBar = null;
	private JButton goBackButton = null;
	private JButton addButton = null;
	private JButton removeButton = null;
	private JScrollPane jScrollPane = null;
	private JTable table = null;

	/**
	 * Stores alternating class and listener entries, which fireDialogEvent walks in pairs.
	 */
	protected EventListenerList listenerList = new EventListenerList();
	private JButton openButton = null;
	private JButton saveButton = null;
	private JButton openLiveButton = null;

	
	public TablePanel() {
		super();
		initialize();
	}
	
	public void addDialogListener(final DialogListener listener) {
		listenerList.add(DialogListener.class, listener);
	}

	public void removeDialogListener(final DialogListener listener) {
		listenerList.remove(DialogListener.class, listener);
	}

	private void fireDialogEvent(DialogEvent evt) {
		// A null event is replaced by a plain DialogEvent whose source is this panel.
		if (evt == null) {
			evt = new DialogEvent(this);
		}
		final Object[] listeners = listenerList.getListenerList();
		// Entries come in class/listener pairs, hence the step of two; each DialogListener is
		// called in the order it was added.
		for (int i = 0; i < listeners.length; i = i + 2) {
			if (listeners[i] == DialogListener.class) {
				((DialogListener) listeners[i + 1]).dialogEventOccurred(evt);
			}
		}
	}
	
	private void initialize() {
		setLayout(new BorderLayout());
		add(getToolBarBar(), BorderLayout.NORTH);
		add(getJScrollPane(), java.awt.BorderLayout.CENTER);
	}

	// Toolbar
	
	
	private JToolBar getToolBarBar() {
		// Each getter builds its component on the first call and returns that same instance
		// afterwards; the buttons appear in the order added here.
		if (toolBarBar == null) {
			toolBarBar = new JToolBar();
			toolBarBar.setFloatable(false);
			toolBarBar.add(getGoBackButton());
			toolBarBar.add(getAddButton());
			toolBarBar.add(getRemoveButton());
			toolBarBar.add(getOpenButton());
			toolBarBar.add(getOpenLiveButton());
			toolBarBar.add(getSaveButton());
		}
		return toolBarBar;
	}
	
	// GoBack
	
	private JButton getGoBackButton() {
		if (goBackButton == null) {
			goBackButton = new JButton();
			goBackButton.setText("< Hide");
			goBackButton.setToolTipText("Hide Table");
			goBackButton.putClientProperty("JButton.buttonType", "toolbar"); //$NON-NLS-1$ //$NON-NLS-2$
			// Created once and captured by the listener, so every click sends the same EVENT_HIDE
			// object.
			final DialogEvent evt = new DialogEvent(TablePanel.this, EVENT_HIDE);
			goBackButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					fireDialogEvent(evt);
				}
			});
		}
		return goBackButton;
	}
	
	
	
	// Add Button
	
	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setText("+");
			addButton.setToolTipText("Insert Row");
			addButton.putClientProperty("JButton.buttonType", "toolbar"); //$NON-NLS-1$ //$NON-NLS-2$
			addButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// With no selection a zero row is appended; otherwise it is inserted at the
					// selected index, pushing the old row down. Example: with row 3 of 5 selected,
					// the new row takes index 3, the old one moves to 4, and row 3 is selected
					// again.
					int row = table.getSelectedRow();
					if (row == -1) {
						tableModel.coords.add(Graph.newRowZeros());
					}
					else {
						tableModel.coords.add(row, Graph.newRowZeros());
						// Runs later on the event thread, after the insert event fired below has
						// been handled by the table.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								table.setRowSelectionInterval(row, row);
								table.requestFocusInWindow();
							}
						});
					}
					// An appended row sits at size - 1, an inserted one at the selected index.
					int inserted = row == -1 ? tableModel.coords.size() - 1 : row;
					tableModel.fireTableRowsInserted(inserted, inserted);
					return;
				}
			});
		}
		return addButton;
	}
	
	
	// Remove Button
	
	private JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton();
			removeButton.setText("-");
			removeButton.setToolTipText("Remove Row");
			removeButton.putClientProperty("JButton.buttonType", "toolbar"); //$NON-NLS-1$ //$NON-NLS-2$
			removeButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					int row = table.getSelectedRow();
					// Without a selection nothing is removed.
					if (row == -1) {
						return;
					}
					// setValueAt keeps a blank row at the end for new entries, so the final row is
					// never removed and the selection only moves up one row.
					if (row == table.getRowCount() - 1) {
						if (row != 0) { // if not the only row
							table.setRowSelectionInterval(row - 1, row - 1);
						}
						// Cannot delete last row
					}
					else {
						tableModel.coords.remove(row);
						tableModel.fireTableRowsDeleted(row, row);
						// The same index now holds the following row, clamped to the last index;
						// removing row 2 of 4 leaves 3 rows with row 2 selected.
						int rowSelect = Math.min(row, tableModel.coords.size() - 1);
						if (rowSelect >= 0) {
							table.setRowSelectionInterval(rowSelect, rowSelect); 
						}
					}
					// Focus goes back to the table so keyboard editing can go on.
					table.requestFocusInWindow();
				}
			});
		}
		return removeButton;
	}

	// Scroll Pane
	
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getTable());
		}
		return jScrollPane;
	}
	
	// Table
	
	private JTable getTable() {
		if (table == null) {
			table = new JTable();
			table.setShowVerticalLines(true);
			table.setGridColor(Color.LIGHT_GRAY);
			// Lets a single cell be selected and edited rather than only whole rows.
			table.setCellSelectionEnabled(true); 
			table.setModel(tableModel);
			// Used for every column, because getColumnClass reports BigDecimal for all of them.
			table.setDefaultRenderer(BigDecimal.class, new DecimalRenderer());
			// JTable looks up editors by walking superclasses, so BigDecimal columns get this
			// Number editor; its text field hands setValueAt a String.
			table.setDefaultEditor(Number.class, new CellEditor(new JTextField()));
			table.setPreferredScrollableViewportSize(table.getPreferredSize());
		}
		return table;
	}
	
	public void setGraph(final Graph g) {
		// Does nothing while the panel is hidden or for null; a graph passed while hidden is only
		// loaded by a later call made while visible.
		if (!isVisible() || g == null) {
			return;
		}
		
		ArrayList<String> columnNames = g.getDrawAttributes().getAllParamVariables();
		boolean columnRefresh = false;
		// On the first call columnNames is still null, so columnRefresh stays false and set
		// decides on the structure event alone.
		if (tableModel.columnNames != null) {
			if (!tableModel.columnNames.equals(columnNames)) {
				columnRefresh = true;
			}
		}
		// Assigned before set runs, because set takes the column count from columnNames.size().
		tableModel.columnNames = columnNames;
		
		// The rows are reloaded when the graph is not a table, is a different graph, or its column
		// names changed; a table graph already shown with the same names keeps its current rows.
		if (!g.getDrawAttributes().isTable() || g != tableModel.getGraph() || columnRefresh) {
			tableModel.set(g);
		}
		
		if (columnRefresh) {
			// Headers are renamed in place since the column count may be unchanged and then no
			// structure event fires; the min bound keeps the index inside both the name list and
			// the column model.
			for (int i = 0, len = Math.min(tableModel.columnNames.size(), table.getColumnModel().getColumnCount()); i < len; ++i) {
				table.getColumnModel().getColumn(i).setHeaderValue(tableModel.columnNames.get(i));
			}
			table.getTableHeader().resizeAndRepaint();
		}
	}

	// Table MODEL
	
	private class CoordsTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		
		private Graph graph;
		/**
		 * Rows of nine slots in the layout listed above updateColumnIndexArray; a null slot shows
		 * as an empty cell.
		 */
		private ArrayList<BigDecimal[]> coords = null;
		/**
		 * Zero until the first set; a change here is what triggers a structure event.
		 */
		private int cols = 0; 
		private ArrayList<String> columnNames; // Generated from draw attributes. This can change every time.
		 
		/** Array indicate which index of coords the column maps to or -1. */
		private final int[] toColumnIndex;
		
		{
			// Sized to MAX_TABLE_COLS; slots past the mapped columns hold -1.
			toColumnIndex = new int[Graph.MAX_TABLE_COLS];
		}
		
		public void set(Graph g) {
			// Rebinds to the graph and rebuilds the column mapping before reading rows, since both
			// getValueAt and setValueAt go through toColumnIndex.
			graph = g;
			updateColumnIndexArray(g.getDrawAttributes());
			coords = g.getCoordinates();
			if (!g.getDrawAttributes().isTable()) {
				// Drop non-empty rows identical to the previous one, keeping the first two rows
				for (int i = coords.size() - 1; i > 1 ; i--) {
					// Null slots in row i are not compared, so the row counts as identical when
					// each non-null value equals the one above it, and an all-null row is kept.
					// Walking backwards means a removal only shifts rows already checked; rows
					// A,B,B,B,C become A,B,C.
					boolean identical = true;
					boolean isNullRow = true;
					for (int j = 0; j < coords.get(i).length ; j++) {
						if (coords.get(i)[j] != null) {
							isNullRow = false;
							if (!coords.get(i)[j].equals(coords.get(i - 1)[j])) {
								identical = false;
							}
						}
					}
					if (identical && !isNullRow) {
						coords.remove(i);
					}
				}
			}

			int newCols;
			// An empty list still gets two columns; otherwise there is one column per name.
			if (coords == null || coords.isEmpty()) {
				newCols = 2;
			}
			else {
				
				newCols = columnNames.size();
			}
			// A structure event makes the JTable rebuild its columns and headers from
			// getColumnName; with the same count a data refresh is enough.
			if (newCols != cols) {
				cols = newCols;
				fireTableStructureChanged();
			}
			else {
				fireTableDataChanged();
			}
		}
		
		public Graph getGraph() {
			return graph;
		}
		
		public int getColumnCount() {
			return cols;
		}
		
		public int getRowCount() {
			if (coords == null) {
				return 0;
			}
			return coords.size();
		}

		public String getColumnName(int i) {
			if (columnNames == null || i >= columnNames.size()) {
				// Placeholder header for indices beyond the name list.
				return "XXXXX";
			}
			return columnNames.get(i);
		}

		public Object getValueAt(int row, int col) {
			// An unmapped column holds -1 and an out-of-range row has no array, so the access
			// throws and the cell shows zero. Example: a plain 2D graph maps columns to [5, 6], so
			// column 1 reads slot 6.
			try {
				return coords.get(row)[toColumnIndex[col]];
			}
			catch (Exception e) {
				return BigDecimal.ZERO;
			}
		}
		
		public Class<?> getColumnClass(int col) {
			return BigDecimal.class;
		}
		
		public boolean isCellEditable(int r, int c) {
			return true;
		}
		
		public void setValueAt(Object o, int row, int col) {
			// Guarantees a row exists so coords.get(row) can succeed when the list started empty.
			while (coords.isEmpty()) {
				coords.add(new BigDecimal[9]);
			}
			
			try {
					// The editor supplies a String: blank text clears the slot to null, other text
					// is parsed as a BigDecimal, and a parse failure only shows a warning, leaving
					// the slot as it was.
					String val = (String) o;
					if (val.trim().equals("")) {
						coords.get(row)[toColumnIndex[col]] = null;
					}
					else {
						coords.get(row)[toColumnIndex[col]] = new BigDecimal(val);
					}
			}
			catch (Exception e) {
				String msg = "Invalid number: " + o;
				JOptionPane.showMessageDialog(TablePanel.this, msg, "Invalid Number", JOptionPane.WARNING_MESSAGE);
			}
			
			BigDecimal[] lastRow = null;
			if (coords.size() != 0) {
				lastRow = coords.get(coords.size() - 1);
			}
			// Whenever the last row has any slot set, a blank nine-slot row is appended; typing a
			// value into the empty last row fills it, and a new blank row follows.
			if (lastRow == null || lastRow[0] != null || lastRow[1] != null || lastRow[2] != null
					|| lastRow[3] != null || lastRow[4] != null || lastRow[5] != null
					|| lastRow[6] != null || lastRow[7] != null || lastRow[8] != null) {
				coords.add(new BigDecimal[9]);
				fireTableRowsInserted(coords.size()-1, coords.size()-1);
			}
			// The graph is redrawn after every edit, including a rejected one.
			graph.drawNow();
		}

		// Coordinate row layout: 0 u, 1 v, 2 theta, 3 phi, 4 r, 5 x, 6 y, 7 z, 8 w
		private void updateColumnIndexArray(DrawAttributes da) {
			// Columns are filled in order: parameters, then angle and radius slots, then Cartesian
			// slots. Example: a 2D polar graph gives [2, 3, 5, 6] and a parametric 4D graph gives
			// [0, 1, 5, 6, 7, 8]; a graph that is neither 2D nor 3D/4D leaves every column at -1.
			int index = 0;
			// Cleared first so no mapping from the previous graph survives.
			for (int i = 0; i < toColumnIndex.length; i++) {
				toColumnIndex[i] = -1;
			}
			if (da.is2D()) {
				if (da.isParametric()) {
					toColumnIndex[index++] = 0;
				}
				if (da.isPolar()) {
					toColumnIndex[index++] = 2;
					toColumnIndex[index++] = 3;
				}
				toColumnIndex[index++] = 5;
				toColumnIndex[index++] = 6;
			}
			else if (da.is3D_4D()) {
				if (da.isParametric()) {
					toColumnIndex[index++] = 0;
					toColumnIndex[index++] = 1;
				}
				if (da.isPolar()) {
					toColumnIndex[index++] = 2;
					toColumnIndex[index++] = 3;
					toColumnIndex[index++] = 4;
				}
				toColumnIndex[index++] = 5;
				toColumnIndex[index++] = 6;
				toColumnIndex[index++] = 7;
				if (da.is4D()) {
					toColumnIndex[index++] = 8;
				}
			}
		}
	}
	
	
	
	// EDIT CELL
	
	public class CellEditor extends DefaultCellEditor {
		
		private static final long serialVersionUID = 1L;

		public CellEditor(final JTextField textField) {
			super(textField); 
			// The lowered bevel marks the cell being edited.
			textField.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		}
		  
		public boolean shouldSelectCell(EventObject eo) {
			((JTextField)editorComponent).selectAll();
			return super.shouldSelectCell(eo);
		}
		
		public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected,  final int row, final int column) {
			JTextField jtf = (JTextField) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			jtf.selectAll();
			// Every time an editor opens, listeners are told with EVENT_EDIT.
			fireDialogEvent(tableEditEvent);
			return jtf;
		}
	}

	// Cell Renderer
	
	private static class DecimalRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;

		public DecimalRenderer() { 
			super(); 
			// Numbers are right-aligned in their cells.
			setHorizontalAlignment(DefaultTableCellRenderer.RIGHT);
		}

		public void setValue(final Object value) {
			// An empty slot renders as blank; any other value is a BigDecimal from getValueAt,
			// turned into the evaluator's number type and rounded by Util.roundCalResult for
			// display.
			if(value == null) {
				setText("");
			}
			else {
				setText(Util.roundCalResult(Evaluator.getInstance().getMath().createNumber((BigDecimal)value)));
			}
		}
	}
	
	private JButton getOpenButton() {
		if (openButton == null) {
			openButton = new JButton();
			// Whenever the open button's size changes, the add, remove and hide buttons are
			// resized against it and the table/graph divider is set again.
			openButton.addComponentListener(new ComponentAdapter() {
				public void componentResized(ComponentEvent e) {
					Util.resizeButton(addButton, openButton, false);
					Util.resizeButton(removeButton, openButton, false);
					Util.resizeButton(goBackButton, openButton, true);
					MainPanel.getInstance().getTableGraphSplitPane().setDividerLocation(-1);
				}
			});
			// Clicking the button does not pull focus away from the table.
			openButton.setRequestFocusEnabled(false);
			openButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/open.gif"))); //$NON-NLS-1$
			openButton.setToolTipText("Import Coordinates");
			openButton.setVisible(true);
			openButton.putClientProperty("JButton.buttonType", "toolbar"); //$NON-NLS-1$ //$NON-NLS-2$
			openButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					File f = MainPanel.getInstance().showFileChooser(false, "csv", "Comma Separated Values");
					if (f != null) {
						Graph graph = tableModel.getGraph();
						// Both flags are read before setLiveTableFile(null) below, which changes
						// what the graph reports.
						boolean wasTable = graph.getDrawAttributes().isTable();
						boolean live = graph.isLiveTableThreadRunning();
						graph.getDrawAttributes().setLiveTableFile(null);
						// a live table's thread stops at its next look at the file, and its import needs the
						// event thread: wait for it on a thread of its own
						Runnable importFile = new Runnable() {
							public void run() {
								while (graph.isLiveTableThreadRunning()) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e1) {
										e1.printStackTrace();
									}
								}
								openFile(f, graph, live);
								// a line that had an equation turns into a table, and that draws it
								if (wasTable) graph.drawNow();
							}
						};
						// While a live thread runs, the import waits on a new thread and calls
						// openFile with waitUntilOpen true, so its table refresh is run on the
						// event thread; otherwise it runs right here on the event thread.
						if (live) new Thread(importFile).start();
						else importFile.run();
					}
				}
			});
		}
		return openButton;
	}

	private JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton();
			saveButton.setRequestFocusEnabled(false);
			saveButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/save.gif"))); //$NON-NLS-1$
			saveButton.setToolTipText("Export Coordinates");
			saveButton.putClientProperty("JButton.buttonType", "toolbar"); //$NON-NLS-1$ //$NON-NLS-2$
			saveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The row-limit check runs before the file is chosen.
					if (isLimitedEdition(false)) {
						return;
					}
					File f = MainPanel.getInstance().showFileChooser(true, "csv", "Comma Separated Values");
					if (f != null) {
						System.out.println("Exporting coordinates..." + f);
						try (FileWriter fw = new FileWriter(f)) {
							String header = "";
							DrawAttributes da = tableModel.getGraph().getDrawAttributes();
							boolean hasH = false;
							// The spherical angle names are written as theta and phi, and the
							// first z of a cylindrical graph as height, which are the names
							// openFile recognises on import.
							for (int i = 0; i < tableModel.cols; i++) {
								String colName = tableModel.getColumnName(i).toString();
								if (colName.equals(DrawAttributes.SPHERICAL[0])) {
									colName = "theta";
								}
								else if (colName.equals(DrawAttributes.SPHERICAL[1])) {
									colName = "phi";
								}
								else if (colName.equalsIgnoreCase("z") && !hasH && da.isCylindrical()) {
									colName = "height";
									hasH = true;
								}
								
								header += colName;
								header += (i < tableModel.cols - 1) ? ("," ) : ("");
							}
							fw.write(header + "\n");
							// Cells go out in column order, and a null cell ends its line early: a
							// row holding 1, blank and 3 is written as "1,". The blank last row
							// becomes an empty line.
							for (BigDecimal[] array : tableModel.coords) {
								String line = "";
								for (int i = 0; i < tableModel.cols; i++) {
									BigDecimal bd = array[tableModel.toColumnIndex[i]];
									if (bd != null) {
										line += bd.toString() + ((i < tableModel.cols - 1) ? ("," ) : (""));
									}
									else {
										break;
									}
								}
								fw.write(line + "\n");
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							// The try-with-resources closes the writer, and any failure is shown
							// to the user with its message.
							JOptionPane.showMessageDialog(TablePanel.this, e1.getMessage());
						}
					}
				}
			});
		}
		return saveButton;
	}

	protected boolean isLimitedEdition(boolean is4D) {
        // Uses the table model's row count. Each threshold asks License.isLimitedEdition with its
        // own message, and the first true answer returns true; with 50 rows only the over-10
        // checks run, with 20000 rows the over-10000 check runs as well.
        if (is4D && tableModel.getRowCount() > 10) {
            if (License.isLimitedEdition("Importing 4D coordinates tables with more than 10 rows is only available in Professional Edition!", true)) {
                return true;
            }
        }
        if (tableModel.getRowCount() > 10) {
            if (License.isLimitedEdition("Cannot import or export coordinates tables with more than 10 rows in Free Edition!", false)) {
                return true;
            }
        }
        if (tableModel.getRowCount() > 10000) {
            if (License.isLimitedEdition("Cannot import or export coordinates tables with more than 10000 rows in Standard Edition!", true)) {
                return true;
            }
        }
        return false;
	}
	
	public void openFile(File f, Graph graph, boolean waitUntilOpen) {
		System.out.println("Importing coordinates..." + f);
		Scanner s = null;
		try {
			// The graph's list is cleared before reading, so an import that fails midway leaves it
			// empty or partly filled.
			ArrayList<BigDecimal[]> coordinates = graph.getCoordinates();
			coordinates.clear();
			
			int[] colIndex = new int[Graph.MAX_TABLE_COLS];
			for (int i = 0; i < colIndex.length; i++) {
				colIndex[i] = -1;
			}
			
			DrawAttributes da = graph.getDrawAttributes();
			int errCount = 0;
			String sample = "";
			
			char sep = ','; // comma by default
			
			int colNum = 0;
			
			boolean hasHeader = false; // first line names at least one known variable
			boolean byCols = false; // each grid cell represents a coordinate
			boolean hasW = false;
			
			s = new Scanner(f);
			// The separator comes from the first line: a comma if it has one, else a tab, else the
			// import stops with an error.
			if (s.hasNextLine()) {
				String vars = s.nextLine().trim();
				if (vars.indexOf(',') != -1) {
					sep = ',';
				}
				else if (vars.indexOf('\t') != -1) {
					sep = '\t';
				}
				else {
					throw new RuntimeException("Invalid csv file: Missing comma or tab sepators.");
				}
			}
			
			s.close();
			// Reopened so the first line can be read again, this time as possible header names.
			s = new Scanner(f);
			if (s.hasNextLine()) {
				String vars = s.nextLine().trim();
				int index;
				do {
					index = vars.indexOf(sep);
					String var;
					if (index == -1) {
						var = vars.trim();
					}
					else {
						var = vars.substring(0, index).trim();
						vars = vars.substring(index + 1);
					}
					// Every field of the first line is counted, recognised or not, and colNum caps
					// how many values later lines give.
					colNum++;
					// Each recognised name maps its file column to a row slot; other names stay -1
					// and their values are skipped. Example: the header "x,y,z" gives [5, 6, 7].
					if (var.equalsIgnoreCase("u")) {
						colIndex[colNum-1] = 0;
					}
					else if (var.equalsIgnoreCase("v")) {
						colIndex[colNum-1] = 1;
					}
					else if (var.equalsIgnoreCase("x")) {
						colIndex[colNum-1] = 5;
					}
					else if (var.equalsIgnoreCase("y")) {
						colIndex[colNum-1] = 6;
					}
					else if (var.equalsIgnoreCase("z")) {
						colIndex[colNum-1] = 7;
					}
					else if (var.equalsIgnoreCase("theta")) {
						colIndex[colNum-1] = 2;
					}
					else if (var.equalsIgnoreCase("phi")) {
						colIndex[colNum-1] = 3;
					}
					else if (var.equalsIgnoreCase("height")) { // cylindrical
						colIndex[colNum-1] = 3;
					}
					else if (var.equalsIgnoreCase("r") && da.is2D()) { // polar
						colIndex[colNum-1] = 3;
					}
					else if (var.equalsIgnoreCase("r") && da.is3D_4D()) { // polar in 3D/4D
						colIndex[colNum-1] = 4;
					}
					else if (var.equalsIgnoreCase("w")) {
						colIndex[colNum-1] = 8;
						hasW = true;
					}
				}
				while (index != -1);
				// A header exists when at least one name was recognised; the scanner has then
				// already consumed that line.
				boolean found = false;
				for (int i : colIndex) {
					if (i != -1) {
						found = true;
						break;
					}
				}
				hasHeader = found;
			}
			
			if (!hasHeader) {
				// Without a header the file is reopened so its first line is read as data; 2D
				// graphs always use one coordinate per line, other graphs ask the user.
				s.close();
				s = new Scanner(f);
				if (da.is2D()) {
					byCols = false;
				}
				else {
					byCols = JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this, "In this file does each grid represents a coordinate?\nSelecte no if each row represents a coordinate.", "Import coordinates", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				}
				// The column mismatch message is only a warning; the import goes on.
				if (!byCols && tableModel.cols != colNum) {
					JOptionPane.showMessageDialog(Util.getDialogOwner(), "There are " + colNum + " columns in file but there are " + tableModel.cols + " columns available for current graph type.\n" + "Click OK to import anyways.", "Import", JOptionPane.WARNING_MESSAGE);
				}
			}
			
			if (!byCols) {
				while (s.hasNextLine()) {
					try {
						String line = s.nextLine().trim();
						if (line.isEmpty()) {
							continue;
						}
						int index;
						String val;
						BigDecimal[] array = new BigDecimal[9];
						int colCount = 0;
						// Appending a separator lets the loop cut off the final value the same way
						// as the others.
						line += sep;
						while ((index = line.indexOf(sep)) != -1 && colCount < colNum) {
							val = line.substring(0, index);
							// sample keeps updating until the first error is counted, so the
							// warning shows the value that failed then.
							if (errCount == 0) {
								sample = val;
							}
							// With a header the file's own mapping is used, otherwise the table's
							// current mapping; for a 2D graph without a header, "1,2" fills slots
							// 5 and 6.
							if (hasHeader) {
								if (colIndex[colCount] != -1) {
									array[colIndex[colCount]] = new BigDecimal(val);
								}
							}
							else {
								if (tableModel.toColumnIndex[colCount] != -1) {
									array[tableModel.toColumnIndex[colCount]] = new BigDecimal(val);
								}
							}
							colCount++;
							line = line.substring(index + 1);
						}
						coordinates.add(array);
					}
					catch (NumberFormatException e) {
						// A line with a bad number is dropped whole; failures while fewer than two
						// rows are stored are not counted, which covers a first line of
						// unrecognised names.
						if (coordinates.size() > 1) {
							errCount++;
						}
					}
				}
			}
			else {
				// First row holds the y values, first column the x values, the other cells the z values
				BigDecimal[] savedRow = new BigDecimal[colNum];
				// Example: the lines ",1,2" and "10,5,6" give the rows (10, 1, 5) and (10, 2, 6)
				// in slots 5, 6 and 7.
				BigDecimal savedX = null;
				int row = 1;
				while (s.hasNextLine()) {
					try {
						String line = s.nextLine().trim();
						if (line.isEmpty()) {
							continue;
						}
						int index;
						String val;
						int colCount = 0;
						line += sep;
						
						BigDecimal val2;
						
						BigDecimal[] array;
						while ((index = line.indexOf(sep)) != -1 && colCount < colNum) {
							val = line.substring(0, index);
							if (errCount == 0) {
								sample = val;
							}
							if (row == 1) {
								savedRow[colCount] = (colCount == 0) ? (null) : (new BigDecimal(val));
							}
							else {
								if (colCount == 0) {
									savedX = new BigDecimal(val);
								}
								else {
									val2 = new BigDecimal(val);
									array = new BigDecimal[] {null, null, null, null, null, savedX, savedRow[colCount], val2, null};
									coordinates.add(array);
								}
							}
							colCount++;
							line = line.substring(index + 1);
						}
						// Reached only when a line parsed fully, so if the first line fails, the
						// next line is taken as the y row instead.
						row = 0;
					}
					catch (NumberFormatException e) {
						if (coordinates.size() > 1) {
							errCount++;
						}
					}
				}
			}
			s.close();
			
			boolean rowExceeded = false;
			// When the limit check reports true, the import keeps only its first 10 rows.
			if (isLimitedEdition(hasW)) {
				rowExceeded = true;
			}
			
			if (rowExceeded) {
				while (coordinates.size() > 10) {
					coordinates.remove(coordinates.size() - 1);
				}
			}
			
			if (errCount != 0) {
				// Reports how many lines were dropped along with the sample value.
				JOptionPane.showMessageDialog(Util.getDialogOwner(), errCount + " row" + (errCount > 1 ? "s" : "") + " contained invalid numbers:\n" + sample, "Import", JOptionPane.WARNING_MESSAGE);
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(Util.getDialogOwner(), "Error occured while importing: " + e.getMessage(), "Import", JOptionPane.WARNING_MESSAGE);
		}
		finally {
			// Closes the scanner on every path, including the errors handled above.
			if (s != null) s.close();
		}
		
		// only refresh when the graph is the one shown in the table
		if (graph == tableModel.getGraph()) {
			graph.updateTableName();
			// True when called from the background import thread: the model event and EVENT_EDIT
			// run on the event thread and the caller waits for them; otherwise the caller must
			// already be on the event thread.
			if (waitUntilOpen) {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							tableModel.fireTableDataChanged();	
							fireDialogEvent(tableEditEvent);
						}
					});
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				}
			}
			else {
				tableModel.fireTableDataChanged();
				fireDialogEvent(tableEditEvent);
			}
		}
	}

	private JButton getOpenLiveButton() {
		if (openLiveButton == null) {
			openLiveButton = new JButton();
			openLiveButton.putClientProperty("JButton.buttonType", "toolbar"); //$NON-NLS-1$ //$NON-NLS-2$
			openLiveButton.setRequestFocusEnabled(false);
			openLiveButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/openlive.gif"))); //$NON-NLS-1$
			openLiveButton.setToolTipText("Import Live Coordinates");
			openLiveButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The license check runs before the file is chosen.
					if (License.isLimitedEdition(true)) {
						return;
					}
					File f = MainPanel.getInstance().showFileChooser(false, "csv", "Comma Separated Values");
					if (f != null) {
						DrawAttributes da = tableModel.getGraph().getDrawAttributes();
						// Only the file is stored in the draw attributes and the graph drawn; the
						// table rows are not loaded here.
						da.setLiveTableFile(f);
						tableModel.getGraph().draw();
					}
				}
			});
		}
		return openLiveButton;
	}
}
