/*
 * Popup action that ignores the selected item, opens one fixed web page through IntentHelper using
 * the hosting activity, and always returns true.
 */
package com.dradenia.locus.gui.activities.info

import androidx.fragment.app.FragmentActivity
import o.SpinnerItem
import o.IntentHelper

internal class DesignerWebAction(val activity: FragmentActivity) : (SpinnerItem) -> Boolean {

	override fun invoke(item: SpinnerItem) = openDesignerWeb(item)

	private fun openDesignerWeb(item: SpinnerItem?) : Boolean {
		IntentHelper.openUrl(this.activity, "http://www.designer1-site.example")
		return true
	}

}
