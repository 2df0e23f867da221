/*
 * Confirms a user by running a ConfirmUserTask, built from the user's id and a version tag,
 * through TaskRunner, then shows success or failure on the view model's description.
 */
package o

import com.dradenia.android.library.core.utils.exceptions.InvalidParameterException

/**
 * Action to confirm the user.
 */
private class ConfirmAction(
    private val permission: UserInfo,
    private val permissions: UserViewModel) {
    suspend operator fun invoke() {
        val task = ConfirmUserTask(
            permission.id,
            if (AppVersionType.isGis) "LOCUS_GIS" else {
                if (AppVersionType.isMap) "LOCUS_MAP" else {
                    throw InvalidParameterException("Version not support for confirm task")
                }
            }
        )
        val result = TaskRunner().execute(task)
        when (result) {
            is TaskResult.Success -> permissions.description.showSuccess(permission)
            is TaskResult.Failure -> permissions.description.showFailure(result.message)
        }
    }
}
