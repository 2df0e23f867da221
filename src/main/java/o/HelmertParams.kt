package o

/**
 * Seven Helmert transformation parameters: translation (`tx, ty, tz`), rotation (`rx, ry, rz`)
 * and scale (`s`).
 */
class HelmertParams {
    /**
     * All seven parameters start at 0.0 and are set field by field after construction.
     */
    var tx: Double = 0.0
    var ty: Double = 0.0
    var tz: Double = 0.0
    var rx: Double = 0.0
    var ry: Double = 0.0
    var rz: Double = 0.0
    var s: Double = 0.0

    /** Translations (m), rotations (arc seconds) and scale (ppm), as the datum definitions set them. */
    fun setDx(value: Double) { tx = value }
    fun setDy(value: Double) { ty = value }
    fun setDz(value: Double) { tz = value }
    @JvmName("assignRx") fun setRx(value: Double) { rx = value }
    @JvmName("assignRy") fun setRy(value: Double) { ry = value }
    @JvmName("assignRz") fun setRz(value: Double) { rz = value }
    fun setScale(value: Double) { s = value }
}
