package o;

import android.graphics.ColorMatrix;

/**
 * Colour matrices of the map's paints (AdvancedPaintTools): the plain one and ones that change
 * contrast, brightness, saturation and hue, made by {@link ColorMatrixFactory}.
 */
public final class ColorMatrices {

    private ColorMatrices() {
    }

    /** Matrix that leaves the colours as they are. */
    public static ColorMatrix base() {
        return adjust(0.0F, 0.0F, 0.0F, 0);
    }

    /**
     * Matrix that changes the colours: contrast from -100 to 100, brightness from -100 to 100,
     * saturation from -100 to 100, hue from -180 to 180.
     */
    public static ColorMatrix adjust(float contrast, float brightness, float saturation, int hue) {
        return ColorMatrixFactory.create(brightness, saturation, hue, (int) contrast);
    }
}
