package o

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import app.BackupContent
import app.BackupFile
import app.BackupManager
import app.BackupViewModel
import app.ProgressState
import app.TextValue
import com.dradenia.locus.features.backup.BackupContentDialog
import com.dradenia.locus.core.R
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Screen of the backup manager (action 10031): its main menu leads to the automatic backup
 * settings, the manual backup and the restore of a backup file, all kept in [BackupViewModel].
 * An intent extra "backupFile" (the path of a backup file, as bytes) opens it straight into the
 * restore. Plain views: one column of rows for the current [BackupViewModel.Screen].
 */
class BackupRestoreActivity : BaseActivity() {

    /** Model of the screen; the intent's extras are its saved state. */
    val viewModel: BackupViewModel by viewModels()

    private lateinit var content: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            id = R.id.backup_screen_content
        }
        setContentView(ScrollView(this).apply { addView(content) })

        // the rows follow the screen and the state of its works
        lifecycleScope.launch {
            combine(viewModel.state, viewModel.progress.state, viewModel.menuEvents.state,
                    viewModel.events.state) { screen, _, _, _ -> screen }
                .collect { render(it) }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // the model steps back to the previous screen, or the screen closes
        if (!viewModel.onBackupClicked()) {
            @Suppress("DEPRECATION")
            super.onBackPressed()
        }
    }

    private fun render(screen: BackupViewModel.Screen) {
        content.removeAllViews()
        title = (screen.label as TextValue.Resource).let { getString(it.resId) }
        when (screen) {
            BackupViewModel.Screen.MAIN_MENU -> {
                addButton(R.string.automatic_backup) {
                    viewModel.state.value = BackupViewModel.Screen.AUTOMATIC_BACKUP
                }
                addButton(R.string.manual_backup) {
                    viewModel.state.value = BackupViewModel.Screen.MANUAL_BACKUP
                }
                addButton(R.string.restore) {
                    viewModel.state.value = BackupViewModel.Screen.RESTORE
                }
            }
            BackupViewModel.Screen.AUTOMATIC_BACKUP,
            BackupViewModel.Screen.AUTOMATIC_BACKUP_CONTENT -> {
                content.addView(CheckBox(this).apply {
                    setText(R.string.automatic_backup)
                    isChecked = viewModel.enabled.value
                    setOnCheckedChangeListener { _, checked -> viewModel.enabled.value = checked }
                })
                addField(R.string.repeat, viewModel.count.value) { viewModel.count.value = it }
                addField(R.string.keep_last_x_backups_part_1, viewModel.keep.value) { viewModel.keep.value = it }
                addButton(R.string.save) { viewModel.onStartBackup() }
            }
            BackupViewModel.Screen.MANUAL_BACKUP -> {
                addField(R.string.name, viewModel.name.value) { viewModel.name.value = it }
                addButton(R.string.backup_manager_content) {
                    viewModel.state.value = BackupViewModel.Screen.MANUAL_BACKUP_CONTENT
                }
                addButton(R.string.backup) { viewModel.onRestoreClicked() }
                val made = viewModel.progress.state.value
                addState(made)
                if (made is ProgressState.State.Done<BackupFile>) {
                    // the backup made, copied into a folder of the user's choice
                    addButton(R.string.backup_content_title) {
                        BackupContentDialog.show(this, listOf(TargetDirectory(made.value.path())),
                                BackupManager.backupDir().name)
                    }
                }
            }
            BackupViewModel.Screen.MANUAL_BACKUP_CONTENT -> {
                // what the manual backup holds: one row a content type
                for (type in BackupManager.ContentType.values()) {
                    content.addView(CheckBox(this).apply {
                        text = type.name
                        isChecked = type in viewModel.restore.value
                        setOnCheckedChangeListener { _, checked ->
                            viewModel.restore.value = BackupManager.ContentType.values().filter {
                                if (it == type) checked else it in viewModel.restore.value
                            }
                        }
                    })
                }
            }
            BackupViewModel.Screen.RESTORE -> {
                val loaded = viewModel.menuEvents.state.value
                if (loaded is ProgressState.State.Done<BackupContent>) {
                    // content of the chosen file: restore all it holds
                    addText(loaded.value.backupFile()?.name() ?: "")
                    addButton(R.string.restore) {
                        viewModel.onRestoreFinished(loaded.value,
                                loaded.value.items().mapNotNull { it.contentType })
                    }
                    addState(viewModel.events.state.value)
                } else {
                    // backup files of the backup folder, newest first
                    addState(loaded)
                    BackupManager.backupDir().listFiles { f -> f.name.endsWith(BackupManager.EXTENSION) }
                        ?.sortedByDescending { it.lastModified() }
                        ?.forEach { f -> addButton(f.name) { viewModel.restore(BackupFile(f)) } }
                }
            }
        }
    }

    private fun addState(state: ProgressState.State<*>) {
        when (state) {
            is ProgressState.State.Progress -> addText(state.message ?: getString(R.string.working))
            is ProgressState.State.Done<*> -> addText(getString(R.string.ok))
            is ProgressState.State.Failed<*> ->
                addText(state.error?.message ?: getString(R.string.process_unsuccessful))
            else -> {}
        }
    }

    private fun addText(text: String) {
        content.addView(TextView(this).apply { this.text = text })
    }

    private fun addButton(textRes: Int, onClick: () -> Unit) = addButton(getString(textRes), onClick)

    private fun addButton(text: String, onClick: () -> Unit) {
        content.addView(Button(this).apply {
            this.text = text
            setOnClickListener { onClick() }
        })
    }

    private fun addField(labelRes: Int, value: String, onChange: (String) -> Unit) {
        addText(getString(labelRes))
        content.addView(EditText(this).apply {
            setText(value)
            doAfterTextChanged { onChange(it?.toString() ?: "") }
        })
    }
}

/**
 * Action 10031 of the menus (the side menu's backup manager row, the settings' backup manager
 * item): opens [BackupRestoreActivity].
 */
class BackupManagerAction : MainMenuItem.ActionHandler {
    override fun onAction(activity: CoreActivity, view: View?, action: UiAction, extraParams: Bundle?) {
        activity.startActivity(android.content.Intent(activity, BackupRestoreActivity::class.java).apply {
            extraParams?.let { putExtras(it) }
        })
    }
}

/**
 * Menu action of the backup manager, registered at the start of the application as the other
 * built actions are (see GisMenuItems).
 */
object BackupMenuItems {

    /** ID of the backup manager action. */
    const val ACTION_BACKUP_MANAGER = 10031L

    fun registerItems() {
        MenuRegistry.register(ACTION_BACKUP_MANAGER, MainMenuItem(
            "backup_manager",
            R.string.backup_manager,
            R.string.backup_manager_desc,
            BackupManagerAction()).also {
            it.setIcon(R.drawable.ic_backup_manager)
        })
    }
}
