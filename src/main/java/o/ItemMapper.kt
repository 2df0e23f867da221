package o

import com.dradenia.locus.core.R
import java.io.File

/**
 * Rows of the old map list (MapOfflineChooser): a map file, or a pack of vector maps, as a
 * [FragmentArgs] whose data is the map (or the list of the pack's maps).
 */
object ItemMapper {

    /**
     * Row of map [info]. Its title is the map's name in [language] when the map names one
     * (GUESS: attribute "name_<language>"), else its title or file name; a map listed inside a
     * pack folder ([inPack]) shows its file name below, others their folder.
     */
    @JvmStatic
    fun create(info: MapSourceInfo, language: String, inPack: Boolean): FragmentArgs {
        val file = File(info.path)
        val name = info.getAttribute("name_$language").ifEmpty { info.title.ifEmpty { info.name } }
        return FragmentArgs(info.path, 0, name.ifEmpty { file.name }, null).apply {
            data = info
            iconRes = R.drawable.ic_map
            subtitle = if (inPack) file.name else file.parentFile?.name
            type = FragmentArgs.Type.MENU
        }
    }

    /** Row of a pack of vector maps [maps] (one folder's maps), named by the pack's folder. */
    @JvmStatic
    fun createGroup(maps: List<MapSourceInfo>): FragmentArgs {
        val folder = File(maps.first().path).parentFile
        return FragmentArgs(folder?.absolutePath ?: "", 0, folder?.name ?: "", null).apply {
            data = maps
            iconRes = R.drawable.ic_map
            subtitle = maps.joinToString(", ") { it.name }
            type = FragmentArgs.Type.MENU
        }
    }
}
