package o

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Floating action buttons of pages.
 */
object FabUtils {

    /** Prepares [fab] of a page that gives it no action: it stays hidden. */
    @JvmStatic
    fun setup(fab: FloatingActionButton?) {
        reset(fab, null)
    }

    /** Gives [fab] the click [listener]; without a listener the button is hidden. */
    @JvmStatic
    fun reset(fab: FloatingActionButton?, listener: View.OnClickListener?) {
        if (fab == null) return
        fab.setOnClickListener(listener)
        if (listener == null) fab.hide() else fab.show()
    }
}
