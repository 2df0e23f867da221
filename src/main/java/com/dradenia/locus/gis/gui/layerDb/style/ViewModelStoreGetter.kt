package com.dradenia.locus.gis.gui.layerDb.style

import o.aVO
import o.aYG
import o.aZr
import o.setTextAppearanceActive
import o.setTextStartPadding

/**
 * View model store getter.
 */
class ViewModelStoreGetter(private val lazyOwner: aVO<*>) : aZr(0), aYG<setTextAppearanceActive> {

    override fun read(): setTextAppearanceActive {
        // Each call resolves the owner through lazyOwner and returns its current viewModelStore.
        return setTextStartPadding.`MediaBrowserCompat$CustomActionResultReceiver`(lazyOwner).viewModelStore
    }
}
