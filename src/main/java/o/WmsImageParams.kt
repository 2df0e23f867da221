/*
 * Writes the BBOX, WIDTH and HEIGHT query parameters of a WMS image request, or fills a format
 * template with the same values. writeParams takes the box from a tile request's curve, while
 * writeBounds and formatTemplate project two track points through the transformer. All three hold
 * one lock because lons, lats and scratch are reused buffers overwritten on each call. When
 * inverted is set, each coordinate pair is emitted with Y before X, and Locale.ENGLISH keeps a dot
 * as the decimal separator whatever the device locale.
 */
package o

import okhttp3.HttpUrl
import java.util.Arrays
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The transformer is used by writeBounds and formatTemplate only; inverted selects the swapped
 * coordinate order in all three methods.
 */
class WmsImageParams(
    private val transformer: ProjTransformer,
    private val inverted: Boolean,
) {
    /**
     * Guards the three arrays below, which are shared by every call.
     */
    private val lock = Any()
    private val lons = DoubleArray(4)
    private val lats = DoubleArray(4)
    /**
     * Third array handed to ProjectionData; it is cleared to zeros before each transform.
     */
    private val scratch = DoubleArray(4)

    fun writeParams(
        writer: HttpUrl.Builder,
        request: TileImageRequest,
    ) {
        synchronized(lock) {
            // curve must be set; originals holds four x,y pairs, and minX comes from pairs 0 and
            // 3, minY from pairs 0 and 1, maxX from pairs 1 and 2, maxY from pairs 2 and 3.
            val curve = request.curve!!
            val minX = min(
                curve.originals[0],
                curve.originals[6],
            )
            val minY = min(
                curve.originals[1],
                curve.originals[3],
            )
            val maxX = max(
                curve.originals[2],
                curve.originals[4],
            )
            val maxY = max(
                curve.originals[7],
                curve.originals[5],
            )
            DebugLog.log("addBBoxCoordinates(), dimX: ${maxX - minX}, dimY: ${maxY - minY}")
            // Example: minX=1, minY=2, maxX=3, maxY=4 gives "1.000000,4.000000,3.000000,2.000000",
            // or "4.000000,1.000000,2.000000,3.000000" when inverted.
            if (!inverted) {
                writer.addQueryParameter(
                    "BBOX",
                    String.format(
                        Locale.ENGLISH, "%f,%f,%f,%f",
                        minX, maxY, maxX, minY,
                    )
                )
            } else {
                writer.addQueryParameter(
                    "BBOX",
                    String.format(
                        Locale.ENGLISH, "%f,%f,%f,%f",
                        maxY, minX, minY, maxX,
                    )
                )
            }
            writer.addQueryParameter(
                "WIDTH",
                String.format(Locale.ENGLISH, "%d", request.width)
            )
            writer.addQueryParameter(
                "HEIGHT",
                String.format(Locale.ENGLISH, "%d", request.height)
            )
        }
    }

    fun writeBounds(
        writer: HttpUrl.Builder,
        from: TrackPoint,
        to: TrackPoint,
        actualWidth: Int,
        actualHeight: Int,
    ) {
        synchronized(lock) {
            // build coordinates
            lons[0] = from.lon
            // The arrays hold four corners in order: (from.lon, from.lat), (to.lon, from.lat),
            // (from.lon, to.lat), (to.lon, to.lat).
            lons[1] = to.lon
            lons[2] = from.lon
            lons[3] = to.lon
            lats[0] = from.lat
            lats[1] = from.lat
            lats[2] = to.lat
            lats[3] = to.lat
            // reset scratch
            Arrays.fill(scratch, 0, scratch.size, 0.0)
            // transform
            transformer.transform(
                ProjectionData(lons, lats, scratch),
            )
            // midpoints of the transformed corners
            val midXFrom = (lons[0] + lons[2]) / 2.0
            // The projected corners are averaged per edge: midXFrom uses corners 0 and 2 on the
            // from.lon side and midYFrom corners 0 and 1 on the from.lat side, so projected x
            // values 10 and 12 give midXFrom=11.
            val midYFrom = (lats[0] + lats[1]) / 2.0
            val midXTo = (lons[1] + lons[3]) / 2.0
            val midYTo = (lats[2] + lats[3]) / 2.0
            DebugLog.log(
                "addBBoxCoordinates(), " +
                        "dimX: ${midXTo - midXFrom}, " +
                        "dimY: ${midYTo - midYFrom}"
            )
            // From values fill the min slots and to values the max slots without sorting, so the
            // order of from and to decides the order in the string.
            if (!inverted) {
                writer.addQueryParameter(
                    "BBOX",
                    String.format(
                        Locale.ENGLISH, "%f,%f,%f,%f",
                        midXFrom, midYTo, midXTo, midYFrom,
                    )
                )
            } else {
                writer.addQueryParameter(
                    "BBOX",
                    String.format(
                        Locale.ENGLISH, "%f,%f,%f,%f",
                        midYTo, midXFrom, midYFrom, midXTo,
                    )
                )
            }
            // WIDTH and HEIGHT are passed as given, whereas formatTemplate rescales them.
            writer.addQueryParameter(
                "WIDTH",
                String.format(Locale.ENGLISH, "%d", actualWidth)
            )
            writer.addQueryParameter(
                "HEIGHT",
                String.format(Locale.ENGLISH, "%d", actualHeight)
            )
        }
    }

    /**
     * template gets six positional arguments: four Double coordinates, then width and height as
     * Int.
     */
    fun formatTemplate(
        template: String,
        from: TrackPoint,
        to: TrackPoint,
        aspW: Int,
        aspH: Int,
    ): String = synchronized(lock) {
        // build coordinates
        lons[0] = from.lon
        lons[1] = to.lon
        lons[2] = from.lon
        lons[3] = to.lon
        lats[0] = from.lat
        lats[1] = from.lat
        lats[2] = to.lat
        lats[3] = to.lat
        // reset scratch
        Arrays.fill(scratch, 0, scratch.size, 0.0)
        // transform
        transformer.transform(
            ProjectionData(lons, lats, scratch),
        )
        // midpoints of the transformed corners
        val midXFrom = (lons[0] + lons[2]) / 2.0
        val midYFrom = (lats[0] + lats[1]) / 2.0
        val midXTo = (lons[1] + lons[3]) / 2.0
        val midYTo = (lats[2] + lats[3]) / 2.0
        // calculate dimensions scale
        val dimX = abs(midXTo - midXFrom)
        // The longer projected side gets scale 1 and the shorter its ratio: dimX=200 and dimY=100
        // give scaleY=0.5, so aspW=aspH=256 yields 256 by 128. If both sides are 0, the ratio is
        // NaN and roundToInt throws IllegalArgumentException.
        val dimY = abs(midYFrom - midYTo)
        val scaleX: Double
        val scaleY: Double
        when {
            dimX >= dimY -> {
                scaleX = 1.0
                scaleY = dimY / dimX
            }

            else -> {
                scaleX = dimX / dimY
                scaleY = 1.0
            }
        }
        when {
            // The coordinate order and the inverted swap match writeBounds.
            !inverted -> String.format(
                Locale.ENGLISH, template,
                midXFrom, midYTo, midXTo, midYFrom,
                (aspW * scaleX).roundToInt(),
                (aspH * scaleY).roundToInt(),
            )

            else -> String.format(
                Locale.ENGLISH, template,
                midYTo, midXFrom, midYFrom, midXTo,
                (aspW * scaleX).roundToInt(),
                (aspH * scaleY).roundToInt(),
            )
        }
    }
}
