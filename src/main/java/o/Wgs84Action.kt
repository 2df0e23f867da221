/*
 * When invoked, writes the text WGS84 without adding any node.
 */
package o

internal class Wgs84Action(private val extractor: NodeExtractor) : Function0<Unit> {

    override fun invoke() {
        writeWgs84()
    }

    fun writeWgs84(){
        extractor.writeValue("WGS84")
    }

}
