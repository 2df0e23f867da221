/*
 * A property reference with one receiver whose reads go through a lazily created Getter. Calling
 * the property, or calling its getter, ends in get, which hands the read to the getter.
 */
package o

import java.lang.reflect.Member
import kotlin.LazyThreadSafetyMode.PUBLICATION

/**
 * Reflection-backed property with a single receiver; its getter is created lazily.
 */
open class ReflectProperty<T, out V> : PropertyReference<V>, KProperty1<T, V> {

    constructor(
        container: DeclarationContainer,
        name: String,
        signature: String,
        boundReceiver: Any?
    ) : super(container, name, signature, boundReceiver)

    constructor(container: DeclarationContainer, descriptor: Descriptor) : super(container, descriptor)

    /**
     * With PUBLICATION, racing threads may each build a Getter, but only the first one published
     * is kept and returned.
     */
    private val getterDelegate = lazy(PUBLICATION) { Getter<T, V>(this) }
    override val getter: Getter<T, V> get() = getterDelegate.value

    private val javaField: Lazy<Member?> = lazy(PUBLICATION) { computeJavaField() }

    override fun get(receiver: T): V {
        return getter.get(receiver)
    }

    /**
     * Invoking the property is the same as calling get, so it also reads through the getter.
     */
    override fun invoke(receiver: T): V {
        return get(receiver)
    }

    class Getter<T, out V>(override val property: ReflectProperty<T, V>) : PropertyReference.Getter<V>(),
        KProperty1.Getter<T, V> {
        override fun invoke(receiver: T): V {
            return property.get(receiver)
        }
    }

}
