/*
 * Builds the immersive-mode boolean setting, reading both its key string and its default boolean
 * from app resources rather than from literals.
 */
package o

import com.dradenia.locus.core.R

internal object ImmersiveModePreference : () -> BooleanSetting {
    override fun invoke(): BooleanSetting {
        return BooleanSetting(
            R.string.pref_immersive_mode,
            R.string.pref_immersive_mode_desc,
            R.string.KEY_B_ENABLE_IMMERSIVE_MODE.getString(),
            R.bool.DEFAULT_ENABLE_IMMERSIVE_MODE.getBoolean()
        )
    }

}
