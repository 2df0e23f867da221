/*
 * Holds the SQL statement that creates the items_deleted table.
 */
package o

object ItemsDeletedTable {
    fun createStatement() =
        "CREATE TABLE items_deleted (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, time_deleted INTEGER, uuid BYTE);"
}
