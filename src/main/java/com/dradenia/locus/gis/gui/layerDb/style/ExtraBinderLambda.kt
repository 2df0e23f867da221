package com.dradenia.locus.gis.gui.layerDb.style

import o.setTextAppearanceInactive

class ExtraBinderLambda(
	private val read: () -> setTextAppearanceInactive) : Function0<setTextAppearanceInactive> {
	/**
	 * read runs on every call and nothing is cached.
	 */
	override fun invoke(): setTextAppearanceInactive {
		return read()
	}
}
