/*
 * Forwards each invoke call unchanged to the wrapped function, which returns a
 * ViewModelStoreOwner.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.lifecycle.ViewModelStoreOwner

class ExtraBinderLambda(
	private val read: () -> ViewModelStoreOwner) : Function0<ViewModelStoreOwner> {
	override fun invoke(): ViewModelStoreOwner {
		return read()
	}
}
