/*
 * Shows one settings category as an inner preference screen. The category ID comes from the
 * fragment arguments and is resolved in onAttach, which must run before title or addPreferences
 * read the lateinit category. addPreferences then hands the screen to SummaryProvider.populate to
 * fill.
 */
package com.dradenia.locus.settings

import android.content.Context

import androidx.preference.PreferenceScreen

import com.dradenia.locus.settings.gui.PreferenceFragmentEx

import java.security.InvalidParameterException

import o.ActivityHost
import o.CategoryRegistry
import o.PreferenceScope
import o.ResourceUtils
import o.SummaryProvider

/**
 * Display single category of Summary Provider.
 */
class SettingsCatFragment : PreferenceFragmentEx() {

    companion object {

        private const val ARG_ID = "categoryId"
    }

    private lateinit var category: SummaryProvider.Category

    override val preferenceScope
        get() = PreferenceScope.Placement.INNER

    override val title
        get() = ResourceUtils.getString(category.title)

    /**
     * A missing arguments bundle gives -1, and a bundle without the key gives 0 from getLong; any
     * ID that CategoryRegistry cannot resolve throws InvalidParameterException, so the fragment
     * never runs without a category.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // obtain category ID
        val categoryId = arguments?.getLong(ARG_ID) ?: -1L

        // obtain a requested category
        category = CategoryRegistry.findCategory(categoryId) ?: throw InvalidParameterException(
            "Unable to obtain category $categoryId"
        )
    }

    override fun addPreferences(act: ActivityHost, screen: PreferenceScreen) {
        SummaryProvider.populate(act, screen, category)
    }
}
