/*
 * Handles the picked date: loads it into the shared calendar, opens a time picker preset to its
 * hour and minute, and on done stores the adjusted calendar time in the Date state.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import android.view.View
import androidx.fragment.app.FragmentManager
import java.util.Calendar
import java.util.Date
import androidx.compose.runtime.MutableState
import shared.Preferences
import shared.TimePickerSpec

class TokenTimeSetter internal constructor(
    private val calendar: Calendar,
    private val manager: FragmentManager,
    private val colors: MutableState<Date>
): (Long) -> Unit {

    override fun invoke(p1: Long) = setTime(p1)

    fun setTime(millis: Long) {
        // Seconds and milliseconds of the picked value stay, since only hour and minute are
        // replaced later.
        calendar.timeInMillis = millis

        val picker = TimePickerSpec.Builder()
            .setHour(calendar.get(Calendar.HOUR_OF_DAY))
            .setMinute(calendar.get(Calendar.MINUTE))
            .setMode(if (Preferences.timePickerMode.isEnabled()) 1 else 0)
            .build()

        picker.setOnDone { view -> applyTime(calendar, picker, colors, view) }

        picker.show(manager, null)
    }

    private fun applyTime(calendar: Calendar, picker: TimePickerSpec, colors: MutableState<Date>, view: View) {
        calendar.set(Calendar.HOUR_OF_DAY, picker.hour)
        calendar.set(Calendar.MINUTE, picker.minute)

        // Calendar.getTime returns a new Date, so the state receives a fresh object.
        val time = calendar.time
        AddEditRuleDialog.Token.setDate(colors, time)
    }
}
