package o

import jsqlite.Database
import jsqlite.Stmt

/**
 * Connection to a project database (SpatiaLite): statements and plain SQL on the open
 * [Database].
 */
class DbConnection(private val database: Database) {

    /** Compiles [sql]; the caller closes the statement. */
    @Throws(jsqlite.Exception::class)
    fun prepare(sql: String): Stmt = database.prepare(sql)

    /** Runs [sql] (one or more statements, no result rows). */
    fun exec(sql: String) {
        database.exec(sql, null)
    }

    /** Runs [sql] with [args] bound to its parameters, in order. */
    fun execute(sql: String, vararg args: Any?) {
        val st = prepare(sql)
        try {
            bindAll(st, *args)
            st.step()
        } finally {
            st.close()
        }
    }

    /** First column of the first row of [sql] with [args], null when there is no row. */
    fun queryValue(sql: String, vararg args: Any?): Any? {
        val st = prepare(sql)
        try {
            bindAll(st, *args)
            return if (st.step()) st.column(0) else null
        } finally {
            st.close()
        }
    }

    /** Row id of the last row inserted. */
    fun lastInsertRowId(): Long = database.last_insert_rowid()

    companion object {

        /** Binds [args] to the parameters of [st], from the first. */
        @JvmStatic
        fun bindAll(st: Stmt, vararg args: Any?) {
            args.forEachIndexed { i, value ->
                val pos = i + 1
                when (value) {
                    null -> st.bind(pos)
                    is Int -> st.bind(pos, value)
                    is Long -> st.bind(pos, value)
                    is Number -> st.bind(pos, value.toDouble())
                    is Boolean -> st.bind(pos, if (value) 1 else 0)
                    is ByteArray -> st.bind(pos, value)
                    else -> st.bind(pos, value.toString())
                }
            }
        }
    }
}
