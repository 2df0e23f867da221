package o;

import androidx.constraintlayout.core.motion.utils.CurveFit;

/**
 * A curve fitted through knots in one or more dimensions: its value and slope at a position,
 * per dimension or for one of them, and its knots. {@link MonotoneSpline} is such a fit. It is
 * ConstraintLayout's {@link CurveFit} under the names its fits use here: getPos is
 * getPosition, getSlope is derivative and getTimePoints is getKnots.
 */
public abstract class CubicSpline extends CurveFit {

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

    @Override
    public final void getPos(double t, double[] v) { getPosition(t, v); }

    @Override
    public final void getPos(double t, float[] v) { getPosition(t, v); }

    @Override
    public final double getPos(double t, int j) { return getPosition(t, j); }

    @Override
    public final void getSlope(double t, double[] v) { derivative(t, v); }

    @Override
    public final double getSlope(double t, int j) { return derivative(t, j); }

    @Override
    public final double[] getTimePoints() { return getKnots(); }
}
