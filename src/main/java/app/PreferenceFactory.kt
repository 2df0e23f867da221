package app
import o.StringUtils
import o.BaseActivity as ActivityHost
import o.PreferenceBase as Creator
import o.ResourceUtils as StringRes
import o.DrawableBuilder
import o.ThemeColors
import o.appendStyled

import android.content.Context
import android.content.res.ColorStateList
import android.text.SpannableStringBuilder
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen
import androidx.preference.PreferenceViewHolder
import com.dradenia.android.library.core.R
import com.dradenia.android.library.core.settings.custom.EditTextPreference
import com.dradenia.android.library.core.settings.custom.IconButtonPreference
import com.dradenia.android.library.core.settings.custom.ListPreferenceEx
import com.dradenia.android.library.core.settings.custom.PreferenceEx
import com.dradenia.android.library.core.settings.custom.TogglePreference

/**
 * Helper class for preferences creation.
 */
object PreferenceFactory {

    /**
     * Create a toggle preference.
     *
     * @param context   context reference
     * @param group     preference group where should be preference added
     * @param titleId   ID of title
     * @param summaryId ID of summary
     * @param key       preference key
     * @param defValue  default value for toggle preference
     * @param listener  optional listener
     * @return created toggle preference
     */
    fun createTogglePreference(
        context: Context,
        group: PreferenceGroup,
        titleId: Int,
        summaryId: Int,
        key: String,
        defValue: Boolean,
        listener: Preference.OnPreferenceChangeListener? = null): Preference {

        return addTogglePreference(
            context = context,
            group = group,
            title = StringRes[titleId],
            summary = StringRes[summaryId],
            key = key,
            defValue = defValue,
            listener = listener)
    }

    /**
     * Add a toggle preference.
     *
     * @param context   context reference
     * @param group     preference group where should be preference added
     * @param title     title of toggle
     * @param summary   summary of toggle
     * @param key       preference key
     * @param defValue  default value for toggle preference
     * @param listener  optional listener
     * @return created toggle preference
     */
    fun addTogglePreference(
        context: Context,
        group: PreferenceGroup,
        title: CharSequence,
        summary: CharSequence,
        key: String,
        defValue: Boolean,
        listener: Preference.OnPreferenceChangeListener?): PreferenceEx {

        val preference = TogglePreference(context)
        preference.title = title
        // An empty summary is not assigned, so the preference keeps its own default summary.
        if (TextChecks.isNotEmpty(summary)) {
            preference.summary = summary
        }
        if (listener != null) {
            preference.onPreferenceChangeListener = listener
        }
        preference.key = key
        preference.setDefaultValue(defValue)
        // The key and default value are set before adding, because attaching to the hierarchy is
        // when androidx reads the stored value for the key. The default is used only when nothing
        // is stored yet.
        group.addPreference(preference)
        return preference
    }

    /**
     * Create an editable preference.
     *
     * @param context   context reference
     * @param group     preference group where should be preference added
     * @param titleId   ID of title
     * @param summaryId ID of summary
     * @param key       preference key
     * @param defValue  default value of preference
     * @param type      input type of edit text
     * @param listener  optional listener
     * @return created edit text preference
     */
    fun createEditTextPreference(
        context: Context,
        group: PreferenceGroup,
        titleId: Int,
        summaryId: Int,
        key: String,
        defValue: String,
        type: Int,
        listener: Preference.OnPreferenceChangeListener?): EditTextPreference {
        return addEditTextPreference(
            context, group,
            title = StringRes[titleId],
            summary = StringRes[summaryId],
            key, defValue, type, listener)
    }

    /**
     * Add an editable preference.
     *
     * @param context   context reference
     * @param group     preference group where should be preference added
     * @param title     title of edit preference
     * @param summary   summary of edit preference
     * @param key       preference key
     * @param defValue  default value of preference
     * @param type      input type of edit text
     * @param listener  optional listener
     * @return created edit text preference
     */
    fun addEditTextPreference(
        context: Context,
        group: PreferenceGroup,
        title: CharSequence,
        summary: CharSequence,
        key: String,
        defValue: String,
        type: Int,
        listener: Preference.OnPreferenceChangeListener?): EditTextPreference {

        val preference: EditTextPreference = object : EditTextPreference(context) {

            override fun onBindViewHolder(holder: PreferenceViewHolder) {
                super.onBindViewHolder(holder)
                // allow longer summaries
                (holder.findViewById(android.R.id.summary) as TextView).maxLines = 10
            }

        }
        preference.title = title
        preference.summary = summary
        preference.key = key
        // As with the other preference types, the default applies only while no value is stored
        // under this key.
        preference.setDefaultValue(defValue)
        preference.editText.inputType = type
        // The summary doubles as the hint, so an empty field still shows what is expected.
        preference.editText.hint = summary
        if (listener != null) {
            preference.onPreferenceChangeListener = listener
        }
        group.addPreference(preference)

        return preference
    }

