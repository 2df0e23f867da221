/*
 * ViewFlipper that catches an IllegalArgumentException thrown while detaching from the window and
 * stops flipping instead of letting it propagate.
 */
package o;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class SafeViewFlipper extends ViewFlipper {
    public SafeViewFlipper(Context context) {
        super(context);
    }

    public SafeViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        // Any other exception type still propagates.
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            // detaching failed, at least stop the flipping
            stopFlipping();
        }
    }
}
