package o

import android.view.View

/**
 * Applies content onto given host
 */
fun Content.attachContent(activity: HostActivity, theme: Any) {

    // The cast throws ClassCastException if view is not a View.
    activity.setContentView(view as View)
    composition?.dispose()

    composition?.setContent(ComposableContent.of(theme))
}
