/*
 * Collects a TravelBug's name from its name element. The callback with the travelbug name adds the
 * TravelBug to the current geocache's trackables and returns false; other names return true.
 */
package o

class GpxTrackableHandler internal constructor(internal val balloonStyle: TravelBug, internal val parent: GpxParser.ParseState) : Node.ParseListener {
    override fun onStart(node: Node, name: String): Boolean {
        var isValid : Boolean = true
        when {
            name.equals("travelbug", true) -> {
                parent.getGeocache()!!.trackables.add(balloonStyle)
                isValid = false
            }
        }
        return isValid
    }

    override fun onElement(node: Node, tagName: String): Boolean {
        when {
            tagName.equals("name", true) ->
                balloonStyle.setName(node.text())
        }
        return true
    }

    override fun onFinished(b: Boolean) {}

}
