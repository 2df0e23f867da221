package o

import android.graphics.drawable.Drawable

/**
 * Icons of the online maps: an image file named by the map's definition, shipped in the
 * application's assets under "maps/".
 */
object MapIcons {

    // colours of grouped items on a map (the store's map page)
    private val colors = intArrayOf(0xFFE53935.toInt(), 0xFF1E88E5.toInt(), 0xFF43A047.toInt(),
            0xFFFB8C00.toInt(), 0xFF8E24AA.toInt(), 0xFF00897B.toInt())

    /** Number of the colours of [getColor]. */
    val colorsCount: Int get() = colors.size

    /** Colour [index] of the grouped items' colours. */
    fun getColor(index: Int): Int = colors[Math.floorMod(index, colors.size)]

    /** A copy of [bitmap] tinted with [color]. */
    fun tintBitmap(bitmap: android.graphics.Bitmap, color: Int): android.graphics.Bitmap {
        val result = bitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, true)
        android.graphics.Canvas(result).drawBitmap(bitmap, 0f, 0f, android.graphics.Paint().apply {
            colorFilter = android.graphics.PorterDuffColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN)
        })
        return result
    }

    /**
     * @return the icon of the image [name], `null` if there is no such image
     */
    @JvmStatic
    fun load(name: String?): Drawable? {
        if (name.isNullOrEmpty()) {
            return null
        }
        return try {
            ResourceUtils.context.assets.open("maps/$name").use { Drawable.createFromStream(it, name) }
        } catch (e: java.io.IOException) {
            null
        }
    }

    // Icons of the location on the map, drawn once into bitmaps.
    private val locationIcons = HashMap<Int, android.graphics.Bitmap>()

    private fun locationIcon(resId: Int): android.graphics.Bitmap = synchronized(locationIcons) {
        locationIcons.getOrPut(resId) {
            val drawable = ResourceUtils.getDrawable(resId)!!
            val bitmap = android.graphics.Bitmap.createBitmap(
                drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1),
                android.graphics.Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, bitmap.width, bitmap.height)
            drawable.draw(android.graphics.Canvas(bitmap))
            bitmap
        }
    }

    /** The view cone of the location, turned to where the device points. */
    @JvmStatic
    fun arrowBase(): android.graphics.Bitmap = locationIcon(com.dradenia.locus.core.R.drawable.ic_location_view)

    /** The location of a fix while it stands still. */
    @JvmStatic
    fun arrowEnd(): android.graphics.Bitmap = locationIcon(com.dradenia.locus.core.R.drawable.ic_location_gps)

    /** The location of a fix while it moves, turned to its course. */
    @JvmStatic
    fun arrowMid(): android.graphics.Bitmap = locationIcon(com.dradenia.locus.core.R.drawable.ic_location_move)

    /** A location that is no fresh fix (the last known one). */
    @JvmStatic
    fun arrowStart(): android.graphics.Bitmap = locationIcon(com.dradenia.locus.core.R.drawable.ic_location_network)

    /** The cross at the map's center. */
    @JvmStatic
    fun arrowFull(): android.graphics.Bitmap = locationIcon(com.dradenia.locus.core.R.drawable.ic_location_cross)
}
