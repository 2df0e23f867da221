/*
 * Stand-in for the app's image loading engine (the image library behind app.ImageLoader, which
 * is not in this build): it shows local images only, a drawable resource id or an image file
 * path; anything else (e.g. a web address) shows the placeholder.
 */
package app

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.widget.ImageView
import java.io.File

class ImageLoaderImpl : ImageLoader {

    override fun load(model: Any, view: ImageView, placeholder: Drawable?,
                      width: Int, height: Int, scale: ImageLoader.Scale, crossFade: Boolean) {
        when (scale) {
            ImageLoader.Scale.FIT_CROP -> view.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoader.Scale.FIT_INSIDE -> view.scaleType = ImageView.ScaleType.FIT_CENTER
            ImageLoader.Scale.ORIGINAL -> {}
        }
        val file = (model as? File) ?: (model as? String)?.let { File(it) }
        when {
            model is Int -> view.setImageResource(model)
            file != null && file.isFile -> view.setImageBitmap(BitmapFactory.decodeFile(file.path))
            else -> view.setImageDrawable(placeholder)
        }
    }

    override fun preload(path: String) {
    }

    override fun loadPreview(model: Any, view: ImageView, placeholder: Drawable?, scale: ImageLoader.Scale) {
        load(model, view, placeholder, 0, 0, scale, true)
    }
}
