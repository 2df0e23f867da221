package o

/**
 * Parts of the import of a file into the table of a data layer, which [DataImporter] runs: the
 * listener told of its progress, its outcome, and the cells of a line of a CSV file ([CsvReader]).
 */
object LayerImporter {

    /** Told of the progress of an import: the layer's name, then the count of rows imported. */
    interface Listener {

        fun onIndex(newIndex: Int)

        fun onName(newName: String)

        /** Told what the import does now (reading the file, writing the features). */
        fun setMessage(message: String) {}
    }

    /** Outcome of an import: [isSuccess] and the number of rows imported. */
    class Result @JvmOverloads constructor(private val success: Boolean, private val count: Int,
                                           private val skipped: Int = 0) {

        fun isSuccess(): Boolean = success

        fun getCount(): Int = count

        /** Records of the file left out (no geometry, or not written). */
        fun getSkipped(): Int = skipped

        override fun toString(): String = "Result(success=$success, count=$count)"
    }

    /** Cells of the CSV [line] split at [separator]; a quoted cell may hold it, "" is a quote. */
    fun split(line: String, separator: Char): List<String> {
        val cells = ArrayList<String>()
        val cell = StringBuilder()
        var quoted = false
        var i = 0
        while (i < line.length) {
            val c = line[i]
            when {
                c == '"' && quoted && i + 1 < line.length && line[i + 1] == '"' -> {
                    cell.append('"')
                    i++
                }
                c == '"' -> quoted = !quoted
                c == separator && !quoted -> {
                    cells.add(cell.toString().trim())
                    cell.setLength(0)
                }
                else -> cell.append(c)
            }
            i++
        }
        cells.add(cell.toString().trim())
        return cells
    }
}
