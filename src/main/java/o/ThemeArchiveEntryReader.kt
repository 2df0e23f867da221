/*
 * Handles one archive entry at a time for a theme. SVG entries are skipped. The version is read
 * from the entry matching the theme's XML name. The same-named PNG becomes a medium icon. A
 * display name comes from entries matching any given name. Results land in shared holders, so
 * later entries may overwrite earlier ones.
 */
package o

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import java.io.InputStream
import java.util.Locale
import java.util.zip.ZipEntry
import kotlin.jvm.internal.Ref

class ThemeArchiveEntryReader(private val builder: LocalThemeManager.ThemeNames, private val versionHolder: Ref.ObjectRef<LocalThemeManager.ThemeVersion>, private val iconHolder: Ref.ObjectRef<Drawable?>, private val extensions: List<String>, private val nameHolder: Ref.ObjectRef<String>) :
		Function2<ZipEntry, InputStream, Unit> {
	override fun invoke(
			entry: ZipEntry,
			input: InputStream,
	) {
		val extension: String = FileUtils2.getExtension(entry.name).lowercase(Locale.ROOT)
		if (extension == "svg") {
			return
		}
		if (StringUtils.matches(entry.name, builder.xmlFile)) {
			versionHolder.element = LocalThemeManager.readVersion(input)
			return
		}
		// For example, theme.xml maps to theme.png; replace changes every ".xml" occurrence, not
		// only the suffix.
		if (StringUtils.matches(entry.name, builder.xmlFile.replace(".xml", ".png"))) {
			var bitmap: Drawable? = null
			val decoded: Bitmap? = BitmapFactory.decodeStream(input)
			if (decoded != null) {
				val resized: Bitmap? = BitmapTools.resize(decoded, IconSize.MEDIUM.pixels)
				if (resized != null) {
					val drawable: Drawable? = resized.toDrawable()
					if (drawable != null) {
						bitmap = DrawableUtils.prepare(drawable)
					}
				}
			}
			// Stays null if decoding, resizing or drawable conversion fails, replacing any icon
			// set earlier.
			iconHolder.element = bitmap
			return
		}
		var matched = false
		val iterator = extensions.iterator()
		while (iterator.hasNext()) {
			if ((StringUtils.matches(entry.name, iterator.next()))) {
				matched = true
				break
			}
		}
		if (matched) {
			val nameSource: String =
				if (extension == "lnk") {
					// For lnk entries the name is the entry's UTF-8 content rather than its path.
					String(input.readBytes(), Charsets.UTF_8)
				} else {
					entry.name
				}
			nameHolder.element = nameSource.trim()
			// Strips the 19-character prefix mapsVector/_themes/ so only the rest is kept.
			if (nameHolder.element.startsWith("mapsVector/_themes/")) {
				nameHolder.element = nameHolder.element.substring(19)
			}
		}
	}
}
