/*
 * Popup action that ignores the selected item, opens a PayPal donation page identified by a hosted
 * button id in the query string, and always returns true.
 */
package com.dradenia.locus.gui.activities.info

import androidx.fragment.app.FragmentActivity
import o.SpinnerItem
import o.IntentHelper

internal class PaypalDonateAction(val activity: FragmentActivity) : (SpinnerItem) -> Boolean {
	
	override fun invoke(item: SpinnerItem) = onDonatePaypal(item)
	
	private fun onDonatePaypal(item: SpinnerItem?) : Boolean {
		IntentHelper.openUrl(
				this.activity,
				"https://www.paypal.com/cgi-bin/webscr?" +
						"cmd=_s-xclick&hosted_button_id=YOUR_HOSTED_BUTTON_ID")
		return true
	}
	
}
