package o

/** True when this text equals [other] ignoring case (MIME types, ZIP entry names). */
fun String.sameAs(other: String): Boolean = equals(other, ignoreCase = true)
