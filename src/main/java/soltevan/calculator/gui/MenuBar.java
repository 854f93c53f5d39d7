/*
 * Builds the calculator window's menu bar and turns menu choices into calls on the main panel, the
 * current equation panel, the license helpers and the settings utilities. The constructor adds the
 * top-level menus through lazy getters, which create a component on the first call and return the
 * cached one afterwards. It then sets the visibility of the purchase-related items for the current
 * edition and publishes itself as the static instance. Theme choices are not applied here; they
 * are announced as "LookAndFeel" property changes on this menu bar for outside listeners. The
 * About and serial dialogs are parented on the frame passed in.
 */
package soltevan.calculator.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import soltevan.calculator.MainPanel;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

/**
 * Subclasses JMenuBar so it can be set on the frame directly, and so the theme items can use
 * firePropertyChange, which is a protected JComponent method.
 */
public class MenuBar extends JMenuBar
{
	private static final long serialVersionUID = 1L;
	/**
	 * Set only as the last step of the constructor. It stays null until a MenuBar has been fully
	 * built, and a later construction replaces it.
	 */
	private static MenuBar instance = null;
	/**
	 * Owner frame for the dialogs. It may be null at construction, in which case getJFrame creates
	 * a fresh frame on first use.
	 */
	private JFrame jFrame;
	private MainPanel mainPanel = null;
	/**
	 * Created on the first call to showSerialDialog and reused afterwards, so each later opening
	 * shows the same dialog object.
	 */
	private SerialDialog serialDialog = null;
	/**
	 * Unlike most fields here, this is replaced every time the About dialog is shown rather than
	 * cached.
	 */
	private JDialog aboutDialog = null;
	private JMenu fileMenu = null;
	private JMenu editMenu = null;
	private JMenu helpMenu = null;
	private JMenuItem exitMenuItem = null;
	private JMenuItem aboutMenuItem = null;
	private JMenuItem cutMenuItem = null;
	private JMenuItem copyMenuItem = null;
	private JMenuItem pasteMenuItem = null;
	private JMenuItem saveMenuItem = null;
	private JMenuItem helpMenuItem = null;
	private JMenuItem productMenuItem = null;
	private JMenuItem contactMenuItem = null;
	private JMenuItem newMenuItem = null;
	private JMenuItem openMenuItem = null;
	private JMenuItem saveAsMenuItem = null;
	private JMenuItem addEquationMenuItem = null;
	private JMenuItem removeEquationMenuItem = null;
	private JMenu purchaseMenu = null;
	private JMenuItem purchaseMenuItem = null;
	private JMenu viewMenu = null;
	private JRadioButtonMenuItem keypadRadioButtonMenuItem = null;
	private JRadioButtonMenuItem decimalFormatRadioButtonMenuItem = null;
	private JMenuItem facebookMenuItem = null;
	private JMenuItem resetMenuItem = null;
	private JRadioButtonMenuItem systemThemeMenuItem = null;
	private JRadioButtonMenuItem oceanThemeMenuItem = null;
	private JRadioButtonMenuItem quaquaThemeMenuItem = null;
	private JMenuItem serialMenuItem = null;
	private JPanel aboutContentPane = null;
	private JLabel productNameLabel = null;
	private JLabel versionLabel = null;
	private JLabel websiteLabel = null;
	private JLabel copyrightLabel = null;
	private JLabel editionLabel = null;
	private JLabel spacerLabel = null;
	/**
	 * Created once and then reused by every later About dialog, so its text is the serial number
	 * Config held when About was first opened.
	 */
	private JTextField serialTextField = null;
	private JMenuItem errorMenuItem = null;
	private JRadioButtonMenuItem libraryRadioButtonMenuItem = null;
	private JRadioButtonMenuItem settingsRadioButtonMenuItem = null;
	private JMenu insertMenu = null;
	private JMenuItem equationMenuItem = null;
	private JMenuItem emptyMenuItem = null;
	/**
	 * The next two items are also used directly by updatePurchaseMenus, so they must exist before
	 * that method runs.
	 */
	private JMenuItem serialHelpMenuItem;
	private JMenuItem upgradeMenuItem;
	private JMenuItem whatsNewMenuItem;
	
	/**
	 * Returns null if called before any MenuBar constructor has finished.
	 */
	public static MenuBar getInstance()
	{
		return instance;
	}

