/*
 * Reads a link element's href and its text and type children, then attaches the link to an entry
 * builder. bindLink first looks for the href as a file next to the context's file, then under the
 * app root plus the context's relative path. Paths that escape either base are rejected. A found
 * file is copied into a media folder chosen by extension and linked by the copy's path. Otherwise
 * the raw URI is linked as an image or a fallback. Any exception is logged as a warning and
 * swallowed.
 */
package app
import o.FileUtils

import java.io.File
import o.LogCategory
import o.LogFormatter
import o.LogLevel

object LinkParser {
  fun parseLink(element: Node, builder: EntryBuilder, context: ItemContext) {
    try {
      val uri : String = element.getAttribute("href") ?: ""
      var text = ""
      var mimeType = ""
      // Later matching children overwrite earlier ones, so the last text or type child wins.
      element.forEachChild("link", { node, nodeName ->
        if (StringMatcher.matches("text", nodeName)) {
          text = node.value()
        } else if (StringMatcher.matches("type", nodeName)) {
          mimeType = node.value()
        }
      })
      bindLink(builder, uri, text, mimeType, context)
    } catch (e : Exception) {
      val logger = LogCategory.default
      if (logger.minPriority.priority <= LogLevel.WARN.priority) {
        val tag = LogFormatter.format(logger, null)
        Logger4.w(e, tag, "parseLink($element, $builder), problem with loading link")
      }
    }
  }

  private fun bindLink(builder: EntryBuilder, uri: String, text: String, type: String, context: ItemContext) {
    if (!AttributeValidator.isNotEmpty(uri)) {
      return
    }
    // A leading ./ is dropped, so ./a.jpg resolves to a.jpg under the base folder.
    val dest : String = if (uri.startsWith("./")) {
      uri.substring(2)
    } else {
      uri
    }
    var file : File? = context.file()?.let {
      val parent : File? = it.getParentFile()
      // takeIf yields null when the canonical path leaves the parent folder, as ../x.jpg would.
      File(parent, dest).takeIf { candidate -> isWithin(File(parent, ""), candidate) }
    }
    // Second lookup under the app root, with the same containment check.
    if (!FileTools.exists(file)) {
      val root : String = AppPaths.ROOT_DIR + context.relativePath()
      file = File(root, dest).takeIf { candidate -> isWithin(File(root, ""), candidate) }
    }
    if (FileTools.exists(file)) {
      // The folder is chosen from the URI's extension, not from the resolved file.
      if (FileExtensionSets.matches(uri, FileExtensionSets.PHOTO)) {
        IconNames.setImage(builder, uniqueCopy(file!!, "data/media/photo/").path)
      } else if (FileExtensionSets.matches(uri, FileExtensionSets.VIDEO)) {
        IconNames.setVideo(builder, uniqueCopy(file!!, "data/media/video/").path)
      } else if (FileExtensionSets.matches(uri, FileExtensionSets.AUDIO)) {
        IconNames.setAudio(builder, uniqueCopy(file!!, "data/media/audio/").path)
      } else {
        IconNames.setOther(builder, uniqueCopy(file!!, "data/media/others/").path)
      }
    } else if (MimeTypes.matches(type, MimeTypes.Kind.IMAGE)) {
      IconNames.setImage(builder, uri, text)
    } else if (FileExtensionSets.matches(uri, FileExtensionSets.PHOTO)) {
      IconNames.setImage(builder, uri, text)
    } else {
      IconNames.setFallback(builder, uri, text)
    }
  }

  private fun isWithin(base: File, file: File) : Boolean {
    val basePath : String = base.canonicalPath
    val filePath : String = file.canonicalPath
    // The trailing separator keeps /a/bc from counting as inside /a/b.
    return filePath == basePath || filePath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
  }

  /**
   * Copies original into targetTree under the media root and returns the copy, reusing an existing
   * file with the same length and content.
   */
  private fun uniqueCopy(original: File, targetTree: String) : File {
    val mediaRoot: File = AppPaths.mediaRoot()
    val extension: String = FileTools.extension(original.getPath())
    val name: String = FileTools.baseName(File(mediaRoot, targetTree + original.getName()).getPath())
    val suffix: String = FileTools.suffix(File(mediaRoot, targetTree + original.getName()).getPath())
    var index : Int = 0
    var target: File = File(mediaRoot, targetTree + original.getName())
    // look for a free name, or for an identical copy made before
    while (target.exists() && (target.length() != original.length() || FileUtils.read(target) != FileUtils.read(original))) {
      // Each taken name holding different bytes moves on to name_001.suffix, then name_002.suffix,
      // and so on.
      target = File(target.getParentFile(), String.format("%s_%s.%s", name, (index + 1).toString().padStart(3, '0'), suffix))
      index = index + 1
    }
    // Copies only when the loop stopped on a free name; an identical existing file is returned as
    // it is.
    if (!target.exists()) {
      FileTools.copy(original, target)
    }
    return target
  }
}
