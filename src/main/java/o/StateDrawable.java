/*
 * Draws from a shared DrawableState in one of two modes: if the state is marked single, only its
 * single drawable is painted and outlined; otherwise a base drawable is painted, then an overlay
 * on top of it when the state says the overlay is visible. The outline follows the same choice but
 * never uses the overlay. Alpha and color filter calls are accepted and ignored.
 */
package o;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;

class StateDrawable extends Drawable {
    final DrawableState state;

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        return 0;
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int i) {
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
    }

    public StateDrawable(DrawableState drawableState) {
        this.state = drawableState;
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        // In single mode the base and overlay are skipped even if set, and a null single drawable
        // paints nothing.
        if (this.state.single) {
            Drawable drawable = this.state.singleDrawable;
            if (drawable != null) {
                drawable.draw(canvas);
                return;
            }
            return;
        }
        Drawable base = this.state.baseDrawable;
        if (base != null) {
            base.draw(canvas);
        }
        Drawable overlay = this.state.overlayDrawable;
        // The overlay is painted after the base so it lands on top, and only while overlayVisible
        // is set.
        if (overlay != null && this.state.overlayVisible) {
            overlay.draw(canvas);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public void getOutline(Outline outline) {
        if (state.single) {
            if (state.singleDrawable != null) {
                OutlineHelper.getOutline(state.singleDrawable, outline);
            }
            return;
        }
        // Only the base gives the outline, so a visible overlay never changes the shape.
        if (state.baseDrawable != null) {
            OutlineHelper.getOutline(state.baseDrawable, outline);
        }
    }

    static class OutlineHelper {
        public static void getOutline(Drawable drawable, Outline outline) {

            // The outline is whatever the given drawable reports for itself.
            drawable.getOutline(outline);
        }
    }
}
