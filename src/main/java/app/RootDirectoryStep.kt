/*
 * Decides during start-up whether the app's root working directory needs the user's attention and,
 * if so, shows a screen that resolves it. isRequired checks storage permission, a reflectively
 * read flag and the candidate root path, and then isRootValid compares that path with the
 * previously accepted root kept in a string preference. Both write a shared RootState into a
 * StateFlow, and Content collects that flow to choose between a permission prompt, a close-only
 * error screen and a list of storage roots. Picking a root or granting permission saves the result
 * and advances the start screen's navigator.
 */
package app
import o.StringUtils

import o.UiText

import android.os.SystemClock
import android.view.Gravity
import android.widget.ExpandableListView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dradenia.android.library.core.features.startScreen.StartScreen
import com.dradenia.locus.core.R
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.permissions.shouldShowRationale
import kotlinx.coroutines.flow.MutableStateFlow
import java.io.File
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.AppContext
import o.AppPaths
import o.AppInfo
import o.AppSettings
import o.ClassLookup
import o.CustomActivity
import o.EmptyState
import o.FileUtils
import o.Permissions
import o.PlatformInfo
import o.StartScreenPage
import o.StorageRoots
import o.TopBar
import o.UiIcon
import o.ActionButton
import o.ButtonBar as ButtonRow
import o.ButtonStyles.Type as ButtonType
import o.ScreenScaffold as StepScaffold
import o.StringPreference
import androidx.compose.material3.MaterialTheme

/**
 * Content only renders the state that isRequired last wrote, so isRequired must run first.
 * Otherwise the initial ALL_READY state makes Content call next() straight away.
 */
internal class RootDirectoryStep : StartScreenPage.Base() {
    /**
     * Starts as ALL_READY. isRequired and isRootValid write it, and Content observes it through
     * collectAsState, so each write switches the visible screen without any other call.
     */
    private val state = MutableStateFlow(RootState.ALL_READY)

