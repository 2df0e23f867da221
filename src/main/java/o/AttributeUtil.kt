package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.Logger4
import java.io.File

/**
 * Icons of the data: bitmaps by their icon path.
 */
object AttributeUtil {

    /** Icon (an asset) of the category of invisible points. */
    const val ICON_INVISIBLE = "z-invisible.png"

    /**
     * Bitmap of the icon at [path]: "flag:NAME" is the country flag NAME in the assets
     * (world/flags/), an absolute path a file on the device, any other path an asset. `null` when
     * the path is empty or the image can't be read.
     */
    @JvmStatic
    fun loadBitmap(path: String?): Bitmap? {
        if (path.isNullOrEmpty()) {
            return null
        }
        return try {
            when {
                path.startsWith("flag:") -> AppContext.get().assets.open("world/flags/" + path.substring(5))
                    .use { BitmapFactory.decodeStream(it) }
                path.startsWith("/") -> if (File(path).isFile) BitmapFactory.decodeFile(path) else null
                else -> AppContext.get().assets.open(path).use { BitmapFactory.decodeStream(it) }
            }
        } catch (e: Exception) {
            Logger4.w(e, "AttributeUtil", "loadBitmap($path)")
            null
        }
    }

    /** [icon] when it names an icon that can be read, else `null`. */
    fun validIcon(icon: String?): String? = icon?.takeIf { loadBitmap(it) != null }

    /** Icon path of the point [entry] (its style's icon), `null` when it has none. */
    @JvmStatic
    fun iconName(entry: Track): String? = entry.style?.iconUrl

    /**
     * Name [GeoDataStyleFactory] loads the icon [name] by: one of the app's own icons ([appIcon]) by its
     * name, any other icon only when [name] is a path or address outside the app; `null` otherwise.
     */
    @JvmStatic
    fun resolveIcon(name: String?, appIcon: Boolean): String? = when {
        name.isNullOrEmpty() -> null
        appIcon || IconPaths.isExternal(name) -> name
        else -> null
    }
}
