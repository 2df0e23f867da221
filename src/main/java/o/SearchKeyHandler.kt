package o

import android.view.KeyEvent

/**
 * Key event handling shared by all screens.
 */
object SearchKeyHandler {

    fun dispatchKeyEvent(activity: BaseActivity, event: KeyEvent, state: MapContent): Boolean {
        // let the hardware key handler consume the event first
        if (HardwareKeyHandler.handleKeyEvent(event, activity)) return true

        // on an active screen without a "SEARCH" item, pass the event to the screen key handler
        if (activity.isActivityInOnResume() && !activity.isDrawerVisible() && state.keyEventHandler != null) {
            // An activity with no items selected on its map yet counts as having no SEARCH item.
            val hasSearchItem = activity.mapViewModel.selectedFlow()
                .value
                .any { it.key() == "SEARCH" }

            if (!hasSearchItem && state.keyEventHandler!!.handleKeyEvent(event)) {
                return true
            }
        }

        return false
    }
}
