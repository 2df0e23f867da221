package o

object Interpolator2
{
    // Returns false when either point is null; otherwise the decision, and what flag means, belong
    // to DistanceChecker.
    fun isNear(start: TrackPoint?, end: TrackPoint?, flag: Boolean = false): Boolean
    {
        return if (start != null && end != null)
        {
            DistanceChecker.isWithinRange(start.latitude(), start.longitude(), end.latitude(), end.longitude(), flag)
        }
        else
        {
            false
        }
    }

    fun overlaps(start: TrackPoint?, end: TrackPoint?): Boolean
    {
        return this.isNear(start, end, false)
    }

    // Fraction is not clamped: 0 gives start's position, 1 gives end's, and values outside that
    // range extrapolate.
    fun lerp(start: TrackPoint, end: TrackPoint, fraction: Double): TrackPoint
    {
        // The constructor takes longitude before latitude. Longitudes 10 and 20 at fraction 0.25
        // give 12.5.
        val result = TrackPoint(
            start.longitude() + (end.longitude() - start.longitude()) * fraction,
            start.latitude() + (end.latitude() - start.latitude()) * fraction
        )
        this.interpolateInto(start, end, result, fraction)
        return result
    }

    // Interpolates the time and every optional value present on both points into target.
    fun interpolateInto(start: TrackPoint, end: TrackPoint, target: TrackPoint, fraction: Double)
    {
        // Computed in Double and truncated toward zero: times 1000 and 2001 at fraction 0.5 give
        // 1500.5, stored as 1500.
        target.setTime(
            (start.time().toDouble() + (end.time().toDouble() - start.time()) * fraction).toLong()
        )
        // A value missing on either point leaves the target's own value untouched.
        if (start.hasAltitude() && end.hasAltitude())
        {
            target.setAltitude(
                (start.altitude() + (end.altitude() - start.altitude()) * fraction).toFloat()
            )
        }
        if (start.hasSpeed() && end.hasSpeed())
        {
            target.setSpeed(
                (start.speed() + (end.speed() - start.speed()) * fraction).toFloat()
            )
        }
        if (start.hasBearing() && end.hasBearing())
        {
            target.setBearing(
                (start.bearing() + (end.bearing() - start.bearing()) * fraction).toFloat().toDouble()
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
            // Truncated to Int, then narrowed to Short, keeping the low 16 bits: 4 and 9 at 0.5
            // give 6.5, stored as 6.
            target.setSatellites(
                (start.satellites() + (end.satellites().toDouble() - start.satellites()) * fraction).toInt().toShort()
            )
        }
        if (start.hasHdop() && end.hasHdop())
        {
            target.setHdop(
                (start.hdop() + (end.hdop().toDouble() - start.hdop()) * fraction).toInt().toShort()
            )
        }
        if (start.hasVdop() && end.hasVdop())
        {
            target.setVdop(
                (start.vdop() + (end.vdop() - start.vdop()) * fraction).toFloat()
            )
        }
        if (start.hasPdop() && end.hasPdop())
        {
            target.setPdop(
                (start.pdop() + (end.pdop() - start.pdop()) * fraction).toFloat()
            )
        }
        if (start.hasCount() && end.hasCount())
        {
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
