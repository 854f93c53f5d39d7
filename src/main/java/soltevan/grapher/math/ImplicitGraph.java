package soltevan.grapher.math;

import java.math.BigDecimal;
import java.util.ArrayList;

import soltevan.calculator.math.BigMath;
import soltevan.calculator.math.Evaluator;
import soltevan.calculator.math.MathExpression;
import soltevan.calculator.math.MathLib;
import soltevan.calculator.math.NAResultException;
import soltevan.grapher.MainPanel;

/** Plots where an expression is 0: line segments (marching squares) in 2D, triangles (marching tetrahedra) in 3D. */
public class ImplicitGraph {
	/** The 6 tetrahedra of a cube, all around its diagonal from corner 0 to corner 7 (corner bits: x=1, y=2, z=4). */
	private static final int[][] TETRAHEDRA = { { 0, 1, 3, 7 }, { 0, 3, 2, 7 }, { 0, 2, 6, 7 }, { 0, 6, 4, 7 }, { 0, 4, 5, 7 }, { 0, 5, 1, 7 } };

	/** @return every two rows one line segment where the expression is 0 */
	public static ArrayList<BigDecimal[]> plotImplicit2D(MathExpression e, DrawAttributes d, float from0, float to0, float from1, float to1) {
		ArrayList<BigDecimal[]> rows = new ArrayList<BigDecimal[]>();
		int n = cells(d);
		double[] from = { from0, from1 }, step = { (to0 - from0) / (double) n, (to1 - from1) / (double) n };
		double[][][] v = sample(e, d, n, from, step, 0);
		int first = d.isPolar() && d.is2D() ? 2 : Graph.ROW_INDEX_X;// contour lines of a 3D graph are read as x,y
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				BigMath.checkThread();
				double a = v[i][j][0], b = v[i + 1][j][0], c = v[i + 1][j + 1][0], f = v[i][j + 1][0];
				if (Double.isNaN(a + b + c + f)) {
					continue;
				}
				// crossings on the edges bottom, right, top, left
				double[][] p = { cross(i, j, a, i + 1, j, b), cross(i + 1, j, b, i + 1, j + 1, c), cross(i, j + 1, f, i + 1, j + 1, c), cross(i, j, a, i, j + 1, f) };
				int[] order = { 0, 1, 2, 3 };
				if (p[0] != null && p[1] != null && p[2] != null && p[3] != null && (a + b + c + f > 0) != (a > 0)) {
					order = new int[] { 0, 3, 1, 2 };// the centre joins corner b to corner f: cut off corners a and c
				}
				int k = -1;
				for (int o : order) {
					if (p[o] == null) {
						continue;
					}
					if (k < 0) {
						k = o;
						continue;
					}
					rows.add(row(p[k], from, step, first));
					rows.add(row(p[o], from, step, first));
					k = -1;
				}
			}
		}
		return rows;
	}

	/** @return every three rows one triangle where the expression is 0 */
	public static ArrayList<BigDecimal[]> plotImplicit3D(MathExpression e, DrawAttributes d, float from0, float to0, float from1, float to1, float from2, float to2) {
		ArrayList<BigDecimal[]> rows = new ArrayList<BigDecimal[]>();
		int n = cells(d);
		double[] from = { from0, from1, from2 }, step = { (to0 - from0) / (double) n, (to1 - from1) / (double) n, (to2 - from2) / (double) n };
		double[][][] v = sample(e, d, n, from, step, n);
		int first = d.isPolar() ? 2 : Graph.ROW_INDEX_X;
		double[][] corner = new double[8][4];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				BigMath.checkThread();
				for (int k = 0; k < n; k++) {
					for (int c = 0; c < 8; c++) {
						corner[c][0] = i + (c & 1);
						corner[c][1] = j + (c >> 1 & 1);
						corner[c][2] = k + (c >> 2);
						corner[c][3] = v[(int) corner[c][0]][(int) corner[c][1]][(int) corner[c][2]];
					}
					for (int[] t : TETRAHEDRA) {
						tetrahedron(rows, corner[t[0]], corner[t[1]], corner[t[2]], corner[t[3]], from, step, first);
					}
				}
			}
		}
		return rows;
	}

	/** Cells along each axis: the resolution for each of ten divisions, as the default axis has. */
	private static int cells(DrawAttributes d) {
		return Math.max(1, (int) Math.ceil(d.getResolution().doubleValue() * 10));
	}

	/** Values at the grid points, NaN where the expression is undefined. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static double[][][] sample(MathExpression e, DrawAttributes d, int n, double[] from, double[] step, int nz) {
		Evaluator eval = Evaluator.getInstance();
		MathLib math = eval.getMath();
		String[] variables = d.getParamVariables();
		double[][][] v = new double[n + 1][n + 1][nz + 1];
		MainPanel.getInstance().initProgressBar(true, "Plotting...", (n + 1) * (n + 1) * (nz + 1));
		for (int i = 0; i <= n; i++) {
			eval.getVarTable().put(variables[0], math.createNumber(BigDecimal.valueOf(from[0] + i * step[0])));
			for (int j = 0; j <= n; j++) {
				eval.getVarTable().put(variables[1], math.createNumber(BigDecimal.valueOf(from[1] + j * step[1])));
				for (int k = 0; k <= nz; k++) {
					BigMath.checkThread();
					MainPanel.getInstance().progress();
					if (nz > 0) {
						eval.getVarTable().put(variables[2], math.createNumber(BigDecimal.valueOf(from[2] + k * step[2])));
					}
					try {
						v[i][j][k] = math.toBigDecimal(eval.evaluate(e, false)).doubleValue();
					} catch (NAResultException | ArithmeticException | NumberFormatException ex) {
						v[i][j][k] = Double.NaN;
					}
				}
			}
		}
		return v;
	}

	/** The point between two grid points where the value changes sign, in grid units; null if it doesn't. */
	private static double[] cross(double i1, double j1, double a, double i2, double j2, double b) {
		if (a > 0 == b > 0) {
			return null;
		}
		double t = a / (a - b);
		return new double[] { i1 + t * (i2 - i1), j1 + t * (j2 - j1), 0 };
	}

	/** Adds the triangles cutting a tetrahedron of corners {i, j, k, value}. */
	private static void tetrahedron(ArrayList<BigDecimal[]> rows, double[] c0, double[] c1, double[] c2, double[] c3, double[] from, double[] step, int first) {
		double[][] in = new double[4][], out = new double[4][];
		int nIn = 0, nOut = 0;
		for (double[] c : new double[][] { c0, c1, c2, c3 }) {
			if (Double.isNaN(c[3])) {
				return;
			}
			if (c[3] > 0) {
				in[nIn++] = c;
			} else {
				out[nOut++] = c;
			}
		}
		if (nIn == 0 || nOut == 0) {
			return;
		}
		// the crossing points of the edges from each positive corner to each other corner, in order around the cut
		double[][] p = new double[nIn * nOut][];
		for (int a = 0, m = 0; a < nIn; a++) {
			for (int b = 0; b < nOut; b++) {
				p[m++] = point(in[a], out[nIn == 2 && a == 1 ? 1 - b : b]);
			}
		}
		// the triangles face the positive side
		double[] up = new double[3];
		for (int x = 0; x < 3; x++) {
			up[x] = in[0][x] - out[0][x];
		}
		addTriangle(rows, p[0], p[1], p[2], up, from, step, first);
		if (p.length == 4) {
			addTriangle(rows, p[0], p[2], p[3], up, from, step, first);
		}
	}

	private static double[] point(double[] a, double[] b) {
		double t = a[3] / (a[3] - b[3]);
		return new double[] { a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1]), a[2] + t * (b[2] - a[2]) };
	}

	private static void addTriangle(ArrayList<BigDecimal[]> rows, double[] a, double[] b, double[] c, double[] up, double[] from, double[] step, int first) {
		double[] u = { b[0] - a[0], b[1] - a[1], b[2] - a[2] }, w = { c[0] - a[0], c[1] - a[1], c[2] - a[2] };
		double dot = (u[1] * w[2] - u[2] * w[1]) * up[0] + (u[2] * w[0] - u[0] * w[2]) * up[1] + (u[0] * w[1] - u[1] * w[0]) * up[2];
		rows.add(row(a, from, step, first));
		rows.add(row(dot > 0 ? b : c, from, step, first));
		rows.add(row(dot > 0 ? c : b, from, step, first));
	}

	/** A row of the graph's coordinates for a point in grid units. */
	private static BigDecimal[] row(double[] p, double[] from, double[] step, int first) {
		BigDecimal[] row = Graph.newRow();
		for (int x = 0; x < from.length; x++) {
			row[first + x] = BigDecimal.valueOf(from[x] + p[x] * step[x]);
		}
		return row;
	}
}
