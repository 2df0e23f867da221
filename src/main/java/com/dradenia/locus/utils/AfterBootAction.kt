/*
 * Broadcast receiver that logs each incoming intent at debug level and, for the boot-completed
 * action, starts ContextController with the Context obtained from ServiceHolder.
 */
package com.dradenia.locus.utils

import android.content.Context
import android.content.Intent
import o.BaseReceiver as BaseBroadcastReceiver
import o.ContextController
import o.LogLevel
import o.AppContext as ServiceHolder
import o.LogCategory
import o.LogFormatter
import app.Logger4

/**
 * Action called after boot of the system.
 */
class AfterBootAction : BaseBroadcastReceiver() {

    override fun onReceiveIntent(context: Context, intent: Intent) {
        val logger = LogCategory.default
        // The log text is only formatted when the default category's minimum priority is at or
        // below DEBUG; other intent actions are ignored below.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onReceive($context, $intent)")
        }

        // evaluate provided action
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> ContextController.start(
                ServiceHolder.get() as Context
            )
        }
    }
}
