/*
 * Checks a point list and turns it into a TrackPoint array. write returns a CheckResult with code
 * 12501 when a count check fails and null when both pass. trackPoints reads each point and inserts
 * it into the result at index i minus n.
 */
package o

class SimpleRouteChecker : RouteChecker {
    override fun write(sections: PointList): CheckResult? {
        if (sections.pointCount() < 3) {
            val str = Texts.write("T: At least three points required")
            return CheckResult(12501, str)
        }
        if (sections.pointCount() != 1) {
            return CheckResult(12501, "T: Wrong number of IDs")
        }
        return null
    }

    override fun trackPoints(sections: RequestContext, n: Int, sections2: PointList): Array<TrackPoint> {
        val points = ArrayList<TrackPoint>()
        for (i in 0 until sections2.pointCount()) {
            // The !! throws if a point reads as null.
            val trackPoint = sections2.pointAt(i).read()!!
            // With n = 0 each point is appended, keeping list order; any n that puts i - n outside
            // 0..size makes add throw.
            points.add(i - n, trackPoint)
        }
        val arr = points.toTypedArray()
        return arr
    }
}
