/*
 * Action that reloads the session held in the activity's state.
 */
package o

import kotlin.jvm.internal.Lambda

internal class SaveInstanceStateCallback(private val rule: BackupRestoreActivity) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        rule.state().session().reload()
    }
}
