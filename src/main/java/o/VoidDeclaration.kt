package o

import java.lang.reflect.Type

/**
 * Callable info for a declaration that cannot be invoked; every call is rejected.
 */
object VoidDeclaration : CallableInfo {
    override fun call(args: Array<out Any?>): Any? {
        throw UnsupportedOperationException("call/callBy are not supported for this declaration.")
    }

    override val parameterTypes: List<Type> get() = emptyList()
    /**
     * Void.TYPE is the primitive void class, matching an empty parameter list and no result.
     */
    override val returnType: Type get() = Void.TYPE
    override val javaMember: Nothing? get() = null
}
