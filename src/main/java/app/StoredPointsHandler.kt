package app

import o.Track

/**
 * Points sent as bytes (a stored [Track]) are shown on the map.
 */
object StoredPointsHandler {

    fun handle(data: ByteArray?) {
        data ?: return
        val track = Track().apply { fromBytes(data) }
        LinkHandler.displayPoint(track, 0.0, 0.0)
    }
}
