/*
 * Each invocation returns a new isStatic instead of a shared one.
 */
package o

internal object IsStaticProvider : () -> isStatic {

    override fun invoke(): isStatic {
        return isStatic()
    }
}
