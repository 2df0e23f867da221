// Stand-in for the engine that draws the app's vector pictures (SvgLoader and SvgPicture, with
// the svg/*.svg assets they read, such as the sky plot's svg/var_skyplot.svg): neither the engine
// nor the assets are in this source. A picture is made but loads as nothing (null), so no overlay
// is drawn; a bitmap rendered from it (the compass page's dial) is an empty one of the size its
// callback sets. Also the SVG images that the bitmap loader (app/BitmapLoader.kt) reads of the
// web (SvgImage, SvgRenderer): none is read, so such an image loads as none.
package o

/** A vector picture to load from the app's assets, sized by its callback before it is drawn. */
class SvgPicture private constructor(val path: String, private val onSize: (SvgPicture) -> Unit) {

    var width = 0
    var height = 0

    /** Lets the picture's callback set its size. */
    fun size() = onSize(this)

    companion object {
        fun create(path: String, onSize: (SvgPicture) -> Unit): SvgPicture = SvgPicture(path, onSize)
    }
}

/** Loader of vector pictures: no engine, so nothing is loaded. */
class SvgLoader private constructor() {

    /** The drawable of [picture]: always null here. */
    fun load(picture: SvgPicture): android.graphics.drawable.Drawable? = null

    /**
     * The bitmap of [picture], sized by its callback (at least 1 x 1 pixel): without the engine
     * and its assets it stays empty (transparent).
     */
    fun render(picture: SvgPicture): android.graphics.Bitmap {
        picture.size()
        return android.graphics.Bitmap.createBitmap(picture.width.coerceAtLeast(1),
            picture.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888)
    }

    companion object {
        @JvmField
        val instance = SvgLoader()
    }
}

/**
 * An SVG image read from a stream (the form the bitmap loader, app/BitmapLoader.kt, reads images
 * of the web with): no engine, so none is read.
 */
class SvgImage private constructor() {

    /** Size (px) the image is drawn at. */
    fun setSize(size: Float) {}

    companion object {
        /** The SVG image of [stream], set up by [setup]: always null here. */
        fun decode(stream: java.io.InputStream, setup: (SvgImage) -> Unit): SvgImage? = null
    }
}

/** Draws an [SvgImage] on a bitmap: no engine, so nothing is drawn (null). */
object SvgRenderer {
    fun render(svg: SvgImage?): android.graphics.Bitmap? = null
}
