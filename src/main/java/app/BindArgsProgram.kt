package app

import androidx.sqlite.db.SupportSQLiteProgram

/**
 * A [SupportSQLiteProgram] that only records the values bound to it, by their 1-based index, so
 * that they can be reported with the query's SQL.
 */
class BindArgsProgram : SupportSQLiteProgram {
    internal val bindArgs = mutableListOf<Any?>()

    override fun bindNull(index: Int) {
        saveArgsToCache(index, null)
    }

    override fun bindLong(index: Int, value: Long) {
        saveArgsToCache(index, value)
    }

    override fun bindDouble(index: Int, value: Double) {
        saveArgsToCache(index, value)
    }

    override fun bindString(index: Int, value: String) {
        saveArgsToCache(index, value)
    }

    override fun bindBlob(index: Int, value: ByteArray) {
        saveArgsToCache(index, value)
    }

    override fun clearBindings() {
        bindArgs.clear()
    }

    override fun close() {}

    private fun saveArgsToCache(bindIndex: Int, value: Any?) {
        // Bind indices start at 1; a gap before the index is filled with nulls.
        val index = bindIndex - 1
        if (index >= bindArgs.size) {
            for (i in bindArgs.size..index) {
                bindArgs.add(null)
            }
        }
        bindArgs[index] = value
    }
}
