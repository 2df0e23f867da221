package o

/**
 * Pointer source of one of the system's pointer icons, given by its type (`PointerIcon.TYPE_*`).
 */
class SystemPointerSource(private val type: Int) : PointerSource {

    /** The system icon type, such as `PointerIcon.TYPE_HAND`. */
    fun type(): Int = type
}
