/*
 * Builds a FactoryHolder around the given factory lambda.
 */
@file:JvmName("FactoryHolders")

package o

fun <T> factoryHolderOf(factory: () -> T): FactoryHolder<T> {
    return FactoryHolder(factory)
}
