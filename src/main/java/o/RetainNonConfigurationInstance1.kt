/*
 * Submits the held ExecutorCallback to the executor from the activity's state each time this is
 * invoked, not when it is constructed.
 */
package o

import kotlin.jvm.internal.Lambda

internal class RetainNonConfigurationInstance1(private val rule: BackupRestoreActivity, private val receiver: ExecutorCallback) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        rule.state().executor().execute(receiver)
    }
}
