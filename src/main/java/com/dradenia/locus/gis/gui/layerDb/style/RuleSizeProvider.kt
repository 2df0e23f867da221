package com.dradenia.locus.gis.gui.layerDb.style

import o.aVO
import o.setCompatElevation
import o.setItemIconSize
import androidx.lifecycle.ViewModelStoreOwner
import o.setTextStartPadding

/**
 * Component providing [setItemIconSize] either with given [producer] function or as a fallback
 * value using [source] provider.
 */
class RuleSizeProvider(
    private val producer: (() -> setItemIconSize)?,
    private val source: aVO<ViewModelStoreOwner>
) : () -> setItemIconSize {

    /**
     * Whenever a producer is given, its result wins and the source is never consulted. If the
     * source's object is not a setCompatElevation, the safe cast gives null and the empty value is
     * returned instead.
     */
    override fun invoke(): setItemIconSize {
        // Use the supplied producer, else the default of the source's object, else the empty value.
        return producer?.invoke()
            ?: (
                setTextStartPadding.`MediaBrowserCompat$CustomActionResultReceiver`(source)
                as? setCompatElevation
            )?.getDefaultViewModelCreationExtras()
            ?: setItemIconSize.IconCompatParcelizer.RemoteActionCompatParcelizer
    }
}
