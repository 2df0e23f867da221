/*
 * Keeps one process-wide list of NoGo places, saves it to a file and draws it as a ClusterOverlay
 * registered under MAP_ITEM_NOGO_AREAS. getInstance builds the instance, which loads the file and
 * subscribes to EventBus. clear saves, unsubscribes and removes the layer. Changes go through
 * refreshMap, which saves and then either removes the layer or rebuilds it from the list. Reading
 * places first drops places older than a day, and each removal saves, posts Removed and redraws.
 */
package app

import o.ObjectReader
import o.ObjectWriter
import o.TaskRunner
import o.ResourceUtils

import o.AppContext

import com.dradenia.locus.core.R
import java.io.File
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.AppDirectories
import o.CanvasRenderer
import o.ClusterOverlay
import o.FileUtils2
import o.GuidanceEvents
import o.MapContent
import o.MapItemLayer
import o.MapItemManager
import o.RenderUtils
import o.ThemeColors
import o.Track
import o.TrackPoint

/**
 * Tools for working with NoGo places.
 *
 * Places are points with a radius, stored in a file and drawn as a layer on the map.
 */
class NoGoTools private constructor() {
    /**
     * places() hands back this same list, so callers see later changes to it.
     */
    private val places = ArrayList<NoGoPlace>()

    fun places(): List<NoGoPlace> {
        // Expiry runs on every read, so this call may write the file and redraw the map.
        removeExpired()

        return places
    }

    private fun unregister() {
        // Saving comes before unsubscribing so the file holds the last state. The layer is removed
        // only when the map content reports ready.
        save()
        EventBus.getDefault().unregister(this)

        if (AppContext.mapContent().isReady()) {
            AppContext.mapContent().getItemManager().removeKey("MAP_ITEM_NOGO_AREAS")
        }
    }

    init {
        load()
        EventBus.getDefault().register(this)
        // The handlers are not marked sticky, so a Changed event posted earlier is fetched here
        // and replayed through onEvent in a task.
        val status = EventBus.getDefault().getStickyEvent(GuidanceEvents.Changed::class.java)
        if (status != null)
            TaskRunner.launch {
                onEvent(GuidanceEvents.Changed(status.value()))
            }
    }

    fun drawPlaces(mapContent: MapContent) {
        // Removing the old layer first makes getOrCreateLayer build a new one, so the layer is
        // rebuilt rather than added to.
        clearLayer(mapContent)
        val layer =
                getOrCreateLayer(mapContent.getItemManager())

        places.forEach {
            layer.addTrack(toTrack(it))
        }
        mapContent.redraw()
    }

    fun clearLayer(mapContent: MapContent) {
        val mapItemManager = mapContent.getItemManager()
        mapItemManager.removeKey("MAP_ITEM_NOGO_AREAS")
        mapContent.redraw()
    }

    fun refreshMap(mapContent: MapContent) {
        save()
        if (places.isEmpty()) {
            clearLayer(mapContent)
        } else
            drawPlaces(mapContent)
    }

    private fun getOrCreateLayer(itemManager: MapItemManager): ClusterOverlay {
        // A null result means no layer is registered under the key yet; one is then created, given
        // the circle renderer and registered.
        val layer = itemManager.itemByKey("MAP_ITEM_NOGO_AREAS") as ClusterOverlay?
        return if (layer != null) {
            layer
        } else {
            val layer = ClusterOverlay(R.drawable.ic_map_icon_nogo_place.toString())
            layer.setCanvasRenderer(object : CanvasRenderer() {
                override fun draw(item: Track, callback: CanvasRenderer.DrawMode, screenX: Float, screenY: Float) {
                    // Items without a linked NoGoPlace are skipped; the radius circle is
                    // drawn before the icon.
                    val nogo = item.linkedItem() as NoGoPlace? ?:
                        return
                    val mapContent = layer.getMapContent()
                    RenderUtils.draw(mapContent, canvas!!, screenX, screenY, nogo.radius(), ThemeColors.instance.error())
                    super.draw(item, callback, screenX, screenY)
                }
            })
            layer.setLabelVisibility(MapItemLayer.Mode.DISABLE)

            itemManager.addItem("MAP_ITEM_NOGO_AREAS", layer)

            layer
        }
    }

    fun findPlace(id: Long): NoGoPlace? {
        return places.firstOrNull { it.id() == id }
    }

    /**
     * Links the place to the item for the renderer to read its radius; a null point throws here.
     */
    fun toTrack(it: NoGoPlace) = Track(it.name(), TrackPoint(it.point()!!)).apply {
        setLinkedItem(it)
    }

    /** The places changed: they are saved and drawn again. */
    fun notifyChange(): NoGoTools {
        refreshMap(AppContext.mapContent())
        return this
    }

    fun removePlace(place: NoGoPlace?): NoGoTools {
        if (place == null) return this
        // This removes and saves but does not redraw; removeExpired redraws after each removal.
        places.remove(place)
        save()
        EventBus.getDefault().post(GuidanceEvents.Removed(place))

        return this
    }

    private fun load() {
        // Clearing first means an empty or unreadable file leaves no places rather than stale
        // ones.
        places.clear()
        val data = FileUtils2.read(placesFile())
        if (data != null && data.isNotEmpty()) {
            try {
                val reader = ObjectReader(data)
                places.addAll(reader.readList(NoGoPlace::class.java))
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "loadPlaces()")
                }
            }
        }
    }

    private fun save() {
        try {
            val writer = ObjectWriter()
            writer.writeList(places)
            FileUtils2.writeBytesToFile(writer.toByteArray(), placesFile(), false)
        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "savePlaces()")
            }
        }
    }

    private fun removeExpired() {
        // A place expires once its timestamp is more than a day old, and a timestamp of 0 or less
        // never expires. For example, timestamp T expires once now passes T + 86,400,000 ms.
        val day = TimeUnit.DAYS.toMillis(1)

        // Walking backwards means removing the current element does not shift the indexes still to
        // be visited.
        var i = places.size - 1
        while (i >= 0) {
            val place = places[i--]
            if ((place.timestamp() > 0) and (place.timestamp() + day < System.currentTimeMillis())) {
                removePlace(place)
                refreshMap(MapContent.get())
            }
        }
    }

    companion object {
        private var instance: NoGoTools? = null
        /**
         * Lazy creation checked twice, with the string literal as the lock that clear also takes.
         */
        fun getInstance(): NoGoTools {
            if (instance == null)
            synchronized("NoGoTools") {
                if (instance == null) {
                    instance =
                        NoGoTools()
                }
            }
            return instance!!
        }

        fun clear() {
            synchronized("NoGoTools") {
                // The instance is dropped after unregister, so the next getInstance reads the file
                // again.
                instance?.unregister()
                instance = null
            }
        }
    }

    fun placesFile(): File {
        // Each call deletes nogo_areas.lb from the same directory before returning the path of
        // nogo_places.lb.
        FileUtils2.delete(File(AppDirectories.getDir(AppDirectories.DirType.VARIOUS), "nogo_areas.lb"))
        return File(AppDirectories.getDir(AppDirectories.DirType.VARIOUS), "nogo_places.lb")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GuidanceEvents.Changed) {
        // Only a Status value that reports locked saves and redraws; other values are ignored.
        if (event.value() is GuidanceEvents.Status && (event.value() as GuidanceEvents.Status).isLocked()) {
            val mapContent = AppContext.mapContent()
            refreshMap(mapContent)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GuidanceEvents.Reload) {
        val mapContent = AppContext.mapContent()
        // A Reload only removes the layer; the places stay in memory and the file is not touched.
        clearLayer(mapContent)
    }
}
