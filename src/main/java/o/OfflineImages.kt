package o

import java.io.File
import o.HtmlTextHelper as HtmlTools

object OfflineImages
{
	// =========================================================================
	//  CACHE
	// =========================================================================

	fun cacheRootDir(gcCode: String): File?
	{
		if (!GeocacheCodes.isValidCode(gcCode)) {
			MethodScanner.PartMap.logError("getCacheRootDir($gcCode), gcCode cannot be '$gcCode'")
			return null
		}
		val root = AppStorage.rootDir()
		// Nests by the last two characters, last one first: for example GC12AB becomes B/A/GC12AB
		// under the storage root.
		val filepath = gcCode[gcCode.length-1].toString() + "/" + gcCode[gcCode.length-2] + "/" + gcCode
		return File(root, filepath)
	}

	fun cacheImageFile(rootDir: File?, imgUrl: String?): File?
	{
		if (!FileUtils2.isValidDir(rootDir) || !StringUtils.hasText(imgUrl)) {
			MethodScanner.PartMap.logError("getCacheImageFilepath($rootDir, $imgUrl), invalid parameters")
			return null
		}
		var url = stripQuery(imgUrl)
		// Cuts a trailing '?' part as long as a dot comes before the last question mark:
		// a/pic.jpg?x=1?y=2 becomes a/pic.jpg?x=1 and then a/pic.jpg.
		while (true) {
			val dotIndex: Int = url.lastIndexOf(".")
			val rndIndex: Int = url.lastIndexOf("?")
			if (dotIndex > 0 && rndIndex > 0 && dotIndex < rndIndex) {
				url = url.substring(0, rndIndex)
			} else {
				break
			}
		}
		// The file name is the sanitized base name plus the original extension, with the dot added
		// only when an extension exists.
		var filename = FileUtils2.sanitizeName(FileUtils2.getBaseName(url))
		val ext = FileUtils2.extension(url)
		filename += if (ext.isNotEmpty()) {
			".$ext"
		} else {
			""
		}
		return File(rootDir, filename)
	}

	fun stripQuery(url: String?): String
	{
		if (null == url || url.isEmpty()) {
			return ""
		}
		// cache-buster: ?rnd=2234234
		val stPos = url.indexOf("?rnd=")
		// A match at index 0 is not stripped, and only the ?rnd= form is handled; other queries
		// pass through unchanged.
		if (stPos > 0) {
			return url.substring(0, stPos)
		}
		return url
	}

	// images.html file
	fun imagesHtmlFile(gcCode: String): File?
	{
		val cacheRootDir = cacheRootDir(gcCode)
		if (!FileUtils2.exists(cacheRootDir)) {
			return null
		}
		val imagesFile = File(cacheRootDir, "images.html")
		// Only a non-empty file containing an <img src tag counts; in every other case null is
		// returned, the same as when no file exists.
		if (FileUtils2.exists(imagesFile) && imagesFile.length() != 0L) {
			val bytes = FileUtils2.readBytes(imagesFile)!!
			if (String(bytes, Charsets.UTF_8).containsText("<img src")) {
				return imagesFile
			}
		}
		return null
	}

	fun offlinizeImages(gcCode: String, html: String): String
	{
		var result = html
		try {
			val links = extractImageLinks(html)
			val cacheDir = cacheRootDir(gcCode)
			if (!FileUtils2.exists(cacheDir)) {
				return result
			}
			for (link in links) {
				// The local file is looked up by the text after the link's last slash.
				val cb = link.substring(link.lastIndexOf("/") + 1)
				val cf = File(cacheDir, cb)
				if (cf.exists()) {
					result = result.replace(link, "file:///" + cf.absolutePath)
				}
			}
		} catch (e: Exception) {
			// On failure the replacements made so far are kept, and the partly rewritten HTML is
			// returned.
			MethodScanner.PartMap.logException(e, "checkOfflinizedImages($gcCode)")
		}
		return result
	}

	fun extractImageLinks(html: String): List<String>
	{
		val urls = ArrayList<String>()
		val urlTags = HtmlTools.getUrls(html)
		// Image URLs are the second item of each pair from HtmlTools.extractImages; their order is
		// kept and duplicates are not removed.
		val iuIt = HtmlTools.extractImages(html, true).map { it.second }.iterator()
		while (iuIt.hasNext()) {
			val link = iuIt.next()
			val img = stripQuery(link)
			// links that fail the check are kept only if a matching urlTag exists
			if (!FileExtensionSets.isImageUrl(img)
				&& urlTags.firstOrNull { it == link } == null) {
				continue
			}
			MethodScanner.PartMap.logDebug("  found link: $img")
			// The stored link has its ?rnd= part stripped.
			urls.add(img)
		}
		return urls
	}

	fun generateImagesTab(arrGS: EventData?): String
	{
		var html = ""
		if (arrGS == null || arrGS.images().size == 0) {
			return ""
		}
		val cacheDir = imagesHtmlFile(arrGS.code)
		var imgCache: String = ""
		if (FileUtils2.exists(cacheDir) && cacheDir!!.length() > 0L) {
			val bytes = FileUtils2.readBytes(cacheDir)!!
			imgCache = String(bytes, Charsets.UTF_8)
		}
		var result = StringBuilder()
		HtmlTools.appendHeader(result)
		// urls of the images added to the tab
		val imgList = ArrayList<String>()
		for (link in arrGS.images()) {
			// imgList keeps a URL from being added twice, and an image whose file name already
			// appears in images.html is skipped.
			if (!imgList.contains(link.url())) {
				if (imgCache.contains(FileUtils2.getFileName(link.url()))) {
					MethodScanner.PartMap.logDebug("generateImagesTab(), img: ${link.url()}, already offlinized")
					continue
				} else if (appendImageTag(result, link.name(), "", link.url())) {
					imgList.add(link.url())
				}
			}
		}
		HtmlTools.appendFooter(result)
		// If no tag was added, the header and footer are discarded and an empty string is
		// returned.
		html = if (imgList.isEmpty()) { "" } else { result.toString() }
		return html
	}

	fun appendImageTag(html: StringBuilder, imgName: String?, imgComment: String?, imgUrl: String?): Boolean
	{
		if (null == imgUrl || imgUrl.isEmpty()) {
			return false
		}
		if (null != imgName && imgName.isNotEmpty()) {
			html.append(String.format("\t\t<h4>%s</h4>\n", escapeHtml(imgName)))
		}
		html.append(String.format("\t\t<img src=\"%s\">\n", escapeHtml(imgUrl)))
		if (null != imgComment && imgComment.isNotEmpty()) {
			// The comment is appended without escaping, unlike the name and URL.
			html.append(String.format("\t\t<br />%s<br />\n", imgComment))
		}
		html.append("\t\t<hr>\n")
		return true
	}

	private fun escapeHtml(text: String): String
	{
		// Replaces &, <, >, the double quote and the single quote with entities and copies every
		// other character.
		val sb = StringBuilder(text.length)
		for (c in text) {
			when (c) {
				'&' -> sb.append("&amp;")
				'<' -> sb.append("&lt;")
				'>' -> sb.append("&gt;")
				'"' -> sb.append("&quot;")
				'\'' -> sb.append("&#39;")
				else -> sb.append(c)
			}
		}
		return sb.toString()
	}
}
