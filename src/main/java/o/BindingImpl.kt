/*
 * Applies a blob's content to a drawable holder, picking the setter from the blob's runtime type.
 */
package o

class BindingImpl(private val holder: DrawableHolder, private val blob: Blob) : Binding {


    override fun execute() {
        // A blob of any other type matches neither branch, so the holder is left unchanged.
        when (blob) {
            is SqlAlgorithm -> {
                holder.setDrawable(blob.content())
            }

            is StrongMemory -> {
                holder.setResource(blob.content())
            }
        }
    }

    class FactoryImpl : Binding.Factory {
        override fun create(holder: DrawableHolder, blob: Blob): Binding = BindingImpl(holder, blob)
        /**
         * Every FactoryImpl equals every other, which agrees with the class-based hash code.
         */
        override fun equals(other: Any?): Boolean = other is FactoryImpl
        override fun hashCode(): Int = this.javaClass.hashCode()
    }

}
