/*
 * Action that asks SettingsLauncher to open settings for the held activity, passing 23 along with
 * it.
 */
package o

import common.SettingsLauncher
import kotlin.jvm.internal.Lambda

internal class SaveInstanceStateRead(private val rule: BackupRestoreActivity) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        SettingsLauncher.openSettings(rule, 23)
    }
}
