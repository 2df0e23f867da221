/*
 * Draws a four-cornered map overlay, either as a solid colour rectangle or as a bitmap read from a
 * cached file, with its corner points taken from a StringTransform. The constructor picks the
 * mode: an empty cache path selects colour mode, where the transform's value must be non-zero, and
 * any other path selects image mode. In image mode, refreshData builds a new main layer from the
 * cache file and keeps the previous one as a fallback. isActive then fits the main layer to the
 * current screen points, falls back to the old layer if that fails, and sets the activeLayer that
 * draw paints. translate shifts the points and the fitted layer matrices together so the bitmap
 * stays aligned between refits.
 */
package o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.CameraCoordinateTransform;

public class MapOverlayLayer extends RefreshableOverlay {
    private final Paint paint;
    private final StringTransform transform;
    private int lineLength;
    private int overlayColor;
    private float scale;
    private ScaledImageLayer mainLayer;
    private ScaledImageLayer fallbackLayer;
    private ScaledImageLayer activeLayer;
    private boolean sourceExists;

    public MapOverlayLayer(StringTransform stringTransform) {
        transform = stringTransform;
        paint = new Paint(AdvancedPaintTools.getBitmapPaint());
        scale = 1.0f;
        // Corners go in first-to-fourth order; isActive measures the side from point 0 to point 3,
        // and draw uses points 0 and 2 as the rectangle's diagonal.
        List corners = new ArrayList<>();
        corners.add(stringTransform.getFirstCorner());
        corners.add(stringTransform.getSecondCorner());
        corners.add(stringTransform.getThirdCorner());
        corners.add(stringTransform.getFourthCorner());
        updatePoints(corners);
        // overlayColor stays 0 in image mode, and every later branch tests it to tell the two
        // modes apart.
        String path = stringTransform.cache == null ? null : stringTransform.cache.getPath();
        if (TextUtils.isEmpty(path)) {
            overlayColor = stringTransform.value;
            if (overlayColor == 0) {
                throw new NullPointerException(
                        "overlayColor '" + overlayColor + "', cannot be 0!");
            }
            return;
        }
        if (TextUtils.isEmpty(path)) {
            throw new NullPointerException("path '" + path + "', cannot be empty!");
        }
        // Checked only once; detachFallbackLayer passes the negation to release, so layers whose
        // source file was missing at construction are released with true.
        sourceExists = new File(path).exists();
    }

    public StringTransform getTransform() {
        return transform;
    }

    public void setScale(float value) {
        scale = value;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // Hiding clears the cached bitmaps of both layers but keeps the layer objects, so they can
        // be refitted later.
        if (!visible) {
            openLayers();
        }
    }

    @Override
    protected void drawOverlay(Canvas canvas, CameraCoordinateTransform viewportTransform) {
    }

    @Override
    protected boolean isActive() {
        if (isReady()
                && drawX != null
                && drawX.length >= 4
                && drawY != null
                && drawY.length >= 4
                && (mainLayer != null || overlayColor != 0)) {
            // Euclidean distance between screen points 0 and 3, truncated to int; for example
            // (0,0) and (3,4) give 5. draw skips the image when the result is below 2.
            lineLength = (int) Math.sqrt((Math.pow((double) (drawX[0]
                    - drawX[3]), 2.0d)) + (Math.pow(drawY[0] - drawY[3], 2.0d)));
            if (overlayColor != 0) {
                return colorReady();
            }
            // Cleared before refitting, so if neither layer fits, no stale layer is left marked
            // active.
            activeLayer = null;
            boolean loadBitmap = mainLayer
                    .transform(lineLength,
                            drawX,
                            drawY);
            if (loadBitmap) {
                activeLayer = mainLayer;
                // Once the new main layer fits, the previous layer kept as fallback is no longer
                // needed.
                detachFallbackLayer();
            } else if (fallbackLayer != null) {
                loadBitmap = fallbackLayer
                        .transform(lineLength,
                                drawX,
                                drawY);
                if (loadBitmap) {
                    activeLayer = fallbackLayer;
                }
            }
            return loadBitmap;
        } else {
            return false;
        }
    }

    @Override
    protected void refreshData() {
        // Any older fallback is released first, so at most one previous layer is kept across
        // refreshes.
        detachFallbackLayer();
        if (overlayColor == 0) {
            // The current main layer becomes the fallback, which isActive shows until the new
            // layer built from the cache file fits.
            fallbackLayer = mainLayer;
            mainLayer = createScaledLayer(new ImageEntry(new File(transform.cache.getPath())));
            MapContent.getInstance().redraw();
        }
    }

    private void detachFallbackLayer() {
        if (fallbackLayer != null) {
            fallbackLayer.release(!sourceExists);
            fallbackLayer = null;
        }
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        float drawScale = scale;
        // -1 is drawn at full scale; any other value of zero or below hides the image further
        // down.
        if (drawScale == -1.0f) {
            drawScale = 1.0f;
        }
        if (overlayColor != 0) {
            paint.setColor(overlayColor);
            canvas.drawRect(
                    new RectF((float) drawX[0], (float) drawY[0], (float) drawX[2], (float) drawY[2]),
                    paint);
            return;
        }
        // A non-positive scale or a side shorter than 2 pixels recycles the layer bitmaps instead
        // of drawing.
        if (drawScale <= 0.0f || lineLength < 2) {
            closeLayers();
            return;
        }
        Bitmap bitmap = activeLayer.getBitmap();
        if (bitmap != null) {
            transform.setupPaint(paint, drawScale);
            canvas.drawBitmap(bitmap, activeLayer.matrix, paint);
        }
    }

    private void closeLayers() {
        if (mainLayer != null) {
            mainLayer.recycle();
        }
        if (fallbackLayer != null) {
            fallbackLayer.recycle();
        }
    }

    @Override
    public void flushCache() {
        super.flushCache();
        openLayers();
    }

    private void openLayers() {
        if (mainLayer != null) {
            mainLayer.clearBitmap();
        }
        if (fallbackLayer != null) {
            fallbackLayer.clearBitmap();
        }
    }

    @Override
    protected void onQuery(List<FeatureQuery.Result> list, RectF rectF, Callback callback) {
    }

    public void close() {
        closeLayers();
    }

    @Override
    protected void translate(float dx, float dy, boolean finished) {
        super.translate(dx, dy, finished);
        shiftPoints(dx, dy);
        // Only layers with valid matrices are shifted, which keeps the bitmap on the moved points
        // during a pan without a refit.
        if (mainLayer != null && mainLayer.valid) {
            mainLayer.matrix.postTranslate(dx, dy);
        }
        if (fallbackLayer != null && fallbackLayer.valid) {
            fallbackLayer.matrix.postTranslate(dx, dy);
        }
    }

    @Override
    protected Cache getCache() {
        return transform.cache;
    }

    private boolean colorReady() {
        return true;
    }
}
