package o

import java.io.FileInputStream
import java.io.InputStream

/**
 * Sources of images by their path.
 */
object ImageSources {

    fun open(path: String): InputStream = FileInputStream(path)
}
