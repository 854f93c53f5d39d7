package soltevan.grapher.math;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;

import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

import soltevan.calculator.util.Config;

/**
 * Stores the ranges, divisions, lengths and appearances of the X, Y and Z axes.
 */
public class AxisAttributes implements Cloneable, Serializable {

  private static final long serialVersionUID = 1L;

  public static final int ADJUST_AXIS = 1;
  public static final int ADJUST_DIV = 2;
  public static final int ADJUST_UNIT = 3;

  /** size = 3 [ X Y Z ] */
  private BigDecimal[] from = {new BigDecimal("-5"), new BigDecimal("-5"), new BigDecimal("-5")};
  /** size = 3 [ X Y Z ] */
  private BigDecimal[] to = {new BigDecimal("5"), new BigDecimal("5"), new BigDecimal("5")};
  /** size = 3 [ X Y Z ] */
  private BigDecimal[] unit = {BigDecimal.ONE, BigDecimal.ONE, BigDecimal.ONE};
  /** size = 3 [ X Y Z ] */
  private BigDecimal[] divisionLength = {BigDecimal.ONE, BigDecimal.ONE, BigDecimal.ONE};
  /** size = 3 [ X Y Z ] */
  private BigDecimal[] axisLength = {BigDecimal.TEN, BigDecimal.TEN, BigDecimal.TEN};

  /** total divisions = (to-from)/unit */
  private BigDecimal[] div = {BigDecimal.TEN, BigDecimal.TEN, BigDecimal.TEN};

  /** contains all outside axises */
  private AxisAppearance surroundAxisAppearance = new AxisAppearance();

  /** contains the center axises */
  private AxisAppearance centerAxisAppearance = new AxisAppearance();

  private float zoom = 1.0f;

  private Color3f backgroundColor = new Color3f(0.0f, 0.0f, 0f);

  private boolean surroundAxis = true;

  private boolean centerAxis = false;

  private transient Background background;

  /** The label for the X axis */
  private String labelX;
  /** The label for the y axis */
  private String labelY;
  /** The label for the z axis */
  private String labelZ;

  /** The font size, 0 means the default */
  private int fontSize;

  /**
   * Divisor for the midpoint of an axis range in toAxisCoord.
   */
  private final BigDecimal TWO = new BigDecimal("2");

  /**
   * true keeps the defaults (surrounding axes on, centre axes off). false swaps the two.
   */
  public AxisAttributes(boolean surround) {
    if (!surround) {
      setSurroundAxis(false);
      setCenterAxis(true);
    }
    initAppearance();
  }

  /**
   * Must run again after deserialization, because the Background and both sets of appearances are
   * transient.
   */
  public void initAppearance() {
    surroundAxisAppearance.initAppearance();
    centerAxisAppearance.initAppearance();

    background = new Background(backgroundColor);
    background.setCapability(Background.ALLOW_COLOR_WRITE);
    // A bounding sphere of radius Double.MAX_VALUE makes the background apply wherever the viewer
    // is.
    background.setApplicationBounds(new BoundingSphere(new Point3d(0d, 0d, 0d), Double.MAX_VALUE));
  }

  /**
   * Returns the axis length of the axis at position i. i=0 is x-axis, i=1 is y-axis, i=2 is z-axis
   */
  public BigDecimal getAxisLength(int i) {
    // i must be 0, 1 or 2. Any other index throws ArrayIndexOutOfBoundsException.
    return axisLength[i];
  }

  public BigDecimal getAxisLengthX() {
    return axisLength[0];
  }

  public BigDecimal getAxisLengthY() {
    return axisLength[1];
  }

  public BigDecimal getAxisLengthZ() {
    return axisLength[2];
  }

  /*
   * Getters
   */

  public BigDecimal getDivisionLengthX() {
    return divisionLength[0];
  }

  public BigDecimal getDivisionLengthY() {
    return divisionLength[1];
  }

  public BigDecimal getDivisionLengthZ() {
    return divisionLength[2];
  }

  public BigDecimal getDivisionLength(final int i) {
    return divisionLength[i];
  }

  public BigDecimal getFrom(final int i) {
    return from[i];
  }

  public BigDecimal getFromX() {
    return from[0];
  }

  public BigDecimal getFromY() {
    return from[1];
  }

  public BigDecimal getFromZ() {
    return from[2];
  }

  public BigDecimal getTotalDivisionsX() {
    return getTotalDivisions(0);
  }

  public BigDecimal getTotalDivisionsY() {
    return getTotalDivisions(1);
  }

  public BigDecimal getTotalDivisionsZ() {
    return getTotalDivisions(2);
  }

  public BigDecimal getTotalDivisions(final int i) {
    return div[i];
  }

  public BigDecimal getTo(final int i) {
    return to[i];
  }

  public BigDecimal getToX() {
    return to[0];
  }

  public BigDecimal getToY() {
    return to[1];
  }

  public BigDecimal getToZ() {
    return to[2];
  }

  public BigDecimal getUnitX() {
    return unit[0];
  }

  public BigDecimal getUnitY() {
    return unit[1];
  }

