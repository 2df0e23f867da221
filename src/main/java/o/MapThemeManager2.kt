package o

import androidx.lifecycle.viewModelScope
import com.dradenia.locus.core.R
import com.dradenia.locus.features.tasksQueue.actions.ActionDownloadStore
import java.io.File
import java.util.Locale
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.Logger4

/**
 * Theme manager, holds map themes available on disk and runs theme tasks in background.
 */
class MapThemeManager2 : BaseViewModel() {

    // result of the last theme check or refresh
    private val names = StateData<String>()

    // themes container
    private val themes = StateData<List<LocalThemeManager.Theme>>()

    /*
     * INITIALIZATION
     */

    init {
        // Themes start loading as soon as the view model is created.
        initialize()
    }

    /**
     * Get 'names' object that holds result of the last theme check or refresh.
     */
    fun names(): StateData<String> {
        return names
    }

    /**
     * List of available themes on disk.
     */
    fun themes(): StateData<List<LocalThemeManager.Theme>> {
        return themes
    }

    /**
     * Initialize data containers and load available themes.
     */
    fun initialize() {
        // init themes container
        themes.reset()

        // load themes
        viewModelScope.launch(btE.`MediaBrowserCompat$CustomActionResultReceiver`()) {
            val start = System.currentTimeMillis()
            themes.setValue(LocalThemeManager.loadThemes())
            val logger = LogCategory.default
            // The level is checked first so the message string is built only when debug logging is
            // on.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "init(), themes loaded in " +
                        "${System.currentTimeMillis() - start}")
            }
        }
    }

    /*
     * DATA HANDLING
     */

    /**
     * Filter and sort locally stored themes.
     * @param filters filters that should be used, all themes are returned if empty
     */
    fun filterThemes(vararg filters: LocalThemeManager.Filter): List<LocalThemeManager.Theme> {
        // check if we have list
        val currValue = themes.value as? StateResult.Success ?: return ArrayList()

        // filter themes
        val list = currValue.data
                .filter { filters.isEmpty() || filters.contains(it.kind) }
                .sortedBy { it.name.toLowerCase(Locale.ROOT) }

        return list
    }

    /**
     * Get themes stored in given folder, sorted by name.
     */
    fun themesInFolder(folder: File): List<LocalThemeManager.Theme> {
        // Returns an empty list while themes are not loaded or loading failed.
        val list = themes.value as? StateResult.Success ?: return ArrayList()
        // File.equals compares path strings, so the same folder written another way does not
        // match.
        return list.data
                .filter { it.file == folder }
                .sortedBy { it.name.toLowerCase(Locale.ROOT) }
    }

    /*
     * BACKGROUND TASK HANDLING
     */

    /**
     * Check locally stored theme for missing parts.
     */
    fun checkTheme(theme: LocalThemeManager.Theme) {
        // Clear the previous result so observers do not show it while the check runs.
        names.reset()
        viewModelScope.launch(btE.IconCompatParcelizer()) {
            // resolve folder
            val res = LocalThemeManager.resolveFolder(theme, true)
            if (!res.first) {
                names.post(ErrorResult.create(
                        -1, ResourceUtils.string(R.string.unknown_problem)))
                return@launch
            }

            // check
            val dirFile = File(res.second!!, theme.folderName)
            val missingFiles = LocalThemeManager.check(ThemeSource(dirFile))
                    .missingFiles()

            // pass the result
            if (missingFiles.isEmpty()) {
                names.setValue(ResourceUtils.string(R.string.map_theme_validate_ok))
            } else {
                // For missing "a.xml" and "b.png" the text is the file_missing string, ":", then
                // "\n  a.xml\n  b.png".
                val sb = StringBuilder()
                sb.append(ResourceUtils.string(R.string.file_missing))
                sb.append(":")
                for (name in missingFiles) {
                    sb
                            .append("\n  ")
                            .append(name)
                }
                names.post(ErrorResult.create(-1, message = sb))
            }
        }
    }

    /**
     * Refresh theme and reload list of available themes.
     */
    fun refreshTheme(theme: LocalThemeManager.Theme) {
        names.reset()
        viewModelScope.launch(btE.IconCompatParcelizer()) {
            LocalThemeManager.loadTheme(theme)

            // reload themes
            themes.setValue(LocalThemeManager.loadThemes())

            // post result
            names.setValue("")
        }
    }

    /**
     * Get event about finished task.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FocusTypes.TaskEvent) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onEvent($event)")
        }

        // check if event is of type that we want to handle
        if (event.focusable.status != QueueTask.Status.FINISHED_SUCCESS) {
            return
        }
        // Any other task type, or an action without an item or path, ends handling without a
        // reload.
        val focusable = event.focusable as? ActionQueueTask ?: return
        val action = focusable.token as? ActionDownloadStore ?: return
        val styleItem = action.item
                ?: return
        val path = styleItem.style?.verbosity?.path
                ?: return

        // handle map theme download events only
        if (!path.contains("mapsVector/_themes")) {
            return
        }

        // reload themes
        val refreshLogger = LogCategory.default
        if (refreshLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(refreshLogger, null),
                    "onEvent(), new theme '${action.item?.name}' detected, refresh")
        }
        // initialize() resets the themes container first, so observers see it cleared until the
        // new list is loaded.
        initialize()
    }
}
