package app
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Recalculates route of the given plan.
 *
 * @param forceRecalc if stored recalculation state should be reset.
 */
class RouteRecalculator(private val host: RoutePlan, forceRecalc: Boolean) {

    /**
     * Recalculation state lives in the companion object and is shared by all instances. Forcing
     * here resets it for every plan.
     */
    init {
        // timeOffset(5) stores now − 30 000 + 5 000 ms, so the next automatic recalculation is
        // allowed just over 5 s later.
        if (forceRecalc) {
            // initialize default values
            lastRecalcTime = timeOffset(5)
            bestTarget = null
            row = 0
        }
    }

    /**
     * Refresh this recalculation manager with route type taken from settings.
     *
     * @param forceRecalc  if recalculation should be forced regardless other stats.
     */
    fun refresh(forceRecalc: Boolean) {
        // The route type is read from settings at the moment of the call.
        recalculate(forceRecalc)
    }

    /**
     * Recalculate route if forced or if enough time passed since the last recalculation.
     *
     * @param forceRecalc  if recalculation should be forced regardless other stats.
     * @param routeType specifies type of route profile.
     */
    fun recalculate(forceRecalc: Boolean, routeType: Int = PrefsRegistry.settings.routeTypePref().value()) {
        // read actual time
        val actTime = System.currentTimeMillis()

        // log recalculation
        val config = LogCategory.default
        if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(config, null),
                    "recalculate($forceRecalc, $routeType), since last: " + (actTime - lastRecalcTime)
                    + ", row: " + row)
        }

        // if we have some change to do recalculation, do it
        if (forceRecalc || actTime - lastRecalcTime > RECALC_DELAY) {
            // The delay check is strict, so exactly 30 000 ms does not trigger. The time is stored
            // before calculating, so a failing calculation still counts as a run.
            lastRecalcTime = actTime

            // increase number of recalculations in row
            if (forceRecalc) {
                // A forced run restarts the count. Each automatic run adds one, so the second
                // automatic run in a row is the first to get a no-go place.
                row = 0
            } else {
                row++
            }

            // if we have recalculation in row, add block place to plan
            var blockPlace: Place? = null
            if (row > 1) {
                // get point in the middle between route start and current point
                val s = host.track().points().first()
                val e = host.currentPoint()
                // This is a plain average of coordinates: start (50.0, 14.0) and current (50.2,
                // 14.4) give (50.1, 14.2).
                val lat = (s.latitude() + e.latitude()) / 2
                val lon = (s.longitude() + e.longitude()) / 2

                // create block place
                blockPlace = Place("NO-GO",
                        Location2(lat, lon), 10f)
                val warnConfig = LogCategory.default
                if (warnConfig.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(warnConfig, null), "  prepared temporary no-go place $blockPlace")
                }
            }

            // perform recalculation, route type 2 uses target found by priority search
            if (routeType == 2) {
                // targetRoutePriority is a getter that reruns the whole search and updates
                // bestTarget on every read.
                RouteCalculator.calculate(host, targetRoutePriority,
                        blockPlace, routeType)
            } else {
                RouteCalculator.calculate(host, host.currentTarget(),
                        blockPlace, routeType)
            }
        }
    }

    /**
     * Returns null only when there is no destination. Otherwise it returns a target for some index
     * in the search window, with the start index as the default.
     */
    private val targetRoutePriority: ProfileRecord?
        get() {
            // no target, nothing to search
            if (host.destination() == null) {
                return null
            }

            // get maximal distance we can search in this plan to next target
            val maxDist = if (host.hasDistanceLimit()) {
                host.maxThreshold()
            } else {
                // With no limit, the distance break below never fires.
                java.lang.Float.MAX_VALUE
            }

            var startTarget = host.targetIndex
            // if we already have set best target, make sure it's nearest
            // point to actual one.
            val lastBest = bestTarget
            if (lastBest != null) {
                // The start index only moves forward. A nearer but earlier index is ignored.
                val newStartTarget = nearestIndex(host.track(), lastBest)
                if (newStartTarget > startTarget) {
                    val config = LogCategory.default
                    if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(config, null),
                                "getTargetRoutePriority(), startTarget moved " +
                                "from " + host.targetIndex + " index to " + newStartTarget)
                    }
                    // move start index one ahead
                    startTarget = newStartTarget
                }
            }

            // some variable for purposal search
            val curPoint = host.currentPoint()
            // A zero value here turns off the direction filter below, so every point is accepted.
            val defaultSpeed = MovementState.direction()
            val speedAr = DoubleArray(2)

            // prepare check until
            val checkUntil = Math.min(startTarget + 100, host.pointCount)
            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(config, null),
                        "getTargetRoutePriority(), startTarget " + startTarget + " until " + checkUntil)
            }

            // go through places from plan and try to find nearest point to actual (GPS) one
            // while direction is considered too
            var targetDist = java.lang.Double.MAX_VALUE
            var foundTarget = startTarget

            // Searches at most 100 points from the start index, clamped to the point count.
            for (i in startTarget until checkUntil) {
                // get actual place from plan
                val actPlace = host.routePoints()[i]

                // get previous place
                val prevPlace: Location2
                // Index 0 has no previous point, so one is made by mirroring point 1 around it,
                // keeping the bearing of the first segment. This needs at least two route points.
                if (i == 0) {
                    val lat1 = actPlace.latitude()
                    val lat2 = host.routePoints().get(i + 1).latitude()
                    val lon1 = actPlace.longitude()
                    val lon2 = host.routePoints().get(i + 1).longitude()
                    prevPlace = Location2(lat1 + (lat1 - lat2), lon1 + (lon1 - lon2))
                } else {
                    prevPlace = host.routePoints().get(i - 1)
                }

                // compute actual distance to place on line
                val dist = PointUtils.distance(curPoint, actPlace)

                // Reaching an already passed target ends the search. That index wins only if it is
                // closer than the best so far, and targetDist is left as it was.
                if (PassChecker.isPassed(host.targetFor(actPlace))) {
                    if (dist < targetDist) {
                        foundTarget = i
                    }
                    break
                }

                // compute values of segment from previous place to actual one
                GeoDistance.compute(prevPlace.latitude(),
                        prevPlace.longitude(),
                        actPlace.latitude(),
                        actPlace.longitude(),
                        speedAr)

                // skip places closer than 500 m whose direction differs by more than 120
                if (defaultSpeed == 0f || !(dist < 500.0)
                        || !(Math.abs(GeoMath.speedFor(defaultSpeed, speedAr[1].toFloat())) > 120f)) {
                    // store place which is nearest to this location
                    if (dist < targetDist) {
                        foundTarget = i
                        targetDist = dist
                    }

                    // check if we should leave search, because distance is too far
                    if (dist > maxDist) {
                        // Only accepted points can end the search by distance. Rejected points
                        // never reach this break.
                        break
                    }
                }
            }

            val resultConfig = LogCategory.default
            if (resultConfig.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(resultConfig, null),
                        "getTargetRoutePriority(), found best index $foundTarget")
            }

            // always return what was found
            val found = host.routePoints().get(foundTarget)
            // The chosen point becomes bestTarget, which shifts the start of the next search.
            bestTarget = found
            // Falls back to a target built from the index when the point has none of its own.
            return host.targetFor(found) ?: TargetFactory.fromIndex(host.track(), foundTarget)
        }

    companion object {

        /**
         * Default recalculation time interval is 30 s in milliseconds.
         */
        private const val RECALC_DELAY = (30 * 1000).toLong()

        /**
         * Compute last recalculation time, so the next automatic recalculation
         * may happen after given number of seconds.
         *
         * @param timeOffset seconds until next allowed recalculation.
         * @return time in milliseconds.
         */
        private fun timeOffset(timeOffset: Int): Long {
            // With 5 s the result is now − 25 000 ms, so the 30 000 ms delay runs out 5 s from
            // now.
            return System.currentTimeMillis() - RECALC_DELAY + timeOffset * 1000L
        }

        /**
         * Last recalculation storage.
         */
        private var lastRecalcTime = 0L

        /**
         * Number of recalculations during short time period. Used to trigger
         * creating of temporary NO-GO place.
         */
        private var row = 0

        /**
         * Store of what was really fired as targetSearch.
         */
        private var bestTarget: Location2? = null

        /**
         * Store last reported direction index.
         */
        private var stateCode = 0

        /**
         * Resets the row counter when the target index differs from the stored one, and -1 marks
         * no direction. stateCode starts at 0, so the first call compares against index 0. The
         * stored index is not updated on a change, so every later differing index resets the
         * counter again.
         */
        fun updateDirection(est: RoutePlan) {
            if (est.hasDirection()) {
                // check if we going in right direction
                if (stateCode == -1) {
                    // option to initiate stat code
                    stateCode = est.targetIndex
                } else if (stateCode != est.targetIndex) {
                    row = 0
                }
            } else {
                // no direction set, remove direction id
                stateCode = -1
            }
        }
    }
}
