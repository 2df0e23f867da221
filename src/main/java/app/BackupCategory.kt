package app

import com.dradenia.locus.core.R

/**
 * Groups of [BackupItem]s, as the backup screen lists them (in this order).
 */
enum class BackupCategory(private val title: Int) {
    SETTINGS(R.string.settings),
    DATA(R.string.backup_category_data),
    VARIOUS(R.string.other);

    /** Title of the group. */
    fun titleRes(): Int = title
}
