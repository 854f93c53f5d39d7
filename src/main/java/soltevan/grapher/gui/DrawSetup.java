/*
 * Edits one graph line's drawing settings in a Swing panel: graph type, coordinates and form,
 * variable ranges, resolution, colors, draw style, thickness, clipping, shading and transparency,
 * plus named presets. Every control handler writes straight into the shared DrawAttributes object.
 * Cheap visual changes then re-render the sheet directly, while changes that need the graph
 * rebuilt notify the registered ValueChangeListeners. updateGUI works in the other direction: it
 * pushes the attributes into every control while the lock flag makes most control listeners ignore
 * those programmatic changes. The constructor builds the whole component tree through lazy
 * getters, and updateGUI, setDrawAttributes and the handlers all assume every component field is
 * already built.
 */
package soltevan.grapher.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.vecmath.Color3f;

import soltevan.calculator.gui.SliderText;
import soltevan.calculator.gui.UpDownText;
import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.gui.event.ValueChangeEvent;
import soltevan.calculator.gui.event.ValueChangeListener;
import soltevan.calculator.math.BigMath;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;
import soltevan.grapher.MainPanel;
import soltevan.grapher.math.DrawAttributes;
import soltevan.grapher.math.Graph;
import soltevan.grapher.math.GraphManager;
import soltevan.grapher.math.Sheet;
import soltevan.grapher.util.Presets;

/**
 * Each child component is created on the first call of its private getter and cached in a field.
 * Several getters call themselves inside the BoxLayout constructor; this is harmless because the
 * field is assigned first, so the recursive call just returns it.
 */
public
class DrawSetup extends JPanel
{
	private static final long   serialVersionUID = 1L;
	
	/**
	 * Draw style names in the order of the draw style numbers. A combo index is passed to
	 * setDrawStyle unchanged, so 0 is points and 2 is surface, and styles 3 and 4 are the ones
	 * that show the line color box. updateGUI adds and removes the last three by name when a line
	 * switches between 2D and 3D.
	 */
	private final static String[]	drawStyles		= { "Points", "Lines", "Surface", "S+ L", "Contour"};

	/**
	 * Dialog event with id 7, sent to DialogListeners when the range override is toggled and the
	 * range rows appear or disappear.
	 */
	private final DialogEvent		ADJUST_EVENT	= new DialogEvent(this, 7);

	
	
	/**
	 * Attributes being edited. Every handler writes into this object in place, so the graph that
	 * holds the same object sees each change at once. The field is replaced by setDrawAttributes
	 * and by preset loading.
	 */
	private DrawAttributes			drawAtt			= new DrawAttributes();

	/**
	 * Set while updateGUI pushes values into the controls and while listeners are being notified.
	 * Handlers that check it return early, which keeps programmatic changes from feeding back as
	 * user edits and keeps fireValueChangeEvents from re-entering itself.
	 */
	private boolean					lock			= false;
	
	/**
	 * Notified in insertion order by fireValueChangeEvents; this class has no method that removes
	 * an entry.
	 */
	private final ArrayList<ValueChangeListener>	listeners	= new ArrayList<ValueChangeListener>();
	
	/**
	 * Draw style, thickness and clip setting saved when a line switches to table form and restored
	 * when it leaves table form. Whenever setDrawAttributes loads a line, they are reset to
	 * surface style, thickness 0 and clipping on.
	 */
	private int						prevDrawStyle		= 2;
	private int						prevDrawThickness	= 0;
	private boolean					prevDrawClip		= true;

	/**
	 * Groups the X, Y and Z color-axis buttons so that only one is selected at a time.
	 * clearSelection is used for color style 0, which has no axis.
	 */
	private final ButtonGroup		colorAxisButtonGroup	= new ButtonGroup();


	/*
	 * ***********************************************************************
	 *                      Member Variable Declarations
	 * ***********************************************************************
	 */
	private JPanel			headerPanel				= null;
	private JPanel			contentPanel			= null;
	private JLabel			colorLabel				= null;
	private ColorBox			fromColorPanel			= null;
	private ColorBox			toColorPanel			= null;
	private JComboBox<String>			colorComboBox			= null;
	private JLabel			drawLabel				= null;
	private JComboBox<String>			drawComboBox			= null;
	private JPanel			equationTypePanel		= null;
	private JPanel			colorPanel				= null;
	private SliderText		qualitySliderText		= null;
	private JPanel			drawPanel				= null;
	private JPanel			spacePanel				= null;
	private JLabel			alongLabel				= null;
	private JRadioButton	xAxisRadioButton		= null;
	private JRadioButton	yAxisRadioButton		= null;
	private JRadioButton	zAxisRadioButton		= null;
	private JLabel			thicknessLabel			= null;
	private JCheckBox		clipCheckBox			= null;
	private JPanel			rangePanel				= null;
	private JLabel			xFromSignLabel			= null;
	private UpDownText		rangeY2UpDownText		= null;
	private UpDownText		rangeY1UpDownText		= null;
	private UpDownText		rangeX1UpDownText		= null;
	private UpDownText		rangeX2UpDownText		= null;
	private JLabel			yFromSignLabel			= null;
	private UpDownText		rangeZ1UpDownText		= null;
	private UpDownText		rangeZ2UpDownText		= null;
	private JLabel			zFromSignLabel			= null;
	private JPanel			appearancePanel			= null;
	private JLabel			xLabel					= null;
	private JLabel			xToSignLabel			= null;
	private JLabel			yToSignLabel			= null;
	private JLabel			zToSignLabel			= null;
	private JLabel			yLabel					= null;
	private JLabel			zLabel					= null;
	private JPanel			xPanel					= null;
	private JPanel			yPanel					= null;
	private JPanel			zPanel					= null;
	private JPanel			tPanel					= null;
	private JLabel			tFromSignLabel			= null;
	private JLabel			tLabel					= null;
	private JLabel			tToSignLabel			= null;
	private UpDownText		rangeT1UpDownText		= null;
	private UpDownText		rangeT2UpDownText		= null;
	private JCheckBox		animateCheckBox			= null;
	private JRadioButton	degreeRadioButton		= null;
	private JRadioButton	radianRadioButton		= null;
	private JCheckBox		useAxisCheckBox			= null;
	private JPanel			rangeControlPanel		= null;
	private PresetPanel		presetPanel				= null;
	private JSlider			transparencySlider		= null;
	private JPanel			shadePanel				= null;
	private JCheckBox		shadeCheckBox			= null;
	private JSlider			shininessSlider			= null;
	private JCheckBox		transparentCheckBox		= null;
	private JSlider			thicknessSlider			= null;
	private ColorBox			lineColorPanel			= null;
	private JButton			colorSwitchButton		= null;


	/**
	 * All-zero size returned by getPreferredSize and getMinimumSize while this panel is hidden, so
	 * a hidden setup takes no space in its parent's layout.
	 */
	private final Dimension		dimension			= new Dimension();
	
	/**
	 * Holds DialogListener registrations as (class, listener) pairs, which fireDialogEvent reads.
	 */
	protected EventListenerList	listenerList		= new EventListenerList();

	/**
	 * Built by getGraphPanel rather than at declaration; updateGUI sets their selections under
	 * lock.
	 */
	private JComboBox<String>	graphTypeComboBox;
	private JComboBox<String>	coordinatesComboBox;
	private JComboBox<String>	graphFormComboBox;
	private JPanel				graphPanel;





	public
	DrawSetup()
	{
		super();

		initialize();

		// Called after initialize so that it applies to a panel that already holds all its
		// children.
		Util.setFocusable(this, false);
	}




	/*
	 * ***********************************************************************
	 *                      Initialization
	 * ***********************************************************************
	 */
	private void
	initialize()
	{
		setLayout(new BorderLayout());
		add(getHeaderPanel(), BorderLayout.NORTH);
		add(getContentPanel(), BorderLayout.CENTER);
		// Fixes the preferred size at the minimum that the freshly built layout needs; updateGUI
		// repeats this after each refresh.
		setPreferredSize(super.getMinimumSize());
	}




	/*
	 * ***********************************************************************
	 *                      Public Member Functions
	 * ***********************************************************************
	 */
	@Override
	public Dimension
	getPreferredSize()
	{
		// A hidden panel reports a zero size instead of its content size; a visible panel defers
		// to the normal Swing computation.
		if (isVisible())
		{
			return super.getPreferredSize();
		}

		return dimension;
	}


	@Override
	public Dimension
	getMinimumSize()
	{
		// Mirrors getPreferredSize, so layouts that use the minimum size also collapse a hidden
		// panel.
		if (isVisible())
		{
			return super.getMinimumSize();
		}

		return dimension;
	}


	public void
	addDialogListener(DialogListener listener)
	{
		listenerList.add(DialogListener.class, listener);
	}


	public void
	removeDialogListener(DialogListener listener)
	{
		listenerList.remove(DialogListener.class, listener);
	}


	private void
	fireDialogEvent(DialogEvent event)
	{
		// A null event is replaced by a default one whose source is this panel, so listeners never
		// receive null.
		if (event == null)
			event = new DialogEvent(this);

		Object[] listeners = listenerList.getListenerList();

		// Entries are (class, listener) pairs; notify the DialogListeners
		for (int i = 0; i < listeners.length; i += 2)
		{
			if (listeners[i] == DialogListener.class)
			{
				((DialogListener) listeners[i + 1]).dialogEventOccurred(event);
			}
		}
	}




