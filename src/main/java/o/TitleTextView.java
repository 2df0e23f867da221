package o;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

/** Title of a screen's item: one line that scrolls when it is longer than the view. */
public class TitleTextView extends androidx.appcompat.widget.AppCompatTextView {

    public TitleTextView(Context context) {
        super(context);
    }

    public TitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether the text scrolls (marquee) for ever. */
    public void setAlwaysMarquee(boolean always) {
        setSingleLine(true);
        setEllipsize(always ? TextUtils.TruncateAt.MARQUEE : TextUtils.TruncateAt.END);
        setMarqueeRepeatLimit(always ? -1 : 0);
        setHorizontallyScrolling(true);
    }
}
