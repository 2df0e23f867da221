package o

import com.dradenia.locus.utils.exceptions.InvalidOperationException
import app.Logger4
import o.NumberUtils.isValid

/**
 * Class for finding nearest items to some reference point.
 */
class NearestItemFinder (private val mapContent: MapContent) {

    /**
     * Minimal interval between two searches in milliseconds. Calls made
     * sooner are ignored unless the search is forced.
     */
    private val minIntervalMs = 500
    /**
     * Starts at 0, so the first non-forced call always passes the interval check.
     */
    private var lastCallTime: Long = 0

    /**
     * Finds items in the given radius of the given position.
     *
     * @param extX   X coordinate of the position
     * @param extY   Y coordinate of the position
     * @param radius search radius
     * @param forced if true, the search is done even if the last call was too recent
     *               or there are too many items
     * @param filter to filter searched items
     * @return list of found items or null if the search was skipped
     */
    fun findNearestItems(extX: Float, extY: Float, radius: Float,
                         forced: Boolean, filter: MapItemLayer.Filter): List<FeatureQuery.Hit>? {
        // Don't search for nearest items if the last request
        // was too recent or if there are too many items on the screen.
        val currentCallTime = System.currentTimeMillis()
        // A forced call skips both the interval check and the item-count limit.
        if (!forced) {
            // check interval
            if (currentCallTime - lastCallTime < minIntervalMs) {
                return null
            }
            // check how many items are on the screen
            if (mapContent.state().itemCount > 10) {
                // More than 10 items skips the search; exactly 10 still searches.
                return null
            }
        }
        // Set only when a search goes ahead, forced calls included, so skipped calls do not extend
        // the 500 ms window.
        lastCallTime = currentCallTime

        // grab items 
        synchronized(MapContent.lock) {
            // The screen position is converted inside the lock, so the projection and the search
            // see the same map state.
            val point = Geometry2.FloatPoint(extX, extY)
            val list = mapContent.getItemManager().queryFeatures(mapContent, point.x, point.y, radius, filter as MapItemLayer.RedrawCause).toMutableList()
            // at this point, current map might be invalid, so return an empty list
            if (mapContent.isInvalid) {
                Logger4.w("getNearestItems($extX, $extY, $radius, $forced, $filter), invalid existing map content: $mapContent")
                list.clear()
                return list
            }

            // check if our click is within an area that has names
            val loc = mapContent.projection.toLocation(point.x, point.y)
            val tileName = mapContent.namesAt(loc)
            if (GridDataReader.hasTeaser(tileName)) {
                val item = RunnableItem(
                        GridDataReader.getTeaser(tileName),
                        Runnable { addNamesItem(tileName, this@NearestItemFinder, loc) }
                )
                // Inserted at index 0, so the names entry comes before every found item.
                list.add(0, FeatureQuery.Result(0, item as RecordBase, null))
            }
            return list
        }
    }

    /**
     * Get corners of the current view on map in Lat/Lon coordinates.
     * @return array of 2 items with top left corner and bottom right corner
     */
    fun corners(): Array<Location2> {
        // Index 0 is the top-left pixel (0, 0) and index 1 is the bottom-right pixel (width,
        // height).
        val corners = arrayOf(mapContent.projection.toLocation(0f, 0f),
                mapContent.projection.toLocation(mapContent.viewWidth.toFloat(), mapContent.viewHeight.toFloat()))

        // correct values for visible map in X axis
        if (mapContent.scale().resolution() < 0.0001) {
            // whole map aligned to the map width, can't have anywhere borders outside
            corners[0].longitude = -179.99999
            corners[1].longitude = 179.99999

            // limit latitude to +-85 degrees
            if (corners[0].latitude > 85.0) {
                corners[0].latitude = 85.0
            }
            if (corners[1].latitude < -85.0) {
                corners[1].latitude = -85.0
            }
        }

        // replace invalid values with defaults
        if (!isValid(corners[0].latitude)) {
            corners[0].latitude = 85.0
        }
        if (!isValid(corners[0].longitude)) {
            corners[0].longitude = -179.99999
        }
        if (!isValid(corners[1].latitude)) {
            corners[1].latitude = -85.0
        }
        if (!isValid(corners[1].longitude)) {
            corners[1].longitude = 179.99999
        }

        return corners
    }

    /**
     * Get bounds of the current map view in Lat/Lon coordinates.
     * @return returns bounds of current map view
     */
    fun bounds(): Geometry {
        val corners = corners()
        // Arguments run west longitude, south latitude, east longitude, north latitude, taken from
        // the top-left and bottom-right corners.
        return GeometryUtils.toGeometry(RectD(corners[0].longitude, corners[1].latitude, corners[1].longitude, corners[0].latitude))
    }

    /**
     * @return list of corner points.
     */
    fun gridPoints(): List<Location2> {
        // Dividing by Float.MAX_VALUE makes the offsets practically zero, so this returns the
        // plain corners.
        return gridPoints(Float.MAX_VALUE)
    }

