/*
 * Builds and runs a settings panel that edits one AxisAttributes object: per-axis ranges, axis
 * lengths, divisions, labels, font size, background color, which of the surround and center axes
 * are shown and how they look, plus named presets. Widgets are created lazily by getter methods,
 * and the constructor reaches every one of them except the single-axis appearance panel. Most
 * widget listeners write their value into axisAtt and then call commit, which clears the preset
 * selection and asks MainPanel to redraw the sheet. The reverse path, updateGUI, copies every
 * value from axisAtt back into the widgets while the shared lock flag is set, so the listeners
 * fired by those programmatic changes return without writing back. Replacing axisAtt, through
 * setAxisAttributes or a preset choice, resets currentTabCount so that updateGUI also rebuilds the
 * appearance area.
 */
package soltevan.grapher.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.vecmath.Color3f;

import soltevan.calculator.gui.UpDownText;
import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.gui.event.ValueChangeEvent;
import soltevan.calculator.gui.event.ValueChangeListener;
import soltevan.calculator.util.Util;
import soltevan.grapher.MainPanel;
import soltevan.grapher.math.Axis2D;
import soltevan.grapher.math.AxisAttributes;
import soltevan.grapher.math.GraphManager;
import soltevan.grapher.math.Sheet;
import soltevan.grapher.util.Presets;

/**
 * Widget fields stay null until their getter first runs; updateGUI dereferences almost all of them
 * directly, so it relies on the constructor having built the whole tree first.
 */
public class AxisSetup extends JPanel { 
    /**
     * The object every listener edits; listeners read this field at event time, so after it is
     * replaced they write into the new object. It is constructed with true, the same argument the
     * Default preset passes when the current sheet is 3D.
     */
    private AxisAttributes axisAtt = new AxisAttributes(true);
    /**
     * Re-entry guard shared by updateGUI and the value listeners: while true, programmatic
     * setValue, setText and setSelectedIndex calls do not write back into axisAtt or trigger a
     * redraw.
     */
    boolean lock = false;
    /**
     * Number of shown axes the appearance area was last built for; -1 can never equal a real count
     * of 0 to 2, so it forces the next updateGUI to rebuild.
     */
    private int currentTabCount = -1;
    /**
     * Mode the appearance area and the check or radio controls were last built for; compared with
     * the current sheet in updateGUI.
     */
    private boolean currentlyMode2D = false;

	private static final long serialVersionUID = 1L;
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private JTabbedPane jTabbedPane = null;
	private JPanel jPanel2 = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JLabel jLabel3 = null;
	private UpDownText fromX = null;
	private UpDownText fromY = null;
	private UpDownText fromZ = null;
	private UpDownText toX = null;
	private UpDownText toY = null;
	private UpDownText toZ = null;
	private JPanel jPanel4 = null;
	private ColorBox bkBox = null;
	private JLabel jLabel6 = null;
	private JCheckBox axisSurroundCheckBox = null;
	private JCheckBox axisCenterCheckBox = null;
	private JPanel axisCheckPanel = null;
	private JTabbedPane axisTabbedPane = null;
	private JRadioButton surroundRadioButton = null;
	private JRadioButton centerRadioButton = null;
	/**
	 * Never resized here, so it stays 0 by 0 and is what the size methods report while the panel
	 * is hidden.
	 */
	private final Dimension dimension = new Dimension();
	private AxisAppearPanel surroundAxisAppearPanel = null;
	private AxisAppearPanel centerAxisAppearPanel = null;
	private JPanel appearHolderPanel = null;
	private AxisAppearPanel axisAppearPanel = null;
	private PresetPanel presetPanel = null;
	private java.awt.Component upperGlue = null;
	private java.awt.Component lowerGlue = null;


	private JPanel panel;


	private JPanel panel_1;

	private UpDownText xLength;

	private UpDownText yLength;

	private UpDownText zLength;

	private JPanel panel_2;

	private JRadioButton totalDivisions;

	private JRadioButton eachDivision;

	private UpDownText xDiv;

	private UpDownText yDiv;

	private UpDownText zDiv;

	private JLabel label_1;

	private JLabel label_2;

	private JLabel label_3;

	private JLabel label;

	private JLabel label_4;

	private JLabel label_5;


	private JPanel panel_3;

	private JLabel lblX;

	private JTextField txtX;

	private JLabel lblY;

	private JTextField txtY;

	private JLabel lblZ;

	private JTextField txtZ;

	private JPanel panel_4;

	private JLabel lblFontSize;

	private JComboBox<String> fontSizeComboBox;

	



	/**
	 * Building the tree here is what lets commit and setAxisAttributes use presetPanel and lets
	 * updateGUI use the widgets without null checks.
	 */
	public AxisSetup() {
		super();
		initialize();
	}

