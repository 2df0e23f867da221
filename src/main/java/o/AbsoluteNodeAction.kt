/*
 * When invoked as a Function0, adds one bool node named Absolute whose block writes false.
 */
package o

internal class AbsoluteNodeAction(private val extractor: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        addAbsolute()
    }

    fun addAbsolute(){
        extractor.addNode("Absolute", arrayOf("type" to "bool")){
            extractor.writeValue("false")
        }
    }


}
