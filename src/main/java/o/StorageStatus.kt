package o

/** State of the storage of the app's data: its root folder ([AppInfo.getRootDir]). */
object StorageStatus {

    @JvmStatic
    fun get(): StorageStatus = this

    /** The problem of the storage, null when its root folder can be written to. */
    fun check(): ErrorResult? {
        val root = AppInfo.getRootDir()
        return if (FileUtils2.isWritable(root)) null else ErrorResult.create(message = root.absolutePath)
    }
}
