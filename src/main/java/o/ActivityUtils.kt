package o

import android.app.Activity
import androidx.annotation.LayoutRes

/**
 * Setup of a screen's window: its content and its title.
 */
object ActivityUtils {

    /**
     * Set the layout [layoutId] as the content of [activity], with [title] as its title unless
     * the title is empty.
     */
    @JvmStatic
    fun setContentView(activity: Activity, @LayoutRes layoutId: Int, title: CharSequence) {
        activity.setContentView(layoutId)
        if (title.isNotEmpty()) {
            setTitle(activity, title)
        }
    }

    /**
     * Set [title] as the title of [activity] (its action bar shows it, when it has one).
     */
    @JvmStatic
    fun setTitle(activity: Activity, title: CharSequence?) {
        activity.title = title
    }
}
