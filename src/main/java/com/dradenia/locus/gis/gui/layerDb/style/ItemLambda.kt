package com.dradenia.locus.gis.gui.layerDb.style

import androidx.compose.runtime.Composer

import o.VectorRule
import o.isAlgorithmicDarkeningAllowed
import o.setForceDark

internal class ItemLambda(
	private val entity: VectorRule,
	private val text: String,
): Function2<Composer, Int, Unit> {
	override fun invoke(
		code: Composer,
		changedFlags: Int,
	) {
		// When the 0xb bits equal exactly 0x2 and code.skipping is true, nothing is drawn.
		if ((changedFlags and 0xb) == 0x2 && code.skipping) {
			code.skipToGroupEnd()
			return
		}
		setForceDark.RemoteActionCompatParcelizer(entity.write(text),
			0L,
			0L,
			null,
			null,
			0L,
			null,
			0L,
			0,
			0,
			null,
			null,
			code,
			isAlgorithmicDarkeningAllowed.write,
			0,
			4094,
		)
	}
}
