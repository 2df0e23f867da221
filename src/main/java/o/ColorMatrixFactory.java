package o;

import android.graphics.ColorMatrix;

import java.lang.Math;

/**
 * Builds a ColorMatrix by post-concatenating hue, contrast, brightness and saturation; every
 * setting is clamped first.
 */
public class ColorMatrixFactory {

    // contrast coefficients for positive contrast values 0 to 100
    private static final double[] CONTRAST_VALUES = {0.0D, 0.01D, 0.02D, 0.04D, 0.05D, 0.06D,
            0.07D, 0.08D, 0.1D, 0.11D, 0.12D, 0.14D, 0.15D, 0.16D, 0.17D, 0.18D, 0.2D, 0.21D,
            0.22D, 0.24D, 0.25D, 0.27D, 0.28D, 0.3D, 0.32D, 0.34D, 0.36D, 0.38D, 0.4D, 0.42D,
            0.44D, 0.46D, 0.48D, 0.5D, 0.53D, 0.56D, 0.59D, 0.62D, 0.65D, 0.68D, 0.71D,
            0.74D, 0.77D, 0.8D, 0.83D, 0.86D, 0.89D, 0.92D, 0.95D, 0.98D, 1.0D, 1.06D,
            1.12D, 1.18D, 1.24D, 1.3D, 1.36D, 1.42D, 1.48D, 1.54D, 1.6D, 1.66D, 1.72D, 1.78D,
            1.84D, 1.9D, 1.96D, 2.0D, 2.12D, 2.25D, 2.37D, 2.5D, 2.62D, 2.75D, 2.87D, 3.0D, 3.2D,
            3.4D, 3.6D, 3.8D, 4.0D, 4.3D, 4.7D, 4.9D, 5.0D, 5.5D, 6.0D, 6.5D, 6.8D, 7.0D, 7.3D,
            7.5D, 7.8D, 8.0D, 8.4D, 8.7D, 9.0D, 9.4D, 9.6D, 9.8D, 10.0D};

    /**
     * Color matrix used for drawing pixels to screen.
     */
    private final ColorMatrix matrix;

    // CONSTRUCTORS
    /////////////////////////////////////////////////////

    /**
     * Create color matrix with specified settings.
     *
     * @param brightness  brightness to apply, from -100 to 100.
     * @param saturation  saturation to apply, from -100 to 100.
     * @param hue         hue to apply, from -180 to 180.
     * @param contrast    contrast to apply, from -100 to 100.
     */
    public static ColorMatrix create(float brightness, float saturation,
            float hue, int contrast) {
        return new ColorMatrixFactory(brightness, saturation, hue, contrast)
                .getMatrix();
    }

    /**
     * Create invert matrix (can be used separately).
     *
     * @return matrix with inverted colors
     */
    public static ColorMatrix invert() {
        // Each color row computes alpha - channel: for an opaque pixel, 0 gives 255 and 255
        // gives 0.
        return new ColorMatrix(new float[]{-1,  0,  0,  1,  0,
                                            0, -1,  0,  1,  0,
                                            0,  0, -1,  1,  0,
                                            0,  0,  0,  1,  0});
    }

    /**
     * This class can be used only with static construction.
     *
     * @param brightness  brightness to apply, from -100 to 100.
     * @param saturation  saturation to apply, from -100 to 100.
     * @param hue         hue to apply, from -180 to 180.
     * @param contrast    contrast to apply, from -100 to 100.
     */
    private ColorMatrixFactory(float brightness, float saturation,
            float hue, int contrast) {
        // prepare matrix
        matrix = new ColorMatrix();

        // apply settings to color matrix
        applyHue(hue);
        // Order matters because each postConcat applies after the steps before it: contrast scales
        // whatever hue produced, and a brightness offset added before contrast would be scaled
        // too.
        applyContrast(contrast);
        applyBrightness(brightness);
        applySaturation(saturation);
    }

    /**
     * Get created color matrix.
     *
     * @return  requested color matrix
     */
    private ColorMatrix getMatrix() {
        return matrix;
    }

    // FUNCTIONS TO APPLY COLORS
    /////////////////////////////////////////////////////

