/*
 * Holds the column names that Group reads and writes, plus the CREATE TABLE statement for the
 * groups table.
 */
package app

object GroupsTable {

    const val C_ID = "_id"
    const val C_NAME = "name"
    const val C_MODE = "mode"
    const val C_ICON = "icon"
    const val C_EXTRA_STYLE = "extra_style"
    const val C_PARENT_ID = "parent_id"
    const val C_LABELS_MODE = "labels_mode"
    const val C_TIME_CREATED = "time_created"
    const val C_TIME_UPDATED = "time_updated"
    const val C_UUID = "uuid"

    private const val TABLE_NAME = "groups"

    /**
     * The statement stops at "DEFAULT " because the labels_mode default comes from a resource at
     * runtime. That value cannot go into a const, so SCHEMA adds it.
     */
    private const val CREATE_TABLE_PREFIX = "CREATE TABLE " + TABLE_NAME +
            " (" + C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" +
            ", " + C_NAME + " TEXT NON NULL" +
            ", " + C_MODE + " INTEGER DEFAULT 0" +
            ", " + C_ICON + " TEXT NON NULL" +
            ", " + C_EXTRA_STYLE + " BYTE" +
            ", " + C_PARENT_ID + " INTEGER DEFAULT -1" +
            ", " + C_LABELS_MODE + " INTEGER DEFAULT "

    /**
     * If the resource returned 2, this part would read "labels_mode INTEGER DEFAULT 2,
     * time_created INTEGER, ...".
     */
    private val SCHEMA = CREATE_TABLE_PREFIX + Group.defaultLabelsMode() +
            ", " + C_TIME_CREATED + " INTEGER" +
            ", " + C_TIME_UPDATED + " INTEGER" +
            ", " + C_UUID + " BYTE" +
            ");"

    fun schema(): String {
        return SCHEMA
    }
}
