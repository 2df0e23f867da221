package o

/**
 * An activity that may hide the system bars (immersive mode).
 */
interface ImmersiveModeExtension {

    /** The system bars are hidden. */
    val isImmersiveMode: Boolean

    /** Starts hiding or showing the bars of [iac] as [isImmersiveMode] says. */
    fun registerImmersiveMode(iac: CoreActivity)
}
