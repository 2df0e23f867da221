package o

import com.dradenia.locus.core.R

/** The offline data files by region: a file named by a region's code (such as "CZ.txt"). */
object OfflineFileRegistry {

    /** Info of the file at [path] when its name is a region's two-letter code, else null. */
    @JvmStatic
    fun getFileInfo(path: String): OfflineFileInfo? {
        val name = FileUtils2.getBaseName(path)
        return if (name.length == 2 && name.all { it.isLetter() }) OfflineFileInfo(name.uppercase()) else null
    }

    /** Icon of the region [id]: its flag "flag_xx" when the app has one, else the map icon. */
    @JvmStatic
    fun getIconResource(id: String): Int {
        val ctx = AppContext.get()
        val res = ctx.resources.getIdentifier("flag_" + id.lowercase(), "drawable", ctx.packageName)
        return if (res != 0) res else R.drawable.ic_map
    }
}
