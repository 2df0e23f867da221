/*
 * Question-dialog action for importing a map theme. invoke only sets the message, showing the
 * source's media path, and the positive button. Pressing that button copies the source into the
 * local themes directory through LocalFileCopier and shows a done toast. getThemesDirectory must
 * return non-null, or the !! throws.
 */
package o

import com.dradenia.locus.core.R

internal class ThemeImportAction(private val indent: ImportSource) : (QuickDialog) -> Unit {

    override fun invoke(dialog: QuickDialog) {
        val message = ResStrings.format(R.string.do_you_want_to_import_map_theme_X, indent.getMediaPath())
        dialog.setMessage(message)
        dialog.setPositiveButton(R.string.import_selected) { _, _, _ -> importTheme(indent) }
    }

    companion object {
        private fun importTheme(importSource: ImportSource): Boolean {
            val copier: FileCopier = LocalFileCopier()
            val themesDirectory = LocalThemeManager.getThemesDirectory()
            copier.copy(FileTargets.of(themesDirectory!!), importSource)
            Toasts.showDone()
            return true
        }
    }
}
