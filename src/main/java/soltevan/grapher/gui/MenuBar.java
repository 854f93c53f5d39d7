package soltevan.grapher.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import soltevan.grapher.MainPanel;
import soltevan.grapher.math.Sheet;

/**
 * Implementation of MenuBar for the grapher module
 *
 */
public class MenuBar extends soltevan.calculator.gui.MenuBar {
    /**
     * Used by the dialog menu items' listeners. Those only run on selection, after construction.
     */
    private final MainPanel mainPanel;

    /**
     * Serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Draw Attributes Menu Item object
     */
    private JRadioButtonMenuItem drawSetupMenuItem;

    /**
     * Axis Setup Menu Item Object
     */
    private JRadioButtonMenuItem axisSetupMenuItem;

    /**
     * Copy Graph Menu Item Object
     */
    private JMenuItem copyGraphMenuItem;

    /**
     * Print Menu Item Object
     */
    private JMenuItem printMenuItem;

    /**
     * Export As Image Menu Item Object
     */
    private JMenuItem exportImageMenuItem;

    /**
     * Export As Model Menu Item Object
     */
    private JMenuItem exportModelMenuItem;

    /**
     * Constructs a new MenuBar associated with an application frame and the
     * parent MainPanel object
     *
     * @param parentFrame
     *            the application frame
     * @param mainPanel
     *            the parent MainPanel
     */
    public MenuBar(JFrame parentFrame, MainPanel mainPanel) {
        super(parentFrame, mainPanel);
        this.mainPanel = mainPanel;
    }

    @Override
    protected JMenu getFileMenu() {
        JMenu fileMenu = super.getFileMenu();
        // Inserts start at index 4 of the base File menu, and i++ moves one slot per insert. The
        // result at 4..9 is: separator, Export As Image, Export As 3D Model, separator, Print,
        // separator.
        int i = 4;
        fileMenu.insertSeparator(i++);
        fileMenu.insert(getExportImageMenuItem(), i++);
        fileMenu.insert(getExportModelMenuItem(), i++);
        fileMenu.insertSeparator(i++);
        fileMenu.insert(getPrintMenuItem(), i++);
        fileMenu.insertSeparator(i++);
        return fileMenu;
    }

    @Override
    protected JMenu getEditMenu() {
        JMenu editMenu = super.getEditMenu();
        // Copy Graph goes in at index 5 of the base Edit menu. The incremented i is not used
        // afterwards.
        int i = 5;
        editMenu.insert(getCopyGraphMenuItem(), i++);
        return editMenu;
    }

    @Override
    protected void addViewMenuItems(JMenu viewMenu, ButtonGroup viewGroup) {
        viewMenu.add(getDrawSetupMenuItem());
        viewMenu.add(getAxisSetupMenuItem());
        viewGroup.add(getDrawSetupMenuItem());
        viewGroup.add(getAxisSetupMenuItem());
        super.addViewMenuItems(viewMenu, viewGroup);
    }

    /**
     * Creates/gets an instance of Draw Attributes Menu Item
     *
     * @return javax.swing.JRadioButtonMenuItem
     */
    public JRadioButtonMenuItem getDrawSetupMenuItem() {
        if (drawSetupMenuItem == null) {
            drawSetupMenuItem = new JRadioButtonMenuItem();
            drawSetupMenuItem.setText("Graph Attributes");
            drawSetupMenuItem.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/draw.gif")));
            // VK_UNDEFINED sets no mnemonic key.
            drawSetupMenuItem.setMnemonic(KeyEvent.VK_UNDEFINED);
            // It is selected before its ItemListener is attached, so creating it opens no dialog.
            drawSetupMenuItem.setSelected(true);
            drawSetupMenuItem.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Only SELECTED opens a dialog. Losing the selection to another item in
                    // viewGroup does nothing, and clicking the already selected item fires no item
                    // event.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        mainPanel.showDialog(10);
                    }
                }
            });
        }
        return drawSetupMenuItem;
    }

    /**
     * Creates/gets an instance of Axis Settings Menu Item
     *
     * @return javax.swing.JRadioButtonMenuItem
     */
    public JRadioButtonMenuItem getAxisSetupMenuItem() {
        if (axisSetupMenuItem == null) {
            axisSetupMenuItem = new JRadioButtonMenuItem();
            axisSetupMenuItem.setText("Axis Setup");
            axisSetupMenuItem.setMnemonic(KeyEvent.VK_UNDEFINED);
            axisSetupMenuItem.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/axis.gif")));
            axisSetupMenuItem.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    // Same rule as the Graph Attributes item: a dialog opens only when this item
                    // becomes selected.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        mainPanel.showDialog(11);
                    }
                }
            });
        }
        return axisSetupMenuItem;
    }

    /**
     * Creates/gets an instance of Copy Graph Menu Item
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getCopyGraphMenuItem() {
        if (copyGraphMenuItem == null) {
            copyGraphMenuItem = new JMenuItem();
            copyGraphMenuItem.setText("Copy Graph");
            copyGraphMenuItem.setIcon(new ImageIcon(getClass().getResource("/soltevan/grapher/icons/copy.gif")));
            copyGraphMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The same static Sheet call used by the toolbar's copy button, so menu and
                    // toolbar behave alike.
                    Sheet.copyToClipboard();
                }
            });
        }
        return copyGraphMenuItem;
    }

    /**
     * Creates/gets an instance of Print Menu Item
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getPrintMenuItem() {
        if (printMenuItem == null) {
            printMenuItem = new JMenuItem();
            printMenuItem.setIcon(new ImageIcon(getClass().getResource("/soltevan/calculator/icons/print.gif")));
            printMenuItem.setText("Print Graph...");
            printMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Shares Sheet.print() with the toolbar's print button.
                    Sheet.print();
                }
            });
        }
        return printMenuItem;
    }

    /**
     * Creates/gets an instance of Export As Image Menu Item
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getExportImageMenuItem() {
        if (exportImageMenuItem == null) {
            exportImageMenuItem = new JMenuItem();
            exportImageMenuItem.setText("Export As Image...");
            exportImageMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Shares Sheet.saveImage() with the toolbar's save button.
                    Sheet.saveImage();
                }
            });
        }
        return exportImageMenuItem;
    }

    /**
     * Creates/gets an instance of Export As 3D Model Menu Item
     *
     * @return javax.swing.JMenuItem
     */
    private JMenuItem getExportModelMenuItem() {
        if (exportModelMenuItem == null) {
            exportModelMenuItem = new JMenuItem();
            exportModelMenuItem.setText("Export As 3D Model...");
            exportModelMenuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Sheet.saveModel();
                }
            });
        }
        return exportModelMenuItem;
    }
}
