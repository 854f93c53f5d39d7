/*
 * Serializable pair of a public BigDecimal value and the Color3f colour attached to it.
 */
package soltevan.grapher.math;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.vecmath.Color3f;

public class ColorGradient implements Serializable {
  private static final long serialVersionUID = 1L;
  public BigDecimal value;
  public Color3f color;
}
