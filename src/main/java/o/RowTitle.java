package o;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title above one block of a settings row, with an optional line drawn under the text.
 */
public class RowTitle extends TextView {

    private final Paint linePaint = new Paint();
    private boolean drawLine;

    public RowTitle(Context context) {
        this(context, null);
    }

    public RowTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        linePaint.setColor(getCurrentTextColor());
    }

    /** Draw a line under the title. */
    public void setDrawLine(boolean drawLine) {
        this.drawLine = drawLine;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawLine) {
            float y = getHeight() - linePaint.getStrokeWidth();
            canvas.drawLine(0, y, getWidth(), y, linePaint);
        }
    }
}
