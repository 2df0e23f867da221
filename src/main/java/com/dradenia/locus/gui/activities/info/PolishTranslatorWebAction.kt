/*
 * Popup action that ignores the selected item, opens one fixed web page through IntentHelper using
 * the hosting activity, and always returns true.
 */
package com.dradenia.locus.gui.activities.info

import androidx.fragment.app.FragmentActivity
import o.SpinnerItem
import o.IntentHelper

internal class PolishTranslatorWebAction(val activity: FragmentActivity) : (SpinnerItem) -> Boolean {
	
	override fun invoke(item: SpinnerItem) =  openTranslatorWeb(item)
	
	private fun openTranslatorWeb(item: SpinnerItem?) : Boolean {
		IntentHelper.openUrl(this.activity, "http://translator77-site.example/")
		return true
	}
	
}