  public BigDecimal getUnitZ() {
    return unit[2];
  }

  public BigDecimal getUnit(final int i) {
    return unit[i];
  }

  public float getZoom() {
    return zoom;
  }

  /**
   * Sets the axis length of the X axis
   * 
   * @param axisLength
   */
  public void setAxisLengthX(final BigDecimal axisLength) {
    setAxisLength(0, axisLength);
  }

  public void setAxisLengthY(final BigDecimal axisLength) {
    setAxisLength(1, axisLength);
  }

  public void setAxisLengthZ(final BigDecimal axisLength) {
    setAxisLength(2, axisLength);
  }

  /**
   * Keeps divisionLength = axisLength / div. For example, axisLength 20 with 10 divisions gives
   * divisionLength 2. Zero divisions throws ArithmeticException.
   */
  public void setAxisLength(int index, final BigDecimal axisLength) {
    this.axisLength[index] = axisLength;
    this.divisionLength[index] = this.axisLength[index].divide(getTotalDivisions(index),
        Config.getInstance().getMathContext());
  }

  /*
   * setters
   */

  public void setDivisionLengthX(final BigDecimal divisionLength) {
    // Only this value changes. axisLength is not recomputed, so axisLength = divisionLength * div
    // may no longer hold.
    this.divisionLength[0] = divisionLength;
  }

  public void setDivisionLengthY(final BigDecimal divisionLength) {
    this.divisionLength[1] = divisionLength;
  }

  public void setDivisionLengthZ(final BigDecimal divisionLength) {
    this.divisionLength[2] = divisionLength;
  }

  /**
   * Sets a new start of the axis at position i.
   * 
   * @param from
   */
  public void setFrom(final int i, final BigDecimal from, final boolean keepAxisLength,
      final boolean keepDivisions) {
    this.from[i] = from;
    updateDivAndAxis(i, keepAxisLength, keepDivisions);
  }

  /**
   * Sets the total divisions and recalculates the unit. If keepAxisLength is true the division
   * length is changed, else the axis length.
   * 
   * @param div
   * @param keepAxisLength
   */
  public void setTotalDivisionsX(final BigDecimal div, boolean keepAxisLength) {
    setTotalDivisions(0, div, keepAxisLength);
  }

  public void setTotalDivisionsY(final BigDecimal div, boolean keepAxisLength) {
    setTotalDivisions(1, div, keepAxisLength);
  }

  public void setTotalDivisionsZ(final BigDecimal div, boolean keepAxisLength) {
    setTotalDivisions(2, div, keepAxisLength);
  }

  /**
   * Sets the total divisions and recalculates the unit. If keepAxisLength is true the division
   * length is changed, else the axis length.
   * 
   * @param div
   * @param keepAxisLength
   */
  public void setTotalDivisions(int index, final BigDecimal div, boolean keepAxisLength) {
    this.div[index] = div;
    // unit = (to - from) / div. For example, -5..5 with 20 divisions gives unit 0.5.
    unit[index] =
        this.to[index].subtract(this.from[index]).divide(div, Config.getInstance().getMathContext());
    // Either the scene length of the axis stays fixed and each division shrinks or grows, or the
    // division size stays fixed and the axis length follows.
    if (keepAxisLength) {
      divisionLength[index] = this.axisLength[index].divide(div, Config.getInstance().getMathContext());
    } else {
      axisLength[index] = this.divisionLength[index].multiply(div, Config.getInstance().getMathContext());
    }
  }

  /**
   * Sets a new end of the axis at position i.
   * 
   * @param to
   */
  public void setTo(final int i, final BigDecimal to, final boolean keepAxisLength,
      final boolean keepDivisions) {
    this.to[i] = to;
    updateDivAndAxis(i, keepAxisLength, keepDivisions);
  }

  /**
   * Recalculates the total divisions (or the unit when the divisions are kept) and then either the
   * division length or the axis length.
   * 
   * @param keepAxisLength
   * @param keepDivisions
   */
  private void updateDivAndAxis(int i, final boolean keepAxisLength, final boolean keepDivisions) {
    // With keepDivisions, the current count is passed back through setTotalDivisions so the unit
    // is refitted to the new range. For example, to 5 -> 15 with 10 divisions gives unit 2.
    BigDecimal savedDiv = null;
    if (keepDivisions) {
      // save divisions
      savedDiv = this.getTotalDivisions(i);
    }
    if (keepDivisions) {
      this.setTotalDivisions(i, savedDiv, keepAxisLength);
    } else {
      // Without keepDivisions the unit is kept and the count follows. For example, -5..15 with
      // unit 1 gives 20 divisions. A range of 10 with unit 3 gives a fractional 3.333..., rounded
      // by the MathContext.
      div[i] =
          this.to[i].subtract(this.from[i]).divide(unit[i], Config.getInstance().getMathContext());
    }
    // Repeats the step setTotalDivisions already did when divisions are kept, and does it for the
    // first time otherwise. Either way it leaves axisLength = divisionLength * div.
    if (keepAxisLength) {
      this.divisionLength[i] = this.axisLength[i].divide(this.getTotalDivisions(i), Config
          .getInstance().getMathContext());
    } else {
      this.axisLength[i] = this.divisionLength[i].multiply(this.getTotalDivisions(i), Config
          .getInstance().getMathContext());
    }
  }

