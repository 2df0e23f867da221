package app

import o.ResourceUtils
import o.AppCore
import o.BaseViewModel
import o.DateFormats
import o.NumberParser
import o.Toasts

import o.BaseActivity

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.dradenia.locus.core.R
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.io.IOException
import java.util.Date
import o.LogCategory
import o.LogFormatter
import o.LogLevel

/**
 * Holds the editable state for the automatic backup, manual backup and restore screens. Each field
 * is seeded from the values BackupManager has stored.
 */
class BackupViewModel(savedState: SavedStateHandle) : BaseViewModel() {

    /**
     * Current screen state.
     */
    val state = MutableStateFlow(Screen.MAIN_MENU)

    /**
     * List of available backup items.
     */
    val files = AppCore.backupRegistry().items()

    /**
     * Indicator if automatic backups are enabled.
     */
    val enabled = MutableStateFlow(BackupManager.autoBackupEnabled().get())

    /**
     * List of data items for automatic backup.
     */
    val items = MutableStateFlow(BackupManager.autoBackupTypes())

    /**
     * Repeat value of automatic backup.
     */
    val count = MutableStateFlow(
        BackupManager.autoBackupRepeat().get().toString()
    )

    /**
     * Number of backups to keep.
     */
    val keep = MutableStateFlow(
        BackupManager.autoBackupKeepCount().get().toString()
    )

    /**
     * Indicator for custom destination folder.
     */
    val hasDir = MutableStateFlow(BackupManager.autoBackupDir() != null)

    /**
     * Destination folder for backup files.
     */
    val dir = MutableStateFlow(BackupManager.autoBackupDir())

    /**
     * Name of the manual backup.
     */
    val name = MutableStateFlow(DateFormats.backupNameFormat.format(Date(System.currentTimeMillis())))

    /**
     * List of data items for manual backup.
     */
    val restore = MutableStateFlow(BackupManager.manualBackupTypes())

    /**
     * Indicator for custom manual backup folder.
     */
    val hasRestore = MutableStateFlow(
        BackupManager.manualBackupDir() != null
    )
    /**
     * Destination folder for manual backups.
     */
    val restoreDir = MutableStateFlow(BackupManager.manualBackupDir())

    /**
     * Progress of manual backup.
     */
    val progress = ProgressState<BackupFile>()

    private val restoreProgress = ProgressState<BackupFile>()

    /**
     * Progress of loading backup content for restore.
     */
    val menuEvents = ProgressState<BackupContent>()

    /**
     * Content type selection, reset when a new restore starts.
     */
    val error = MutableStateFlow(Selection<BackupManager.ContentType>())

    /**
     * Result of restoring selected content.
     */
    override val events = ProgressState<Unit>()

    /**
     * Key of the backup content description hint.
     */
    val key = HintKey("KEY_BACKUP_MANAGER_CONTENT_DESCRIPTION", false)

