/*
 * Holds one graph's display settings: colors, gradient mode, resolution, thickness, graph type,
 * coordinate system, equations and value ranges, plus the Java 3D appearance objects built from
 * them. The setters for graph type, coordinates, polar3D and parametric call updateRangeArrays,
 * which points graphVariables, from, to, defaultfrom and defaultto at one set of per-mode arrays,
 * so ranges entered in one mode survive a switch to another. Several setters call update, which
 * copies the current values into the attribute objects that initAppearance created. The Java 3D
 * objects are transient and are rebuilt in readObject and clone.
 */
package soltevan.grapher.math;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PointAttributes;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;

/**
 * Behaelter-Klasse fuer die Einstellungen eines Graphen <br>
 * {@link #colorFrom} ist die erste Farbe von einem Farb-Gradient <br>
 */
public class DrawAttributes implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * Values of colorStyle: isColorSingle tests for SOLID_COLOR, and any other value counts as a
     * two-color gradient unless isColorGradientMulti is set.
     */
    public static final int SOLID_COLOR = 0, GRAD_X_COLOR = 1, GRAD_Y_COLOR = 2, GRAD_Z_COLOR = 3;
    /**
     * Values of graphType: GRAPH_4D picks the same range arrays as GRAPH_3D through is3D_4D, while
     * GRAPH_NONE and GRAPH_SLIDER pick none, and getParamVariables returns XYZ for them.
     */
    public static final int GRAPH_2D = 0, GRAPH_3D = 1, GRAPH_NONE = 2, GRAPH_SLIDER = 3, GRAPH_4D = 4;
    /**
     * Values of drawStyle: update maps DRAW_POINTS to POLYGON_POINT, DRAW_LINES to POLYGON_LINE,
     * and every other value, including POLY_LINES and POLY_CONTOUR, to POLYGON_FILL.
     */
    public static final int DRAW_POINTS = 0, DRAW_LINES = 1, DRAW_POLY = 2, DRAW_POLY_LINES = 3, DRAW_POLY_CONTOUR = 4;
    public static final int COORD_CARTESIAN = 0, COORD_POLAR = 1;
    /**
     * polar3D is only read when a 3D or 4D graph uses COORD_POLAR; it chooses between cylindrical
     * and spherical variables and ranges.
     */
    public static final int POLAR_CYLINDRICAL = 0, POLAR_SPHERICAL = 1;
    /**
     * Variable names, in the same index order as the matching range arrays; for example
     * CYLINDRICAL has θ at 0, z at 1 and r at 2. getGraphVariables and getParamVariables return
     * these shared arrays themselves, not copies.
     */
    public static final String[] XY = { "x", "y" }, POLAR = { "θ", "r" }, XYZ = { "x", "y", "z" }, CYLINDRICAL = { "θ", "z", "r" }, SPHERICAL = { "θ", "φ",
            "r" }, U = { "u" }, UV = { "u", "v" };

    /**
     * Defaults are built from four pairs: index 0 is ±3 for Cartesian axes, 1 is ±3.14 for angles,
     * 2 is ±2 for radii, and 3 is ±5 for the parameters u and v. For example, the cylindrical
     * defaults give θ in [-3.14, 3.14], z in [-3, 3] and r in [-2, 2].
     */
    private static BigDecimal[] defaultFromValues = { new BigDecimal("-3"), new BigDecimal("-3.14"),
            new BigDecimal("-2"), new BigDecimal("-5") }, defaultToValues = { new BigDecimal("3"),
                    new BigDecimal("3.14"), new BigDecimal("2"), new BigDecimal("5") },
            defaultfromXY = { defaultFromValues[0], defaultFromValues[0], defaultFromValues[0] },
            defaulttoXY = { defaultToValues[0], defaultToValues[0], defaultToValues[0] },
            defaultfromPolar = { defaultFromValues[1], defaultFromValues[2], defaultFromValues[2] },
            defaulttoPolar = { defaultToValues[1], defaultToValues[2], defaultToValues[2] }, defaultfromXYZ = {
                    defaultFromValues[0], defaultFromValues[0], defaultFromValues[0] }, defaulttoXYZ = {
                            defaultToValues[0], defaultToValues[0], defaultToValues[0] },
            defaultfromCylindrical = { defaultFromValues[1], defaultFromValues[0], defaultFromValues[2] },
            defaulttoCylindraical = { defaultToValues[1], defaultToValues[0], defaultToValues[2] },
            defaultfromSpherical = { defaultFromValues[1], defaultFromValues[1], defaultFromValues[2] },
            defaulttoSpherical = { defaultToValues[1], defaultToValues[1], defaultToValues[2] },
            defaultfromU = { defaultFromValues[3] }, defaulttoU = { defaultToValues[3] },
            defaultfromUV = { defaultFromValues[3], defaultFromValues[3] },
            defaulttoUV = { defaultToValues[3], defaultToValues[3] };

    /**
     * colorFrom is the start of the gradient, and update also uses it as the flat color and the
     * material's diffuse color; colorTo is the end of the gradient.
     */
    private Color3f colorFrom = new Color3f(1, 0, 0), colorTo = new Color3f(0, 0, 1);
    /**
     * A single buffer that getColorDiff overwrites and returns on every call, so a result held
     * from an earlier call changes when the method is called again.
     */
    private final Color3f colorDiff = new Color3f();
    private Color3f colorLine = new Color3f(1, 1, 1);
    private int colorStyle = GRAD_Z_COLOR;
    private List<ColorGradient> colorGradients;

    private BigDecimal resolution = new BigDecimal("5");
    private int thickness = 1;

    private int graphType = GRAPH_NONE, drawStyle = DRAW_POLY;

    private boolean isTable = false, clip = true;
    /**
     * setGraphType sets this to 1 for 2D and to 2 for all other types; getEquationEqual ignores it
     * for parametric graphs.
     */
    private int equationEqual = 0;
    /**
     * getEquationEqualType reports 0 in place of this value while the graph is implicit or
     * parametric.
     */
    private int equationEqualType = 0;
    private boolean isShade = true, isTransparent = false;

    /**
     * shininess is not passed to Java 3D as it is: update turns it into 128 - (1 + shininess *
     * 127).
     */
    private float transparency = 0.5f, shininess = 0.5f;

    private boolean enabled = true, isImplicit = false;

    private int coordinates = COORD_CARTESIAN, polar3D = POLAR_CYLINDRICAL;
    /**
     * With useAxis true, getFrom and getTo give the static defaults for angles and radii and null
     * for all other indices.
     */
    private boolean parametric = false, degree = true, useAxis = true;

    /**
     * equation1 starts empty, while equation2 and equation3 start as null; the slider bounds are
     * kept as strings.
     */
    private String equation1 = "", equation2, equation3, sliderMinValue = "-10", sliderMaxValue = "10";
    private ArrayList<BigDecimal[]> coords = null;

    /**
     * setTable(false) resets this to null.
     */
    private File liveTableFile = null;
    /**
     * Enthaelt: x,y(,z) oder Polar-Varianten
     */
    private String[] graphVariables = null;

    /**
     * Aliases to one of the per-mode arrays below, chosen by updateRangeArrays, so setFrom and
     * setTo write straight into that mode's array. Both stay null until updateRangeArrays has
     * picked a mode.
     */
    private BigDecimal[] from, to;
    private boolean isColorGradientMulti = false;

    /**
     * Point at the shared static default arrays; they are transient because readObject restores
     * them through updateRangeArrays.
     */
    private transient BigDecimal[] defaultfrom, defaultto;

    /**
     * Each instance gets its own copy of every default array, so editing its ranges never changes
     * the static defaults. The copies still share the BigDecimal elements, which is harmless
     * because BigDecimal is immutable.
     */
    private BigDecimal[] fromXY = defaultfromXY.clone(), toXY = defaulttoXY.clone(),
            fromPolar = defaultfromPolar.clone(), toPolar = defaulttoPolar.clone(), fromXYZ = defaultfromXYZ.clone(),
            toXYZ = defaulttoXYZ.clone(), fromCylindrical = defaultfromCylindrical.clone(),
            toCylindraical = defaulttoCylindraical.clone(), fromSpherical = defaultfromSpherical.clone(),
            toSpherical = defaulttoSpherical.clone(), fromU = defaultfromU.clone(), toU = defaulttoU.clone(),
            fromUV = defaultfromUV.clone(), toUV = defaulttoUV.clone();

    /**
     * Transient because Java 3D scene objects are not serializable; initAppearance recreates all
     * of them.
     */
    private transient Appearance appear;
    private transient ColoringAttributes coloringAttributes;
    private transient PointAttributes pointAttributes;
    private transient LineAttributes lineAttributes;
    private transient PolygonAttributes polygonAttributes;
    private transient TransparencyAttributes transparencyAttributes;
    private transient Material material;
    private transient Appearance lineAppearance;
    private transient ColoringAttributes lineColoringAttributes;

    /**
     * Only the appearance is built here; graphVariables, from and to stay null until a mode setter
     * calls updateRangeArrays.
     */
    public DrawAttributes() {
        initAppearance();
    }

    /**
     * Erstellt {@link #appear} und {@link #lineAppearance} mit ihren Attributen
     */
    private void initAppearance() {
        // Every attribute object is created from the current field values, so the same method
        // serves both for a new instance and for rebuilding after clone or deserialization.
        appear = new Appearance();
        coloringAttributes = new ColoringAttributes(colorFrom, ColoringAttributes.NICEST);
        pointAttributes = new PointAttributes(thickness, true);
        lineAttributes = new LineAttributes(thickness, LineAttributes.PATTERN_SOLID, true);
        // CULL_NONE draws both faces of each polygon, and the back-face normal flip lets back
        // faces be lit as well.
        polygonAttributes = new PolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 1,
                true, 1);
        transparencyAttributes = new TransparencyAttributes(TransparencyAttributes.NICEST, transparency);
        material = new Material();

        lineAppearance = new Appearance();
        lineColoringAttributes = new ColoringAttributes(colorLine, ColoringAttributes.NICEST);
        // Java 3D only allows later changes to objects whose capability bits are set beforehand;
        // these bits cover exactly what update changes, including swapping the material and
        // transparency to null.
        appear.setCapability(Appearance.ALLOW_MATERIAL_WRITE);
        appear.setCapability(Appearance.ALLOW_TRANSPARENCY_ATTRIBUTES_WRITE);
        coloringAttributes.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
        polygonAttributes.setCapability(PolygonAttributes.ALLOW_MODE_WRITE);
        pointAttributes.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
        lineAttributes.setCapability(LineAttributes.ALLOW_WIDTH_WRITE);
        material.setCapability(Material.ALLOW_COMPONENT_WRITE);
        transparencyAttributes.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);
        lineColoringAttributes.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
        appear.setPointAttributes(pointAttributes);
        appear.setLineAttributes(lineAttributes);
        appear.setPolygonAttributes(polygonAttributes);
        appear.setColoringAttributes(coloringAttributes);
        appear.setMaterial(material);
        appear.setTransparencyAttributes(transparencyAttributes);

        // The wireframe overlay gets its own POLYGON_LINE polygon attributes but shares
        // lineAttributes with appear, so a change of thickness affects both.
        lineAppearance.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_LINE,
                PolygonAttributes.CULL_NONE, 0));
        lineAppearance.setColoringAttributes(lineColoringAttributes);
        lineAppearance.setLineAttributes(lineAttributes);

        // Applies the shade, transparency and draw-style settings, which the constructors above do
        // not cover.
        update();
    }

    /**
     * Aktualisiert die DrawAttributes (passt alles an)
     */
    public void update() {
        // appear can be null after setAppearance(null); initAppearance then calls update again
        // with appear set, so this branch cannot recurse a second time.
        if (appear == null) {
            initAppearance();
            return;
        }

        coloringAttributes.setColor(colorFrom);
        pointAttributes.setPointSize(thickness);
        lineAttributes.setLineWidth(thickness);
        lineColoringAttributes.setColor(colorLine);

        final int i;
        if (drawStyle == DRAW_POINTS) {
            i = PolygonAttributes.POLYGON_POINT;
        } else if (drawStyle == DRAW_LINES) {
            i = PolygonAttributes.POLYGON_LINE;
        } else {
            i = PolygonAttributes.POLYGON_FILL;
        }
        polygonAttributes.setPolygonMode(i);

        // Without a material Java 3D turns lighting off, and the surface is drawn in the flat
        // ColoringAttributes color instead.
        if (isShade) {
            material.setDiffuseColor(colorFrom);
            // Worked values: shininess 0 gives 127, 0.5 gives 63.5, and 1 gives 0, so a higher
            // field value gives a lower Java 3D shininess.
            material.setShininess(128 - (1 + shininess * 127));
            appear.setMaterial(material);
        } else {
            appear.setMaterial(null);
        }

        if (isTransparent) {
            transparencyAttributes.setTransparency(transparency);
            appear.setTransparencyAttributes(transparencyAttributes);
        } else {
            // With no transparency attributes the surface is drawn opaque, and the stored
            // transparency value is kept for later.
            appear.setTransparencyAttributes(null);
        }
    }

    /**
     * Clont die DrawAttributes mit eigenen Bereich-Arrays und eigener Appearance
     */
    @Override
    public DrawAttributes clone() {
        try {
            // super.clone is shallow, so the Color3f fields, colorDiff, coords and colorGradients
            // are still shared with the original.
            final DrawAttributes clone = (DrawAttributes) (super.clone());
            clone.fromXY = fromXY.clone();
            clone.toXY = toXY.clone();
            clone.fromPolar = fromPolar.clone();
            clone.toPolar = toPolar.clone();
            clone.fromXYZ = fromXYZ.clone();
            clone.toXYZ = toXYZ.clone();
            clone.fromCylindrical = fromCylindrical.clone();
            clone.toCylindraical = toCylindraical.clone();
            clone.fromSpherical = fromSpherical.clone();
            clone.toSpherical = toSpherical.clone();
            clone.fromU = fromU.clone();
            clone.toU = toU.clone();
            clone.fromUV = fromUV.clone();
            clone.toUV = toUV.clone();
            // Without this step, from and to would still alias the original's arrays and not the
            // copies made just above.
            clone.updateRangeArrays();
            // Gives the clone its own Java 3D objects, so changes to it do not redraw the
            // original's graph.
            clone.initAppearance();
            return clone;
        } catch (final CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Only reached if super.clone throws, which Object.clone does not do for a class that
        // implements Cloneable.
        return null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isClip() {
        return clip;
    }

    public void setClip(boolean value) {
        this.clip = value;
    }

    public boolean isTable() {
        return isTable;
    }

    public void setTable(boolean isTable) {
        // Leaving table mode also removes the linked live table file.
        if (!isTable) {
            setLiveTableFile(null);
        }
        this.isTable = isTable;
    }

    public Color3f getColorFrom() {
        return colorFrom;
    }

    public Color3f getColorTo() {
        return colorTo;
    }

    public int getDrawStyle() {
        return drawStyle;
    }

    public BigDecimal getResolution() {
        return resolution;
    }

    public int getThickness() {
        return thickness;
    }

    public void setColorFrom(Color3f colorFrom) {
        // update is called so the flat color and the diffuse material color take the new value at
        // once.
        this.colorFrom = colorFrom;
        update();
    }

    public void setColorTo(Color3f colorTo) {
        // No update is called here, because colorTo only enters through getColorDiff.
        this.colorTo = colorTo;
    }

    public void setDrawStyle(int drawStyle) {
        this.drawStyle = drawStyle;
        update();
    }

    public void setResolution(BigDecimal resolution) {
        this.resolution = resolution;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        // Writes the size straight into the shared attributes without going through update.
        pointAttributes.setPointSize(thickness);
        lineAttributes.setLineWidth(thickness);
    }

    public int getColorStyle() {
        return colorStyle;
    }

    public void setColorStyle(int colorStyle) {
        this.colorStyle = colorStyle;
    }

    public int getGraphType() {
        return graphType;
    }

    /**
     * Ermittelt Variablen Parameter, setzt Bereich Arrays (from und to)<br>
     * Macht nichts, wenn {@link #graphType} gleich dem Parameter ist
     */
    public void setGraphType(int graphType) {
        // The early return leaves equationEqual alone when the type stays the same, so a value set
        // by hand survives a repeated call.
        if (this.graphType == graphType) {
            return;
        }
        this.graphType = graphType;
        if (graphType == GRAPH_2D) {
            setEquationEqual(1);
        } else {
            setEquationEqual(2);
        }
        updateRangeArrays();
    }

    public Color3f getColorDiff() {
        // Worked value: with the default colors (1,0,0) and (0,0,1), the result is (-1,0,1).
        colorDiff.sub(colorTo, colorFrom);
        return colorDiff;
    }

    public int getEquationEqual() {
        // Parametric graphs ignore the stored value: 2D gives 1 and every other type gives 2.
        if (parametric) {
            if (is2D()) {
                return 1;
            }
            return 2;
        } else {
            return equationEqual;
        }
    }

    public void setEquationEqual(int equal) {
        this.equationEqual = equal;
    }

    public int getCoordinates() {
        return coordinates;
    }

    /**
     * Ermittelt Variablen Parameter, setzt Bereich Arrays (from und to)
     */
    public void setCoordinates(int coordinates) {
        this.coordinates = coordinates;
        updateRangeArrays();
    }

    /**
     * Gibt den Startpunkt (Bereich) des i-ten Winkels/Abstandes zurueck<br>
     * Ist entweder der Wert oder null<br>
     * Wenn {@link #useAxis} true ist, wird nur fuer Winkel/Radien der Standard-Startpunkt zurueckgegeben
     */
    public BigDecimal getFrom(int i) {
        // Worked value: for a 2D polar graph with useAxis on, i=0 (θ) gives -3.14 and i=1 (r)
        // gives -2, while a Cartesian graph gives null for every i. An i past the array gives
        // null, but a negative i throws.
        if (i >= from.length || (useAxis && !isAngleOrRadius(i))) {
            return null;
        }
        if (useAxis) {
            return defaultfrom[i];
        }
        return from[i];
    }

    /**
     * Gibt den Endpunkt (Bereich) des i-ten Winkels/Abstandes zurueck<br>
     * Ist entweder der Wert oder null<br>
     * Wenn {@link #useAxis} true ist, wird nur fuer Winkel/Radien der Standard-Endpunkt zurueckgegeben
     */
    public BigDecimal getTo(int i) {
        if (i >= to.length || (useAxis && !isAngleOrRadius(i))) {
            return null;
        }
        if (useAxis) {
            return defaultto[i];
        }
        return to[i];
    }

    /**
     * Setzt Start des i-ten Winkels/Abstandes des Bereiches auf Wert
     */
    public void setFrom(int i, BigDecimal value) {
        // No bounds check is made, and the value goes into the array of the mode that is selected
        // now.
        from[i] = value;
    }

    /**
     * Setzt Ende des i-ten Winkels/Abstandes des Bereiches auf Wert
     */
    public void setTo(int i, BigDecimal value) {
        to[i] = value;
    }

    public boolean isParametric() {
        return parametric;
    }

    /**
     * Ermittelt Variablen Parameter, setzt Bereich Arrays (from und to)
     */
    public void setParametric(boolean parametric) {
        this.parametric = parametric;
        updateRangeArrays();
    }

    public int getPolar3D() {
        return polar3D;
    }

    /**
     * Ermittelt Variablen Parameter, setzt Bereich Arrays (from und to)
     */
    public void setPolar3D(int polar3D) {
        this.polar3D = polar3D;
        updateRangeArrays();
    }

    /**
     * Gibt die Namen der variablen Parameter (geordnet) zurueck (z.B. XYZ, kartesich)
     */
    public String[] getGraphVariables() {
        return graphVariables;
    }

    /**
     * Gibt die Namen der variablen Parameter (geordnet) zurueck (parametrisch)<br>
     * Wenn dieses Objekt nicht parametrisch ist, wird {@link #getGraphVariables()} zurueckgegeben, bei
     * {@link #GRAPH_NONE} und {@link #GRAPH_SLIDER} immer {@link #XYZ}
     */
    public String[] getParamVariables() {
        // A parametric 4D graph falls through to XYZ, because only 2D and 3D have parameter names.
        if ((graphType == GRAPH_NONE || graphType == GRAPH_SLIDER)) {
            return XYZ;
        } else if (parametric) {
            if (graphType == GRAPH_2D) {
                return U;
            } else if (graphType == GRAPH_3D) {
                return UV;
            } else {
                return XYZ;
            }
        } else {
            return graphVariables;
        }
    }

    /**
     * Gibt die Namen aller Variablen (geordnet) zurueck (u,v,x,y,z,w etc.)
     */
    public ArrayList<String> getAllParamVariables() {
        // Worked value: a parametric 3D spherical graph gives u, v, θ, φ, r, x, y, z, and a 4D
        // graph adds w at the end. If graphVariables is still null, only the parameter names are
        // returned.
        final ArrayList<String> result = new ArrayList<String>(10);

        if (parametric) {
            if (graphType == GRAPH_2D) {
                addToArrayList(result, U);
            } else {
                addToArrayList(result, UV);
            }
        }
        if (graphVariables == null) {
            return result;
        }
        addToArrayList(result, graphVariables);
        // Polar graphs also list their Cartesian names, with x and y for 2D and x, y and z
        // otherwise.
        if (coordinates == COORD_POLAR) {
            if (graphType == GRAPH_2D) {
                addToArrayList(result, XY);
            } else {
                addToArrayList(result, XYZ);
            }
        }

        if (is4D()) {
            result.add("w");
        }
        return result;
    }

    private void addToArrayList(ArrayList<String> list, String[] strings) {
        for (final String s : strings) {
            list.add(s);
        }
    }

    /**
     * Ermittelt Variablen, setzt Bereich Arrays (from und to)
     */
    private void updateRangeArrays() {
        // For GRAPH_NONE and GRAPH_SLIDER no branch matches, and the previous selection is kept.
        if (graphType == GRAPH_2D) {
            if (coordinates == COORD_CARTESIAN) {
                graphVariables = XY;
                from = fromXY;
                to = toXY;
                defaultfrom = defaultfromXY;
                defaultto = defaulttoXY;
            } else if (coordinates == COORD_POLAR) {
                graphVariables = POLAR;
                from = fromPolar;
                to = toPolar;
                defaultfrom = defaultfromPolar;
                defaultto = defaulttoPolar;
            }
        } else if (is3D_4D()) {
            if (coordinates == COORD_CARTESIAN) {
                graphVariables = XYZ;
                from = fromXYZ;
                to = toXYZ;
                defaultfrom = defaultfromXYZ;
                defaultto = defaulttoXYZ;
            } else if (polar3D == POLAR_CYLINDRICAL) {
                graphVariables = CYLINDRICAL;
                from = fromCylindrical;
                to = toCylindraical;
                defaultfrom = defaultfromCylindrical;
                defaultto = defaulttoCylindraical;
            } else if (polar3D == POLAR_SPHERICAL) {
                graphVariables = SPHERICAL;
                from = fromSpherical;
                to = toSpherical;
                defaultfrom = defaultfromSpherical;
                defaultto = defaulttoSpherical;
            }
        }
        // The parametric override replaces the ranges with the u or uv arrays but keeps
        // graphVariables as the coordinate names. A parametric 4D graph keeps its coordinate
        // ranges.
        if (parametric) {
            if (graphType == GRAPH_2D) {
                from = fromU;
                to = toU;
                defaultfrom = defaultfromU;
                defaultto = defaulttoU;
            } else if (graphType == GRAPH_3D) {
                from = fromUV;
                to = toUV;
                defaultfrom = defaultfromUV;
                defaultto = defaulttoUV;
            }
        }
    }

    /**
     * Entscheidet, ob der Wert an Index i ein Winkel oder Radius ist
     */
    private boolean isAngleOrRadius(int i) {
        // Polar index 0 (θ) and index 2 (r in 3D) always count. Index 1 counts only as r in 2D or
        // as φ in a spherical GRAPH_3D graph, and never as z in a cylindrical one.
        if (parametric
                || coordinates != COORD_POLAR
                || (i != 0 && i != 2 && !(i == 1 && (graphType == GRAPH_2D || (graphType == GRAPH_3D
                        && polar3D == POLAR_SPHERICAL))))) {
            return false;
        }
        return true;
    }

    public boolean isDegree() {
        return degree;
    }

    public void setDegree(boolean degree) {
        this.degree = degree;
    }

    public boolean isUseAxis() {
        return useAxis;
    }

    public void setUseAxis(boolean useAxis) {
        this.useAxis = useAxis;
    }

    public String getEquation1() {
        return equation1;
    }

    public void setEquation1(String equation1) {
        this.equation1 = equation1;
    }

    public String getEquation2() {
        return equation2;
    }

    public void setEquation2(String equation2) {
        this.equation2 = equation2;
    }

    public String getEquation3() {
        return equation3;
    }

    public void setEquation3(String equation3) {
        this.equation3 = equation3;
    }

    public void setCoords(ArrayList<BigDecimal[]> coords) {
        this.coords = coords;
    }

    public ArrayList<BigDecimal[]> getCoords() {
        return coords;
    }

    public boolean is2D() {
        return graphType == GRAPH_2D;
    }

    public boolean is3D() {
        return graphType == GRAPH_3D;
    }

    public boolean is4D() {
        return graphType == GRAPH_4D;
    }

    /**
     * true, wenn Graph {@link #GRAPH_3D} oder {@link #GRAPH_4D} ist
     */
    public boolean is3D_4D() {
        return is3D() || is4D();
    }

    public boolean isSlider() {
        return graphType == GRAPH_SLIDER;
    }

    public boolean isNone() {
        return graphType == GRAPH_NONE;
    }

    /**
     * Nicht nur polares 3D - sondern polar. Dann wird nach {@link #isCylindrical()} oder {@link #isSpherical()}
     * gefragt
     */
    public boolean isPolar() {
        return coordinates == COORD_POLAR;
    }

    public boolean isCylindrical() {
        return isPolar() && polar3D == POLAR_CYLINDRICAL;
    }

    public boolean isSpherical() {
        return isPolar() && polar3D == POLAR_SPHERICAL;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        update();
    }

    public float getShininess() {
        return shininess;
    }

    public void setShininess(float shininess) {
        this.shininess = shininess;
        update();
    }

    public boolean isShade() {
        return isShade;
    }

    public void setShade(boolean shade) {
        this.isShade = shade;
        update();
    }

    public boolean isTransparent() {
        return isTransparent;
    }

    public void setTransparent(boolean transparent) {
        this.isTransparent = transparent;
        update();
    }

    public Appearance getAppearance() {
        return appear;
    }

    public void setAppearance(Appearance appear) {
        // Only the reference is replaced: update keeps changing the attribute objects made by
        // initAppearance, and it sets the material and transparency on this new appearance.
        this.appear = appear;
    }

    public LineAttributes getLineAttributes() {
        // The same object is used by both appear and lineAppearance.
        return lineAttributes;
    }

    public Color3f getColorLine() {
        return colorLine;
    }

    public void setColorLine(Color3f colorLine) {
        this.colorLine = colorLine;
        update();
    }

    public Appearance getLineAppearance() {
        return lineAppearance;
    }

    public boolean isColorSingle() {
        return colorStyle == SOLID_COLOR;
    }

    public boolean isColorDouble() {
        // True for any gradient style unless multi-gradient mode is on, so at most one of
        // isColorDouble and isColorMulti is true.
        return colorStyle != SOLID_COLOR && !isColorGradientMulti;
    }

    public boolean isColorMulti() {
        return isColorGradientMulti;
    }

    public void setColorGradientMulti(boolean isColorGradientMulti) {
        this.isColorGradientMulti = isColorGradientMulti;
    }

    public void setEquationEqualType(int equationEqualType) {
        this.equationEqualType = equationEqualType;
    }

    public int getEquationEqualType() {
        if (isImplicit || isParametric()) {
            return 0;
        }
        return equationEqualType;
    }

    public String getSliderMinValue() {
        return sliderMinValue;
    }

    public void setSliderMinValue(String sliderMinValue) {
        this.sliderMinValue = sliderMinValue;
    }

    public String getSliderMaxValue() {
        return sliderMaxValue;
    }

    public void setSliderMaxValue(String sliderMaxValue) {
        this.sliderMaxValue = sliderMaxValue;
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        // Restores all non-transient fields, including the per-mode range arrays, before the
        // transient state is rebuilt from them.
        stream.defaultReadObject();

        // Appearance ist null nach Deserialisierung
        initAppearance();

        // Restores the transient defaultfrom and defaultto, which are not in the stream, and
        // points from and to at the restored per-mode arrays.
        updateRangeArrays();
    }

    public File getLiveTableFile() {
        return liveTableFile;
    }

    public void setLiveTableFile(File liveTableFile) {
        this.liveTableFile = liveTableFile;
    }

    public boolean isImplicit() {
        return isImplicit;
    }

    public void setImplicit(boolean isImplicit) {
        this.isImplicit = isImplicit;
    }

    public void setColorGradients(List<ColorGradient> colorGradients) {
        // The list is stored as given, not copied, and stays null until it is set.
        this.colorGradients = colorGradients;
    }

    public List<ColorGradient> getColorGradients() {
        return colorGradients;
    }
}
