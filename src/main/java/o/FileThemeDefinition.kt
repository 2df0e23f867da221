package o

import java.io.File
import org.mapsforge.map.rendertheme.ExternalRenderTheme

/**
 * Render theme read from the XML file [file], drawn in its style [style] (a theme may define
 * styles: rules marked for other styles are left out; empty: the theme's default).
 */
class FileThemeDefinition(file: File, val style: String) : ExternalRenderTheme(file)
