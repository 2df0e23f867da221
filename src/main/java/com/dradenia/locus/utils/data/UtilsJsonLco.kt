/*
 * Moshi adapter pair that stores a Geometry as Base64 text of GeometryCodec's bytes and reads it
 * back the same way.
 */
package com.dradenia.locus.utils.data

import android.util.Base64
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import o.Geometry
import o.GeometryCodec

object UtilsJsonLco {

    /**
     * Moshi adapter that stores `Geometry` objects as Base64 encoded strings.
     */
    @Suppress("unused", "UNUSED_PARAMETER")
    class MoshiAdapterGeometry {

        @FromJson
        fun fromJson(encoded: String): Geometry {
            val bytes = Base64.decode(encoded, Base64.DEFAULT)
            // A null decode result becomes IllegalArgumentException, so bad input fails instead of
            // producing a null Geometry.
            return GeometryCodec.decode(bytes) ?: throw IllegalArgumentException(
                "Unable to parse $bytes geometry"
            )
        }

        @ToJson
        fun toJson(geometry: Geometry): String {
            // DEFAULT flags wrap long output into lines, which decoding with DEFAULT accepts.
            return Base64.encodeToString(
                GeometryCodec.encode(geometry), Base64.DEFAULT
            )
        }
    }
}
