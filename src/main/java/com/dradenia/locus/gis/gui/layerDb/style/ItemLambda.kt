package com.dradenia.locus.gis.gui.layerDb.style

import o.VectorRule
import o.getPreferredLanguageCode
import o.isAlgorithmicDarkeningAllowed
import o.setForceDark

internal class ItemLambda(
	private val entity: VectorRule,
	private val text: String,
): Function2<getPreferredLanguageCode, Int, Unit> {
	override fun invoke(
		code: getPreferredLanguageCode,
		changedFlags: Int,
	) {
		// When the 0xb bits equal exactly 0x2 and code.addContentView() is true, nothing is drawn.
		if ((changedFlags and 0xb) == 0x2 && code.addContentView()) {
			code.addMenuProvider()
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
