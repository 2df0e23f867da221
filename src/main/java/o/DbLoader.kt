package o

import android.content.Context
import app.LinkHandler
import java.io.File

/**
 * Opens the offline POI databases (a [PoiDatabase] for each file, kept under its key, the
 * file's path) and keeps the database points that the POI screens put on the map.
 */
class DbLoader private constructor() {

    /** Answers of [load]. */
    interface Listener {
        /** True when a database that failed to open is to be tried once more. */
        fun shouldRetry(): Boolean

        fun onLoaded(db: PoiDatabase)

        fun onFailed()
    }

    private val databases = HashMap<String, PoiDatabase>()

    /**
     * Opens the database of the file at [key] (kept once opened) and tells [listener]; with
     * [useCache] a database opened before is given again.
     */
    fun load(key: String, listener: Listener, useCache: Boolean) {
        databases[key]?.takeIf { useCache }?.let {
            listener.onLoaded(it)
            return
        }
        val db = open(key) ?: if (listener.shouldRetry()) open(key) else null
        if (db == null) {
            listener.onFailed()
        } else {
            databases[key] = db
            listener.onLoaded(db)
        }
    }

    private fun open(key: String): PoiDatabase? = try {
        PoiDatabase.open(File(key))
    } catch (t: Throwable) {
        app.Logger4.w(t, "DbLoader", "load($key)")
        null
    }

    companion object {

        private val instance = DbLoader()

        /** Database points put on the map. */
        private val points = ArrayList<Waypoint>()

        @JvmStatic
        fun get(): DbLoader = instance

        /** Number of database points put on the map. */
        @JvmStatic
        fun getCount(): Int = points.size

        /** Takes all database points off the map. */
        @JvmStatic
        fun clear(context: Context) {
            points.clear()
        }

        /** Shows the database points kept for the map on it again. */
        @JvmStatic
        fun reload() {
            for (wpt in points) {
                val location = wpt.location ?: continue
                LinkHandler.showPoint(wpt.name, TrackPoint(location), false)
            }
        }

        /**
         * Puts [wpt] among the database points of the map (its caller's "add all to selection"
         * passes each listed point, then opens the map).
         */
        @JvmStatic
        fun delete(wpt: Waypoint) {
            if (!points.contains(wpt)) {
                points.add(wpt)
            }
        }
    }
}
