/*
 * Walks a Java 3D scene graph depth-first from writeNode, combining each TransformGroup's
 * transform with those above it, and writes each Shape3D's GeometryArray as OBJ vertices, normals,
 * and point, line or face elements. A shape's colour comes from its Material's diffuse colour,
 * otherwise from its ColoringAttributes. The colour goes into a .mtl file that is created beside
 * the OBJ file the first time one is needed. The vertex and normal counts carry over from one
 * geometry to the next, because OBJ indices are 1-based and count from the start of the file.
 * Live, detachable BranchGroups are detached while they are read and put back afterwards. close
 * must be called to flush and close the writers.
 */
package soltevan.grapher.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.GeometryStripArray;
import javax.media.j3d.Group;
import javax.media.j3d.IndexedGeometryArray;
import javax.media.j3d.IndexedGeometryStripArray;
import javax.media.j3d.IndexedLineArray;
import javax.media.j3d.IndexedLineStripArray;
import javax.media.j3d.IndexedPointArray;
import javax.media.j3d.IndexedQuadArray;
import javax.media.j3d.IndexedTriangleFanArray;
import javax.media.j3d.IndexedTriangleStripArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineStripArray;
import javax.media.j3d.Node;
import javax.media.j3d.PointArray;
import javax.media.j3d.PolygonAttributes;
import javax.media.j3d.QuadArray;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Switch;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TriangleFanArray;
import javax.media.j3d.TriangleStripArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/** Writes the shapes under a node as a Wavefront OBJ file, their colours in a .mtl file beside it. */
public class OBJWriter {
	/**
	 * The OBJ file itself; its name and folder also decide where the .mtl file goes.
	 */
	private final File file;
	private final Writer out;
	/**
	 * Opened lazily by writeMaterial, and it stays null if no shape has a colour.
	 */
	private Writer mtl;
	/**
	 * The vertices and normals written by earlier geometries, added to each geometry's own indices
	 * in write; materialCount numbers the material names.
	 */
	private int vertexCount = 0, normalCount = 0, materialCount = 0;

