/*
 * Builds a tile URL by filling a template's placeholders. The constructor splits the template
 * once, records where each placeholder sits and parses the zoom pattern. buildUrl then overwrites
 * those slots in place and joins the pieces.
 */
package o

import java.util.regex.Pattern
import kotlin.math.pow

class TileUrlTemplate(
    onlineMapProvider: OnlineMapProvider,
    template: String,
    tileSource: TileSource?,
    zoomPattern: String,
    private val mode: Int,
) : MapLayerBase(onlineMapProvider, template, tileSource) {
    // Splits the template into literal text and "{...}" placeholder tokens
    private val parts = template.split(Pattern.compile("(?=\\{)|(?<=\\})")).toTypedArray()
    private var zOffset = 0
    private val xIndex: Int
    private val yIndex: Int
    private val zIndex: Int
    private val sIndex: Int
    private val langIndex: Int
    /**
     * Indexed by zoom, so zoom must be 0 to 31. Each entry is 2 to that power divided by the
     * provider's divisor, then truncated.
     */
    private val powers: IntArray = IntArray(32) {
        (2.0.pow(it) / onlineMapProvider.tileDivisor()).toInt()
    }

    private var zBase = 0
    private var zPositive = true

    override fun buildUrl(x: Int, y: Int, zoom: Int): String {
        if (xIndex >= 0) {
            parts[xIndex] = x.toString()
        }
        if (yIndex >= 0) {
            // Mode 0 counts rows from the opposite edge and mode 2 from the middle. At zoom 3 with
            // divisor 1 and y 2, they give 5 and 1.
            parts[yIndex] = when (mode) {
                0 -> (powers[zoom] - y - 1).toString()
                2 -> (powers[zoom] / 2 - y - 1).toString()
                else -> y.toString()
            }
        }
        if (zIndex >= 0) {
            parts[zIndex] = zValue(zoom).toString()
        }
        if (sIndex >= 0) {
            parts[sIndex] = server(x, y, zoom)
        }
        if (langIndex >= 0) {
            parts[langIndex] = LanguageSource.current()
        }

        val builder = StringBuilder()
        for (part in parts) {
            builder.append(part)
        }
        return builder.toString()
    }

    private fun zValue(zoom: Int): Int {
        val z = if (zPositive) zBase + zoom else zBase - zoom
        return z + zOffset
    }

    /**
     * For example, "18-{z}" sets base 18 with a negative sign, so zoom 5 yields 13. A pattern that
     * starts with "{z}" instead parses the rest as an added offset.
     */
    private fun parseZ(s: String?) {
        if (s == null) {
            return
        }
        if (s.startsWith("{z}")) {
            zOffset = IntParser.parse(s.substring(3))
            return
        }
        if (s.endsWith("{z}")) {
            zBase = IntParser.parse(s.substring(0, s.length - 3 - 1))
            zPositive = s[s.length - 3 - 1] == '+'
        }
    }

    /**
     * This block runs after zBase and zPositive are initialized above, so the values parseZ sets
     * are kept. indexOf records only the first occurrence of each placeholder, or -1 if it is
     * absent.
     */
    init {
        xIndex = parts.indexOf("{x}")
        yIndex = parts.indexOf("{y}")
        zIndex = parts.indexOf("{z}")
        sIndex = parts.indexOf("{s}")
        langIndex = parts.indexOf("{lang}")
        parseZ(zoomPattern)
    }

    companion object {
    }
}
