/*
 * Draws terrain shading into a map tile's bitmap through one cached shading layer. shadeTile only
 * acts on tiles whose bitmap is ready and whose zoom matches the host layer. shadeTileSeparate
 * then marks the tile pending, checks the scale and wraps the bitmap in a Canvas. obtainLayer,
 * guarded by this object's lock, reuses cachedLayer only while it still fits the current shading
 * type, blending flag and zoom and size; otherwise it builds and initializes a new one. clear and
 * invalidate drop the cache, so the next tile creates a layer from the current settings.
 */
package o

import android.graphics.Canvas
import app.Logger4
import common.AppHolder

object ShaderHolder {

    private var cachedLayer: ShadedTileLayer? = null

    fun shadeTile(hostLayer: MapLayer, request: TileImageRequest, content: TileContent) {
        // Cheap checks on the tile come first, so settings are read only for tiles that can be
        // shaded.
        if (!needsShading(content)) return
        if (!AppHolder.shadingSettings().isLayerEnabled(hostLayer)) return
        // On a zoom mismatch the tile is left unshaded and only a warning is logged.
        if (hostLayer.zoomLevel() != request.zoomLevel()) {
            val category = LogCategory.default
            // The priority test skips building the message string when warnings are filtered out.
            if (category.minPriority.priority <= LogLevel.WARN.priority) {
                val tag = LogFormatter.format(category, null)
                val message = "shadeTile(), zooms do not match: " + hostLayer.zoomLevel() + ", " + request.zoomLevel()
                Logger4.w(null, tag, message)
            }
        } else {
            shadeTileSeparate(hostLayer, request, content)
        }
    }

    /** Same as [shadeTile]. */
    fun process(hostLayer: MapLayer, request: TileImageRequest, content: TileContent) = shadeTile(hostLayer, request, content)

    /**
     * Returns true only for a tile that is not yet rendered and has a bitmap that is present, not
     * blank and mutable; a Canvas can draw only into a mutable bitmap.
     */
    private fun needsShading(content: TileContent): Boolean {
        val bmp = content.bitmap()
        return !content.isRendered() && bmp != null &&
                !MapTileRenderer.isBlank(bmp) && bmp.isMutable
    }

    private fun shadeTileSeparate(hostLayer: MapLayer, request: TileImageRequest, content: TileContent) {
        // The pending flag is set before the scale check, so a tile that returns early stays
        // marked pending.
        content.setPending(true)
        if (!isScaleSufficient(request.scale())) {
            val category = LogCategory.default
            if (category.minPriority.priority <= LogLevel.DEBUG.priority) {
                val tag = LogFormatter.format(category, null)
                val message = "shadeTileSeparate(" + hostLayer + ", " + request + ", " + content +
                        "), scale too low: " + request.scale() + " vs 182.04449065415247"
                Logger4.d(null, tag, message)
            }
            return
        }
        // The bitmap is non-null here because shadeTile reaches this method only after
        // needsShading; the canvas size becomes the layer's tile size.
        val canvas = Canvas(content.bitmap()!!)
        val layer = obtainLayer(
            request.zoom(),
            canvas.width,
            canvas.height,
            AppHolder.mapSettings().autoSwitch(),
        )
        layer.drawTile(canvas, request)
    }

    fun obtainLayer(zoomSql: Int, tileSizeX: Int, tileSizeY: Int, autoSwitch: Boolean): ShadedTileLayer {
        synchronized(this) {
            var current = cachedLayer
            if (current != null) {
                // A cached layer survives only if its class matches the configured shading type.
                when (AppHolder.shadingSettings().shadingType) {
                    ShadingMapSettings.ShadingType.HILL_SHADING -> if (current !is HillShadeLayer) current = null
                    ShadingMapSettings.ShadingType.SLOPE -> if (current !is SlopeShader) current = null
                    ShadingMapSettings.ShadingType.COLORING -> if (current !is PaletteTileLayer) current = null
                    ShadingMapSettings.ShadingType.ASPECT -> if (current !is AspectShadingLayer) current = null
                }
            }
            // The cached layer's isBlended() must equal autoSwitch; a null current also lands here
            // and stays null.
            if (current?.isBlended() != autoSwitch) current = null
            // prepare returning true means the layer can be reused for this zoom and tile size;
            // false drops it.
            if (current?.prepare(zoomSql, tileSizeX, tileSizeY) == true) {
                // reuse
            } else {
                current = null
            }
            if (current == null) {
                val available = when (AppHolder.shadingSettings().shadingType) {
                    ShadingMapSettings.ShadingType.HILL_SHADING -> HillShadeLayer(zoomSql, tileSizeX, tileSizeY, autoSwitch)
                    ShadingMapSettings.ShadingType.SLOPE -> SlopeShader(zoomSql, tileSizeX, tileSizeY)
                    ShadingMapSettings.ShadingType.COLORING -> PaletteTileLayer(
                        zoomSql, tileSizeX, tileSizeY,
                        AppHolder.shadingSettings().colorPalette,
                    )
                    ShadingMapSettings.ShadingType.ASPECT -> AspectShadingLayer(zoomSql, tileSizeX, tileSizeY)
                }
                // initialize runs inside the lock, so no caller receives the layer before it is
                // set up.
                available.initialize()
                cachedLayer = available
            }
            // cachedLayer is non-null here because it either held the reused layer or was just
            // assigned.
            return cachedLayer!!
        }
    }

    /** Drop the cached layer, so the next tile gets a layer of the current settings. */
    fun invalidate() = clear()

    /**
     * Only the reference is dropped; the next obtainLayer call builds a fresh layer.
     */
    fun clear() {
        synchronized(this) {
            if (cachedLayer != null) {
                cachedLayer = null
            }
        }
    }

    /**
     * The comparison is strict, so a scale equal to the threshold counts as too low.
     */
    fun isScaleSufficient(scale: Double): Boolean = scale > 182.04449065415247
}
