/*
 * Shows a single settings category as an inner sheet screen. onAttach resolves the category from
 * the "categoryId" argument, and populate and the title then read it, so onAttach must run before
 * either of them.
 */
package o

import android.content.Context
import androidx.preference.PreferenceScreen
import o.ScreenBuilder.Category
import java.security.InvalidParameterException

/**
 * Listing of preferences of a single category.
 */
class CategoryPreference : PreferenceScreenFragment() {

    private lateinit var category: Category

    override fun populate(activity: LocusActivity, screen: PreferenceScreen) {
        ScreenBuilder.build(activity, screen, category)
    }

    override fun getScreenTitle(): String {
        return Strings.get(category.titleRes())
    }

    override val screenMode: SheetBuilder.ScreenMode = SheetBuilder.ScreenMode.INNER

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without an arguments bundle the id becomes -1. A lookup that finds no category throws,
        // so the fragment cannot attach without a resolvable category.
        val categoryId = arguments?.getLong("categoryId") ?: -1L
        category = MethodLookup.findCategory(categoryId)
                ?: throw InvalidParameterException("Unable to obtain category $categoryId")
    }

    companion object
}
