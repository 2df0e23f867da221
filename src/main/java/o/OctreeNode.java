/*
 * Holds one node of an octree over polygons: an axis-aligned box given by min and max bounds plus
 * eight corner points, links to parent and children, and polygon arrays. classify tests the
 * corners against a view frustum built from a transform and projection scales. overlaps tests a
 * sphere's bounding cube against the box. Each new node takes the next id from a class-wide
 * counter.
 */
package o;

import java.io.Serializable;

final class OctreeNode implements Serializable {
	
	private static int counter = 0;
	
	OctreeNode parent = null;
	int id = -1;
	int depth = 0;
  int index = 0;
	int[] polygons = null;
	int[] indices = null;
	int count = 0;
	OctreeNode[] children = null;
	
	float minX, minY, minZ;
	float maxX, maxY, maxZ;
	Vector3[] corners = null;
	
	OctreeNode() {
		corners = new Vector3[8];
		for (int i=0; i<8; i++) {
			corners[i] = Vector3.of(0.0f, 0.0f, 0.0f);
		}
		parent = null; 
		id = counter++;
		depth = 0;
		index = 0;
	}

	// 0: all corners outside one plane, 999: no corner outside any plane, 1: otherwise
	int classify(Matrix4 matrix, float xScale, float yScale, float lc, float fc) {
		float[][] m = matrix.val;
		int near = 0;
		int right = 0;
		int left = 0;
		int bottom = 0;
		int far = 0;
		int top = 0;
		boolean inside = false;
		boolean outside = false;
		for (int i = 0; i < 8; i++) {
			Vector3 v = corners[i];
			float x = v.x;
			float y = v.y;
			float z = v.z;
			// Each corner is multiplied as a row vector by the matrix, with translation in row 3;
			// zt is the depth compared against the clip planes.
			float xt = x * m[0][0] + y * m[1][0] + z * m[2][0] + m[3][0];
			float zt = x * m[0][2] + y * m[1][2] + z * m[2][2] + m[3][2];
			boolean b;
			if (zt < GlobalSettings.nearClip) {
				near++;
				outside = true;
				b = false;
			} else if (!(zt > GlobalSettings.farPlane)) {
				b = true;
			} else {
				far++;
				outside = true;
				b = false;
			}
			// Side planes widen with depth: at zt 10 with xScale 0.5 and lc 0, x must lie in [-5,
			// 5]; lc shifts that window by lc·xBound.
			float xBound = zt * xScale;
			float xShift = lc * xBound;
			if (xt < -xBound - xShift) {
				left++;
				outside = true;
			} else if (xt > xBound - xShift) {
				right++;
				outside = true;
			} else {
				// Vertical bounds are checked only for corners already inside the side planes, so
				// a corner left or right of the frustum adds nothing to top or bottom.
				float yBound = zt * yScale;
				float yt = x * m[0][1] + y * m[1][1] + z * m[2][1] + m[3][1];
				float yShift = fc * yBound;
				if (yt < -yBound - yShift) {
					bottom++;
					outside = true;
				} else if (!(yt > yBound - yShift)) {
					// A corner counts as inside only when it is also within the depth range.
					if (b) {
						inside = true;
					}
				} else {
					top++;
					outside = true;
				}
			}
			// Once one corner is fully inside and another is outside, the box straddles the
			// frustum, so the remaining corners need no test.
			if (outside && inside) {
				return 1;
			}
		}
		// All eight corners past the same plane means the box lies wholly outside.
		boolean b = top == 8 || right == 8 || bottom == 8 || left == 8 || near == 8 || far == 8;
		if (!b) {
			if (top == 0 && right == 0 && bottom == 0 && left == 0 && near == 0 && far == 0) {
				return 999;
			}
			return 1;
		}
		return 0;
	}

	int getId() {
		return id;
	}
	
	OctreeNode[] getChildren() {
		return children;
	}
	
	int getCount() {
		return count;
	}

	int getItemCount() {
		return getCount();
	}

	int getChildCount() {
		return children == null ? 0 : children.length;
	}

	boolean intersects(float x, float y, float z, float r) {
		return overlaps(x, y, z, r);
	}
	
	int getDepth() {
		return depth;
	}
	
	int[] getPolygons() {
		return polygons;
	}

	/**
	 * Compares the box with the cube enclosing the sphere, so a sphere near a box corner can
	 * report an overlap it does not touch; touching faces count as overlapping.
	 */
	boolean overlaps(float x, float y, float z, float r) {
		if ((x + r < minX) || (x - r > maxX)) {
			return false;
		}
		if ((y + r < minY) || (y - r > maxY)) {
			return false;
		}
		if ((z + r < minZ) || (z - r > maxZ)) {
			return false;
		}
		return true;
	}
}
