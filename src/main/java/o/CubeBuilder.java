package o;

/**
 * Each face is a size by size square rotated into place and pushed hs from the origin. For
 * example, size 2 places the faces on the planes at plus and minus 1 along each axis.
 */
public class CubeBuilder {


    /**
     * Create cube.
     *
     * @param name name of mesh entity
     * @param size size of mesh entity
     * @return mesh entity
     */
    public static Mesh build(String name, float size) {

        // half size
        float hs = size / 2;

        // local container
        Mesh[] squares = new Mesh[6];

        // side one
        squares[0] = createFace(size, 0, 0, hs, 0, 0, 0, name);

        // side two
        squares[1] = createFace(size, -hs, 0, 0, 0, -java.lang.Math.PI / 2, 0, name);

        // side three
        squares[2] = createFace(size, hs, 0, 0, 0, java.lang.Math.PI / 2, 0, name);

        // side four
        squares[3] = createFace(size, 0, 0, -hs, -java.lang.Math.PI, 0, -java.lang.Math.PI, name);

        // side five
        squares[4] = createFace(size, 0, hs, 0, java.lang.Math.PI / 2, -java.lang.Math.PI / 2, 0, name);

        // side six
        squares[5] = createFace(size, 0, -hs, 0, -java.lang.Math.PI / 2, -java.lang.Math.PI / 2, 0, name);


        // The six faces are merged into one mesh, which is then refreshed.
        Mesh combined = Mesh.combine(squares);
        combined.refresh();
        combined.setGroup(1);


        // return result
        return combined;
    }



    /*
     * PRIVATE PART
     */

    private static Mesh createFace(float size, float dx, float dy, float dz, double rx,
                                   double ry, double rz, String name) {

        // generate square
        Mesh result = MeshFactory.createPlane(1, size);
        // Rotations come before the translation, so each square turns about the origin and is then
        // moved out to its side.
        result.setRotationX((float) rx);
        result.setRotationY((float) ry);
        result.setRotationZ((float) rz);
        result.resetTransform();
        result.updateNormals();
        result.translate(dx, dy, dz);
        result.updateBounds();
        result.setName(name);

        return result;
    }
}
