package com.dradenia.locus.features.intentHandler

import android.content.Intent
import android.os.Bundle
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import o.ActivityBase
import o.AppContext
import app.FeatureHelper
import o.IntentTracker
import o.LicenseChecker
import o.DeepLinkHandler
import o.RouteState
import app.Logger4

/**
 * Activity used for handling dynamic links from received [Intent]s.
 */
class DynamicLinkHandler : ActivityBase() {
	
	/**
	 * The license check and the delayed link handling both start here, and the activity finishes
	 * right after.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		// init license checker
		LicenseChecker.instance.check(if (AppContext.get() != null) AppContext.get() else baseContext)
		
		// call with delay
		android.os.Handler().postDelayed( {
			// This runs one second later, after finish() has already been called, so it must not
			// rely on this activity's UI.
			handleIntent(intent)
		}, 1000)

		// finish current activity
		finish()
	}

	private fun handleIntent(intent: Intent?) {
		// track intent
		IntentTracker.instance.track(intent)

		// check intent
		if (intent == null || intent.getBooleanExtra("used", false)) {
			return
		}
		// Marking the intent makes a later call with this same Intent object return early instead
		// of routing the link twice.
		intent.putExtra("used", true)

		// check app availability to handle data
		if (!FeatureHelper.isReadyForUsage) {
			Logger4.w("handleIntent($intent), unable to handle intent")
			return
		}

		// try to handle it
		try {
			FirebaseDynamicLinks.getInstance()
				.getDynamicLink(intent)
				.addOnSuccessListener(object : OnSuccessListener<PendingDynamicLinkData> {
					override fun onSuccess(data: PendingDynamicLinkData?) {
						// handle use case
						if (data != null && data.link != null) {
							// run link router before continuing
							if (DeepLinkHandler.handleDynamicLink(this@DynamicLinkHandler,
											data.link!!)) {
								// The router consumed the link, so the generic URI handler is
								// skipped.
								return
							}

							// handle link
							RouteState.getUriHandler().handle(data.link!!)
						} else {
							Logger4.e(null, "unable to load dynamic link from: $intent")
						}
					}
				})
				.addOnFailureListener(object : OnFailureListener {
					override fun onFailure(e: Exception) {
						Logger4.e(e, "handleIntent($intent), error when handling")
					}
				})
		} catch (e: Exception) {
			// This catches only exceptions thrown synchronously by getDynamicLink; asynchronous
			// errors arrive in onFailure.
			Logger4.e(e, "handleIntent($intent)")
		}
	}
}
