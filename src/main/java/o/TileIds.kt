package o

/**
 * Ids of tile images: one id for each unique image name, so images of the same name share it.
 */
object TileIds {

    /** Id of the image named [name]. */
    @JvmStatic
    fun fromName(name: String): Int = name.hashCode()
}
