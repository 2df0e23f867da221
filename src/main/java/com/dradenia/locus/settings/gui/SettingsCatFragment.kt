/*
 * Shows the preferences of one settings category, chosen by an id passed in the fragment
 * arguments. The category is resolved in onAttach, so it is ready before the base class asks for
 * the title and the preferences.
 */
package com.dradenia.locus.settings.gui

import android.content.Context
import androidx.preference.PreferenceScreen
import o.ContentBuilder
import o.CoreActivity
import o.SettingsCatalog
import o.SettingsRegistry
import o.ResourceUtils
import java.security.InvalidParameterException

/**
 * Fragment that shows preferences of a single settings category.
 */
class SettingsCatFragment : PreferenceFragmentEx() {

    private lateinit var category: SettingsCatalog.Category
    override val screenMode: ContentBuilder.ScreenMode = ContentBuilder.ScreenMode.INNER

    override fun getTitle(): String = ResourceUtils.getS(category.title)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without arguments the id is -1; an id that is not registered stops attachment with
        // InvalidParameterException.
        val id = arguments?.getLong(EXTRA_ID) ?: -1L
        category = SettingsRegistry[id] ?: throw InvalidParameterException(
                "Unable to obtain category $id"
        )
    }

    override fun populatePreferences(act: CoreActivity, screen: PreferenceScreen) {
        SettingsCatalog.populate(act, screen, category)
    }

    companion object {

        private const val EXTRA_ID = "categoryId"
    }
}
