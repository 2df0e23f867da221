/*
 * Declares begin, flush and finish calls on top of AnimateShowBase.
 */
package o

interface Encoder : AnimateShowBase {
    fun begin()
    fun flush()
    fun finish()
}
