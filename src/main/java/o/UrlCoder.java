package o;

import com.dradenia.android.library.core.utils.exceptions.HttpException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Helper class that offers simple encode and decode string operations.
 * 
 */
public class UrlCoder {

    /**
     * Encode given string to UTF-8 format.
     * 
     * @param src
     *            input string
     * @return encoded input string
     * @throws HttpException
     *             if some problem occurs during encoding
     */
    public static String encode(final String src) {
        // Null is rejected before encoding. URLEncoder uses form encoding, so a space becomes "+"
        // rather than "%20". Every Java platform supports UTF-8, so the catch is not expected to
        // run.
        Validate.notNull(src, "Cannot encode null object");
        try {
            return URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new HttpException("Charset not found while encoding string: UTF-8", e);
        }
    }

    /**
     * Decode given string from UTF-8 format.
     * 
     * @param src
     *            source string
     * @return decoded input string
     * @throws HttpException
     *             if some problem occurs during decoding
     */
    public static String decode(final String src) {
        Validate.notNull(src, "Cannot decode null object");
        try {
            // "+" decodes to a space. A malformed "%" sequence throws IllegalArgumentException,
            // not HttpException.
            return URLDecoder.decode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new HttpException("Charset not found while decoding string: UTF-8", e);
        }
    }
}
