/*
 * Encrypts and decrypts byte arrays, strings and files with AES through the JCA Cipher API,
 * producing a random 16-byte IV followed by the cipher text. The wrapper methods obtain a Cipher
 * from getCipher, which builds the "AES/mode/padding" transformation, and pass it to doEncrypt or
 * doDecrypt. The short overloads default to CBC with NoPadding: doEncrypt zero-fills the data to
 * whole 16-byte blocks, and doDecrypt trims trailing zeros afterwards. String methods wrap the
 * bytes in Base64, and file methods read and write through FileUtils2.INSTANCE. The encrypt and
 * decrypt wrappers log failures and return null instead of throwing.
 */
package o;

import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import app.Logger4;

public class AesCrypto {
    /**
     * Enum names are inserted verbatim, so CBC and PKCS5Padding give "AES/CBC/PKCS5Padding".
     * Unless CryptoConfig.useDefaultProvider is set, the "BC" provider is requested. Only a
     * missing provider falls back to the default lookup; an unsupported transformation still
     * throws to the caller.
     */
    public static Cipher getCipher(CipherMode cipherMode, Padding padding) throws NoSuchAlgorithmException, javax.crypto.NoSuchPaddingException {
        try {
            if (CryptoConfig.useDefaultProvider) {
                return Cipher.getInstance("AES/" + cipherMode + "/" + padding);
            }
            return Cipher.getInstance("AES/" + cipherMode + "/" + padding, "BC");
        } catch (NoSuchProviderException e) {
            Logger4.w(e, "getCipherInstance(" + cipherMode + ", " + padding + ")");
            return Cipher.getInstance("AES/" + cipherMode + "/" + padding);
        }
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return encrypt(data, key, CipherMode.CBC, Padding.NoPadding);
    }

    /**
     * Any exception is logged and turned into null, including one from getCipher or from a key
     * that is not a valid AES length, so callers must check the result.
     */
    public static byte[] encrypt(byte[] data, byte[] key, CipherMode cipherMode, Padding padding) {
        try {
            return doEncrypt(getCipher(cipherMode, padding), data, key);
        } catch (java.lang.Exception e) {
            Logger4.e(e, "encrypt()");
            return null;
        }
    }

    /**
     * Zero-pads the data to a multiple of 16 bytes, encrypts it with a random IV
     * and returns the IV followed by the cipher text.
     */
    public static byte[] doEncrypt(Cipher cipher, byte[] data, byte[] key) {
        if (data == null || data.length == 0) {
            Logger4.e(new java.lang.Exception(), "encrypt(), invalid data to encrypt");
            return null;
        }
        byte[] iv = generateIv();
        // Rounds up to whole 16-byte blocks. For example, 20 bytes give (20/16+1)<<4 = 32, while
        // 32 bytes stay 32; the added bytes are zero.
        byte[] input = new byte[data.length % 16 == 0 ? data.length : (data.length / 16 + 1) << 4];
        Arrays.fill(input, (byte) 0);
        System.arraycopy(data, 0, input, 0, data.length);
        try {
            // Mode 1 is Cipher.ENCRYPT_MODE. An AES key must be 16, 24 or 32 bytes, otherwise init
            // throws and null is returned.
            cipher.init(1, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] cipherText = cipher.doFinal(input);
            // The IV is prepended so doDecrypt can read it back from the first 16 bytes. With
            // NoPadding, a 20-byte input yields 16 + 32 = 48 bytes.
            byte[] result = new byte[(iv.length + cipherText.length)];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(cipherText, 0, result, iv.length, cipherText.length);
            return result;
        } catch (java.lang.Exception e) {
            Logger4.e(e, "encrypt()");
            return null;
        }
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return decrypt(data, key, CipherMode.CBC, Padding.NoPadding);
    }

    public static byte[] decrypt(byte[] data, byte[] key, CipherMode cipherMode, Padding padding) {
        return decrypt(data, key, cipherMode, padding, true);
    }

    /**
     * removePadding chooses whether doDecrypt trims trailing zero bytes; the shorter overloads
     * pass true.
     */
    public static byte[] decrypt(byte[] data, byte[] key, CipherMode cipherMode, Padding padding, boolean removePadding) {
        try {
            return doDecrypt(getCipher(cipherMode, padding), data, key, removePadding);
        } catch (java.lang.Exception e) {
            Logger4.e(e, "decrypt()");
            return null;
        }
    }

