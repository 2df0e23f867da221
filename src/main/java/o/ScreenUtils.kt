package o

import android.animation.LayoutTransition
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Layout helpers of the app's screens.
 */
object ScreenUtils {

    /**
     * Set [layoutRes] as the screen of [activity] with its toolbar as the action bar titled
     * [titleRes] (see [ToolbarUtils.setupToolbar]).
     */
    fun inflateToolbar(activity: AppCompatActivity, @LayoutRes layoutRes: Int, @StringRes titleRes: Int): Toolbar =
        ToolbarUtils.setupToolbar(activity, layoutRes, activity.getString(titleRes))

    /** Animate the changes of [group]'s children, or not. */
    fun setAnimated(group: ViewGroup, animated: Boolean) {
        group.layoutTransition = if (animated) LayoutTransition() else null
    }
}
