package o;

import android.view.View;

/**
 * Alpha of views, as the panels set it.
 */
public final class AlphaUtils {

    private AlphaUtils() {
    }

    /**
     * Sets the opacity of [view] (0 transparent, 1 opaque); a missing view is left alone.
     */
    public static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }
}
