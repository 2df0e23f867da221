package o;

import android.util.Base64;

/** Base64 text of bytes, on one line, as the settings keep it. */
public final class Base64Util {

    public static final Base64Util INSTANCE = new Base64Util();

    private Base64Util() {
    }

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
