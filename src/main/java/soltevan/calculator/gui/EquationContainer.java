package soltevan.calculator.gui;

import java.awt.AWTKeyStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.math.MathExpression;
import soltevan.calculator.util.License;

/**
 * Main equations container
 */

public class EquationContainer extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds the list returned by FunctionManager. insertEquation and removeEquation change this
	 * list directly.
	 */
	private final ArrayList<EquationPanel> eqPanels = FunctionManager.getInstance().getEqPanels();

	private JPanel separatorPanel = null;
	private JScrollPane jScrollPane = null;
	private JPanel eqContainerPanel = null;

	/**
	 * Starts false, so the first selectEquations call clears every check box and the next one
	 * checks them all.
	 */
	private boolean sel = false;

	/**
	 * This is the default constructor
	 */
	public EquationContainer() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setLayout(new BorderLayout());
		this.add(getJScrollPane(), BorderLayout.CENTER);

		// The set from getFocusTraversalKeys is unmodifiable, so it is copied before the arrow key
		// is added.
		Set<AWTKeyStroke> s1 = new HashSet<AWTKeyStroke>(getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		s1.add(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0)); // add down arrow
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, s1);

		Set<AWTKeyStroke> s2 = new HashSet<AWTKeyStroke>(getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
		s2.add(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0)); // add up arrow
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, s2);
	}

	// Event listening section

	protected EventListenerList listenerList = new EventListenerList();

	public void addDialogListener(DialogListener l) {
		listenerList.add(DialogListener.class, l);
	}

	public void removeDialogListener(DialogListener l) {
		listenerList.remove(DialogListener.class, l);
	}

	/**
	 * A null event is replaced by one whose source is this container. The listener array stores
	 * class and listener pairs, hence the step of 2.
	 */
	private void fireDialogEvent(DialogEvent event) {
		if (event == null) {
			event = new DialogEvent(this);
		}
		Object[] listeners = listenerList.getListenerList();
		for (int i = 0; i < listeners.length; i += 2) {
			if (listeners[i] == DialogListener.class) {
				((DialogListener) listeners[i + 1]).dialogEventOccurred(event);
			}
		}
	}

	/**
	 * This method initializes separatorPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getSeparatorPanel() {
		// Builds a new separator on every call and replaces the field, so separatorPanel always
		// refers to the most recently added separator.
		separatorPanel = new JPanel();
		separatorPanel.setLayout(new GridBagLayout());
		separatorPanel.setMaximumSize(new Dimension(0, 5));
		separatorPanel.setPreferredSize(new Dimension(0, 5));
		separatorPanel.setMinimumSize(new Dimension(0, 5));

		return separatorPanel;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setAutoscrolls(true);
			jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			jScrollPane.setViewportView(getEqContainerPanel());
			// preferred height fits five equation lines and two separators
			int h1 = new EquationPanel().getPreferredSize().height;
			// separatorPanel is set by the getEqContainerPanel call two lines above, which must
			// stay first. Example: panel height 25 gives 5*25 + 2*5 = 135.
			int h2 = separatorPanel.getPreferredSize().height;
			jScrollPane.setPreferredSize(new Dimension(0, 5 * h1 + 2 * h2));
		}
		return jScrollPane;
	}

	/**
	 * This method initializes eqContainerPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getEqContainerPanel() {
		if (eqContainerPanel == null) {
			eqContainerPanel = new JPanel();

			// The recursive call returns the field assigned just above.
			eqContainerPanel.setLayout(new BoxLayout(getEqContainerPanel(), BoxLayout.Y_AXIS));

			// here we change components tab (keyboard focus) default order
			eqContainerPanel.setFocusCycleRoot(true);
			ContainerOrderFocusTraversalPolicy traversalPolicy = new ContainerOrderFocusTraversalPolicy() {
				private static final long serialVersionUID = 1L;

				@Override
				protected boolean accept(Component component) {
					// Only editable text components take focus, so labels, buttons and read-only
					// fields are skipped.
					boolean accept = component instanceof javax.swing.text.JTextComponent;
					if (accept) {
						accept = ((javax.swing.text.JTextComponent) component).isEditable();
					}
					return accept;
				}

				@Override
				public java.awt.Component getComponentBefore(final Container container, final Component component) {
					final JTextField firstEqTextField = eqPanels.get(0).getEqTextField1();

					if (component == firstEqTextField) {
						// On macOS focus is requested again on the first field after 100 ms, from
						// the event thread.
						if (License.isMacOS()) {
							new Thread() {
								@Override
								public void run() {
									try {
										sleep(100);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									System.out.println("Focusing after reaching top line in Mac.");
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											firstEqTextField.requestFocusInWindow();
										}
									});
								};
							}.start();
						}
						return component; // do not switch focus from the first equation
					} else {
						return super.getComponentBefore(container, component);
					}
				}

				@Override
				public java.awt.Component getComponentAfter(final Container container, final Component component) {
					// The last stop is the last panel's third field, or its second or first if the
					// later ones are hidden.
					EquationPanel lastEqP = eqPanels.get(eqPanels.size() - 1);
					JTextField lastField = lastEqP.getEqTextField3();

					if (!lastField.isVisible()) {
						lastField = lastEqP.getEqTextField2();
					}
					if (!lastField.isVisible()) {
						lastField = lastEqP.getEqTextField1();
					}

					if (component == lastField) {
						return component; // do not switch focus from the last equation
					} else {
						return super.getComponentAfter(container, component);
					}
				}
			};
			eqContainerPanel.setFocusTraversalPolicy(traversalPolicy);

			eqContainerPanel.add(getSeparatorPanel(), null);
		}
		return eqContainerPanel;
	}

	/**
	 * Inserts a new equation panel next to the given panel
	 * 
	 * @param text
	 *            equation text to put in the new panel
	 * @param insertAfter
	 *            if true insert after the base panel, otherwise before it
	 * @param panel
	 *            existing panel for base, when null current panel is used
	 * @return created equation panel
	 * @throws LimitedVersionException
	 *             when the Free Edition limit is reached
	 */
	public EquationPanel insertEquation(final String text, final boolean insertAfter, EquationPanel panel) throws LimitedVersionException {
		// Trial licenses skip the limit. The edition check and its message run only once the count
		// reaches MAX_FREE_EQ.
		if (!License.isTrial() && eqPanels.size() >= License.MAX_FREE_EQ && License.isLimitedEdition("Cannot have more than " + License.MAX_FREE_EQ + " expressions in Free Edition!")) {
			throw new LimitedVersionException();
		}

		if (panel == null) {
			panel = FunctionManager.getInstance().getCurrentEqPanel();
		}

		int i = eqPanels.indexOf(panel);
		// A panel not in the list counts as index 0, so insertAfter places the new panel at index
		// 1.
		if (i == -1) {
			i = 0;
		}
		EquationPanel newEqPanel = new EquationPanel();

		if (insertAfter) {
			i++;
		}

		if (i >= eqPanels.size()) {
			eqPanels.add(newEqPanel); // insert at end
			eqContainerPanel.add(newEqPanel);
		} else {
			eqPanels.add(i, newEqPanel);
			// Component index is one higher than list index because the separator sits at
			// component 0.
			eqContainerPanel.add(newEqPanel, i + 1);
		}

		newEqPanel.getEqTextField().setText(text);

		// text must be non-null here.
		newEqPanel.getEqTextField().setCaretPosition(text.length());
		eqContainerPanel.revalidate();

		// forward the panel's events, scrolling the panel into view on command 4
		newEqPanel.addDialogListener(new DialogListener() {
			@Override
			public void dialogEventOccurred(DialogEvent ev) {
				// The panel's bounds are shifted by the current view position and enlarged by two
				// separator heights before scrolling.
				if (ev.getCommand() == 4) {
					EquationPanel ep = (EquationPanel) ev.getSource();
					Rectangle r = ep.getBounds();
					int topY = getJScrollPane().getViewport().getViewPosition().y + separatorPanel.getHeight();
					r.y -= topY;
					r.height += 2 * separatorPanel.getHeight(); // make it more visible
					getJScrollPane().getViewport().scrollRectToVisible(r);
				}
				fireDialogEvent(ev);
			}
		});

		return newEqPanel;
	}

	/**
	 * Removes equation panel
	 * 
	 * @param panelToRemove
	 *            equation panel to remove
	 * @return next or previous panel selection
	 */
	public EquationPanel removeEquation(EquationPanel panelToRemove) {
		if (panelToRemove == null) {
			return null;
		}
		eqContainerPanel.remove(panelToRemove);
		eqContainerPanel.revalidate();
		eqContainerPanel.repaint();
		// The index is read before removal, so focus moves to the panel that takes its place, or
		// to the new last panel when the last one was removed.
		int i = eqPanels.indexOf(panelToRemove);
		eqPanels.remove(panelToRemove);
		if (!eqPanels.isEmpty()) {
			i = Math.min(i, eqPanels.size() - 1);
			EquationPanel newEqPanel = eqPanels.get(i);
			newEqPanel.getEqTextField().requestFocusInWindow();
			return newEqPanel;
		}
		return null;
	}

	/**
	 * Toggles the check boxes of all equation panels that are displayed in main edit window
	 */
	public void selectEquations() {
		Component[] components = eqContainerPanel.getComponents();
		for (int i = 0; i < components.length; i++) {
			try {
				// The separator fails this cast and is skipped by the empty catch.
				EquationPanel eqPanel = (EquationPanel) components[i];
				eqPanel.getEqCheckBox().setSelected(sel);
			} catch (Exception e) {
			}
		}

		sel = !sel; // toggle it
	}

	/**
	 * Clears all equation fields
	 */
	public void removeAllEquations() {
		getEqContainerPanel().removeAll();
		eqPanels.clear();
		// removeAll also dropped the separator, so it is recreated to keep component index 0
		// reserved.
		eqContainerPanel.add(getSeparatorPanel(), null);
		eqContainerPanel.repaint();
	}

	/**
	 * Converts all equations into string
	 * 
	 * @return equations, one per line
	 */
	@Override
	public String toString() {
		String ret = "";

		Component[] component = eqContainerPanel.getComponents();
		for (int i = 0; i < component.length; i++) {
			if (component[i] instanceof EquationPanel) {
				String s = ((EquationPanel) component[i]).getEqTextField().getText();
				boolean isEmpty = s.trim().length() == 0;
				// Only a blank final component is dropped. Example: "a=1", "", "b" gives
				// "a=1\n\nb\n", while "a=1", " " gives "a=1\n".
				if (i != component.length - 1 || !isEmpty) {
					// if this is the last empty line, it is dropped
					ret += s + "\n";
				}
			}
		}

		return ret;
	}

	public ArrayList<EquationPanel> getEqPanels() {
		return eqPanels;
	}

	/**
	 * Inserts "name=" above fromEqPanel for each new name that no panel defines yet. Reaching the
	 * edition limit silently skips the remaining names.
	 */
	public void addEquationVariables(EquationPanel fromEqPanel) {
		MathExpression expr = FunctionManager.getInstance().get(fromEqPanel).getEquation();
		if (expr == null) {
			return;
		}
		ArrayList<String> varsAndFunctions = expr.getNewExpressionNames();

		try {
			for (int i = 0; i < varsAndFunctions.size(); i++) {
				String name = varsAndFunctions.get(i);
				boolean found = false;

				for (int ii = 0; found == false && ii < eqPanels.size(); ii++) {
					String eqText = eqPanels.get(ii).getEqTextField().getText().trim();
					// The match is exact after trimming, so a line "x = 1" does not count as
					// defining x.
					if (eqText.startsWith(name + "=")) {
						found = true;
					}
				}
				if (!found) {
					insertEquation(name + "=", false, fromEqPanel);
				}

				fromEqPanel.getEqTextField().requestFocusInWindow();

				System.out.println("inserting new var or func: " + name);
			}
		} catch (LimitedVersionException e) {
			// don't do anything
		}
	}

	public void addEquationVariables() {
		// Iterates over a copy because insertEquation adds to the shared list during the loop.
		for (EquationPanel eq : new ArrayList<EquationPanel>(FunctionManager.getInstance().getEqPanels())) {
			addEquationVariables(eq);
		}
	}
} // @jve:decl-index=0:visual-constraint="42,19"
