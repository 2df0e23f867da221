/*
 * Draws a satellite status view: a circular sky plot with one marker per satellite placed by
 * elevation and azimuth, and below it a row of signal bars with rotated PRN labels. Each onDraw
 * reads the satellite list from SatelliteController.Companion, calls updateLayout to size the bars
 * and the sky circle, and then draws. When the info-only flag is off, a missing fix or an empty
 * list shows a centred message instead of bars. The info-only flag also hides the sky plot and
 * markers and turns off touch handling, which otherwise goes to the sky renderer.
 */
package o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dradenia.locus.core.R;
import app.Logger4;

public class Satellite2DView extends View {

    /**
     * Paint object used for drawing of text label.
     */
    private Paint textPaint;
    /**
     * Paint object used for drawing outline for label text.
     */
    private Paint textStrokePaint;

    /**
     * Owns the sky circle; updateLayout sets its centre and radius, and onDraw reads them back to
     * place markers and messages.
     */
    private SkyRenderer skyRenderer;

    /**
     * Set at the start of onDraw and cleared on every exit, so a nested onDraw call returns
     * without drawing.
     */
    private boolean isDrawing;

    /**
     * Listener for this gps. Can be set by using {@link #setSatelliteListener(SatelliteController)}.
     */
    private SatelliteController satelliteListener;
    /**
     * Paint for satellite bar labels.
     */
    private Paint labelPaint;
    /**
     * Paint for outline of satellite bar labels.
     */
    private Paint labelStrokePaint;
    /**
     * Loaded at bar width; its height sets the bar area's height and part of bottomOffset, and it
     * is clipped so only part of it shows as each bar.
     */
    private Bitmap barBitmap;
    private Paint axisPaint;
    /**
     * One marker per constellation. The GPS marker also shows the count of satellites with no
     * known position and gets a smaller radius than the others.
     */
    private SatelliteMarker gpsMarker;
    private SatelliteMarker glonassMarker;
    private SatelliteMarker galileoMarker;
    private SatelliteMarker beidouMarker;

    private static final float labelTextSize = access$300.read(10);
    private static final float messageTextSize = access$300.read(20);
    /**
     * When true, onDraw skips the sky plot, the messages and the satellite markers, and
     * onTouchEvent ignores input.
     */
    private boolean drawOnlyInfo;

    /**
     * Distance below graphHeight at which the rotated PRN labels start: padding plus the bar
     * height plus a gap.
     */
    private float bottomOffset;
    /**
     * Bars are spaced as if this many satellites were shown; it starts at 24 and only grows, so a
     * short list keeps the same bar width.
     */
    private int maxSatellites;
    private float barSpacing;
    private float barWidth;
    private float graphHeight; // height of the sky plot above the bars
    private int lastWidth;
    private int lastHeight;
    private float padding;

    public Satellite2DView(android.content.Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Satellite2DView(android.content.Context context) {
        super(context);
        init();
    }

    private void init() {
        isDrawing = false;
        maxSatellites = 24;
        padding = access$300.read(6);

        skyRenderer = new SkyRenderer(this, SkyRenderer.Shape.CIRCLE, new SkyRenderer.Listener() {
            @Override public void drawOverlay(Canvas canvas, android.graphics.RectF bounds) {

            }

            // Any centre change reported by the renderer is forwarded as onSelected; the
            // coordinates are ignored.
            @Override public void onCenterChanged(float v, float v1) {
                if (satelliteListener != null)
                    satelliteListener.onSelected();
            }
        });

        skyRenderer.setRotation(0F);

        // init text paint
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Copied before setupOutline so the outline paint keeps the centred alignment.
        textStrokePaint = new Paint(textPaint);
        PaintStyles.instance.setupOutline(textPaint, textStrokePaint, Color.BLACK, Color.WHITE);

        // init axis paint
        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(2);
        axisPaint.setColor(Color.GRAY);

        Paint veilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        veilPaint.setStyle(Paint.Style.FILL);

        Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.BLACK);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(access$300.read((float) 1.5));

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        // Copied after size and alignment are set so outline and fill text line up exactly.
        labelStrokePaint = new Paint(labelPaint);
        PaintStyles.instance.setupOutline(labelPaint, labelStrokePaint, Color.BLACK, Color.WHITE);

        drawOnlyInfo = false;

        // Marker size follows the label text size; GPS markers use two thirds of it.
        float iconSize = (labelTextSize / 2f) + access$300.read(5f);
        beidouMarker = SatelliteMarker.Factory.beidou();
        beidouMarker.setRadius(iconSize);

        galileoMarker = SatelliteMarker.Factory.galileo();
        galileoMarker.setRadius(iconSize);

        glonassMarker = SatelliteMarker.Factory.glonass();
        glonassMarker.setRadius(iconSize);

        gpsMarker = SatelliteMarker.Factory.gps();
        gpsMarker.setRadius(iconSize / 1.5f);


        // we want to receive touch events
        setClickable(true);
    }

