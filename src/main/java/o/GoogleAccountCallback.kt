package o

/**
 * Callback receiving result of Google account login.
 */
class GoogleAccountCallback internal constructor(private val storage: GoogleDriveStorage) : AccountHelper.Callback {

    /**
     * The account is stored before the task is reported, so getAccount already returns it.
     */
    override fun onSuccess(account: Account) {
        // store account and finish task
        storage.setAccount(account)
        TaskManager.get().onCustomTaskDone(1002, 0, null, storage.getAccount())
    }

    override fun onError(code: Int, msg: String) {
        // Failure reports the code and message with no account.
        TaskManager.get().onCustomTaskDone(1002, code, msg, null)
    }
}
