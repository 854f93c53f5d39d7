package soltevan.grapher.math;

import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingBox;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.Node;
import javax.media.j3d.NodeReferenceTable;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupOnElapsedFrames;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Behavior that runs every frame and turns its target TransformGroup so axis label text stays
 * readable from the viewer's side. The rotation about the alignment axis is only ever 0 or π, not
 * a continuous follow, and extra turns, mirroring and offsets come from the parent's
 * Axis.TextUserData.
 */
public class FixedBillboard extends Behavior {
    /**
     * Shared direction constants, read only through dot products and never written.
     */
    private static Vector3d UNIT_X = new Vector3d(1d, 0d, 0d), UNIT_Y = new Vector3d(0d, 1d, 0d);

    /**
     * Causes the graphic to rotate around the billboard's axis of rotation.
     */
    public static final int ROTATE_ABOUT_AXIS = 0;

    /**
     * Causes the graphic to rotate around the billboard's rotation point.
     */
    public static final int ROTATE_ABOUT_POINT = 1;

    /** The wake up criterion used by this behavior. */
    WakeupOnElapsedFrames wakeupFrame = new WakeupOnElapsedFrames(0, true);

    /** The mode with which objects rotate about the alignment axis. */
    int mode = ROTATE_ABOUT_AXIS;

    /** The alignment axis for this billboard. */
    Vector3f axis = new Vector3f(0f, 1f, 0f);

    /** The rotation point for this billboard. */
    Point3f rotationPoint = new Point3f(0f, 0f, 1f);

    /** An unit vector along the axis of rotation. */
    private final Vector3d nAxis = new Vector3d(0d, 1d, 0d);

    /** The TransformGroup for the Billboard. */
    TransformGroup tg = null;

    /** Scratch variables. */
    private final Point3d viewPosition = new Point3d();
    /**
     * These scratch vectors are reused on every frame to avoid allocation, so processStimulus must
     * not be entered concurrently on one instance.
     */
    private final Vector3d eyeVec = new Vector3d();
    private final Vector3d zAxis = new Vector3d();
    private final Vector3d vector = new Vector3d();
    private final AxisAngle4d aa = new AxisAngle4d();

    /**
     * Serves as both the minimum projected length in projectToPlane and the tolerance for skipping
     * unchanged transforms.
     */
    static final double EPSILON = 1.0e-6;


    /**
     * Constructor for Billboard without a target TransformGroup.
     */
    public FixedBillboard() {
        nAxis.x = 0;
        nAxis.y = 1;
        nAxis.z = 0;
    }

    /**
     * Constructor for Billboard.
     *
     * @param tg the TransformGroup to use for the Billboard
     */
    public FixedBillboard(TransformGroup tg) {
        this.tg = tg;
        nAxis.x = 0;
        nAxis.y = 1;
        nAxis.z = 0;
    }

    /**
     * Constructor for Billboard.
     *
     * @param tg the TransformGroup to use for the Billboard
     * @param mode the mode with which objects rotate about the alignment axis
     * @param alignmentAxis the alignment axis for this billboard
     */
    public FixedBillboard(TransformGroup tg, int mode, Vector3f alignmentAxis) {
        this.tg = tg;
        this.mode = mode;
        axis.set(alignmentAxis);
        // The axis must be non-zero, or every nAxis component becomes NaN. Example: (0, 2, 0)
        // gives a factor of 0.5 and an nAxis of (0, 1, 0).
        double length = 1.0d/Math.sqrt(alignmentAxis.x*alignmentAxis.x +
                alignmentAxis.y*alignmentAxis.y + alignmentAxis.z*alignmentAxis.z);
        nAxis.x = alignmentAxis.x * length;
        nAxis.y = alignmentAxis.y * length;
        nAxis.z = alignmentAxis.z * length;
    }

    /**
     * Constructor for Billboard.
     *
     * @param tg the TransformGroup to use for the Billboard
     * @param mode the mode with which objects rotate about the alignment axis
     * @param point the rotation point for this billboard
     */
    public FixedBillboard(TransformGroup tg, int mode, Point3f point) {
        // nAxis keeps its +Y default here, so the alignment axis stays Y.
        this.tg = tg;
        this.mode = mode;
        rotationPoint.set(point);
    }

