/*
 * Provides a 20x20 colour swatch that shows either one colour or, once given a gradient list,
 * equal-width vertical stripes. Clicking an enabled box opens a single modal colour chooser dialog
 * that every box shares. The static activeBox records which box was clicked, so the shared
 * ColorListener can write the chosen colour into that box's background when OK is pressed. The
 * chooser, dialog and listener are all static, and the dialog is built once with the owner of the
 * first box clicked.
 */
package soltevan.grapher.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.vecmath.Color3f;

import soltevan.calculator.util.Util;
import soltevan.grapher.math.ColorGradient;

public class ColorBox extends JPanel {

	private static final long serialVersionUID = 1L;

	private static ColorListener colorListener = new ColorListener();

	private static JColorChooser colorChooser;
	private static JDialog colorDialog = null;
	/**
	 * Set on every click before the dialog opens; ColorListener writes to whichever box this
	 * holds.
	 */
	private static ColorBox activeBox;
	private List<ColorGradient> colorGradients;
	private Component owner = null;

	static {
		// The chooser is created when the class loads; a failure is only printed and leaves it
		// null, so the click handler tries again.
		try {
			colorChooser = new JColorChooser();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ColorBox() {
		this(Util.getDialogOwner());
	}

	public ColorBox(Component owner) {
		this.owner = owner;
		initialize();
	}

	private void initialize() {
		this.setSize(20, 20);
		this.setOpaque(true);
		this.setMinimumSize(new Dimension(20, 20));
		this.setMaximumSize(new Dimension(20, 20));
		this.setBackground(Color.white);
		this.setPreferredSize(new Dimension(20, 20));
		this.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (ColorBox.this.isEnabled()) {
					Color c = ColorBox.this.getBackground();
					activeBox = ColorBox.this;
					if (colorChooser == null) {
						try {
							colorChooser = new JColorChooser();
						} catch (Exception ee) {
							ee.printStackTrace();
							Util.reportError("ColorChooser is unavailable. This problem can be fixed by upgrading your Java to v6.0 (or higher) or switching to a different theme (from View menu).");
							return;
						}
					}
					// Preloads the box's current colour, so the chooser opens showing it.
					colorChooser.setColor(c);
					// The dialog is built once, with this box's owner; every later box reuses it
					// with that same parent.
					if (colorDialog == null) {
						colorDialog = JColorChooser.createDialog(owner, "Select Color...", true, colorChooser, colorListener,
								null);
					}
					// The dialog is modal, so this call blocks until it closes.
					colorDialog.setVisible(true);
				}
			}
		});
	}

	public Color getColor() {
		return this.getBackground();
	}

	public void setColor(final Color3f color) {
		// Dropping the gradients makes paintComponent fall back to the plain background.
		this.colorGradients = null;
		// A null colour is shown as light gray. Otherwise each component must lie between 0.0 and
		// 1.0, or the Color constructor throws.
		if (color == null)
			this.setBackground(Color.LIGHT_GRAY);
		else
			this.setBackground(new Color(color.x, color.y, color.z));
	}

	/**
	 * used for displaying gradients
	 */
	public void setColorGradients(final List<ColorGradient> colorGradients) {
		this.colorGradients = colorGradients;
		// The background is cleared so the stripes, not a fill colour, define the look.
		this.setBackground(null);
		this.repaint();
	}

	public void paintComponent(final Graphics g) {
		if (colorGradients != null && !colorGradients.isEmpty()) {
			final int width = this.getPreferredSize().width;
			final int height = this.getPreferredSize().height;
			// Integer stripe width taken from the preferred size: a width of 20 with 3 gradients
			// gives w = 6 and stripes at x = 0, 6 and 12, so the last 2 pixels are not painted.
			final int w = width / colorGradients.size();
			for (int i = 0; i < colorGradients.size(); i++) {
				g.setColor(colorGradients.get(i).color.get());
				g.fillRect(i * w, 0, w, height);
			}
		} else
			super.paintComponent(g);
	}

	private static class ColorListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Color color = colorChooser.getColor();
			if (color == null) {
				return;
			}
			activeBox.setBackground(color);
		}
	}

}