	/*
	 * ***********************************************************************
	 *                          GUI Functions
	 * ***********************************************************************
	 */
	private JPanel
	getHeaderPanel()
	{
		if (headerPanel == null)
		{
			headerPanel = new JPanel();
			headerPanel.setLayout(new BorderLayout());
			// Only the preset panel lives in the header, pinned to the right edge.
			headerPanel.add(getPresetPanel(), BorderLayout.EAST);
		}

		return headerPanel;
	}


	private JPanel
	getContentPanel()
	{
		if (contentPanel == null)
		{
			// The Draw and Color labels are created here, before getAppearancePanel builds the
			// color and draw rows that add them. Moving this below the add calls would hand null
			// labels to those rows.
			drawLabel = new JLabel();
			drawLabel.setText("Draw: ");

			colorLabel = new JLabel();
			colorLabel.setText("Color: ");

			contentPanel = new JPanel();
			contentPanel.setLayout(new BoxLayout(getContentPanel(), BoxLayout.Y_AXIS));
			// Vertical order on screen: the graph type row, the ranges, the appearance settings,
			// then a small spacer.
			contentPanel.add(getEquationTypePanel(), null);
			contentPanel.add(getRangePanel(), null);
			contentPanel.add(getAppearancePanel(), null);
			contentPanel.add(getSpacePanel(), null);
		}

		return contentPanel;
	}


	private JPanel
	getFromColorPanel()
	{
		if (fromColorPanel == null)
		{
			fromColorPanel = new ColorBox();
			fromColorPanel.addMouseListener(new MouseAdapter()
			{
				@Override
				public void
				mouseClicked(MouseEvent event)
				{
					// In multi-color mode the box stands for the whole gradient list, so a click
					// opens the multi-color dialog instead of taking a single color.
					if (drawAtt.isColorMulti())
					{
						showMultiColorDialog();
					}
					else if (fromColorPanel.isEnabled())
					{
						// The enabled check means a box disabled together with the appearance
						// panel changes nothing.
						drawAtt.setColorFrom(new Color3f(fromColorPanel.getColor()));

						// With color style 0 (single color, no axis), refreshing the current
						// equation panel and re-rendering is enough. Any axis gradient goes
						// through the value-change listeners instead.
						if (drawAtt.getColorStyle() != 0)
						{
							fireValueChangeEvents();
						}
						else
						{
							MainPanel.getInstance().updateEqPanel(GraphManager.getInstance().getCurrentEqPanel());
							Sheet.render();
						}
					}
				}
			});
		}

		return fromColorPanel;
	}


	private JPanel
	getToColorPanel()
	{
		if (toColorPanel == null)
		{
			toColorPanel = new ColorBox();
			toColorPanel.addMouseListener(new MouseAdapter()
			{
				@Override
				public void
				mouseClicked(MouseEvent event)
				{
					// The end color matters only for gradients. updateColorGradualGUI disables
					// this box when the combo is on Single or the line is 4D, and a click then
					// does nothing.
					if (toColorPanel.isEnabled())
					{
						drawAtt.setColorTo(new Color3f(toColorPanel.getColor()));
						fireValueChangeEvents();
					}
				}
			});
		}

		return toColorPanel;
	}


	private JComboBox<String>
	getColorComboBox()
	{
		if (colorComboBox == null)
		{
			colorComboBox = new JComboBox<>();
			// Items 0 to 2 are the color modes Single, Double and Multi. Items 3 to 8 are fixed
			// two-color gradients that set both end colors at once.
			colorComboBox.setMaximumRowCount(10);
			colorComboBox.addItem("Single");
			colorComboBox.addItem("Double");
			colorComboBox.addItem("Multi");
			colorComboBox.addItem("R-B");
			colorComboBox.addItem("G-R");
			colorComboBox.addItem("M-P");
			colorComboBox.addItem("B-G");
			colorComboBox.addItem("O-M");
			colorComboBox.addItem("W-B");

			Util.adjustComboBoxMaxSize(colorComboBox);
			colorComboBox.setMinimumSize(colorComboBox.getPreferredSize());
			colorComboBox.addItemListener(new ItemListener()
			{

				public void
				itemStateChanged(ItemEvent event)
				{
					// Ignores programmatic changes made under lock and the DESELECTED half of each
					// selection change, so one user pick runs this handler once.
					if (lock || event.getStateChange() != ItemEvent.SELECTED)
					{
						return;
					}

					int gradient = colorComboBox.getSelectedIndex();

					// For the fixed pairs, the pair is painted into both boxes and then read back
					// from them into the attributes; for example, index 3 gives red to blue. These
					// items are never reselected later, because updateGUI only ever selects index
					// 0, 1 or 2.
					if (gradient >= 3)
					{
						if (gradient == 3)
						{
							fromColorPanel.setBackground(Color.RED);
							toColorPanel.setBackground(Color.BLUE);
						}
						else if (gradient == 4)
						{
							fromColorPanel.setBackground(Color.GREEN);
							toColorPanel.setBackground(Color.RED);
						}
						else if (gradient == 5)
						{
							fromColorPanel.setBackground(Color.MAGENTA);
							toColorPanel.setBackground(Color.PINK);
						}
						else if (gradient == 6)
						{
							fromColorPanel.setBackground(Color.BLUE);
							toColorPanel.setBackground(Color.GREEN);
						}
						else if (gradient == 7)
						{
							fromColorPanel.setBackground(Color.ORANGE);
							toColorPanel.setBackground(Color.MAGENTA);
						}
						else if (gradient == 8)
						{
							fromColorPanel.setBackground(Color.WHITE);
							toColorPanel.setBackground(Color.BLACK);
						}

						drawAtt.setColorFrom(new Color3f(fromColorPanel.getColor()));
						drawAtt.setColorTo(new Color3f(toColorPanel.getColor()));
					}

					if (gradient == 0) // single color
					{
						// Switching to Single does work only when a gradient was active. Style 0
						// has no axis, so the axis buttons are cleared and multi-color mode is
						// dropped before the refresh and rebuild.
						if (drawAtt.getColorStyle() != 0)
						{
							drawAtt.setColorStyle(0);
							colorAxisButtonGroup.clearSelection();
							drawAtt.setColorGradientMulti(false);
							updateGUI();
							fireValueChangeEvents();
						}
					}
					else // gradient color
					{
						// Coming from a single color, the gradient needs an axis. It defaults to Y
						// (style 2) for a 2D line and to Z (style 3) otherwise.
						if (drawAtt.isColorSingle())
						{
							drawAtt.setColorStyle(drawAtt.is2D() ? 2 : 3);
						}

						if (gradient == 2) // multi-color
						{
							// The dialog opens only after the current item event has been handled.
							// This branch neither refreshes the controls nor notifies listeners;
							// only what showMultiColorDialog does itself happens.
							SwingUtilities.invokeLater(new Runnable()
							{
								public void
								run()
								{
									showMultiColorDialog();
								}
							});
						}
						else
						// double-color
						{
							// Double and the fixed pairs both use a two-color gradient, so multi
							// mode is turned off before the controls are refreshed and listeners
							// are notified.
							drawAtt.setColorGradientMulti(false);
							updateGUI();
							fireValueChangeEvents();
						}
					}
				}
			});
		}

		return colorComboBox;
	}


	private void
	showMultiColorDialog()
	{
		// Does nothing while the lock is held by a refresh or a notification round.
		if (lock)
		{
			return;
		}

		// The dialog is handed the same attributes object, and updateGUI then shows whatever state
		// that object holds when setVisible returns.
		new MultiColorDialog(drawAtt).setVisible(true);
		updateGUI();
	}


	private JComboBox<String>
	getDrawComboBox()
	{
		if (drawComboBox == null)
		{
			drawComboBox = new JComboBox<>();

			for (String drawStyle : drawStyles)
			{
				drawComboBox.addItem(drawStyle);
			}

			Util.adjustComboBoxMaxSize(drawComboBox);
			// Pins the minimum width to the preferred width, which is set by the widest item, so
			// the BoxLayout row cannot squeeze the combo.
			drawComboBox.setMinimumSize(drawComboBox.getPreferredSize());
			drawComboBox.addItemListener(new ItemListener()
			{

				public void
				itemStateChanged(ItemEvent event)
				{
					// Only the SELECTED half of a change is handled, and nothing at all is handled
					// under lock.
					if (event.getStateChange() == ItemEvent.DESELECTED)
					{
						return;
					}
					if (lock)
					{
						return;
					}

					int drawStyle = drawComboBox.getSelectedIndex();
					drawAtt.setDrawStyle(drawStyle);

					// Only styles 3 and 4 show the line color box.
					lineColorPanel.setVisible(drawStyle >= 3);

					Graph graph = GraphManager.getInstance().getCurrentGraph();

					// 2D lines, table lines and parametric lines that cannot be drawn as a surface
					// are rebuilt through the listeners. For all other lines, updating the current
					// graph's surface-line visibility and re-rendering is enough.
					if (drawAtt.is2D() || drawAtt.isTable()
							|| drawAtt.isParametric() && !graph.isParamatricDrawableAsSurface())
					{
						fireValueChangeEvents();
					}
					else
					{
						graph.updateSurfaceLinesVisibility();

						Sheet.render();
					}
				}
			});
		}

		return drawComboBox;
	}


