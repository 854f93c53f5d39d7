/*
 * Plots one function on a sheet as Java 3D geometry: an explicit equation over a grid, an implicit
 * equation, a parametric pair or triple, or an imported table, optionally polar, with an
 * inequality region, wireframe, contour lines and clipping. draw() either plots at once or starts
 * a thread that reloads a live table file and replots. drawNow() runs compute(), which fills
 * coordinates with nine-column BigDecimal rows, converts polar rows, and derives the float
 * coordinate, color, normal and index arrays. The shape builders read those shared arrays together
 * with xmax and ymax, so they must run after compute() in the same draw, with axisAtt refreshed
 * first. The results become five children of rootSwitch under root, and childMask selects which of
 * them are shown.
 */
package soltevan.grapher.math;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.geometry.Sphere;

import java.io.File;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.media.j3d.Appearance;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.GeometryUpdater;
import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.IndexedLineArray;
import javax.media.j3d.IndexedQuadArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.Material;
import javax.media.j3d.ModelClip;
import javax.media.j3d.PointArray;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4d;

import soltevan.calculator.gui.EquationPanel;
import soltevan.calculator.math.BigMath;
import soltevan.calculator.math.Evaluator;
import soltevan.calculator.math.Function;
import soltevan.calculator.math.MathExpression;
import soltevan.calculator.math.MathLib;
import soltevan.calculator.math.NAResultException;
import soltevan.calculator.util.Config;
import soltevan.grapher.MainPanel;

/**
 * updateData is empty; geometry changes are made by replacing the geometries on the shapes, not by
 * updating them in place.
 */
public class Graph extends Function implements GeometryUpdater {
	/**
	 * Width of every row in coordinates; this class uses columns 0 and 1 for parametric
	 * parameters, 2 to 4 for polar values, 5 to 7 for x, y and z, and 8 for the 4D color value.
	 */
	public static final int MAX_TABLE_COLS = 9;
	/**Index of first variable column in table graph. Also the index of key which holds the X parameter for parametric graphs.
	 * @see #coordinates*/
	public static final int ROW_INDEX_X = 5;
	/**
	 * Each row contributes this many points to ineqCoords: the plotted point followed by ten equal
	 * steps toward the bound on the equation axis, so point 10 lies on the bound.
	 */
	private static final int INEQ_PER_COORD = 11;

	/**
	 * Read by almost every method, so it must be set before init() runs in the constructor.
	 */
	private DrawAttributes drawAtt = null;
	/** Axis attributes of the current sheet, refreshed on each draw. */
	private AxisAttributes axisAtt;
	/**
	 * Its only child is rootSwitch; it is detached from the sheet before its shapes change and
	 * added back when drawing completes.
	 */
	private final BranchGroup root;
	//// Geometry variables for drawing
	private float[] coords, ineqCoords, colors, normals;
	// rows of values, see newRow()
	private ArrayList<BigDecimal[]> coordinates;
	/**
	 * In 3D and for inequalities each group of four entries is a quad; in 2D each pair is a
	 * segment. The array can be longer than indicesCount, and only the first indicesCount entries
	 * are read.
	 */
	private int[] indices;
	private int indicesCount = 0;
	////
	private Sheet sheet;
	/** Backup of the equation text while the field shows a table name. */
	private String equationStrBackup;
	private final String tableName = null;
	private MathExpression equation2, equation3;
	private boolean isPreparedForTransparency = false;
	/** Only valid after compute() is called.
	 * @see #compute*/
	private BigDecimal colorMinCoord, colorMaxCoord;
	/////// Shapes,
	private final Shape3D surfaceShape = new Shape3D(), wireShape = new Shape3D(), ineqShape = new Shape3D(), contourShape = new Shape3D();
	/**
	 * Only the child mask may change while live; children are added or removed only while root is
	 * detached.
	 */
	private final Switch rootSwitch = new Switch(Switch.CHILD_MASK);
	/**
	 * Bit i selects switch child i: 0 surface or spheres, 1 wireframe, 2 inequality region, 3
	 * clip, 4 contour. It is kept while the graph is hidden, so updateVisibility() can restore it.
	 */
	private final BitSet childMask = new BitSet();
	/**
	 * Set after the first build; until then updateVisibility() asks for a full recompute.
	 */
	private boolean isFirstDrawn = false;
	private int xmax, ymax, max;// grid point counts
	/**
	 * Non-null while the live table poller runs; the thread clears it itself once the live file is
	 * unset, and draw() uses it to avoid starting a second poller.
	 */
	private volatile Thread liveTableThread = null;
	/**
	 * Modification time of the last loaded live file; draw() sets it to 0 so the poller sees a
	 * change on its next pass and reloads.
	 */
	private volatile long liveTableTimeStamp = 0;
	/**
	 * Set by computeGeomIndices3D() once a 3D parametric grid spans two real directions; reset at
	 * the start of each drawNow().
	 */
	private boolean isParamatricDrawableAsSurface;
	/** Set at {@link #computeGeomIndices3D()}. */
	private boolean isParamatricMissingU;
	/**
	 * Scratch vectors for normal computation, reused so no vector is allocated per quad; every
	 * updateNormals() and updateNormal() call overwrites them.
	 */
	private final Vector3f v1 = new Vector3f(), v2 = new Vector3f(), v3 = new Vector3f();

	public Graph(Sheet sheet, EquationPanel panel, DrawAttributes att) {
		super(panel);
		this.sheet = sheet;
		this.eqPanel = panel;
		// The attributes may supply existing rows, so this must run before the default rows are
		// created below.
		setDrawAtt(att);

		root = new BranchGroup();
		// ALLOW_DETACH lets drawNow() and updateSurfaceLinesVisibility() take root out of the live
		// sheet before rebuilding its shapes.
		root.setCapability(BranchGroup.ALLOW_DETACH);
		root.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		root.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		root.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);

		// start with a zero row and an end row unless the attributes provided coordinates
		if (coordinates == null) {
			coordinates = new ArrayList<BigDecimal[]>();
			coordinates.add(newRowZeros());
			coordinates.add(newRow());
		}

		rootSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
		init();
		root.addChild(rootSwitch);