    public void setSatelliteListener(SatelliteController listener) {
        satelliteListener = listener;
    }

    public void setDrawOnlyInfo(boolean value) {
        drawOnlyInfo = value;
    }

    /**
     * Returns early when the view size is unchanged and the count fits in maxSatellites; otherwise
     * it recomputes every size and reloads the bar bitmap and the overlay.
     */
    private void updateLayout(int numberOfSatellites) {
        if (lastWidth == getWidth() && lastHeight == getHeight()) {
            if (numberOfSatellites <= maxSatellites) {
                return;
            }
        }

        // update layout info
        lastWidth = getWidth();
        lastHeight = getHeight();
        maxSatellites = Math.max(numberOfSatellites, maxSatellites);

        int width = getWidth();
        int height = getHeight();
        // Example: width 1000, padding 20 and 24 slots give a spacing of 960 / 24 = 40 and a bar
        // width of 38, which leaves a 2 px gap.
        barSpacing = (width - 2f * padding)  / maxSatellites;
        barWidth = barSpacing - 2;

        barBitmap = DrawableBitmaps.loadBitmap(
                R.drawable.var_skyplot_bar,
                (int) barWidth);
        bottomOffset = padding + barBitmap.getHeight() + access$300.read(20);
        // Taking the minimum with the width keeps the circle inside the view in wide and narrow
        // layouts.
        graphHeight = Math.min(width, height - bottomOffset - padding);

        // The circle is centred horizontally at the top of the graph area, with a radius of 95% of
        // half of graphHeight.
        skyRenderer.setCircle(getWidth() / 2f, graphHeight / 2f, graphHeight / 2f * 0.95f);
        skyRenderer.setOverlay(SvgLoader.instance.load(SvgPicture.Companion.create("svg/var_skyplot.svg", this::drawSvg)));
    }

    /**
     * Callback for the SVG load: it sizes the picture to the renderer's current bounds and returns
     * Unit to fit the Kotlin function type.
     */
    kotlin.Unit drawSvg(SvgPicture picture) {
        picture.setWidth((int) skyRenderer.getBounds().width());
        picture.setHeight((int) skyRenderer.getBounds().height());
        return kotlin.Unit.INSTANCE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isDrawing)
            return;

