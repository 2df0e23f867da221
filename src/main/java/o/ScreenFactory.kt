package o

import android.view.View
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dradenia.locus.core.R

/**
 * Sets up a screen of the app from a layout with a toolbar (id `toolbar_top`) and a content frame.
 */
object ScreenFactory {

    /**
     * Show [layoutRes] as the content of [activity], with its toolbar as the action bar titled
     * [titleRes].
     */
    fun createScreen(activity: AppCompatActivity, @LayoutRes layoutRes: Int, @StringRes titleRes: Int): ProjectsClient {
        activity.setContentView(layoutRes)
        val toolbar = activity.findViewById<View>(R.id.toolbar_top) as? Toolbar
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar)
        }
        activity.setTitle(titleRes)
        return ProjectsClient(activity, toolbar)
    }
}

/**
 * A screen set up by [ScreenFactory]: its activity and toolbar (null if the layout has none).
 */
class ProjectsClient(val activity: AppCompatActivity, val toolbar: Toolbar?)
