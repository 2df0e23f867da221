package o

import java.io.Closeable

/**
 * Binds values to the '?' parameters of a compiled statement, with indices starting at 1 as in
 * SQLite. As a Closeable, the program should be closed once it is no longer used.
 */
interface SupportSQLiteProgram : Closeable {

    /**
     * Bind a NULL value to this statement.
     *
     * @param index The index to bind the NULL value to.
     */
    fun bindNull(index: Int)

    /**
     * Bind a long value to this statement.
     *
     * @param index The index to bind the value at
     * @param value The value to bind
     */
    fun bindLong(index: Int, value: Long)

    /**
     * Bind a double value to this statement.
     *
     * @param index The index to bind the value at
     * @param value The value to bind
     */
    fun bindDouble(index: Int, value: Double)

    /**
     * Bind a String value to this statement.
     *
     * @param index The index to bind the value at
     * @param value The value to bind
     */
    fun bindString(index: Int, value: String)

    /**
     * Bind a byte array value to this statement.
     *
     * @param index The index to bind the value at
     * @param value The value to bind
     */
    fun bindBlob(index: Int, value: ByteArray)

}
