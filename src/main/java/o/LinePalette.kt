package o

import android.graphics.Color

/**
 * Colours the track line builder (o/PathSegmentBuilder.kt) gives a coloured line's parts, from
 * a GMT colour palette (.cpt: lines "z0 r g b z1 r g b") named as "path|min|max". The palette file
 * ("assets://various/coloring_lines.cpt") is not among the app's assets here: without it the
 * colours run from green (0.0) over yellow to red (1.0).
 */
class LinePalette private constructor(
    private val stops: DoubleArray,
    private val colors: IntArray
) {

    /** Colour of [value] between the palette's ends (clamped to them). */
    fun pick(value: Double): Int {
        if (value <= stops[0]) return colors[0]
        for (i in 1 until stops.size) {
            if (value <= stops[i]) {
                val f = ((value - stops[i - 1]) / (stops[i] - stops[i - 1])).toFloat()
                return blend(colors[i - 1], colors[i], f)
            }
        }
        return colors[colors.size - 1]
    }

    private fun blend(a: Int, b: Int, f: Float): Int = Color.rgb(
        (Color.red(a) + (Color.red(b) - Color.red(a)) * f).toInt(),
        (Color.green(a) + (Color.green(b) - Color.green(a)) * f).toInt(),
        (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * f).toInt()
    )

    companion object {

        /** Reads the palette named by [spec] ("path|min|max"), scaled to min..max. */
        @JvmStatic
        fun parse(spec: String): LinePalette {
            val parts = spec.split("|")
            val min = parts.getOrNull(1)?.toDoubleOrNull() ?: 0.0
            val max = parts.getOrNull(2)?.toDoubleOrNull() ?: 1.0
            val lines = read(parts[0])
            val stops = ArrayList<Double>()
            val colors = ArrayList<Int>()
            for (line in lines) {
                val t = line.trim().split(Regex("\\s+"))
                if (t.size < 8 || line.trim().startsWith("#")) continue
                val z0 = t[0].toDoubleOrNull() ?: continue
                val z1 = t[4].toDoubleOrNull() ?: continue
                if (stops.isEmpty() || stops.last() != z0) {
                    stops.add(z0)
                    colors.add(Color.rgb(t[1].toInt(), t[2].toInt(), t[3].toInt()))
                }
                stops.add(z1)
                colors.add(Color.rgb(t[5].toInt(), t[6].toInt(), t[7].toInt()))
            }
            if (stops.size < 2) {
                return LinePalette(doubleArrayOf(min, (min + max) / 2.0, max),
                    intArrayOf(Color.rgb(0, 200, 0), Color.rgb(255, 230, 0), Color.rgb(230, 0, 0)))
            }
            // palette values scaled to min..max
            val low = stops.first()
            val high = stops.last()
            val scaled = DoubleArray(stops.size) { min + (stops[it] - low) / (high - low) * (max - min) }
            return LinePalette(scaled, colors.toIntArray())
        }

        private fun read(path: String): List<String> = try {
            val name = path.removePrefix("assets://")
            AppContext.get().assets.open(name).bufferedReader().use { it.readLines() }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
