/*
 * Static helpers pass a CheckedTextView's check-mark tint list, tint mode and drawable lookup to
 * the platform methods through small nested holder classes, keeping no state.
 */
package o;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.CheckedTextView;

public final class CheckedTextViewCompat {

    static class TintSetter {
        static void setTintList(CheckedTextView view, ColorStateList tint) {
            view.setCheckMarkTintList(tint);
        }

        static void setTintMode(CheckedTextView view, PorterDuff.Mode mode) {
            view.setCheckMarkTintMode(mode);
        }
    }

    static class DrawableGetter {
        static Drawable getDrawable(CheckedTextView view) {
            return view.getCheckMarkDrawable();
        }
    }

    /**
     * The arguments go through unchanged; nothing is checked or stored here.
     */
    public static void setCheckMarkTintList(CheckedTextView textView, ColorStateList tint) {
        TintSetter.setTintList(textView, tint);
    }

    public static void setCheckMarkTintMode(CheckedTextView textView, PorterDuff.Mode tintMode) {
        TintSetter.setTintMode(textView, tintMode);
    }

    public static Drawable getCheckMarkDrawable(CheckedTextView textView) {
        return DrawableGetter.getDrawable(textView);
    }
}