	public OBJWriter(File file) throws FileNotFoundException {
		this.file = file;
		out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
	}
	public void writeNode(Node node) throws IOException {
		// Starts from the identity transform, so the root's coordinates are written unchanged.
		writeNode(node, new Transform3D());
	}
	private void writeNode(Node node, Transform3D transform) throws IOException {
		if (node instanceof Shape3D) {
			Shape3D shape = (Shape3D) node;
			// One material is written per shape, and usemtl is repeated before each of the shape's
			// GeometryArrays.
			String material = writeMaterial(shape.getAppearance());
			for (int i = 0; i < shape.numGeometries(); i++) {
				if (shape.getGeometry(i) instanceof GeometryArray) {
					if (material != null) {
						out.write("usemtl " + material + "\n");
					}
					writeGeometry((GeometryArray) shape.getGeometry(i), shape.getAppearance(), transform);
				}
			}
		} else if (node instanceof Group) {
			Group group = (Group) node;
			if (group instanceof TransformGroup) {
				Transform3D t = new Transform3D();
				((TransformGroup) group).getTransform(t);
				// Copies the inherited transform so that siblings keep the parent's transform,
				// then applies this group's transform after it (parent times child).
				transform = new Transform3D(transform);
				transform.mul(t);
			}
			// live graphs can only be read while they are out of the scene (all of them: they may share geometry)
			Node[] children = new Node[group.numChildren()];
			// Only live BranchGroups that allow detaching are detached; other children are read
			// where they are.
			boolean[] detached = new boolean[children.length];
			for (int i = 0; i < children.length; i++) {
				children[i] = group.getChild(i);
				detached[i] = children[i].isLive() && children[i] instanceof BranchGroup && children[i].getCapability(BranchGroup.ALLOW_DETACH);
			}
			try {
				// Every marked child is detached before any child is written.
				for (int i = 0; i < children.length; i++) {
					if (detached[i]) {
						((BranchGroup) children[i]).detach();
					}
				}
				for (int i = 0; i < children.length; i++) {
					// A Switch's children are written only if the Switch currently shows them.
					if (!(group instanceof Switch) || isShown((Switch) group, i)) {
						writeNode(children[i], transform);
					}
				}
			} finally {
				// Runs even when writing fails. Children are put back in ascending order at their
				// old index, which rebuilds the original order; a child that already has a parent
				// again is skipped.
				for (int i = 0; i < children.length; i++) {
					if (detached[i] && children[i].getParent() == null) {
						group.insertChild(children[i], i);
					}
				}
			}
		}
	}
	private boolean isShown(Switch s, int child) {
		// Besides the ALL, NONE and MASK modes, the value is the index of the single child shown.
		switch (s.getWhichChild()) {
			case Switch.CHILD_ALL:
				return true;
			case Switch.CHILD_NONE:
				return false;
			case Switch.CHILD_MASK:
				return s.getChildMask().get(child);
			default:
				return s.getWhichChild() == child;
		}
	}
	/** @return the material name for the appearance's colour, null if it has none */
	private String writeMaterial(Appearance app) throws IOException {
		Color3f color = new Color3f();
		// A shape with no appearance, or with neither a Material nor ColoringAttributes, gets no
		// material, and its geometry is written without usemtl.
		if (app == null) {
			return null;
		} else if (app.getMaterial() != null) {
			app.getMaterial().getDiffuseColor(color);
		} else if (app.getColoringAttributes() != null) {
			app.getColoringAttributes().getColor(color);
		} else {
			return null;
		}
		if (mtl == null) {
			// Replaces the last extension: "graph.obj" gives "graph.mtl", "a.b.obj" gives
			// "a.b.mtl", and "graph" with no dot gives "graph.mtl".
			String name = file.getName().replaceFirst("\\.[^.]*$", "") + ".mtl";
			mtl = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(file.getParentFile(), name)), StandardCharsets.UTF_8));
			// The mtllib line lands in the OBJ file ahead of the first usemtl that refers to it.
			out.write("mtllib " + name + "\n");
		}
		// Names run material1, material2 and so on, one per coloured shape, even when two shapes
		// have the same colour.
		String name = "material" + (++materialCount);
		mtl.write("newmtl " + name + "\nKd " + color.x + " " + color.y + " " + color.z + "\n\n");
		return name;
	}
	private void writeGeometry(GeometryArray geom, Appearance app, Transform3D transform) throws IOException {
		// Every one of the n vertices is written, not only the valid range, so the counters below
		// advance by n.
		int n = geom.getVertexCount(), format = geom.getVertexFormat();
		float[] coords = new float[n * 3];
		geom.getCoordinates(0, coords);
		Point3f p = new Point3f();
		for (int i = 0; i < n; i++) {
			p.set(coords[i * 3], coords[i * 3 + 1], coords[i * 3 + 2]);
			// Points are taken into the writer's root coordinates with the accumulated transform,
			// translation included.
			transform.transform(p);
			out.write("v " + p.x + " " + p.y + " " + p.z + "\n");
		}
		boolean hasNormals = (format & GeometryArray.NORMALS) != 0;
		if (hasNormals) {
			// The coords buffer is reused, since there is one normal per vertex.
			geom.getNormals(0, coords);
			Vector3f v = new Vector3f();
			for (int i = 0; i < n; i++) {
				v.set(coords[i * 3], coords[i * 3 + 1], coords[i * 3 + 2]);
				// Transforming a Vector3f leaves out translation; scaling changes the length, so
				// the normal is renormalised, and a zero vector is left as it is to avoid dividing
				// by zero.
				transform.transform(v);
				if (v.lengthSquared() > 0) {
					v.normalize();
				}
				out.write("vn " + v.x + " " + v.y + " " + v.z + "\n");
			}
		}
		// the vertex and normal of each element, in drawing order
		int[] vi, ni;
		if (geom instanceof IndexedGeometryArray) {
			IndexedGeometryArray indexed = (IndexedGeometryArray) geom;
			vi = new int[indexed.getValidIndexCount()];
			indexed.getCoordinateIndices(indexed.getInitialIndexIndex(), vi);
			// Normals share the coordinate indices unless the geometry has normals with their own
			// index array, that is, without USE_COORD_INDEX_ONLY.
			ni = vi;
			if (hasNormals && (format & GeometryArray.USE_COORD_INDEX_ONLY) == 0) {
				ni = new int[vi.length];
				indexed.getNormalIndices(indexed.getInitialIndexIndex(), ni);
			}
		} else {
			// Without indices, element i refers to vertex initialVertexIndex + i.
			vi = new int[geom.getValidVertexCount()];
			for (int i = 0; i < vi.length; i++) {
				vi[i] = geom.getInitialVertexIndex() + i;
			}
			ni = vi;
		}
		// With no polygon attributes the mode is fill; point mode turns every element into a
		// point, whatever the geometry type.
		int mode = app == null || app.getPolygonAttributes() == null ? PolygonAttributes.POLYGON_FILL : app.getPolygonAttributes().getPolygonMode();
		if (geom instanceof PointArray || geom instanceof IndexedPointArray || mode == PolygonAttributes.POLYGON_POINT) {
			for (int i = 0; i < vi.length; i++) {
				write("p", vi, ni, false, i);
			}
		} else if (geom instanceof LineArray || geom instanceof IndexedLineArray) {
			// Vertices are taken in pairs, and a trailing unpaired vertex is dropped.
			for (int i = 0; i + 1 < vi.length; i += 2) {
				write("l", vi, ni, false, i, i + 1);
			}
		} else if (geom instanceof QuadArray || geom instanceof IndexedQuadArray) {
			// Each group of four becomes one four-vertex face, or one closed outline in line mode.
			for (int i = 0; i + 3 < vi.length; i += 4) {
				writePolygon(mode, vi, ni, hasNormals, i, i + 1, i + 2, i + 3);
			}
		} else if (geom instanceof GeometryStripArray || geom instanceof IndexedGeometryStripArray) {
			int[] strips;
			if (geom instanceof GeometryStripArray) {
				strips = new int[((GeometryStripArray) geom).getNumStrips()];
				((GeometryStripArray) geom).getStripVertexCounts(strips);
			} else {
				strips = new int[((IndexedGeometryStripArray) geom).getNumStrips()];
				((IndexedGeometryStripArray) geom).getStripIndexCounts(strips);
			}
			// The strips lie one after another in the element list, so start is the first element
			// of the current strip.
			int start = 0;
			for (int strip : strips) {
				if (geom instanceof LineStripArray || geom instanceof IndexedLineStripArray) {
					for (int i = start; i + 1 < start + strip; i++) {
						write("l", vi, ni, false, i, i + 1);
					}
				} else {
					for (int i = start; i + 2 < start + strip; i++) {
						if (geom instanceof TriangleFanArray || geom instanceof IndexedTriangleFanArray) {
							// Every fan triangle shares the strip's first vertex: a strip of 5
							// from 0 gives (0,1,2), (0,2,3), (0,3,4).
							writePolygon(mode, vi, ni, hasNormals, start, i + 1, i + 2);
						} else if ((geom instanceof TriangleStripArray || geom instanceof IndexedTriangleStripArray) && (i - start) % 2 == 1) {
							// Every second strip triangle swaps its first two vertices to keep the
							// winding: 0..4 gives (0,1,2), (2,1,3), (2,3,4).
							writePolygon(mode, vi, ni, hasNormals, i + 1, i, i + 2);
						} else {
							writePolygon(mode, vi, ni, hasNormals, i, i + 1, i + 2);
						}
					}
				}
				start += strip;
			}
		} else {// triangles, indexed or not
			// Any vertices left after the last full group of three are dropped.
			for (int i = 0; i + 2 < vi.length; i += 3) {
				writePolygon(mode, vi, ni, hasNormals, i, i + 1, i + 2);
			}
		}
		// The counters advance only after the elements are written, since write offsets this
		// geometry's indices by the earlier totals.
		vertexCount += n;
		if (hasNormals) {
			normalCount += n;
		}
	}
	private void writePolygon(int mode, int[] vi, int[] ni, boolean normals, int... elements) throws IOException {
		if (mode == PolygonAttributes.POLYGON_LINE) {// outlines
			// Repeats the first element to close the outline: triangle a, b, c becomes "l a b c
			// a".
			int[] loop = new int[elements.length + 1];
			System.arraycopy(elements, 0, loop, 0, elements.length);
			loop[elements.length] = elements[0];
			write("l", vi, ni, false, loop);
		} else {
			write("f", vi, ni, normals, elements);
		}
	}
	private void write(String type, int[] vi, int[] ni, boolean normals, int... elements) throws IOException {
		StringBuilder line = new StringBuilder(type);
		for (int e : elements) {
			// Makes the index 1-based and file-wide: with vertexCount 8 and vi[e] of 2, the
			// written index is 11.
			line.append(' ').append(vertexCount + vi[e] + 1);
			if (normals) {
				// Uses the "v//vn" form, which has no texture index.
				line.append("//").append(normalCount + ni[e] + 1);
			}
		}
		out.write(line.append('\n').toString());
	}
	/**
	 * Both writers are buffered, so nothing is certain to reach the files until this is called.
	 */
	public void close() throws IOException {
		out.close();
		if (mtl != null) {
			mtl.close();
		}
	}
}
