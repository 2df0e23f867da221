package app

/**
 * A missing field, made by [factory].
 */
class FactoryFieldException(val factory: BaseErrorFactory) :
    NoSuchFieldException("field missing (${factory.javaClass.simpleName})")
