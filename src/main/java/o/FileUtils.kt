/*
 * Hashes a file, text or bytes through DigestUtils and ByteHash; text is UTF-8 encoded first.
 */
package o

import java.io.File

fun md5(file: File): String {
	return DigestUtils.digest("MD5", file)
}

fun hashInt(text: String): Int {
	return ByteHash.hashInt(text.toByteArray())
}

fun sha1(text: String): String {
	return sha1(text.toByteArray())
}

fun sha1(bs: ByteArray): String {
	return DigestUtils.digest("SHA-1", bs)
}
