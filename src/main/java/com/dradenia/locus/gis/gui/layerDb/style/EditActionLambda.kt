package com.dradenia.locus.gis.gui.layerDb.style

import common.showDialog

internal class EditActionLambda(
	private val actionId: Int,
	private val fragment: StyleFragment,
) : Function0<Unit> {
	/**
	 * Opens AddEditRuleDialog for actionId through showDialog, in fragment.getDialogManager()
	 * and without a tag.
	 */
	override fun invoke() {
		val content: AddEditRuleDialog = AddEditRuleDialog.newInstance(
			actionId,
		)
		content.showDialog(
			fragment.getDialogManager(),
		)
	}
}
