/*
 * Holds a named schema of typed fields and serializes it to XML as a Schema element with name and
 * id, containing one SimpleField per field, each wrapping a displayName element that holds the
 * field's value.
 */
package o

class Schema(private val name: String, val id: String) {

    val fields: ArrayList<Field<*>> = ArrayList()


    //fields
    class Field<T>(val type: FieldType<T>, val name: String) {
        // Defaults to empty, so an unset field emits an empty displayName.
        var value: String = ""
    }

    sealed class FieldType<T>(val typeName: String) {
        object IntType : FieldType<Int>("int")
        object DoubleType : FieldType<Double>("double")
        object StringType : FieldType<String>("string")
        object BooleanType : FieldType<Boolean>("bool")
    }

    /**
     * Builds the XML definition of this schema with one element per field.
     */
    fun read(): String {
        val extractor = NodeExtractor("empty")
        return extractor.read("Schema", "name" to name, "id" to id) {
            for (item in fields) {
                extractor.read("SimpleField", "type" to item.type.typeName, "name" to item.name) {
                    extractor.textElement("displayName", item.value)
                }
            }
        }.asString() + "\n"
    }

}
