/*
 * Per-field callback that writes a constraint entry with empty exp and desc and the field name,
 * where a null name gives empty text.
 */
package o

/**
 * Расчет выражений поля объектного класса
 */
internal class ExpressionBlock(private val node: NodeExtractor) : Function2<Int, TranslationCapability, Unit> {

    override fun invoke(index: Int, data: TranslationCapability) {
        node.read("constraint", attributes = arrayOf(
                "exp" to "",
                "field" to data.name.orEmpty(),
                "desc" to ""
        ))
    }
}
