/*
 * Turns a tile image request into tile content by drawing it from an opened vector map file. The
 * constructor opens the file through loadFile and, only on success, wraps it in a MapFile built
 * with the file header's tile size and the given theme and version. A failed open leaves mapFile
 * null, so later tiles come back without a bitmap. Subclasses supply prepareTileRenderer, which
 * builds the render job that renderTile runs and reads. The companion registers, once, the
 * platform services with StringParser that supply bitmaps, screen scaling, theme versions, image
 * decoding, context and logging.
 */
package o

import android.content.Context
import android.graphics.Bitmap
import java.io.IOException
import java.io.InputStream
import javax.xml.parsers.ParserConfigurationException
import org.xml.sax.SAXException
import app.Logger4
import o.VectorFileLoader as FileLoader
import org.mapsforge.map.rendertheme.XmlRenderTheme as RenderTheme
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu as ThemeEntry
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture as ThemeVersion
import stubs.render.ThemeVersionLoader as ThemeVersions

abstract class TileRenderer(file: MapFileV3, theme: RenderTheme, themeVersion: ThemeVersion?) : TileSizeBase() {
    var mapFile: MapFile? = null
        private set

    init {
        TileCacheManager.instance.setEnabled(true)
        val loader = loadFile(file)
        if (loader == null) {
            run {
                val lastTime = LogCategory.default
                if (lastTime.minPriority.priority <= LogLevel.WARN.priority) {
                    val msg = LogFormatter.format(lastTime, null)
                    Logger4.w(null, msg, "init(), problem with opening map database: " + file.filePath())
                }
            }
        } else {
            // The tile size comes from the opened file's header, so tileSize reports what the
            // database was built with.
            val dbTileSize = loader.header().tileSize
            val renderer = MapFile(dbTileSize, theme, themeVersion)
            renderer.open(loader)
            mapFile = renderer
        }
    }

    override fun tileSize(): Int {
        // Falls back to the base size, which is 0 from TileSizeBase unless overridden, while no
        // map is open.
        return mapFile?.tileSize() ?: super.tileSize()
    }

    @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
    open fun renderTile(request: TileImageRequest): TileContent {
        // A renderer that is not ready returns content for the tile without a bitmap, not the
        // empty tile returned further down.
        if (!isReady()) {
            run {
                val lastTime = LogCategory.default
                if (lastTime.minPriority.priority <= LogLevel.WARN.priority) {
                    val msg = LogFormatter.format(lastTime, null)
                    Logger4.w(null, msg, "renderTile($" + request + "), theme not yet ready")
                }
            }
            return TileContent.create(request.tile)
        }
        // Zoom is stored relative to BASE_ZOOM: a request at zoom 14 yields a layout zoom of 6,
        // narrowed to a byte.
        val layout = LayoutConfig(request.x(), request.y(), (request.zoom() - BASE_ZOOM).toByte())
        val map = mapFile
        var bitmap: Bitmap? = null
        var stale = false
        if (map != null) {
            val job = prepareTileRenderer(map, layout, request)
            if (job != null) {
                job.render()
                bitmap = job.bitmap()
                // A bitmap from a job that reports itself invalid is dropped, so the tile is
                // returned empty.
                if (bitmap != null && !job.isValid()) {
                    bitmap = null
                }
                // Read from the job even when its bitmap was dropped; it only takes effect when a
                // bitmap is kept.
                stale = job.needsRefresh()
            } else {
                run {
                    val lastTime = LogCategory.default
                    if (lastTime.minPriority.priority <= LogLevel.WARN.priority) {
                        val msg = LogFormatter.format(lastTime, null)
                        Logger4.w(null, msg, "renderTile(), 'prepareTileRenderer' failed")
                    }
                }
            }
        } else {
            run {
                val lastTime = LogCategory.default
                if (lastTime.minPriority.priority <= LogLevel.WARN.priority) {
                    val msg = LogFormatter.format(lastTime, null)
                    Logger4.w(null, msg, "renderTile(), 'dbRendererV3' is null")
                }
            }
        }

        // Covers a missing map, a failed prepare and a dropped or absent bitmap.
        if (bitmap == null) {
            return TileContent.createEmpty(request.tile)
        }

        val tileContent = TileContent.create(request.tile, bitmap, true)
        if (stale) {
            tileContent.markStale()
        }
        return tileContent
    }

    open fun releaseMap() {
        mapFile?.close()
    }

    open fun isReady(): Boolean = true

    @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
    abstract fun prepareTileRenderer(map: MapFile, layout: LayoutConfig, request: TileImageRequest): MapFile.RenderJob?

