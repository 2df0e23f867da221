/*
 * Writes three property entries in order: embeddedWidgets/count with value 0, then variableNames
 * and variableValues.
 */
package o

/**
 * Расчет свойств
 */
internal class PropertiesBlock(private val node: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        write()
    }

    fun write() {

        node.read("property", attributes = arrayOf(
                "value" to "0",
                "key" to "embeddedWidgets/count"
        ))
        // This entry and the next have only a key and no value attribute, unlike the count entry.
        node.read("property", attributes = arrayOf(
                "key" to "variableNames"
        ))
        node.read("property", attributes = arrayOf(
                "key" to "variableValues"
        ))
    }
}
