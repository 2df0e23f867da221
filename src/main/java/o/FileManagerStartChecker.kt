/*
 * Reacts to the app reaching its third initialization state by scanning the backup directories on
 * a background task. Depending on that scan, it starts a restore, shows a backup-setup
 * notification or does nothing. checkDirs sorts directory entries by isSource and isTarget and
 * requires exactly one source entry. The lastBackupNotify time is set by notifyBackupSetup and
 * read by checkDirs's 30-day throttle. restoreMove separately checks the migration source and
 * target paths before starting a restore.
 */
package o

import com.dradenia.locus.core.R
import java.io.File
import java.util.concurrent.TimeUnit
import app.Logger4

object FileManagerStartChecker : StartChecker() {

    // time of the last notification about a missing backup setup
    private val lastBackupNotify = PrefLong(
        "PREF_L_LAST_BACKUP_NOTIFY",
        0L
    )

    /**
     * When true, checkDirs restores from the first candidate directory even if the restore feature
     * flag is off.
     */
    val offerDataMigrationPref = PrefBoolean(
        "PREF_B_OFFER_DATA_MIGRATION_AFA_LOST",
        false
    )

    @JvmField
    val flags = PrefBoolean.FLAG_RESTORE or PrefLong.FLAG

    override fun name() = "FileManagerStartChecker"

    /**
     * Only INITIALIZED_TERTIARY starts work, and only while AppSettings.enabled is true; the scan
     * then runs through BackgroundTasks.
     */
    override fun onDataChanged(data: InitState) {
        if (data != InitState.INITIALIZED_TERTIARY) {
            return
        }
        if(!AppSettings.enabled){
            return
        }
        BackgroundTasks.launch {
            checkDirs()
        }
    }

    /**
     * Returns true only after handing end to the restorer. A missing source also turns the source
     * preference off, so later calls return false at once; a missing target leaves the preference
     * on.
     */
    fun restoreMove(end: RestoreRequest): Boolean {
        if (!MigrationPaths.migration.sourceEnabled.resolveValue()){
            return false
        }
        val source = DirEntry(File(
            MigrationPaths.migration.sourcePath.resolveValue()
        ))
        val targetNew = DirEntry(File(
            MigrationPaths.migration.targetPath.resolveValue()
        ))
        if (!FileUtils2.helper.exists(source.file)) {
            Notifier.notifier.show("T:Problem with restoring of move from the source: ${source.file}")
            MigrationPaths.migration.sourceEnabled.update(false)
            return false
        }
        if (!FileUtils2.helper.exists(targetNew.file)) {
            Notifier.notifier.show("T:Problem with restoring of move to the target: ${targetNew.file}")
            return false
        }
        Restorer.writer.startRestore(end)
        return true
    }

    // inspects the backup directories and starts a restore or offers a backup setup
    private fun checkDirs() {
        val dirs = BackupDirs.listFiles().map {
            DirEntry(it)
        }
        // Active entries are those that report isSource(); entries that are neither source nor
        // target become restore candidates.
        val active = dirs.filter {
            it.isSource()
        }
        val resolvedResult = dirs.filter {
            !it.isSource() && !it.isTarget()
        }

        // Zero or several active entries stop the check. A warning is logged only if the default
        // category allows WARN.
        if (active.size != 1) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null,
                    LogFormatter.format(logger, null),
                    "startCheck(), invalid active state detected: $active"
                )
            }
            return
        }

        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null,
                LogFormatter.format(logger, null),
                StringBuilder(
                    "startCheck(), dirs: \n  "
                ).append(dirs.joinToString(separator = "\n  ")).toString()
            )
        }

        // Order matters: an already set backup dir stops everything, a non-blank migration backup
        // dir comes before the candidates, and only then is the first candidate restored by its
        // absolute path.
        if (FeatureFlags.restoreEnabled.resolveValue()) {
            if (BackupDirs.isSet()) {
                return
            }
            if (!MigrationPaths.migration.backupDir().isBlank()) {
                Restorer.writer.restore(RestoreOptions.defaults.create()!!)
                return
            }
            if (resolvedResult.isNotEmpty()) {
                Restorer.writer.restore(
                    RestoreOptions.defaults.create()!!,
                    resolvedResult.first().file.absolutePath
                )
                return
            }
        }
        if (offerDataMigrationPref.resolveValue()
            && resolvedResult.isNotEmpty()
        ) {
            Restorer.writer.restore(
                RestoreOptions.defaults.create()!!,
                resolvedResult.first().file.absolutePath
            )
            return
        }

        // The reminder needs the active entry to also be a target, at least 10 restore checks, the
        // resource switch on, and 30 days since the last notice; a notice 29 days ago returns
        // early.
        if (active.first().isTarget()) {
            if (FeatureFlags.restoreCheckCount.resolveValue() < 10) return
            if (!ResourceReader.read(R.bool.param_start_A11_check_backup_setup)) {
                return
            }
            if (System.currentTimeMillis() - lastBackupNotify.resolveValue() < TimeUnit.DAYS.toMillis(30)) return

            notifyBackupSetup()
        }
    }

    private fun notifyBackupSetup() {
        // The time is stored before either notification is chosen, so the 30-day wait restarts
        // even when nothing is shown.
        lastBackupNotify.update(System.currentTimeMillis())
        // Without auto setup, the not-set notice shows for 5000 ms, and a click starts lock task
        // 10031 with default restore options.
        if (!BackupNotification.instance.autoSetup.resolveValue()) {
            Notifier.Builder(Notifier.Type.INFO, Notifier.Duration.LONG) {
                text = ResourceReader.read(R.string.backup_auto_not_set, AppInfo.ctx)
                icon = R.drawable.ic_backup_manager
                clickIntent = {
                    LockTaskStarter.instance.start(
                        lockTaskId = 10031L,
                        obj = RestoreOptions.defaults.create()!!,
                        font = ButtonType.NOTIFICATION
                    )
                }
            }.show(5000L)
            return
        }
        // With auto setup on, a notice shows only when prefs are internal-only and nothing is
        // pending.
        if (PrefsRegistry.instance.prefs().isInternalOnly
            && BackupNotification.instance.pending() == null
        ) {
            Notifier.Builder(Notifier.Type.INFO, Notifier.Duration.LONG) {
                text = ResourceReader.read(R.string.backup_auto_set_to_internal_only, AppInfo.ctx)
                icon = R.drawable.ic_backup_manager
                clickIntent = {
                    LockTaskStarter.instance.start(
                        lockTaskId = 10031L,
                        obj = RestoreOptions.defaults.create()!!,
                        font = ButtonType.NOTIFICATION
                    )
                }
            }.show(5000L)
        }
    }
}