		// A table shows a generated name in the text field, so it has no equation text to back up;
		// updateTableName() restores this backup when the graph stops being a table.
		equationStrBackup = att.isTable() ? "" : panel.getEqTextField1().getText();
	}
	/** Set standard properties to be able to draw the the parametric graph as a surface.*/
	private void init() {
		// When all three parametric components depend on one and the same variable, the result is
		// a curve: the material is removed and polygons are drawn as lines. Otherwise the
		// appearance is left as it is.
		Appearance app = drawAtt.getAppearance();
		// only if all three parametric equations use the same single variable
		if (drawAtt.is3D_4D() && drawAtt.isParametric()) {
			if (equation != null && equation.getUsedValidVariables().size() == 1) {
				String u = equation.getUsedValidVariables().get(0);
				if (equation2 != null && equation2.getUsedValidVariables().size() == 1 && equation3 != null && equation3.getUsedValidVariables().size() == 1) {
					if (equation2.getUsedValidVariables().contains(u) && equation3.getUsedValidVariables().contains(u)) {
						app.setMaterial(null);
						app.getPolygonAttributes().setPolygonMode(PolygonAttributes.POLYGON_LINE);
					}
				}
			}
		}
	}
	public DrawAttributes getDrawAttributes() {
		return drawAtt;
	}
	@Override
	public MathExpression getEquation() {
		return equation;
	}
	/**
	 * Rows supplied by the attributes replace the current list; null keeps the current rows.
	 */
	public void setDrawAtt(DrawAttributes drawAtt) {
		this.drawAtt = drawAtt;
		ArrayList<BigDecimal[]> coords = drawAtt.getCoords();
		if (coords != null) {
			coordinates = coords;
		}
	}
	public void setCoordinates(ArrayList<BigDecimal[]> coordinates) {
		this.coordinates = coordinates;
	}
	@Override
	public void setEquation(MathExpression e) {
		// The expression is stored before the check below, so it stays set even when the exception
		// is thrown.
		this.equation = e;
		if (e == null) {
			return;
		}
		// variable y is only allowed in 3D mode.
		if (drawAtt.getGraphType() != 1) {
			for (String vr : e.getNewExpressionNames()) {
				if (vr.equalsIgnoreCase("y")) {
					throw new RuntimeException("Variable 'y' may only be used in 3D mode. Switch to 3D mode or use 'x' variable only.");
				}
			}
		}
	}
	public BranchGroup getRoot() {
		return root;
	}
	public void draw() {
		// Without a live table file the plot is drawn on the calling thread.
		if (drawAtt.getLiveTableFile() == null) {
			drawNow();
		} else if (liveTableThread != null) {
			liveTableTimeStamp = 0;// will cause the table to refresh after the current drawing.
		} else {
			// The poller reloads the file into the table panel and replots whenever the file
			// object or its modification time changes, checking every 500 ms until the attributes
			// no longer name a file.
			liveTableThread = new Thread("Live Table") {
				File liveTableFile = null;

				@Override
				public void run() {
					File file = drawAtt.getLiveTableFile();
					while (file != null) {// null means the live table was stopped.
						// Reference comparison: a new File object for the same path also counts as
						// a change.
						if (liveTableFile != file || liveTableTimeStamp != file.lastModified()) {// changed
							liveTableFile = file;
							liveTableTimeStamp = file.lastModified();
							try {
								// Failures while loading or drawing are printed and the loop goes
								// on; since the timestamp was already taken, the file is read
								// again only after its next modification.
								MainPanel.getInstance().getTablePanel().openFile(file, Graph.this, true);
								drawNow();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						file = drawAtt.getLiveTableFile();// can be changed while running.
					}
					// Clearing the field lets the next draw() start a fresh poller.
					liveTableThread = null;
				}

			};
			liveTableThread.start();
		}
	}

	/** Sets geometries based on attribute settings.
	 *  @see #draw() */
	public void drawNow() {
		// An empty or disabled graph takes its geometry off the sheet and goes back to the two
		// placeholder rows used at construction.
		if (isEmpty()) {
			root.detach();
			rootSwitch.removeAllChildren();
			// We clear old coords
			coordinates.clear();
			coordinates.add(newRowZeros());
			coordinates.add(newRow());
			return;
		}
		// While a required equation is missing nothing is drawn and the previous geometry stays:
		// the first is always needed, the second for parametric graphs and the third for 3D
		// parametric graphs; tables need none.
		if (!drawAtt.isTable() && (equation == null || drawAtt.isParametric() && (equation2 == null || (drawAtt.is3D_4D() && equation3 == null)))) {
			return;
		}
		isParamatricDrawableAsSurface = false;
		BigMath.checkThread();
		System.out.println("Plot: " + toString());
		// axisAtt must be fresh before compute(), because grid spacing, ranges and the conversion
		// to axis coordinates all read it.
		axisAtt = sheet.getAxis().getAxisAttributes();
		init();
		isPreparedForTransparency = false;
		// An equation-equal index of -1 also selects implicit plotting, besides the implicit flag.
		boolean isImplicitMode = drawAtt.getEquationEqual() == -1 || drawAtt.isImplicit();

		compute();
		root.detach();// should be before rootSwitch.removeAllChildren();
		surfaceShape.setAppearance(drawAtt.getAppearance());// setDrawAtt may have replaced the attributes
		wireShape.setAppearance(drawAtt.getLineAppearance());
		contourShape.setAppearance(drawAtt.getLineAppearance());

		// rootSwitch only has ALLOW_SWITCH_WRITE, so its children are replaced only while root is
		// detached and not live.
		rootSwitch.removeAllChildren();
		// Geometry is built only when rows exist and either index entries were produced or the
		// path needs none (tables and implicit plots).
		if (!coordinates.isEmpty() && (indicesCount != 0 || drawAtt.isTable() || isImplicitMode)) {
			// points style
			boolean isSpheres = drawAtt.isTable() && drawAtt.getDrawStyle() == 0 && coordinates.size() <= 5000;
			// Tables in point style with at most 5000 rows are drawn as one sphere per row instead
			// of points.
			BranchGroup bgroup = null;
			if (isSpheres) {
				bgroup = makeSpheres();
			} else if (drawAtt.isTransparent() && drawAtt.is3D() && !isImplicitMode) {
				// Transparent explicit 3D surfaces get one QuadArray per quad instead of a single
				// indexed array; the other paths go through makeShape().
				makeGeometry3DManyGeoms(surfaceShape, drawAtt.getColorStyle() != 0, coords, -1);
			} else {
				makeShape();
			}

			childMask.set(0); // set view
			// WIRE FRAME
			wireShape.removeAllGeometries();
			// The wireframe copies the surface geometries just built, so it must follow the
			// surface step.
			if (drawAtt.is3D() && drawAtt.getDrawStyle() == 3) {
				drawWireframe();
				childMask.set(1);// set wireframe
			} else {
				childMask.clear(1);
			}

			// REGION OF AN INEQUALITY
			int equalType = drawAtt.isTable() ? 0 : drawAtt.getEquationEqualType();
			// Type 1 builds the region toward the upper bound, any other non-zero type toward the
			// lower bound, matching the bound chosen in computeGeomCoords(); tables never get a
			// region.
			if (equalType != 0) {
				makeShapeInequality(coords, equalType == 1);
				childMask.set(2);// set view
			} else {
				childMask.clear(2);
			}

			// CONTOUR
			contourShape.removeAllGeometries();
			if (drawAtt.getDrawStyle() == 4) {
				drawContour();
				childMask.set(4);
			} else {
				childMask.clear(4);
			}

			// 3D parametric curves keep no material, and line mode unless draw style is 0, instead
			// of the attribute defaults.
			if (!drawAtt.is3D() || !drawAtt.isParametric() || isParamatricDrawableAsSurface) {
				drawAtt.update();
			} else {
				if (drawAtt.getDrawStyle() != 0) {
					drawAtt.getAppearance().getPolygonAttributes().setPolygonMode(PolygonAttributes.POLYGON_LINE);
				}
				drawAtt.getAppearance().setMaterial(null);// must not call update as we want to view the lines.
			}
			isFirstDrawn = true;
			// Child order must match the childMask bits: surface or spheres, wireframe, inequality
			// region, clip, contour.
			rootSwitch.addChild(isSpheres ? bgroup : surfaceShape);
			rootSwitch.addChild(wireShape);
			rootSwitch.addChild(ineqShape);
			// clip() also applies childMask, so the clip bit already follows the attributes when
			// contour is appended.
			rootSwitch.addChild(clip());
			rootSwitch.addChild(contourShape);

			// Reattaching makes the rebuilt graph live again on the current sheet.
			sheet.getRoot().addChild(root);
		}
		Sheet.render();
		setResultStr("Plotted.");
	}
	private void drawContour() {
		// Tables and parametric curves get no contours.
		if (drawAtt.isTable() || (drawAtt.isParametric() && !isParamatricDrawableAsSurface)) {
			return;
		}
		Evaluator eval = Evaluator.getInstance();
		MathLib math = eval.getMath();

		String[] paramVars = drawAtt.getParamVariables();
		// Walks z levels from the graph's lower to its upper z bound in steps of the axis z
		// division length; e.g. range -2..2 with division 1 gives five levels -2, -1, 0, 1, 2.
		for (BigDecimal z = getFrom(2); z.compareTo(getTo(2)) <= 0; z = z.add(axisAtt.getDivisionLengthZ())) {
			// The level is bound to the third parameter variable, so an implicit equation can
			// refer to it by name.
			eval.getVarTable().put(paramVars[2], math.createNumber(z));
			MathExpression e;
			if (drawAtt.isImplicit()) {
				e = equation;
			} else {
				// we subtract z from the expression as we plot 'expr=z' hence, & it is now z=0
				e = new MathExpression(equation.getEquationStr() + "-z");
			}

			// Each level is solved as an implicit 2D curve over the x and y ranges; consecutive
			// pairs of returned points become segments of a LineArray.
			ArrayList<BigDecimal[]> coords = ImplicitGraph.plotImplicit2D(e, drawAtt, getFrom(0).floatValue(), getTo(0).floatValue(), getFrom(1).floatValue(), getTo(1).floatValue());

			if (!coords.isEmpty()) {
				float[] contourCoords = new float[coords.size() * 3];
				for (int i = 0; i < coords.size(); i++) {
					// The returned rows carry no z, so the level is written into column 7 before
					// conversion to axis coordinates.
					coords.get(i)[7] = z;// set z of the contour level
					updateCoord(contourCoords, i * 3, coords.get(i), false);
				}
				LineArray line = new LineArray(coords.size(), GeometryArray.COORDINATES);
				line.setCoordinates(0, contourCoords);
				contourShape.addGeometry(line);
			}
		}
	}
	private BranchGroup makeSpheres() {
		// With a single color all spheres share one Appearance; otherwise each gets its own
		// material from colors at the same float offset as its position.
		boolean singleColor = drawAtt.getColorStyle() == 0;
		boolean defMat = false;
		Appearance app = null;
		if (singleColor) {
			Material material = new Material();
			material.setDiffuseColor(drawAtt.getColorFrom());
			material.setSpecularColor(0, 0, 0);
			material.setShininess(1.0f);

			app = new Appearance();
			app.setMaterial(material);
			defMat = true;
		}

		BranchGroup bg = new BranchGroup();
		// One sphere per three floats of coords, so only rows that computeGeomCoords() kept
		// appear; the radius is thickness / 20, e.g. thickness 2 gives 0.1.
		for (int i = 0; i < coords.length; i += 3) {
			// show spheres
			Sphere sphere = new Sphere(drawAtt.getThickness() / 20f, Sphere.GENERATE_NORMALS, 10);
			if (defMat) sphere.setAppearance(app);
			else {
				Material material = new Material();
				material.setDiffuseColor(colors[i], colors[i + 1], colors[i + 2]);
				material.setSpecularColor(0, 0, 0);
				material.setShininess(1.0f);

				Appearance app2 = new Appearance();
				app2.setMaterial(material);
				sphere.setAppearance(app2);
			}
			Transform3D sphereTrans = new Transform3D();
			sphereTrans.setTranslation(new Vector3f(coords[i], coords[i + 1], coords[i + 2]));

			TransformGroup sphereTransGroup = new TransformGroup(sphereTrans);
			sphereTransGroup.addChild(sphere);
			bg.addChild(sphereTransGroup);
		}
		return bg;
	}
	private ModelClip clip() {
		// Planes are given in axis coordinates, so each pair keeps the graph to its range on one
		// axis; the 0.001 term shifts each plane slightly from the bound.
		ModelClip clip = new ModelClip();

		// Unbounded influence makes the clip apply to everything in scope, wherever it lies.
		clip.setInfluencingBounds(new BoundingSphere(new Point3d(), Double.MAX_VALUE));
		clip.setEnables(new boolean[] { true, true, true, true, true, true });

		// one pair of planes per axis, bounding the graph to the axis range
		int index = 2;
		// Planes 0 and 1 bound z, 2 and 3 y, 4 and 5 x; the bounds come from getFromCartesian()
		// and getToCartesian(), so polar and parametric graphs are clipped to the full axis range.
		clip.setPlane(0, new Vector4d(0, 0, -1, axisAtt.toAxisCoord(index, getFromCartesian(index)).floatValue() - .001));
		clip.setPlane(1, new Vector4d(0, 0, 1, -axisAtt.toAxisCoord(index, getToCartesian(index)).floatValue() - .001));

		index = 1;
		clip.setPlane(2, new Vector4d(0, -1, 0, axisAtt.toAxisCoord(index, getFromCartesian(index)).floatValue() - .001));
		clip.setPlane(3, new Vector4d(0, 1, 0, -axisAtt.toAxisCoord(index, getToCartesian(index)).floatValue() - .001));

		index = 0;
		clip.setPlane(4, new Vector4d(-1, 0, 0, axisAtt.toAxisCoord(index, getFromCartesian(index)).floatValue() - .001));
		clip.setPlane(5, new Vector4d(1, 0, 0, -axisAtt.toAxisCoord(index, getToCartesian(index)).floatValue() - .001));

		// Limiting the scope to root keeps other graphs on the sheet unclipped.
		clip.addScope(root);

		// Bit 3 follows the clip attribute and the mask is applied at once.
		childMask.set(3, drawAtt.isClip());
		rootSwitch.setChildMask(childMask);
		return clip;
	}
	private void makeGeometry3DManyGeoms(Shape3D shape, boolean colored, float[] coords, int indicesN) {
		// Each quad becomes its own QuadArray with four copied vertices, so a vertex shared by
		// several quads is duplicated.
		int format = GeometryArray.COORDINATES | GeometryArray.NORMALS;
		if (colored)
			format |= GeometryArray.COLOR_3;
		// A negative count means use indicesCount; the inequality path passes its own count.
		if (indicesN < 0)
			indicesN = indicesCount;
		shape.removeAllGeometries();
		float[] coord, color;
		// Steps by four, matching the quad groups written by the index builders.
		for (int i = 0; i < indicesN; i += 4) {
			BigMath.checkThread();
			color = coord = null;
			coord = new float[4 * 3];
			float[] normal = new float[4 * 3];
			if (colored) {
				color = new float[4 * 3];
			}

			for (int j = 0; j < 4; j++) {
				for (int i2 = 0; i2 < 3; i2++) {
					int index = j * 3 + i2;
					// indices[i + j] selects a vertex; times three gives its float offset, which
					// is the same in coords, normals and colors.
					int indexN = indices[i + j] * 3 + i2;
					coord[index] = coords[indexN];
					normal[index] = normals[indexN];
					if (colored)
						color[index] = colors[indexN];
				}
			}

			QuadArray quad = new QuadArray(4, format);
			quad.setCoordinates(0, coord);
			if (colored)
				quad.setColors(0, color);
			quad.setNormals(0, normal);
			shape.addGeometry(quad);
		}
	}

	private Shape3D makeShapeInequality(float[] coords, boolean upper) {
		Shape3D shape = ineqShape;
		// otherSide is the inverse of upper, so the winding depends on which bound the region
		// extends to.
		int indicesN = computeGeomIndicesInequality(!upper);
		makeGeometry3DManyGeoms(shape, false, ineqCoords, indicesN);

		Appearance app = new Appearance();
		app.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.NICEST, .5f));
		// In 2D the region is filled with culling off, so either winding shows, and is colored
		// flat; in 3D it is lit through a material using the start color for diffuse and specular.
		if (drawAtt.is2D()) {
			app.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0.0f, true));
		}
		if (drawAtt.is2D()) {
			app.setColoringAttributes(new ColoringAttributes(drawAtt.getColorFrom(), ColoringAttributes.NICEST));
		} else {
			Material material;
			material = new Material();
			material.setDiffuseColor(drawAtt.getColorFrom());
			material.setSpecularColor(drawAtt.getColorFrom());
			app.setMaterial(material);
		}
		shape.setAppearance(app);

		return shape;
	}
	private BigDecimal getFrom(int axis) {
		// A per-graph range overrides the sheet axis range on that axis; null means none is set.
		BigDecimal custom = drawAtt.getFrom(axis);
		if (custom == null) {
			return axisAtt.getFrom(axis);
		}
		return custom;
	}
	private BigDecimal getTo(int axis) {
		BigDecimal custom = drawAtt.getTo(axis);
		if (custom == null) {
			return axisAtt.getTo(axis);
		}
		return custom;
	}
	/** Used in clipping; polar and parametric graphs always use the axis range. */
	private BigDecimal getFromCartesian(int axis) {
		// Custom ranges are ignored for polar and parametric graphs, since computeCoordinates()
		// uses them to bound the sampled parameters, not x, y and z.
		BigDecimal custom = null;
		if (!drawAtt.isPolar() && !drawAtt.isParametric()) {
			custom = drawAtt.getFrom(axis);
		}
		if (custom == null) {
			return axisAtt.getFrom(axis);
		}
		return custom;
	}
	private BigDecimal getToCartesian(int axis) {
		BigDecimal custom = null;
		if (!drawAtt.isPolar() && !drawAtt.isParametric()) {
			custom = drawAtt.getTo(axis);
		}
		if (custom == null) {
			return axisAtt.getTo(axis);
		}
		return custom;
	}
	private void addCoord(BigDecimal[] row) {
		// A copy is required: computeCoordinates() reuses one row buffer for every sample, so
		// storing it directly would make all rows the same array.
		BigDecimal[] coord = newRow();
		for (int i = 0; i < coord.length; i++) {
			coord[i] = row[i];
		}
		coordinates.add(coord);
	}
	private void convertToCartesian(BigDecimal[] coord) {
		// Rows lacking the angle or the radius are left unconverted and keep whatever x and y they
		// had.
		if (coord[2] == null || coord[3] == null) {
			return;
		}
		double t = coord[2].doubleValue(), r = coord[3].doubleValue();
		// 2D: column 2 is the angle and column 3 the radius; e.g. t = 0, r = 2 gives x = 2, y = 0,
		// z = 0. Values pass through double, so cos of pi/2 yields a tiny non-zero rather than
		// exactly 0.
		if (drawAtt.getGraphType() == 0) {
			BigDecimal x = new BigDecimal(r * Math.cos(t)), y = new BigDecimal(r * Math.sin(t));
			coord[5] = x;
			coord[6] = y;
			coord[7] = BigDecimal.ZERO;
		} else {
			if (coord[4] == null) {
				return;
			}
			double p = coord[4].doubleValue();
			// Cylindrical: column 4 is the distance from the z axis and column 3 is used directly
			// as z; e.g. t = 0, p = 3, r = 5 gives (3, 0, 5).
			if (drawAtt.getPolar3D() == 0) {// cylindrical
				BigDecimal x = new BigDecimal(p * Math.cos(t)), y = new BigDecimal(p * Math.sin(t));
				coord[5] = x;
				coord[6] = y;
				coord[7] = coord[3];
			} else {// spherical
				BigDecimal x = new BigDecimal(p * Math.sin(r) * Math.cos(t)), y = new BigDecimal(p * Math.sin(r) * Math.sin(t)), z = new BigDecimal(p * Math.cos(r));
				coord[5] = x;
				coord[6] = y;
				coord[7] = z;
			}
		}
	}
	private int[] computeGeomIndices2D() {
		// Sized for one segment between each pair of consecutive rows.
		int[] indices = new int[(coordinates.size() - 1) * 2];

		int equationEqual = drawAtt.getEquationEqual();

		// Value column of the equation axis, e.g. equation-equal 1 reads column 6, or column 3 for
		// polar graphs.
		int row = ROW_INDEX_X + equationEqual;
		if (drawAtt.isPolar()) {
			row = 2 + equationEqual;
		}

		int k = 0;
		boolean parametric = drawAtt.isParametric();
		for (int i = 0; i < coordinates.size() - 1; i++) {// by rows: a table has no grid size of its own
			BigDecimal n0 = coordinates.get(i)[row], n1 = coordinates.get(i + 1)[row];
			// A segment is kept when both ends lie on the same side of the lower bound or on the
			// same side of the upper bound, so only jumps across the whole range are dropped: with
			// range -10..10, values 3 and 5 or -12 and 5 are kept, -12 and 12 are not.
			if (n0 != null && n1 != null && (n0.compareTo(getFrom(equationEqual)) == n1.compareTo(getFrom(equationEqual))
					|| n0.compareTo(getTo(equationEqual)) == n1.compareTo(getTo(equationEqual)))) {
				if (parametric) {
					// also check the previous column against the x range
					BigDecimal m0 = coordinates.get(i)[row - 1], m1 = coordinates.get(i + 1)[row - 1];
					// Parametric graphs test the column before the value column the same way
					// against the x range; a null there also drops the segment.
					if (m0 == null || m1 == null || (m0.compareTo(getFrom(0)) != m1.compareTo(getFrom(0))) && (m0.compareTo(getTo(0)) != m1.compareTo(getTo(0)))) {
						continue;
					}
				}
				// Indices are row numbers; row y sits at float offset 3y in coords, so they
				// address coords directly.
				indices[k] = i;
				indices[k + 1] = i + 1;
				k += 2;
			}
		}
		return indices;
	}
	/** Computes new set of indices.
	 * @param otherSide reverses the quad orientation.
	 * @return new indices count
	 * This is called after the coords are computed.
	 * @see #computeGeomCoords
	 */
	private int computeGeomIndicesInequality(boolean otherSide) {
		// Sized at ten quads of four indices per grid cell.
		indices = newArray(indices, (xmax - 1) * (ymax - 1) * 4 * 10);
		// One normal per inequality point, at the same offsets as ineqCoords.
		normals = newArray(normals, ineqCoords.length);
		int k = 0;
		// Points to scan in 2D: eleven per sample, minus the last strip, because each step also
		// reads the next strip at j + 11; e.g. xmax 41 gives 440.
		int resol = (xmax - 1) * INEQ_PER_COORD;
		if (drawAtt.is3D_4D()) {
			resol *= ymax - 1;
		}
		if (drawAtt.is2D()) {
			for (int j = 0; j < resol; j++) {
				// A flagged strip on either side skips the rest of this strip: j += 10 plus the
				// loop increment moves j to the start of the next strip.
				if (ineqCoords[j * 3] == Float.MAX_VALUE || ineqCoords[(j + INEQ_PER_COORD) * 3] == Float.MAX_VALUE) {
					j += 10;
				} else if ((j % INEQ_PER_COORD) != 10) {
					// Point 10 is the last of its strip, so no quad starts there; every other
					// point joins itself and the next point with the same two points of the next
					// strip, e.g. j = 3 gives 3, 4, 15, 14.
					indices[k++] = j;
					indices[k++] = j + 1;
					indices[k++] = j + INEQ_PER_COORD + 1;
					indices[k++] = j + INEQ_PER_COORD;
				}
			}
		} else {
			for (int x = 0; x < xmax; x++) {
				for (int y = 0; y < ymax; y++) {
					int center = (x * ymax + y) * INEQ_PER_COORD, top = (x * ymax + y - 1) * INEQ_PER_COORD, top2 = ((x + 1) * ymax + y - 1) * INEQ_PER_COORD, right = ((x + 1) * ymax + y) * INEQ_PER_COORD, bottom2 = ((x + 1) * ymax + y + 1) * INEQ_PER_COORD, bottom = (x * ymax + y + 1) * INEQ_PER_COORD, left2 = ((x - 1) * ymax + y + 1) * INEQ_PER_COORD, left = ((x - 1) * ymax + y) * INEQ_PER_COORD;
					// A grid point whose strip is flagged has no value and contributes nothing.
					if (ineqCoords[center * 3] == Float.MAX_VALUE)
						continue;
					// bottom boundary
					if (y < ymax - 1 && ineqCoords[bottom * 3] != Float.MAX_VALUE
							&& (x == 0 || x == xmax - 1
									|| (ineqCoords[left * 3] == Float.MAX_VALUE ^ ineqCoords[right * 3] == Float.MAX_VALUE)
											&& (ineqCoords[left2 * 3] == Float.MAX_VALUE ^ ineqCoords[bottom2 * 3] == Float.MAX_VALUE))) {
						// A wall of ten quads is raised toward the bottom neighbor when the pair
						// lies on the grid edge or on the border of the valued area, found where
						// exactly one of the opposite neighbors is missing; the last argument
						// picks the winding.
						k = drawAreaAt(k, center, bottom, ((x == 0 || ineqCoords[left * 3] == Float.MAX_VALUE) ^ !otherSide));
					}
					// right boundary
					if (x < xmax - 1 && ineqCoords[right * 3] != Float.MAX_VALUE
							&& (y == 0 || y == ymax - 1
									|| (ineqCoords[top * 3] == Float.MAX_VALUE ^ ineqCoords[bottom * 3] == Float.MAX_VALUE)
											&& (ineqCoords[top2 * 3] == Float.MAX_VALUE ^ ineqCoords[bottom2 * 3] == Float.MAX_VALUE))) {
						// The same wall test along x toward the right neighbor, with top and
						// bottom taking the part of left and right.
						k = drawAreaAt(k, center, right, ((y != 0 && ineqCoords[top * 3] != Float.MAX_VALUE) ^ !otherSide));
					}
					// bottom2 boundary
					if (x < xmax - 1 && y < ymax - 1 && ineqCoords[bottom2 * 3] != Float.MAX_VALUE
							&& (ineqCoords[right * 3] == Float.MAX_VALUE ^ ineqCoords[bottom * 3] == Float.MAX_VALUE)) {
						// Diagonal walls close the corner where exactly one of the right and
						// bottom neighbors is missing.
						k = drawAreaAt(k, center, bottom2, ineqCoords[bottom * 3] == Float.MAX_VALUE ^ !otherSide);
					}
					// top2 boundary
					if (x < xmax - 1 && y > 0 && ineqCoords[top2 * 3] != Float.MAX_VALUE
							&& (ineqCoords[top * 3] == Float.MAX_VALUE ^ ineqCoords[right * 3] == Float.MAX_VALUE)) {
						k = drawAreaAt(k, center, top2, ineqCoords[right * 3] == Float.MAX_VALUE ^ !otherSide);
					}
					// middle
					if (x < xmax - 1 && y < ymax - 1 && ineqCoords[right * 3] != Float.MAX_VALUE && ineqCoords[bottom2 * 3] != Float.MAX_VALUE && ineqCoords[bottom * 3] != Float.MAX_VALUE) {
						// Cap quad lying on the bound: it joins point 10 of the four corner strips
						// when all four have values.
						k = addQuad(k, otherSide, center + INEQ_PER_COORD - 1, right + INEQ_PER_COORD - 1, bottom2 + INEQ_PER_COORD - 1, bottom + INEQ_PER_COORD - 1);
						// Normals are computed right after each quad is written, so they follow
						// its winding.
						updateNormals(normals, ineqCoords, indices, k - 4);
					}
				}
			}
		}
		return k;
	}
	private int drawAreaAt(int k, int a, int b, boolean upper) {
		// If fewer than four index slots remain, nothing is added and 0 is returned, which the
		// caller takes as its new count.
		if (k > indices.length - 4) {
			System.err.println("OUUUUUUUUUUUUUUUUUUUUUUUUUUUUT OF BOUND: Graph.java");
			return 0;
		}
		// Ten quads join points i and i + 1 of strip a with the same points of strip b, forming a
		// wall from the plotted points to the bound.
		for (int i = 0; i < 10; i++) {
			k = addQuad(k, upper, a + i, a + 1 + i, b + 1 + i, b + i);
			updateNormals(normals, ineqCoords, indices, k - 4);
		}
		return k;
	}
	private int addQuad(int k, boolean otherSide, int a, int b, int c, int d) {
		// Reversing the order flips the winding and with it the direction updateNormals() gives
		// the face.
		if (!otherSide) {
			indices[k++] = a;
			indices[k++] = b;
			indices[k++] = c;
			indices[k++] = d;
		} else {// reversed order
			indices[k++] = d;
			indices[k++] = c;
			indices[k++] = b;
			indices[k++] = a;
		}
		return k;
	}

	private void makeShape() {
		boolean table = drawAtt.isTable();
		boolean pointStyle = drawAtt.getDrawStyle() == 0;
		boolean implicit = drawAtt.getEquationEqual() == -1 || drawAtt.isImplicit();
		int vertexFormat = getVertexFormat(table, pointStyle);
		// One vertex per three floats of coords, including the third float that 2D leaves at 0.
		int vertexNProduct = coords.length / 3;
		boolean colored = drawAtt.getColorStyle() != 0;
		GeometryArray array;
		// Point style wins over every other path, including tables too large for spheres.
		if (pointStyle)
			array = new PointArray(vertexNProduct, vertexFormat);
		else if ((drawAtt.is2D() && !implicit) || (drawAtt.isParametric() && !isParamatricDrawableAsSurface))
			array = new IndexedLineArray(vertexNProduct, vertexFormat, indices.length);// graph2D or 3D param
		else {
			if (table) {
				if (drawAtt.getDrawStyle() == 1) {
					// Table lines pair consecutive vertices, so an odd count is rounded up to
					// even, e.g. 7 to 8; the extra vertex is not set below.
					array = new LineArray(vertexNProduct % 2 == 0 ? vertexNProduct : vertexNProduct + 1, vertexFormat);
				} else {
					// Table surfaces group vertices by four, so the count is rounded up, e.g. 10
					// to 12.
					array = new QuadArray(
							vertexNProduct % 4 == 0 ? vertexNProduct
									: (vertexNProduct / 4) * 4 + 4, vertexFormat);
				}
			} else {
				if (implicit) {
					// Implicit 2D output is already segment pairs, so coordinates and colors go
					// straight in without indices.
					if (drawAtt.is2D()) {
						array = new LineArray(vertexNProduct, GeometryArray.COORDINATES | (colored ? GeometryArray.COLOR_3 : 0));
						array.setCoordinates(0, coords);
						if (colored) {
							array.setColors(0, colors);
						}
					} else {
						// Implicit 3D output is read as triangles and NormalGenerator derives the
						// normals, so this class's index and normal arrays are not used.
						GeometryInfo info = new GeometryInfo(GeometryInfo.TRIANGLE_ARRAY);
						info.setCoordinates(coords);
						if (colored)
							info.setColors3(colors);

						NormalGenerator nGen = new NormalGenerator();
						nGen.generateNormals(info);

						array = info.getGeometryArray();
					}

				} else {
					// Explicit 3D surfaces index into the grid and are given only indicesCount
					// entries.
					array = new IndexedQuadArray(vertexNProduct, vertexFormat, indicesCount);
				}
			}
		}
		// The implicit paths filled their arrays above; among them only 2D point style still needs
		// coordinates here.
		if (!implicit || (drawAtt.is2D() && pointStyle)) {
			array.setCoordinates(0, coords);
			// Normals exist only for explicit 3D grids and parametric surfaces, the cases
			// computeGeomIndices3D() filled.
			if (!table && !pointStyle && drawAtt.is3D_4D() && (!drawAtt.isParametric() || isParamatricDrawableAsSurface)) {
				array.setNormals(0, normals);
			}
			if (array instanceof IndexedGeometryArray) {// a 2D table's lines too
				// The index array can be longer than indicesCount, so only its used part is
				// copied.
				int indices2[] = new int[indicesCount];
				for (int i = 0; i < indicesCount; i++) {
					indices2[i] = indices[i];
				}
				((IndexedGeometryArray) array).setCoordinateIndices(0, indices2);
			}
			if (colored) {
				array.setColors(0, colors);
			}
		}
		surfaceShape.removeAllGeometries();// the transparent path leaves one geometry per quad
		surfaceShape.addGeometry(array);
	}

	/** Computes the plot grid and the geometry coordinates and indices. */
	private void compute() {
		boolean table = drawAtt.isTable();// also covers liveTable
		boolean isSpheresStyle = drawAtt.isTable() && drawAtt.getDrawStyle() == 0;
		boolean isImplicit = drawAtt.getEquationEqual() == -1 || drawAtt.isImplicit();
		// Tables keep the rows loaded into coordinates; every other graph regenerates them.
		if (!table) {
			if (isImplicit) {
				if (drawAtt.is2D()) {
					// Implicit plots get their rows from ImplicitGraph over the current x, y and,
					// in 3D, z ranges instead of the sampling grid.
					coordinates = ImplicitGraph.plotImplicit2D(equation, drawAtt, getFrom(0).floatValue(), getTo(0).floatValue(), getFrom(1).floatValue(), getTo(1).floatValue());
				} else {
					coordinates = ImplicitGraph.plotImplicit3D(equation, drawAtt, getFrom(0).floatValue(), getTo(0).floatValue(), getFrom(1).floatValue(), getTo(1).floatValue(), getFrom(2).floatValue(), getTo(2).floatValue());
				}
			} else {
				computeCoordinates();
			}
		}
		//////////////////////////////////////////////////////////////
		if (drawAtt.isPolar()) {
			// Converted in place, so x, y and z exist before any geometry is derived.
			for (BigDecimal[] c : coordinates) {
				convertToCartesian(c);
			}
		}
		//////////////////////////////////////////////////////////////

		if (coordinates.size() - 1 <= 0) {
			// Fewer than two rows leave the previous arrays untouched.
			return;
		}

		// The color range must be known before computeGeomCoords(), which colors each row.
		findColorRange();
		boolean inequality = !table && drawAtt.getEquationEqualType() != 0;// a table draws no region: the sign left is its former equation's
		computeGeomCoords(inequality, drawAtt.getEquationEqualType() == 1);

		if (drawAtt.is2D() && !isImplicit) {// implicit segments are drawn in pairs, without indices
			// 2D explicit plots connect consecutive rows, and the whole index array counts.
			indices = computeGeomIndices2D();
			indicesCount = indices.length;
		} else if (!isSpheresStyle && !table && !isImplicit) {
			// Spheres, tables and implicit plots draw straight from coords without indices.
			computeGeomIndices3D();
		}
	}
	private void findColorRange() {
		// Reset first, so when the color column holds no values both stay null and updateColor()
		// falls back to the start color.
		colorMinCoord = colorMaxCoord = null;
		for (BigDecimal[] coord : coordinates) {
			// 4D graphs color by column 8; otherwise color style 1, 2 or 3 selects x, y or z, e.g.
			// style 3 reads column 7.
			int index = ROW_INDEX_X + (drawAtt.is4D() ? 3 : drawAtt.getColorStyle() - 1);
			if (coord[index] != null) {
				if (colorMaxCoord == null || coord[index].compareTo(colorMaxCoord) > 0) {
					colorMaxCoord = coord[index];
				}
				if (colorMinCoord == null || coord[index].compareTo(colorMinCoord) < 0) {
					colorMinCoord = coord[index];
				}
			}
		}
	}
	private void drawWireframe() {
		// Copies the surface geometry without colors and normals, so the wire lines use only the
		// line appearance.
		if (drawAtt.isTable() || (drawAtt.isParametric() && !isParamatricDrawableAsSurface)) {
			return;
		}
		for (int i = 0; i < surfaceShape.numGeometries(); i++) {
			Geometry geom = surfaceShape.getGeometry(i);
			GeometryInfo info = new GeometryInfo((GeometryArray) geom);
			info.setColorIndices(null);
			info.setColors((Color3f[]) null);
			info.setNormalIndices(null);
			info.setNormals((float[]) null);
			wireShape.addGeometry(info.getGeometryArray());
		}
	}
	private int getVertexFormat(boolean table, boolean points) {
		// Colors are per vertex whenever color style is not 0. 2D non-point arrays are indexed; 3D
		// grid surfaces are indexed and carry normals, while 3D tables and points are neither.
		int format = GeometryArray.COORDINATES;
		if (drawAtt.getColorStyle() != 0) {
			format |= GeometryArray.COLOR_3;
		}
		if (drawAtt.is2D()) {
			if (!points)
				format |= GeometryArray.USE_COORD_INDEX_ONLY;
		} else {
			if (!table && !points) {
				format |= GeometryArray.USE_COORD_INDEX_ONLY | GeometryArray.NORMALS;
			}
		}
		return format;
	}
	/** Sets {@link #coordinates} with the calculated variables values. */
	private void computeCoordinates() {
		// The list is emptied and refilled; the list object itself is kept.
		coordinates.clear();
		boolean is3D_4D = drawAtt.is3D_4D();
		String[] variables = drawAtt.getParamVariables();

		// the two axes iterated over; the equation gives the value of the remaining one
		int axisXindex, axisYindex, axisEquationIndex = drawAtt.getEquationEqual();
		// Equation-equal names the axis computed by the equation and the other two are sampled,
		// e.g. 1 samples axes 0 and 2.
		switch (axisEquationIndex) {
			case 0:
				axisXindex = 1;
				axisYindex = 2;
				break;
			case 1:
				axisXindex = 0;
				axisYindex = 2;
				break;
			default:
				axisXindex = 0;
				axisYindex = 1;
				break;
		}

		MathContext mc = Config.getInstance().getMathContext();
		BigDecimal res = drawAtt.getResolution();
		// These counts are replaced below once the graph's own range is known.
		xmax = 1 + (int) Math.ceil(axisAtt.getTotalDivisions(axisXindex).multiply(res, mc).floatValue());
		ymax = 1 + (int) Math.ceil(axisAtt.getTotalDivisions(axisYindex).multiply(res, mc).floatValue());
		max = xmax * ymax;
		BigDecimal widthSpace;
		BigDecimal heightSpace;

		// Sample spacing is the axis unit divided by resolution; e.g. unit 1 and resolution 2 give
		// steps of 0.5.
		widthSpace = axisAtt.getUnit(axisXindex).divide(res, mc);
		heightSpace = axisAtt.getUnit(axisYindex).divide(res, mc);
		BigDecimal from1 = getFrom(axisXindex), to1 = getTo(axisXindex);
		BigDecimal from2 = getFrom(axisYindex), to2 = getTo(axisYindex);

		// The count covers the whole range, rounding up: -10..10 with step 0.5 gives 1 + 40 = 41
		// samples, and 0..1 with step 0.3 gives 5.
		xmax = 1 + (int) Math.ceil(to1.subtract(from1, mc).divide(widthSpace, mc).doubleValue());
		ymax = 1 + (int) Math.ceil(to2.subtract(from2, mc).divide(heightSpace, mc).doubleValue());
		max = xmax * ymax;
		BigDecimal[] coords = newRow();

		int variablesAxisXindex = axisXindex;
		int variablesAxisYindex = axisYindex;
		boolean polar = drawAtt.isPolar();
		// index of the first computed value in a row
		int firstValueIndex = polar ? 2 : Graph.ROW_INDEX_X;
		// Remaps the sampled axes to row columns: parametric parameters go to 0 and 1, polar
		// values to 2 to 4, Cartesian ones to 5 to 7. Variable names keep using the original axis
		// indices.
		if (drawAtt.isParametric()) {
			axisXindex = 0;
			axisYindex = 1;
		} else if (polar) {
			axisXindex += 2;
			axisYindex += 2;
		} else {
			axisXindex += Graph.ROW_INDEX_X;
			axisYindex += Graph.ROW_INDEX_X;
		}

		MainPanel.getInstance().initProgressBar(true, "Plotting...", xmax * ymax);
		for (int i = 0; i < xmax; i++) {
			// The buffer is set to the start of the range when each loop begins; otherwise values
			// carry over from the previous step.
			if (i == 0) {
				coords[axisXindex] = from1;
			}
			for (int j = 0; j < ymax; j++) {// for 2D, the inner loop runs once
				BigMath.checkThread();
				MainPanel.getInstance().progress();

				if (j == 0) {
					coords[axisYindex] = from2;
				}

				Evaluator eval = Evaluator.getInstance();
				MathLib math = eval.getMath();

				// Sampled values are bound to the parameter variables before evaluation, so the
				// equations see them by name.
				eval.getVarTable().put(variables[variablesAxisXindex], math.createNumber(coords[axisXindex]));
				if (is3D_4D) {
					eval.getVarTable().put(variables[variablesAxisYindex], math.createNumber(coords[axisYindex]));
				}
				try {
					if (drawAtt.isParametric()) {
						coords[firstValueIndex + 0] = math.toBigDecimal(eval.evaluate(equation, false));
						coords[firstValueIndex + 1] = math.toBigDecimal(eval.evaluate(equation2, false));
						if (is3D_4D) {
							coords[firstValueIndex + 2] = math.toBigDecimal(eval.evaluate(equation3, false));
						}
					} else {
						// Non-parametric rows only get the equation axis's column; the sampled
						// columns were set above.
						coords[firstValueIndex + axisEquationIndex] = math.toBigDecimal(eval.evaluate(equation, false));
					}
				} catch (NAResultException | ArithmeticException | NumberFormatException e) {
					coords[firstValueIndex + axisEquationIndex] = null;
				}
				addCoord(coords);

				// 2D plots take a single sample per x value.
				if (!is3D_4D) {
					break;
				}
				// Steps are clamped to the upper bound, so the last sample lands exactly on it:
				// 0..1 with step 0.3 gives 0, 0.3, 0.6, 0.9, 1.
				coords[axisYindex] = coords[axisYindex].add(heightSpace, mc).min(to2);
			}
			coords[axisXindex] = coords[axisXindex].add(widthSpace, mc).min(to1);
		}
		// Placeholder end row of nulls; computeGeomCoords() leaves out a trailing row without x
		// and y.
		coordinates.add(newRow());// end row
	}
	/** Converts {@link #coordinates} to axis coordinates, colors and, for inequalities, the 11 points per coordinate towards the bound. */
	private void computeGeomCoords(boolean possibleBreaks, boolean calcSmall) {
		BigDecimal[] s = coordinates.get(coordinates.size() - 1);
		// Leaves out a trailing row lacking x or y, or z in 3D and 4D, such as the end row added
		// by computeCoordinates().
		int i = (s[5] == null || s[6] == null || (s[7] == null && drawAtt.is3D_4D())) ? coordinates.size() - 1 : coordinates.size();
		if (i <= 0) {
			return;
		}
		// coords holds three floats per row at offset 3 * row; in 2D the third stays 0 because
		// float arrays are always freshly allocated.
		int coordsLength = 3 * i;

		if (possibleBreaks) {
			coords = newArray(coords, coordsLength * 2);
			// ineqCoords gets eleven points, 33 floats, per row.
			ineqCoords = newArray(ineqCoords, coordsLength * INEQ_PER_COORD);
		} else {
			coords = newArray(coords, coordsLength);
		}
		boolean colorSingle = drawAtt.isColorSingle();
		if (!colorSingle) {
			colors = newArray(colors, coordsLength);
		}

		boolean polar = drawAtt.isPolar();
		int axisEquationIndex = drawAtt.getEquationEqual() == -1 ? 0 : drawAtt.getEquationEqual();
		// The upper bound for type 1, otherwise the lower bound, on the equation axis; -1 falls
		// back to axis 0.
		BigDecimal boundEq = calcSmall ? getTo(axisEquationIndex) : getFrom(axisEquationIndex);
		int startIndex = polar ? 2 : ROW_INDEX_X;
		int jSmall = 0;
		for (int y = 0; y < i; y++) {
			BigMath.checkThread();
			BigDecimal[] coord = coordinates.get(y);

			// A row missing a coordinate is flagged as a break by Float.MAX_VALUE in the first
			// float of its strip; non-table rows are then skipped, while table rows get zeros for
			// missing values and are drawn.
			if (coord[5] == null || coord[6] == null || (coord[7] == null && drawAtt.is3D())) {
				if (possibleBreaks) {
					ineqCoords[jSmall] = Float.MAX_VALUE;// break flag.
					jSmall += 3 * INEQ_PER_COORD;
				}
				if (!drawAtt.isTable())
					continue;
				if (coord[5] == null)
					coord[5] = BigDecimal.ZERO;
				if (coord[6] == null)
					coord[6] = BigDecimal.ZERO;
				if (coord[7] == null && drawAtt.is3D_4D())
					coord[7] = BigDecimal.ZERO;
				if (coord[8] == null && drawAtt.is4D())
					coord[8] = BigDecimal.ZERO;
			}

			int j = y * 3;
			// Skipped rows keep their slot, so row y always sits at float offset 3y and indices
			// can use row numbers.
			updateCoord(coords, j, coord, polar);

			if (possibleBreaks) {
				// The steps go from the plotted point toward the bound on the equation axis only;
				// the other two components stay equal, so their steps are zero.
				BigDecimal[] smallSteps = new BigDecimal[coord.length];
				smallSteps[startIndex] = coord[startIndex];
				smallSteps[startIndex + 1] = coord[startIndex + 1];
				smallSteps[startIndex + 2] = coord[startIndex + 2];
				smallSteps[startIndex + axisEquationIndex] = boundEq;
				BigDecimal[] smallStep = new BigDecimal[3];// increments
				// Dividing by ten is always exact for BigDecimal, so no MathContext is needed;
				// e.g. value 2 and bound -10 give a step of -1.2 and points 2, 0.8, ..., -10.
				smallStep[0] = smallSteps[startIndex].subtract(coord[startIndex]).divide(BigDecimal.TEN);
				smallStep[1] = smallSteps[startIndex + 1].subtract(coord[startIndex + 1]).divide(BigDecimal.TEN);
				smallStep[2] = smallSteps[startIndex + 2].subtract(coord[startIndex + 2]).divide(BigDecimal.TEN);
				smallSteps[startIndex] = coord[startIndex];
				smallSteps[startIndex + 1] = coord[startIndex + 1];
				smallSteps[startIndex + 2] = coord[startIndex + 2];
				// Polar rows hold their values in columns 2 to 4, so each step is converted to x,
				// y, z before being stored.
				if (polar)
					convertToCartesian(smallSteps);
				updateCoord(ineqCoords, jSmall, smallSteps, polar);
				jSmall += 3;
				for (int j2 = 1; j2 < INEQ_PER_COORD; j2++) {
					smallSteps[startIndex] = smallSteps[startIndex].add(smallStep[0]);
					smallSteps[startIndex + 1] = smallSteps[startIndex + 1].add(smallStep[1]);
					smallSteps[startIndex + 2] = smallSteps[startIndex + 2].add(smallStep[2]);
					if (polar)
						convertToCartesian(smallSteps);
					updateCoord(ineqCoords, jSmall, smallSteps, polar);
					jSmall += 3;
				}
			}

			// colors shares the float offset of coords.
			if (!colorSingle)
				updateColor(j, y);
		}
	}

	private void updateCoord(float[] array, int arrayIndex, BigDecimal[] coord, boolean polar) {
		// Columns 5 to 7 are mapped into axis space; in 2D nothing is written at offset + 2.
		array[arrayIndex] = axisAtt.toAxisCoordX(coord[5]).floatValue();
		array[arrayIndex + 1] = axisAtt.toAxisCoordY(coord[6]).floatValue();
		if (drawAtt.is3D_4D())
			array[arrayIndex + 2] = axisAtt.toAxisCoordZ(coord[7]).floatValue();
	}
	private void computeGeomIndices3D() {
		// normals covers every grid point and indices allows one quad per grid point.
		normals = newArray(normals, max * 3);
		indices = newArray(indices, xmax * ymax * 4);
		int k = 0;
		for (int x = 0; x < xmax - 1; x++) {
			for (int y = 0; y < ymax - 1; y++) {
				// Cell corners as row numbers, with y as the inner index: pq (x, y), rq (x + 1,
				// y), rp (x + 1, y + 1), pr (x, y + 1); e.g. ymax 5, x 1, y 2 gives 7, 12, 13, 8.
				int pq = x * ymax + y, pr = x * ymax + y + 1, rp = (x + 1) * ymax + y + 1, rq = (x + 1) * ymax + y;
				int equationEqual = drawAtt.getEquationEqual();
				int row = ROW_INDEX_X + equationEqual;
				if (drawAtt.isPolar()) {
					row = 2 + equationEqual;
				}
				BigDecimal value1 = coordinates.get(pq)[row], value2 = coordinates.get(rq)[row], value3 = coordinates.get(rp)[row], value4 = coordinates.get(pr)[row];
				// A cell with any missing corner value is left as a hole.
				if (value1 == null || value2 == null || value3 == null || value4 == null) {
					continue;
				}
				// Same rule as the 2D segments over four corners: the cell is kept when all four
				// lie on the same side of the lower bound, or all four on the same side of the
				// upper bound.
				int compareFrom = value1.compareTo(getFrom(equationEqual));
				int compareTo = value1.compareTo(getTo(equationEqual));
				// all four corners on the same side of the lower bound, or of the upper bound
				if (compareFrom == value2.compareTo(getFrom(equationEqual))
						&& compareFrom == value3.compareTo(getFrom(equationEqual))
						&& compareFrom == value4.compareTo(getFrom(equationEqual)) || compareTo == value2.compareTo(getTo(equationEqual))
								&& compareTo == value3.compareTo(getTo(equationEqual))
								&& compareTo == value4.compareTo(getTo(equationEqual))) {
					// For a 3D parametric grid not yet known to be a surface, each kept cell
					// checks whether stepping one parameter moves the point. If stepping the
					// second leaves it in place, isParamatricMissingU becomes false; if only
					// stepping the first does, true; if both move it, the graph is a surface and
					// later cells skip the check.
					if (!isParamatricDrawableAsSurface && drawAtt.is3D_4D() && drawAtt.isParametric()) {
						boolean same = true;
						for (int i = 0; same && i < 3; i++) {
							// Exact float comparison: points must be identical, not merely close.
							if (coords[pq * 3 + i] != coords[pr * 3 + i] || coords[rq * 3 + i] != coords[rp * 3 + i]) {
								same = false;
							}
						}
						if (same) {
							isParamatricMissingU = false;
						} else {
							isParamatricMissingU = true;
							same = true;
							for (int i = 0; same && i < 3; i++) {
								if (coords[pq * 3 + i] != coords[rq * 3 + i] || coords[rp * 3 + i] != coords[pr * 3 + i]) {
									same = false;
								}
							}
						}
						if (!same) {
							isParamatricDrawableAsSurface = true;
						}
					}
					// For a curve varying along the second parameter the quad repeats pq and pr,
					// so read as line pairs it is the segment pq-pr; otherwise the usual order
					// read as pairs gives pq-rq and rp-pr, or a full quad for a surface.
					if (!isParamatricDrawableAsSurface && isParamatricMissingU) {
						indices[k++] = pq;
						indices[k++] = pr;
						indices[k++] = pq;
						indices[k++] = pr;
					} else {
						indices[k++] = pq;
						indices[k++] = rq;
						indices[k++] = rp;
						indices[k++] = pr;
					}
					updateNormals(normals, coords, indices, k - 4);
				}
			}
		}
		// Only the first indicesCount entries are valid; values from an earlier draw can remain
		// after them.
		indicesCount = k;
	}

	/** Sets the normal of the quad starting at indices[i], computed from its first, second and fourth vertex, on all four vertices. */
	private void updateNormals(float[] normals, float[] coords, int[] indices, int i) {
		// Float offsets of the quad's four corners; i is advanced locally only.
		int coordsIndex1 = indices[i++] * 3;
		int coordsIndex2 = indices[i++] * 3;
		int coordsIndex3 = indices[i++] * 3;
		int coordsIndex4 = indices[i++] * 3;
		v1.set(coords[coordsIndex1], coords[coordsIndex1 + 1], coords[coordsIndex1 + 2]);
		v2.set(coords[coordsIndex2], coords[coordsIndex2 + 1], coords[coordsIndex2 + 2]);
		v3.set(coords[coordsIndex4], coords[coordsIndex4 + 1], coords[coordsIndex4 + 2]);
		v2.sub(v1);
		v3.sub(v1);
		// Normal is (second - first) x (fourth - first), normalized; e.g. corners (0,0,0), (1,0,0)
		// and (0,1,0) as first, second and fourth give (0,0,1). All four corners get it, so a
		// vertex shared by several quads keeps the normal of the last quad written.
		v1.cross(v2, v3);
		v1.normalize();
		updateNormal(normals, coordsIndex1, v1);
		updateNormal(normals, coordsIndex2, v1);
		updateNormal(normals, coordsIndex3, v1);
		updateNormal(normals, coordsIndex4, v1);
	}
	private void updateNormal(float[] normals, int index, Vector3f n) {
		// Copies through v2, which updateNormals() no longer needs once the cross product is
		// taken.
		v2.set(n);
		normals[index] = v2.x;
		normals[index + 1] = v2.y;
		normals[index + 2] = v2.z;
	}

	private void updateColor(int i1, int i2) {
		Color3f diff = drawAtt.getColorDiff();
		Color3f from = drawAtt.getColorFrom();
		// Without a color range, e.g. every color value null, the row gets the start color.
		if (colorMinCoord == null || colorMaxCoord == null) {
			colors[i1] = from.x;
			colors[i1 + 1] = from.y;
			colors[i1 + 2] = from.z;
			return;
		}
		MathContext context = Config.getInstance().getMathContext();
		int index = drawAtt.getColorStyle() - 1;
		// With clipping outside 4D the range is narrowed to the graph's bounds; this writes the
		// fields, so later rows see the narrowed range, and repeating it changes nothing.
		if (drawAtt.isClip() && !drawAtt.is4D()) {
			colorMinCoord = colorMinCoord.max(getFrom(index));
			colorMaxCoord = colorMaxCoord.min(getTo(index));
		}
		BigDecimal range = colorMaxCoord.subtract(colorMinCoord);
		BigDecimal colorIndex;
		if (drawAtt.is4D()) {
			// 4D colors by column 8, a missing value counting as 0; otherwise by the column chosen
			// by color style.
			colorIndex = coordinates.get(i2)[8] != null ? coordinates.get(i2)[8] : BigDecimal.ZERO;
		} else {
			colorIndex = coordinates.get(i2)[ROW_INDEX_X + index];
		}
		if (drawAtt.isColorDouble()) {
			float fidelity/*out of 1*/;
			// Linear blend by position in the range: min -2, max 6 and value 2 give 0.5, the start
			// color plus half the color difference. A zero range falls back to the graph's own
			// range on that axis.
			if (range.compareTo(BigDecimal.ZERO) != 0) {
				fidelity = colorIndex.subtract(colorMinCoord).divide(range, context).floatValue();
			} else {
				fidelity = colorIndex.subtract(getFrom(index)).divide(getTo(index).subtract(getFrom(index)), context).floatValue();
			}
			colors[i1] = from.x + diff.x * fidelity;
			colors[i1 + 1] = from.y + diff.y * fidelity;
			colors[i1 + 2] = from.z + diff.z * fidelity;
		} else if (drawAtt.isColorMulti() && !drawAtt.getColorGradients().isEmpty()) {
			List<ColorGradient> list = drawAtt.getColorGradients();
			Color3f between = null;
			// The scan assumes gradients ascend by value: it stops at the first one at or above
			// the color value.
			for (int i = 0; i < list.size(); i++) {
				ColorGradient gDot = list.get(i);
				if (colorIndex.compareTo(gDot.value) > 0) {// to the right, next
					continue;
				}
				// Values at or below the first gradient take its color.
				if (i == 0) {
					between = gDot.color;
					break;
				}
				// interpolate between the previous and this gradient
				ColorGradient gDotBefore = list.get(i - 1);
				// Fraction across the gap: gradients at 0 and 10 with value 2.5 give 0.25, a
				// quarter of the way from the previous color to this one.
				BigDecimal diff2 = gDot.value.subtract(gDotBefore.value);
				BigDecimal currentDiff = colorIndex.subtract(gDotBefore.value).divide(diff2, Config.getInstance().getMathContext());
				between = new Color3f(gDot.color);
				between.sub(gDotBefore.color);
				between.scale(currentDiff.floatValue());
				between.add(gDotBefore.color);
				break;
			}
			if (between == null) {// default to the most at end
				between = list.get(list.size() - 1).color;
			}
			colors[i1] = between.x;
			colors[i1 + 1] = between.y;
			colors[i1 + 2] = between.z;
		}
	}

	public Sheet getSheet() {
		return sheet;
	}

	public void setSheet(Sheet newSheet) {
		// Moving to another sheet takes root off the old sheet and adds it to the new one only
		// when enabled; axisAtt switches to the new sheet's axis so later conversions use it.
		if (sheet == newSheet) {
			return;
		}
		sheet.getRoot().removeChild(root);
		sheet = newSheet;
		axisAtt = sheet.getAxis().getAxisAttributes();
		if (isEnabled()) {
			sheet.getRoot().addChild(root);
		}

	}
	public boolean updateVisibility() {
		// Disabled graphs hide every child, but childMask is kept for when they are shown again.
		if (!isEnabled()) {
			rootSwitch.setChildMask(new BitSet());
		} else {
			// a recompute while unticked cleared the equation: compute it again
			if (!isFirstDrawn || equation == null || sheet.getRoot().indexOfChild(root) == -1) {
				// true tells the caller to recompute, since there is no valid geometry to show.
				return true;
			}
			rootSwitch.setChildMask(childMask);
		}
		Sheet.render();
		return false;
	}
	/** This sets/unsets the clip child based on drawAttributes value. */
	public void updateClip() {
		if (drawAtt.isClip()) {
			childMask.set(3);
		} else {
			childMask.clear(3);
		}
		rootSwitch.setChildMask(childMask);
	}
	@Override
	public EquationPanel getEqPanel() {
		return eqPanel;
	}
	public ArrayList<BigDecimal[]> getCoordinates() {
		return coordinates;
	}
	public String getTableName() {
		return tableName;
	}
	public void updateTableName() {
		String name;
		if (drawAtt.isTable()) {
			// A new number is picked when the field does not already show a table name, or when a
			// live table's name still lacks its ': file' part.
			if (!eqPanel.getEqTextField1().getText().startsWith("[Table") || (drawAtt.getLiveTableFile() != null && (eqPanel.getEqTextField1().getText().indexOf(':') == -1))) {
				// calculate table number anew.
				for (int i = 1;; i++) {
					boolean used = false;
					String t = "[Table " + i;
					// Finds the lowest number unused by any other table graph; e.g. with Table 1
					// and Table 3 taken, this one becomes 2. The loop ends because there are only
					// finitely many graphs.
					tableNumberFound: for (Function gr : GraphManager.getInstance().getAll()) {
						Graph g = (Graph) gr;
						// Requiring ']' or ':' right after the number keeps Table 1 from matching
						// Table 10.
						if (g != this
								&& g.getDrawAttributes().isTable()
								&& (g.getEqPanel().getEqTextField1().getText().startsWith(t + "]") || g.getEqPanel().getEqTextField1().getText().startsWith(t + ":"))) {
							used = true;
							break tableNumberFound;
						}
					}
					if (!used) {
						if (drawAtt.getLiveTableFile() == null)
							name = "[Table " + i + "]";
						else
							name = "[Table " + i + ": " + drawAtt.getLiveTableFile().getName() + "]";
						break;
					}
				}
			} else {
				// Keeping the number: without a live file any ': file' suffix is cut, e.g. [Table
				// 2: data.csv] becomes [Table 2]; with one the suffix is replaced by the current
				// file name.
				if (drawAtt.getLiveTableFile() == null) {
					if (eqPanel.getEqTextField1().getText().indexOf(':') == -1)
						name = eqPanel.getEqTextField1().getText();
					else
						name = eqPanel.getEqTextField1().getText().substring(0, eqPanel.getEqTextField1().getText().indexOf(':')) + "]";
				} else {
					name = eqPanel.getEqTextField1().getText().substring(0, eqPanel.getEqTextField1().getText().indexOf(':')) + ": " + drawAtt.getLiveTableFile().getName() + "]";
				}
			}

			// Only text that is not a bracketed name is backed up, so the equation survives
			// repeated renaming.
			if (!eqPanel.getEqTextField1().getText().startsWith("[")) {
				equationStrBackup = eqPanel.getEqTextField1().getText();
			}

			eqPanel.getEqTextField1().setText(name);
		} else {
			// Leaving table mode restores the backed-up equation once and then clears the backup.
			if (equationStrBackup != null) {
				AbstractDocument adoc = ((AbstractDocument) eqPanel.getEqTextField1().getDocument());
				DocumentListener[] listeners = adoc.getDocumentListeners();
				// restore the text without notifying the document listeners
				for (DocumentListener l : listeners) {
					adoc.removeDocumentListener(l);
				}
				eqPanel.getEqTextField1().setText(equationStrBackup);
				for (DocumentListener l : listeners) {
					adoc.addDocumentListener(l);
				}
				equationStrBackup = null;
			}
		}
	}
	public MathExpression getEquation2() {
		return equation2;
	}
	public void setEquation2(MathExpression equation2) {
		this.equation2 = equation2;
	}
	public MathExpression getEquation3() {
		return equation3;
	}
	public void setEquation3(MathExpression equation3) {
		this.equation3 = equation3;
	}
	public boolean isPreparedForTransparency() {
		return isPreparedForTransparency;
	}
	public void updateSurfaceLinesVisibility() {
		if (drawAtt.getDrawStyle() == 3) {
			// Wire or contour geometry that is missing is built on demand, with root detached
			// while the shapes change and reattached afterwards.
			if (!wireShape.getAllGeometries().hasMoreElements()) {
				root.detach();
				drawWireframe();
				sheet.getRoot().addChild(root);
			}
			childMask.set(1);
		} else {
			childMask.clear(1);
		}
		if (drawAtt.getDrawStyle() == 4) {
			if (!contourShape.getAllGeometries().hasMoreElements()) {
				root.detach();
				drawContour();
				MainPanel.getInstance().initProgressBar(false, null, 0);// as a recompute's end does
				sheet.getRoot().addChild(root);
			}
			childMask.set(4);
		} else {
			childMask.clear(4);
		}
		rootSwitch.setChildMask(childMask);
	}
	public static BigDecimal[] newRow() {
		// All columns start null, which computeGeomCoords() and the index builders read as no
		// value.
		return new BigDecimal[MAX_TABLE_COLS];
	}
	public static BigDecimal[] newRowZeros() {
		// All-zero row used as the first placeholder row.
		BigDecimal[] row = new BigDecimal[MAX_TABLE_COLS];
		for (int i = 0; i < row.length; i++) {
			row[i] = BigDecimal.ZERO;
		}
		return row;
	}
	public int getXIndex() {
		return ROW_INDEX_X;
	}
	@Override
	public String toString() {
		// Also printed to the console at each drawNow().
		if (drawAtt.isTable()) {
			return "Table";
		}
		String[] names;
		if (drawAtt.is2D()) {
			if (drawAtt.isPolar()) {
				names = DrawAttributes.POLAR;
			} else {
				names = DrawAttributes.XY;
			}
		} else if (drawAtt.isPolar()) {
			if (drawAtt.getPolar3D() == 0) {
				names = DrawAttributes.CYLINDRICAL;
			} else {
				names = DrawAttributes.SPHERICAL;
			}
		} else {
			names = DrawAttributes.XYZ;
		}
		String prefix = "";
		String str;
		if (drawAtt.isParametric()) {
			str = prefix + "[" + names[0] + " = " + equation.getEquationStr();
			str = str + ", " + names[1] + " = " + equation2.getEquationStr();
			if (drawAtt.is3D_4D()) {
				str = str + ", " + names[2] + " = " + equation3.getEquationStr();
			}
			str = str + "]";
		} else {
			// Equal types 0, 1 and 2 map to '=', '>' and '<'.
			char c = (new char[] { '=', '>', '<' })[drawAtt.getEquationEqualType()];
			if (drawAtt.is2D()) {
				prefix = prefix + "[2D]";
			}
			// Equation-equal -1 prints just 0 instead of an equation.
			str = prefix + (drawAtt.getEquationEqual() == -1 ? "0" : names[drawAtt.getEquationEqual()] + " " + c + " " + equation.getEquationStr());
		}
		// replace theta and phi by plain characters
		String result = "";
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '\u03b8') {
				result = result + "@";
			} else if (ch == '\u03c6') {
				result = result + "&";
			} else {
				result = result + ch;
			}
		}
		return result;
	}
	private float[] newArray(float[] array, int length) {
		// Always allocates, so each float array starts zeroed and no values from an earlier draw
		// remain.
		return new float[length];
	}
	private int[] newArray(int[] array, int length) {
		// Reuses the array when the length is unchanged; old entries past the new count remain,
		// which is why consumers read only up to their counts.
		if (array != null && array.length == length) {
			return array;
		}
		return new int[length];
	}
	/**
	 * Required by GeometryUpdater; nothing in this class passes it to a geometry update.
	 */
	@Override
	public void updateData(Geometry geometry) {}
	public boolean isEnabled() {
		return drawAtt.isEnabled();
	}
	public void setEnabled(boolean enabled) {
		drawAtt.setEnabled(enabled);
	}
	public boolean isLiveTableThreadRunning() {
		return liveTableThread != null;
	}
	public boolean isParamatricDrawableAsSurface() {
		return isParamatricDrawableAsSurface;
	}
	public boolean isEmpty() {
		// && binds tighter than ||: empty means disabled, a non-table with a blank first field, or
		// a parametric graph with a blank second field, or a blank third field in 3D.
		return !isEnabled() || !drawAtt.isTable() && eqPanel.getEqTextField1().getText().trim().equals("")
				|| drawAtt.isParametric() && (eqPanel.getEqTextField2().getText().trim().equals("")
						|| drawAtt.is3D_4D() && eqPanel.getEqTextField3().getText().trim().equals(""));
	}
}
