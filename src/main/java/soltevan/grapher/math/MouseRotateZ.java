/*
 * Turns horizontal left-button drags into rotations of a TransformGroup about its own z axis.
 * processStimulus drains each AWT wakeup criterion, hands every event to process, then re-arms
 * mouseCriterion. A press records the starting x. Each qualifying drag multiplies the current
 * transform by a z rotation of pixel delta times factor, then notifies the optional callback.
 */
package soltevan.grapher.math;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupOnAWTEvent;

import com.sun.j3d.utils.behaviors.mouse.MouseBehavior;
import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;

/**
 * Spins the graph about its own z axis while the left mouse button drags horizontally.
 */
public class MouseRotateZ extends MouseBehavior {
	/**
	 * Radians per pixel of horizontal drag: with 0.03, a 10-pixel drag turns 0.3 radians.
	 */
	private double factor = 0.03;
	private MouseBehaviorCallback callback = null;
	/**
	 * Reused for every drag step instead of being allocated per event.
	 */
	private final Transform3D rotation = new Transform3D();

	public MouseRotateZ(TransformGroup transformGroup) {
		super(transformGroup);
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

	public void setupCallback(MouseBehaviorCallback callback) {
		this.callback = callback;
	}

	public void processStimulus(Enumeration criteria) {
		while (criteria.hasMoreElements()) {
			Object criterion = criteria.nextElement();
			if (criterion instanceof WakeupOnAWTEvent) {
				for (AWTEvent event : ((WakeupOnAWTEvent) criterion).getAWTEvent()) {
					process((MouseEvent) event);
				}
			}
		}
		// Without re-arming, the behavior would stop waking on mouse events after this call.
		wakeupOn(mouseCriterion);
	}

	private void process(MouseEvent e) {
		if (e.getID() == MouseEvent.MOUSE_PRESSED) {
			x_last = e.getX();
		} else if (e.getID() == MouseEvent.MOUSE_DRAGGED && (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0 && !e.isMetaDown() && !e.isAltDown()) {
			x = e.getX();
			// rotate in the graph's own frame, about its z axis
			transformGroup.getTransform(currXform);
			rotation.rotZ((x - x_last) * factor);
			// Post-multiplying turns the graph in its own frame; pre-multiplying would turn it
			// about the world z axis.
			currXform.mul(rotation);
			transformGroup.setTransform(currXform);
			// Advancing x_last makes each step rotate only by the movement since the previous
			// event.
			x_last = x;
			if (callback != null) {
				callback.transformChanged(MouseBehaviorCallback.ROTATE, currXform);
			}
		}
	}
}
