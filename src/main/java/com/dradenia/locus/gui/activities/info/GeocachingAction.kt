/*
 * Popup action that ignores the selected item, opens the Geocaching home page through IntentHelper
 * using the hosting activity, and always returns true.
 */
package com.dradenia.locus.gui.activities.info

import androidx.fragment.app.FragmentActivity
import o.SpinnerItem
import o.IntentHelper

internal class GeocachingAction(val activity: FragmentActivity) : (SpinnerItem) -> Boolean {
	
	override fun invoke(item: SpinnerItem) = openGeocaching(item)
	
	private fun openGeocaching(item: SpinnerItem?) : Boolean {
		IntentHelper.openUrl(this.activity, "http://www.geocaching.com/")
		return true
	}
	
}
