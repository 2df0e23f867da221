/*
 * Encrypts and decrypts byte arrays with one shared AES CBC cipher, taking the default key unless
 * a key is passed. Both methods lock on the object, so only one call uses the shared cipher at a
 * time, and both return null when the key is null or empty.
 */
package o

import app.Logger4
import javax.crypto.Cipher

/** AES/CBC/PKCS5Padding encryption and decryption of byte payloads. */
object TrackCipher {

    /**
     * Built once; if creation throws, the error is logged and the field holds null.
     */
    private val cipher: Cipher? = try {
        AesCrypto.getCipher(AesCrypto.CipherMode.CBC, AesCrypto.Padding.PKCS5Padding)
    } catch (e: Exception) {
        Logger4.e(e, "CryptoHelperUser()")
        null
    }

    private fun defaultKey(): ByteArray? = AesKeyHelper.defaultKey()

    /**
     * The default key is fetched on each call. A null or empty result is logged but still
     * returned.
     */
    fun encrypt(payload: ByteArray, key: ByteArray? = defaultKey()): ByteArray? = synchronized(this) {
        if (key != null && key.isNotEmpty()) {
            val out = AesCrypto.doEncrypt(cipher, payload, key)
            if (out == null || out.isEmpty()) {
                Logger4.e(null, "encrypt(), unable to correctly encrypt data")
            }
            out
        } else {
            Logger4.e(null, "encrypt(), AES key not ready")
            null
        }
    }

    fun decrypt(ciphertext: ByteArray, key: ByteArray? = defaultKey()): ByteArray? =
        synchronized(this) {
            if (key != null && key.isNotEmpty()) {
                // Same key check as encrypt; a null or empty result is logged and returned
                // unchanged.
                val out = AesCrypto.doDecrypt(cipher, ciphertext, key, false)
                if (out == null || out.isEmpty()) {
                    Logger4.e(null, "decrypt(), unable to correctly decrypt data")
                }
                out
            } else {
                Logger4.e(null, "decrypt(), AES key not ready")
                null
            }
        }

}
