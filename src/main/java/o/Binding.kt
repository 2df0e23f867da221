/*
 * Declares a runnable binding and a factory whose shared default instance creates BindingImpl
 * objects.
 */
package o

interface Binding {
    fun execute()

    fun interface Factory {
        fun create(holder: DrawableHolder, blob: Blob): Binding

        companion object {
            @JvmField
            val factory: Factory = BindingImpl.FactoryImpl()
        }
    }
}
