package o;

/**
 * Identity projection: x holds the longitude and y the latitude, unchanged.
 */
public class PointProjection implements Viewport.Projection<DoublePair> {
    @Override
    public void set(double lon, double lat, DoublePair point) {
        point.x = lon;
        point.y = lat;
    }

    @Override
    public void toPoint(DoublePair proj, DoublePair point) {
        point.x = proj.x;
        point.y = proj.y;
    }

    @Override
    public DoublePair create(double x, double y) {
        return new DoublePair(x, y);
    }

    @Override
    public double getX(DoublePair t) {
        return t.x;
    }

    @Override
    public double getY(DoublePair t) {
        return t.y;
    }
}
