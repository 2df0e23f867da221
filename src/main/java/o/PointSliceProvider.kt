/*
 * Checks and slices a track's points: validate requires at least two points and exactly one more
 * point than IDs, and slice copies a run of points from a given start index.
 */
package o

import com.dradenia.locus.core.R as LocusR
import kotlin.math.min

class PointSliceProvider : PointSource {

    override fun checkSlice(request: SliceRequest, converter: TrackData): ValidationError? {
        return super.checkSlice(request, converter)
    }

    override fun validate(converter: TrackData): ValidationError? {
        if (converter.count() < 2) {
            val message = ResourceUtils.getString(LocusR.string.select_at_least_two_objects)
            return ValidationError(12501, message)
        }

        if (converter.count() != converter.ids().size + 1) {
            return ValidationError(12501, "T: Wrong number of IDs")
        }

        return null
    }

    override fun slice(request: SliceRequest, start: Int, converter: TrackData): Array<Location2> {
        // Closed tracks take min(count - start, maxIndex() + 2) points. For example, count 10,
        // start 3 and maxIndex 4 give 6 points, indices 3 to 8; any other track takes exactly two.
        val maxIndex = if (converter.isClosed)
            min(converter.count() - start, request.maxIndex() + 2)
        else
            2

        val points = ArrayList<Location2>()

        for (index in start until (maxIndex + start)) {
            points.add(index - start, converter.pointAt(index).point()!!)
        }

        return points.toTypedArray()
    }
}
