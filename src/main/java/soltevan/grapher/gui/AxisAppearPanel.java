/*
 * Builds a Swing panel that edits an AxisAppearance in place and keeps its controls in step with
 * it. The constructor builds the widget tree through lazy getters, each creating its control once
 * and wiring a listener that writes one setting into the shared axisAppear model. After each
 * write, updateGUI copies the model's values back into the controls, guarded by the lock flag so
 * that the events raised by that copying do not recurse. Check-box toggles end by notifying
 * registered DialogListeners, while colour clicks and slider moves only call Sheet.render().
 * setAxisAppearance swaps in another model and refreshes the controls without notifying listeners.
 */
package soltevan.grapher.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.vecmath.Color3f;

import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;
import soltevan.grapher.math.AxisAppearance;
import soltevan.grapher.math.Sheet;

/**
 * This panel is a user prompt for modifying an AxisAppearance: the coordinate plates,
 * their colors and transparency, the coloring of the axis, the grids and the tick numbers.
 * 
 * The possible changes are:
 * + Changing the color and showing/hiding the axis.
 * + Show semi-transparent coordinate plates, changing their color and transparency.
 * + Showing/hiding the grid lines and changing their color.
 * + Showing/hiding the tick numbers and changing their colors.
 * + Showing/hiding the colored tick grids.
 */
public class AxisAppearPanel extends JPanel {
  
  /**
   * Model being edited. Every listener writes into whichever object this field holds at the time
   * of the event, so after setAxisAppearance the previous object no longer receives changes. The
   * initial instance lets the controls work before any model is supplied.
   */
  private AxisAppearance axisAppear=new AxisAppearance();
  /**
   * Zero-sized dimension returned as preferred and minimum size while this panel is hidden, so a
   * parent layout that still measures it gives it no space; it is never resized here.
   */
  private final Dimension dimension=new Dimension();

  /**
   * Re-entrance guard shared by updateGUI and the slider listener. While it is true, updateGUI
   * returns at once, so the item and change events raised by its own setSelected and setValue
   * calls neither start another refresh nor fire dialog events.
   */
  boolean lock=false;
  
  private static final long serialVersionUID = 1L;
  /**
   * Controls created by the lazy getters below; all of them are non-null once the constructor
   * returns, and updateGUI and the listeners rely on that.
   */
  private JLabel xAxisLabel = null;
  private ColorBox xAxisBox = null;
  private JLabel yAxisLabel = null;
  private JLabel zAxisLabel = null;
  private ColorBox yAxisBox = null;
  private ColorBox zAxisBox = null;
  private JCheckBox gridsCheckBox = null;
  private JCheckBox tickLabelsCheckBox = null;
  private JLabel xTickLabel = null;
  private JLabel yTickLabel = null;
  private JLabel zTickLabel = null;
  private ColorBox gridsBox = null;
  /**
   * Master tick-number colour box; clicking it copies one colour to the three per-axis tick boxes,
   * and updateGUI shows the X tick colour in it.
   */
  private ColorBox tickBox = null;
  private ColorBox xTickBox = null;
  private ColorBox yTickBox = null;
  private ColorBox zTickBox = null;
  private JCheckBox axisCheckBox = null;
  private JCheckBox gridTicksCheckBox = null;
  private JCheckBox platesCheckBox = null;
  private ColorBox platesBox = null;
  private JSlider platesSlider = null;
  private JCheckBox xPlateCheckBox = null;
  private JCheckBox yPlateCheckBox = null;
  private JCheckBox zPlateCheckBox = null;
  private JPanel platesPanel = null;
  private JPanel centerPanel = null;
  private JPanel axisGridsPanel = null;
  private JPanel platesSectionPanel = null;
  private JPanel axisSectionPanel = null;
  private JPanel gridsPanel = null;
  private JCheckBox xGridCheckBox = null;
  private JCheckBox yGridCheckBox = null;
  private JCheckBox zGridCheckBox = null;
  private JPanel sectionsPanel = null;
  /**
   * Master axis colour box; clicking it copies one colour to the three per-axis boxes, and
   * updateGUI shows the X axis colour in it.
   */
  private ColorBox axisBox = null;
  private JLabel transparencyLabel = null;
  
  /**
   * List of dialog listeners for this component.
   */
  private final ArrayList<DialogListener> listeners = new ArrayList<DialogListener>();
  
  
  /**
   * Default constructor.
   */
  public AxisAppearPanel() {
    // The model is not read here, so the controls keep their built-in defaults (black boxes, some
    // boxes pre-selected) until setAxisAppearance or a user action runs updateGUI.
    initialize();
  }

  
  /**
   * Manage dialog events.
   */

