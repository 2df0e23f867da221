/*
 * Fits a piecewise cubic Hermite curve through knots with one or more value dimensions and
 * evaluates values and slopes along it. The constructor turns adjacent secant slopes into per-knot
 * tangents, zeroes them on flat segments and rescales steep pairs, then stores knots, values and
 * tangents for the evaluators. Each evaluator clamps or linearly extends outside the knot range,
 * finds the segment by a linear scan, maps the position to a local fraction t and feeds the
 * segment's end values and tangents into the Hermite value or slope formula. parse and fromSamples
 * build a one-dimensional spline from a text list of evenly spaced samples.
 */
package o;

import java.util.Arrays;

/**
 * Monotone cubic spline fit through the given points.
 */
public class MonotoneSpline extends CubicSpline {
    /**
     * Scratch buffer with one entry per dimension, overwritten by the array getPosition methods
     * whenever they extrapolate.
     */
    double[] slopes;
    private double[] xs;
    private double[][] ys;
    /**
     * Tangent dy/dx at every knot, laid out as [Npoints][Ndim]; the spline's slope at a knot
     * equals this value.
     */
    private double[][] tangents;
    /**
     * Starts true: outside the knot range values continue along the end slope; when false they
     * hold the end value.
     */
    private boolean extrapolateLinear = true;

    /**
     * @param x x points to fit, must be monotonically non decreasing
     * @param y values to fit as [Npoints][Ndim]
     */
    public MonotoneSpline(double[] x, double[][] y) {
        final int length = x.length;
        final int n_dim = y[0].length;
        // Needs at least two points: with one, the last-tangent step reads tempSlope at index -1
        // and throws ArrayIndexOutOfBoundsException.
        final int length_1 = length - 1;
        slopes = new double[n_dim];
        double[][] tempSlope = new double[length_1][n_dim];
        double[][] tan = new double[length][n_dim];
        for (int k = 0; k < n_dim; k++) {
            for (int i = 0; i < length_1; i++) {
                // Adjacent equal x values make h zero, so delta becomes infinite or NaN.
                final double h = x[i + 1] - x[i];
                final double delta = (y[i + 1][k] - y[i][k]) / h;
                tempSlope[i][k] = delta;
                // Interior tangents average the secants on either side; the first knot uses its
                // right secant only, and the last knot takes the final secant below.
                if (i == 0) {
                    tan[i][k] = delta;
                } else {
                    tan[i][k] = 0.5 * (tempSlope[i - 1][k] + delta);
                }
            }
            tan[length_1][k] = tempSlope[length_1 - 1][k];
        }
        // Runs after all initial tangents exist; segment i may change tan[i + 1], which segment i
        // + 1 then reads, so the order matters. For x = {0,1,2}, y = {0,1,1}: secants 1 and 0 give
        // tangents {1, 0.5, 0}; segment 0 keeps them since hypot(1, 0.5) is about 1.12, and flat
        // segment 1 zeroes both ends, leaving {1, 0, 0}.
        for (int i = 0; i < length_1; i++) {
            for (int k = 0; k < n_dim; k++) {
                final double delta = tempSlope[i][k];
                // A flat segment gets zero tangents at both ends, so the curve stays constant
                // between the equal values.
                if (delta == 0) {
                    tan[i][k] = 0.0;
                    tan[i + 1][k] = 0.0;
                } else {
                    // a and b are the end tangents in units of the secant; when their vector
                    // length exceeds 9, both are scaled by 3/len, which leaves that vector with
                    // length 3 and keeps the signs.
                    final double a = tan[i][k] / delta;
                    final double b = tan[i + 1][k] / delta;
                    final double len = java.lang.Math.hypot(a, b);

                    if (len > 9) {
                        final double s = 3 / len;
                        tan[i][k] = s * a * tempSlope[i][k];
                        tan[i + 1][k] = s * b * tempSlope[i][k];
                    }
                }
            }
        }
        // The arrays are kept by reference, so later changes by the caller alter the spline.
        this.xs = x;
        this.ys = y;
        this.tangents = tan;
    }


