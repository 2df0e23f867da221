package o

import app.BooleanPreference
import com.dradenia.locus.core.R

/**
 * Preference related to whether to generate preview for imported tracks.
 */
val generatePreviewPref = {

    BooleanPreference(
            title = R.string.pref_track_import_generate_preview,
            summary = R.string.pref_track_import_generate_preview_desc,
            key = "PREF_B_TRACK_IMPORT_GENERATE_PREVIEW",
            defValue = true)

}
