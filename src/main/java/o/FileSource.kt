/*
 * Interface reporting readiness and a result, handing out a nullable file.
 */
package o

import java.io.File

interface FileSource {

    fun result(): ErrorResult

    fun isReady(): Boolean

    fun file(): File?

    fun name(): String?

    fun reset()
    fun mix(move: Double, angle: Double): Double
}
