/*
 * Holds fixed defaults for several value types: one shared Bounds of 0.5 on all four sides, and
 * scale factors keyed by converter instance. The companion functions ignore their companion
 * argument and return constants built from 1, 0.5 or 0.1.
 */
package o

class ScrollableElement {
    companion object {
        /**
         * defaultRadius returns this same instance every time, so callers share it.
         */
        private val defaultValue: Bounds =
            Bounds(0.5f, 0.5f, 0.5f, 0.5f)

        /**
         * Integer-based converters scale by 1.0, float-pair and bounds-like ones by 0.5, distance
         * ones by 0.1 and the plain float converter by 0.01. Looking up a converter not listed
         * gives null.
         */
        private val radiusScales: Map<Converter<*, *>, Float> = mapOf(
            Converters.intConverter(aZp.IconCompatParcelizer) to 1.0f,
            Converters.intPointConverter(IntPoint.Companion) to 1.0f,
            Converters.intExtentConverter(IntExtent.Companion) to 1.0f,
            Converters.floatConverter(aZj.write) to 0.01f,
            Converters.boundsConverter(Bounds.Companion) to 0.5f,
            Converters.userProfileDtoConverter(UserProfileDto.Companion) to 0.5f,
            Converters.floatPointConverter(FloatPoint.Companion) to 0.5f,
            Converters.distanceConverter(Distance.Companion) to 0.1f,
            Converters.distancePointConverter(DistancePoint.Companion) to 0.1f,
        )

        @JvmStatic
        fun one(companion: aZp): Int = 1

        @JvmStatic
        fun fraction(companion: Distance.Companion): Float =
            Distance.of(0.1f)

        @JvmStatic
        fun packedHalf(companion: FloatPoint.Companion): Long =
            FloatPointFactory.of(0.5f, 0.5f)

        @JvmStatic
        fun packedOne(companion: IntExtent.Companion): Long =
            IntExtentFactory.of(1, 1)

        @JvmStatic
        fun packedHalfB(companion: UserProfileDto.Companion): Long =
            ExtentFactory.of(0.5f, 0.5f)

        @JvmStatic
        fun packedOneB(companion: IntPoint.Companion): Long =
            IntPointFactory.of(1, 1)

        @JvmStatic
        fun defaultRadius(companion: Bounds.Companion): Bounds = defaultValue

        @JvmStatic
        fun radiusScales(): Map<Converter<*, *>, Float> = radiusScales
    }
}
