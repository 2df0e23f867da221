package o;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The slope shading of the map (SlopeShader, as ShaderHolder makes it for the slope type and
 * ShadedTileLayer.draw runs expand on a tile's heights with two cells of padding): a cell's slope
 * in degrees is atan of its 1-2-1 gradient over 8, divided by the screen density and times the
 * corrector; without an own palette (the bundled one is taken), cells strictly between 27.5 and
 * 42.5 degrees whose 5-degree band differs from the cell above or to the left (none of them in
 * band 0) are marked as a band edge; the outermost cells and cells without height stay empty.
 */
@RunWith(RobolectricTestRunner.class)
public class SlopeShadeRulesTest {

    private static final int SIZE = 8;
    private static final int STRIDE = SIZE + 4;

    private static SlopeShader shader() {
        SlopeShader s = new SlopeShader(15, SIZE, SIZE);
        s.setup();
        return s;
    }

    private interface Height {
        double at(int x, int y);
    }

    private static double[] heights(Height h) {
        double[] d = new double[STRIDE * STRIDE];
        for (int y = 0; y < STRIDE; y++) {
            for (int x = 0; x < STRIDE; x++) {
                d[y * STRIDE + x] = h.at(x, y);
            }
        }
        return d;
    }

    private static double at(double[] out, int x, int y) {
        return out[y * STRIDE + x];
    }

    private static double density() {
        return ScreenMetrics.INSTANCE.getScaleFactor();
    }

    @Test
    public void slopeIsTheAngleOfTheGradientInDegrees() {
        SlopeShader s = shader();
        double d = density();
        // rising 1 a cell east: gradient 1, 45 degrees once the density is taken out
        double[] out = s.expand(heights((x, y) -> x), d);
        assertEquals(45.0, at(out, 5, 5), 1e-9);
        // rising 1 a cell along both axes: gradient sqrt 2, 54.7356 degrees
        out = s.expand(heights((x, y) -> x + y), d);
        assertEquals(54.7356, at(out, 5, 5), 1e-4);
        // falling 0.5 a cell south: 26.5651 degrees, the sign does not matter
        out = s.expand(heights((x, y) -> -0.5 * y), d);
        assertEquals(26.5651, at(out, 5, 5), 1e-4);
        // the corrector multiplies the gradient: 0.5 twice is 45 degrees
        out = s.expand(heights((x, y) -> 0.5 * x), 2 * d);
        assertEquals(45.0, at(out, 5, 5), 1e-9);
    }

    @Test
    public void outermostCellsAndCellsWithoutHeightStayEmpty() {
        SlopeShader s = shader();
        double[] src = heights((x, y) -> x);
        src[4 * STRIDE + 4] = Double.MIN_VALUE;
        double[] out = s.expand(src, density());
        assertEquals(Double.MIN_VALUE, at(out, 4, 4), 0.0);
        assertEquals(Double.MIN_VALUE, at(out, 0, 5), 0.0);
        assertEquals(Double.MIN_VALUE, at(out, 5, 0), 0.0);
        assertEquals(Double.MIN_VALUE, at(out, STRIDE - 1, 5), 0.0);
        assertEquals(Double.MIN_VALUE, at(out, 5, STRIDE - 1), 0.0);
        assertEquals(45.0, at(out, 8, 8), 1e-9);
    }

    /** Heights rising by tan(a) a cell up to column 5 and by tan(b) after it. */
    private static double[] bend(double a, double b) {
        double ta = Math.tan(Math.toRadians(a));
        double tb = Math.tan(Math.toRadians(b));
        return heights((x, y) -> x <= 5 ? ta * x : 5 * ta + tb * (x - 5));
    }

    @Test
    public void aBandEdgeBetween275And425IsMarked() {
        SlopeShader s = shader();
        double[] out = s.expand(bend(31, 36), density());
        // column 4: 31 degrees, band 6 as its neighbours
        assertEquals(31.0, at(out, 4, 3), 1e-9);
        // column 5 takes the mean gradient, atan((tan 31 + tan 36) / 2) = 33.57, still band 6
        assertEquals(33.5723, at(out, 5, 3), 1e-3);
        // column 6: 36 degrees, band 7 beside band 6 on the left: marked
        assertEquals(Double.MAX_VALUE, at(out, 6, 3), 0.0);
        // column 7: band 7 as its left and upper neighbours
        assertEquals(36.0, at(out, 7, 3), 1e-9);
        // the first computed row has no upper neighbour (band 0): not marked
        assertEquals(36.0, at(out, 6, 1), 1e-9);
    }

    @Test
    public void bandEdgesOutsideTheRangeAreNotMarked() {
        SlopeShader s = shader();
        // 20 to 45 degrees: column 6 is band 9 beside band 4, but 45 is not under 42.5
        double[] out = s.expand(bend(20, 45), density());
        assertEquals(45.0, at(out, 6, 3), 1e-9);
        // 10 to 32 degrees: column 6 is 32 degrees, band 6 beside band 4: marked
        out = s.expand(bend(10, 32), density());
        assertEquals(Double.MAX_VALUE, at(out, 6, 3), 0.0);
        // but column 5 (atan((tan 10 + tan 32) / 2) = 21.83) is under 27.5
        assertEquals(21.83, at(out, 5, 3), 0.01);
    }
}