    /**
     * Sets the alignment mode used by the behavior.
     *
     * @param mode the mode with which objects rotate about the alignment axis.
     *
     * @see #ROTATE_ABOUT_AXIS
     * @see #ROTATE_ABOUT_POINT
     */
    public void setAlignmentMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns the alignment mode used by the behavior.
     *
     * @return the mode with which objects rotate about the alignment axis.
     *
     * @see #ROTATE_ABOUT_AXIS
     * @see #ROTATE_ABOUT_POINT
     */
    public int getAlignmentMode() {
        return mode;
    }

    /**
     * Sets the alignment axis for this behavior.
     *
     * @param alignmentAxis the alignment axis for this billboard
     */
    public void setAlignmentAxis(Vector3f alignmentAxis) {
        axis.set(alignmentAxis);
        double length = 1.0d/Math.sqrt(alignmentAxis.x*alignmentAxis.x +
                alignmentAxis.y*alignmentAxis.y + alignmentAxis.z*alignmentAxis.z);
        nAxis.x = alignmentAxis.x * length;
        nAxis.y = alignmentAxis.y * length;
        nAxis.z = alignmentAxis.z * length;
    }

    /**
     * Sets the alignment axis for this behavior.
     *
     * @param alignmentAxisX the x component of the alignment axis for this billboard
     * @param alignmentAxisY the y component of the alignment axis for this billboard
     * @param alignmentAxisZ the z component of the alignment axis for this billboard
     */
    public void setAlignmentAxis(float alignmentAxisX, float alignmentAxisY, float alignmentAxisZ) {
        axis.set(alignmentAxisX, alignmentAxisY, alignmentAxisZ);
        axis.set(axis);
        double length = 1.0d/Math.sqrt(axis.x*axis.x + axis.y*axis.y + axis.z*axis.z);
        nAxis.x = axis.x * length;
        nAxis.y = axis.y * length;
        nAxis.z = axis.z * length;
    }

    /**
     * Returns the alignment axis for this behavior.
     */
    public void getAlignmentAxis(Vector3f alignmentAxis) {
        alignmentAxis.set(axis);
    }

    /**
     * Sets the rotation point for this behavior.
     */
    public void setRotationPoint(Point3f point) {
        rotationPoint.set(point);
    }

    /**
     * Sets the rotation point for this behavior.
     */
    public void setRotationPoint(float x, float y, float z) {
        rotationPoint.set(x, y, z);
    }

    /**
     * Returns the rotation point for this behavior.
     */
    public void getRotationPoint(Point3f point) {
        point.set(rotationPoint);
    }

    /**
     * Sets the TransformGroup for this behavior.
     *
     * @param tg The TransformGroup that the behavior should use.
     */
    public void setTarget(TransformGroup tg) {
        this.tg = tg;
    }

    /**
     * Gets the TransformGroup for this behavior.
     *
     * @return the TransformGroup that the Behavior uses.
     */
    public TransformGroup getTarget() {
        return tg;
    }

    /**
     * Callback used to initialize the behavior
     */
    public void initialize() {
        // Arms the first wake-up. Every exit from processStimulus re-arms it, or the behavior
        // would stop after one frame.
        wakeupOn(wakeupFrame);
    }