    /**
     * Create new list preference.
     *
     * @param context   context reference
     * @param group     preference group where should be preference added
     * @param titleId   resource ID of title
     * @param summaryId resource ID of summary
     * @param key       preference key
     * @param default   default value of list
     * @param entries   array of entries
     * @param entryV    and array of entries values
     * @param listener  optional listener for value change
     * @return created preference
     */
    fun createListPreference(
        context: Context,
        group: PreferenceGroup,
        titleId: Int,
        summaryId: Int,
        key: String,
        default: String,
        entries: Array<CharSequence>,
        entryV: Array<CharSequence>,
        listener: Preference.OnPreferenceChangeListener?): ListPreferenceEx {

        return addListPreference(
            context, group,
            title = StringRes[titleId],
            summary = StringRes[summaryId],
            key, default, entries, entryV, listener)
    }

    /**
     * Create new list preference.
     *
     * @param context   context reference
     * @param group     preference group where should be preference added
     * @param title     title of list
     * @param summary   list summary
     * @param key       preference key
     * @param default   default value of list
     * @param entries   array of entries
     * @param entryV    and array of entries values
     * @param listener  optional listener for value change
     * @return created preference
     */
    fun addListPreference(
        context: Context?,
        group: PreferenceGroup,
        title: CharSequence,
        summary: CharSequence,
        key: String,
        default: String,
        entries: Array<CharSequence>,
        entryV: Array<CharSequence>, listener: Preference.OnPreferenceChangeListener?): ListPreferenceEx {

        // A null context throws here, even though the parameter type allows null.
        val preference = ListPreferenceEx(context!!)
        preference.title = title
        preference.summary = summary
        // The selection dialog reuses the preference title.
        preference.dialogTitle = title
        preference.key = key
        preference.setDefaultValue(default)
        // Entries and values are matched by index, so both arrays need the same length. The
        // default should be one of the values.
        preference.entries = entries
        preference.entryValues = entryV
        if (listener != null) {
            preference.onPreferenceChangeListener = listener
        }
        group.addPreference(preference)
        return preference
    }

    /**
     * Update preference text
     *
     * @param preference preference to update
     * @param title title of text preference
     * @param summaryId resource ID of summary to display
     */
    fun setPreferenceText(preference: Preference, title: CharSequence, summaryId: Int) {
        setPreferenceText(preference, title, StringRes[summaryId])
    }

    /**
     * Update preference text
     *
     * @param preference preference to update
     * @param title title of text preference
     * @param summary summary to display
     */
    fun setPreferenceText(preference: Preference, title: CharSequence, summary: CharSequence) {
        // The enabled state is read once, here. If the preference is enabled or disabled later,
        // this must be called again to recolor the title.
        preference.summary = buildSummary(preference.isEnabled, title, summary)
    }

    /**
     * Setup standard summary for preference with no dynamic title available. Helper method for
     * usage [buildSummary]
     *
     * @param preference preference where setup summary
     * @param summary    summary to show
     */
    fun setPreferenceSummary(preference: Preference, summary: CharSequence) {
        // The text is passed as the title with an empty summary, so there are no brackets and the
        // whole text follows the enabled or disabled color.
        preference.summary = buildSummary(preference.isEnabled, summary, "")
    }

    /**
     * Helper method to setup standard summary for non-enabled preferences (entries that are
     * disabled have dimmed text. For entries where this can be different, insert pair
     * title + summary) preference when disabled has this summary `(title) summary`...
     *
     * @param isEnabled `TRUE` if preference is enabled
     * @param title     title of summary or empty string if preference is single-string summary
     * @param summary   summary to show
     * @return built summary
     */
    fun buildSummary(isEnabled: Boolean, title: CharSequence, summary: CharSequence): CharSequence {

        // The output depends on which parts are non-empty. Title "Speed" with summary "km/h" gives
        // "(Speed) km/h". Title only gives "Speed". Summary only gives "km/h". Both empty give an
        // empty result.
        val hasTitle = TextChecks.isNotEmpty(title)
        val hasSummary = TextChecks.isNotEmpty(summary)
        val summaryText = SpannableStringBuilder()

        // add first bracket if needed
        if (hasTitle && hasSummary) {
            summaryText.append("(")
        }

        // add first part - title
        if (hasTitle) {
            if (isEnabled) {
                // Only the title is colored, by enabled state. The summary part keeps the default
                // text color.
                summaryText.appendStyled(title, normalColor = ThemeColors.textPrimary)
            } else {
                summaryText.appendStyled(title, normalColor = ThemeColors.disabled())
            }
        }

        // add last bracket
        if (hasTitle && hasSummary) {
            summaryText.append(") ")
        }

        // add second part - summary
        if (hasSummary) {
            summaryText.append(summary)
        }

        return summaryText
    }

