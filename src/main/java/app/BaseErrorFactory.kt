package app

/**
 * Makes the exceptions of a missing field; [FieldErrorFactory] is one.
 */
abstract class BaseErrorFactory {

    abstract fun createError(): NoSuchFieldException
}
