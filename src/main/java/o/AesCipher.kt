package o

/**
 * AES encryption of tile data with a key (the tiles a secure tile handler keeps): [AesCrypto]'s
 * CBC mode without padding, the IV stored before the data.
 */
object AesCipher {

    fun encrypt(data: ByteArray?, key: ByteArray?): ByteArray? = AesCrypto.encrypt(data, key)

    fun decrypt(data: ByteArray?, key: ByteArray?): ByteArray? = AesCrypto.decrypt(data, key)
}