	/**
	 * The order matters: initialize builds purchaseMenu and upgradeMenuItem, and
	 * updatePurchaseMenus dereferences both fields without going through their getters. Swapping
	 * the two calls would throw a NullPointerException.
	 */
	public MenuBar(JFrame jFrame, MainPanel mainPanel)
	{
		this.jFrame = jFrame;
		this.mainPanel = mainPanel;
		
		initialize();
		updatePurchaseMenus();
		instance = this;
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize()
	{
		// Menus appear left to right in the order added. The Insert menu sits between Edit and
		// View only when License.isSMC() is true, and Purchase always comes last.
		add(getFileMenu());
		add(getEditMenu());
		if (License.isSMC()) 
			add(getInsertMenu());
		add(getViewMenu());
		add(getHelpMenu());
		add(getPurchaseMenu());
	}

	/**
	 * This method initializes fileMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	protected JMenu getFileMenu()
	{
		if (fileMenu == null)
		{
			// The five File items are added in order, with no separators between them.
			fileMenu = new JMenu();
			fileMenu.setText("File");
			fileMenu.add(getNewMenuItem());
			fileMenu.add(getOpenMenuItem());
			fileMenu.add(getSaveMenuItem());
			fileMenu.add(getSaveAsMenuItem());
			fileMenu.add(getExitMenuItem());
		}
		return fileMenu;
	}

	/**
	 * This method initializes editMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	protected JMenu getEditMenu()
	{
		if (editMenu == null)
		{
			editMenu = new JMenu();
			editMenu.setText("Edit");
			editMenu.setVisible(true);
			// Separators split the Edit menu into three groups: equation add/remove, clipboard
			// actions, and the settings reset.
			editMenu.add(getAddEquationMenuItem());
			editMenu.add(getRemoveEquationMenuItem());
			editMenu.addSeparator();
			editMenu.add(getCutMenuItem());
			editMenu.add(getCopyMenuItem());
			editMenu.add(getPasteMenuItem());
			editMenu.addSeparator();
			editMenu.add(getResetMenuItem());
		}
		return editMenu;
	}

	/**
	 * This method initializes helpMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	public JMenu getHelpMenu()
	{
		if (helpMenu == null)
		{
			helpMenu = new JMenu();
			helpMenu.setText("Help");
			// Two separators set the upgrade and serial entries apart, with About alone at the
			// bottom.
			helpMenu.add(getWhatsNewMenuItem());
			helpMenu.add(getHelpMenuItem());
			helpMenu.add(getProductMenuItem());
			helpMenu.add(getFacebookMenuItem());
			helpMenu.add(getErrorMenuItem());
			helpMenu.add(getContactMenuItem());
			helpMenu.addSeparator();
			helpMenu.add(getUpgradeMenuItem());
			helpMenu.add(getSerialHelpMenuItem());
			helpMenu.addSeparator();
			helpMenu.add(getAboutMenuItem());
		}
		return helpMenu;
	}

	/**
	 * This method initializes exitMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getExitMenuItem()
	{
		if (exitMenuItem == null)
		{
			exitMenuItem = new JMenuItem();
			exitMenuItem.setText("Exit");
			exitMenuItem.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Exiting is delegated entirely to the main panel; this menu bar does not
					// close the frame itself.
					mainPanel.exit();
				}
			});
		}
		return exitMenuItem;
	}

	/**
	 * This method initializes aboutMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAboutMenuItem()
	{
		if (aboutMenuItem == null)
		{
			aboutMenuItem = new JMenuItem();
			aboutMenuItem.setText("About");
			aboutMenuItem.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					showAbout();
				}
			});
		}
		return aboutMenuItem;
	}

	/**
	 * This method initializes cutMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getCutMenuItem()
	{
		if (cutMenuItem == null)
		{
			cutMenuItem = new JMenuItem();
			cutMenuItem.setText("Cut");
			// The platform menu shortcut mask makes this Ctrl+X on most systems and the command
			// key on systems that use it for menu shortcuts. Copy, paste and save use the same
			// mask.
			cutMenuItem
					.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,	Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			cutMenuItem.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Acts on whichever equation panel FunctionManager reports as current when the
					// item fires, not on the component that has keyboard focus.
					FunctionManager.getInstance().getCurrentEqPanel()
							.getEqTextField().cut();
				}
			});
		}
		return cutMenuItem;
	}

	/**
	 * This method initializes copyMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getCopyMenuItem()
	{
		if (copyMenuItem == null)
		{
			copyMenuItem = new JMenuItem();
			copyMenuItem.setText("Copy");
			copyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			copyMenuItem.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Like cut, this goes through the current equation panel's text field, so it
					// copies that field's selection.
					FunctionManager.getInstance().getCurrentEqPanel().getEqTextField().copy();
				}
			});
		}
		return copyMenuItem;
	}

	/**
	 * This method initializes pasteMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */	
	private JMenuItem getPasteMenuItem()
	{
		if (pasteMenuItem == null)
		{
			pasteMenuItem = new JMenuItem();
			pasteMenuItem.setText("Paste");
			pasteMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			pasteMenuItem.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Pastes into the current equation panel's text field at the time of the
					// click.
					FunctionManager.getInstance().getCurrentEqPanel().getEqTextField()
							.paste();
				}
			});
		}
		return pasteMenuItem;
	}

	/**
	 * This method initializes saveMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getSaveMenuItem()
	{
		if (saveMenuItem == null)
		{
			saveMenuItem = new JMenuItem();
			saveMenuItem.setText("Save");
			saveMenuItem
					.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,	Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			saveMenuItem.setIcon(new ImageIcon(getClass().getResource(
					"/soltevan/calculator/icons/save.gif")));
			saveMenuItem.setVisible(true);
			saveMenuItem.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Passing false asks for a plain save; the Save As item passes true instead.
					mainPanel.saveFile(false);
				}
			});
		}
		return saveMenuItem;
	}

	/**
	 * This method initializes viewMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getViewMenu()
	{
		if (viewMenu == null)
		{
			viewMenu = new JMenu();
			viewMenu.setText("View");
			// The four panel items get their own ButtonGroup, so picking one of them does not
			// deselect the theme chosen in the second group.
			addViewMenuItems(viewMenu, new ButtonGroup());
			viewMenu.addSeparator();
			ButtonGroup themeGroup = new ButtonGroup();
			// The theme items form a separate exclusive group below the separator. The third item
			// is added to the group even when it is hidden.
			for (JRadioButtonMenuItem item : new JRadioButtonMenuItem[] { getSystemThemeMenuItem(), getOceanThemeMenuItem(), getQuaquaThemeMenuItem() })
			{
				viewMenu.add(item);
				themeGroup.add(item);
			}
		}
		return viewMenu;
	}
	
	/**
	 * Adds the four panel-selection items to the given menu and makes them mutually exclusive
	 * through the given group. Because the getters return cached items, adding them to a second
	 * menu moves them there, since a Swing component has only one parent.
	 */
	protected void addViewMenuItems(JMenu menu, ButtonGroup buttonGroup)
	{
		menu.add(getKeypadRadioButtonMenuItem());
		menu.add(getLibraryRadioButtonMenuItem());
		menu.add(getDecimalFormatRadioButtonMenuItem());
		menu.add(getSettingsRadioButtonMenuItem());
		buttonGroup.add(getKeypadRadioButtonMenuItem());
		buttonGroup.add(getLibraryRadioButtonMenuItem());
		buttonGroup.add(getDecimalFormatRadioButtonMenuItem());
		buttonGroup.add(getSettingsRadioButtonMenuItem());
	}
	
	/**
	 * This method initializes keypadRadioButtonMenuItem
	 * 
	 * @return javax.swing.JRadioButtonMenuItem
	 */
	public JRadioButtonMenuItem getKeypadRadioButtonMenuItem()
	{
		if (keypadRadioButtonMenuItem == null)
		{
			keypadRadioButtonMenuItem = new JRadioButtonMenuItem();
			keypadRadioButtonMenuItem.setIcon(new ImageIcon(getClass()
					.getResource("/soltevan/calculator/icons/keypad.gif")));
			// Keypad starts selected to match the panel shown by default. Selection here is only
			// visual; nothing is fired by this call.
			keypadRadioButtonMenuItem.setSelected(true);
			keypadRadioButtonMenuItem.setText("Keypad");
			keypadRadioButtonMenuItem
					.addActionListener(new java.awt.event.ActionListener()
					{

						public void actionPerformed(java.awt.event.ActionEvent e)
						{
							// Each panel item passes a fixed index to mainPanel.showDialog: keypad
							// 0, library 1, precision and decimal 2, settings 3.
							mainPanel.showDialog(0);
						}
					});
		}
		return keypadRadioButtonMenuItem;
	}

	/**
	 * This method initializes decimalFormatRadioButtonMenuItem
	 * 
	 * @return javax.swing.JRadioButtonMenuItem
	 */	
	public JRadioButtonMenuItem getDecimalFormatRadioButtonMenuItem()
	{
		if (decimalFormatRadioButtonMenuItem == null)
		{
			decimalFormatRadioButtonMenuItem = new JRadioButtonMenuItem();
			decimalFormatRadioButtonMenuItem
					.setIcon(new ImageIcon(getClass().getResource(
							"/soltevan/calculator/icons/decimal.gif")));
			decimalFormatRadioButtonMenuItem
					.setText("Precision & Decimal Settings");
			decimalFormatRadioButtonMenuItem
					.addActionListener(new java.awt.event.ActionListener()
					{

						public void actionPerformed(java.awt.event.ActionEvent e)
						{
							// Index 2 matches this item's third position in addViewMenuItems.
							mainPanel.showDialog(2);
						}
					});
		}
		return decimalFormatRadioButtonMenuItem;
	}

	/**
	 * This method initializes facebookMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getFacebookMenuItem()
	{
		if (facebookMenuItem == null)
		{
			facebookMenuItem = new JMenuItem();
			facebookMenuItem.setText("Facebook...");
			facebookMenuItem.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/facebook.png")));
			facebookMenuItem.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// The help-menu link items only delegate to License, which decides what to
					// open.
					License.showFacebook();
				}
			});
		}
		return facebookMenuItem;
	}	
	
	/**
	 * This method initializes resetMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getResetMenuItem()
	{
		if (resetMenuItem == null)
		{
			resetMenuItem = new JMenuItem();
			resetMenuItem.setText("Reset All Settings...");
			resetMenuItem.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// The reset behaviour, including any confirmation implied by the ellipsis in
					// the label, lives entirely in Util.resetAllSettings.
					Util.resetAllSettings();
				}
			});
		}
		return resetMenuItem;
	}

	/**
	 * This method initializes systemThemeMenuItem
	 * 
	 * @return javax.swing.JRadioButtonMenuItem
	 */
	public JRadioButtonMenuItem getSystemThemeMenuItem()
	{
		if (systemThemeMenuItem == null)
		{
			systemThemeMenuItem = new JRadioButtonMenuItem();
			systemThemeMenuItem.setText("System Theme");
			// The initial selection comes from the stored look-and-feel code: 0 for this item, 1
			// for Ocean, 2 for the third theme. It is set before the listener is attached, so
			// restoring the saved choice fires no event.
			systemThemeMenuItem.setSelected(Config.getInstance().getLookAndFeel() == 0);
			systemThemeMenuItem.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					// Only the SELECTED half of a change is acted on. When the user switches from
					// Ocean to System, Ocean's DESELECTED event is ignored and System fires
					// "LookAndFeel" with old -1 and new 0.
					if (e.getStateChange() == ItemEvent.SELECTED)
					{						
						// The old value is always -1, which never equals a real code of 0 to 2.
						// The property change is therefore never suppressed as a no-op, even when
						// the chosen code equals the stored one.
						MenuBar.this.firePropertyChange("LookAndFeel", -1, 0);
					}
				}
			});
		}
		return systemThemeMenuItem;
	}

	/**
	 * This method initializes oceanThemeMenuItem
	 * 
	 * @return javax.swing.JRadioButtonMenuItem
	 */
	public JRadioButtonMenuItem getOceanThemeMenuItem()
	{
		if (oceanThemeMenuItem == null)
		{
			oceanThemeMenuItem = new JRadioButtonMenuItem();
			oceanThemeMenuItem.setText("Ocean Theme");
			oceanThemeMenuItem.setSelected(Config.getInstance().getLookAndFeel() == 1);
			oceanThemeMenuItem.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
					{						
						// Announces code 1. Applying and saving the look and feel is left to
						// whoever listens for "LookAndFeel" on this menu bar.
						MenuBar.this.firePropertyChange("LookAndFeel", -1, 1);
					}
				}
			});
		}
		return oceanThemeMenuItem;
	}
	
	/**
	 * This method initializes quaquaThemeMenuItem
	 * 
	 * @return javax.swing.JRadioButtonMenuItem
	 */
	public JRadioButtonMenuItem getQuaquaThemeMenuItem()
	{
		if (quaquaThemeMenuItem == null)
		{
			quaquaThemeMenuItem = new JRadioButtonMenuItem();
			quaquaThemeMenuItem.setText("Mac OS Theme");
			// Shown only when License.isMacOS() is true. It is still built and still reflects a
			// stored code of 2 on other systems.
			quaquaThemeMenuItem.setVisible(License.isMacOS());
			quaquaThemeMenuItem.setSelected(Config.getInstance().getLookAndFeel() == 2);
			quaquaThemeMenuItem.addItemListener(new java.awt.event.ItemListener()
			{
				public void itemStateChanged(java.awt.event.ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
					{						
						// Announces code 2 for this theme.
						MenuBar.this.firePropertyChange("LookAndFeel", -1, 2);
					}
				}
			});
		}
		return quaquaThemeMenuItem;
	}

	
	/**
	 * This method initializes serialMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getSerialMenuItem()
	{
		if (serialMenuItem == null)
		{
			serialMenuItem = new JMenuItem();
			serialMenuItem.setText("Enter Serial Number...");
			serialMenuItem.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Passing false is also what the help menu's serial item does. Other callers
					// of showSerialDialog may pass true.
					showSerialDialog(false);
				}
			});
		}
		return serialMenuItem;
	}

	/**
	 * This method initializes SerialDialog
	 * 
	 * @return SerialDialog
	 */
	private SerialDialog getSerialDialog()
	{
		if (serialDialog == null)
			serialDialog = new SerialDialog(getJFrame());
		return serialDialog;
	}

	/**
	 * This method initializes helpMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getHelpMenuItem()
	{
		if (helpMenuItem == null)
		{
			helpMenuItem = new JMenuItem();
			helpMenuItem.setText("Help...");
			helpMenuItem.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					License.showHelp();
				}
			});
		}
		return helpMenuItem;
	}

	/**
	 * This method initializes productMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getProductMenuItem()
	{
		if (productMenuItem == null)
		{
			productMenuItem = new JMenuItem();
			productMenuItem.setText("Product Homepage...");
			productMenuItem.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Product page, help, contact and what's-new links are all opened by License,
					// not by this class.
					License.showProductPage();
				}
			});
		}
		return productMenuItem;
	}

	/**
	 * This method initializes contactMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getContactMenuItem()
	{
		if (contactMenuItem == null)
		{
			contactMenuItem = new JMenuItem();
			contactMenuItem.setText("Contact us...");
			contactMenuItem.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					License.showContact();
				}
			});
		}
		return contactMenuItem;
	}

	/**
	 * This method initializes newMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getNewMenuItem()
	{
		if (newMenuItem == null)
		{
			newMenuItem = new JMenuItem();
			newMenuItem.setText("New");
			newMenuItem.setIcon(new ImageIcon(getClass().getResource(
					"/soltevan/calculator/icons/new.gif")));
			newMenuItem.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Creating, opening and saving files are all carried out by the main panel.
					mainPanel.newFile();
				}
			});
		}
		return newMenuItem;
	}

	/**
	 * This method initializes openMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getOpenMenuItem()
	{
		if (openMenuItem == null)
		{
			openMenuItem = new JMenuItem();
			openMenuItem.setText("Open...");
			openMenuItem.setIcon(new ImageIcon(getClass().getResource(
					"/soltevan/calculator/icons/open.gif")));
			openMenuItem.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					mainPanel.openFile();
				}
			});
		}
		return openMenuItem;
	}

	/**
	 * This method initializes saveAsMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getSaveAsMenuItem()
	{
		if (saveAsMenuItem == null)
		{
			saveAsMenuItem = new JMenuItem();
			saveAsMenuItem.setText("Save As...");
			saveAsMenuItem.setIcon(new ImageIcon(getClass().getResource(
					"/soltevan/calculator/icons/save.gif")));
			saveAsMenuItem.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					mainPanel.saveFile(true);
				}
			});
		}
		return saveAsMenuItem;
	}

	/**
	 * This method initializes addEquationMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getAddEquationMenuItem()
	{
		if (addEquationMenuItem == null)
		{
			addEquationMenuItem = new JMenuItem();
			addEquationMenuItem.setText("Insert Equation");
			addEquationMenuItem.setIcon(new ImageIcon(getClass().getResource(
					"/soltevan/calculator/icons/add.gif")));
			addEquationMenuItem
					.addActionListener(new java.awt.event.ActionListener()
					{
						public void actionPerformed(java.awt.event.ActionEvent e)
						{
							// Inserts a blank equation. When the main panel refuses by throwing
							// LimitedVersionException, the handler simply does nothing more.
							try { mainPanel.insertEquation("", false, null, true);}
							catch (LimitedVersionException e1) {}
						}
					});
		}
		return addEquationMenuItem;
	}

	/**
	 * This method initializes removeEquationMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getRemoveEquationMenuItem()
	{
		if (removeEquationMenuItem == null)
		{
			removeEquationMenuItem = new JMenuItem();
			removeEquationMenuItem.setText("Remove Equation");
			removeEquationMenuItem.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/delete.gif")));
			removeEquationMenuItem.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Which equation is removed is decided by the main panel.
					mainPanel.removeEquation();
				}
			});
		}
		return removeEquationMenuItem;
	}

	/**
	 * This method initializes purchaseMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	public JMenu getPurchaseMenu()
	{
		if (purchaseMenu == null)
		{
			purchaseMenu = new JMenu();
			purchaseMenu.setText("Purchase / Activate");
			// The menu and its purchase item use a green foreground (RGB 0, 153, 0) to stand out
			// from the other menus.
			purchaseMenu.setForeground(new Color(0, 153, 0));
			purchaseMenu.add(getPurchaseMenuItem());
			// The serial item here and the one in the help menu both open the same serial dialog
			// with showLaunchWeb false.
			purchaseMenu.add(getSerialMenuItem());
		}
		return purchaseMenu;
	}

	/**
	 * This method initializes purchaseMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getPurchaseMenuItem()
	{
		if (purchaseMenuItem == null)
		{
			purchaseMenuItem = new JMenuItem();
			purchaseMenuItem.setText("Purchase...");
			purchaseMenuItem.setForeground(new Color(0, 153, 0));
			purchaseMenuItem.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// The upgrade item in the help menu calls the same License.purchase method.
					License.purchase();
				}
			});
		}
		return purchaseMenuItem;
	}

	/**
	 * This method initializes the aboutDialog
	 * 
	 * @return javax.swing.JDialog
	 */
	private JDialog getAboutDialog()
	{
		// Builds a new modal dialog on every call, owned by the frame from getJFrame. That call is
		// what guarantees jFrame is non-null before showAbout reads its location.
		aboutDialog = new JDialog(getJFrame(), true);
		aboutDialog.setTitle("About");
		aboutDialog.setSize(new Dimension(456, 144));
		aboutDialog.setResizable(false);
		// The content pane is rebuilt here as well, so the product name, version and edition
		// labels are read fresh each time About opens.
		aboutDialog.setContentPane(getAboutContentPane());
		return aboutDialog;
	}

	/**
	 * This method initializes the about ContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getAboutContentPane()
	{
		spacerLabel = new JLabel();
		spacerLabel.setText("   ");
		editionLabel = new JLabel();
		// "Free Edition" in red is only the default. License.updateEditionLabel runs later and may
		// change it before the label is added.
		editionLabel.setText("Free Edition");
		editionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		editionLabel.setForeground(Color.red);
		// A maximum width of 1000 lets BoxLayout stretch each label across the dialog so centred
		// text is centred in the window. The height of 16 stops the labels from growing
		// vertically.
		editionLabel.setMaximumSize(new Dimension(1000, 16));
		copyrightLabel = new JLabel();
		copyrightLabel.setText("Copyright (c) 2007-2016 - Acme Software - Jane Doe");
		copyrightLabel.setHorizontalAlignment(SwingConstants.CENTER);
		copyrightLabel.setMaximumSize(new Dimension(1000, 16));
		websiteLabel = new JLabel();
		websiteLabel.setText("www.acme-software.example");
		websiteLabel.setHorizontalAlignment(SwingConstants.CENTER);
		websiteLabel.setMaximumSize(new Dimension(1000, 16));
		versionLabel = new JLabel();
		versionLabel.setText("Version " + License.version());
		versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
		versionLabel.setMaximumSize(new Dimension(1000, 16));
		productNameLabel = new JLabel();
		productNameLabel.setText(License.productName());
		productNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		productNameLabel.setMaximumSize(new Dimension(1000, 16));
		aboutContentPane = new JPanel();
		aboutContentPane.setLayout(new BoxLayout(aboutContentPane, BoxLayout.Y_AXIS));
		aboutContentPane.add(productNameLabel, null);
		aboutContentPane.add(versionLabel, null);
		// The serial field is shared across About dialogs, so adding it here moves it from any
		// earlier pane into this one.
		aboutContentPane.add(getSerialTextField(), null);
		License.updateEditionLabel(editionLabel);
		aboutContentPane.add(editionLabel, null);
		aboutContentPane.add(spacerLabel, null);
		aboutContentPane.add(websiteLabel, null);
		aboutContentPane.add(copyrightLabel, null);
		return aboutContentPane;
	}

	/**
	 * This method initializes jFrame
	 * 
	 * @return javax.swing.JFrame
	 */
	private JFrame getJFrame()
	{
		// Without an owner frame, dialogs get a new, never-shown JFrame as their parent. It is
		// cached so later dialogs reuse it.
		if (jFrame == null)
			jFrame = new JFrame();
		return jFrame;
	}

	/**
	 * This method initializes the serialTextField
	 * 
	 * @return javax.swing.JTextField
	 */
	private JTextField getSerialTextField()
	{
		if (serialTextField == null)
		{
			serialTextField = new JTextField();
			// Read-only so the stored serial can be selected and copied from the About dialog but
			// not edited there.
			serialTextField.setEditable(false);
			serialTextField.setHorizontalAlignment(SwingConstants.CENTER);
			serialTextField.setText(Config.getInstance().getSerialNumber());
		}
		return serialTextField;
	}

	/**
	 * This method initializes the errorMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getErrorMenuItem()
	{
		if (errorMenuItem == null)
		{
			errorMenuItem = new JMenuItem("Send Error Log...");
			errorMenuItem.addActionListener(new java.awt.event.ActionListener()
			{

				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					// Collecting and sending the log is done entirely by Util.
					Util.sendErrorLog();
				}
			});
		}
		return errorMenuItem;
	}

	/**
	 * This method initializes the libraryRadioButtonMenuItem
	 * 
	 * @return javax.swing.JRadioButtonMenuItem
	 */
	public JRadioButtonMenuItem getLibraryRadioButtonMenuItem()
	{
		if (libraryRadioButtonMenuItem == null)
		{
			libraryRadioButtonMenuItem = new JRadioButtonMenuItem();
			libraryRadioButtonMenuItem.setText("Function Library");
			libraryRadioButtonMenuItem.setIcon(new ImageIcon(getClass()
					.getResource("/soltevan/calculator/icons/library.gif")));
			libraryRadioButtonMenuItem
					.addActionListener(new java.awt.event.ActionListener()
					{
						public void actionPerformed(java.awt.event.ActionEvent e)
						{
							mainPanel.showDialog(1);
						}
					});
		}
		return libraryRadioButtonMenuItem;
	}

	/**
	 * This method initializes the settingsRadioButtonMenuItem
	 * 
	 * @return javax.swing.JRadioButtonMenuItem
	 */
	public JRadioButtonMenuItem getSettingsRadioButtonMenuItem()
	{
		if (settingsRadioButtonMenuItem == null)
		{
			settingsRadioButtonMenuItem = new JRadioButtonMenuItem();
			settingsRadioButtonMenuItem.setText("Settings");
			settingsRadioButtonMenuItem.setIcon(new ImageIcon(getClass()
					.getResource("/soltevan/calculator/icons/settings.gif")));
			settingsRadioButtonMenuItem
					.addActionListener(new java.awt.event.ActionListener()
					{
						public void actionPerformed(java.awt.event.ActionEvent e)
						{
							mainPanel.showDialog(3);
						}
					});
		}
		return settingsRadioButtonMenuItem;
	}

	/**
	 * This method initializes insertMenu
	 * 
	 * @return javax.swing.JMenu
	 */
	private JMenu getInsertMenu()
	{
		if (insertMenu == null)
		{
			insertMenu = new JMenu();
			insertMenu.setText("Insert");
			insertMenu.add(getEmptyMenuItem());
			insertMenu.add(getEquationMenuItem());
		}
		return insertMenu;
	}

	/**
	 * This method initializes equationMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getEquationMenuItem()
	{
		if (equationMenuItem == null)
		{
			equationMenuItem = new JMenuItem();
			equationMenuItem.setText("Solve Equation...");
			equationMenuItem
					.addActionListener(new java.awt.event.ActionListener()
					{

						public void actionPerformed(java.awt.event.ActionEvent e)
						{
							// The equation dialog's init runs even when the insert throws
							// LimitedVersionException, because the catch block is empty and
							// execution continues.
							try { mainPanel.insertEquation("", false, null, true); }
							catch (LimitedVersionException e1) {}
							mainPanel.getNewEquationDialog().init();
						}
					});
		}
		return equationMenuItem;
	}

	/**
	 * This method initializes emptyMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getEmptyMenuItem()
	{
		if (emptyMenuItem == null)
		{
			emptyMenuItem = new JMenuItem();
			emptyMenuItem.setText("Empty Expression");
			emptyMenuItem
					.addActionListener(new java.awt.event.ActionListener()
					{

						public void actionPerformed(java.awt.event.ActionEvent e)
						{
							// This item performs the same blank insert as Insert Equation in the
							// Edit menu, but does not open the equation dialog.
							try { mainPanel.insertEquation("", false, null, true); }
							catch (LimitedVersionException e1) {}
						}
					});
		}
		return emptyMenuItem;
	}

	public void showAbout()
	{
		JDialog aboutDialog = getAboutDialog();
		// pack resizes the dialog to its preferred size after the fixed size set when it was
		// built.
		aboutDialog.pack();
		// The dialog is placed 20 pixels right of and below the frame's top-left corner. For
		// example, a frame at (100, 50) puts the dialog at (120, 70).
		java.awt.Point loc = jFrame.getLocation();
		loc.translate(20, 20);
		aboutDialog.setLocation(loc);
		// The dialog is modal, so this call blocks until the user closes it. Only then does
		// dispose release it, and the next call builds a fresh one.
		aboutDialog.setVisible(true);
		aboutDialog.dispose();
	}
	
	public void showSerialDialog(boolean showLaunchWeb)
	{
		// init runs before every showing, resetting the dialog with an empty string and the given
		// flag, because the dialog object is reused.
		getSerialDialog().init("", showLaunchWeb);
		getSerialDialog().setVisible(true);
	}
	
	/**
	 * This method initializes the serialHelpMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getSerialHelpMenuItem()
	{
		if (serialHelpMenuItem == null)
		{
			serialHelpMenuItem = new JMenuItem("Enter Serial Number...");
			serialHelpMenuItem.addActionListener(
					new java.awt.event.ActionListener()
					{

						public void actionPerformed(java.awt.event.ActionEvent e)
						{
							showSerialDialog(false);
						}
					});
		}
		return serialHelpMenuItem;
	}
	
	/**
	 * This method initializes the upgradeMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getUpgradeMenuItem()
	{
		if (upgradeMenuItem == null)
		{
			// The label offers an upgrade to the professional edition, but the handler goes to the
			// same License.purchase call as the Purchase item.
			upgradeMenuItem = new JMenuItem("Upgrade to Professional Edition...");
			upgradeMenuItem.addActionListener(
					new java.awt.event.ActionListener()
					{
						public void actionPerformed(java.awt.event.ActionEvent e)
						{
							License.purchase();
						}
					});
		}
		return upgradeMenuItem;
	}


	/**
	 * The purchase menu is visible only in the free edition. The upgrade item is hidden in both
	 * the free and the professional edition and is otherwise left as it is; nothing here makes it
	 * visible again. Because it reads fields directly, it must not run before initialize.
	 */
	public void updatePurchaseMenus()
	{
		purchaseMenu.setVisible(License.isFreeEdition());
		if (License.isFreeEdition() || License.isProfessionalEdition())
			upgradeMenuItem.setVisible(false);
	}

	/**
	 * This method initializes the whatsNewMenuItem
	 * 
	 * @return javax.swing.JMenuItem
	 */
	private JMenuItem getWhatsNewMenuItem()
	{
		if (whatsNewMenuItem == null)
		{
			whatsNewMenuItem = new JMenuItem("What's new...");
			whatsNewMenuItem.addActionListener(
					new java.awt.event.ActionListener()
					{
						public void actionPerformed(java.awt.event.ActionEvent e)
						{
							// Opening the what's-new page is left to License.
							License.showWhatsNewBlog();
						}
					});
		}
		return whatsNewMenuItem;
	}


}
