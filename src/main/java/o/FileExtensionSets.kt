/*
 * Groups fixed lists of file extensions by kind and matches names against them. hasExtension is
 * the core test: it requires a dot before the extension and ignores case. isImageFile adds looser
 * checks for URL-like names, and isImageUrl parses a URL directly. The getters hand out the
 * backing arrays themselves rather than copies, so writing into a returned array changes what
 * later checks match.
 */
package o

import java.util.Locale

object FileExtensionSets {

	private val mediaExtensionList = arrayOf("3gp", "m4a", "midi", "mp3", "mp4", "ogg", "wav")
	private val imageExtensionList = arrayOf("bmp", "gif", "jpg", "jpeg", "png", "webp")
	private val archiveExtensionList = arrayOf("jar", "zip", "rar", "gz")
	private val documentExtensionList = arrayOf("txt", "pdf", "doc", "xls")
	private val videoExtensionList = arrayOf("avi", "mpg", "mpeg", "mp4")
	private val webExtensionList = arrayOf("htm", "html", "php", "js")
	private val zipExtensionList = arrayOf("zip")
	private val xmlExtensionList = arrayOf("xml")

	fun getMediaExtensions(): Array<String> {
		return mediaExtensionList
	}

	fun getImageExtensions(): Array<String> {
		return imageExtensionList
	}

	fun getDocumentExtensions(): Array<String> {
		return documentExtensionList
	}

	fun getVideoExtensions(): Array<String> {
		return videoExtensionList
	}

	fun getWebExtensions(): Array<String> {
		return webExtensionList
	}

	fun getZipExtensions(): Array<String> {
		return zipExtensionList
	}

	/** Same as [getZipExtensions]. */
	fun zipArchives(): Array<String> = getZipExtensions()

	fun getXmlExtensions(): Array<String> {
		return xmlExtensionList
	}

	/** Same as [hasExtension]: true if [file] ends with one of [extensions]. */
	fun matches(file: String, extensions: Array<String>?): Boolean = hasExtension(file, extensions)

	fun hasExtension(
		file: String,
		extensions: Array<String>?
	): Boolean {
		// no extensions given accepts every file
		if (extensions == null || extensions.isEmpty())
			// A null or empty list matches any name, including "".
			return true
		for (ext in extensions) {
			// The leading dot is needed, so "photo.JPG" matches "jpg" but "xjpg" does not.
			if (file.endsWith(".$ext", true))
				return true
		}
		return false
	}

	fun isImageFile(file: String?): Boolean {
		if (file == null || file.isBlank())
			return false
		if (hasExtension(file, imageExtensionList))
			return true
		// The name is trimmed and lowercased before the substring checks, which are
		// case-sensitive.
		val fname = file.trim { it <= ' ' }.lowercase(Locale.ROOT)
		for (ext in imageExtensionList) {
			// This catches an extension followed by a query, as in "a.png?w=1", which the endsWith
			// test misses.
			if (fname.contains(".$ext?"))
				return true
		}
		for (ext in imageExtensionList) {
			if (StringSearch.contains(fname, "format=$ext"))
				return true
		}
		return false
	}

	/**
	 * `true` when the entry [name] (of an icon pack ...) is an icon: an image file.
	 */
	fun isIcon(name: String?): Boolean = hasExtension(name ?: "", imageExtensionList)

    /** The [url] names an image file (by its extension, query left out). */
    fun isImageUrl(url: String): Boolean {
        // For example, "img.PNG?x=1#y" becomes "img.PNG", then the extension "png", which gives
        // true. A name with no dot gives "", which gives false.
        val path = url.substringBefore('?').substringBefore('#')
        val ext = path.substringAfterLast('.', "").lowercase()
        return ext.isNotEmpty() && getImageExtensions().any { it.trimStart('.').equals(ext, true) }
    }
}
