package o

/**
 * Keys (folders) of the points and tracks databases.
 */
open class KeyBuilder {

    /**
     * Tables of keys, each with the statement that creates it.
     */
    enum class KeyType {
        groupsTable;

        fun sql(): String = app.GroupsTable.schema()
    }

    /** A key is one folder row. */
    typealias Key = app.Group
}
