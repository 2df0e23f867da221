package o;

/**
 * Key built into the program for its own encrypted data. This build carries none: {@link #key}
 * is null, so {@link AesKeyHelper} takes the signed-in user's key or has no key.
 */
public class InternalKey {

    /** The built-in key; none. */
    public final String key = null;
}