    /**
     * Add list of categories to each activity screen.
     *
     * @param unit   activity instance where is called this method
     * @param screen target screen where items has to be added
     * @param group   group item with categories to add
     * @param subUnit optional callback for click on sub-category
     */
    fun addCategories(
        unit: ActivityHost,
        screen: PreferenceScreen,
        group: GroupItem,
        subUnit: ((GroupItem) -> Unit)? = null) {

        var summary: CharSequence = ""
        var category: PreferenceCategory? = null

        // category is created only when the first item is added into it
        fun findOrCreateCategory(): PreferenceCategory {
            if (category == null) {
                // Items before any TextItem, or after a TextItem with empty text, land in a
                // category with no title.
                category = if (StringUtils.isEmpty(summary)) {
                    addEmptyCategory(screen)
                } else {
                    addCategory(screen, summary)
                }
            }
            // The local function captures the mutable variable, so Kotlin cannot smart-cast it. It
            // was assigned just above, so it is never null here.
            return category!!
        }

        for (item in group.items) {
            when (item) {
                is TextItem -> {
                    // A TextItem starts a new section. Clearing the category means the next
                    // preference or sub-group opens a fresh category titled with this text. Two
                    // TextItems in a row with nothing between them produce no category for the
                    // first one.
                    category = null
                    summary = item.title
                }
                is PreferenceItem -> {
                    item.creator.createPreference(unit, findOrCreateCategory())
                }
                is GroupItem -> {
                    if (subUnit != null) {
                        addSubCategory(
                            unit = unit,
                            group = findOrCreateCategory(),
                            item = item,
                            screenClick = subUnit)
                    } else {
                        // Without a click callback the sub-group is only logged and skipped. No
                        // empty category is opened for it.
                        Logger4.log("addCategory($unit, $screen, $group), unable to add sub-category `${item.id}`for this screen")
                    }
                }
            }
        }
    }

    /**
     * Implementation for adding separated screens.
     */
    private fun addSubCategory(
            unit: ActivityHost,
            group: PreferenceCategory,
            item: GroupItem,
            screenClick: (GroupItem) -> Unit) {
        // prepare category click request
        val pref = IconButtonPreference(unit)
        // kind is passed as the title resource ID.
        pref.setTitle(item.kind)
        pref.summary = item.title
        // Returning true marks the click as handled.
        pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            screenClick(item)
            true
        }

        // add preference
        val icon = DrawableBuilder.create(R.drawable.ic_arrow_simple_right)
            .setTint(ColorStateList.valueOf(ThemeColors.iconColor()))
            .build()
        pref.setIcon(icon, null)
        group.addPreference(pref)
    }

    /**
     * Create screen with `core` settings layout.
     */
    fun createScreen(context: Context, factory: PreferenceManager): PreferenceScreen {
        val screen = factory.createPreferenceScreen(context)
        screen.setLayoutResource(R.layout.layout_settings_core)
        screen.isEnabled = true
        return screen
    }

    /**
     * @param group target group
     * @param key       key of preference in the group
     * @param isEnabled value to set on the found preference
     */
    fun addCategory(
            group: PreferenceCategory,
            key: String,
            isEnabled: Boolean) {

        group.findPreference<Preference?>(key)?.also {
            it.isEnabled = isEnabled
        }
    }

    open class Item

    class TextItem(
            val title: CharSequence) : Item()

    class PreferenceItem(
            val creator: Creator<*>) : Item()

    class GroupItem(
            val id: Long = -1L,
            val kind: Int,
            val title: CharSequence = "",
            val flags: Int = 0,
            builder: (MutableList<Any>) -> Unit) : Item() {

        // convert items defined by builder into typed items
        val items: Array<Item> = ArrayList<Item>().apply {
            // Each builder element becomes one typed item, in order: an Item is kept as is, an Int
            // is read as a string resource ID and becomes a TextItem, plain text becomes a
            // TextItem, and a Creator becomes a PreferenceItem. Any other type throws while the
            // GroupItem is being constructed.
            mutableListOf<Any>().also(builder).forEach {
                when (it) {
                    is Item -> {
                        add(it)
                    }
                    is Int -> {
                        add(TextItem(StringRes[it]))
                    }
                    is CharSequence -> {
                        add(TextItem(it))
                    }
                    is Creator<*> -> {
                        add(PreferenceItem(it))
                    }
                    else -> throw IllegalArgumentException("Unsupported item: $it")
                }
            }
        }.toTypedArray()

    }

}
