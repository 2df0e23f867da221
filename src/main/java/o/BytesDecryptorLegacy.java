/*
 * Same decrypt shape as BytesDecryptor, but declared as a separate type that implementers satisfy
 * on their own.
 */
package o;

import java.security.GeneralSecurityException;

public interface BytesDecryptorLegacy {
    byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException;
}
