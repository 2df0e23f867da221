/*
 * A hardware policy that answers every check, including any query, with the flag fixed in its
 * constructor.
 */
package o

internal class FixedStringEncoder(private val allowHardware: Boolean) : HardwarePolicy {
    override fun isHardwareAllowed(): Boolean = allowHardware
    override fun accepts(query: HardwareQuery): Boolean = allowHardware
}
