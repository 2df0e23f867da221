/*
 * Contract for decrypting ciphertext bound to associated data, with failures reported as
 * GeneralSecurityException.
 */
package o;

import java.security.GeneralSecurityException;

public interface BytesDecryptor {
    byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException;
}
