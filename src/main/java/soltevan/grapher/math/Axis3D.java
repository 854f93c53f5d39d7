/*
 * Builds the Java 3D scene branch for a three-dimensional plot's axes. There is a surround frame
 * anchored at the box corner and a center frame crossing where each range holds zero, each with
 * grid lines, tick labels, arrows and translucent plates. draw computes the box half-sizes and the
 * center point, then passes them to the part builders. Each builder returns a BranchGroup, and
 * draw collects them under one detachable group attached to root. The shared field axisAppear is
 * reassigned before each frame is built and the helpers read it, so it must be set first. Grid
 * vertices go through GridGeom, which fills a fixed-size LineArray in order.
 */
package soltevan.grapher.math;

import java.math.BigDecimal;
import java.math.MathContext;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Vector3f;

import soltevan.calculator.util.Config;

public class Axis3D extends Axis {

	public Axis3D() {
		super(new AxisAttributes(true));
	}

	@Override
	public void draw() {
		super.draw();
		
		BranchGroup bg = new BranchGroup();
		// ALLOW_DETACH lets the whole axis group be removed from a live scene later as one unit.
		bg.setCapability(BranchGroup.ALLOW_DETACH);
		float w = axisAtt.getAxisLengthX().floatValue(), h = axisAtt.getAxisLengthY().floatValue(), d = axisAtt.getAxisLengthZ().floatValue();
		// Axis lengths are full spans, and halving them gives a box from -w..w, -h..h, -d..d
		// centered on the origin.
		w /= 2;
		h /= 2;
		d /= 2;
		// These stay zero when there is no center axis, so surround plates are then split at the
		// box center.
		float cx = 0, cy = 0, cz = 0;
		
		if (axisAtt.isSurroundAxis()) {
			// axisAppear must be assigned before calling draw(...), because that helper and its
			// callees read the field rather than an argument.
			axisAppear = axisAtt.getSurroundAxisAppearance();
			updateAppearance(axisAppear);
			// The surround frame takes the box corner (-w, -h, -d) as its origin, so its axes run
			// along the box edges.
			bg.addChild(draw(1, w, h, d, -w, -h, -d, axisAppear.isShowGrids(),
					axisAppear.isShowTickGrids(), axisAppear.isShowPlates(),axisAppear.isShowGridsX(),axisAppear.isShowGridsY(),axisAppear.isShowGridsZ(), gridAppearance));
		}
		if (axisAtt.isCenterAxis()) {
			axisAppear = axisAtt.getCenterAxisAppearance();
			updateAppearance(axisAppear);
			MathContext mc = Config.getInstance().getMathContext();
			// relative position of zero on each axis, mapped to [-1, 1]
			float zs[] = new float[3];
			for (int i = 0; i < 3; i++) {
				// A range entirely above zero clamps the origin to the low end (0), and one
				// entirely below zero clamps it to the high end (1). Otherwise the fraction is (0
				// - from) / (to - from).
				if (axisAtt.getFrom(i).compareTo(BigDecimal.ZERO) > 0)
					zs[i] = 0;
				else if (axisAtt.getTo(i).compareTo(BigDecimal.ZERO) < 0)
					zs[i] = 1;
				else
					zs[i] = BigDecimal.ZERO.subtract(axisAtt.getFrom(i)).divide(
							axisAtt.getTo(i).subtract(axisAtt.getFrom(i)), mc).floatValue();
				// Maps [0,1] to [-1,1]. For example, from -2 to 6 gives 2/8 = 0.25, then -0.5, so
				// cx = -0.5w.
				zs[i] = (zs[i] - 0.5f) * 2;
			}
			cx = zs[0] * w;
			cy = zs[1] * h;
			cz = zs[2] * d;
			bg.addChild(draw(2, w, h, d, cx, cy, cz, axisAppear.isShowGrids(),
					axisAppear.isShowTickGrids(), axisAppear.isShowPlates(),axisAppear.isShowGridsX(),axisAppear.isShowGridsY(),axisAppear.isShowGridsZ(), gridAppearance));
		}
		// Center plates lie at the center point and are also split into quadrants there.
		if (axisAtt.isCenterAxis() && axisAtt.getCenterAxisAppearance().isShowPlates()) {
			axisAppear = axisAtt.getCenterAxisAppearance();
			bg.addChild(makePlates(w, h, d, cx, cy, cz, cx, cy, cz,
					axisAppear.isShowPlateX(), axisAppear.isShowPlateY(), axisAppear.isShowPlateZ(), platesAppearance));
		}
		if (axisAtt.isSurroundAxis() && axisAtt.getSurroundAxisAppearance().isShowPlates()) {
			axisAppear = axisAtt.getSurroundAxisAppearance();
			// Surround plates lie on the negative box faces but are divided into quadrants at the
			// center point.
			bg.addChild(makePlates(w, h, d, -w, -h, -d, cx, cy, cz,
					axisAppear.isShowPlateX(), axisAppear.isShowPlateY(), axisAppear.isShowPlateZ(), platesAppearance));
		}
		root.addChild(bg);
	}