    /**
     * Evaluates the spline at a position, one value per dimension
     *
     * @param v position to evaluate at
     * @param w receives the value for each dimension
     */
    @Override
    public void getPosition(double v, double[] w) {
        final int n = xs.length;
        final int pos_dim = ys[0].length;
        // The end slope comes from derivative at the end knot, which equals the end tangent; v =
        // xs[0] - 2 with tangent 0.5 gives ys[0] - 1.
        if (extrapolateLinear) {
            if (v <= xs[0]) {
                derivative(xs[0], slopes);
                for (int i = 0; i < pos_dim; i++) {
                    w[i] = ys[0][i] + (v - xs[0]) * slopes[i];
                }
                return;
            }
            if (v >= xs[n - 1]) {
                derivative(xs[n - 1], slopes);
                for (int i = 0; i < pos_dim; i++) {
                    w[i] = ys[n - 1][i] + (v - xs[n - 1]) * slopes[i];
                }
                return;
            }
        } else {
            if (v <= xs[0]) {
                for (int i = 0; i < pos_dim; i++) {
                    w[i] = ys[0][i];
                }
                return;
            }
            if (v >= xs[n - 1]) {
                for (int i = 0; i < pos_dim; i++) {
                    w[i] = ys[n - 1][i];
                }
                return;
            }
        }
        // Linear scan for the first segment whose right knot lies beyond v; v is strictly inside
        // the knot range here, so the last segment at the latest satisfies the test.
        for (int i = 0; i < n - 1; i++) {
            if (v == xs[i]) {
                for (int j = 0; j < pos_dim; j++) {
                    w[j] = ys[i][j];
                }
            }
            if (v < xs[i + 1]) {
                final double h = xs[i + 1] - xs[i];
                // t is the fraction of the segment covered: xs = {0, 2} with v = 0.5 gives h = 2
                // and t = 0.25.
                final double t = (v - xs[i]) / h;

                for (int j = 0; j < pos_dim; j++) {
                    final double v1 = ys[i][j];
                    final double v2 = ys[i + 1][j];

                    final double t1 = tangents[i][j];
                    final double t2 = tangents[i + 1][j];
                    final double y = hermiteValue(h, t, v1, v2, t1, t2);
                    w[j] = y;
                }
                return;
            }
        }
    }

    @Override
    public void getPosition(double v, float[] w) {
        final int n = xs.length;
        final int pos_dim = ys[0].length;
        if (extrapolateLinear) {
            if (v <= xs[0]) {
                derivative(xs[0], slopes);
                for (int i = 0; i < pos_dim; i++) {
                    w[i] = (float) (ys[0][i] + (v - xs[0]) * slopes[i]);
                }
                return;
            }
            if (v >= xs[n - 1]) {
                derivative(xs[n - 1], slopes);
                for (int i = 0; i < pos_dim; i++) {
                    w[i] = (float) (ys[n - 1][i] + (v - xs[n - 1]) * slopes[i]);
                }
                return;
            }
        } else {
            if (v <= xs[0]) {
                for (int i = 0; i < pos_dim; i++) {
                    w[i] = (float) ys[0][i];
                }
                return;
            }
            if (v >= xs[n - 1]) {
                for (int i = 0; i < pos_dim; i++) {
                    w[i] = (float) ys[n - 1][i];
                }
                return;
            }
        }
        for (int i = 0; i < n - 1; i++) {
            if (v == xs[i]) {
                for (int j = 0; j < pos_dim; j++) {
                    w[j] = (float) ys[i][j];
                }
            }
            if (v < xs[i + 1]) {
                final double h = xs[i + 1] - xs[i];
                final double t = (v - xs[i]) / h;
                for (int j = 0; j < pos_dim; j++) {
                    final double v1 = ys[i][j];
                    final double v2 = ys[i + 1][j];

                    final double t1 = tangents[i][j];
                    final double t2 = tangents[i + 1][j];
                    final double y = hermiteValue(h, t, v1, v2, t1, t2);
                    w[j] = (float) y;
                }
                return;
            }
        }
    }

