/*
 * Runs as a Function0 that hands its extractor and document to SettingsDocument.writeNodes.
 */
package o

internal class ReadAction(private val extractor: NodeExtractor,
                 private val available: SettingsDocument) : Function0<Unit> {

    override fun invoke() {
        readNode()
    }

    fun readNode(){
        SettingsDocument.writeNodes(extractor, available)
    }


}
