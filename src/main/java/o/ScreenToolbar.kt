package o

import android.content.Context
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.dradenia.locus.core.R

/**
 * Toolbar of a screen's layout: the [Toolbar] with id `toolbar` inside [view] (none: the calls
 * change nothing).
 * @param context context the screen's views are made in
 * @param view root view of the screen
 */
class ScreenToolbar(val context: Context, view: View) {

    /** The toolbar view, null when the layout has none. */
    val toolbar: Toolbar? = view.findViewById(R.id.toolbar)

    /** Shows [title] in the toolbar. */
    fun setTitle(title: CharSequence): ScreenToolbar {
        toolbar?.title = title
        return this
    }

    /** Shows the navigation icon [iconRes]; a tap on it runs [action]. */
    fun setNavigation(iconRes: Int, action: () -> Unit): ScreenToolbar {
        toolbar?.setNavigationIcon(iconRes)
        toolbar?.setNavigationOnClickListener { action() }
        return this
    }

    /** Shows or hides the toolbar ([View.VISIBLE], [View.GONE] ...). */
    fun setVisibility(visibility: Int) {
        toolbar?.visibility = visibility
    }
}
