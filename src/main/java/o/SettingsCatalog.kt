package o

import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen
import common.SettingsScreen as SettingsActivity

/**
 * The settings tree ([SettingsScreen], [SettingsHelper.SettingsItem]) as the settings' category
 * and search screens read it: each page a [Category] of [Header]s, settings ([PrefItem]) and the
 * categories of its sub pages.
 */
object SettingsCatalog {

    /** Top pages of the tree. */
    val categories: List<Category>
        get() = AppContext.settingsManager.pages.map { Category(it) }

    /** A page of the tree. */
    class Category(val page: SettingsHelper.SettingsItem) {

        /** Title of the page (string resource). */
        val title: Int
            get() = page.title

        /** Entries of the page, in their order. */
        val items: List<Any>
            get() = page.entries().map { entry ->
                when (entry) {
                    is Int -> Header(ResourceUtils.getS(entry))
                    is SettingsHelper.SettingsItem -> Category(entry)
                    else -> PrefItem(Pref(entry))
                }
            }
    }

    /** Title of the category the entries after it go to. */
    class Header(val title: String)

    /** A setting of a page. */
    class PrefItem(val pref: Pref)

    /** A setting of the app as the tree names it. */
    class Pref(private val setting: Any) {

        /** Title of the setting. */
        val title: String
            get() = when (setting) {
                is StoredPreference<*> -> text(setting.titleRes)
                is ClickPreference -> text(setting.titleRes)
                is PreferenceBase<*> -> setting.title
                is Setting<*> -> setting.title.toString()
                is BasePreference -> setting.title.toString()
                else -> ""
            }

        /** Text under the title. */
        val summary: String
            get() = when (setting) {
                is StoredPreference<*> -> setting.summaryText()?.toString() ?: text(setting.descRes)
                is ClickPreference -> text(setting.descRes)
                is PreferenceBase<*> -> setting.getSummaryText()
                is Setting<*> -> setting.getDescription().toString()
                is BasePreference -> setting.getDescription().toString()
                else -> ""
            }

        /** Adds the row of the setting to [group] of a screen in [act]. */
        fun attach(act: BaseActivity, group: PreferenceGroup) {
            SettingsHelper.addSetting(act, group, setting)
        }

        private fun text(res: Int): String = if (res == 0) "" else ResourceUtils.getS(res)
    }

    /** Empty preference screen of [manager]. */
    fun createScreen(manager: PreferenceManager): PreferenceScreen =
        manager.createPreferenceScreen(manager.context)

    /**
     * Adds the entries of [category] to [screen]; a row of a sub page opens that page on the
     * settings screen.
     */
    fun populate(act: BaseActivity, screen: PreferenceScreen, category: Category) {
        SettingsHelper.fillScreen(act, screen, category.page) { sub ->
            (act as? SettingsActivity)?.openScreen(sub.id.toInt(), sub.title, null)
        }
    }
}

/** Pages of the settings tree by their IDs. */
object SettingsRegistry {

    /** Category of the page [id], null if the tree has none. */
    operator fun get(id: Long): SettingsCatalog.Category? =
        SettingsPages.findItem(id.toInt())?.let { SettingsCatalog.Category(it) }
}
