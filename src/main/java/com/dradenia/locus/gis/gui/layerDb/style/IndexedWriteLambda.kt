/*
 * Turns an (index, item) function into an index-only one; an index outside list throws.
 */
package com.dradenia.locus.gis.gui.layerDb.style

class IndexedWriteLambda<T>(
	private val writer: (Int, T) -> Any,
	private val list: List<T>,
) : Function1<Int, Any> {
	override fun invoke(index: Int): Any {
		return writer(index, list[index])
	}
}
