package soltevan.grapher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.FocusManager;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.vecmath.Color3f;

import soltevan.calculator.gui.DecimalPanel;
import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.gui.Keyboard;
import soltevan.calculator.gui.LimitedVersionException;
import soltevan.calculator.gui.event.DialogEvent;
import soltevan.calculator.gui.event.DialogListener;
import soltevan.calculator.gui.event.ValueChangeEvent;
import soltevan.calculator.gui.event.ValueChangeListener;
import soltevan.calculator.math.ComputeThread;
import soltevan.calculator.util.License;
import soltevan.calculator.util.Util;
import soltevan.grapher.gui.AxisSetup;
import soltevan.grapher.gui.DrawSetup;
import soltevan.grapher.gui.GraphEquationPopup;
import soltevan.grapher.gui.GraphPanel;
import soltevan.grapher.gui.TablePanel;
import soltevan.grapher.math.AxisAttributes;
import soltevan.grapher.math.ColorGradient;
import soltevan.grapher.math.DrawAttributes;
import soltevan.grapher.math.Graph;
import soltevan.grapher.math.GraphManager;
import soltevan.grapher.math.Sheet;

public class MainPanel extends soltevan.calculator.MainPanel {
	private static final long serialVersionUID = 1L;
	
	public static final int EVENT_KEYPRESS=1;
	private static final int EVENT_ENTER=2;
	private static final int EVENT_RECOMPUTE=3;
	public static final int EVENT_SHEET=4;
	private static final int EVENT_SHEET_ENTER=5;
	private static final int EVENT_DRAW_SETUP=7;
	private static final int EVENT_SHEET_NO_AXIS = 8;
	private static int exampleCounter=0;
	private boolean lockFocus=false;
	
    private JSplitPane jSplitPane;
    private DrawSetup drawSetup;
    private AxisSetup axisSetup;
    private JSplitPane tableGraphSplitPane;
    private TablePanel tablePanel;
    private DecimalPanel settingPanel;
    private JToggleButton tableButton;
    private GraphPanel graphPanel;
    
    // Prevent recursively updating the current panel when the draw attributes are changed
    // by the recursive call
    private boolean lock=false;
    
    private static int colorCounter=0;
    public static final Color[][] insertColors={
    	{Color.RED, Color.BLUE},
    	{Color.GREEN, Color.RED},
    	{Color.MAGENTA, Color.PINK},
    	{Color.BLUE, Color.GREEN},
    	{Color.ORANGE, Color.MAGENTA},
    	{Color.WHITE, Color.BLACK},
    };
    
    /**
	 * Get the instance of the mainPanel (singleton)
	 * @return The instance of the mainPanel
	 */
	public static MainPanel getInstance() {
		if (instance != null) {
			return (MainPanel) instance;
		}
		else {
			instance = new MainPanel();
			return (MainPanel) instance;
		}
	}
	
	private MainPanel() {
		super();
		GraphEquationPopup.init(drawSetup,this);
		
		initJ3d();
	}

	@Override
	protected void initialize() {
		this.setLayout(new BorderLayout());
        this.add(getJSplitPane(), BorderLayout.CENTER);
        this.add(getStatusPanel(), BorderLayout.SOUTH);
	}
	
	void initJ3d() {
		// create the Java3D canvas and the sheets
		try {
			Sheet.initJava3DAndSheets();
		} catch (SecurityException e) {
			e.printStackTrace();
			if (e.getMessage().trim().toLowerCase().startsWith("sealing violation")) {
				String msg="We detected a conflict caused by an older version of Java3D in your computer.\n";
				if (License.isMacOS()) {
					msg+="Please delete the following Java3D files, then try again:\n\n" 
						+ "/System/Library/Java/Extensions/j3dcore.jar\n"
						+ "/System/Library/Java/Extensions/j3dutils.jar";
				}
				else {
					msg+="Please uninstall Java3D and try again.";
				}
				Util.reportError(msg+"\n");
				System.exit(0);
			}
		}
		
		// let's add our canvas in the gui
		getGraphPanel().getGraphPanel().add(Sheet.getCanvas(), BorderLayout.CENTER);
		
		Sheet.getCanvas().addComponentListener(new ComponentListener() {
			public void componentShown(ComponentEvent e) {}
			
			public void componentResized(ComponentEvent e) {
				getGraphPanel().getGraphPanel().invalidate();
				Sheet.render();
			}
			
			public void componentMoved(ComponentEvent e) {}
			
			public void componentHidden(ComponentEvent e) {}
		});
		
		GraphManager.getInstance().setCurrentSheet(GraphManager.getInstance().getSheet("1"));
	}

