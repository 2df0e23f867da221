package o

import android.content.Context
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceScreen
import app.Logger4
import app.addCategory
import com.dradenia.android.library.core.settings.values.PrefDialogUi

/** Preference manager of a settings page (the one its fragment creates). */
typealias PrefsManager = androidx.preference.PreferenceManager

/**
 * Pages of the settings tree ([SettingsScreen]) and the preference screens made of them.
 */
object SettingsHelper {

    /**
     * Page of the settings tree: [id] is the key its screen is built by, [title] and [iconRes] are
     * shown in the lists. [build] fills its entries: a string resource (title of the category the
     * entries after it go to), a [SettingsItem] (a row that opens that page) or a setting of the app.
     */
    class SettingsItem(
        val id: Long,
        val title: Int,
        val iconRes: Int = 0,
        private val build: (MutableList<Any>) -> Unit = {}
    ) {

        /** Icon of the page in the lists, 0 for none. */
        val icon: Int
            get() = iconRes

        /** Entries of the page, made on each read. */
        fun entries(): List<Any> = ArrayList<Any>().also { build(it) }
    }

    /**
     * Builder of the settings screens: the top pages of the tree and the preference screen of
     * each page by its key.
     */
    abstract class ScreenBuilder {

        /** Top pages of the tree. */
        abstract val pages: Array<SettingsItem>

        /** Preference screen of the page [key] for the screen [holder] holds. */
        abstract fun createScreen(holder: SettingsPanel.Holder, key: Int, lang: String): PreferenceScreen

        /** Top pages of the tree, as the settings list shows them. */
        val headers: List<SettingsItem>
            get() = pages.toList()

        /** Preference screen of the page [id] for [fragment] ([extra] as the page's argument). */
        fun createPreferenceScreen(fragment: PreferenceFragmentCompat, id: Int, extra: String): PreferenceScreen =
            createScreen(SettingsPanel.Holder(fragment), id, extra)

        /** Menu of the page [id]: the pages have none of their own. */
        open fun createOptionsMenu(id: Int, menu: Menu, inflater: MenuInflater) {}

        /** Item of the menu of the page [id] selected: not handled, the pages have none. */
        open fun handleOptionsItem(id: Int, item: MenuItem): Boolean = false
    }

    /** Empty preference screen made by [prefManager] in [activity]. */
    fun createPreferenceScreen(activity: Context, prefManager: PrefsManager): PreferenceScreen =
        prefManager.createPreferenceScreen(activity)

    /**
     * Adds the entries of [item] to [screen]: categories, rows of sub pages (a click on one runs
     * [openItem]) and the settings, each in its own view.
     */
    fun fillScreen(activity: BaseActivity, screen: PreferenceScreen, item: SettingsItem,
                   openItem: (SettingsItem) -> Unit) {
        var group: PreferenceGroup = screen
        for (entry in item.entries()) {
            when (entry) {
                is Int -> group = addCategory(screen, entry)
                is SettingsItem -> addPageRow(activity, group, entry, openItem)
                else -> if (!addSetting(activity, group, entry)) {
                    Logger4.w("SettingsHelper", "fillScreen(${item.id}), unknown entry: $entry")
                }
            }
        }
    }

    /** Adds the row of the setting [entry] to [group]; false if [entry] is no setting. */
    fun addSetting(activity: BaseActivity, group: PreferenceGroup, entry: Any): Boolean {
        when (entry) {
            is StoredPreference<*> -> entry.createPreference(activity, group)
            is ClickPreference -> entry.createPreference(activity, group)
            is PreferenceBase<*> -> entry.createPreference(activity, group)
            is Setting<*> -> entry.createPreference(activity, group)
            is BasePreference -> addDialogRow(activity, group, entry)
            else -> return false
        }
        return true
    }

    private fun addPageRow(activity: BaseActivity, group: PreferenceGroup, page: SettingsItem,
                           openItem: (SettingsItem) -> Unit) {
        val pref = Preference(activity)
        pref.key = "SETTINGS_PAGE_" + page.id
        pref.isPersistent = false
        pref.setTitle(page.title)
        if (page.iconRes != 0) pref.setIcon(page.iconRes)
        pref.setOnPreferenceClickListener {
            openItem(page)
            true
        }
        group.addPreference(pref)
    }

    /** Row of a setting edited in its own dialog: a click shows the dialog, bound to the setting. */
    private fun addDialogRow(activity: BaseActivity, group: PreferenceGroup, setting: BasePreference) {
        val pref = setting.createPreference(activity) ?: Preference(activity)
        pref.key = setting.key
        pref.isPersistent = false
        if (setting.titleRes != 0) pref.setTitle(setting.titleRes)
        pref.summary = setting.getDescription()
        pref.setOnPreferenceClickListener { p ->
            val dialog = setting.dialogFor(activity)
            if (dialog is PrefDialogUi<*>) {
                dialog.bind(setting, p)
            }
            dialog?.show(activity.supportFragmentManager, setting.key)
            dialog != null
        }
        group.addPreference(pref)
    }
}

/** The screen a settings page is built for. */
object SettingsPanel {

    /** Fragment that shows a settings page. */
    class Holder(private val fragment: PreferenceFragmentCompat) {

        /** Activity of the fragment, null while it is not attached. */
        fun getHostActivity(): BaseActivity? = fragment.activity as? BaseActivity

        /** Preference manager of the fragment. */
        fun getPrefManager(): PrefsManager = fragment.preferenceManager
    }
}

/** Pages of the settings tree by their keys. */
object SettingsPages {

    /** Page [key] of the tree (a top page or a page under one), null if there is none. */
    fun findItem(key: Int): SettingsHelper.SettingsItem? =
        find(AppContext.settingsManager.pages.toList(), key.toLong())

    private fun find(items: List<Any>, id: Long): SettingsHelper.SettingsItem? {
        for (item in items) {
            if (item !is SettingsHelper.SettingsItem) continue
            if (item.id == id) return item
            find(item.entries(), id)?.let { return it }
        }
        return null
    }
}

/** Resources of the app (booleans and more), under the short name the settings tree uses. */
typealias Res = ResourceUtils

/** Texts of the settings screens. */
object TextHelper {

    /** [text] as the title of a category: trimmed, its first letter in capitals. */
    fun formatTitle(text: CharSequence?): CharSequence =
        text?.toString()?.trim()?.replaceFirstChar { it.uppercase() } ?: ""
}
