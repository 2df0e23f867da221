/*
 * Describes a geocache map marker as a type number plus a status and four flags, and converts it
 * to and from compact text codes. fromTrack builds one from a Track's cache: ownership and found
 * checks come first, then logs if the status is still BASIC. encode writes the "gc2:" form, and
 * parse reads both that form and the older numeric "gc:" form. The optional block runs in init,
 * after the number is clamped, so it can override any field.
 */
package o

class CacheMarker(number: Int, block: (CacheMarker.() -> Unit)? = null) {

    /**
     * Anything outside 0..99 becomes 99, so both -1 and 150 are stored as 99.
     */
    val number = if (number < 0 || number > 99) {
        99
    } else {
        number
    }

    var status = MarkerStatus.BASIC
    var archived = false
    var premium = false
    var disabled = false
    var computed = false

    init {
        block?.invoke(this)
    }

    /**
     * Writes "gc2:", the number padded to 2 via DigitPadder, the status code, then one '0' or '1'
     * each for disabled, computed, archived and premium, in the order parse reads them back.
     */
    fun encode(): String {
        return StringBuilder().apply {
            append("gc2:")
            append(DigitPadder.pad(number.toString(), 2))
            append(status.code)
            append(if (disabled) {
                "1"
            } else {
                "0"
            })
            append(if (computed) {
                "1"
            } else {
                "0"
            })
            append(if (archived) {
                "1"
            } else {
                "0"
            })
            append(if (premium) {
                "1"
            } else {
                "0"
            })
        }.toString()
    }

    companion object {

        const val VERSION = 8

        fun fromTrack(track: Track): CacheMarker? {
            // Returns null when the track has no cache; premium is never set on this path.
            val cache = track.cache ?: return null

            val marker = CacheMarker(cache.code) {
                // Ownership is checked before found, so a track that is both owned and found gets
                // OWN.
                if (CacheUtils.isOwnedTrack(track)) {
                    status = MarkerStatus.OWN
                } else if (CacheUtils.isFoundTrack(track)) {
                    status = MarkerStatus.FOUND
                }

                disabled = !cache.isEnabled
                computed = cache.isComputed
                archived = cache.isArchived
            }

            // if status was not set previously, check if logs or own logs help us
            if (marker.status == MarkerStatus.BASIC) {
                applyTrackStatus(marker, cache)
            }
            return marker
        }

        /**
         * Check status based on found by user status.
         */
        private fun applyTrackStatus(marker: CacheMarker, cache: EventData) {
            // use standard logs
            val logs = CacheUtils.collectLogs(cache.logs).sortedWith(compareByDescending {
                it.timestamp
            })
            (logs).apply {
                // Sorted newest first, so the most recent found or not-found log decides; return
                // exits applyTrackStatus itself, not only the lambda, so the user logs below are
                // then skipped.
                forEach { log: LogItem ->
                    if (CacheUtils.isFoundLog(log.type)) {
                        marker.status = MarkerStatus.FOUND
                        return
                    } else if (CacheUtils.isNotFoundLog(log.type)) {
                        marker.status = MarkerStatus.NOT_FOUND
                        return
                    }
                }
            }

            // use user logs
            (cache.trackItems.sortedWith(compareByDescending {
                it.timestamp
            }).filter {
                (it.owner == AppHolder.instance
                        .account
                        .userName)
            }).forEach { item: TrackItem ->
                if (CacheUtils.isFoundLog(item.type)) {
                    // Reached only if no standard log was a found or not-found log; only
                    // trackItems owned by the current account's user name count, newest first.
                    marker.status = MarkerStatus.FOUND
                    return
                } else if (CacheUtils.isNotFoundLog(item.type)) {
                    marker.status = MarkerStatus.NOT_FOUND
                    return
                }
            }
        }

        fun parse(code: String): CacheMarker? {
            // code format: gc:1234567
            if (code.startsWith("gc:")) {
                // For values 0..999999 the number is value % 1000, then clamped by the
                // constructor: "gc:1005" gives 5, "gc:1234" gives 234 and so 99; other values keep
                // 99.
                val value = IntParser.parse(code.substring(3))

                // extract number
                var number = 99
                if (value in 0..999999) {
                    number = value % 1000
                }

                val marker = CacheMarker(number)
                when (value) {
                    1000000 -> {
                        marker.status = MarkerStatus.FOUND
                    }

                    1000001 -> {
                        marker.status = MarkerStatus.NOT_FOUND
                    }

                    1000002 -> {
                        marker.status = MarkerStatus.OWN
                    }
                }

                // The flags come from thousands ranges: 1005 is disabled, 2005 computed, and 3005
                // up to 999999 archived.
                marker.disabled = value in 1000..1999
                marker.computed = value in 2000..2999
                marker.archived = value in 3000..999999

                return marker
            }

            // code format: gc2:031226
            if (code.startsWith("gc2:")) {
                val data = code.substring(4)
                val marker = CacheMarker(IntParser.parse(data.take(2)))
                // An unknown status character keeps BASIC; flag characters missing from a shorter
                // code read as false through getOrNull.
                marker.status = MarkerStatus.values().firstOrNull { it.code == data[2] } ?: marker.status
                marker.disabled = data.getOrNull(3) == '1'
                marker.computed = data.getOrNull(4) == '1'
                marker.archived = data.getOrNull(5) == '1'
                marker.premium = data.getOrNull(6) == '1'
                return marker
            }
            return null
        }

    }
}
