/*
 * Refreshes a user. It first calls UserLoader.load with callbacks that do nothing, then fetches
 * the user by id through LoadUserTask. Success loads the data into the same UserInfo and reports
 * Loaded to the reader; failure reports Error.
 */
package o

/**
 * Action to read UserInfo data.
 */
private class ReadAction(
    private val permission: UserInfo,
    private val reader: UserViewModel.Reader) {
    suspend operator fun invoke() {
        UserLoader.load(permission, false, object : LoadCallback<String> {
            override fun onResult(result: String) {
                // result is not needed here
            }

            override fun onError(error: DefaultCompositeHolder) {
                // error is ignored here
            }
        })

        val task = LoadUserTask()
        val result = task.fetch(permission.id)
        when (result) {
            is TaskResult.Success -> {
                permission.load(result.data)
                reader.update(UserState.Loaded(permission))
                val eb = EventBusHolder.get()
                // The event's flag is the inverse of isVerified as it stands after the load above.
                eb.post(ActionEvents.UserUpdated(permission, !permission.isVerified))
            }
            is TaskResult.Failure -> reader.report(UserState.Error(result.message))
        }
    }
}
