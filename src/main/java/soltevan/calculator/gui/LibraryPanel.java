/*
 * Shows the library database's categories as an expandable tree with one leaf per entry, plus a
 * read-only text area below it. Selecting a leaf fills the text area with the entry's description
 * and functions. Clicking a leaf inserts the entry's name into the equation line that
 * FunctionManager reports as current. Both components are built lazily by their getters, and the
 * constructor builds them once. While the panel is hidden it reports a zero size, so the
 * surrounding layout gives it no room.
 */
package soltevan.calculator.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.util.LibraryDB;
import soltevan.calculator.util.LibraryInfo;

/**
 * The library tab: constants and formulas by category. Selecting one shows what it is, clicking it inserts it
 * into the current line.
 */
public class LibraryPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * A zero width and height, returned as the preferred and minimum size whenever the panel is
	 * not visible.
	 */
	private final Dimension dimension = new Dimension();
	private JTree libraryTree = null;
	private JTextArea descriptionTextArea = null;

	public LibraryPanel() {
		setLayout(new BorderLayout());
		add(new JScrollPane(getLibraryTree()), BorderLayout.CENTER);
		add(getDescriptionTextArea(), BorderLayout.SOUTH);
	}

	@Override
	public Dimension getPreferredSize() {
		if (isVisible())
			return super.getPreferredSize();
		return dimension;
	}

	@Override
	public Dimension getMinimumSize() {
		if (isVisible())
			return super.getMinimumSize();
		return dimension;
	}

	private JTree getLibraryTree() {
		if (libraryTree == null) {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode();
			// Each category becomes a branch node labelled with its key, and its entries become
			// the branch's children.
			for (Map.Entry<String, ArrayList<LibraryInfo>> category : LibraryDB.getInstance().getCategories().entrySet()) {
				DefaultMutableTreeNode node = new DefaultMutableTreeNode(category.getKey());
				for (LibraryInfo info : category.getValue())
					node.add(new DefaultMutableTreeNode(info, false));
				root.add(node);
			}
			libraryTree = new JTree(root);
			// With the root hidden, the categories show as top-level rows, and the root handles
			// let each of them be expanded.
			libraryTree.setRootVisible(false);
			libraryTree.setShowsRootHandles(true);
			libraryTree.setVisibleRowCount(8);
			libraryTree.addTreeSelectionListener(new TreeSelectionListener() {
				public void valueChanged(TreeSelectionEvent e) {
					// The new lead path is null when the selection is cleared, and getInfo also
					// returns null for a category node; either way the text area is emptied.
					LibraryInfo info = getInfo(e.getNewLeadSelectionPath());
					getDescriptionTextArea().setText(info == null ? "" : info.getDescription() + "\n" + info.getFunctions());
				}
			});
			libraryTree.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Uses the clicked location rather than the selection, so a click on empty
					// space or on a category row inserts nothing.
					LibraryInfo info = getInfo(libraryTree.getPathForLocation(e.getX(), e.getY()));
					if (info != null)
						insert(info);
				}
			});
		}
		return libraryTree;
	}

	private JTextArea getDescriptionTextArea() {
		if (descriptionTextArea == null) {
			descriptionTextArea = new JTextArea(3, 20);
			descriptionTextArea.setEditable(false);
			descriptionTextArea.setLineWrap(true);
			descriptionTextArea.setWrapStyleWord(true);
		}
		return descriptionTextArea;
	}

	/**
	 * Returns null for a null path or for a node whose user object is not a LibraryInfo, such as a
	 * category node holding its name string.
	 */
	private static LibraryInfo getInfo(TreePath path) {
		if (path == null)
			return null;
		Object o = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		return o instanceof LibraryInfo ? (LibraryInfo) o : null;
	}

	/**
	 * Inserts the entry's name into the current line, with an opening bracket for a function.
	 */
	private void insert(LibraryInfo info) {
		String name = info.getName();
		// A function is recognised by its definition starting with the name and a bracket: name
		// "f" with "f(x)=x^2" inserts "f(", while a constant "c=2" inserts "c".
		if (info.getFunctions().startsWith(name + "("))
			name += "(";
		// Nothing is inserted while no equation line is current.
		if (FunctionManager.getInstance().getCurrentEqPanel() != null)
			FunctionManager.getInstance().getCurrentEqPanel().insertText(name);
	}
}
