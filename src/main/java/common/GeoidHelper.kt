package common

import java.io.File
import o.GeoidManager

/**
 * The geoid model in use, as the settings show it.
 */
object GeoidHelper {

    /** A geoid model and the [file] it reads. */
    class Geoid(val file: File)

    /** The geoid model in use. */
    fun getGeoid(): Geoid = Geoid(GeoidManager.get().value.getFile())
}
