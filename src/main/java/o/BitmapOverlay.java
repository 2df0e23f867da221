package o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.List;

import app.CameraCoordinateTransform;

/**
 * Layer to display Bitmap on the fixed position.
 */
public class BitmapOverlay extends MapItemLayer {

    /**
     * Resolver necessary for displaying this Bitmap.
     */
    private final KmlScreenOverlay resolver;
    /**
     * Image holder.
     */
    private final ScaledImageLayer image;
    /**
     * Paint for icon drawing.
     */
    private final Paint paint;

    /**
     * Default constructor.
     *
     * @param resolver Bitmap handler.
     */
    public BitmapOverlay(KmlScreenOverlay resolver) {
        this.resolver = resolver;
        // A copy of the default paint, so applyTo() changes stay on this layer.
        this.paint = new Paint(AdvancedPaintTools.getBitmapPaint());
        // check icon URL
        String path = resolver.cache.getUrl();
        // Fails fast on a null or empty icon URL, before any image load.
        if (TextUtils.isEmpty(path)) {
            throw new java.lang.NullPointerException("icon URL '" + path + "', cannot be empty!");
        }
        // find icon
        image = createScaledLayer(new ImageEntry(new java.io.File(resolver.cache.getPath())));
    }

    @Override
    protected boolean isReadyToDraw() {
        return image.isReady();
    }

    @Override
    protected void onViewChanged(float dx, float dy, boolean finished) {
    }

    @Override
    protected void collectItems(List<FeatureQuery.Result> selItems, RectF render, MapItemLayer.MarksWatcher marksWatcher) {
    }

    @Override
    protected void drawOverlay(Canvas canvas, CameraCoordinateTransform vp) {
    }

    @Override
    public void draw(Canvas canvas, int x, int y) {
        // get bitmap to draw
        final Bitmap bitmap = image.getBitmap();
        // Nothing is drawn until the image has produced a bitmap.
        if (bitmap == null) {
            return;
        }
        // prepare paint
        resolver.setupPaint(paint, 1.0f);
        // calculate center point
        double[] pCtr = resolver.overlayXY.getOffset(image.width, image.height);
        // get position where to draw
        double[] pt = resolver.screenXY.getOffset(x, y);
        // draw image
        canvas.drawBitmap(bitmap, (float) (pt[0] - pCtr[0]), (float) (pt[1] - pCtr[1]), paint);
    }
}
