/*
 * Boolean setting, on by default, whose every change opens an info dialog. The change is passed to
 * the base handler at once, and confirming the dialog passes it again and then opens the activity
 * router on the current activity.
 */
package o

import android.app.Activity
import androidx.annotation.StringRes
import androidx.preference.Preference
import com.dradenia.locus.core.R

class LoginPlayServicesSetting(
    @StringRes titleRes: Int,
    @StringRes descRes: Int
) : BooleanSetting(
    titleRes = titleRes,
    descRes = descRes,
    key = "KEY_B_ALLOW_LOGIN_PLAY_SERVICES",
    default = true
) {

    /**
     * Returns the base handler's result without waiting for the dialog, whose confirm callback
     * runs later.
     */
    override fun onPreferenceChange(p: Preference, newValue: Any): Boolean {
        InfoDialog(
            context = p.context,
            type = InfoDialog.Type.INFO
        )
            .setMessage(R.string.pref_allow_login_play_services_change)
            .setOnConfirm { _, _, _ ->
                // call super method
                super.onPreferenceChange(p, newValue)

                ActivityRouter.open(ActivityProvider.currentActivity()!! as Activity, 1)
                true
            }
            .show()
        return super.onPreferenceChange(p, newValue)
    }
}
