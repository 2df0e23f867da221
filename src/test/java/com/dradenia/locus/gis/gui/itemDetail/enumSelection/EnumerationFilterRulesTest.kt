package com.dradenia.locus.gis.gui.itemDetail.enumSelection

import androidx.lifecycle.SavedStateHandle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import o.EnumerationEntry
import o.EnumerationSelectionFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * The enumeration picker's search (EnumerationSelectionViewModel on the arguments that
 * EnumerationSelectionFragment.newInstance gives it): an entry is kept when a word of its shown
 * name or of its id starts with the query, in the query's letter case; no match leaves an empty
 * list, and arguments without a list of entries offer none.
 */
@RunWith(RobolectricTestRunner::class)
class EnumerationFilterRulesTest {

    private val entries = listOf(
            EnumerationEntry.notSpecified(),
            EnumerationEntry("red oak"),
            EnumerationEntry("q1", "Quercus robur"),
            EnumerationEntry("pine"))

    private var collecting: Job? = null

    @Test
    fun queryMatchesTheStartOfAWordOfNameOrId() {
        val model = model(entries)
        assertEquals(entries, filtered(model, ""))
        assertEquals(listOf("red oak"), filtered(model, "oa").map { it.id })
        assertEquals(listOf("q1"), filtered(model, "rob").map { it.id })
        assertEquals(listOf("q1"), filtered(model, "q1").map { it.id })
        assertEquals(emptyList<EnumerationEntry>(), filtered(model, "ak"))
    }

    @Test
    fun queryKeepsItsLetterCase() {
        val model = model(entries)
        assertEquals(listOf("q1"), filtered(model, "Quer").map { it.id })
        assertEquals(emptyList<EnumerationEntry>(), filtered(model, "quer"))
        assertEquals(emptyList<EnumerationEntry>(), filtered(model, "Pine"))
    }

    @Test
    fun noListOfEntriesOffersNone() {
        val args = EnumerationSelectionFragment.newInstance(2, entries, "pine").requireArguments()
        args.remove("items")
        val model = EnumerationSelectionViewModel(SavedStateHandle(args.keySet().associateWith { args.get(it) }))
        assertEquals(emptyList<EnumerationEntry>(), filtered(model, ""))
        assertEquals("pine", model.selectedItemId.value)
    }

    /** The model made as the fragment makes it: from the arguments of newInstance. */
    private fun model(items: List<EnumerationEntry>): EnumerationSelectionViewModel {
        val args = EnumerationSelectionFragment.newInstance(2, items, "").requireArguments()
        return EnumerationSelectionViewModel(SavedStateHandle(args.keySet().associateWith { args.get(it) }))
    }

    /** The list shown for [query], collected as the picker's list collects it. */
    private fun filtered(model: EnumerationSelectionViewModel, query: String): List<EnumerationEntry> {
        if (collecting == null) {
            collecting = CoroutineScope(Dispatchers.Main.immediate).launch { model.filteredItems.collect { } }
        }
        model.filterQuery.value = query
        ShadowLooper.idleMainLooper()
        return model.filteredItems.value
    }

    @After
    fun tearDown() {
        collecting?.cancel()
    }
}
