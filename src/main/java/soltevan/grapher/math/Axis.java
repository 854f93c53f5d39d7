package soltevan.grapher.math;

import com.sun.j3d.utils.geometry.Cone;

import java.awt.Font;
import java.math.BigDecimal;

import javax.media.j3d.Appearance;
import javax.media.j3d.Billboard;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Font3D;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Text3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import soltevan.calculator.util.Config;
import soltevan.calculator.util.Util;

/**
 * Axis provides utility methods to create axis lines, ticks, tick labels etc.
 * @see Axis2D
 */
public abstract class Axis {
	protected AxisAttributes axisAtt;
	protected BranchGroup root;
	/** Line pitches of (x,y,z) */
	protected int[] step = new int[3];

	protected AxisAppearance axisAppear;

	protected Appearance gridAppearance = new Appearance();
	protected Appearance tickLabelAppearanceX = new Appearance();
	protected Appearance tickLabelAppearanceY = new Appearance();
	protected Appearance tickLabelAppearanceZ = new Appearance();
	protected Appearance axisAppearanceX = new Appearance();
	protected Appearance axisAppearanceY = new Appearance();
	protected Appearance axisAppearanceZ = new Appearance();
	protected Appearance platesAppearance = new Appearance();

	/**
	 * Replaces every appearance field with those of axisAppear. Call it before building parts so
	 * that labels, grid and arrows use one consistent set.
	 */
	protected void updateAppearance(AxisAppearance axisAppear){
		gridAppearance = axisAppear.getGridAppearance();
		tickLabelAppearanceX = axisAppear.getTickLabelAppearanceX();
		tickLabelAppearanceY = axisAppear.getTickLabelAppearanceY();
		tickLabelAppearanceZ = axisAppear.getTickLabelAppearanceZ();
		axisAppearanceX = axisAppear.getAxisAppearanceX();
		axisAppearanceY = axisAppear.getAxisAppearanceY();
		axisAppearanceZ = axisAppear.getAxisAppearanceZ();
		platesAppearance = axisAppear.getPlatesAppearance();
	}

	/**
	 * The children capabilities let draw() clear and refill root after it is live. ALLOW_DETACH
	 * lets the whole group be removed from its parent.
	 */
	public Axis(AxisAttributes axisAtt){
		this.axisAtt = axisAtt;
		root = new BranchGroup();
		root.setName("Axis");
		root.setCapability(BranchGroup.ALLOW_DETACH);
		root.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		root.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		root.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
	}

	public AxisAttributes getAxisAttributes() { return axisAtt; }
	public void setAxisAttributes(AxisAttributes axisAtt) { this.axisAtt = axisAtt; }
	public BranchGroup getRoot() { return root; }
	public void setRoot(BranchGroup root) {  this.root = root; }

	/**
	 * Gets the color of a grid line. Lines on a tick take the tick color.
	 * @param tick Tick number.
	 * @param step Line pitch.
	 * @param gridAppear The appearance of grid lines.
	 * @param tickAppear The appearance of ticks.
	 * @param isArray If true, the line of tick 0 may also take the tick color.
	 * @param showTickColor If false, the grid color is always used.
	 * @return The color of the grid line.
	 */
	protected Color3f getGridLineColor(int tick, int step, Appearance gridAppear, Appearance tickAppear,
			boolean isArray, boolean showTickColor){
		Color3f c = new Color3f();
		gridAppear.getColoringAttributes().getColor(c);
		// step must be nonzero or the modulo throws; makeTickLabelsForAxis sets step[type] to at
		// least 2. Tick 0 keeps the grid color unless isArray is true.
		if(tick % step == 0  &&  (tick != 0 || isArray)){
			if(showTickColor){
				tickAppear.getColoringAttributes().getColor(c);
			}
		}
		return c;
	}

	protected boolean isGridTickColor(int tick, int step, boolean showTickColors){
		return (showTickColors  &&  (tick % step == 0));
	}

