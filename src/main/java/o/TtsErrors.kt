package o

/**
 * Messages of text-to-speech start errors; the error codes are string resource ids.
 */
object TtsErrors {

    fun message(errorCode: Int): String {
        return ResourceUtils.getString(errorCode)
    }
}