	@Override
	protected void showExample() {
		String[][] examples={
			new String[]{	
				"10+5","2*5.1","10/3","5^2","2^3","sin(90)", 
				"asin(1)", "log(100)", "","rootn(3, 8)",
				"(3+(5*2))/2", "min(100, 55)", "",
				"my_variable=2+3","","",
			},
			
			new String[]{	"2","","","","",
							"","","","",""
			},
			
			new String[]{	"","","","","","","","","",
							"","","",
			},
		};
		
		String[] parametricExamples=new String[]{
			"",													/* n/a */
			"",													/* n/a */
			"0.5 * cos(\u221a((u^2)+(v^2)))",					/* Z axis */
			"sin(v)",											/* Spherical x */
			"",													/* n/a */
			"",													/* n/a */
			"4*sin(u)",											/* Circle x */
			"4*sin(v)",											/* Circle y */
			"4*sin(u+v)",										/* Circle z */
			"(3 + 1 * cos(v)) * cos(u)",						/* Taurus x */
			"(3 + 1 * cos(v)) * sin(u)",						/* Taurus y */
			"1 * sin(v)",										/* Taurus z */
			"4 * cos(v)^2 * cos(u)^3",							/* Supertoroid x */
			"4 * sin(v-1)^2 * cos(u)^3",						/* Supertoroid y */
			"4 * sin(u)^2",										/* Supertoroid z */
			"2 * sin(3*u) / (2+cos(v))",						/* Trefoil Knot x */
			"2 * (sin(u) + 2*sin(2*u)) / (2 + cos(v+pi*2/3))",	/* Trefoil Knot y */
			"2/2 * (cos(u) - 2*cos(2*u)) * (2+cos(v)) * (2 + cos(v+pi*2/3)) / 4",	/* Trefoil Knot z */
		};
		
		EquationPanel eqPanel=GraphManager.getInstance().getCurrentEqPanel();
		DrawAttributes draw=GraphManager.getInstance().getCurrentGraph().getDrawAttributes();
		if (draw.isTable()) return;  //no examples for table
		
		String[] list=examples[0];
		if (draw.getGraphType()==DrawAttributes.GRAPH_2D) {	// 2D
			list=examples[1];
			
			if (draw.isParametric()) {
				list=subVar(list, new char[]{}, 
								  new char[]{});
			}
			else if (draw.getCoordinates()==DrawAttributes.COORD_CARTESIAN){
				if (draw.getEquationEqual()==0) {
					list=subVar(list,	new char[]{}, 
									 	new char[]{});
				}
			}
			else if (draw.getCoordinates()==DrawAttributes.COORD_POLAR) {
				if (draw.getEquationEqual()==1) {
					list=subVar(list,	new char[]{}, 
										new char[]{});
				}
				else {
					list=subVar(list,	new char[]{}, 
										new char[]{});
				}
			}
		}
		else if (draw.getGraphType()==DrawAttributes.GRAPH_3D) {	// 3D
			list=examples[2];
			
			if (draw.isParametric()) {
				list=parametricExamples;
			}
			else if (draw.getCoordinates()==DrawAttributes.COORD_CARTESIAN){
				if (draw.getEquationEqual()==0) {
					list=subVar(list,	new char[]{}, 
										new char[]{}); 
				}
				else if (draw.getEquationEqual()==1) {
					list=subVar(list,	new char[]{}, 
										new char[]{});
				}
			}
			else if (draw.getPolar3D()==DrawAttributes.POLAR_CYLINDRICAL) {
				if (draw.getEquationEqual()==0) {
					list=subVar(list,	new char[]{'x','y'}, 
										new char[]{});
				}
				else if (draw.getEquationEqual()==1) {
					list=subVar(list,	new char[]{'x','y'}, 
										new char[]{});
				}
				else if (draw.getEquationEqual()==2) {
					list=subVar(list,	new char[]{'x','y'}, 
										new char[]{});
				}
			}
			else if (draw.getPolar3D()==DrawAttributes.POLAR_SPHERICAL) {
				if (draw.getEquationEqual()==0) {
					list=subVar(list,	new char[]{'x','y'}, 
										new char[]{});
				}
				else if (draw.getEquationEqual()==1) {
					list=subVar(list,	new char[]{'x','y'}, 
										new char[]{});
				}
				else if (draw.getEquationEqual()==2) {
					list=subVar(list,	new char[]{'x','y'}, 
										new char[]{});
				}
			}
		}
		
		
		
		// a parametric example takes the next two (2D) or three (3D) entries: start over where they don't fit
		int fields=!draw.isParametric()? 1 : (draw.getGraphType()==DrawAttributes.GRAPH_3D)? 3 : 2;
		if (exampleCounter+fields>list.length || exampleCounter%fields!=0) exampleCounter=0;
		String eq=list[exampleCounter];
		exampleCounter++;
		
		
		if ( draw.isParametric()) {
			// text field 1
			eqPanel.getEqTextField1().setText(eq);
			
			// text field 2
			eqPanel.getEqTextField2().setText(list[exampleCounter++]);
			
			// text field 3 only for 3D
			if ( draw.getGraphType()==DrawAttributes.GRAPH_3D) {
				eqPanel.getEqTextField3().setText(list[exampleCounter++]);
			}
		}
		else {
			// text field 
			eqPanel.getEqTextField().setText(eq);
		}
	}
	
	private String[] subVar(String[] list, char[] origVar, char[] newVar) {
		String[] retList=new String[list.length];
		
		for (int i=0; i<list.length; i++) {
			String eq=list[i];
			String newEq="";
			
			for (int j=0; j<eq.length(); j++) {
				char c=eq.charAt(j);
				
				// find the replacement of this character
				for (int k=0; k<origVar.length; k++) {
					if (c==origVar[k]) {
						c=newVar[k];
						break;
					}
				}
				
				newEq+=""+c;
			}
			retList[i]=newEq;
		}
		
		return retList;
	}

