/*
 * Draws a compass screen: a background bitmap turned by the current azimuth, a sun icon at the
 * sun's bearing relative to that heading, an arrow toward the target, distance and azimuth text in
 * the middle, and two small round dials showing tilt angles. Callers push values through setAngles
 * and setDistance, which only store them and request a redraw. draw recomputes geometry and
 * re-renders the SVG bitmaps only when the view size has changed, then paints every layer from the
 * stored fields. The two dials are SkyRenderer objects that call back into drawDial to paint their
 * contents and into showMenu from their onCenterChanged callback, where the user can calibrate or
 * reset pitch for the left dial and roll for the right one.
 */
package o;

import kotlin.Unit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Compass view with distance and azimuth labels, sun position, direction arrow to the target
 * and two small tilt dials.
 */
public class CompassView extends View {

    // color constants
    private final int colorBlue = Color.parseColor("#00a2e6");
    /**
     * Used for a dial's value text when that dial's pitch or roll calibration is unset; colorBlue
     * is used once it is set.
     */
    private final int colorMagenta = Color.parseColor("#e600d3");

    // position
    private float centerX;
    private float centerY;
    private float strokeWidth;
    private float radius;

    // additional variables
    private float targetAngle;
    /**
     * Heading in degrees: the compass background turns by its negative, sun and arrow by their
     * angle minus it, and a value of exactly 0 also hides the target arrow.
     */
    private float azimuth;
    /**
     * Raw angles from setAngles; drawDial folds them for the horizon but prints them almost
     * unchanged.
     */
    private float leftDialAngle;
    private Path clipPath;
    private Drawable sunDrawable;

    // tools for painting
    private Paint textPaint;
    private Paint valuePaint;
    private Paint backgroundPaint;

    // tools for dial painting
    private Paint dialTextPaint;
    private Paint dialTextOutlinePaint;
    /**
     * Both bitmaps are square, radius * 2 on a side, and are rebuilt by updateLayout whenever the
     * view size changes.
     */
    private Bitmap compassBitmap; // compass background
    private Bitmap arrowBitmap; // direction arrow

    private Paint grayStrokePaint;
    private Paint blackStrokePaint;
    private Paint whiteStrokePaint;

    // dial components definition
    private float rightDialAngle;
    private SkyRenderer circleLeft;
    private SkyRenderer circleRight;

    // distance to the target coordinates
    private double distance;

    // cache last width and height to check if you need
    // a new oval
    private int cachedWidth;
    /**
     * Both start at 0, so the first draw with a nonzero size always runs the full layout.
     */
    private int cachedHeight;

    @SuppressWarnings("unused")
    public CompassView(Context context) {
        super(context);
        init();
    }

    @SuppressWarnings("unused")
    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Basic initialization of class variables with reset.
     */
    private void init() {
        FontResolver.setFont(this, null);

        // make this view clickable
        setClickable(true);

        // set default variables
        azimuth = 0.0f;
        targetAngle = 0.0f;
        // Shared by the three stroke paints and by the dial clip circle, whose radius is the dial
        // radius minus this width.
        strokeWidth = access$300.read(3f);
        clipPath = new Path();

        // sun icon according to theme
        if (Dimensions.lightTheme) {
            sunDrawable = androidx.core.content.ContextCompat.getDrawable(getContext(),
                    com.dradenia.locus.core.R.drawable.var_compass_light_sun);
        } else {
            sunDrawable = androidx.core.content.ContextCompat.getDrawable(getContext(),
                    com.dradenia.locus.core.R.drawable.var_compass_dark_sun);
        }

        // prepare paints
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(access$300.read(12f));
        // Copied while textPaint is still white at 12 units, so valuePaint keeps white text; the
        // theme colour set further down changes textPaint only, and drawLabels resizes valuePaint
        // on every frame.
        valuePaint = new Paint(textPaint);

        dialTextPaint = new Paint();
        dialTextOutlinePaint = new Paint();
        PaintUtils.INSTANCE.setupOutlinedText(dialTextPaint, dialTextOutlinePaint, Color.BLACK, Color.WHITE);
        dialTextPaint.setTextAlign(Paint.Align.CENTER);
        dialTextOutlinePaint.setTextAlign(Paint.Align.CENTER);

        grayStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayStrokePaint.setColor(Color.DKGRAY);
        grayStrokePaint.setStyle(Paint.Style.STROKE);
        grayStrokePaint.setStrokeWidth(strokeWidth);

        blackStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackStrokePaint.setColor(Color.BLACK);
        blackStrokePaint.setStyle(Paint.Style.STROKE);
        blackStrokePaint.setStrokeWidth(strokeWidth);

        whiteStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteStrokePaint.setColor(Color.WHITE);
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        // Narrower than the black stroke, so drawing white over black along the same circle leaves
        // a thin black edge on both sides.
        whiteStrokePaint.setStrokeWidth(strokeWidth - access$300.read(1f));

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(Color.RED);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // The red colour stops showing once updateLayout assigns the gradient shader, which then
        // supplies the fill.
        backgroundPaint.setShadowLayer(3f, 3f, 3f, Color.BLACK);

        // set correct color for main paint
        textPaint.setColor(Dimensions.lightTheme ?
                Color.BLACK : Color.WHITE);

        // prepare objects for left and right dial
        circleLeft = new SkyRenderer(this, SkyRenderer.Shape.CIRCLE,
                new SkyRenderer.Listener() {

                    @Override
                    public void onCenterChanged(float x, float y) {
                        showMenu(circleLeft, x, y);
                    }

                    @Override
                    public void drawOverlay(Canvas c, RectF r) {
                        drawDial(circleLeft, c, leftDialAngle);
                    }
                });
        circleRight = new SkyRenderer(this, SkyRenderer.Shape.CIRCLE,
                new SkyRenderer.Listener() {

                    @Override
                    public void onCenterChanged(float x, float y) {
                        showMenu(circleRight, x, y);
                    }

                    @Override
                    public void drawOverlay(Canvas c, RectF r) {
                        drawDial(circleRight, c, rightDialAngle);
                    }
                });
    }