	/**
	 * Assembles one frame from tick labels, grids and axis arrows, each only when its flag is on.
	 * The label and axis flags come from the current axisAppear.
	 */
	private BranchGroup draw(int axisType, float w, float h, float d, float cx, float cy, float cz, boolean showGrid,
			boolean showTickGrids, boolean showPlates, boolean showGridsX, boolean showGridsY, boolean showGridsZ, 
			Appearance gridAppearance) {
		BranchGroup bg = new BranchGroup();
		if (axisAppear.isShowTickLabels()) {
			bg.addChild(makeTickLabels(w, h, d, cx, cy, cz));
		}
		if (showGrid)
			bg.addChild(makeGrids(w, h, d, cx, cy, cz, showTickGrids, showGridsX,showGridsY,showGridsZ, gridAppearance));
		if (axisAppear.isShowAxis()) {
			bg.addChild(makeAxis(w, h, d, cx, cy, cz));
		}
		return bg;
	}

	
	protected BranchGroup makeGrids(float w, float h, float d, float cx, float cy, float cz, boolean showTickGrids, 
			boolean showGridsX, boolean showGridsY, boolean showGridsZ, Appearance gridAppearance) {
		BranchGroup bg = new BranchGroup();
		// The vertex budget is 30 spare plus four per division on each axis: two line ends, with
		// each division line appearing in two grid planes. For example, 10 divisions per axis
		// gives 150.
		int vCount = 30;
		vCount += 4 * (int) (axisAtt.getTotalDivisionsX().floatValue() + axisAtt.getTotalDivisionsY().floatValue() + axisAtt.getTotalDivisionsZ().floatValue());
		GridGeom tickGridsXGeom = null, tickGridsYGeom = null, tickGridsZGeom = null;
		if (showTickGrids) {
			int subCount = 8;
			// Each tick geometry gets 8 spare vertices plus four per tick line, that is, divisions
			// divided by the step. For example, 10 divisions with step 2 gives 28.
			subCount += 4 * (int) (axisAtt.getTotalDivisionsX().floatValue()) / step[0];
			// Java 3D's LineArray rejects an odd vertex count, since vertices pair into segments.
			if (subCount % 2 != 0)
				subCount++;
			// Vertices moved to tick geometry come out of the plain grid budget. With the numbers
			// above, 150 - 3 * 28 = 66.
			vCount -= subCount;
			tickGridsXGeom = new GridGeom(new LineArray(subCount, GeometryArray.COORDINATES));
			subCount = 8;
			subCount += 4 * (int) (axisAtt.getTotalDivisionsY().floatValue() / step[1]);
			if (subCount % 2 != 0)
				subCount++;
			vCount -= subCount;
			tickGridsYGeom = new GridGeom(new LineArray(subCount, GeometryArray.COORDINATES));
			subCount = 8;
			subCount += 4 * (int) (axisAtt.getTotalDivisionsZ().floatValue() / step[2]);
			if (subCount % 2 != 0)
				subCount++;
			vCount -= subCount;
			tickGridsZGeom = new GridGeom(new LineArray(subCount, GeometryArray.COORDINATES));
		}
		GridGeom gridsGeom = null;
		if (vCount != 0)
			gridsGeom = new GridGeom(new LineArray(vCount, GeometryArray.COORDINATES));
		// Grid in the plane z = cz: lines along y at each x division, then lines along x at each y
		// division.
		if(showGridsZ) {
			int current = 0;
			float step_x = axisAtt.getDivisionLengthX().floatValue();
			int step = this.step[0];
			GridGeom tickGridsGeom = tickGridsXGeom;
			// The half-step slack keeps the last line at +w despite float rounding in the
			// accumulated x.
			for (float x = -w; x <= w + step_x / 2; x += step_x) {
				// skip the grid line lying on the drawn axis
				if (axisAppear.isShowAxis() && equal(x, cx)) {
	
				} else {
					GridGeom ggeom = gridsGeom;
					// current counts every division, skipped ones included, so the tick test stays
					// aligned with the axis positions.
					if (isGridTickColor(current, step, showTickGrids))
						ggeom = tickGridsGeom;
					ggeom.add(x, -h, cz);
					ggeom.add(x, h, cz);
				}
				current++;
			}
			current = 0;
			float step_y = axisAtt.getDivisionLengthY().floatValue(); 
			step = this.step[1];
			tickGridsGeom = tickGridsYGeom;
			for (float y = -h; y <= h + step_y / 2; y += step_y) {
				if (axisAppear.isShowAxis() && equal(y, cy)) {
	
				} else {
					GridGeom ggeom = gridsGeom;
					if (isGridTickColor(current, step, showTickGrids))
						ggeom = tickGridsGeom;
					ggeom.add(-w, y, cz);
					ggeom.add(w, y, cz);
				}
				current++;
			}
		}
		// Grid in the plane y = cy: lines along z at each x division and lines along x at each z
		// division.
		if(showGridsY) {
			int current = 0;
			float step_x = axisAtt.getDivisionLengthX().floatValue(); 
			int step = this.step[0];
			GridGeom tickGridsGeom = tickGridsXGeom; 
			for (float x = -w; x <= w + step_x / 2; x += step_x) {
				if (axisAppear.isShowAxis() && equal(x, cx)) {
	
				} else {
					GridGeom ggeom = gridsGeom;
					if (isGridTickColor(current, step, showTickGrids))
						ggeom = tickGridsGeom;
					ggeom.add(x, cy, -d);
					ggeom.add(x, cy, d);
				}
				current++;
			}
			current = 0;
			float step_z = axisAtt.getDivisionLengthZ().floatValue(); 
			step = this.step[2];
			tickGridsGeom = tickGridsZGeom; 
			for (float z = -d; z <= d + step_z / 2; z += step_z) {
				if (axisAppear.isShowAxis() && equal(z, cz)) {
	
				} else {
					GridGeom ggeom = gridsGeom;
					if (isGridTickColor(current, step, showTickGrids))
						ggeom = tickGridsGeom;
					ggeom.add(-w, cy, z);
					ggeom.add(w, cy, z);
				}
				current++;
			}
		}
		// Grid in the plane x = cx: lines along z at each y division and lines along y at each z
		// division.
		if(showGridsX) {
			int current = 0;
			float step_y = axisAtt.getDivisionLengthY().floatValue();
			int step = this.step[1];
			GridGeom tickGridsGeom = tickGridsYGeom;
			for (float y = -h; y <= h + step_y / 2; y += step_y) {
				if (axisAppear.isShowAxis() && equal(y, cy)) {
	
				} else {
					GridGeom ggeom = gridsGeom;
					if (isGridTickColor(current, step, showTickGrids))
						ggeom = tickGridsGeom;
					ggeom.add(cx, y, -d);
					ggeom.add(cx, y, d);
				}
				current++;
			}
			current = 0;
			float step_z = axisAtt.getDivisionLengthZ().floatValue();
			step = this.step[2];
			tickGridsGeom = tickGridsZGeom;
			for (float z = -d; z <= d + step_z / 2; z += step_z) {
				if (axisAppear.isShowAxis() && equal(z, cz)) {
	
				} else {
					GridGeom ggeom = gridsGeom;
					if (isGridTickColor(current, step, showTickGrids))
						ggeom = tickGridsGeom;
					ggeom.add(cx, -h, z);
					ggeom.add(cx, h, z);
				}
				current++;
			}
		}
		bg.addChild(new Shape3D(gridsGeom.geom, gridAppearance));
		if (showTickGrids) {
			// Each tick grid gets a fresh Appearance that carries only its axis's coloring, so it
			// matches that axis's arrow color.
			Appearance ap = new Appearance();
			ap.setColoringAttributes(axisAppearanceX.getColoringAttributes());
			bg.addChild(new Shape3D(tickGridsXGeom.geom, ap));
			ap = new Appearance();
			ap.setColoringAttributes(axisAppearanceY.getColoringAttributes());
			bg.addChild(new Shape3D(tickGridsYGeom.geom, ap));
			ap = new Appearance();
			ap.setColoringAttributes(axisAppearanceZ.getColoringAttributes());
			bg.addChild(new Shape3D(tickGridsZGeom.geom, ap));
		}
		return bg;
	}

