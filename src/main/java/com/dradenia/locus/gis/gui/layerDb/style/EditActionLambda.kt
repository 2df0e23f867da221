package com.dradenia.locus.gis.gui.layerDb.style

import o.ProxyControllerBoundaryInterface
import o.getGroup
import o.setHeight

internal class EditActionLambda(
	private val actionId: Int,
	private val fragment: StyleFragment,
) : Function0<Unit> {
	/**
	 * Opens AddEditRuleDialog for actionId through getGroup.read, with fragment.ActivityResult()
	 * as the second argument.
	 */
	override fun invoke() {
		val content: ProxyControllerBoundaryInterface<setHeight> = AddEditRuleDialog.newInstance(
			actionId,
		)
		getGroup.read(
			content,
			fragment.ActivityResult(),
			null,
			2,
			null,
		)
	}
}
