package o

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import app.ExpandableToolbar
import com.dradenia.locus.core.R

/**
 * Frame of a plain screen: the screen's layout (a toolbar and the frame its content goes in) and
 * the toolbar showing the screen's title.
 */
class ScreenFrame(val activity: AppCompatActivity, val root: View) {

    /** Toolbar of the screen's layout. */
    val toolbar = ExpandableToolbar(activity, root)
}

/**
 * Sets [layoutRes] as the content of [activity] with its toolbar titled [titleRes]
 * ([ScreenFactory.createScreen]), and lets the toolbar's back arrow close the screen.
 */
fun ScreenFactory.create(activity: AppCompatActivity, layoutRes: Int, titleRes: Int): ScreenFrame {
    createScreen(activity, layoutRes, titleRes)
    val root = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    val frame = ScreenFrame(activity, root)
    // the toolbar clears its title and takes its menu's clicks when made: make it the screen's
    // action bar again (its menu) and show the screen's title
    frame.toolbar.setupActionBar().setTitle(titleRes)
    frame.toolbar.setNavigationIcon(R.drawable.ic_arrow_complex_left) {
        activity.onBackPressedDispatcher.onBackPressed()
    }
    return frame
}
