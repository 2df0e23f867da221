package o

class GuidanceEvents {
    internal class Native
    internal class GuidanceError(val error: Guide)
    internal class Shared
    internal class RotationHolder(private val rotation: Rotation = Rotation.BASIC)
    /**
     * Equality covers the guide and all three target figures, so any change makes a distinct
     * event.
     */
    internal data class OnGuidanceStateChanged(
            val guide: Guide,
            private val targetDistance: Double,
            private val targetAzimuth: Float,
            private val altitudeToTarget: Double
    )

    internal class Dalvik
    internal class Empty
    internal class ManagerHolder {
        var manager: GuidanceManager? = null
            private set
    }
    internal class ManagerHolder2(val manager: GuidanceManager)
    internal class ManagerHolder3(private val manager: GuidanceManager)
    internal class Empty2

    /**
     * Guidance started.
     */
    class Started

    /** Status of the guidance; a locked one has its route fixed. */
    interface Status {
        fun isLocked(): Boolean
    }

    /** The guidance's status changed to [value] (a [Status], or null for none). */
    class Changed(private val value: Any?) {
        fun value(): Any? = value
    }

    /** The guidance's data is loaded again; what it drew on the map is cleared. */
    class Reload

    /** A no-go [place] was removed. */
    class Removed(val place: Any)

    /**
     * Guidance stopped.
     */
    class Stopped

    /**
     * New info of the running guidance.
     */
    class Info(private val info: GuidanceInfo) {
        fun info(): GuidanceInfo = info
    }

    /**
     * Target of the guidance changed (a guidance started or stopped).
     */
    class TargetChanged

    /**
     * The running guidance has new values.
     */
    class Updated

    /**
     * A work of the guidance (a route computation) finished.
     */
    class Finished

    /**
     * The next turn of the navigation flashes (it is close).
     */
    class GuidanceTurnFlashEvent

    /**
     * The next turn of the navigation changed.
     */
    class GuidanceTurnUpdateEvent

    /**
     * The turn indicator of the navigation was switched on or off.
     */
    class GuidanceTurnToggleEvent

    /**
     * The look of the guidance (its color or path symbol) changed.
     */
    class StyleChanged

    /**
     * A voice of the guidance (text to speech or a voice pack) was chosen in the settings.
     */
    class VoiceSet
}
