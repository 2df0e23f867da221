package o

abstract class ResourceWriter<T>(
    listener: Database
) : StatementHolder(listener) {

    protected abstract override fun createQuery(): String

    /**
     * Returns the row count from executeUpdate. The statement is released even when bind or
     * execution throws.
     */
    fun write(value: T): Int {
        val statement = acquire()
        try {
            bind(statement, value)
            return statement.executeUpdate()
        } finally {
            release(statement)
        }
    }

    protected abstract fun bind(statement: CompiledStatement, value: T)
}
