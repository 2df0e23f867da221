/*
 * Small image and color helpers: integer parsing with a fallback, ARGB channel extraction and
 * alpha replacement, proportional bitmap scaling, and a RenderScript blur that works on a copy.
 */
package o;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.graphics.Color;

public class ImageColorUtils {
    /**
     * Any failure, including null text, returns defaultValue; surrounding blanks are trimmed
     * first.
     */
    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Keeps the color's red, green and blue and replaces only its alpha.
     */
    public static int withAlpha(int color, int alpha) {
        return Color.argb(alpha, red(color), green(color), blue(color));
    }

    public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
        if (bitmap == null) {
            return null;
        } else {
            int height = bitmap.getHeight();
            int originalWidth = bitmap.getWidth();
            // Height keeps the aspect ratio with integer division; a 200 by 100 bitmap scaled to
            // width 50 gets height 100 * 50 / 200 = 25.
            return scaleBitmap(bitmap, width, height * width / originalWidth);
        }
    }

    /**
     * Blurred copy of the bitmap (gaussian blur of the radius in px; the blur takes radii above 0
     * up to 25, others are clamped).
     */
    public static Bitmap blur(Bitmap bitmap, int radius) {
        // The copy is mutable and ARGB_8888, matching the four-byte element of the blur, so the
        // input bitmap is left unchanged.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript renderScript = RenderScript.create(AppContext.get());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        Allocation input = Allocation.createFromBitmap(renderScript, result);
        Allocation output = Allocation.createTyped(renderScript, input.getType());
        script.setRadius(Math.max(1f, Math.min(25f, radius)));
        script.setInput(input);
        script.forEach(output);
        // Results go back into the copy before the RenderScript objects are destroyed.
        output.copyTo(result);
        script.destroy();
        input.destroy();
        output.destroy();
        renderScript.destroy();
        return result;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // Returns the input unchanged when it is null, the width is not positive, or the width
        // already matches, even if the height differs.
        return bitmap != null && width > 0 && bitmap.getWidth() != width ? Bitmap.createScaledBitmap(bitmap, width, height, true) : bitmap;
    }

    public static int blue(int color) {
        return color & 255;
    }

    public static int green(int color) {
        return color >> 8 & 255;
    }

    public static int red(int color) {
        // Shift and mask pick one byte of the ARGB int; for 0xFF336699 red is 0x33, green 0x66 and
        // blue 0x99.
        return color >> 16 & 255;
    }
}
