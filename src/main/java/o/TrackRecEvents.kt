package o

/**
 * Events of track recording into a GIS layer for the main screen's panels.
 */
object TrackRecEvents {

    /**
     * State of the recording ([value]) changed; labels and buttons follow it.
     */
    class LabelEvent(val value: TrackRecLayoutHelper.RecState)
}
