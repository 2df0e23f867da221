package o;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The hill shading of the map (HillShadeLayer, as ShaderHolder makes it for the hill shading
 * type and ShadedTileLayer.draw runs expand, then colorFor, on a tile's heights): the slope of a
 * cell comes from its eight neighbours (1-2-1 weights over 8), the light comes from (1, 1, -0.7)
 * normalized, a cell whose squared slope times the scale squared, halved, is 0.01 or less is left
 * unshaded, one under 0.16 fades towards no shade, and the shade's alpha is 255 divided by the
 * zoom's factor (4 up to zoom 16, 2.6 at 18, 2 from 20), clamped to values 0 to 1.
 */
@RunWith(RobolectricTestRunner.class)
public class HillShadeRulesTest {

    private static final int SIZE = 8;
    private static final int BORDER = 1;
    private static final int W = SIZE + 2 * BORDER;

    private static HillShadeLayer layer(int zoom) {
        HillShadeLayer l = new HillShadeLayer(zoom, SIZE, SIZE, false);
        l.setup();
        return l;
    }

    /** Heights of the tile with its border: h = ax * column + ay * row. */
    private static double[] plane(double ax, double ay) {
        double[] d = new double[W * W];
        for (int y = 0; y < W; y++) {
            for (int x = 0; x < W; x++) {
                d[y * W + x] = ax * x + ay * y;
            }
        }
        return d;
    }

    private static double centre(double[] shade) {
        return shade[(BORDER + 4) * W + BORDER + 4];
    }

    @Test
    public void flatAndGentleCellsAreLeftUnshaded() {
        HillShadeLayer l = layer(15);
        assertEquals(Double.MIN_VALUE, centre(l.expand(plane(0, 0), 1.0)), 0.0);
        // a slope of 0.1 a pixel: 0.01 / 2 = 0.005, not above 0.01
        assertEquals(Double.MIN_VALUE, centre(l.expand(plane(0.1, 0), 1.0)), 0.0);
        // the same slope at scale 2: 0.005 * 4 = 0.02 is shaded
        double shaded = centre(l.expand(plane(0.1, 0), 2.0));
        assertEquals(true, shaded > 0.0 && shaded <= 1.0);
    }

    @Test
    public void aCellWithoutHeightGetsNoShade() {
        HillShadeLayer l = layer(15);
        double[] d = plane(1, 0);
        d[(BORDER + 4) * W + BORDER + 4] = Double.MIN_VALUE;
        double[] shade = l.expand(d, 1.0);
        assertEquals(Double.MIN_VALUE, centre(shade), 0.0);
        // its neighbour on the row is shaded
        assertEquals(true, shade[(BORDER + 4) * W + BORDER + 2] != Double.MIN_VALUE);
    }

    @Test
    public void slopesTurnedToTheLightAreBrighterThanThoseTurnedAway() {
        HillShadeLayer l = layer(15);
        // normal (0, 1, -1) / sqrt 2 against the light (0.5368, 0.5368, -0.6509):
        // (0.7071 * 1.1877 + 1) / 2 = 0.9199; the opposite slope (0.7071 * 0.1140 + 1) / 2 = 0.5403
        assertEquals(0.91991, centre(l.expand(plane(1, 0), 1.0)), 1e-4);
        assertEquals(0.54032, centre(l.expand(plane(-1, 0), 1.0)), 1e-4);
        // the light is the same along both axes, so a slope along the rows shades alike
        assertEquals(0.91991, centre(l.expand(plane(0, 1), 1.0)), 1e-4);
        assertEquals(0.54032, centre(l.expand(plane(0, -1), 1.0)), 1e-4);
    }

    @Test
    public void slopesUnder04FadeTowardsNoShade() {
        HillShadeLayer l = layer(15);
        // slope 0.5: value 0.125, magnitude 0.35355; darkness (0.4472 * 0.5368 + 0.8944 * 0.6509 + 1) / 2
        // = 0.91112, faded by (0.4 - 0.35355) / 0.3 towards 1: 0.92488
        assertEquals(0.92488, centre(l.expand(plane(0.5, 0), 1.0)), 1e-4);
        // at scale 2 the value is 0.5, above 0.16: plain darkness
        assertEquals(0.91112, centre(l.expand(plane(0.5, 0), 2.0)), 1e-4);
    }

    @Test
    public void shadeAlphaFollowsTheZoom() {
        // 255 / 4 at zoom 16 and below, 255 / 2.6 at 18, 255 / 2.2 at 19, 255 / 2 from 20
        assertEquals(63, Color.alpha(layer(12).colorFor(0.0)));
        assertEquals(63, Color.alpha(layer(16).colorFor(0.0)));
        assertEquals(98, Color.alpha(layer(18).colorFor(0.0)));
        assertEquals(115, Color.alpha(layer(19).colorFor(0.0)));
        assertEquals(127, Color.alpha(layer(20).colorFor(0.0)));
        // 255 / 3 at zoom 17 times 1 - 0.75
        assertEquals(21, Color.alpha(layer(17).colorFor(0.75)));
        // black, half of the zoom's alpha at 0.5, cut to a whole number
        HillShadeLayer l = layer(15);
        assertEquals(Color.argb(31, 0, 0, 0), l.colorFor(0.5));
        // values outside 0 to 1 are clamped
        assertEquals(63, Color.alpha(l.colorFor(-3.0)));
        assertEquals(0, Color.alpha(l.colorFor(1.0)));
        assertEquals(0, Color.alpha(l.colorFor(2.5)));
    }
}
