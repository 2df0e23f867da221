/*
 * Popup action that ignores the selected item, opens a fixed Flickr photo page through
 * IntentHelper using the hosting activity, and always returns true.
 */
package com.dradenia.locus.gui.activities.info

import androidx.fragment.app.FragmentActivity
import o.SpinnerItem
import o.IntentHelper

internal class FlickrAction(val activity: FragmentActivity) : (SpinnerItem) -> Boolean {
	
	override fun invoke(item: SpinnerItem) =  openFlickr(item)
	
	private fun openFlickr(item: SpinnerItem?) : Boolean {
		IntentHelper.openUrl(this.activity, "http://www.flickr.com/photos/translator11")
		return true
	}
	
}
