/*
 * Resolves image sources for HTML text to drawables: two fixed keywords become outlined color
 * squares, any other source is tried as a flag bitmap and otherwise handed to the parent getter.
 * One shared instance is created lazily and reused, and all sizes come from the parent's
 * getSize().
 */
package o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dradenia.locus.core.R;

/**
 * Image getter that draws the "cirv" and "cirh" color squares, loads other
 * sources as bitmaps and falls back to the parent getter otherwise.
 */
public class InternalImageGetter extends HtmlImageGetter {

    private static InternalImageGetter instance;

    /**
     * Double-checked creation: the second null test inside the lock stops two threads that both
     * saw null from each creating an instance.
     */
    public static InternalImageGetter getInstance(){
        if (instance == null) {
            synchronized("InternalImageGetterEx") {
                if (instance == null) {
                    instance = new InternalImageGetter();
                }
            }
        }
        return instance;
    }

    private InternalImageGetter(){
    }

    @Override
    public Drawable getDrawable(String source){
        Drawable result = null;
        if (source == null) {
            return null;
        }
        // Keywords match ignoring case, so "CIRV" also gives the blue square.
        if (source.equalsIgnoreCase("cirv")) {
            result = createColorDrawable(getSize(), R.color.blue_light);
        } else if (source.equalsIgnoreCase("cirh")) {
            result = createColorDrawable(getSize(), R.color.red_light);
        } else {
            Bitmap b = IconLoader.getFlagBitmap(source, false);
            if (b != null) {
                result = ImageUtils.toDrawable(b, getSize());
            } else {
                result = super.getDrawable(source);
            }
        }
        return result;
    }

    private static Drawable createColorDrawable(int dimension, int color){
        Bitmap b = Bitmap.createBitmap(dimension, dimension, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(ResourceHelper.getColor(color));
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStyle(Style.STROKE);
        // The rectangle ends at dimension - 1 so the outline sits on the last pixel row and
        // column; for dimension 16 it spans pixels 0 to 15.
        canvas.drawRect(new Rect(0, 0, dimension - 1, dimension - 1), p);
        Drawable result = ImageUtils.toDrawable(b);
        result.setBounds(0, 0, dimension, dimension);
        return result;
    }
}
