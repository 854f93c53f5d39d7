package soltevan.grapher.math;

import javax.media.j3d.TransformGroup;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;

public class MouseRotateZ extends MouseRotate {
	public MouseRotateZ(TransformGroup tg) { super(tg); }
}
