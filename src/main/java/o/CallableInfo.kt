package o

import java.lang.reflect.Member
import java.lang.reflect.Type

/**
 * Something that can be called through reflection: its parameter and return types, the Java
 * member behind it (if any), and the call itself.
 */
interface CallableInfo {
    val javaMember: Member?
    val returnType: Type
    val parameterTypes: List<Type>

    fun call(args: Array<out Any?>): Any?
}
