/*
 * When invoked, adds one bool node named filterByMap whose block writes false.
 */
package o

internal class FilterByMapAction(private val extractor: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        addFilterByMap()
    }

    fun addFilterByMap(){
        extractor.addNode("filterByMap", arrayOf("type" to "bool")){
            extractor.writeValue("false")
        }
    }


}
