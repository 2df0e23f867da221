package o

import com.google.openlocationcode.OpenLocationCode

/** Open Location Code ("plus code") of a location, encoded by the OpenLocationCode library. */
object OpenLocationCodec {

    /** This codec, for callers that reach it through a field. */
    @JvmField
    val codec: OpenLocationCodec = this

    /** Code of the location, of the library's default length (10 digits). */
    fun encode(latitude: Double, longitude: Double): String = OpenLocationCode.encode(latitude, longitude)
}
