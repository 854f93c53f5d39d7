/*
 * A toolbar-and-tabs panel for graph sheets. The constructor builds a toolbar of lazily created
 * buttons and a two-tab pane, then sizes the panel. Each button handler works on shared singletons
 * rather than on state held here: the current sheet from GraphManager, the static Sheet operations
 * and the Config instance. Tab switches are passed on to registered DialogListeners, and zoom
 * clicks are announced as a "Zoom" property change. Each getter creates its component on the first
 * call and returns the same instance afterwards. The toolbar can therefore fetch a button twice,
 * once to place it and once to group it.
 */
package soltevan.grapher.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.math.BigMath;
import soltevan.calculator.util.Util;
import soltevan.grapher.math.GraphManager;
import soltevan.grapher.math.Sheet;
import soltevan.grapher.util.Config;
import soltevan.grapher.util.FacebookShare;

/**
 * Implements all elements of a graph sheet
 *
 */
public class GraphPanel extends JPanel {


    /**
     * Public codes for the three zoom kinds, each a distinct value from 1 to 3.
     */
    public static final int EVENT_ZOOM_ALL = 1;
    public static final int EVENT_ZOOM_IN = 2;
    public static final int EVENT_ZOOM_OUT = 3;

    /**
     * Singleton instance of GraphManager
     */
    private final GraphManager graphManager = GraphManager.getInstance();

    /**
     * Unique generated serial number
     */
    private static final long serialVersionUID = 1L;

    /**
     * The toolbar object for this panel
     */
    private JToolBar jToolBar1 = null;

    /**
     * The tab panel containing both 2D and 3D Sheets
     */
    private JTabbedPane sheetsTabbedPane = null;

    /**
     * The 2D Sheet container
     */
    private JPanel graphPanel = null; // @jve:decl-index=0:visual-constraint="465,11"

    /**
     * Reset Graph Button
     */
    private JButton resetButton = null;

    /**
     * Rotation Button
     */
    private JToggleButton xRotButton = null;

    /**
     * Save Graph As Image Button
     */
    private JButton saveImgButton = null;

    /**
     * Print Button
     */
    private JButton printButton = null;

    /**
     * Copy to Clipboard Button
     */
    private JButton copyButton = null;

    /**
     * Enable Anti-Aliasing Button
     */
    private JToggleButton smoothButton = null;

    /**
     * Disable Anti-Aliasing Button
     */
    private JToggleButton smoothNoButton = null;

    /**
     * Registered Listeners container
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Zoom to Fit Button
     */
    private JButton zoomAllButton = null;

    /**
     * Zoom In Button
     */
    private JButton zoomInButton = null;

    /**
     * Zoom Out Button
     */
    private JButton zoomOutButton = null;

    /**
     * Share on facebook Button
     */
    private JButton facebookShareButton;

    /**
     * The view-direction toggles below are created by their getters during toolbar construction.
     * They all join viewgroup, so at most one can show as selected.
     */
    private JToggleButton frontView;

    private JToggleButton backView;

    private JToggleButton leftButton;

    private JToggleButton rightButton;

    private JToggleButton topButton;
    private JToggleButton bottomButton;
    private JToggleButton viewDefaultButton;

    /**
     * Initialized with the field declarations, which run before the constructor body. It therefore
     * already exists when initialize() reaches getJToolBar1() and adds the view toggles to it.
     */
    private final ButtonGroup viewgroup = new ButtonGroup();

    /**
     * Default constructor
     */
    public GraphPanel() {
        // initialize() builds the toolbar and tabs before the preferred size is set. The layout
        // managers of enclosing containers use this 627 by 300 preferred size, not the 300 by 200
        // size that initialize() sets.
        super();
        initialize();
        setPreferredSize(new Dimension(627, 300));
    }

    /**
     * Registers under the DialogListener class key so fireDialogEvent can pick these entries out
     * of the shared listener list.
     */
    public void addDialogListener(DialogListener listener) {
        listenerList.add(DialogListener.class, listener);
    }

    /**
     * EventListenerList.remove ignores a listener that was never added, so calling this twice is
     * harmless.
     */
    public void removeDialogListener(DialogListener listener) {
        listenerList.remove(DialogListener.class, listener);
    }

