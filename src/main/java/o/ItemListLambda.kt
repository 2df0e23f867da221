/*
 * Returns on each call a list of the two comparers from ObjectFactory.clientCasterParams() and
 * ObjectFactory.selectedCasterName(), in that order.
 */
package o

object ItemListLambda : Function0<List<Comparer>> {
    override fun invoke(): List<Comparer> {
        return listOf(ObjectFactory.clientCasterParams(), ObjectFactory.selectedCasterName())
    }
}
