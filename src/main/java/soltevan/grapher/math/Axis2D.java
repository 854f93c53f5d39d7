package soltevan.grapher.math;

import java.math.BigDecimal;
import java.math.MathContext;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.AxisAngle4f;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import soltevan.calculator.util.Config;

public class Axis2D extends Axis {

	/**
	 * Shadows Axis.axisAppear; the private draw and makeGrids read this field.
	 */
	private AxisAppearance axisAppear;

	public Axis2D(){
		super(new AxisAttributes(false));
	}

	@Override
	public void draw() {
		super.draw();

		// This local group shadows the field; it is added to this.root at the end.
		BranchGroup root = new BranchGroup();
		root.setCapability(BranchGroup.ALLOW_DETACH);

		float len1 = axisAtt.getAxisLengthX().floatValue();
		float len2 = axisAtt.getAxisLengthY().floatValue();
		float half1 = len1/2.0f;
		float half2 = len2/2.0f;

		if(axisAtt.isSurroundAxis()){
			// Surround axes start at the lower-left corner.
			axisAppear = axisAtt.getSurroundAxisAppearance();
			updateAppearance(axisAppear);
			root.addChild(draw(half1,half2, -half1,-half2,
					axisAppear.isShowGrids()));
		}

		if(axisAtt.isCenterAxis()){
			axisAppear = axisAtt.getCenterAxisAppearance();
			updateAppearance(axisAppear);
			MathContext mc = Config.getInstance().getMathContext();
			float[] param = new float[3];
			for(int i=0; i<3; ++i){
				// Places the axis where zero falls in [from, to], mapped to -1..1. From -2 to 6
				// gives 2/8 = 0.25, then -0.5, so the axis sits at -0.5*half. A range entirely
				// above zero puts the axis at the low edge; a range entirely below zero puts it at
				// the high edge. from must differ from to when zero lies in the range. Index 2 is
				// read as well.
				if(axisAtt.getFrom(i).compareTo(BigDecimal.ZERO) > 0){
					param[i] = 0.0f;
				}else if(axisAtt.getTo(i).compareTo(BigDecimal.ZERO) < 0){
					param[i] = 1.0f;
				}else{
					BigDecimal b = BigDecimal.ZERO.subtract(axisAtt.getFrom(i))
							.divide(
							axisAtt.getTo(i).subtract(axisAtt.getFrom(i)),
							mc);
					param[i] = b.floatValue();
				}
				param[i] = (param[i] - 0.5f) * 2;
			}
			root.addChild(draw(half1,half2, param[0] * half1, param[1] * half2,
					axisAppear.isShowGrids()));
		}
		this.root.addChild(root);
	}

	/**
	 * Draws a 2D axis.
	 * @param ax Half of x-axis length.
	 * @param ay Half of y-axis length.
	 * @param ox The start position of the x-axis.
	 * @param oy The start position of the y-axis.
	 * @return The BranchGroup containing the axis.
	 */
	private BranchGroup draw(float ax, float ay, float ox, float oy, boolean showGrids){
		BranchGroup root = new BranchGroup();
		// Tick labels are built first because they set step[], which makeGrids uses for line
		// colours.
		if(axisAppear.isShowTickLabels()){
			root.addChild(makeTickLabels(ax, ay));
		}
		if(showGrids) root.addChild(makeGrids(ax, ay, ox, oy));
		if(axisAppear.isShowAxis()) root.addChild(makeAxis(ax, ay, ox, oy));
		return root;
	}

