/*
 * Bound reference to the activity's finish(); calling it casts the stored receiver to
 * BackupRestoreActivity and finishes it.
 */
package o

import kotlin.jvm.internal.FunctionReferenceImpl

internal class RequestPermissionsResult(receiver: Any?) : FunctionReferenceImpl(0, receiver, BackupRestoreActivity::class.java, "finish", "finish()V", 0), Function0<Any?> {
    override fun invoke() {
        (this.receiver as BackupRestoreActivity).finish()
    }
}
