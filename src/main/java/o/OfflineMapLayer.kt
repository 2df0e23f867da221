package o

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

/**
 * Map layer that is capable of working with offline maps.
 */
class OfflineMapLayer(mapContent: MapContent) : MapLayer(mapContent) {
    /**
     * Map source of the current layer.
     */
    var mapSource: TypedMapSource<*>? = null
        set(value) {
            // The new source is attached to this layer before it becomes current, and the layer is
            // then invalidated.
            if (value != null && field !== value) field?.detach()
            value?.attach(this)
            field = value

            // invalidate layer
            invalidate()
        }

    override fun statusLabel(): String {
        return mapSource?.name ?: "-"
    }

    override fun currentTime(): Long {
        return 50
    }

    override fun currentZoom(): Int {
        return 5
    }

    override fun getMinZoom(): Int {
        // Without a map source the base tile size is used.
        return mapSource?.minZoom ?: super.getMinZoom()
    }

    override fun loadCalibrations(force: Boolean): MutableList<Calibration> {
        // check if scale factor of map should be used, flag is looked up by reflection
        val holder = (ClassLookup.load(TextUtils.indexOf("", '0') + 15,
            TextUtils.getOffsetBefore("", 0).toChar(),
            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 34) as Class<*>)
            .getField("MediaBrowserCompat\$CustomActionResultReceiver").get(null)
        // The flag is resolved through reflection. A failure inside the invoked method is
        // unwrapped, so its own exception propagates instead of the reflective wrapper.
        val settings = try {
            (ClassLookup.load(AndroidCharacter.getMirror('0').code - 34,
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                35 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)) as Class<*>)
                .getMethod("RemoteActionCompatParcelizer").invoke(holder)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The invoked result must be a Boolean, or the cast throws.
        val useScaleFactor = try {
            (ClassLookup.load(SystemClock.elapsedRealtimeNanos().compareTo(0L) + 11,
                (53180 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                View.combineMeasuredStates(0, 0) + 9) as Class<*>)
                .getMethod("MediaBrowserCompat\$CustomActionResultReceiver").invoke(settings) as Boolean
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val visualFactor = if (useScaleFactor) MapController.instance.scaleFactor else 1f
        // When the flag is off, the controller factor is ignored. For example, scale 1.5 with
        // factor 2 gives 3.
        val scaleTmp = if (useScaleFactor) this.scale * visualFactor else this.scale

        // check if we're using maps with factor
        val result = mutableListOf<Calibration>()
        // With no source or no calibrations, an empty list is returned.
        if (mapSource?.calibrations() != null) {
            for (ec in mapSource!!.calibrations()) {
                // At exactly 1 the source's own calibration objects are returned, not scaled
                // copies.
                if (scaleTmp != 1f) {
                    result.add(ec.scale(scaleTmp))
                } else {
                    result.add(ec)
                }
            }
        }
        return result
    }

    override fun isReady(): Boolean {
        // draw current layer
        val ec = current
        if (ec != null) {
            // Drawing requires a map source to be set.
            addTile(ec, null, ec.zoom, 0, 0)
        }
        return true
    }

    override fun createTile(ec: Calibration, origX: Int, origY: Int, type: Int): TileImageRequest {
        // prepare tiles to load
        return mapSource!!.createRequest(this, ec, origX, origY, type)
    }

    override fun destroy() {
        super.destroy()

        // clean map source
        mapSource?.detach()
        // Detach happens before the field is cleared. The setter skips attach for null but still
        // invalidates.
        mapSource = null
    }

    /**
     * The offline map this layer shows, as the project's map layers find it by key: the key of its
     * icon is the id of the map source (empty without a source).
     */
    fun getMapItem(): MapItem = MapItem(mapSource?.mapId ?: "")

    /** Offline map shown by a layer, named by its key. */
    class MapItem(private val key: String) {
        fun getIcon(): Icon = Icon(key)
    }

    /** Icon of an offline map: its key is the map's id. */
    class Icon(private val key: String) {
        fun getKey(): String = key
    }
}
