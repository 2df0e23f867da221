/*
 * Turns a theme's point-of-interest symbol callbacks into map markers held in tracks. bind stores
 * the zoom state, resets the track selection and, when the theme has tags, replays the zoom
 * state's tags through the renderer callback. Each symbol image is scaled to its bounds, padded
 * and outlined, then cached per original image until the level changes.
 */
package o

import android.graphics.Bitmap
import android.graphics.Paint
import java.util.HashMap
import app.Logger4

/**
 * A [TrackLayer] for POIs.
 *
 * POIs are rendered with markers on the map (not bitmaps on the canvas)
 * created from the POI symbol bitmaps.
 */
class PoiLayer(
    val theme: ThemeVersion
) : TrackLayer() {

    /**
     * Set by bind; the renderer dereferences it with !!, so symbols must not be rendered before
     * the first bind.
     */
    private var zoom: ZoomState? = null

    /**
     * Index into tracks() of the track that receives markers; bind sets it to -1, which makes each
     * symbol callback create and append a fresh track.
     */
    private var selectedIndex = 0
    private var level: Int = 0
    /**
     * Maps each original symbol bitmap to its processed copy, so a repeated symbol is scaled and
     * outlined once per level.
     */
    private val bitmapCache = HashMap<Bitmap, Bitmap>() // icon original as key

    override fun setLevel(zoomLevel: Int) {
        // Only an actual level change discards the cached bitmaps; setting the same level again
        // keeps them.
        if (level != zoomLevel) {
            bitmapCache.clear()
        }
        level = zoomLevel
        super.setLevel(zoomLevel)
    }

    override fun bind(zoomState: ZoomState, contentHandler: String?) {
        selectedIndex = -1
        zoom = zoomState

        // The level is shifted down by 8 and narrowed to a byte, so level 15 is passed as 7.
        if (this.theme.hasTags()) {
            val tags = zoomState.tags().toTypedArray()
            this.theme.applyTags(renderer, tags, (level - 8).toByte())
        }
    }

    private val renderer = object : RenderCallback {
        override fun renderPointOfInterestSymbol(
                image: Bitmap?,
                scaleFactor: Float,
                index1: Int,
                centered: Boolean,
                repeated: Boolean,
                width: Int,
                height: Int
        ) {
            // Without a selected track a new one is created and added to the layer
            val activeTrack: Track =
                    if (selectedIndex == -1) {
                        // The track is appended before the image check, so a call with a null
                        // image still leaves an empty track in the layer.
                        zoom!!.newTrack()
                            .also { tracks().add(it) }
                    } else {
                        tracks()[selectedIndex]
                    }

            if (image == null) {
                return
            }

            // check the cache
            var conditionalResStyle: Bitmap? = bitmapCache[image]

            // On a cache miss only a live image is processed; for a recycled one the value stays
            // null and the marker is requested with a null bitmap.
            if (conditionalResStyle == null && !image.isRecycled) {

                // make sure the marker fits its bounds
                val calcBitmap = BitmapScaler.scale(image, width, height)

                // Padding and outline width come from a static read method found by reflection,
                // called with 2 and 1; a failure inside that call is rethrown as its cause,
                // otherwise the reflection error itself.
                val paddingSize: Float = try {
                    Class.forName("o.access\$300")
                        .getMethod("read", Float::class.javaPrimitiveType)
                        .invoke(null, 2.0f) as Float
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The padding is truncated toward zero, so a result of 4.7 adds 4.
                val paddedBitmap = calcBitmap.withPadding(paddingSize.toInt())
                val outlineWidth: Float = try {
                    Class.forName("o.access\$300")
                        .getMethod("read", Float::class.javaPrimitiveType)
                        .invoke(null, 1.0f) as Float
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                conditionalResStyle = BitmapEffects.outline(paddedBitmap, outlineWidth)
                // Keyed by the original image, not the scaled one, so later calls hit the cache
                // whatever width and height they request.
                bitmapCache[image] = conditionalResStyle
            }

            val newId = MarkerFactory.conditionalResStyle(conditionalResStyle, false)
            activeTrack.update(newId)
            // A style on the track after update counts as success: it is named, set recyclable
            // with 2, scaled by scaleFactor, and the method returns; otherwise the warning below
            // runs.
            if (activeTrack.getConditionalResStyle() != null) {
                activeTrack.getConditionalResStyle()!!.setName("LoMapsDbPoi.base")
                activeTrack.getConditionalResStyle()!!.setRecyclable(2)
                activeTrack.getConditionalResStyle()!!.requestUptimeMs()!!
                    .setMultiplier(scaleFactor)
                return
            }
            val logger = LogCategory.default
            // The warning is formatted and written only when the default category's minimum
            // priority is at or below WARN.
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(logger, null),
                    "renderPointOfInterestSymbol($image, ${scaleFactor}, ${index1}, ${centered})," +
                            " problem with creating an style", *emptyArray()
                )
            }
        }

        // Only POI symbols are rendered by this layer, all other callbacks are ignored.
        override fun drawLabel(fill: Paint, stroke: Paint, offset: Float, shape: ShapeContainer, layer: Int) {
        }

        override fun drawCircle(radius: Float, paint: Paint, layer: Int) {
        }

        override fun drawBitmap(
                bitmap: Bitmap,
                centered: Boolean,
                repeated: Boolean,
                left: Float,
                top: Float,
                right: Float,
                bottom: Float
        ) {
        }

        override fun drawRect(paint: Paint, layer: Int) {
        }

        override fun drawText(
                text: String,
                x: Float,
                y: Float,
                paintFront: Paint,
                paintBack: Paint,
                placement: TextPlacement,
                maxWidth: Int,
                rotated: Boolean
        ) {
        }

        override fun drawIcon(image: Bitmap, scale: Float, layer: Int, centered: Boolean, repeated: Boolean) {
        }


        override fun drawTextOutline(text: String, x: Float, y: Float, paintFill: Paint, paintOutline: Paint, placement: TextPlacement, maxWidth: Int, rotated: Boolean) {
        }

        override fun drawTextWithBox(text: String, x: Float, y: Float, rotated: Boolean, paintFill: Paint, paintOutline: Paint, placement: TextPlacement) {
        }

    }
}
