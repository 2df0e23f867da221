/*
 * Declares the operations for one key type: building primitives from a parsed key or from raw
 * bytes, parsing keys, producing key data and naming the type.
 */
package o;

import java.security.GeneralSecurityException;

public interface KeyPrimitiveHandler {
    Object createPrimitive(ConverterInput key)
            throws GeneralSecurityException;

    KeyData createKeyData(ByteSource input)
            throws GeneralSecurityException;

    ConverterInput parseKey(ByteSource input)
            throws GeneralSecurityException;

    Object parsePrimitive(ByteSource byteSource)
            throws GeneralSecurityException;

    String getKeyType();
}
