package com.dradenia.locus.gis.gui.layerDb.style

internal class DeleteActionLambda(
	private val fragment: StyleFragment,
	private val index: Int,
) : Function0<Unit> {
	override fun invoke() {
		// index is fixed when the lambda is built and is passed unchanged to removeRule.
		fragment.viewModel.removeRule(index)
	}
}
