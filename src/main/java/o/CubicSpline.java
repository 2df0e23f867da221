package o;

/**
 * A curve fitted through knots in one or more dimensions: its value and slope at a position,
 * per dimension or for one of them, and its knots. {@link MonotoneSpline} is such a fit.
 */
public abstract class CubicSpline {

    /** Value of each dimension at position {@code v}, written into {@code w}. */
    public abstract void getPosition(double v, double[] w);

    /** Value of each dimension at position {@code v}, written into {@code w} as floats. */
    public abstract void getPosition(double v, float[] w);

    /** Value of dimension {@code mode} at position {@code v}. */
    public abstract double getPosition(double v, int mode);

    /** Slope of each dimension at position {@code v}, written into {@code derivativeArray}. */
    public abstract void derivative(double v, double[] derivativeArray);

    /** Slope of dimension {@code mode} at position {@code v}. */
    public abstract double derivative(double v, int mode);

    /** Positions of the knots the curve is fitted through. */
    public abstract double[] getKnots();
}
