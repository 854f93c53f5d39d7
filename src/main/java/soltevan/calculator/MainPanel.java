/*
 * Builds the calculator's main Swing panel, a toolbar, a stack of equation lines above a result
 * area and a recalculate button, and a tabbed strip of keypad, library, decimal and settings
 * panels, and routes their events into FunctionManager calculations run through ComputeThread.
 * Components are created lazily by their getters, so initialize must run first, and the result
 * text area can only be built once jPanel3 exists. Line edits arrive as DialogEvents in
 * eqContainerChanged, which keeps one blank line at the end and picks a partial or full
 * recalculation. Documents are UTF-8 text with one equation per line, loaded by openFile under the
 * isFileLoading guard and written by saveFile.
 */
package soltevan.calculator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import soltevan.calculator.gui.CopyPopup;
import soltevan.calculator.gui.DecimalPanel;
import soltevan.calculator.gui.EquationContainer;
import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.gui.Keyboard;
import soltevan.calculator.gui.LibraryPanel;
import soltevan.calculator.gui.LimitedVersionException;
import soltevan.calculator.gui.MenuBar;
import soltevan.calculator.gui.NewEquationDialog;
import soltevan.calculator.gui.SettingPanel;
import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.math.ComputeThread;
import soltevan.calculator.math.Function;
import soltevan.calculator.math.FunctionManager;
import soltevan.calculator.math.MathExpression;
import soltevan.calculator.util.Config;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;
import soltevan.calculator.util.VideoAd;

