/*
 * Unchecked exception that carries either a text message or a wrapped underlying cause.
 */
package com.android.svg;

public class SVGParseException extends RuntimeException {
    public SVGParseException(String message) {
        super(message);
    }

    public SVGParseException(Throwable wrappedException) {
        super(wrappedException);
    }
}