    /**
     * Update center of oval and radius according to size changes.
     */
    private void updateLayout() {
        // is update required
        if ((cachedWidth == getWidth()) &&
                (cachedHeight == getHeight())) {
            return;
        } else {
            cachedWidth = getWidth();
            cachedHeight = getHeight();
        }

        // update center of the oval
        float minSize = Math.min(getWidth(), getHeight());
        centerX = getWidth() / 2f;
        centerY = (minSize / 2);
        float slopes = 0;
        if (getHeight() - minSize > centerX) {
            slopes = (getHeight() - minSize - centerX) / 3;
            centerY = (minSize / 2) + slopes;
        }

        // shader
        Shader shader = new LinearGradient(0, 0, 0,
                getHeight(),
                new int[]{
                        Color.rgb(200, 200, 200),
                        Color.rgb(100, 100, 100),
                        Color.BLACK},
                new float[]{0, 0.2f, 1},
                Shader.TileMode.CLAMP);
        backgroundPaint.setShader(shader);

        // radius of the compass dial
        radius = (minSize / 2) * 0.9f;

        // prepare bitmap according to screen size
        if (Dimensions.lightTheme) {
            compassBitmap = SvgLoader.instance.render(SvgPicture.Companion.create(
                    "svg/var_compass_light.svg",
                    builder -> {
                        builder.setWidth((int) (radius * 2f));
                        builder.setHeight((int) (radius * 2f));
                        return Unit.INSTANCE;
                    }));
        } else {
            compassBitmap = SvgLoader.instance.render(SvgPicture.Companion.create(
                    "svg/var_compass_dark.svg",
                    builder -> {
                        builder.setWidth((int) (radius * 2f));
                        builder.setHeight((int) (radius * 2f));
                        return Unit.INSTANCE;
                    }));
        }

        // prepare direction bitmap
        arrowBitmap = SvgLoader.instance.render(SvgPicture.Companion.create(
                "svg/var_compass_arrow.svg",
                builder -> {
                    builder.setWidth((int) (radius * 2f));
                    builder.setHeight((int) (radius * 2f));
                    return Unit.INSTANCE;
                }));

        // update positions of left and right dials
        double dx = centerX;
        double dy = getHeight() - centerY;
        double radiusComponents = Math.sqrt(dx * dx + dy * dy);
        double radiusComponentsAngle = Math.atan(dx / dy);
        double dialsRadius = (radiusComponents - radius * 0.9) / 2;
        double dialsX = Math.cos(radiusComponentsAngle) * dialsRadius;
        double dialsY = Math.sin(radiusComponentsAngle) * dialsRadius;

        // update dial objects
        float x1 = (float) (Math.min(dialsX, dialsY) * 0.9f);
        // Continuing the example, the dial radius is min(438.5, 184.9) * 0.9 about 166.4 and y1 =
        // 1920 - 184.9 - 100 about 1635.1. Subtracting slopes lifts the dials by the same amount
        // the compass was moved down; the right dial mirrors the left at width minus dialsX.
        float y1 = (float) (getHeight() - dialsY - slopes);
        circleLeft.setCircle((float) dialsX, y1, x1);
        circleRight.setCircle((float) (getWidth() - dialsX), y1, x1);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Must run before any drawing because it fills in centerX, centerY, radius and the bitmaps
        // used below.
        updateLayout();

        // compass background rotated by azimuth
        canvas.save();
        canvas.translate(centerX, centerY);
        // Turning by the negative heading keeps the north mark of the bitmap pointing to real
        // north as the device turns.
        canvas.rotate(MapContentStateKt.normalizeAngle(-azimuth));
        canvas.drawBitmap(compassBitmap, -radius, -radius,
                PaintUtils.INSTANCE.bitmapPaint());
        canvas.restore();

        // draw sun position
        float sunAngle = SunPositionCache.getAzimuth();
        // The icon is a square 2 * halfSize wide, about 24 percent of the radius. After rotating
        // to the sun's bearing relative to the heading, the canvas shifts upward so the icon sits
        // just inside the rim.
        int halfSize = (int) (radius * 0.12f);
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(sunAngle - azimuth);
        canvas.translate(0, -radius + halfSize / 2f);
        sunDrawable.setBounds(-halfSize, -halfSize, halfSize, halfSize);
        sunDrawable.draw(canvas);
        canvas.restore();

        // direction arrow to the target
        if ((targetAngle != 0) && (azimuth != 0)) {
            canvas.save();
            canvas.translate(centerX, centerY);
            canvas.rotate(targetAngle - azimuth);
            canvas.drawBitmap(arrowBitmap, -radius, -radius,
                    PaintUtils.INSTANCE.bitmapPaint());
            canvas.restore();
        }

        // draw texts
        drawLabels(canvas);

        // draw circles
        circleLeft.draw(canvas);
        circleRight.draw(canvas);
    }

