/*
 * Turns input bytes into a key through the wrapped KeyManager, in three steps: parse, then
 * validate, then create.
 */
package o;

import java.security.GeneralSecurityException;

/**
 * Creates keys through the wrapped key manager.
 */
final class KeyCreator {
    final KeyManager keyManager;

    final ConverterInput createKey(ByteSource input)
            throws GeneralSecurityException {
        // Key creation is reached only if parseInput and validate return without throwing; any
        // GeneralSecurityException passes straight to the caller.
        ConverterInput parsed = this.keyManager.parseInput(input);
        this.keyManager.validate(parsed);
        return this.keyManager.createKey(parsed);
    }

    KeyCreator(KeyManager keyManager) {
        this.keyManager = keyManager;
    }
}
