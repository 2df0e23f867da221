/*
 * Opens GIS projects through one of three paths: a click on a known project, unpacking an exported
 * ZIP into the projects directory, or downloading a sample ZIP. An Intent first sets the mode and
 * an optional template or ZIP path. The ZIP and download paths end in activateProject, which
 * cancels the current project, reloads the repository and opens the named project through
 * onClickedProject. onProjectOpened then applies the template in NEW_TEMPLATE mode and publishes
 * the result. Every outcome goes through the shared state, which the importing and opening actions
 * reset before they start, while progress holds the projection value chosen in onStart.
 */
package o

import android.content.Intent
import androidx.lifecycle.viewModelScope
import com.dradenia.android.library.core.utils.io.zip.UtilsZip
import com.dradenia.locus.core.gis.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import o.AppDirs.CacheDir as Dir
import o.AppDirs as ProjectDirs
import o.Project as ProjectError
import o.ProjectsManager as ProjectRepository
import com.dradenia.locus.gis.gui.projects.instance
import com.dradenia.locus.gis.gui.projects.getCurrentError
import com.dradenia.locus.gis.gui.projects.lookupById
import com.dradenia.locus.gis.gui.projects.lookupByName
import com.dradenia.locus.gis.gui.projects.getProjectsDir
import com.dradenia.locus.gis.gui.projects.setCurrent
import com.dradenia.locus.gis.gui.projects.check
import com.dradenia.locus.gis.gui.projects.setCancelled
import com.dradenia.locus.gis.gui.projects.SampleProjectEnum as ProjectListener
import app.Settings.getDefaultCrs
import java.io.File
import app.Logger4

class ProjectImportController : BaseViewModel() {

    enum class ImportMode { UNDEFINED, NEW, NEW_WIZARD, NEW_TEMPLATE, IMPORT }

    val state = ResultState<ProjectError>()
    /**
     * Starts with the default CRS value; onStart later replaces it with the selected project's
     * projection, a parsed template value, or the default again.
     */
    val progress = ProgressHolder2(getDefaultCrs().getValue())

    var mode = ImportMode.UNDEFINED
        private set

    var templatePath = ""
        private set

    var importZipPath = ""
        private set

    /**
     * Filled by setImportError; while non-null, onStart uses its projection and skips template
     * parsing.
     */
    var project: ProjectError? = null

    var isFirstRunDone = false

    fun handleIntent(intent: Intent) {
        // A missing extra gives -1, so only 1 to 4 select a real mode. A path is kept only when
        // its extension matches, xml for a template and zip for an import; otherwise the mode is
        // still set and the path stays empty.
        when (intent.getIntExtra("mode", -1)) {
            1 -> mode = ImportMode.NEW
            2 -> mode = ImportMode.NEW_WIZARD
            3 -> {
                mode = ImportMode.NEW_TEMPLATE
                intent.getStringExtra("file_path")?.let {
                    if (FileUtils2.getExtension(it) == "xml") {
                        templatePath = it
                    }
                }
            }
            4 -> {
                mode = ImportMode.IMPORT
                intent.getStringExtra("file_path")?.let {
                    if (FileUtils2.getExtension(it) == "zip") {
                        importZipPath = it
                    }
                }
            }
            else -> {
                mode = ImportMode.UNDEFINED
            }
        }

        // publish currently active project, if any
        val currError = ProjectRepository.instance.getCurrentError()
        // When no project is current the state is left untouched, so observers keep whatever it
        // held before.
        if (currError != null) {
            state.setResult(currError)
        }
    }

    fun onClickedProject(error: ProjectError, onDone: (() -> Unit)? = null) {
        state.reset()
        // The state is reset before the 500 ms delay and the open, so observers do not see the
        // previous result while this runs.
        scope.launch {
            // short delay before opening
            delay(500)

            // The open callback receives a Boolean telling whether opening succeeded, and
            // onProjectOpened uses it to decide whether to publish.
            error.open {
                onProjectOpened(error, onDone, it)
            }
        }
    }

