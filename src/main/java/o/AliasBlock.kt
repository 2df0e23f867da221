/*
 * Per-field callback that writes one alias entry from the index, the field name and the label; a
 * null name or label becomes empty text.
 */
package o

/**
 * Расчет псевдонимов объектного класса
 */
internal class AliasBlock(private val node: NodeExtractor) : Function2<Int, TranslationCapability, Unit> {

    override fun invoke(index: Int, data: TranslationCapability) {
        node.read("alias", attributes = arrayOf(
                "index" to index.toString(),
                "field" to data.name.orEmpty(),
                "name" to data.label.orEmpty()))
    }
}
