/*
 * Popup action that ignores the selected item, calls IntentHelper.sendEmail with the activity, the
 * text "Locus" and a fixed address, and always returns true.
 */
package com.dradenia.locus.gui.activities.info

import androidx.fragment.app.FragmentActivity
import o.SpinnerItem
import o.IntentHelper

internal class RussianTranslatorEmailAction(val activity: FragmentActivity) : (SpinnerItem) -> Boolean {
	
	override fun invoke(item: SpinnerItem) = sendTranslatorEmail(item)
	
	private fun sendTranslatorEmail(item: SpinnerItem?): Boolean {
		IntentHelper.sendEmail(activity, "Locus", "translator55@mail.example")
		return true
	}
	
}
