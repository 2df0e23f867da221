package o;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of one spinner item. Display mode 0 shows the title only, 1 the title and its
 * subtitle.
 */
public class SpinnerTextView extends TextView {

    private int displayMode;
    private BaseSpinnerItem item;

    public SpinnerTextView(Context context) {
        this(context, null);
    }

    public SpinnerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    public void setItem(BaseSpinnerItem item) {
        this.item = item;
        refresh();
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        refresh();
    }

    private void refresh() {
        if (item == null) {
            setText(null);
            return;
        }
        CharSequence title = item.getTitle();
        if (title == null && item.getTitleRes() != 0) {
            title = getContext().getString(item.getTitleRes());
        }
        CharSequence sub = item.getSubtitle();
        if (displayMode == 1 && sub != null && sub.length() > 0) {
            setText(title + "\n" + sub);
        } else {
            setText(title);
        }
    }
}
