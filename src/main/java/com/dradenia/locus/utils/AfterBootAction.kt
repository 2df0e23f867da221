package com.dradenia.locus.utils

import android.content.Context
import android.content.Intent
import o.BaseBroadcastReceiver
import o.ContextController
import o.LogLevel
import o.LogTags
import o.LogWriter
import o.ServiceHolder
import o.TagLogger

/**
 * Action called after boot of the system.
 */
class AfterBootAction : BaseBroadcastReceiver() {

    override fun onReceived(context: Context, intent: Intent) {
        val logger = TagLogger.get()
        // Level check skips building the message string when debug output is off.
        if (logger.level.priority <= LogLevel.DEBUG.priority) {
            LogWriter.log(null, LogTags.tagFor(logger, null), "onReceive($context, $intent)")
        }

        // evaluate provided action
        when (intent.action) {
            // Only boot completion starts the controller; other actions are ignored.
            Intent.ACTION_BOOT_COMPLETED -> ContextController.start(
                ServiceHolder.get() as Context
            )
        }
    }
}
