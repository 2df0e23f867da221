package com.dradenia.android.library.core.settings.custom.colorPicker

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.preference.Preference
import o.ColorPickerDialog
import o.StoredPreference

/**
 * Row of a colour setting: shows the setting's colour and, on a click, the colour picker
 * ([ColorPickerDialog]); the chosen colour goes to the row's change listener.
 */
class ColorPickerPreference(context: Context) : Preference(context) {

    private var setting: StoredPreference<Int>? = null

    private var visibleInList = false

    /** Show the colour in the row of the list. */
    fun setVisibleInList(visible: Boolean) {
        visibleInList = visible
        refreshColor()
    }

    /** Setting whose colour the row shows and the picker starts from. */
    fun setSetting(setting: StoredPreference<Int>) {
        this.setting = setting
        refreshColor()
    }

    private fun refreshColor() {
        val color = setting?.resolveValue()
        icon = if (visibleInList && color != null) GradientDrawable().apply {
            val size = (24 * context.resources.displayMetrics.density).toInt()
            setSize(size, size)
            setColor(color)
        } else null
    }

    override fun onClick() {
        val current = setting?.resolveValue() ?: return
        val dialog = ColorPickerDialog(context, current)
        dialog.setListener { color ->
            if (callChangeListener(color)) refreshColor()
        }
        dialog.show()
    }
}