	/**
	 * X and Y labels start at the lower-left corner of the z = cz plane, and Z labels start at x =
	 * cx along the bottom edge.
	 */
	protected BranchGroup makeTickLabels(float w, float h, float d, float cx, float cy, float cz) {
		BranchGroup bg = new BranchGroup();
		bg.addChild(makeTickLabelsForAxis(0, w, new Vector3f(-w, -h, cz), tickLabelAppearanceX, true));
		bg.addChild(makeTickLabelsForAxis(1, h, new Vector3f(-w, -h, cz), tickLabelAppearanceY, true));
		bg.addChild(makeTickLabelsForAxis(2, d, new Vector3f(cx, -h, -d), tickLabelAppearanceZ, true));
		return bg;
	}
	
	/**
	 * Adds one arrow and one text label per axis. A single Transform3D is reused, with its
	 * translation and rotation changed between arrows.
	 */
	protected BranchGroup makeAxis(float w, float h, float d, float cx, float cy, float cz) {
		BranchGroup bg = new BranchGroup();
		Transform3D t3 = new Transform3D();
		Appearance ap = axisAppearanceY;
		TransformGroup tg = makeArrow(h, ap);
		// The Y arrow has no rotation and starts at the bottom of the box, at the center's x and
		// z.
		t3.setTranslation(newVector3f(cx, -h, cz));
		// setTransform copies t3, so later changes to t3 do not move this arrow.
		tg.setTransform(t3);
		bg.addChild(tg);
		bg.addChild(makeText(11, 1, axisAtt.getLabelY(), ap,
				newVector3f(cx, h + 1.3f, cz), true, false, true, false, true));
		ap = axisAppearanceZ;
		tg = makeArrow(d, ap);
		t3.setTranslation(newVector3f(cx, cy, -d));
		// A rotation of about +90° around x turns +y into +z. setRotation leaves the translation
		// set just above in place.
		t3.setRotation(new AxisAngle4f(1, 0, 0, 1.57f));
		tg.setTransform(t3);
		bg.addChild(tg);
		bg.addChild(makeText(21, 0, axisAtt.getLabelZ(), ap,
				newVector3f(cx, cy, d+1.5f), true,false, false, true, false));
		ap = axisAppearanceX;
		tg = makeArrow(w, ap);
		t3.setTranslation(newVector3f(-w, cy, cz));
		// A rotation of about -90° around z turns +y into +x, and it replaces the earlier x
		// rotation.
		t3.setRotation(new AxisAngle4f(0, 0, 1, -1.57f));
		tg.setTransform(t3);
		bg.addChild(tg);
		bg.addChild(makeText(1, 1, axisAtt.getLabelX(), ap,
				newVector3f(w + 1.3f, cy, cz), true,true, false, false, false));
		
		return bg;
	}
	
