package o

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.dradenia.locus.core.R

/**
 * The toolbar of a screen (its layout's `toolbar_top`) as the screen's action bar.
 */
object ToolbarUtils {

    /**
     * Set the toolbar of [activity] as its action bar, with [title].
     *
     * @return the toolbar
     * @throws IllegalStateException if the screen's layout has no toolbar
     */
    @JvmStatic
    fun setupToolbar(activity: AppCompatActivity, title: CharSequence): Toolbar {
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_top)
                ?: throw IllegalStateException("setupToolbar(), no toolbar in $activity")
        activity.setSupportActionBar(toolbar)
        setToolbarTitle(activity, title)
        return toolbar
    }

    /** Set the layout [layoutRes] as the screen of [activity], its toolbar as the action bar, as [setupToolbar]. */
    @JvmStatic
    fun setupToolbar(activity: AppCompatActivity, layoutRes: Int, title: CharSequence): Toolbar {
        activity.setContentView(layoutRes)
        return setupToolbar(activity, title)
    }

    /**
     * Show [title] in the action bar of [activity].
     */
    @JvmStatic
    fun setToolbarTitle(activity: AppCompatActivity, title: CharSequence) {
        activity.supportActionBar?.let {
            it.setDisplayShowTitleEnabled(title.isNotEmpty())
            it.title = title
        }
    }
}
