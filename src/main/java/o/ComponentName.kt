package o

import android.os.Bundle
import com.dradenia.locus.core.R
import com.dradenia.locus.data.dataStorage.StorageException
import kotlinx.coroutines.launch
import app.Logger4

/**
 * Imports the map given by the "sourceMap" argument together with files given by "sourceMapCo".
 */
class ComponentName(arguments: Bundle) : BaseViewModel() {

    /** Result of the source map check */
    val sourceResult = ResultState<FileRef>()

    // additional files imported together with the source map
    private val additionalFiles: Array<FileRef> = arguments.getStringArray("sourceMapCo")?.map {
        // A missing "sourceMapCo" argument gives an empty array, so only the source map is copied.
        FileRef(it)
    }?.toTypedArray() ?: arrayOf()

    /** Result of the import */
    val importResult = ResultState<Unit>()

    /** Default directory for the type of the source map */
    lateinit var defaultDir: FileRef
        private set

    /** Directory the map is imported into */
    lateinit var targetDir: FileRef

    init {
        // check source map and prepare the target directory
        val mapString = arguments.getString("sourceMap", "")
        val map = FileRef(mapString)
        // Existence and readability are checked before the type, so an unreadable file is reported
        // as not valid rather than as not a map. On either error branch, defaultDir and targetDir
        // stay unset, and reading them throws UninitializedPropertyAccessException.
        when {
            !map.exists() ||
                    !map.canRead(true) -> {
                sourceResult.postError(
                    -1,
                    "'sourceMap' parameter is not valid: " + map.path())
            }
            MapFileTypes.matches(map.name(), MapType.primary()) -> {
                defaultDir = AppDirectories.primaryMaps().dir()
                // targetDir starts equal to defaultDir but stays public, so it can be changed
                // before importMap.
                targetDir = defaultDir
                sourceResult.postResult(map)
            }
            MapFileTypes.matches(map.name(), MapType.secondary()) -> {
                defaultDir = AppDirectories.secondaryMaps().dir()
                targetDir = defaultDir
                sourceResult.postResult(map)
            }
            else -> {
                sourceResult.postError(
                    -1,
                    "'sourceMap' parameter is not a map: " + map.path())
            }
        }
    }

    /**
     * Copy [source] and all additional files into [targetDir] and report the state
     * in [importResult].
     */
    fun importMap(source: FileRef) {
        // Progress is posted before the background work starts, so observers see it at once.
        importResult.postProgress(text = ResourceUtils.get(R.string.importing))
        backgroundScope().launch {
            try {
                // copy data into target directory
                val copier = MapFileCopier()
                // The map is copied first, and its output path is used later to find the imported
                // map.
                val output = copier.copy(CopyTarget.of(targetDir), source)
                val imported = FileRef(output.path())
                // Additional files go into the same target directory as the map.
                additionalFiles.forEach {
                    copier.copy(CopyTarget.of(targetDir), it)
                }

                // refresh map sources
                MapSources.reload()

                // open the imported map if it is known
                MapIndex.find(imported.realPath() ?: "")?.let {
                    // Only a map found in the index after the reload is opened. Otherwise the
                    // import still succeeds.
                    MapSources.open(Screens.main(), it)
                }

                // mark job as done
                importResult.postResult(Unit)

            } catch (e: StorageException) {
                LogCategory.default.apply {
                    // The error is logged only when the logger level lets errors through.
                    if (minPriority.priority <= LogLevel.ERROR.priority) {
                        Logger4.e(
                            e,
                            LogFormatter.format(this, null),
                            "importMap()")
                    }
                }
                // Only StorageException is caught here, and its reason becomes the failure.
                importResult.postFailure(e.reason())
            }
        }
    }
}
