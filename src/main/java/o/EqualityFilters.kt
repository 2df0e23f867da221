package o

/**
 * Return the single row that matches the search value.
 *
 * @param schema The schema
 * @param value The value which the schema's ID column must match
 * @param T The schema type.
 * @return An element of the schema's type.
 */
fun <T : RecordBase> select(schema: Instance<T>, value: Long): T {
    // The value is a Long, so it is written into the condition as plain digits. For column "id"
    // and 42 the condition is "id == 42".
    return schema.where(schema.idColumn() + " == " + value)
}

/**
 * Return the row IDs that match the search value.
 *
 * @param schema The schema
 * @param value The value which the schema's field must match
 * @return An array of [Long]s.
 */
fun selectIds(schema: Instance<*>, value: Long): Array<Long>? {
    // The condition is built the same way, but against idField() rather than idColumn().
    return (schema.whereAll(schema.idField() + " == " + value))
}