	private JPanel
	getEquationTypePanel()
	{
		if (equationTypePanel == null)
		{
			equationTypePanel = new JPanel();
			// Holds only the graph panel, which contains the type, coordinates and form combos.
			equationTypePanel.setLayout(new BoxLayout(getEquationTypePanel(), BoxLayout.X_AXIS));
			equationTypePanel.add(getGraphPanel());
		}

		return equationTypePanel;
	}


	private JPanel
	getColorPanel()
	{
		if (colorPanel == null)
		{
			alongLabel = new JLabel();
			alongLabel.setText("along");
			colorPanel = new JPanel();
			colorPanel.setLayout(new BoxLayout(getColorPanel(), BoxLayout.X_AXIS));
			// Row layout: the color label and mode combo, the start box, the swap button, the end
			// box, then "along" and the X, Y and Z axis buttons, separated by glue.
			colorPanel.add(colorLabel, null);
			colorPanel.add(getColorComboBox(), null);
			colorPanel.add(Box.createHorizontalStrut(2));
			colorPanel.add(Box.createHorizontalGlue());
			colorPanel.add(getFromColorPanel(), null);
			colorPanel.add(getColorSwitchButton(), null);
			colorPanel.add(getToColorPanel(), null);
			colorPanel.add(Box.createHorizontalGlue());
			colorPanel.add(Box.createHorizontalStrut(2));
			colorPanel.add(alongLabel, null);
			colorPanel.add(Box.createHorizontalGlue());
			colorPanel.add(getXAxisRadioButton(), null);
			colorPanel.add(Box.createHorizontalGlue());
			colorPanel.add(getYAxisRadioButton(), null);
			colorPanel.add(Box.createHorizontalGlue());
			colorPanel.add(getZAxisRadioButton(), null);
			
			colorAxisButtonGroup.add(getXAxisRadioButton());
			colorAxisButtonGroup.add(getYAxisRadioButton());
			colorAxisButtonGroup.add(getZAxisRadioButton());
		}

		return colorPanel;
	}


	private SliderText
	getQualitySliderText()
	{
		if (qualitySliderText == null)
		{
			qualitySliderText = new SliderText("Resolution: ");
			qualitySliderText.addValueChangeListener(new ValueChangeListener()
			{

				public void
				valueChanged(ValueChangeEvent event)
				{
					// A resolution above 20 is refused when License reports a limited edition. The
					// slider is set back to 20 and the attributes keep their previous resolution.
					BigDecimal value = event.getValue();
					BigDecimal maxValue = new BigDecimal(20);
					
					if (value.compareTo(maxValue) > 0)
					{
						if (License.isLimitedEdition("Cannot increase the resolution to more than 20 in Standard Edition!", true))
						{
							qualitySliderText.setValue(maxValue);
							return;
						}
					}

					// Passes the event's finalized flag on, so listeners can tell an intermediate
					// value from a final one; the preset selection is always dropped.
					drawAtt.setResolution(value);
					fireValueChangeEvents(event.isFinalized(), true);
				}
			});
		}

		return qualitySliderText;
	}


	public DrawAttributes
	getDrawAttributes()
	{
		// Returns the live object, not a copy; changes made to it appear in the controls only
		// after the next refresh.
		return drawAtt;
	}


	/**
	 * Switches the panel to another line's attributes. The preset highlight is kept only when the
	 * same object is passed again, which is what the preset handler does after loading a preset.
	 */
	public void
	setDrawAttributes(DrawAttributes drawAtt)
	{
		lock = true;

		// another line's attributes: its preset is not the one chosen
		if (this.drawAtt != drawAtt)
		{
			presetPanel.deselect();
		}

		this.drawAtt = drawAtt;
		updateGUI();

		// The remembered non-table settings belonged to the previous line, so they are reset to
		// surface style, thickness 0 and clipping on. Thickness 0 is below the thickness slider's
		// minimum of 1.
		prevDrawStyle		= 2;
		prevDrawThickness	= 0;
		prevDrawClip		= true;
		
		lock = false;
	}


	private JPanel
	getDrawPanel()
	{
		if (drawPanel == null)
		{
			thicknessLabel = new JLabel();
			thicknessLabel.setText(" Thickness:");
			drawPanel = new JPanel();
			drawPanel.setLayout(new BoxLayout(getDrawPanel(), BoxLayout.X_AXIS));
			// Row layout: the draw style combo, the line color box (hidden unless the style is 3
			// or 4), the thickness slider and the clip checkbox.
			drawPanel.add(drawLabel, null);
			drawPanel.add(getDrawComboBox(), null);
			drawPanel.add(getLineColorPanel(), null);
			drawPanel.add(thicknessLabel, null);
			drawPanel.add(getThicknessSlider(), null);
			drawPanel.add(getClipCheckBox(), null);
		}

		return drawPanel;
	}


	private JPanel
	getSpacePanel()
	{
		if (spacePanel == null)
		{
			// Empty filler at the bottom of the content column, at least 5 pixels high.
			spacePanel = new JPanel();
			spacePanel.setLayout(new GridBagLayout());
			spacePanel.setAlignmentY(Component.BOTTOM_ALIGNMENT);
			spacePanel.setMinimumSize(new Dimension(0, 5));
		}

		return spacePanel;
	}


	private JRadioButton
	getXAxisRadioButton()
	{
		if (xAxisRadioButton == null)
		{
			xAxisRadioButton = new JRadioButton("X");
			xAxisRadioButton.addItemListener(new ItemListener()
			{

				public void
				itemStateChanged(ItemEvent event)
				{
					// Item events arrive for both selection and deselection. Only the newly
					// selected button sets the color style, here 1 for the X axis.
					if (xAxisRadioButton.isSelected())
					{
						if (lock)
						{
							return;
						}

						drawAtt.setColorStyle(1);
						fireValueChangeEvents();
					}
				}
			});
		}

		return xAxisRadioButton;
	}


	private JRadioButton
	getYAxisRadioButton()
	{
		if (yAxisRadioButton == null)
		{
			yAxisRadioButton = new JRadioButton("Y");
			yAxisRadioButton.addItemListener(new ItemListener()
			{

				public void
				itemStateChanged(ItemEvent event)
				{
					if (lock)
					{
						return;
					}

					if (yAxisRadioButton.isSelected())
					{
						// Style 2 colors the gradient along Y.
						drawAtt.setColorStyle(2);
						fireValueChangeEvents();
					}
				}
			});
		}

		return yAxisRadioButton;
	}


	private JRadioButton
	getZAxisRadioButton()
	{
		if (zAxisRadioButton == null)
		{
			zAxisRadioButton = new JRadioButton("Z");
			zAxisRadioButton.addItemListener(new ItemListener()
			{

				public void
				itemStateChanged(ItemEvent event)
				{
					if (lock)
					{
						return;
					}

					if (zAxisRadioButton.isSelected())
					{
						// Style 3 colors the gradient along Z; updateColorGradualGUI disables this
						// button for 2D lines.
						drawAtt.setColorStyle(3);
						fireValueChangeEvents();
					}
				}
			});
		}

		return zAxisRadioButton;
	}


	public void
	addValueChangeListener(ValueChangeListener listener)
	{
		// Duplicates are kept, so a listener added twice is notified twice.
		listeners.add(listener);
	}


	public void
	fireValueChangeEvents()
	{
		// Shorthand for a final change that also drops the preset selection, because the edited
		// attributes no longer match a stored preset.
		fireValueChangeEvents(true, true);
	}


	public void
	fireValueChangeEvents(boolean isFinal, boolean deselectPreset)
	{
		// Returns at once while updateGUI runs or while listeners are being notified, so a
		// listener that changes controls cannot start a nested round.
		if (lock)
		{
			return;
		}

		lock = true;

		// Preset loading passes false so that the preset just chosen stays highlighted.
		if (deselectPreset)
		{
			presetPanel.deselect();
		}

		// The event's value is always zero; only its source and its final flag carry information.
		ValueChangeEvent event = new ValueChangeEvent(this, BigDecimal.ZERO, isFinal);

		for (ValueChangeListener listener : listeners)
		{
			listener.valueChanged(event);
		}

		lock = false;
	}


	private void
	updateGUI()
	{
		// Held for the whole refresh and released in finally, even if a step throws, so that
		// setting controls here does not trigger their handlers.
		lock = true;

		try
		{
			// Graph type numbers map to combo items as 0 2D, 1 3D, 2 None, 3 Variable and 4 4D.
			// The combo lists them in a different order, so each item is chosen by name.
			switch (drawAtt.getGraphType())
			{
				case 0:
					graphTypeComboBox.setSelectedItem("2D");
					break;
				case 1:
					graphTypeComboBox.setSelectedItem("3D");
					break;
				case 2:
					graphTypeComboBox.setSelectedItem("None");
					break;
				case 3:
					graphTypeComboBox.setSelectedItem("Variable");
					break;
				case 4:
					graphTypeComboBox.setSelectedItem("4D");
					break;
			}

			// The item list depends on the dimension: 2D offers Cartesian and Polar, 3D and 4D
			// offer Cartesian, Cylindrical and Spherical, and any other graph type is left with an
			// empty list.
			coordinatesComboBox.removeAllItems();
			if (drawAtt.is2D())
			{
				coordinatesComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Cartesian", "Polar" }));
				coordinatesComboBox.setSelectedIndex(drawAtt.isPolar() ? 1 : 0);
			}
			else if (drawAtt.is3D_4D())
			{
				coordinatesComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Cartesian", "Cylindrical",
					"Spherical" }));
				
