/*
 * Builds geocache marker bitmaps: a base icon chosen by status, or by type number when BASIC, with
 * the type icon composed onto status icons and one overlay stacked per flag. Every image comes
 * through loadBitmap, which caches by name and resource id and tries a PNG under
 * Dimensions.basePath before the app resource. Terrain and difficulty icons use the same loader,
 * with ratings rounded to steps of five in the name.
 */
package o

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import com.dradenia.locus.core.R
import app.Logger4

/**
 * Factory for geocache marker icons.
 */
object MarkerIcons {

    /**
     * Generate [Bitmap] for [CacheMarker] object.
     */
    fun markerBitmap(marker: CacheMarker): Bitmap? {
        // loadBitmap never returns null, so typeInfo is null only for a BASIC marker whose number
        // has no case in typeBitmap, such as 99.
        val typeInfo = when (marker.status) {
            MarkerStatus.BASIC -> {
                typeBitmap(marker.number)
            }

            MarkerStatus.FOUND -> {
                loadBitmap("special_found", R.drawable.gc_type_found)
            }

            MarkerStatus.NOT_FOUND -> {
                loadBitmap("special_not_found", R.drawable.gc_type_not_found)
            }

            MarkerStatus.OWN -> {
                loadBitmap("special_own", R.drawable.gc_type_own)
            }
        }

        // check for icon
        val baseBitmap = typeInfo ?: run {
            val logger = LogCategory.default
            // The warning is written only when the default log category lets WARN through.
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null),
                        "getAsBitmap(), icon invalid for '" + marker.encode() + "'")
            }
            return null
        }

        // add type icon
        var markerBitmap = baseBitmap
        if (marker.status != MarkerStatus.BASIC) {
            // For FOUND, NOT_FOUND and OWN, the type icon is composed with the status icon,
            // unscaled and uncentered; an unknown type leaves the status icon alone.
            typeBitmap(marker.number)?.let { icon ->
                markerBitmap = BitmapComposer(icon) {
                    setScaled(false)
                    setCentered(false)
                }.compose(baseBitmap, OverlayAnchor.DEFAULT)
            }
        }

        // Each flag wraps the current image in a new one, in the order disabled, computed,
        // archived, premium, so later overlays draw above earlier ones.
        if (marker.disabled) {
            markerBitmap = overlay(markerBitmap, disabledBitmap(), false)
        }

        if (marker.computed) {
            markerBitmap = overlay(markerBitmap, computedBitmap(), false)
        }

        if (marker.archived) {
            // Archived reuses the disabled overlay but first greys everything drawn so far,
            // including any disabled or computed overlay.
            markerBitmap = overlay(markerBitmap, disabledBitmap(), true)
        }
        if (marker.premium) {
            markerBitmap = overlay(markerBitmap, premiumBitmap(), false)
        }

        return markerBitmap
    }

    /**
     * Types 11 and 15 load the same icon, as do 17, 19 and 22; 18 shares their name but has its
     * own resource, while a type_groundspeak file, if present, serves all four.
     */
    fun typeBitmap(type: Int) = when (type) {
        0 -> loadBitmap("type_tradi", R.drawable.gc_type_tradi)
        1 -> loadBitmap("type_multi", R.drawable.gc_type_multi)
        2 -> loadBitmap("type_mystery", R.drawable.gc_type_uknown)
        3 -> loadBitmap("type_virtual", R.drawable.gc_type_virtual)
        4 -> loadBitmap("type_earth", R.drawable.gc_type_earth)
        5 -> loadBitmap("type_project_ape", R.drawable.gc_type_ape)
        6 -> loadBitmap("type_letterbox", R.drawable.gc_type_post)
        7 -> loadBitmap("type_wherigo", R.drawable.gc_type_where)
        8 -> loadBitmap("type_event", R.drawable.gc_type_event)
        9 -> loadBitmap("type_mega_event", R.drawable.gc_type_mega)
        10 -> loadBitmap("type_cache_in_trash_out", R.drawable.gc_type_trash)
        11 -> loadBitmap("type_gps_adventure", R.drawable.gc_type_gps)
        12 -> loadBitmap("type_webcam", R.drawable.gc_type_webcam)
        13 -> loadBitmap("type_locationless", R.drawable.gc_type_loc)
        14 -> loadBitmap("type_benchmark", R.drawable.gc_type_benchmark)
        15 -> loadBitmap("type_gps_adventure", R.drawable.gc_type_gps)
        16 -> loadBitmap("type_waymark", R.drawable.gc_type_waymark)
        17 -> loadBitmap("type_groundspeak", R.drawable.gc_type_groundspeak)
        18 -> loadBitmap("type_groundspeak", R.drawable.gc_type_cce)
        19 -> loadBitmap("type_groundspeak", R.drawable.gc_type_groundspeak)
        20 -> loadBitmap("type_giga_event", R.drawable.gc_type_giga)
        21 -> loadBitmap("type_lab", R.drawable.gc_type_lab)
        22 -> loadBitmap("type_groundspeak", R.drawable.gc_type_groundspeak)
        else -> null
    }

    private fun premiumBitmap(): Bitmap =
        loadBitmap("special_pm", R.drawable.gc_type_premium_only)

    private fun computedBitmap(): Bitmap =
        loadBitmap("special_computed", R.drawable.gc_type_computed)

    private fun disabledBitmap(): Bitmap =
        loadBitmap("special_disabled", R.drawable.gc_type_disabled)

    /**
     * Terrain bitmap for value [value].
     */
    fun terrainBitmap(value: Float): Bitmap = loadBitmap("terr_" + sizeFor(value), 0)

    /**
     * Difficulty bitmap for value [value].
     */
    fun difficultyBitmap(value: Float): Bitmap = loadBitmap("diff_" + sizeFor(value), 0)

    /**
     * Results are cached by name together with resId. Lookup order is cache,
     * then file, then resource, then empty image. The empty image is cached too, so a missing name
     * is not searched again, and null is never returned.
     */
    fun loadBitmap(name: String, resId: Int): Bitmap {
        // Because the key pairs name and resource id, types 17 and 18 get separate cache entries
        // despite sharing a name.
        val key = "$name#$resId"
        // check cached bitmap
        BitmapCache.get(key)?.let {
            return it
        }

        // try to load bitmap from file
        fileBitmap(name)?.let {
            BitmapCache.put(key, it)
            return it
        }

        // try to load bitmap from application resources
        if (resId != 0) {
            // A resId of 0, as terrain and difficulty use, skips this step, so without a file they
            // get the empty image.
            ImageResources.load(resId)?.let {
                BitmapCache.put(key, it)
                return it
            }
        }

        // fallback
        BitmapCache.put(key, ImageResources.emptyImage)
        return ImageResources.emptyImage
    }

    private fun fileBitmap(name: String): Bitmap? {
        // With no base path text or an empty name, loadBitmap goes straight to the resource.
        if (!TextHelper.hasText(Dimensions.basePath) || name.isEmpty()) {
            return null
        }

        // load bitmap from path
        val b = AttributeUtil.loadBitmap(filePath(name))
        return b?.let { BitmapUtils.scale(it, 96) }
    }

    private fun filePath(name: String): String {
        // For base path "icons" and name "diff_25" this builds "file:icons:diff_25.png".
        return StringBuilder().apply {
            append("file:")
            append(Dimensions.basePath)
            append(":")
            append(name)
            append(".png")
        }.toString()
    }

    private fun overlay(bitmap: Bitmap, topBitmap: Bitmap?, isGrey: Boolean): Bitmap {
        val rect = Matrix()
        val paint = PaintFactory.basePaint()

        // create main bitmap
        val bmOverlay = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        // The new ARGB_8888 bitmap takes the base bitmap's size, and the overlay is drawn at 0,0
        // with that same width and height.
        val canvas = Canvas(bmOverlay)

        // draw origin bitmap
        if (isGrey) {
            // The identity Matrix draws the base unmoved; the grey paint sets saturation to 0,
            // removing colour.
            canvas.drawBitmap(bitmap, rect, grayPaint())
        } else {
            canvas.drawBitmap(bitmap, rect, paint)
        }

        // draw overlay
        with(CanvasRenderer()) {
            attach(canvas, true, null)
            drawBitmap(paint, rect, 0f, 0f, topBitmap, bitmap.width, bitmap.height)
        }
        return bmOverlay
    }

    private fun grayPaint(): Paint {
        val greyPaint = Paint()
        val cm = ColorMatrix()
        cm.setSaturation(0f)
        val f = ColorMatrixColorFilter(cm)
        greyPaint.colorFilter = f
        return greyPaint
    }

    /**
     * Convert float [value] to steps of five.
     */
    private fun sizeFor(value: Float): Int {
        // Doubled, nudged up by 0.49, truncated, then multiplied by 5: 2.5 gives 5.49, so 25; 1.74
        // gives 3.97, so 15.
        val res = value * 2f + 0.49f
        return res.toInt() * 5
    }

}
