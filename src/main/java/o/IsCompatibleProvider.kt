/*
 * Each invocation returns a new isCompatible instead of a shared one.
 */
package o

internal object IsCompatibleProvider : () -> isCompatible {

    override fun invoke(): isCompatible {
        return isCompatible()
    }
}