    companion object {
        const val BASE_ZOOM = 8

        // A single shared instance; every caller of renderOptions gets this same object.
        private val defaultRenderOptions = RenderOptions(false, false, false)

        fun renderOptions(): RenderOptions = defaultRenderOptions

        // Installs the services only when StringParser has none, so an instance set earlier is
        // kept.
        fun initPlatform() {
            if (StringParser.getServices() != null) {
                return
            }
            StringParser.setServices(DefaultPlatformServices())
        }

        // Returns null for an invalid path or a failed open, logging the reason only for the
        // failed open. On success the loader gets map keys built from the file, the country ISO
        // code when the file has country info, and the file's options.
        fun loadFile(file: MapFileV3): FileLoader? {
            if (!PathUtils.isValidPath(file.filePath())) {
                return null
            }
            val loader = FileLoader()
            val result = loader.open(file.filePath())
            if (!result.isSuccess()) {
                val lastTime = LogCategory.default
                if (lastTime.minPriority.priority <= LogLevel.ERROR.priority) {
                    val msg = LogFormatter.format(lastTime, null)
                    Logger4.e(null, msg, "openMapDatabase($file), ${result.reason()}")
                }
                return null
            }
            loader.setMapKeys(MapKeys.create(file))
            val country = file.countryInfo()
            if (country != null) {
                loader.setCountryInfo(country.isoCode())
            }
            loader.setFileOptions(file.fileOptions())
            return loader
        }

        private class DefaultPlatformServices : PlatformServices {
            private var cachedScale = 0.0f

            override fun createEmptyTile(): Bitmap {
                return MapTileRenderer.getEmptyTile()
            }

            override fun ensureBitmap(bitmap: Bitmap?, width: Int, height: Int): Bitmap {
                // Reuses the given bitmap only when it is mutable and already width by height;
                // otherwise a new ARGB_8888 bitmap is made.
                return if (bitmap == null || !bitmap.isMutable() || bitmap.width != width || bitmap.height != height) Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) else bitmap
            }

            override fun densityDpi(): Int = ScreenMetrics.densityDpi()

            /**
             * Unscaled values are multiplied by the raw density. Scaled values use the density
             * snapped to a step: above 1 and below 2 gives 1, above 2 up to 3 gives 2, above 3 and
             * below 4 gives 4, and any other density is used as is. For example, density 2.625 and
             * value 10 give 20, and density 2.0 also gives 20.
             */
            override fun scaleFactor(value: Float, scaled: Boolean): Float {
                val screenScaleFactor = ScreenMetrics.density()
                if (!scaled) {
                    return screenScaleFactor * value
                }
                if (this.cachedScale == 0.0f || this.cachedScale != screenScaleFactor) {
                    this.cachedScale = screenScaleFactor
                    if (screenScaleFactor > 1.0f && screenScaleFactor < 2.0f) {
                        this.cachedScale = 1.0f
                    } else if (screenScaleFactor > 2.0f && screenScaleFactor <= 3.0f) {
                        this.cachedScale = 2.0f
                    } else if (screenScaleFactor > 3.0f && screenScaleFactor < 4.0f) {
                        this.cachedScale = 4.0f
                    }
                }
                return this.cachedScale * value
            }

            @Throws(IOException::class, ParserConfigurationException::class, SAXException::class)
            override fun loadThemeVersion(theme: RenderTheme): ThemeVersion? {
                // The default theme gets its version loaded through ThemeVersions with readOp as
                // the callback. Any other theme uses the version already held by the theme
                // manager, which may be null.
                if (theme == DefaultThemeRenderer.defaultTheme()) {
                    return ThemeVersions.load(theme) { readOp(it) }
                }
                return PrefsRegistry.instance.themeManager().themeVersion
            }

            private fun readOp(op: ThemeEntry): Set<*>? {
                return null
            }

            override fun decodeBitmap(inputStream: InputStream, offsetY: Float, scale: Float, offsetX: Float, quality: Int): Bitmap? {
                val load = ImageDecorator.fromStream(inputStream) {
                    it.scale = scale
                    it.startX = offsetX
                    it.startY = offsetY
                    it.mode = quality
                }
                return ImageDecoder.decode(load)
            }

            override fun context(): Context {
                return ContextHolder.instance.appContext()
            }

            override fun logDebug(tag: String, message: String) {
                // Each log method checks the default category's minimum priority first, so
                // messages below it are never formatted.
                val lastTime = LogCategory.default
                if (lastTime.minPriority.priority <= LogLevel.DEBUG.priority) {
                    val msg = LogFormatter.format(lastTime, tag)
                    Logger4.d(null, msg, message)
                }
            }

            override fun logWarn(tag: String, message: String) {
                val lastTime = LogCategory.default
                if (lastTime.minPriority.priority <= LogLevel.WARN.priority) {
                    val msg = LogFormatter.format(lastTime, tag)
                    Logger4.w(null, msg, message)
                }
            }

            override fun logError(tag: String, message: String, error: Exception) {
                val lastTime = LogCategory.default
                if (lastTime.minPriority.priority <= LogLevel.ERROR.priority) {
                    val msg = LogFormatter.format(lastTime, tag)
                    Logger4.e(error, msg, message)
                }
            }
        }
    }
}
