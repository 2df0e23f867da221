/*
 * Reads the column at index from a statement row as text, using the formatter registered for the
 * setting's type, and gives empty text when there is no setting.
 */
package app

import jsqlite.Stmt

class ColumnReader(private val index: Int, private val setting: ColumnSetting?) {

    fun read(stmt: Stmt): String {
        // read value and return it's value
        return if (setting != null) {
            ValueTypeRegistry.get(
                setting.getType()
            ).getFormatter().format(stmt.column_string(index), setting) as String
        } else {
            ""
        }
    }
}