  /**
   * Adds a DialogListener to this component. The listener is notified whenever
   * a dialog event is fired.
   *
   * @param listener DialogListener
   */
  public void addDialogListener(DialogListener listener) {
    // Duplicates are kept, so a listener added twice is notified twice per event.
    listeners.add(listener);
  }

  /**
   * Removes the selected DialogListener.
   *
   * @param listener DialogListener
   */
  public void removeDialogListener(DialogListener listener) {
    // Removes only the first entry equal to the argument; removing a listener that was never added
    // changes nothing.
    listeners.remove(listener);
  }

  /**
   * Fires a dialog change event, with the selected event attributes.
   * 
   * @param event DialogEvent
   */
  public void fireDialogEvents(DialogEvent event) {
    // Listeners run in registration order on the calling thread. One that adds or removes a
    // listener from inside dialogEventOccurred makes this for-each throw
    // ConcurrentModificationException, and an exception from any listener stops the remaining
    // ones. updateGUI passes null as the event, so listeners reached that way get no event data.
    for (DialogListener listener : listeners) {
      listener.dialogEventOccurred(event);
    }
  }
  
  
  /**
   * This method initializes this
   */
  private void initialize() {
    // Initial size only; once this panel sits in a container, the parent's layout manager sets its
    // real bounds.
    this.setSize(408, 261);
    this.setLayout(new BorderLayout());
    // Building the center panel creates, through the getters, every control that updateGUI and the
    // listeners touch, so updateGUI may only run after this line.
    this.add(getCenterPanel(), java.awt.BorderLayout.CENTER);
  }
  
  @Override
  public Dimension getPreferredSize() {
      // While hidden, the shared zero dimension replaces the content size, so any layout that
      // still measures invisible children reserves no space for this panel.
      return isVisible() ? super.getPreferredSize() : dimension;
  }

  @Override
  public Dimension getMinimumSize() {
      // Same rule for the minimum size, which GridBagLayout falls back on when space is short.
      return isVisible() ? super.getMinimumSize() : dimension;
  }
  
  
  /**
   * Adopts a new model. With hasTicks false, it hides the X/Y/Z grid boxes and the whole plates
   * section, while the Grids check box, grid colour and tick-grid box stay visible. The refresh
   * passes false, so the scene is re-rendered but DialogListeners are not called.
   */
  public void setAxisAppearance(AxisAppearance axisAppear, boolean hasTicks) {
    this.axisAppear=axisAppear;
    gridsPanel.setVisible(hasTicks);
    platesSectionPanel.setVisible(hasTicks);
    updateGUI(false);
  }
  
  void updateGUI(){
    updateGUI(true);
  }
  
  /**
   * Copies the model into the controls, then either notifies listeners or re-renders. If lock is
   * already set, the method returns immediately; this drops the nested calls made by listeners
   * that the setters below trigger.
   */
  void updateGUI(boolean fireEvents){
    if(lock) return;
    // Set before touching any control. If a call below throws, lock stays true, and later
    // refreshes and slider moves are ignored.
    lock=true;
    // Both master boxes show the X colour, so after separate per-axis colours are chosen, each
    // master box matches only its X box.
    setBoxColor(axisAppear.getAxisColorX(),axisBox);
    setBoxColor(axisAppear.getAxisColorX(),xAxisBox);
    setBoxColor(axisAppear.getAxisColorY(),yAxisBox);
    setBoxColor(axisAppear.getAxisColorZ(),zAxisBox);
    setBoxColor(axisAppear.getGridColor(),gridsBox);
    setBoxColor(axisAppear.getTickLabelColorX(),tickBox);
    setBoxColor(axisAppear.getTickLabelColorX(),xTickBox);
    setBoxColor(axisAppear.getTickLabelColorY(),yTickBox);
    setBoxColor(axisAppear.getTickLabelColorZ(),zTickBox);
    setBoxColor(axisAppear.getPlatesColor(),platesBox);
    // setSelected raises an ItemEvent only when the state actually changes. The listener then
    // writes the same value back and, for the Grids and Plates boxes, enables or disables their
    // dependent controls; its own updateGUI call returns because lock is set.
    axisCheckBox.setSelected(axisAppear.isShowAxis());
    tickLabelsCheckBox.setSelected(axisAppear.isShowTickLabels());
    gridsCheckBox.setSelected(axisAppear.isShowGrids());
    xGridCheckBox.setSelected(axisAppear.isShowGridsX());
    yGridCheckBox.setSelected(axisAppear.isShowGridsY());
    zGridCheckBox.setSelected(axisAppear.isShowGridsZ());
    gridTicksCheckBox.setSelected(axisAppear.isShowTickGrids());
    platesCheckBox.setSelected(axisAppear.isShowPlates());
    xPlateCheckBox.setSelected(axisAppear.isShowPlateX());
    yPlateCheckBox.setSelected(axisAppear.isShowPlateY());
    zPlateCheckBox.setSelected(axisAppear.isShowPlateZ());
    // The slider shows opacity in percent: transparency 0.25 gives (1-0.25)*100 = 75. The cast
    // truncates, so 0.333 gives 66.7, shown as 66. Values outside 0..100 are clamped by the
    // slider's range model.
    platesSlider.setValue((int)((1-axisAppear.getPlatesTransparency())*100));
    // Listeners receive null rather than a DialogEvent instance.
    if(fireEvents) fireDialogEvents(null);
    else Sheet.render();// colours and transparency change the live appearance: it only needs rendering
    lock=false;
  }
  
