/*
 * Computes message digests as lowercase hex, either from a byte array in one call or by streaming
 * a file in 8 KiB chunks. File errors are logged and yield null, or an empty string through the
 * non-null overload.
 */
package o

import java.io.File
import java.io.InputStream
import java.math.BigInteger
import java.security.MessageDigest
import app.Logger4

object DigestUtils {
  fun digest(algorithm: String, bytes: ByteArray): String {
    val digest = MessageDigest.getInstance(algorithm).digest(bytes)
    // Each byte becomes exactly two hex digits, so leading zero bytes are kept.
    return digest.joinToString("") { String.format("%02x", it) }
  }

  /** Digest of the file's content as hex, empty if it can't be read. */
  fun digest(algorithm: String, file: File): String = digestFile(algorithm, file) ?: ""

  fun digestFile(algorithm: String, file: File): String? {
    var input: InputStream? = null
    try {
      val md5Digest = MessageDigest.getInstance(algorithm)
      val b = ByteArray(8 * 1024)
      input = file.inputStream()
      while (true) {
        val read = input.read(b)
        if (read == -1) {
          break
        }
        md5Digest.update(b, 0, read)
      }
      // BigInteger drops leading zeros, so the result is left-padded with zeros to 32 characters.
      return String.format("%32s", BigInteger(1, md5Digest.digest()).toString(16)).replace(' ', '0')
    } catch (ex: Exception) {
      Logger4.e(ex, "computeHashString($algorithm, $file)")
    } finally {
      try {
        input?.close()
      } catch (ex: Exception) {
        Logger4.e(ex, "computeHashString($algorithm, $file)")
      }
    }
    return null
  }

}
