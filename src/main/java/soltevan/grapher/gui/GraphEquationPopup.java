/*
 * Context popup for a graph equation that adds a "Show Graph Attributes" item and 2D/3D radio
 * items ahead of the inherited copy popup items. The static init creates the shared instance and
 * stores the DrawSetup and MainPanel that these items act on. The instance's init() copies the
 * graph type from the draw setup's combo box into the radio selection, and choosing a radio item
 * writes that type back to the combo box.
 */
package soltevan.grapher.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import soltevan.calculator.gui.CopyPopup;
import soltevan.grapher.MainPanel;

public class GraphEquationPopup extends CopyPopup {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so every instance shares them; the item listeners read them only when they fire, so
	 * assigning them after construction is enough.
	 */
	private static DrawSetup drawSetup;
	private static MainPanel mainPanel;
	private ButtonGroup group;
	private JRadioButtonMenuItem graph2DMenuItem;
	private JRadioButtonMenuItem graph3DMenuItem;
	private JRadioButtonMenuItem noneMenuItem;
	private JMenuItem showGraphAttributesMenuItem;

	public static void init(DrawSetup drawSetup, MainPanel mainPanel) {
		instance = new GraphEquationPopup();
		GraphEquationPopup.drawSetup = drawSetup;
		GraphEquationPopup.mainPanel = mainPanel;
	}

	protected void init() {
		// Any selected value other than "2D" or "3D" selects the hidden item, which leaves both
		// visible radio items unselected.
		if (drawSetup.getGraphTypeComboBox().getSelectedItem().equals("2D")) {
			graph2DMenuItem.setSelected(true);
		} else if (drawSetup.getGraphTypeComboBox().getSelectedItem().equals("3D")) {
			graph3DMenuItem.setSelected(true);
		} else {
			noneMenuItem.setSelected(true);
		}
	}

	protected void initialize() {
		add(getShowGraphAttributesMenuItem());
		addSeparator();
		add(getGraph2DMenuItem());
		add(getGraph3DMenuItem());
		// A ButtonGroup allows one selection at a time, so selecting any of the three items clears
		// the other two.
		group = new ButtonGroup();
		group.add(getGraph2DMenuItem());
		group.add(getGraph3DMenuItem());
		// hidden item, selected when neither 2D nor 3D applies
		group.add(noneMenuItem = new JRadioButtonMenuItem());
		addSeparator();
		// The base class setup runs last, so anything it adds comes after these entries.
		super.initialize();
	}

	private JRadioButtonMenuItem getGraph2DMenuItem() {
		if (graph2DMenuItem == null) {
			graph2DMenuItem = new JRadioButtonMenuItem();
			graph2DMenuItem.setText("2D");
			graph2DMenuItem.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Only SELECTED is handled, so the DESELECTED event the group sends to the
					// other item is ignored. setSelected in init() also fires this listener and
					// writes back the value the combo box already holds.
					if (e.getStateChange() == ItemEvent.SELECTED)
						drawSetup.getGraphTypeComboBox().setSelectedItem("2D");
				}
			});
		}
		return graph2DMenuItem;
	}

	private JRadioButtonMenuItem getGraph3DMenuItem() {
		if (graph3DMenuItem == null) {
			graph3DMenuItem = new JRadioButtonMenuItem();
			graph3DMenuItem.setText("3D");
			graph3DMenuItem.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED)
						drawSetup.getGraphTypeComboBox().setSelectedItem("3D");
				}
			});
		}
		return graph3DMenuItem;
	}

	private JMenuItem getShowGraphAttributesMenuItem() {
		if (showGraphAttributesMenuItem == null) {
			showGraphAttributesMenuItem = new JMenuItem();
			showGraphAttributesMenuItem.setText("Show Graph Attributes");
			showGraphAttributesMenuItem.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Passes the fixed argument 10 to the main panel's showDialog.
					mainPanel.showDialog(10);
				}
			});
		}
		return showGraphAttributesMenuItem;
	}
}
