package o

import java.io.File

/**
 * Stored value pair of a custom projection: a file holding the point's two values ("first
 * second", one line), read into a [Geometry.Point] and written from it.
 */
object ProjectionStore {

    /** Reads the pair stored in [file] into [point]; the point stays as it is if none is stored. */
    @JvmStatic
    fun loadFrom(file: File, point: Geometry.Point) {
        if (!file.isFile) return
        val parts = file.readText().trim().split(Regex("\\s+"))
        if (parts.size < 2) return
        val first = parts[0].toDoubleOrNull() ?: return
        val second = parts[1].toDoubleOrNull() ?: return
        point.first = first
        point.second = second
    }

    /** Writes the [point]'s pair to [file]. */
    @JvmStatic
    fun saveTo(file: File, point: Geometry.Point) {
        file.parentFile?.mkdirs()
        file.writeText("${point.first} ${point.second}")
    }
}
