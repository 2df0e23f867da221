/*
 * Rebuilds an instance from a saved list: index 0 as Int, index 1 as Float, and index 2 read later
 * through AudioAttributesImplApi21ValueLambda.
 */
package o

internal object AudioAttributesImplApi21Restorer : Function1<List<Any?>, AudioAttributesImplApi21> {

    override fun invoke(list: List<Any?>): AudioAttributesImplApi21 {
        val init = list[0]!! as Int
        val initializing = list[1]!! as Float
        val maxInit: Function0<Int> = AudioAttributesImplApi21ValueLambda(list)
        return AudioAttributesImplApi21(init, initializing, maxInit)
    }
}
