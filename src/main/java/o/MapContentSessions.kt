package o

import java.util.Collections
import java.util.WeakHashMap

/**
 * View sessions of a map content: the map views that show a [MapContent] (in a [MapFragment]) and
 * the [SessionCallbacks] that hear when the content is ready. A session is active from [attach]
 * to [deactivate]; while it is, each change of the content reaches its callbacks
 * ([SessionCallbacks.onSessionReady]).
 */
private class ViewSessions(val content: MapContent) : MapContent.Listener {

    /** Views showing the content, each with the callbacks of its session. */
    val views = LinkedHashMap<MapView, SessionCallbacks>()

    /** Callbacks that hear of each session of the content (see [MapContent.addSessionCallbacks]). */
    val extra = ArrayList<SessionCallbacks>()

    /** Active sessions, each with its view. */
    val active = LinkedHashMap<MapView, SessionCallbacks>()

    var itemManager: LayerMapItems? = null

    override fun onMapContentChanged(content: MapContent) {
        notifyReady()
    }

    // set while the callbacks hear of a change; what they change then is not told again
    private var notifying = false

    fun notifyReady() {
        if (notifying) return
        notifying = true
        try {
            for (callbacks in ArrayList(active.values) + ArrayList(extra)) {
                callbacks.onSessionReady()
            }
        } finally {
            notifying = false
        }
    }
}

private val sessions: MutableMap<MapContent, ViewSessions> = Collections.synchronizedMap(WeakHashMap())

private fun MapContent.session(): ViewSessions = synchronized(sessions) { sessions.getOrPut(this) { ViewSessions(this) } }

/** A new content for a map view of its own, apart from the main map. */
fun AppContext.createMapContent(): MapContent = MapContent().also { MapResources.register(it) }

/**
 * Starts the session of [view] showing this content: the content takes the view's size, and
 * [callbacks] hear that it is ready now and on each later change.
 */
fun MapContent.attach(view: MapView, callbacks: SessionCallbacks) {
    val session = session()
    session.views[view] = callbacks
    session.active[view] = callbacks
    addListener(session)
    if (view.width > 0 && view.height > 0) {
        setViewSize(view.width, view.height)
    }
    callbacks.onMapLoaded()
    session.notifyReady()
}

/** Pauses the session of [view]: its [callbacks] hear of no more changes until it is attached again. */
fun MapContent.deactivate(view: MapView, callbacks: SessionCallbacks) {
    val session = session()
    session.active.remove(view)
    if (session.active.isEmpty()) {
        removeListener(session)
    }
}

/**
 * The screen of [view] was stopped: the view keeps the content, its session waits to be started
 * again (a later [attach]) with [callbacks].
 */
fun MapContent.attachToNew(view: MapView, callbacks: SessionCallbacks) {
    val session = session()
    session.views[view] = callbacks
    session.active.remove(view)
}

/** Ends the session of [view]: the view no longer shows the content. */
fun MapContent.detach(view: MapView) {
    val session = session()
    session.active.remove(view)
    session.views.remove(view)?.onMapUnloaded()
    if (session.active.isEmpty()) {
        removeListener(session)
    }
}

/** Callbacks that hear when this content is ready, whichever view shows it. */
fun MapContent.addSessionCallbacks(callbacks: SessionCallbacks) {
    session().extra.add(callbacks)
}

/** The content is no longer used: its sessions end and what it holds is dropped. */
fun MapContent.onDestroy() {
    val session = synchronized(sessions) { sessions.remove(this) }
    session?.let {
        removeListener(it)
        it.views.values.forEach { callbacks -> callbacks.onMapUnloaded() }
    }
    MapResources.unregister(this)
    release()
}

/** Items drawn over this content come from [items]. */
fun MapContent.setItemManager(items: LayerMapItems) {
    session().itemManager = items
}

/** The content is to be drawn again; its sessions hear that it is ready. */
fun MapContent.requestRefresh() {
    notifyChanged()
}

/**
 * Draws [layer] (e.g. one feature's geometry, [ItemsPainter]) over this content, among the items
 * of its item manager.
 */
fun MapContent.addLayer(layer: MapItemLayer) {
    getItemManager().addLayer("MAP_ITEM_LAYER_" + System.identityHashCode(layer), layer)
    notifyChanged()
}

/**
 * Map contents made for map views apart from the main map ([AppContext.createMapContent]); what
 * they hold is released when the screen that showed them ends.
 */
object MapResources {

    private val contents: MutableSet<MapContent> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    fun register(content: MapContent) {
        contents.add(content)
    }

    fun unregister(content: MapContent) {
        contents.remove(content)
    }

    /** Drops the cached drawing of each content still made. */
    fun release() {
        val copy = synchronized(contents) { ArrayList(contents) }
        copy.forEach { it.clearCache() }
    }
}
