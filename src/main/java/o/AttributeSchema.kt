package o

import java.util.ArrayList

/**
 * A snippet of KML schema with all fields and their bindings.
 */
class AttributeSchema(private val attributeValue: Schema) {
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
        val builder = NodeExtractor("empty")
        return builder.element(
            "SchemaData",
            attributes = arrayOf("schemaUrl" to ("#" + attributeValue.id)),
            body = {
                for (field in fields) {
                    // The name attribute comes from the type's name, and the element text is the
                    // field's name. With no fields, SchemaData is rendered with no children.
                    builder.element("SimpleData", attributes = arrayOf("name" to field.type.name), body = {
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
        val type: Schema.Field<T>,
        val name: String
    )
}
