package o

import android.content.Context
import app.BackupFile
import app.BackupManager
import app.Logger4
import java.io.IOException
import java.util.Date

/**
 * Settings and task of the automatic backup, as the backup worker uses them (written from its
 * caller, BackupServiceWorker): the backup is on or off, runs every [intervalDays] days, and its
 * task writes a backup of the chosen content types, copies it to the chosen folder and keeps the
 * last backups only.
 */
object BackupSettings {

    private var context: Context? = null

    /**
     * Task of one automatic backup: the items of [BackupManager.autoBackupTypes].
     */
    class Task(val items: List<app.BackupItem>)

    /** Prepare the settings for use from [ctx]. */
    fun init(ctx: Context) {
        context = ctx.applicationContext
    }

    /** Automatic backup on or off. */
    fun enabledPref(): StoredPreference<Boolean> = BackupManager.autoBackupEnabled()

    /** `true` if the automatic backup is on. */
    fun isEnabled(): Boolean = enabledPref().resolveValue()

    /** Interval of the automatic backup, in days. */
    fun intervalDays(): LongPreference = BackupManager.autoBackupRepeat()

    /**
     * Task of the automatic backup, `null` when no registered item is of a chosen type.
     */
    fun currentTask(): Task? {
        val types = BackupManager.autoBackupTypes()
        val items = AppCore.backupRegistry().items().filter { it.isIncludedIn(types) }
        return if (items.isEmpty()) null else Task(items)
    }

    /**
     * Run [task]: write the backup, copy it to the folder of the automatic backup when one is
     * set and delete the oldest automatic backups over the kept count. [notify] hands the
     * progress to [listener].
     *
     * @throws IOException when the backup could not be written
     */
    @Throws(IOException::class)
    fun finish(task: Task, notify: Boolean, listener: (Int, String) -> Unit): BackupFile {
        val name = DateFormats.backupNameFormat.format(Date(AppContext.currentTime()))
        val file = BackupManager.createBackup(name, task.items, true) { step, text ->
            if (notify) listener(step, text)
        } ?: throw IOException("automatic backup not written")
        BackupManager.autoBackupDir()?.let { BackupManager.copyToDirectory(file, false, it) }
        val keep = BackupManager.autoBackupKeepCount().resolveValue().toInt()
        BackupManager.autoBackupFiles().drop(keep.coerceAtLeast(1)).forEach { it.delete() }
        return file
    }

    /** Listener of the progress of the automatic backup: it logs the steps. */
    fun listener(): (Int, String) -> Unit = { step, text ->
        Logger4.d("BackupSettings", "automatic backup, step $step: $text")
    }
}

/**
 * Start of an automatic backup run.
 */
object BackupStarter {

    /** A run starts in [ctx]: the backup settings are made ready for it. */
    fun onStart(ctx: Context) {
        BackupSettings.init(ctx)
    }
}

/**
 * State of the backup works scheduled on the app's WorkManager.
 */
object BackupState {

    /** `true` while the unique work [name] is running. */
    fun isRunning(name: String): Boolean =
        androidx.work.WorkManager.getInstance(AppContext.context).getWorkInfosForUniqueWork(name).get()
            .any { it.state == androidx.work.WorkInfo.State.RUNNING }
}
