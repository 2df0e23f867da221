package o

import androidx.annotation.StringRes

/**
 * One row of the activity chooser: a header (title only) or an activity with its name and icon.
 */
class ActivityMenuItem(val id: Int) : MenuDialog.Entry {

    override var nameRes: Int = 0
    override var iconRes: Int = 0
    override var isHeader: Boolean = false
    var activity: ActivityItem? = null

    companion object {
        /** A header row titled [titleRes]; it cannot be picked. */
        fun header(@StringRes titleRes: Int): ActivityMenuItem =
            ActivityMenuItem(-1).apply {
                nameRes = titleRes
                isHeader = true
            }
    }
}
