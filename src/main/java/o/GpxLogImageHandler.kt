/*
 * Builds a single LogImage from gsak image elements and adds it to the parse state's log image
 * list. onElement fills the log id, name, description and image from element text. onStart with
 * the gsak:LogImage name adds the entry and returns false; any other name returns true.
 */
package o

import app.TextChecks

class GpxLogImageHandler internal constructor(internal val parent: GpxParser.ParseState) : Node.ParseListener {
    private val entry: LogImage

    init {
        entry = LogImage()
    }

    override fun onStart(paramNode: Node, name: String): Boolean {
        if (!name.equals("gsak:LogImage", true)) {
            return true
        }
        // Only an entry with a name is kept, and the list is created on first use.
        if (TextChecks.hasText(entry.getName())) {
            if (parent.getLogImages() == null) {
                parent.setLogImages(ArrayList())
            }
            parent.getLogImages()!!.add(entry)
        }
        return false
    }

    override fun onElement(paramNode: Node, name: String): Boolean {
        if (name.equals("gsak:ilogid", true)) {
            entry.setLogId(paramNode.text())
        } else if (name.equals("gsak:iname", true)) {
            entry.setName(paramNode.text())
        } else if (name.equals("gsak:idescription", true)) {
            entry.setDescription(paramNode.text())
        } else if (name.equals("gsak:iguid", true)) {
            // the image guid is ignored
        } else if (name.equals("gsak:iimage", true)) {
            entry.setImage(paramNode.text())
        } else {
            return true
        }
        return true
    }

    override fun onFinished(paramBoolean: Boolean) {}

}
