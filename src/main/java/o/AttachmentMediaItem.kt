package o

/**
 * Extends basic MediaItem class by additional info.
 */
class AttachmentMediaItem() : SerializableBase() {

    /**
     * Represented final MediaItem
     */
    var attachment: Attachment = Attachment()
        /**
         * Set only by the constructor or readObject.
         */
        private set

    /**
     * Info if basic file exists.
     */
    var exists: Boolean = false
        private set

    /**
     * Basic constructor.
     *
     * @param item represented MediaItem.
     * @param filePathProvider path handling.
     */
    constructor(attachment: Attachment, fileProvider: FilePathProvider) : this() {
        // save values
        this.attachment = attachment

        // check if file exists + remote files can be supported
        exists = isRemoteUrl() || LocalFile(fileProvider.getAbsolutePath(attachment.url)).exists()
    }

    fun attachment(): Attachment = attachment

    /** `true` if the item can be shown: a web address or an existing file. */
    val isValid: Boolean
        get() = exists

    /** `true` for a photo that can be shown. */
    fun isDisplayable(): Boolean = exists

    fun isRemote(): Boolean = isRemoteUrl()

    fun isLink(): Boolean = isFileUrl()

    fun getPath(filePathProvider: FilePathProvider): String = resolvePath(filePathProvider)

    /**
     * @return [Boolean] if item represents remote file.
     */
    fun isRemoteUrl(): Boolean {
        return attachment.url.contains("://") && !isFileUrl()
    }

    /**
     * @return [Boolean] if item represents file URL.
     */
    fun isFileUrl(): Boolean {
        return attachment.url.startsWith("file://")
    }

    /**
     * @return path to media item. If MediaItem represent some form of a URL, that this URL is returned,
     * otherwise absolute file is returned.
     */
    fun resolvePath(filePathProvider: FilePathProvider): String {
        // An explicit file path takes precedence over the URL.
        return if (!attachment.filePath.isBlank()) {
            attachment.filePath
        } else if (isRemoteUrl() || isFileUrl()) {
            attachment.url
        } else {
            // A plain URL is treated as a path and resolved to an absolute one.
            filePathProvider.getAbsolutePath(attachment.url)
        }
    }

    override fun toString(): String {
        return "AttachmentMediaItem [mediaItem: $attachment, exists: $exists]"
    }

    override fun getVersion(): Int = 0

    override fun readObject(version: Int, reader: ByteReader) {
        // read basic values
        exists = reader.readBoolean()
        // An unreadable attachment is logged and replaced with an empty one. The value of exists
        // that was already read is kept.
        attachment = try {
            reader.readStorable(Attachment::class.java)
        } catch (e: Exception) {
            app.Logger4.e(e, "Failed to read MediaItem")
            Attachment()
        }
    }

    /**
     * The write order must match readObject: exists first, then the attachment.
     */
    override fun writeObject(writer: ByteWriter) {
        // write all data
        writer.writeBoolean(exists)
        writer.writeStorable(attachment)
    }

}
