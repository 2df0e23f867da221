package o

import android.graphics.drawable.Drawable

/**
 * Icons of the online maps: an image file named by the map's definition, shipped in the
 * application's assets under "maps/".
 */
object MapIcons {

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
}
