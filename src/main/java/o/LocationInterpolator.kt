/*
 * Estimates a point between two location samples by linear interpolation, and tells whether two
 * samples that may be null count as the same place. interpolate computes latitude and longitude
 * into a new TrackPoint, then hands it to interpolateInto, which writes the time and each optional
 * value that both samples carry. The fraction is used exactly as given: 0 yields the start values,
 * 1 yields the end values, and values outside that range extrapolate past either end.
 */
package o

object LocationInterpolator
{
    // Returns false when either point is null; otherwise the decision belongs to LocationFilter
    // (the same place), which takes no flag.
    fun isInside(start: Location2?, end: Location2?, flag: Boolean = false): Boolean
    {
        return if (start != null && end != null)
        {
            LocationFilter.isSameLocation(start, end)
        }
        else
        {
            false
        }
    }

    // A TrackPoint is accepted where Location2? is expected, so track points get the same null
    // check and same-place test.
    fun overlaps(start: TrackPoint?, end: TrackPoint?): Boolean
    {
        return this.isInside(start, end, false)
    }

    fun interpolate(start: Location2, end: Location2, fraction: Double): TrackPoint
    {
        // The constructor takes latitude before longitude. Longitudes 10 and 20 at fraction 0.25
        // give 12.5.
        val result = TrackPoint(
            start.latitude() + (end.latitude() - start.latitude()) * fraction,
            start.longitude() + (end.longitude() - start.longitude()) * fraction
        )
        // The constructor has already set the coordinates, so only time and the optional values
        // remain to be filled before result is returned.
        this.interpolateInto(start, end, result, fraction)
        return result
    }

    // Interpolates the time and every optional value present on both points into target.
    fun interpolateInto(start: Location2, end: Location2, target: TrackPoint, fraction: Double)
    {
        // Time is always written and is widened to Double first, so the fraction can land between
        // whole values; times 1000 and 2000 at fraction 0.5 give 1500.0.
        target.setTime(
            start.time().toDouble() + (end.time().toDouble() - start.time()) * fraction
        )
        // Each optional value from here on is written only when both points report it; otherwise
        // target keeps whatever it already held for that value, which for a fresh TrackPoint is
        // what its constructor left.
        if (start.hasAltitude() && end.hasAltitude())
        {
            target.setAltitude(
                start.altitude() + (end.altitude() - start.altitude()) * fraction
            )
        }
        if (start.hasSpeed() && end.hasSpeed())
        {
            // Speed is interpolated in Double and stored through setLockedValue after narrowing to
            // Float.
            target.setLockedValue(
                (start.speed() + (end.speed() - start.speed()) * fraction).toFloat()
            )
        }
        if (start.hasBearing() && end.hasBearing())
        {
            target.setMarkedValue(
                (start.bearing() + (end.bearing() - start.bearing()) * fraction).toFloat()
            )
        }
        if (start.hasAccuracy() && end.hasAccuracy())
        {
            target.setAccuracy(
                (start.accuracy() + (end.accuracy() - start.accuracy()) * fraction).toFloat()
            )
        }
        if (start.hasHeading() && end.hasHeading())
        {
            target.setHeading(
                (start.heading() + (end.heading() - start.heading()) * fraction).toFloat()
            )
        }
        if (start.hasSatellites() && end.hasSatellites())
        {
            // The satellite count is truncated toward zero, not rounded: 4 and 7 at fraction 0.5
            // give 5.5, which is stored as 5 and then narrowed to Short.
            target.setTaggedValue(
                (start.satellites + (end.satellites.toDouble() - start.satellites) * fraction).toInt().toShort()
            )
        }
        if (start.hasDopH() && end.hasDopH())
        {
            target.dopH = (
                (start.dopH + (end.dopH.toDouble() - start.dopH) * fraction).toFloat()
            )
        }
        if (start.hasDopV() && end.hasDopV())
        {
            target.dopV = (
                (start.dopV + (end.dopV - start.dopV) * fraction).toFloat()
            )
        }
        if (start.hasDop() && end.hasDop())
        {
            target.dop = (
                (start.dop + (end.dop - start.dop) * fraction).toFloat()
            )
        }
        if (start.hasCount() && end.hasCount())
        {
            // The count truncates the same way: counts 10 and 13 at fraction 0.5 give 11.5, which
            // is stored as 11.
            target.setCount(
                (start.count() + (end.count().toDouble() - start.count()) * fraction).toInt()
            )
        }
        if (start.hasRange() && end.hasRange())
        {
            target.setRange(
                (start.range() + (end.range() - start.range()) * fraction).toFloat()
            )
        }
    }
}
