/*
 * Resolves a Firebase Dynamic Link from the launching intent and routes it:
 * DeepLinkHandler.handleDynamicLink gets the first chance, and only when it returns false does the
 * link go to the URI handler from RouteState. onCreate runs the license check against the current
 * app context, falling back to baseContext. It schedules handling after a one-second delay and
 * finishes at once, so the delayed call and the task listeners run after finish. A "used" extra
 * keeps the same intent from being handled twice.
 */
package com.dradenia.locus.features.intentHandler.dynamicLinks

import android.content.Intent
import android.os.Bundle
import com.dradenia.locus.core.R
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import o.AppContext
import o.BaseActivity
import o.ErrorLogger
import o.IntentTracker
import o.KeyboardHelper
import o.LicenseChecker
import o.DeepLinkHandler
import o.LogLevel
import o.RouteState
import o.ResourceHelper
import o.LogCategory
import o.LogFormatter
import app.Logger4

class DynamicLinkHandlerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = AppContext.current()?.get() ?: baseContext
        LicenseChecker.instance.check(context)
        KeyboardHelper.delay(1000L) {
            handleIntent(intent)
        }
        finish()
    }

    private fun handleIntent(intent: Intent?) {
        IntentTracker.instance.track(intent)
        if (intent == null || intent.getBooleanExtra("used", false)) {
            // already handled
            return
        }
        intent.putExtra("used", true)

        try {
            // getDynamicLink returns an asynchronous task; its success result is null or has no
            // link when the intent carries no dynamic link, and that case is logged as a warning.
            val dl = FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
            dl.addOnSuccessListener {
                if (it != null && it.link != null) {
                    // try to open the link directly
                    if (DeepLinkHandler.handleDynamicLink(this, it.link!!)) {
                        return@addOnSuccessListener
                    }

                    // let's send it to proper handler
                    RouteState.getUriHandler().handle(it.link!!)
                } else {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logger, null),
                                "unable to load dynamic link from: $intent")
                    }
                }
            }.addOnFailureListener { logFailure(intent, it) }
        } catch (e: Exception) {
            // Only exceptions thrown while requesting the task land here, and the user is shown a
            // message naming intent.data; failures reported by the task go to logFailure.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "handleIntent($intent)")
            }

            ErrorLogger.showMessage(
                    ResourceHelper.getString(R.string.problem_with_X, intent.data))
        }
    }

    /**
     * Task failures are only logged at error level; unlike the catch block in handleIntent, no
     * message is shown.
     */
    private fun logFailure(intent: Intent?, e: Exception) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(e, LogFormatter.format(logger, null), "handleIntent($intent), error when handling")
        }
    }
}
