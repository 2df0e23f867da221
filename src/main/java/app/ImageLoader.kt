package app

import android.graphics.drawable.Drawable
import android.widget.ImageView
import o.ScreenSize

/**
 * Default loader for images.
 */
@Suppress("WeakerAccess", "UNUSED_PARAMETER")
interface ImageLoader {

    /**
     * Holder of singleton.
     */
    companion object {
        /**
         * lazy defaults to synchronized mode, so concurrent first calls to get() still create a
         * single ImageLoaderImpl.
         */
        private val decorator = lazy { ImageLoaderImpl() }
        /**
         * Every caller shares this one instance; it is created on the first call, not when the
         * interface loads.
         */
        fun get(): ImageLoader = decorator.value
    }

    /**
     * Type that can be used to scale source.
     */
    enum class Scale {
        ORIGINAL, FIT_CROP, FIT_INSIDE
    }

    /**
     * Load image into known ImageView.
     * @param model source.
     * @param view reference for view.
     * @param placeholder placeholder logo.
     * @param width target image width.
     * @param height target image height.
     * @param scale target scaling.
     * @param crossFade whether cross fade transition is needed.
     */
    fun load(model: Any, view: ImageView, placeholder: Drawable? = null,
             width: Int = 0, height: Int = 0, scale: Scale = Scale.ORIGINAL,
             crossFade: Boolean = true)

    /**
     * Call preload of desired image path.
     */
    fun preload(path: String)

    /**
     * Load smaller preview.
     * @param model source.
     * @param view reference for view.
     * @param placeholder placeholder logo.
     * @param scale target scaling.
     */
    fun loadPreview(model: Any, view: ImageView, placeholder: Drawable? = null, scale: Scale = Scale.ORIGINAL)

    /**
     * Load thumbnail for desired model.
     * @param model source.
     * @param view reference for view.
     * @param placeholder placeholder logo.
     * @param scale target scaling.
     */
    fun loadThumbnail(model: Any, view: ImageView, placeholder: Drawable?, scale: Scale) {
        // Square target: 256 passed through ScreenSize.toPixels, with any fraction dropped by
        // toInt.
        val size = ScreenSize.toPixels(256f).toInt()
        // crossFade is left at its default of true.
        load(model, view, placeholder, size, size, scale)
    }
}
