package common

import o.AltitudeFiller

/**
 * Elevation of imported data, filled from the offline elevation files ([AltitudeFiller]).
 */
object ElevationManager {

    val provider = Provider()

    class Provider {

        /** Label of the fill option. */
        fun formatLabel(label: CharSequence): CharSequence = label

        /** Elevation data are ready to fill from (the filler's state). */
        val isAvailable: Boolean
            get() = AltitudeFiller.getState(0L) == true
    }
}
