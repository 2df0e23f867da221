/*
 * Tells whether a tag is one of two attachment tag strings.
 */
package o

object AttachmentTags {

    @JvmStatic
    fun isAttachment(tag: String?): Boolean {
        return isAttachmentTag(tag)
    }

    // tags that identify attachment items
    private fun isAttachmentTag(tag: String?): Boolean {
        // Exact comparison: null or any other string returns false.
        return tag == "attachments_item" || tag == "lg_attach"
    }
}