public class MainPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public static final String TOOLBAR_BUTTON_STYLE = "push";

    /**
     * Shared panel returned by getInstance, created on the first call.
     */
    protected static MainPanel instance = null;

    /**
     * Built lazily in showFileChooser and reused, so the chooser keeps its current folder between
     * dialogs; the constructor clears it when the look-and-feel setting has changed.
     */
    private JFileChooser fileChooser = null;

    protected EquationContainer eqContainer = null;

    protected Keyboard keyboard = null;

    /**
     * Document currently shown; null while untitled, which makes saveFile ask for a location and
     * updateTitle show only the product name.
     */
    protected File file;

    /**
     * True only while the tab listener resets the outer split pane to its preferred sizes.
     */
    protected boolean dividerLockFlag = false;

    /**
     * Extra pixels added to each measured column by the two-argument autoResizeTable.
     */
    private static final int DEFAULT_COLUMN_PADDING = 5;

    /**
     * Index of the last example used by showExample; it is static, so it carries over between
     * panel instances.
     */
    private static int exampleCounter = 0;

    /**
     * Look-and-feel value seen when the last panel was built; it starts at -1 before any panel
     * exists.
     */
    private static int lookAndFeel = -1;

    private SettingPanel settingPanel = null;

    private NewEquationDialog newEquationDialog = null;

    private JTabbedPane jTabbedPane = null;

    private JToggleButton onTopToggleButton = null;

    private JPanel statusPanel = null;

    private JPanel jPanel = null;

    private JToolBar jToolBar = null;

    private JButton addButton = null;

    private JSplitPane dialogSplitPane = null;

    private JButton deleteButton = null;

    private JButton selectButton;

    private JPanel jPanel3 = null;

    private JPanel jPanel2 = null;

    private JButton drawButton = null;

    private JButton newButton = null;

    private JButton openButton = null;

    private JButton saveButton = null;

    private DecimalPanel decimalPanel = null;

    private JScrollPane jScrollPane = null;

    private JTextArea resultTextArea = null;

    private JSplitPane resultSplitPane = null;

    private JButton exampleButton = null;

    private LibraryPanel functionsPanel = null;

    private JButton printButton = null;

    /**
     * Number of upcoming blank-line checks that skip appending a blank line; removeEquation sets
     * it to 2 and each skipped check consumes one.
     */
    private int doNotInsertBlank = 0;

    /**
     * While true, eqContainerChanged ignores every event, so lines inserted by openFile neither
     * trigger calculations nor add blank lines.
     */
    protected boolean isFileLoading = false;

    private JPanel progressPanel;
    private JLabel progressLabel;
    private JProgressBar progressBar;

    /**
     * Creates the panel on the first call and returns that same object on every later call.
     */
    public static MainPanel getInstance() {
        if (instance == null) {
            instance = new MainPanel();
            return instance;
        }
        return instance;
    }

    protected MainPanel() {
        // initialize must run before the loop below: it builds the toolbar and, through the lazy
        // getters, every child component.
        initialize();

        // Toolbar controls give up focus, so clicking them leaves the caret in the equation line;
        // every child, separators included, is cast to JComponent to set a client property that
        // some look-and-feels, such as the macOS one, read for toolbar styling.
        for (Component c : getJToolBar().getComponents()) {
            c.setFocusable(false);
            ((JComponent) c).putClientProperty("JButton.buttonType",
                    "toolbar");
        }

        // Drops any equation panels FunctionManager still holds, so its list starts empty for this
        // panel.
        FunctionManager.getInstance().getEqPanels().clear();

        // Remembers the configured look-and-feel; when it differs from the value seen last time,
        // the chooser reference is cleared so the next showFileChooser builds a fresh one.
        int lf = Config.getInstance().getLookAndFeel();
        if (lookAndFeel != lf) {
            lookAndFeel = lf;
            fileChooser = null;
        }
    }

    /**
     * Asks for a file to open or save with the given extension, passed without a dot, and returns
     * it with that extension ensured, or null on cancel; the chosen folder is stored in Config. On
     * macOS a native FileDialog is used, elsewhere the shared JFileChooser, which in save mode
     * keeps asking until the user confirms overwriting or picks another name.
     */
    public File showFileChooser(boolean saveMode, final String fileExtension,
            final String fileTypeDescription) {
        // Example: extension "abc" gives ".abc", used both for filtering and for appending to the
        // chosen name.
        final String FILE_EXTENSION = "." + fileExtension;
        
        if (License.isMacOS()) {
        	FileDialog fd = new FileDialog(Util.getDialogOwnerAsJFrame(),
        			saveMode ? "Save" : "Open", 
        					saveMode ? FileDialog.SAVE : FileDialog.LOAD);
        	// Untitled documents get "Untitled" plus the extension as the suggested name;
        	// otherwise the current file's name is offered.
        	if(file == null) {
        		fd.setFile("Untitled" + FILE_EXTENSION);
        	}
        	else {
        		fd.setFile(file.getName());
        	}

        	fd.setFilenameFilter(new FilenameFilter() {
				@Override
				public boolean accept(File file, String name) {
					// Matching ignores case, so "A.ABC" passes a ".abc" filter.
					if(name.toLowerCase().endsWith(FILE_EXTENSION)) {
						return true;
					}
					return false;
				}
			});        	
        	fd.setVisible(true);
            String fileName = fd.getFile();
        	
            // FileDialog returns a null file name when the dialog is dismissed.
            if (fileName == null) {
                System.out.println("cancelled.");
            	return null;
            }
            else {
                // Example: folder "/docs/" and name "sum" give "/docs/sum.abc", while "sum.abc" is
                // kept as it is.
                String path = fd.getDirectory() +
                fileName + (fileName.endsWith(FILE_EXTENSION) ? "" 
                		: FILE_EXTENSION);
                System.out.println(path);
                Config.getInstance().setPath(fd.getDirectory());
                return new File(path);
            }
        }
        else {
        // The all-files filter is turned off once at creation, so only the filter set below is
        // offered.
        if (fileChooser == null) {
            fileChooser = new JFileChooser(
            		Util.getFileChooserDir());
            fileChooser.setAcceptAllFileFilterUsed(false);
        }

        // Filters are rebuilt on each call because the extension and description can differ from
        // one call to the next.
        fileChooser.resetChoosableFileFilters();

        // This local name shadows the field: it holds the chooser's last selection, not the open
        // document.
        File file = fileChooser.getSelectedFile();
        // Directories stay listed so the user can move between folders; files must end with the
        // extension, compared with case kept.
        fileChooser.setFileFilter(new FileFilter() {
            public boolean accept(File f) {
                if (f.isDirectory()) {
                    return true;
                }

                String fn = f.getName();

                if (fn.endsWith(FILE_EXTENSION)) {
                    return true;
                }

                return false;
            }

            public String getDescription() {
                return fileTypeDescription + " (*" + FILE_EXTENSION + ")";
            }
        });

        // With no previous selection, an empty file name clears the name box.
        if (file == null) {
            fileChooser.setSelectedFile(new File(""));
        } else {
            fileChooser.setSelectedFile(file);
        }

        if (file != null) {
            String s = file.getName();

            // Example: with ".abc", a previous selection "data.txt" is offered as "data"; a name
            // with no dot is left unchanged.
            if (!s.toLowerCase().endsWith(FILE_EXTENSION)) {
                // strip the foreign extension from the suggested name
                int index = s.lastIndexOf('.');
                if (index != -1) {
                    s = s.substring(0, index);
                    fileChooser.setSelectedFile(new File(s));
                }
            }
        }

        // Loops only to show the dialog again after the user declines to overwrite an existing
        // file; every other path leaves through return or break.
        for (;;) {
            int code = saveMode ? fileChooser.showSaveDialog(this) : 
            	fileChooser.showOpenDialog(this);

            if (code != JFileChooser.APPROVE_OPTION) {
                // file chooser dialog is cancelled
                return null;
            } else {
                // ok button is pressed
                file = fileChooser.getSelectedFile();

                String fileName = file.getName();
                // The extension is appended when missing, so "notes" becomes "notes.abc"; the
                // overwrite check below tests that final name.
                if (!(fileName.toLowerCase().endsWith(FILE_EXTENSION))) {
                    file = new File(file.getAbsolutePath() + FILE_EXTENSION);
                }

                if (saveMode && file.exists()) {
                    int result = JOptionPane.showConfirmDialog(this,
                            "File \"" + file.getName() + "\" already exists. Overwrite?",
                            "Save File",
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                    if (result == JOptionPane.YES_OPTION) {
                        break;
                    }
                } else {
                    break;
                }
            }
        }

        // Remembers the parent folder of the chosen file in Config as the last used path.
        Config.getInstance().setPath(file.getParent());
        return file;
        }
    }

    /**
     * The status bar goes south and everything else in the center; building the center pulls in
     * the toolbar, split panes and tabs through their getters.
     */
    protected void initialize() {
        setLayout(new BorderLayout());
        this.add(getStatusPanel(), BorderLayout.SOUTH);
        this.add(getMainPanelWithoutStatusBar(), BorderLayout.CENTER);
    }

    /**
     * Asks the container to add or replace a line with the given text relative to eqPanel, which
     * callers pass as null when there is no line to anchor on, then registers a new Function for
     * the returned panel so FunctionManager can compute it. A null return registers nothing, and
     * focus moves to the line only when requested.
     */
    public void insertEquation(String expr, boolean replaceExisting, EquationPanel eqPanel,
            boolean focus) throws LimitedVersionException {
        eqPanel = eqContainer.insertEquation(expr, replaceExisting, eqPanel);
        if (eqPanel != null) {
            Function g = new Function(eqPanel);
            FunctionManager.getInstance().add(eqPanel, g);
            if (focus) {
                eqPanel.getEqTextField().requestFocusInWindow();
            }
        }
    }

    /**
     * Removes the current line from both FunctionManager and the container, then recalculates
     * every line, since remaining lines can use variables such as x that a removed line defined.
     */
    public void removeEquation() {
        FunctionManager.getInstance().remove(
                FunctionManager.getInstance().getCurrentEqPanel());
        eqContainer.removeEquation(FunctionManager.getInstance()
                .getCurrentEqPanel());
        calculateAll(true, false, false);

        // An empty list gets one fresh focused blank line; otherwise the next two times a blank
        // line would be appended are skipped.
        if (FunctionManager.getInstance().getEqPanels().isEmpty()) {
            try {
                insertEquation("", true, null, true);
            } catch (LimitedVersionException e) {
                // ignored
            }
        } else {
            doNotInsertBlank = 2;
        }
    }

    /**
     * Fixed 20-pixel lowered bar holding only the progress panel, which stays hidden until
     * initProgressBar shows it.
     */
    protected JPanel getStatusPanel() {
        if (statusPanel == null) {
            statusPanel = new JPanel();
            statusPanel.setPreferredSize(new Dimension(0, 20));
            statusPanel
                    .setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

            statusPanel.add(getProgressPanel());
        }
        return statusPanel;
    }

    protected JPanel getMainPanelWithoutStatusBar() {
        if (jPanel == null) {
            jPanel = new JPanel();
            jPanel.setLayout(new BorderLayout());
            jPanel.add(getJToolBar(), BorderLayout.NORTH);
            jPanel.add(getDialogSplitPane(), BorderLayout.CENTER);
        }
        return jPanel;
    }

    /**
     * The order of the adds here is the visible toolbar order; the constructor later takes focus
     * away from every one of these controls.
     */
    protected JToolBar getJToolBar() {
        if (jToolBar == null) {
            jToolBar = new JToolBar();
            jToolBar.setFloatable(false);

            jToolBar.add(getNewButton());
            jToolBar.add(getOpenButton());
            jToolBar.add(getSaveButton());
            jToolBar.add(getPrintButton());
            jToolBar.addSeparator();

            jToolBar.add(getAddButton());
            jToolBar.add(getDeleteButton());
            jToolBar.addSeparator();

            jToolBar.add(getSelectButton());
            jToolBar.add(getExampleButton());
            jToolBar.addSeparator();

            jToolBar.add(getOnTopToggleButton());
        }
        return jToolBar;
    }

    /**
     * Appends an empty focused line; a LimitedVersionException from the insert is swallowed, so
     * the click has no further effect.
     */
    private JButton getAddButton() {
        if (addButton == null) {
            addButton = new JButton();
            addButton.setToolTipText("Insert new equation");
            addButton.setText("+");
            addButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    try {
                        insertEquation("", false, null, true);
                    } catch (LimitedVersionException e1) {
                        // ignored
                    }
                }
            });
        }
        return addButton;
    }

    /**
     * Resize weight 1 gives all extra height to the top part, so the tab strip below keeps its
     * size when the window grows.
     */
    public JSplitPane getDialogSplitPane() {
        if (dialogSplitPane == null) {
            dialogSplitPane = new JSplitPane();
            dialogSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            dialogSplitPane.setResizeWeight(1D);
            dialogSplitPane.setOneTouchExpandable(true);
            dialogSplitPane.setBorder(null);
            dialogSplitPane.setTopComponent(getJPanel3());
            dialogSplitPane.setBottomComponent(getJTabbedPane());
        }
        return dialogSplitPane;
    }

    private JButton getDeleteButton() {
        if (deleteButton == null) {
            deleteButton = new JButton();
            deleteButton.setToolTipText("Remove current equation");
            deleteButton.setText("-");
            deleteButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    removeEquation();
                }
            });
        }
        return deleteButton;
    }

    /**
     * The click delegates to selectEquations on the container.
     */
    private JButton getSelectButton() {
        if (selectButton == null) {
            selectButton = new JButton();
            selectButton.setIcon(new ImageIcon(
                    getClass()
                            .getResource("/soltevan/calculator/icons/select.gif")));
            selectButton.setToolTipText("Check/uncheck all equations");
            selectButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    selectEquations();
                }
            });
        }
        return selectButton;
    }

    /**
     * This method initializes jPanel3
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel3() {
        if (jPanel3 == null) {
            jPanel3 = new JPanel();
            jPanel3.setLayout(new BorderLayout());
            // jPanel3 is already assigned at this point, which getResultTextArea needs in order to
            // copy its background color.
            jPanel3.add(getResultSplitPane(), BorderLayout.CENTER);
            jPanel3.add(getJPanel2(), BorderLayout.SOUTH);
        }
        return jPanel3;
    }

    /**
     * This method initializes jPanel2
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel2() {
        if (jPanel2 == null) {
            jPanel2 = new JPanel();
            jPanel2.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            jPanel2.setLayout(new BorderLayout());
            jPanel2.add(getDrawButton(), BorderLayout.SOUTH);
        }
        return jPanel2;
    }

    /**
     * This method initializes drawButton
     * 
     * @return javax.swing.JButton
     */
    public JButton getDrawButton() {
        // ComputeThread receives this button and the getGo() label; a click recalculates when the
        // text equals getGo() and otherwise calls ComputeThread.cancel().
        if (drawButton == null) {
            drawButton = new JButton();
            drawButton.setText(getGo());
            // Taller vertical margins on macOS: 5 pixels against 3 elsewhere.
            if(License.isMacOS()) {
            	drawButton.setMargin(new java.awt.Insets(5, 0, 5, 0));
            }
            else {
            	drawButton.setMargin(new java.awt.Insets(3, 0, 3, 0));
            }
            drawButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Focus goes back to the current line first, so typing continues there after
                    // the click.
                    if (FunctionManager.getInstance().getCurrentEqPanel() != null) {
                        FunctionManager.getInstance().getCurrentEqPanel()
                                .getEqTextField().requestFocusInWindow();
                    }
                    if (drawButton.getText().equals(getGo()))
                        recompute();
                    else
                        ComputeThread.cancel();
                }
            });
        }
        return drawButton;
    }

    /**
     * Full recalculation with reset and allVariables on and updateVars off.
     */
    protected void recompute() {
        calculateAll(true, true, false);
    }

    /**
     * Keypad tab; command 1 from its dialog events triggers a full recalculation, and any other
     * command recalculates only the current line.
     */
    public Keyboard getKeyboard() {
        if (keyboard == null) {
            keyboard = new Keyboard(false, true);
            keyboard.addDialogListener(new DialogListener() {
                public void dialogEventOccurred(DialogEvent e) {
                    calculateAll(e.getCommand() == 1, false, false);
                }
            });
        }
        return keyboard;
    }

    /**
     * This method initializes newButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getNewButton() {
        if (newButton == null) {
            newButton = new JButton();
            newButton.setIcon(new ImageIcon(
                    getClass()
                            .getResource("/soltevan/calculator/icons/new.gif")));
            newButton.setToolTipText("New");
            // Whenever this icon button changes size, the text buttons are resized against it
            // through Util.resizeButton.
            newButton.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    Util.resizeButton(addButton, newButton, false);
                    Util.resizeButton(deleteButton, newButton, false);
                    Util.resizeButton(exampleButton, newButton, true);
                }
            });
            newButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    newFile();
                }
            });
        }
        return newButton;
    }

    /**
     * This method initializes openButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getOpenButton() {
        if (openButton == null) {
            openButton = new JButton();
            openButton.setIcon(new ImageIcon(
                    getClass()
                            .getResource("/soltevan/calculator/icons/open.gif")));
            openButton.setToolTipText("Open");
            openButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    openFile();
                }
            });
        }
        return openButton;
    }

    /**
     * This method initializes saveButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getSaveButton() {
        if (saveButton == null) {
            saveButton = new JButton();
            saveButton.setIcon(new ImageIcon(
                    getClass()
                            .getResource("/soltevan/calculator/icons/save.gif")));
            saveButton.setToolTipText("Save");
            saveButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    saveFile(false);
                }
            });
        }
        return saveButton;
    }

    /**
     * All line edits reach this panel as DialogEvents from the container, which eqContainerChanged
     * handles.
     */
    public EquationContainer getEqContainer() {
        if (eqContainer == null) {
            eqContainer = new EquationContainer();
            eqContainer.addDialogListener(new DialogListener() {
                public void dialogEventOccurred(DialogEvent e) {
                    eqContainerChanged(e);
                }
            });
        }
        return eqContainer;
    }

    public void calculateAll(final boolean reset,
            final boolean allVariables,
            final boolean updateVars) {

        // Hands a ComputeThread to ComputeThread.addNewThread that recalculates every line when
        // reset is set, or only the current one, passing updateVars on to FunctionManager.
        // allVariables adds the current line's variables to the container, otherwise updateVars
        // adds those of all lines; the keypad's variable list is refreshed at the end of every
        // run.
        ComputeThread.addNewThread(new ComputeThread(this, getDrawButton(),
                getGo()) {
            @Override
            protected void compute() {
                if (reset) {
                    FunctionManager.getInstance().calculateAll(updateVars);
                } else {
                    FunctionManager.getInstance().calculateCurrent(updateVars);
                }

                EquationPanel eqPanel = FunctionManager.getInstance()
                        .getCurrentEqPanel();
                if (allVariables && eqPanel != null) {
                    eqContainer.addEquationVariables(eqPanel);
                } else if (updateVars) {
                    eqContainer.addEquationVariables();
                }

                getKeyboard().updateVarList();
            }

            @Override
            protected void done() {
                // When updateVars is set and the result looks successful, focus moves on from the
                // current line. Example: "42", "-3.5" or exactly "Function Defined." move focus,
                // while a result starting with a letter, or an empty one, leaves it in place.
                String text = resultTextArea.getText();
                if (text.length() != 0) {
                    char c = text.charAt(0);
                    if (updateVars
                            && (Character.isDigit(c) ||
                            c == '-' ||
                            text.equals("Function Defined."))) {
                        FunctionManager.getInstance().getCurrentEqPanel()
                                .getEqTextField().transferFocus();
                    }
                }
            }
        });
    }

    public void selectEquations() {
        eqContainer.selectEquations();
    }

    /**
     * Clears all lines, functions, the current line and the result text; only with creatingNew is
     * the file reference dropped and one focused blank line added. openFile passes false, so the
     * loaded lines become the only ones.
     */
    public void newFile(boolean creatingNew) {
        if (creatingNew) {
            file = null;
        }

        eqContainer.removeAllEquations();

        FunctionManager.getInstance().clear();

        FunctionManager.getInstance().setCurrentEqPanel(null);

        resultTextArea.setText("");

        if (creatingNew) {
            try {
                insertEquation("", true, null, true);
            } catch (LimitedVersionException e) {
                // ignored
            }
        }
    }

    /**
     * The title update and full recalculation run whether or not the user confirmed, so a declined
     * prompt just refreshes the current state.
     */
    public void newFile() {
        boolean ok = JOptionPane.showConfirmDialog(this,
                "Creating new file...Are you sure?", "New File",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

        if (ok)
        	newFile(true);

        updateTitle();
        calculateAll(true, false, false);
    }

    public void openFile() {
        // Work leaves the event thread here; invokeAndWait below blocks this thread until the
        // chooser is closed.
        new Thread() {
            @Override
            public void run() {
                try {
                    // the chooser on the event thread; the load stays here, where the grapher's Cancel dialog can stop it
                    final File[] chosen = new File[1];
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            chosen[0] = showFileChooser(false,
                            		License.fileExtension(),
                                    License.productName());
                        }
                    });
                    File f = chosen[0];

                    // Cancel ends the thread without touching the title or the results.
                    if (f == null) {
                        return;
                    }

                    openFile(f, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(Util.getDialogOwner(),
                            Util.getMessage(e), "Opening Error",
                            JOptionPane.ERROR_MESSAGE);
                }

                updateTitle();
                calculateAll(true, false, false);
            }
        }.start();
    }

    /**
     * Replaces all lines with the file's UTF-8 text, one equation per line ended by '\n', plus
     * whatever follows the last newline. Example: "1+1\n2*3" inserts "1+1" with focus, then "2*3"
     * without. With setFile false the content loads but the document stays untitled, as
     * openTempFile uses it.
     */
    public void openFile(File file, boolean setFile) throws IOException, ClassNotFoundException {
        System.out.println("Opening file: " + file + " ...");

        FileInputStream fileIn = new FileInputStream(file);
        // The file reference is cleared first, so a load that fails midway leaves the document
        // untitled.
        this.file = null;
        // the lines' focus and text events wait until all lines are in
        isFileLoading = true;
        newFile(false);

        // Reads one character at a time and builds each line by string concatenation; a '\r'
        // before '\n' stays part of the line text.
        Reader in = new InputStreamReader(fileIn, "UTF8");

        final ArrayList<EquationPanel> eqPanels = FunctionManager.getInstance().getEqPanels();
        int ch = in.read();
        String expr = "";
        boolean focus = true;

        try {
            while (ch != -1) {
                if (ch == '\n') {
                    // Each line is inserted with replaceExisting set, anchored on the last panel
                    // so far; only the first line asks for focus.
                    insertEquation(expr, true, eqPanels.isEmpty() ? null :
                        eqPanels.get(eqPanels.size() - 1), focus);
                    focus = false;
                    expr = "";
                } else {
                    expr += (char) ch;
                }
                ch = in.read();
            }

            // An empty file gives no panels, so a single blank line is created; otherwise the text
            // after the final newline, possibly empty, becomes the last line.
            if (eqPanels.isEmpty()) {
                insertEquation("", true, null, true);
            } else {
                insertEquation(expr, true, eqPanels.get(eqPanels
                        .size() - 1), focus);
            }

            // Only a load that got through every line sets the file; a LimitedVersionException
            // skips this and leaves the document untitled.
            if (setFile)
                this.file = file;

        } catch (LimitedVersionException e) {
            // ignored
        } finally {
            // Cleared even when loading fails, otherwise every later container event would keep
            // being ignored.
            isFileLoading = false;
            in.close();
        }

        // The first loaded line becomes current before the deferred event runs.
        FunctionManager.getInstance().setCurrentEqPanel(
                eqPanels.get(0));
        // the first line's focus came while loading or not at all: take it in now
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Command 4 now goes through eqContainerChanged with loading over, which also
                // appends a trailing blank line when needed and switches ComputeThread back on.
                eqContainerChanged(new DialogEvent(eqPanels.get(0), 4));
            }
        });

    }

    /**
     * Saves to the current file, asking for one when saveAs is set or the document is untitled; a
     * failed write shows an error and asks for a file again, until a save works or the chooser is
     * cancelled.
     */
    public void saveFile(boolean saveAs) {
        boolean success = false;
        while (success == false) {
            if (saveAs || file == null) {
                File f = showFileChooser(true, License.fileExtension(),
                        License.productName());

                if (f == null) {
                    // canceled
                    return;
                } else {
                    file = f;
                }
            }

            try {
                // After a successful write the file field already points at the written file, so
                // updateTitle shows its name.
                saveFile(file);
                success = true;
            } catch (Exception e) {
                success = false;
                // the next try asks for another file, or a cancel
                saveAs = true;
                e.printStackTrace();
                JOptionPane.showMessageDialog(Util.getDialogOwner(),
                        Util.getMessage(e), "Saving Error",
                        JOptionPane.ERROR_MESSAGE);
            }

            updateTitle();
        }
    }

    /**
     * Writes the container's text as UTF-8, replacing any earlier content; openFile reads it back
     * by splitting at '\n'. The writer is closed even when the write fails.
     */
    public void saveFile(File file) throws IOException {
        System.out.println("Saving file: " + file + " ...");
        String s = eqContainer.toString();

        FileOutputStream fileOut = new FileOutputStream(file);
        Writer out = new OutputStreamWriter(fileOut, "UTF8");
        try {
            out.write(s);
        } finally {
            out.close();
        }
    }

    public DecimalPanel getDecimalPanel() {
        if (decimalPanel == null) {
            decimalPanel = new DecimalPanel();
            decimalPanel.addDialogListener(new DialogListener() {
                public void dialogEventOccurred(DialogEvent e) {
                    // Changing precision or format rebuilds Util's decimal formatter before the
                    // full recalculation, so every result is computed again with the new settings.
                    Util.updateDecimalFormatter();
                    calculateAll(true, false, false);
                }
            });
            decimalPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
                public void componentShown(ComponentEvent e) {
                    // When the panel becomes visible, -1 moves the divider back to the
                    // preferred-size position.
                    dialogSplitPane.setDividerLocation(-1);
                    dialogSplitPane.updateUI();
                }
            });
        }
        return decimalPanel;
    }

    /**
     * This method initializes jScrollPane
     * 
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {

            // Sizes the scroll pane to exactly two text rows plus its border. Example: a two-row
            // preferred height of 34 with border insets 1 and 1 gives a minimum and preferred
            // height of 36.
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getResultTextArea());

            Insets insets = jScrollPane.getBorder().getBorderInsets(
                    jScrollPane);
            int heightMargin = insets.top + insets.bottom;

            resultTextArea.setRows(2);
            jScrollPane.setMinimumSize(new Dimension(0,
                    resultTextArea.getPreferredSize().height + heightMargin));
            jScrollPane.setPreferredSize(jScrollPane.getMinimumSize());
            // Rows go back to 0, so the text area's own preferred height follows its content
            // rather than staying at two rows.
            resultTextArea.setRows(0);

        }
        return jScrollPane;
    }

    /**
     * This method initializes resultTextArea
     * 
     * @return javax.swing.JTextArea
     */
    public JTextArea getResultTextArea() {
        // Needs jPanel3 for its background color, which the call order getJPanel3,
        // getResultSplitPane, getJScrollPane provides. The same area is handed to FunctionManager
        // and to the keypad here.
        if (resultTextArea == null) {
            resultTextArea = new JTextArea();
            resultTextArea.setBackground(jPanel3.getBackground());
            resultTextArea.setLineWrap(true);
            resultTextArea.setWrapStyleWord(true);
            resultTextArea.setEditable(false);
            FunctionManager.getInstance()
                    .setResultTextArea(resultTextArea);
            getKeyboard().setResultTextArea(resultTextArea);

            resultTextArea.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    // Releasing any button but the left one opens the copy menu at the pointer.
                    if (e.getButton() != MouseEvent.BUTTON1) {
                        CopyPopup.getSimpleInstance().show(resultTextArea,
                                e.getX(), e.getY());
                    }
                }
            });

            resultTextArea.addKeyListener(new KeyAdapter() {
                @Override
                public void keyTyped(KeyEvent e) {
                    // Typed keys are handed to Util.processClipboardKeyEvent.
                    Util.processClipboardKeyEvent(e);
                }
            });
        }
        return resultTextArea;
    }

    /**
     * This method initializes resultSplitPane
     * 
     * @return javax.swing.JSplitPane
     */
    public JSplitPane getResultSplitPane() {
        // Resize weight 1 gives extra height to the equation lines, leaving the result area at the
        // two-row height set in getJScrollPane.
        if (resultSplitPane == null) {
            resultSplitPane = new JSplitPane();
            resultSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            resultSplitPane.setOneTouchExpandable(true);
            resultSplitPane.setDividerLocation(-1);
            resultSplitPane.setResizeWeight(1D);
            resultSplitPane.setContinuousLayout(true);
            resultSplitPane.setBorder(null);
            resultSplitPane.setTopComponent(getEqContainer());
            resultSplitPane.setBottomComponent(getJScrollPane());
        }
        return resultSplitPane;
    }

    /**
     * Shows the current line's result string with the caret at 0, so the start stays visible for
     * long text; with no current line the area is emptied.
     */
    protected void updateMainResult() {
        if (FunctionManager.getInstance().getCurrentEqPanel() != null) {
            getResultTextArea().setText(
                    FunctionManager.getInstance().getCurrentGraph()
                            .getResultStr());
            getResultTextArea().setCaretPosition(0);
        } else {
            getResultTextArea().setText("");
        }
    }

    private JButton getExampleButton() {
        if (exampleButton == null) {
            exampleButton = new JButton();
            exampleButton.setText("Example");
            exampleButton.setToolTipText("Insert example expressions");
            // Clicking only calls VideoAd.start.
            exampleButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    VideoAd.start();
                }
            });
        }
        return exampleButton;
    }

    public JTabbedPane getJTabbedPane() {
        if (jTabbedPane == null) {
            jTabbedPane = new JTabbedPane();
            jTabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
            addDialogs(jTabbedPane);
            // On each tab switch the outer split resets to preferred sizes with dividerLockFlag
            // raised, the matching View menu radio item is selected, and the tab index is saved in
            // Config.
            jTabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    dividerLockFlag = true;
                    dialogSplitPane.resetToPreferredSizes();
                    dividerLockFlag = false;
                    MenuBar menuBar = MainApplication.getInstance()
                            .getMenuBar();

                    // Tab and menu order must agree: 0 keypad, 1 library, 2 decimal, 3 settings,
                    // as added in addDialogs; an index outside 0 to 3 selects no menu item.
                    switch (getViewMenuIndex(jTabbedPane.getSelectedIndex())) {
                    case 0:
                        menuBar.getKeypadRadioButtonMenuItem().setSelected(
                                true);
                        break;
                    case 1:
                        menuBar.getLibraryRadioButtonMenuItem()
                                .setSelected(true);
                        break;
                    case 2:
                        menuBar.getDecimalFormatRadioButtonMenuItem()
                                .setSelected(true);
                        break;
                    case 3:
                        menuBar.getSettingsRadioButtonMenuItem()
                                .setSelected(true);
                        break;
                    }

                    Config.getInstance().setTabSelection(
                            jTabbedPane.getSelectedIndex());
                }
            });
        }
        return jTabbedPane;
    }

    /** Index of a dialog tab in the Keypad, Library, Decimal, Settings items of the View menu */
    protected int getViewMenuIndex(int tab) {
        return tab;
    }

    /**
     * The order of tabs here defines the indices used by showDialog, by the saved tab selection
     * and by the menu sync in getJTabbedPane.
     */
    protected void addDialogs(JTabbedPane jTabbedPane) {
        jTabbedPane.addTab(null, new ImageIcon(
                getClass()
                        .getResource("/soltevan/calculator/icons/keypad.gif")),
                getKeyboard(),
                "Show Keypad");
        jTabbedPane.addTab(null, new ImageIcon(
                getClass()
                        .getResource("/soltevan/calculator/icons/library.gif")),
                getFunctionsPanel(),
                "Show Library of Math Functions and Constants");
        jTabbedPane.addTab(null, new ImageIcon(
                getClass()
                        .getResource("/soltevan/calculator/icons/decimal.gif")),
                getDecimalPanel(),
                "Show Precision and Decimal Settings");
        jTabbedPane.addTab(null, new ImageIcon(
                getClass()
                        .getResource("/soltevan/calculator/icons/settings.gif")),
                getSettingPanel(),
                "Show Application Settings");
    }

    /**
     * Only the toggle itself is built here; no listener is attached in this method.
     */
    public JToggleButton getOnTopToggleButton() {
        if (onTopToggleButton == null) {
            onTopToggleButton = new JToggleButton();
            onTopToggleButton.setIcon(new ImageIcon(getClass()
                    .getResource("/soltevan/calculator/icons/pin.gif")));
            onTopToggleButton.setToolTipText("Always on top");
        }
        return onTopToggleButton;
    }

    /**
     * Every event first runs insertBlankEquationAndEnableComputeThread. Then commands 1 and 2
     * recalculate only the current line, with variables updated only for 1; 4 makes the source
     * line current and shows its result; 8 opens the new-equation dialog when the current line
     * holds an equation; 5 recalculates every line. Other commands do nothing more.
     */
    protected void eqContainerChanged(DialogEvent e) {
        // Events are dropped during openFile, whose deferred command-4 event runs this handler
        // once loading has finished.
        if (isFileLoading) return;

        int command = e.getCommand();
        EquationPanel eqPanel = (EquationPanel) e.getSource();

        insertBlankEquationAndEnableComputeThread();

        switch (command) {
            case 1:
            case 2:
                calculateAll(false, false, command == 1);
            break;
        case 4:
            // Only an actual change of line rewrites the result area, so focusing the same line
            // again keeps its text.
            if (FunctionManager.getInstance().getCurrentEqPanel() != eqPanel) {
                FunctionManager.getInstance().setCurrentEqPanel(eqPanel);
                updateMainResult();
            }
            break;

        case 8:
            final MathExpression expr = FunctionManager.getInstance()
                    .getCurrentGraph().getEquation();
            if (expr != null && expr.isEquation()) {
                getNewEquationDialog().init();
            }
            break;

        case 5:
            // The command is 5 here, so updateVars is false.
            calculateAll(true, false, command == 1);
            break;
        }
    }

    /**
     * Writes the lines to "Temp Saved.smc" in the app data folder; failures are only printed.
     */
    public void saveTempFile() {
        try {
            String path = Util.getAppDataDir()
                    + "Temp Saved.smc";

            saveFile(new File(path));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the temp file without making it the document, so the title stays untitled; when the
     * file is missing a fresh blank document is started instead.
     */
    public void openTempFile() {
        try {
            String path = Util.getAppDataDir()
                    + "Temp Saved.smc";

            File file = new File(path);
            if (file.exists()) {
                openFile(file, false);
            } else {
                System.out.println("Temp File does not exist: " + path);
                newFile(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(int index) {
        // The index follows the tab order set in addDialogs.
        jTabbedPane.setSelectedIndex(index);
    }

    /**
     * Puts the next sample expression into the current line, cycling through the list. The counter
     * advances before indexing, so the first call after start gives "2*5.1", and after "3*x-2*y"
     * it wraps to "10+5".
     */
    protected void showExample() {
        String[] s = { "10+5", // addition
                "2*5.1", // multiplication
                "10/3", // division
                "5^2", // power
                "2^3", // power
                "sin(90)", // sin function
                "asin(1)", // arcsin function
                "log(100)", "\u221A25", // square root
                "rootn(3, 8)", // third root of 8
                "(3+(5*2))/2", // parenthesis
                "min(100, 55)", // select minimum value
                "x=12", // function definition
                "my_variable=2+3", // function definition
                "5+x", // math on functions
                "3*x-2*y" // more math on functions
        };

        exampleCounter++;
        if (exampleCounter >= s.length) {
            exampleCounter = 0;
        }

        String ex = s[exampleCounter];

        FunctionManager.getInstance().getCurrentEqPanel().getEqTextField()
                .setText(ex);
    }

    /**
     * This method initializes functionsPanel
     * 
     * @return soltevan.calculator.gui.LibraryPanel
     */
    private LibraryPanel getFunctionsPanel() {
        if (functionsPanel == null) {
            functionsPanel = new LibraryPanel();
        }
        return functionsPanel;
    }

    /**
     * This method initializes printButton
     * 
     * @return javax.swing.JButton
     */
    private JButton getPrintButton() {
        if (printButton == null) {
            printButton = new JButton();
            printButton.setToolTipText("Print");
            printButton.setIcon(new ImageIcon(getClass()
                    .getResource("/soltevan/calculator/icons/print.gif")));
            printButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Limited editions get no printing; the click returns at once.
                    if (License.isLimitedEdition()) {
                        return;
                    }
                    // Each row pairs a line's expression with its result text, under the fixed
                    // column headers "a" and "b".
                    ArrayList<EquationPanel> eqs = FunctionManager.getInstance()
                            .getEqPanels();
                    int n = eqs.size();
                    Object[][] data = new Object[n][2];
                    for (int i = 0; i < n; i++) {
                        data[i][0] = eqs.get(i).getEqTextField().getText();
                        data[i][1] = eqs.get(i).getEqResultTextField().getText();
                    }

                    try {
                        JTable table = new JTable(new DefaultTableModel(data, new String[] { "a", "b" }));
                        // The table gets an explicit size before autoResizeTable measures and sets
                        // its columns.
                        table.setSize(2000, 2000);
                        autoResizeTable(table, true);

                        PrinterJob printJob = PrinterJob.getPrinterJob();

                        // Printing runs only when the user confirms the print dialog; any
                        // exception is passed to Util.reportError.
                        if (printJob.printDialog()) {
                            Util.printTable(table, printJob, null);
                        }
                    } catch (Exception ex) {
                        Util.reportError(ex);
                    }
                }
            });
        }
        return printButton;
    }

    public static int autoResizeTable(JTable table, boolean includeHeader) {
        // Applies the default padding of DEFAULT_COLUMN_PADDING pixels to each column.
        return autoResizeTable(table, includeHeader, DEFAULT_COLUMN_PADDING);
    }

    /**
     * Sets the widths of the columns in the specified table so they are big
     * enough to show the header values and the cell values of all rows.
     * 
     * @param table
     *            JTable the table whose columns need to be sized
     * @param padding
     *            int extra width added to each column
     * @return the total width of the columns including intercell spacing
     */
    public static int autoResizeTable(JTable table, boolean includeHeader, int padding) {
        // Sums each column's measured width plus the gaps between columns, sets those widths and
        // stretches the header to match. Example: widths 40 and 60 with a 1-pixel gap give 40 + 60
        // + 1 = 101. A table with no columns is left as it is and 0 is returned.
        int columnCount = table.getColumnCount();
        int totalWidth = 0;

        Dimension delta = table.getIntercellSpacing();

        if (columnCount > 0) {
            int[] widths = new int[columnCount];

            for (int col = 0; col < columnCount; col++) {
                widths[col] = getMaxColumnWidth(table, col, includeHeader, padding);
                totalWidth += widths[col];
            }

            totalWidth += (columnCount - 1) * delta.width;

            JTableHeader header = table.getTableHeader();
            Dimension headerPrefSize = header.getPreferredSize();
            headerPrefSize.width = totalWidth;
            header.setPreferredSize(headerPrefSize);

            Dimension d = table.getIntercellSpacing();
            Dimension prefSize = new Dimension();
            int rowHeight = table.getRowHeight();
            // A zero row height falls back to 16. Example: header height 20, row height 16, gap
            // height 1 and 3 rows give 20 + 17 * 3 = 71.
            if (rowHeight == 0) {
                rowHeight = 16;
            }
            prefSize.height = headerPrefSize.height +
                    (rowHeight + d.height) * table.getRowCount();
            prefSize.width = totalWidth;

            TableColumnModel columnModel = table.getColumnModel();

            int totalColumnWidth = 0;
            for (int c = 0; c < columnCount; c++) {
                columnModel.getColumn(c).setWidth(widths[c]);
                totalColumnWidth += widths[c];
            }

            // The width set here is the column sum without gaps; the height is a fixed 100.
            table.setSize(totalColumnWidth, 100);

            table.invalidate();
            table.repaint();
        }

        return totalWidth;
    }

    /**
     * Returns the width of the specified table column. The column will be
     * just wide enough to show the column head and the widest cell of all
     * rows, plus the padding.
     */
    private static int getMaxColumnWidth(JTable table, int columnIndex,
            boolean includeHeader, int padding) {
        // The width is the widest of the header, when included, and every rendered cell, plus
        // padding; text components are measured by their string width, any other component by its
        // preferred width. With no rows and no header the result is the padding alone.
        TableColumn column = table.getColumnModel().getColumn(columnIndex);
        String contents = null;
        int headerWidth = 0;
        Component component = null;
        int cellWidth = 0;

        if (includeHeader) {
            TableCellRenderer rend = column.getHeaderRenderer();

            if (rend != null) {
                component = rend.getTableCellRendererComponent(table,
                        column.getHeaderValue(), false, false, 0, columnIndex);
            } else {
                // Without a header renderer the header value is measured as a String in a JLabel's
                // font; a value that is not a String gives 0.
                try {
                    contents = (String) column.getHeaderValue();
                    JLabel label = new JLabel(contents);

                    headerWidth = SwingUtilities.computeStringWidth(
                            label.getFontMetrics(label.getFont()), contents);
                } catch (ClassCastException e) {
                    // Can't work out the header column width
                    headerWidth = 0;
                }
            }

            if (rend != null) {
                if (component instanceof javax.swing.text.JTextComponent) {
                    javax.swing.text.JTextComponent text = (javax.swing.text.JTextComponent) component;
                    contents = text.getText();
                    headerWidth = SwingUtilities.computeStringWidth(text
                            .getFontMetrics(text.getFont()), contents);
                } else {
                    Dimension prefSize = component.getPreferredSize();
                    headerWidth = prefSize.width;
                }
            }
        }

        TableCellRenderer cellRenderer = null;
        // Each row's renderer is given the actual cell value, so the width reflects the text as
        // that renderer formats it.
        for (int r = 0; r < table.getRowCount(); r++) {
            cellRenderer = table.getCellRenderer(r, columnIndex);
            component = cellRenderer.getTableCellRendererComponent(table, table.getValueAt(
                    r, columnIndex), false, false, r, columnIndex);
            if (component instanceof javax.swing.text.JTextComponent) {
                javax.swing.text.JTextComponent text = (javax.swing.text.JTextComponent) component;
                contents = text.getText();
                cellWidth = SwingUtilities.computeStringWidth(text
                        .getFontMetrics(text.getFont()), contents);
                headerWidth = Math.max(headerWidth, cellWidth);
            } else {
                Dimension prefSize = component.getPreferredSize();
                headerWidth = Math.max(headerWidth, prefSize.width);
            }
        }

        return headerWidth + padding;
    }

    public SettingPanel getSettingPanel() {
        if (settingPanel == null) {
            settingPanel = new SettingPanel();
        }
        return settingPanel;
    }

    /**
     * One dialog is created and reused; eqContainerChanged calls init on it for command 8.
     */
    public NewEquationDialog getNewEquationDialog() {
        if (newEquationDialog == null) {
            newEquationDialog = new NewEquationDialog();
        }

        return newEquationDialog;
    }

    /**
     * This label is the button's idle text, the value its action compares against, and the text
     * passed to ComputeThread.
     */
    public String getGo() {
        return "Recalculate All"; //$NON-NLS-1$
    }

    /**
     * Prints a notice and ends the JVM with status 0; nothing is saved here.
     */
    public void exit() {
        System.out.println("Initiating exit...");
        System.exit(0);
    }

    @Override
    public Dimension getPreferredSize() {
        return super.getPreferredSize();
    }
    
    /**
     * Keeps a blank line at the end: when there are no lines or the last one holds text, a blank
     * line is appended without focus, unless doNotInsertBlank is counting down or a free edition
     * already has License.MAX_FREE_EQ lines. It then switches ComputeThread back on when it was
     * off and runs one full recompute.
     */
    public void insertBlankEquationAndEnableComputeThread() {
        ArrayList<EquationPanel> eqPanels = eqContainer.getEqPanels();
        EquationPanel lastPn = eqPanels.isEmpty() ? null : eqPanels
                .get(eqPanels.size() - 1);

        // The text is trimmed, so a line of spaces counts as blank.
        if (eqPanels.isEmpty() || !lastPn.getEqTextField().getText().trim().equals("")) {
            if (doNotInsertBlank > 0) {
                doNotInsertBlank--;
            } else if (!License.isFreeEdition() ||
                    eqPanels.size() < License.MAX_FREE_EQ) {
                try {
                    insertEquation("", true, lastPn, false);
                } catch (LimitedVersionException e) {
                    // ignored
                }
            }
        }

        if(ComputeThread.isEnabled() == false) {
            ComputeThread.setEnabled(true);
            recompute();
        }
    
    }

    private JPanel getProgressPanel() {
        if (progressPanel == null) {

            progressPanel = new JPanel();
            progressPanel.setVisible(false);
            progressPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
            progressPanel.add(getProgressLabel());
            progressPanel.add(getProgressBar());
        }
        return progressPanel;
    }

    private JLabel getProgressLabel() {
        if (progressLabel == null) {
            progressLabel = new JLabel();
            progressLabel.setText("Calculating...");
        }
        return progressLabel;
    }

    private JProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = new JProgressBar();
        }
        return progressBar;
    }

    /**
     * Shows or hides the status progress area and restarts the bar at 0 out of steps; the fields
     * are built by getStatusPanel, which initialize calls.
     */
    public void initProgressBar(boolean show, String text, int steps) {
        progressPanel.setVisible(show);
        progressLabel.setText(text);
        progressBar.setMaximum(steps);
        progressBar.setValue(0);
    }

    public void progress() {
        // Adds one step per call, toward the maximum given to initProgressBar.
        progressBar.setValue(progressBar.getValue() + 1);
    }

    /**
     * The title is the file name, " - ", then the product name for a saved document, or the
     * product name alone while untitled.
     */
    public void updateTitle() {
        if (file == null) {
            MainApplication.getInstance().getJFrame().setTitle(
                    License.productName());
        } else {
            MainApplication.getInstance().getJFrame().setTitle(
                    file.getName() + " - " + License.productName());
        }
    }
}