	public void updateEqPanel(EquationPanel eqPanel) {
		/* prevent updating the current panel when the draw attributes are changed */
		if (lock) return;
		if (eqPanel==null) return;
		lock=true;
		
		try {
			Graph graph=(Graph)GraphManager.getInstance().get(eqPanel);
			DrawAttributes draw=graph.getDrawAttributes();
			
			if (draw.isNone() || draw.isSlider()) {
				eqPanel.setEqColorVisible(false);	// hide color
				eqPanel.getEqComboBox().setVisible(false); 	// hide equal drop down box
				eqPanel.setEqResultVisible(draw.isNone()); // hide/show the result value
			}
			else {
				int sheetNo=(draw.is2D())? 0 : 1;
				graphPanel.getSheetsTabbedPane().setSelectedIndex(sheetNo);
				graph.setSheet(GraphManager.getInstance().getSheet(sheetNo+""));
				
				// set graph vars before updating the equal drop down
				eqPanel.setGraphVariables(draw.getGraphVariables());
				
				// update equal drop down
				int perTypeSize=(draw.is2D())? 2 : 3;
				eqPanel.getEqComboBox().setSelectedIndex(
						(draw.getEquationEqual()==-1)? 0 : draw.getEquationEqualType()*perTypeSize+draw.getEquationEqual()+1);
				
				if (!draw.isImplicit() && !draw.isTable()) 
					eqPanel.getEqComboBox().setVisible(true); // show equal drop down box
				else 
					eqPanel.getEqComboBox().setVisible(false); // hide equal drop down box
				
				eqPanel.setEqResultVisible(false);	// hide the result value
				eqPanel.setEqColorVisible(true);	// show color panel
				
				// set color
				List<Color> colors=new ArrayList<Color>();
				if (draw.isColorSingle()) {
					colors.add(draw.getColorFrom().get());
				}
				else if (draw.isColorDouble()) {
					colors.add(draw.getColorFrom().get());
					colors.add(draw.getColorTo().get());
				}
				else if (draw.isColorMulti()) {
					for (Iterator<ColorGradient> it=draw.getColorGradients().iterator(); it.hasNext();) {
						ColorGradient item = it.next();
						colors.add(item.color.get()); 
					}
				}
				eqPanel.setEqColors(colors, draw.getColorStyle()==DrawAttributes.GRAD_Z_COLOR || 
										(draw.is2D() && draw.getColorStyle()==DrawAttributes.GRAD_Y_COLOR)
									);
			}
			
			eqPanel.setSliderMode(draw.getGraphType()==DrawAttributes.GRAPH_SLIDER);
			eqPanel.setParametric(draw.isParametric(), draw.getGraphType()==DrawAttributes.GRAPH_3D);
			eqPanel.setVariablesKeys(graph.getDrawAttributes().getParamVariables());
		} finally {
			lock=false;
		}
	}

	
	/**
	 * Recalculate the equations and recompute their current values
	 *
	 */
	public void recompute() {
		draw(EVENT_RECOMPUTE);
	}
	
	
	public void openFile() {
		if (License.isLimitedEdition()) return;
		super.openFile();
	}
	
	
	public void openFile(File file, boolean applyCur) throws IOException, ClassNotFoundException {
		System.out.print("Opening file: "+file+" ...");
		InputStream istream=new FileInputStream(file);
		this.file=null;
		
		isFileLoading=true;
		newFile(false);
		
		final boolean[] loading={true};
		Exception failure=null;
		try {
			ObjectInputStream p=new ObjectInputStream(istream);
			// only the classes of the lines and axes that saveFile writes
			p.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.ArrayList;java.lang.Object;java.lang.String;"
					+ "java.lang.Number;java.math.BigDecimal;java.math.BigInteger;java.io.File;javax.vecmath.Tuple3f;javax.vecmath.Color3f;"
					+ "soltevan.grapher.math.DrawAttributes;soltevan.grapher.math.ColorGradient;"
					+ "soltevan.grapher.math.AxisAttributes;soltevan.grapher.math.AxisAppearance;!*"));
			
			showCancelDialog(p, loading);
			
			ArrayList curGraphAttr=(ArrayList)p.readObject();
			List<EquationPanel> panels=GraphManager.getInstance().getEqPanels();
			
			// insert lines
			try {
				for (Iterator it=curGraphAttr.iterator(); it.hasNext(); ) {
					DrawAttributes da=(DrawAttributes)it.next();
	
					// resize the old table to use the new layout
					if (da.isTable() && da.getCoords().size()>0 && (
							da.getCoords().get(0).length<9 ||
							da.getCoords().get(da.getCoords().size()/2).length<9)) {
						// new layout
						resizeOldTable(da);
					}
					
					// insert the equations
					insertEquation(
						da,
						true,
						panels.isEmpty()? null : panels.get(panels.size()-1),
						false);
				}
			} catch (LimitedVersionException e) {
				;
			}
			
			
			// Axis
			ArrayList axisSheets=(ArrayList)p.readObject();
			
			AxisAttributes axis=(AxisAttributes)axisSheets.get(0);
			axis.initAppearance();
			GraphManager.getInstance().getSheet("0").getAxis().setAxisAttributes(axis);
			
			axis=(AxisAttributes)axisSheets.get(1);
			axis.initAppearance();
			GraphManager.getInstance().getSheet("1").getAxis().setAxisAttributes(axis);
			getAxisSetup().setAxisAttributes(GraphManager.getInstance().getCurrentSheet().getAxis().getAxisAttributes());
			
