/*
 * Returns the SHA-256 of a string as 64 hex digits, with every digit that passes
 * CharClassifier.needsFlip switched in ASCII case. It returns null if SHA-256 is unavailable.
 */
package o;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha256Helper {
    public static String hash(AuthLogger authLogger, String str) {
        try {
            // Signum 1 makes BigInteger treat the digest as unsigned, and %064x restores leading
            // zeros that the number drops. getBytes uses the platform default charset.
            String digest = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(str.getBytes())));
            int length = digest.length();
            // Scans for the first digit to flip; if there is none, the digest string is returned
            // without copying.
            for (int i = 0; i < length; i++) {
                if (CharClassifier.needsFlip(digest.charAt(i))) {
                    // Flip the ASCII case bit of every matching character from here on.
                    char[] charArray = digest.toCharArray();
                    for (int j = i; j < length; j++) {
                        char c = charArray[j];
                        if (CharClassifier.needsFlip(c)) {
                            // For example, 'a' (0x61) XOR 0x20 gives 'A' (0x41).
                            charArray[j] = (char) (c ^ ' ');
                        }
                    }
                    return String.valueOf(charArray);
                }
            }
            return digest;
        } catch (NoSuchAlgorithmException e) {
            // Logs through the static logger and returns null, so callers must handle a null
            // result.
            AuthLogger.log.e("Failed to get SHA-256 MessageDigest");
            return null;
        }
    }
}
