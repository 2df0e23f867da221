/*
 * Stores the app language as a string preference whose default value is "default", and shows it as
 * a clickable preference that opens a list dialog of the available language options. Picking an
 * item saves its value and then applies the change: "default" posts a language-changed event, and
 * any other value restarts the app. After that it notifies the preference's change listener and
 * dismisses the dialog. The summary shows the code of the option that matches the resolved value.
 */
package o

import org.greenrobot.eventbus.EventBus
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.android.library.core.settings.custom.PreferenceEx
import com.dradenia.locus.core.R
import o.LanguageOptions.LanguageOption
import app.AppEvents
import app.Strings
import common.CustomDialog as AppDialog
import o.IconFactory as IconBuilder
import o.MenuAdapter as ItemListAdapter
import o.MenuListBuilder as ListBuilder
import o.StringHelper as TextUtil

/**
 * Preference to control main application language.
 */
class LanguagePreference : StringPreferenceItem(
    R.string.pref_language,
    R.string.pref_language_desc,
    "KEY_S_APP_LANGUAGE",
    "default"
) {

    override fun summary(): CharSequence? {
        // When no option matches the resolved value, find yields null and the summary falls back
        // to an empty string.
        val option = LanguageOptions.find(resolveValue())
        return option?.code ?: ""
    }

    override fun createPreference(context: SettingsActivity, cat: PreferenceGroup): Preference {
        val p = PreferenceEx(context)
        addPreference(p, cat)
        p.setClickListener {
            showDialog(context, p)
            true
        }
        return p
    }

    private fun showDialog(context: SettingsActivity, p: Preference) {

        // prepare languages
        val items = ArrayList<ListItem>()
        for (option in LanguageOption.values()) {
            if (option.isAvailable) {
                val item: ListItem = createListItem(option)
                items.add(item)
            }
        }

        // create dialog
        var dialog: AppDialog? = null
        // The dialog variable starts as null and is only assigned at create(), which lets the item
        // listener built here dismiss the dialog later.
        val b = ListBuilder(
            context)
        b.addItems(items, 2)
        b.setOnItemSelectedListener(object : ItemListAdapter.OnItemSelectedListener {
            override fun onItemSelected(adapter: ItemListAdapter, item: ListItem, position: Int) {
                // The non-null cast holds because createListItem always stores the LanguageOption
                // in item.data.
                val option = item.data!! as LanguageOption
                saveValue(option.value)
                if (option.value == "default") {
                    EventBus.getDefault().post(AppEvents.LanguageChangedEvent(option.value))
                } else {
                    AppControl.restart()
                }
                // The change listener runs after the event is posted or the restart is requested,
                // and it receives the freshly saved value from readValue().
                p.callChangeListener(readValue())

                // close window
                dialog?.dismiss()
            }
        })
        b.build()
        val view: View = b.createView()

        // show dialog
        val dialogBuilder = AppDialog.Builder(context, true)
        dialogBuilder.setTitle(R.string.pref_language)
        dialogBuilder.setView(view, true)

        // add translate button
        val translationKey = Strings.getTranslationKey(LocaleRepo.current().tag)
        // An invalid translation key becomes null, so the help button opens Links with a null key.
        val helpKey = if (TextUtil.isValid(translationKey)) translationKey else null
        dialogBuilder.setNeutralButton(R.string.help_with_translation) { _, _, _ ->
            Links.open(context, helpKey)
            true
        }
        dialog = dialogBuilder.create()
        dialog?.show()
    }

    private fun createListItem(o: LanguageOption): ListItem {
        val name = o.code
        var tag: CharSequence = name
        var sub: CharSequence = ""
        // For a name such as "Abc (Xyz)", start is 4, so tag becomes "Abc " with its trailing
        // space and sub becomes "Xyz". A name with no "(" or one starting with "(" stays whole.
        val start = name.indexOf("(")
        if (start > 0) {
            tag = name.substring(0, start)
            sub = name.substring(start + 1, name.length - 1)
        }

        // Only the currently selected option has its title passed through Localization.translate.
        if (o.value == getSelectedValue()) {
            tag = Localization.translate(tag)
        }

        // prepare item for list
        val item = ListItem(0L)
        item.title = tag
        item.subtitle = sub
        item.data = o

        // add icon
        item.icon = IconLoader.load(o.icon)
        // When IconLoader finds no icon, a tinted empty placeholder icon is used instead.
        if (item.icon == null) {
            item.icon = IconBuilder.create(R.drawable.var_empty_48)
                .tint(ThemeColors.iconColor)
                .build()
        }

        // add progress badge if exists
        val progress: Int = if (o.progress == 0) 0 else {
            Strings.percent(o.progress, 0)
        }
        // Badge colour follows these thresholds: below 90 uses low, 90 to 99 uses mid, and 100 or
        // more uses high. For example, 95 gives a mid-coloured "95 %".
        if (progress > 0) {
            val color = if (progress < 90) {
                ColorPalette.low()
            } else if (progress < 100) {
                ColorPalette.mid()
            } else {
                ColorPalette.high()
            }
            item.badge = (progress.toString() + " %").toBadge(color = color)
        }
        return item
    }

    override fun reset() {
        // Reset applies the language that matches the current resolved value.
        LanguageOptions.applyLanguage(resolveValue())
    }
}
