/*
 * Shows a combo box of preset names from a shared Hashtable, next to add and remove buttons.
 * Choosing a name, or confirming a new one, fires a "value" property change carrying that name for
 * outside listeners to act on. "Default" is always listed first and the remove button ignores it.
 * The lock flag silences the item listener while the panel itself rebuilds or edits the list.
 */
package soltevan.grapher.gui;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.Collator;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.grapher.util.Presets;

public class PresetPanel extends JPanel {
	
	private static final Collator collator = Collator.getInstance(Locale.ENGLISH);

	/**
	 * Preset names are the keys; this panel reads and removes entries but never stores one.
	 */
	private final Hashtable<String, ?> presets;
	/**
	 * Pre-fills the name prompt and is updated to each trimmed name entered, even one later
	 * declined as a duplicate.
	 */
	private String lastNameUsed = "Preset_1";
	/**
	 * True only while the panel changes the combo box itself, so those changes do not fire
	 * "value".
	 */
	private boolean lock = false;
	
	private static final long serialVersionUID = 1L;
	private JButton addButton = null;
	private JButton removeButton = null;
	private JComboBox<String> presetComboBox = null;

	public PresetPanel(Hashtable<String, ?> presets) {
		super();
		
		this.presets = presets;
		initialize();
	}

	private void initialize() {
		this.setSize(169, 26);
		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(getPresetComboBox(), null);
		this.add(getAddButton(), null);
		this.add(getRemoveButton(), null);
	}

	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setText("+");
			addButton.setMargin(new Insets(0, 0, 0, 0));
			addButton.setPreferredSize(new Dimension(getPresetComboBox()
					.getPreferredSize().height, getPresetComboBox()
					.getPreferredSize().height));
			if (License.isMacOS()
					&& Config.getInstance().getLookAndFeel() == 0) {
				addButton.setPreferredSize(null);
				addButton.putClientProperty("JButton.buttonType", "textured");
			}
			addButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					String presetName = null;
					boolean check;
					// Repeats the prompt until the name is unused or the user agrees to override;
					// Yes (0) drops the existing entry first. Cancel returns null and ends the
					// action.
					do {
						presetName = JOptionPane.showInputDialog(addButton,
								"Enter a name for your preset:",
								lastNameUsed);
						check = true;

						if (presetName == null)
							return;

						presetName = presetName.trim();
						lastNameUsed = presetName;
						if (presets.get(presetName) != null) {
							if (0 == JOptionPane
									.showConfirmDialog(
											PresetPanel.this,
											"Name already exists! Do you want to override?",
											"Override",
											JOptionPane.YES_NO_OPTION))
								presets.remove(presetName);
							else
								check = false;
						}
					} while (!check);
					
					// Fires before the list is rebuilt; because updatePresetNames reads only the
					// keys of presets, the new name appears only if a listener has stored it by
					// then.
					firePropertyChange("value", null, presetName);
					updatePresetNames(presetName);
				}
			});
		}
		return addButton;
	}

	private JButton getRemoveButton() {
		if (removeButton == null) {
			removeButton = new JButton();
			removeButton.setText("-");
			removeButton.setMargin(new Insets(0, 0, 0, 0));
			removeButton.setPreferredSize(new Dimension(getPresetComboBox()
					.getPreferredSize().height, getPresetComboBox()
					.getPreferredSize().height));
			if (License.isMacOS()
					&& Config.getInstance().getLookAndFeel() == 0) {
				removeButton.setPreferredSize(null);
				removeButton.putClientProperty("JButton.buttonType", "textured");
			}
			removeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Object seleceted = presetComboBox.getSelectedItem();
					// With nothing selected, or with "Default" selected, the remove button does
					// nothing.
					if (seleceted == null || seleceted.equals("Default"))
						return;
					
					presets.remove(seleceted);
					Presets.save();
					
					// The lock keeps the selection changes caused by removal from firing "value".
					lock = true;
					presetComboBox.removeItem(seleceted);
					presetComboBox.setSelectedItem(null);
					lock = false;
				}

			});
		}
		return removeButton;
	}

	/**
	 * This method initializes presetComboBox
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox<String> getPresetComboBox() {
		if (presetComboBox == null) {
			presetComboBox = new JComboBox<String>();
			updatePresetNames(null);

			presetComboBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (lock) return;
					if (e.getStateChange() == ItemEvent.SELECTED)
						firePropertyChange("value", null, e.getItem());
				}
			});
		}
		return presetComboBox;
	}

	/**
	 * Sorts the names with an English Collator, so ordering is locale-aware rather than by raw
	 * char codes. It rebuilds the list with "Default" first, then selects newSelection, or, if
	 * that is null, whatever was selected before.
	 */
	private void updatePresetNames(Object newSelection) {
		lock = true;
		String[] names = new String[presets.size()];

		int i = 0;
		for (Enumeration<String> it = presets.keys(); it.hasMoreElements();)
			names[i++] = it.nextElement();

		Arrays.sort(names, collator);

		Object selected = newSelection != null ? newSelection : presetComboBox.getSelectedItem();
		presetComboBox.removeAllItems();
		presetComboBox.addItem("Default");
		for (String name : names)
			presetComboBox.addItem(name);
		presetComboBox.setSelectedItem(selected);

		lock = false;
	}

	/**
	 * Clearing the selection produces only a DESELECTED event, which the item listener ignores, so
	 * no "value" fires.
	 */
	public void deselect() {		
		presetComboBox.setSelectedItem(null);
	}
}
