package o

import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup

/**
 * Helpers of the settings screens.
 */
object PrefUtils {

    /** Show the page [host] in [activity], under the tag [key]. */
    fun showHost(host: SettingsPage<*>, activity: BaseActivity, key: String) {
        host.show(activity.supportFragmentManager, key)
    }

    /** A category titled [titleRes], added to [screen]. */
    fun addCategory(screen: PreferenceGroup, titleRes: Int): PreferenceCategory =
        addCategoryText(screen, screen.context.getString(titleRes))

    /** A category titled [title], added to [screen]. */
    fun addCategoryText(screen: PreferenceGroup, title: CharSequence): PreferenceCategory {
        val category = PreferenceCategory(screen.context)
        category.title = title
        category.isIconSpaceReserved = false
        screen.addPreference(category)
        return category
    }
}
