/*
 * Settings panel that stacks, top to bottom, an auto-start checkbox, a "Keep program in" group of
 * three radio buttons, a number-format locale pair and a reset button. Each control is built
 * lazily by its getter and cached, so the layout code, the button groups and updateGUI all reach
 * the same instances whatever order they call in. Listeners write the user's choice to the Config
 * singleton and then ask Util to apply it. updateGUI copies Config back into the startup and
 * taskbar controls, while init also syncs the locale pair, which updateGUI never touches.
 */
package soltevan.calculator.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import soltevan.calculator.MainPanel;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;

public class SettingPanel extends JPanel
{

    private static final long serialVersionUID = 1L;

    /**
     * A zero-size Dimension handed out as preferred and minimum size while the panel is hidden, so
     * a hidden panel takes no room in its parent's layout.
     */
    private final Dimension dimension = new Dimension();
    private JCheckBox startupCheckBox = null;
	private JButton resetButton = null;
	private JRadioButton englishRadioButton = null;
	private JRadioButton localeRadioButton = null;
    private JPanel taskbarPanel;
    private JRadioButton taskbar;
    private JRadioButton systemTray;
    private JRadioButton both;
    private JPanel localePanel;
    private JPanel startupPanel;

    public SettingPanel()
    {
        initialize();
    }

    public void init()
    {
    	Config config = Config.getInstance();
    	// Both buttons are set explicitly so the pair matches Config; setSelected fires no
    	// ActionEvent, so this does not rerun the locale change in the listeners.
    	englishRadioButton.setSelected(!config.isLocalLanguage());
    	localeRadioButton.setSelected(config.isLocalLanguage());
        updateGUI();
    }

    @Override
    public Dimension getPreferredSize()
    {
        if (this.isVisible()) {
            return super.getPreferredSize();
        }
        return dimension;
    }

    @Override
    public Dimension getMinimumSize()
    {
        if (this.isVisible()) {
            return super.getMinimumSize();
        }
        return dimension;
    }

    private void initialize()
    {

		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(getStartupPanel());
        add(getTaskbarPanel());
        add(getLocalePanel());
        add(getResetButton());
		
		// Groups are built after the panels are filled; because the getters return cached buttons,
		// grouping acts on the same objects already on screen, allowing only one selection per
		// group.
		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(getEnglishRadioButton());
		buttonGroup1.add(getLocaleRadioButton());
		
		ButtonGroup buttonGroup2 = new ButtonGroup();
		buttonGroup2.add(getSystemTray());
		buttonGroup2.add(getTaskbar());
		buttonGroup2.add(getBoth());
		
        // Runs once at construction so the startup and taskbar controls reflect Config before init
        // is ever called.
        updateGUI();
    }

    public JCheckBox getStartupCheckBox()
    {
        if (startupCheckBox == null) {
            startupCheckBox = new JCheckBox("Auto-start and keep running in background");
            // On Linux the checkbox is disabled and gets no listener, and updateGUI skips it too,
            // so it stays unchecked.
            if (License.isLinuxOS()) {
                startupCheckBox.setEnabled(false);
            } else {
            	startupCheckBox.addActionListener(new ActionListener() {
    				@Override
    				public void actionPerformed(ActionEvent e) {
    					boolean autoStart = startupCheckBox.isSelected();
    					try {
    						Config.getInstance().setAutoStart(autoStart);
    						Util.processStartup();
    						// Turning auto-start on moves the mode to 2 (Both), and turning it off
    						// forces 0 (Taskbar), because updateGUI disables the System Tray and
    						// Both choices whenever auto-start is off.
    						setTaskbar(autoStart ? 2 : 0);
    						updateGUI();
    					} catch (Throwable t) {
    						Util.reportError(t);
    						// setTaskbar catches its own errors, so only a failure in
    						// setAutoStart, processStartup or updateGUI lands here; the checkbox
    						// and Config are flipped back to the earlier value.
    						startupCheckBox.setSelected(!autoStart);
    						Config.getInstance().setAutoStart(!autoStart);
    					}
     				}
    			});
            }
        }
        return startupCheckBox;
    }

