/*
 * When invoked, adds AreaUnits and DistanceUnits nodes typed QString, calling addNode without a
 * block.
 */
package o

internal class UnitsAction(private val extractor: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        addUnits()
    }

    fun addUnits(){
        extractor.addNode("AreaUnits", arrayOf("type" to "QString"))
        extractor.addNode("DistanceUnits", arrayOf("type" to "QString"))
    }
}