	/**
	 * Makes the grid of 2D axes.
	 * @param ax Half of x-axis length.
	 * @param ay Half of y-axis length.
	 * @param ox The start position of the x-axis.
	 * @param oy The start position of the y-axis.
	 * @return The BranchGroup containing the grid.
	 */
	protected BranchGroup makeGrids(float ax, float ay, float ox, float oy){
		BranchGroup grid = new BranchGroup();
		// Each line uses two vertices. The loops need at most 2(dx+1)+2(dy+1) vertices, which fits
		// when dx+dy is at least 1.
		int num = 2 + 4 *
				(int)(axisAtt.getTotalDivisionsX().floatValue() +
					axisAtt.getTotalDivisionsY().floatValue());
		GeometryArray array = new LineArray(num,
				GeometryArray.COORDINATES |
				GeometryArray.COLOR_3);
		float len = axisAtt.getDivisionLengthX().floatValue();
		int c1 = 0;
		int count = 0;
		// The len/2 slack keeps the last line at +ax despite accumulated float error. count
		// advances even for skipped lines, so colours stay aligned with ticks.
		for(float x=-ax; x<=ax + len/2; x+=len,++count){
			// When the axis is shown, the grid line under it is omitted.
			if(!axisAppear.isShowAxis() || !equal(x,ox)){
				array.setCoordinate(c1++, new Point3f(x, -ay, 0));
				array.setCoordinate(c1++, new Point3f(x,  ay, 0));
				Color3f c = getGridLineColor(count,step[0],gridAppearance,tickLabelAppearanceX,true,axisAppear.isShowTickGrids());
				array.setColor(c1-1, c);
				array.setColor(c1-2, c);
			}
		}
		count = 0;
		len = axisAtt.getDivisionLengthY().floatValue();
		for(float y=-ay; y<=ay + len/2; y+=len,++count){
			if(!axisAppear.isShowAxis() || !equal(y,oy)){
				array.setCoordinate(c1++, new Point3f(ax,  y, 0));
				array.setCoordinate(c1++, new Point3f(-ax, y, 0));
				Color3f c = getGridLineColor(count,step[1],gridAppearance,tickLabelAppearanceY,true,axisAppear.isShowTickGrids());
				array.setColor(c1-1, c);
				array.setColor(c1-2, c);
			}
		}
		Shape3D shp = new Shape3D(array);
		grid.addChild(shp);
		return grid;
	}

	/**
	 * Makes the tick labels of 2D axes.
	 * @param ax Half of x-axis length.
	 * @param ay Half of y-axis length.
	 * @return The BranchGroup that has tick labels as its children.
	 */
	protected BranchGroup makeTickLabels(float ax, float ay){
		BranchGroup tickLabels = new BranchGroup();
		tickLabels.addChild(makeTickLabelsForAxis(0, ax,
				new Vector3f(-ax,-ay + -0.5f,0), tickLabelAppearanceX, false));
		tickLabels.addChild(makeTickLabelsForAxis(1, ay,
				new Vector3f(-ax + -0.5f,-ay,0), tickLabelAppearanceY, false));
		return tickLabels;
	}

	/**
	 * Makes axes of 2D axes.
	 * @param ax Half of x-axis length.
	 * @param ay Half of y-axis length.
	 * @param ox The start position of the x-axis.
	 * @param oy The start position of the y-axis.
	 * @return The BranchGroup that has axes as its children.
	 */
	protected BranchGroup makeAxis(float ax, float ay, float ox, float oy){
		BranchGroup ret = new BranchGroup();

		Transform3D tr = new Transform3D();

		Appearance appear3 = axisAppearanceY;
		TransformGroup yaxis = makeArrow(ay, appear3);
		// The arrow points along +y from the bottom edge. Its line reaches ay+1 and the cone
		// ay+1.25, so the label at ay+1.8 clears it.
		tr.setTranslation(new Vector3f(ox, -ay, 0));
		yaxis.setTransform(tr);
		ret.addChild(yaxis);
		TransformGroup text3 = makeText(10, 1, axisAtt.getLabelY(), appear3,
				new Vector3f(ox,ay + 1.8f,0), false, false, false, true, false);
		ret.addChild(text3);

		Appearance appear2 = axisAppearanceX;
		TransformGroup xaxis = makeArrow(ax, appear2);
		tr.setTranslation(new Vector3f(-ax, oy, 0));
		// A rotation of about -90 degrees about z turns the +y arrow to point along +x.
		tr.setRotation(new AxisAngle4f(0, 0, 1, -1.57f));
		xaxis.setTransform(tr);
		ret.addChild(xaxis);
		TransformGroup text2 = makeText(0, 1, axisAtt.getLabelX(), appear2,
				new Vector3f(ax + 1.4f, oy, 0), false, true, false, false, false);
		ret.addChild(text2);

		return ret;
	}
}
