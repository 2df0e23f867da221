package o;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An overlay that drawables and views can be added to and removed from; they are drawn above the
 * owner's content.
 */
interface DrawableOverlayTarget {

    void addDrawable(Drawable drawable);

    void removeDrawable(Drawable drawable);

    void addView(View view);

    void removeView(View view);
}
