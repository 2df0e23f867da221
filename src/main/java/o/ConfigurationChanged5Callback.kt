/*
 * Click handler that asks SettingsLauncher to open settings for the held activity, passing 200
 * along with it.
 */
package o

import common.SettingsLauncher
import kotlin.jvm.internal.Lambda

internal class ConfigurationChanged5Callback(private val rule: BackupRestoreActivity) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        SettingsLauncher.openSettings(rule, 200)
    }
}
