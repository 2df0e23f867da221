package o

import java.io.File
import java.nio.charset.Charset

/**
 * Rows of a CSV file for [DataImporter]: its lines that are not blank, split at the separator of
 * the first line (';' when it holds more of them than ',') into cells ([LayerImporter.split]).
 */
object CsvReader {

    fun readRows(fileName: String, charset: Charset): ArrayList<List<String>> {
        val lines = File(fileName).readLines(charset).filter { it.isNotBlank() }
        val first = lines.firstOrNull() ?: return ArrayList()
        val separator = if (first.count { it == ';' } > first.count { it == ',' }) ';' else ','
        return lines.mapTo(ArrayList()) { LayerImporter.split(it, separator) }
    }

    /** The first of [rows] when it is a header: when its first two cells are not both numbers. */
    fun readHeader(rows: List<List<String>>): List<String>? {
        val first = rows.firstOrNull() ?: return null
        val numbers = first.size >= 2 && NumberParser.parseDoubleOrNull(first[0]) != null
                && NumberParser.parseDoubleOrNull(first[1]) != null
        return if (numbers) null else first
    }
}
