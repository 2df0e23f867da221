/*
 * Turns a function returning Any? into one returning ViewModelStoreOwner by casting each result; a
 * null result or one of another type makes the cast throw.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.lifecycle.ViewModelStoreOwner
import kotlin.jvm.internal.Lambda

class ViewModelOwnerProducer(private val source: () -> Any?) : Lambda<ViewModelStoreOwner>(0), () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return source() as ViewModelStoreOwner
    }
}