    fun onClickedProject(id: Long, onDone: (() -> Unit)?) {
        // An unknown id makes lookupById return null, so nothing happens and the state is not
        // reset.
        ProjectRepository.instance.lookupById(id)?.let { error ->
            onClickedProject(error, onDone)
        }
    }

    /**
     * Import project from exported ZIP
     */
    fun importProjectZip(zipFile: File) {
        state.reset()
        try {
            // create temp zip dir
            val tempDir = ProjectDirs[Dir.TEMP]
            FileUtils2.createDir(tempDir, false)

            // unzip content
            UtilsZip.unzip(zipFile, tempDir)
            val config = File(tempDir, "config.lb")
            // Only files lying directly in tempDir count, and exactly one must remain. Zero or two
            // DB files both yield null, and the archive is then rejected as invalid.
            val db = FileUtils2.listFiles(tempDir, "db").filter {
                it.parent != null && it.parent == tempDir.absolutePath
            }.let {
                if (it.size == 1) it[0] else null
            }

            // check if config and DB exist
            if (FileUtils2.exists(config) && (db != null)) {
                // check for overwrite
                val name = db.nameWithoutExtension
                // The target directory is named after the DB file, so "Forest.db" unpacks into
                // projectsDir/Forest.
                val startFile = File(ProjectRepository.instance.getProjectsDir(), name)
                // On a name clash the existing project is attached to the error, and the unpacked
                // files stay in TEMP so overwrite() can reuse them.
                if (FileUtils2.exists(startFile)) {
                    // project already exists
                    state.setErrorWithData(
                        ErrorResult.create(21003),
                        ProjectRepository.instance.lookupByName(startFile.name)
                    )
                    return
                }

                // just copy files to new project
                FileUtils2.copyDir(tempDir, startFile)

                // and try to activate project
                activateProject(startFile.name)
                return
            }

            // some of files are missing
            val errorText = getString(R.string.archive_isnt_valid_project)
            state.setError(ErrorResult.create(21002, errorText))

        } catch (e: Exception) {
            // The log message is built only when ERROR priority is enabled. Any failure while
            // unzipping or copying ends as code 21001 carrying the exception.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "importProjectZip($zipFile)")
            }
            state.setError(ErrorResult.create(21001, cause = e))
        }
    }

    /**
     * If some project already exists, we can overwrite it.
     */
    fun overwrite(overwriteDir: File) {
        // Copies whatever importProjectZip left in the TEMP directory, so it is meaningful only
        // after an import that stopped on an existing project.
        overwriteProject(overwriteDir)
    }

    private fun overwriteProject(startDir: File) {
        state.reset()
        try {
            // handle existing project with the same name
            val oldProject = ProjectRepository.instance.lookupByName(startDir.name)
            // Making the old project current means that activateProject below marks it cancelled
            // before the copied content is reloaded.
            if (oldProject != null) {
                ProjectRepository.instance.setCurrent(oldProject)
            }

            // copy unpacked content
            FileUtils2.copyDir(ProjectDirs[Dir.TEMP], startDir)

            // and try to activate project
            activateProject(startDir.name)

        } catch (e: Exception) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "overwriteProject($startDir)")
            }
            state.setError(ErrorResult.create(21001, cause = e))
        }
    }

    /**
     * reloadProjects must run before lookupByName so that a freshly copied or unzipped directory
     * is known; if the name is still missing the result is error 21011.
     */
    private fun activateProject(name: String) {
        // cancel current project
        val currError = ProjectRepository.instance.getCurrentError()
        currError?.setCancelled(true)
        ProjectRepository.instance.reloadProjects()

        // try to activate new project
        val newError = ProjectRepository.instance.lookupByName(name)
        if (newError != null) {
            // Called without onDone, so success is reported only through state.
            onClickedProject(newError)
        } else {
            state.setError(ErrorResult.create(21011))
        }
    }

    fun refresh() {
        state.refresh()
    }

    fun onStart() {
        // use value of selected project, if any
        val error = project
        // The priority order is selected project, then template, then default CRS.
        if (error != null) {
            progress.setValue(error.projection)
            return
        }

        // load value from template
        if (mode == ImportMode.NEW_TEMPLATE) {
            state.reset()
            // Template parsing runs on the Default dispatcher. A null parse result falls back to
            // the default CRS, and refresh() then notifies observers once the value is set.
            viewModelScope.launch(Dispatchers.Default) {
                val size = TemplateParser.parse(File(templatePath))
                progress.setValue(size ?: getDefaultCrs().getValue())
                state.refresh()
            }
            return
        }

        // use default value
        progress.setValue(getDefaultCrs().getValue())
    }

    fun setImportError(id: Long) {
        project = ProjectRepository.instance.lookupById(id)
    }

    /**
     * In NEW_TEMPLATE mode the template is applied to the opened project. If that fails, the
     * project is made current and the error is published, and onDone is never called.
     */
    private fun onProjectOpened(error: ProjectError, onDone: (() -> Unit)?, opened: Boolean) {
        // check if we want to import template
        if (mode == ImportMode.NEW_TEMPLATE) {
            // well, try to do import
            val importError = ProjectRepository.instance.check(error, File(templatePath))
            if (importError.isError) {
                ProjectRepository.instance.setCurrent(error)
                state.setError(importError)
                return
            }
        }

        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onClickedProject($error, $onDone), opened: $opened")
        }

        // notify about result if needed
        if (opened) {
            // When opening failed, nothing is published and the state stays reset.
            state.setResult(error)
            onDone?.invoke()
        }
    }

    /**
     * Downloads the sample to DOWNLOAD_01/<name>.zip and unzips it straight into the projects
     * directory. It then activates info.name, so the archive has to produce a project with exactly
     * that name, or the result is error 21011.
     */
    fun openProject(info: ProjectListener) {
        state.reset()

        // start download
        scope.launch {
            // prepare request
            val request = HttpClient.request(info.url)
            val response = HttpClient.execute(request)
            // The try covers writing, unzipping and activation, and the finally closes the
            // response in every case.
            try {
                if (!response.isSuccessful()) {
                    state.setError(response.toErrorResult())
                } else {
                    // prepare file
                    val dir = ProjectDirs[Dir.DOWNLOAD_01]
                    FileUtils2.createDir(dir, false)
                    val file = File(dir, info.name + ".zip")

                    // write data to file
                    FileUtils2.write(response.bodyStream()!!, file)

                    // check if active
                    if (!isActive) {
                        // Reached when the coroutine was cancelled while writing; the ZIP stays on
                        // disk, and nothing is unzipped or reported.
                        val logger = LogCategory.default
                        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                            Logger4.d(
                                null, LogFormatter.format(logger, null),
                                "downloadAndActivateSample($info), download no longer active, step 1"
                            )
                        }
                    } else {
                        // we have zip, try to unzip
                        UtilsZip.unzip(
                            file,
                            ProjectRepository.instance.getProjectsDir(),
                            false
                        )

                        // check if active
                        if (!isActive) {
                            // Cancelled during unzipping; the files may already sit in the
                            // projects directory but are not activated.
                            val logger = LogCategory.default
                            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                                Logger4.d(
                                    null, LogFormatter.format(logger, null),
                                    "downloadAndActivateSample($info), download no longer active, step 2"
                                )
                            }
                        } else {
                            // and try to activate everything
                            info.onDownloaded()
                            activateProject(info.name)
                        }
                    }
                }
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "downloadAndActivateSample($info), active: $isActive")
                }
                // Failures caused by cancellation are logged but not published, so a cancelled
                // download leaves the state as reset.
                if (isActive) {
                    // The error code comes from the exception via ErrorCodes rather than a fixed
                    // value, unlike the ZIP import path.
                    val code = ErrorCodes.codeOf(e)
                    state.setError(ErrorResult.create(code, cause = e))
                }
            } finally {
                // finish download
                IoUtils.closeQuietly(response)
            }
        }
    }
}
