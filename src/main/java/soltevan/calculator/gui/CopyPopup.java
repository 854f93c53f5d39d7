/*
 * Context menu of text-editing commands that act on whatever text component it is shown over.
 * There are two shared instances, each built on its first request. The full one offers Cut, Copy,
 * Paste and Select All. The simple one leaves out Cut and Paste. Every item reads the popup's
 * invoker when clicked and casts it to JTextComponent, so the popup must only be shown over text
 * components. show runs the init hook before displaying, so a subclass can adjust items first.
 */
package soltevan.calculator.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

/**
 * Cut / Copy / Paste / Select All popup for the text fields.
 */
public class CopyPopup extends JPopupMenu {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared full popup, created by the first getInstance call; protected, so subclasses can reach
	 * it.
	 */
	protected static CopyPopup instance;
	private static CopyPopup simpleInstance;

	private final boolean simple;

	public CopyPopup() {
		this(false);
	}

	private CopyPopup(boolean simple) {
		this.simple = simple;
		initialize();
	}

	/** The popup of the editable fields. */
	public static CopyPopup getInstance() {
		if (instance == null) {
			instance = new CopyPopup();
		}
		return instance;
	}

	/** The popup of read-only fields: Copy and Select All. */
	public static CopyPopup getSimpleInstance() {
		if (simpleInstance == null) {
			simpleInstance = new CopyPopup(true);
		}
		return simpleInstance;
	}

	protected void initialize() {
		// Cut and Paste change the text, so the simple popup leaves them out.
		if (!simple) {
			add(createItem("Cut", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getTextComponent().cut();
				}
			}));
		}
		add(createItem("Copy", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				getTextComponent().copy();
			}
		}));
		if (!simple) {
			add(createItem("Paste", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getTextComponent().paste();
				}
			}));
		}
		addSeparator();
		add(createItem("Select All", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The invoker is read again on each click, so the item acts on whichever field the
				// popup was last shown over.
				getTextComponent().requestFocusInWindow();
				getTextComponent().selectAll();
			}
		}));
	}

	/** Updates the items before the popup shows. */
	protected void init() {
	}

	@Override
	public void show(Component invoker, int x, int y) {
		// init runs before super.show so any item changes are in place when the menu appears.
		init();
		super.show(invoker, x, y);
	}

	private JTextComponent getTextComponent() {
		// Throws ClassCastException if the popup was shown over a component that is not a
		// JTextComponent.
		return (JTextComponent) getInvoker();
	}

	private static JMenuItem createItem(String text, ActionListener listener) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(listener);
		return item;
	}
}
