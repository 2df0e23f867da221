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

    /** Set the layout [layoutId] as the content of [activity] with [title], as [setContentView]. */
    @JvmStatic
    fun setContentLayout(activity: Activity, @LayoutRes layoutId: Int, title: CharSequence) =
            setContentView(activity, layoutId, title)

    /** Set the text [resId] as the subtitle of the action bar of [activity], when it has one. */
    @JvmStatic
    fun setSubtitle(activity: Activity, resId: Int) {
        (activity as? androidx.appcompat.app.AppCompatActivity)?.supportActionBar?.setSubtitle(resId)
    }

    /** Set [title] as the title of [activity], as [setTitle]. */
    @JvmStatic
    fun setTitle(activity: Activity, title: String) = setTitle(activity, title as CharSequence)
}
