package o

/**
 * What the point screen ([WaypointActivity]) is asked to do once it is open.
 */
object WaypointActions {

    /** Action asked of the point screen by its caller ([WaypointController.getAction]). */
    enum class WP_ACTION {
        // only show the point
        NONE,
        // start in edit mode
        START_EDIT,
        // add an attachment
        ADD_PHOTO,
        PICK_PHOTO,
        ADD_AUDIO,
        ADD_VIDEO,
        // geocache: log a visit
        GC_LOG_YOUR_VISIT
    }
}
