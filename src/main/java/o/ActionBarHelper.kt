package o

import androidx.appcompat.app.AppCompatActivity

/**
 * Content and action bar of a screen.
 */
object ActionBarHelper {

    /** Show [layoutRes] as the content of [activity] with [title] in its action bar. */
    @JvmStatic
    fun setup(activity: AppCompatActivity, layoutRes: Int, title: CharSequence?) {
        activity.setContentView(layoutRes)
        if (activity is ActivityBase) {
            activity.rootView = activity.findViewById(android.R.id.content)
        }
        val bar = activity.supportActionBar
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true)
            bar.title = title
        } else {
            activity.title = title
        }
    }

    /** Show the text [titleRes] in the action bar of [activity]. */
    @JvmStatic
    fun setTitle(activity: AppCompatActivity, titleRes: Int) {
        if (titleRes == 0) return
        val bar = activity.supportActionBar
        if (bar != null) bar.setTitle(titleRes) else activity.setTitle(titleRes)
    }
}