	private Font3D font3D = null;
	/**
	 * Makes a text node.
	 * @param alignMode 2 shifts the text down by its height, 1 by half of it, otherwise it is not shifted.
	 * @param text Text string to be drawn.
	 * @return The TransformGroup holding the text.
	 */
	protected TransformGroup makeText(int type, int alignMode, String text, Appearance appearance,
			Vector3f trans,
			boolean rotX, boolean ofsX, boolean ofsY, boolean keepSize, boolean rotZ){
		// The font is rebuilt only when the configured size changes.
		if(font3D == null || font3D.getFont().getSize() != axisAtt.getFontSize()){
			Font f = new Font("Arial", Font.PLAIN, axisAtt.getFontSize());
			font3D = new Font3D(f, null);
		}
		Text3D text3D = new Text3D(font3D, text);
		text3D.setAlignment(Text3D.ALIGN_CENTER);
		BoundingBox box = new BoundingBox();
		text3D.getBoundingBox(box);
		Point3d upper = new Point3d();
		box.getUpper(upper);
		float factorY;
		if(alignMode == 2) factorY = 1.0f;
		else if(alignMode == 1) factorY = 0.5f;
		else factorY = 0.0f;
		// Shifts the text down by factorY times its height. With alignMode 2 the top edge sits at
		// trans; with 1 the text is centred on it vertically.
		text3D.setPosition(new Point3f(0,-(float)upper.y * factorY, 0));
		Shape3D shp = new Shape3D(text3D, appearance);
		TransformGroup tmp = new TransformGroup();
		// The billboard rewrites this group's transform, so this capability is required.
		tmp.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		tmp.addChild(shp);
		// The text is centred and drawn at scale 0.5, so upper.x equals its displayed width.
		// Shifting by half of that puts the text's edge at trans. trans is modified in place.
		if(ofsX){
			trans.x += 0.5f * (float)upper.x;
		}else if(ofsY){
			trans.y += 0.5f * (float)upper.x;
		}
		Transform3D tr = new Transform3D();
		// rotX turns the text 90 degrees about x; rotZ turns it -90 degrees about z.
		tr.setEuler( new Vector3d(rotX ? 0.5*Math.PI : 0, 0,
				rotZ ? -0.5*Math.PI : 0));
		tr.setTranslation(trans);
		tr.setScale(0.5);
		TransformGroup sc = new TransformGroup(tr);
		sc.addChild(tmp);
		Sheet sheet = GraphManager.getInstance().getSheet("0");
		if(sheet == null  ||  sheet.getAxis() == this){
			// No billboard without a sheet or for the sheet's own axis.
		}else{
			FixedBillboard billboard = new FixedBillboard(tmp);
			billboard.setAlignmentMode(Billboard.ROTATE_ABOUT_POINT);
			billboard.setSchedulingBounds(new BoundingSphere());
			sc.addChild(billboard);
		}
		TextUserData d = new TextUserData();
		d.axis = type;
		// The width is twice upper.x because the text is centred. Both sizes are measured before
		// the 0.5 scale.
		d.width = upper.x * 2;
		d.height = upper.y;
		sc.setUserData(d);
		return sc;
	}

	protected TransformGroup makeArrow(float length, Appearance appear){
		LineArray line1 = new LineArray(2, GeometryArray.COORDINATES);
		line1.setCoordinate(0, new Point3f(0, 0, 0));
		line1.setCoordinate(1, new Point3f(0, length * 2.0f + 1.0f, 0));
		Shape3D shp1 = new Shape3D(line1, appear);
		Cone cone = new Cone(0.3f, 0.5f, Cone.GENERATE_NORMALS, 10, 1, appear);

		Transform3D tr = new Transform3D();
		tr.setTranslation(new Vector3f(0, length * 2.0f + 1.0f, 0));
		TransformGroup tmp = new TransformGroup(tr);
		tmp.addChild(cone);

		BranchGroup bg = new BranchGroup();
		bg.addChild(tmp);
		bg.addChild(shp1);

		TransformGroup tmp2 = new TransformGroup();
		tmp2.addChild(bg);
		return tmp2;
	}

	protected Point3f newPoint3f(float x, float y, float z){
		return new Point3f(x, y, z);
	}

	protected Vector3f newVector3f(float x, float y, float z){
		return new Vector3f(x, y, z);
	}

	private BranchGroup bgBG;

	public void draw(){
		root.removeAllChildren();
		// Emptying the old group frees the background node from its parent. A scene graph node may
		// have only one parent, so it can then be added to the new group.
		if(bgBG != null) bgBG.removeAllChildren();
		bgBG = new BranchGroup();
		bgBG.addChild(axisAtt.getBackground());
		root.addChild(bgBG);
	}

