/*
 * Holds the request and response times, handshake presence and headers of an HTTP response, and
 * converts them to and from a line-oriented text record. One constructor captures a live response.
 * The other reads the record in exactly the order writeTo emits it: sent time, received time,
 * handshake flag, header count, then one "name: value" line per header. Cache-control and content
 * type are parsed from the headers on first access.
 */
package o

internal class CacheEntry {
    val sentRequestMillis: Long
    val receivedResponseMillis: Long
    val handshake: Boolean
    val headers: ImageTarget
    /**
     * Lazy without synchronization, so first access to either property must not race across
     * threads.
     */
    val cacheControl by lazy(LazyThreadSafetyMode.NONE) { CacheControl.parse(headers) }
    val contentType by lazy(LazyThreadSafetyMode.NONE) {
        headers["Content-Type"]?.let {
            MediaType.parse(it)
        }
    }

    constructor(response: HttpResponse) {
        this.sentRequestMillis = response.sentRequestAtMillis()
        this.receivedResponseMillis = response.receivedResponseAtMillis()
        // Only whether a handshake existed is kept, not its contents.
        this.handshake = response.handshake() != null
        this.headers = response.headers()
    }

    constructor(source: SourceReader) {
        sentRequestMillis = source.readLine().toLong()
        receivedResponseMillis = source.readLine().toLong()
        // The flag is stored as 1 or 0; any positive value reads back as true.
        handshake = source.readLine().toLong() > 0
        val numResponseHeaderLines = source.readLine().toInt()

        val responseHeadersBuilder = ImageTarget.Builder()
        for (i in 0 until numResponseHeaderLines) {
            addHeader(responseHeadersBuilder, source.readLine())
        }
        headers = responseHeadersBuilder.build()
    }

    fun writeTo(sink: RecordWriter) {
        sink.writeLong(sentRequestMillis)
                .writeByte('\n'.toInt())
        sink.writeLong(receivedResponseMillis)
                .writeByte('\n'.toInt())
        sink.writeLong(if (handshake) 1L else 0L)
                .writeByte('\n'.toInt())
        sink.writeLong(headers.size().toLong())
                .writeByte('\n'.toInt())
        for (i in 0 until headers.size()) {
            sink.writeUtf8(headers.name(i))
                    .writeUtf8(": ")
                    .writeUtf8(headers.value(i))
                    .writeByte('\n'.toInt())
        }
    }
}