    /**
     * Called with null from the tab change listener. In that case a fresh DialogEvent is built
     * with this panel as its source.
     */
    private void fireDialogEvent(DialogEvent event) {
        if (event == null) {
            event = new DialogEvent(this);
        }
        // getListenerList returns a flat array of alternating class and listener entries, which is
        // why the loop steps by two. EventListenerList.add appends, so listeners are notified in
        // the order they were added.
        Object[] listeners = listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i += 2) {
            // The class check skips any entries of other listener types that might share this
            // list.
            if (listeners[i] == DialogListener.class) {
                ((DialogListener) listeners[i + 1]).dialogEventOccurred(event);
            }
        }
    }

    /**
     * This method initializes this panel
     */
    private void initialize() {
        // Toolbar in NORTH and tabs in CENTER, so the tab pane takes all the space left under the
        // toolbar.
        setSize(300, 200);
        this.setLayout(new BorderLayout());
        this.add(getJToolBar1(), BorderLayout.NORTH);
        this.add(getSheetsTabbedPane(), BorderLayout.CENTER);
    }

    /**
     * This method initializes jToolBar1
     *
     * @return javax.swing.JToolBar
     */
    public JToolBar getJToolBar1() {
        // The order of the add calls below fixes the left-to-right order of the controls on the
        // toolbar.
        if (jToolBar1 == null) {
            jToolBar1 = new JToolBar();
            // A non-floatable toolbar stays docked at the top of this panel.
            jToolBar1.setFloatable(false);
            jToolBar1.add(getSaveImgButton());
            jToolBar1.add(getCopyButton());
            jToolBar1.add(getFacebookShareButton());
            jToolBar1.add(getPrintButton());
            jToolBar1.addSeparator();
            jToolBar1.add(getResetButton());
            jToolBar1.add(getXRotButton());
            jToolBar1.addSeparator();
            jToolBar1.add(getSmoothNoButton());
            jToolBar1.add(getSmoothButton());
            jToolBar1.addSeparator();
            jToolBar1.add(getZoomAllButton());
            jToolBar1.add(getZoomInButton());
            jToolBar1.add(getZoomOutButton());
            // Local group for the two anti-aliasing toggles. Only one of them can be selected, so
            // exactly one of their SELECTED handlers runs per switch.
            ButtonGroup smoothGroup = new ButtonGroup();
            smoothGroup.add(getSmoothNoButton());
            smoothGroup.add(getSmoothButton());
            jToolBar1.addSeparator();
            jToolBar1.add(getFrontView());
            jToolBar1.add(getBackView());
            jToolBar1.add(getLeftButton());
            jToolBar1.add(getRightButton());
            jToolBar1.add(getTopButton());
            jToolBar1.add(getBottomButton());
            jToolBar1.add(getViewDefaultButton());

            // These getters return the instances already added above, so the group holds the very
            // buttons that are on the toolbar.
            viewgroup.add(getFrontView());
            viewgroup.add(getBackView());
            viewgroup.add(getLeftButton());
            viewgroup.add(getRightButton());
            viewgroup.add(getTopButton());
            viewgroup.add(getBottomButton());
            viewgroup.add(getViewDefaultButton());


            // Also visits separators, which are JComponents too, so the cast holds for every
            // child. setFocusable(false) keeps keyboard focus away from the toolbar controls. The
            // client property is a styling hint that only takes effect under a look and feel that
            // reads this key.
            for (Component component : jToolBar1.getComponents()) {
                component.setFocusable(false);
                ((JComponent) component).putClientProperty("JButton.buttonType", "toolbar");
            }
        }
        return jToolBar1;
    }

    /**
     * This method initializes sheetsTabbedPane
     *
     * @return javax.swing.JTabbedPane
     */
    public JTabbedPane getSheetsTabbedPane() {
        // Lazily built; initialize() calls this once and the same pane is returned afterwards.
        if (sheetsTabbedPane == null) {
            sheetsTabbedPane = new JTabbedPane();
            sheetsTabbedPane.setTabPlacement(JTabbedPane.TOP);
            // Tab 0 shows getGraphPanel(). Tab 1 is added with a null component, so this code
            // gives it no content.
            sheetsTabbedPane.addTab("2D Graph", getGraphPanel());
            sheetsTabbedPane.addTab("3D Graph", null);
            // Selected before the change listener is attached, so this initial selection notifies
            // no DialogListener. Only later tab switches do.
            sheetsTabbedPane.setSelectedIndex(1);
            sheetsTabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    // A null event makes fireDialogEvent build one with this panel as its source.
                    fireDialogEvent(null);
                }
            });
        }
        return sheetsTabbedPane;
    }

    /**
     * This method initializes graphPanel
     *
     * @return javax.swing.JPanel
     */
    public JPanel getGraphPanel() {
        if (graphPanel == null) {
            graphPanel = new JPanel();
            // With BorderLayout, a single child added to the center fills the whole 2D tab.
            graphPanel.setLayout(new BorderLayout());
        }
        return graphPanel;
    }

    /**
     * Creates/gets an instance of the Reset Graph Button
     *
     * @return javax.swing.JButton
     */
    private JButton getResetButton() {
        // The click handler reads the xRotButton field directly. It relies on getXRotButton having
        // run, which happens while the toolbar is built, before any click is possible.
        if (resetButton == null) {
            resetButton = new JButton();
            resetButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/stop.gif")));
            resetButton.setToolTipText("Reset Graph");
            resetButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Done before resetView. If rotation was on, deselecting fires the rotation
                    // toggle's item listener, which calls setRotating(false) on the current sheet,
                    // so the reset view does not keep spinning.
                    xRotButton.setSelected(false);
                    graphManager.getCurrentSheet().resetView();
                }
            });
        }
        return resetButton;
    }

    /**
     * Creates/gets an instance of the Rotation Button
     *
     * @return javax.swing.JToggleButton
     */
    private JToggleButton getXRotButton() {
        // An ItemListener reacts to programmatic setSelected calls as well as clicks, which is
        // what lets the reset button stop rotation.
        if (xRotButton == null) {
            xRotButton = new JToggleButton();
            xRotButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/play.gif")));
            xRotButton.setSelectedIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/pause.gif")));
            xRotButton.setToolTipText("Animat/Pause Rotation");
            xRotButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // SELECTED maps to rotating true and DESELECTED to false, so the sheet's state
                    // follows the toggle's pressed state.
                    graphManager.getCurrentSheet().setRotating(e.getStateChange() == ItemEvent.SELECTED);
                }
            });
        }
        return xRotButton;
    }

    /**
     * Creates/gets an instance of the Save Graph As Image Button
     *
     * @return javax.swing.JButton
     */
    private JButton getSaveImgButton() {
        // Delegates to saveGraph(), so the button and callers of that public method share one
        // path.
        if (saveImgButton == null) {
            saveImgButton = new JButton();
            saveImgButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/save.gif")));
            saveImgButton.setToolTipText("Save Graph");
            saveImgButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    saveGraph();
                }
            });
        }
        return saveImgButton;
    }

    /**
     * Creates/gets an instance of the Print Button
     *
     * @return javax.swing.JButton
     */
    private JButton getPrintButton() {
        if (printButton == null) {
            printButton = new JButton();
            printButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/print.gif")));
            printButton.setToolTipText("Print");
            printButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A static call on Sheet, not on a sheet instance held by this panel.
                    Sheet.print();
                }
            });
        }
        return printButton;
    }

    /**
     * Creates/gets an instance of the Enable Anti-Aliasing Button
     *
     * @return javax.swing.JToggleButton
     */
    private JToggleButton getSmoothButton() {
        // Initial state comes from Config, and the paired disable toggle takes the opposite state,
        // so exactly one starts selected.
        if (smoothButton == null) {
            smoothButton = new JToggleButton();
            smoothButton.setToolTipText("Enable Anti-Aliasing (Nicer Rendering)");
            // Set before the listener is attached, so the startup value triggers no console line,
            // no Sheet call and no Config write.
            smoothButton.setSelected(Config.getInstance().isAntiAliasEnabled());
            smoothButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/aa.gif")));
            smoothButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Only SELECTED is handled. Example: with anti-aliasing on, clicking the
                    // disable toggle selects it and the group deselects this one. Only the disable
                    // toggle's handler acts, calling Sheet.setAntialiasingEnable(false) and
                    // storing false in Config.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        System.out.println("Enabling Anti-Aliasing...");
                        Sheet.setAntialiasingEnable(true);
                        Config.getInstance().setAntiAliasEnabled(true);
                    }
                }
            });
        }
        return smoothButton;
    }

    /**
     * Creates/gets an instance of the Disable Anti-Aliasing Button
     *
     * @return javax.swing.JToggleButton
     */
    private JToggleButton getSmoothNoButton() {
        // Mirror of the enable toggle. Its initial state is the negation of the Config flag.
        if (smoothNoButton == null) {
            smoothNoButton = new JToggleButton();
            smoothNoButton.setToolTipText("Disable Anti-Aliasing (Faster Rendering)");
            smoothNoButton.setSelected(!Config.getInstance().isAntiAliasEnabled());
            smoothNoButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/aa_no.gif")));
            smoothNoButton.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // The DESELECTED event that arrives when the enable toggle is chosen is
                    // ignored here. The enable toggle's own handler makes that change.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        System.out.println("Disabling Anti-Aliasing...");
                        Sheet.setAntialiasingEnable(false);
                        Config.getInstance().setAntiAliasEnabled(false);
                    }
                }
            });
        }
        return smoothNoButton;
    }

    /**
     * Creates/gets an instance of the Copy to Clipboard Button
     *
     * @return javax.swing.JButton
     */
    private JButton getCopyButton() {
        // Copies through the static Sheet operation, the same call the menu bar's Copy Graph item
        // uses.
        if (copyButton == null) {
            copyButton = new JButton();
            copyButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/copy.gif")));
            copyButton.setToolTipText("Copy to Clipboard");
            copyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Sheet.copyToClipboard();
                }
            });
        }
        return copyButton;
    }

    /**
     * Saves the current graph as an image
     *
     * @see soltevan.grapher.math.Sheet
     */
    public void saveGraph() {
        // A static Sheet call, so it does not depend on which tab is showing here.
        Sheet.saveImage();
    }

    /**
     * Gets an instance to the Zoom To Fit Button
     *
     * @return javax.swing.JButton
     */
    private JButton getZoomAllButton() {
        // Each zoom button asks GraphManager to change the view and then announces it as a "Zoom"
        // property change on this panel.
        if (zoomAllButton == null) {
            zoomAllButton = new JButton();
            zoomAllButton.setToolTipText("Zoom All");
            zoomAllButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/zoom_all.gif")));
            zoomAllButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    GraphManager.getInstance().zoomAll();
                    // With both old and new values null, Component.firePropertyChange still
                    // notifies listeners, because it only suppresses events when the values are
                    // non-null and equal. Every click therefore reaches "Zoom" listeners.
                    firePropertyChange("Zoom", null, null);
                }
            });
        }
        return zoomAllButton;
    }

    /**
     * Gets an instance to the Zoom In Button
     *
     * @return javax.swing.JButton
     */
    private JButton getZoomInButton() {
        if (zoomInButton == null) {
            zoomInButton = new JButton();
            zoomInButton.setToolTipText("Zoom In");
            zoomInButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/zoom_in.gif")));
            zoomInButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Factor BigMath.TWO with the flag true for zoom in. Zoom out passes the same
                    // factor with false.
                    GraphManager.getInstance().zoom(BigMath.TWO, true);
                    firePropertyChange("Zoom", null, null);
                }
            });
        }
        return zoomInButton;
    }

    /**
     * Gets an instance to the Zoom Out Button
     *
     * @return javax.swing.JButton
     */
    private JButton getZoomOutButton() {
        if (zoomOutButton == null) {
            zoomOutButton = new JButton();
            zoomOutButton.setToolTipText("Zoom Out");
            zoomOutButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/zoom_out.gif")));
            zoomOutButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Same factor as zoom in, with the flag false.
                    GraphManager.getInstance().zoom(BigMath.TWO, false);
                    firePropertyChange("Zoom", null, null);
                }
            });
        }
        return zoomOutButton;
    }

    /**
     * Lazily built, like the other toolbar buttons.
     */
    private JButton getFacebookShareButton() {
        if (facebookShareButton == null) {
            facebookShareButton = new JButton();
            facebookShareButton.setToolTipText("Share graph on facebook");
            facebookShareButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/facebook.png")));
            facebookShareButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    File file = null;
                    try {
                        // The image goes to a fixed file name in the JVM's temporary directory, so
                        // every share click uses the same path.
                        file = new File(System.getProperty("java.io.tmpdir"), "gc3Facebook.jpg");
                        // The image must be written before FacebookShare.share is called, because
                        // that call receives the file.
                        Sheet.saveImage(file);
                        FacebookShare.share(file);
                    }
                    catch (Throwable ex) {
                        // Catching Throwable routes any failure, including Errors from saving or
                        // sharing, to Util.reportError instead of letting it escape the event
                        // handler.
                        Util.reportError(ex);
                    }
                }
            });
        }
        return facebookShareButton;
    }

    /**
     * Each view toggle uses an ActionListener rather than an ItemListener, so the view changes
     * only on a user action. Selection changes made through viewgroup, such as clearSelection, do
     * not change the view.
     */
    private JToggleButton getFrontView() {
        if (frontView == null) {
            frontView = new JToggleButton();
            frontView.setToolTipText("Front view");
            frontView.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/box1.gif")));
            frontView.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Looks up the current sheet at click time, so the view mode applies to
                    // whichever sheet GraphManager holds then.
                    GraphManager.getInstance().getCurrentSheet().setViewMode(Sheet.ViewMode.FRONT);
                }
            });
        }
        return frontView;
    }

    private JToggleButton getBackView() {
        if (backView == null) {
            backView = new JToggleButton();
            backView.setToolTipText("Back view");
            backView.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/box2.gif")));
            backView.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Same pattern as the front view, with BACK.
                    GraphManager.getInstance().getCurrentSheet().setViewMode(Sheet.ViewMode.BACK);
                }
            });

        }
        return backView;
    }

    private JToggleButton getLeftButton() {
        if (leftButton == null) {
            leftButton = new JToggleButton();
            leftButton.setToolTipText("Left view");

            leftButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/box3.gif")));
            leftButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Same pattern, with LEFT.
                    GraphManager.getInstance().getCurrentSheet().setViewMode(Sheet.ViewMode.LEFT);
                }
            });
        }
        return leftButton;
    }

    private JToggleButton getRightButton() {
        if (rightButton == null) {
            rightButton = new JToggleButton();
            rightButton.setToolTipText("Right view");

            rightButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/box4.gif")));
            rightButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Same pattern, with RIGHT.
                    GraphManager.getInstance().getCurrentSheet().setViewMode(Sheet.ViewMode.RIGHT);
                }
            });
        }
        return rightButton;
    }

    private JToggleButton getTopButton() {
        if (topButton == null) {
            topButton = new JToggleButton();
            topButton.setToolTipText("Top view");

            topButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/box5.gif")));
            topButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Same pattern, with TOP.
                    GraphManager.getInstance().getCurrentSheet().setViewMode(Sheet.ViewMode.TOP);
                }
            });
        }
        return topButton;
    }

    private JToggleButton getBottomButton() {
        if (bottomButton == null) {
            bottomButton = new JToggleButton();
            bottomButton.setToolTipText("Bottom view");

            bottomButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/box6.gif")));
            bottomButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Same pattern, with BOTTOM.
                    GraphManager.getInstance().getCurrentSheet().setViewMode(Sheet.ViewMode.BOTTOM);
                }
            });
        }
        return bottomButton;
    }

    private JToggleButton getViewDefaultButton() {
        if (viewDefaultButton == null) {
            viewDefaultButton = new JToggleButton();
            viewDefaultButton.setToolTipText("Default view");

            viewDefaultButton.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/box.gif")));
            viewDefaultButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Calls resetView like the reset button, but leaves the rotation toggle as it
                    // is.
                    GraphManager.getInstance().getCurrentSheet().resetView();
                }
            });
        }
        return viewDefaultButton;
    }

    /**
     * Needs the toolbar to have been built so these fields are non-null, which the constructor
     * guarantees. Only the six direction toggles are affected; the default-view toggle stays
     * enabled either way.
     */
    public void setViewModeEnabled(boolean enabled) {
        frontView.setEnabled(enabled);
        backView.setEnabled(enabled);
        topButton.setEnabled(enabled);
        bottomButton.setEnabled(enabled);
        leftButton.setEnabled(enabled);
        rightButton.setEnabled(enabled);
    }

    public void clearViewButtonSelection() {
        // Deselects every view toggle in the group. Since their handlers listen for actions, not
        // item changes, the sheet's view is left unchanged.
        viewgroup.clearSelection();
    }
}  //  @jve:decl-index=0:visual-constraint="0,0"
