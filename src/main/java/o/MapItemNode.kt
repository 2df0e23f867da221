package o

/**
 * A file ([MapItemFile]) or folder ([MapItemFolder]) of the map items folder, under its [parent]
 * folder (none for the root).
 */
abstract class MapItemNode(private val parent: MapItemFolder?, private val ref: FileRef) {

    private var info: ItemInfo.Result? = null

    /** Name and description of the node, read once (see [getInfo]). */
    protected abstract fun loadInfo(): ItemInfo.Result

    fun getInfo(): ItemInfo.Result = info ?: loadInfo().also { info = it }

    fun getParent(): MapItemFolder? = parent

    fun getRef(): FileRef = ref

    fun getName(): String = ref.getName()

    fun getPath(): String = ref.getPath()
}