    /**
     * Expects the first 16 bytes to be the IV; optionally strips trailing zero bytes.
     */
    public static byte[] doDecrypt(Cipher cipher, byte[] data, byte[] key, boolean removePadding) {
        // Fewer than 16 bytes cannot even hold the IV, so such input is rejected before any cipher
        // work.
        if (data == null || data.length < 16 || key == null || key.length == 0) {
            Logger4.w("decrypt(), invalid data to decrypt");
            return null;
        }
        byte[] iv = Arrays.copyOfRange(data, 0, 16);
        byte[] encrypted = Arrays.copyOfRange(data, 16, data.length);
        try {
            // Mode 2 is Cipher.DECRYPT_MODE; the IV comes from the first 16 bytes and the rest is
            // decrypted.
            cipher.init(2, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] result = cipher.doFinal(encrypted);
            int length = result.length;
            if (removePadding) {
                // Trims every trailing zero byte, including zeros that belonged to the original
                // data. For example, plaintext {0x61, 0x00} comes back as {0x61}.
                while (length > 0 && result[length - 1] == (byte) 0) {
                    length--;
                }
                result = Arrays.copyOfRange(result, 0, length);
            }
            return result;
        } catch (java.lang.Exception e) {
            Logger4.e(e, "decrypt()");
            return null;
        }
    }

    public static String encryptString(String input, byte[] key) {
        return encryptString(input, key, 0);
    }

    /**
     * Input rejected by StringUtils.isValid is returned unchanged. Otherwise the UTF-8 bytes are
     * encrypted with CBC/NoPadding and Base64-encoded with the given flag, where 0 is
     * Base64.DEFAULT.
     */
    private static String encryptString(String decryptedString, byte[] key, int base64Flag) {
        if (!StringUtils.isValid(decryptedString)) {
            return decryptedString;
        }
        byte[] encryptedBytes = encrypt(decryptedString.getBytes(StandardCharsets.UTF_8), key, CipherMode.CBC, Padding.NoPadding);
        return (encryptedBytes == null || encryptedBytes.length <= 0) ? null : Base64.encodeToString(encryptedBytes, base64Flag);
    }

    public static String decryptString(String encryptedString, byte[] key) {
        return decryptString(encryptedString, key, 0);
    }

    /**
     * Reverses encryptString: it Base64-decodes, decrypts with trailing zeros trimmed, and returns
     * null when decryption fails or leaves no bytes.
     */
    private static String decryptString(String encryptedString, byte[] key, int base64Flag) {
        if (!StringUtils.isValid(encryptedString)) {
            return encryptedString;
        }
        byte[] decryptedBytes = decrypt(Base64.decode(encryptedString, base64Flag), key, CipherMode.CBC, Padding.NoPadding);
        return (decryptedBytes == null || decryptedBytes.length <= 0) ? null : new String(decryptedBytes);
    }

    public static byte[] decryptFile(File file, byte[] key, CipherMode cipherMode, Padding padding) {
        return decrypt(file, key, cipherMode, padding);
    }

    /**
     * Reads the whole file through FileUtils2.INSTANCE.readBytes and decrypts it as IV plus cipher
     * text, with trailing zeros trimmed.
     */
    public static byte[] decrypt(File file, byte[] key, CipherMode cipherMode, Padding padding) {
        return decrypt(FileUtils2.INSTANCE.readBytes(file), key, cipherMode, padding);
    }

    public static boolean encryptToFile(File file, byte[] data, byte[] key) {
        return encryptToFile(file, data, key, CipherMode.CBC, Padding.NoPadding);
    }

    /**
     * The encrypt result, which is null on failure, is handed to FileUtils2.INSTANCE.write, and
     * the returned boolean is whatever that write reports.
     */
    private static boolean encryptToFile(File file, byte[] data, byte[] key, CipherMode cipherMode, Padding padding) {
        return FileUtils2.INSTANCE.write(encrypt(data, key, cipherMode, padding), file);
    }

    /**
     * 16 bytes match the AES block size that IvParameterSpec needs. A fresh IV per call makes
     * repeated encryptions of the same data differ.
     */
    private static byte[] generateIv() {
        SecureRandom random = new SecureRandom();
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        return iv;
    }

    /**
     * Constant names go verbatim into the transformation string, so renaming one changes which
     * padding the provider is asked for.
     */
    public enum Padding {
        NoPadding,
        PKCS5Padding,
        PKCS7Padding,
        ISO10126d2Padding,
        X932Padding,
        ISO7816d4Padding,
        ZeroBytePadding
    }

    /**
     * As with Padding, these names form the mode part of the transformation string.
     */
    public enum CipherMode {
        CBC,
        ECB,
        CFB,
        OFB,
        PCBC
    }
}
