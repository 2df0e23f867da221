package o

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.updatePadding
import app.Insets
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Edge-to-edge of an activity. Once registered, a screen that draws under the system bars gets its
 * window laid out under them, and each change of the window's insets goes to the screen's
 * onInsetsChanged; by default ([onInsetsChanged]) the insets are kept and the screen's top and
 * bottom views are padded by them.
 */
class ActivityEdgeToEdgeImpl {

    // insets of the window, as last taken
    private val insets: ObservableState<Insets> = MutableStateFlow(Insets.empty())

    private lateinit var activity: CoreActivity

    fun register(activity: CoreActivity) {
        this.activity = activity
        // screens that don't draw under the bars keep their window fitting them
        if (!activity.isEdgeToEdge) {
            return
        }
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        ViewCompat.setOnApplyWindowInsetsListener(ActivityViewUtils.getContentView(activity)) { _, windowInsets ->
            activity.onInsetsChanged(Insets.from(windowInsets))
            windowInsets
        }
    }

    fun insets(): ObservableState<Insets> = insets

    /** The screen names no views to pad unless it says so. */
    fun bottomInsetViews(): Array<View> = emptyArray()

    fun topInsetViews(): Array<View> = emptyArray()

    /** The layout stays out of the display cutout (immersive mode lays it in, see app.DisplayCutoutController). */
    fun hasLayoutInDisplayCutout(): Boolean = false

    /** Screens fit the system bars unless they say otherwise. */
    fun isEdgeToEdge(): Boolean = false

    fun onInsetsChanged(union: Insets) {
        insets.value = union
        activity.viewsForTopInsets.forEach { it.updatePadding(top = union.top) }
        activity.viewsForBottomInsets.forEach { it.updatePadding(bottom = union.bottom) }
    }
}
