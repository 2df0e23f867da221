/*
 * Receives a broadcast carrying a "referrer" string extra, URL-decodes it and, when the result
 * begins with "ln:", decodes the rest again. It then splits that text into key=value pairs and
 * hands the table, with the context, to CampaignHandler.handleParameters. A null context or empty
 * referrer is only logged as an invalid intent.
 */
package com.dradenia.locus.features.intentHandler

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.Hashtable
import o.DeepLinkHandler as CampaignHandler
import o.LogLevel
import o.TextValidator
import o.UrlCoder as UrlDecoder
import o.LogCategory
import o.LogFormatter
import app.Logger4

/**
 * Broadcast receiver that handles campaign referrer data.
 */
class CampaignTrackingReceiver : BroadcastReceiver() {

    override fun onReceive(ctx: Context?, intent: Intent?) {
        // get referral URL
        val referralUrl = intent?.getStringExtra("referrer")

        // handle referral
        if (ctx != null && TextValidator.isNotEmpty(referralUrl)) {
            // decode referral
            val decodedReferralUrl = UrlDecoder.decode(referralUrl)

            if (decodedReferralUrl.startsWith("ln:")) {
                var params = decodedReferralUrl.substring("ln:".length)
                // The part after the prefix is decoded a second time, so a doubly encoded pair
                // such as a%253Db turns into a%3Db and then a=b.
                params = UrlDecoder.decode(params)
                val result = Hashtable<String, String?>()
                for (s in params.split("&")) {
                    val pair = s.split("=")
                    // A segment like "flag" or "a=b=c" splits into 1 or 3 parts and is dropped
                    // with a warning; a repeated key keeps its last value, since later puts
                    // overwrite.
                    if (pair.size != 2) {
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                            Logger4.w(null, LogFormatter.format(logger, null), "  invalid parameter $s")
                        }
                    } else {
                        result[pair[0]] = pair[1]
                    }
                }
                CampaignHandler.handleParameters(ctx, result)
            }
        } else {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "onReceive($ctx, $intent), invalid intent")
            }
        }
    }
}
