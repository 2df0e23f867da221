package o

import android.graphics.Color
import app.Logger4
import java.io.BufferedReader
import java.io.StringReader

/**
 * Special implementation of [ColorInterpolator] to handle *.cpt files (colour palette tables).
 *
 * Each line holds one band "z0 color0 z1 color1": a color is written as "r g b", "r/g/b", a
 * single grey level, "#rrggbb" or a color name; after "# COLOR_MODEL = HSV" as "h s v" or "h-s-v"
 * (hue 0 - 360, saturation and value 0 - 1). Lines B, F and N (background, foreground and NaN
 * colors) are not part of the palette.
 */
class CptColorInterpolator(
    private val source: String
) : ColorInterpolator() {

    /**
     * Called from initialize(); any parse exception propagates there, which discards every color
     * added so far. use() closes the reader either way.
     */
    override fun loadColors() {
        BufferedReader(StringReader(source)).use { reader ->
            readColors(reader)
        }
    }

    private fun readColors(reader: BufferedReader) {
        var hsv = false

        for (line in reader.readLines()) {
            val trimmed = line.trim { it <= ' ' }
            if (trimmed.isEmpty()) {
                continue
            }

            // comments, with the optional color model of the lines after it
            if (trimmed.startsWith("#")) {
                if (trimmed.contains("COLOR_MODEL")) {
                    hsv = trimmed.contains("HSV", ignoreCase = true)
                }
                continue
            }

            // background, foreground and NaN colors
            val first = trimmed[0]
            if (first == 'B' || first == 'F' || first == 'N') {
                continue
            }

            // split by any space or tab character
            val items = trimmed.split(' ', '\t').filter { it.isNotEmpty() }

            // a color takes three fields ("r g b") or one ("r/g/b", grey, "#rrggbb", name)
            val width = if (items.size >= 8 && items.subList(1, 4).all { it.toDoubleOrNull() != null }) 3 else 1
            if (items.size < 2 + 2 * width) {
                logW { "readColors(), invalid line: $trimmed" }
                continue
            }
            val zFrom = items[0].toDoubleOrNull()
            val colorFrom = readColor(items.subList(1, 1 + width), hsv)
            val zTo = items[1 + width].toDoubleOrNull()
            val colorTo = readColor(items.subList(2 + width, 2 + 2 * width), hsv)
            if (zFrom == null || zTo == null || colorFrom == null || colorTo == null) {
                logW { "readColors(), invalid line: $trimmed" }
                continue
            }

            // both ends of the band; equal values of neighbouring bands give a sharp edge
            addRgb(zFrom, Color.red(colorFrom), Color.green(colorFrom), Color.blue(colorFrom))
            addRgb(zTo, Color.red(colorTo), Color.green(colorTo), Color.blue(colorTo))
        }
    }

    /**
     * Color written by [fields] (one or three fields), `null` if it can't be read.
     */
    private fun readColor(fields: List<String>, hsv: Boolean): Int? {
        val parts = when {
            fields.size == 3 -> fields
            fields[0].contains('/') -> fields[0].split('/')
            hsv && fields[0].contains('-') -> fields[0].split('-')
            else -> {
                val grey = fields[0].toDoubleOrNull()
                if (grey != null) {
                    val level = grey.toInt().coerceIn(0, 255)
                    return Color.rgb(level, level, level)
                }
                // hexadecimal form or color name
                val color = ColorTools.parseColor(fields[0], Color.TRANSPARENT)
                return if (color == Color.TRANSPARENT) null else color
            }
        }
        if (parts.size != 3) {
            return null
        }
        val a = parts[0].toDoubleOrNull() ?: return null
        val b = parts[1].toDoubleOrNull() ?: return null
        val c = parts[2].toDoubleOrNull() ?: return null
        return if (hsv) {
            Color.HSVToColor(floatArrayOf(a.toFloat(), b.toFloat(), c.toFloat()))
        } else {
            Color.rgb(a.toInt().coerceIn(0, 255), b.toInt().coerceIn(0, 255), c.toInt().coerceIn(0, 255))
        }
    }
}

// logs message on warning level, if enabled
private inline fun logW(message: () -> String) {
    val logger = LogCategory.default
    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
        Logger4.w(null, LogFormatter.format(logger, null), message())
    }
}
