package o

import android.graphics.drawable.Drawable

/**
 * Target that shows an image.
 */
fun interface ImageTarget {

    /** Show the image. */
    fun setImage(image: Drawable?)
}

/**
 * Applies images to their targets.
 */
object ImageApplier {

    /** Show the image in the target. */
    fun applyImage(target: ImageTarget, image: Drawable?) {
        target.setImage(image)
    }
}
