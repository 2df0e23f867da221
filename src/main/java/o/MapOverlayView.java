package o;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dradenia.locus.core.R;
import app.Logger4;

/**
 * View used as map overlay layer, which shows direction and distance
 * to a set location.
 */
public class MapOverlayView extends View {

    private static final String TAG = "MapOverlayExtra";

    // paint for outline
    private Paint outlinePaint;
    // paint for text
    private Paint textPaint;
    // arrow bitmap - used for indication of map relative direction
    private Bitmap arrowBitmap;

    // matrix used for specific drawings
    private final Matrix matrix = new Matrix();

    // angle subtracted from the direction when rotating the arrow
    private float angle;

    // location of target we are drawing overlay view for
    private Location2 location;

    /**
     * Basic constructor
     */
    public MapOverlayView(Context context) {
        super(context);

        init();
    }

    /**
     * Constructor for usage from layout
     */
    public MapOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Set current location we want to show information about
     */
    /** Scale of the text drawn (the map's text size). */
    public void setScale(float scale) {
        textPaint.setTextSize(ResourceHelper.getDimension(R.dimen.text_size_body_2) * scale);
        outlinePaint.setTextSize(textPaint.getTextSize());
        invalidate();
    }

    public void setCurrentLocation(Location2 location) {
        this.location = location;
    }

    /**
     * Set current compass angle we want to rotate arrow about
     */
    public void setAngle(float angle) {
        this.angle = angle;
        // postInvalidate lets the angle be set from a non-UI thread. The redraw still runs on the
        // UI thread.
        postInvalidate();
    }

    /**
     * Init data in constructors
     */
    private void init() {
        ViewHelper.initialize(this);

        // textPaint
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(ResourceHelper.getDimension(R.dimen.text_size_body_2));
        // Copied after alignment and size are set, so the outline shares them. Moving this line
        // above them would drop both settings.
        outlinePaint = new Paint(textPaint);
        TextStyles.applyTextStyle(textPaint, outlinePaint,
                Color.BLACK, Color.WHITE);

        // arrow bitmap
        arrowBitmap = IconFactory.INSTANCE.get(R.drawable.ic_small_arrow)
                .toBitmap();
    }

    @Override
    public void onDraw(Canvas canvas) {
        try {
            // Nothing is drawn until a target location is set.
            if (location == null) {
                return;
            }

            // read relative distance
            float[] relArray = new float[2];

            // prepare real distance
            Location2 current = LocationTracker.instance.getLastLocation();
            // Index 0 of the result is formatted as the distance, and index 1 is used as the
            // direction (the initial bearing, in degrees).
            android.location.Location.distanceBetween(
                    current.getLatitude(),
                    current.getLongitude(),
                    location.getLatitude(),
                    location.getLongitude(),
                    relArray);

            // draw rotated bitmap at left-bottom
            int margin = (int) getDp(8);
            // The matrix is reused, so it must be reset before each frame.
            matrix.reset();
            // The arrow rotates about its own center first, then moves to the bottom-left.
            // Example: a 200px-high view, 24px bitmap and 8px margin put the arrow's top at 168.
            matrix.preRotate(relArray[1] - angle,
                    arrowBitmap.getWidth() / 2f,
                    arrowBitmap.getHeight() / 2f);
            matrix.postTranslate(margin, getHeight() - arrowBitmap.getHeight() - margin);
            canvas.drawBitmap(arrowBitmap, matrix, AdvancedPaintTools.getBitmapPaint());

            // draw text
            String distance = DisplayFormatter.INSTANCE.distance().format(
                    relArray[0], true);
            // The baseline is lifted by the descent plus 4dp so descenders stay inside the view.
            float y = getHeight() - textPaint.descent() - getDp(4);
            // The outline is drawn first and the fill on top. The text starts after the arrow plus
            // two margins.
            canvas.drawText(distance, arrowBitmap.getWidth() + margin * 2, y, outlinePaint);
            canvas.drawText(distance, arrowBitmap.getWidth() + margin * 2, y, textPaint);
        } catch (Exception e) {
            // Any exception is logged instead of leaving onDraw.
            Logger4.e(e, TAG, "onDraw(" + canvas + ")");
        }
    }

    // converts the value through o.access$300.read(float), looked up by reflection
    private static float getDp(float value) {
        try {
            return (Float) Class.forName("o.access$300")
                    .getMethod("read", float.class).invoke(null, value);
        } catch (Throwable e) {
            // Reflection wraps the target's exception, so its cause is rethrown when there is one.
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
