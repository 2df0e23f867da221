package app

/**
 * Events of the file browser posted on the event bus.
 */
object FileBrowserEvents {

    /** End of a download of files: its [result], and the [message] shown when it failed. */
    class DownloadEvent(private val result: Result, private val message: String?) {

        fun getResult(): Result = result

        fun getMessage(): String? = message

        override fun toString(): String = "DownloadEvent[success:${result.isSuccess()}, message:$message]"
    }

    class Result(private val success: Boolean) {
        fun isSuccess(): Boolean = success
    }
}