        try {
            isDrawing = true;

            // The count is read once and used both for the layout and as the loop bound.
            int numberOfSatellites = SatelliteController.Companion.getSatellites().size();
            updateLayout(numberOfSatellites);

            float centerX = skyRenderer.getCenterX();
            float centerY = skyRenderer.getCenterY();
            float radius = skyRenderer.getRadius();

            if (!drawOnlyInfo) {
                skyRenderer.draw(canvas);

                if (!GpsSourceManager.INSTANCE.getActiveSource().isFixed()) {
                    textStrokePaint.setTextSize(messageTextSize);
                    textPaint.setTextSize(messageTextSize);
                    // Each text is drawn twice, outline paint first and fill on top, so it stays
                    // readable on any background.
                    canvas.drawText(ResourceUtils.getString(R.string.gps_off), centerX, centerY + textPaint.descent(), textStrokePaint);
                    canvas.drawText(ResourceUtils.getString(R.string.gps_off), centerX, centerY + textPaint.descent(), textPaint);

                    textStrokePaint.setTextSize(access$300.read(14f));
                    textPaint.setTextSize(access$300.read(14f));
                    canvas.drawText(ResourceUtils.getString(R.string.tap_to_turn_on), centerX, centerY + access$300.read(22f) + textPaint.descent(), textStrokePaint);
                    canvas.drawText(ResourceUtils.getString(R.string.tap_to_turn_on), centerX, centerY + access$300.read(22f) + textPaint.descent(), textPaint);

                    // set drawing inactive
                    isDrawing = false;
                    return;
                } else if (numberOfSatellites == 0) {

                    textStrokePaint.setTextSize(messageTextSize);
                    textPaint.setTextSize(messageTextSize);
                    canvas.drawText(ResourceUtils.getString(R.string.no_satellites), centerX, centerY + textPaint.descent(), textStrokePaint);
                    canvas.drawText(ResourceUtils.getString(R.string.no_satellites), centerX, centerY + textPaint.descent(), textPaint);

                    // set drawing inactive
                    isDrawing = false;
                    return;
                }
            }

            int barBitmapHeight = barBitmap.getHeight();
            float x;
            GnssSatellite currentSatellite;

            // draw axis
            canvas.drawLine(0, graphHeight + barBitmapHeight, canvas.getWidth(), graphHeight + barBitmapHeight, axisPaint);

            int possibleUndrawnSatellites = 0;

            // draw all satellite bars
            for (int i = 0; i < numberOfSatellites; i++) {
                currentSatellite = SatelliteController.Companion.getSatellites().get(i);
                // Centres the row on the circle. With 4 bars, centre 500 and spacing 40, x is 440,
                // 480, 520 and 560; with 3 bars it is 460, 500 and 540.
                if (numberOfSatellites % 2 == 0) {
                    // Even number of satellites
                    // place half of them on right side middle and half on left
                    x = (i - (numberOfSatellites / 2.0F)) * barSpacing + centerX + (barSpacing / 2F);
                } else {
                    // Odd number of satellites
                    // Place all equally left and right with one in the middle
                    x = (i - ((numberOfSatellites - 1) / 2.0F)) * barSpacing + centerX;
                }

                labelStrokePaint.setColor(Color.BLACK);
                if (currentSatellite.isUsedInFix()) {
                    labelPaint.setColor(ThemeColors.INSTANCE.getPalette().getHighlight());
                } else {
                    labelPaint.setColor(Color.LTGRAY);
                }
                // PRNs below 10 get a leading zero, so 7 becomes "07"; a "*" marks a satellite
                // with more than one signal.
                String txt = ((currentSatellite.getPrn() < 10) ? "0" : "") + currentSatellite.getPrn();
                if (currentSatellite.getSignalCount() > 1) {
                    txt += "*";
                }

                canvas.save();
                // Rotating by 270 makes the left-aligned label read upward from its start point
                // below the bar; the half text size shift moves it toward the bar centre.
                canvas.translate(labelTextSize / 2f + x, graphHeight + bottomOffset);
                canvas.rotate(270);
                canvas.drawText(txt, 0, 0, labelStrokePaint);
                canvas.drawText(txt, 0, 0, labelPaint);
                canvas.restore();

                // Bar height is the quality value times the bitmap height, kept between 1 and
                // height - 1. With height 100, quality 0.5 gives 50 and 1.2 gives 99.
                int satcnt = (int) (currentSatellite.getSnrAsQuality() * barBitmapHeight);
                if (satcnt <= 0) {
                    satcnt = 1;
                } else if (satcnt >= barBitmapHeight) {
                    satcnt = barBitmapHeight - 1;
                }

                // draw bar
                canvas.save();

                // The clip keeps only the bottom satcnt rows of the full bitmap drawn at
                // graphHeight, so the bar rises from the axis.
                canvas.clipRect(x - (barWidth / 2f), (graphHeight + barBitmapHeight) - satcnt,
                        x + (barWidth / 2f), (graphHeight + barBitmapHeight));
                canvas.drawBitmap(
                        barBitmap,
                        x - (barWidth / 2f),
                        graphHeight,
                        PaintStyles.instance.getBitmapPaint());
                canvas.restore();

                // do not draw satellite if flag set
                if (!drawOnlyInfo) {
                    // draw satellite
                    // satellites without known position are only counted
                    if (currentSatellite.getElevation() == 0 && currentSatellite.getAzimuth() == 0) {
                        possibleUndrawnSatellites++;
                    } else {
                        float el = currentSatellite.getElevation();
                        // Elevation 90 maps to the centre and 0 to 90% of the radius. With radius
                        // 100 and elevation 30, sin is 0.5, so the distance is (100 - 50) * 0.9 =
                        // 45.
                        double satelliteRadius = (float) (radius - (Math.sin(el / (180 / Math.PI)) * radius)) * 0.9f;
                        double angle = currentSatellite.getAzimuth() / (180 / Math.PI);
                        // Azimuth 0 puts the marker straight above the centre and 90 to its right,
                        // since y is subtracted.
                        double satelliteX = centerX + (Math.sin(angle) * satelliteRadius);
                        double satelliteY = centerY - (satelliteRadius * Math.cos(angle));
                        drawSatellite(canvas, currentSatellite, (float) satelliteX, (float) satelliteY);
                    }
                }
            }

            if (possibleUndrawnSatellites > 0) {
                // show number of satellites without known position at the top of the sky plot
                SatelliteMarker m = gpsMarker;
                int color = ThemeColors.INSTANCE.getPalette().getAccent();
                // The count is drawn near the top of the circle with the GPS marker in the accent
                // colour.
                drawLabel(canvas, centerX, centerY - (radius * 0.9f), m, String.valueOf(possibleUndrawnSatellites), color);
            }
        } catch (Exception e) {
            // Any error while drawing is only logged; the flag reset below still runs, so later
            // draws are not blocked.
            Logger4.e(e, "Satellite2DView", "onDraw(" + canvas + ")");
        }
        // set drawing inactive
        isDrawing = false;
    }

    /**
     * Picks the marker by constellation; GPS and every other constellation use the GPS marker. The
     * colour comes from SnrTracker.
     */
    private void drawSatellite(Canvas canvas, GnssSatellite satellite, float x, float y) {
        // Get the correct marker
        SatelliteMarker marker;
        switch (satellite.getConstellation()) {
            case GALILEO:
                marker = galileoMarker;
                break;
            case GLONASS:
                marker = glonassMarker;
                break;
            case BEIDOU:
                marker = beidouMarker;
                break;

            default:
                marker = gpsMarker;
        }

        int prn = satellite.getPrn();
        int color = SnrTracker.INSTANCE.colorFor(satellite);
        drawLabel(canvas, x, y, marker, String.valueOf(prn), color);
    }

    /**
     * The markers are shared, so colour and text are set again before every draw and stay set
     * until the next call.
     */
    private void drawLabel(Canvas canvas, float x, float y, SatelliteMarker marker, String text, int textColor) {
        marker.setColor(textColor);
        marker.setText(text);
        marker.draw(canvas, x, y);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (drawOnlyInfo)
            return false;

        // The sky renderer handles the event first; the normal View handling runs only when it
        // returns false.
        return skyRenderer.onTouch(event) || super.onTouchEvent(event);
    }
}
