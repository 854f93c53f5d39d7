package soltevan.grapher.math;

import java.math.BigDecimal;
import java.util.ArrayList;

import soltevan.calculator.math.MathExpression;

public class ImplicitGraph {
	public static ArrayList<BigDecimal[]> plotImplicit2D(MathExpression e, DrawAttributes d, float a, float b, float c, float f) { return new ArrayList<>(); }
	public static ArrayList<BigDecimal[]> plotImplicit3D(MathExpression e, DrawAttributes d, float a, float b, float c, float f, float g, float h) { return new ArrayList<>(); }
}
