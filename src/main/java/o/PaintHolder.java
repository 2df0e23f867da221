/*
 * Holds one layer's drawing settings: an alpha percentage, an optional Porter-Duff mode and
 * anti-aliasing. Alongside them it keeps image and text paints, built lazily from those settings.
 * Every setter funnels into apply, which clamps alpha and, when something changed, drops both
 * cached paints. getImagePaint and getTextPaint then rebuild them from the shared paint
 * AdvancedPaintTools picks for this holder's kind. One static lock, shared by all instances,
 * guards settings and caches.
 */
package o;

import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;

public class PaintHolder {

    /**
     * Static, so every holder serializes on one monitor; update holds it while calling apply,
     * which takes it again, as Java monitors are reentrant.
     */
    private static final java.lang.Object LOCK = new java.lang.Object();

    private Mode mode;
    private Paint imagePaint;
    private Paint textPaint;

    private int alpha = 100;
    private boolean keepSettings;

    private final Kind kind;

    public boolean canRead;
    public boolean canWrite;

    /** Whether a tile's background is drawn under a missing or fading image. */
    public boolean drawBackground;

    /** Whether a tile's status text is drawn over a missing image. */
    public boolean showStatus;

    private boolean antiAliased = true;

    private boolean fadingEnabled = true;

    public PaintHolder(Kind kind) {
        this.kind = kind;
        reset(true);
    }

    public int getAlpha() {
        return alpha;
    }

    public Mode getMode() {
        return mode;
    }

    public boolean isKeepSettings() {
        return keepSettings;
    }

    public void set(int alpha, Mode mode) {
        set(alpha, mode, isKeepSettings());
    }

    public void set(int alpha, Mode mode, boolean keepSettings) {
        apply(alpha, mode, keepSettings, false);
    }

    /**
     * force rebuilds the paints even when alpha and mode are unchanged; update uses it when only
     * anti-aliasing changed. keepSettings is stored whether or not anything changed.
     */
    public void apply(int alpha, Mode mode, boolean keepSettings, boolean force) {
        synchronized (LOCK) {
            this.keepSettings = keepSettings;

            // Alpha is clamped to 0..100 before comparing, e.g. 150 is stored as 100 and -5 as 0.
            if (alpha < 0) {
                alpha = 0;
            }

            if (alpha > 100) {
                alpha = 100;
            }

            boolean modified = this.alpha != alpha || force;
            if (!modified) {
                if (mode == null) {
                    modified = this.mode != null;
                } else {
                    modified = mode != this.mode;
                }
            }

            // Nulling both caches makes the next getImagePaint or getTextPaint build fresh paints
            // from the new values.
            if (modified) {
                this.alpha = alpha;
                this.mode = mode;
                imagePaint = null;
                textPaint = null;
            }
        }
    }

    /** Alpha in percent (same as {@link #getAlpha()}). */
    public int alpha() {
        return getAlpha();
    }

    public boolean isAntiAliased() {
        return antiAliased;
    }

    public boolean isFadingEnabled() {
        return fadingEnabled;
    }

    public void setFadingEnabled(boolean fadingEnabled) {
        this.fadingEnabled = fadingEnabled;
    }

    /** New alpha (percent), blend mode and smoothing of the images. */
    public void update(int alpha, Mode mode, boolean antiAliased) {
        synchronized (LOCK) {
            boolean changed = this.antiAliased != antiAliased;
            this.antiAliased = antiAliased;
            apply(alpha, mode, isKeepSettings(), changed);
        }
    }

    /** What is drawn for a tile without its image: the background and the status text. */
    public void configure(boolean drawBackground, boolean showStatus) {
        this.drawBackground = drawBackground;
        this.showStatus = showStatus;
    }

    /** Paint of the tile images (same as {@link #getImagePaint()}). */
    public Paint getBitmapPaint() {
        return getImagePaint();
    }

    public void setPermissions(boolean canRead, boolean canWrite) {
        this.canRead = canRead;
        this.canWrite = canWrite;
    }

    public Paint getImagePaint() {
        synchronized (LOCK) {
            if (imagePaint == null) {
                // Copies the shared paint so the alpha and blend mode set here stay out of other
                // holders.
                imagePaint = new Paint(AdvancedPaintTools.getPaintForType(kind, Usage.IMAGE));
                imagePaint.setStyle(Paint.Style.FILL);
                imagePaint.setFilterBitmap(true);
                imagePaint.setAntiAlias(antiAliased);
                // Percent maps to 0..255 by multiplying by 2.55, e.g. 50 gives 127. 100 is set to
                // 255 directly because 100 * 2.55 in double arithmetic lands just below 255 and
                // would truncate to 254.
                if (alpha == 100) {
                    imagePaint.setAlpha(255);
                } else if (alpha == 0) {
                    imagePaint.setAlpha(0);
                } else {
                    imagePaint.setAlpha((int) (alpha * 2.55d));
                }
                if (mode != null) {
                    imagePaint.setXfermode(new PorterDuffXfermode(mode));
                } else {
                    imagePaint.setXfermode(null);
                }
            }
            return imagePaint;
        }
    }

    public Paint getTextPaint() {
        synchronized (LOCK) {
            if (textPaint == null) {
                textPaint = new Paint(AdvancedPaintTools.getPaintForType(kind, Usage.TEXT));
            }
            return textPaint;
        }
    }

    /**
     * With apply true, alpha goes to 100, mode to null and keepSettings to true through apply.
     * Either way, read access is turned off, write access on, and both cached paints dropped.
     */
    public void reset(boolean apply) {
        if (apply) {
            set(100, null, true);
        }

        canRead = false;
        canWrite = true;

        imagePaint = null;
        textPaint = null;
    }

    /** Same as {@link #set(int, Mode)}: alpha in percent and blend mode. */
    public void setAlpha(int alpha, Mode mode) {
        set(alpha, mode);
    }

    /** Same as {@link #set(int, Mode)}: alpha in percent and blend mode. */
    public void configure(int alpha, Mode mode) {
        set(alpha, mode);
    }

    /** Paint to draw images with (same as {@link #getImagePaint()}). */
    public Paint obtain() {
        return getImagePaint();
    }

    /**
     * BASIC always resolves to the plain base paint; MAP follows the contrast, darken and lighten
     * preferences.
     */
    public static enum Kind {
        BASIC,
        MAP;
    }

    public static enum Usage {
        IMAGE,
        TEXT;
    }

}
