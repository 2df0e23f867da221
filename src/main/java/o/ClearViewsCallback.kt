/*
 * No-argument callback that clears the map fragment's entry and scale views, when present, then
 * marks the fragment inactive.
 */
package o

import android.view.View
import kotlin.jvm.internal.Lambda

internal class ClearViewsCallback(
    private val mapFragment: MapFragment
) : Lambda<Unit>(0), aYG<Unit> {

    fun clearViews() {
        val entry = mapFragment.getSearchReceiver().components?.getEntry()
        // A view is skipped when components or the view is null.
        if (entry != null) {
            ViewUtils.clearView(entry as View, null, 1, null)
        }
        val scaleView = mapFragment.getSearchReceiver().components?.getScaleView()
        if (scaleView != null) {
            ViewUtils.clearView(scaleView as View, null, 1, null)
        }
        // Runs even when neither view existed, so the fragment ends inactive.
        mapFragment.setActive(false)
    }

    override fun read() {
        clearViews()
    }
}