    @Override
    public double getPosition(double v, int mode) {
        final int n = xs.length;
        if (extrapolateLinear) {
            if (v <= xs[0]) {
                double v0 = ys[0][mode];
                double dv = (v - xs[0]);
                double deriv = derivative(xs[0], mode);
                return v0 + dv * deriv;
            }
            if (v >= xs[n - 1]) {
                double v0 = ys[n - 1][mode];
                double dv = (v - xs[n - 1]);
                double deriv = derivative(xs[n - 1], mode);
                return v0 + dv * deriv;
            }
        } else {
            if (v <= xs[0]) {
                return ys[0][mode];
            }

            if (v >= xs[n - 1]) {
                return ys[n - 1][mode];
            }
        }
        for (int i = 0; i < n - 1; i++) {
            // An exact knot returns its stored value directly.
            if (v == xs[i]) {
                return ys[i][mode];
            }
            if (v < xs[i + 1]) {
                final double h = xs[i + 1] - xs[i];
                final double t = (v - xs[i]) / h;

                final double v1 = ys[i][mode];
                final double v2 = ys[i + 1][mode];

                final double t1 = tangents[i][mode];
                final double t2 = tangents[i + 1][mode];
                final double y = hermiteValue(h, t, v1, v2, t1, t2);
                return y;
            }
        }
        return 0;
    }

    @Override
    public void derivative(double v, double[] derivativeArray) {
        final int n = xs.length;
        final int n_dim = ys[0].length;
        if (v <= xs[0]) {
            v = xs[0];
        } else if (v >= xs[n - 1]) {
            v = xs[n - 1];
        }
        for (int i = 0; i < n - 1; i++) {
            if (v <= xs[i + 1]) {
                final double h = xs[i + 1] - xs[i];
                final double t = (v - xs[i]) / h;

                for (int j = 0; j < n_dim; j++) {
                    final double v1 = ys[i][j];
                    final double v2 = ys[i + 1][j];

                    final double t1 = tangents[i][j];
                    final double t2 = tangents[i + 1][j];
                    // hermiteSlope is the derivative with respect to t, so dividing by h converts
                    // it to a slope per unit of x.
                    derivativeArray[j] = hermiteSlope(h, t, v1, v2, t1, t2) / h;
                }
                break;
            }
        }
    }

    /**
     * Scalar form of the array derivative for the dimension selected by mode.
     */
    public double derivative(double v, int mode) {
        final int n = xs.length;
        if (v < xs[0]) {
            v = xs[0];
        } else if (v >= xs[n - 1]) {
            v = xs[n - 1];
        }
        for (int i = 0; i < n - 1; i++) {
            if (v <= xs[i + 1]) {
                final double h = xs[i + 1] - xs[i];
                final double t = (v - xs[i]) / h;

                final double v1 = ys[i][mode];
                final double v2 = ys[i + 1][mode];

                final double t1 = tangents[i][mode];
                final double t2 = tangents[i + 1][mode];
                return hermiteSlope(h, t, v1, v2, t1, t2) / h;
            }
        }
        return 0;
    }

    @Override
    public double[] getKnots() {
        // Returns the knot array itself, not a copy.
        return xs;
    }

    /**
     * Builds a spline from a string of the form "(a, b, c)"
     *
     * @param text comma separated list of doubles in parentheses
     * @return the spline through the parsed samples
     */
    public static MonotoneSpline parse(String text) {
        // Sized at half the text length as room for the values; only the first count entries
        // survive the copy below.
        double[] result = new double[text.length() / 2];
        int count = 0;
        int start = text.indexOf('(') + 1;
        int next = text.indexOf(',', start);

        // Each comma ends one number, parsed from the text between the previous separator and that
        // comma; "(0, 0.5, 1)" yields 0 and 0.5 here and 1 after the loop.
        while (next != -1) {
            String numStr = text.substring(start, next).trim();
            result[count] = java.lang.Double.parseDouble(numStr);
            start = next + 1;
            next = text.indexOf(',', start);
            count++;
        }
        // If no more matches, parse the last number until the closing parenthesis
        String numStr = text.substring(start, text.indexOf(')', start)).trim();
        // A missing closing parenthesis makes indexOf return -1 so substring throws, and a
        // non-numeric entry throws NumberFormatException.
        result[count] = java.lang.Double.parseDouble(numStr);
        count++;

        double[] trim = Arrays.copyOf(result, count);
        return fromSamples(trim);

    }

