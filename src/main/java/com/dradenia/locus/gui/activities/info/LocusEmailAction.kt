/*
 * Popup action that ignores the selected item, calls IntentHelper.sendEmail with the activity, the
 * text "Locus" and a fixed address, and always returns true.
 */
package com.dradenia.locus.gui.activities.info

import androidx.fragment.app.FragmentActivity
import o.SpinnerItem
import o.IntentHelper

internal class LocusEmailAction(val activity: FragmentActivity) : (SpinnerItem) -> Boolean {
	
	override fun invoke(item: SpinnerItem) = sendLocusEmail(item)
	
	private fun sendLocusEmail(item: SpinnerItem?): Boolean {
		IntentHelper.sendEmail(activity, "Locus", "supporter@mail.example")
		return true
	}

}
