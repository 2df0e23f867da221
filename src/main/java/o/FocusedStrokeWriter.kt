package o

abstract class FocusedStrokeWriter<T>(
    listener: Database
) : StatementHolder(listener) {


    /**
     * The insert result is discarded. The statement is released even when bind or insert throws.
     */
    fun write(value: T) {
        val statement = acquire()
        try {
            bind(statement, value)
            statement.executeInsert()
        } finally {
            release(statement)
        }
    }

    protected abstract fun bind(statement: CompiledStatement, value: T)
}
