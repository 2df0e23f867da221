/*
 * Click preference that asks for confirmation in a question dialog before acting. Nothing else
 * happens on the click itself, and onClick returns true once the dialog is shown.
 */
package o

import android.content.Context
import androidx.annotation.StringRes
import androidx.preference.Preference
import com.dradenia.locus.core.R
import app.DialogBuilder as AlertDialogBuilder
import app.DialogBuilder.DialogType
import com.dradenia.locus.gui.fragments.MainCloseDialog as ExitDialogFragment

/**
 * Special implementation of the [ClickPreference] that handle click on the
 * preference.
 */
class ResetPreferencesClickPreference(
        @StringRes
        titleRes: Int,
        @StringRes
        summaryRes: Int)
    : ClickPreference(titleRes, summaryRes, "PREF_CLICK_RESET_PREFERENCES") {

    override fun onClick(
            activity: BaseActivity,
            preference: Preference): Boolean {

        AlertDialogBuilder(activity as Context, DialogType.QUESTION).apply {
            setTitle(R.string.reset_preference_to_default)
            // On confirmation the steps run in order: every active session is closed,
            // PrefsSaver.save() runs, the exit dialog is shown on the current activity, and the
            // activity that was clicked is finished. The lambda then returns true.
            setPositiveButton { _, _, _ ->
                // close all opened sessions
                for (metadata in AppContext.get().sessions.active) {
                    metadata.close()
                }

                PrefsSaver.save()

                // finish app
                ExitDialogFragment.show(AppContext.currentActivity() as BaseActivity, 4)
                activity.finish()

                true
            }
            show()
        }
        return true
    }
}