    /**
     * Builds 3n - 2 knots from n samples: the samples at even x from 0 to 1, a copy of samples
     * 1..n-1 shifted right and up by 1, and a copy of them shifted left and down by 1 + dx placed
     * before 0. Samples {0, 0.5, 1} with dx = 0.5 give knots x = -1, -0.5, 0, 0.5, 1, 1.5, 2, each
     * with a value equal to its x.
     */
    private static MonotoneSpline fromSamples(double[] samples) {
        int nSpline = 3 * samples.length - 2;
        double[][] ms = new double[nSpline][1];
        double[] xsSpline = new double[nSpline];
        // dx spaces the samples evenly over [0, 1]; five samples give dx = 0.25.
        double dx = 1.0 / (samples.length - 1);
        for (int i = 0; i < samples.length; i++) {
            ms[i + (samples.length - 1)][0] = samples[i];
            xsSpline[i + (samples.length - 1)] = i * dx;
            if (i > 0) {
                ms[i + 2 * (samples.length - 1)][0] = samples[i] + 1.0;
                xsSpline[i + 2 * (samples.length - 1)] = i * dx + 1.0;
                ms[i - 1][0] = samples[i] - 1.0 - dx;
                xsSpline[i - 1] = i * dx - 1.0 - dx;

            }
        }
        return new MonotoneSpline(xsSpline, ms);
    }

    /**
     * Evaluate the spline values giving the value and slopes at the endpoints
     *
     * @param h  width of the interval
     * @param t  a number from 0 to 1 interpolating between y1 and y2
     * @param y1 the value at the start of the interval
     * @param y2 the value at the end of the interval
     * @param t3 the tangent at y1
     * @param t4 the tangent at y2
     * @return the interpolated value
     */
    private static double hermiteValue(double h, double t, double y1, double y2, double t3, double t4) {
        // Cubic Hermite form h00*y1 + h01*y2 + h*(h10*t3 + h11*t4) with the basis polynomials
        // expanded in t; t = 0 gives y1 and t = 1 gives y2.
        final double t3_2 = t * t;
        final double t3_3 = t3_2 * t;
        final double t2_3 = 3 * t3_2;
        final double hT4 = h * t4;
        final double hT3 = h * t3;

        return -2 * t3_3 * y2 + t2_3 * y2 + t3_3 * 2 * y1 - t2_3 * y1 + y1
                + hT4 * t3_3 + t3_3 * hT3 - hT4 * t3_2
                - h * 2 * t3 * t3_2 + hT3 * t;
    }

    /**
     * Evaluate the spline slope given the value and slopes at the endpoints
     *
     * @param h  width of the interval
     * @param t  a number from 0 to 1 interpolating between y1 and y2
     * @param y1 the value at the start of the interval
     * @param y2 the value at the end of the interval
     * @param t3 the tangent at y1
     * @param t4 the tangent at y2
     * @return the slope with respect to t
     */
    private static double hermiteSlope(double h, double t, double y1, double y2, double t3, double t4) {
        // Derivative of hermiteValue with respect to t, expanded term by term; it equals h*t3 at t
        // = 0 and h*t4 at t = 1.
        final double t3_2 = t * t;
        final double t3_3 = 6 * t;
        final double h3 = 3 * h;

        return -6 * t3_2 * y2 + t3_3 * y2 + 6 * t3_2 * y1 - t3_3 * y1
                + h3 * t4 * t3_2 + h3 * t3 * t3_2
                - 2 * h * t4 * t - 4 * h * t3 * t + h * t3;
    }
}
