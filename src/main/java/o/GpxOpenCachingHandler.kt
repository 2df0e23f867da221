/*
 * Reads the ox:awesomeness value into the current geocache and sets its source to 1. onStart
 * returns false only for ox:opencaching.
 */
package o

class GpxOpenCachingHandler internal constructor(internal val parent: GpxParser.ParseState) : Node.ParseListener {

    override fun onStart(node: Node, name: String): Boolean {
        return !name.equals("ox:opencaching", true)
    }

    override fun onElement(node: Node, name: String): Boolean {
        when {
            name.equals("ox:awesomeness", true) -> {
                parent.getGeocache()!!.setAwesomeness(IntParser.parseFloat(node.text()))
                parent.getGeocache()!!.setSource(1)
            }
        }
        return true
    }

    override fun onFinished(flag: Boolean) {}

}
