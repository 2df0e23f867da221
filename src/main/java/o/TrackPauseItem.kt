package o

/**
 * Keeps all information related to pause location.
 */
internal class TrackPauseItem : DragButtonPanel.DragItem {

    /**
     * Track point linked to a pause item.
     */
    var trackPoint: TrackPoint? = null
        /**
         * Only the constructors and read change this value.
         */
        private set

    /**
     * Description for pause.
     */
    var description: String = ""
        private set

    /**
     * Flag if particular pause is enabled.
     */
    val enabled = true

    /**
     * Constructor for case, where we only have valid track pause ID, but
     * yet no information about exact location.
     *
     * @param trackPauseId required information about pause ID.
     */
    constructor(trackPauseId: Long) : super(trackPauseId, Location.getSourceName(trackPauseId)) {

    }

    /**
     * Constructor for items created from a track. Note that this is
     * expected to contain valid [TrackPoint] information, so parameter
     * [trackPoint] is filled from parameter.
     *
     * @param parentTrack parent track of pause.
     * @param description description for pause.
     */
    constructor(parentTrack: Track, description: String) : super(parentTrack.id, parentTrack.name) {
        // The pause takes its position from the parent track's point.
        trackPoint = parentTrack.trackPoint
        this.description = description
    }

    /**
     * Read pause data from the reader.
     */
    fun read(r: ByteReader) {
        // read version
        r.readInt()

        // pause item info
        id = r.readLong()
        // The read order must match write: version, id, label, description, presence flag, then
        // the point.
        label = r.readString()
        description = r.readString()

        // position
        val exists = r.readBoolean()
        // When the flag is false, trackPoint keeps its current value and is not reset to null.
        if (exists) {
            val point = TrackPoint()
            point.read(r)
            trackPoint = point
        }
    }

    /**
     * Write pause data into the writer.
     */
    fun write(w: ByteWriter) {
        // write version
        w.writeInt(CLASS_VERSION)

        // basic info
        w.writeLong(id)
        // The label is stored as a plain string, so any other CharSequence type is lost on read.
        w.writeString(label.toString())
        w.writeString(description)

        // write available location
        if (trackPoint == null) {
            // The flag comes before the point so the reader knows whether point data follows.
            w.writeBoolean(false)
        } else {
            w.writeBoolean(true)
            trackPoint!!.write(w)
        }
    }

    /**
     * CLASS_VERSION is written first, but read skips over it without checking it.
     */
    companion object {

        /**
         * version of saved data.
         */
        private const val CLASS_VERSION = 1
    }
}
