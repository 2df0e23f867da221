/*
 * Keeps three navigation recalculation settings as strings in PreferenceStorage: the automatic
 * mode, a distance value and the manual mode, all parsed back into numbers on load. A dialog shows
 * them in a distance field and two radio groups and writes them back only when the positive button
 * is pressed. The summary names the automatic mode only. The distance is held to a minimum of 25
 * both by a hint while typing and by clamping on apply.
 */
package o

import common.CustomDialog

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.view.View
import android.widget.RadioButton
import com.dradenia.locus.core.R

class RecalculatePreference : BasePreference(
    R.string.navigation_recalculate,
    R.string.navigation_recalculate_desc,
    "KEY_PREF_NAVIGATION_RECALCULATE") {

    /**
     * Automatic mode: 0 off, 1 recalculate to target, 2 recalculate along route; only 1 and 2
     * produce summary text.
     */
    var autoRecalculate: Int = 0
    var distance: Float = 100.0f
        private set
    /**
     * Stored one-based (1 target, 2 route) while the radio group is zero-based, so the dialog
     * shifts it by one in each direction.
     */
    var manualRecalculate: Int = 1
        private set

    init {
        setDefaults(PreferenceStorage.defaults())
    }

    override fun load(store: PreferenceStorage) {
        // Each value is written as a string and the current field value, turned into a string,
        // serves as the fallback for a missing key before parsing.
        autoRecalculate = IntParser.parseInt(store.get("KEY_S_NAVIGATION_AUTO_RECALCULATE", autoRecalculate.toString()))
        distance = IntParser.parseFloat(store.get("KEY_S_NAVIGATION_AUTO_RECALCULATE_AT_DISTANCE", distance.toString()))
        manualRecalculate = IntParser.parseInt(store.get("KEY_S_NAVIGATION_MANUAL_RECALCULATE", manualRecalculate.toString()))
    }

    override fun save(store: PreferenceStorage) {
        store.put("KEY_S_NAVIGATION_AUTO_RECALCULATE", autoRecalculate.toString())
        store.put("KEY_S_NAVIGATION_AUTO_RECALCULATE_AT_DISTANCE", distance.toString())
        store.put("KEY_S_NAVIGATION_MANUAL_RECALCULATE", manualRecalculate.toString())
    }

    override fun createWidget(ctx: PreferenceContext): PreferenceWidget<*> {
        return Dialog()
    }

    override fun getSummary(): CharSequence {
        var txt = ""
        if (autoRecalculate == 1) {
            txt += Res.getString(R.string.pref_navigation_auto_recalculate_target)

        } else if (autoRecalculate == 2) {
            txt += Res.getString(R.string.pref_navigation_auto_recalculate_along)
        }

        // Mode 0 or any value other than 1 or 2 gives an empty summary.
        return txt
    }



    class Dialog : PreferenceWidget<RecalculatePreference>() {

        override fun createView(extras: Bundle?, f: RecalculatePreference): CustomDialog {
            val view = View.inflate(dialogContext(), R.layout.pref_navigation_recalculate, null)

            val contact =  view.findViewById<DistanceInput>(R.id.input_text_distance)
            // Lets the field take a decimal number, which LabelFormatter parses in the user's
            // distance unit.
            contact.editText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            LabelFormatter.display(contact.editText, f.distance, LabelFormatter.getDistanceUnit() as DistanceUnit, 0)
            contact.editText.addTextChangedListener(object : TextWatcherAdapter {

                // Checks the typed value after every edit against the same 25.0 minimum that
                // applyChanges enforces, and clears the mark once the value reaches it.
                override fun afterTextChanged(editable: Editable) {
                    val limit = 25.0
                    if (LabelFormatter.parse(contact.editText, LabelFormatter.getDistanceUnit() as DistanceUnit) < limit) {
                        ViewUtils.setText(contact.editText, Res.formatString(R.string.value_below_minimum_X, (LabelFormatter.getDistanceUnit() as DistanceUnit).format(limit)))
                    } else {
                        TextViewUtils.clearError(contact.editText)
                    }
                }
            })

            val autoGroup = RadioGroupHelper()
            autoGroup.addButton(view.findViewById<View>(R.id.radio_button_auto_no) as RadioButton)
            autoGroup.addButton(view.findViewById<View>(R.id.radio_button_auto_target) as RadioButton)
            autoGroup.addButton(view.findViewById<View>(R.id.radio_button_auto_route) as RadioButton)
            // Every change of automatic mode recomputes whether the distance field is usable.
            autoGroup.setOnCheckedChange { v ->
                Dialog.onAutoChecked(contact, autoGroup, v)
            }
            autoGroup.select(f.autoRecalculate)

            val manualGroup = RadioGroupHelper()
            manualGroup.addButton(view.findViewById<View>(R.id.radio_button_manual_target) as RadioButton)
            manualGroup.addButton(view.findViewById<View>(R.id.radio_button_manual_route) as RadioButton)
            // Example: a stored manualRecalculate of 2 selects index 1, the route button.
            manualGroup.select(f.manualRecalculate-1)

            val builder = CustomDialog.Builder(dialogContext(), true)
                    .setPosition(CustomDialog.Position.MIDDLE)
                    .setTitle(R.string.navigation_recalculate, R.drawable.ic_synchronize)
                    .setView(view, true)
                    .setPositiveButton {
                        // Nothing is written to the preference until this button is pressed;
                        // dismissing the dialog any other way keeps the old values.
                        Dialog.applyChanges(f, autoGroup, contact, 25.0, manualGroup, this)
                    }
            return builder.build()
        }

        companion object {

            internal fun onAutoChecked(contact: DistanceInput, group: RadioGroupHelper, rg: View) {
                setInputEnabled(contact, group, rg)
            }

            private fun setInputEnabled(contact: DistanceInput, group: RadioGroupHelper, v: View) {
                // The distance field is enabled for modes 1 and 2 and disabled for mode 0 (off).
                contact.setEnabled(group.selected != 0)
            }

            private fun applyChanges(f: RecalculatePreference, group: RadioGroupHelper, contact: DistanceInput, limit: Double, manualGroup: RadioGroupHelper, d: Dialog) {
                f.autoRecalculate = group.selected
                // Clamps to the minimum, for example a typed 10 is stored as 25.0, and narrows the
                // result from Double to Float.
                f.distance = Math.max(LabelFormatter.parse(
                    contact.editText,
                    LabelFormatter.getDistanceUnit() as DistanceUnit), limit).toFloat()
                // Converts the zero-based index back to the stored one-based value, index 0
                // becoming 1.
                f.manualRecalculate = manualGroup.selected+1
                d.dismiss()
            }
        }

    }

    companion object

}
