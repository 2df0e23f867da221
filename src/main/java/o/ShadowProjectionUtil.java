package o;

public final class ShadowProjectionUtil {

    private static Matrix4 tmpMatrix = new Matrix4();

    /**
     * Projects at depth 1, then transforms the result by the view matrix through the shared
     * tmpMatrix.
     */
    public static Vector3 projectWithMatrix(CameraPose camera, GlSprite sprite, int screenX, int screenY) {
        Vector3 vec = project(camera, sprite, screenX, screenY, 1.0f);
        tmpMatrix.set(camera.getMatrix());
        vec.transform(tmpMatrix);
        return vec;
    }

    public static Vector3 project(CameraPose camera, GlSprite sprite, int screenX, int screenY, float z) {
        return project(camera, sprite, screenX, screenY, z, Vector3.zero());
    }

    /**
     * The offset from x is divided by the pose's scale (pixels per unit at distance 1, see
     * CameraPose.setScreenSize) and zoom, so the result is in camera units at depth z. With width
     * 100, scaleX 1 and padding 0, x is 200. Then screenX 300, zoom 1 and z 1 give (300-200)/1 = 100.
     */
    public static Vector3 project(CameraPose camera, GlSprite sprite, int screenX, int screenY, float z, Vector3 vec) {
        float x = sprite.width + camera.scaleX * sprite.width + sprite.width * 2.0f * GlobalSettings.paddingX;
        float y = sprite.height + camera.scaleY * sprite.height + sprite.height * 2.0f * GlobalSettings.paddingY;
        float zoom = camera.getZoom();
        vec.set(z * (screenX - x) / (camera.scaleX) / zoom, z * (screenY - y) / (camera.scaleY) / zoom, z);
        return vec;
    }
    
     /**
      * Same form as project but with no padding, zoom or offset. It allocates vec when vec is
      * null.
      */
     static Vector3 computeVector(float width, float height, GlSprite sprite, int screenX, int screenY, float z, Vector3 vec,
            float scaleX, float scaleY) {
        if (vec == null) {
            vec = new Vector3();
        }
        float x = z * (screenX - sprite.width - scaleX * sprite.width) / width;
        float y = z * (screenY - sprite.height - scaleY * sprite.height) / height;
        vec.x = x;
        vec.y = y;
        vec.z = z;
        return vec;
    }
}
