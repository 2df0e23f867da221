/*
 * Estimates a value inside a 4 by 4 grid of samples by running a cubic curve along each row and
 * then down the four row results, and fills missing edge samples of such a grid by extrapolating
 * from its inner 2 by 2 block. interpolate runs cubic once per row along the columns. It keeps the
 * four row results in one static array that every call overwrites, then runs cubic down that
 * array.
 */
package o;

import java.util.Arrays;

/**
 * Class is used for interpolating value between known values in matrix 4 * 4.
 * Input data is in format points[row][column].
 */
public class BicubicInterpolator {

    // points for computation
    private static final double[] points = new double[4];

    /**
     * Interpolate value for input point.
     */
    public static double interpolate(double[][] s, int row, int column, double dRow, double dCol) {
        // The window is s[row..row+3][column..column+3]. dCol places the result between the second
        // and third column, and dRow between rows row+1 and row+2. Any index past an array end
        // throws ArrayIndexOutOfBoundsException.
        points[0] = cubic(s[row], column, dCol);
        points[1] = cubic(s[row + 1], column, dCol);
        points[2] = cubic(s[row + 2], column, dCol);
        points[3] = cubic(s[row + 3], column, dCol);

        return cubic(points, 0, dRow);
    }

    private static double cubic(double[] data, int column, double diff) {
        double d0 = data[column];
        double d1 = data[column + 1];
        double d2 = data[column + 2];
        double d3 = data[column + 3];

        // Catmull-Rom cubic between d1 and d2, with d0 and d3 shaping the slopes: diff 0 gives d1
        // and diff 1 gives d2. For samples 0, 1, 2, 3 and diff 0.5 it gives 1 + 0.25 * 2 = 1.5.
        return d1 + 0.5 * diff *
                (d2 - d0 + diff *
                        (2.0 * d0 - 5.0 * d1 + 4.0 * d2 - d3 + diff *
                                ((d1 - d2) * 3.0 + d3 - d0)));
    }

    /**
     * Fill missing border points (marked by {@link Double#MIN_VALUE}) in matrix 4 * 4.
     * Base pattern:
     * [-1][0]   [-1][1]   [-1][2]   [-1][3]
     * [0][0]    [0][1]    [0][2]    [0][3]
     * [1][0]    [1][1]    [1][2]    [1][3]
     * [2][0]    [2][1]    [2][2]    [2][3]
     *
     * @param points points to be filled
     */
    public static void fillMissing(double[][] points) {
        if (points == null || points.length != 4 || points[0].length != 4) {
            throw new IllegalArgumentException("Invalid matrix dimension:" + Arrays.deepToString(points));
        }

        // extrapolate border points from the inner 2 * 2 points
        if (points[0][0] == Double.MIN_VALUE) {
            // A cell equal to Double.MIN_VALUE counts as missing. An edge cell is extrapolated
            // from its neighbouring inner cell and the next inner cell in line, and a corner from
            // the diagonal one; for example, [1][1]=10 and [2][2]=14 give [0][0]=6. Only inner
            // cells are read, so the fill order has no effect.
            points[0][0] = points[1][1] + (points[1][1] - points[2][2]);
        }
        if (points[1][0] == Double.MIN_VALUE) {
            points[1][0] = points[1][1] + (points[1][1] - points[1][2]);
        }
        if (points[2][0] == Double.MIN_VALUE) {
            points[2][0] = points[2][1] + (points[2][1] - points[2][2]);
        }
        if (points[3][0] == Double.MIN_VALUE) {
            points[3][0] = points[2][1] + (points[2][1] - points[1][2]);
        }
        if (points[3][1] == Double.MIN_VALUE) {
            points[3][1] = points[2][1] + (points[2][1] - points[1][1]);
        }
        if (points[3][2] == Double.MIN_VALUE) {
            points[3][2] = points[2][2] + (points[2][2] - points[1][2]);
        }
        if (points[3][3] == Double.MIN_VALUE) {
            points[3][3] = points[2][2] + (points[2][2] - points[1][1]);
        }
        if (points[2][3] == Double.MIN_VALUE) {
            points[2][3] = points[2][2] + (points[2][2] - points[2][1]);
        }
        if (points[1][3] == Double.MIN_VALUE) {
            points[1][3] = points[1][2] + (points[1][2] - points[1][1]);
        }
        if (points[0][3] == Double.MIN_VALUE) {
            points[0][3] = points[1][2] + (points[1][2] - points[2][1]);
        }
        if (points[0][2] == Double.MIN_VALUE) {
            points[0][2] = points[1][2] + (points[1][2] - points[2][2]);
        }
        if (points[0][1] == Double.MIN_VALUE) {
            points[0][1] = points[1][1] + (points[1][1] - points[2][1]);
        }
    }
}