	private JButton getResetButton() {
		if(resetButton==null){
			resetButton = new JButton("Reset All Settings...");
			resetButton.setAlignmentX(Component.CENTER_ALIGNMENT);
			resetButton.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					Util.resetAllSettings();

				}
			});
		}
		return resetButton;
	}

	private JRadioButton getEnglishRadioButton() {
		if(englishRadioButton==null){
			englishRadioButton = new JRadioButton();
			englishRadioButton.setText("English");
			englishRadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Locale.setDefault is JVM-wide, so every later locale-sensitive formatting in
					// the process switches to English, not just this panel's numbers.
					Locale.setDefault(Locale.ENGLISH);
			    	Config config = Config.getInstance();
			    	config.setLocalLanguage(false);
			    	Util.updateDecimalFormatter();
			    	MainPanel.getInstance().calculateAll(true,false,false);
			    	
				}
			});
		}
		return englishRadioButton;
	}

	private JRadioButton getLocaleRadioButton() {
		if(localeRadioButton==null){
			localeRadioButton = new JRadioButton();
			localeRadioButton.setText("Local");
			localeRadioButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Mirrors the English handler, but takes the locale from Util.getDefaultLocale
					// instead of a fixed one and stores true in Config.
					Locale.setDefault(Util.getDefaultLocale());
			    	Config config = Config.getInstance();
			    	config.setLocalLanguage(true);
			    	Util.updateDecimalFormatter();
			    	MainPanel.getInstance().calculateAll(true,false,false);
				}
			});
		}
		return localeRadioButton;
	}
	private JPanel getTaskbarPanel() {
		if (taskbarPanel == null) {
			taskbarPanel = new JPanel();
			taskbarPanel.setBorder(new TitledBorder(null, "Keep program in", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			taskbarPanel.add(getTaskbar());
			taskbarPanel.add(getSystemTray());
			taskbarPanel.add(getBoth());
		}
		return taskbarPanel;
	}
	private JRadioButton getTaskbar() {
		if (taskbar == null) {
			taskbar = new JRadioButton("Taskbar");
			taskbar.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Mode codes are 0 Taskbar, 1 System Tray, 2 Both, the same mapping updateGUI
					// reads back.
					setTaskbar(0);
				}
			});
		}
		return taskbar;
	}
	private JRadioButton getSystemTray() {
		if (systemTray == null) {
			systemTray = new JRadioButton("System Tray");
			systemTray.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setTaskbar(1);
				}
			});
		}
		return systemTray;
	}
	private JRadioButton getBoth() {
		if (both == null) {
			both = new JRadioButton("Both");
			both.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setTaskbar(2);
				}
			});
		}
		return both;
	}
	/**
	 * Set to systemtray or taskbar
	 * @param taskbar
	 */
	private void setTaskbar(int taskbar) {
		// On failure Config is set to whatever getTaskbarPrevious returns, and updateGUI
		// re-selects the matching button, since the click has already moved the selection to the
		// rejected choice.
		try {
			Config.getInstance().setTaskbar(taskbar);
			Util.processTaskbarIcon();
		} catch (Throwable t) {
			Util.reportError(t);
			Config.getInstance().setTaskbar(Config.getInstance().getTaskbarPrevious());
			updateGUI();
		}
	}
	public void updateGUI()
	{
		Config config = Config.getInstance();
		boolean autoStart = config.isAutoStart();
        // System Tray and Both are enabled only while auto-start is on; on Linux this block is
        // skipped, so those buttons keep their default enabled state.
        if (!License.isLinuxOS()) {
    		getStartupCheckBox().setSelected(autoStart);
    		getSystemTray().setEnabled(autoStart);
    		getBoth().setEnabled(autoStart);
        }
		int taskbar = config.getTaskbar();
		// Any value other than 0 or 1 selects Both, so 2, and equally an unexpected 7, both land
		// on the last branch.
		if(taskbar==0){
			getTaskbar().setSelected(true);
		}else if(taskbar==1){
			getSystemTray().setSelected(true);
        } else {
    		getBoth().setSelected(true);
        }
	}
    private JPanel getLocalePanel() {
    	if (localePanel == null) {
    		localePanel = new JPanel();
    		localePanel.setBorder(new TitledBorder(null, "Number Format Locale", TitledBorder.LEADING, TitledBorder.TOP, null, null));
    		localePanel.add(getEnglishRadioButton());
    		localePanel.add(getLocaleRadioButton());
    	}
    	return localePanel;
    }
    private JPanel getStartupPanel() {
    	if (startupPanel == null) {
    		startupPanel = new JPanel();
    		((FlowLayout) startupPanel.getLayout()).setAlignment(FlowLayout.LEFT);
    		startupPanel.add(getStartupCheckBox());
    	}
    	return startupPanel;
    }
}
