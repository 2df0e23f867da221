package o

/**
 * Keeps the tiles a map layer asked for: which wait for their image, which are to be loaded
 * again, and releases those no longer used. The layer's [MapLayer.loadTile] does the loading.
 */
class TileLoader2(private val mapContent: MapContent, private var zoom: Int, private val createdAt: Long) {

    private val pending = LinkedHashSet<TileImageRequest>()

    private var destroyed = false

    /** Zoom the tiles are loaded for. */
    fun setZoom(zoom: Int) {
        this.zoom = zoom
    }

    fun zoom(): Int = zoom

    /** Tiles of the current view; those without a valid image wait for it. */
    fun enqueue(tiles: List<TileImageRequest>) {
        if (destroyed) return
        synchronized(pending) {
            for (tile in tiles) {
                if (tile.content().isInvalid()) {
                    pending.add(tile)
                } else {
                    pending.remove(tile)
                }
            }
        }
    }

    /** Loads again each of the tiles that was asked to reload. */
    fun refreshAll(tiles: List<TileImageRequest>) {
        if (destroyed) return
        var changed = false
        for (tile in tiles) {
            if (tile.content().isReloading()) {
                tile.content().setShouldReload(false)
                tile.mapLayer.loadTile(tile, true)
                changed = true
            }
        }
        if (changed) {
            mapContent.redraw()
        }
    }

    /** The tile is to be loaded again. */
    fun refresh(tile: TileImageRequest) {
        tile.content().setShouldReload(true)
    }

    /** The tile is no longer used: it stops waiting and its image is dropped. */
    fun release(tile: TileImageRequest) {
        synchronized(pending) {
            pending.remove(tile)
        }
        tile.destroy()
    }

    /** Tiles still waiting for their image. */
    fun pendingCount(): Int = synchronized(pending) { pending.size }

    fun cancelAll() {
        synchronized(pending) {
            pending.clear()
        }
    }

    fun destroy() {
        cancelAll()
        destroyed = true
    }

    companion object {
        /** Size of a tile in px. */
        const val tileSize = 256

        /** Gives [tile] its loaded [content] (passed on to the layer's shaders); the map is drawn again. */
        fun store(tile: TileImageRequest, content: TileContent) {
            tile.setContent(content)
            tile.mapLayer.onTileContent(tile, content)
            tile.mapLayer.mapContent.redraw()
        }
    }
}