    /**
     * When a backup arrives as bytes under "backupFile", the view model opens straight into
     * restore. Only IOException is caught and logged, and the screen then stays on MAIN_MENU.
     */
    init {
        // check backup file received via savedState
        if (savedState.contains("backupFile")) {
            try {
                val input = BackupContent().apply {
                    load(savedState.get<ByteArray>("backupFile")!!)
                }
                restore(input.backupFile()!!)
            } catch (e: IOException) {
                val logConfig = LogCategory.default
                // Logs only when the configured minimum level lets errors through.
                if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                    val tag = LogFormatter.format(logConfig, null)
                    Logger4.e(e, tag, "init()")
                }
            }
        }
    }

    /**
     * Main method that handles all back press events.
     * @return `true` if back press was handled or `false` if there is no previous screen
     */
    fun onBackupClicked(): Boolean {
        // get next screen
        val nextState = when (state.value) {

            // main menu
            Screen.AUTOMATIC_BACKUP,
            Screen.MANUAL_BACKUP,
            Screen.RESTORE -> Screen.MAIN_MENU

            // content menu
            Screen.AUTOMATIC_BACKUP_CONTENT -> Screen.AUTOMATIC_BACKUP
            // Content sub-screens step back to their own settings screen, not to the main menu.
            Screen.MANUAL_BACKUP_CONTENT -> Screen.MANUAL_BACKUP

            // other
            else -> null
        }

        // check if we have to leave activity
        if (nextState == null) {
            // Returning false tells the caller that no earlier screen exists, for MAIN_MENU and
            // any unlisted screen.
            return false
        } else {
            state.value = nextState
        }

        return true
    }

    /**
     * Save settings of automatic backup.
     */
    fun onStartBackup() {
        // disable automatic backup
        if (!enabled.value) {
            // Disabling changes only the enabled flag. The stored types, repeat, keep count and
            // folder are written back as they are, so they survive for a later re-enable.
            BackupManager.setAutoBackup(
                false,
                BackupManager.autoBackupTypes(),
                BackupManager.autoBackupRepeat().get().toInt(),
                BackupManager.autoBackupKeepCount().get().toInt(),
                BackupManager.autoBackupDir()
            )
            state.value = Screen.MAIN_MENU
            return
        }

        // check validity of user input
        // -> items to backup are empty
        val itemsCount = files.count { it.isIncludedIn(items.value) }
        // At least one registry item must match the selected types, or the backup would be empty.
        if (itemsCount == 0) {
            Toasts.show(
                ResourceUtils.get(R.string.invalid_value)
                        + ": "
                        + ResourceUtils.get(R.string.backup_manager_content)
            )
            return
        }
        // -> repeat value is not a number
        val backupCount = NumberParser.parseInt(count.value)
        // Zero and negative values are rejected, so a repeat of 0 never reaches BackupManager.
        if (backupCount <= 0) {
            Toasts.show(
                ResourceUtils.get(R.string.invalid_value)
                        + ": "
                        + ResourceUtils.get(R.string.repeat)
            )
            return
        }
        // -> number of backups to keep is not a number
        val keepCount = NumberParser.parseInt(keep.value)
        if (keepCount <= 0) {
            Toasts.show(
                ResourceUtils.get(R.string.invalid_value)
                        + ": "
                        + ResourceUtils.get(R.string.keep_last_x_backups_part_1)
            )
            return
        }
        // -> selected directory is not valid
        if (hasDir.value && dir.value == null) {
            Toasts.show(
                ResourceUtils.get(R.string.invalid_value)
                        + ": "
                        + ResourceUtils.get(R.string.directory)
            )
            return
        }

        // update automatic backup settings and set automatic backup finished
        BackupManager.setAutoBackup(
            true,
            items.value,
            backupCount,
            keepCount,
            if (hasDir.value) dir.value else null
        )
        Toasts.showDone()
        state.value = Screen.MAIN_MENU
    }

    /**
     * Start manual backup.
     */
    fun onRestoreClicked() {
        // get list of items to backup
        val restoreFiles = files.filter {
            it.isIncludedIn(restore.value)
        }
        if (restoreFiles.isEmpty()) {
            Toasts.show(
                ResourceUtils.get(R.string.invalid_value)
                        + ": "
                        + ResourceUtils.get(R.string.backup_manager_content)
            )
            return
        }

        // check that input name is valid
        val backupName = name.value
        // A name made only of whitespace is rejected as well as an empty one.
        if (backupName.isNullOrBlank()) {
            Toasts.show(
                ResourceUtils.get(R.string.invalid_value)
                        + ": "
                        + ResourceUtils.get(R.string.name)
            )
            return
        }

        // -> selected directory is not valid
        if (hasRestore.value && restoreDir.value == null) {
            Toasts.show(
                ResourceUtils.get(R.string.invalid_value)
                        + ": "
                        + ResourceUtils.get(R.string.directory)
            )
            return
        }

        // save working variables before start operation
        BackupManager.setManualBackupTypes(restore.value)
        BackupManager.setManualBackupDir(if (hasRestore.value) restoreDir.value else null)

        // save event with current progress instance and start backup procedure
        progress.setProgress(message = ResourceUtils.get(R.string.working))
        launchRestore(backupName, restoreFiles)
    }

    private fun launchRestore(
        backupName: String,
        restoreFiles: List<BackupItem>
    ) {
        // Runs in viewModelScope, so the backup is cancelled when the view model is cleared.
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            // create backup file from selected items
            val input = BackupManager.createBackup(backupName, restoreFiles, false) { indent, text ->
                progress.setProgress(indent, text)
            }

            // handle result
            if (input != null) {
                // publish created file
                progress.setResult(input)

                // The result is published before the copy, so the copy does not change what the UI
                // reports.
                val destDir = if (hasRestore.value) restoreDir.value else null
                if (destDir != null) {
                    BackupManager.copyToDirectory(input, false, destDir)
                }
            } else {
                // State -1 marks a failed backup.
                progress.setState(-1)
            }
        }
    }

    /**
     * Method to restore new backup file into application.
     */
    fun restore(indent: BackupFile) {
        // start backup restore
        state.value = Screen.RESTORE
        // Loading starts from a fresh selection, so choices from an earlier restore never carry
        // over.
        menuEvents.setProgress()
        error.value = Selection()
        processIntent(indent)
    }

    /**
     * Restores selected content types from loaded backup content.
     */
    fun onRestoreFinished(content: BackupContent, finishedTrees: List<BackupManager.ContentType>) {
        events.setProgress()
        processException(content, finishedTrees)
    }

    /**
     * Invalid content is still passed with the error, together with code -1.
     */
    private fun processIntent(indent: BackupFile) {
        backgroundScope().launch {
            // load backup content
            val outUnzip = BackupContent(indent)

            // check if content is valid
            if (outUnzip.isValid()) {
                menuEvents.setResult(outUnzip)
            } else {
                menuEvents.setError(
                    ProgressError(-1) {
                        it.setMessage(ResourceUtils.get(R.string.not_valid_backup_file))
                    }, outUnzip
                )
            }
        }
    }

    /**
     * Restores selected content in background.
     */
    private fun processException(content: BackupContent, finishedTrees: List<BackupManager.ContentType>) {
        backgroundScope().launch {
            // mark items selected for restore
            for (tree in files) {
                if (content.contains(tree)) {
                    content.setSelected(tree, tree.isIncludedIn(finishedTrees))
                }
            }

            // restore content
            if (BackupManager.restore(content)) {
                events.setResult(Unit)

                // notify usage tracker
                viewModelScope.launch {
                    // Runs on viewModelScope, the main dispatcher, because the tracker takes the
                    // current activity.
                    UsageEvents.trigger(AppCore.currentActivity() as BaseActivity, 4)
                }
            } else {
                // State -1 marks a failed restore.
                events.setState(-1)
            }
        }
    }

    /**
     * Current state of backup page screen.
     * @param label                     label of screen
     */
    enum class Screen(val label: TextValue) {
        /**
         * The content sub-screens share the label of their parent screen.
         */
        MAIN_MENU(label = TextValue.Resource(R.string.backup_manager)),
        AUTOMATIC_BACKUP(label = TextValue.Resource(R.string.automatic_backup)),
        AUTOMATIC_BACKUP_CONTENT(label = TextValue.Resource(R.string.automatic_backup)),
        MANUAL_BACKUP(label = TextValue.Resource(R.string.manual_backup)),
        MANUAL_BACKUP_CONTENT(label = TextValue.Resource(R.string.manual_backup)),
        RESTORE(label = TextValue.Resource(R.string.restore));
    }
}
