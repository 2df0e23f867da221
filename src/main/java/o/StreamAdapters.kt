package o

import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Source
import okio.buffer
import okio.sink
import okio.source
import java.io.InputStream
import java.io.OutputStream

/**
 * Buffer that bytes pass through between a source and a sink (Okio's [Buffer]).
 */
typealias DataBuffer = Buffer

/**
 * Okio sources and sinks over Java streams.
 */
object StreamAdapters {

    fun sourceOf(stream: InputStream): Source = stream.source()

    fun sinkOf(stream: OutputStream): Sink = stream.sink()

    fun bufferSource(source: Source): BufferedSource = source.buffer()

    fun bufferSink(sink: Sink): BufferedSink = sink.buffer()
}

/** Read up to [byteCount] bytes into [buffer]; -1 at the end of the source. */
fun BufferedSource.readInto(buffer: Buffer, byteCount: Long): Long = read(buffer, byteCount)

/** Write [byteCount] bytes taken from [buffer]. */
fun BufferedSink.writeFrom(buffer: Buffer, byteCount: Long) = write(buffer, byteCount)
