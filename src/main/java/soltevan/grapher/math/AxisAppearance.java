/*
 * Keeps the colours, plate transparency and show switches for one set of graph axes, and turns the
 * colours into Java 3D Appearance objects for the grid, the tick labels of each axis, the three
 * axis lines and the plates. The constructor and initAppearance build those appearances from the
 * current colour fields. Each colour setter then stores the new colour and passes it to the
 * matching appearance through setAppearanceColor, so the field and the appearance stay in step.
 * The appearances are transient, so after Java deserialization they stay null until initAppearance
 * runs again, which AxisAttributes.initAppearance does for both of its instances.
 */
package soltevan.grapher.math;

import java.io.Serializable;

import javax.media.j3d.Appearance;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Material;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.TransparencyAttributes;
import javax.vecmath.Color3f;

public class AxisAppearance implements Cloneable, Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Java serialization skips these transient fields, so a deserialized instance holds null here
   * until initAppearance is called.
   */
  private transient Appearance gridAppearance;
  private transient Appearance tickLabelAppearanceX;
  private transient Appearance tickLabelAppearanceY;
  private transient Appearance tickLabelAppearanceZ;
  private transient Appearance axisAppearanceX;
  private transient Appearance axisAppearanceY;
  private transient Appearance axisAppearanceZ;
  private transient Appearance platesAppearance;

  /**
   * Defaults are a mid grey grid, red for X, green for Y and blue for Z on both tick labels and
   * axis lines, and white plates; initAppearance reads these when it builds the appearances.
   */
  private Color3f gridColor = new Color3f(0.5f, 0.5f, 0.5f);
  private Color3f tickLabelColorX = new Color3f(1, 0, 0);
  private Color3f tickLabelColorY = new Color3f(0, 1, 0);
  private Color3f tickLabelColorZ = new Color3f(0, 0, 1);
  private Color3f axisColorX = new Color3f(1, 0, 0);
  private Color3f axisColorY = new Color3f(0, 1, 0);
  private Color3f axisColorZ = new Color3f(0, 0, 1);
  private Color3f platesColor = new Color3f(1, 1, 1);
  /**
   * Uses Java 3D's 0 to 1 transparency scale, where 0 is opaque, so the default 0.5 makes the
   * plates half transparent.
   */
  private float platesTransparency = 0.5f;

  /**
   * The show switches are only stored; setting them changes nothing in the appearances.
   */
  private boolean showAxis = true;
  private boolean showTickLabels = true;
  private boolean showGrids = true;
  private boolean showGridsX = true;
  private boolean showGridsY = true;
  private boolean showGridsZ = true;
  private boolean showPlates = false;
  private boolean showPlateX = true;
  private boolean showPlateY = true;
  private boolean showPlateZ = true;

  private boolean showTickGrids = true;

  public AxisAppearance() {
    initAppearance();
  }

  /**
   * Replaces every appearance with a new one built from the current fields, so an Appearance
   * handed out earlier by a getter is no longer touched by later setter calls.
   */
  public void initAppearance() {
    gridAppearance = new Appearance();
    tickLabelAppearanceX = new Appearance();
    tickLabelAppearanceY = new Appearance();
    tickLabelAppearanceZ = new Appearance();
    axisAppearanceX = new Appearance();
    axisAppearanceY = new Appearance();
    axisAppearanceZ = new Appearance();
    platesAppearance = new Appearance();

    // Grids
    ColoringAttributes ca = new ColoringAttributes(gridColor, ColoringAttributes.NICEST);
    // Without ALLOW_COLOR_WRITE, setAppearanceColor could not change this colour once the
    // appearance is live or compiled in a scene graph; Java 3D would throw
    // CapabilityNotSetException instead.
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_READ);

    gridAppearance.setColoringAttributes(ca);

    // This read bit is what lets setAppearanceColor fetch the coloring attributes from a live
    // appearance.
    gridAppearance.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);

    // X-Axis tick labels
    ca = new ColoringAttributes(tickLabelColorX, ColoringAttributes.NICEST);
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_READ);

    tickLabelAppearanceX.setColoringAttributes(ca);

    tickLabelAppearanceX.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);

    // Y-Axis tick labels
    ca = new ColoringAttributes(tickLabelColorY, ColoringAttributes.NICEST);
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_READ);

    tickLabelAppearanceY.setColoringAttributes(ca);

    tickLabelAppearanceY.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);

    // Z-Axis tick labels
    ca = new ColoringAttributes(tickLabelColorZ, ColoringAttributes.NICEST);
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_READ);

    tickLabelAppearanceZ.setColoringAttributes(ca);

    tickLabelAppearanceZ.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);

    // X-Axis
    LineAttributes la = new LineAttributes();
    la.setLineWidth(3);

    Color3f axisColor = this.axisColorX;

    ca = new ColoringAttributes(axisColor, ColoringAttributes.NICEST);
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_READ);

    // The axis colour is also given to a Material as its diffuse and specular colour. Java 3D uses
    // the material when lighting is on and the coloring attributes otherwise.
    // ALLOW_COMPONENT_WRITE lets setAppearanceColor change it later.
    Material axisMaterial = new Material();
    axisMaterial.setCapability(Material.ALLOW_COMPONENT_WRITE);
    axisMaterial.setDiffuseColor(axisColor);
    axisMaterial.setSpecularColor(axisColor);

    axisAppearanceX.setColoringAttributes(ca);
    axisAppearanceX.setLineAttributes(la);
    axisAppearanceX.setMaterial(axisMaterial);

    axisAppearanceX.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);

    // Y-Axis
    axisColor = this.axisColorY;

    ca = new ColoringAttributes(axisColor, ColoringAttributes.NICEST);
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_READ);

    axisMaterial = new Material();
    axisMaterial.setCapability(Material.ALLOW_COMPONENT_WRITE);
    axisMaterial.setDiffuseColor(axisColor);
    axisAppearanceY.setColoringAttributes(ca);
    axisAppearanceY.setLineAttributes(la);
    axisMaterial.setSpecularColor(axisColor);
    axisAppearanceY.setMaterial(axisMaterial);

    axisAppearanceY.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);

    // Z-Axis
    axisColor = this.axisColorZ;

    ca = new ColoringAttributes(axisColor, ColoringAttributes.NICEST);
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_WRITE);
    ca.setCapability(ColoringAttributes.ALLOW_COLOR_READ);

    axisMaterial = new Material();
    axisMaterial.setCapability(Material.ALLOW_COMPONENT_WRITE);
    axisMaterial.setDiffuseColor(axisColor);
    axisMaterial.setSpecularColor(axisColor);

    axisAppearanceZ.setColoringAttributes(ca);
    axisAppearanceZ.setLineAttributes(la);
    axisAppearanceZ.setMaterial(axisMaterial);

    axisAppearanceZ.setCapability(Appearance.ALLOW_COLORING_ATTRIBUTES_READ);

    // Plates

    platesAppearance.setPolygonAttributes(new PolygonAttributes(PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_NONE, 0, true));

    TransparencyAttributes ta =
        new TransparencyAttributes(TransparencyAttributes.NICEST, platesTransparency);

    // The write bit lets setPlatesTransparency change the value afterwards.
    ta.setCapability(TransparencyAttributes.ALLOW_VALUE_READ);
    ta.setCapability(TransparencyAttributes.ALLOW_VALUE_WRITE);

    platesAppearance.setTransparencyAttributes(ta);

    // The plates get a Material but no ColoringAttributes, so setPlatesColor reaches only this
    // material's diffuse and specular colours; initAppearance sets no colour on it.
    Material material = new Material();
    material.setCapability(Material.ALLOW_COMPONENT_READ);
    material.setCapability(Material.ALLOW_COMPONENT_WRITE);
    platesAppearance.setMaterial(material);
  }

  /**
   * Sets the colour on the ColoringAttributes first, then as the Material's diffuse and specular
   * colour, and skips whichever of the two the appearance lacks. Each part has its own try, so if
   * the first part throws (for example over a missing capability), the message is printed and the
   * material is still updated. Nothing is thrown on to the caller.
   */
  private void setAppearanceColor(Appearance a, Color3f c) {
    try {
      ColoringAttributes ca = a.getColoringAttributes();
      if (ca != null) {
        ca.setColor(c);
      }
    } catch (Exception e) {
      System.out.println("AxisSetup.java - " + e.getMessage());
    }

    try {
      Material mat = a.getMaterial();
      if (mat != null) {
        mat.setDiffuseColor(c);
        mat.setSpecularColor(c);
      }

    } catch (Exception e) {

      System.out.println("AxisSetup.java - " + e.getMessage());
    }
  }

  public boolean isShowAxis() {
    return showAxis;
  }

  public void setShowAxis(boolean showAxis) {
    this.showAxis = showAxis;
  }

  public boolean isShowTickLabels() {
    return showTickLabels;
  }

  public void setShowTickLabels(boolean showTickLabels) {
    this.showTickLabels = showTickLabels;
  }

  public boolean isShowGrids() {
    return showGrids;
  }

  public void setShowGrids(boolean showGrids) {
    this.showGrids = showGrids;
  }

  public boolean isShowTickGrids() {
    return showTickGrids;
  }

  public void setShowTickGrids(boolean showTickGrids) {
    this.showTickGrids = showTickGrids;
  }

  public boolean isShowPlates() {
    return showPlates;
  }

  public void setShowPlates(boolean showPlates) {
    this.showPlates = showPlates;
  }

  public boolean isShowPlateX() {
    return showPlateX;
  }

  public void setShowPlateX(boolean showPlateX) {
    this.showPlateX = showPlateX;
  }

  public boolean isShowPlateY() {
    return showPlateY;
  }

  public void setShowPlateY(boolean showPlateY) {
    this.showPlateY = showPlateY;
  }

  public boolean isShowPlateZ() {
    return showPlateZ;
  }

  public void setShowPlateZ(boolean showPlateZ) {
    this.showPlateZ = showPlateZ;
  }

  public boolean isShowGridsX() {
    return showGridsX;
  }

  public void setShowGridsX(boolean showGridsX) {
    this.showGridsX = showGridsX;
  }

  public boolean isShowGridsY() {
    return showGridsY;
  }

  public void setShowGridsY(boolean showGridsY) {
    this.showGridsY = showGridsY;
  }

  public boolean isShowGridsZ() {
    return showGridsZ;
  }

  public void setShowGridsZ(boolean showGridsZ) {
    this.showGridsZ = showGridsZ;
  }

  @Override
  public AxisAppearance clone() {
    try {
      AxisAppearance clone = (AxisAppearance) super.clone();

      // Because super.clone copies fields shallowly, each colour is cloned here. Without the
      // initAppearance call that follows, both objects would share, and recolour, the same
      // Appearance instances.
      clone.axisColorX = (Color3f) axisColorX.clone();
      clone.axisColorY = (Color3f) axisColorY.clone();
      clone.axisColorZ = (Color3f) axisColorZ.clone();
      clone.gridColor = (Color3f) gridColor.clone();
      clone.platesColor = (Color3f) platesColor.clone();
      clone.tickLabelColorX = (Color3f) tickLabelColorX.clone();
      clone.tickLabelColorY = (Color3f) tickLabelColorY.clone();
      clone.tickLabelColorZ = (Color3f) tickLabelColorZ.clone();
      clone.initAppearance(); // its own appearances, from its own colours

      return clone;
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return null;
    }
  }

  public float getPlatesTransparency() {
    return platesTransparency;
  }

  /**
   * Sets both the stored value and the TransparencyAttributes of the appearance from the latest
   * initAppearance call; the value is not range-checked.
   */
  public void setPlatesTransparency(float platesTransparency) {
    this.platesTransparency = platesTransparency;
    platesAppearance.getTransparencyAttributes().setTransparency(platesTransparency);
  }

  public Color3f getGridColor() {
    return gridColor;
  }

  /**
   * Stores the caller's Color3f object itself, not a copy, so the caller and this instance share
   * it; only clone separates them.
   */
  public void setGridColor(Color3f gridColor) {
    this.gridColor = gridColor;
    setAppearanceColor(gridAppearance, gridColor);
  }

  public Color3f getTickLabelColorX() {
    return tickLabelColorX;
  }

  public void setTickLabelColorX(Color3f tickLabelColorX) {
    this.tickLabelColorX = tickLabelColorX;
    setAppearanceColor(tickLabelAppearanceX, tickLabelColorX);
  }

  public Color3f getTickLabelColorY() {
    return tickLabelColorY;
  }

  public void setTickLabelColorY(Color3f tickLabelColorY) {
    this.tickLabelColorY = tickLabelColorY;
    setAppearanceColor(tickLabelAppearanceY, tickLabelColorY);
  }

  public Color3f getTickLabelColorZ() {
    return tickLabelColorZ;
  }

  public void setTickLabelColorZ(Color3f tickLabelColorZ) {
    this.tickLabelColorZ = tickLabelColorZ;
    setAppearanceColor(tickLabelAppearanceZ, tickLabelColorZ);
  }

  public Color3f getAxisColorX() {
    return axisColorX;
  }

  public void setAxisColorX(Color3f axisColorX) {
    this.axisColorX = axisColorX;
    setAppearanceColor(axisAppearanceX, axisColorX);
  }

  public Color3f getAxisColorY() {
    return axisColorY;
  }

  public void setAxisColorY(Color3f axisColorY) {
    this.axisColorY = axisColorY;
    setAppearanceColor(axisAppearanceY, axisColorY);
  }

  public Color3f getAxisColorZ() {
    return axisColorZ;
  }

  public void setAxisColorZ(Color3f axisColorZ) {
    this.axisColorZ = axisColorZ;
    setAppearanceColor(axisAppearanceZ, axisColorZ);
  }

  public Color3f getPlatesColor() {
    return platesColor;
  }

  public void setPlatesColor(Color3f platesColor) {
    this.platesColor = platesColor;
    setAppearanceColor(platesAppearance, platesColor);
  }

  /**
   * Returns the object built by the most recent initAppearance; on a deserialized instance this is
   * null until initAppearance runs.
   */
  public Appearance getGridAppearance() {
    return gridAppearance;
  }

  public Appearance getTickLabelAppearanceX() {
    return tickLabelAppearanceX;
  }

  public Appearance getTickLabelAppearanceY() {
    return tickLabelAppearanceY;
  }

  public Appearance getTickLabelAppearanceZ() {
    return tickLabelAppearanceZ;
  }

  public Appearance getAxisAppearanceX() {
    return axisAppearanceX;
  }

  public Appearance getAxisAppearanceY() {
    return axisAppearanceY;
  }

  public Appearance getAxisAppearanceZ() {
    return axisAppearanceZ;
  }

  public Appearance getPlatesAppearance() {
    return platesAppearance;
  }

}
