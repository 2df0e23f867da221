package o

/**
 * Offline altitude correction of the altitude manager: the height of the geoid above the WGS84
 * ellipsoid, from the geoid model in use.
 */
class AltitudeManager private constructor() {

    /** Calculator of the geoid height at a place (NaN where the model can't tell). */
    fun calculator(): GeoidModel = GeoidManager.get().value

    companion object {
        @JvmStatic
        val instance = AltitudeManager()
    }
}
