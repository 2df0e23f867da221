package o

/**
 * Build-time switches.
 */
object BuildFlags {

    /** Load native libraries with System.loadLibrary only, bypassing ReLinker. */
    @JvmField
    var useSystemLoader = false

    /** Write verbose details to the debug log. */
    @JvmField
    var verbose = false
}
