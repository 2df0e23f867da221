/*
 * Adapts a ViewGroup's overlay to DrawableOverlayTarget. Each add or remove of a drawable or view
 * goes to the overlay fetched once at construction. Overlay content draws above the group's
 * children without taking part in layout.
 */
package o;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

class ViewGroupOverlayTarget implements DrawableOverlayTarget {

    private final ViewGroupOverlay overlay;

    ViewGroupOverlayTarget(ViewGroup viewGroup) {
        this.overlay = viewGroup.getOverlay();
    }

    @Override
    public void addDrawable(Drawable drawable) {
        overlay.add(drawable);
    }

    @Override
    public void removeDrawable(Drawable drawable) {
        overlay.remove(drawable);
    }

    @Override
    public void addView(View view) {
        overlay.add(view);
    }

    @Override
    public void removeView(View view) {
        overlay.remove(view);
    }
}
