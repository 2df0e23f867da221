/*
 * Blends two packed ARGB ints for Android property animations. Each color channel is scaled to
 * 0..1, raised to the power 2.2, mixed linearly by the fraction, then raised to 1/2.2 and
 * repacked. Alpha is mixed without the curve. A single shared instance is handed out because the
 * evaluator keeps no state.
 */
package o;

import android.animation.TypeEvaluator;

/**
 * TypeEvaluator for ARGB colors that interpolates the color channels in linear
 * RGB space (gamma 2.2) and the alpha channel directly
 */
public class GammaColorEvaluator implements TypeEvaluator {

    private static final GammaColorEvaluator INSTANCE = new GammaColorEvaluator();

    public static GammaColorEvaluator getInstance() {
        return INSTANCE;
    }

    @Override
    public java.lang.Object evaluate(float fraction, java.lang.Object startValue, java.lang.Object endValue) {
        // Both values must be Integer, or the cast throws ClassCastException.
        int startInt = (Integer) startValue;
        // The unsigned shift fills with zeros, so alpha stays in 0..255 even when the top bit is
        // set.
        float startA = ((startInt >>> 24) ) / 255f;
        // Example: channel 128 gives 128/255 ≈ 0.502, and 0.502^2.2 ≈ 0.22.
        float startR = (float) java.lang.Math.pow(((startInt >> 16) & 0xff) / 255f, 2.2);
        float startG = (float) java.lang.Math.pow(((startInt >>  8) & 0xff) / 255f, 2.2);
        float startB = (float) java.lang.Math.pow(((startInt) & 0xff) / 255f, 2.2);

        int endInt = (Integer) endValue;
        float endA = ((endInt >>> 24) ) / 255f;
        float endR = (float) java.lang.Math.pow(((endInt >> 16) & 0xff) / 255f, 2.2);
        float endG = (float) java.lang.Math.pow(((endInt >>  8) & 0xff) / 255f, 2.2);
        float endB = (float) java.lang.Math.pow(((endInt) & 0xff) / 255f, 2.2);

        // interpolate in linear space
        float a = startA + (endA - startA) * fraction;
        // Example: red going from 0 to 255 at fraction 0.5 gives 0.5 here, which becomes
        // 0.5^(1/2.2) ≈ 0.73, or 186, rather than 128.
        float r = startR + (endR - startR) * fraction;
        float g = startG + (endG - startG) * fraction;
        float b = startB + (endB - startB) * fraction;

        // convert the color channels back to gamma space
        r = (float) java.lang.Math.pow(r, 1.0 / 2.2);
        g = (float) java.lang.Math.pow(g, 1.0 / 2.2);
        b = (float) java.lang.Math.pow(b, 1.0 / 2.2);

        return   (java.lang.Math.round(a * 255) << 24)
                |(java.lang.Math.round(r * 255) << 16)
                |(java.lang.Math.round(g * 255) << 8)
                |(java.lang.Math.round(b * 255));
    }

}
