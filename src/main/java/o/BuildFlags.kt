package o

/**
 * Build-time switches.
 */
object BuildFlags {

    /** Load native libraries with System.loadLibrary only, bypassing ReLinker. */
    @JvmField
    var useSystemLoader = false
}
