package common

import org.greenrobot.eventbus.EventBus

/**
 * Main panel of the GIS screen, the map with its components. It follows the lifecycle of the
 * main activity.
 */
object MainPanel {

    /**
     * The panel takes the current drag.
     */
    var isHandled: Boolean = false

    /**
     * The main activity is started.
     */
    var isStarted: Boolean = false
        private set

    /**
     * The main activity is resumed.
     */
    var isResumed: Boolean = false
        private set

    /**
     * The main activity was started.
     */
    fun onStart() {
        isStarted = true
    }

    /**
     * The main activity was resumed.
     */
    fun onResume() {
        isResumed = true
    }

    /**
     * The main activity was paused.
     */
    fun onPause() {
        isResumed = false
    }

    /**
     * The main activity was stopped.
     */
    fun onStop() {
        isStarted = false
    }

    /**
     * Lay the panel out again: the map layout changed.
     */
    fun refresh() {
        EventBus.getDefault().post(MapLayoutEvent())
    }
}
