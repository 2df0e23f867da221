/*
 * Menu action handler that starts project creation from the given activity and ignores its other
 * arguments.
 */
package o

import android.os.Bundle
import android.view.View

class CreateProjectAction internal constructor() : MainMenuItem.ActionHandler {
    override fun onAction(
        activity: CoreActivity,
        view: View?,
        action: UiAction,
        extraParams: Bundle?
    ) {
        ProjectsNavigator.createProject(activity)
    }
}
