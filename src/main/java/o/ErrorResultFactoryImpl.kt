/*
 * Every property read calls ErrorMode.Default() or ErrorResult.create() again and caches nothing.
 */
package o

internal class ErrorResultFactoryImpl : ErrorResultFactory {

    override val errorMode: ErrorMode
        get() = ErrorMode.Default()

    override val errorResult: ErrorResult
        get() = ErrorResult.create()
}
