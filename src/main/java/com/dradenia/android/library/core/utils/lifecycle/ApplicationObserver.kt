/*
 * Tracks whether the app is in the foreground by observing a lifecycle owner's start and stop
 * callbacks. Each callback logs a warning, updates both AppState flags and then posts a matching
 * EventBus event.
 */
package com.dradenia.android.library.core.utils.lifecycle

import o.AppLifecycleEvents
import o.AppState
import o.LogFormatter
import o.LogLevel
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import org.greenrobot.eventbus.EventBus
import o.LogCategory
import app.Logger4

class ApplicationObserver : DefaultLifecycleObserver {

    /**
     * Entered application - in foreground.
     */
    override fun onStart(owner: LifecycleOwner) {
        val logger = LogCategory.default
        // Warn-level logging happens only when the default category's minimum priority is at or
        // below WARN.
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null), "onEnterForeground()")
        }
        // Both flags are set before the post, so subscribers that read AppState see the new state.
        AppState.isForeground.set(true)
        AppState.visibleFlag.value = true
        EventBus.getDefault().post(AppLifecycleEvents.EnterForeground())
    }

    /**
     * Entered application - in background.
     */
    override fun onStop(owner: LifecycleOwner) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null), "onEnterBackground()")
        }
        AppState.isForeground.set(false)
        AppState.visibleFlag.value = false
        EventBus.getDefault().post(AppLifecycleEvents.EnterBackground())
    }
}
