/*
 * When invoked, adds one int node named ProjectionsEnabled whose block writes the value 1.
 */
package o

internal class ProjectionsAction(private val extractor: NodeExtractor): Function0<Unit> {

    override fun invoke() {
        addProjections()
    }

    fun addProjections(){
        extractor.addNode("ProjectionsEnabled", arrayOf("type" to "int")){
            extractor.writeValue("1")
        }
    }
}
