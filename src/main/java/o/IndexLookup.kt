package o

import android.graphics.Color
import java.io.File
import java.io.InputStream

/**
 * Colour palette of the shading layers: colours given at elevation (or slope, aspect) values, read
 * from a palette file (GMT .cpt or the app's .lcp: lines of `value red green blue`, a .cpt line
 * holding the start and the end of a band). A value between two given ones gets the colour
 * between theirs.
 */
class IndexLookup(private val values: DoubleArray, private val colors: IntArray) {

    /** Index of the last given value at or below [value]; 0 below the first. */
    fun indexOf(value: Double): Int {
        var index = 0
        for (i in values.indices) {
            if (values[i] <= value) {
                index = i
            } else {
                break
            }
        }
        return index
    }

    /** Colour of [value]; values outside the palette get the colour of its nearest end. */
    fun lookup(value: Double): Int {
        if (values.isEmpty()) {
            return Color.TRANSPARENT
        }
        if (value <= values.first()) {
            return colors.first()
        }
        if (value >= values.last()) {
            return colors.last()
        }
        val i = indexOf(value)
        val span = values[i + 1] - values[i]
        val f = if (span > 0.0) ((value - values[i]) / span).toFloat() else 0f
        val a = colors[i]
        val b = colors[i + 1]
        return Color.argb(
            mix(Color.alpha(a), Color.alpha(b), f), mix(Color.red(a), Color.red(b), f),
            mix(Color.green(a), Color.green(b), f), mix(Color.blue(a), Color.blue(b), f))
    }

    private fun mix(a: Int, b: Int, f: Float): Int = (a + (b - a) * f).toInt()

    companion object {

        private const val ASSETS = "assets://"

        /**
         * Palette of the file at [path] (`assets://` for the app's assets, a name without folder
         * for the app's various/ folder), each colour with [alpha]; `null` if it can't be read.
         */
        fun load(path: String, alpha: Int): IndexLookup? {
            return try {
                open(path).use { parse(it, alpha) }
            } catch (e: Exception) {
                "load($path), ${e.message}".logWarning()
                null
            }
        }

        private fun open(path: String): InputStream {
            if (path.startsWith(ASSETS)) {
                return AppContext.get().assets.open(path.substring(ASSETS.length))
            }
            val file = File(path)
            return if (file.isAbsolute) file.inputStream()
            else File(AppDirs.getDirCache(AppDirs.CacheDir.VARIOUS), path).inputStream()
        }

        private fun parse(input: InputStream, alpha: Int): IndexLookup? {
            val stations = sortedMapOf<Double, Int>()
            input.bufferedReader().forEachLine { raw ->
                val line = raw.substringBefore('#').trim()
                if (line.isEmpty() || line[0].isLetter()) {
                    return@forEachLine
                }
                val n = line.replace('/', ' ').split(Regex("[\\s,;]+")).mapNotNull { it.toDoubleOrNull() }
                var k = 0
                while (k + 3 < n.size) {
                    stations[n[k]] = Color.argb(alpha, n[k + 1].toInt(), n[k + 2].toInt(), n[k + 3].toInt())
                    k += 4
                }
            }
            if (stations.isEmpty()) {
                return null
            }
            return IndexLookup(stations.keys.toDoubleArray(), stations.values.toIntArray())
        }
    }
}
