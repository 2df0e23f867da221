package o

import android.os.Bundle
import android.view.View

/**
 * Menu action handler that opens the project list from the given activity and ignores its other
 * arguments.
 */
class ProjectsAction internal constructor() : MainMenuItem.ActionHandler {
    override fun onAction(
        activity: CoreActivity,
        view: View?,
        action: UiAction,
        extraParams: Bundle?
    ) {
        ProjectsNavigator.openProjects(activity)
    }
}
