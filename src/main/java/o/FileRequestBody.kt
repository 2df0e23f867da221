package o

import o.MediaType
import o.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * Request body object for uploading the given local file.
 *
 * @param file entry to be send
 * @param listener where current progress status should be passed
 */
class FileRequestBody(private val file: LocalFile,
                      private val offset: Long,
                      private val listener: StorageProviderBase.UploadListener,
                      private val total: Long) : RequestBody() {

    override fun contentType(): MediaType? {
        return MimeTypes.getMimeType(file.name).toMediaTypeOrNull()
    }

    override fun writeTo(sink: BufferedSink) {
        // load input stream
        val stream = file.openInputStream(AppContext.instance.getContext())!!
        stream.use {
            // check if we have already uploaded some part of file
            if (offset > 0) {
                // Skips offset + 1 bytes to match the Content-Range start built in uploadContent.
                // Progress is reported at offset before any new bytes are written.
                stream.skip(offset + 1)
                listener.onProgress(offset, total)
            }

            sink.writeAll(stream.source())
        }
    }
}
