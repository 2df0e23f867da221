package o

internal class GuidanceEvents {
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
    internal class Started

    /**
     * Guidance stopped.
     */
    internal class Stopped

    /**
     * New info of the running guidance.
     */
    internal class Info(private val info: GuidanceInfo) {
        fun info(): GuidanceInfo = info
    }
}
