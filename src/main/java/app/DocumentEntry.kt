package app

import android.net.Uri

/**
 * A document a content URI names, as [UriUtils.getItemMetadata] reads it: its uri, its file name
 * or path, and its mime type ("" when unknown).
 */
class DocumentEntry(private val uri: Uri, private val name: String, private val mimeType: String) {

    fun uri(): Uri = uri

    fun name(): String = name

    /**
     * The type a name without an extension takes its extension from: the mime type, whose part
     * behind the last '/' names it ("image/jpeg" gives "jpeg").
     */
    fun extension(): String = mimeType

    override fun toString(): String = "DocumentEntry($uri, $name, $mimeType)"
}
