/*
 * Turns UTF-8 text or raw bytes into DEFLATE or GZIP bytes and back, fully in memory with
 * byte-array streams. pack and unpack are the DEFLATE defaults for strings, and they go through
 * compressToBytes and unpackToString. Both directions must use the same CompressionType, because
 * neither method detects the format.
 */
package o

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.charset.StandardCharsets
import java.util.zip.DeflaterOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import java.util.zip.InflaterInputStream
import app.Logger4

object Compression {

	enum class CompressionType {
		DEFLATE,
		GZIP
	}

	fun compressToBytes(text: String, type: CompressionType = CompressionType.DEFLATE): ByteArray =
		compress(text.toByteArray(StandardCharsets.UTF_8), type)

	fun compress(bytes: ByteArray, type: CompressionType = CompressionType.DEFLATE): ByteArray =
		ByteArrayOutputStream().also { out ->
			val stream =
				when (type) {
					CompressionType.DEFLATE -> DeflaterOutputStream(out)
					CompressionType.GZIP -> GZIPOutputStream(out)
				}
			// Closing the stream through use finishes the compressor and writes its trailer into
			// out. It must happen before toByteArray runs, or the result would be cut short.
			stream.use { it.write(bytes) }
		}.toByteArray()

	fun decompress(bytes: ByteArray, type: CompressionType = CompressionType.DEFLATE): ByteArray {
		val stream =
			when (type) {
				CompressionType.DEFLATE -> InflaterInputStream(bytes.inputStream()) as InputStream
				CompressionType.GZIP -> GZIPInputStream(bytes.inputStream()) as InputStream
			}
		val output = ByteArrayOutputStream()
		return try {
			StreamUtils.copy(stream, output)
			output.toByteArray()
		} finally {
			// The input stream is closed in finally, so it is closed whether the copy succeeds or
			// throws. An exception from the copy still reaches the caller.
			IoUtils.closeQuietly(stream)
		}
	}

	fun unpackToString(bytes: ByteArray, type: CompressionType = CompressionType.DEFLATE): String {
		val uncompressed = decompress(bytes, type)
		// An empty result, for example from packing "", is logged as a warning and gives "", so
		// the caller cannot tell it apart from empty text.
		if (uncompressed.isNotEmpty())
			return String(uncompressed, StandardCharsets.UTF_8)
		Logger4.w(null, "unpackToString($type, $bytes), invalid unpacked data")
		return ""
	}

	fun unpack(bytes: ByteArray): String = unpackToString(bytes)

	fun pack(text: String): ByteArray = compressToBytes(text)
}
