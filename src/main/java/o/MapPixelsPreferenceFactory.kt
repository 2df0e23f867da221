package o

import com.dradenia.locus.core.R

/**
 * Preference related to width of photo exported into default description.
 */
val mapPixelsPref = {

    MapPixelsPreference(
            title = R.string.pref_export_photo_width,
            summary = R.string.pref_export_photo_width_desc,
            key = AppSettings.getString(R.string.KEY_S_EXPORT_DESC_PHOTO_WIDTH),
            defValue = AppSettings.getInt(R.integer.DEFAULT_EXPORT_DESC_PHOTO_WIDTH).toString()
    )

}
