/*
 * Action that passes its activity to BackupRestoreActivity.finishSelection each time it is
 * invoked.
 */
package o

import kotlin.jvm.internal.Lambda

internal class MultiWindowModeChanged1(private val rule: BackupRestoreActivity) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        BackupRestoreActivity.finishSelection(rule)
    }
}
