/*
 * Copies vertices and their normals into separate per-axis float arrays, then appends the eight
 * corners of their axis-aligned bounding box to the coordinate arrays. build does nothing while
 * vertexCount is 0. Otherwise it scans vertices and normals in one pass and writes the corners
 * into a slot in the shared mesh, reserving that slot while the mesh's vertexStart is still 0.
 */
package o;

import java.io.Serializable;

/** Abstract geometry container with a bounding box. **/
public abstract class MeshGeometry implements ShaderStateListener, Serializable {

    private Mesh2 mesh;

    private int vertexCount = 0;
    private boolean built = false;

    private Vector3[] vertices;
    private Vector3[] normals;

    private float[] xs = null;
    private float[] ys = null;
    private float[] zs = null;
    private float[] normalX = null;
    private float[] normalY = null;
    private float[] normalZ = null;

    private float firstX;
    private float firstY;
    private float firstZ;

    public Vector3[] getVertices() {
        return vertices;
    }

    @Override
    public final void build() {
        if (this.vertexCount == 0) {
            return;
        }
        // Minimum and maximum both start at vertex 0, so else-if is enough: no value can be below
        // the minimum and above the maximum at once.
        float minX = firstX = vertices[0].x, maxX = firstX;
        float minY = firstY = vertices[0].y, maxY = firstY;
        float minZ = firstZ = vertices[0].z, maxZ = firstZ;

        Vector3[] vs = vertices;
        Vector3[] ns = normals;
        float[] sx = xs, sy = ys, sz = zs;
        float[] cx = normalX, cy = normalY, cz = normalZ;
        Mesh2 m = mesh;
        for (int i = 0; i < vertexCount; i++) {
            Vector3 v = vs[i];
            Vector3 n = ns[i];

            // firstX, firstY and firstZ track the vertex in hand and end up holding the last one.
            firstX = v.x;
            firstY = v.y;
            firstZ = v.z;

            sx[i] = firstX;
            sy[i] = firstY;
            sz[i] = firstZ;

            cx[i] = n.x;
            cy[i] = n.y;
            cz[i] = n.z;

            if (firstX < minX) {
                minX = firstX;
            } else if (firstX > maxX) {
                maxX = firstX;
            }
            if (firstY < minY) {
                minY = firstY;
            } else if (firstY > maxY) {
                maxY = firstY;
            }
            if (firstZ < minZ) {
                minZ = firstZ;
            } else if (firstZ > maxZ) {
                maxZ = firstZ;
            }
        }

        // reserve room for the eight bounding box corners on first build
        if (m.vertexStart == 0) {
            // The slot starts at the mesh's current size, after what is already there, so the
            // per-axis arrays need room up to vertexStart + 8.
            m.vertexStart = m.size;
            m.stride = 7 + vertexCount;
            m.size += 8;
        }

        // write the bounding box corners
        int index = m.vertexStart;
        // z alternates fastest over the xy pairs (min,min), (max,min), (max,max) and (min,max).
        // Vertices (0,0,0) and (2,-1,3) give corners running from (0,-1,0) to (0,0,3).
        sx[index] = minX;
        sy[index] = minY;
        sz[index++] = minZ;

        sx[index] = minX;
        sy[index] = minY;
        sz[index++] = maxZ;

        sx[index] = maxX;
        sy[index] = minY;
        sz[index++] = minZ;

        sx[index] = maxX;
        sy[index] = minY;
        sz[index++] = maxZ;

        sx[index] = maxX;
        sy[index] = maxY;
        sz[index++] = minZ;

        sx[index] = maxX;
        sy[index] = maxY;
        sz[index++] = maxZ;

        sx[index] = minX;
        sy[index] = maxY;
        sz[index++] = minZ;

        sx[index] = minX;
        sy[index] = maxY;
        sz[index] = maxZ;
    }
}
