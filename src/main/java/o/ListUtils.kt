package o

/**
 * Lists of the map's items.
 */
object ListUtils {

    @JvmStatic
    val instance: ListUtils
        get() = this

    /** Tracks found by [getTracks]. */
    class Tracks(private val list: List<Track2>) {

        fun tracks(): List<Track2> = list
    }

    /**
     * Tracks on the map ([LayerMapItems]) with a point inside the bounds of [geometry]
     * (x the longitude, y the latitude).
     */
    fun getTracks(geometry: Geometry): Tracks {
        val minX = geometry.minX()
        val maxX = geometry.maxX()
        val minY = geometry.minY()
        val maxY = geometry.maxY()
        return Tracks(LayerMapItems.getItems().filterIsInstance<Track2>().filter { track ->
            track.locations.any { it.lon in minX..maxX && it.lat in minY..maxY }
        })
    }

    /** Items of the text [text] (as [listToString] writes them), none for an empty text. */
    fun stringToList(text: String): MutableList<String> = text.split("|").filter { it.isNotEmpty() }.toMutableList()

    /** The items [list] as one text. */
    fun listToString(list: List<String>): String = list.joinToString("|")
}
