/*
 * Returns the view model store of the owner held in a Lazy, reading lazyOwner.value on each
 * invocation, so the owner is resolved no later than the first call.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

/**
 * View model store getter.
 */
class ViewModelStoreGetter(private val lazyOwner: Lazy<ViewModelStoreOwner>) : Lambda<ViewModelStore>(0), () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return lazyOwner.value.viewModelStore
    }
}
