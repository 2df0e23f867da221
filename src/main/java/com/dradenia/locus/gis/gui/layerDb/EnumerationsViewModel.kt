package com.dradenia.locus.gis.gui.layerDb

import java.util.UUID
import o.aVv
import o.backToSafety
import o.bvL
import o.bvx
import o.byW
import o.setActiveIndicatorHeight
import o.setOnCapturedPointerListener

class EnumerationsViewModel @aVv constructor(
    stateHandle: setActiveIndicatorHeight
) : backToSafety() {

    private val enumerations: bvx<List<Pair<String, setOnCapturedPointerListener>>> = run {
        // A missing "enumerations" entry leads to an empty list, never null.
        val enumerations = stateHandle.RemoteActionCompatParcelizer<ByteArray>("enumerations")?.let { enumerationsArray ->
            byW(enumerationsArray).IconCompatParcelizer(setOnCapturedPointerListener::class.java)
        }

        // every enumeration gets a random key
        val enumerationsList = enumerations?.map { enumeration ->
            UUID.randomUUID().toString() to enumeration
        } ?: listOf()

        bvL.IconCompatParcelizer(enumerationsList)
    }

    fun getEnumerations(): bvx<List<Pair<String, setOnCapturedPointerListener>>> = enumerations
}
