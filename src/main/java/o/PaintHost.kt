/*
 * Interface for an object owning a Paint alongside mutable drawing attributes such as stroke
 * width, alpha, color, shader and shader spec.
 */
package o

import android.graphics.Paint
import android.graphics.Shader

/**
 * Paint together with its configurable drawing attributes.
 */
interface PaintHost {
    val paint: Paint
    var strokeWidth: Float
    var alpha: Float
    var radius: Float
    var color: Int
    var mode: Int
    var flags: Int
    var count: Int
    fun setOpacity(opacity: Int)
    var timestamp: Long
    var colorState: ColorState
    var shader: Shader?
    var shaderSpec: ShaderSpec?
}
