/*
 * When invoked, adds seven int nodes for canvas and selection color parts, and each node's block
 * writes one value.
 */
package o

internal class CanvasColorAction(private val extractor: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        addCanvasColor()
    }

    /**
     * Nodes are added in call order, so canvas and selection parts interleave. Canvas gets red,
     * green and blue, all 255, and has no alpha node.
     */
    fun addCanvasColor(){
        extractor.addNode("CanvasColorRedPart", arrayOf("type" to "int")){
            extractor.writeValue("255")
        }
        // The selection parts written are red 255, alpha 255, blue 0 and green 255.
        extractor.addNode("SelectionColorRedPart", arrayOf("type" to "int")){
            extractor.writeValue("255")
        }
        extractor.addNode("SelectionColorAlphaPart", arrayOf("type" to "int")) {
            extractor.writeValue("255")
        }
        extractor.addNode("SelectionColorBluePart", arrayOf("type" to "int")){
            extractor.writeValue("0")
        }
        extractor.addNode("CanvasColorGreenPart", arrayOf("type" to "int")) {
            extractor.writeValue("255")
        }
        extractor.addNode("SelectionColorGreenPart", arrayOf("type" to "int")) {
            extractor.writeValue("255")
        }
        extractor.addNode("CanvasColorBluePart", arrayOf("type" to "int")){
            extractor.writeValue("255")
        }
    }
}
