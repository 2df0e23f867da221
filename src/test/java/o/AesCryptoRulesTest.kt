package o

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The AES helper behind encrypted map tiles and the stored user names and passwords of online
 * services (AesCrypto, through OCfs): the stored form is a 16-byte IV followed by AES-CBC of the
 * data zero-padded to whole blocks, decrypting takes the IV from the front and drops the trailing
 * zeros, texts travel as Base64, and data too short, empty or under an unfit key give null.
 */
@RunWith(RobolectricTestRunner::class)
class AesCryptoRulesTest {

    private fun hex(s: String) = ByteArray(s.length / 2) { s.substring(2 * it, 2 * it + 2).toInt(16).toByte() }

    private val key = hex("2b7e151628aed2a6abf7158809cf4f3c")

    @Test
    fun decryptTakesTheIvFromTheFront() {
        // NIST SP 800-38A, F.2.2 CBC-AES128.Decrypt, first block
        val iv = hex("000102030405060708090a0b0c0d0e0f")
        val cipherText = hex("7649abac8119b246cee98e9b12e9197d")
        val plain = AesCrypto.decrypt(iv + cipherText, key)
        assertArrayEquals(hex("6bc1bee22e409f96e93d7e117393172a"), plain)
    }

    @Test
    fun encryptedFormIsIvThenWholeZeroPaddedBlocks() {
        val data16 = ByteArray(16) { (it + 1).toByte() }
        val out16 = AesCrypto.encrypt(data16, key)
        // one block of data needs no padding block: IV + 16
        assertEquals(32, out16.size)
        val data17 = ByteArray(17) { (it + 1).toByte() }
        val out17 = AesCrypto.encrypt(data17, key)
        assertEquals(48, out17.size)
        // a plain AES-CBC decryption with the front 16 bytes as IV gives the data and zeros
        val c = Cipher.getInstance("AES/CBC/NoPadding")
        c.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(out17.copyOfRange(0, 16)))
        val plain = c.doFinal(out17.copyOfRange(16, out17.size))
        assertArrayEquals(data17 + ByteArray(15), plain)
        // and the helper gives the data back without the zeros
        assertArrayEquals(data17, AesCrypto.decrypt(out17, key))
    }

    @Test
    fun paddingIsKeptWhenAsked() {
        val out = AesCrypto.encrypt(byteArrayOf(1, 2, 3), key)
        val kept = AesCrypto.decrypt(out, key, AesCrypto.CipherMode.CBC, AesCrypto.Padding.NoPadding, false)
        assertArrayEquals(byteArrayOf(1, 2, 3) + ByteArray(13), kept)
    }

    @Test
    fun textsRoundTripThroughBase64WithAFreshIvEachTime() {
        val text = "user@example.com: heslo Žluťoučký"
        val a = AesCrypto.encryptString(text, key)
        val b = AesCrypto.encryptString(text, key)
        assertNotEquals(a, b)
        assertEquals(text, AesCrypto.decryptString(a, key))
        assertEquals(text, AesCrypto.decryptString(b, key))
        // as the online services store their credentials
        assertEquals(text, OCfs.decrypt(OCfs.encrypt(text, key), key))
        // another key does not give the text back
        val other = hex("000102030405060708090a0b0c0d0e0f")
        assertNotEquals(text, AesCrypto.decryptString(a, other))
    }

    @Test
    fun secureTileEndingInZeroIsSaved() {
        // its check fails (the zeros are dropped on decrypting), yet the tile is still encrypted
        val handler = object : SecureTileHandler() {
            override fun key() = this@AesCryptoRulesTest.key
        }
        val saved = handler.modifyDataBeforeSave(byteArrayOf(1, 2, 3, 0))
        assertArrayEquals(byteArrayOf(1, 2, 3), AesCrypto.decrypt(saved, key))
    }

    @Test
    fun unfitInputGivesNull() {
        // shorter than the IV
        assertNull(AesCrypto.decrypt(ByteArray(15), key))
        // no key
        assertNull(AesCrypto.decrypt(ByteArray(32), ByteArray(0)))
        // nothing to encrypt
        assertNull(AesCrypto.encrypt(ByteArray(0), key))
        // a key of no AES length
        assertNull(AesCrypto.encrypt(byteArrayOf(1, 2), ByteArray(5)))
        // cipher text not a whole number of blocks
        assertNull(AesCrypto.decrypt(ByteArray(16 + 5), key))
    }
}