  public void setUnitX(final BigDecimal unit, boolean keepAxisLength) {
    setUnit(0, unit, keepAxisLength);
  }

  public void setUnitY(final BigDecimal unit, boolean keepAxisLength) {
    setUnit(1, unit, keepAxisLength);
  }

  public void setUnitZ(final BigDecimal unit, boolean keepAxisLength) {
    setUnit(2, unit, keepAxisLength);
  }

  /**
   * Sets the value per division and recalculates the total divisions.
   * 
   * @param unit
   * @param keepAxisLength
   */
  public void setUnit(int index, final BigDecimal unit, final boolean keepAxisLength) {
    this.unit[index] = unit;
    this.updateDivAndAxis(index, keepAxisLength, false);
  }

  public void setZoom(float zoom) {
    this.zoom = zoom;
  }

  public BigDecimal toAxisCoordX(final BigDecimal functionCoDomainPoint) {
    return toAxisCoord(0, functionCoDomainPoint);
  }

  public BigDecimal toAxisCoordY(final BigDecimal functionCoDomainPoint) {
    return toAxisCoord(1, functionCoDomainPoint);
  }

  public BigDecimal toAxisCoordZ(final BigDecimal functionCoDomainPoint) {
    return toAxisCoord(2, functionCoDomainPoint);
  }

  /**
   * Centres the range on the origin and scales into scene units: (p - (to + from) / 2) *
   * divisionLength / unit. For example, 0..10 with unit 1 and divisionLength 1 maps 10 to 5 and 5
   * to 0.
   */
  public BigDecimal toAxisCoord(final int i, final BigDecimal functionCoDomainPoint) {
    final MathContext mathContext = Config.getInstance().getMathContext();
    return functionCoDomainPoint.subtract(this.to[i].add(from[i]).divide(TWO, mathContext))
        .multiply(divisionLength[i], mathContext).divide(unit[i], mathContext);
  }

  public Color3f getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(Color3f backgroundColor) {
    this.backgroundColor = backgroundColor;
    // Needs background from initAppearance. After deserialization it is null until then.
    background.setColor(backgroundColor);
  }

  public boolean isCenterAxis() {
    return centerAxis;
  }

  public void setCenterAxis(boolean centerAxis) {
    this.centerAxis = centerAxis;
  }

  public boolean isSurroundAxis() {
    return surroundAxis;
  }

  public void setSurroundAxis(boolean surroundAxis) {
    this.surroundAxis = surroundAxis;
  }

  public AxisAppearance getSurroundAxisAppearance() {
    return surroundAxisAppearance;
  }

  public AxisAppearance getCenterAxisAppearance() {
    return centerAxisAppearance;
  }

  @Override
  public AxisAttributes clone() {
    try {
      AxisAttributes clone = (AxisAttributes) super.clone();

      clone.surroundAxisAppearance = surroundAxisAppearance.clone();
      clone.centerAxisAppearance = centerAxisAppearance.clone();

      // The arrays are copied so that setters on the clone do not write into this instance's
      // arrays. The BigDecimal elements are immutable and can be shared.
      clone.from = from.clone();
      clone.to = to.clone();
      clone.unit = unit.clone();
      clone.divisionLength = divisionLength.clone();
      clone.axisLength = axisLength.clone();
      clone.div = div.clone();
      clone.backgroundColor = (Color3f) backgroundColor.clone();
      clone.initAppearance(); // a live Background can't be cloned

      return clone;
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return null;
    }
  }

  public Background getBackground() {
    return background;
  }

  public BigDecimal getUnitLength(int i) {
    // Scene length of one function unit, axisLength / (to - from). For example, 10 / (5 - (-5)) =
    // 1. Equal ends throw ArithmeticException.
    return getAxisLength(i).divide(getTo(i).subtract(getFrom(i)), Config.getInstance().getMathContext());
  }

  public void setLabelX(String labelX) {
    // Null throws NullPointerException. A blank label trims to empty, so the getter falls back to
    // "X".
    this.labelX = labelX.trim();
  }

  public String getLabelX() {
    if (labelX == null || labelX.isEmpty()) {
      return "X";
    }

    return labelX;
  }

  public void setLabelY(String labelY) {
    this.labelY = labelY.trim();
  }

  public String getLabelY() {
    if (labelY == null || labelY.isEmpty()) {
      return "Y";
    }

    return labelY;
  }

  public void setLabelZ(String labelZ) {
    this.labelZ = labelZ.trim();
  }

  public String getLabelZ() {
    if (labelZ == null || labelZ.isEmpty()) {
      return "Z";
    }

    return labelZ;
  }

  public void setFontSize(int fontSize) {
    this.fontSize = fontSize;
  }

  public int getFontSize() {
    // Only 0 falls back to 2. Negative sizes are returned as given.
    if (fontSize == 0) {
      return 2;
    }

    return fontSize;
  }

}
