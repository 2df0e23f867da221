package o

/** Which of a map's two store ids ([MapAccess]) the app asks the store for. */
object AccessKeyConfig {

    /** The app uses the store's primary ids (it talks to the store's own server). */
    fun usesPrimaryKeys(): Boolean = true
}
