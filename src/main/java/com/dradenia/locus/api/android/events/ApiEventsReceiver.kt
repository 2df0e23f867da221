/*
 * Passes each intent given to onReceiveIntent on to NodeWriter.handleBroadcast and catches any
 * Exception it throws, so a failure is logged rather than leaving the receiver.
 */
package com.dradenia.locus.api.android.events

import android.content.Context
import android.content.Intent
import o.NodeWriter
import o.BaseReceiver
import o.LogLevel
import o.LogCategory
import o.LogFormatter
import app.Logger4

/**
 * Receiver that passes all received event related actions from Locus API to processing.
 */
class ApiEventsReceiver : BaseReceiver() {

    override fun onReceiveIntent(context: Context, intent: Intent) {
        try {
            NodeWriter.handleBroadcast(context, intent)
        } catch (e: Exception) {
            val logger = LogCategory.default
            // The error is logged only when the default category's minimum priority is at or below
            // ERROR, so the message is built only then.
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null),
                    "handleReceivedData($context, $intent)")
            }
        }
    }


}
// CLASS END
