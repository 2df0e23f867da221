/*
 * Adapts the platform Animatable2.AnimationCallback to two overridable hooks: subclasses of
 * Callbacks override onStart and onEnd, and getCallback hands out one platform callback that
 * forwards each event to them.
 */
package o;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

public interface AnimatableWithCallback extends Animatable {
    abstract class Callbacks {
        Animatable2.AnimationCallback callback;

        public void onStart(Drawable drawable) {
        }

        public void onEnd(Drawable drawable) {
        }

        Animatable2.AnimationCallback getCallback() {
            // Created on first request and cached, so every call returns the same instance and a
            // callback that was registered can later be unregistered.
            if (this.callback == null) {
                this.callback = new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationStart(Drawable drawable) {
                        Callbacks.this.onStart(drawable);
                    }

                    @Override
                    public void onAnimationEnd(Drawable drawable) {
                        Callbacks.this.onEnd(drawable);
                    }
                };
            }
            return this.callback;
        }
    }
}
