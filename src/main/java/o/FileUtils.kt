package o

import java.io.File

fun md5(file: File): String {
	return HashUtils2.digest("MD5", file)
}

fun hashInt(s: String): Int {
	return ByteHash.hashInt(s.toByteArray())
}

/**
 * String.toByteArray encodes UTF-8, so the same text always gives the same hash.
 */
fun sha1(s: String): String {
	return sha1(s.toByteArray())
}

fun sha1(bs: ByteArray): String {
	return HashUtils2.digest("SHA-1", bs)
}
