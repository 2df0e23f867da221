package o

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.dradenia.locus.core.R

/**
 * Icon grids of the icon chooser, one per icon source; each item's tag is what a pick hands on:
 * the icon's name, or the [java.util.zip.ZipEntry] of an icon pack's icon.
 */
object IconAdapterFactory {

    /** Folder of the Garmin icons in the assets. */
    private const val GARMIN_FOLDER = "icons_garmin/"

    /** Point icons of the app (the files in [IconHelper.ICON_FOLDER]). */
    fun createPoints(context: Context): IconAdapter =
        assetIcons(context, IconHelper.ICON_FOLDER) { IconHelper.loadDrawable(it) }

    /** Track icons of the app: its drawables named `ic_type_...`. */
    fun createTracks(context: Context): IconAdapter {
        val names = R.drawable::class.java.fields.map { it.name }
            .filter { it.startsWith("ic_type_") }.sorted()
        val items = names.map { name -> ListItem(0L) { tag = name } }
        return IconAdapter(items) { item ->
            val resId = context.resources.getIdentifier(item.tag as String, "drawable", context.packageName)
            if (resId == 0) null else ContextCompat.getDrawable(context, resId)
        }
    }

    /** Garmin icons (the files in the assets' Garmin folder). */
    fun createGarmin(context: Context): IconAdapter =
        assetIcons(context, GARMIN_FOLDER) { name ->
            try {
                context.assets.open(GARMIN_FOLDER + name).use { Drawable.createFromStream(it, name) }
            } catch (e: java.io.IOException) {
                null
            }
        }

    /** Icons of the pack [iZip]; they are read now, the pack may be closed afterwards. */
    fun createZip(context: Context, iZip: IconArchive): IconAdapter {
        val entries = iZip.iconEntryList()
        val icons = entries.associateWith { iZip.getIcon(it.name) }
        val items = entries.map { entry -> ListItem(0L) { tag = entry } }
        return IconAdapter(items) { item ->
            icons[item.tag]?.let { BitmapDrawable(context.resources, it) }
        }
    }

    private fun assetIcons(context: Context, folder: String, load: (String) -> Drawable?): IconAdapter {
        val names = try {
            context.assets.list(folder.trimEnd('/'))?.sorted() ?: emptyList()
        } catch (e: java.io.IOException) {
            emptyList()
        }
        val items = names.map { name -> ListItem(0L) { tag = name } }
        return IconAdapter(items) { load(it.tag as String) }
    }
}
