/*
 * Interpolator that forwards interpolation, velocity and finish state to whichever path was last
 * selected. The linear path exists from the start and is the default; the arc path is built on
 * demand. Each use call switches the active path and then configures it.
 */
package o;

public class PathCompat extends VelocityInterpolator {
    private ArcPath arcPath;
    private LinearPath linearPath = new LinearPath();
    private MotionPath currentPath = this.linearPath;

    public void useLinear(float x1, float y1, float x2, float y2, float x3, float y3) {
        this.currentPath = this.linearPath;
        this.linearPath.configure(x1, y1, x2, y2, x3, y3);
    }

    public void useArc(float x1, float y1, float x2, float y2, float x3, float y3, float radius, int direction) {
        // The arc path is allocated only on the first arc request and reused afterwards.
        if (this.arcPath == null) {
            this.arcPath = new ArcPath();
        }
        this.currentPath = this.arcPath;
        this.arcPath.configure(x1, y1, x2, y2, x3, y3, radius, direction);
    }

    @Override
    public float getInterpolation(float t) {
        return this.currentPath.interpolate(t);
    }

    @Override
    public float getVelocity() {
        return this.currentPath.getVelocity();
    }

    public boolean isFinished() {
        return this.currentPath.isFinished();
    }
}