    /**
     * Puts the distance caption and value above the centre, and the azimuth caption and value
     * below it. Value sizes follow the compass radius: radius / 5 for distance and radius / 6 for
     * azimuth, for example 97.2 and 81 for a radius of 486. The gaps are radius / 20.
     */
    private void drawLabels(Canvas canvas) {
        // distance
        textPaint.setColor(Dimensions.lightTheme ?
                Color.BLACK : Color.WHITE);
        valuePaint.setTextSize(radius / 5f);
        canvas.drawText(StringResources.get(com.dradenia.locus.core.R.string.distance), centerX,
                centerY - valuePaint.getTextSize() - radius / 20f, textPaint);
        canvas.drawText(DisplayFormatter.INSTANCE.distance().format(distance, true), centerX,
                centerY - radius / 20f, valuePaint);

        // azimuth
        valuePaint.setTextSize(radius / 6f);
        canvas.drawText(StringResources.get(com.dradenia.locus.core.R.string.azimuth), centerX,
                centerY + textPaint.getTextSize() + radius / 20f, textPaint);
        double gpsAngle = AngleUtils.normalize(azimuth, false, true);
        canvas.drawText(DisplayFormatter.INSTANCE.angleFormatter().format(gpsAngle, true), centerX,
                centerY + textPaint.getTextSize() + valuePaint.getTextSize() + radius / 20f,
                valuePaint);
    }

    /**
     * Set all angles simultaneously.
     *
     * @param targetAngle direction to the target
     * @param azimuth    angle of the North direction
     * @param leftDialAngle rotate angle for left dial
     * @param rightDialAngle rotate angle for right dial
     */
    public void setAngles(float targetAngle, float azimuth, float leftDialAngle, float rightDialAngle) {
        this.targetAngle = targetAngle;
        this.azimuth = azimuth;
        this.leftDialAngle = leftDialAngle;
        this.rightDialAngle = rightDialAngle;
        // postInvalidate may be called from any thread, so these setters do not have to run on the
        // UI thread.
        postInvalidate();
    }

