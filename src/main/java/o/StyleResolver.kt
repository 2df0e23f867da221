@file:JvmName("StyleResolver")

package o

import com.dradenia.locus.core.R
import app.Logger4

/**
 * Cached style of START marker.
 */
private var startStyle: GeoDataStyle? = null

/**
 * Cached style of FINISH marker.
 */
private var finishStyle: GeoDataStyle? = null

/**
 * Get start marker. Use style stored for the track if it
 * exists, otherwise use default start marker.
 * @param track item to check stored style
 */
fun getStartStyle(track: TrackRecord): GeoDataStyle {

    // check if there is desired style for start
    if (TrackChecks.check(track)) {
        // The per-track marker is used only when TrackChecks allows it. A missing key, a missing
        // value or a failed create falls through to the shared default.
        val key = StyleFactory.instance.build(StyleFactory.instance.keyOf(track.id))
        val value = key?.iconUrl
        if (value != null) {
            val style = GeoDataStyleFactory.create(value)
            if (style != null) {
                return style
            }
        }
    }

    // no active style, use default
    var style = startStyle
    // The default is built once and shared by all tracks. If create() returns null, the cache
    // stays empty and the !! below throws.
    if (style == null) {
        startStyle = GeoDataStyleFactory.create(
                ResourceUtils.getDrawable(R.drawable.ic_track_start))
        style = startStyle
    }

    return style!!
}

/**
 * Get default finish marker.
 */
fun getFinishStyle(track: TrackRecord): GeoDataStyle {
    var style = finishStyle
    if (style == null) {
        finishStyle = GeoDataStyleFactory.create(
                ResourceUtils.getDrawable(R.drawable.ic_track_finish))
        style = finishStyle
    }

    return style!!
}

/**
 * Get style for passed track. Check if there is specific style which
 * will override standard track color style.
 *
 * @param track item for which we want to get style
 * @return GeoDataStyle item for track painting
 */
fun getStyleForDraw(track: TrackRecord?): GeoDataStyle {
    // check for NULL
    if (track == null) {
        val logger = LogCategory.default
        // The warning is written only when the default logger's minimum level priority is at or
        // below WARN.
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null),
                    "getStyleForDraw(null), empty track, cannot get valid style")
        }
        return EmptyStyles.style()
    }

    // check for track recording
    if (track.id == 999899899L &&
            ResourceUtils.getBoolean(R.bool.param_allow_track_record)) {
        // Without the resource flag, this ID is styled like any other track.
        return RecordingStyles.instance.recordStyle()
    }

    // check for valid track and style cache
    var result = track.style
    if (track.hasOwnStyle()) {
        var styleId = track.id

        // track "TODAY" uses default style group identifier
        if (track.id == 1000000001L) {
            styleId = MapItemManager.getDefaultId()
        }
        // check cache
        if (TrackStyleCache.instance.has(styleId)) {
            val factory = StyleFactory.instance
            result = factory.build(factory.keyOf(styleId))
        }
    }

    // ensure we have valid style
    return if (result != null && result.lineStyle != null) {
        result
    } else EmptyStyles.style()
}

/** @return `true` when the track with [trackId] has no style of its own (TrackActivity passes an ID) */
fun isDefault(trackId: Long): Boolean = TrackDatabases.DATABASE.getRecorder().find(trackId, false)?.hasOwnStyle() != true

/** The style the track with [trackId] is painted with ([getStyleForDraw]). */
fun resolve(trackId: Long): GeoDataStyle = getStyleForDraw(TrackDatabases.DATABASE.getRecorder().find(trackId, false))