    /**
     * Called on every elapsed frame; keeps the target's text facing the viewer.
     */
    public void processStimulus(Enumeration criteria) {
        if (tg == null) {
            wakeupOn(wakeupFrame);
            return;
        }

        // With no View the behavior is not live yet, so it waits for a later frame.
        if (getView() == null) {
            wakeupOn(wakeupFrame);
            return;
        }

        double theta;
        boolean doRotation;

        Canvas3D c = Sheet.getCanvas();
        Transform3D t3d = new Transform3D();
        Transform3D applyTransform = new Transform3D();
        Transform3D currentTransform = new Transform3D();

        tg.getTransform(currentTransform);

        // Moves the eye from image plate to virtual world, then through the inverse
        // local-to-vworld into the target's local space, where it is measured from the local
        // origin.
        c.getCenterEyeInImagePlate(viewPosition);
        c.getImagePlateToVworld(t3d);

        t3d.transform(viewPosition);

        tg.getLocalToVworld(t3d);

        t3d.invert();
        t3d.transform(viewPosition);

        eyeVec.set(viewPosition);
        eyeVec.normalize();

        // If the eye lies on the alignment axis, nothing to turn about is defined, so the identity
        // branch below runs.
        doRotation = projectToPlane(eyeVec, nAxis);

        if (doRotation) {
            zAxis.x = 0.0;
            zAxis.y = 0.0;
            zAxis.z = 1.0;

            // Local +Z is the text's facing direction. If it is parallel to the axis, no rotation
            // is applied either.
            doRotation = projectToPlane(zAxis, nAxis);
        }

        tg.getTransform(t3d);

        if (doRotation) {
            vector.cross(eyeVec, zAxis);
            // The side of the cross product along the axis gives the sign of the turn.
            double dot1 = vector.dot(nAxis) > 0.0 ? 1.0 : -1.0;

            double dot2 = eyeVec.dot(zAxis);
            // Rounding can push the dot of two unit vectors slightly past ±1, and acos would then
            // return NaN.
            if (dot2 > 1.0) {
                dot2 = 1.0;
            } else if (dot2 < -1.0) {
                dot2 = -1.0;
            }

            theta = dot1*Math.acos(dot2);

            // Snaps to two orientations: a viewer more than 90° off local +Z gets the text turned
            // by π. Example: 100° gives π, 80° gives 0.
            boolean flip = Math.abs(theta)>Math.PI/2.0;
            theta = flip ? Math.PI : 0;

            // flip around the alignment axis when the viewer is behind the text
            aa.set(nAxis.x, nAxis.y, nAxis.z, -theta);
            applyTransform.set(aa);

            // Labels whose parent has no TextUserData are left with their current transform. The
            // behavior still re-arms.
            if(!(tg.getParent().getUserData() instanceof Axis.TextUserData)) {
                wakeupOn(wakeupFrame);
                return;
            }
            Axis.TextUserData uData = (Axis.TextUserData)tg.getParent().getUserData();

            Transform3D enclosure = new Transform3D();
            if(uData.axis < 20) {
                // Only direction matters: transforming a Vector3d applies rotation and scale but
                // not translation.
                GraphManager.getInstance().getCurrentSheet().getAnimTG().getChild(0).getLocalToVworld(enclosure);
                Vector3d encZ = new Vector3d(0d, 0d, 1d);
                enclosure.transform(encZ);

                boolean lookingDownZ = Math.abs(encZ.getZ()) > 0.6;
                boolean skipOffset = uData.axis == 1 || uData.axis == 11;
                int scaleMultiplier = 0;

                if(lookingDownZ) {
                    if(uData.axis < 10) {
                        Vector3d encX = new Vector3d(1d, 0d, 0d);
                        enclosure.transform(encX);
                        if(encX.dot(UNIT_X) < 0) {
                            scaleMultiplier = 1;
                        }
                    }
                    else if(uData.axis < 20) {
                        Vector3d encY = new Vector3d(0d, 1d, 0d);
                        enclosure.transform(encY);
                        // The small negative margin lets an encY exactly perpendicular to X count
                        // as mirrored.
                        if(encY.dot(UNIT_X) > -0.0001) {
                            scaleMultiplier = 1;
                        }
                    }
                    if(scaleMultiplier != 0) {
                        // setScale keeps the rotation already in the transform, and setRotation
                        // below keeps this mirror scale.
                        applyTransform.setScale(new Vector3d(-1d, -1d, 1d));
                    }
                }

                if(lookingDownZ) {
                    // we are looking down on the z-axis
                    aa.set(1d, 0d, 0d, -(Math.signum(encZ.getZ())*Math.PI/2d));
                    applyTransform.setRotation(aa);
                    if(!skipOffset) {
                        if(encZ.getZ() < 0d) {
                            // With height 2, the offset is 0.8 when mirrored and 2.8 when not. The
                            // branch below swaps the two.
                            applyTransform.setTranslation(new Vector3d(0d, 0d, uData.height * (0.4 + (scaleMultiplier != 0 ? 0 : 1))));
                        }
                        else {
                            applyTransform.setTranslation(new Vector3d(0d, 0d, uData.height * (0.4 + (scaleMultiplier != 0 ? 1 : 0))));
                        }
                    }
                }
                else if(!skipOffset) {
                    // scaleMultiplier is only set when looking down Z, so here it is 0 and the
                    // offset is -0.4 × height.
                    applyTransform.setTranslation(new Vector3d(0d, -uData.height * (0.4 + (scaleMultiplier != 0 ? 1 : 0)), 0d));
                }
            }
            else {
                // Unlike the branch above, this reads the anim group's own transform, not a
                // child's local-to-vworld.
                GraphManager.getInstance().getCurrentSheet().getAnimTG().getTransform(enclosure);
                Vector3d encX = new Vector3d(1d, 0d, 0d);
                encX.normalize();
                enclosure.transform(encX);

                boolean lookingDownX = Math.abs(encX.dot(UNIT_Y)) > 0.5;

                if(lookingDownX) {
                    // we are looking down on the x-axis
                    aa.set(0d, 1d, 0d, -(Math.signum(encX.getY())*Math.PI/2d));
                    applyTransform.setRotation(aa);

                }

                if(uData.axis == 20) {
                    // The child's bounds must be a BoundingBox, or the cast throws.
                    BoundingBox bBounds = (BoundingBox)tg.getChild(0).getBounds();
                    Point3d lowerBound = new Point3d();
                    bBounds.getLower(lowerBound);

                    if(lookingDownX) {
                        // Example: width 5 and lower x -1 give an offset of 3.
                        applyTransform.setTranslation(new Vector3d(0, 0, uData.width*0.4 - lowerBound.getX()));
                    }
                    else {
                        applyTransform.setTranslation(new Vector3d(-(uData.width*0.4 - lowerBound.getX()), 0, 0));
                    }
                }

            }
            // Writes only on a real change, so a steady view causes no scene graph update each
            // frame.
            if(!currentTransform.epsilonEquals(applyTransform, EPSILON))
                tg.setTransform(applyTransform);
        } else {
            applyTransform.setIdentity();
            if(!currentTransform.epsilonEquals(applyTransform, EPSILON))
                tg.setTransform(applyTransform);
        }

        wakeupOn(wakeupFrame);
    }