    /**
     * Set distance to target coordinate.
     *
     * @param distance distance to target coordinates
     */
    public void setDistance(double distance) {
        this.distance = distance;
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The left dial gets the event first. An event is consumed only when a dial is active and
        // its onTouch returns true; otherwise the clickable View's default handling runs.
        if ((circleLeft.isActive()) && (circleLeft.onTouch(event))) {
            return true;
        }
        if ((circleRight.isActive()) && (circleRight.onTouch(event))) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Draw single dial element.
     *
     * @param circle {@link SkyRenderer} to draw
     * @param canvas canvas to draw
     * @param rotate angle value to rotate with dial
     */
    private void drawDial(SkyRenderer circle, Canvas canvas, float rotate) {
        float cx = circle.getCenterX();
        float cy = circle.getCenterY();
        float r = circle.getRadius();

        // initial translate
        canvas.save();
        canvas.translate(cx - r, cy - r);

        // save current canvas and clip to circle
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(r, r, r - strokeWidth, Path.Direction.CCW);
        canvas.clipPath(clipPath);

        // check rotate value
        float dialAngle = rotate;
        // Folds the angle into -90..90 so a tilt past vertical reads as its mirror. For example,
        // 120 becomes 60 and -150 becomes -30.
        if (rotate > 90) {
            dialAngle = 180 - rotate;
        } else if (rotate < -90) {
            dialAngle = -180 - rotate;
        }

        // value to rotate
        float shiftPoint = 0;
        float diameter = r * 2;

        float textTextSize = radius / 8;
        dialTextPaint.setTextSize(textTextSize);
        dialTextOutlinePaint.setTextSize(textTextSize);

        // Left dial: the horizon moves down r / 90 per degree from the centre. With r = 90 and 45
        // degrees it sits at 135, and at +-90 it reaches the bottom (2r) or the top (0). Right
        // dial: the horizon stays at the centre and the canvas turns by the negative folded angle
        // around it.
        if (circle == circleLeft) {
            shiftPoint = (r / 90);
            dialTextPaint.setColor(!SensorOrientation.getInstance().isPitchCalibrationUnset() ? colorBlue : colorMagenta);
            shiftPoint = r + shiftPoint * (dialAngle);
        } else if (circle == circleRight) {
            // only rotate right panel
            canvas.rotate(-dialAngle, r, r);
            shiftPoint = r;

            dialTextPaint.setColor(!SensorOrientation.getInstance().isRollCalibrationUnset() ? colorBlue : colorMagenta);
        }

        // paint background to display it behind circle
        canvas.drawColor(Color.BLACK);
        canvas.drawRect(0, shiftPoint, diameter, diameter, backgroundPaint);

        canvas.drawLine(0, shiftPoint, diameter, shiftPoint, grayStrokePaint);
        canvas.restore();

        // draw circle border on top
        canvas.drawCircle(r, r, r - strokeWidth, blackStrokePaint);
        canvas.drawCircle(r, r, r - strokeWidth, whiteStrokePaint);

        // number in a circle
        float displayAngle = rotate;
        // Uses the unfolded angle, so values above 180 are shown as negative: 270 is displayed as
        // -90.
        if (displayAngle > 180) {
            displayAngle = displayAngle - 360f;
        }
        String displayAngleStr = DisplayFormatter.INSTANCE.angleFormatter().format(
                displayAngle, true);
        // Adding half the text size to the centre puts the baseline so the label sits roughly
        // centred vertically. The outline is drawn first so the coloured text lies on top.
        float textY = r + (textTextSize / 2);
        canvas.drawText(displayAngleStr, r, textY, dialTextOutlinePaint);
        canvas.drawText(displayAngleStr, r, textY, dialTextPaint);

        canvas.restore();
    }

    /**
     * Show special menu with option for reset appropriate value.
     */
    private void showMenu(final SkyRenderer itemPressed, float x, float y) {
        // build menu
        ActionPopup menu = new ActionPopup(
                ActivityProvider.getCurrent(),
                this);
        menu.addItem(1L,
                com.dradenia.locus.core.R.string.calibrate, 0);
        menu.addItem(2L,
                com.dradenia.locus.core.R.string.defaul, 0);

        // set correct listener
        menu.setOnItemClickListener(item -> {
            int itemId = (int) item.getId();
            if (itemId == 1) {
                if (itemPressed == circleLeft) {
                    SensorOrientation.getInstance().calibratePitch();
                } else if (itemPressed == circleRight) {
                    SensorOrientation.getInstance().calibrateRoll();
                }
            } else if (itemId == 2) {
                if (itemPressed == circleLeft) {
                    SensorOrientation.getInstance().updatePitchCalibration(0f);
                } else if (itemPressed == circleRight) {
                    SensorOrientation.getInstance().updateRollCalibration(0f);
                }
            }
            return true;
        });
        menu.show();
    }
}
