/*
 * Supplies an error mode and an error result; create() always returns ErrorResultFactoryImpl.
 */
package o

internal interface ErrorResultFactory {

    val errorMode: ErrorMode

    val errorResult: ErrorResult

    companion object {

        fun create(): ErrorResultFactory {
            return ErrorResultFactoryImpl()
        }
    }
}
