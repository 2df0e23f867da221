/*
 * Writes the contact section's seven children in a fixed order, from name through role, each with
 * no attributes or body.
 */
package o

/**
 * Расчет бланка контактов
 */
internal class ContactBlock(private val node: NodeExtractor) : Function0<Unit> {
    override fun invoke() {
        write()
    }
    fun write() {
        node.read("name")
        node.read("organization")
        node.read("position")
        node.read("voice")
        node.read("fax")
        node.read("email")
        node.read("role")
    }
}
