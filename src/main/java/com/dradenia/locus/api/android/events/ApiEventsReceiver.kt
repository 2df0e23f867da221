package com.dradenia.locus.api.android.events

import android.content.Context
import android.content.Intent
import o.ApiEventsProcessor
import o.BaseReceiver
import o.LogLevel
import o.Logger
import o.TagLogger
import o.TextFormatter

/**
 * Receiver that passes all received event related actions from Locus API to processing.
 */
class ApiEventsReceiver : BaseReceiver() {

    override fun onReceiveIntent(context: Context, intent: Intent) {
        // Any failure while handling the event is logged and swallowed, so a bad intent never
        // propagates out of the receiver.
        try {
            ApiEventsProcessor.handleReceivedData(context, intent)
        } catch (e: Exception) {
            val logger = TagLogger.current()
            // The message is built only when error logging is enabled for the current tag.
            if (logger.minLevel.priority <= LogLevel.ERROR.priority) {
                Logger.e(e, TextFormatter.formatTag(logger, null),
                    "handleReceivedData($context, $intent)")
            }
        }
    }


}
// CLASS END
