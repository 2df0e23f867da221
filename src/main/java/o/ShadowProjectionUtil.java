package o;

public final class ShadowProjectionUtil {

    private static Matrix4 tmpMatrix = new Matrix4();

    /**
     * Projects at depth 1, then transforms the result by the view matrix through the shared
     * tmpMatrix.
     */
    public static Vector3 projectWithMatrix(CameraPose tu, GlSprite s, int screenX, int screenY) {
        Vector3 vec = project(tu, s, screenX, screenY, 1.0f);
        tmpMatrix.set(tu.getMatrix());
        vec.transform(tmpMatrix);
        return vec;
    }

    public static Vector3 project(CameraPose tu, GlSprite s, int screenX, int screenY, float z) {
        return project(tu, s, screenX, screenY, z, Vector3.zero());
    }

    /**
     * Sets tu's offset as a side effect. With width 100, scaleX 1 and padding 0, x is 200. Then
     * screenX 300, viewportWidth 800, zoom 1 and z 1 give (300-200)/800 = 0.125.
     */
    public static Vector3 project(CameraPose tu, GlSprite s, int screenX, int screenY, float z, Vector3 vec) {
        float x = s.width + tu.scaleX * s.width + s.width * 2.0f * GlobalSettings.paddingX;
        float y = s.height + tu.scaleY * s.height + s.height * 2.0f * GlobalSettings.paddingY;
        float zoom = tu.getZoom();
        vec.set(z * (screenX - x) / (tu.scaleX) / zoom, z * (screenY - y) / (tu.scaleY) / zoom, z);
        return vec;
    }
    
     /**
      * Same form as project but with no padding, zoom or offset. It allocates vec when vec is
      * null.
      */
     static Vector3 computeVector(float width, float height, GlSprite s, int screenX, int screenY, float z, Vector3 vec,
            float scaleX, float scaleY) {
        if (vec == null) {
            vec = new Vector3();
        }
        float x = z * (screenX - s.width - scaleX * s.width) / width;
        float y = z * (screenY - s.height - scaleY * s.height) / height;
        vec.x = x;
        vec.y = y;
        vec.z = z;
        return vec;
    }
}
