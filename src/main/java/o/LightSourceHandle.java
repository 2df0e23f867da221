/*
 * Registers one light with a LayoutOwner on construction, at a fresh Vector3 with color 255, 255,
 * 255, then forwards position, vector and color changes using the returned id.
 */
package o;

public class LightSourceHandle {

    private int id = -1;
    private boolean valid = false;
    private LayoutOwner layout = null;
    private Vector3 position = new Vector3();

    public LightSourceHandle(LayoutOwner lo) {
        layout = lo;
        id = layout.addLight(new Vector3(), 255.0f, 255.0f, 255.0f);
        valid = true;
    }

    public void setPosition(float x, float y, float z) {
        layout.setLightPosition(id, x, y, z);
    }

    public void setVector(Vector3 vec) {
        layout.setLightVector(id, vec);
    }

    public void setColor(float r, float g, float b) {
        layout.setLightColor(id, r, g, b);
    }
}
