/*
 * When invoked, adds nine search option nodes, each with a type attribute and a block that writes
 * one default value.
 */
package o

internal class SearchOptionsAction (private val extractor: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        addSearchOptions()
    }

    /**
     * The int nodes get SearchMethod 0, CandidatesPolygon 30, CandidatesPoint 16 and
     * CandidatesLine 50. These values are passed as strings, so the extractor receives text rather
     * than numbers.
     */
    fun addSearchOptions(){
        extractor.addNode("SearchMethod", arrayOf("type" to "int")){
            extractor.writeValue("0")
        }
        // The bool nodes get false for DrawRectOnly, ShowingCandidates and ShowingAllLabels, and
        // true for ShowingPartialsLabels and DrawOutlineLabels.
        extractor.addNode("DrawRectOnly", arrayOf("type" to "bool")){
            extractor.writeValue("false")
        }
        extractor.addNode("ShowingCandidates", arrayOf("type" to "bool")){
            extractor.writeValue("false")
        }
        extractor.addNode("CandidatesPolygon", arrayOf("type" to "int")){
            extractor.writeValue("30")
        }
        extractor.addNode("ShowingPartialsLabels", arrayOf("type" to "bool")){
            extractor.writeValue("true")
        }
        extractor.addNode("CandidatesPoint", arrayOf("type" to "int")){
            extractor.writeValue("16")
        }
        extractor.addNode("ShowingAllLabels", arrayOf("type" to "bool")){
            extractor.writeValue("false")
        }
        extractor.addNode("CandidatesLine", arrayOf("type" to "int")){
            extractor.writeValue("50")
        }
        extractor.addNode("DrawOutlineLabels", arrayOf("type" to "bool")){
            extractor.writeValue("true")
        }
    }

}
