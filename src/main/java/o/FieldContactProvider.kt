/*
 * Each invocation returns a new FieldContact instead of a shared one.
 */
package o

internal object FieldContactProvider : () -> FieldContact {

    override fun invoke(): FieldContact {
        return FieldContact()
    }
}
