/*
 * Searches every settings category and shows the matching preferences grouped under breadcrumb
 * titles. Typed text arrives through onQueryChanged, is trimmed and stored, and then the
 * preferences are built again. addPreferences walks the categories only once the query has at
 * least two characters. Matches are gathered recursively, so nested categories and headers become
 * separate groups, and updateHint switches the search field between a length hint and the
 * search-enabled state.
 */
package com.dradenia.locus.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen

import com.dradenia.locus.core.R
import com.dradenia.locus.settings.gui.PreferenceFragmentEx

import o.ActivityHost
import o.RouteState
import o.ResourceUtils
import o.SearchActivity
import o.SearchBar
import o.SearchMatcher
import o.SummaryProvider

/**
 * Search across all settings categories.
 */
class SettingsSearchDialog : PreferenceFragmentEx(), SearchBar.Listener {

    companion object

    /**
     * Categories defined for summary provider.
     */
    private val categories = RouteState.get().settings.summaryProvider.categories()

    private var query = ""

    override fun onStart() {
        super.onStart()

        // Registered on each start so that query changes from the host's search bar reach
        // onQueryChanged.
        searchHost?.searchBar?.setListener(this)
    }

    override val title
        get() = ResourceUtils.getString(R.string.search)

    override fun addPreferences(act: ActivityHost, screen: PreferenceScreen) {
        // Below two characters nothing is added, so the screen stays empty until the hint's
        // threshold is met.
        if (query.length >= 2) {
            for (category in categories) {
                addMatchingPreferences(act, screen, arrayOf(), category)
            }
        }
        updateHint()
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val result = super.onCreateView(inflater, group, bundle)
        updateHint()
        return result
    }

    private fun updateHint() {
        val searchHost = searchHost
        if (searchHost != null) {
            if (query.length < 2) {
                searchHost.searchField?.setHint(
                    ResourceUtils.formatString(R.string.write_X_chars_to_start_search, 2.toString())
                )
            } else {
                searchHost.searchField?.setSearchEnabled()
            }
        }
    }

    private fun addMatchingPreferences(
        act: ActivityHost,
        screen: PreferenceScreen,
        parents: Array<CharSequence>,
        category: SummaryProvider.Category
    ) {
        // Extends the parent breadcrumb with this category's title; for parents ["Maps"] and title
        // "Online", the prefix becomes "Maps > Online".
        val titles = ArrayList<CharSequence>(2).also {
            it.addAll(parents)
            it.add(ResourceUtils.getString(category.title))
        }.toTypedArray()
        val prefix = titles.joinToString(" > ")
        var prefCategory: PreferenceCategory? = null
        var title = prefix

        // lazily create the group under the current title
        fun obtainCategory(): PreferenceCategory {
            // Groups are created only when an entry matches, so headers or categories without
            // matches add no empty group.
            if (prefCategory == null) {
                prefCategory = screen.addCategory(title)
            }
            return prefCategory!!
        }

        fun SummaryProvider.Entry.matchesText(text: String) = SearchMatcher.matches(
            preference.title, text, false
        ) || SearchMatcher.matches(preference.summary, text, false)

        for (entry in category.items) {
            when (entry) {
                is SummaryProvider.Header -> {
                    title = "$prefix > ${entry.title}"
                    // Clearing the group makes the next matching entry open a new group, titled
                    // for example "Maps > Online > Advanced".
                    prefCategory = null
                }
                is SummaryProvider.Entry -> {
                    if (query.isBlank() || entry.matchesText(query)) {
                        entry.preference.addTo(act, obtainCategory())
                    }
                }
                is SummaryProvider.Category -> {
                    // Nested categories recurse with the full breadcrumb as their parents.
                    addMatchingPreferences(act, screen, titles, entry)
                }
            }
        }
    }

    override fun onQueryChanged(text: String) {
        query = text.trim().toString()
        // The trimmed query is stored first, so the rebuild started here filters with it.
        onCreatePreferences(null, null)
    }

    override fun finishSearch() {
        // Does nothing unless the host is a SearchActivity.
        val host = activity as? SearchActivity ?: return
        host.finish()
    }
}
