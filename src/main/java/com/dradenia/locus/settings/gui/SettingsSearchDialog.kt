/*
 * Searches every settings category and shows each matching preference under a group titled with
 * its category path. Each change in the search bar trims the query and rebuilds the screen through
 * onCreatePreferences. Below two characters no preferences are added and a hint is shown instead.
 * The search bar is reached through dialogHost, which exists only after the base onCreateView has
 * run.
 */
package com.dradenia.locus.settings.gui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import com.dradenia.locus.core.R
import o.CoreActivity
import app.addCategory
import o.SearchBar
import o.SettingsActivity
import o.SettingsCatalog
import o.containsText
import o.ResourceUtils

/**
 * Fragment for searching in all settings.
 */
class SettingsSearchDialog : PreferenceFragmentEx(), SearchBar.Listener {

    private val categories = SettingsCatalog.categories
    private var query = ""

    override fun onStart() {
        super.onStart()
        // The listener is attached here because dialogHost is created in onCreateView, which runs
        // before onStart.
        dialogHost?.searchBar?.attach(this)
    }

    override fun getTitle(): String = ResourceUtils.getS(R.string.search)

    override fun populatePreferences(act: CoreActivity, screen: PreferenceScreen) {
        // The two-character threshold is the same one updateSearchHint checks, so the hint and the
        // result list agree.
        if (query.length >= 2) {
            for (category in categories) {
                addCategory(act, screen, emptyArray(), category)
            }
        }
        updateSearchHint()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            super.onCreateView(inflater, container, savedInstanceState)
                    .also {
                        updateSearchHint()
                    }

    private fun updateSearchHint() {
        if (query.length < 2) {
            dialogHost?.loadingSwitcher?.apply {
                setText(ResourceUtils.getS(R.string.write_X_chars_to_start_search, "2"))
            }
        } else {
            dialogHost?.loadingSwitcher?.show()
        }
    }

    private fun addCategory(
        act: CoreActivity,
        screen: PreferenceScreen,
        parents: Array<CharSequence>,
        category: SettingsCatalog.Category
    ) {
        // Category titles are chained into a path; for example, a parent "Navigation" and this
        // category "Sounds" give "Navigation > Sounds".
        val names = arrayOf(*parents, ResourceUtils.getS(category.title))
        val parent = names.joinToString(separator = " > ")
        var path: String = parent
        var categoryPref: PreferenceCategory? = null
        // The group is created only when the first matching item appears, so sections without
        // matches add nothing to the screen.
        fun getCategory() = categoryPref ?: run {
            categoryPref = if (path.isBlank()) addCategory(screen, path)
                    else addCategory(screen, path)
            categoryPref!!
        }
        fun SettingsCatalog.PrefItem.matchSearchValue(text: String): Boolean =
            pref.title.containsText(text, false)
                    || pref.summary.containsText(text, false)
        for (item in category.items) {
            when(item) {
                is SettingsCatalog.Header -> {
                    // A header starts a new section: for example, header "Alerts" gives the path
                    // "Navigation > Sounds > Alerts", and clearing categoryPref makes the next
                    // match create a new group.
                    path = "$parent > ${item.title}"
                    categoryPref = null
                }
                is SettingsCatalog.PrefItem -> {
                    if (query.isBlank() || item.matchSearchValue(query)) {
                        item.pref.attach(act, getCategory())
                    }
                }
                is SettingsCatalog.Category -> addCategory(act, screen, names, item)
            }
        }
    }

    override fun onQueryChanged(text: String) {
        query = text.trim()
        // Both arguments are null because a fresh screen is built from the catalog and replaces
        // the current one.
        onCreatePreferences(null, null)
    }

    /**
     * Closing the search finishes the host activity only when it is a SettingsActivity.
     */
    override fun onSearchClosed() {
        (activity as? SettingsActivity)?.finish()
    }

    companion object
}
