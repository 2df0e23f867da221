/*
 * Launches one coroutine per source to load themes by its path. Results join the shared list under
 * its lock, in no fixed order.
 */
package o

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.ContentLoadScope(sources: List<FileEntry>, themes: ArrayList<LocalThemeManager.MapTheme>) {
	sources.forEach { source ->
		launch {
			source.path().let { path ->
				val loaded: List<LocalThemeManager.MapTheme> = LocalThemeManager.getThemes(path.toString())
				synchronized(themes) {
					themes.addAll(loaded)
				}
			}
		}
	}
}
