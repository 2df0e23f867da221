/*
 * Stores the inverse of the given flag in the session under its code.
 */
package o

/**
 * @return always true.
 */
internal class FlagEnabler(
    private val session: Session,
    private val code: FlagCode,
    private val flag: Boolean,
) : () -> Boolean {

    override fun invoke(): Boolean {
        // A false flag stores true, and a true flag stores false.
        session.updateFlag(code, flag.not())
        return true
    }
}
