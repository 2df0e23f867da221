package o

import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * Setting a picture into an image view with its scale type and size ([ImageLoader]).
 */
object ImageViewUtils {

    /**
     * Show [drawable] in [view]; [scaleType] is applied when set, [targetSize] (px) sizes the view
     * when above 0.
     */
    @JvmStatic
    fun setImageDrawable(view: ImageView, drawable: Drawable?, scaleType: ImageView.ScaleType?, targetSize: Int) {
        prepare(view, scaleType, targetSize)
        view.setImageDrawable(drawable)
    }

    /** Same as [setImageDrawable] for a drawable resource [resId]. */
    @JvmStatic
    fun setImageResource(view: ImageView, resId: Int, scaleType: ImageView.ScaleType?, targetSize: Int) {
        prepare(view, scaleType, targetSize)
        view.setImageResource(resId)
    }

    private fun prepare(view: ImageView, scaleType: ImageView.ScaleType?, targetSize: Int) {
        if (scaleType != null) {
            view.scaleType = scaleType
        }
        val params = view.layoutParams
        if (targetSize > 0 && params != null) {
            params.width = targetSize
            params.height = targetSize
            view.layoutParams = params
        }
    }
}
