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
}
