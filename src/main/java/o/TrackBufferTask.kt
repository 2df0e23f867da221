package o

/**
 * Helper task (background task) that serve as local buffer and is notified on new
 * GPS points. It registers itself as listener with GpsSourceManager.
 */
class TrackBufferTask : TaskBase(), BackgroundTask {

    /**
     * Collection of segments for incoming locations.
     */
    private val segments = SegmentBuffer<TrackSegment>()

    /**
     * Buffer of locations.
     */
    private val tracks = mutableListOf<Location2>()

    /**
     * Initializers run in declaration order, so this block executes after segments and tracks are
     * assigned.
     */
    init {
        GpsSourceManager.addListener(this)
        GpsSourceManager.attach(getAppContext())
    }

    override fun isActive(): Boolean = true

    override fun onSatellitesUpdated(count: Int, satellites: List<GnssSatellite>) {
        super<BackgroundTask>.onSatellitesUpdated(count, satellites)
    }

    override fun getPolicy(): BackgroundTask.Policy {
        return super<BackgroundTask>.getPolicy()
    }

    fun getSegments(): SegmentBuffer<TrackSegment> = segments
    /**
     * Returns a new array, so callers cannot change the buffer.
     */
    fun getTracks(): Array<Location2> = tracks.toTypedArray()

    override fun onDetach() {
        super.onDetach()
        // Matches the addListener call in init; no points arrive after detach.
        GpsSourceManager.removeListener(this)
    }

    //***********************************************
    //**********   DATA HANDLING METHODS   **********
    //***********************************************

    private fun updateSegments() {
        // check track points
        if (tracks.size < 2) {
            // Fewer than two points cannot form a segment, so any earlier segments are dropped.
            segments.reset()
            return
        }

        // split buffered track points into segments
        val splitter = SegmentSplitter(tracks)
        // The whole buffered point list is split again on every accepted point.
        segments.reset()
        segments.append(splitter.split())
    }

    //***********************************************
    //***************   OVERRIDDEN   ****************
    //***********************************************

    override fun getPriority(): BackgroundTask.Priority {
        return BackgroundTask.Priority.BACKGROUND_FORCE
    }

    fun reset() {
        tracks.clear()
        segments.clear()
    }

    override fun onTrackPoint(point: Location2) {
        // first of all check if recording is active
        if (!GpsSourceManager.isRecording() || GpsSourceManager.getUpdateRate() <= 5) {
            // Points are ignored unless recording is active and the update rate is above 5.
            return
        }

        // check incoming location
        if (!point.isValidForTrack()) {
            // Points that fail isValidForTrack are never buffered.
            return
        }

        // add new location
        tracks.add(point)

        // update segments
        updateSegments()
    }
}
