/*
 * Shows an editable list of color stops, one row per stop, in a scrolling column. Each row holds a
 * color box, a value field and "+"/"-" buttons, and other methods find these by position (0 is the
 * color box, 1 is the field). The list always ends in a blank row, which updateBlankRow restores
 * after each edit or removal. On OK or All, ok() parses every row except that trailing blank one.
 * It requires at least two stops with strictly increasing values, then writes the list either to
 * the DrawAttributes given to the constructor or to every graph, and redraws.
 */
package soltevan.grapher.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.vecmath.Color3f;

import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.util.Util;
import soltevan.grapher.MainPanel;
import soltevan.grapher.math.ColorGradient;
import soltevan.grapher.math.DrawAttributes;
import soltevan.grapher.math.Graph;
import soltevan.grapher.math.GraphManager;

public class MultiColorDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JPanel contentPanel = new JPanel();

	/**
	 * Points only at the field of the most recently created row, because each addColorRow call
	 * overwrites it; row handlers use their own row panel instead.
	 */
	private JTextField txtValue;

	private final JPanel colorRowContainerPanel;
	private final DrawAttributes drawAttributes;

	public MultiColorDialog(DrawAttributes drawAttributes) {
		super(Util.getDialogOwnerAsJFrame());

		setResizable(false);
		this.drawAttributes = drawAttributes;
		setModal(true);
		setTitle("Multi Color");

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setLayout(new BorderLayout(0, 0));
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		{
			JScrollPane colorRowScrollPanel = new JScrollPane();
			colorRowScrollPanel
					.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			contentPanel.add(colorRowScrollPanel);

			colorRowContainerPanel = new JPanel();
			colorRowScrollPanel.setViewportView(colorRowContainerPanel);
			colorRowContainerPanel.setLayout(new BoxLayout(
					colorRowContainerPanel, BoxLayout.Y_AXIS));
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ok(false);
					}
				});
			}

			{
				JButton jButtonAll = new JButton("All");
				buttonPane.add(jButtonAll);

				jButtonAll.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						ok(true);
					}
				});
			}

			{
				JButton cancelButton = new JButton("Cancel");
				buttonPane.add(cancelButton);
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
			}
		}

		// Must run after colorRowContainerPanel exists, since rows are inserted into it, and
		// before sizing, so that the preferred width includes the rows.
		updateGUI();

		// The width follows the rows plus 10 pixels of slack, while the height is fixed at 400 and
		// extra rows scroll.
		setSize(getPreferredSize().width + 10, 400);
		setLocationRelativeTo(MainPanel.getInstance().getDialogSplitPane());

		// keep the dialog's bottom edge on screen
		int hScreen = Toolkit.getDefaultToolkit().getScreenSize().height;
		// With a screen 1080 high and the dialog 400 high, y is clamped to at most 670.
		setLocation(getLocation().x, Math.min(getLocation().y, hScreen
				- getSize().height - 10));
	}

	private void updateGUI() {
		List<ColorGradient> colorGradients = drawAttributes.getColorGradients();

		// With no stored stops, three defaults at -5, 0 and 5 are added; updateBlankRow then
		// appends the blank row because the last row's text "5" is not empty. Stored stops instead
		// get one row each and then an explicit blank row at index count.
		if (colorGradients == null) {
			addColorRow(0, Color.RED, "-5");
			addColorRow(1, Color.GREEN, "0");
			addColorRow(2, Color.BLUE, "5");
			updateBlankRow();
		} else {
			int index = 0;
			for (ColorGradient colorGradient : colorGradients)
				addColorRow(index++, colorGradient.color.get(),
						colorGradient.value.toString());
			addColorRow(index);
		}
	}

	private void addColorRow(int index) {
		addColorRow(index, Color.WHITE, "");
	}

	/**
	 * Inserts the row at index in the container, so later rows shift down; the order in which
	 * children are added here fixes the positions that getComponent(0) and getComponent(1) rely on
	 * elsewhere.
	 */
	private void addColorRow(int index, Color c, String v) {
		final JPanel colorRowPanel = new JPanel();

		colorRowPanel.setAlignmentY(Component.TOP_ALIGNMENT);
		colorRowContainerPanel.add(colorRowPanel, index);

		ColorBox clrbox = new ColorBox(this);
		clrbox.setBackground(c);
		colorRowPanel.add(clrbox);

		txtValue = new JTextField(v);
		colorRowPanel.add(txtValue);
		txtValue.setColumns(10);

		int h = txtValue.getPreferredSize().height;
		// Makes the color box a square whose side equals the text field's preferred height.
		clrbox.setPreferredSize(new Dimension(h, h));

		txtValue.setInputVerifier(new InputVerifier() {
			@Override
			public boolean verify(JComponent input) {
				// Validates without a popup; when verify returns false, Swing keeps focus in the
				// field until the value parses.
				return checkCorrectValue(input.getParent(), false);
			}
		});

		// Every edit re-checks the row and calls updateBlankRow, so typing into the trailing blank
		// row immediately appends a new blank row below it.
		txtValue.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				updateBlankRow();
				checkCorrectValue(colorRowPanel, false);
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkCorrectValue(colorRowPanel, false);
				updateBlankRow();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});

		// Pressing Enter in the field validates it and shows a warning popup if the value is
		// invalid.
		txtValue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkCorrectValue(colorRowPanel, true);
			}
		});

		JButton rowAddBtn = new JButton("+");
		rowAddBtn.setRequestFocusEnabled(false);
		rowAddBtn.setMargin(new Insets(0, 0, 0, 0));
		colorRowPanel.add(rowAddBtn);
		rowAddBtn.setPreferredSize(new Dimension(h + 2, h + 2));

		rowAddBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Inserts the new blank row at this row's own index, that is, above it.
				addColorRow(getComponentIndex(colorRowPanel));
			}
		});

		JButton rowRmvBtn = new JButton("-");
		rowRmvBtn.setRequestFocusEnabled(false);
		rowRmvBtn.setMargin(new Insets(0, 0, 0, 0));
		colorRowPanel.add(rowRmvBtn);
		rowRmvBtn.setPreferredSize(new Dimension(h + 2, h + 2));

		rowRmvBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				removeColorRow(colorRowPanel);
			}
		});

		txtValue.requestFocusInWindow();
		// Capping the maximum size at the preferred size stops BoxLayout from stretching rows to
		// fill the viewport.
		colorRowPanel.setMaximumSize(colorRowPanel.getPreferredSize());
		colorRowContainerPanel.getParent().validate();
	}

	private void removeColorRow(JPanel colorRow) {
		// The only remaining row is never removed, because updateBlankRow reads the last component
		// and would fail on an empty container. Removing the blank last row makes the previous row
		// last; if that row has text, a fresh blank row is appended.
		if (colorRowContainerPanel.getComponentCount() > 1) {
			colorRowContainerPanel.remove(colorRow);
			updateBlankRow();
			colorRowContainerPanel.getParent().validate();
			colorRowContainerPanel.repaint();
		}
	}

	/**
	 * Returns -1 when the component is null or has no parent.
	 */
	private int getComponentIndex(Component component) {
		if (component != null && component.getParent() != null) {
			Container source = component.getParent();
			for (int i = 0; i < source.getComponentCount(); i++)
				if (source.getComponent(i) == component)
					return i;
		}

		return -1;
	}

	// ensures there is always an empty row at the end
	private void updateBlankRow() {
		// Needs at least one row. Whitespace-only text counts as blank, so a new row is added only
		// when the last row has real content.
		int count = colorRowContainerPanel.getComponentCount();
		Container lastRow = (Container) colorRowContainerPanel
				.getComponent(count - 1);
		JTextField lastRowValue = (JTextField) lastRow.getComponent(1);
		if (!lastRowValue.getText().trim().isEmpty())
			addColorRow(count);
	}

	/**
	 * Resets the background first, clearing the red mark ok() sets on out-of-order rows. The
	 * trailing row always passes. Empty text also passes, since blank rows are skipped later.
	 * Anything else must parse as BigDecimal: "1e3" passes, "abc" turns the text red and sets the
	 * tooltip, with a popup only when notify is true.
	 */
	protected boolean checkCorrectValue(Container checkingColorRow,
			boolean notify) {
		JTextField textField = (JTextField) checkingColorRow.getComponent(1);
		textField.setBackground(UIManager.getColor("TextField.background"));

		if (checkingColorRow == colorRowContainerPanel
				.getComponent(colorRowContainerPanel.getComponentCount() - 1))
			return true;

		boolean correct = true;
		String message = null;
		try {
			String value = textField.getText().trim();
			if (!value.isEmpty())
				new BigDecimal(value);
		} catch (Exception ex) {
			ex.printStackTrace();
			correct = false;
			message = "Invalid number: " + textField.getText();
		}

		textField.setForeground(correct ? Color.BLACK : Color.RED);
		textField.setToolTipText(message);

		if (!correct && notify)
			JOptionPane.showMessageDialog(this, message, "Invalid Input",
					JOptionPane.WARNING_MESSAGE);

		return correct;
	}

	/**
	 * Returns null for a blank row; ok() skips such rows rather than rejecting them.
	 */
	private BigDecimal getRowValue(Container colorRow) {
		JTextField rowValue = (JTextField) colorRow.getComponent(1);
		if (rowValue.getText().trim().isEmpty())
			return null;

		return new BigDecimal(rowValue.getText().trim());
	}

	private Color3f getRowColor(Container colorRow) {
		return new Color3f(((ColorBox) colorRow.getComponent(0)).getColor());
	}

	/**
	 * Runs over every row except the trailing blank one. Each row is checked with a popup, blank
	 * rows are skipped, and values must strictly increase. With 0, 5, 5, the third row fails
	 * because compareTo returns 0, so it is painted red. BigDecimal.compareTo also treats 5 and
	 * 5.0 as equal duplicates.
	 */
	private void ok(boolean all) {
		List<ColorGradient> colorGradients = new ArrayList<ColorGradient>();

		BigDecimal maxValue = null;

		int count = colorRowContainerPanel.getComponentCount() - 1;
		for (int i = 0; i < count; i++) {
			Container colorRow = (Container) colorRowContainerPanel
					.getComponent(i);

			try {
				ColorGradient colorGradient = new ColorGradient();

				if (!checkCorrectValue(colorRow, true))
					return;

				colorGradient.value = getRowValue(colorRow);
				if (colorGradient.value == null)
					continue;

				colorGradient.color = getRowColor(colorRow);

				if (maxValue == null || maxValue.compareTo(colorGradient.value) < 0) {
					colorGradients.add(colorGradient);
					maxValue = colorGradient.value;
				} else {
					colorRow.getComponent(1).setBackground(Color.RED);
					JOptionPane
							.showMessageDialog(
									this,
									"Values must be unique and sorted in the increasing order.",
									"Invalid Input",
									JOptionPane.WARNING_MESSAGE);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(this,
						e.getMessage() != null ? e.getMessage() : e.toString(),
						"Invalid Input", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}

		// Separates the "all rows blank" case from the "only one stop" case so that each gets its
		// own message.
		if (colorGradients.isEmpty()) {
			JOptionPane.showMessageDialog(this,
					"Missing value!"
							+ "\nEach color must be associated with a numerical value.",
					"Invalid Input", JOptionPane.WARNING_MESSAGE);
			return;
		}

		if (colorGradients.size() < 2) {
			JOptionPane.showMessageDialog(this,
					"Not enough colors!"
							+ "\nAt least 2 colors and values are required.",
					"Invalid Input", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// OK updates only this dialog's attributes and redraws. All passes the same list to each
		// graph's attributes, refreshes each equation panel, then redraws once.
		if (!all) {
			drawAttributes.setColorGradientMulti(true);
			drawAttributes.setColorGradients(colorGradients);
			MainPanel.getInstance().draw(MainPanel.EVENT_KEYPRESS);
		} else {
			for (EquationPanel eqPanel : GraphManager.getInstance().getEqPanels()) {
				DrawAttributes tdrawAttributes = ((Graph) GraphManager.getInstance().get(
						eqPanel)).getDrawAttributes();
				tdrawAttributes.setColorGradientMulti(true);
				tdrawAttributes.setColorGradients(colorGradients);
				MainPanel.getInstance().updateEqPanel(eqPanel);
			}
			MainPanel.getInstance().draw(MainPanel.EVENT_SHEET);
		}

		// Reached only on success; every validation failure returns earlier and leaves the dialog
		// open for correction.
		dispose();
	}
}