	/**
	 * This method initializes this block
	 * 
	 */
	private void initialize() {
		// Presets sit in a strip along the top, and the tabbed editor takes all remaining space.
		this.setLayout(new BorderLayout());
		this.add(getJPanel(), BorderLayout.NORTH);
		this.add(getJPanel1(), BorderLayout.CENTER);		
	}	
	@Override
    public java.awt.Dimension getPreferredSize() {
        // A hidden panel reports a zero preferred size, so a parent layout gives it no room
        // instead of keeping a blank gap.
        if (isVisible())
	    return super.getPreferredSize();
        return dimension;
    }
    @Override
    public java.awt.Dimension getMinimumSize() {
        // Same rule as the preferred size, so a hidden panel also has no minimum footprint.
        if (isVisible())
	    return super.getMinimumSize();
        return dimension;
    }

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		// Only the preset panel is placed here, pushed to the right edge by the EAST position.
		if (jPanel == null) {			
		    jPanel = new JPanel();
		    jPanel.setLayout(new BorderLayout());
		    jPanel.add(getPresetPanel(), java.awt.BorderLayout.EAST);
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		// A single cell with full weight and BOTH fill, so the tabbed pane grows with the panel.
		if (jPanel1 == null) {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridheight = 1;
			gridBagConstraints.gridx = 0;
			jPanel1 = new JPanel();
			jPanel1.setLayout(new GridBagLayout());
			jPanel1.add(getJTabbedPane(), gridBagConstraints);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			// Tab 0 holds range, length, divisions and labels; tab 1 holds colors, font size and
			// axis appearance.
			jTabbedPane.addTab("Axis Range", null, getJPanel2(), null);
			jTabbedPane.addTab("Axis Color & Appearance", null, getJPanel4(), null);
			// Switching tabs refreshes the widgets from axisAtt but passes false twice, so it
			// neither redraws nor clears the chosen preset.
			jTabbedPane.addChangeListener(new ChangeListener() {
			    public void stateChanged(ChangeEvent e) {
			        updateGUI(false, false);
			    }
			});
		}
		return jTabbedPane;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jPanel2 = new JPanel();
			GridBagLayout gridBagLayout = new GridBagLayout();
			// Row 1, the Divisions panel, takes the spare height; the first column, the Range
			// panel, takes most spare width.
			gridBagLayout.rowWeights = new double[] {0.0, 1.0, 0.0};
			gridBagLayout.columnWeights = new double[] {1.0, 0.0};
			jPanel2.setLayout(gridBagLayout);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.insets = new java.awt.Insets(0,0,5,5);
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			// Range sits top left and Axis Length top right; Divisions and Labels each span both
			// columns in the rows below.
			jPanel2.add(getPanel(), gridBagConstraints);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.weightx = 0.5D;
			gridBagConstraints1.insets = new java.awt.Insets(0,0,5,0);
			gridBagConstraints1.fill = GridBagConstraints.BOTH;
			gridBagConstraints1.gridx = 1;
			gridBagConstraints1.gridy = 0;
			jPanel2.add(getPanel_1(), gridBagConstraints1);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridwidth = 2;
			gridBagConstraints2.fill = GridBagConstraints.BOTH;
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.gridy = 1;
			jPanel2.add(getPanel_2(), gridBagConstraints2);
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridwidth = 2;
			gridBagConstraints3.insets = new java.awt.Insets(0,0,5,5);
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 2;
			jPanel2.add(getPanel_3(), gridBagConstraints3);
		}
		return jPanel2;
	}

	/**
	 * This method initializes fromX	
	 * 	
	 * @return soltevan.calculator.gui.UpDownText	
	 */
	private UpDownText getFromX() {
		// Accepts a new start of the x range only when it stays strictly below the stored end;
		// otherwise the field is put back to the stored start. The field starts with the value
		// held by axisAtt at build time.
		if (fromX == null) {
		    fromX = new UpDownText();
		    fromX.setValue(axisAtt.getFromX());
		    fromX.addValueChangeListener(new ValueChangeListener(){
		        public void valueChanged(ValueChangeEvent e) {
		            if (lock)
		                return;
		            // With a stored end of 10, typing 10 or 12 is rejected and the field shows the
		            // old start again, while 9.5 is stored.
		            if (e.getValue().compareTo(axisAtt.getTo(0)) < 0) {
		                axisAtt.setFrom(0, fromX.getValue(), true, true);
		            } else {
		                // Holding the lock makes the listener ignore the event its own setValue
		                // fires, so the revert does not loop.
		                lock = true;
		                fromX.setValue(axisAtt.getFromX());
		                lock = false;
		            }
		            // Runs on both branches, so even a rejected value clears the preset selection
		            // and redraws the sheet.
		            commit();
		        }
		    });
		}
		return fromX;
	}

	/**
	 * This method initializes fromY	
	 * 	
	 * @return soltevan.calculator.gui.UpDownText	
	 */
	private UpDownText getFromY() {
		// Same strict start-below-end rule as the x field, applied to axis index 1.
		if (fromY == null) {
		    fromY = new UpDownText();
		    fromY.setValue(axisAtt.getFromY());
		    fromY.addValueChangeListener(new ValueChangeListener(){
		        public void valueChanged(ValueChangeEvent e) {
		            if (lock)
		                return;
		            if (e.getValue().compareTo(axisAtt.getTo(1)) < 0) {
		                axisAtt.setFrom(1, fromY.getValue(), true, true);
		            } else {
		                lock = true;
		                fromY.setValue(axisAtt.getFromY());
		                lock = false;
		            }
		            commit();
		        }
		    });
		}
		return fromY;
	}

	/**
	 * This method initializes fromZ	
	 * 	
	 * @return soltevan.calculator.gui.UpDownText	
	 */
	private UpDownText getFromZ() {
		// Same strict start-below-end rule as the x field, applied to axis index 2.
		if (fromZ == null) {
		    fromZ = new UpDownText();
		    fromZ.setValue(axisAtt.getFromZ());
		    fromZ.addValueChangeListener(new ValueChangeListener(){
		        public void valueChanged(ValueChangeEvent e) {
		            if (lock)
		                return;
		            if (e.getValue().compareTo(axisAtt.getTo(2)) < 0) {
		                axisAtt.setFrom(2, fromZ.getValue(), true, true);
		            } else {
		                lock = true;
		                fromZ.setValue(axisAtt.getFromZ());
		                lock = false;
		            }
		            commit();
		        }
		    });
		}
		return fromZ;
	}

	/**
	 * This method initializes toX	
	 * 	
	 * @return soltevan.calculator.gui.UpDownText	
	 */
	private UpDownText getToX() {
		// Mirror of the start fields: the new end is kept only when the stored start is strictly
		// below it. With a stored start of -5, an end of -5 is rejected and the field shows the
		// stored end again.
		if (toX == null) {
		    toX = new UpDownText();
		    toX.setValue(axisAtt.getToX());
		    toX.addValueChangeListener(new ValueChangeListener(){
		        public void valueChanged(ValueChangeEvent e) {
		            if (lock)
		                return;
		            if (axisAtt.getFrom(0).compareTo(e.getValue()) < 0) {
		                axisAtt.setTo(0, toX.getValue(), true, true);
		            } else {
		                lock = true;
		                toX.setValue(axisAtt.getToX());
		                lock = false;
		            }
		            commit();
		        }
		    });
		}
		return toX;
	}

	/**
	 * This method initializes toY	
	 * 	
	 * @return soltevan.calculator.gui.UpDownText	
	 */
	private UpDownText getToY() {
		// Same strict end-above-start rule as the x end field, applied to axis index 1.
		if (toY == null) {
		    toY = new UpDownText();
		    toY.setValue(axisAtt.getToY());
		    toY.addValueChangeListener(new ValueChangeListener(){
		        public void valueChanged(ValueChangeEvent e) {
		            if (lock)
		                return;
		            if (axisAtt.getFrom(1).compareTo(e.getValue()) < 0) {
		                axisAtt.setTo(1, toY.getValue(), true, true);
		            } else {
		                lock = true;
		                toY.setValue(axisAtt.getToY());
		                lock = false;
		            }
		            commit();
		        }
		    });
		}
		return toY;
	}

	/**
	 * This method initializes toZ	
	 * 	
	 * @return soltevan.calculator.gui.UpDownText	
	 */
	private UpDownText getToZ() {
		// Same strict end-above-start rule as the x end field, applied to axis index 2.
		if (toZ == null) {
		    toZ = new UpDownText();
		    toZ.setValue(axisAtt.getToZ());
		    toZ.addValueChangeListener(new ValueChangeListener(){
		        public void valueChanged(ValueChangeEvent e) {
		            if (lock)
		                return;
		            if (axisAtt.getFrom(2).compareTo(e.getValue()) < 0) {
		                axisAtt.setTo(2, toZ.getValue(), true, true);
		            } else {
		                lock = true;
		                toZ.setValue(axisAtt.getToZ());
		                lock = false;
		            }
		            commit();
		        }
		    });
		}
		return toZ;
	}

	/**
	 * This method returns the axis-attributes associated with the axis residing
	 * in this panel.
	 * 
	 * @return the axis-attributes
	 */
	public AxisAttributes getAxisAttributes() {
		// Returns the object itself, so a caller's changes reach the panel's state but appear in
		// the widgets only after the next updateGUI.
		return axisAtt;
	}
	
	/**
	 * This method sets the axis-attributes of this panel.
	 */
	public void setAxisAttributes(AxisAttributes att) {
	    // att must not be null, because updateGUI calls its methods at once. Resetting
	    // currentTabCount forces the appearance area to be rebuilt for the new object, and passing
	    // false for redraw leaves drawing to the caller.
	    axisAtt = att;
	    presetPanel.deselect();
	    currentTabCount = -1;
	    updateGUI(false, true);
	}

	/**
	 * This method commits changes to the axis upon the user changing an aspect
	 * of the axis.
	 */
	void commit() {
    	// Shared end step of the value listeners: any edit means the settings no longer match a
    	// preset, so the selection is cleared before the sheet is redrawn.
    	presetPanel.deselect();
        MainPanel.getInstance().draw(MainPanel.EVENT_SHEET);
	}
	
	/** this just does updateGUI(true, true) */
	void updateGUI() {
	    // Used by the axis check, radio and appearance listeners, so those changes always redraw
	    // and clear the preset selection.
	    updateGUI(true, true);
	}
	
	/**
	 * Updates the GUI to reflect changes to the axis.
	 * 
	 * @param redraw whether the the grapher should be redrawn or not
	 * @param deselectPreset whether the preset selection should be cleared
	 */
	void updateGUI(boolean redraw, boolean deselectPreset) {
	    // Nested calls, from listeners fired by the setters below, return here; the lock is
	    // released only at the end, so no return may be added between these two points.
	    if (lock)
	        return;
	    
	    lock = true;
	    
	    if (deselectPreset)
        	presetPanel.deselect();
	        
	    // Counts the shown axes: 0, 1 or 2.
	    int axisCount = 0;
	    if (axisAtt.isSurroundAxis())
	        axisCount++;
	    if (axisAtt.isCenterAxis())
	        axisCount++;
	    
	    // The mode is taken from the current sheet's axis type, not from axisAtt, so a current
	    // sheet must exist.
	    boolean is2D = GraphManager.getInstance().getCurrentSheet().getAxis()
	        instanceof Axis2D;
	    
	    // check/radio checkbox selection
	    if (is2D) {
	        // In 2D the grouped radio buttons allow one axis; in 3D the checkboxes allow any mix.
	        // Their item listeners do not check the lock, so their axisAtt setters still run here,
	        // but the updateGUI they call returns at once.
	        centerRadioButton.setSelected(axisAtt.isCenterAxis());
	        surroundRadioButton.setSelected(axisAtt.isSurroundAxis());
	    } else {
	        axisCenterCheckBox.setSelected(axisAtt.isCenterAxis());
	        axisSurroundCheckBox.setSelected(axisAtt.isSurroundAxis());
	    }
	    
	    // sets up the tabbed pane with the correct number of tabs
	    if (axisCount != currentTabCount || is2D != currentlyMode2D) {
	        currentTabCount = axisCount;
	        currentlyMode2D = is2D;
	        
	        appearHolderPanel.removeAll();
	        
	        // With one axis the single panel shows whichever appearance is on, surround tested
	        // first; with zero axes the holder is left empty. The second argument is true only for
	        // a 3D sheet.
	        if (axisCount == 1) {
	            appearHolderPanel.add(getAxisAppearPanel(), java.awt.BorderLayout.CENTER);
	            getAxisAppearPanel().setAxisAppearance(
	                    axisAtt.isSurroundAxis() ? axisAtt.getSurroundAxisAppearance() :
	                        axisAtt.getCenterAxisAppearance(), !is2D);
	        } else if (axisCount == 2) {
	            appearHolderPanel.add(getAxisTabbedPane(), java.awt.BorderLayout.CENTER);
	            getSurroundAxisAppearPanel().setAxisAppearance(
	                    axisAtt.getSurroundAxisAppearance(), !is2D);
	            getCenterAxisAppearPanel().setAxisAppearance(
	                    axisAtt.getCenterAxisAppearance(), !is2D);
	        }
	        // Refreshes the holder after its child was swapped, so the new content is shown
	        // without waiting for another layout pass.
	        appearHolderPanel.updateUI();
	        
	        // The visibility swap happens only on a rebuild, but a mode change always forces one,
	        // so the visible controls match the mode after every call.
	        if (is2D) {
        		axisCenterCheckBox.setVisible(false);
        		axisSurroundCheckBox.setVisible(false);
        		centerRadioButton.setVisible(true);
        		surroundRadioButton.setVisible(true);
        	} else {
        		axisCenterCheckBox.setVisible(true);
        		axisSurroundCheckBox.setVisible(true);
        		centerRadioButton.setVisible(false);
        		surroundRadioButton.setVisible(false);
        	}
	    }
	    
	    // update the range values
	    fromX.setValue(axisAtt.getFromX());
	    fromY.setValue(axisAtt.getFromY());
	    fromZ.setValue(axisAtt.getFromZ());
	    toX.setValue(axisAtt.getToX());
	    toY.setValue(axisAtt.getToY());
	    toZ.setValue(axisAtt.getToZ());
	    
	    // update the lengths
	    xLength.setValue(axisAtt.getAxisLengthX());
	    yLength.setValue(axisAtt.getAxisLengthY());
	    zLength.setValue(axisAtt.getAxisLengthZ());
	    
	    // update the divisions, as totals or as the size of each
	    boolean each = eachDivision.isSelected();
	    xDiv.setValue(each ? axisAtt.getUnitX() : axisAtt.getTotalDivisionsX());
	    yDiv.setValue(each ? axisAtt.getUnitY() : axisAtt.getTotalDivisionsY());
	    zDiv.setValue(each ? axisAtt.getUnitZ() : axisAtt.getTotalDivisionsZ());
	    
	    // update background color
	    Color3f temp3f = new Color3f();
	    Color bkColor;
	    temp3f = axisAtt.getBackgroundColor();
	    bkColor = new Color(temp3f.x, temp3f.y, temp3f.z);
	    bkBox.setBackground(bkColor);
        
        // refresh the label text
        txtX.setText(axisAtt.getLabelX());
        txtY.setText(axisAtt.getLabelY());
        txtZ.setText(axisAtt.getLabelZ());

        // Font sizes 1 to 3 map to indexes 0 to 2. A font size of 0 gives index -1 and clears the
        // selection; a value above 3 or below 0 makes JComboBox throw IllegalArgumentException.
        fontSizeComboBox.setSelectedIndex(axisAtt.getFontSize()-1);
        
	    // Drawing happens before the lock is released, still inside the guarded section.
	    if (redraw)
            MainPanel.getInstance().draw(MainPanel.EVENT_SHEET);
	    
	    // Releasing the lock last keeps every event fired above from writing back.
	    lock = false;
	}
	
	/**
	 * This method initializes jPanel4	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel4() {
		// Row 0 holds the Background label, the color box and the axis check panel; row 1 the font
		// size strip across three columns; row 3 the appearance holder; rows 2 and 4 hold glue
		// that takes spare height.
		if (jPanel4 == null) {
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.insets = new java.awt.Insets(0,0,0,5);
			gridBagConstraints11.weighty = 0.0;
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.gridy = 4;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.insets = new java.awt.Insets(0,0,5,5);
			gridBagConstraints10.gridx = 0;
			gridBagConstraints10.weighty = 1.0D;
			gridBagConstraints10.gridy = 2;
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.insets = new java.awt.Insets(0,0,5,0);
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.gridwidth = 3;
			gridBagConstraints9.fill = GridBagConstraints.BOTH;
			gridBagConstraints9.weighty = 1.0D;
			gridBagConstraints9.gridy = 3;
			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 3;
			gridBagConstraints8.weighty = 1.0D;
			gridBagConstraints8.fill = GridBagConstraints.BOTH;
			gridBagConstraints8.gridy = 10;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.gridwidth = 1;
			gridBagConstraints3.fill = GridBagConstraints.BOTH;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.insets = new java.awt.Insets(1,0,5,0);
			gridBagConstraints3.gridy = 0;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 4;
			gridBagConstraints12.weightx = 1.0D;
			gridBagConstraints12.gridy = 4;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.insets = new java.awt.Insets(1,0,5,5);
			gridBagConstraints.gridy = 0;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.ipady = 0;
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new java.awt.Insets(0,5,5,5);
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints6.gridy = 0;
			jLabel6 = new JLabel();
			jLabel6.setText("Background ");
			jPanel4 = new JPanel();
			GridBagLayout gridBagLayout5 = new GridBagLayout();
			gridBagLayout5.rowWeights = new double[] {0.0, 1.0, 0.0, 0.0, 0.0};
			gridBagLayout5.columnWeights = new double[] {1.0, 0.0, 0.0};
			jPanel4.setLayout(gridBagLayout5);
			// The color box and its label share row 0, with the box in column 1 beside the label.
			jPanel4.add(getBkBox(), gridBagConstraints);
			jPanel4.add(jLabel6, gridBagConstraints6);
			jPanel4.add(getAxisCheckPanel(), gridBagConstraints3);
			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridwidth = 3;
			gridBagConstraints7.insets = new java.awt.Insets(0,0,5,5);
			gridBagConstraints7.fill = GridBagConstraints.BOTH;
			gridBagConstraints7.gridx = 0;
			gridBagConstraints7.gridy = 1;
			jPanel4.add(getPanel_4(), gridBagConstraints7);
			// The holder spans three columns and fills its cell, so the appearance panels get the
			// full width.
			jPanel4.add(getAppearHolderPanel(), gridBagConstraints9);
			jPanel4.add(getUpperGlue(), gridBagConstraints10);
			jPanel4.add(getLowerGlue(), gridBagConstraints11);
		}
		return jPanel4;
	}

	/**
	 * This method initializes bkBox	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getBkBox() {
		// Starts black until updateGUI shows the stored color. A click stores the box's color and
		// calls Sheet.render instead of commit, so this path does not call MainPanel.draw; it also
		// runs without checking the lock.
		if (bkBox == null) {
		    bkBox = new ColorBox();
			bkBox.setBackground(Color.black);
			bkBox.addMouseListener(new MouseAdapter(){
			    public void mouseClicked(MouseEvent e){
				    // The vecmath Color3f constructor from an AWT Color scales 0 to 255 channels
				    // to 0 to 1 floats, the range the reverse conversion in updateGUI needs.
				    axisAtt.setBackgroundColor(new Color3f(bkBox.getColor()));
				    presetPanel.deselect();
				    Sheet.render();
			    }
			});
		}
		return bkBox;
	}

	/**
	 * This method initializes axisSurroundCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getAxisSurroundCheckBox() {
		// Shown only in 3D. Turning it on selects tab 0, the surround page, of the axis tabbed
		// pane before updateGUI rebuilds, so when both axes end up shown the newly enabled one is
		// in front.
		if (axisSurroundCheckBox == null) {
			axisSurroundCheckBox = new JCheckBox();
			axisSurroundCheckBox.setText("Surround Axis");
			axisSurroundCheckBox.setMinimumSize(new java.awt.Dimension(106,15));
			axisSurroundCheckBox.addItemListener(new ItemListener(){
			    public void itemStateChanged(ItemEvent e) { 
			        boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
			        if (selected)
			            axisTabbedPane.setSelectedIndex(0);
			        axisAtt.setSurroundAxis(selected);
			        updateGUI();
			    }
			});
		}
		return axisSurroundCheckBox;
	}

	/**
	 * This method initializes axisCenterCheckBox	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getAxisCenterCheckBox() {
		// Shown only in 3D; turning it on selects tab 1, the center page, for the same reason the
		// surround checkbox selects tab 0.
		if (axisCenterCheckBox == null) {
			axisCenterCheckBox = new JCheckBox();
			axisCenterCheckBox.setText("Center Axis");
			axisCenterCheckBox.setMinimumSize(new java.awt.Dimension(91,15));
			axisCenterCheckBox.addItemListener(new ItemListener(){
			    public void itemStateChanged(ItemEvent e) { 
			        boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
			        if (selected)
			            axisTabbedPane.setSelectedIndex(1);
			        axisAtt.setCenterAxis(selected);
			        updateGUI();
			    }
			});
		}
		return axisCenterCheckBox;
	}

	/**
	 * This method initializes axisCheckPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getAxisCheckPanel() {
		// The BoxLayout needs its target container; the inner getter call returns the panel
		// already assigned above rather than recursing. Leading glue pushes the controls to the
		// right, and only the two radio buttons are grouped, since the checkboxes may both be on.
		if (axisCheckPanel == null) {
		    axisCheckPanel = new JPanel();
			axisCheckPanel.setLayout(new BoxLayout(getAxisCheckPanel(),
			        BoxLayout.X_AXIS));
			axisCheckPanel.add(Box.createHorizontalGlue());
			axisCheckPanel.add(getAxisSurroundCheckBox(), null);
			axisCheckPanel.add(getAxisCenterCheckBox(), null);
			axisCheckPanel.add(getSurroundRadioButton(), null);
			axisCheckPanel.add(getCenterRadioButton(), null);
			ButtonGroup bg = new ButtonGroup();
			bg.add(centerRadioButton);
			bg.add(surroundRadioButton);
		}
		return axisCheckPanel;
	}

	/**
	 * This method initializes axisTabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getAxisTabbedPane() {
		// Tab order must stay surround at 0 and center at 1, because the checkbox listeners select
		// tabs by those indexes. The sizeVariant client property asks look and feels that honour
		// it for a smaller pane.
		if (axisTabbedPane == null) {
		    axisTabbedPane = new JTabbedPane();
			axisTabbedPane.putClientProperty("JComponent.sizeVariant", "small");
			axisTabbedPane.addTab("Surround Axis", null,
			        getSurroundAxisAppearPanel(), null);
			axisTabbedPane.addTab("Center Axis", null,
			        getCenterAxisAppearPanel(), null);
		}
		return axisTabbedPane;
	}
	
	/**
	 * This method initializes surroundRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getSurroundRadioButton() {
		// Handles both select and deselect events so the two flags always end up opposite.
		// Clicking Center fires a deselect here and a select on the center button; both leave
		// center on and surround off, so their order does not matter, though each one calls
		// updateGUI.
		if (surroundRadioButton == null) {
			surroundRadioButton = new JRadioButton();
			surroundRadioButton.setText("Surround Axis");
			surroundRadioButton.addItemListener(new ItemListener(){
			    public void itemStateChanged(ItemEvent e) { 
			        boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
		            axisAtt.setCenterAxis(!selected);
			        axisAtt.setSurroundAxis(selected);
			        updateGUI();
			    }
			});
		}
		return surroundRadioButton;
	}
	
	/**
	 * This method initializes centerRadioButton	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getCenterRadioButton() {
		// Mirror of the surround radio: selected means center on and surround off, deselected the
		// reverse.
		if (centerRadioButton == null) {
			centerRadioButton = new JRadioButton();
			centerRadioButton.setText("Center Axis");
			centerRadioButton.addItemListener(new ItemListener(){
			    public void itemStateChanged(ItemEvent e) { 
			        boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
		            axisAtt.setCenterAxis(selected);
			        axisAtt.setSurroundAxis(!selected);
			        updateGUI();
			    }
			});
		}
		return centerRadioButton;
	}
	
	/**
	 * This method initializes surroundAxisAppearPanel	
	 * 	
	 * @return soltevan.grapher.gui.AxisAppearPanel	
	 */
	private AxisAppearPanel getSurroundAxisAppearPanel() {
		// Any event from this appearance panel triggers a full refresh that redraws and clears the
		// preset selection.
		if (surroundAxisAppearPanel == null) {
		    surroundAxisAppearPanel = new AxisAppearPanel();
			surroundAxisAppearPanel.addDialogListener(new DialogListener(){
			    public void dialogEventOccurred(DialogEvent e) {
			        updateGUI();
			    }
			});
		}
		return surroundAxisAppearPanel;
	}
	
	/**
	 * This method initializes centerAxisAppearPanel	
	 * 	
	 * @return soltevan.grapher.gui.AxisAppearPanel	
	 */
	private AxisAppearPanel getCenterAxisAppearPanel() {
		// Same handling as the surround appearance panel: every dialog event redraws and clears
		// the preset selection.
		if (centerAxisAppearPanel == null) {
		    centerAxisAppearPanel = new AxisAppearPanel();
			centerAxisAppearPanel.addDialogListener(new DialogListener(){
			    public void dialogEventOccurred(DialogEvent e) {
			        updateGUI();
			    }
			});
		}
		return centerAxisAppearPanel;
	}
	
	/**
	 * This method initializes appearHolderPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getAppearHolderPanel() {
		// Holds the tabbed pane only until the first updateGUI rebuild, which replaces its content
		// according to the axis count.
		if (appearHolderPanel == null) {
			appearHolderPanel = new JPanel();
			appearHolderPanel.setLayout(new java.awt.BorderLayout());
			appearHolderPanel.add(getAxisTabbedPane(), java.awt.BorderLayout.CENTER);
		}
		return appearHolderPanel;
	}
	
	/**
	 * This method initializes axisAppearPanel	
	 * 	
	 * @return soltevan.grapher.gui.AxisAppearPanel	
	 */
	private AxisAppearPanel getAxisAppearPanel() {
		// Used only when exactly one axis is shown; created lazily by updateGUI, which also
		// supplies the appearance object it shows.
		if (axisAppearPanel == null) {
		    axisAppearPanel = new AxisAppearPanel();
		    axisAppearPanel.setSize(new java.awt.Dimension(336,166));
		    axisAppearPanel.addDialogListener(new DialogListener(){
		        public void dialogEventOccurred(DialogEvent e) {
		            updateGUI();
		        }
		    });
		}
		return axisAppearPanel;
	}
	
	/**
	 * This method initializes presetPanel	
	 * 	
	 * @return soltevan.grapher.gui.PresetPanel	
	 */
	private PresetPanel getPresetPanel() {
		// The panel lists the stored axis presets and reports a chosen or entered name through its
		// "value" property.
		if (presetPanel == null) {
			presetPanel = new PresetPanel(Presets.getInstance().getAxisAttributes());
			presetPanel.addPropertyChangeListener("value", new PropertyChangeListener(){
			    public void propertyChange(PropertyChangeEvent e) {
			        // A null new value carries no name and is ignored.
			        String presetName = (String)e.getNewValue();
			        if (presetName == null)
			            return;
			        Hashtable h = Presets.getInstance().getAxisAttributes();
			        // Default is handled apart from the stored table: a fresh object is built for
			        // the current sheet's 2D or 3D mode.
			        boolean isDefault = presetName.equals("Default");
			        if (isDefault || h.containsKey(presetName)) {
			            if (isDefault) {
			                axisAtt = new AxisAttributes(GraphManager.getInstance()
			                        .getCurrentSheet().is3D());
			            } else {
			                // Cloning keeps later edits here from changing the stored preset.
			                axisAtt = ((AxisAttributes)h.get(presetName)).clone();
			            }
			            // Handing the same object to the sheet's axis makes later edits in this
			            // panel reach the sheet being drawn.
			            GraphManager.getInstance().getCurrentSheet().getAxis().setAxisAttributes(axisAtt);
			            // Forces a rebuild for the new object, then redraws while passing false
			            // for deselect, so the chosen preset stays selected.
			            currentTabCount = -1;
			            updateGUI(true, false);
			        } else {
			            // Any name that is neither Default nor a stored key saves a snapshot of
			            // the current settings under that name and persists the table. Example:
			            // entering a new name stores a clone, so later edits do not alter it.
			            h.put(presetName, axisAtt.clone());
			            Presets.save();
			        }
			        
			    }
			});
		}
		return presetPanel;
	}
	
	/**
	 * This method initializes upperGlue	
	 * 	
	 * @return java.awt.Component	
	 */
	private java.awt.Component getUpperGlue() {
		// Sits in row 2 of the appearance tab and takes spare height there.
		if (upperGlue == null) {
			upperGlue = Box.createGlue();
		}
		return upperGlue;
	}
	
	/**
	 * This method initializes lowerGlue	
	 * 	
	 * @return java.awt.Component	
	 */
	private java.awt.Component getLowerGlue() {
		// Sits in row 4 of the appearance tab, below the appearance holder.
		if (lowerGlue == null) {
			lowerGlue = Box.createGlue();
		}
		return lowerGlue;
	}


	/**
	 * Three rows for x, y and z, with the start field in column 0, the axis letter in column 1 and
	 * the end field in column 2. Only the x row sets weights, and that fixes the column widths for
	 * every row.
	 */
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), "Range", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
			GridBagLayout gbl_panel = new GridBagLayout();
			panel.setLayout(gbl_panel);
			jLabel1 = new JLabel();
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.gridy = 0;
			panel.add(jLabel1, gridBagConstraints4);
			jLabel1.setText("x");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.weightx = 1.0D;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new java.awt.Insets(0,0,5,5);
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			panel.add(getFromX(), gridBagConstraints);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.insets = new java.awt.Insets(0,0,5,0);
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 0;
			panel.add(getToX(), gridBagConstraints2);
			jLabel2 = new JLabel();
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new Insets(0, 0, 5, 5);
			gridBagConstraints5.gridx = 1;
			gridBagConstraints5.gridy = 1;
			panel.add(jLabel2, gridBagConstraints5);
			jLabel2.setText("y");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.insets = new java.awt.Insets(0,0,5,5);
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 1;
			panel.add(getFromY(), gridBagConstraints1);
			GridBagConstraints gridBagConstraints5x = new GridBagConstraints();
			gridBagConstraints5x.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5x.insets = new java.awt.Insets(0,0,5,0);
			gridBagConstraints5x.gridx = 2;
			gridBagConstraints5x.gridy = 1;
			panel.add(getToY(), gridBagConstraints5x);
			jLabel3 = new JLabel();
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(0, 0, 0, 5);
			gridBagConstraints6.gridx = 1;
			gridBagConstraints6.gridy = 2;
			panel.add(jLabel3, gridBagConstraints6);
			jLabel3.setText("z");
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.insets = new java.awt.Insets(0,0,0,5);
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 2;
			panel.add(getFromZ(), gridBagConstraints3);
			GridBagConstraints gridBagConstraints4x = new GridBagConstraints();
			gridBagConstraints4x.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints4x.gridx = 2;
			gridBagConstraints4x.gridy = 2;
			panel.add(getToZ(), gridBagConstraints4x);
		}
		return panel;
	}


	/**
	 * Axis letters in column 0 and their length fields in column 1, one row per axis.
	 */
	private JPanel getPanel_1() {
		if (panel_1 == null) {
			panel_1 = new JPanel();
			panel_1.setBorder(new TitledBorder(null, "Axis Length", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panel_1 = new GridBagLayout();
			panel_1.setLayout(gbl_panel_1);
			GridBagConstraints gbc_label = new GridBagConstraints();
			gbc_label.insets = new Insets(0, 0, 5, 5);
			gbc_label.gridx = 0;
			gbc_label.gridy = 0;
			panel_1.add(getLabel(), gbc_label);
			GridBagConstraints gbc_xLength = new GridBagConstraints();
			gbc_xLength.insets = new Insets(0, 0, 5, 0);
			gbc_xLength.gridx = 1;
			gbc_xLength.gridy = 0;
			panel_1.add(getXLength(), gbc_xLength);
			GridBagConstraints gbc_label_4 = new GridBagConstraints();
			gbc_label_4.insets = new Insets(0, 0, 5, 5);
			gbc_label_4.gridx = 0;
			gbc_label_4.gridy = 1;
			panel_1.add(getLabel_4(), gbc_label_4);
			GridBagConstraints gbc_yLength = new GridBagConstraints();
			gbc_yLength.insets = new Insets(0, 0, 5, 0);
			gbc_yLength.gridx = 1;
			gbc_yLength.gridy = 1;
			panel_1.add(getYLength(), gbc_yLength);
			GridBagConstraints gbc_label_5 = new GridBagConstraints();
			gbc_label_5.insets = new Insets(0, 0, 0, 5);
			gbc_label_5.gridx = 0;
			gbc_label_5.gridy = 2;
			panel_1.add(getLabel_5(), gbc_label_5);
			GridBagConstraints gbc_zLength = new GridBagConstraints();
			gbc_zLength.gridx = 1;
			gbc_zLength.gridy = 2;
			panel_1.add(getZLength(), gbc_zLength);
		}
		return panel_1;
	}


	/**
	 * The model's minimum of one is the only bound; the listener stores the value as given and
	 * commits.
	 */
	private UpDownText getXLength() {
		if (xLength == null) {
			xLength = new UpDownText();
			xLength.setValue(axisAtt.getAxisLengthX());
			xLength.getModel().setMinimum(BigDecimal.ONE);
			xLength.addValueChangeListener(new ValueChangeListener() {
			    public void valueChanged(ValueChangeEvent e){
			        if (lock)
			            return;
			        
			        axisAtt.setAxisLengthX(e.getValue());
			        
			        commit();
			    }
			});
		}
		return xLength;
	}


	/**
	 * Same as the x length: minimum one in the model, value stored unchanged, then commit.
	 */
	private UpDownText getYLength() {
		if (yLength == null) {
			yLength = new UpDownText();
			yLength.setValue(axisAtt.getAxisLengthY());
			yLength.getModel().setMinimum(BigDecimal.ONE);
			yLength.addValueChangeListener(new ValueChangeListener() {
			    public void valueChanged(ValueChangeEvent e){
			        if (lock)
			            return;
			        
			        axisAtt.setAxisLengthY(e.getValue());
			        
			        commit();
			    }
			});
		}
		return yLength;
	}


	/**
	 * Same as the x length: minimum one in the model, value stored unchanged, then commit.
	 */
	private UpDownText getZLength() {
		if (zLength == null) {
			zLength = new UpDownText();
			zLength.setValue(axisAtt.getAxisLengthZ());
			zLength.getModel().setMinimum(BigDecimal.ONE);
			zLength.addValueChangeListener(new ValueChangeListener() {
			    public void valueChanged(ValueChangeEvent e){
			        if (lock)
			            return;
			        
			        axisAtt.setAxisLengthZ(e.getValue());
			        
			        commit();
			    }
			});
		}
		return zLength;
	}


	/**
	 * Row 0 holds the Total divisions button and the x, y, z headers; row 1 holds the Each
	 * division button and the three fields under those headers.
	 */
	private JPanel getPanel_2() {
		if (panel_2 == null) {
			panel_2 = new JPanel();
			panel_2.setBorder(new TitledBorder(null, "Divisions", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panel_2 = new GridBagLayout();
			panel_2.setLayout(gbl_panel_2);
			GridBagConstraints gbc_totalDivisions = new GridBagConstraints();
			gbc_totalDivisions.fill = GridBagConstraints.HORIZONTAL;
			gbc_totalDivisions.insets = new Insets(0, 0, 0, 5);
			gbc_totalDivisions.gridx = 0;
			gbc_totalDivisions.gridy = 0;
			panel_2.add(getTotalDivisions(), gbc_totalDivisions);
			GridBagConstraints gbc_label_1 = new GridBagConstraints();
			gbc_label_1.insets = new Insets(0, 0, 5, 5);
			gbc_label_1.gridx = 1;
			gbc_label_1.gridy = 0;
			panel_2.add(getLabel_1(), gbc_label_1);
			GridBagConstraints gbc_label_2 = new GridBagConstraints();
			gbc_label_2.insets = new Insets(0, 0, 5, 5);
			gbc_label_2.gridx = 2;
			gbc_label_2.gridy = 0;
			panel_2.add(getLabel_2(), gbc_label_2);
			GridBagConstraints gbc_label_3 = new GridBagConstraints();
			gbc_label_3.insets = new Insets(0, 0, 5, 0);
			gbc_label_3.gridx = 3;
			gbc_label_3.gridy = 0;
			panel_2.add(getLabel_3(), gbc_label_3);
			GridBagConstraints gbc_eachDivision = new GridBagConstraints();
			gbc_eachDivision.fill = GridBagConstraints.HORIZONTAL;
			gbc_eachDivision.insets = new Insets(0, 0, 0, 5);
			gbc_eachDivision.gridx = 0;
			gbc_eachDivision.gridy = 1;
			panel_2.add(getEachDivision(), gbc_eachDivision);
			GridBagConstraints gbc_xDiv = new GridBagConstraints();
			gbc_xDiv.weightx = 1.0D;
			gbc_xDiv.fill = GridBagConstraints.HORIZONTAL;
			gbc_xDiv.insets = new Insets(0, 0, 0, 5);
			gbc_xDiv.gridx = 1;
			gbc_xDiv.gridy = 1;
			panel_2.add(getXDiv(), gbc_xDiv);
			GridBagConstraints gbc_yDiv = new GridBagConstraints();
			gbc_yDiv.weightx = 1.0D;
			gbc_yDiv.fill = GridBagConstraints.HORIZONTAL;
			gbc_yDiv.insets = new Insets(0, 0, 0, 5);
			gbc_yDiv.gridx = 2;
			gbc_yDiv.gridy = 1;
			panel_2.add(getYDiv(), gbc_yDiv);
			GridBagConstraints gbc_zDiv = new GridBagConstraints();
			gbc_zDiv.weightx = 1.0D;
			gbc_zDiv.fill = GridBagConstraints.HORIZONTAL;
			gbc_zDiv.gridx = 3;
			gbc_zDiv.gridy = 1;
			panel_2.add(getZDiv(), gbc_zDiv);
			
				
				// The group is built only after the three division fields exist, because selecting
				// Total here fires its listener, which writes into those fields and would fail on
				// null.
				ButtonGroup bgDiv = new ButtonGroup();
				bgDiv.add(getTotalDivisions());
				bgDiv.add(getEachDivision());
				totalDivisions.setSelected(true);
		}
		
		return panel_2;
	}


	/**
	 * On selection the fields switch to showing totals; the lock keeps their listeners from
	 * storing the swapped values and redrawing three times. The listener releases the lock
	 * unconditionally when done.
	 */
	private JRadioButton getTotalDivisions() {
		if (totalDivisions == null) {
			totalDivisions = new JRadioButton("Total divisions");
			totalDivisions.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
			            lock = true;
			            xDiv.setValue(axisAtt.getTotalDivisionsX());
			            yDiv.setValue(axisAtt.getTotalDivisionsY());
			            zDiv.setValue(axisAtt.getTotalDivisionsZ());
			            lock = false;
					}
				}
			});
		}
		return totalDivisions;
	}
	/**
	 * On selection the fields switch to showing unit sizes, under the same lock as the Total
	 * button.
	 */
	private JRadioButton getEachDivision() {
		if (eachDivision == null) {
			eachDivision = new JRadioButton("Each division");
			eachDivision.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
			            lock = true;
			            xDiv.setValue(axisAtt.getUnitX());
			            yDiv.setValue(axisAtt.getUnitY());
			            zDiv.setValue(axisAtt.getUnitZ());
			            lock = false;
					}
				}
			});
		}
		return eachDivision;
	}


	/**
	 * The selected mode decides how a value is stored. As a total, anything below 1 becomes 1, so
	 * 0.4 is stored as 1 and 3 stays 3; as a unit size, 0 or less becomes 1, so 0 is stored as 1
	 * while 0.25 is kept. The field itself is not corrected until the next updateGUI.
	 */
	private UpDownText getXDiv() {
		if (xDiv == null) {
			xDiv = new UpDownText();
			xDiv.getModel().setMinimum(BigDecimal.ZERO);
			xDiv.addValueChangeListener(new ValueChangeListener() {
			   public void valueChanged(ValueChangeEvent e){
			       if (lock)
			           return;
			       BigDecimal value = e.getValue();
			       if (totalDivisions.isSelected()) {
			           axisAtt.setTotalDivisionsX(
			                   value.compareTo(BigDecimal.ONE)<0 ?
			                   BigDecimal.ONE : value, true);
		        } else {
		            axisAtt.setUnitX(
		                    value.compareTo(BigDecimal.ZERO)<=0 ?
			                   BigDecimal.ONE : value, true);
		        }
		        
		        commit();
			    }
			});
		}
		return xDiv;
	}


	/**
	 * Same total or unit rules and clamping as the x field, stored for y.
	 */
	private UpDownText getYDiv() {
		if (yDiv == null) {
			yDiv = new UpDownText();
			yDiv.getModel().setMinimum(BigDecimal.ZERO);
			yDiv.addValueChangeListener(new ValueChangeListener() {
			   public void valueChanged(ValueChangeEvent e){
			       if (lock)
			           return;
			       BigDecimal value = e.getValue();
			       if (totalDivisions.isSelected()) {
			           axisAtt.setTotalDivisionsY(
			                   value.compareTo(BigDecimal.ONE)<0 ?
			                   BigDecimal.ONE : value, true);
			       } else {
			           axisAtt.setUnitY(
			                   value.compareTo(BigDecimal.ZERO)<=0 ?
			                   BigDecimal.ONE : value, true);
			       }
			        
			        commit();
			    }
			});
		}
		return yDiv;
	}


	/**
	 * Same total or unit rules and clamping as the x field, stored for z.
	 */
	private UpDownText getZDiv() {
		if (zDiv == null) {
			zDiv = new UpDownText();
			zDiv.getModel().setMinimum(BigDecimal.ZERO);
			zDiv.addValueChangeListener(new ValueChangeListener() {
			   public void valueChanged(ValueChangeEvent e){
			       if (lock)
			           return;
			       BigDecimal value = e.getValue();
			       if (totalDivisions.isSelected()) {
			           axisAtt.setTotalDivisionsZ(
			                   value.compareTo(BigDecimal.ONE)<0 ?
			                   BigDecimal.ONE : value, true);
			       } else {
			           axisAtt.setUnitZ(
			                   value.compareTo(BigDecimal.ZERO)<=0 ?
			                   BigDecimal.ONE : value, true);
			       }
			       
			       commit();
			    }
			});
		}
		return zDiv;
	}
	
	
	/**
	 * Column header for the x divisions field; the surrounding spaces widen the cell.
	 */
	private JLabel getLabel_1() {
		if (label_1 == null) {
			label_1 = new JLabel();
			label_1.setText(" x ");
		}
		return label_1;
	}


	/**
	 * Column header for the y divisions field.
	 */
	private JLabel getLabel_2() {
		if (label_2 == null) {
			label_2 = new JLabel();
			label_2.setText(" y ");
		}
		return label_2;
	}


	/**
	 * Column header for the z divisions field.
	 */
	private JLabel getLabel_3() {
		if (label_3 == null) {
			label_3 = new JLabel();
			label_3.setText(" z ");
		}
		return label_3;
	}


	/**
	 * Row label for the x length field.
	 */
	private JLabel getLabel() {
		if (label == null) {
			label = new JLabel();
			label.setText("x");
		}
		return label;
	}


	/**
	 * Row label for the y length field.
	 */
	private JLabel getLabel_4() {
		if (label_4 == null) {
			label_4 = new JLabel();
			label_4.setText("y");
		}
		return label_4;
	}


	/**
	 * Row label for the z length field.
	 */
	private JLabel getLabel_5() {
		if (label_5 == null) {
			label_5 = new JLabel();
			label_5.setText("z");
		}
		return label_5;
	}
	


	/**
	 * A single row of letter and field pairs in columns 1 to 6; each field has weight 1, so the
	 * three fields split spare width equally.
	 */
	private JPanel getPanel_3() {
		if (panel_3 == null) {
			panel_3 = new JPanel();
			panel_3.setBorder(new TitledBorder(null, "Labels", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panel_3 = new GridBagLayout();
			panel_3.setLayout(gbl_panel_3);
			GridBagConstraints gbc_lblX = new GridBagConstraints();
			gbc_lblX.anchor = GridBagConstraints.WEST;
			gbc_lblX.insets = new Insets(0, 0, 0, 5);
			gbc_lblX.gridx = 1;
			gbc_lblX.gridy = 0;
			panel_3.add(getLblX(), gbc_lblX);
			GridBagConstraints gbc_txtX = new GridBagConstraints();
			gbc_txtX.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtX.weightx = 1.0D;
			gbc_txtX.anchor = GridBagConstraints.NORTHWEST;
			gbc_txtX.insets = new Insets(0, 0, 0, 5);
			gbc_txtX.gridx = 2;
			gbc_txtX.gridy = 0;
			panel_3.add(getTxtX(), gbc_txtX);
			GridBagConstraints gbc_lblY = new GridBagConstraints();
			gbc_lblY.anchor = GridBagConstraints.WEST;
			gbc_lblY.insets = new Insets(0, 0, 0, 5);
			gbc_lblY.gridx = 3;
			gbc_lblY.gridy = 0;
			panel_3.add(getLblY(), gbc_lblY);
			GridBagConstraints gbc_txtY = new GridBagConstraints();
			gbc_txtY.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtY.weightx = 1.0D;
			gbc_txtY.anchor = GridBagConstraints.NORTHWEST;
			gbc_txtY.insets = new Insets(0, 0, 0, 5);
			gbc_txtY.gridx = 4;
			gbc_txtY.gridy = 0;
			panel_3.add(getTxtY(), gbc_txtY);
			GridBagConstraints gbc_lblZ = new GridBagConstraints();
			gbc_lblZ.anchor = GridBagConstraints.WEST;
			gbc_lblZ.insets = new Insets(0, 0, 0, 5);
			gbc_lblZ.gridx = 5;
			gbc_lblZ.gridy = 0;
			panel_3.add(getLblZ(), gbc_lblZ);
			GridBagConstraints gbc_txtZ = new GridBagConstraints();
			gbc_txtZ.fill = GridBagConstraints.HORIZONTAL;
			gbc_txtZ.weightx = 1.0D;
			gbc_txtZ.anchor = GridBagConstraints.NORTHWEST;
			gbc_txtZ.gridx = 6;
			gbc_txtZ.gridy = 0;
			panel_3.add(getTxtZ(), gbc_txtZ);
		}
		return panel_3;
	}


	private JLabel getLblX() {
		if (lblX == null) {
			lblX = new JLabel("x");
		}
		return lblX;
	}


	/**
	 * Three columns is only the preferred width; longer text still fits. Every insert or removal
	 * stores the whole text and commits, so each keystroke redraws the sheet.
	 */
	private JTextField getTxtX() {
		if (txtX == null) {
			txtX = new JTextField();
			txtX.setColumns(3);
			Util.applySelectOnFocus(txtX);
			txtX.getDocument().addDocumentListener(new DocumentListener(){
			    // Reads the field's full text rather than the event's change, so insert and remove
			    // need no separate handling.
			    private void update() {
			        if (lock)
			            return;
			        
					axisAtt.setLabelX(txtX.getText());
					
					commit();
				}
			    @Override
			    public void insertUpdate(DocumentEvent e) {
			        update();
			    }
			    @Override
			    public void removeUpdate(DocumentEvent e) {
			        update();
			    }
			    // Left empty because this event reports attribute changes, not changes to the
			    // text.
			    @Override
			    public void changedUpdate(DocumentEvent e) {
			    }
			});
		}
		return txtX;
	}


	private JLabel getLblY() {
		if (lblY == null) {
			lblY = new JLabel("y");
		}
		return lblY;
	}


	/**
	 * Same keystroke-level update as the x label field, stored as the y label.
	 */
	private JTextField getTxtY() {
		if (txtY == null) {
			txtY = new JTextField();
			txtY.setColumns(3);
			Util.applySelectOnFocus(txtY);
			txtY.getDocument().addDocumentListener(new DocumentListener(){
			    private void update() {
			        if (lock)
			            return;
			        
					axisAtt.setLabelY(txtY.getText());
					
					commit();
				}
			    @Override
			    public void insertUpdate(DocumentEvent e) {
			        update();
			    }
			    @Override
			    public void removeUpdate(DocumentEvent e) {
			        update();
			    }
			    @Override
			    public void changedUpdate(DocumentEvent e) {
			    }
			});
		}
		return txtY;
	}


	private JLabel getLblZ() {
		if (lblZ == null) {
			lblZ = new JLabel("z");
		}
		return lblZ;
	}


	/**
	 * Same keystroke-level update as the x label field, stored as the z label.
	 */
	private JTextField getTxtZ() {
		if (txtZ == null) {
			txtZ = new JTextField();
			txtZ.setColumns(3);
			Util.applySelectOnFocus(txtZ);
			txtZ.getDocument().addDocumentListener(new DocumentListener(){
			    private void update() {
			        if (lock)
			            return;
			        
					axisAtt.setLabelZ(txtZ.getText());
					
					commit();
				}
			    @Override
			    public void insertUpdate(DocumentEvent e) {
			        update();
			    }
			    @Override
			    public void removeUpdate(DocumentEvent e) {
			        update();
			    }
			    @Override
			    public void changedUpdate(DocumentEvent e) {
			    }
			});
		}
		return txtZ;
	}

	/**
	 * The cast is valid because a new JPanel uses FlowLayout by default; left alignment keeps the
	 * label and combo box at the left edge.
	 */
	private JPanel getPanel_4() {
		if (panel_4 == null) {
			panel_4 = new JPanel();
			FlowLayout flowLayout = (FlowLayout) panel_4.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			panel_4.add(getLblFontSize());
			panel_4.add(getFontSizeComboBox());
		}
		return panel_4;
	}
	private JLabel getLblFontSize() {
		if (lblFontSize == null) {
			lblFontSize = new JLabel("Font Size");
		}
		return lblFontSize;
	}
	/**
	 * Index i is stored as font size i + 1, so small is 1, medium 2 and large 3. The action
	 * listener also fires on programmatic selection from updateGUI, which is why it checks the
	 * lock first.
	 */
	private JComboBox<String> getFontSizeComboBox() {
		if (fontSizeComboBox == null) {
			fontSizeComboBox = new JComboBox<String>();
			fontSizeComboBox.setModel(new DefaultComboBoxModel<String>(
					new String[] {"small", "medium", "large"}));
			fontSizeComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					if (lock)
						return;
					
					axisAtt.setFontSize(fontSizeComboBox.getSelectedIndex() + 1);
					
					commit();
				}
			});
		}
		return fontSizeComboBox;
	}
}
