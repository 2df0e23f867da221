/*
 * Identity projection: longitude is stored as x and latitude as y in a mutable pair, and toPoint
 * copies them back, so viewport coordinates stay in the input units unchanged.
 */
package o;

public class PointProjection implements Viewport.Projection<DoublePair.Mutable> {
    @Override
    public void set(double lon, double lat, DoublePair.Mutable point) {
        point.first = lon;
        point.second = lat;
    }

    @Override
    public void toPoint(DoublePair.Mutable proj, DoublePair.Mutable point) {
        point.first = proj.first;
        point.second = proj.second;
    }

    @Override
    public DoublePair.Mutable create(double x, double y) {
        return new DoublePair.Mutable(x, y);
    }

    @Override
    public double getX(DoublePair.Mutable t) {
        return t.first;
    }

    @Override
    public double getY(DoublePair.Mutable t) {
        return t.second;
    }
}
