package o

/**
 * A geocache's log ([EventData.logs]), filled by [GpxLogHandler]; [entry] is its image. GpxParser
 * names it CacheLog.
 */
class LogItem {
    private var id = 0L
    private var type = -1
    private var finder = ""
    private var finderFoundCount = 0
    private var date = 0L
    private var text = ""
    private var lat = 0.0
    private var lon = 0.0
    private var entry: LogImage? = null

    fun entry(): LogImage? = entry
    fun setEntry(entry: LogImage) {
        this.entry = entry
    }
    fun id(): Long = id
    fun getId(): Long = id
    fun setId(id: Int) {
        this.id = id.toLong()
    }
    fun setId(id: Long) {
        this.id = id
    }
    fun getDate(): Long = date
    fun setDate(date: Long) {
        this.date = date
    }
    /** Type of the log ([LogTypes]). */
    fun getType(): Int = type
    fun setType(type: Int) {
        this.type = type
    }
    fun getFinder(): String = finder
    /** The finder's name (the handler's name for it). */
    fun setCount(finder: String) {
        this.finder = finder
    }
    fun setFinderFoundCount(count: Int) {
        finderFoundCount = count
    }
    fun getText(): String = text
    fun setText(text: String) {
        this.text = text
    }
    fun setLatitude(lat: Double) {
        this.lat = lat
    }
    fun setLongitude(lon: Double) {
        this.lon = lon
    }
}
