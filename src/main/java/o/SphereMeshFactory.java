/*
 * Generates a sphere mesh by laying a grid of vertices over a flat rectangle and mapping each grid
 * point through Geometry3D.sphericalToCartesian at the given radius. Texture coordinates come from
 * the grid position, and each grid cell becomes two triangles.
 */
package o;

public class SphereMeshFactory extends Mesh {

    /**
     * Generates a sphere mesh of the given radius, centered at the origin.
     *
     * @param tesselation the number of grid cells along each axis
     */
    public static Mesh create(float radius, int tesselation) {
        // For a tesselation of 4 this is a 5 by 5 grid, with 25 vertices and 4*4*6 = 96 indices.
        return build(radius, tesselation+1, tesselation+1, 2f, 1f);
    }

    private static Mesh build(float radius, int xSegments, int ySegments, float xLength, float yLength) {

        // ensure a minimum of 3 segments in each axis
        int xSegmentCount = xSegments > 2 ? xSegments : 3;
        int ySegmentCount = ySegments > 2 ? ySegments : 3;

        float[] verts = new float[ 3 * xSegmentCount * ySegmentCount ];
        float[] st_coords = new float[ 3 * xSegmentCount * ySegmentCount ];
        int v = 0;
        int j = 0;

        int xIncrements = xSegmentCount-1;
        float xIncrement = xLength / (float)xIncrements;
        float x_start = -xLength/2f;
        int yIncrements = ySegmentCount-1;
        float yIncrement = yLength / (float)yIncrements;
        float y = yLength / 2f;

        // vertex positions and texture coordinates, row by row from the top
        for (int i = yIncrements; i >=0; --i) {
            float x = x_start;
            for (int k = 0; k < xSegmentCount; ++k) {

                // With the 2 by 1 rectangle from create, y runs from 0.5 down to -0.5, so bearing
                // spans π/2 to -π/2. x runs from -1 to 1, so elev spans -π to π.
                float bearing = (float)(y/yLength * java.lang.Math.PI);
                float elev = (float)(x*2f/xLength * java.lang.Math.PI);
                float posn[] = Geometry3D.sphericalToCartesian(bearing, elev, radius);
                verts[v++] = posn[0];
                verts[v++] = posn[1];
                verts[v++] = posn[2];

                // s grows from 0 to 1 from left to right, and t is 0 on the top row and 1 on the
                // bottom row.
                st_coords[j++] = (x+xLength/2f) / xLength;
                st_coords[j++] = 1f - (y+yLength/2f) / yLength;

                x += xIncrement;
            }
            y -= yIncrement;
        }

        // two triangles per grid cell
        int[] indices = new int[ xIncrements * yIncrements * 6 ];
        int idx = 0;
        for (int i = 0; i < yIncrements; ++i)
            for (int k = 0; k < xIncrements; ++k) {
                // Counting rows from the top, a is the vertex at row i, column k; b is its right
                // neighbour, c is the vertex below a and c+1 is the one below b. Both triangles
                // share the diagonal from b to c.
                int a = (i*(xSegmentCount)) + k;
                short b = (short)(a+1);
                short c = (short)((i+1)*(xSegmentCount) + k);

                indices[idx++] = (short)a;
                indices[idx++] = c;
                indices[idx++] = b;
                indices[idx++] = b;
                indices[idx++] = c;
                indices[idx++] = (short)(c + 1);
            }

        return new SphereMeshFactory( verts, st_coords, indices );
    }

    private SphereMeshFactory( float[] verts, float[] st_coords, int[] indices ) {
        super(verts, st_coords, indices, -1);
    }
}
