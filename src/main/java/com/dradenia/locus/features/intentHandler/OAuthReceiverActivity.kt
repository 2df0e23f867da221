/*
 * Handles the launching intent once, runs the license check and finishes at once, so this activity
 * shows no screen of its own. The intent is tracked, then marked with a "used" extra so the same
 * intent is ignored if it arrives again. It is passed to UriHandler only when its action is
 * non-empty.
 */
package com.dradenia.locus.features.intentHandler

import android.content.Intent
import android.os.Bundle
import o.LicenseChecker
import o.CoordinateValidator
import o.IntentTracker
import o.LogLevel
import o.ActivityBase
import o.UriHandler
import o.LogCategory
import o.LogFormatter
import app.Logger4

/**
 * Filter used for oAuth login
 */
class OAuthReceiverActivity : ActivityBase() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onCreate($savedInstanceState)")
        }

        handleIntent(intent)
        LicenseChecker.instance.check(this)
        finish()
    }

    private fun handleIntent(intent: Intent?) {
        IntentTracker.instance.track(intent)
        if (intent == null || intent.getBooleanExtra("used", false)) {
            // already handled
        } else {
            // The flag is set before handling, so an intent whose handling throws is still treated
            // as used.
            intent.putExtra("used", true)
            if (CoordinateValidator.isNotEmpty(intent.action)) {
                try {
                    UriHandler.handle(this, intent)
                } catch (e: Exception) {
                    // Handler errors are only logged at error level, so onCreate still reaches the
                    // license check and finish.
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(e, LogFormatter.format(logger, null), "handleIntent($intent)")
                    }
                }

            }
        }
    }
}
