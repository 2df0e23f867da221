package o

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Sets up an activity's screen: its layout, toolbar and titles.
 */
class ActivityHelper(val activity: AppCompatActivity) {

    companion object {

        /**
         * Sets [layoutRes] as the content of [activity], the toolbar of the layout (if it has one)
         * as its action bar with an up button, and [title].
         */
        @JvmStatic
        fun setup(activity: AppCompatActivity, layoutRes: Int, title: CharSequence) {
            activity.setContentView(layoutRes)
            findToolbar(activity.window.decorView)?.let { activity.setSupportActionBar(it) }
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
            setTitle(activity, title)
        }

        /**
         * Sets the title of [activity]'s action bar (or of the activity when it has none).
         */
        @JvmStatic
        fun setTitle(activity: AppCompatActivity, title: CharSequence) {
            val bar = activity.supportActionBar
            if (bar != null) {
                bar.title = title
            } else {
                activity.title = title
            }
        }

        /**
         * Sets the subtitle of [activity]'s action bar.
         */
        @JvmStatic
        fun setSubtitle(activity: AppCompatActivity, subtitle: CharSequence?) {
            activity.supportActionBar?.subtitle = subtitle
        }

        /**
         * Activity on top, the one the user sees.
         */
        @JvmStatic
        fun getTopActivity(): BaseActivity? = ActivityProvider.currentActivity()

        // first toolbar in the view tree
        private fun findToolbar(view: View): Toolbar? {
            if (view is Toolbar) {
                return view
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    findToolbar(view.getChildAt(i))?.let { return it }
                }
            }
            return null
        }
    }
}
