/*
 * Holds the enumeration entries for a screen, each paired with a random UUID string key. The
 * initial list is decoded from the byte array stored under "enumerations" in the SavedStateHandle.
 * add appends entries, and getEnumerations exposes the same flow as a read-only StateFlow.
 */
package com.dradenia.locus.gis.gui.layerDb

import androidx.lifecycle.SavedStateHandle
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import o.BaseViewModel
import o.ByteReader
import o.EnumerationEntry

class EnumerationsViewModel @Inject constructor(
    stateHandle: SavedStateHandle
) : BaseViewModel() {

    /**
     * A missing byte array gives an empty list. Keys are generated fresh on every construction, so
     * a recreated view model gives the same entries new keys.
     */
    private val enumerations: StateFlow<List<Pair<String, EnumerationEntry>>> = run {
        val enumerations = stateHandle.get<ByteArray>("enumerations")?.let { enumerationsArray ->
            ByteReader(enumerationsArray).readList(EnumerationEntry::class.java)
        }

        // every enumeration gets a random key
        val enumerationsList = enumerations?.map { enumeration ->
            UUID.randomUUID().toString() to enumeration
        } ?: listOf()

        MutableStateFlow(enumerationsList)
    }

    /**
     * Returns the same flow that add replaces the value of, so collectors see each appended entry.
     */
    fun getEnumerations(): StateFlow<List<Pair<String, EnumerationEntry>>> = enumerations

    /** Adds the option [entry] under a new key. */
    fun add(entry: EnumerationEntry) {
        (enumerations as MutableStateFlow).value = enumerations.value + (UUID.randomUUID().toString() to entry)
    }
}