	/**
	 * Places up to three plates at the coordinates cx, cy, cz, each divided into quadrants at the
	 * split point rx, ry, rz.
	 */
	private BranchGroup makePlates(float w, float h, float d, float cx, float cy, float cz, float rx, float ry,
			float rz, boolean showPlateX, boolean showPlateY, boolean showPlateZ, Appearance appearance) {
		BranchGroup bg = new BranchGroup();
		if (showPlateZ) {
			bg.addChild(makeTransparentPlates(w, h, rx, ry, cz, appearance));
		}
		if (showPlateY) {
			// The plate is built in local xy with extent w by d at local z = cy. rotX(-π/2) maps
			// (x, y, cy) to (x, cy, -y), so local y becomes world -z, and the split is passed as
			// -rz to land at world z = rz.
			BranchGroup bg1 = makeTransparentPlates(w, d, rx, -rz, cy, appearance);
			Transform3D t3 = new Transform3D();
			t3.rotX(-Math.PI / 2);
			TransformGroup tg0 = new TransformGroup(t3);
			tg0.addChild(bg1);
			bg.addChild(tg0);
		}
		if (showPlateX) {
			// rotY(π/2) maps (x, y, cx) to (cx, y, -x), so the local width is the depth d and the
			// split is again -rz.
			BranchGroup bg1 = makeTransparentPlates(d, h, -rz, ry, cx, appearance);
			Transform3D t3 = new Transform3D();
			t3.rotY(Math.PI / 2);
			TransformGroup tg0 = new TransformGroup(t3);
			tg0.addChild(bg1);
			bg.addChild(tg0);
		}
		return bg;
	}

