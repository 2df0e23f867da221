/*
 * Thin static wrapper that loads an Interpolator resource by id through AnimationUtils.
 */
package o;

import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class InterpolatorLoader {
    public static Interpolator loadInterpolator(final android.content.Context context, final int interolatorId) {
        return AnimationUtils.loadInterpolator(context, interolatorId);
    }
}