    /**
     * Apply hue rotation to current matrix.
     *
     * @param t hue to apply, from -180 to 180.
     */
    private void applyHue(float t) {
        // Degrees are clamped to ±180 and converted to radians, so 90 becomes π/2; zero adds no
        // step.
        t = clamp(t, 180f) / 180f * (float) Math.PI;
        if (t == 0) {
            return;
        }
        float cosVal = (float) Math.cos(t);
        float sinVal = (float) Math.sin(t);

        // Rotation about the gray axis with luminance weights 0.213, 0.715 and 0.072; at angle 0
        // every row reduces to identity.
        ColorMatrix tmp = new ColorMatrix(new float[] {
                0.213f+cosVal*0.787f+sinVal*-0.213f, 0.715f+cosVal*-0.715f+sinVal*-0.715f,
                0.072f+cosVal*-0.072f+sinVal*0.928f, 0, 0,
                0.213f+cosVal*-0.213f+sinVal*0.143f, 0.715f+cosVal*0.28500003f+sinVal*0.140f,
                0.072f+cosVal*-0.072f+sinVal*-0.283f, 0, 0,
                0.213f+cosVal*-0.213f+sinVal*-0.787f, 0.715f+cosVal*-0.715f+sinVal*0.715f,
                0.072f+cosVal*0.928f+sinVal*0.072f, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        });
        matrix.postConcat(tmp);
    }

    /**
     * Apply brightness to current matrix.
     *
     * @param brightness  brightness to apply, from -100 to 100.
     */
    private void applyBrightness(float brightness) {
        // The offset is in 0..255 channel units: 50 adds 50 to red, green and blue and leaves
        // alpha alone.
        brightness = clamp(brightness, 100);
        if (brightness == 0) {
            return;
        }

        // init matrix
        float[] array = new float[] {1, 0, 0, 0, brightness,
                                     0, 1, 0, 0, brightness,
                                     0, 0, 1, 0, brightness,
                                     0, 0, 0, 1, 0,
                                     0, 0, 0, 0, 1};

        // create color matrix
        matrix.postConcat(new ColorMatrix(array));
    }

    /**
     * Apply contrast to current matrix.
     *
     * @param contrast contrast to apply, from -100 to 100.
     */
    private void applyContrast(int contrast) {
        // Clamping before the cast keeps the table index within 0..100.
        contrast = (int) clamp(contrast, 100);
        if (contrast == 0) {
            return;
        }

        // finally the real contrast coefficient
        float contrastCoef;
        if (contrast < 0) {
            // Negative contrast is linear: -50 gives coefficient 63.5, scale 0.5 and offset 31.75;
            // -100 gives scale 0 and flattens every channel to 63.5.
            contrastCoef = (contrast / 100f) * 127 + 127;
        } else {
            // Positive contrast indexes the 101-entry table by its value; 50 gives 1.0, so
            // coefficient 254, channel scale 2 and offset -63.5.
            contrastCoef = (float)CONTRAST_VALUES[contrast] * 127f + 127f;
        }

        // prepare matrix
        float[] cmA = new float[25];
        cmA[0] = cmA[6] = cmA[12] = (contrastCoef / 127f);
        cmA[18] = cmA[24] = 1f;

        // average translate
        float translate = (127f - contrastCoef) * 0.5f;
        cmA[4] = cmA[9] = cmA[14] = translate;

        // update matrix
        matrix.postConcat(new ColorMatrix(cmA));
    }

    /**
     * Apply saturation to current matrix.
     *
     * @param saturation saturation to apply, from -100 to 100.
     */
    private void applySaturation(float saturation) {
        saturation = clamp(saturation, 100);
        if (saturation == 0) {
            return;
        }

        // increase saturation
        if (saturation > 0) {
            // Positive saturation is tripled, so 100 gives s = 4, while -100 gives s = 0, which
            // maps every pixel to gray with weights 0.3086, 0.6094 and 0.0820.
            saturation *= 3f;
        }

        // create saturation value
        float s = 1f + saturation / 100f;

        // create coefficients
        float p = (1f - s) * 0.3086f;
        float q = (1f - s) * 0.6094f;
        float r = (1f - s) * 0.0820f;
        float[] cmA = new float[25];
        cmA[0] = p + s;
        cmA[1] = q;
        cmA[2] = r;
        cmA[5] = p;
        cmA[6] = q + s;
        cmA[7] = r;
        cmA[10] = p;
        cmA[11] = q;
        cmA[12] = r + s;
        cmA[18] = cmA[24] = 1f;

        // init matrix
        matrix.postConcat(new ColorMatrix(cmA));
    }

    /**
     * Fixes presented parameter between specified extremes.
     *
     * @param value basic value
     * @param extreme extreme
     * @return fixed value
     */
    private float clamp(float value, float extreme){
        return Math.min(extreme, Math.max(-extreme, value));
    }
}
