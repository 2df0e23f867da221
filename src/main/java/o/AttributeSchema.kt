package o

import java.util.ArrayList

/**
 * A snippet of KML schema with all fields and their bindings.
 */
class AttributeSchema(private val attributeValue: AttributeValue) {
    /**
     * All known fields in this schema.
     */
    val fields: ArrayList<Field<*>> = ArrayList()

    /**
     * Constructs an XML representing this part of schema.
     * @return String containing XML data.
     */
    fun build(): String {
        // Each call builds a new XML tree, so build can be called repeatedly.
        val builder = XmlBuilder("empty")
        return builder.element(
            "SchemaData",
            params = arrayOf("schemaUrl" to ("#" + attributeValue.id)),
            content = {
                for (field in fields) {
                    // The name attribute comes from the type's id, and the element text is the
                    // field's name. With no fields, SchemaData is rendered with no children.
                    builder.element("SimpleData", params = arrayOf("name" to field.type.id), content = {
                        builder.addText(field.name)
                    })
                }
            }
        ).render() + "\n"
    }

    /**
     * Defines a single field for a [AttributeSchema] and its type.
     */
    class Field<T>(
        val type: AttributeValue.Type<T>,
        val name: String
    )
}