			if (applyCur) this.file=file;
		}
		catch (StreamCorruptedException e) {
			JOptionPane.showMessageDialog(Util.getDialogOwner(),
						"The file you are trying to open is either invalid or is generated by version 2.5 or older.\n" +
					    "Press OK to try to open it (will succeed if it is a valid older version file).",
						"Invalid or Older File", JOptionPane.WARNING_MESSAGE);
			
			FileReader fr=new FileReader(file);
			int ch=fr.read();
			String exp="";
			while (ch!=-1) {
				if (ch=='\n') {
					insertEquation(exp, true, true);
					exp="";
				}
				else exp+=(char)ch; 
				
				ch=fr.read();
			}
			// the last line, if no line break ends it
			if (!exp.isEmpty()) insertEquation(exp, true, true);
			fr.close();
		}
		catch (Exception e) {
			e.printStackTrace();
			// the caller shows the failure once the lines are in; a Cancel has ended the loading itself
			if (loading[0]) failure=e;
		}
		finally {
			loading[0]=false;
			closeCancelDialog();
			istream.close();
			if (eqContainer.getEqPanels().isEmpty()) insertEquation("", true, false);
			isFileLoading=false;
		}
		
		GraphManager.getInstance().getEqPanels().get(0).getEqTextField().requestFocusInWindow();
		System.out.println("done");
		
		draw(EVENT_RECOMPUTE);
		// the first line's focus came while loading or not at all: take it in now (blank line, drawing)
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				eqContainerChanged(new DialogEvent(GraphManager.getInstance().getEqPanels().get(0), 4));
			}
		});
		if (failure instanceof IOException) throw (IOException)failure;
		if (failure instanceof ClassNotFoundException) throw (ClassNotFoundException)failure;
		if (failure!=null) throw (RuntimeException)failure;
	}


	/**
	 * Show the Cancel dialog if loading takes too long
	 */
	private void showCancelDialog(final ObjectInputStream in, final boolean[] loading) {
		new Thread() {
			@Override
			public void run() {
				try {Thread.sleep(500);} catch (InterruptedException e) {e.printStackTrace();}

				if (loading[0]) {
					JOptionPane
						.showOptionDialog(
								null,
								"Loading file...please wait",
								"Loading",
								JOptionPane.OK_OPTION,
								JOptionPane.PLAIN_MESSAGE,
								null, new String[]{"Cancel"}, null);

					try {
						// Terminate the loading
						loading[0]=false;
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Close the Cancel dialog
	 */
	private void closeCancelDialog() {
		Window[] wins = Window.getWindows();
		for (Window w : wins) {
			if (w instanceof JDialog) {
				JDialog dlg=(JDialog)w;
				if (dlg.getContentPane().getComponentCount()==1 &&
					dlg.getContentPane().getComponent(0) instanceof JOptionPane) {
					dlg.dispose();
				}
			}
		}
	}


	/**
	 * Resize the old table to use the new layout
	 */
	private void resizeOldTable(DrawAttributes da) {
		ArrayList newList=new ArrayList(da.getCoords().size());
		
		// handle old table: pad each row at the front to 9 entries
		for (BigDecimal[] coord : da.getCoords()) {
			int shift=9-coord.length;
			
			BigDecimal[] newCoord=new BigDecimal[9];
			for (int i=0; i<9; i++) {
				if (i<shift) newCoord[i]=BigDecimal.ZERO;
				else newCoord[i]=coord[i-shift];
			}
			
			newList.add(newCoord);
		}
		da.setCoords(newList);
	}
	
	
	public void saveFile(boolean newOne) {
		if (License.isLimitedEdition()) return;
		super.saveFile(newOne);
	}
	
	
	public void saveFile(File file) throws IOException {
		System.out.print("Saving file: "+file+" ...");
		
		OutputStream ostream=new java.io.FileOutputStream(file);
		try {
			ObjectOutputStream p = new ObjectOutputStream(ostream);
		
			// save the graphics
			ArrayList curGraphAttr=new ArrayList(eqContainer.getEqPanels().size());
		
			for (Iterator it=eqContainer.getEqPanels().iterator(); it.hasNext(); ) {
				EquationPanel eqPanel=(EquationPanel)it.next();
			
				Graph graph=(Graph)GraphManager.getInstance().get(eqPanel);
				DrawAttributes da=graph.getDrawAttributes();
			
				// save equations
				String eq=eqPanel.getEqTextField1().getText(); 
				da.setEquation1(eq);
			
				eq=eqPanel.getEqTextField2().getText();	
				da.setEquation2(eq);
			
				eq=eqPanel.getEqTextField3().getText();	
				da.setEquation3(eq);
			
				// save coordinates for table only
				if (da.isTable()) da.setCoords(graph.getCoordinates());
				
				// not save the last blank line
				ArrayList panels=eqContainer.getEqPanels();
				if (eqPanel==panels.get(panels.size()-1) && 
						da.getEquation1().trim().equals("") && 
						da.getEquation2().trim().equals("") &&
						da.getEquation3().trim().equals("")) continue;
			
				// insert the attributes
				curGraphAttr.add(da);
			}
			p.writeObject(curGraphAttr);
		
			// save the axis
			ArrayList axisSheets=new ArrayList(GraphManager.getInstance().getSheets().size());
			// 2D
			axisSheets.add(GraphManager.getInstance().getSheet("0").getAxis().getAxisAttributes());
			// 3D
			axisSheets.add(GraphManager.getInstance().getSheet("1").getAxis().getAxisAttributes());
			p.writeObject(axisSheets);
		} finally {
			ostream.close();
		}
		
		System.out.println("done");
	}
	
	
	/**
	 * Initialize the container
	 */
	public JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane();
			jSplitPane.setOneTouchExpandable(true);
			jSplitPane.setLeftComponent(super.getMainPanelWithoutStatusBar());
			jSplitPane.setRightComponent(getTableGraphSplitPane());

			drawSetup.setVisible(true);
			jSplitPane.setDividerLocation(-1);
			
		}
		return jSplitPane;
	}
 	
	
	/**
	 * Draw the equations in graphManager class.
	 * @param eventKind
	 */
	public void draw(int eventKind) {
		Sheet.render();

		if (eventKind==EVENT_KEYPRESS &&
			GraphManager.getInstance().getCurrentEqPanel()==null) {
			return;
		}
		
		ComputeThread cThread=new ComputeThread(this, getDrawButton(), getGo()) {
			protected void compute() {
				if (eventKind==EVENT_KEYPRESS || eventKind==EVENT_DRAW_SETUP) {
					GraphManager.getInstance().calculateAll();
					GraphManager.getInstance().draw(eqPanel, false);
				}
				else if (eventKind==EVENT_ENTER) {
					GraphManager.getInstance().calculateAll(true);
					GraphManager.getInstance().draw(eqPanel, true);
					eqContainer.addEquationVariables(GraphManager.getInstance().getCurrentEqPanel());
				}
				else if (eventKind==EVENT_RECOMPUTE) {
					GraphManager.getInstance().calculateAll();
					GraphManager.getInstance().drawAll();
					eqContainer.addEquationVariables();
				}
				else if (eventKind==EVENT_SHEET) {
					GraphManager.getInstance().calculateAll();
					GraphManager.getInstance().drawAll(true, true);
				}
				else if (eventKind==EVENT_SHEET_ENTER) {
					GraphManager.getInstance().calculateAll(true);
					GraphManager.getInstance().drawAll(true, false);
					eqContainer.addEquationVariables(GraphManager.getInstance().getCurrentEqPanel());
				}
				else if (eventKind==EVENT_SHEET_NO_AXIS) {
					GraphManager.getInstance().calculateAll();
					GraphManager.getInstance().drawAll(true, false);
				}
				
				if (eventKind==EVENT_DRAW_SETUP) {
					// draw all whole transparent graphs one more time
					GraphManager.getInstance().drawAllWholeTransparents();
				}

				updateMainResult();
				
				getKeyboard().updateVarList();
				
				// update table panel
				tablePanel.setGraph(GraphManager.getInstance().getCurrentGraph());
			} protected void done() {}
		};
		
		EquationPanel eqPanel=GraphManager.getInstance().getCurrentEqPanel();
		ComputeThread.addNewThread(cThread, eqPanel==null || !eqPanel.getSlider().getValueIsAdjusting());
	}

	
	private DrawSetup getDrawSetup() {
		if (drawSetup==null) {
			drawSetup=new DrawSetup();
			
			drawSetup.addDialogListener(new DialogListener() {
				public void dialogEventOccurred(DialogEvent e) {
					getDialogSplitPane().resetToPreferredSizes();
				}
			});
			
			drawSetup.addValueChangeListener(new ValueChangeListener() {
				public void valueChanged(ValueChangeEvent e) {
					updateEqPanel(GraphManager.getInstance().getCurrentEqPanel());
					String[] paramVars=GraphManager.getInstance().getCurrentGraph().getDrawAttributes().getParamVariables();
					getKeyboard().setVariablesKeys(paramVars);
					
					if (e.isFinalized()) {
						JTextField eqField1=GraphManager.getInstance().getCurrentEqPanel().getEqTextField1();

						Graph currentGraph = GraphManager.getInstance().getCurrentGraph();
						DrawAttributes drawAtt=currentGraph.getDrawAttributes();
						if (drawAtt.isSlider() && eqField1.getText().trim().equals("")) {
							eqField1.setText("");
							eqField1.select(2, 3);
						}

						// If none or slider is chosen, remove the equation from the sheet
						if (drawAtt.isNone() || drawAtt.isSlider()) {
							GraphManager.getInstance().removeFromSheetOnly(GraphManager.getInstance().getCurrentEqPanel());
						}

						// update table panel
						tablePanel.setGraph(currentGraph);

						// Finally draw
						draw(EVENT_DRAW_SETUP);

						// Sync the blank last equation with the current sheet
						syncBlankEquationWithCurrentSheet();
					}
				}
			});
		}
		
		return drawSetup;
	}
	
	
    private AxisSetup getAxisSetup() {
		if (axisSetup==null) {
			axisSetup=new AxisSetup();
		}
		Sheet curSheet = GraphManager.getInstance().getCurrentSheet();
		if (curSheet != null ) axisSetup.setAxisAttributes(curSheet.getAxis().getAxisAttributes());
		return axisSetup;
	}

	/**
     * This method initializes tableGraphSplitPane	
     * 	
     * @return javax.swing.JSplitPane	
     */
    public JSplitPane getTableGraphSplitPane() {
        if (tableGraphSplitPane == null) {
            tableGraphSplitPane = new JSplitPane();
            tableGraphSplitPane.setBorder(null);
            tableGraphSplitPane.setLeftComponent(getTablePanel());
            tableGraphSplitPane.setRightComponent(getGraphPanel());
        }
        return tableGraphSplitPane;
    }

	
	/**
	 * 
	 * @return Panel
	 */
	public TablePanel getTablePanel() {
		if (tablePanel==null) {
			tablePanel=new TablePanel();
			
			tablePanel.addDialogListener(new DialogListener() {
				public void dialogEventOccurred(DialogEvent e) {
					
					if (e.getCommand()==TablePanel.EVENT_HIDE) {
						getTableButton().setSelected(false);  // cause table hided
					}
					else {
						DrawAttributes drawAtt = GraphManager.getInstance().getCurrentGraph().getDrawAttributes();
						if (e.getCommand()==TablePanel.EVENT_EDIT && !drawAtt.isTable()) {
							lockFocus=true;
							getDrawSetup().getGraphFormComboBox().setSelectedItem("Table");
							lockFocus=false;
						}
					}
				}
			});
		}
		
		return tablePanel;
	}
	
	
	/**
	 * 
	 * @return Panel
	 */
	public DecimalPanel getDecimalPanel() {
		if (settingPanel==null) {
			settingPanel=new DecimalPanel();
			
			settingPanel.addDialogListener(new DialogListener() {
				public void dialogEventOccurred(DialogEvent e) {
					// Draw all with axis recalculate.
					Util.updateDecimalFormatter();
					draw(EVENT_SHEET);
				}
			});
		}
		
		return settingPanel;
	}
	
	
	/**
	 * Override the default implement
	 */
	protected JToolBar getJToolBar() {
		JToolBar toolBar = super.getJToolBar();
		toolBar.add(getTableButton());
		return toolBar;
	}
	
	
	/**
	 * Return a button for showing or hiding the table
	 * 
	 * @return Button
	 */
	private JToggleButton getTableButton() {
		if (tableButton==null) {
			tableButton=new JToggleButton();
			tableButton.putClientProperty("Quaqua.Button.style","push");
			
			tableButton.setIcon(
					new javax.swing.ImageIcon(getClass().getResource("/soltevan/grapher/icons/table.gif")));
			tableButton.setSelected(true);
			
			tableButton.setToolTipText("Show/Hide Table");
			tableButton.addItemListener(new ItemListener() {
				private int prevDividerLocation=150;
				private int prevDividerSize=100;
				
				public void itemStateChanged(ItemEvent e) {
					if (tableButton.isSelected()) {
						getTablePanel().setVisible(true);
						getTablePanel().setGraph(GraphManager.getInstance().getCurrentGraph());
						getTableGraphSplitPane().setDividerLocation(prevDividerLocation);
						getTableGraphSplitPane().setDividerSize(prevDividerSize);
					}
					else {
						// Collapse the split pane to a single panel by setting the divider
						// size to 0 and hiding the table
						prevDividerLocation = getTableGraphSplitPane().getDividerLocation();
						prevDividerSize=getTableGraphSplitPane().getDividerSize();
						getTableGraphSplitPane().setDividerLocation(0);
						getTableGraphSplitPane().setDividerSize(0);
						getTablePanel().setVisible(false);
					}
				}
			});
		}
		return tableButton;
	}
	
	
	/**
	 * This method initializes graphPanel	
	 * 	
	 * @return GraphPanel	
	 */
	public GraphPanel getGraphPanel() {
		if (graphPanel == null) {
			graphPanel = new GraphPanel();
			
			graphPanel.addDialogListener(new DialogListener() {
				public void dialogEventOccurred(DialogEvent e) {
					int sheetIdx=graphPanel.getSheetsTabbedPane().getSelectedIndex();
					
					// First change the currentSheet
					GraphManager.getInstance().setCurrentSheet(
							GraphManager.getInstance().getSheet(sheetIdx+""));
					
					// Then switch the displayed sheet
					Sheet.switchSheet(sheetIdx);
					getAxisSetup().setAxisAttributes(
							GraphManager.getInstance().getCurrentSheet().getAxis().getAxisAttributes());
					
					syncBlankEquationWithCurrentSheet();
				}
			});
			
			graphPanel.addPropertyChangeListener("Zoom", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					// Update the Axis section
					getAxisSetup().setAxisAttributes(
							GraphManager.getInstance().getCurrentSheet().getAxis().getAxisAttributes());
					draw(EVENT_SHEET);
				}
			});
		}
		return graphPanel;
	}
	
	
	/**
	 * Override the default addDialogs method
	 */
	protected void addDialogs(JTabbedPane pane) {
		pane.addTab(null, new javax.swing.ImageIcon(getClass().getResource("/soltevan/grapher/icons/draw.gif")), getDrawSetup(), "Show Graph Attributes");
		pane.addTab(null, new javax.swing.ImageIcon(getClass().getResource("/soltevan/grapher/icons/axis.gif")), getAxisSetup(), "Show Axis Setup");
		super.addDialogs(pane);
	}
	
	
	/**
	 * Override the default behavior.
	 * Change the compute behavior to inline
	 */
	public Keyboard getKeyboard() {
		if (keyboard==null) {
			keyboard=new Keyboard(true, true);
			keyboard.addDialogListener(new DialogListener() {
				public void dialogEventOccurred(DialogEvent e) {
					if (e.getCommand()==1) recompute();
					else calculateAll(false, false, false);
				}
			});
		}
		
		return keyboard;
	}
	
	
	protected void eqContainerChanged(DialogEvent e) {
		if (isFileLoading || lock) return;
		
		int command=e.getCommand();
		
		EquationPanel eqPanel=(EquationPanel)e.getSource();
		Graph graph=(Graph)GraphManager.getInstance().get(eqPanel);
		DrawAttributes draw=graph.getDrawAttributes();
		
		int equation=eqPanel.getEqComboBox().getSelectedIndex()-1;
		if (equation==-1) {
			draw.setEquationEqual(-1);	// none
			draw.setEquationEqualType(0);
		}
		else {
			int perTypeSize=(draw.is2D())? 2 : 3;
			draw.setEquationEqual(equation%perTypeSize);
			draw.setEquationEqualType(equation/perTypeSize);
		}
		
		draw.setEnabled(eqPanel.getEqCheckBox().isSelected());
		draw.setSliderMinValue(eqPanel.getMinTextField().getText());
		draw.setSliderMaxValue(eqPanel.getMaxTextField().getText());
		
		
		insertBlankEquationAndEnableComputeThread();
		
		// When the changed panel is not the current one and is enabled,
		// make it the current panel
		if (GraphManager.getInstance().getCurrentEqPanel()!=eqPanel && 	// current panel changed
				eqPanel.getEqCheckBox().isSelected() && 				// current panel is enabled
				!lockFocus
				) {
			// make the current panel be the selected panel
			GraphManager.getInstance().setCurrentEqPanel(eqPanel);
			updateMainResult();
			updateCurrentEquationGUI();
		}
		
		// Focus the changed equation, or clear the focus when the current one got disabled
		if (!lockFocus) {
			if (eqPanel.getEqCheckBox().isSelected()) eqPanel.getEqTextField().requestFocusInWindow();		// request for new focus owner
			else if (GraphManager.getInstance().getCurrentEqPanel()==eqPanel) 
				FocusManager.getCurrentManager().clearGlobalFocusOwner();
		}

		// Redraw the graph
		if (!draw.isTable()) {
			switch (command) {
				case 1:
					/* Draw the graph */
					// If none or slider mode is selected -> redraw the sheet instead
					if (draw.isNone() || draw.isSlider()) draw(EVENT_SHEET_ENTER);
					else draw(EVENT_ENTER);
					break;
					
				case 2:
					/* remove the graph only */
					if (draw.isNone() || draw.isSlider()) draw(EVENT_SHEET_NO_AXIS);
					else draw(EVENT_KEYPRESS);
					
					break;
			}
		}
		
		switch (e.getCommand()) {
			case 5:
				if (graph.updateVisibility()) {
					draw(EVENT_KEYPRESS);	
				}
				break;
		}
	}
	
	
	private void updateCurrentEquationGUI() {
		Graph curGraph=GraphManager.getInstance().getCurrentGraph();
		drawSetup.setDrawAttributes(curGraph.getDrawAttributes());
		
		if (drawSetup.isVisible()) getDialogSplitPane().setDividerLocation(-1);
		
		// a None or Variable line has no sheet: it keeps the one shown, which its edits redraw
		if (!curGraph.getDrawAttributes().isNone() && !curGraph.getDrawAttributes().isSlider())
			graphPanel.getSheetsTabbedPane().setSelectedIndex(
					(curGraph.getDrawAttributes().is2D())? 0 : 1);
		
		// update table panel
		tablePanel.setGraph(curGraph);
	}


	/**
	 * Indices from 10 on map to the base dialogs, lower indices are shifted
	 * past the draw setup and axis setup tabs
	 */
	public void showDialog(int idx) {
		if (idx>=10) super.showDialog(idx - 10);
		else super.showDialog(idx + 2);
	}
	
	
	/**
	 * Ticks Graph Attributes or Axis Setup for their tabs, the base dialogs' tabs follow them
	 */
	protected int getViewMenuIndex(int tab) {
		soltevan.grapher.gui.MenuBar menuBar=(soltevan.grapher.gui.MenuBar)MainApplication.getInstance().getMenuBar();
		if (tab==0) menuBar.getDrawSetupMenuItem().setSelected(true);
		if (tab==1) menuBar.getAxisSetupMenuItem().setSelected(true);
		return tab - 2;
	}
	
	
	public void newFile(boolean recompute) {
		// reset color counter
		colorCounter=0;
		
		for (Iterator it=GraphManager.getInstance().getAll().iterator(); it.hasNext(); ) {
			Graph g=(Graph)it.next();
			g.getDrawAttributes().setLiveTableFile(null);
		}
		super.newFile(recompute);
		if (recompute) {
			// the new line is current before it gets the focus
			GraphManager.getInstance().setCurrentEqPanel(eqContainer.getEqPanels().get(0));
			updateCurrentEquationGUI();
		}
		
		GraphManager.getInstance().getSheet("0").getAxis().setAxisAttributes(new AxisAttributes(false));
		GraphManager.getInstance().getSheet("1").getAxis().setAxisAttributes(new AxisAttributes(true));
		getAxisSetup().setAxisAttributes(GraphManager.getInstance().getCurrentSheet().getAxis().getAxisAttributes());
		
		if (recompute) draw(EVENT_RECOMPUTE);
		
		Sheet.render();
	}
	
	
	private void syncBlankEquationWithCurrentSheet() {
		if (eqContainer.getEqPanels().size() == 0) return;
		
		ArrayList panels=eqContainer.getEqPanels();
		EquationPanel eqPanel=(EquationPanel)panels.get(panels.size()-1);
		Graph graph=(Graph)GraphManager.getInstance().get(eqPanel);
		DrawAttributes draw=graph.getDrawAttributes();
		
		if (	// last panel exists
				eqPanel != null && 
				
				// equation is not none or a slider
				!draw.isNone() && !draw.isSlider() && 
				
				// equation is blank
				eqPanel.getEqTextField1().getText().trim().equals("")
			) {
			boolean in3D=GraphManager.getInstance().getCurrentSheet().is3D();
			
			// Change to the appropriate graph mode
			draw.setGraphType(in3D? DrawAttributes.GRAPH_3D : DrawAttributes.GRAPH_2D);
			draw.setDrawStyle(in3D? DrawAttributes.DRAW_POLY : DrawAttributes.DRAW_LINES);
			if (!draw.isColorSingle()) draw.setColorStyle(in3D? DrawAttributes.GRAD_Z_COLOR : DrawAttributes.GRAD_Y_COLOR);
			
			updateEqPanel(eqPanel);

			// draw setup changed
			if (graph==GraphManager.getInstance().getCurrentGraph()) drawSetup.setDrawAttributes(draw);
		}
	}


	public void openTempFile() {
		// Will not open temp file in the free version
		if (!License.isFreeEdition()) super.openTempFile();
		else {
			System.out.println("Temp File open is disabled in free-edition...Creating new file");
			newFile(true);
		}
	}
	
	
	public void saveTempFile() {
		// Will not save temp file in the free version
		if (!License.isFreeEdition()) super.saveTempFile();
	}
	
	
	/**
	 * Insert the equation after the current equation panel.
	 * A color is assigned automatically by round-robin
	 * 
	 * @param equation	The equation to be insert
	 * @param recompute		Whether to redraw
	 * @param focus Whether text field should focus
	 */
	public void insertEquation(String equation, boolean recompute, boolean focus) {
		insertEquation(equation, recompute, GraphManager.getInstance().getCurrentEqPanel(), focus);
	}
	
	
	/**
	 * Select all equations
	 */
	public void selectEquations() {
		lockFocus=true;
		super.selectEquations();
		lockFocus=false;

		// Jump to current selected equation after selecting all
		if (GraphManager.getInstance().getCurrentGraph().isEnabled()) {
			GraphManager.getInstance().getCurrentEqPanel().getEqTextField().requestFocusInWindow();
		}
	}
	
	
	/**
	 * Insert the equation with the graph type of the current sheet.
	 * A color is assigned automatically by round-robin
	 * 
	 * @param equation	The equation to be insert
	 * @param recompute		Whether to redraw
	 * @param after		The panel to insert after
	 * @param focus Whether text field should focus
	 */
	public void insertEquation(String equation, boolean recompute, EquationPanel after, boolean focus) {
		/* Create an equation */
		DrawAttributes draw=new DrawAttributes();
		draw.setGraphType(
			GraphManager.getInstance().getCurrentSheet().is3D()? DrawAttributes.GRAPH_3D : DrawAttributes.GRAPH_2D
		);
		draw.setDrawStyle(
			GraphManager.getInstance().getCurrentSheet().is3D()? DrawAttributes.DRAW_POLY : DrawAttributes.DRAW_LINES
		);
		draw.setColorStyle(
			GraphManager.getInstance().getCurrentSheet().is3D()? DrawAttributes.GRAD_Z_COLOR : DrawAttributes.GRAD_Y_COLOR
		);
		draw.setColorFrom(new Color3f(insertColors[colorCounter][0]));
		draw.setColorTo(new Color3f(insertColors[colorCounter][1]));
		draw.setEquation1(equation);
		
		colorCounter++;
		colorCounter%=insertColors.length;
		
		try {
			insertEquation(draw, recompute, after, focus);
		} catch (LimitedVersionException e) {
			;
		}
	}
	
	
	/**
	 * Insert the equation with the full draw attributes
	 * 
	 * @param draw	The equation to be insert
	 * @param recompute		Whether to redraw
	 * @param after		The panel to insert after
	 * @param focus Whether text field should focus
	 * @return The inserted equation panel, or null if none was inserted
	 * @throws LimitedVersionException Thrown by the equation container when the insert is not allowed
	 */
	public EquationPanel insertEquation(DrawAttributes draw, boolean recompute, EquationPanel after, boolean focus) throws LimitedVersionException {
		/* Add an equation */
		EquationPanel eqPanel=eqContainer.insertEquation(draw.getEquation1(), recompute, after);
		
		if (eqPanel==null) {
			return null;
		}
		
		eqPanel.getEqTextField2().setText(draw.getEquation2());
		eqPanel.getEqTextField3().setText(draw.getEquation3());
		if (isFileLoading) {
			eqPanel.getMinTextField().setText(draw.getSliderMinValue());
			eqPanel.getMaxTextField().setText(draw.getSliderMaxValue());
		}
		eqPanel.setEqEnabled(draw.isEnabled());
		
		Graph graph=new Graph(GraphManager.getInstance().getCurrentSheet(), eqPanel, draw);
		
		GraphManager.getInstance().add(eqPanel, graph);
		
		updateEqPanel(eqPanel);

		if (focus) eqPanel.getEqTextField().requestFocusInWindow();
		
		return eqPanel;
	}

	
	/**
	 * Fix the go target to redraw
	 */
	public String getGo() {
		return "Redraw All";
	}
	
	public void exit() {
		super.exit();
	}
}
