/*
 * Menu action handler that shows ContentFragment. It casts the activity to MainActivity, so any
 * other CoreActivity throws ClassCastException.
 */
package o

import android.os.Bundle
import android.view.View

class GnssManagerAction internal constructor() : MainMenuItem.ActionHandler {
    override fun onAction(
        activity: CoreActivity,
        view: View?,
        action: UiAction,
        extraParams: Bundle?
    ) {
        ContentFragment.show(activity as MainActivity)
    }
}
