package o

/**
 * What the store's server tells of an item's file before it is downloaded: the address to
 * download it from, the folder it goes to, whether it is an archive to unpack (whose downloaded
 * file is deleted then: [deleteSource]) and whether the downloaded file is deleted ([isDelete]).
 */
class FileMetadata(
    private val downloadUrl: String,
    private val path: String,
    private var deleteSource: Boolean,
    var isDelete: Boolean = deleteSource
) {
    fun downloadUrl(): String = downloadUrl

    fun path(): String = path

    fun deleteSource(): Boolean = deleteSource

    fun setDeleteSource(deleteSource: Boolean, delete: Boolean) {
        this.deleteSource = deleteSource
        this.isDelete = delete
    }

    override fun toString(): String = "FileMetadata($downloadUrl, $path, $deleteSource, $isDelete)"
}
