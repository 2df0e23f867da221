/*
 * Extends ListPreference so a value is picked from a list popup whose rows can carry icons and
 * subtitles, and so the summary can show the selected entry with its icon. The base summary comes
 * from setSummary or the parent class and is cached in computedSummary until the next setSummary
 * call clears it. setOptions turns on the selected-entry summary. onClick builds popup rows by
 * index from entries and entryValues, using the icon and label arrays only when their sizes match
 * entries, and a pick passes callChangeListener before it is stored through setValue.
 */
package com.dradenia.android.library.core.settings.custom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import com.dradenia.android.library.core.R
import o.IconFactory as IconBuilder
import o.IconSpan as IconFactory
import o.BitmapUtils as ImageUtils
import o.ListDialog as ListPopup
import o.ListItem as PopupEntry
import o.ResourceUtils
import common.SummaryFormatter
import o.StringUtils as TextValidator
import o.ThemeColors

/**
 * Alternative to standard ListPreference. Preference is able to display
 * icons next to text.
 *
 * @param context current Context
 */
class ListPreferenceEx @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : ListPreference(context, attrs, defStyleAttr) {

    private var computedSummary: CharSequence? = null
    private var summaryText: CharSequence? = null
    private var icons:  Array<Drawable>? = null
    private var labels:  Array<CharSequence>? = null
    private var bitmaps:  Array<Bitmap?>? = null

    // options for the summary with the selected value
    private var includeFirst = false
    private var multiSelect = false

    init {
        layoutResource = R.layout.layout_settings_core
    }

    fun setOptions(multiSelect: Boolean, includeFirst: Boolean) {
        this.multiSelect = multiSelect
        this.includeFirst = includeFirst
    }

    override fun setValue(value: String) {
        // Compared before super.setValue, because afterwards getValue would already return the new
        // value and the change would never be seen.
        val changed = !TextUtils.equals(value, getValue())
        super.setValue(value)
        if (changed) {
            notifyChanged()
        }
    }

    override fun getSummary(): CharSequence {
        val curValue = value
        // The base comes from the parent only while no summary text was set or no value is
        // selected; e.g. after setSummary("Mode") with a value present, the cached base is "Mode".
        if (computedSummary == null) {
            computedSummary = if (summaryText == null ||
                    curValue == null) {
                super.getSummary()
            } else {
                summaryText
            }
        }
        if (multiSelect) {
            var tmpIdText: CharSequence = ""
            var idx = -1
            // Takes the first entry, from index 1, or from index 0 when includeFirst is set, whose
            // value equals the current one; e.g. values ["0","a","b"] with value "b" give idx 2,
            // while value "0" without includeFirst matches nothing and idx stays -1.
            for (i in entryValues.indices) {
                val text = entryValues[i]

                // default should be skipped or equal current value
                if (!includeFirst && i == 0
                        || text != curValue) {
                    continue
                }

                // found
                tmpIdText = entries[i]
                idx = i
                break
            }


            // if ID is available - proceed
            if (TextValidator.hasText(tmpIdText)) {

                // get icon
                var icon: Bitmap? = null
                // Prebuilt bitmaps take priority over drawables, and each array is used only if it
                // is longer than idx.
                if (bitmaps != null && bitmaps!!.size > idx) {
                    icon = bitmaps!![idx]
                } else if (icons != null && icons!!.size > idx) {
                    icon = ImageUtils.toBitmap(icons!![idx], ImageUtils.DEFAULT_OPTIONS)
                }

                // format final text with icon
                var tmpText = tmpIdText
                if (icon != null) {
                    tmpText = IconFactory.withIcon(icon, tmpIdText)
                }
                // The entry text, with its icon when one was found, is combined with the cached
                // base summary by SummaryFormatter.
                return SummaryFormatter.format(
                        context, tmpText, computedSummary ?: "")
            }
        }
        // Reached when multiSelect is off or no entry matched; it returns the cached base or an
        // empty string.
        return computedSummary ?: ""
    }

    override fun setSummary(summary: CharSequence?) {
        super.setSummary(summary)

        if (summary == null && summaryText != null) {
            summaryText = null
        } else if (summary != null && summary != summaryText) {
            summaryText = summary
        }
        computedSummary = null
    }

    fun setIcons(icons: Array<Drawable>) {
        this.icons = icons
    }

    fun setLabels(labels: Array<CharSequence>) {
        this.labels = labels
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // allow more lines of summary text,
        // some texts are really long and it's not fully visible
        val summary = holder.findViewById(android.R.id.summary) as TextView
        summary.maxLines = 10
    }

    override fun onClick() {
        val items = ArrayList<PopupEntry>()

        // get current value
        val c = value

        // check if we can use custom icon, opposite to standard recolored
        val isBitmap = bitmaps != null && bitmaps!!.size == entries.size
        val isDrawable = icons != null && icons!!.size == entries.size
        val isLabel = labels != null && labels!!.size == (entries.size)
        // Row j gets PopupEntry id j, which the selection callback turns back into an index into
        // entryValues.
        for (j in entries.indices) {
            val popupEntry = PopupEntry(j)
            val text = entries[j]
            val chosen = entryValues[j] == c

            // set title and state
            popupEntry.title = text
            popupEntry.isChecked = chosen

            // eventually set icon
            if (isBitmap) {
                // A null bitmap slot falls back to a bitmap of the empty drawable, so every row
                // keeps an icon.
                popupEntry.setIcon(
                        bitmaps?.get(j) ?: run {
                            IconBuilder.create(R.drawable.var_empty).buildBitmap()
                        })
            } else if (isDrawable) {
                popupEntry.setIcon(icons!![j])
            } else if (chosen) {
                // Without custom icons, each row shows a tinted radio mark: the active color for
                // the current value and the inactive color otherwise.
                val tmpIcon = IconBuilder.create(
                        R.drawable.ic_radiobox_marked).tint(ThemeColors.activeColor()).build()
                popupEntry.setIcon(tmpIcon)
            } else {
                val tmpIcon = IconBuilder.create(
                        R.drawable.ic_radiobox_blank).tint(ThemeColors.inactiveColor()).build()
                popupEntry.setIcon(tmpIcon)
            }

            // eventually set sub-title
            if (isLabel) {
                popupEntry.subtitle = (labels!![j])
            }
            items.add(popupEntry)
        }

        // prepare popup with header
        val utils = ListPopup.Builder(context, true)
        // The header shows the preference's own icon as a bitmap, or an edit icon when no icon is
        // set.
        if (icon != null) {
            utils.setHeader(title, ImageUtils.toBitmap(icon!!, ImageUtils.DEFAULT_OPTIONS))
        } else {
            utils.setHeader(title, R.drawable.ic_edit)
        }
        ListPopup.show(utils, items) { item ->

            // inform about new value
            val newText = entryValues[item.id.toInt()]
            // The listener can veto the pick; only an accepted value is stored, and setValue then
            // notifies when it differs from the old one.
            val shouldPerform = callChangeListener(newText)
            if (shouldPerform) {
                value = newText.toString()
            }
            true
        }
    }
}
