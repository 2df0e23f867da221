package o

import java.io.File

/**
 * A model that gives the height of a surface (such as the geoid) above the WGS84 ellipsoid at a
 * place, read from a file.
 */
interface HeightModel {

    /** File the model reads. */
    fun getFile(): File

    /** Human readable name. */
    fun getName(): String

    /** State of the model: success, or the error that keeps it from answering. */
    fun getResult(): ErrorResult

    /** True when the model can answer [getHeight]. */
    fun isReady(): Boolean

    /** Height at the given coordinates (in degrees), `Double.NaN` when the model can't tell. */
    fun getHeight(lon: Double, lat: Double): Double

    /** Release the model's file. */
    fun close()
}

/** Log a warning of the model (with the [e] that caused it, if any). */
fun HeightModel.logWarning(msg: String, e: Throwable? = null) =
    app.Logger4.w(e, javaClass.simpleName, msg)

/** Log the failure [e] of the model. */
fun HeightModel.logException(msg: String, e: Throwable) =
    app.Logger4.e(e, javaClass.simpleName, msg)
