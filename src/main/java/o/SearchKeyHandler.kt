package o

import android.view.KeyEvent

/**
 * Key event handling shared by all screens.
 */
object SearchKeyHandler {

    fun dispatchKeyEvent(activity: BaseActivity, event: KeyEvent, state: MeasureState): Boolean {
        // let the hardware key handler consume the event first
        if (HardwareKeyHandler.handle(event, activity as CoreActivity)) return true

        // on an active screen without a "SEARCH" item, pass the event to the screen key handler
        if (activity.isActivityInOnResume() && !activity.isDrawerVisible() && state.keyEventHandler != null) {
            // An activity that is not a SearchHost, or has no items yet, counts as having no
            // SEARCH item.
            val hasSearchItem = (activity as? SearchHost)?.searchState
                ?.searchItems()
                ?.value
                ?.any { it.type == "SEARCH" } == true

            if (!hasSearchItem && state.keyEventHandler!!.handleKeyEvent(event)) {
                return true
            }
        }

        return false
    }
}
