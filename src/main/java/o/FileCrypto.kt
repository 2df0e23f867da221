package o

/** Reading, writing and checking a downloaded file's bytes. */
object FileCrypto {

    /** MD5 hash of the file (hex), `null` when it can't be read. */
    fun md5(file: LocalFile): String? = HashUtils.hash(file.file())

    fun readBytes(file: LocalFile): ByteArray = file.file().readBytes()

    fun write(content: ByteArray, file: LocalFile) = file.file().writeBytes(content)

    /** Deletes the file; a folder only with its content if [recursive]. */
    fun delete(file: LocalFile, recursive: Boolean): Boolean =
        if (recursive) file.file().deleteRecursively() else file.file().delete()
}