    /**
     * Returns true while the step must stay on screen. Every true return except a failing root
     * check sets state first, so Content knows what to show. The showChangePrompt argument is not
     * read here.
     */
    override fun isRequired(storageAllowed: Boolean, showChangePrompt: Boolean): Boolean {
        // root is only re-checked when nothing else is pending
        val needsCheck = state.value == RootState.ALL_READY || state.value == RootState.MISSING_PERMISSION
        // This check runs before the needsCheck gate, so missing write permission on platforms
        // without scoped storage overrides any other pending state.
        if (!PlatformInfo.scopedStorage && !Permissions.isGranted(AppContext.context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            state.value = RootState.MISSING_PERMISSION
            return true
        }
        // If state is CANNOT_CREATE_ROOT, ROOT_DIR_CHANGED or ROOT_DIR_CHOOSE, the earlier result
        // is kept and the step stays required without touching the filesystem again.
        if (!needsCheck) {
            return true
        }

        // flag read through a reflective class lookup
        val lookupIndex = ExpandableListView.getPackedPositionChild(0L) + 5
        val lookupKey = Gravity.getAbsoluteGravity(0, 0).toChar()
        val threadTime = SystemClock.currentThreadTimeMillis()
        val lookupOffset = 262 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        // When the static boolean field read here is true, the step goes straight to
        // ROOT_DIR_CHANGED and skips the path comparison.
        if ((ClassLookup.find(lookupIndex, lookupKey, lookupOffset) as Class<*>)
                .getField("addOnConfigurationChangedListener").getBoolean(null)) {
            state.value = RootState.ROOT_DIR_CHANGED
            return true
        }

        var rootDir: String? = null
        // With storageAllowed, only AppPaths.getRootPath is used, and a null or empty result
        // selects the close-only CANNOT_CREATE_ROOT screen.
        if (storageAllowed) {
            rootDir = AppPaths.getRootPath()
            if (rootDir.isNullOrEmpty()) {
                state.value = RootState.CANNOT_CREATE_ROOT
                return true
            }
        } else {
            // Without storageAllowed, the app-specific external files dir is preferred and
            // getRootPath is the fallback. A null result still reaches isRootValid, which treats
            // it as ROOT_DIR_CHOOSE.
            val internal: File? = AppContext.context.getExternalFilesDir(null)
            if (internal != null) {
                rootDir = internal.absolutePath
            }
            if (rootDir == null) {
                rootDir = AppPaths.getRootPath()
            }
        }
        // Inverted because isRootValid answers "root is fine" while isRequired answers "step still
        // needed".
        return !isRootValid(rootDir)
    }

    /**
     * Validates rootDir against the stored previous root. It writes state only on its failing
     * branches, and on the accepting branches it may store rootDir as the new previous root.
     */
    private fun isRootValid(rootDir: String?): Boolean {
        when {
            // A missing or non-directory path always sends the user to pick a root.
            rootDir == null || !FileUtils.isDirectory(File(rootDir)) -> {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                        "isRootDirectoryStateValid(), root directory '" + rootDir + "', seems not to exists")
                }

                state.value = RootState.ROOT_DIR_CHOOSE
                return false
            }
            // An empty stored value counts as first initialisation, so the current path is simply
            // adopted.
            StringUtils.isEmpty(rootPref().resolveValue()) -> {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                    Logger4.d(null, LogFormatter.format(logger, null),
                        "isRootDirectoryStateValid(" + rootDir + "), new init, ok")
                }

                rootPref().setValue(rootDir)
                return true
            }
            else -> {
                val previousDir = File(rootPref().resolveValue())
                val newDir = File(rootDir)
                // java.io.File equality compares path names, not the directories on disk, so two
                // different spellings of the same folder fall through to the checks below.
                if (previousDir == newDir) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null),
                            "isRootDirectoryStateValid(" + rootDir + "), same, ok")
                    }

                    return true
                }

                val previousRoot = RootFile(previousDir)
                val newRoot = RootFile(newDir)
                // When both roots are still readable, the change counts as a move between private
                // dirs and is accepted silently.
                if (previousRoot.isAccessible() && newRoot.isAccessible()) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null),
                            "isRootDirectoryStateValid(" + rootDir + "), just private dir movement")
                    }

                    rootPref().setValue(rootDir)
                    return true
                }
                // Fails unless all four parts are false. For example, with scoped storage, no
                // broad storage permission, and a previous root that is external and now
                // unreachable, the code skips this branch and takes the temporary fallback below.
                if (!PlatformInfo.scopedStorage || StorageRoots.isPermissionGranted() || !previousRoot.isExternal() || previousRoot.isAccessible()) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null),
                            "isRootDirectoryStateValid(" + rootDir + "), differ, fail")
                    }

                    state.value = RootState.ROOT_DIR_CHANGED
                    return false
                }
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null),
                        "isRootDirectoryStateValid(" + rootDir + "), lost access to previous root " + previousRoot.file + " directory. New root " + rootDir + " temporary set")
                }

                // previous root is no longer reachable, use the new one until the user confirms
                rootPref().setValue(rootDir)
                // This flag marks the adopted root as provisional. Confirming a choice in
                // showDirectoryList clears it again.
                StorageSettings.rootDirTemporary().setValue(true)
                return true
            }
        }
    }

    /**
     * Each state maps to one composable, and ROOT_DIR_CHANGED and ROOT_DIR_CHOOSE share the
     * directory list.
     */
    @Composable
    override fun Content(screen: StartScreen) {
        val rootState = state.collectAsState()
        // ALL_READY calls next() once when that state enters composition, not on each recomposition.
        when (rootState.value) {
            RootState.ALL_READY -> {
                LaunchedEffect(Unit) {
                    screen.navigator().next()
                }
            }
            RootState.CANNOT_CREATE_ROOT -> {
                showRootPicker(screen)
            }
            RootState.ROOT_DIR_CHANGED, RootState.ROOT_DIR_CHOOSE -> {
                showDirectoryList(screen)
            }
            RootState.MISSING_PERMISSION -> {
                showStorageCheck(screen)
            }
            else -> {
            }
        }
    }

    /**
     * Shared top bar for every state. Its navigation click is reported as a toolbar back press.
     */
    @Composable
    private fun showContent(screen: StartScreen) {
        TopBar(
            title = UiText.Resource(R.string.filesystem),
            onNavigationClick = { screen.handleBackPress(CustomActivity.BackPressType.TOOLBAR) }
        )
    }

    /**
     * No recovery is offered here, and the only action closes the start screen.
     */
    @Composable
    private fun showRootPicker(screen: StartScreen) {
        StepScaffold(
            topBar = { showContent(screen) },
            footer = {
                ButtonRow(buttons = {
                    ActionButton(
                        type = ButtonType.FILLED,
                        text = UiText.Resource(R.string.close),
                        onClick = { screen.finish() }
                    )
                })
            },
            content = RootDirectoryContent.cannotCreateRoot
        )
    }

    @Composable
    private fun showDirectoryList(screen: StartScreen) {
        // Both values are remembered, so recompositions reuse the same root list. The default
        // selection is the first root that is a directory, or null if there is none.
        val directories = remember { StorageRoots.listRoots() }
        var selection by remember { mutableStateOf(directories.firstOrNull { it.isDirectory() }) }
        StepScaffold(
            topBar = { showContent(screen) },
            footer = {
                ButtonRow(buttons = {
                    ActionButton(
                        type = ButtonType.FILLED,
                        text = UiText.Resource(R.string.confirm),
                        onClick = {
                            val valid = if (selection != null) {
                                // setRootDirectory's boolean result decides between saving and
                                // advancing, or showing a toast. A null selection is treated as a
                                // failure without calling it.
                                AppPaths.setRootDirectory(selection!!.file)
                            } else {
                                false
                            }
                            val logger = LogCategory.default
                            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                                Logger4.d(null, LogFormatter.format(logger, null),
                                    "setBottomPanel(), handled, valid: " + valid + ", root: " + selection)
                            }
                            if (valid) {
                                StorageSettings.rootDirTemporary().setValue(false)
                                // Stores the confirmed path, so a later isRequired call hits the
                                // same-directory branch and accepts it.
                                rootPref().setValue(selection!!.file.absolutePath)
                                screen.navigator().next()
                            } else {
                                Messages.Toast.show(R.string.problem_with_working_directory)
                            }
                        }
                    )
                })
            },
            content = { _, padding ->
                Column(
                    modifier = Modifier.verticalScroll(rememberScrollState()).padding(padding),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    MessageBox(
                        MessageType.WARNING,
                        UiText.Resource(R.string.filesystem_root_dirs_changed_01_X, UiText.Arg.Text(AppInfo.appName())),
                        modifier = Modifier.padding(16.dp)
                    )
                    BodyText(
                        text = UiText.Resource(R.string.filesystem_root_dirs_changed_02_X, UiText.Arg.Text(AppInfo.appName())),
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp)
                    )
                    for (root in directories) {
                        // A root is hidden only if it is not a directory, needs permission and is
                        // inaccessible. Any other root is listed.
                        if (!root.isDirectory() && root.needsPermission() && !root.isAccessible()) {
                            val logger = LogCategory.default
                            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                                Logger4.d(null, LogFormatter.format(logger, null),
                                    "setDirectoryChoose(), skipping: " + root)
                            }
                            continue
                        }
                        Spacer(Modifier.height(16.dp))
                        // Tapping an item replaces selection, which recomposes the list with the
                        // new choice.
                        StorageRoots.RootItem(screen, root, selection) { selection = it.root }
                    }
                }
            }
        )
    }

    @OptIn(ExperimentalPermissionsApi::class)
    @Composable
    private fun showStorageCheck(screen: StartScreen) {
        // Records that a request was refused at least once. Together with shouldShowRationale,
        // this selects the permanently-denied text.
        var deniedOnce by remember { mutableStateOf(false) }
        val permissionState = rememberPermissionState("android.permission.WRITE_EXTERNAL_STORAGE") { res ->
            if (!res) {
                deniedOnce = true
            }
            // After a grant, isRequired runs again with the two settings values. If it still
            // reports required, it has already written a new state, and Content switches screens
            // through the collected flow.
            if (res) {
                val allowTempChange = AppSettings.certApiRelease().getValue()
                val showChangePrompt = AppSettings.isIme().getValue()

                if (!isRequired(allowTempChange, showChangePrompt)) {
                    screen.navigator().next()
                }
            }
        }
        StepScaffold(
            topBar = { showContent(screen) },
            footer = {
                ButtonRow(buttons = {
                    ActionButton(
                        type = ButtonType.FILLED,
                        text = UiText.Resource(R.string.check),
                        onClick = { permissionState.launchPermissionRequest() }
                    )
                })
            },
            content = { _, padding ->
                Column(modifier = Modifier.padding(padding)) {
                    // A denial after which no rationale is offered selects the denied-permanently
                    // text; otherwise the plain request text is shown.
                    if (deniedOnce && !permissionState.status.shouldShowRationale) {
                        EmptyState(
                            UiIcon.Original(R.drawable.ill_empty),
                            UiText.Resource(R.string.permission_type_get_storage),
                            UiText.Resource(R.string.permission_filesystem_denied_permanently_X, UiText.Arg.Text(AppInfo.appName()))
                        )
                    } else {
                        EmptyState(
                            UiIcon.Original(R.drawable.ill_empty),
                            UiText.Resource(R.string.permission_type_get_storage),
                            UiText.Resource(R.string.permission_type_get_storage_desc_X, UiText.Arg.Text(AppInfo.appName()))
                        )
                    }
                }
            }
        )
    }

    /**
     * ALL_READY is also the initial value, and isRequired re-checks the root only from ALL_READY
     * or MISSING_PERMISSION.
     */
    private enum class RootState {
        ALL_READY, CANNOT_CREATE_ROOT, ROOT_DIR_CHANGED, ROOT_DIR_CHOOSE, MISSING_PERMISSION
    }

    internal companion object {

        /**
         * Holds the last root path this step accepted. It is compared against and overwritten in
         * isRootValid and after a confirmed choice.
         */
        private val previousRootDir = StringPreference(R.string._empty, R.string._empty, "KEY_PREVIOUS_ROOT_DIR_TEST", "")

        /**
         * Gives other code access to the same preference instance this step reads and writes.
         */
        fun rootPref(): StringPreference {
            return previousRootDir
        }
    }
}
