/*
 * Shared popup action that branches on the chosen entry's id. Id 1 opens a web page and id 2
 * starts an email to a fixed address. Any other id, or a null item, does nothing, and the action
 * returns true in every case.
 */
package com.dradenia.locus.gui.activities.info

import androidx.fragment.app.FragmentActivity
import o.SpinnerItem
import o.IntentHelper

internal class SlovakTranslatorAction(val activity: FragmentActivity) : (SpinnerItem) -> Boolean {
	
	override fun invoke(item: SpinnerItem) =  onTranslatorItem(item)
	
	private fun onTranslatorItem(item: SpinnerItem?) : Boolean {
		when (item?.id) {
			1L -> {
				IntentHelper.openUrl(this.activity, "www.translator50-site.example")
			}

			2L -> {
				IntentHelper.sendEmail(this.activity, "", "translator50@translator50-site.example")
			}
		}
		return true
	}

}
