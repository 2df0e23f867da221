package com.dradenia.locus.features.intentHandler.dynamicLinks

import android.content.Intent
import android.os.Bundle
import com.dradenia.locus.core.R
import o.AppContext
import o.AppFeatures
import o.AppStarter
import o.BaseActivity
import o.CampaignHandler
import o.DynamicLinksProvider
import o.GeneralDelay
import o.IntentHelper
import o.LogLevel
import o.MessageNotifier
import o.ResourceHelper
import o.LogCategory
import o.LogFormatter
import app.Logger4

class DynamicLinkHandlerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = AppContext.current() ?: baseContext
        AppStarter.start(context)
        // The handler runs one second later, after finish() below has already been called, and
        // reads the activity's intent at that time.
        GeneralDelay.delay(1000L) {
            handleIntent(intent)
        }
        finish()
    }

    private fun handleIntent(intent: Intent?) {
        IntentHelper.prepare(intent)
        // The "used" extra makes a second delivery of the same intent a no-op.
        if (intent == null || intent.getBooleanExtra("used", false)) {
            // already handled
            return
        }
        intent.putExtra("used", true)

        try {
            val dl = DynamicLinksProvider.getInstance().getDynamicLink(intent)
            dl.addOnSuccessListener {
                // A missing result or link leaves nothing to open and is only logged.
                if (it != null && it.link != null) {
                    // try to open the link directly
                    if (CampaignHandler.open(this, it.link!!)) {
                        return@addOnSuccessListener
                    }

                    // let's send it to proper handler
                    AppFeatures.mediaFeature().open(it.link!!)
                } else {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logger, null),
                                "unable to load dynamic link from: $intent")
                    }
                }
            }.addOnFailureListener { logFailure(intent, it) }
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "handleIntent($intent)")
            }

            MessageNotifier.showMessage(
                    ResourceHelper.getString(R.string.problem_with_X, intent.data))
        }
    }

    private fun logFailure(intent: Intent?, e: Exception) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(e, LogFormatter.format(logger, null), "handleIntent($intent), error when handling")
        }
    }
}