	/**
	 * Uses an absolute tolerance of 1e-6, whatever the magnitude of the values.
	 */
	protected boolean equal(float a, float b){
		float d = Math.abs(a - b);
		if(d < 0.000001){
			return true;
		}
		return false;
	}

	/**
	 * Makes tick labels of an axis.
	 * @param type Axis type, 0=x, 1=y, 2=z.
	 * @param half Half of the axis length.
	 * @param base Start position of the axis. (x,y,z)
	 * @param tickLabelAppear The appearance of the tick labels.
	 * @param rotX Rotates the labels about the x-axis.
	 * @return The BranchGroup.
	 */
	protected BranchGroup makeTickLabelsForAxis(int type,
			float half, Vector3f base,
			Appearance tickLabelAppear, boolean rotX){
		BranchGroup lbl = new BranchGroup();
		// Allows one label per division boundary (divisions + 1) plus one spare; count<total caps
		// the loop.
		int total = 2 +
			(int)axisAtt.getTotalDivisions(type).floatValue();
		TransformGroup[] text = new TransformGroup[total];
		int count = 0;
		// Sets the decimal places kept. Unit 0.1 gives 1/0.1 = 10, so power is 2 and factor is
		// 100. A unit above 1 makes intValue 0, log10 then gives -Infinity, and the cast yields
		// Integer.MIN_VALUE, so factor stays 1. unit must be nonzero or the divide throws.
		int power = 1
			+ (int)Math.log10(BigDecimal.ONE.divide(axisAtt.getUnit(type),
					Config.getInstance().getMathContext()).intValue());
		int factor = 1;
		if(power > 0) factor = (int)Math.pow(10.0, (double)power);
		Vector3f delta = new Vector3f();
		float len = axisAtt.getDivisionLength(type).floatValue();
		if(type == 0) delta.x = len;
		else if(type == 1) delta.y = len;
		else                 delta.z = len;
		double displayedWidth = 0;
		double displayedHeight = 0;
		float unit = axisAtt.getUnit(type).floatValue();
		// The position advances by the division length while the label value advances by unit.
		for(float i=-half, j=axisAtt.getFrom(type).floatValue();
			i<=half && count<total;
			i+=len, j+=unit){
			float num = (float)Math.round(((float)factor)*j)/(float)factor;
			String str = "" + Util.roundCalResult(num);
			// Drops only a trailing ".0", so "2.0" shows as "2".
			if(str.endsWith(".0")) {
				str = str.substring(0, str.lastIndexOf(".0"));
			}
			int align =
				(type==2) ? 1 : 2;
			TransformGroup tg = makeText(type * 10, align, str, tickLabelAppear,
					base, rotX, false, false, false, type==1);
			text[count++] = tg;
			TextUserData d = (TextUserData)tg.getUserData();
			displayedWidth = Math.max(displayedWidth, d.width);
			displayedHeight = Math.max(displayedHeight, d.height);
			tg.setUserData(type);
			// The caller's base vector is advanced in place and ends past the last label.
			base.add(delta);
		}
		// All labels share one record holding the largest width and height, replacing the
		// per-label values.
		TextUserData d = new TextUserData();
		d.axis = 10 * type;
		d.width = displayedWidth;
		d.height = displayedHeight;
		for(TransformGroup tg : text){
			if(tg != null) tg.setUserData(d);
		}

		// Shortens labels.
		double largeDimension;
		// Halving converts the raw size to the displayed size at scale 0.5.
		if(type == 2) largeDimension = displayedHeight/2;
		else largeDimension = displayedWidth/2;
		float margin = 1.1f;
		// Counts how many labels fit along the full axis with 10% spacing. For example, half 10
		// and a displayed width of 1 give 18, so 20 divisions need step ceil(20/18) = 2. If num is
		// 0, the float division gives Infinity, the cast gives Integer.MAX_VALUE, and only the
		// first label remains.
		int num = (int)(2 * half / (largeDimension * margin));
		num = (int)Math.ceil(
				axisAtt.getTotalDivisions(type).floatValue() / num);
		// A step of at least 2 shows at most every other label. makeGrids also reads this value to
		// choose tick-coloured lines.
		step[type] = Math.max(2, num);
		int start = 0;
		// With rotX the first label is skipped.
		if(rotX){
			start = step[type];
		}
		for(int i=start; i<total; i+=step[type]){
			lbl.addChild(text[i]);
		}

		return lbl;
	}

	public class TextUserData {
		public int axis;
		public double width;
		public double height;
	}
}
