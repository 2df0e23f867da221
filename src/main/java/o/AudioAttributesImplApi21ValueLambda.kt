/*
 * Supplies the restored maxInit; each call re-reads index 2 as an Int.
 */
package o

internal class AudioAttributesImplApi21ValueLambda(
    private val list: List<Any?>
) : Function0<Int> {

    override fun invoke(): Int {
        return list[2]!! as Int
    }
}
