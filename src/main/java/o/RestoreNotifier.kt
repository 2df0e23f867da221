package o

import com.dradenia.locus.core.R

/**
 * Tells the user how a restore of the settings went (PreferencesBackup.restore).
 */
class RestoreNotifier {

    companion object {

        /** The backup data were empty: nothing was restored. */
        @JvmStatic
        fun notifyNoData() {
            ToastHelper.show(R.string.restore_no_data)
        }
    }
}
