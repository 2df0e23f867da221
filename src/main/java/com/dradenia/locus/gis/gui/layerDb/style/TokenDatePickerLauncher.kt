/*
 * Opens a date picker preset to the stored date and passes the chosen value to TokenTimeSetter,
 * which then asks for the time.
 */
package com.dradenia.locus.gis.gui.layerDb.style

import androidx.fragment.app.FragmentManager
import java.util.Calendar
import java.util.Date
import shared.DatePickerSpec
import androidx.compose.runtime.MutableState

internal class TokenDatePickerLauncher(
    private val manager: FragmentManager,
    private val colors: MutableState<Date>
): () -> Unit {

    override fun invoke() = showDatePicker()

    fun showDatePicker() {
        // This calendar is handed to TokenTimeSetter, which later receives the picked date and
        // time in it.
        val instance = Calendar.getInstance()

        val datePicker = DatePickerSpec.Builder.create()
            .setDate(AddEditRuleDialog.Token.getDate(colors).time)
            .build()

        val onDateSelected: (Long) -> Unit = TokenTimeSetter(instance, manager, colors)
        // The selection is cast to Long; any other type makes the cast throw.
        datePicker.setOnDone { selection -> onDateSelected(selection as Long) }

        datePicker.show(manager, null)
    }
}