				// A non-polar line shows Cartesian. Among polar lines, isCylindrical picks
				// Cylindrical, and anything else shows Spherical.
				if (!drawAtt.isPolar())
				{
					coordinatesComboBox.setSelectedIndex(0);
				}
				else if (drawAtt.isCylindrical())
				{
					coordinatesComboBox.setSelectedIndex(1);
				}
				else
				{
					coordinatesComboBox.setSelectedIndex(2);
				}
			}

			if (drawAtt.is2D() || drawAtt.is3D_4D())
			{
				// Form indices are 1 implicit, 2 parametric, 3 table and 0 regular. The checks run
				// in that order, so a line flagged as both implicit and parametric shows Implicit.
				if (drawAtt.isImplicit())
				{
					graphFormComboBox.setSelectedIndex(1);
				}
				else if (drawAtt.isParametric())
				{
					graphFormComboBox.setSelectedIndex(2);
				}
				else if (drawAtt.isTable())
				{
					graphFormComboBox.setSelectedIndex(3);
				}
				else
				{
					graphFormComboBox.setSelectedIndex(0);
				}
			}

			// For None and Slider lines, the coordinates, form and appearance controls are
			// disabled. 4D lines cannot change form, and table lines also lose resolution and
			// range editing.
			boolean disable = drawAtt.isNone() || drawAtt.isSlider();
			coordinatesComboBox.setEnabled(!disable);
			graphFormComboBox.setEnabled(!disable && !drawAtt.is4D());

			Util.enable(appearancePanel, !disable);

			disable = disable || drawAtt.isTable();

			Util.enable(getQualitySliderText(), !disable);
			Util.enable(rangePanel, !disable);

			// The checkbox reads "Override Default Range", so it is checked when the line does not
			// use the axis range; the range rows are shown only in that case.
			useAxisCheckBox.setSelected(!drawAtt.isUseAxis());

			boolean visible = !drawAtt.isUseAxis();
			xPanel.setVisible(visible);
			yPanel.setVisible(visible);
			zPanel.setVisible(visible);
			
			// degree/radian choice only applies to polar coordinates
			boolean polar = visible && (drawAtt.getCoordinates() == 1);
			degreeRadioButton.setVisible(polar);
			radianRadioButton.setVisible(polar);

			if (visible)
			{
				String[] variables;

				// Parametric lines range over their parameters instead of the graph variables: u
				// for a 2D line, and u and v otherwise.
				if (drawAtt.isParametric())
				{
					if (drawAtt.getGraphType() == 0)
					{
						variables = new String[] { "u" };
					}
					else
					{
						variables = new String[] { "u", "v" };
					}
				}
				else
				{
					variables = drawAtt.getGraphVariables();
					// With no variable list the method returns here and skips everything below
					// (resolution, colors, draw style, shading and size); the finally block still
					// clears lock.
					if (variables == null)
					{
						return;
					}
				}

				// Each row's label takes the variable name and its two fields take the stored
				// limits, converted for display by getRange. A row whose lower limit is null is
				// shown but disabled.
				if (variables.length > 0)
				{
					xLabel.setText(variables[0]);

					BigDecimal value = getRange(0, 0);
					
					rangeX1UpDownText.setValue(value);
					rangeX2UpDownText.setValue(getRange(0, 1));

					Util.enable(xPanel, value != null);
				}

				// The y and z rows are shown only when that many variables exist; for example, a
				// 2D parametric line with only u hides both.
				if (variables.length > 1)
				{
					yLabel.setText(variables[1]);

					BigDecimal value = getRange(1, 0);
					
					getRangeY1UpDownText().setValue(value);
					getRangeY2UpDownText().setValue(getRange(1, 1));
					yPanel.setVisible(true);

					Util.enable(yPanel, value != null);
				}
				else
				{
					yPanel.setVisible(false);
				}

				if (variables.length > 2)
				{
					zLabel.setText(variables[2]);

					BigDecimal value = getRange(2, 0);
					
					getRangeZ1UpDownText().setValue(value);
					getRangeZ2UpDownText().setValue(getRange(2, 1));

					if (!zPanel.isVisible())
					{
						zPanel.setVisible(true);
					}

					Util.enable(zPanel, value != null);
				}
				else
				{
					zPanel.setVisible(false);
				}
			}

			qualitySliderText.setValue(drawAtt.getResolution());

			Color3f color;
			color = drawAtt.getColorFrom();
			// Color3f components are floats from 0 to 1, which is the range the float Color
			// constructor expects.
			fromColorPanel.setBackground(new Color(color.x, color.y, color.z));

			color = drawAtt.getColorTo();
			toColorPanel.setBackground(new Color(color.x, color.y, color.z));

			// isColorSingle and isColorDouble decide the mode; anything else is shown as Multi.
			if (drawAtt.isColorSingle())
			{
				colorComboBox.setSelectedIndex(0);
			}
			else if (drawAtt.isColorDouble())
			{
				colorComboBox.setSelectedIndex(1);
			}
			else
			{
				colorComboBox.setSelectedIndex(2);
			}

			// Selects the axis button that matches the color style. Style 0 clears the group, and
			// any other value leaves the buttons as they were.
			switch (drawAtt.getColorStyle())
			{
				case 0:
					colorAxisButtonGroup.clearSelection();
					break;
					
				case 1:
					xAxisRadioButton.setSelected(true);
					break;
				case 2:
					yAxisRadioButton.setSelected(true);
					break;
				case 3:
					zAxisRadioButton.setSelected(true);
					break;
			}
			
			color = drawAtt.getColorLine();
			lineColorPanel.setBackground(new Color(color.x, color.y, color.z));

			// Must come after the color combo selection above, because it enables the gradient
			// controls based on the combo's index.
			updateColorGradualGUI();

			// JSlider clamps values to its 1 to 10 range, so a stored thickness of 0 shows as 1.
			// The slider listener stores the value before it checks lock, so whenever this call
			// moves the slider, the clamped value is written back to the attributes.
			thicknessSlider.setValue(drawAtt.getThickness());
			clipCheckBox.setSelected(drawAtt.isClip());

			// Keeps the item list in step with the dimension: 2D lines get Points and Lines, and
			// 3D and 4D lines also get Surface, S+ L and Contour. numItems is the count before any
			// additions; for example, going from a 2D line (2 items) to a 3D line adds the three
			// styles and selects Surface, or Points for a table.
			int numItems = getDrawComboBox().getItemCount();
			if (numItems < 2)
			{
				drawComboBox.addItem(drawStyles[0]);
				drawComboBox.addItem(drawStyles[1]);
			}
			
			if (numItems < 3 && drawAtt.is3D_4D())
			{
				drawComboBox.addItem(drawStyles[2]);
				drawComboBox.addItem(drawStyles[3]);
				drawComboBox.addItem(drawStyles[4]);
				
				if (drawAtt.isTable())
				{
					drawComboBox.setSelectedIndex(0);
				}
				else
				{
					drawComboBox.setSelectedIndex(2);
				}
			}
			else if (numItems > 2 && drawAtt.is2D())
			{
				// Going from a 3D line (5 items) to a 2D line removes the three extra styles and
				// selects Lines, or Points for a table.
				drawComboBox.removeItem(drawStyles[2]);
				drawComboBox.removeItem(drawStyles[3]);
				drawComboBox.removeItem(drawStyles[4]);

				if (drawAtt.isTable())
				{
					drawComboBox.setSelectedIndex(0);
				}
				else
				{
					drawComboBox.setSelectedIndex(1);
				}
			}
			else if (drawAtt.getDrawStyle() < numItems)// a None or Variable line keeps a 3D style the 2D items lack
			{
				drawComboBox.setSelectedIndex(drawAtt.getDrawStyle());
			}
			
			// Visibility follows the stored style rather than the combo, because under lock the
			// combo does not write its selection back.
			lineColorPanel.setVisible(drawAtt.getDrawStyle() >= 3);

			shadeCheckBox.setSelected(drawAtt.isShade());
			transparentCheckBox.setSelected(drawAtt.isTransparent());
			// Stored floats from 0 to 1 become slider percentages. Transparency is inverted:
			// transparency 0.25 puts the slider at 75, so a higher slider value means more opaque.
			shininessSlider.setValue(Math.round(drawAtt.getShininess() * 100));
			transparencySlider.setValue(Math.round(100 - (drawAtt.getTransparency() * 100)));
			shininessSlider.setEnabled(drawAtt.isShade());
			transparencySlider.setEnabled(drawAtt.isTransparent());

			// Recomputed from the minimum size because rows and buttons may have appeared or
			// disappeared above; while the panel is hidden, this is the zero size.
			setPreferredSize(getMinimumSize());
		}
		finally
		{
			lock = false;
		}
	}


	private BigDecimal
	getRange(int varIndex, int limitIndex)
	{
		BigDecimal value;
		// limitIndex 0 reads the lower limit; any other value reads the upper limit.
		if (limitIndex == 0)
		{
			value = drawAtt.getFrom(varIndex);
		}
		else
		{
			value = drawAtt.getTo(varIndex);
		}

		// angular variables are shown in the selected angle unit
		if (varIndex == 0 && !drawAtt.isParametric() && drawAtt.getCoordinates() == 1
				|| varIndex == 1 && !drawAtt.isParametric() && drawAtt.getGraphType() == 1 && drawAtt.getCoordinates() == 1
				&& drawAtt.getPolar3D() == 1)
		{
			// Angular ranges are stored in radians. This covers x in any polar line and y only for
			// a spherical line of graph type 1, so a 4D line's y never takes this path.
			return toDisplayAngle(value);
		}
		
		return value;
	}


	private void
	setRange(int varIndex, int limitIndex, BigDecimal value)
	{
		// Uses the same test as getRange, so a typed angle is turned back into radians before it
		// is stored.
		if (varIndex == 0 && !drawAtt.isParametric() && drawAtt.getCoordinates() == 1
				|| varIndex == 1 && !drawAtt.isParametric() && drawAtt.getGraphType() == 1 && drawAtt.getCoordinates() == 1
				&& drawAtt.getPolar3D() == 1)
		{
			value = toRadian(value);
		}

		// A new limit is kept only if the range stays non-empty: the lower limit must be strictly
		// below the upper one, and the upper strictly above the lower one. Otherwise the value is
		// dropped silently; for example, with a range of 0 to 10 a lower limit of 12 is ignored,
		// and the caller's updateGUI puts 0 back in the field.
		if (limitIndex == 0)
		{
			if (value.compareTo(drawAtt.getTo(varIndex)) < 0)
			{
				drawAtt.setFrom(varIndex, value);
			}
		}
		else
		{
			if (value.compareTo(drawAtt.getFrom(varIndex)) > 0)
			{
				drawAtt.setTo(varIndex, value);
			}
		}
	}


	private BigDecimal
	toDisplayAngle(BigDecimal value)
	{
		if (drawAtt.isDegree())
		{
			// In degree mode the value is multiplied by 180, divided by BigMath.PI at 7
			// significant digits and rounded to a whole number, so 1.5707963 radians shows as 90.
			// In radian mode it is shown with two decimals, as 1.57.
			return value.multiply(new BigDecimal("180"), MathContext.DECIMAL32).divide(BigMath.PI, MathContext.DECIMAL32).setScale(0, BigDecimal.ROUND_HALF_EVEN);
		}
		else
		{
			return value.setScale(2, BigDecimal.ROUND_HALF_EVEN);
		}
	}
	
	
	private BigDecimal
	toRadian(BigDecimal value)
	{
		if (drawAtt.isDegree())
		{
			// Inverse of the degree display: 90 becomes 90 × PI / 180 at 7 significant digits,
			// about 1.570796. In radian mode the value is stored as typed.
			return value.multiply(BigMath.PI, MathContext.DECIMAL32).divide(new BigDecimal("180"), MathContext.DECIMAL32);
		}
		else
		{
			return value;
		}
	}


	private JCheckBox
	getClipCheckBox()
	{
		if (clipCheckBox == null)
		{
			clipCheckBox = new JCheckBox();
			clipCheckBox.setText("Clip");
			clipCheckBox.setToolTipText("Clip portions of graph that extend beyond the axis range.");
			clipCheckBox.addItemListener(new ItemListener()
			{

				public void
				itemStateChanged(ItemEvent event)
				{
					// The attribute is written even under lock. The graph's clipping is updated
					// and the sheet re-rendered only for user changes.
					drawAtt.setClip(event.getStateChange() == ItemEvent.SELECTED);

					if (lock)
					{
						return;
					}

					Graph graph = GraphManager.getInstance().getCurrentGraph();
					graph.updateClip();

					Sheet.render();
				}
			});
		}

		return clipCheckBox;
	}


	private JPanel
	getRangePanel()
	{
		if (rangePanel == null)
		{
			// Grid layout: row 0 spans all 8 columns with the range controls. The x row starts at
			// column 3 of row 1 and spans 5 columns; the y, z and t rows sit at column 7 of rows 2
			// to 4, with the animate checkbox at column 0 of row 4.
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.fill = GridBagConstraints.BOTH;
			gridBagConstraints11.gridwidth = 8;
			gridBagConstraints11.weightx = 1.0D;
			gridBagConstraints11.gridy = 0;

			GridBagConstraints gridBagConstraints41 = new GridBagConstraints();
			gridBagConstraints41.gridx = 0;
			gridBagConstraints41.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints41.gridy = 4;

			GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
			gridBagConstraints35.gridx = 7;
			gridBagConstraints35.weightx = 1.0D;
			gridBagConstraints35.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints35.gridy = 4;

			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 7;
			gridBagConstraints9.weightx = 1.0D;
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.gridy = 3;

			GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 7;
			gridBagConstraints8.weightx = 1.0D;
			gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints8.gridy = 2;

			GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.gridx = 3;
			gridBagConstraints7.gridwidth = 5;
			gridBagConstraints7.weightx = 1.0D;
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 1;

			zLabel = new JLabel();
			zLabel.setText("z");
			zLabel.setHorizontalAlignment(SwingConstants.CENTER);
			zLabel.setPreferredSize(new Dimension(12, 16));

			yLabel = new JLabel();
			yLabel.setText("y");
			yLabel.setHorizontalAlignment(SwingConstants.CENTER);
			yLabel.setPreferredSize(new Dimension(12, 16));

			zToSignLabel = new JLabel();
			zToSignLabel.setText(" <= ");

			yToSignLabel = new JLabel();
			yToSignLabel.setText(" <= ");

			xToSignLabel = new JLabel();
			xToSignLabel.setText(" <= ");

			xLabel = new JLabel();
			xLabel.setText("x");
			xLabel.setHorizontalAlignment(SwingConstants.CENTER);
			xLabel.setPreferredSize(new Dimension(12, 16));

			zFromSignLabel = new JLabel();
			zFromSignLabel.setText(" <= ");
			
			yFromSignLabel = new JLabel();
			yFromSignLabel.setText(" <= ");

			xFromSignLabel = new JLabel();
			xFromSignLabel.setText(" <= ");
			
			rangePanel = new JPanel();
			// The width is unbounded but the height is capped at 20 in the maximum size that the
			// parent BoxLayout reads.
			rangePanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
			rangePanel.setLayout(new GridBagLayout());
			rangePanel.setBorder(BorderFactory.createTitledBorder(null, "Range", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
				null, null));
			rangePanel.add(getXPanel(), gridBagConstraints7);
			rangePanel.add(getYPanel(), gridBagConstraints8);
			rangePanel.add(getZPanel(), gridBagConstraints9);
			rangePanel.add(getTPanel(), gridBagConstraints35);
			rangePanel.add(getAnimateCheckBox(), gridBagConstraints41);
			rangePanel.add(getRangeControlPanel(), gridBagConstraints11);
		}

		return rangePanel;
	}


	private UpDownText
	getRangeY2UpDownText()
	{
		if (rangeY2UpDownText == null)
		{
			// Every range field works the same way: it ignores programmatic changes, stores the
			// limit through setRange, refreshes so that a rejected value is replaced by the stored
			// one, and then notifies listeners. This field edits the second variable's upper
			// limit.
			rangeY2UpDownText = new UpDownText();
			rangeY2UpDownText.addValueChangeListener(new ValueChangeListener()
			{

				public void
				valueChanged(ValueChangeEvent event)
				{
					if (lock)
					{
						return;
					}

					setRange(1, 1, event.getValue());

					updateGUI();
					fireValueChangeEvents();
				}
			});
		}

		return rangeY2UpDownText;
	}


	private UpDownText
	getRangeY1UpDownText()
	{
		if (rangeY1UpDownText == null)
		{
			rangeY1UpDownText = new UpDownText();
			rangeY1UpDownText.addValueChangeListener(new ValueChangeListener()
			{

				public void
				valueChanged(ValueChangeEvent event)
				{
					if (lock)
					{
						return;
					}

					// Edits the second variable's lower limit, with the same flow as the
					// upper-limit field.
					setRange(1, 0, event.getValue());

					updateGUI();
					fireValueChangeEvents();
				}
			});
		}

		return rangeY1UpDownText;
	}


	private UpDownText
	getRangeX1UpDownText()
	{
		if (rangeX1UpDownText == null)
		{
			rangeX1UpDownText = new UpDownText();
			rangeX1UpDownText.addValueChangeListener(new ValueChangeListener()
			{

				public void
				valueChanged(ValueChangeEvent event)
				{
					if (lock)
					{
						return;
					}

					// Edits the first variable's lower limit.
					setRange(0, 0, event.getValue());

					updateGUI();
					fireValueChangeEvents();
				}
			});
		}

		return rangeX1UpDownText;
	}


	private UpDownText
	getRangeX2UpDownText()
	{
		if (rangeX2UpDownText == null)
		{
			rangeX2UpDownText = new UpDownText();
			rangeX2UpDownText.addValueChangeListener(new ValueChangeListener()
			{

				public void
				valueChanged(ValueChangeEvent event)
				{
					if (lock)
					{
						return;
					}

					// Edits the first variable's upper limit.
					setRange(0, 1, event.getValue());

					updateGUI();
					fireValueChangeEvents();
				}
			});
		}

		return rangeX2UpDownText;
	}


	private UpDownText
	getRangeZ1UpDownText()
	{
		if (rangeZ1UpDownText == null)
		{
			rangeZ1UpDownText = new UpDownText();
			rangeZ1UpDownText.addValueChangeListener(new ValueChangeListener()
			{

				public void
				valueChanged(ValueChangeEvent event)
				{
					if (lock)
					{
						return;
					}

					// Edits the third variable's lower limit.
					setRange(2, 0, event.getValue());

					updateGUI();
					fireValueChangeEvents();
				}
			});
		}

		return rangeZ1UpDownText;
	}


	private UpDownText
	getRangeZ2UpDownText()
	{
		if (rangeZ2UpDownText == null)
		{
			rangeZ2UpDownText = new UpDownText();
			rangeZ2UpDownText.addValueChangeListener(new ValueChangeListener()
			{

				public void
				valueChanged(ValueChangeEvent event)
				{
					if (lock)
					{
						return;
					}

					// Edits the third variable's upper limit.
					setRange(2, 1, event.getValue());

					updateGUI();
					fireValueChangeEvents();
				}
			});
		}

		return rangeZ2UpDownText;
	}


	private JPanel
	getAppearancePanel()
	{
		if (appearancePanel == null)
		{
			appearancePanel = new JPanel();
			appearancePanel.setLayout(new BoxLayout(getAppearancePanel(), BoxLayout.Y_AXIS));
			appearancePanel.setBorder(BorderFactory.createTitledBorder(null, "Appearance", TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION, null, null));
			// Top to bottom: the resolution slider, the color row, the draw row and the shading
			// row.
			appearancePanel.add(getQualitySliderText(), null);
			appearancePanel.add(getColorPanel(), null);
			appearancePanel.add(getDrawPanel(), null);
			appearancePanel.add(getShadePanel(), null);
		}

		return appearancePanel;
	}


	private JPanel
	getXPanel()
	{
		if (xPanel == null)
		{
			// The row's columns read left to right as lower field, "<=", variable name, "<=",
			// upper field, and both fields take the extra width. The row starts hidden until
			// updateGUI shows it.
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0D;
			gridBagConstraints2.gridx = 4;

			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 0;
			gridBagConstraints1.weightx = 1.0D;
			gridBagConstraints1.gridx = 0;

			GridBagConstraints gridBagConstraints61 = new GridBagConstraints();
			gridBagConstraints61.gridx = 3;
			gridBagConstraints61.gridy = 0;

			GridBagConstraints gridBagConstraints01 = new GridBagConstraints();
			gridBagConstraints01.gridx = 2;
			gridBagConstraints01.gridy = 0;
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 1;
			
			xPanel = new JPanel();
			xPanel.setLayout(new GridBagLayout());
			xPanel.setVisible(false);
			xPanel.add(xFromSignLabel, gridBagConstraints);
			xPanel.add(xLabel, gridBagConstraints01);
			xPanel.add(xToSignLabel, gridBagConstraints61);
			xPanel.add(getRangeX1UpDownText(), gridBagConstraints1);
			xPanel.add(getRangeX2UpDownText(), gridBagConstraints2);
		}

		return xPanel;
	}


	private JPanel
	getYPanel()
	{
		if (yPanel == null)
		{
			// Same layout as the x row, with a 2-pixel gap below each field.
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints5.gridx = 4;
			gridBagConstraints5.gridy = 0;
			gridBagConstraints5.weightx = 1.0D;
			gridBagConstraints5.insets = new Insets(0, 0, 2, 0);

			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 0;
			gridBagConstraints3.weightx = 1.0D;
			gridBagConstraints3.insets = new Insets(0, 0, 2, 0);

			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 3;
			gridBagConstraints6.gridy = 0;

			GridBagConstraints gridBagConstraints02 = new GridBagConstraints();
			gridBagConstraints02.gridx = 2;
			gridBagConstraints02.gridy = 0;
			
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.gridx = 1;
			
			yPanel = new JPanel();
			yPanel.setLayout(new GridBagLayout());
			yPanel.setVisible(false);
			yPanel.add(yFromSignLabel, gridBagConstraints4);
			yPanel.add(yLabel, gridBagConstraints02);
			yPanel.add(yToSignLabel, gridBagConstraints6);
			yPanel.add(getRangeY1UpDownText(), gridBagConstraints3);
			yPanel.add(getRangeY2UpDownText(), gridBagConstraints5);
		}

		return yPanel;
	}


	private JPanel
	getZPanel()
	{
		if (zPanel == null)
		{
			// Same layout as the x row, but the fields fill in both directions.
			GridBagConstraints gridBagConstraints02 = new GridBagConstraints();
			gridBagConstraints02.fill = GridBagConstraints.BOTH;
			gridBagConstraints02.gridy = 0;
			gridBagConstraints02.weightx = 1.0D;
			gridBagConstraints02.gridx = 4;

			GridBagConstraints gridBagConstraints01 = new GridBagConstraints();
			gridBagConstraints01.fill = GridBagConstraints.BOTH;
			gridBagConstraints01.gridy = 0;
			gridBagConstraints01.weightx = 1.0D;
			gridBagConstraints01.gridx = 0;

			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 3;
			gridBagConstraints6.gridy = 0;

			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 2;
			gridBagConstraints5.gridy = 0;
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			
			zPanel = new JPanel();
			zPanel.setLayout(new GridBagLayout());
			zPanel.setVisible(false);
			zPanel.add(zFromSignLabel, gridBagConstraints);
			zPanel.add(zLabel, gridBagConstraints5);
			zPanel.add(zToSignLabel, gridBagConstraints6);
			zPanel.add(getRangeZ1UpDownText(), gridBagConstraints01);
			zPanel.add(getRangeZ2UpDownText(), gridBagConstraints02);
		}

		return zPanel;
	}


	private JPanel
	getTPanel()
	{
		if (tPanel == null)
		{
			// Same five-column layout for a t variable, with a 2-pixel gap below each field; the
			// row starts hidden.
			GridBagConstraints gridBagConstraints02 = new GridBagConstraints();
			gridBagConstraints02.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints02.gridx = 4;
			gridBagConstraints02.gridy = 0;
			gridBagConstraints02.weightx = 1.0D;
			gridBagConstraints02.insets = new Insets(0, 0, 2, 0);
			
			GridBagConstraints gridBagConstraints01 = new GridBagConstraints();
			gridBagConstraints01.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints01.gridx = 0;
			gridBagConstraints01.gridy = 0;
			gridBagConstraints01.weightx = 1.0D;
			gridBagConstraints01.insets = new Insets(0, 0, 2, 0);
			
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.gridx = 3;
			gridBagConstraints6.gridy = 0;
			
			tToSignLabel = new JLabel();
			tToSignLabel.setText(" <= ");
			
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 2;
			gridBagConstraints5.gridy = 0;
			
			tLabel = new JLabel();
			tLabel.setPreferredSize(new Dimension(12, 16));
			tLabel.setText("t");
			tLabel.setHorizontalAlignment(SwingConstants.CENTER);
			
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridx = 1;
			
			tFromSignLabel = new JLabel();
			tFromSignLabel.setText(" <= ");
			
			tPanel = new JPanel();
			tPanel.setLayout(new GridBagLayout());
			tPanel.setVisible(false);
			tPanel.add(tFromSignLabel, gridBagConstraints);
			tPanel.add(tLabel, gridBagConstraints5);
			tPanel.add(tToSignLabel, gridBagConstraints6);
			tPanel.add(getRangeT1UpDownText(), gridBagConstraints01);
			tPanel.add(getRangeT2UpDownText(), gridBagConstraints02);
		}

		return tPanel;
	}


	private UpDownText
	getRangeT1UpDownText()
	{
		if (rangeT1UpDownText == null)
		{
			rangeT1UpDownText = new UpDownText();
		}

		return rangeT1UpDownText;
	}


	private UpDownText
	getRangeT2UpDownText()
	{
		if (rangeT2UpDownText == null)
		{
			rangeT2UpDownText = new UpDownText();
		}

		return rangeT2UpDownText;
	}


	private JCheckBox
	getAnimateCheckBox()
	{
		if (animateCheckBox == null)
		{
			animateCheckBox = new JCheckBox();
			animateCheckBox.setText("Animate");
			animateCheckBox.setVisible(false);
		}

		return animateCheckBox;
	}


	private JRadioButton
	getDegreeRadioButton()
	{
		if (degreeRadioButton == null)
		{
			degreeRadioButton = new JRadioButton();
			degreeRadioButton.setText("Degree");
			degreeRadioButton.setSelected(true);
			degreeRadioButton.addItemListener(new ItemListener()
			{

				public void
				itemStateChanged(ItemEvent event)
				{
					if (lock)
					{
						return;
					}

					// Radian has no listener of its own. It shares a ButtonGroup with this button,
					// so choosing Radian deselects Degree and this handler stores false. Stored
					// ranges stay in radians; the refresh only redisplays them in the new unit.
					drawAtt.setDegree(event.getStateChange() == ItemEvent.SELECTED);
					updateGUI();
				}
			});
		}

		return degreeRadioButton;
	}


	private JRadioButton
	getRadianRadioButton()
	{
		if (radianRadioButton == null)
		{
			radianRadioButton = new JRadioButton();

			radianRadioButton.setText("Radian");
		}

		return radianRadioButton;
	}


	private JCheckBox
	getUseAxisCheckBox()
	{
		if (useAxisCheckBox == null)
		{
			useAxisCheckBox = new JCheckBox();
			useAxisCheckBox.setText("Override Default Range");
			useAxisCheckBox.addItemListener(new ItemListener()
			{

				public void
				itemStateChanged(ItemEvent event)
				{
					if (lock)
					{
						return;
					}

					// The checkbox means "override", so the stored flag is its inverse. The
					// refresh shows or hides the range rows, the adjust event goes to the dialog
					// listeners, and then the value listeners are notified.
					drawAtt.setUseAxis(event.getStateChange() != ItemEvent.SELECTED);
					updateGUI();

					fireDialogEvent(ADJUST_EVENT);
					fireValueChangeEvents();
				}
			});
		}

		return useAxisCheckBox;
	}


	private JPanel
	getRangeControlPanel()
	{
		if (rangeControlPanel == null)
		{
			FlowLayout flowLayout = new FlowLayout();
			// Left-aligned with no gaps: the override checkbox, then the Degree and Radian
			// buttons.
			flowLayout.setHgap(0);
			flowLayout.setAlignment(FlowLayout.LEFT);
			flowLayout.setVgap(0);

			rangeControlPanel = new JPanel();
			rangeControlPanel.setLayout(flowLayout);
			rangeControlPanel.add(getUseAxisCheckBox(), null);
			rangeControlPanel.add(getDegreeRadioButton(), null);
			rangeControlPanel.add(getRadianRadioButton(), null);

			// Makes Degree and Radian mutually exclusive; the degree listener relies on this.
			ButtonGroup group = new ButtonGroup();
			group.add(degreeRadioButton);
			group.add(radianRadioButton);
		}

		return rangeControlPanel;
	}


	private PresetPanel
	getPresetPanel()
	{
		if (presetPanel == null)
		{
			// Lists the presets from the shared Presets store.
			presetPanel = new PresetPanel(Presets.getInstance().getDrawAttributes());
			presetPanel.addPropertyChangeListener("value", new PropertyChangeListener()
			{

				public void
				propertyChange(PropertyChangeEvent event)
				{
					// A non-null name has three outcomes: "Default" resets to fresh attributes, a
					// stored name loads that preset, and any other name saves the current
					// attributes under that name.
					String preset = (String) event.getNewValue();

					if (preset != null)
					{
						Hashtable<String, DrawAttributes> drawAtts = Presets.getInstance().getDrawAttributes();
						boolean remove = preset.equals("Default");

						if (remove || drawAtts.containsKey(preset))
						{
							if (remove) // resetting to Default preset
							{
								// Keeps only the graph type, so a 3D line stays 3D after the
								// reset.
								DrawAttributes newDrawAtt = new DrawAttributes();
								newDrawAtt.setGraphType(drawAtt.getGraphType());
								drawAtt = newDrawAtt;
							}
							else
							// loading a preset
							{
								// Loads a clone so that later edits do not alter the stored
								// preset.
								drawAtt = drawAtts.get(preset).clone();
							}

							// The current graph takes the new object. setDrawAttributes receives
							// the object already in the field, so its identity check leaves the
							// preset selected, and the listeners are then notified without
							// dropping it either.
							Graph graph = GraphManager.getInstance().getCurrentGraph();
							graph.setDrawAtt(drawAtt);
							
							setDrawAttributes(drawAtt);

							fireValueChangeEvents(true, false);
						}
						else
						// saving a new preset
						{
							// Stores a clone so that later edits do not change the saved preset,
							// then writes the store out.
							drawAtts.put(preset, drawAtt.clone());
							Presets.save();
						}
					}
				}
			});
		}

		return presetPanel;
	}


	private JSlider
	getTransparencySlider()
	{
		if (transparencySlider == null)
		{
			transparencySlider = new JSlider();
			transparencySlider.setToolTipText("Transparency");
			transparencySlider.setSnapToTicks(true);

			adjustDefaultSliderWidth(transparencySlider);
			transparencySlider.addChangeListener(new ChangeListener()
			{

				public void
				stateChanged(ChangeEvent event)
				{
					// The slider's 0 to 100 maps to a transparency of 1 to 0, so 75 gives 0.25.
					// There is no lock check, so an updateGUI call that moves the slider also
					// triggers a render.
					drawAtt.setTransparency(1F - transparencySlider.getValue() / 100F);
					Sheet.render();
				}
			});
		}

		return transparencySlider;
	}


	private void adjustDefaultSliderWidth(JSlider slider)
	{
		// Used by the thickness, shininess and transparency sliders.
		slider.setPreferredSize(new Dimension(10, slider.getPreferredSize().height));
		slider.setPreferredSize(slider.getMaximumSize());
	}

	
	private JPanel
	getShadePanel()
	{
		if (shadePanel == null)
		{
			shadePanel = new JPanel();
			// Row layout: the Shiny checkbox with its shininess slider, then the Transparent
			// checkbox with its transparency slider.
			shadePanel.setLayout(new BoxLayout(getShadePanel(), BoxLayout.X_AXIS));
			shadePanel.add(getShadeCheckBox(), null);
			shadePanel.add(getShininessSlider(), null);
			shadePanel.add(getTransparentCheckBox(), null);
			shadePanel.add(getTransparencySlider(), null);
		}

		return shadePanel;
	}


	private JCheckBox
	getShadeCheckBox()
	{
		if (shadeCheckBox == null)
		{
			shadeCheckBox = new JCheckBox();
			shadeCheckBox.setText("Shiny");
			shadeCheckBox.setToolTipText("Enable lighting and shadow effects for better visualizations of 3D graphs.");
			shadeCheckBox.setSelected(true);
			shadeCheckBox.addItemListener(new ItemListener()
			{

				public void
				itemStateChanged(ItemEvent event)
				{
					// There is no lock check, so a refresh that changes the checkbox also
					// re-renders. The shininess slider is usable only while shading is on.
					boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
					shininessSlider.setEnabled(selected);

					drawAtt.setShade(selected);

					Sheet.render();
				}
			});
		}

		return shadeCheckBox;
	}


	private JSlider
	getShininessSlider()
	{
		if (shininessSlider == null)
		{
			shininessSlider = new JSlider();
			shininessSlider.setToolTipText("Shininess");
			shininessSlider.setSnapToTicks(true);

			adjustDefaultSliderWidth(shininessSlider);
			shininessSlider.addChangeListener(new ChangeListener()
			{

				public void
				stateChanged(ChangeEvent event)
				{
					// Converts the slider percentage to a shininess from 0 to 1, so 40 gives 0.4,
					// and re-renders at once with no lock check.
					drawAtt.setShininess(shininessSlider.getValue() / 100F);
					Sheet.render();
				}
			});
		}

		return shininessSlider;
	}


	private JCheckBox
	getTransparentCheckBox()
	{
		if (transparentCheckBox == null)
		{
			transparentCheckBox = new JCheckBox();
			transparentCheckBox.setText("Transparent");
			transparentCheckBox.setSelected(true);
			transparentCheckBox.addItemListener(new ItemListener()
			{

				public void
				itemStateChanged(ItemEvent event)
				{
					// Unlike shading, toggling transparency goes through the value-change
					// listeners rather than a plain render; under lock that call returns without
					// notifying anyone.
					boolean selected = (event.getStateChange() == ItemEvent.SELECTED);
					transparencySlider.setEnabled(selected);

					drawAtt.setTransparent(selected);

					fireValueChangeEvents();
				}
			});
		}

		return transparentCheckBox;
	}


	private JSlider
	getThicknessSlider()
	{
		if (thicknessSlider == null)
		{
			thicknessSlider = new JSlider();
			// Range 1 to 10 in whole steps; tick marks are painted on every system except Linux.
			thicknessSlider.setMaximum(10);
			thicknessSlider.setMinimum(1);
			thicknessSlider.setMinorTickSpacing(1);
			thicknessSlider.setPaintTicks(!License.isLinuxOS());
			thicknessSlider.setSnapToTicks(true);
			thicknessSlider.setValue(1);

			adjustDefaultSliderWidth(thicknessSlider);
			thicknessSlider.addChangeListener(new ChangeListener()
			{

				public void
				stateChanged(ChangeEvent event)
				{
					// The value is stored before the lock check, so programmatic moves also reach
					// the attributes. Non-table lines just re-render; a table line notifies
					// listeners only once the user releases the slider, not on every step of a
					// drag.
					drawAtt.setThickness(thicknessSlider.getValue());

					if (lock)
					{
						return;
					}

					if (!drawAtt.isTable())
					{
						Sheet.render();
					}
					else if (!thicknessSlider.getValueIsAdjusting())
					{
						fireValueChangeEvents();
					}
				}
			});
		}

		return thicknessSlider;
	}


	private ColorBox
	getLineColorPanel()
	{
		if (lineColorPanel == null)
		{
			lineColorPanel = new ColorBox();
			lineColorPanel.setToolTipText("Line Color");
			lineColorPanel.setVisible(false);
			lineColorPanel.addMouseListener(new MouseAdapter()
			{
				@Override
				public void
				mouseClicked(MouseEvent event)
				{
					// Takes the box's current color as the line color and re-renders without a
					// rebuild.
					drawAtt.setColorLine(new Color3f(lineColorPanel.getColor()));
					Sheet.render();
				}
			});
		}

		return lineColorPanel;
	}


	private JButton
	getColorSwitchButton()
	{
		if (colorSwitchButton == null)
		{
			colorSwitchButton = new JButton("\u2194");
			// Margins differ by platform, and a font is set on Windows only. The button is then
			// fixed at the size of the color boxes so that the row stays aligned.
			if (License.isWinOS())
			{
				colorSwitchButton.setMargin(new Insets(0, 0, 2, 0));
				colorSwitchButton.setFont(new Font("Dialog", Font.PLAIN, 12));
			}
			else
			{
				colorSwitchButton.setMargin(new Insets(0, 0, 0, 0));
			}
			colorSwitchButton.setPreferredSize(getFromColorPanel().getPreferredSize());
			colorSwitchButton.setMaximumSize(colorSwitchButton.getPreferredSize());
			colorSwitchButton.setMinimumSize(colorSwitchButton.getPreferredSize());
			colorSwitchButton.addActionListener(new ActionListener()
			{

				public void
				actionPerformed(ActionEvent event)
				{
					// Swaps the start and end colors in the attributes, repaints both boxes from
					// the swapped values, then notifies listeners.
					Color3f color = drawAtt.getColorFrom();
					drawAtt.setColorFrom(drawAtt.getColorTo());
					drawAtt.setColorTo(color);

					color = drawAtt.getColorFrom();
					fromColorPanel.setBackground(new Color(color.x, color.y, color.z));

					color = drawAtt.getColorTo();
					toColorPanel.setBackground(new Color(color.x, color.y, color.z));

					fireValueChangeEvents();
				}
			});
		}

		return colorSwitchButton;
	}
	
	


	/* This method initializes graphTypeComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox<String> getGraphTypeComboBox() {
		if (graphTypeComboBox == null) {
			graphTypeComboBox = new JComboBox<String>();
			graphTypeComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "2D", "3D", "4D", "Variable", "None" }));
			graphTypeComboBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (lock) {
						return;
					}
					// 2D sets graph type 0 with the Lines style, or Points for a table. An
					// existing gradient is moved to Y, because a 2D line has no usable Z axis
					// button.
					if (graphTypeComboBox.getSelectedItem().equals("2D")) {
						drawAtt.setGraphType(0);
						drawAtt.setDrawStyle(drawAtt.isTable() ? 0 : 1);
						
						boolean colorGradient = !drawAtt.isColorSingle();
						
						if (colorGradient) {
							drawAtt.setColorStyle(2);
						}
						
					} else if (graphTypeComboBox.getSelectedItem().equals("3D")) {
						// 3D sets graph type 1 with the Surface style, or Points for a table; an
						// existing gradient is moved to Z.
						drawAtt.setGraphType(1);
						drawAtt.setDrawStyle(drawAtt.isTable() ? 0 : 2);
						
						boolean colorGradient = !drawAtt.isColorSingle();
						
						if (colorGradient) {
							drawAtt.setColorStyle(3);
						}
						
					} else if (graphTypeComboBox.getSelectedItem().equals("4D")) {
						// 4D sets graph type 4. Selecting Table in the form combo runs that
						// combo's action listener at once, since lock is not held here, so the
						// line switches to table form with its own refresh and notification before
						// this handler's.
						drawAtt.setGraphType(4);
						getGraphFormComboBox().setSelectedItem("Table");
						
					} else if (graphTypeComboBox.getSelectedItem().equals("Variable")) {
						// Variable and None only set the graph type number (3 and 2); updateGUI
						// then adjusts the controls.
						drawAtt.setGraphType(3);
						
					} else if (graphTypeComboBox.getSelectedItem().equals("None")) {
						drawAtt.setGraphType(2);
					}
					
					updateGUI();
					fireValueChangeEvents();
				}
			});
		}
		return graphTypeComboBox;
	}


	/* This method initializes coordinatesComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox<String> getCoordinatesComboBox() {
		if (coordinatesComboBox == null) {
			coordinatesComboBox =new JComboBox<String>();
			coordinatesComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Cartesian", "Cylindrical", "Spherical" }));
			coordinatesComboBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (lock) {
						return;
					}
					// Polar (2D), Cylindrical and Spherical all set coordinates to 1. polar3D
					// tells the two 3D kinds apart: 0 for cylindrical and 1 for spherical.
					if (coordinatesComboBox.getSelectedItem().equals("Cartesian")) {
						drawAtt.setCoordinates(0);
					} else if (coordinatesComboBox.getSelectedItem().equals("Polar")) {
						drawAtt.setCoordinates(1);
					} else if (coordinatesComboBox.getSelectedItem().equals("Cylindrical")) {
						drawAtt.setCoordinates(1);
						drawAtt.setPolar3D(0);
					} else if (coordinatesComboBox.getSelectedItem().equals("Spherical")) {
						drawAtt.setCoordinates(1);
						drawAtt.setPolar3D(1);
					}
					updateGUI();
					fireValueChangeEvents();
				}
			});
		}
		return coordinatesComboBox;
	}


	/* This method initializes graphFormComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	public JComboBox<String> getGraphFormComboBox() {
		if (graphFormComboBox == null) {
			graphFormComboBox = new JComboBox<String>();
			graphFormComboBox.setModel(new DefaultComboBoxModel<String>(new String[] { "Regular", "Implicit", "Parametric", "Table" }));
			graphFormComboBox.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					if (lock) {
						return;
					}
					
					// Form indices are 0 regular, 1 implicit, 2 parametric and 3 table; the
					// implicit and parametric flags are set directly from the index.
					drawAtt.setImplicit(graphFormComboBox.getSelectedIndex() == 1);
					drawAtt.setParametric(graphFormComboBox.getSelectedIndex() == 2);
					
					boolean isTable = graphFormComboBox.getSelectedIndex() == 3;
					
					// Only a change into or out of table form swaps the draw settings.
					boolean changed = isTable != drawAtt.isTable();
					
					drawAtt.setTable(isTable);
					
					if (changed)
					{
						if (isTable)
						{
							// Entering table form saves the current style, thickness and clip
							// setting from the controls and switches to unclipped points of
							// thickness 6. Leaving restores them, so a clipped surface at
							// thickness 2 comes back as a clipped surface at thickness 2.
							prevDrawStyle = getDrawComboBox().getSelectedIndex();
							prevDrawThickness = getThicknessSlider().getValue();
							prevDrawClip = getClipCheckBox().isSelected();
							
							drawAtt.setClip(false);
							drawAtt.setDrawStyle(0);
							drawAtt.setThickness(6);
						}
						else
						{
							drawAtt.setClip(prevDrawClip);
							drawAtt.setDrawStyle(prevDrawStyle);
							drawAtt.setThickness(prevDrawThickness);
						}
						
						GraphManager.getInstance().getCurrentGraph().updateTableName();
					}
					
					updateGUI();
					fireValueChangeEvents();
				}
			});
		}
		return graphFormComboBox;
	}


	/* This method initializes the Graph panel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getGraphPanel() {
		if (graphPanel == null) {
			graphPanel = new JPanel();
			// Row titled "Graph": the type, coordinates and form combos, separated by glue.
			graphPanel.setBorder(BorderFactory.createTitledBorder(null, "Graph", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			graphPanel.setLayout(new BoxLayout(graphPanel, BoxLayout.X_AXIS));
			graphPanel.add(getGraphTypeComboBox());
			graphPanel.add(Box.createHorizontalGlue());
			graphPanel.add(getCoordinatesComboBox());
			graphPanel.add(Box.createHorizontalGlue());
			graphPanel.add(getGraphFormComboBox());
		}
		return graphPanel;
	}


	/**
	 * This method disables or enables the gradient color components based on the selection in colorComboBox.
	 */
	private void
	updateColorGradualGUI()
	{
		// The gradient controls are active only when the combo is not on Single and the line is
		// not 4D; while they are off, the end color box is given a null color.
		boolean enable = (colorComboBox.getSelectedIndex() != 0 && !drawAtt.is4D());
		
		colorSwitchButton.setEnabled(enable);
		toColorPanel.setEnabled(enable);
		toColorPanel.setColor(enable ? drawAtt.getColorTo() : null);
		
		alongLabel.setEnabled(enable);
		xAxisRadioButton.setEnabled(enable);
		yAxisRadioButton.setEnabled(enable);
		// The Z axis button also requires a line that is not 2D.
		zAxisRadioButton.setEnabled(!drawAtt.is2D() && enable);
		
		// In multi mode the start box stands for the whole gradient list, so it is disabled for
		// single-color picks and the swap button and end box are hidden. Clicks still open the
		// multi-color dialog, because the box's handler checks multi mode first.
		fromColorPanel.setEnabled(!drawAtt.isColorMulti());
		
		colorSwitchButton.setVisible(!drawAtt.isColorMulti());
		toColorPanel.setVisible(!drawAtt.isColorMulti());
		
		if (drawAtt.isColorMulti())
		{
			// The widened box covers the space of both boxes plus the swap button; for example,
			// two 20-pixel boxes and a 16-pixel button give 56 pixels.
			fromColorPanel.setPreferredSize(new Dimension(2 * toColorPanel.getPreferredSize().width + colorSwitchButton.getPreferredSize().width,
					toColorPanel.getPreferredSize().height));
			fromColorPanel.setColorGradients(drawAtt.getColorGradients());
		}
		else
		{
			fromColorPanel.setPreferredSize(toColorPanel.getPreferredSize());
			fromColorPanel.setColorGradients(null);
			
			// None and Slider lines show no start color.
			fromColorPanel.setColor(drawAtt.isNone() || drawAtt.isSlider() ? null : drawAtt.getColorFrom());
		}
	}
	

}
