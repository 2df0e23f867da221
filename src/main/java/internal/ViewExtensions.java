package internal;

import android.view.ViewGroup;
import android.view.Window;

/** Helpers for views and windows. */
public final class ViewExtensions {

    private ViewExtensions() {
    }

    /** A dialog's [window] takes the screen's width and the height of its content. */
    public static void setupWindow(Window window) {
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
