/*
 * Keeps two integers, which screens get a fixed orientation and which orientation, turns them into
 * a requested orientation on an activity, and offers a dialog to change them. load and save move
 * both values through PreferenceStorage under separate keys. The dialog writes a pick straight
 * into the preference's fields and closes at once. lockOrientation reads those same fields and
 * either pins the activity or releases a pin, so the new choice takes effect on its next call.
 */
package o

import common.CustomDialog

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.dradenia.locus.core.R
import app.Logger4

class OrientationPreference : BasePreference(
    R.string.pref_lock_orientation,
    R.string.pref_lock_orientation_desc,
    "KEY_DIA_ORIENTATION_LOCK") {

    /**
     * Screen scope: 0 leaves orientation to the system, 1 locks every screen, 2 locks only the map
     * screen; getSummary and lockOrientation both read it this way.
     */
    private var screens: Int = 0
    /**
     * Orientation code: 0 portrait, 1 landscape, 2 reverse landscape, 3 reverse portrait; any
     * other value is treated as portrait by lockOrientation.
     */
    private var mode: Int = 0

    init {
        setDefaults(PreferenceStorage.defaults())
    }

    override fun load(store: PreferenceStorage) {
        // The current field value is the fallback, so a missing key keeps whatever value the field
        // already holds.
        screens = store.get("KEY_I_SCREENS_LOCK_ORIENTATION", screens)
        mode = store.get("KEY_I_SCREENS_LOCK_ORIENTATION_MODE", mode)
    }

    override fun save(store: PreferenceStorage) {
        store.put("KEY_I_SCREENS_LOCK_ORIENTATION", screens)
        store.put("KEY_I_SCREENS_LOCK_ORIENTATION_MODE", mode)
    }

    override fun createWidget(ctx: PreferenceContext): PreferenceWidget<*> {
        return Dialog()
    }

    override fun getSummary(): CharSequence {
        // A scope outside 0..2 yields an empty summary rather than an error.
        return when (screens) {
            0 -> Res.getString(R.string.pref_map_screen_lock_orientation_system)
            1 -> Res.getString(R.string.all_screens)
            2 -> Res.getString(R.string.map_screen)
            else -> ""
        }
    }

    fun lockOrientation(act: Activity) {
        // && binds tighter than ||, so this reads as screens == 1 || (screens == 2 && act is
        // MapActivity); with scope 2 on any other activity the else branch releases the lock.
        if (screens == 1 || screens == 2 && act is MapActivity) {
            try {
                var orientation: Int
                when (mode) {
                    0 -> orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    1 -> orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    2 -> orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    3 -> orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    else -> orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }

                // Failures here are caught and only logged, so a rejected orientation request
                // leaves the activity as it was.
                act.requestedOrientation = orientation
            } catch (ex: Exception) {
                val logger = LogCategory.default
                // The error is logged only when the default category's minimum priority does not
                // exceed ERROR.
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(ex, LogFormatter.format(logger, null), "lockOrientation($act)")
                }
            }

        } else {
            try {
                // release only orientations that this preference may have set
                val current = act.requestedOrientation
                // Only UNSPECIFIED and the four fixed values this preference can set are reset, so
                // an activity that asked for something else, such as a sensor mode, keeps its own
                // request.
                if (current == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    || current == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    || current == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || current == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    || current == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {

                    act.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                }

            } catch (ex: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(ex, LogFormatter.format(logger, null), "lockOrientation($act)")
                }
            }

        }
    }

    class Dialog : PreferenceWidget<OrientationPreference>() {
        /**
         * Set in createView; updateReverseHint dereferences both fields, so it must not run before
         * createView.
         */
        lateinit var v: View
        lateinit var group: RadioGroupHelper

        override fun createView(extras: Bundle?, f: OrientationPreference): CustomDialog {
            v = View.inflate(dialogContext(), R.layout.pref_orientation_lock, null)

            // Buttons are added in the order system, all screens, map screen, so a button's index
            // in this group matches the screens values 0, 1 and 2.
            val sGroup = RadioGroupHelper()
            sGroup.addButton(v.findViewById<View>(R.id.radio_button_system_settings) as RadioButton)
            sGroup.addButton(v.findViewById<View>(R.id.radio_button_all_screens) as RadioButton)
            sGroup.addButton(v.findViewById<View>(R.id.radio_button_map_screen) as RadioButton)
            group = RadioGroupHelper()
            var rb = v.findViewById<View>(R.id.radio_button_portrait) as RadioButton
            IconBuilder.create(R.drawable.ic_screen_lock_portrait).setTint(ThemeColors.iconTint()).apply(rb)
            // Each tag holds the mode code; the two reverse buttons carry 3 and 2, matching
            // reverse portrait and reverse landscape in lockOrientation.
            rb.tag = 0
            group.addButton(rb)
            rb = v.findViewById<View>(R.id.radio_button_landscape) as RadioButton
            IconBuilder.create(R.drawable.ic_screen_lock_landscape).setTint(ThemeColors.iconTint()).apply(rb)
            rb.tag = 1
            group.addButton(rb)
            rb = v.findViewById<View>(R.id.radio_button_portrait_rev) as RadioButton
            IconBuilder.create(R.drawable.ic_screen_lock_portrait_rev).setTint(ThemeColors.iconTint()).apply(rb)
            rb.tag = 3
            group.addButton(rb)
            rb = v.findViewById<View>(R.id.radio_button_landscape_rev) as RadioButton
            IconBuilder.create(R.drawable.ic_screen_lock_landscape_rev).setTint(ThemeColors.iconTint()).apply(rb)
            rb.tag = 2
            group.addButton(rb)

            val dialog = this
            sGroup.select(f.screens)
            // Picks the button whose tag equals the stored mode; if mode is outside 0..3, no
            // orientation button starts selected.
            for (el in group.buttons) {
                if (el.tag as Int == f.mode) {
                    group.select(el)
                    break
                }
            }
            updateReverseHint()

            // The listeners are attached after the initial selection is set.
            sGroup.setOnCheckedChange { group -> Dialog.onScreenSelected(f, sGroup, dialog, group) }
            group.setOnCheckedChange { rb -> Dialog.onOrientationSelected(f, dialog, rb) }

            val builder = CustomDialog.Builder(dialogContext(), true)
            builder.setPosition(CustomDialog.Position.MIDDLE)
            builder.setTitle(f.title, R.drawable.ic_settings_global)
            builder.setView(v, true)
            return builder.build()

        }

        private fun updateReverseHint() {
            // With scope 0 (system settings) the orientation buttons and their hint are disabled,
            // since no orientation would be applied.
            group.setEnabled(preference.screens != 0)
            v.findViewById<TextView>(R.id.text_view_portrait_rev_hint).setEnabled(preference.screens != 0)
        }

        companion object {

            private fun onScreenSelected(f: OrientationPreference, sGroup: RadioGroupHelper, dialog: Dialog, group: View) {
                // Writes the new scope before refreshing the hint, so updateReverseHint sees the
                // value just picked; the dialog then closes without a confirm step.
                f.screens = sGroup.selected
                dialog.updateReverseHint()
                dialog.dismiss()
            }

            private fun onOrientationSelected(f: OrientationPreference, dialog: Dialog, rb: View) {
                // Reads the mode from the group's checked button tag, not from the view passed in,
                // and throws if no button is checked.
                f.mode = dialog.group.checkedButton!!.tag as Int
                dialog.dismiss()
            }
        }
    }

    companion object

}
