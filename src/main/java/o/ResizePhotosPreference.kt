package o

import com.dradenia.locus.core.gis.R

/**
 * Preference item for resizing photos on attach.
 */
internal class ResizePhotosPreference
    : SwitchPreferenceItem(
            R.string.resize_attached_photos,
            R.string.resize_attached_photos_desc,
            "KEY_B_RESIZE_ATTACHED_PHOTOS",
            true)
