package o

import android.app.Activity
import android.content.Intent
import app.Logger4

/**
 * Shows on the main map the points and tracks that another application sends with its intent
 * (the display part of "locus.api.android.ACTION_DISPLAY_DATA*"). Each pack of points and each
 * track is a map item under its own key, so a later one of the same name replaces it.
 */
object IntentStarter {

    /**
     * Show the points of [intent] ([PackPoints] in "INTENT_EXTRA_POINTS_DATA_ARRAY" and
     * "INTENT_EXTRA_POINTS_DATA"). With [anywayPostpone] they are only shown, never imported;
     * the import is the data screens' (o/IntentHandler.java).
     */
    fun startWithIntent(activity: Activity, intent: Intent, anywayPostpone: Boolean) {
        val packs = ArrayList<PackPoints>()
        if (intent.hasExtra("INTENT_EXTRA_POINTS_DATA_ARRAY")) {
            packs.addAll(SerializableBase.read(PackPoints::class.java,
                    intent.getByteArrayExtra("INTENT_EXTRA_POINTS_DATA_ARRAY")))
        }
        if (intent.hasExtra("INTENT_EXTRA_POINTS_DATA")) {
            packs.add(PackPoints().apply { read(intent.getByteArrayExtra("INTENT_EXTRA_POINTS_DATA")) })
        }
        Logger4.d("startWithIntent($activity, $intent, $anywayPostpone), packs: ${packs.size}")
        activity.runOnUiThread {
            for (pack in packs) {
                if (pack.points.isEmpty()) {
                    continue
                }
                val layer = ClusterOverlay(pack.style)
                layer.addTracks(pack.points)
                MapItemRegistry.put("LOCUS_API_PACK_WAYPOINTS_${pack.name}", layer)
            }
        }
    }

    /**
     * Show the tracks of [intent] ([Track2] in "INTENT_EXTRA_TRACKS_SINGLE" or
     * "INTENT_EXTRA_TRACKS_MULTI"); with [anywayPostpone] they are only shown, never imported.
     */
    fun showOverlay(activity: Activity, intent: Intent, anywayPostpone: Boolean) {
        val tracks = ArrayList<Track2>()
        if (intent.hasExtra("INTENT_EXTRA_TRACKS_SINGLE")) {
            tracks.add(Track2().apply { read(intent.getByteArrayExtra("INTENT_EXTRA_TRACKS_SINGLE")) })
        } else if (intent.hasExtra("INTENT_EXTRA_TRACKS_MULTI")) {
            tracks.addAll(SerializableBase.read(Track2::class.java,
                    intent.getByteArrayExtra("INTENT_EXTRA_TRACKS_MULTI")))
        }
        Logger4.d("showOverlay($activity, $intent, $anywayPostpone), tracks: ${tracks.size}")
        activity.runOnUiThread {
            for (track in tracks) {
                if (track.locations.isEmpty()) {
                    continue
                }
                try {
                    MapItemRegistry.put("LOCUS_API_TRACK_${track.name}", lineOf(track))
                } catch (e: Exception) {
                    Logger4.w(e, "showOverlay(), track '${track.name}' not shown")
                }
            }
        }
    }

    /** The line of [track] as a map item, in the track's line color when it has one. */
    private fun lineOf(track: Track2): MapItemLayer {
        val color = TrackUtils.getColor(track)
        return RouteOverlay(RouteOverlay.Priority.LOW) {
            setAnchor(RouteOverlay.Anchor.CENTER)
            setVisible(true)
            if (color != 0) {
                getLineColorValue(color)
            }
        }.also { it.setPoints(track.locations.map { loc -> TrackPoint(loc) }) }
    }
}