    /**
     * @param inset divider of the view size, by which the points are moved inwards
     * @return list of corner points.
     */
    fun gridPoints(inset: Float): List<Location2> {
        val corners = corners()
        val gps = ArrayList<Location2>()
        // Offsets are signed. With latitudes from 50 down to 40 and inset 10, insetx is -1, so
        // adding it moves the top edge down to 49. An inset of zero gives infinite or NaN offsets.
        val insetx = (corners[1].latitude - corners[0].latitude) / inset
        val insety = (corners[1].longitude - corners[0].longitude) / inset
        // Points go top-left, top-right, bottom-right, bottom-left.
        gps.add(Location2(corners[0].latitude + insetx,
                corners[0].longitude + insety))
        gps.add(Location2(corners[0].latitude + insetx,
                corners[1].longitude - insety))
        gps.add(Location2(corners[1].latitude - insetx,
                corners[1].longitude - insety))
        gps.add(Location2(corners[1].latitude - insetx,
                corners[0].longitude + insety))
        return gps
    }

    /**
     * Check if given envelope contains the center or any corner of the current view.
     *
     * @param env       envelope to check
     * @return `true` if envelope is visible in view of content.
     */
    fun isInside(env: RectD): Boolean {
        // check center of the map
        val center = mapContent.getCenter()
        if (contains(env, center.latitude, center.longitude)) {
            return true
        }

        // check corners of the map
        val corners = mapContent.itemFinder.corners()
        // Only the center and the four corners are tested, so an envelope inside the view that
        // covers none of these points returns false.
        if (contains(env, corners[0].latitude, corners[0].longitude) ||
                contains(env, corners[0].latitude, corners[1].longitude) ||
                contains(env, corners[1].latitude, corners[0].longitude) ||
                contains(env, corners[1].latitude, corners[1].longitude)) {
            return true
        }

        // no point found
        return false
    }

    /**
     * Comparisons are strict, so a point exactly on an edge of the envelope counts as outside.
     */
    private fun contains(env: RectD, lat: Double, lon: Double): Boolean {
        return lon > env.left && lon < env.right &&
                lat > env.top && lat < env.bottom
    }

    companion object {

        /**
         * Select calibration with a scale that fits best the given scale.
         * @return selected calibration and ratio of the given scale to its scale
         */
        fun nearestScale(scale: Double, scales: List<Calibration>): Pair<Calibration, Double> {
            // search for better scales
            var  betterScaleUp: Calibration? = null
            var betterScaleDown: Calibration? = null
            // Up ends as the largest scale below the given one, and Down as the smallest scale at
            // or above it. A ratio of exactly 1 counts as Down.
            for (calibration in scales) {
                // 1.0 is the limit between scales up/down
                if (scale / calibration.resolution > 1.0) {
                    // current scale is bigger
                    if (betterScaleUp == null || calibration.resolution > betterScaleUp.resolution) {
                        betterScaleUp = calibration
                    }
                } else {
                    // current scale is smaller
                    if (betterScaleDown == null || calibration.resolution < betterScaleDown.resolution) {
                        betterScaleDown = calibration
                    }
                }
            }
            if (betterScaleUp != null && betterScaleDown == null) {
                return Pair(betterScaleUp!!, scale / betterScaleUp.resolution)
            } else if (betterScaleUp == null && betterScaleDown != null) {
                return Pair(betterScaleDown!!, scale / betterScaleDown.resolution)
            } else if (betterScaleUp == null || betterScaleDown == null) {
                // Reached only when scales is empty.
                throw InvalidOperationException("Invalid state for scale: $scale")
            } else {
                // there are two scales and need to select
                val betterUpRatio = scale / betterScaleUp.resolution

                // recalculate final limit
                var limit = 1.0 // a limit between scales
                // The limit rises above 1 only when the two scales are more than 2.1 times apart
                // and scaleFactor exceeds 1; a scaleFactor of 3 gives 2. With limit 1, the up
                // scale wins below the geometric mean. For scales 100 and 1000 that mean is about
                // 316, so scale 300 returns 100 with ratio 3, while scale 400 returns 1000 with
                // ratio 0.4.
                if (betterScaleDown.resolution / betterScaleUp.resolution > 2.1) {
                    // increase limit upwards
                    limit = 0.5 + Math.max(0.5, betterScaleDown.scaleFactor / 2.0)
                }

                // select new scale
                if (betterUpRatio < betterScaleDown.resolution / limit / scale) {
                    // use bigger scale with zoom
                    return Pair(betterScaleUp, scale / betterScaleUp.resolution)
                } else {
                    // use smaller scale with keep zoom
                    return Pair(betterScaleDown, scale / betterScaleDown.resolution)
                }
            }
        }

        /**
         * Add item that opens the given names to the map view.
         * @param names names to open
         * @param location location of the item
         */
        private fun addNamesItem(names: Array<String>?, finder: NearestItemFinder,
                                 location: Location2) {
            // create runnable
            val item = RunnableItem(
                    GridDataReader.getTeaser(names),
                    Runnable { GridDataReader.showDetail(names!!) }
            )

            // add to item list
            (finder.mapContent.getMapScreen() as? MapView)?.labelView?.addLabel(item, location)
        }
    }
}
