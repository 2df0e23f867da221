/*
 * Stand-in for the engine beneath the renderer of version 3 vector maps (o.TileRenderer,
 * o.DefaultThemeRenderer, o.ThemedTileRenderer): the map database that draws a map file's tiles with a render theme
 * (MapFile and its render job), what one tile is drawn with (LayoutConfig, ThemeParams,
 * RenderOptions, RenderParams, RenderListener), the engine's own theme (RenderThemeFactory), the
 * map's keys, country and options its file loader takes, and its tile cache switch. That engine
 * exists nowhere in this source. This database keeps the opened map file's loader (its header) and
 * draws nothing: a job's tile has no bitmap, so every tile is left to the map's empty tile, and no
 * other map is taken in.
 */
package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import java.io.File
import org.mapsforge.map.rendertheme.XmlRenderTheme as RenderTheme
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture as ThemeVersion
import stubs.render.BuiltInThemes

class MapFile(private val tileSize: Int, theme: RenderTheme, version: ThemeVersion?) {

    private var loader: VectorFileLoader? = null

    /** Draws from the map of [loader]. */
    fun open(loader: VectorFileLoader) {
        this.loader = loader
    }

    /** Size of the tiles in px, as the map's header gives it. */
    fun tileSize(): Int = tileSize

    fun close() {
        loader?.close()
        loader = null
    }

    /** File of the main map. */
    fun path(): File? = loader?.info()?.mapFile

    /** Adds the maps of [loaders]: none can be drawn, so none is added. */
    fun add(loaders: List<VectorFileLoader>): Boolean = false

    /** Adds the map [file]: none can be drawn, so none is added. */
    fun read(file: File): Boolean = false

    /** A job that draws one tile with [params] at [scale]: it draws nothing. */
    fun prepareRender(params: RenderParams, scale: Double, listener: RenderListener): RenderJob = RenderJob()

    /** A job that draws one tile with [params] into [bitmap]: it draws nothing. */
    fun prepareRender(params: RenderParams, bitmap: Bitmap?, listener: RenderListener): RenderJob = RenderJob()

    class RenderJob {
        fun render() {}

        /** The drawn tile: none. */
        fun bitmap(): Bitmap? = null

        fun isValid(): Boolean = false

        fun needsRefresh(): Boolean = false
    }
}

/** A tile's place: its column, row and zoom relative to the renderer's base zoom. */
class LayoutConfig(x: Int, y: Int, zoom: Byte)

/** The theme a tile is drawn with, and its loaded version. */
class ThemeParams(theme: RenderTheme, version: ThemeVersion?)

class RenderOptions(labels: Boolean, debug: Boolean, cache: Boolean)

class RenderParams(layout: LayoutConfig, theme: ThemeParams, options: RenderOptions)

/** What the engine reports while it draws a tile. */
interface RenderListener {
    fun onCanvasReady(canvas: Canvas, i: Int, j: Int)

    fun onPathDrawn(canvas: Canvas, path: Path, i: Int, j: Int)

    fun onTileRendered(bitmap: Bitmap)

    fun isDebug(): Boolean

    fun useAlpha(): Boolean

    fun shouldSkip(i: Int, j: Int): Boolean
}

/** The engine's own theme (for the world map): not in this build, reading it fails. */
object RenderThemeFactory {
    fun create(): RenderTheme = BuiltInThemes.Custom("default")
}

/** Keys of a Dradenia map for the engine: none. */
class MapKeys private constructor() {
    companion object {
        fun create(map: MapFileV3): MapKeys? = null
    }
}

/** The loaded version of the engine's own theme: none is loaded. */
fun LocalThemeManager.currentVersion(): ThemeVersion? = null

/** Country the map's keys belong to: none. */
fun MapFileV3.countryInfo(): CountryInfo? = null

fun CountryInfo.isoCode(): String = cca2

/** Options of the map file for the engine: none. */
fun MapFileV3.fileOptions(): Any? = null

/** The engine reads no keys, country or options. */
fun VectorFileLoader.setMapKeys(keys: MapKeys?) {}

fun VectorFileLoader.setCountryInfo(isoCode: String) {}

fun VectorFileLoader.setFileOptions(options: Any?) {}

/** The engine's tile cache, reached through the app's cache manager. */
val TileCacheManager.instance: TileCacheManager
    get() = this

/** Switches the engine's tile cache: it caches nothing. */
fun TileCacheManager.setEnabled(enabled: Boolean) {}

/** The renderers of version 3 maps as one, as the theme managers reach them. */
val TileRenderer.Companion.instance: TileRenderer.Companion
    get() = this

/** The theme changed: the engine drops the tiles drawn with the old one. It keeps none. */
fun TileRenderer.Companion.refresh() {}

/** The engine drops what it keeps of the theme in use. It keeps nothing. */
fun TileRenderer.Companion.reset() {}
