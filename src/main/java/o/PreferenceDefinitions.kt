/*
 * Provides single shared instances of the settings entries through accessor functions, creating
 * most of them lazily on first access. The separator and group are built when the object
 * initializes. Accessors return base types, so callers see PreferenceItem or SwitchPreferenceItem
 * rather than the concrete classes.
 */
package o

import com.dradenia.locus.core.gis.R

/**
 * Container with defined all preferences.
 */
object PreferenceDefinitions {

    // standard preference items
    private val antennaOffset: AntennaOffsetPreference by lazy { AntennaOffsetPreference() }
    private val minValidAccuracy: MinValidAccuracyPreference by lazy {
        // The key and default are read from string resources only when minValidAccuracy() is first
        // called.
        MinValidAccuracyPreference(
            ResourceUtils.getString(R.string.KEY_F_MIN_VALID_ACCURACY),
            ResourceUtils.getString(R.string.DEFAULT_MIN_VALID_ACCURACY))
    }
    private val resizePhotos: ResizePhotosPreference by lazy { ResizePhotosPreference() }

    private val separator = PreferenceSeparator()
    private val group = PreferenceGroup()

    private val poleHeight: PoleHeightPreference by lazy { PoleHeightPreference() }
    private val footer: PreferenceFooter by lazy { PreferenceFooter() }


    fun antennaOffset(): PreferenceItem = antennaOffset
    fun minValidAccuracy(): PreferenceItem = minValidAccuracy
    fun resizePhotos(): SwitchPreferenceItem = resizePhotos

    fun separator(): PreferenceSeparator = separator
    fun group(): PreferenceGroup = group

    fun poleHeight(): PreferenceItem = poleHeight
    fun footer(): PreferenceFooter = footer
}
