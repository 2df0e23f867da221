/*
 * Stores the user's sex, birth date, height and weight under fixed keys of the default preference
 * store, and exposes them as a cached UserProfile. load and save map each field to its own key,
 * keeping sex as its enum ordinal. ProfileDialog fills its editors from these fields. Its Set
 * button checks height and weight, writes all four fields back, clears the cached profile so the
 * next userProfile read rebuilds it, and closes the dialog.
 */
package o

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import com.dradenia.locus.core.R

/**
 * Preference for user parameters.
 */
class UserParamsPreference : BasePreference(R.string.pref_track_rec_user_params,
        R.string.pref_track_rec_user_params_desc, "PREF_USER_PARAMS") {

    companion object {

        @JvmField
        val PREF_TYPE = 8
    }

    private var sex: UserProfile.Sex
    private var birthDate: Long
    private var height: Float
    private var weight: Float

    /**
     * Cache for userProfile; null means the next read builds a new profile from the current
     * fields.
     */
    private var profile: UserProfile? = null
    /**
     * Used as the id of every profile that userProfile builds; nothing here assigns it, so it
     * stays 0.
     */
    private var profileId = 0L

    init {
        // init fields
        sex = UserProfile.Sex.MALE
        birthDate = 0L
        // Default height; it lies inside the 0.5..2.5 range that saveProfile accepts.
        height = 1.72f
        // Default weight; it passes saveProfile's check, which needs at least 10000.
        weight = 60000f

        // set global store
        store = PreferenceStore.defaultStore()
    }

    override fun load(values: PreferenceStore) {
        // The stored ordinal indexes Sex.values(), so reordering the enum changes how saved values
        // are read, and an out-of-range stored value throws.
        sex = UserProfile.Sex.values()[values.getValue("KEY_I_USER_PROFILE_SEX", sex.ordinal)]
        birthDate = values.getValue("KEY_L_USER_PROFILE_BIRTH_DATE", birthDate)
        height = values.getValue("KEY_F_USER_PROFILE_HEIGHT", height)
        weight = values.getValue("KEY_F_USER_PROFILE_WEIGHT", weight)
    }

    override fun save(values: PreferenceStore) {
        values.putValue("KEY_I_USER_PROFILE_SEX", sex.ordinal)
        values.putValue("KEY_L_USER_PROFILE_BIRTH_DATE", birthDate)
        values.putValue("KEY_F_USER_PROFILE_HEIGHT", height.toFloat())
        values.putValue("KEY_F_USER_PROFILE_WEIGHT", weight.toFloat())
    }

    /**
     * Here we return our preference dialog.
     */
    override fun createDialogFactory(
            config: ConfigHost): DialogFactory<out BasePreference> = ProfileDialog()

    /**
     * Build user profile from internal values.
     */
    val userProfile: UserProfile
        get() {
            var result = profile
            if (result == null) {
                result = UserProfile(profileId, sex, birthDate, height, weight)
                profile = result
            }
            return result
        }

    /**
     * Dialog for editing of user parameters.
     */
    class ProfileDialog : DialogFactory<UserParamsPreference>() {

        override fun create(args: Bundle?, pref: UserParamsPreference): PrefDialog {
            // create content
            val overrideView = View.inflate(getDialogContext(),
                    R.layout.pref_user_params_dialog, null)
            // Height is shown and parsed in the current display unit, with two decimals.
            val service = ValueFormatter().apply {
                unit = DisplayFormatter.units().unit
                precision = 2
            }

            // init radio group
            val radioGroup = GeomTypeGroup().apply {
                add(overrideView.findViewById<RadioButton>(R.id.radio_button_sex_male))
                add(overrideView.findViewById<RadioButton>(R.id.radio_button_sex_female))
                // Buttons are added male then female and checked by ordinal, and saveProfile maps
                // selectedIndex back through Sex.values(). This order must therefore match the
                // enum.
                check(pref.sex.ordinal)
            }

            // init date time editor
            val dateEditor = DateTimeEditor(getDialogContext(), overrideView, false).apply {
                showTime = false
                showDate = true
                value = pref.birthDate
            }

            // init height editor
            val editHeight = overrideView.findViewById<EditText>(R.id.edit_text_height)
            DisplayFormatter.setValue(editHeight, pref.height, service, 0)

            // init weight editor
            val editWeight = overrideView.findViewById<EditText>(R.id.edit_text_weight)
            DisplayFormatter.setValue(editWeight, pref.weight,
                    DisplayFormatter.extractor(), 0)

            return PrefDialog.Builder(getDialogContext(), true).apply {
                setTitle(R.string.pref_track_rec_user_params, R.drawable.ic_info)
                setView(overrideView, true)
                // saveProfile closes the dialog itself on success and returns false when a value
                // fails its check.
                setPositiveButton(R.string.set, { dialog, view, which ->
                    saveProfile(editHeight, service, editWeight, pref, radioGroup,
                            dateEditor, this@ProfileDialog, dialog, view, which)
                })
                setNegativeButton(R.string.cancel, { dialog, view, which -> true })
            }.build()
        }

        /**
         * Verify and save user changes.
         */
        private fun saveProfile(
                editHeight: EditText,
                service: ValueFormatter,
                editWeight: EditText,
                pref: UserParamsPreference,
                radioGroup: GeomTypeGroup,
                dateEditor: DateTimeEditor,
                dialog: ProfileDialog,
                prefDialog: PrefDialog,
                view: View,
                outcome: Int): Boolean {
            // verify height
            val height = DisplayFormatter.getValue(editHeight, service,
                    { it in 0.5..2.5 })
            // Leaves every field unchanged if the height fails the range check.
            if (!isValidNumber(height)) {
                return false
            }

            // verify weight
            val weight = DisplayFormatter.getValue(editWeight,
                    DisplayFormatter.extractor(), { it >= 10000 })
            // Weight is checked only after height passes, so no field is written until both are
            // valid.
            if (!isValidNumber(weight)) {
                return false
            }

            pref.sex = UserProfile.Sex.values()[radioGroup.selectedIndex]
            pref.birthDate = dateEditor.value
            pref.height = height.toFloat()
            pref.weight = weight.toFloat()
            // Drops the cached profile so that userProfile rebuilds it with the new values.
            pref.profile = null

            dialog.closeDialog()
            return true
        }
    }
}