	/**
	 * Cuts the rectangle [-w,w]×[-h,h] at (rx, ry) into up to four quads. wp and wn are the widths
	 * left and right of the cut, and hp and hn are the heights below and above it. Zero-size quads
	 * are skipped: for example, w = 5 and rx = -5 give wp = 0, leaving only the two right quads of
	 * width 10.
	 */
	private BranchGroup makeTransparentPlates(float w, float h, float rx, float ry, float z, Appearance appearance) {
		BranchGroup bg = new BranchGroup();
		float wp = rx + w, hp = ry + h;
		if (!equal(wp, 0) && !equal(hp, 0)) {
			bg.addChild(makeTransparentPlate(-w, -h, wp, hp, z, appearance));
		}
		float hn = h - ry;
		if (!equal(wp, 0) && !equal(hn, 0)) {
			bg.addChild(makeTransparentPlate(-w, ry, wp, hn, z, appearance));
		}
		float wn = w - rx;
		if (!equal(wn, 0) && !equal(hp, 0)) {
			bg.addChild(makeTransparentPlate(rx, -h, wn, hp, z, appearance));
		}
		if (!equal(wn, 0) && !equal(hn, 0)) {
			bg.addChild(makeTransparentPlate(rx, ry, wn, hn, z, appearance));
		}
		return bg;
	}

	/**
	 * Builds one quad whose corners run counterclockwise as seen from +z, matching the +z normal
	 * on each vertex. The nested loops form a single 1×1 cell covering the full size.
	 */
	private BranchGroup makeTransparentPlate(float x, float y, float w, float h, float z, Appearance appearance) {
		BranchGroup bg = new BranchGroup();
		Vector3f normal = new Vector3f(0, 0, 1);
		float px = x, py = y, pw = w / 1, ph = h / 1;
		for (int i = 0; i < 1; i++) {
			for (int j = 0; j < 1; j++) {
				QuadArray qa = new QuadArray(4, GeometryArray.COORDINATES | GeometryArray.NORMALS);
				int current = 0;
				float xx = px + i * pw, yy = py + j * ph;
				qa.setCoordinate(current++, newPoint3f(xx, yy, z));
				qa.setNormal(current - 1, normal);
				qa.setCoordinate(current++, newPoint3f(xx + pw, yy, z));
				qa.setNormal(current - 1, normal);
				qa.setCoordinate(current++, newPoint3f(xx + pw, yy + ph, z));
				qa.setNormal(current - 1, normal);
				qa.setCoordinate(current++, newPoint3f(xx, yy + ph, z));
				qa.setNormal(current - 1, normal);
				bg.addChild(new Shape3D(qa, appearance));
			}
		}
		return bg;
	}
	
	/**
	 * Writes vertices into a fixed-capacity GeometryArray in order. Calls beyond the capacity are
	 * dropped instead of throwing, so an undersized budget truncates lines rather than failing.
	 */
	private class GridGeom {
		GeometryArray geom;
		int index = 0;
		final int vCount;

		public GridGeom(GeometryArray geom) {
			this.geom = geom;
			vCount = geom.getVertexCount();
		}

		public void add(float x, float y, float z) {
			if (index < vCount)
				geom.setCoordinate(index++, newPoint3f(x, y, z));
		}
	}
}
