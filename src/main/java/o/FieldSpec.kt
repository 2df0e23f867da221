package o

/**
 * Description of one attribute field: a reserved field by name, a value type, or a container.
 */
abstract class FieldSpec {
    var name: String? = null
}

/** A reserved field, named by one of [FieldNames]. */
class NameSpec : FieldSpec()

/** A field of a plain value type ([FieldNames.STRING], [FieldNames.INTEGER] ...). */
class TypeSpec : FieldSpec()

/** A measured field that may be required and may hold no value. */
class OptionSpec : FieldSpec() {
    var required: Boolean = false
    var nullable: Boolean = false
}

class StructSpec : FieldSpec()

class IntSpec : FieldSpec()

class ListSpec : FieldSpec()

class MapSpec : FieldSpec()

class BoolSpec : FieldSpec()
