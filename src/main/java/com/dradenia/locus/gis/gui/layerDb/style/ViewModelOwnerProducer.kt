package com.dradenia.locus.gis.gui.layerDb.style

import o.aYG
import o.aZr
import o.setTextAppearanceInactive

class ViewModelOwnerProducer(private val source: aYG<*>) : aZr(0), aYG<setTextAppearanceInactive> {

    override fun read(): setTextAppearanceInactive {
        // Fails with a cast error if source yields another type.
        return source.read() as setTextAppearanceInactive
    }
}
