/*
 * Supplies preset configurations, each pairing a constant priority with a visibility mode. The
 * three numbered presets read an auto-hide setting from AppHolder.instance on every mode() call.
 * They return AUTO_HIDE when it is on and VISIBLE otherwise, so the mode follows the current
 * setting.
 */
package o

interface VolumeShaperConfiguration {
    fun mode(): VisibilityMode
    fun priority(): Int

    companion object Presets {
        private val undefined = object : VolumeShaperConfiguration {
            override fun priority() = -1
            override fun mode() = VisibilityMode.UNDEFINED
        }

        private val first = object : VolumeShaperConfiguration {
            override fun priority() = 1
            override fun mode() =
                if (AppHolder.instance.autoHideFirst().value()) VisibilityMode.AUTO_HIDE else VisibilityMode.VISIBLE
        }

        private val third = object : VolumeShaperConfiguration {
            override fun priority() = 3
            override fun mode() =
                if (AppHolder.instance.autoHideThird().value()) VisibilityMode.AUTO_HIDE else VisibilityMode.VISIBLE
        }

        private val second = object : VolumeShaperConfiguration {
            override fun priority() = 2
            override fun mode() =
                if (AppHolder.instance.autoHideSecond().value()) VisibilityMode.AUTO_HIDE else VisibilityMode.VISIBLE
        }

        /**
         * Returns the preset with priority -1, whose mode is always UNDEFINED and never depends on
         * a setting.
         */
        fun none(): VolumeShaperConfiguration = undefined
        fun primary(): VolumeShaperConfiguration = first
        fun secondary(): VolumeShaperConfiguration = second
    }
}
