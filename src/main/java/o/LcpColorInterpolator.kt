/*
 * Parses the text of an .lcp palette and hands each value and colour to the base class's add
 * methods, which append them to its point and colour lists. The base initialize clears both lists,
 * calls loadColors, and clears them again if it throws. Lines starting with # may switch the
 * colour model for every following line. Points keep file order, and colorAt's bisection assumes
 * ascending values.
 */
package o

import android.graphics.Color
import app.Logger4
import java.io.BufferedReader
import java.io.StringReader

/**
 * Special implementation of [ColorInterpolator] to handle *.lcp files.
 */
class LcpColorInterpolator(
    private val source: String
) : ColorInterpolator() {

    override fun loadColors() {
        BufferedReader(StringReader(source)).use { reader ->
            readColors(reader)
        }
    }

    private fun readColors(reader: BufferedReader) {
        var colorModel = ColorModel.RGB

        for (line in reader.readLines()) {
            // Trimming drops every character at or below space, control characters included.
            val trimmed = line.trim { it <= ' ' }
            if (trimmed.isEmpty()) {
                continue
            }

            if (trimmed.startsWith("#")) {
                when {
                    // Markers need exactly one space around the equals sign; any other # line is
                    // ignored.
                    trimmed.contains("COLOR_MODEL = ARGB") -> colorModel = ColorModel.ARGB
                    trimmed.contains("COLOR_MODEL = HEX") -> colorModel = ColorModel.HEX
                }
                continue
            }

            // split by any space or tab character
            val items = trimmed.split(' ', '\t').filter { it.isNotEmpty() }

            // In RGB mode "0.5 255 0 0" adds value 0.5 as red, taking alpha from the base class's
            // clamped alpha field.
            when (colorModel) {
                ColorModel.ARGB -> {
                    if (items.size != 5) {
                        logW { "initializePrivate(), invalid line: $trimmed" }
                        continue
                    }
                    addArgb(
                        value = NumberParser.parseDouble(items[0]),
                        a = NumberParser.parseInt(items[1]),
                        r = NumberParser.parseInt(items[2]),
                        g = NumberParser.parseInt(items[3]),
                        b = NumberParser.parseInt(items[4])
                    )
                }

                ColorModel.RGB -> {
                    if (items.size != 4) {
                        logW { "initializePrivate(), invalid line: $trimmed" }
                        continue
                    }
                    addRgb(
                        value = NumberParser.parseDouble(items[0]),
                        r = NumberParser.parseInt(items[1]),
                        g = NumberParser.parseInt(items[2]),
                        b = NumberParser.parseInt(items[3])
                    )
                }

                ColorModel.HEX -> {
                    if (items.size != 2) {
                        logW { "initializePrivate(), invalid line: $trimmed" }
                        continue
                    }
                    // A missing # is prefixed, so "ff0000" and "#ff0000" are both passed as
                    // "#ff0000".
                    addColor(
                        value = NumberParser.parseDouble(items[0]),
                        color = ColorTools.parseColor(items[1].let { if (it.startsWith("#")) it else "#$it" }, Color.BLACK)
                    )
                }
            }
        }
    }

    enum class ColorModel {
        RGB,
        ARGB,
        HEX,
    }
}

// logs message on warning level, if enabled
private inline fun logW(message: () -> String) {
    val logger = LogCategory.default
    // The level is checked first, so message() is only built when warnings are enabled.
    if (logger.minPriority.priority <= LogLevel.WARN.priority) {
        Logger4.w(null, LogFormatter.format(logger, null), message())
    }
}