    /**
     * Method to project the supplied vector onto the plane defined by the
     * supplied normal. If the projected vector is too short to normalize,
     * false is returned.
     */
    private boolean projectToPlane(Vector3d vector, Vector3d normal) {

        // The normal must be unit length. The vector is changed in place: the component along the
        // normal is removed, then the rest is normalized.
        double a = normal.dot(vector);
        boolean success = true;

        vector.x = vector.x - a * normal.x;
        vector.y = vector.y - a * normal.y;
        vector.z = vector.z - a * normal.z;

        a = vector.length();
        if (a < EPSILON) {
            success = false;
        } else {
            a = 1.0/a;
            vector.scale(a);
        }

        return success;
    }

    @Override
    public Node cloneNode(boolean forceDuplicate) {
        // The copy first points at the same target. updateNodeReferences swaps in the cloned group
        // when the graph is cloned.
        FixedBillboard b = new FixedBillboard(tg, mode, axis);
        b.setRotationPoint(rotationPoint);
        b.duplicateNode(this, forceDuplicate);
        return b;
    }

    @Override
    public void updateNodeReferences(NodeReferenceTable referenceTable) {
        super.updateNodeReferences(referenceTable);
        TransformGroup currentTarget = getTarget();
        if (currentTarget != null) {
            setTarget((TransformGroup)referenceTable.getNewObjectReference(currentTarget));
        }
    }

}
