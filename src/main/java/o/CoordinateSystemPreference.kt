/*
 * Stores the chosen coordinate system as an int under KEY_I_UNITS_COO_SYSTEM, default 0, and edits
 * it through a picker dialog. A picker request on the PreferenceEx row reaches onPickerRequested,
 * which lists every coordinate system and marks the stored one. On a click it persists the clicked
 * id, refreshes the row with setupPreference and dismisses the dialog. The summary is the name of
 * the stored value.
 */
package o

import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import com.dradenia.android.library.core.settings.custom.PreferenceEx
import com.dradenia.locus.core.R
import common.CustomDialog as PickerDialog
import o.MenuAdapter as PickerItemView
import o.MenuListBuilder as PickerAdapter
import o.SpinnerItem as PickerItem

class CoordinateSystemPreference(keyId: Int,
                                 descriptionId: Int) : IntPreferenceBase(keyId, descriptionId, "KEY_I_UNITS_COO_SYSTEM", 0) {

    override fun createPreference(activity: AppActivity, parent: PreferenceGroup): Preference {
        val preference = PreferenceEx(activity)
        val p:Preference = preference;
        setupPreference(p, parent);

        preference.setOnPickerRequestedListener { preference1 -> onPickerRequested(activity, this@CoordinateSystemPreference, preference, parent, preference1) }

        return p
    }

    override fun summaryText() = CoordinateProjections.nameOf(resolveValue())

    private fun update(preference: Preference, parent: PreferenceGroup) {
        setupPreference(preference, parent)
    }

    private fun onPickerRequested(activity: AppActivity, pref: CoordinateSystemPreference,
                                  preference: Preference, parent: PreferenceGroup, clicked: Preference): Boolean {
        // Kept as a var captured by the click listener: it is assigned after the listener is
        // registered but before show(), so a click finds the created dialog.
        var dialog: PickerDialog? = null

        // create collection of all items
        val colRes = AppContext.coordinateSystems().getItems(true)

        // create view with picker items
        val vwPicker = PickerAdapter(activity)
        vwPicker.setItems(colRes.toMutableList(), 0)
        vwPicker.setOnItemClickListener(object : PickerItemView.ItemClickListener {
            override fun onItemClick(itemView: PickerItemView, item: PickerItem, position: Int) {
                pref.persist(item.id.toInt())
                pref.update(preference, parent)
                dialog?.dismiss()
            }
        })

        // create picker dialog
        val view = vwPicker.createView()
        val builder = PickerDialog.Builder(activity, true)
        builder.setTitle(pref.dialogTitle(), R.drawable.ic_coordinates)
        builder.setView(view)
        dialog = builder.create()

        // initialize checked icon for selected item
        val colCount = colRes.size
        // toMutableList copies only the list, so the icon set on a colRes item reaches the same
        // object the picker holds; the first id equal to the stored value wins, and nothing is
        // marked if none match.
        for (i in 0 until colCount) {
            val item = colRes[i]
            if (item.id == pref.resolveValue().toLong()) {
                item.setSelectedIcon(item.title.toString().createIcon(color = ThemeColors.instance.accentColor()))
                break
            }
        }

        // display dialog
        dialog?.show()

        return true
    }
}
