package o

/** Stored credentials: text encrypted with a key (see [AesCrypto]), Base64 encoded. */
object OCfs {

    fun encrypt(text: String, key: ByteArray): String = AesCrypto.encryptString(text, key) ?: ""

    fun decrypt(text: String, key: ByteArray): String = AesCrypto.decryptString(text, key) ?: ""
}
