package o;

import android.graphics.drawable.Drawable;

/**
 * The state that a {@link StateDrawable} draws from: either one single drawable, or a base with an
 * optional overlay that shows while {@link #overlayVisible} is true.
 */
class DrawableState {
    boolean single;
    Drawable singleDrawable;
    Drawable baseDrawable;
    Drawable overlayDrawable;
    boolean overlayVisible;
}
