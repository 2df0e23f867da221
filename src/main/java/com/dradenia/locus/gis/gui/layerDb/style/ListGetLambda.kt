package com.dradenia.locus.gis.gui.layerDb.style

class ListGetLambda(
	private val list: List<*>,
) : Function1<Int, Any?> {
	/**
	 * Always returns null. An index outside the list throws IndexOutOfBoundsException.
	 */
	override fun invoke(index: Int): Any? {
		// the item is read, yet no content type is given
		list[index]
		return null
	}
}
