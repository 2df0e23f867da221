/*
 * Stores two integers that decide whether and how activities lock their screen orientation: a lock
 * scope (0 follows the system, 1 locks all screens, 2 locks only activities that are
 * OrientationAwareActivity) and a mode naming the fixed orientation. applyRequestedOrientation
 * turns these into the activity's requested orientation and clears a fixed orientation when the
 * lock does not apply. The dialog edits both values through two radio groups, writes every click
 * back into the owning preference, and disables the mode group while the scope is 0.
 */
package com.dradenia.locus.settings.dialogs

import common.CustomDialog

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.dradenia.android.library.core.settings.values.PrefDialogUi
import com.dradenia.locus.core.R
import o.ActivityBase
import o.AppSettings
import o.BasePreference
import app.DialogBuilder
import app.IconLoader
import app.OrientationAwareActivity
import app.RadioGroupSet
import o.ThemeColors
import o.ResourceUtils
import o.title


class PrefOrientationLock : BasePreference(R.string.pref_lock_orientation, R.string.pref_lock_orientation_desc, "KEY_DIA_ORIENTATION_LOCK") {

    /**
     * 0 = system, 1 = all screens, 2 = map screen only; other values give an empty summary.
     */
    private var orientationLock: Int = 0
    /**
     * 0 = portrait, 1 = landscape, 2 = reverse landscape, 3 = reverse portrait; the dialog's
     * button tags use the same numbers.
     */
    private var orientationMode: Int = 0

    init {
        // load data
        loadSettings(AppSettings.get())
    }

    override fun loadSettings(settingsEx: AppSettings) {
        // The current field values serve as defaults, so missing keys leave both at 0.
        orientationLock = settingsEx["KEY_I_SCREENS_LOCK_ORIENTATION", orientationLock]
        orientationMode = settingsEx["KEY_I_SCREENS_LOCK_ORIENTATION_MODE", orientationMode]
    }

    override fun save(settingsEx: AppSettings) {
        settingsEx["KEY_I_SCREENS_LOCK_ORIENTATION"] = orientationLock
        settingsEx["KEY_I_SCREENS_LOCK_ORIENTATION_MODE"] = orientationMode
    }

    override fun createDialog(act: ActivityBase): PrefDialogUi<*> {
        return PrefDialog()
    }

    override fun getSummary(): CharSequence {
        return when (orientationLock) {
            0 -> ResourceUtils.getString(R.string.pref_map_screen_lock_orientation_system)
            1 -> ResourceUtils.getString(R.string.all_screens)
            2 -> ResourceUtils.getString(R.string.map_screen)
            else -> ""
        }
    }

    fun applyRequestedOrientation(act: Activity) {
        // check if we force orientation on act (1 = all screens, 2 = map screen only)
        if (orientationLock == 1
                || (orientationLock == 2
                        && act is OrientationAwareActivity)) {
            // Any mode outside 0 to 3 falls back to portrait.
            act.requestedOrientation = when (orientationMode) {
                0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                1 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                3 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                2 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

        } else {
            // Example: scope 2 on an activity that is not OrientationAwareActivity lands here; if
            // it currently asks for landscape, it is reset to unspecified.
            val orient = act.requestedOrientation
            // Only the unspecified value and the four fixed orientations are reset, so any other
            // requested orientation the activity set itself is left as it is.
            if (orient == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    || orient == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || orient == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || orient == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    || orient == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }

    /**
     * Orientation lock dialog.
     */
    class PrefDialog : PrefDialogUi<PrefOrientationLock>() {

        /**
         * Initialised in createContent before updateRevHint first reads it.
         */
        lateinit var rgMode: RadioGroupSet
        lateinit var mainView: View

        override fun createContent(bundle: Bundle?, factory: PrefOrientationLock): CustomDialog {
            // prepare custom view
            mainView = View.inflate(context, R.layout.pref_orientation_lock, null)

            // prepare lock radio group
            val lockGroup = RadioGroupSet()
            lockGroup.add(mainView.findViewById(R.id.radio_button_system_settings))
            lockGroup.add(mainView.findViewById(R.id.radio_button_all_screens))
            lockGroup.add(mainView.findViewById(R.id.radio_button_map_screen))

            // add cool icons to the second radio group
            rgMode = RadioGroupSet()

            // Each mode button gets an Int tag equal to its mode number; the reverse pair is
            // tagged 3 and 2 to match applyRequestedOrientation.
            var tv = mainView.findViewById<RadioButton>(R.id.radio_button_portrait)
            IconLoader.from(R.drawable.ic_screen_lock_portrait).tint(ThemeColors.defaultAccent).applyTo(tv)
            tv.tag = 0
            rgMode.add(tv)

            tv = mainView.findViewById(R.id.radio_button_landscape)
            IconLoader.from(R.drawable.ic_screen_lock_landscape).tint(ThemeColors.defaultAccent).applyTo(tv)
            tv.tag = 1
            rgMode.add(tv)

            tv = mainView.findViewById(R.id.radio_button_portrait_rev)
            IconLoader.from(R.drawable.ic_screen_lock_portrait_rev).tint(ThemeColors.defaultAccent).applyTo(tv)
            tv.tag = 3
            rgMode.add(tv)

            tv = mainView.findViewById(R.id.radio_button_landscape_rev)
            IconLoader.from(R.drawable.ic_screen_lock_landscape_rev).tint(ThemeColors.defaultAccent).applyTo(tv)
            tv.tag = 2
            rgMode.add(tv)

            // initiate UI
            lockGroup.lockValue = factory.orientationLock
            for (rb in rgMode.getButtons()) {
                // The cast relies on every button in rgMode carrying an Int tag, as set above; if
                // no tag matches the stored mode, no button is selected.
                if (rb.tag as Int == factory.orientationMode) {
                    rgMode.select(rb)
                    break
                }
            }
            // Sets the enabled state for the stored scope before the user touches anything.
            updateRevHint()

            // set click listeners
            lockGroup.setOnClickListener {
                // get value from view
                factory.orientationLock = lockGroup.lockValue
                // Switching the scope to or from 0 enables or disables the mode group straight
                // away.
                updateRevHint()
                // refresh values
                logState()
            }
            rgMode.setOnClickListener {
                // get mode from view
                factory.orientationMode = rgMode.getChecked()!!.tag as Int
                // refresh values
                logState()
            }

            // build and return dialog
            return CustomDialog.Builder(requireContext(), true).apply {
                setPosition(CustomDialog.Position.MIDDLE)
                setTitle(factory.title, R.drawable.ic_settings_global)
                setView(mainView, true)
            }.create()
        }

        /**
         * Uses the owning preference's current scope, so it must run after orientationLock
         * changes.
         */
        private fun updateRevHint() {
            // en/disable second view
            rgMode.setEnabled(factory.orientationLock != 0)

            // en/disable hint view
            val descrView = mainView.findViewById<TextView>(R.id.text_view_portrait_rev_hint)
            descrView.setEnabled(factory.orientationLock != 0)
        }
    }

    companion object
}
