package o

/**
 * Events of the running overlay services' notification ([OverlayInfo]).
 */
object InfoEvents {

    /** The overlay items changed: the notification shows them anew. */
    class Update
}