  private void setBoxColor(Color3f c3, JPanel box){
    // Color3f components are read as floats in 0..1. java.awt.Color's float constructor throws
    // IllegalArgumentException for any component outside that range; for example, (1, 0.5, 0)
    // becomes RGB 255,128,0.
    box.setBackground(new Color(c3.x,c3.y,c3.z));
  }  
  
  /**
   * Lazily creates the X axis colour box. A click reads the box's colour through getColor, stores
   * it as a new Color3f in the model, and re-renders without notifying dialog listeners.
   */
  private ColorBox getXAxisBox() {
    if (xAxisBox == null) {
      xAxisBox = new ColorBox();
      // Black is only shown until updateGUI paints the model's colour.
      xAxisBox.setBackground(Color.black);
      xAxisBox.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          axisAppear.setAxisColorX(new Color3f(xAxisBox.getColor()));
          updateGUI(false);
        }
      });
    }
    return xAxisBox;
  }

  
  /**
   * Same click handling as the X axis box, for the Y axis colour.
   */
  private ColorBox getYAxisBox() {
    if (yAxisBox == null) {
      yAxisBox = new ColorBox();
      yAxisBox.setBackground(Color.black);
      yAxisBox.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          axisAppear.setAxisColorY(new Color3f(yAxisBox.getColor()));
          updateGUI(false);
        }
      });
    }
    return yAxisBox;
  }

  
  /**
   * Same click handling as the X axis box, for the Z axis colour.
   */
  private ColorBox getZAxisBox() {
    if (zAxisBox == null) {
      zAxisBox = new ColorBox();
      zAxisBox.setBackground(Color.black);
      zAxisBox.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          axisAppear.setAxisColorZ(new Color3f(zAxisBox.getColor()));
          updateGUI(false);
        }
      });
    }
    return zAxisBox;
  }

  
  /**
   * Toggling Grids also enables or disables the tick-grid check box and the X/Y/Z grid boxes
   * through Util.enable. Because updateGUI's setSelected reaches this listener, those enabled
   * states also follow a newly loaded model.
   */
  private JCheckBox getGridsCheckBox() {
    if (gridsCheckBox == null) {
      gridsCheckBox = new JCheckBox();
      // Selected before the listener is attached, so this default raises no event and writes
      // nothing to the model.
      gridsCheckBox.setSelected(true);
      gridsCheckBox.setText("Grids");
      gridsCheckBox.addItemListener(new ItemListener(){
        public void itemStateChanged(ItemEvent e) {
          boolean state=e.getStateChange()==ItemEvent.SELECTED;
          axisAppear.setShowGrids(state);
          gridTicksCheckBox.setEnabled(state);
          Util.enable(gridsPanel,state);
          updateGUI();
        }
      });
    }
    return gridsCheckBox;
  }

  
  /**
   * Shows or hides all tick numbers at once; their per-axis colours stay editable either way.
   */
  private JCheckBox getTickLabelsCheckBox() {
    if (tickLabelsCheckBox == null) {
      tickLabelsCheckBox = new JCheckBox();
      tickLabelsCheckBox.setSelected(true);
      tickLabelsCheckBox.setText("Tick Numbers");
      tickLabelsCheckBox.setMinimumSize(new Dimension(110, 15));
      tickLabelsCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          axisAppear.setShowTickLabels(e.getStateChange()==ItemEvent.SELECTED);
          updateGUI();
        }
      });
    }
    return tickLabelsCheckBox;
  }

  
  /**
   * A click stores the grid colour and re-renders only; no dialog event is fired.
   */
  private ColorBox getGridsBox() {
    if (gridsBox == null) {
      gridsBox = new ColorBox();
      gridsBox.setBackground(Color.black);
      gridsBox.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          axisAppear.setGridColor(new Color3f(gridsBox.getColor()));
          updateGUI(false);
        }
      });
    }
    return gridsBox;
  }

  
  /**
   * One click sets the X, Y and Z tick-number colours to the same value. The three per-axis boxes
   * are repainted here and then again by updateGUI from the model.
   */
  private ColorBox getTickBox() {
    if (tickBox == null) {
      tickBox = new ColorBox();
      tickBox.setBackground(Color.black);
      tickBox.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          Color color=tickBox.getColor();
          xTickBox.setBackground(color);
          yTickBox.setBackground(color);
          zTickBox.setBackground(color);
          Color3f c=new Color3f(color);
          axisAppear.setTickLabelColorX(c);
          axisAppear.setTickLabelColorY(c);
          axisAppear.setTickLabelColorZ(c);
          updateGUI(false);
        }
      });
    }
    return tickBox;
  }

  
  /**
   * Per-axis tick colour boxes follow the same click handling as the axis colour boxes, each
   * writing only its own axis.
   */
  private ColorBox getXTickBox() {
    if (xTickBox == null) {
      xTickBox = new ColorBox();
      xTickBox.setBackground(Color.black);
      xTickBox.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          axisAppear.setTickLabelColorX(new Color3f(xTickBox.getColor()));
          updateGUI(false);
        }
      });
    }
    return xTickBox;
  }

  
  private ColorBox getYTickBox() {
    if (yTickBox == null) {
      yTickBox = new ColorBox();
      yTickBox.setBackground(Color.black);
      yTickBox.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          axisAppear.setTickLabelColorY(new Color3f(yTickBox.getColor()));
          updateGUI(false);
        }
      });
    }
    return yTickBox;
  }

  
  private ColorBox getZTickBox() {
    if (zTickBox == null) {
      zTickBox = new ColorBox();
      zTickBox.setBackground(Color.black);
      zTickBox.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          axisAppear.setTickLabelColorZ(new Color3f(zTickBox.getColor()));
          updateGUI(false);
        }
      });
    }
    return zTickBox;
  }

  
  /**
   * Hides or shows the axis lines as a whole; the colour boxes stay enabled.
   */
  private JCheckBox getAxisCheckBox() {
    if (axisCheckBox == null) {
      axisCheckBox = new JCheckBox();
      axisCheckBox.setSelected(true);
      axisCheckBox.setText("Axis");
      axisCheckBox.setMinimumSize(new Dimension(21, 15));
      axisCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          axisAppear.setShowAxis(e.getStateChange()==ItemEvent.SELECTED);
          updateGUI();
        }
      });
    }
    return axisCheckBox;
  }

  
  /**
   * Disabled whenever Grids is off, by the Grids listener.
   */
  private JCheckBox getGridTicksCheckBox() {
    if (gridTicksCheckBox == null) {
      gridTicksCheckBox = new JCheckBox();
      gridTicksCheckBox.setSelected(true);
      gridTicksCheckBox.setText("Color Tick Grids");
      gridTicksCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          axisAppear.setShowTickGrids(e.getStateChange()==ItemEvent.SELECTED);
          updateGUI();
        }
      });
    }
    return gridTicksCheckBox;
  }

  
  /**
   * Turning plates off disables the slider, its label and the X/Y/Z plate boxes; the plate colour
   * box stays enabled. This listener reads platesSlider, platesPanel and transparencyLabel, which
   * all exist once the plates section is built.
   */
  private JCheckBox getPlatesCheckBox() {
    if (platesCheckBox == null) {
      platesCheckBox = new JCheckBox("Plates");
      platesCheckBox.setSelected(true);
      platesCheckBox.addItemListener(new ItemListener(){
        public void itemStateChanged(ItemEvent e){
          boolean state=e.getStateChange()==ItemEvent.SELECTED;
          platesSlider.setEnabled(state);
          axisAppear.setShowPlates(state);
          Util.enable(platesPanel,state);
          transparencyLabel.setEnabled(state);
          updateGUI();
        }
      });
    }
    return platesCheckBox;
  }

  
  /**
   * A click stores the plate colour and re-renders without notifying dialog listeners.
   */
  private ColorBox getPlatesBox() {
    if (platesBox == null) {
      platesBox = new ColorBox();
      platesBox.setBackground(Color.black);
      platesBox.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          axisAppear.setPlatesColor(new Color3f(platesBox.getColor()));
          updateGUI(false);
        }
      });
    }
    return platesBox;
  }

  
  /**
   * Uses JSlider's default range 0..100, starting at 50 until updateGUI sets it from the model.
   */
  private JSlider getPlatesSlider() {
    if (platesSlider == null) {
      platesSlider = new JSlider();
      platesSlider.addChangeListener(new ChangeListener() {
        // Last value acted on, so repeated change events that carry the same value do not rewrite
        // the model. It starts at 0 and is not updated by updateGUI's setValue.
        int preVal=0;
        public void stateChanged(ChangeEvent e){
          // Ignores the setValue made by updateGUI, so loading a model does not write the
          // truncated slider value back into it; otherwise 0.333 would turn into 0.34.
          if(lock) return;
          int val=platesSlider.getValue();
          if(val!=preVal){
            preVal=val;
            // Converts the percentage back: a value of 75 gives transparency 1 - 0.75 = 0.25, so
            // moving the knob right makes the plates more opaque.
            axisAppear.setPlatesTransparency(1-val/100.0f);
            updateGUI(false);
          }
        }
      });
    }
    return platesSlider;
  }

  
  /**
   * Per-axis plate toggles start unselected and take their state from the model on the first
   * updateGUI. The Plates check box disables them as a group.
   */
  private JCheckBox getXPlateCheckBox() {
    if (xPlateCheckBox == null) {
      xPlateCheckBox = new JCheckBox();
      xPlateCheckBox.setText("X");
      xPlateCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          axisAppear.setShowPlateX(e.getStateChange()==ItemEvent.SELECTED);
          updateGUI();
        }
      });
    }
    return xPlateCheckBox;
  }

  private JCheckBox getYPlateCheckBox() {
    if (yPlateCheckBox == null) {
      yPlateCheckBox = new JCheckBox();
      yPlateCheckBox.setText("Y");
      yPlateCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          axisAppear.setShowPlateY(e.getStateChange()==ItemEvent.SELECTED);
          updateGUI();
        }
      });
    }
    return yPlateCheckBox;
  }
  
  private JCheckBox getZPlateCheckBox() {
    if (zPlateCheckBox == null) {
      zPlateCheckBox = new JCheckBox();
      zPlateCheckBox.setText("Z");
      zPlateCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          axisAppear.setShowPlateZ(e.getStateChange()==ItemEvent.SELECTED);
          updateGUI();
        }
      });
    }
    return zPlateCheckBox;
  }
  
  
  /**
   * Row of the X/Y/Z plate check boxes, which the Plates listener enables or disables as one
   * group.
   */
  private JPanel getPlatesPanel() {
    if (platesPanel == null) {
      platesPanel = new JPanel();
      // BoxLayout needs the panel itself as its target. The nested getPlatesPanel() call returns
      // the field assigned one line earlier, not a second panel.
      platesPanel.setLayout(new BoxLayout(getPlatesPanel(), BoxLayout.X_AXIS));
      platesPanel.add(getXPlateCheckBox(), null);
      platesPanel.add(getYPlateCheckBox(), null);
      platesPanel.add(getZPlateCheckBox(), null);
    }
    return platesPanel;
  }
  

  /**
   * Two rows: row 0 holds the axis and tick-number rows at their natural height, and row 1 holds
   * the grids and plates sections. Row 1's weighty of 1 with a NORTH anchor puts spare vertical
   * space below the sections instead of stretching them.
   */
  private JPanel getCenterPanel() {
    if (centerPanel == null) {
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridy = 1;
      gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints3.weightx = 1.0D;
      gridBagConstraints3.weighty = 1.0D;
      gridBagConstraints3.anchor = GridBagConstraints.NORTH;
      gridBagConstraints3.gridx = 0;
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.fill=GridBagConstraints.HORIZONTAL;
      gridBagConstraints4.gridy = 0;
      centerPanel = new JPanel();
      centerPanel.setLayout(new GridBagLayout());
      centerPanel.setName("");
      centerPanel.add(getAxisSectionPanel(), gridBagConstraints4);
      centerPanel.add(getSectionsPanel(), gridBagConstraints3);
    }
    return centerPanel;
  }

  
  /**
   * Row 0 holds the Grids check box and the grid colour box, row 1 the X/Y/Z grid boxes across
   * three columns, and row 2 the tick-grid check box, which takes the spare space through its
   * weights.
   */
  private JPanel getAxisGridsPanel() {
    if (axisGridsPanel == null) {
      GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
      gridBagConstraints16.gridx = 0;
      gridBagConstraints16.fill=GridBagConstraints.HORIZONTAL;
      gridBagConstraints16.gridwidth = 3;
      gridBagConstraints16.gridy = 1;
      GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
      gridBagConstraints22.fill=GridBagConstraints.HORIZONTAL;
      gridBagConstraints22.gridx = 0;
      gridBagConstraints22.gridy = 2;
      gridBagConstraints22.weightx = 1.0D;
      gridBagConstraints22.weighty = 1.0D;
      gridBagConstraints22.anchor = GridBagConstraints.CENTER;
      gridBagConstraints22.gridwidth = 3;
      GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
      gridBagConstraints15.gridx = 1;
      gridBagConstraints15.gridy = 0;
      GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
      gridBagConstraints14.gridx=0;
      gridBagConstraints14.gridy = 0;
      axisGridsPanel = new JPanel();
      axisGridsPanel.setLayout(new GridBagLayout());
      axisGridsPanel.setBorder(BorderFactory.createTitledBorder("Axis Grids"));
      // Both sections declare a preferred width of 130, so the horizontal BoxLayout in
      // getSectionsPanel starts them at equal widths.
      axisGridsPanel.setPreferredSize(new Dimension(130, 98));
      axisGridsPanel.add(getGridsCheckBox(), gridBagConstraints14);
      axisGridsPanel.add(getGridsBox(), gridBagConstraints15);
      axisGridsPanel.add(getGridTicksCheckBox(), gridBagConstraints22);
      axisGridsPanel.add(getGridsPanel(), gridBagConstraints16);
    }
    return axisGridsPanel;
  }

  
  /**
   * Row 0 holds the Plates check box and the colour box, and row 1 the X/Y/Z plate boxes across
   * three columns. Row 2 holds the Transparency label in columns 0-1, with the slider in column 2
   * taking all extra width.
   */
  private JPanel getPlatesSectionPanel() {
    if (platesSectionPanel == null) {
      GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
      gridBagConstraints18.gridx = 0;
      gridBagConstraints18.gridwidth = 2;
      gridBagConstraints18.weighty = 1.0D;
      gridBagConstraints18.anchor = GridBagConstraints.CENTER;
      gridBagConstraints18.fill=GridBagConstraints.HORIZONTAL;
      gridBagConstraints18.gridy = 2;
      // The label is made here rather than in a getter, so transparencyLabel exists only after
      // this method has run, which the Plates listener depends on.
      transparencyLabel = new JLabel();
      transparencyLabel.setText("Transparency");
      GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
      gridBagConstraints17.gridx = 0;
      gridBagConstraints17.fill=GridBagConstraints.HORIZONTAL;
      gridBagConstraints17.gridwidth = 3;
      gridBagConstraints17.gridy = 1;
      GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
      gridBagConstraints24.fill=GridBagConstraints.BOTH;
      gridBagConstraints24.gridy = 2;
      gridBagConstraints24.weightx = 1.0D;
      gridBagConstraints24.gridwidth = 1;
      gridBagConstraints24.gridx = 2;
      GridBagConstraints gridBagConstraints141 = new GridBagConstraints();
      gridBagConstraints141.gridx = 1;
      gridBagConstraints141.gridy = 0;
      GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
      gridBagConstraints13.gridx=0;
      gridBagConstraints13.gridy = 0;
      platesSectionPanel = new JPanel();
      platesSectionPanel.setLayout(new GridBagLayout());
      platesSectionPanel.setBorder(BorderFactory.createTitledBorder("Axis Glass Plates"));
      // License.isWinOS selects a taller preferred height, 110 instead of 90.
      if(License.isWinOS()) platesSectionPanel.setPreferredSize(new Dimension(130,110));
      else platesSectionPanel.setPreferredSize(new Dimension(130,90));
      platesSectionPanel.add(getPlatesCheckBox(), gridBagConstraints13);
      platesSectionPanel.add(getPlatesBox(), gridBagConstraints141);
      platesSectionPanel.add(getPlatesSlider(), gridBagConstraints24);
      platesSectionPanel.add(getPlatesPanel(), gridBagConstraints17);
      platesSectionPanel.add(transparencyLabel, gridBagConstraints18);
    }
    return platesSectionPanel;
  }

  /**
   * Two rows of nine columns. In row 0, the Axis check box spans columns 0-1, the master axis
   * colour box sits in column 2, and X, Y and Z label/box pairs fill columns 3-8; row 1 repeats
   * this for tick numbers. Row 0's labels carry weightx 1 with right alignment, so spare width
   * goes to the label columns and each letter sits just left of its box. The per-axis boxes keep
   * their natural size with a one-pixel top inset.
   */
  private JPanel getAxisSectionPanel() {
    if (axisSectionPanel == null) {
      GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
      gridBagConstraints25.gridx = 2;
      gridBagConstraints25.gridy = 0;
      GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
      gridBagConstraints23.fill=GridBagConstraints.NONE;
      gridBagConstraints23.gridx = 8;
      gridBagConstraints23.gridy = 0;
      gridBagConstraints23.ipady = 0;
      gridBagConstraints23.weightx = 0.0D;
      gridBagConstraints23.insets = new Insets(1, 0, 0, 0);
      GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
      gridBagConstraints22.fill=GridBagConstraints.BOTH;
      gridBagConstraints22.gridy = 0;
      gridBagConstraints22.weightx = 1.0D;
      gridBagConstraints22.weighty = 1.0D;
      gridBagConstraints22.gridx = 7;
      GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
      gridBagConstraints20.fill=GridBagConstraints.NONE;
      gridBagConstraints20.gridx = 6;
      gridBagConstraints20.gridy = 0;
      gridBagConstraints20.ipady = 0;
      gridBagConstraints20.weightx = 0.0D;
      gridBagConstraints20.insets = new Insets(1, 0, 0, 0);
      GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
      gridBagConstraints21.fill=GridBagConstraints.BOTH;
      gridBagConstraints21.gridy = 0;
      gridBagConstraints21.weightx = 1.0D;
      gridBagConstraints21.weighty = 1.0D;
      gridBagConstraints21.gridx = 5;
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.fill=GridBagConstraints.NONE;
      gridBagConstraints1.gridx = 4;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.ipady = 0;
      gridBagConstraints1.weightx = 0.0D;
      gridBagConstraints1.insets = new Insets(1, 0, 0, 0);
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.fill=GridBagConstraints.BOTH;
      gridBagConstraints2.gridy = 0;
      gridBagConstraints2.weightx = 1.0D;
      gridBagConstraints2.weighty = 1.0D;
      gridBagConstraints2.gridx = 3;
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.fill=GridBagConstraints.HORIZONTAL;
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 0;
      gridBagConstraints5.weightx = 0D;
      gridBagConstraints5.weighty = 1D;
      gridBagConstraints5.gridwidth=2;
      GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
      gridBagConstraints11.fill=GridBagConstraints.NONE;
      gridBagConstraints11.gridx = 8;
      gridBagConstraints11.gridy = 1;
      gridBagConstraints11.insets = new Insets(1, 0, 0, 0);
      GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
      gridBagConstraints10.fill=GridBagConstraints.BOTH;
      gridBagConstraints10.gridy = 1;
      gridBagConstraints10.weightx = 0;
      gridBagConstraints10.gridx = 7;
      GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
      gridBagConstraints9.fill=GridBagConstraints.NONE;
      gridBagConstraints9.gridx = 6;
      gridBagConstraints9.gridy = 1;
      gridBagConstraints9.insets = new Insets(1, 0, 0, 0);
      GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
      gridBagConstraints8.fill=GridBagConstraints.BOTH;
      gridBagConstraints8.gridx = 5;
      gridBagConstraints8.gridy = 1;
      gridBagConstraints8.insets = new Insets(0, 0, 0, 0);
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.insets = new Insets(1, 0, 0, 0);
      gridBagConstraints7.gridy = 1;
      gridBagConstraints7.gridx = 4;
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.fill=GridBagConstraints.BOTH;
      gridBagConstraints6.gridy = 1;
      gridBagConstraints6.gridx = 3;
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.fill=GridBagConstraints.NONE;
      gridBagConstraints4.gridx = 2;
      gridBagConstraints4.gridy = 1;
      gridBagConstraints4.insets = new Insets(1, 0, 0, 0);
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.fill=GridBagConstraints.HORIZONTAL;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.gridy = 1;
      gridBagConstraints.weightx = 0.0D;
      gridBagConstraints.weighty = 1.0D;
      gridBagConstraints.gridwidth=2;
      zTickLabel = new JLabel();
      zTickLabel.setText("Z");
      zTickLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      yTickLabel = new JLabel();
      yTickLabel.setText("Y");
      yTickLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      xTickLabel = new JLabel();
      xTickLabel.setText("X");
      xTickLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      zAxisLabel = new JLabel();
      zAxisLabel.setText("Z");
      zAxisLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      yAxisLabel = new JLabel();
      yAxisLabel.setText("Y");
      yAxisLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      xAxisLabel = new JLabel();
      xAxisLabel.setText("X");
      xAxisLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      axisSectionPanel = new JPanel();
      axisSectionPanel.setLayout(new GridBagLayout());
      axisSectionPanel.add(getTickLabelsCheckBox(), gridBagConstraints);
      axisSectionPanel.add(getTickBox(), gridBagConstraints4);
      axisSectionPanel.add(xTickLabel, gridBagConstraints6);
      axisSectionPanel.add(getXTickBox(), gridBagConstraints7);
      axisSectionPanel.add(yTickLabel, gridBagConstraints8);
      axisSectionPanel.add(getYTickBox(), gridBagConstraints9);
      axisSectionPanel.add(zTickLabel, gridBagConstraints10);
      axisSectionPanel.add(getZTickBox(), gridBagConstraints11);
      axisSectionPanel.add(getAxisCheckBox(), gridBagConstraints5);
      axisSectionPanel.add(xAxisLabel, gridBagConstraints2);
      axisSectionPanel.add(getXAxisBox(), gridBagConstraints1);
      axisSectionPanel.add(yAxisLabel, gridBagConstraints21);
      axisSectionPanel.add(getYAxisBox(), gridBagConstraints20);
      axisSectionPanel.add(zAxisLabel, gridBagConstraints22);
      axisSectionPanel.add(getZAxisBox(), gridBagConstraints23);
      axisSectionPanel.add(getAxisBox(), gridBagConstraints25);
    }
    return axisSectionPanel;
  }

  
  private JPanel getGridsPanel() {
    if (gridsPanel == null) {
      gridsPanel = new JPanel();
      // Same self-referencing BoxLayout set-up as getPlatesPanel: the inner call returns the panel
      // just assigned.
      gridsPanel.setLayout(new BoxLayout(getGridsPanel(), BoxLayout.X_AXIS));
      gridsPanel.add(getXGridCheckBox(), null);
      gridsPanel.add(getYGridCheckBox(), null);
      gridsPanel.add(getZGridCheckBox(), null);
    }
    return gridsPanel;
  }

  
  /**
   * Per-axis grid toggles start unselected until the first updateGUI; the Grids check box enables
   * and disables all three together.
   */
  private JCheckBox getXGridCheckBox() {
    if (xGridCheckBox == null) {
      xGridCheckBox = new JCheckBox();
      xGridCheckBox.setText("X");
      xGridCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          axisAppear.setShowGridsX(e.getStateChange()==ItemEvent.SELECTED);
          updateGUI();
        }
      });
    }
    return xGridCheckBox;
  }

  
  private JCheckBox getYGridCheckBox() {
    if (yGridCheckBox == null) {
      yGridCheckBox = new JCheckBox();
      yGridCheckBox.setText("Y");
      yGridCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          axisAppear.setShowGridsY(e.getStateChange()==ItemEvent.SELECTED);
          updateGUI();
        }
      });
    }
    return yGridCheckBox;
  }

  
  private JCheckBox getZGridCheckBox() {
    if (zGridCheckBox == null) {
      zGridCheckBox = new JCheckBox();
      zGridCheckBox.setText("Z");
      zGridCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          axisAppear.setShowGridsZ(e.getStateChange()==ItemEvent.SELECTED);
          updateGUI();
        }
      });
    }
    return zGridCheckBox;
  }

  
  /**
   * Places the grids and plates sections side by side; setAxisAppearance may hide the plates
   * section, leaving the grids section alone in the row.
   */
  private JPanel getSectionsPanel() {
    if (sectionsPanel == null) {
      sectionsPanel = new JPanel();
      // Same self-reference as the other BoxLayout panels; the field is already set when the inner
      // call runs.
      sectionsPanel.setLayout(new BoxLayout(getSectionsPanel(), BoxLayout.X_AXIS));
      sectionsPanel.add(getAxisGridsPanel(), null);
      sectionsPanel.add(getPlatesSectionPanel(), null);
    }
    return sectionsPanel;
  }

  
  /**
   * Master axis colour box: a single click gives all three axes the same colour, mirroring
   * getTickBox, and re-renders without firing dialog events.
   */
  private ColorBox getAxisBox() {
    if (axisBox == null) {
      axisBox = new ColorBox();
      axisBox.setBackground(Color.black);
      axisBox.addMouseListener(new MouseAdapter(){
        public void mouseClicked(MouseEvent e){
          Color color=axisBox.getColor();
          xAxisBox.setBackground(color);
          yAxisBox.setBackground(color);
          zAxisBox.setBackground(color);
          Color3f c=new Color3f(color);
          axisAppear.setAxisColorX(c);
          axisAppear.setAxisColorY(c);
          axisAppear.setAxisColorZ(c);
          updateGUI(false);
        }
      });
    }
    return axisBox;
  }

}
