package o;

import android.provider.Settings;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.dradenia.android.library.store.domain.model.profile.UserProfileStore;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import app.Logger4;

/**
 * Helper class used for operation with AES key.
 */
public class AesKeyHelper {

    /**
     * Cached AES key.
     */
    private static byte[] cachedKey;

    /**
     * Get current Android ID of device.
     */
    public static String getAndroidId() {
        return android.provider.Settings.Secure.getString(
                AppContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Method used for obtaining AES key, needed for decrypting provided crypted data.
     * If key is not present, returns <code>NULL</code>.
     */
    public static byte[] getAesKey() {
        try {
            // check internal key
            if (cachedKey != null && cachedKey.length > 0) {
                return cachedKey;
            }

            // check whether internal key should be used
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            java.lang.Object keyConfig = ((java.lang.Class) ClassResolver.resolve(14
                    - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1),
                    (char) (ViewConfiguration.getTouchSlop() >> 8), 35 - (ViewConfiguration.getTapTimeout() >> 16)))
                    .getField("MediaBrowserCompat$CustomActionResultReceiver").get(null);
            java.lang.Object keyProvider;
            try {
                keyProvider = ((java.lang.Class) ClassResolver.resolve(14
                        - ExpandableListView.getPackedPositionType(0L),
                        (char) (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                        35 - (ViewConfiguration.getScrollDefaultDelay() >> 16)))
                        .getMethod("RemoteActionCompatParcelizer", null).invoke(keyConfig, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
            boolean useInternalKey;
            try {
                int classIndex = 12 - ExpandableListView.getPackedPositionGroup(0L);
                long currentThreadTimeMillis = android.os.SystemClock.currentThreadTimeMillis();
                useInternalKey = (Boolean) ((java.lang.Class) ClassResolver.resolve(classIndex,
                        (char) ((currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1) + 53180),
                        (ViewConfiguration.getScrollBarSize() >> 8) + 9))
                        .getMethod("MediaBrowserCompat$CustomActionResultReceiver", null).invoke(keyProvider, null);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            if (useInternalKey && StringUtils.isValid(new InternalKey().key)) {
                // put private key, handled internally
                cachedKey = deriveKey(new InternalKey().key);
            } else {
                // get user profile to get key
                UserProfileStore user = AppSettings.userProfiles.getUserProfile();
                if (user != null && user.getEncryptKey().length() > 0) {
                    cachedKey = deriveKey(user.getEncryptKey());
                } else {
                    Logger4.d("getAesKey(), unable to obtain user & key");
                    return null;
                }
            }
            return cachedKey;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Prefix joined to a value encoded with the device's key: the Android ID of this device, so
     * a value copied from another device doesn't read.
     */
    public static String prefix() {
        return getAndroidId();
    }

    /**
     * Deletes an internal AES cache and forces getAesKey() reloading the key.
     */
    public static void clearCache() {
        cachedKey = null;
    }

    /** Same as {@link #clearCache()}: the key is read again on next use (e.g. after the user changed). */
    public static void init() {
        clearCache();
    }

    /** Same as {@link #getAesKey()}. */
    public static byte[] getKey() {
        return getAesKey();
    }

    /** Same as {@link #getAesKey()}. */
    public static byte[] key() {
        return getAesKey();
    }

    /** Same as {@link #getAesKey()}. */
    public static byte[] defaultKey() {
        return getAesKey();
    }

    /** Same as {@link #getAndroidId()}. */
    public static String getDeviceId() {
        return getAndroidId();
    }

    /** Same as {@link #getAndroidId()}. */
    public static String deviceId() {
        return getAndroidId();
    }

    /** Same as {@link #getAndroidId()}. */
    public static String androidId() {
        return getAndroidId();
    }

    /**
     * Prepare a de-facto AES key from provided key. This approach uses
     * the key and iterates it using scramble algorithm, then expands it.
     */
    public static byte[] deriveKey(String userKey) {
        // check validation
        if (!StringUtils.isValid(userKey)) {
            return null;
        }

        // first of all create base key just with provided key
        byte[] baseKey = userKey.getBytes();
        byte[] retKey = new byte[16];
        Arrays.fill(retKey, (byte) 0);
        System.arraycopy(baseKey, 0, retKey, 0, java.lang.Math.min(baseKey.length, retKey.length));

        // deduce final key
        scramble(retKey);
        try {
            return expandKey(retKey);
        } catch (java.lang.Exception e) {
            Logger4.e(e, "getAesKeyForUser()");
            return null;
        }
    }

    /**
     * Scramble key basic bytes.
     */
    private static void scramble(byte[] key) {
        int rmax = key.length - 1;
        for (int i = 0; i < key.length / 4; i++) {
            swapBytes(key, (i * 2), rmax - (i * 2) - 1);
            swapBytes(key, (i * 2) + 1, rmax - (i * 2));
        }
    }

    /**
     * Swap two bytes at provided positions and encrypt them with further
     * position.
     */
    private static void swapBytes(byte[] key, int posA, int posB) {
        byte bA = key[posA];
        byte bB = key[posB];
        int hash = (posA * 147) & 255;

        // assign values
        key[posA] = (byte) (bB ^ hash);
        key[posB] = (byte) (bA ^ hash);
    }

    /**
     * Expand provided AES key and prepare new key.
     *
     * @param key registered key
     * @return newly prepared AES key
     */
    @Deprecated
    private static byte[] expandKey(byte[] key) {
        return Sha1Prng.generateBytes(key, 16);
    }

    /**
     * Encapsulate provided byte array into Hex string.
     *
     * @param buffer buffer where source data are
     * @return chain of bytes converted into Hex code
     */
    private static String toHex(byte[] buffer) {
        if (buffer == null) {
            return "";
        }

        // create storage
        StringBuffer sb = new StringBuffer(buffer.length << 1);

        // fill data
        for (byte aBuf : buffer) {
            appendHexByte(sb, aBuf);
        }
        return sb.toString();
    }

    /**
     * Parsing Hex text string to byte array.
     */
    private static byte[] fromHex(String base) {
        byte[] data = new byte[base.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = Integer.valueOf(base.substring((i << 1), (i << 1) + 2), 16).byteValue();
        }
        return data;
    }

    /**
     * Append single byte as pair of Hex characters into given buffer.
     */
    private static void appendHexByte(StringBuffer sb, byte aBuf) {
        String hexChars = "0123456789ABCDEF";

        // append upper char
        sb.append(hexChars.charAt((aBuf >> 4) & 0x0F));

        // append lower char
        sb.append(hexChars.charAt((aBuf) & 0x0F));
    }

    // AES TOOLS

    /**
     * Encrypt given string using JavaAES encrypter, return encrypted data in Hex format.
     *
     * @param pass registered pass
     * @param text text for crypting
     * @return encrypted text in Hex format
     */
    public static String encryptAES(String pass, String text) {
        try {
            return encryptToHex(pass, text.getBytes(StandardCharsets.UTF_8));
        } catch (java.lang.Exception e) {
            Logger4.e(e, "encryptAES()");
        }
        return "";
    }

    /**
     * Encrypt given string using JavaAES encrypter, return encrypted data in Hex format.
     */
    private static String encryptToHex(String pass, byte[] text) throws
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // encrypt provided text
        byte[] clearBytes = encryptBytes(expandKey(pass.getBytes()), text);
        // return hex result
        return toHex(clearBytes);
    }

    /**
     * Decrypt given Hex encoded text using JavaAES decrypter,
     * return decrypted data as a string.
     *
     * @param pass  registered pass
     * @param crypt crypt text for decoding
     * @return decrypted text
     */
    public static String decryptAESToString(String pass, String crypt) {
        try {
            return new String(decryptToBytes(pass, crypt));
        } catch (java.lang.Exception e) {
            Logger4.e(e, "decryptAESToString()");
        }
        return "";
    }

    /**
     * Decrypt given Hex encoded text using JavaAES decrypter, return decrypted data in bytes
     */
    private static byte[] decryptToBytes(String pass, String crypt) throws
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // load bytes from hex representation
        byte[] cryptBytes = fromHex(crypt);
        // decrypt given data
        return decryptBytes(expandKey(pass.getBytes()), cryptBytes);
    }


    /**
     * Encrypt given data using JavaAES function.
     *
     * @param raw   AES key
     * @param clear data for encoding
     * @return encrypted data
     */
    private static byte[] encryptBytes(byte[] raw, byte[] clear) throws
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);

        return encrypted;
    }

    /**
     * Decrypt given data using JavaAES function.
     *
     * @param raw       AES key
     * @param encrypted data for decoding
     * @return decrypted data
     */
    private static byte[] decryptBytes(byte[] raw, byte[] encrypted) throws
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);

        return decrypted;
    }

    /**
     * Rethrow provided throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
