package o

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * Small map shown inside a detail panel ([BigImagePanel.showMapItem]): a map of its own
 * ([getMapView], set up before the fragment is shown), drawn by a [MapView] that takes no touches,
 * under a clear [getOverlayView] that takes the panel's clicks. (o.MapFragment is the map
 * manager's fragment: it needs a MapActivity host, the panel's host is a detail screen.)
 */
class MapPreviewFragment : Fragment() {

    /** The map of the fragment: its own content, items, filter and camera. */
    class PreviewMap {

        /** Content drawn by the fragment's view. */
        val content = MapContent()

        /** Draws the items of [items] over this map. */
        fun addLayer(items: MapItemManager) = content.setItemManager(items)

        /** Draws over this map only the items [filter] takes. */
        fun setFilter(filter: ObjectFilter) = content.setFilter(filter)

        /** Camera of this map when [own], else the main map's. */
        fun getLayers(own: Boolean): MapCamera =
            if (own) content.camera() else MapContent.instance.camera()

        /** Items drawn over this map. */
        fun getItemLayer(): MapItemManager = content.getItemManager()

        /** Camera of this map. */
        fun getCamera(): MapCamera = content.camera()
    }

    private val map = PreviewMap()

    private var readyCallback: (() -> Unit)? = null

    private var overlayView: View? = null

    fun getMapView(): PreviewMap = map

    /** Keeps the fragment (and its map) across a configuration change of the host. */
    @Suppress("DEPRECATION")
    fun setRetained(retained: Boolean) {
        retainInstance = retained
    }

    /** [callback] runs once the fragment's views exist (at once when they already do). */
    fun setReadyCallback(callback: () -> Unit) {
        readyCallback = callback
        if (overlayView != null) {
            runReadyCallback()
        }
    }

    /** Clear view over the map; throws before the fragment's views exist. */
    fun getOverlayView(): View =
        overlayView ?: throw UnsupportedOperationException("Request on overlay view called too early")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = FrameLayout(context)
        val mapView = MapView(context, map.content).apply {
            setBasicComponents(false)
            isEnabled = false
            isClickable = false
        }
        root.addView(mapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        overlayView = View(context).also {
            root.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        runReadyCallback()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        overlayView = null
    }

    private fun runReadyCallback() {
        val callback = readyCallback ?: return
        readyCallback = null
        callback()
    }
}
