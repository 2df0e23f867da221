package o;

import app.CheckerPatternDrawable;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that fills its area with the border color and draws a pattern covered
 * by the main color inside the border.
 */
public class BorderView extends View {

    /**
     * Border width in pixels
     */
    private static final float borderWidth = ScreenMetrics.dpToPx(1f);

    /**
     * Bounds outlining The entire view area
     */
    private android.graphics.RectF bounds;

    /**
     * Bounds used for the outline showing inside the border
     */
    private android.graphics.RectF borderRect;

    /**
     * innerPaint fills the whole bounds and forms the visible border. outlinePaint then paints
     * borderRect inside it.
     */
    private Paint innerPaint;
    private Paint outlinePaint;
    private int innerColor = 0xff303030;
    private int outlineColor = 0xFF000000;

    /**
     * The drawable to use for drawing the pattern inside this border
     */
    private CheckerPatternDrawable borderDrawable;

    public BorderView(android.content.Context context) {
        this(context, null);
    }

    public BorderView(android.content.Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Creates a new Border View to be drawn!
     *
     * @param context  context reference to create this drawing
     * @param attrs    attributes set
     * @param defStyle default style for this AttributeSet
     */
    public BorderView(android.content.Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        innerPaint = new Paint();
        outlinePaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // set inner area controls
        if (isEnabled()) {
            // A disabled view draws both areas light gray, whatever colors were set.
            innerPaint.setColor(innerColor);
            outlinePaint.setColor(outlineColor);
        } else {
            innerPaint.setColor(android.graphics.Color.LTGRAY);
            outlinePaint.setColor(android.graphics.Color.LTGRAY);
        }

        // draw border area
        if (borderWidth > 0) {
            // bounds and borderRect exist only after onSizeChanged has run.
            canvas.drawRect(bounds, innerPaint);
        }
        // draw the pattern inside the border
        if (borderDrawable != null) {
            borderDrawable.draw(canvas);
        }
        // This is drawn last, so with the default fill style it paints over the pattern.
        canvas.drawRect(borderRect, outlinePaint);
    }

    //required overrides
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes as they are, ignoring the spec mode, so the view fills any space
        // it is given.
        int dw = MeasureSpec.getSize(widthMeasureSpec);
        int dh = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(dw, dh);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        bounds = new android.graphics.RectF();
        bounds.left = getPaddingLeft();
        bounds.right = w - getPaddingRight();

        bounds.top = getPaddingTop();
        bounds.bottom = h - getPaddingBottom();

        updateBounds();
    }

    /**
     * Calculate bounds for the border itself, from the original bounds
     */
    private void updateBounds() {
        // Each side is inset by borderWidth and truncated to int. For example, bounds 0..100 with
        // a 3 px border give 3..97.
        int left = (int) (bounds.left + borderWidth);
        int top = (int) (bounds.top + borderWidth);

        int bottom = (int) (bounds.bottom - borderWidth);
        int right = (int) (bounds.right - borderWidth);

        borderRect = new android.graphics.RectF(left, top, right, bottom);

        // The pattern drawable is rebuilt on every size change, with a 5 dp pattern size.
        borderDrawable = new CheckerPatternDrawable((int) (ScreenMetrics.dpToPx(5f)));
        borderDrawable.setBounds(left, top, right, bottom);
    }

    /*
     * Getters and Setters
     */

    public int getColor() {
        return outlineColor;
    }

    /**
     * The main color paints the inner rectangle. setBorderColor changes the surrounding fill.
     */
    public void setColor(int newColor) {
        outlineColor = newColor;
        invalidate();
    }

    public void setBorderColor(int newColor) {
        innerColor = newColor;
        invalidate();
    }
}
