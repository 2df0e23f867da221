/*
 * Pairs encryption and decryption of byte arrays with associated data, and declares each specific
 * JCE failure instead of one umbrella exception. Only encrypt can throw
 * InvalidAlgorithmParameterException, and only decrypt can throw ShortBufferException.
 */
package o;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public interface CipherOps {
    byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ShortBufferException;

    byte[] encrypt(byte[] plaintext, byte[] associatedData) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;
}
