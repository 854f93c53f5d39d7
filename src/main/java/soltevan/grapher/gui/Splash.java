package soltevan.grapher.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

import soltevan.calculator.gui.SplashInterface;
import soltevan.calculator.util.License;

public class Splash extends JWindow implements SplashInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static Splash instance;

	private JPanel jContentPane = null;

	private JLabel imageLabel = null;

	private JPanel jPanel = null;

	private JProgressBar jProgressBar = null;

	private JLabel versionLabel = null;

	private JLabel editionLabel = null;

	private JLabel copyRightLabel = null;

	public static Splash getInstance() {
		if (instance == null)
			instance = new Splash();
		return instance;
	}

	private Splash() {
		super();
		initialize();

		// Centers the window using the size set in initialize, so initialize must run first.
		Dimension scrsize = Toolkit.getDefaultToolkit().getScreenSize();
		this.setLocation((scrsize.width - this.getWidth()) / 2,
				(scrsize.height - this.getHeight()) / 2);

		// The edition label stays hidden until initLicenseDisplay has filled it in.
		editionLabel.setVisible(false);
	}

	public void initLicenseDisplay() {
		License.updateEditionLabel(editionLabel);
		versionLabel.setText(License.version().toString());
		copyRightLabel.setText("Copyright (c) 2007-2016 Example Company - Alex Sample");
		editionLabel.setVisible(true);
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// The 243 pixel height leaves room below the 224 pixel image for the progress bar.
		this.setSize(400, 243);
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			imageLabel = new JLabel();
			// The image label is built here but added to jPanel inside getJPanel, which is why it
			// must exist before that call.
			imageLabel.setBounds(new Rectangle(0, 0, 400, 224));
			imageLabel.setIcon(new ImageIcon(getClass().getResource(
					"/soltevan/grapher/icons/front.png")));
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), BorderLayout.CENTER);
			jContentPane.add(getProgressBar(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			editionLabel = new JLabel();
			editionLabel.setBounds(new Rectangle(3, 121, 395, 16));
			editionLabel.setForeground(new Color(0, 102, 0));
			editionLabel.setHorizontalAlignment(SwingConstants.CENTER);
			editionLabel.setText("Standard Edition");
			editionLabel.setFont(new Font("Dialog", Font.BOLD, 12));
			editionLabel.setVisible(false);

			copyRightLabel = new JLabel();
			copyRightLabel.setBounds(new Rectangle(6, 204, 386, 17));
			copyRightLabel.setForeground(Color.cyan);
			copyRightLabel.setHorizontalAlignment(SwingConstants.CENTER);
			copyRightLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			copyRightLabel
					.setText("Copyright (c) 2009 Example Company - Alex Sample");
			versionLabel = new JLabel();
			versionLabel.setBounds(new Rectangle(4, 180, 391, 24));
			versionLabel.setFont(new Font("Dialog", Font.BOLD, 12));
			versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
			versionLabel.setForeground(Color.magenta);
			versionLabel.setText("3.1");
			jPanel = new JPanel();
			// A null layout places each label at its absolute bounds over the picture.
			jPanel.setLayout(null);
			jPanel.add(editionLabel, null);
			jPanel.add(versionLabel, null);
			jPanel.add(copyRightLabel, null);
			// Added last so it has the highest child index; Swing paints higher indices
			// underneath, which keeps the text labels visible on top of the image.
			jPanel.add(imageLabel, null);

		}
		return jPanel;
	}

	/**
	 * This method initializes jProgressBar
	 * 
	 * @return javax.swing.JProgressBar
	 */
	private JProgressBar getProgressBar() {
		if (jProgressBar == null) {
			jProgressBar = new JProgressBar();
			jProgressBar.setValue(0);
			jProgressBar.setStringPainted(true);
		}
		return jProgressBar;
	}

	/**
	 * @see soltevan.calculator.gui.SplashInterface#progress(java.lang.String)
	 */
	public void progress(String string) {
		// Each call adds 20, so five calls reach 100 on the default 0 to 100 range; further calls
		// are clamped at the maximum by the bar's model.
		jProgressBar.setValue(jProgressBar.getValue() + 20);
		jProgressBar.setString(string);
	}

}
