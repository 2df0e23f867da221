package o

/**
 * An attribute of a geocache ([EventData.cacheAttributes]): its [id] and whether it applies; read
 * from a GPX file (GpxCacheHandler) as one number, id + 100 when it applies, or as its [image].
 */
class WaypointAttribute(val image: String) {
    private var code = 0

    constructor(id: Int, isEnabled: Boolean) : this("") {
        setId(id + if (isEnabled) 100 else 0)
    }

    fun setId(code: Int) {
        this.code = code
    }

    val id: Int get() = code % 100
    val isEnabled: Boolean get() = code >= 100
    val isActive: Boolean get() = isEnabled
}
